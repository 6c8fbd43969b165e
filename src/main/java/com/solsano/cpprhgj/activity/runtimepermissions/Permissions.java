/*
 * Three possible permission outcomes: granted, denied or not found.
 */
package com.solsano.cpprhgj.activity.runtimepermissions;

/**
 * 请求权限
 */
enum Permissions {
    /**
     * 允许
     */
    GRANTED,
    /**
     * 拒绝
     */
    DENIED,
    NOT_FOUND
}

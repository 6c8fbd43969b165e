package com.solsano.cpprhgj.entity;

/** One row of the placeholder abnormal-equipment list. */
public class ExceptionEquipment {
}

// Stand-in for Baidu location's com.baidu.location.Address (what BDLocation.getAddress returns).
package com.baidu.location;

public class Address {
    public final String address;

    Address(String address) {
        this.address = address;
    }
}

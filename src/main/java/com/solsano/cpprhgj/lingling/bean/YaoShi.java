/*
 * Plain string holder for a door key, filled through its setters and read through its getters,
 * with every value, flags included, kept as text. Being Serializable, a whole key can travel in an
 * Intent extra or a Bundle.
 */
package com.solsano.cpprhgj.lingling.bean;

import java.io.Serializable;

/** A door key of sde/get_my_sdkeys (or of an SD code): the door it opens and the key the lock takes. */
public class YaoShi implements Serializable {
    private String device_sncode;
    private String deviceId;
    /**
     * Stored as given; nothing here checks its format.
     */
    private String bluetooth_mac;
    private String door_eq_id;
    private String door_eq_name;
    private String door_type;
    /**
     * The is_ flags are strings, not booleans, so callers compare text values.
     */
    private String is_Bluetooth;
    private String is_NFC;
    private String is_oneline;
    private String is_QRC;
    private String is_used;
    private String is_WIFI;
    private String key_id;
    private String last_open_time;
    /**
     * Set and read as one whole string; sdkKey_time next to it has a setter but no getter in this
     * class.
     */
    private String sdkKey;
    private String sdkKey_time;

    public String getDevice_sncode() {
        return device_sncode;
    }

    public void setDevice_sncode(String device_sncode) {
        this.device_sncode = device_sncode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBluetooth_mac() {
        return bluetooth_mac;
    }

    public void setBluetooth_mac(String bluetooth_mac) {
        this.bluetooth_mac = bluetooth_mac;
    }

    public String getDoor_eq_id() {
        return door_eq_id;
    }

    public void setDoor_eq_id(String door_eq_id) {
        this.door_eq_id = door_eq_id;
    }

    public String getDoor_eq_name() {
        return door_eq_name;
    }

    public void setDoor_eq_name(String door_eq_name) {
        this.door_eq_name = door_eq_name;
    }

    /**
     * door_type has a setter and no getter, so outside this class its value is reachable only
     * through serialization or reflection.
     */
    public void setDoor_type(String door_type) {
        this.door_type = door_type;
    }

    public String getIs_Bluetooth() {
        return is_Bluetooth;
    }

    public void setIs_Bluetooth(String is_Bluetooth) {
        this.is_Bluetooth = is_Bluetooth;
    }

    /**
     * is_NFC likewise has only a setter here.
     */
    public void setIs_NFC(String is_NFC) {
        this.is_NFC = is_NFC;
    }

    public String getIs_oneline() {
        return is_oneline;
    }

    public void setIs_oneline(String is_oneline) {
        this.is_oneline = is_oneline;
    }

    public String getIs_QRC() {
        return is_QRC;
    }

    public void setIs_QRC(String is_QRC) {
        this.is_QRC = is_QRC;
    }

    public String getIs_used() {
        return is_used;
    }

    public void setIs_used(String is_used) {
        this.is_used = is_used;
    }

    public String getIs_WIFI() {
        return is_WIFI;
    }

    public void setIs_WIFI(String is_WIFI) {
        this.is_WIFI = is_WIFI;
    }

    public String getKey_id() {
        return key_id;
    }

    public void setKey_id(String key_id) {
        this.key_id = key_id;
    }

    public String getLast_open_time() {
        return last_open_time;
    }

    public void setLast_open_time(String last_open_time) {
        this.last_open_time = last_open_time;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void setSdkKey_time(String sdkKey_time) {
        this.sdkKey_time = sdkKey_time;
    }
}

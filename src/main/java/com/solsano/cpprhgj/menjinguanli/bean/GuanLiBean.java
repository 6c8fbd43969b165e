/*
 * Holds one door device record that Gson parses from JSON. The default Gson instance fills the
 * private fields by matching JSON keys to field names, so the underscored names must match the
 * server keys exactly. Four static helpers parse either one object or a list, taken from the whole
 * string or from the value stored under a key of a top-level JSON object. The keyed helpers catch
 * JSONException, print it, and return null for the single object or an empty list for the list.
 * Every field is a String, including flag-like ones such as is_oneline, which the adapter compares
 * with "Y".
 */
package com.solsano.cpprhgj.menjinguanli.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuanLiBean {


    private String device_sncode;
    private String smd_opwd;
    private String sdkKey;
    private String door_type;
    private String bluetooth_mac;
    private String is_WIFI;
    private String is_NFC;
    private String is_QRC;
    private String owner_qrc;
    private String door_eq_id;
    private String deviceId;
    private String door_eq_name;
    /**
     * Kept as text; GuanLiAdapter treats exactly "Y" as online and any other value as offline.
     */
    private String is_oneline;
    private String chat_account;
    private String eq_type;


    public static GuanLiBean objectFromData(String str) {

        // Only Gson parsing runs here, so malformed input surfaces as Gson's own exception, not
        // JSONException.
        return new Gson().fromJson(str, GuanLiBean.class);
    }

    public static GuanLiBean objectFromData(String str, String key) {

        try {
            // getString(key) throws JSONException for a missing key, which lands in the catch; a
            // nested object value comes back as its JSON text, e.g. {"data":{"door_eq_name":"A"}}
            // with key "data" yields a bean named A.
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), GuanLiBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<GuanLiBean> arrayGuanLiBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic ArrayList<GuanLiBean> type, so Gson
        // builds GuanLiBean elements rather than generic maps.
        Type listType = new TypeToken<ArrayList<GuanLiBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<GuanLiBean> arrayGuanLiBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<GuanLiBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns an empty list when the outer JSON or the key is bad, so callers can iterate the
        // result without a null check.
        return new ArrayList<>();
    }

    public String getEq_type() {
        return eq_type;
    }

    public void setEq_type(String eq_type) {
        this.eq_type = eq_type;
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

    public String getSmd_opwd() {
        return smd_opwd;
    }

    public void setSmd_opwd(String smd_opwd) {
        this.smd_opwd = smd_opwd;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public String getDoor_type() {
        return door_type;
    }

    public void setDoor_type(String door_type) {
        this.door_type = door_type;
    }

    public String getBluetooth_mac() {
        return bluetooth_mac;
    }

    public void setBluetooth_mac(String bluetooth_mac) {
        this.bluetooth_mac = bluetooth_mac;
    }

    public String getIs_WIFI() {
        return is_WIFI;
    }

    public void setIs_WIFI(String is_WIFI) {
        this.is_WIFI = is_WIFI;
    }

    public String getIs_NFC() {
        return is_NFC;
    }

    public void setIs_NFC(String is_NFC) {
        this.is_NFC = is_NFC;
    }

    public String getIs_QRC() {
        return is_QRC;
    }

    public void setIs_QRC(String is_QRC) {
        this.is_QRC = is_QRC;
    }

    public String getOwner_qrc() {
        return owner_qrc;
    }

    public void setOwner_qrc(String owner_qrc) {
        this.owner_qrc = owner_qrc;
    }

    public String getIs_oneline() {
        return is_oneline;
    }

    public void setIs_oneline(String is_oneline) {
        this.is_oneline = is_oneline;
    }

    public String getChat_account() {
        return chat_account;
    }

    public void setChat_account(String chat_account) {
        this.chat_account = chat_account;
    }
}

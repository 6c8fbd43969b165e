package com.solsano.xunjian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** One check item of a device and how it was found: Y normal, N not, "" not yet marked. */
public class TackDeviceBean {
    private String ipuc_id;
    private String content;
    private String is_normal;

    public static List<TackDeviceBean> arrayTackDeviceBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<List<TackDeviceBean>>() {
        }.getType());
    }

    public String getIpuc_id() {
        return ipuc_id;
    }

    public String getContent() {
        return content;
    }

    public String getIs_normal() {
        return is_normal;
    }

    public void setIs_normal(String is_normal) {
        this.is_normal = is_normal;
    }
}

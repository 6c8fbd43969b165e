/*
 * Gson parses a batch's device records, each with its community, device and SN codes and an id,
 * which DeviceAdapter2 lists and DeviceControlActivity writes to a device.
 */
package com.solsano.cpprhgj.chageSN.bean;

import com.google.gson.Gson;

import java.util.List;

/** smd/smd_list: the devices of one production batch. */
public class DeviceBean {
    private List<ReturnDataBean> return_data;

    /**
     * Field names must equal the JSON keys; any key missing from the reply leaves its field null.
     */
    public static DeviceBean objectFromData(String str) {
        return new Gson().fromJson(str, DeviceBean.class);
    }

    public List<ReturnDataBean> getReturn_data() {
        return return_data;
    }

    public static class ReturnDataBean {
        private String community_code;
        private String device_code;
        private String device_sncode;
        private String device_id;

        public String getCommunity_code() {
            return community_code;
        }

        public String getDevice_code() {
            return device_code;
        }

        public String getDevice_sncode() {
            return device_sncode;
        }

        public String getDevice_id() {
            return device_id;
        }
    }
}

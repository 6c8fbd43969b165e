/*
 * Parses a lamp pole list reply with Gson. objectFromData turns the JSON text into this object,
 * and return_data holds one entry per pole, with its id, number, online and on flags as strings,
 * plus its post time.
 */
package com.solsano.cpprhgj.bean;

import com.google.gson.Gson;

import java.util.List;

/** smart_lamp_pole/get_smart_lamp_list and search_lamp_pole: one row per lamp pole (online "0" offline, on "1" lit). */
public class DengBean {
    private List<ReturnDataBean> return_data;

    /**
     * Creates a new Gson on each call. Malformed JSON makes fromJson throw a JsonSyntaxException.
     */
    public static DengBean objectFromData(String str) {
        return new Gson().fromJson(str, DengBean.class);
    }

    public List<ReturnDataBean> getReturn_data() {
        return return_data;
    }

    public static class ReturnDataBean {
        private String smp_id;
        private String lampPoleNumber;
        private String online;
        private String on;
        private String post_time;

        public String getSmp_id() {
            return smp_id;
        }

        public String getLampPoleNumber() {
            return lampPoleNumber;
        }

        public String getOnline() {
            return online;
        }

        public String getOn() {
            return on;
        }

        /**
         * This is the only setter, so on is the one field callers can change after parsing.
         */
        public void setOn(String on) {
            this.on = on;
        }

        public String getPost_time() {
            return post_time;
        }
    }
}

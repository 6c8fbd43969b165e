/*
 * Holds a reply with a state string and a list of fee standards, each a category name and a labour
 * price string. Every field has both a getter and a setter.
 */
package com.solsano.cpprhgj.bean;

import java.util.List;

/** repair/charge_standard: one row per fee standard. */
public class FeeScaleBean {
    private String state;
    private List<ReturnDataBean> return_data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<ReturnDataBean> getReturn_data() {
        return return_data;
    }

    public void setReturn_data(List<ReturnDataBean> return_data) {
        this.return_data = return_data;
    }

    public static class ReturnDataBean {
        private String sort_name;
        /**
         * labor_price is kept as the text received; no number format is enforced here.
         */
        private String labor_price;

        public String getSort_name() {
            return sort_name;
        }

        public void setSort_name(String sort_name) {
            this.sort_name = sort_name;
        }

        public String getLabor_price() {
            return labor_price;
        }

        public void setLabor_price(String labor_price) {
            this.labor_price = labor_price;
        }
    }
}

/*
 * Holds the visitor-pass record for a scanned code. return_data wraps one ReturnDataBean whose
 * nine string fields are exposed only through getters: visitor id, inviter, pass code, community,
 * room address, phone, use count, expiry and posting time.
 */
package com.solsano.cpprhgj.entity;

/** service/auto_qrc for a visitor pass (qr_type V): the visitor as the pass dialog shows it. */
public class AutoQrcBean {
    /**
     * Neither this class nor ReturnDataBean has a setter or a constructor that assigns fields, so
     * a bean made with new stays null throughout. The private fields can only be filled from
     * outside by reflection.
     */
    private ReturnDataBean return_data;

    public ReturnDataBean getReturn_data() {
        return return_data;
    }

    public static class ReturnDataBean {
        private String visitor_id;
        private String invite_people;
        private String pass_code;
        private String community_name;
        private String room_address;
        private String phone;
        /**
         * used_times and ex_date are kept as text like every other field, so a caller that counts
         * uses or checks expiry has to parse them first.
         */
        private String used_times;
        private String ex_date;
        private String post_time;

        public String getVisitor_id() {
            return visitor_id;
        }

        public String getInvite_people() {
            return invite_people;
        }

        public String getPass_code() {
            return pass_code;
        }

        public String getCommunity_name() {
            return community_name;
        }

        public String getRoom_address() {
            return room_address;
        }

        public String getPhone() {
            return phone;
        }

        public String getUsed_times() {
            return used_times;
        }

        public String getEx_date() {
            return ex_date;
        }

        public String getPost_time() {
            return post_time;
        }
    }
}

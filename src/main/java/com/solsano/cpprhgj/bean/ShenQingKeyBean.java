/*
 * Gson parses a single key application, the applicant's contact details and the community,
 * building, unit and room it names, into one object that is read only through getters.
 */
package com.solsano.cpprhgj.bean;

import com.google.gson.Gson;

/** sde/apply_key_info: one key application, to prefill the allotting form. */
public class ShenQingKeyBean {
    private ReturnDataBean return_data;

    /**
     * The JSON keys must match the field names exactly; any key the reply lacks leaves that field
     * null, and a missing "return_data" gives a null getReturn_data().
     */
    public static ShenQingKeyBean objectFromData(String str) {
        return new Gson().fromJson(str, ShenQingKeyBean.class);
    }

    public ReturnDataBean getReturn_data() {
        return return_data;
    }

    /**
     * This has no setters, so after parsing the values can only be read.
     */
    public static class ReturnDataBean {
        private String member_id;
        private String true_name;
        private String phone;
        private String door_type;
        private String community_name;
        private String community_id;
        private String building_id;
        private String unit_number;
        private String room_id;
        private String room_add;

        public String getMember_id() {
            return member_id;
        }

        public String getTrue_name() {
            return true_name;
        }

        public String getPhone() {
            return phone;
        }

        public String getDoor_type() {
            return door_type;
        }

        public String getCommunity_name() {
            return community_name;
        }

        public String getCommunity_id() {
            return community_id;
        }

        public String getBuilding_id() {
            return building_id;
        }

        public String getUnit_number() {
            return unit_number;
        }

        public String getRoom_id() {
            return room_id;
        }

        public String getRoom_add() {
            return room_add;
        }
    }
}

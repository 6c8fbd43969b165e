/*
 * Gson builds this list of key applications straight from the reply JSON, matching each JSON key
 * to the field of the same name. Each entry holds who applied, for which room, when, and the
 * application's status.
 */
package com.solsano.cpprhgj.bean;

import com.google.gson.Gson;

import java.util.List;

/** sde/apply_list: the key applications of the community (status "Y" allotted). */
public class ShenQingBean {
    private List<ReturnDataBean> return_data;

    /**
     * Gson fills fields by exact name, so a key absent from the reply leaves its field null, and a
     * missing "return_data" makes getReturn_data() return null.
     */
    public static ShenQingBean objectFromData(String str) {
        return new Gson().fromJson(str, ShenQingBean.class);
    }

    public List<ReturnDataBean> getReturn_data() {
        return return_data;
    }

    public static class ReturnDataBean {
        private String apkey_id;
        private String status;
        private String avatar;
        private String room_add;
        private String true_name;
        private String nick_name;
        private String post_time;

        public String getApkey_id() {
            return apkey_id;
        }

        public String getStatus() {
            return status;
        }

        /**
         * This is the only setter, so status is the one field a caller can change after parsing.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getRoom_add() {
            return room_add;
        }

        public String getTrue_name() {
            return true_name;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getPost_time() {
            return post_time;
        }
    }
}

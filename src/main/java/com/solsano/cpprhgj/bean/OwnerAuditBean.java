/*
 * Maps owner audit replies: a state string and return_data, a list of owner entries. Each entry
 * holds the audit id, avatar, nick name, post time and sex; the city, community, building, unit
 * and room that place the owner; and a list of uploaded files, each a single file string. Every
 * field has a getter and a setter, so callers can build or change entries as well as read them.
 */
package com.solsano.cpprhgj.bean;

import java.util.List;

/** user/owner_list (a list) and user/owner_info (one ReturnDataBean). */
public class OwnerAuditBean {
    private String state;
    /**
     * Nothing here sets a default, so a reply without return_data leaves this null rather than
     * empty. Callers need to check before iterating.
     */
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
        private String audit_id;
        private String avatar;
        private String nick_name;
        private String post_time;
        /**
         * sex is stored as the string received; no fixed set of values is enforced here.
         */
        private String sex;
        private String city_name;
        private String community_name;
        /**
         * Building, unit and room are separate strings, so any combined address has to be built by
         * the caller.
         */
        private String building_name;
        private String unit_number;
        private String room_number;
        /**
         * up_files lists attachments as UpFilesBean items, each wrapping a single file string. It
         * can be null when the reply omits it.
         */
        private List<UpFilesBean> up_files;

        public String getAudit_id() {
            return audit_id;
        }

        public void setAudit_id(String audit_id) {
            this.audit_id = audit_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getPost_time() {
            return post_time;
        }

        public void setPost_time(String post_time) {
            this.post_time = post_time;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public String getCommunity_name() {
            return community_name;
        }

        public void setCommunity_name(String community_name) {
            this.community_name = community_name;
        }

        public String getBuilding_name() {
            return building_name;
        }

        public void setBuilding_name(String building_name) {
            this.building_name = building_name;
        }

        public String getUnit_number() {
            return unit_number;
        }

        public void setUnit_number(String unit_number) {
            this.unit_number = unit_number;
        }

        public String getRoom_number() {
            return room_number;
        }

        public void setRoom_number(String room_number) {
            this.room_number = room_number;
        }

        public List<UpFilesBean> getUp_files() {
            return up_files;
        }

        public void setUp_files(List<UpFilesBean> up_files) {
            this.up_files = up_files;
        }

        /**
         * Wrapper for one uploaded file, matching a JSON object with a single file key.
         */
        public static class UpFilesBean {
            private String file;

            public String getFile() {
                return file;
            }

            public void setFile(String file) {
                this.file = file;
            }
        }
    }
}

/*
 * Maps a repair order detail reply. return_data carries the order's id, contact, remarks,
 * category, position, name, times, description and two flag strings, plus three nested parts. The
 * room part holds an address, the user part a mobile phone, and the media part three lists of
 * images, voice and video. Every value is a string or a list, and only getters exist.
 */
package com.solsano.cpprhgj.bean;

import java.util.List;

/** repair/repair_work_detail's reply, as the push popup reads it. */
public class OrderDetailBean {
    private ReturnDataBean return_data;

    public ReturnDataBean getReturn_data() {
        return return_data;
    }

    public static class ReturnDataBean {
        private String repair_id;
        private String contact;
        private String remarks;
        private String parent_class;
        private String position;
        private String name;
        /**
         * repair_time and serving_time are kept as the server's text; no date format is parsed
         * here.
         */
        private String repair_time;
        private String serving_time;
        private String description;
        /**
         * is_op and allot_type are flag values kept as raw strings; their meaning lies with the
         * code that compares them.
         */
        private String is_op;
        private String allot_type;
        private RoomInfoBean room_info;
        private UserInfoBean user_info;
        private IvvJsonBean ivv_json;

        public String getRepair_id() {
            return repair_id;
        }

        public String getContact() {
            return contact;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getParent_class() {
            return parent_class;
        }

        public String getPosition() {
            return position;
        }

        public String getName() {
            return name;
        }

        public String getRepair_time() {
            return repair_time;
        }

        public String getServing_time() {
            return serving_time;
        }

        public String getDescription() {
            return description;
        }

        public String getIs_op() {
            return is_op;
        }

        public String getAllot_type() {
            return allot_type;
        }

        public RoomInfoBean getRoom_info() {
            return room_info;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public IvvJsonBean getIvv_json() {
            return ivv_json;
        }

        public static class RoomInfoBean {
            private String room_address;

            public String getRoom_address() {
                return room_address;
            }
        }

        public static class UserInfoBean {
            private String mobile_phone;

            public String getMobile_phone() {
                return mobile_phone;
            }
        }

        public static class IvvJsonBean {
            /**
             * The media lists hold Object, so their element type depends on what the parser builds
             * from each JSON item. Callers must check or cast each element before use.
             */
            private List<Object> images;
            private List<Object> voice;
            private List<Object> video;

            public List<Object> getImages() {
                return images;
            }

            public List<Object> getVoice() {
                return voice;
            }

            public List<Object> getVideo() {
                return video;
            }
        }
    }
}

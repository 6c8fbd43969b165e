/*
 * Models the owner list as a four-level tree: return_data lists buildings, each building's unit
 * list holds units, each unit's room_list holds rooms, and each room's user_list holds its
 * residents. Every level is read-only through getters, so code walks it top-down. For example,
 * getReturn_data().get(0).getUnit().get(0).getRoom_list().get(0).getUser_list() gives the first
 * room's residents.
 */
package com.solsano.cpprhgj.entity;

import java.util.List;

/** msg/owner_list's reply: per building its units, their rooms and the residents of each room. */
public class InfoBean {
    /**
     * No level has setters or a constructor that assigns fields, so a bean built with new has null
     * lists throughout. Code walking the tree should check each list before indexing it.
     */
    private List<ReturnDataBean> return_data;

    public List<ReturnDataBean> getReturn_data() {
        return return_data;
    }

    public static class ReturnDataBean {
        private String building_no;
        private List<UnitBean> unit;

        public String getBuilding_no() {
            return building_no;
        }

        public List<UnitBean> getUnit() {
            return unit;
        }

        public static class UnitBean {
            private String unit_name;
            private List<RoomListBean> room_list;

            public String getUnit_name() {
                return unit_name;
            }

            public List<RoomListBean> getRoom_list() {
                return room_list;
            }

            public static class RoomListBean {
                private String room_id;
                private String room_number;
                private List<UserListBean> user_list;

                public String getRoom_id() {
                    return room_id;
                }

                public String getRoom_number() {
                    return room_number;
                }

                public List<UserListBean> getUser_list() {
                    return user_list;
                }

                public static class UserListBean {
                    private String true_name;
                    private String nick_name;
                    /**
                     * Each resident carries chat_account beside the names and avatar, and sex is
                     * stored as text rather than a number.
                     */
                    private String chat_account;
                    private String avatar;
                    private String sex;

                    public String getTrue_name() {
                        return true_name;
                    }

                    public String getNick_name() {
                        return nick_name;
                    }

                    public String getChat_account() {
                        return chat_account;
                    }

                    public String getAvatar() {
                        return avatar;
                    }

                    public String getSex() {
                        return sex;
                    }
                }
            }
        }
    }
}

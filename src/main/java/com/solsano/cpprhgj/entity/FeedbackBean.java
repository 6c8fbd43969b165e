/*
 * Models the feedback list as a tree of mutable beans. At the top are state and return_data;
 * return_data holds feedback_list, and each entry holds its user in user_info plus two lists of
 * attached files. Every level has a getter and a setter for each field, so code can read a reply
 * and also build or patch entries itself. Lists are stored and returned as the same object, so
 * changing a list obtained from a getter changes the bean.
 */
package com.solsano.cpprhgj.entity;

import java.util.List;

/** service/feedback_list: return_data.feedback_list holds the complaints or consultations. */
public class FeedbackBean {
    /**
     * state keeps the status as raw text; the class attaches no meaning or check to it.
     */
    private String state;
    private ReturnDataBean return_data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public ReturnDataBean getReturn_data() {
        return return_data;
    }

    public void setReturn_data(ReturnDataBean return_data) {
        this.return_data = return_data;
    }

    public static class ReturnDataBean {
        /**
         * Null until set, so code looping over it has to allow for a reply that carried no list.
         */
        private List<FeedbackListBean> feedback_list;

        public List<FeedbackListBean> getFeedback_list() {
            return feedback_list;
        }

        public void setFeedback_list(List<FeedbackListBean> feedback_list) {
            this.feedback_list = feedback_list;
        }

        /** One entry; service/feedback_info sends one as return_data.feedback_list. */
        public static class FeedbackListBean {
            private String feedback_id;
            private String content;
            private String contact;
            private String post_time;
            /**
             * is_reply is held as text rather than a boolean, so deciding whether an entry was
             * answered means comparing strings with equals.
             */
            private String is_reply;
            private String reply_content;
            private String reply_time;
            private UserInfoBean user_info;
            /**
             * images_json and reply_images both use FileBean, so each list carries one file string
             * per attachment and the same code can handle either list.
             */
            private List<FileBean> images_json;
            private List<FileBean> reply_images;

            public String getFeedback_id() {
                return feedback_id;
            }

            public void setFeedback_id(String feedback_id) {
                this.feedback_id = feedback_id;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getContact() {
                return contact;
            }

            public void setContact(String contact) {
                this.contact = contact;
            }

            public String getPost_time() {
                return post_time;
            }

            public void setPost_time(String post_time) {
                this.post_time = post_time;
            }

            public String getIs_reply() {
                return is_reply;
            }

            public void setIs_reply(String is_reply) {
                this.is_reply = is_reply;
            }

            public String getReply_content() {
                return reply_content;
            }

            public void setReply_content(String reply_content) {
                this.reply_content = reply_content;
            }

            public String getReply_time() {
                return reply_time;
            }

            public void setReply_time(String reply_time) {
                this.reply_time = reply_time;
            }

            public UserInfoBean getUser_info() {
                return user_info;
            }

            public void setUser_info(UserInfoBean user_info) {
                this.user_info = user_info;
            }

            public List<FileBean> getImages_json() {
                return images_json;
            }

            public void setImages_json(List<FileBean> images_json) {
                this.images_json = images_json;
            }

            public List<FileBean> getReply_images() {
                return reply_images;
            }

            public void setReply_images(List<FileBean> reply_images) {
                this.reply_images = reply_images;
            }

            /**
             * Carries only two strings for the entry's user, true_name and avatar, each with its
             * own getter and setter.
             */
            public static class UserInfoBean {
                private String true_name;
                private String avatar;

                public String getTrue_name() {
                    return true_name;
                }

                public void setTrue_name(String true_name) {
                    this.true_name = true_name;
                }

                public String getAvatar() {
                    return avatar;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }
            }

            /**
             * One attachment: a single file string per entry, with no type or size stored
             * alongside it.
             */
            public static class FileBean {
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
}

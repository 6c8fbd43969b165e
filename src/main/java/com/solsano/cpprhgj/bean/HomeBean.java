/*
 * Maps the home screen reply. return_data nests three parts: the counts of repairs, complaints and
 * feedback; the latest notice name; and a list of banner ads, each with a picture URL, name, link
 * and open type. All values are strings, and the class has getters only, so nothing in it can be
 * changed after parsing.
 */
package com.solsano.cpprhgj.bean;

import java.util.List;

/** service/home's reply: the day's counts, the latest notice and the banner ads. */
public class HomeBean {
    private ReturnDataBean return_data;

    public ReturnDataBean getReturn_data() {
        return return_data;
    }

    public static class ReturnDataBean {
        /**
         * repari_data keeps the spelling of the JSON key. Renaming the field would stop it
         * matching that key, leaving it null after parsing.
         */
        private RepariDataBean repari_data;
        private NoticeBean notice;
        private List<AdListBean> ad_list;

        public RepariDataBean getRepari_data() {
            return repari_data;
        }

        public NoticeBean getNotice() {
            return notice;
        }

        public List<AdListBean> getAd_list() {
            return ad_list;
        }

        public static class RepariDataBean {
            /**
             * The counts are strings, so they can be shown as text directly but need parsing
             * before any comparison as numbers.
             */
            private String repair_nums;
            private String complaint_nums;
            private String feedback_nums;

            public String getRepair_nums() {
                return repair_nums;
            }

            public String getComplaint_nums() {
                return complaint_nums;
            }

            public String getFeedback_nums() {
                return feedback_nums;
            }
        }

        public static class NoticeBean {
            private String msg_name;

            public String getMsg_name() {
                return msg_name;
            }
        }

        public static class AdListBean {
            private String img_url;
            private String ad_name;
            private String ad_url;
            private String open_type;

            public String getImg_url() {
                return img_url;
            }

            public String getAd_name() {
                return ad_name;
            }

            public String getAd_url() {
                return ad_url;
            }

            public String getOpen_type() {
                return open_type;
            }
        }
    }
}

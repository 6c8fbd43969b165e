/*
 * Models the live order feed: return_data is a list of items, each a flat set of strings plus
 * ivv_json. The strings are value, voice_type, voice_txt, allot_type, tel, type_name, add, name,
 * time and remarks. ivv_json groups the item's images, videos and voice clips into three lists.
 * Everything is read-only through getters, so the data is used as it arrives.
 */
package com.solsano.cpprhgj.entity;

import java.util.List;

/** repair/get_news_order2's reply: the open items of the live order feed, one popup each. */
public class WorkerOrderBean {
    /**
     * Null until filled, and no level has setters or a constructor that assigns fields. Each list,
     * including the three inside ivv_json, may therefore be null and should be checked before
     * looping.
     */
    private List<ReturnDataBean> return_data;

    public List<ReturnDataBean> getReturn_data() {
        return return_data;
    }

    public static class ReturnDataBean {
        private String value;
        private String voice_type;
        private String voice_txt;
        private String allot_type;
        private String tel;
        private String type_name;
        private String add;
        private String name;
        private String time;
        private String remarks;
        private IvvJsonBean ivv_json;

        public String getValue() {
            return value;
        }

        public String getVoice_type() {
            return voice_type;
        }

        public String getVoice_txt() {
            return voice_txt;
        }

        public String getAllot_type() {
            return allot_type;
        }

        public String getTel() {
            return tel;
        }

        public String getType_name() {
            return type_name;
        }

        public String getAdd() {
            return add;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getRemarks() {
            return remarks;
        }

        public IvvJsonBean getIvv_json() {
            return ivv_json;
        }

        public static class IvvJsonBean {
            /**
             * Each media list holds one small bean per file rather than plain strings, so the
             * first picture's string is getImages().get(0).getImages().
             */
            private List<ImagesBean> images;
            private List<VideoBean> video;
            private List<VoiceBean> voice;

            public List<ImagesBean> getImages() {
                return images;
            }

            public List<VideoBean> getVideo() {
                return video;
            }

            public List<VoiceBean> getVoice() {
                return voice;
            }

            public static class ImagesBean {
                private String images;

                public String getImages() {
                    return images;
                }
            }

            /**
             * A video entry keeps the clip and its video_img in one bean, so each thumbnail stays
             * matched to its clip.
             */
            public static class VideoBean {
                private String video;
                private String video_img;

                public String getVideo() {
                    return video;
                }

                public String getVideo_img() {
                    return video_img;
                }
            }

            public static class VoiceBean {
                private String voice;

                public String getVoice() {
                    return voice;
                }
            }
        }
    }
}

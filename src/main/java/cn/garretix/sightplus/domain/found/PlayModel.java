/*
 * Holds one page of the hot list, split by kind into three lists keyed type0, type1 and type3,
 * plus paging counters. Each banner carries a bannerType string and an extra block, whose fields
 * fit whichever kind the banner points to. The class has no setters, so every field stays null or
 * 0 until it is filled from elsewhere.
 */
package cn.garretix.sightplus.domain.found;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the hot list: banners (type0), AR items (type1) and campaigns (type3).
 */
public class PlayModel extends BaseModel {

    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity implements Serializable {
        /**
         * Each list stays null when that kind is absent from a page, so readers must check before
         * iterating.
         */
        private List<Type0Entity> type0;
        private List<Type1Entity> type1;
        private List<Type3Entity> type3;
        /**
         * These are plain ints, so counters missing from a reply read as 0.
         */
        private int totalPage;
        private int currentPage;

        public List<Type0Entity> getType0() {
            return type0;
        }

        public List<Type1Entity> getType1() {
            return type1;
        }

        public List<Type3Entity> getType3() {
            return type3;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        /** A banner: "1" a show, "3" a campaign, "4" a web page. */
        public static class Type0Entity implements Serializable {
            /**
             * This is a string, so compare it with equals against "1", "3" or "4", never as a
             * number.
             */
            private String bannerType;
            private ExtraEntity extra;

            public String getBannerType() {
                return bannerType;
            }

            public ExtraEntity getExtra() {
                return extra;
            }

            /**
             * One shape is shared by all banner kinds; which fields are set depends on bannerType,
             * and the rest stay null.
             */
            public static class ExtraEntity implements Serializable {
                /**
                 * Mirrors the show item fields in ShowListModel, except that it adds url and has
                 * no type, bigAvatar or title; a show banner therefore carries what a show item
                 * does, less those three.
                 */
                private String id;
                private String url;
                private String nickName;
                private String avatar;
                private String video;
                private String photo;
                /**
                 * The video size is kept as text; parse it before using it in layout arithmetic.
                 */
                private String videoWidth;
                private String videoHeight;
                private String activityId;
                private String userId;
                private String code;
                private String modelType;
                private String shareUrl;

                public String getId() {
                    return id;
                }

                public String getUrl() {
                    return url;
                }

                public String getNickName() {
                    return nickName;
                }

                public String getAvatar() {
                    return avatar;
                }

                public String getVideo() {
                    return video;
                }

                public String getPhoto() {
                    return photo;
                }

                public String getVideoWidth() {
                    return videoWidth;
                }

                public String getVideoHeight() {
                    return videoHeight;
                }

                public String getActivityId() {
                    return activityId;
                }

                public String getUserId() {
                    return userId;
                }

                public String getCode() {
                    return code;
                }

                public String getModelType() {
                    return modelType;
                }

                public String getShareUrl() {
                    return shareUrl;
                }
            }
        }

        /** An AR item. */
        public static class Type1Entity implements Serializable {
            /**
             * An AR item carries its modelType next to id, title and photo, like the banner extra
             * does.
             */
            private String id;
            private String title;
            private String photo;
            private String modelType;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getPhoto() {
                return photo;
            }

            public String getModelType() {
                return modelType;
            }
        }

        /** A campaign. */
        public static class Type3Entity implements Serializable {
            /**
             * A campaign card carries only an id, a title and an advertising picture.
             */
            private String id;
            private String activityTitle;
            private String advertisePhoto;

            public String getId() {
                return id;
            }

            public String getActivityTitle() {
                return activityTitle;
            }

            public String getAdvertisePhoto() {
                return advertisePhoto;
            }
        }
    }
}

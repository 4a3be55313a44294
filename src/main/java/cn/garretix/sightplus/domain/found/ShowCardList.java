/*
 * Holds one page of a card-list response: an error code plus a result that carries paging numbers
 * and a list of items. ResultEntity keeps currentPage, totalPage, size and count alongside the
 * items, and each ItemsEntity holds one card's fields, all stored as Strings. The classes only
 * store and return values; no method validates or converts anything. Each toString prints its
 * object, and the top-level one nests the result and its items.
 */
package cn.garretix.sightplus.domain.found;

import java.util.List;

/**
 * Nothing here sets defaults: an unset result stays null and getResult() returns null, so callers
 * should check it before reading paging data.
 */
public class ShowCardList {

    /**
     * Kept as a String, so comparisons with codes, like those in the dialog's showErrorToast, must
     * use equals rather than numeric checks.
     */
    private String errorCode;

    private ResultEntity result;

    /**
     * The setters only assign, and none of them rejects null.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ResultEntity getResult() {
        return result;
    }

    /**
     * The concatenation calls the result's own toString, so the output nests the ResultEntity and
     * its items; a null result prints as "null".
     */
    @Override
    public String toString() {
        return "ShowCardList{" +
               "errorCode='" + errorCode + '\'' +
               ", result=" + result +
               '}';
    }

    /**
     * The paging numbers are plain ints that default to 0 when never set, and nothing checks that
     * currentPage stays within totalPage.
     */
    public static class ResultEntity {
        private int currentPage;
        private int totalPage;
        private int size;
        private int count;

        /**
         * setItems keeps the list it is given and getItems returns that same list, so changes made
         * through getItems() are seen by every holder of this object.
         */
        private List<ItemsEntity> items;

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setItems(List<ItemsEntity> items) {
            this.items = items;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public int getSize() {
            return size;
        }

        public int getCount() {
            return count;
        }

        public List<ItemsEntity> getItems() {
            return items;
        }

        /**
         * Printing items uses the list's own toString, which calls each ItemsEntity.toString, so
         * one call can produce a long string for a full page.
         */
        @Override
        public String toString() {
            return "ResultEntity{" +
                   "currentPage=" + currentPage +
                   ", totalPage=" + totalPage +
                   ", size=" + size +
                   ", count=" + count +
                   ", items=" + items +
                   '}';
        }

        /**
         * Every field is a String, including the counts and the video dimensions, so code that
         * sorts, sums or sizes by them must parse them and handle null or non-numeric text.
         */
        public static class ItemsEntity {
            private String id;
            private String uuid;
            private String userId;
            private String bbsUid;
            private String ieId;
            private String userName;
            private String title;
            private String intro;
            private String photo;
            private String video;
            private String circle;
            /**
             * likeCount and manualLikeCount are kept separately, and this class never combines
             * them.
             */
            private String likeCount;
            private String manualLikeCount;
            private String viewCount;
            private String commentCount;
            /**
             * Width and height are stored as text; to get an aspect ratio from "640" and "360",
             * parse each one and divide as floating point, which gives about 1.78, whereas integer
             * division gives 1.
             */
            private String videoWidth;
            private String videoHeight;
            private String avatar;

            public void setId(String id) {
                this.id = id;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setBbsUid(String bbsUid) {
                this.bbsUid = bbsUid;
            }

            public void setIeId(String ieId) {
                this.ieId = ieId;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public void setVideo(String video) {
                this.video = video;
            }

            public void setCircle(String circle) {
                this.circle = circle;
            }

            public void setLikeCount(String likeCount) {
                this.likeCount = likeCount;
            }

            public void setManualLikeCount(String manualLikeCount) {
                this.manualLikeCount = manualLikeCount;
            }

            public void setViewCount(String viewCount) {
                this.viewCount = viewCount;
            }

            public void setCommentCount(String commentCount) {
                this.commentCount = commentCount;
            }

            public void setVideoWidth(String videoWidth) {
                this.videoWidth = videoWidth;
            }

            public void setVideoHeight(String videoHeight) {
                this.videoHeight = videoHeight;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getId() {
                return id;
            }

            public String getUuid() {
                return uuid;
            }

            public String getUserId() {
                return userId;
            }

            public String getBbsUid() {
                return bbsUid;
            }

            public String getIeId() {
                return ieId;
            }

            public String getUserName() {
                return userName;
            }

            public String getTitle() {
                return title;
            }

            public String getIntro() {
                return intro;
            }

            public String getPhoto() {
                return photo;
            }

            public String getVideo() {
                return video;
            }

            public String getCircle() {
                return circle;
            }

            public String getLikeCount() {
                return likeCount;
            }

            public String getManualLikeCount() {
                return manualLikeCount;
            }

            public String getViewCount() {
                return viewCount;
            }

            public String getCommentCount() {
                return commentCount;
            }

            public String getVideoWidth() {
                return videoWidth;
            }

            public String getVideoHeight() {
                return videoHeight;
            }

            public String getAvatar() {
                return avatar;
            }

            /**
             * No method of this class assigns nickName, activityId or code, and toString leaves
             * them out, so a printed item never shows their values.
             */
            private String nickName;
            private String activityId;
            private String code;

            public String getNickName() {
                return nickName;
            }

            public String getActivityId() {
                return activityId;
            }

            public String getCode() {
                return code;
            }

            /**
             * Each String is wrapped in single quotes, so an unset field prints as 'null' and an
             * empty one as ''.
             */
            @Override
            public String toString() {
                return "ItemsEntity{" +
                       "id='" + id + '\'' +
                       ", uuid='" + uuid + '\'' +
                       ", userId='" + userId + '\'' +
                       ", bbsUid='" + bbsUid + '\'' +
                       ", ieId='" + ieId + '\'' +
                       ", userName='" + userName + '\'' +
                       ", title='" + title + '\'' +
                       ", intro='" + intro + '\'' +
                       ", photo='" + photo + '\'' +
                       ", video='" + video + '\'' +
                       ", circle='" + circle + '\'' +
                       ", likeCount='" + likeCount + '\'' +
                       ", manualLikeCount='" + manualLikeCount + '\'' +
                       ", viewCount='" + viewCount + '\'' +
                       ", commentCount='" + commentCount + '\'' +
                       ", videoWidth='" + videoWidth + '\'' +
                       ", videoHeight='" + videoHeight + '\'' +
                       ", avatar='" + avatar + '\'' +
                       '}';
            }
        }
    }
}

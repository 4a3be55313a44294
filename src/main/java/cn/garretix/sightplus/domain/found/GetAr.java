/*
 * Holds one page of a category's AR items together with its paging counters. Nothing here writes
 * the fields, so each stays null or 0 until it is filled from elsewhere.
 */
package cn.garretix.sightplus.domain.found;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the AR items of one category.
 */
public class GetAr extends BaseModel {

    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity implements Serializable {
        private List<ItemsEntity> items;
        /**
         * These are page counts as the server sends them; comparing currentPage with totalPage
         * tells whether another page exists.
         */
        private int totalPage;
        private int currentPage;

        public List<ItemsEntity> getItems() {
            return items;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        /**
         * One AR item card: an id, a title, a subtitle and an image address in photo.
         */
        public static class ItemsEntity implements Serializable {
            private String id;
            private String title;
            private String subTitle;
            private String photo;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getSubTitle() {
                return subTitle;
            }

            public String getPhoto() {
                return photo;
            }
        }
    }
}

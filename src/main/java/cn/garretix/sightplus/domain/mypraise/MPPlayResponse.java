/*
 * Maps a page of praised AR items behind read-only getters. result gives the items with totalPage
 * and currentPage, and each item gives its id, code, title and photo. Because both page counters
 * come back with every page, comparing them tells whether more pages remain.
 */
package cn.garretix.sightplus.domain.mypraise;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.List;

/**
 * A page of the AR items ("plays") the user praised.
 */
public class MPPlayResponse extends BaseModel {
    public String errorCode;
    public String errorMessage;
    /**
     * Private with no setter, so only reflective deserialization can fill it; getResult returns
     * null until then.
     */
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        private List<ItemsEntity> items;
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

        public static class ItemsEntity {
            private String id, code, title, photo;

            public String getId() {
                return id;
            }

            public String getCode() {
                return code;
            }

            public String getTitle() {
                return title;
            }

            public String getPhoto() {
                return photo;
            }
        }
    }
}

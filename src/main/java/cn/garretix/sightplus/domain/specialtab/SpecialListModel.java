/*
 * No setters exist, so app code only reads these values; isSelected is the one field the screen
 * writes itself. result holds the page counters and the page's items.
 */
package cn.garretix.sightplus.domain.specialtab;

import java.util.List;

/** One page of the user's collected effects (get-collection-list). */
public class SpecialListModel {
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        private int currentPage;
        /**
         * Compared with currentPage to tell whether another page remains.
         */
        private int totalPage;
        private List<ItemsEntity> items;

        public int getCurrentPage() {
            return currentPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        /**
         * Null when the response carried no items, so callers check before iterating.
         */
        public List<ItemsEntity> getItems() {
            return items;
        }

        public static class ItemsEntity {
            private String id;
            private String title;
            private String photoIcon;
            /** Marked by the screen: the item that plays now. */
            public boolean isSelected;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getPhotoIcon() {
                return photoIcon;
            }
        }
    }
}

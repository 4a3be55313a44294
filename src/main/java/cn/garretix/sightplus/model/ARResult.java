/*
 * A read-only reply model with error fields and a result. The result's category list and items map
 * are read together: each category's id selects that category's list of items from the map.
 */
package cn.garretix.sightplus.model;

import java.util.List;
import java.util.Map;

/**
 * The AR scene picker's catalogue: categories (id "0" is the favorites pseudo-category) and, per
 * category id, its scenes. errorCode "0" is success.
 */
public class ARResult {
    /**
     * errorCode is a string, so success is tested by comparing it with "0", not numerically.
     */
    private String errorCode;
    private String errorMessage;
    private ResultBean result;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<CategoryBean> category;
        /**
         * Keyed by the CategoryBean id, so lookups use that same string.
         */
        private Map<String, List<ItemsBean>> items;

        public List<CategoryBean> getCategory() {
            return category;
        }

        public Map<String, List<ItemsBean>> getItems() {
            return items;
        }

        public static class CategoryBean {
            private String id;
            private String name;
            private String show_more;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getShow_more() {
                return show_more;
            }
        }

        public static class ItemsBean {
            /**
             * Every item field is a plain string, isNew included, so flags are compared as text.
             */
            private String ieId;
            private String isNew;
            private String photoIcon;
            private String modelType;

            public String getIeId() {
                return ieId;
            }

            public String getIsNew() {
                return isNew;
            }

            public String getPhotoIcon() {
                return photoIcon;
            }

            public String getModelType() {
                return modelType;
            }
        }
    }
}

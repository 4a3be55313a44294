/*
 * Holds a list of category entries, each with an id and a name; entries come from a reply or are
 * built with the constructor.
 */
package cn.garretix.sightplus.domain.found;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A category list (show categories, AR categories): id and name; a tab shows the name.
 */
public class ArTypeResponse extends BaseModel {

    private List<ResultEntity> result;

    public List<ResultEntity> getResult() {
        return result;
    }

    public static class ResultEntity implements Serializable {
        private String id;
        private String name;

        /**
         * Lets a caller build entries locally without a reply.
         */
        public ResultEntity(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        /**
         * Returns the name itself, so views that render an object through toString, such as
         * ArrayAdapter, show the name while the id stays available for lookups.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}

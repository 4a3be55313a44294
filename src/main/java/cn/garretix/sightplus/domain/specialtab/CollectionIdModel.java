/*
 * A response shape with public fields: result lists entries whose only value is the collected
 * target's id.
 */
package cn.garretix.sightplus.domain.specialtab;

import java.util.List;

/** The ids of everything the user collected (get-collection-ids). */
public class CollectionIdModel {
    public List<ResultEntity> result;

    public static class ResultEntity {
        public String targetId;
    }
}

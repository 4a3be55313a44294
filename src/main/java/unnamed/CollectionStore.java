/*
 * A process-wide holder of collected ids, created on first use while holding the class lock.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The ids the signed-in user collected, as the collection tab last loaded them. */
public class CollectionStore {

    private static CollectionStore instance;
    private final Set<String> collectedIds = new LinkedHashSet<>();

    public static synchronized CollectionStore getInstance(Context context) {
        if (instance == null) {
            instance = new CollectionStore();
        }
        return instance;
    }

    /**
     * Replaces the set rather than merging into it. The LinkedHashSet drops duplicates and keeps
     * first-seen order, so [a, b, a] is stored as [a, b].
     */
    public synchronized void setCollectedIds(List<String> ids) {
        collectedIds.clear();
        collectedIds.addAll(ids);
    }

    public synchronized void clear() {
        collectedIds.clear();
    }
}

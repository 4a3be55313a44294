/*
 * Stores one search keyword with its time as immutable fields.
 */
package cn.garretix.sightplus.domain.search;

/**
 * A past search; two entries with the same keyword are the same entry.
 */
public class HistoryBean {
    public final String keyword;
    public final String time;

    public HistoryBean(String keyword, String time) {
        this.keyword = keyword;
        this.time = time;
    }

    @Override
    public boolean equals(Object other) {
        // Ignores time, so a repeat search of "ar" at another time counts as the same entry in
        // sets and lookups. keyword must not be null.
        return other instanceof HistoryBean && keyword.equals(((HistoryBean) other).keyword);
    }

    @Override
    public int hashCode() {
        // Hashes only the keyword, matching equals.
        return keyword.hashCode();
    }
}

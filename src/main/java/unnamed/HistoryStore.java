/*
 * Persists the search history as a JSON array of HistoryBean in a private preferences file. Every
 * operation reads the whole list, changes it in memory and writes it all back with apply. No list
 * is held between calls.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garretix.sightplus.domain.search.HistoryBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The search history, newest first, kept in the app's preferences across starts.
 */
public class HistoryStore {
    private static final String KEY = "search_history";
    private final SharedPreferences prefs;

    public HistoryStore(Context context) {
        prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    public ArrayList<HistoryBean> getHistory() {
        // A missing key decodes the empty array; the null check covers stored text that decodes to
        // null.
        ArrayList<HistoryBean> list = new Gson().fromJson(prefs.getString(KEY, "[]"),
                new TypeToken<ArrayList<HistoryBean>>() {
                }.getType());
        return list == null ? new ArrayList<HistoryBean>() : list;
    }

    private void save(ArrayList<HistoryBean> list) {
        prefs.edit().putString(KEY, new Gson().toJson(list)).apply();
    }

    /**
     * A keyword searched again moves to the front.
     */
    public void add(HistoryBean bean) {
        ArrayList<HistoryBean> list = getHistory();
        // Removal uses HistoryBean.equals, so an older copy is dropped only when equals treats the
        // two as equal.
        list.remove(bean);
        list.add(0, bean);
        save(list);
    }

    public void clear() {
        save(new ArrayList<HistoryBean>());
    }

    public long getCount() {
        return getHistory().size();
    }

    /**
     * Makes room for one more entry past overflow + 20: the oldest overflow + 1 entries go.
     */
    public void trimTo(int overflow) {
        ArrayList<HistoryBean> list = getHistory();
        // Entries go from the end, the oldest ones. With overflow 2, three are removed; the loop
        // stops early on an empty list.
        for (int i = 0; i <= overflow && !list.isEmpty(); i++) {
            list.remove(list.size() - 1);
        }
        save(list);
    }
}

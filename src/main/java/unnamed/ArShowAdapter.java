/*
 * Paged AR show list backed by Volley: each load fetches one page in the app language and parses
 * it with Gson into the shared item list. finishLoad then ends the pull-to-refresh, redraws and
 * reports to the listener. currentPage holds the last page that returned items and decides which
 * page comes next.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import cn.garretix.sightplus.ResponseModel.GetArShow;
import cn.garretix.sightplus.SightPlusApplication;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * The AR show list: loads its pages from the server. loadPage(1) reloads from page 1, loadPage(2)
 * appends the next page.
 */
public class ArShowAdapter extends ArrayAdapter<GetArShow.Item> {
    static final String URL = "http://user.arapp.example/mobile/get-ar-show";

    private final ArrayList<GetArShow.Item> items;
    private final PullToRefreshListView listView;
    private final ArShowListener listener;
    private final RequestQueue queue;
    /**
     * Zero until a page with items arrives, so the first "more" load asks for page 1.
     */
    private int currentPage = 0;

    public ArShowAdapter(Activity activity, ArrayList<GetArShow.Item> items, PullToRefreshListView listView, ArShowListener listener) {
        super(activity, android.R.layout.simple_list_item_1, items);
        this.items = items;
        this.listView = listView;
        this.listener = listener;
        this.queue = Volley.newRequestQueue(activity);
    }

    public void loadPage(final int mode) {
        // Example: with currentPage 3, mode 1 asks for page 1 and mode 2 asks for page 4.
        final int page = mode == 1 ? 1 : currentPage + 1;
        String url = URL + "?page=" + page + "&lang=" + SightPlusApplication.getInstance().getLanguage();
        queue.add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GetArShow show = new Gson().fromJson(response, GetArShow.class);
                // A refresh clears the old rows even when the new page is empty; a failed request
                // clears nothing.
                if (mode == 1) {
                    items.clear();
                }
                if (show.result != null && show.result.items != null && !show.result.items.isEmpty()) {
                    items.addAll(show.result.items);
                    // currentPage only moves when the page brought items, so an empty reply to
                    // page 4 leaves it at 3 and the next "more" tries page 4 again.
                    currentPage = page;
                }
                finishLoad(mode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finishLoad(mode);
            }
        }));
    }

    private void finishLoad(int mode) {
        listView.onRefreshComplete();
        notifyDataSetChanged();
        if (items.isEmpty()) {
            listener.onEmpty();
        }
        listener.onLoaded(mode);
    }
}

/*
 * The adapter shows the items list it was given, which is also the list handed to ArrayAdapter, so
 * loadPage grows it in place and notifyDataSetChanged redraws. Paging state is page (the last page
 * loaded, 0 before any), loading (a request in flight) and lastPage (an empty reply was seen).
 * Results go to the listener: onEmpty when page 1 is empty, onDataLoaded after rows are added,
 * plus row and share taps.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.net.GsonRequest;
import cn.garretix.sightplus.general.net.VolleyManager;
import cn.garretix.sightplus.model.ActInfo;
import cn.garretix.sightplus.net.RequestWrapper;
import com.squareup.picasso.Picasso;

/**
 * The album rows: photo, name, time and a share button. A guest's (empty userId) rows are the
 * given local items; a user's rows are fetched page by page from the server.
 */
public class ActListAdapter extends ArrayAdapter<ActInfo> {
    private final Context context;
    private final int rowLayout;
    private final ArrayList<ActInfo> items;
    private final String userId;
    private final ActListListener listener;
    private int page;
    private boolean loading, lastPage;

    public ActListAdapter(Context context, int rowLayout, ArrayList<ActInfo> items, String userId,
                          ActListListener listener) {
        super(context, rowLayout, items);
        this.context = context;
        this.rowLayout = rowLayout;
        this.items = items;
        this.userId = userId;
        this.listener = listener;
    }

    public void loadPage(final int page) {
        // Guests never fetch, and a request in flight blocks another, so fast scrolling cannot
        // queue duplicates.
        if (userId.length() == 0 || loading) {
            return;
        }
        loading = true;
        String token = SightPlusApplication.getApplication().user().getToken();
        String url = RequestWrapper.Get_Activity + "?token=" + token + "&page=" + page;
        VolleyManager.getInstance(context).addToRequestQueue(new GsonRequest<ActPage>(Request.Method.GET, url,
                new TypeToken<ActPage>() {}.getType(), new Response.Listener<ActPage>() {
            @Override
            public void onResponse(ActPage response) {
                // Cleared first so that every branch, including the early return, releases the
                // guard.
                loading = false;
                List<ActInfo> result = response == null ? null : response.result;
                // An empty or missing result marks the end, so loadNextPage sends no further
                // requests; page stays at the last page that had rows.
                if (result == null || result.isEmpty()) {
                    lastPage = true;
                    if (page == 1) {
                        listener.onEmpty();
                    }
                    return;
                }
                ActListAdapter.this.page = page;
                // Page 1 replaces the rows, so calling loadPage(1) acts as a refresh.
                if (page == 1) {
                    items.clear();
                }
                items.addAll(result);
                notifyDataSetChanged();
                listener.onDataLoaded();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only clears loading and leaves page and lastPage unchanged, so the
                // same page can be asked for again.
                loading = false;
            }
        }));
    }

    /**
     * page starts at 0, so the first call loads page 1. After page 2 arrives, the next call asks
     * for page 3, and once a page comes back empty the calls stop.
     */
    public void loadNextPage() {
        if (!lastPage) {
            loadPage(page + 1);
        }
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = View.inflate(context, rowLayout, null);
        }
        final ActInfo info = getItem(position);
        ImageView photo = (ImageView) row.findViewById(R.id.iv_act_photo);
        Picasso.with(context).load(userId.length() == 0 ? "file://" + info.getPhoto() : info.getPhoto())
                .placeholder(R.drawable.header).into(photo);
        ((TextView) row.findViewById(R.id.tv_act_name)).setText(info.getArName());
        ((TextView) row.findViewById(R.id.tv_act_time)).setText(info.getTime());
        // Listeners are set on every bind, so a recycled row always reports its current item.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(info);
            }
        });
        row.findViewById(R.id.iv_act_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemShare(info);
            }
        });
        return row;
    }

    /** A page of the user's activities: {"errorCode", "result": [ActInfo...]}. */
    static class ActPage {
        /**
         * Filled from the JSON by field name; other fields of the response are ignored.
         */
        List<ActInfo> result;
    }
}

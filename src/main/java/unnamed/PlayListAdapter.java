/*
 * Keeps two lists behind a RecyclerView. The first is the banners, of which only the current one
 * is shown, in a single row at position 0. The second is rows, the type1 and type3 entries in load
 * order. Between start and stop, a main-thread Handler runs nextBanner every 3 s, advancing
 * bannerIndex and rebinding row 0. Every row, banner or not, uses ShowCardHolder; getItemViewType
 * only tells them apart for binding and click reports.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.garretix.sightplus.domain.found.PlayModel;

/**
 * The hot list: one banner row that turns to the next banner every 3 s while started, then the AR
 * items (type1) and the campaigns (type3) of the loaded pages. Taps report the banner, or the
 * item type (1 or 3) and position.
 */
public class PlayListAdapter extends RecyclerView.Adapter<ShowCardHolder> {

    public interface OnPlayItemClickListener {
        void onItemClick(int itemType, int position, String moduleType);

        void onBannerClick(PlayModel.ResultEntity.Type0Entity entity);
    }

    private static final long BANNER_DELAY = 3000;

    private final List<PlayModel.ResultEntity.Type0Entity> banners = new ArrayList<>();
    /**
     * Holds Type1Entity and Type3Entity objects mixed; the class of each decides its view type.
     */
    private final List<Object> rows = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPlayItemClickListener listener;
    private int bannerIndex;
    private boolean started;

    private final Runnable nextBanner = new Runnable() {
        @Override
        public void run() {
            if (!banners.isEmpty()) {
                // Wraps around: with 3 banners, index 2 becomes 0.
                bannerIndex = (bannerIndex + 1) % banners.size();
                notifyItemChanged(0);
            }
            // Reposts itself even with no banners, so the cycle keeps going until stop removes it.
            handler.postDelayed(this, BANNER_DELAY);
        }
    };

    public PlayListAdapter(Context context) {
    }

    public void setOnPlayItemClickListener(OnPlayItemClickListener listener) {
        this.listener = listener;
    }

    /** Page 1 brings the banners; every page adds its AR items and campaigns. */
    public void setData(PlayModel.ResultEntity result, int page) {
        // Only page 1 replaces the banners and restarts them at the first one; later pages leave
        // them alone.
        if (page == 1 && result.getType0() != null) {
            banners.clear();
            banners.addAll(result.getType0());
            bannerIndex = 0;
        }
        if (result.getType1() != null) {
            // Rows are appended on every page, page 1 included, so a reload from page 1 needs
            // clearData first or the rows repeat. Within one page, all AR items come before the
            // campaigns.
            rows.addAll(result.getType1());
        }
        if (result.getType3() != null) {
            rows.addAll(result.getType3());
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        banners.clear();
        rows.clear();
        notifyDataSetChanged();
    }

    public void start() {
        // The flag keeps a second start from posting a second runnable, which would double the
        // turning speed.
        if (!started) {
            started = true;
            handler.postDelayed(nextBanner, BANNER_DELAY);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(nextBanner);
    }

    private int bannerRows() {
        // Any number of banners takes exactly one row.
        return banners.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return bannerRows() + rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < bannerRows()) {
            return 0;
        }
        // Example: with banners present, position 1 reads rows.get(0).
        return rows.get(position - bannerRows()) instanceof PlayModel.ResultEntity.Type1Entity ? 1 : 3;
    }

    @Override
    public ShowCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShowCardHolder(parent);
    }

    @Override
    public void onBindViewHolder(final ShowCardHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            // The row shows whichever banner is current, and a tap reports that banner as it was
            // at bind time.
            final PlayModel.ResultEntity.Type0Entity banner = banners.get(bannerIndex);
            PlayModel.ResultEntity.Type0Entity.ExtraEntity extra = banner.getExtra();
            // A banner without extra shows empty texts.
            holder.bind(extra == null ? "" : extra.getNickName(), extra == null ? "" : extra.getPhoto(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onBannerClick(banner);
                            }
                        }
                    });
            return;
        }
        // itemPosition counts in rows, AR items and campaigns together, so the listener gets 2 for
        // the third entry whatever its type.
        final int itemPosition = position - bannerRows();
        Object row = rows.get(itemPosition);
        final String moduleType;
        if (row instanceof PlayModel.ResultEntity.Type1Entity) {
            PlayModel.ResultEntity.Type1Entity ar = (PlayModel.ResultEntity.Type1Entity) row;
            moduleType = ar.getModelType();
            holder.bind(ar.getTitle(), ar.getPhoto(), null);
        } else {
            PlayModel.ResultEntity.Type3Entity campaign = (PlayModel.ResultEntity.Type3Entity) row;
            // Campaigns carry no module type, so the listener gets null for them.
            moduleType = null;
            holder.bind(campaign.getActivityTitle(), campaign.getAdvertisePhoto(), null);
        }
        final int itemType = getItemViewType(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(itemType, itemPosition, moduleType);
                }
            }
        });
    }
}

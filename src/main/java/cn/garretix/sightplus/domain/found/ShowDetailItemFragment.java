/*
 * Renders one show in the detail pager and drives its video from three signals. The first is the
 * listener's isCurrentFragment check when the view is built. The second is the pager's
 * setUserVisibleHint, and the third is a HiddenChangedEvent naming this fragment on the event bus.
 * All three lead into play, which starts the video for the page being shown and pauses it
 * otherwise, so only the page the user sees plays. Clicks go back to the ItemListener: comments
 * are opened by pager index, and "want a go" hides the overlays and asks the hosting FoundActivity
 * to start AR with the show's code.
 */
package cn.garretix.sightplus.domain.found;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletix.kendal.commonframe.base.BaseFragment;
import com.calletix.kendal.commonframe.general.widget.TextureVideoView;
import com.squareup.picasso.Picasso;

import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.R;
import unnamed.EventBusHolder;
import unnamed.HiddenChangedEvent;

/**
 * One page of the show-detail pager: the show's video (its picture until the video plays), its
 * author, the comments button and, where the pager was opened with its id, "want a go", which
 * plays the show's AR.
 */
public class ShowDetailItemFragment extends BaseFragment implements View.OnClickListener {

    public interface ItemListener {
        void showComments(int pos);

        void hideOverlayFragments();

        boolean isCurrentFragment(Fragment fragment);
    }

    /**
     * Kept only as a field and not in the arguments, so a fragment the system recreates has none,
     * and its clicks and current-page check then do nothing.
     */
    private ItemListener listener;
    private ShowListModel.ResultEntity.ItemsEntity item;
    /**
     * The pager position, parsed from the index string in onCreate and passed back through
     * showComments.
     */
    private int index;
    private TextureVideoView videoView;
    private ImageView photo;

    public static ShowDetailItemFragment newInstance(String index, ShowListModel.ResultEntity.ItemsEntity item,
                                                     ItemListener listener) {
        return newInstanceWithViewId(index, item, listener, 0);
    }

    /**
     * viewId selects optional controls: only R.id.show_detail_want_a_go makes the "want a go"
     * button visible, and newInstance passes 0, which never shows it.
     */
    public static ShowDetailItemFragment newInstanceWithViewId(String index, ShowListModel.ResultEntity.ItemsEntity item,
                                                               ItemListener listener, int viewId) {
        ShowDetailItemFragment fragment = new ShowDetailItemFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putString("index", index);
        args.putParcelable("item", item);
        args.putInt("viewId", viewId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // index arrives as a string and must be numeric, or parseInt throws.
        index = Integer.parseInt(getArguments().getString("index"));
        item = getArguments().getParcelable("item");
        // Registered here and unregistered in onDestroy, so hidden-state events reach this
        // fragment for its whole life, even while its view is gone.
        EventBusHolder.bus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_detail_item, container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        ((TextView) view.findViewById(R.id.show_detail_item_name)).setText(item.getNickName());
        photo = view.findViewById(R.id.show_detail_item_photo);
        // The picture loads first and covers the video until the player is prepared.
        if (!TextUtils.isEmpty(item.getPhoto())) {
            Picasso.with(getActivity()).load(item.getPhoto()).into(photo);
        }
        videoView = view.findViewById(R.id.show_detail_item_video);
        if (!TextUtils.isEmpty(item.getVideo())) {
            videoView.setVideoURI(Uri.parse(item.getVideo()));
            // Once the player is prepared, the video loops and the cover picture is hidden for
            // good.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    photo.setVisibility(View.GONE);
                }
            });
        }
        view.findViewById(R.id.show_detail_item_comments).setOnClickListener(this);
        View wantAGo = view.findViewById(R.id.show_detail_want_a_go);
        if (getArguments().getInt("viewId") == R.id.show_detail_want_a_go) {
            wantAGo.setVisibility(View.VISIBLE);
            wantAGo.setOnClickListener(this);
        }
        // Sets the initial state: only the page the listener reports as current starts playing,
        // and the others wait for a later signal.
        play(listener != null && listener.isCurrentFragment(this));
    }

    private void play(boolean playing) {
        // Guards calls that arrive before initView has set videoView, since the pager can call
        // setUserVisibleHint early, and items that have no video.
        if (videoView == null || TextUtils.isEmpty(item.getVideo())) {
            return;
        }
        if (playing) {
            videoView.start();
        } else if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        play(isVisibleToUser);
    }

    public void onEventMainThread(HiddenChangedEvent event) {
        // The bus delivers every HiddenChangedEvent to every registered page, and only the page
        // the event names reacts.
        if (event.fragment == this) {
            play(!event.hidden);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.show_detail_item_comments) {
            listener.showComments(index);
        } else if (v.getId() == R.id.show_detail_want_a_go) {
            // The overlays are hidden before AR starts; the cast below requires the host activity
            // to be a FoundActivity.
            listener.hideOverlayFragments();
            ((FoundActivity) getActivity()).startArByCode(item.getCode());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHolder.bus.unregister(this);
        if (videoView != null) {
            // Releases the player when the fragment is destroyed.
            videoView.stopPlayback();
        }
    }
}

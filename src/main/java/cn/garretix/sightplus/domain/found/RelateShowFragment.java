/*
 * Shows a two-column list of shows for the ieId passed in the arguments, loaded through
 * ShowListAdapter, and keeps a converted copy of the loaded cards that a detail screen pages
 * through. initView starts loading page 1. The adapter reports back through the ShowListCallback
 * methods. onDataLoaded turns each card into a ShowListModel entity, collects it in items and
 * posts the whole list on the event bus. The detail screen reports its position back through
 * onPageChanged, which scrolls this list to match and loads another page near the end.
 * Pull-to-refresh reloads page 1 after one second, and scrolling is blocked until then.
 */
package cn.garretix.sightplus.domain.found;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.general.widget.WrapContentStaggeredGridLayoutManager;

import com.calletix.kendal.commonframe.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.EventBusHolder;
import unnamed.ShowListAdapter;
import unnamed.ShowListEvent;

public class RelateShowFragment extends BaseFragment implements ShowDetailFragment.PageScrollListener, ShowListAdapter.ShowListCallback {

    /**
     * Set in onAttach and used as the context when opening the detail screen.
     */
    private Activity activity;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ShowListAdapter adapter;

    private String ieId;
    private String title;
    /**
     * Static, so one value is shared by every instance; each initView with arguments overwrites
     * it, and it is passed on to the detail screen.
     */
    public static String type;
    private boolean canScroll = true;
    /**
     * The converted entities of every loaded page in order; onItemClick hands this list to the
     * detail screen, so positions there match positions here.
     */
    private List<ShowListModel.ResultEntity.ItemsEntity> items = new ArrayList<>();
    /**
     * The page number last reported by onDataLoaded; it starts at 1 until the first result
     * arrives.
     */
    private int page = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.activity_relate_show,null);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Views and the adapter are set up only when arguments include ieId. onRetry and
        // onPageChanged use adapter and recyclerView, so they depend on this having run.
        Bundle bundle = getArguments();
        if(bundle!=null){
            ieId = bundle.getString("ieId");
            title = bundle.getString("title");
            type = bundle.getString("type");
            if(ieId!=null){
                if(title!=null)baseHelper().setTitle(title);
                recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_relate_show);
                swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_relate_show);
                adapter = new ShowListAdapter(getActivity(),ieId,this);
                // Both branches start at page 1; only the second argument differs, false without a
                // network connection and true with one.
                if(!NetWorkUtils.isNetWorkConn(getActivity())){
                    adapter.load(1,false);
                }else{
                    adapter.load(1,true);
                }
                recyclerView.setAdapter(adapter);
                adapter.setOnShowItemClickListener(new ShowListAdapter.OnShowItemClickListener() {
                    @Override
                    public void onItemClick(final int position) {
                        // The tapped item is marked before the detail screen opens, with the
                        // position in both the adapter and items.
                        adapter.markSelected(position);
                        // Passes the list accumulated in onDataLoaded, not the adapter's data,
                        // with this fragment as the ShowDetailFragment.PageScrollListener.
                        NavigateUtils.navigateToShowDetail(activity, "", position, items,RelateShowFragment.this,type);
                    }

                    @Override
                    public void onItemLongClick(int position) {
                    }
                });
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // The first child's top pixel offset. Pull-to-refresh stays enabled
                        // only while it is >= 0; an empty list counts as 0, and a top of -30
                        // disables it.
                        int firstChildTop = 0;

                        // Only a non-null list with at least one child is measured; otherwise the
                        // offset stays 0 and refresh remains enabled.
                        if (recyclerView != null && recyclerView.getChildCount() != 0) {
                            firstChildTop = recyclerView.getChildAt(0).getTop();
                        }
                        swipeRefresh.setEnabled(firstChildTop >= 0);
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
                setupLayoutManager();
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // The Handler is created on the thread that delivers onRefresh, so run
                        // executes there after 1000 ms. canScroll is cleared right after
                        // scheduling, so the list stays frozen for that second and is released in
                        // run after the reload.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.load(1, true);
                                swipeRefresh.setRefreshing(false);
                                canScroll = true;
                            }
                        }, 1000);
                        canScroll = false;
                    }
                });
                swipeRefresh.setColorSchemeResources(R.color.FF6039);
                swipeRefresh.setDistanceToTriggerSync(200);// 设置手指在屏幕下拉多少距离会触发下拉刷新
                swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
            }
        }
    }

    private void setupLayoutManager(){
        // Two-column vertical grid. canScrollVertically returns canScroll, which is false during
        // the delayed refresh.
        StaggeredGridLayoutManager layoutManager = new WrapContentStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {

            @Override
            public boolean canScrollVertically() {
                return canScroll;
            }

        };
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onRetry() {
        // Needs initView to have run, since adapter and swipeRefresh are only set there. The
        // refresh spinner is stopped before the adapter reloads, using currentPage() from the
        // adapter itself.
        swipeRefresh.setRefreshing(false);
        adapter.load(0,adapter.currentPage());
    }

    @Override
    public void onDataLoaded(List<ShowCardList.ResultEntity.ItemsEntity> objects, int page) {
        // A null list is ignored. page is remembered for the next load triggered by onPageChanged.
        if(objects!=null){
            this.page = page;
            List<ShowListModel.ResultEntity.ItemsEntity> relativeItems = new ArrayList<>();
            // Only the nine listed fields are copied; any other field of the new entity keeps its
            // default.
            for(int i=0;i<objects.size();i++) {
                ShowCardList.ResultEntity.ItemsEntity itemsEntity = objects.get(i);
                ShowListModel.ResultEntity.ItemsEntity entity = new ShowListModel.ResultEntity.ItemsEntity();
                entity.setNickName(itemsEntity.getNickName());
                entity.setAvatar(itemsEntity.getAvatar());
                entity.setVideo(itemsEntity.getVideo());
                entity.setPhoto(itemsEntity.getPhoto());
                entity.setVideoHeight(itemsEntity.getVideoHeight());
                entity.setVideoWidth(itemsEntity.getVideoWidth());
                entity.setActivityId(itemsEntity.getActivityId());
                entity.setUserId(itemsEntity.getUserId());
                entity.setCode(itemsEntity.getCode());
                relativeItems.add(entity);
            }
            // A first page (2 is then the next page) replaces items; later pages are appended. The
            // whole accumulated list is posted with ShowListEvent.
            if (page == 2) {
                items.clear();
            }
            items.addAll(relativeItems);
            EventBusHolder.bus.post(new ShowListEvent(items));
        }
    }

    @Override
    public void onDataEmpty() {

    }

    @Override
    public void onPageChanged(int position) {
        // The list follows the detail pager even when the target position is off screen.
        recyclerView.scrollToPosition(position);
        // Only an exact match triggers loading: with 20 items, position 18 loads the stored page,
        // while jumping straight to 19 does not.
        if (position == items.size() - 2) {
            adapter.load(page, true);
        }
    }
}

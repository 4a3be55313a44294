/*
 * Lists comment messages ten per page from CommentPresenter, in a linear RecyclerView held by a
 * StatusSwitchLayout that switches between request, content, no-data and failure views. initView
 * asks for page 1. The scroll listener asks for the next page when scrolling stops on the last row
 * after a full page, and pull-to-refresh or a tap on the failure view asks for page 1 again.
 * Comments build up in a static list given to CommentAdapter. A tap on a comment's content loads
 * its show through the nested ShowDetailPresenter, and onShowLoaded opens it as a one-item list in
 * the detail view. The reply button opens an input dialog and sends the reply through
 * CommentPresenter.
 */
package cn.garretix.sightplus.domain.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.found.ShowDetailFragment;
import cn.garretix.sightplus.domain.found.ShowListModel;
import cn.garretix.sightplus.domain.login.CommonResponse;
import cn.garretix.sightplus.general.utils.NavigateUtils;
import cn.garretix.sightplus.general.utils.NetWorkUtils;
import cn.garretix.sightplus.general.utils.Toaster;
import cn.garretix.sightplus.general.widget.StatusSwitchLayout;
import cn.garretix.sightplus.push.PushModel;

import com.calletix.kendal.commonframe.base.BaseFragment;
import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvatarPickerUtil;
import unnamed.CommentContract;
import unnamed.CommentPresenter;
import unnamed.FooterWrapperAdapter;
import unnamed.MessageRowHolder;
import unnamed.ModelRequest;

public class CommentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ShowDetailFragment.PageScrollListener, CommentContract.Callback, CommentAdapter.OnCommentClickListener {

    /**
     * Static, so it outlives the fragment and is shared by every instance. It is passed to
     * CommentAdapter's constructor, and a page-1 response clears it before adding.
     */
    private static ArrayList<MessageCommentBean.CommentBean> allComments = new ArrayList<>();
    private Activity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private StatusSwitchLayout statusLayout;
    private CommentAdapter commentAdapter;
    private FooterWrapperAdapter<Object> wrapperAdapter;
    /**
     * Only the scroll listener sets this true, for a next-page request. Responses and failures
     * clear it, so refresh and retry requests never set it.
     */
    public boolean loading = false;
    private List<ShowListModel.ResultEntity.ItemsEntity> pushedItems = new ArrayList<>();
    private CommentPresenter commentPresenter = new CommentPresenter(this);
    private ShowDetailPresenter showPresenter = new ShowDetailPresenter(this);
    /**
     * Last visible adapter position from the most recent onScrolled call.
     */
    private int currentPosition;
    /**
     * The page most recently returned; its size compared with pageSize decides whether another
     * page may follow.
     */
    private ArrayList<MessageCommentBean.CommentBean> currentItems;
    /**
     * Taken from the response's currentPage, not from the request, and loadPage never changes it.
     */
    private int pageNumber = 1;
    private int pageSize = 10;

    public CommentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_comment, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used as the Context for the list, network check and dialogs, and for getApplication; it
        // is set before initView runs.
        this.activity = activity;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        baseHelper().setTitle(getString(R.string.message_comment));
        recyclerView = (RecyclerView) view.findViewById(R.id.comment_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_fresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.FF6039);
        swipeRefreshLayout.setDistanceToTriggerSync(200);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        commentAdapter = new CommentAdapter(this.activity, allComments);
        commentAdapter.setOnCommentClickListener(this);
        wrapperAdapter = new FooterWrapperAdapter<>(activity, commentAdapter);
        wrapperAdapter.showLoading();
        recyclerView.setAdapter(wrapperAdapter);
        statusLayout = (StatusSwitchLayout) view.findViewById(R.id.status_layout);
        statusLayout.setContentView(recyclerView);
        statusLayout.showRequestLayout();
        // Without a network the failure view shows at once, yet loadPage below still sends the
        // request.
        if (!NetWorkUtils.isNetWorkConn(activity)) {
            statusLayout.showFailureLayout(getString(R.string.ar_reload), R.drawable.empty_failed);
        }
        initFailureClick();
        loadPage(pageNumber);
    }

    private void initFailureClick() {
        statusLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(1);
            }
        });
    }

    private void loadPage(int pageNumber) {
        // Page 1 turns off the footer's load-more state, and any other page shows the footer's
        // loading view. The request carries the token, page number and pageSize.
        if (pageNumber == 1) {
            wrapperAdapter.setLoadingMore(false);
        } else {
            wrapperAdapter.showLoading();
        }
        SightPlusApplication application = (SightPlusApplication) activity.getApplication();
        SightPlusApplication.User userSession = application.user();
        commentPresenter.loadComments(userSession.getToken(), pageNumber, pageSize);

    }
    @Override
    public void onContentClick(final MessageCommentBean.CommentBean comment, int position) {
        // Open the commented show unless it has been removed
        if (comment != null) {
            // Only target "4" is handled, and only with actStatus "0" is the show loaded; any
            // other actStatus shows the deleted-content toast, and other targets do nothing.
            switch (comment.target) {
                case "4":
                    if ("0".equals(comment.actStatus)) {
                        showPresenter.loadShow(comment.targetId);
                    } else {
                        baseHelper().showToast(getString(R.string.content_has_bean_delete));
                    }
                    break;
            }
        }
    }

    @Override
    public void onAvatarClick(MessageCommentBean.CommentBean messageComment, int position) {
        // A userId of "0" has no profile page, so it gets a toast instead of navigation.
        if ("0".equals(messageComment.userId)){
            baseHelper().showToast(getString(R.string.he_has_no_profile));
        }else {
            NavigateUtils.navigateToOtherPersonMain(activity, messageComment.userId, messageComment.nickName,
                    "", messageComment.bigAvatar);
        }
    }

    @Override
    public void onReplyClick(final MessageCommentBean.CommentBean comment, int position) {
        //回复
        if ("1".equals(comment.actStatus)) {
            baseHelper().showToast(getString(R.string.content_has_bean_delete));
        } else {
            AvatarPickerUtil.showInputDialog(activity, 2, comment.nickName, new AvatarPickerUtil.OnInputListener() {
                @Override
                public void onInput(View positiveBtn, String result) {
                    SightPlusApplication application = (SightPlusApplication) activity.getApplication();
                    SightPlusApplication.User userSession = application.user();
                    switch (comment.target) {
                        case "2":
                            commentPresenter.reply(userSession.getToken(), comment.targetId, comment.userId, result, comment.commentId);
                            break;
                        case "4":
                            commentPresenter.replyToShow(userSession.getToken(), comment.targetId, comment.showId, comment.userId, result, comment.commentId);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onCommentsLoaded(BaseModel baseModel) {
        // Cleared first, so the scroll listener can trigger again even when baseModel is null.
        loading = false;
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (baseModel != null) {
            // This assumes the presenter delivers a MessageCommentBean on success.
            MessageCommentBean commentBean = (MessageCommentBean) baseModel;
            MessageCommentBean.CommentOutBean result = commentBean.result;
            pageNumber = result.currentPage;
            currentItems = result.items;
            if (pageNumber == 1) {
                allComments.clear();
                commentAdapter.clearItems();
                wrapperAdapter.notifyDataSetChanged();
                // A page-1 response with no items shows the no-data view. isAdded guards
                // getString, which needs the fragment to be attached.
                if ((currentItems == null || currentItems.size() == 0) && isAdded()) {
                    statusLayout.showNoDataLayout(getString(R.string.have_not_got_comment), R.drawable.empty_comment);
                }
            }
            if (currentItems != null && currentItems.size() > 0) {
                allComments.addAll(currentItems);
                statusLayout.showContentLayout();
                wrapperAdapter.notifyDataSetChanged();
                // A short page ends paging. With pageSize 10, 7 items on page 3 show the no-more
                // footer, and 7 items on page 1 hide the footer. A full page of 10 leaves the
                // footer as is and lets the scroll listener ask for more.
                if (currentItems.size() != pageSize) {
                    if (pageNumber != 1) {
                        wrapperAdapter.showNoMore();
                    } else {
                        wrapperAdapter.setFooterVisible(false);
                    }
                }
            }
            // Sent after every non-null response, including empty pages.
            Intent intent = new Intent();
            intent.setAction("new_notice_has_bean_read");
            activity.sendBroadcast(intent);
        }
    }

    @Override
    public void onCommentsLoadFailed(BaseModel baseModel) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A null model always shows the failure view while the fragment is attached. A non-null
        // one does so only on page 1 and outside a scroll-triggered load, so a failed next page
        // leaves the list on screen.
        if (baseModel != null) {
            if (pageNumber == 1 && !loading && isAdded()) {
                statusLayout.showFailureLayout(getString(R.string.ar_reload), R.drawable.empty_failed);
            }
        } else {
            if (isAdded()) {
                statusLayout.showFailureLayout(getString(R.string.ar_reload), R.drawable.empty_failed);
            }
        }
        loading = false;
    }

    @Override
    public void onReplySuccess(BaseModel baseModel) {
        baseHelper().showToast(getString(R.string.reply_success));
    }

    @Override
    public void onReplyFailed(BaseModel baseModel) {
        baseHelper().showToast(getString(R.string.reply_failed));
        // Two toasts follow each other: the generic failure text, then the message for the
        // response's error code.
        if (baseModel != null) {
            CommonResponse response = (CommonResponse) baseModel;
            baseHelper().showToast(Toaster.getMessage(activity, response.errorCode));
        }
    }

    /**
     * onScrolled records currentPosition, and onScrollStateChanged compares it with the last index
     * once scrolling settles.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The cast relies on initView having set a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            currentPosition = layoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int childCount = layoutManager.getChildCount();
            // Uses the layout manager's item count. Example: a count of 11 gives lastPosition 10,
            // and loading fires only if currentPosition was 10 when scrolling went idle.
            int lastPosition = layoutManager.getItemCount() - 1;
            // A full last page means more may follow; load it when scrolling stops at the end,
            // unless it is already on its way
            if (!loading && currentItems != null && currentItems.size() == pageSize) {
                if (childCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && currentPosition == lastPosition) {
                    loading = true;
                    // Uses the page number from the latest response plus one; loadPage shows the
                    // footer's loading view first.
                    loadPage(pageNumber + 1);
                }
            }
        }
    };

    @Override
    public void onShowLoadFailed() {

    }

    @Override
    public void onRefresh() {
        // The response's currentPage of 1 drives the clearing branch of onCommentsLoaded.
        loadPage(1);
    }

    @Override
    public void onPageChanged(int newPosition) {

    }

    @Override
    public void onShowLoaded(PushModel pushModel) {
        // Cleared so the detail view always gets exactly one item, the show just loaded, opened at
        // position 0.
        pushedItems.clear();
        ShowListModel.ResultEntity.ItemsEntity item = new ShowListModel.ResultEntity.ItemsEntity();
        item.setNickName(pushModel.getResult().getNickName());
        item.setBigAvatar(pushModel.getResult().getAvatar());
        item.setVideo(pushModel.getResult().getVideo());
        item.setPhoto(pushModel.getResult().getPhoto());
        item.setVideoHeight(pushModel.getResult().getVideoHeight());
        item.setVideoWidth(pushModel.getResult().getVideoWidth());
        item.setActivityId(pushModel.getResult().getActivityId());
        item.setUserId(pushModel.getResult().getUserId());
        item.setCode(pushModel.getResult().getCode());
        item.setModelType(pushModel.getResult().getModelType());
        item.setShareUrl(pushModel.getResult().getShareUrl());
        pushedItems.add(item);
        // This fragment is passed as the PageScrollListener, and its onPageChanged does nothing.
        NavigateUtils.navigateToShowDetail(activity, "", 0, pushedItems, this, "type_message_comment_list");
    }

    /**
     * Loads the commented show, to open it in the detail pager.
     */
    static class ShowDetailPresenter {
        private final CommentContract.Callback view;

        ShowDetailPresenter(CommentContract.Callback view) {
            this.view = view;
        }

        void loadShow(String id) {
            // On success the model is cast to PushModel and passed to onShowLoaded; on failure
            // onShowLoadFailed runs, which is empty in CommentFragment.
            ModelRequest.send("http://user.service.example/mobile/get-show-info", ModelRequest.params("id", id),
                    PushModel.class, model -> view.onShowLoaded((PushModel) model), model -> view.onShowLoadFailed());
        }
    }
}

/*
 * Shows a pull-to-refresh list filled by ArShowAdapter, which reports back through ArShowListener.
 * onCreate builds the adapter over an empty list and starts a load of page 1. A pull from the top
 * passes 1 to loadPage and a pull from the bottom passes 2. The retry text reloads page 1 only
 * while a network connection is reported, and otherwise shows a toast.
 */
package cn.garretix.sightplus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.ResponseModel.GetArShow;
import cn.garretix.sightplus.util.NetWorkUtils;
import cn.garretix.sightplus.util.StatusBarUtil;
import cn.garretix.sightplus.util.Toaster;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import unnamed.ArShowAdapter;
import unnamed.ArShowListener;

public class ArShowActivity extends Activity implements OnClickListener, ArShowListener{

	private ArShowAdapter adapter;
	private PullToRefreshListView listView;
	private TextView titleText, retryText;
	private RelativeLayout emptyLayout;
	private ArrayList<GetArShow.Item> items;
	
	private final String logTag = ArShowActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.StatusBarLightMode(this);
		setContentView(R.layout.activity_active_2);

		initViews();

		items = new ArrayList<GetArShow.Item>();
		
		// The adapter is given the list view too, so initViews has to run before this line.
		adapter = new ArShowAdapter(ArShowActivity.this, items, listView, this);
		adapter.loadPage(1);
		
		// BOTH turns on pulls at both ends; the value passed is fixed, 1 from the start and 2 from
		// the end, and is not worked out from the pages loaded so far.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				adapter.loadPage(listView.getCurrentMode() == Mode.PULL_FROM_START ? 1 : 2);
			}
		});
		// update the PullLabel
		listView.getLoadingLayoutProxy(true, false).setPullLabel(
				getResources().getString(R.string.pull_down_to_refresh));
		listView.getLoadingLayoutProxy(false, true).setPullLabel(
				getResources().getString(R.string.pull_up_to_refresh));
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				getResources().getString(R.string.refreshing));
		listView.getLoadingLayoutProxy(true, true).setReleaseLabel(
				getResources().getString(R.string.release_to_refresh));
		// Registered after the adapter exists, because onClick calls adapter.loadPage.
		retryText.setOnClickListener(this);
	}
	
	private void initViews() {
		listView = (PullToRefreshListView)findViewById(R.id.listView);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getString(R.string.timing_activity));
		retryText = (TextView) findViewById(R.id.retryText);
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retryText:
			if (NetWorkUtils.isNetWorkConn(ArShowActivity.this)) {
				adapter.loadPage(1);
			} else {
				Toaster.showToast(ArShowActivity.this,
						R.string.failed_to_connect_to_internet_fail);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onEmpty() {
		listView.setEmptyView(emptyLayout);
	}
	@Override
	public void onLoaded(int currentMode) {
		// The adapter is set on a load from page 1; an appended page keeps the scroll position.
		if (currentMode == 1) {
			listView.setAdapter(adapter);
		}
	}

}

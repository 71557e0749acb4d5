package com.weltemex.onecard_backstage.ui.myview.pulltorefrsh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.onecard_backstage.R;

/**
 * 下拉刷新、点击加载更多的ListView
 */
public class RefreshListView extends ListView implements IListViewState, ILoadMoreViewState,
		View.OnClickListener {

	private View headerView;
	private View arrowImg;
	private View progressBar;
	private TextView tipsTxt;
	private int headerHeight;
	private int state = LVS_NORMAL;
	private boolean recording = false;
	private float startY;

	private View loadingLayout;
	private TextView loadMoreTxt;
	private int loadMoreState = LMVS_NORMAL;

	private IOnRefreshListener refreshListener;
	private IOnLoadMoreListener loadMoreListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		arrowImg = headerView.findViewById(R.id.pull_to_refresh_image);
		progressBar = headerView.findViewById(R.id.pull_to_refresh_progress);
		tipsTxt = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.loadmore, this, false);
		loadingLayout = footerView.findViewById(R.id.loading_layout);
		loadMoreTxt = (TextView) footerView.findViewById(R.id.load_more_tv);
		footerView.setOnClickListener(this);
		addFooterView(footerView, null, false);
		setState(LVS_NORMAL);
		setLoadMoreState(LMVS_NORMAL);
	}

	public void setOnRefreshListener(IOnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recording = isAtTop();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!recording && isAtTop()) {
				recording = true;
				startY = ev.getY();
			}
			if (recording && state != LVS_LOADING) {
				// 手指移动距离的一半作为头部露出的高度
				int offset = (int) (ev.getY() - startY) / 2;
				if (offset > 0) {
					setState(offset > headerHeight ? LVS_RELEASE_REFRESH : LVS_PULL_REFRESH);
					headerView.setPadding(0, offset - headerHeight, 0, 0);
				} else if (state != LVS_NORMAL) {
					setState(LVS_NORMAL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			if (state == LVS_RELEASE_REFRESH) {
				setState(LVS_LOADING);
				if (refreshListener != null) {
					refreshListener.OnRefresh();
				}
			} else if (state == LVS_PULL_REFRESH) {
				setState(LVS_NORMAL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 列表是否在顶部；收起的头部高度为0，这时它可能已不在子视图中
	 */
	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 || getFirstVisiblePosition() == 1 && getChildAt(0).getTop() >= 0;
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case LVS_NORMAL:
			headerView.setPadding(0, -headerHeight, 0, 0);
			arrowImg.setVisibility(View.VISIBLE);
			arrowImg.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTxt.setText(R.string.pull_to_refresh_pull_label);
			break;
		case LVS_PULL_REFRESH:
			arrowImg.setRotation(0);
			tipsTxt.setText(R.string.pull_to_refresh_pull_label);
			break;
		case LVS_RELEASE_REFRESH:
			arrowImg.setRotation(180);
			tipsTxt.setText(R.string.pull_to_refresh_release_label);
			break;
		case LVS_LOADING:
			headerView.setPadding(0, 0, 0, 0);
			arrowImg.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTxt.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		}
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void onRefreshComplete() {
		setState(LVS_NORMAL);
	}

	@Override
	public void onClick(View v) {
		if (loadMoreState == LMVS_NORMAL && loadMoreListener != null) {
			setLoadMoreState(LMVS_LOADING);
			loadMoreListener.OnLoadMore();
		}
	}

	/**
	 * 加载更多结束，isOver为true时没有更多
	 */
	public void onLoadMoreComplete(boolean isOver) {
		setLoadMoreState(isOver ? LMVS_OVER : LMVS_NORMAL);
	}

	private void setLoadMoreState(int newState) {
		loadMoreState = newState;
		loadingLayout.setVisibility(loadMoreState == LMVS_LOADING ? View.VISIBLE : View.GONE);
		if (loadMoreState == LMVS_NORMAL) {
			loadMoreTxt.setText("点击加载更多");
		} else if (loadMoreState == LMVS_LOADING) {
			loadMoreTxt.setText("正在加载…");
		} else {
			loadMoreTxt.setText("没有更多了");
		}
	}
}

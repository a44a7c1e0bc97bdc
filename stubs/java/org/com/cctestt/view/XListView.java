// Stand-in for XListView: a ListView with one pull-to-refresh header (position 0) and one load-more
// footer. Footer states: 0 normal, 2 loading, 3 all loaded (blocks load-more until footerSetState(0)).
package org.com.cctestt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final LinearLayout headerContent;
	private final TextView headerHint, headerTime, footer;
	private final int headerHeight;
	private boolean pullRefresh = true, pullLoad, refreshing;
	private int footerState;
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		headerHeight = (int) (60 * density);
		LinearLayout header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		headerHint = new TextView(context);
		headerHint.setText("下拉刷新");
		headerTime = new TextView(context);
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		headerContent.setPadding(0, 0, 0, (int) (10 * density));
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		LinearLayout footerBox = new LinearLayout(context);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, (int) (15 * density), 0, (int) (15 * density));
		footer.setOnClickListener(v -> startLoadMore());
		footerBox.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footerBox, null, false);
		setPullLoadEnable(false);
		footerSetState(0);
		// Set through super, and setOnScrollListener is not overridden here, so a later
		// setOnScrollListener call replaces this listener and load-more no longer starts at the
		// list end; the open-source XListView keeps its own listener and forwards events to the
		// caller's.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) startLoadMore();
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText("上次更新：" + time);
	}

	public void footerSetState(int state) {
		footerState = state;
		footer.setText(state == 2 ? "正在加载..." : state == 3 ? "已加载全部" : "查看更多");
	}

	public void startLoadMore() {
		if (!pullLoad || footerState == 2 || footerState == 3) return;
		footerSetState(2);
		if (listener != null) listener.onLoadMore();
	}

	public void stopLoadMore() {
		if (footerState == 2) footerSetState(0);
	}

	public void stopRefresh() {
		if (!refreshing) return;
		refreshing = false;
		// The header drops to zero height at once, where the open-source XListView slides it back
		// with a Scroller.
		setHeaderHeight(0);
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
		headerHint.setText(refreshing ? "正在刷新..." : height > headerHeight ? "松开刷新数据" : "下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) lastY = ev.getRawY();
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (dy / 1.8f));
				setSelection(0);
				return true;
			}
		} else {
			lastY = -1;
			if (!refreshing && getHeaderHeight() > 0) {
				if (action == MotionEvent.ACTION_UP && getHeaderHeight() > headerHeight) {
					refreshing = true;
					setHeaderHeight(headerHeight);
					if (listener != null) listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
		}
		return super.onTouchEvent(ev);
	}
}

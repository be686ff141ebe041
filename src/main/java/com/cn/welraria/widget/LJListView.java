package com.cn.welraria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.welraria.R;

/**
 * A ListView with one header row and a load-more footer. Dragging the list down at its top past
 * the header's height and releasing refreshes; tapping the footer, or scrolling a long list to its
 * end, loads more. The header is position 0, so an adapter index is position - 1.
 */
public class LJListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private View mHeaderContent, mFooterContent;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	private ProgressBar mHeaderProgress, mFooterProgress;
	/** The header content's full height: the pull needed to refresh. */
	private int mHeaderHeight;
	private boolean mRefreshEnable = true, mLoadEnable, mRefreshing, mLoading;
	private int mScrollState = SCROLL_STATE_IDLE;
	private float mLastY = -1;

	public LJListView(Context context) {
		super(context);
		init(context);
	}

	public LJListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LJListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.ljlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		// Not selectable, so a tap on it never reaches the screens' item listeners.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.ljlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterContent.setVisibility(GONE);
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
	}

	/**
	 * Shows or hides the footer. The hint text is not used: the footer shows the standard hints.
	 */
	public void setPullLoadEnable(boolean enable, String hint) {
		mLoadEnable = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
	}

	/** The header and footer change without animation; kept for the screens that set it. */
	public void setIsAnimation(boolean animation) {
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** Refreshes as if pulled: shows the refreshing header and calls onRefresh. */
	public void onFresh() {
		mRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		mHeaderProgress.setVisibility(VISIBLE);
		setSelection(0);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(GONE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	/** Shows briefly how many rows are new, when there are any. */
	public void setCount(String count) {
		if (count != null && !count.equals("") && !count.equals("0")) {
			Toast.makeText(getContext(), getContext().getString(R.string.gengxinleshuju, count),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void startLoadMore() {
		if (!mLoadEnable || mLoading) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(VISIBLE);
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderContent.getLayoutParams().height = Math.max(height, 0);
		mHeaderContent.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int shown = mHeaderContent.getLayoutParams().height;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& (shown > 0 || deltaY > 0)) {
				// Half the finger's travel, so the header lags behind it.
				int height = (int) (shown + deltaY / 2);
				setHeaderHeight(height);
				mHeaderHint.setText(height > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && shown > 0) {
				if (ev.getAction() == MotionEvent.ACTION_UP && shown > mHeaderHeight) {
					onFresh();
				} else {
					setHeaderHeight(0);
					mHeaderHint.setText(R.string.xlistview_header_hint_normal);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		// Only a list longer than the screen (header scrolled away) loads by scrolling; a short
		// one loads from the footer, so a pull at the top does not also load more.
		if (scrollState == SCROLL_STATE_IDLE && atEnd()) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mLoadEnable && !mLoading && mScrollState != SCROLL_STATE_IDLE) {
			mFooterHint.setText(atEnd() ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private boolean atEnd() {
		return getFirstVisiblePosition() > 0 && getLastVisiblePosition() == getCount() - 1;
	}
}

/*
 * A ListView whose first row is a refresh header, hidden by a negative top padding equal to its
 * measured height. onTouchEvent follows a drag that starts with the list at its top. It maps half
 * the finger movement to header padding and moves mState among DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING. updateHeader turns each state into text, spinner visibility
 * and padding. Releasing past the header height calls onRefresh, and the header stays open until
 * onRefreshComplete. Without a listener, touches go straight to ListView.
 */
package com.cymevex.app.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zhibao.zhibaocare.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新的 ListView：第 0 行是刷新头（所以条目位置要减 1）。
 * 在列表顶部下拉超过刷新头高度后松开，回调 OnRefreshListener.onRefresh，刷新完成后调用 onRefreshComplete 收起。
 */
public class DropDownRefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** 下拉距离与手指移动距离之比的倒数（阻尼） */
	private static final int RATIO = 2;

	/**
	 * Only onTouchEvent and onRefreshComplete change mState, and each change must be followed by
	 * updateHeader to show it.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View mHeaderView;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private ProgressBar mProgressBar;
	private int mHeaderHeight;

	private int mState = DONE;
	/**
	 * mIsRecorded means a start Y was taken for this gesture, and mStartY holds it. mIsPulled
	 * means the gesture moved the header, so its release must not count as a tap on an item.
	 */
	private boolean mIsRecorded;
	private int mStartY;
	private boolean mIsPulled;

	private OnRefreshListener mRefreshListener;

	public DropDownRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public DropDownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropDownRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.w_refresh_header, null);
		mTipsTextView = (TextView) mHeaderView.findViewById(R.id.w_refresh_tips);
		mLastUpdatedTextView = (TextView) mHeaderView.findViewById(R.id.w_refresh_time);
		mProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.w_refresh_progress);

		// Measured with unspecified specs before any layout, so the header's natural height is
		// known. A negative top padding of that height hides it while it stays row 0.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
		// Added as a non-selectable header, which shifts every adapter position by one.
		addHeaderView(mHeaderView, null, false);
		setLastUpdated();
		updateHeader();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * 刷新完成，收起刷新头
	 */
	public void onRefreshComplete() {
		// The time label changes only after an actual refresh, not when this is called in another
		// state.
		if (mState == REFRESHING) {
			setLastUpdated();
		}
		mState = DONE;
		updateHeader();
	}

	private void setLastUpdated() {
		String time = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
		mLastUpdatedTextView.setText("最近更新：" + time);
	}

	private void updateHeader() {
		switch (mState) {
		case PULL_TO_REFRESH:
			mTipsTextView.setText("下拉刷新");
			mProgressBar.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			mTipsTextView.setText("松开刷新");
			mProgressBar.setVisibility(View.GONE);
			break;
		case REFRESHING:
			mTipsTextView.setText("正在刷新...");
			mProgressBar.setVisibility(View.VISIBLE);
			mHeaderView.setPadding(0, 0, 0, 0);
			break;
		default:
			mTipsTextView.setText("下拉刷新");
			mProgressBar.setVisibility(View.GONE);
			mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshListener == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mIsPulled = false;
			if (getFirstVisiblePosition() == 0) {
				mIsRecorded = true;
				mStartY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// If the drag began with the list scrolled down, the start Y is taken at the first
			// MOVE that sees row 0 at the top. The pull is measured from that point.
			if (!mIsRecorded && getFirstVisiblePosition() == 0) {
				mIsRecorded = true;
				mStartY = y;
			}
			if (mIsRecorded && mState != REFRESHING) {
				// With a header height of 60, a finger 150px below the start gives distance 75 ≥
				// 60, so RELEASE_TO_REFRESH with top padding 15. At 100px, distance 50 gives
				// PULL_TO_REFRESH with padding -10.
				int distance = (y - mStartY) / RATIO;
				if (distance > 0 && getFirstVisiblePosition() == 0) {
					mIsPulled = true;
					int state = distance >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					if (state != mState) {
						mState = state;
						updateHeader();
					}
					mHeaderView.setPadding(0, distance - mHeaderHeight, 0, 0);
					// Keeps the header row at the top. Returning true stops ListView from
					// scrolling the list during the pull.
					setSelection(0);
					return true;
				} else if (mState != DONE) {
					mState = DONE;
					updateHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsRecorded = false;
			if (mState == RELEASE_TO_REFRESH) {
				mState = REFRESHING;
				updateHeader();
				// The header stays REFRESHING with zero padding until onRefreshComplete. Until
				// then, MOVE events no longer change it.
				mRefreshListener.onRefresh();
			} else if (mState == PULL_TO_REFRESH) {
				mState = DONE;
				updateHeader();
			}
			if (mIsPulled) {
				// 下拉过就不再当作点击条目
				mIsPulled = false;
				// ListView gets a CANCEL copy of the event, so it clears its pressed state and
				// performs no item click. obtain made a new event, so the copy is recycled.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}

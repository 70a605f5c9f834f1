/*
 * A vertical LinearLayout: a header of zero height above a refreshable view that takes the rest of
 * the space by weight 1. onInterceptTouchEvent takes over a gesture once the finger moves down
 * past the touch slop while isReadyForPullDown holds. onTouchEvent then sets the header height to
 * the pull distance divided by OFFSET_RADIO and moves the header between PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH. A release past the content height keeps the header open in REFRESHING and
 * calls onPullDownToRefresh; onPullDownRefreshComplete collapses it. With no listener, or while
 * refreshing, no touch is handled.
 */
package com.cymevex.app.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymevex.app.idl.ILoadingLayout;
import com.cymevex.app.idl.ILoadingLayout.State;
import com.zhibao.zhibaocare.R;

/**
 * 下拉刷新容器：上面是刷新头，下面是可刷新的视图（由子类创建）。
 * 可刷新视图到顶后继续下拉露出刷新头，拉过刷新头高度松开即刷新，回调 onPullDownToRefresh，
 * 刷新完成调用 onPullDownRefreshComplete 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		/** 下拉刷新 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/** 上拉加载 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 手指移动距离与下拉距离之比（阻尼） */
	private static final float OFFSET_RADIO = 2.5f;

	protected T mRefreshableView;
	private HeaderLoadingLayout mHeaderLayout;
	private OnRefreshListener<T> mRefreshListener;
	private int mTouchSlop;
	private float mDownY = -1;
	private boolean mIsBeingDragged;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = new HeaderLoadingLayout(context);
		// This abstract call runs inside the base constructor, so the subclass's own fields are
		// not yet initialised when it executes.
		mRefreshableView = createRefreshableView(context, attrs);
		// The header starts at height 0. Its height, not a scroll offset, is how far it is pulled
		// open.
		addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * 创建可刷新的视图
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新视图是否已在顶部，可以下拉
	 */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * 设置刷新头上的最后更新时间
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	/**
	 * 下拉刷新完成，收起刷新头
	 */
	public void onPullDownRefreshComplete() {
		// Only a REFRESHING header collapses; in any other state nothing changes.
		if (mHeaderLayout.getState() == State.REFRESHING) {
			mHeaderLayout.setState(State.RESET);
			setHeaderHeight(0);
		}
	}

	private boolean isPullRefreshing() {
		return mHeaderLayout.getState() == State.REFRESHING;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderLayout.getLayoutParams();
		// Skips setLayoutParams when the height is unchanged, so repeated MOVE events with the
		// same height request no layout.
		if (lp.height != height) {
			lp.height = height;
			mHeaderLayout.setLayoutParams(lp);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshListener == null || isPullRefreshing()) {
			return false;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mIsBeingDragged = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			float deltaY = event.getY() - mDownY;
			// Dragging starts only on a downward move larger than the touch slop while the child
			// is at its top. mDownY is then reset to this point, so the header does not jump open
			// by the slop.
			if (!mIsBeingDragged && deltaY > mTouchSlop && isReadyForPullDown()) {
				mIsBeingDragged = true;
				mDownY = event.getY();
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mIsBeingDragged = false;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent here and the child
		// receives a cancel.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshListener == null || isPullRefreshing()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on DOWN keeps the later events of a gesture that no child took coming
			// to this view.
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// A finger 200px below mDownY gives 200 / 2.5 = 80. With a content height of 60, 80 >
			// 60 means RELEASE_TO_REFRESH. At 100px the value is 40, which means PULL_TO_REFRESH.
			// Moving above mDownY clamps to 0.
			int pulled = (int) Math.max(0, (event.getY() - mDownY) / OFFSET_RADIO);
			int contentSize = mHeaderLayout.getContentSize();
			setHeaderHeight(pulled);
			// A zero content height would divide by zero when computing the pull ratio.
			if (contentSize > 0) {
				mHeaderLayout.onPull(pulled / (float) contentSize);
			}
			mHeaderLayout.setState(pulled > contentSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			if (mHeaderLayout.getState() == State.RELEASE_TO_REFRESH) {
				mHeaderLayout.setState(State.REFRESHING);
				// During the refresh the header is held open at exactly its content height.
				setHeaderHeight(mHeaderLayout.getContentSize());
				mRefreshListener.onPullDownToRefresh(this);
			} else {
				mHeaderLayout.setState(State.RESET);
				setHeaderHeight(0);
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * 刷新头：内容贴在底部，容器高度即露出的部分
	 */
	static class HeaderLoadingLayout extends FrameLayout implements ILoadingLayout {

		private View mContent;
		private TextView mHintView;
		private TextView mTimeView;
		private ProgressBar mProgressBar;
		/**
		 * Starts at NONE so the constructor's setState(RESET) is not skipped by the same-state
		 * check and sets the first hint.
		 */
		private State mState = State.NONE;

		HeaderLoadingLayout(Context context) {
			super(context);
			mContent = LayoutInflater.from(context).inflate(R.layout.w_pull_header, this, false);
			// The content keeps its natural height and sits at the header's bottom, so its bottom
			// edge shows first as the header grows from 0.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM);
			addView(mContent, lp);
			mHintView = (TextView) mContent.findViewById(R.id.w_pull_hint);
			mTimeView = (TextView) mContent.findViewById(R.id.w_pull_time);
			mProgressBar = (ProgressBar) mContent.findViewById(R.id.w_pull_progress);
			setState(State.RESET);
		}

		void setLastUpdatedLabel(CharSequence label) {
			mTimeView.setText("最后更新：" + label);
		}

		@Override
		public void onPull(float scale) {
		}

		@Override
		public void setState(State state) {
			// Repeated MOVE events pass the same state, and this skips redoing the text each time.
			// RESET and NONE both fall to the default branch.
			if (mState == state) {
				return;
			}
			mState = state;
			switch (state) {
			case RELEASE_TO_REFRESH:
				mHintView.setText("松开后刷新");
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			case REFRESHING:
				mHintView.setText("正在加载...");
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			default:
				mHintView.setText("下拉可以刷新");
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			}
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public int getContentSize() {
			// Before any layout the content is measured once with unspecified specs, so its height
			// is known even while the header is 0 tall.
			if (mContent.getMeasuredHeight() == 0) {
				mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			return mContent.getMeasuredHeight();
		}
	}
}

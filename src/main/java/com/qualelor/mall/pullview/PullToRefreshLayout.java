/*
 * Lays out a refresh label, the wrapped view and a load-more label in a column, all shifted
 * together by pullY. onInterceptTouchEvent takes over a gesture once startPull sees enough travel
 * at an edge the child allows. onTouchEvent then turns the movement into pullY and switches
 * between INIT and the release states. Letting go past refreshDist holds the layout open and calls
 * the listener. No new pull starts until a finish call has shown its result and hideRunnable has
 * reset it.
 */
package com.qualelor.mall.pullview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wraps one Pullable child. Pulling the child down at its top (when allowed) past the threshold
 * and letting go calls onRefresh; pulling it up at its bottom past the threshold calls
 * onLoadMore. The caller ends either with refreshFinish or loadmoreFinish (SUCCEED or FAIL).
 */
public class PullToRefreshLayout extends ViewGroup {

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	/**
	 * The result text is showing, and no pull can start until hideRunnable returns to INIT.
	 */
	private static final int DONE = 5;

	private int state = INIT;
	private OnRefreshListener mListener;
	private boolean canPullDown = true;
	private View pullableView;
	private TextView refreshView;
	private TextView loadmoreView;
	/** Offset of the child: above 0 pulled down, below 0 pulled up. */
	private float pullY = 0;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int direction = 0;
	private float lastY;
	/**
	 * The pull distance that arms a refresh or load, and also the height of each label. It is 60
	 * dp, so 120 px at density 2.0.
	 */
	private int refreshDist;
	private int touchSlop;

	/**
	 * Posted by finish to reset the offset and labels. Only one copy is ever pending, because
	 * finish removes any earlier one before posting.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			pullY = 0;
			changeState(INIT);
			requestLayout();
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshDist = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflated child must come first and implement Pullable. The labels are added after
		// it, so they follow it in child order.
		pullableView = getChildAt(0);
		refreshView = createStateView();
		loadmoreView = createStateView();
		addView(refreshView);
		addView(loadmoreView);
		changeState(INIT);
	}

	private TextView createStateView() {
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.parseColor("#666666"));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return view;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setCanPullDown(boolean canPullDown) {
		this.canPullDown = canPullDown;
	}

	public void refreshFinish(int refreshResult) {
		refreshView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		finish();
	}

	public void loadmoreFinish(int loadResult) {
		loadmoreView.setText(loadResult == SUCCEED ? "加载成功" : "加载失败");
		finish();
	}

	/**
	 * Shows the result text for a second, then puts the child back in place.
	 */
	private void finish() {
		// Assigned directly instead of through changeState, so the result text set just before
		// stays in place.
		state = DONE;
		removeCallbacks(hideRunnable);
		postDelayed(hideRunnable, 1000);
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			refreshView.setText("下拉刷新");
			loadmoreView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			refreshView.setText("释放立即刷新");
			break;
		case REFRESHING:
			refreshView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			loadmoreView.setText("释放立即加载");
			break;
		case LOADING:
			loadmoreView.setText("正在加载...");
			break;
		}
	}

	/**
	 * Decides from a move of dy whether a pull starts, and in which direction.
	 */
	private boolean startPull(float dy) {
		if (state != INIT) {
			return false;
		}
		Pullable pullable = (Pullable) pullableView;
		// dy must exceed the touch slop, so small jitters do not start a pull. A pull down needs
		// both the layout's flag and the child's own check, while a pull up needs only the
		// child's.
		if (dy > touchSlop && canPullDown && pullable.canPullDown()) {
			direction = 1;
		} else if (dy < -touchSlop && pullable.canPullUp()) {
			direction = -1;
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			direction = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startPull(ev.getY() - lastY)) {
				lastY = ev.getY();
				// From here the child gets a cancel, and this layout's onTouchEvent receives the
				// rest of the gesture, measured from this point.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			direction = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Reached when the gesture was not intercepted, for example when the child did not
			// consume the down, so the pull has to be detected here too.
			if (direction == 0) {
				if (startPull(ev.getY() - lastY)) {
					lastY = ev.getY();
				}
				break;
			}
			// Half the finger's travel, so the pull feels heavier than a scroll.
			pullY += (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			if (direction > 0) {
				pullY = Math.max(0, pullY);
				// Crossing the threshold switches between the release state and INIT in either
				// direction. With refreshDist at 120 px, the finger must travel about 240 px past
				// the slop.
				changeState(pullY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
			} else {
				pullY = Math.min(0, pullY);
				changeState(-pullY >= refreshDist ? RELEASE_TO_LOAD : INIT);
			}
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (direction != 0) {
				direction = 0;
				if (state == RELEASE_TO_REFRESH) {
					// Holds the child open by exactly one label height, so the label stays fully
					// shown while the listener works.
					pullY = refreshDist;
					changeState(REFRESHING);
					requestLayout();
					mListener.onRefresh(this);
				} else if (state == RELEASE_TO_LOAD) {
					pullY = -refreshDist;
					changeState(LOADING);
					requestLayout();
					mListener.onLoadMore(this);
				} else {
					pullY = 0;
					requestLayout();
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		pullableView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		int stateSpec = MeasureSpec.makeMeasureSpec(refreshDist, MeasureSpec.EXACTLY);
		refreshView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), stateSpec);
		loadmoreView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), stateSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = (int) pullY;
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// The refresh label sits just above the child and the load label just below it. At pullY 0
		// both lie outside the layout's bounds and only come into view as the child moves.
		refreshView.layout(0, offset - refreshDist, width, offset);
		pullableView.layout(0, offset, width, offset + height);
		loadmoreView.layout(0, offset + height, width, offset + height + refreshDist);
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}

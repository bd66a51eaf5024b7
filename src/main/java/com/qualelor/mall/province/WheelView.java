/*
 * Draws a vertical picker itself instead of holding child views. Each visible item's view comes
 * from the adapter and is measured, laid out and drawn at an offset from scrollPos. Drags change
 * scrollPos directly. On release, either a Scroller fling runs, stepped by computeScroll, or
 * justify animates the rest of the way onto the nearest item. While scrolling, currentItem follows
 * scrollPos through setScrollPos, and listeners hear only real changes.
 */
package com.qualelor.mall.province;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker showing visibleItems rows with the current one in a highlighted band. Dragging
 * or flinging scrolls it, and it always comes to rest on an item. Changing listeners hear of each
 * new current item.
 */
public class WheelView extends View {

	private static final int ITEM_HEIGHT_DP = 40;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	/**
	 * Row height in pixels: 40 dp times density, so 80 px at density 2.0.
	 */
	private int itemHeight;
	/** Scroll position in pixels; currentItem * itemHeight when at rest. */
	private int scrollPos = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private float lastY;
	/** Reused to draw each visible item in turn. */
	private View itemView;
	private Paint bandPaint = new Paint();
	private Paint linePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemHeight = (int) (ITEM_HEIGHT_DP * density);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		bandPaint.setColor(0xFFEEEEEE);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemView = null;
		scroller.forceFinished(true);
		// Stops any running fling and puts the wheel at rest on the current index, since a scroll
		// position from the old data means nothing for the new data.
		scrollPos = currentItem * itemHeight;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Indexes outside the adapter's items are ignored.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		scroller.forceFinished(true);
		scrollPos = index * itemHeight;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/**
	 * Moves to pos (kept within the items); the item nearest the centre becomes current.
	 */
	private void setScrollPos(int pos) {
		int count = getItemsCount();
		// The highest position puts the last item in the centre. For example, 10 items of 80 px
		// give a max of 720.
		int max = Math.max(0, (count - 1) * itemHeight);
		scrollPos = Math.max(0, Math.min(max, pos));
		if (count > 0) {
			// Rounds to the nearest item. With 80 px rows, pos 119 gives (119+40)/80 = 1 and pos
			// 120 gives 2.
			changeCurrentItem((scrollPos + itemHeight / 2) / itemHeight);
		}
		invalidate();
	}

	/**
	 * Scrolls the rest of the way onto the current item.
	 */
	private void justify() {
		int target = currentItem * itemHeight;
		if (target != scrollPos) {
			// The scroller animates this and computeScroll applies each step. The distance ends
			// exactly on an item, so after the last step target equals scrollPos and justify
			// starts nothing more.
			scroller.startScroll(0, scrollPos, 0, target - scrollPos);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? (int) (100 * getResources().getDisplayMetrics().density)
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = resolveSize(visibleItems * itemHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int center = getHeight() / 2;
		// The band is one row tall and vertically centred, so the item whose position equals
		// scrollPos is drawn inside it.
		int bandTop = center - itemHeight / 2;
		canvas.drawRect(0, bandTop, width, bandTop + itemHeight, bandPaint);
		canvas.drawLine(0, bandTop, width, bandTop, linePaint);
		canvas.drawLine(0, bandTop + itemHeight, width, bandTop + itemHeight, linePaint);

		int count = getItemsCount();
		// One extra row beyond each edge is drawn so partly visible rows are not missed. With no
		// items, last is -1 and the loop never runs, so a null adapter is never touched.
		int first = Math.max(0, (scrollPos - center) / itemHeight - 1);
		int last = Math.min(count - 1, (scrollPos + center) / itemHeight + 1);
		for (int i = first; i <= last; i++) {
			// One view is reused for every row: each item is bound, measured and laid out into it
			// just before drawing.
			itemView = viewAdapter.getItem(i, itemView, null);
			itemView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			itemView.layout(0, 0, width, itemHeight);
			canvas.save();
			// Item i sits i rows below the band's top, shifted up by scrollPos. For example, at
			// scrollPos 160 with 80 px rows, item 2 lands exactly in the band.
			canvas.translate(0, bandTop + i * itemHeight - scrollPos);
			itemView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (lastY - event.getY());
			if (delta != 0) {
				// Only the whole pixels used are taken off lastY, so fractional movement carries
				// over to the next event.
				lastY -= delta;
				setScrollPos(scrollPos + delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// The fling range is the same 0..max that setScrollPos allows. Velocity is negated
			// because a downward finger moves toward earlier items.
			if (Math.abs(velocity) > minFlingVelocity) {
				scroller.fling(0, scrollPos, 0, -velocity, 0, 0, 0, Math.max(0, (getItemsCount() - 1) * itemHeight));
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			setScrollPos(scroller.getCurrY());
			if (scroller.isFinished()) {
				justify();
			}
		}
	}
}

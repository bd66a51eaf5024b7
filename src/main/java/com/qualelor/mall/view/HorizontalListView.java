/*
 * Shows every adapter item as a child laid out left to right, and scrolls the whole row
 * horizontally with its own scroll offset. resetViews builds all children at once whenever the
 * adapter is set or reports a change. onMeasure makes every child as tall as the row, and onLayout
 * places the children and works out mMaxScrollX. A GestureDetector turns touches into drags,
 * flings and taps. Flings run on the Scroller, which computeScroll advances frame by frame. Drag
 * and fling positions are clamped to the range 0 to mMaxScrollX, and a tap is mapped to the child
 * under it and reported to the item-click listener.
 */
package com.qualelor.mall.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Lays out one view per adapter item from left to right and scrolls them horizontally. A tap on
 * an item goes to the item-click listener with this view as the parent.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * The furthest scrollX allowed; it is recomputed on each layout and is 0 when all the content
     * fits.
     */
    private int mMaxScrollX = 0;
    private Scroller mScroller;
    private GestureDetector mGesture;
    private Rect mRect = new Rect();

    /**
     * Any change or invalidation from the adapter rebuilds every child view.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetViews();
        }

        @Override
        public void onInvalidated() {
            resetViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is detached first so that its changes no longer rebuild this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        // Adapter must not be null, since it is used straight away here and in resetViews.
        mAdapter.registerDataSetObserver(mDataObserver);
        resetViews();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Rebuilds one child per item; the lists shown here are short.
     */
    private void resetViews() {
        removeAllViewsInLayout();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // convertView is always null: every item gets a new view and old ones are not reused.
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Views without layout params take their natural width and the full row height.
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout skips a layout request for each child; the single requestLayout
            // below covers them all.
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    private int childWidthSpec(View child) {
        // A fixed pixel width is measured exactly. MATCH_PARENT and WRAP_CONTENT are negative, so
        // both fall through to UNSPECIFIED and the child takes its natural width.
        int width = child.getLayoutParams().width;
        if (width >= 0) {
            return MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        // First pass: the children may use up to the inner height, or any height when the parent
        // gives no limit. This finds the tallest child.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - verticalPadding), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec(child), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Example: an AT_MOST height of 200, padding of 5 top and 5 bottom, and a tallest child of
        // 80 give height 90.
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : resolveSize(maxHeight + verticalPadding, heightMeasureSpec);
        // Every item fills the row height, so its own gravity centres its content.
        int rowHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height - verticalPadding), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec(child), rowHeightSpec);
        }
        // The width is the space offered in both the AT_MOST and EXACTLY modes; the content beyond
        // it is reached by scrolling.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // AdapterView's onLayout places nothing itself; the children are positioned by the loop
        // below.
        super.onLayout(changed, left, top, right, bottom);
        int childLeft = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(childLeft, getPaddingTop(), childLeft + width, getPaddingTop() + child.getMeasuredHeight());
            childLeft += width;
        }
        // Example: children 900px wide in total with no padding, in a view 360px wide, give a
        // maximum scroll of 540.
        mMaxScrollX = Math.max(0, childLeft + getPaddingRight() - getWidth());
        // If the content got narrower than the current scroll, it is pulled back so that no empty
        // space shows.
        if (getScrollX() > mMaxScrollX) {
            scrollTo(mMaxScrollX, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector; onDown returns true, so the rest of the
        // gesture keeps arriving.
        return mGesture.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Moves the view to each fling position and asks for another frame until the Scroller
        // finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any running fling, so the content stays under the finger.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Stops parents such as a vertical list from taking over the touch once a horizontal
            // drag starts.
            getParent().requestDisallowInterceptTouchEvent(true);
            // distanceX is positive when the finger moves left, which raises scrollX and shows
            // content further right.
            scrollTo(Math.max(0, Math.min(mMaxScrollX, getScrollX() + (int) distanceX)), 0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because the content scrolls opposite to the finger; the min
            // and max bounds keep the fling between 0 and mMaxScrollX.
            mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Hit rects use the unscrolled layout positions, so the scroll offset is added to the
            // touch point.
            int x = (int) e.getX() + getScrollX();
            int y = (int) e.getY() + getScrollY();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(mRect);
                if (mRect.contains(x, y)) {
                    // Child index equals adapter position because resetViews adds one child per
                    // item in order.
                    performItemClick(child, i, mAdapter.getItemId(i));
                    break;
                }
            }
            return true;
        }
    };
}

/*
 * Draws the letters A to Z evenly down the view's height and reports the letter under the finger
 * while the view is touched. onTouchEvent turns the y position into a letter index, stores it in
 * choose and shows a dark background. onDraw then highlights that letter. Lifting or cancelling
 * the touch clears both.
 */
package com.qualelor.mall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter bar A-Z beside the city list. Touching or sliding over a letter reports it to
 * the listener; the bar darkens while it is touched.
 */
public class MyLetterListView extends View {

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted letter; -1 means none.
     */
    private int choose = -1;
    private boolean showBg = false;
    private Paint paint = new Paint();

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBg) {
            canvas.drawColor(0x40000000);
        }
        float singleHeight = (float) getHeight() / LETTERS.length;
        // Text takes 80% of a letter's slot, up to 14sp, so letters stay inside their slots on
        // short bars.
        float maxSize = 14 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(Math.min(singleHeight * 0.8f, maxSize));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xFF3399FF : 0xFF666666);
            // Places the baseline so that the text's middle sits at the middle of slot i.
            float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: on a bar 520px high each letter has 20px, so y = 45 gives index 2, which is
        // "C".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // No break here: ACTION_DOWN goes on into ACTION_MOVE, so the first touch already
            // reports its letter.
            showBg = true;
        case MotionEvent.ACTION_MOVE:
            // Touches dragged above or below the bar fall outside 0 to 25 and are ignored; repeats
            // of the same letter are not sent again.
            if (index != choose && index >= 0 && index < LETTERS.length) {
                choose = index;
                // Called without a null check, so the listener must be set before the bar can be
                // touched.
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            showBg = false;
            choose = -1;
            invalidate();
            break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}

// Stand-in for the WheelView library: a vertical wheel of rows (40dp each) showing the adapter's
// items; a drag or fling scrolls it, on release it snaps to the nearest item and reports it.
package com.contrarywind.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private static final int ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowH;
    private final int minFling;
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private int current;
    private float pos, lastY;
    private VelocityTracker tracker;
    private ValueAnimator anim;

    public WheelView(Context context, AttributeSet attrs) {
        // Only the View attributes take effect here; the library also reads its own styling
        // attributes from attrs.
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        // Rows are a fixed 40dp tall, where the library derives item height from the text size and
        // a line-spacing multiplier.
        rowH = 40 * d;
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        pos = 0;
        if (anim != null) anim.cancel();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize((int) (rowH * ROWS), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float mid = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, mid - rowH / 2, getWidth(), mid - rowH / 2, paint);
        canvas.drawLine(0, mid + rowH / 2, getWidth(), mid + rowH / 2, paint);
        int centre = Math.round(pos / rowH);
        for (int i = centre - ROWS / 2 - 1; i <= centre + ROWS / 2 + 1 && n > 0; i++) {
            int idx = cyclic ? (i % n + n) % n : i;
            if (idx < 0 || idx >= n) continue;
            paint.setColor(i == centre ? Color.BLACK : Color.GRAY);
            float y = mid + i * rowH - pos - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(String.valueOf(adapter.getItem(idx)), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int n = count();
        if (n == 0) return false;
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (anim != null) anim.cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                pos += lastY - e.getY();
                if (!cyclic) pos = Math.max(0, Math.min(pos, (n - 1) * rowH));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                float v = tracker.getYVelocity();
                tracker.recycle();
                tracker = null;
                float end = pos;
                if (Math.abs(v) > minFling) {
                    Scroller s = new Scroller(getContext());
                    s.fling(0, (int) pos, 0, (int) -v, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    end = s.getFinalY();
                }
                int i = Math.round(end / rowH);
                if (!cyclic) i = Math.max(0, Math.min(i, n - 1));
                settle(i, Math.abs(v) > minFling ? 600 : 200);
                int old = current;
                current = (i % n + n) % n;
                // The listener hears about the new item as soon as the finger lifts, before the
                // snap animation ends; the library reports the item only once the wheel has
                // stopped.
                if (current != old && listener != null) listener.onItemSelected(current);
                break;
        }
        lastY = e.getY();
        return true;
    }

    private void settle(int index, long duration) {
        anim = ValueAnimator.ofFloat(pos, index * rowH);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                pos = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        anim.start();
    }
}

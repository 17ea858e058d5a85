/*
 * Draws a horizontal gradient track with a round thumb and keeps the thumb's place as a fraction
 * from 0 to 1. A touch moves that fraction. The colour is mixed from the two neighbouring seed
 * colours and reported to the listener.
 */
package com.sytania.rpls.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sytania.rpls.R;

/**
 * A bar running through the colours given by app:colorSeeds. Dragging the thumb picks the colour
 * under it; the thumb starts at the end of the bar.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int color);
    }

    private final int[] colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position = 1f;
    private OnColorChangeListener colorChangeListener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorSeekBar);
        // The seed array needs at least two colours, since getColor mixes colours[i] with
        // colours[i + 1]; an undefined entry reads as black.
        TypedArray seeds = getResources().obtainTypedArray(a.getResourceId(R.styleable.ColorSeekBar_colorSeeds, 0));
        colors = new int[seeds.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = seeds.getColor(i, Color.BLACK);
        }
        seeds.recycle();
        a.recycle();
    }

    public void setColorChangeListener(OnColorChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    public int getColor() {
        float p = position * (colors.length - 1);
        // Example with three seeds: position 0.75 gives p = 1.5, i = 1, f = 0.5, halfway between
        // seeds 1 and 2. Position 1 gives p = 2, capped to i = 1 with f = 1, which is the last
        // seed.
        int i = Math.min((int) p, colors.length - 2);
        float f = p - i;
        int from = colors[i];
        int to = colors[i + 1];
        return Color.argb(mix(Color.alpha(from), Color.alpha(to), f), mix(Color.red(from), Color.red(to), f),
                mix(Color.green(from), Color.green(to), f), mix(Color.blue(from), Color.blue(to), f));
    }

    private static int mix(int from, int to, float f) {
        return Math.round(from + (to - from) * f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // The track stops half the height from each edge, so the thumb, whose radius is half the
        // height, stays inside the view at both ends.
        float left = h / 2;
        float right = getWidth() - h / 2;
        paint.setShader(new LinearGradient(left, 0, right, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, h / 3, right, h * 2 / 3, paint);
        paint.setShader(null);
        float x = left + position * (right - left);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, h / 2, h / 2, paint);
        paint.setColor(getColor());
        canvas.drawCircle(x, h / 2, h / 2 - 4, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The usable length is width minus height. For a 500 x 50 view, a touch at x = 250 gives
        // (250 - 25) / 450 = 0.5. Touches past either end clamp to 0 or 1, and every event,
        // whether down, move or up, reports a colour.
        float width = getWidth() - getHeight();
        if (width <= 0) return false;
        position = Math.max(0f, Math.min(1f, (event.getX() - getHeight() / 2f) / width));
        invalidate();
        if (colorChangeListener != null) {
            colorChangeListener.onColorChangeListener(getColor());
        }
        return true;
    }
}

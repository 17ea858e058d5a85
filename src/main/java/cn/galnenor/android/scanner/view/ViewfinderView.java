/*
 * Dims everything outside a centred square, two thirds of the view's shorter side, and marks the
 * square's four corners in white.
 */
package cn.galnenor.android.scanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: a dimmed mask around a clear square scan frame with corner marks.
 */
public class ViewfinderView extends View {

    private final Paint paint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        int size = Math.min(w, h) * 2 / 3;
        // Example: a 1080 x 1920 view gives size 720, l = 180, t = 600, r = 900, b = 1320; the
        // four mask rectangles cover the areas above, left of, right of and below that square.
        int l = (w - size) / 2, t = (h - size) / 2, r = l + size, b = t + size;
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, w, t, paint);
        canvas.drawRect(0, t, l, b, paint);
        canvas.drawRect(r, t, w, b, paint);
        canvas.drawRect(0, b, w, h, paint);
        paint.setColor(Color.WHITE);
        int len = size / 8, th = Math.max(len / 6, 1);
        for (int i = 0; i < 4; i++) {
            // i picks the corner: even i is on the left, i below 2 is on top. Each corner gets a
            // horizontal and a vertical bar, size / 8 long and at least 1 px thick.
            int x = i % 2 == 0 ? l : r - len, y = i < 2 ? t : b - th;
            canvas.drawRect(x, y, x + len, y + th, paint);
            x = i % 2 == 0 ? l : r - th;
            y = i < 2 ? t : b - len;
            canvas.drawRect(x, y, x + th, y + len, paint);
        }
    }
}

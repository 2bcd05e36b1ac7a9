/*
 * Draws a green horizontal line across the middle of the view and tests whether a detected
 * barcode's bounding box touches it. onDraw stores the canvas size and the line's end points in
 * fields. doesRectIntersect reads those fields, so it gives meaningful results only after at least
 * one draw.
 */
package com.calbeno.smartsupport.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.google.android.gms.common.images.Size;

public class BarcodeMarkerView extends View {

    private Paint paint = new Paint();
    private int x1;
    private int y1;
    private int x2;
    private int y2;

    private int canvasWidth;
    private int canvasHeight;

    public BarcodeMarkerView(Context context) {

        super(context);
        x2 = 0;
        y2 = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(10);

        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();

        // The line runs from the right edge (x1 = width) to x = 0 at half the height. On a 1080 by
        // 1920 canvas it goes from (1080, 960) to (0, 960).
        x1 = canvas.getWidth();
        x2 = canvas.getWidth()-x1;
        y1 = y2 = canvas.getHeight() / 2;

        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    // returns true if specified rect intersects with horizontal line at centre of screen

    public boolean doesRectIntersect(Rect rect, Size previewSize) {
        // The preview's shorter side is matched to the canvas width and its longer side to the
        // canvas height. For a 1280x720 preview on a 1080x1920 canvas, both factors are 1.5.
        int height = Math.min(previewSize.getWidth(), previewSize.getHeight());
        int width = Math.max(previewSize.getWidth(), previewSize.getHeight());
        float newx = (float) canvasWidth / (float) height;
        float newy = (float) canvasHeight / (float) width;

        RectF newRect = new RectF(rect);
        // The caller's rect is overwritten in place, with x mirrored. In that example a left of
        // 100 becomes 1080 − 150 = 930.
        rect.left = (int) (getWidth() - newRect.left * newx);
        rect.top = (int) (newRect.top * newy);
        rect.right = (int) (getWidth() - newRect.right * newx);
        rect.bottom = (int) (newRect.bottom * newy);

        if (lineIntersects(new Point(rect.left, rect.top), new Point(rect.left+rect.width(), rect.top))) return true;
        if (lineIntersects(new Point(rect.left+rect.width(), rect.top), new Point(rect.left+rect.width(), rect.top+rect.height()))) return true;
        if (lineIntersects(new Point(rect.left+rect.width(), rect.top+rect.height()), new Point(rect.left, rect.top+rect.height()))) return true;
        if (lineIntersects(new Point(rect.left, rect.top+rect.height()), new Point(rect.left, rect.top))) return true;
        // A rectangle that never crosses the line still counts if it contains both end points.
        if (rect.contains(x1, y1) && rect.contains(x2, y2)) return true;
        return false;
    }

    private boolean lineIntersects(Point p1, Point p2) {
        float denominator, a, b, numerator1, numerator2;

        // a is the position along the marker line and b the position along the edge p1–p2; both
        // must lie in [0, 1]. Parallel segments, including every horizontal edge, give a zero
        // denominator and count as no hit. A vertical edge from (200, 400) to (200, 600) against a
        // 1000-wide line at y 500 gives a = 0.8 and b = 0.5: a hit at x 200.
        denominator  = ((p2.y - p1.y) * (x2 - x1)) - ((p2.x - p1.x) * (y2 - y1));
        if (denominator == 0) {
            return false;
        }
        numerator1 = ((y1 - p1.y) * (p2.x - p1.x)) - ((x1 - p1.x) * (p2.y - p1.y));
        numerator2 = ((y1 - p1.y) * (x2 - x1)) - ((x1 - p1.x) * (y2 - y1));
        a = numerator1 / denominator;
        b = numerator2 / denominator;

        if ((a < 0) || (a > 1) || (b < 0) || (b > 1)) {
            return false;
        }
        return true;
    }
}

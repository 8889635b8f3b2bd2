/*
 * An image button that paints a bold white text label over itself, turned 90 degrees
 * counterclockwise about the button's center. setText stores the label and invalidates the view,
 * so onDraw repaints it after the normal button drawing.
 */
package uk.fenvivel.qrreader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The button is shown with a rotated text.
 *
 */
public class RotatedRightButton extends ImageButton {
    String text = "";
    private final Paint paint;

    public Paint getPaint() {
        return paint;
    }

    public String getText() {
        return text;
    }

    public RotatedRightButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Converts 18 density-independent pixels to pixels, rounded: density 2.0 gives 36.5,
        // truncated to 36.
        int textSizePx = (int) (18 * getContext().getResources().getDisplayMetrics().density + 0.5f);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSizePx);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // save and restore keep the rotation below from affecting later drawing on this canvas.
        canvas.save();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // x and y center the measured text bounds in the unrotated frame, and the rotation about
        // the center then turns that centered label on its side.
        float x = (getWidth() - bounds.width()) / 2.0f;
        float y = (getHeight() + bounds.height()) / 2.0f;

        canvas.rotate(-90, getWidth() / 2.0f, getHeight() / 2.0f);
        canvas.drawText(text, x, y, paint);

        canvas.restore();
    }

    public void setText(final String text) {
        this.text = text;
        invalidate();
    }
}

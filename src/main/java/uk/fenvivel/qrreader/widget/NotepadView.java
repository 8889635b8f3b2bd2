/*
 * An editable text field that draws a ruled line under each line of text, like lined paper.
 */
package uk.fenvivel.qrreader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class NotepadView extends EditText {
    private Rect textBounds = new Rect();
    private Paint linePaint = new Paint();

    public NotepadView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0x800000ff);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The lines are drawn first and super.onDraw second, so the text is painted over them. The
        // rect and paint are fields, so no objects are allocated per draw.
        final int lines = getLineCount();
        Rect bounds = this.textBounds;
        Paint paint = this.linePaint;
        for (int i = 0; i < lines; i++) {
            int baseline = getLineBounds(i, bounds);
            // Each rule sits one pixel below that line's baseline and spans the line's left to
            // right bounds.
            canvas.drawLine(bounds.left, baseline + 1, bounds.right, baseline + 1, paint);
        }
        super.onDraw(canvas);
    }
}

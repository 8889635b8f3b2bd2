/*
 * A clickable row built from the list_item_single layout and filled with a title, an optional
 * subtitle and an optional image read from XML attributes. Clicks on the inflated row are
 * forwarded to the ButtonClickListener set through setClickListener, with the UIButton itself as
 * the view argument.
 */
package uk.fenvivel.qrreader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.Styleables;

/**
 * Represents a generic button.
 *
 */
public class UIButton extends LinearLayout {
    public interface ButtonClickListener {
        public void onClick2(View v);
    }

    private ButtonClickListener clickListener;
    private CharSequence title;
    private CharSequence subtitle;
    private int imageResId;
    private LayoutInflater inflater = null;
    private LinearLayout itemView;

    public UIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);

        // For the layout.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = (LinearLayout) inflater.inflate(R.layout.list_item_single, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // For the attributes: title, subtitle and image.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, Styleables.UIButtonStyleable.UIButton, 0, 0);
        // Attribute indices 0, 1 and 2 are read in the order title, subtitle, image, and the array
        // is recycled once all three are read.
        title = styledAttributes.getString(0);
        subtitle = styledAttributes.getString(1);
        // -1 is the default when no image is given; the image view is then left as the layout
        // defines it.
        imageResId = styledAttributes.getResourceId(2, -1);
        styledAttributes.recycle();

        if (title != null) {
            ((TextView) itemView.findViewById(R.id.title)).setText(title.toString());
        } else {
            // Placeholder title when none is given.
            ((TextView) itemView.findViewById(R.id.title)).setText("subtitle");
        }

        // Without a subtitle the view is set to GONE, so it takes no space and the title fills the
        // row.
        if (subtitle != null) {
            ((TextView) itemView.findViewById(R.id.subtitle)).setText(subtitle.toString());
        } else {
            ((TextView) itemView.findViewById(R.id.subtitle)).setVisibility(View.GONE);
        }

        if (imageResId > -1) {
            ((ImageView) itemView.findViewById(R.id.image)).setImageResource(imageResId);
        }

        // The listener is attached to the inner row, which receives the touches; with no listener
        // set, clicks do nothing.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UIButton.this.clickListener != null) {
                    UIButton.this.clickListener.onClick2(UIButton.this);
                }
            }
        });

        // The row fills this layout in both directions.
        addView(itemView, layoutParams);
    }

    public void setClickListener(ButtonClickListener listener) {
        clickListener = listener;
    }
}

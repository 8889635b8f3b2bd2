/*
 * A checkbox preference whose row title is drawn in black, while the rest of the row comes from
 * the platform layout.
 */
package uk.fenvivel.qrreader.widget;

import android.content.Context;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomCheckBoxPreference extends CheckBoxPreference {
    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View ll = super.onCreateView(parent);
        // Assumes the inflated row has a view with the platform title id; without one, the color
        // call fails on null.
        TextView title = (TextView) ll.findViewById(android.R.id.title);
        title.setTextColor(Color.BLACK);
        return ll;
    }
}

/*
 * A plain preference whose row title is drawn in black by recoloring the title view after the
 * platform builds the row.
 */
package uk.fenvivel.qrreader.widget;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomPreference extends Preference {
    public CustomPreference(Context context) {
        super(context);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View ll = super.onCreateView(parent);
        // Relies on the standard row containing android.R.id.title; the color is set again each
        // time a row view is created.
        TextView title = (TextView) ll.findViewById(android.R.id.title);
        title.setTextColor(Color.BLACK);
        return ll;
    }
}

/*
 * A preference category header drawn as black text on a gray background.
 */
package uk.fenvivel.qrreader.widget;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomPreferenceCategory extends PreferenceCategory {
    public CustomPreferenceCategory(Context context) {
        super(context);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The cast requires the platform's category view to be a TextView itself; any other root
        // view would throw ClassCastException here.
        TextView titleView = (TextView)super.onCreateView(parent);
        titleView.setBackgroundColor(Color.GRAY);
        titleView.setTextColor(Color.BLACK);
        return titleView;
    }
}

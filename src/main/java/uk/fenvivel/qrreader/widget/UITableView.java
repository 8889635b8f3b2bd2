/*
 * A vertical table of rows, each either a text entry or a custom preview view, placed in a group
 * whose top, middle, bottom or single-row layout depends on the row's place. Callers add entries
 * with addTextItem and then call rebuildRows, which clears the container and inflates and binds
 * one row per entry; nothing shows before that call. Each text row's index is stored as its view
 * tag, and a click on a selectable row reports that index to the RowClickListener. A text entry's
 * resource id above -1 is set as its image view's background.
 */
package uk.fenvivel.qrreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.model.ListEntry;
import uk.fenvivel.qrreader.model.Selectable;
import uk.fenvivel.qrreader.model.PreviewSelectable;

/**
 * Represents a table of rows or images, which can be selected.
 *
 */
public class UITableView extends LinearLayout {
    private LayoutInflater inflater = null;
    private LinearLayout container;
    private LinearLayout buttonsContainer;
    private RowClickListener clickListener;
    /**
     * Entries in display order; the list index is the position reported on click.
     */
    private List<Selectable> items = new ArrayList<Selectable>();

    public interface RowClickListener {
        public void onItemClick(int position);
    }

    /** The index of the row currently being rebuilt. */
    private int currentIndex = 0;

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = (LinearLayout) inflater.inflate(R.layout.list_container, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(container, layoutParams);
        buttonsContainer = (LinearLayout) container.findViewById(R.id.buttonsContainer);
    }

    /**
     * Binds the given entry to the row.
     *
     * @param convertView The view to update.
     * @param entry The list entry.
     * @param position The item position.
     */
    private void bindTextItem(View convertView, ListEntry entry, int position) {
        // Show image (if provided).
        if (entry.getResId() > -1) {
            ((ImageView) convertView.findViewById(R.id.image)).setBackgroundResource(entry.getResId());
        }

        // Update text views.
        if (entry.getSubtitle() != null) {
            ((TextView) convertView.findViewById(R.id.subtitle)).setText(entry.getSubtitle());
        } else {
            ((TextView) convertView.findViewById(R.id.subtitle)).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(entry.getTitle());

        if (entry.getPosition() > -1) {
            ((TextView) convertView.findViewById(R.id.title)).setTextColor(entry.getPosition());
        }

        // Set position as a view tag to retrieve the object later.
        convertView.setTag(Integer.valueOf(position));

        // Set click listener.
        if (entry.isSelectable()) {
            // Only selectable text rows get this listener, which reads the row index back from the
            // Integer tag; other rows instead have their chevron hidden.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UITableView.this.clickListener != null) {
                        // We stored the position as a tag.
                        UITableView.this.clickListener.onItemClick((Integer) v.getTag());
                    }
                }
            });
        } else {
            ((ImageView) convertView.findViewById(R.id.chevron)).setVisibility(View.GONE);
        }
    }

    /**
     * Binds the given entry to the row.
     *
     * @param convertView The view to update.
     * @param entry The selectable entry.
     * @param position The item position.
     */
    private void bindItem(View convertView, Selectable entry, int position) {
        // Entries of any other Selectable type leave the inflated row unbound.
        if (entry instanceof ListEntry) {
            // currentIndex is passed rather than position; both callers in rebuildRows pass
            // currentIndex, so the values match.
            bindTextItem(convertView, (ListEntry) entry, currentIndex);
        } else if (entry instanceof PreviewSelectable) {
            bindCustomItem(convertView, (PreviewSelectable) entry, currentIndex);
        }
    }

    /**
     * Binds the given entry to the row view.
     *
     * @param convertView The view to update.
     * @param previewSelectable The selectable preview with a custom view.
     * @param position The item position.
     */
    private void bindCustomItem(View convertView, PreviewSelectable previewSelectable, int position) {
        if (previewSelectable.getView() != null) {
            LinearLayout itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            // Any views the layout placed in the container are removed first, so the row shows
            // only the preview's view.
            itemContainer.removeAllViews();
            itemContainer.addView(previewSelectable.getView());
        }
    }

    public void rebuildRows() {
       currentIndex = 0;
       // Clearing first lets rebuildRows run again after more entries are added without
       // duplicating rows; an empty list leaves the table empty.
       buttonsContainer.removeAllViews();

       if (items.size() > 1) {
           // The loop variable shadows the items field, so the size check below uses this.items.
           for (Selectable items : items) {
               View rowView = null;


               // With three entries, index 0 gets the top layout, 1 the middle and 2 the bottom;
               // with two entries, only top and bottom are used.
               if (currentIndex == 0) {
                   // First row.
                   rowView = inflater.inflate(R.layout.list_item_top, null);
               } else if (currentIndex == this.items.size() - 1) {
                   // Last row
                   rowView = inflater.inflate(R.layout.list_item_bottom, null);
               } else {
                   // Middle rows.
                   rowView = inflater.inflate(R.layout.list_item_middle, null);
               }

               bindItem(rowView, items, currentIndex);
               // The row's clickability follows the entry, in addition to any listener the binders
               // attach.
               rowView.setClickable(items.isSelectable());
               buttonsContainer.addView(rowView);

               currentIndex++;
           }
       } else if (items.size() == 1) {
           // A lone entry uses the single layout, which serves as both first and last row.
           View rowView = inflater.inflate(R.layout.list_item_single, null);
           Selectable items = this.items.get(0);
           bindItem(rowView, items, currentIndex);
           rowView.setClickable(items.isSelectable());
           buttonsContainer.addView(rowView);
       }
   }

    public void addTextItem(int resId, String title, String subtitle) {
        // Only stores the entry; rebuildRows must be called to display it.
        items.add(new ListEntry(resId, title, subtitle));
    }

    public int getCount() {
        return items.size();
    }

    public void setClickListener(RowClickListener listener) {
        clickListener = listener;
    }
}

package uk.fenvivel.qrreader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import uk.fenvivel.qrreader.GlobalData;
import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.model.ProductList;
import uk.fenvivel.qrreader.model.ProductOffer;
import uk.fenvivel.qrreader.parser.CurrencyConverter;
import uk.fenvivel.qrreader.parser.ImageLoader;

/**
 * A special list adapter used for variable row types.
 * Which handles the receipt view.
 * 
 */
public class PaperReceiptAdapter extends BaseAdapter {

    GlobalData globalData;

    Context context = null;
    ProductList receipt = null;

    /**
     * -1 until a receipt is set. The no-argument constructor sets 0 instead.
     */
    int count = -1;
    
    Typeface typeface;

    /**
     * Leaves receipt and context null. setReceipt() and initFonts() must both run before any row
     * is drawn.
     */
    public PaperReceiptAdapter() {
        // initialize receipt to contain nothing
        count = 0;
    }
    
    /**
     * Constructor that sets the receipt to display.
     */
    public PaperReceiptAdapter(ProductList receipt) {
        setReceipt(receipt);
    }

    // format price to 2dp
    private String formatPrice(double price) {
        // Rounded to two decimal places, e.g. 3.5 gives "3.50" and 3.456 gives "3.46".
        String priceStr = String.format(Locale.US, "%.2f", price);
        
        return priceStr;
    }
    
    public ProductList getReceipt(){
    	return receipt;
    }
    
    public void initFonts(Context context){
    	// context is only set here, and getView needs it for the inflater, so this must run before
    	// rows are drawn.
    	this.context = context;
    	// load typeface once up front
    	typeface = Typeface.createFromAsset(context.getAssets(), "fonts/cour.ttf");
    }
    
    /**
     * Sets the receipt, counts the number of rows.
     *
     * @param receipt
     */
    public void setReceipt(ProductList receipt) {
        this.receipt = receipt;

        // receipt must not be null, because updateCount reads its products.
        updateCount(receipt);

        globalData = new GlobalData();

        // fire off update
        notifyDataSetChanged();
    }
    
    /**
     * Expand or collapse product offer
     * 
     * @param grp
     * @param groupPosition
     */
    public void toggleGroup(ProductOffer grp, int groupPosition) {
    	// groupPosition is the group's row; row 0 is the header, so as an index into the product
    	// list it is the place right after the group. Collapsing assumes the children sit from that
    	// index on, removing them one at a time at the same spot.
    	if (grp.isExpanded()) {
    		for (int i = 0; i < grp.getChildren().size(); i++)
    			receipt.getProducts().remove(groupPosition);
    		
    		// close group
    		grp.setExpanded(false);
    	}
    	else {
			// The children go in after the group in their own order, e.g. [A, B] stays A, B.
			for (int i = 0; i < grp.getChildren().size(); i++) {
				// insert child after the group and the children before it
				receipt.getProducts().add(groupPosition + i,
						grp.getChildren().get(i));
			}

			// open group
			grp.setExpanded(true);
		}
    	
    	updateCount(receipt);
    	
        // fire off update
        notifyDataSetChanged();
    }
    
    /**
     * Update the number of rows in the data set
     * 
     * @param receipt
     */
    public void updateCount(ProductList receipt) {
        if (receipt.getProducts() != null) {            
            // One row per product plus top and bottom, e.g. 3 products give 5 rows, with the
            // bottom row at position 4.
            count = receipt.getProducts().size() + 2;
        } else {
            count = 2;
        }
    }

    /**
     * The number of rows: one per product plus the top and bottom rows.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        return count;
    }

    /**
     * The top and bottom rows return the receipt, the other rows return
     * the product at that row.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position) {
        // Top and bottom rows return the whole receipt. Rows 1 to count-2 map to products at
        // position-1.
        if (position == 0 || position == count - 1) {
            return receipt;
        } else {
            return receipt.getProducts().get(position - 1);
        }
    }

    /**
     * The position is used as the id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Load the row layouts from resources: top, bottom or offer row.
     *
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        ProductOffer offer;

        // Every call inflates a new row, so no state carries over from convertView.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (position == 0) { // top
            if (receipt.isEnabled()) {
                rowView = inflater.inflate(R.layout.paper_top, null);
    
                ((TextView) rowView.findViewById(R.id.txtProductTitle))
                        .setText(receipt.getTitle());
                ((TextView) rowView.findViewById(R.id.txtProductTitle)).setTypeface(typeface, Typeface.BOLD);
                
                // set up image viewer
                ImageLoader.ImageHolder holder = new ImageLoader.ImageHolder();
                holder.imageView = (ImageView) rowView.findViewById(R.id.imgProductImg);
                holder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressCircle);
                holder.targetWidth = (int) GlobalData.getFocusPoint().x;
                holder.targetHeight = (int) GlobalData.getFocusPoint().y;
                
                // load from url if present
                if (receipt.getImageUrl().trim().equals("")) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }
                else{
                    ImageLoader.INSTANCE.load(receipt.getImageUrl(), holder, 64, 64);
                    Log.d("qr","image dpi x " + holder.targetWidth);
                    Log.d("qr","image dpi y " + holder.targetHeight);
                }
            } else {
            	rowView = inflater.inflate(R.layout.paper_top_empty, null);
            }

        } else if (position == count - 1) {// bottom

            rowView = inflater.inflate(R.layout.paper_bottom, null);

            ((TextView) rowView.findViewById(R.id.txtBarcode)).setText(receipt
                    .getCode());
            ((TextView) rowView.findViewById(R.id.txtBarcode)).setTypeface(typeface, Typeface.BOLD);

        } else { // offer rows

            offer = receipt.getProducts().get(position - 1);

            rowView = inflater.inflate(R.layout.paper_row, null);
            ((TextView) rowView.findViewById(R.id.txtApiName)).setText(offer
                    .getSeller());
            ((TextView) rowView.findViewById(R.id.txtApiName)).setTypeface(typeface, Typeface.BOLD);

            // A selected web-search offer shows the "multiple" text instead of a price. Other
            // offers hide the price and show the accessory image.
            if (offer.isWebSearch()) {
            	if (offer.isSelected()) {
            		((TextView) rowView.findViewById(R.id.txtPrice)).setText(context.getString(R.string.multiple));
            	} else {
	                ((TextView) rowView.findViewById(R.id.txtPrice))
	                        .setText(CurrencyConverter.currencySymbol(offer
	                                .getCurrency())
	                                + formatPrice(offer.getPrice()));
	                ((TextView) rowView.findViewById(R.id.txtPrice)).setTypeface(typeface, Typeface.BOLD);
            	}
            } else {
            	((TextView) rowView.findViewById(R.id.txtPrice)).setVisibility(View.GONE);
            	((ImageView) rowView.findViewById(R.id.imgAccessory)).setVisibility(View.VISIBLE);
            }

        }
        return rowView;
    }

    /**
     * The number of view types created by getView().
     */
    public int getViewTypeCount() {
        return 4;
    }
}

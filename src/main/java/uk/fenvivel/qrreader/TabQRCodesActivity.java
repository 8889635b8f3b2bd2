/*
 * Shows the scan history, or only favorites when launched with the favorites_list extra, in a list
 * filled by a bound background service. A ServiceState object holds the loaded items, an optional
 * filtered list for an expanded group, a loading flag and the currency. It is passed across
 * configuration changes through onRetainNonConfigurationInstance and receives task results that
 * refresh the adapter. Tapping a row either expands a group with several products, opens a receipt
 * screen, or routes the raw barcode through showResult. The context menu renames, deletes, shares,
 * stars and unstars rows, writing edits to HistoryStore and posting NEED_RELOAD markers in
 * GlobalData so that the other tab reloads on its next resume.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.android.b.HistoryStore;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.client.result.ParsedResultType;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import uk.fenvivel.qrreader.GlobalData.EntryAction;
import uk.fenvivel.qrreader.adapter.HistoryAdapter;
import uk.fenvivel.qrreader.model.ProductItem;
import uk.fenvivel.qrreader.model.ScanResult;
import uk.fenvivel.qrreader.parser.VersionedState;
import uk.fenvivel.qrreader.service.BackgroundTaskService;
import uk.fenvivel.qrreader.service.ServiceClient;
import uk.fenvivel.qrreader.service.TaskListener;
import uk.fenvivel.qrreader.service.TaskResult;

public class TabQRCodesActivity extends Activity implements View.OnCreateContextMenuListener, AdapterView.OnItemClickListener {
	/**
	 * The application object, cast to GlobalData; it holds the currency and the NEED_RELOAD
	 * markers shared between tabs.
	 */
	private GlobalData globalData;
	/**
	 * Set from the favorites_list intent extra; switches the list, the empty message and the
	 * context menu to favorites mode.
	 */
	private boolean favoritesOnly;
	private ProgressBar progressBar;
	private ListView listView;
	private View noCodesView;
	private RelativeLayout emptyLayout;
	private TextView statusText;
	/**
	 * Set only in onRetainNonConfigurationInstance; when it is set, onDestroy keeps the service
	 * bound for the next instance.
	 */
	boolean retainedForConfigChange = false;
    private HistoryStore dataStore;
	
	/**
	 * Assigned in onCreate, either retained from the previous instance or new; the other methods
	 * assume it is non-null.
	 */
	ServiceState state = null;

    /**
     * Routes a decoded result by the type its handler reports. URI, ISBN and PRODUCT open a
     * browser, TEXT opens the text screen, contact-like types open the history viewer, and any
     * other type goes to handler.handleButtonPress(0).
     */
    public static void showResult(Activity activity, Result result) {
        ResultHandler handler = ResultHandlerFactory.makeResultHandler(activity, result);
        ParsedResultType type = handler.getType();        
        if (type == ParsedResultType.URI || type == ParsedResultType.ISBN || type == ParsedResultType.PRODUCT) {
        	// Market links open straight in the system viewer rather than the in-app browser.
        	if (handler.getDisplayContents().toString().contains("market.android")) {
        		Log.d("qr","Android MARKET");
        		activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(handler.getDisplayContents().toString())));
        	} else {
	        	Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setClassName(activity, BrowserActivity.class.getName());
	        	// A URI is opened as it is; ISBN and PRODUCT contents become a URL-encoded product
	        	// search query.
	        	intent.putExtra("browser_url", type == ParsedResultType.URI ? handler.getDisplayContents().toString() :
	            	"http://www.google.com/m/products?q=" + URLEncoder.encode(handler.getDisplayContents().toString()));
	            intent.putExtra("qr_timestamp",result.getTimestamp());
	            activity.startActivity(intent);	
        	}
        } else if (type==ParsedResultType.TEXT) {     	
        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setClassName(activity, TextDisplayActivity.class.getName());
        	intent.putExtra("text", handler.getDisplayContents());
        	intent.putExtra("qr_timestamp",result.getTimestamp());
        	activity.startActivity(intent);
        	
        } else if (type == ParsedResultType.ADDRESSBOOK ||
        		type == ParsedResultType.EMAIL_ADDRESS ||
        		type == ParsedResultType.SMS || 
        		type == ParsedResultType.TEL) {
        	Intent intent = new Intent(activity,HistoryQRViewerActivity.class);
			intent.putExtra("qr_timestamp",result.getTimestamp());
			intent.putExtra("qr_type",type.toString());
			intent.putExtra("qr_data",result.getText());
			intent.putExtra("display_contents", handler.getDisplayContents());        	
			activity.startActivity(intent);
        } else {
            handler.handleButtonPress(0);
        }
    }
    
    /**
     * Picks one of three displays: the progress bar while loading, the list when it has rows, or
     * the empty views with the message for this tab. The row count comes from the list's current
     * adapter, so the adapter must be set first.
     */
    private void updateVisibility() {
    	if (state.loading) {
    		progressBar.setVisibility(View.VISIBLE);
    		noCodesView.setVisibility(View.GONE);
    		emptyLayout.setVisibility(View.GONE);
    		listView.setVisibility(View.GONE);
    	} else {
    		progressBar.setVisibility(View.GONE);
    		if (listView.getCount() > 0) {
    			noCodesView.setVisibility(View.GONE);
    			emptyLayout.setVisibility(View.GONE);
    			listView.setVisibility(View.VISIBLE);
    		} else {
    			noCodesView.setVisibility(View.VISIBLE);
    			emptyLayout.setVisibility(View.VISIBLE);
    			listView.setVisibility(View.GONE);
    			if (favoritesOnly) {
    				statusText.setText(R.string.no_favorites_codes_msg);
    			} else {
    				statusText.setText(R.string.no_qr_codes_msg);
    			}
    		}
    	}
    }
    
    /**
     * An expanded group's sub-rows take precedence over the loaded items; a new adapter is set
     * each time.
     */
    public void refreshAdapter() {
		if (state.filteredItems != null) {
			listView.setAdapter(new HistoryAdapter(this, state.filteredItems));
		} else {
			listView.setAdapter(new HistoryAdapter(this, state.items));
		}
    }
    
    /**
     * Builds one sub-row per product of the row at index, copying the group's barcode and marking
     * each sub-row complete and searching so that onItemClick treats it as a product row. On the
     * favorites tab unstarred products are skipped, so a group with three products and one starred
     * yields one sub-row. The caller must call refreshAdapter to show the sub-rows; selectedIndex
     * lets later edits reach the group in state.items.
     */
    public void expandGroup(int index) {
    	HistoryAdapter adapter = (HistoryAdapter)listView.getAdapter();
    	ScanResult item = adapter.getItem(index);   	
    	ArrayList<ScanResult> expanded = new ArrayList<ScanResult>();   	
    	for (ProductItem prod : item.getResults()) { // za svaki product napravi novi group item
    		if (favoritesOnly && !prod.isStarred()) continue;
    		ScanResult newItem = new ScanResult();
        	newItem.setBarcodeResult(item.getBarcodeResult());
        	newItem.setComplete(true);
        	newItem.setSearching(true);
        	// A sub-row's favorite flag mirrors its product's starred state; updateFavoriteState
        	// reads it back.
        	newItem.setFavorite(prod.isStarred());
        	ArrayList<ProductItem> results = new ArrayList<ProductItem>();
        	results.add(prod);
        	newItem.setResults(results);
        	expanded.add(newItem);
    	}    	 	
    	state.filteredItems = expanded;
    	state.selectedIndex = index;
    }
    
    public void searchProducts(String query,ScanResult item) {
    	// Passes state as the listener, so the finished search reaches ServiceState.onTaskResult.
    	state.getService().execute(state,getApplicationContext(), query,item,false);
    }
    
    /**
     * Only acts while a group is expanded. The group counts as favorite if any sub-row is.
     * For example, with three sub-rows and one starred the group is true; unstarring that one
     * makes it false.
     */
    public void updateFavoriteState() {
    	if (state.filteredItems != null) {
			boolean favorite = false;
			// The group is found through selectedIndex, which expandGroup sets, and its barcode
			// timestamp is the key HistoryStore uses for the favorite flag.
			ScanResult groupItem = state.items.get(state.selectedIndex);
			long groupBarcodeId = groupItem.getBarcodeResult().getTimestamp();
			for (ScanResult item : state.filteredItems) {
				if (item.isFavorite()) {
					Log.d("qr", "favorited subitem je: " + item.getResults().get(0).getTitle());
					favorite = true;
					break;										
				}
			}
			groupItem.setFavorite(favorite);
			dataStore.setFavorite(groupBarcodeId, favorite);
		}
    }
    
    /**
     * Empties the list first so stale rows don't show while the service loads.
     * ServiceState.onTaskResult type 0 clears the loading flag and fills the list.
     */
    public void loadItems() {
    	Log.d("servis","LOAD ITEMS IZ AKTIVITIJA");
    	listView.setAdapter(new HistoryAdapter(this, new ArrayList<ScanResult>()));
    	updateVisibility();
    	// The first call shows the emptied list; the second, after loading is set, hides
    	// everything but the progress bar.
    	state.loading = true;
    	updateVisibility();
    	state.getService().loadItems(state,getApplicationContext(),favoritesOnly);
    }

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 matches the ReceiptActivity launch in onItemClick. Only result code 1 is
		// handled, and index is the row position that onItemClick put in the extras.
		if (requestCode == 1 && resultCode == 1) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int position = bundle.getInt("index");
				// getBoolean yields false when the key is absent, which is why the key itself is
				// checked below.
				boolean favorited = bundle.getBoolean("favorited");
				Log.d("qr","index: " + position);
				Log.d("qr","favorited: " + favorited);				
				
				HistoryAdapter adapter = (HistoryAdapter)listView.getAdapter();
				ScanResult item = adapter.getItem(position);			
				if (bundle.containsKey("favorited")) { // favorited flag exists, so process activity returned with result					
					Log.d("qr","favorited state exists");
					// A row without products has no product to star, so only the row flag and its
					// barcode record change.
					if (item.getResults().size() > 0) {
						item.getResults().get(0).setStarred(favorited);
					}					
					item.setFavorite(favorited);
					adapter.setItemFlag(item,favorited);
					// While a group is expanded, the group's flag is not written here;
					// updateFavoriteState recomputes it from the sub-rows instead.
					if (state.filteredItems == null) {
						dataStore.setFavorite(item.getBarcodeResult().getTimestamp(),favorited);
					}
					if (item.getResults().size() > 0) {
						dataStore.setProductFavorite(item.getResults().get(0).getId(),favorited);
					}	
					updateFavoriteState();
				} 
			}
		}
	}

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded group; only from the full list does it reach the parent
        // activity.
        if (state.filteredItems != null) {
            state.filteredItems = null;
            refreshAdapter();
        } else {
            getParent().onBackPressed();
        }
    }	

	@Override
    public boolean onContextItemSelected(MenuItem item) {
		final HistoryAdapter adapter = (HistoryAdapter)listView.getAdapter();	
		// The long-pressed row's position in the current adapter, which is the sub-row list while
		// a group is expanded.
		final int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		final ScanResult selected = adapter.getItem(position);
		// The barcode timestamp is the row's key in HistoryStore for rename, delete and favorite
		// writes.
		final long timestamp = selected.getBarcodeResult().getTimestamp();
	    switch (item.getItemId()) {
	    	case R.string.context_rename:
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.context_rename_message);
				final EditText txt = new EditText(this);
				builder.setView(txt);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String text = txt.getText().toString();
						// Blank or whitespace-only names are ignored, leaving the stored name
						// unchanged.
						if (text.trim().length() != 0) {
							dataStore.setDisplay(timestamp, text);
							adapter.setItemText(selected, text);
						}									
					}
				});								
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
               	 	public void onClick(DialogInterface dialog, int id) { 
                   		dialog.cancel(); 
               	 	} 
           	 	});
				AlertDialog renameDialog = builder.create();
				renameDialog.show();
	    		
	    		break;
	    	case R.string.context_delete: 
	    		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
	    		deleteDialog.setMessage(R.string.context_delete_question)
	    			.setPositiveButton(getString(android.R.string.ok),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								ResultHandler handler = ResultHandlerFactory.makeResultHandler(TabQRCodesActivity.this, selected.getBarcodeResult());			        
			        	        handler.getType();
			        	        // A row with products is removed product by product; a row without
			        	        // any is removed by its barcode timestamp.
			        	        if (selected.getResults() != null && selected.getResults().size() > 0) {
			        	        	for (ProductItem prod : selected.getResults()) {
			        	        		dataStore.deleteProduct(prod.getId());   	 
			        	        	}
			        	        } else {
			        	        	dataStore.removeFromHistory(timestamp);
			        	        }			        	        
			        	        // Marks the favorites list for reload on its next resume, since
			        	        // the deleted row may have been a favorite.
			        	        globalData.addFavorite(new VersionedState(-1,EntryAction.NEED_RELOAD));	        	        
			        	        adapter.remove(selected);		        	       
			        	        // ok... onda kad izbrises iz filtriranog svakako se treba izbrisati i iz originalne liste, a znaju se sva polja
			        	        if (state.filteredItems != null) {
			        	        	// The product is also removed from the group in state.items,
			        	        	// so the group stays in step when it is collapsed. When the
			        	        	// last sub-row goes, the whole group is dropped and the view
			        	        	// collapses; otherwise the group's favorite flag is
			        	        	// recomputed.
			        	        	ScanResult groupItem = state.items.get(state.selectedIndex);
			        	        	groupItem.getResults().remove(selected.getResults().get(0));
			        	        	if (adapter.getCount() == 0) {
			        	        		state.items.remove(state.selectedIndex);
			        	        		state.filteredItems = null;
			        	        		refreshAdapter();
			        	        	} else {
			        	        		updateFavoriteState();			        	        		
			        	        	}       	      	        		
			        	        } 
			        	        // Shows the empty message if this delete left no rows.
			        	        updateVisibility();
			        	    }
						})
					
		        		.setNegativeButton(getString(android.R.string.cancel),
		            		new DialogInterface.OnClickListener() {
		            			public void onClick(DialogInterface dialog, int id) {
		            				dialog.cancel();
		            			}
                	 		});
	    	 		AlertDialog alert = deleteDialog.create();
	    	 		alert.show();	     
	    		break;	    	 	
	    	case R.string.context_add_to_favorites:
	    		adapter.setItemFlag(selected,true);
	    		if (selected.getResults() != null) {
	    			// On the full list every product of the row is starred and each product record
	    			// written, then the row's own record.
	    			if (state.filteredItems == null) {		    				
	    				// filtered null i pak prodjes kroz sve pa postavis flag i insertujes zapis					
		    			for (ProductItem prod : selected.getResults()) {
		    				prod.setStarred(true);
		    				dataStore.setProductFavorite(prod.getId(),true);		    				
		    			}
		    			dataStore.setFavorite(timestamp,true);
	    			} else {
	    				// Here position is a sub-row position. This item only appears on the
	    				// history tab, where expandGroup keeps every product in order, so the
	    				// position also indexes the group's products.
	    				ScanResult groupItem = state.items.get(state.selectedIndex);	    				
	    				groupItem.getResults().get(position).setStarred(true);	    				
	    				dataStore.setProductFavorite(selected.getResults().get(0).getId(),true);
						updateFavoriteState();
	    			}
	    		} else {
	    			// A row with no product list is starred by its barcode timestamp alone.
	    			dataStore.setFavorite(timestamp,true);
	    		}	    		
	    		globalData.addFavorite(new VersionedState(-1,EntryAction.NEED_RELOAD));	    			    		
	    		break;	    	
	    	case R.string.context_share:
	    		ResultHandler barHandler = ResultHandlerFactory.makeResultHandler(TabQRCodesActivity.this, selected.getBarcodeResult());
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// Shares the handler's display text, not the raw barcode text.
				shareIntent.putExtra(Intent.EXTRA_TEXT, barHandler.getDisplayContents());
				startActivity(Intent.createChooser(shareIntent, getString(R.string.share_web_url)));	    		
	    		break;
	    	case R.string.context_remove_from_favorites:
	    		adapter.setItemFlag(selected,false);
	    		// Mirrors the add case, clearing the stars on the products and their records.
	    		if (selected.getResults() == null) {
	    			dataStore.setFavorite(timestamp,false);	    			
	    		} else {
	    			if (state.filteredItems == null) {		    				
	    				// filtered null i pak prodjes kroz sve pa postavis flag i insertujes zapis					
		    			for (ProductItem prod : selected.getResults()) {
		    				prod.setStarred(false);
		    				dataStore.setProductFavorite(prod.getId(),false);		    				
		    			}
		    			dataStore.setFavorite(timestamp,false);
		    			
		    			if (selected.getResults().size() == 0) { // za null product i items
	    					// With an empty product list, the scan time is passed where a product
	    					// id otherwise goes.
	    					dataStore.setProductFavorite(selected.getScanTime(),false);
	    				} else {
	    					dataStore.setProductFavorite(selected.getResults().get(0).getId(),false);
	    				}		    			
		    			
	    			} else { // filter nije null, vec prikazan subset
	    				// The sub-row holds the group's own product; on the favorites tab its position
	    				// skips the unstarred ones, so it is no index into the group.
	    				selected.getResults().get(0).setStarred(false);
	    				dataStore.setProductFavorite(selected.getResults().get(0).getId(),false);
	    				updateFavoriteState();
	    			}
	    		} 
	    		
	    		// On the favorites tab the row leaves at once and the history list is marked for
	    		// reload; on the history tab the favorites list is marked instead.
	    		if (favoritesOnly) {
	    			globalData.addItem(new VersionedState(-1, EntryAction.NEED_RELOAD));
	    			adapter.remove(selected);
	    			updateVisibility();
	    		} else {
	    			globalData.addFavorite(new VersionedState(-1, EntryAction.NEED_RELOAD));
	    		}	    				    		    		
	    		break;
	    	}
		return super.onContextItemSelected(item);
	}
	
	@Override
    protected void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    Log.d("qr","on create pozvan");
	    setContentView(R.layout.tab_qr_codes);
	    favoritesOnly = getIntent().getBooleanExtra("favorites_list", false);
	    progressBar = (ProgressBar)findViewById(R.id.pb);
	    listView = (ListView)findViewById(R.id.qrList);
	    noCodesView = findViewById(R.id.noCodes);
	    emptyLayout = (RelativeLayout)findViewById(R.id.qr_rel_layout);
	    statusText = (TextView)findViewById(R.id.statusTextTwo);
	    globalData = (GlobalData)getApplicationContext();
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The currency preference defaults to USD and is copied into GlobalData before the state
		// compares against it.
		String currentCurrency = prefs.getString("currency","USD");
		globalData.setCurrency(currentCurrency);
	    dataStore = new HistoryStore(this);
	    listView.setOnItemClickListener(this);
	    listView.setOnCreateContextMenuListener(this);	    
	    
	    // Clears this tab's own reload markers; the branch below either loads or reuses the
	    // retained items.
	    if (favoritesOnly) {
	    	globalData.getFavoriteItems().clear();
	    } else {
	    	globalData.getItems().clear();
	    }
	    
	    // Non-null only when the previous instance retained its state across a configuration
	    // change.
	    state = (ServiceState)getLastNonConfigurationInstance();
	    
	    if (state == null) {
	    	state = new ServiceState();
	    	state.attach(this);
	    	state.currency = globalData.getCurrency();
	    	// An empty adapter keeps the list valid until onServiceConnected starts the first
	    	// load.
	    	listView.setAdapter(new HistoryAdapter(this,new ArrayList<ScanResult>()));
	    	// Binds through the application context so the connection is not tied to this activity
	    	// instance. onServiceConnected starts the first load.
	    	getApplicationContext().bindService(new Intent(this, BackgroundTaskService.class),state.getConnection(), Context.BIND_AUTO_CREATE); // start za servis
	    } else {
	    	// retained state: reattach, reload only if the currency changed
	    	state.attach(this);
	    	// Only the retained value is upper-cased before it is compared with GlobalData's
	    	// currency.
	    	if (!state.currency.toUpperCase().equals(globalData.getCurrency())) {	    		
	    		state.currency = globalData.getCurrency();
	    		listView.setAdapter(new HistoryAdapter(this,new ArrayList<ScanResult>()));
	    		loadItems();
	    	} else {
	    		refreshAdapter();
	    	}	    			    	
	    }	    
	    
	    updateVisibility();
	}
		
	/**
	 * History offers add or remove by the row's favorite flag, while favorites always offers remove.
	 * Rename appears only for rows without a product list, and delete only on history. Menu item
	 * ids reuse the string resource ids that onContextItemSelected switches on.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		HistoryAdapter adapter = (HistoryAdapter)listView.getAdapter();	
		ScanResult item = adapter.getItem(info.position);
		if (!favoritesOnly) {
	    	if (item.isFavorite()) {
	    		menu.add(0,R.string.context_remove_from_favorites,0,R.string.context_remove_from_favorites);
			} else {
				menu.add(0,R.string.context_add_to_favorites,0, R.string.context_add_to_favorites);		
			} 
		} else {
			menu.add(0, R.string.context_remove_from_favorites, 0, R.string.context_remove_from_favorites);
		}		
		menu.add(0,R.string.context_share ,0,R.string.context_share);
		if (item.getResults() == null) menu.add(0,R.string.context_rename,0,R.string.context_rename);
		if (!favoritesOnly) menu.add(0,R.string.context_delete,0,R.string.context_delete);
	}	
	
	/**
	 * On a configuration change the service stays bound, since the retained state and its
	 * connection carry over to the next instance; otherwise the connection is released and the
	 * state dropped.
	 */
	@Override
    protected void onDestroy() {   
      super.onDestroy();
      if (!retainedForConfigChange) { 	
    	  getApplicationContext().unbindService(state.getConnection());
    	  state = null;
      }
    }
		
	/**
	 * Only rows flagged as searching respond. A row with no product list shows its barcode through
	 * showResult, and one with several products expands in place. Otherwise ReceiptActivity opens
	 * with request code 1, which onActivityResult handles.
	 */
	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		ScanResult item = (ScanResult)av.getItemAtPosition(position);
		if (item.isSearching()) {
			if (item.getResults() != null) {
				if (item.hasMultipleResults()) {
					expandGroup(position);
					refreshAdapter();
				} else {
					Intent intent = new Intent(this,ReceiptActivity.class);
					Bundle data = new Bundle();
					ResultHandler handler = ResultHandlerFactory.makeResultHandler(this, item.getBarcodeResult());
					data.putString("barcode",handler.getDisplayContents().toString());	
					// With no product, the receipt gets the barcode scan time, productId -1 and
					// the row's favorite flag instead.
					if (item.getResults().size() != 0) { // product postoji
						data.putLong("productId",item.getResults().get(0).getId()); // prvi je result!
					} else {
						data.putLong("barcodeId",item.getScanTime()); // product ne postoji					
						data.putLong("productId",-1);
						data.putBoolean("favorited", item.isFavorite());
					}					
					// The position lets onActivityResult find the same row in the adapter.
					data.putInt("index", position);
					intent.putExtras(data);
					startActivityForResult(intent,1);
				}							
			} else {				
				showResult(this, item.getBarcodeResult());
			}
		}
	}
	
	@Override
    protected void onResume() {        
        super.onResume();
        // Each resume collapses any expanded group back to the full list; items is null until the
        // first load finishes.
        state.filteredItems = null;
        if (state.items != null) refreshAdapter();		
        Log.d("qr","on resume pozvan");	
		
	    globalData = (GlobalData)getApplicationContext();
	    // A currency change since the last load reloads everything; unlike the check in onCreate,
	    // neither side is upper-cased here.
	    if (!state.currency.equals(globalData.getCurrency())) {
	    	Log.d("qrs","drugi currency");
	    	state.currency = globalData.getCurrency();
	    	listView.setAdapter(new HistoryAdapter(this,new ArrayList<ScanResult>()));
	    	loadItems();
	    } else {
	    	boolean needReload = false;
	    	// Only the first marker in this tab's list is checked; if it is NEED_RELOAD, the list
	    	// is cleared and the items reload. For example, a delete on the history tab posts to
	    	// the favorites list, so the favorites tab reloads on its next resume.
	    	if (!favoritesOnly) {
	    		if (globalData.getItems().size() != 0) {
	    			if (globalData.getItems().get(0).getState() == EntryAction.NEED_RELOAD) {
	    				globalData.getItems().clear();
	    				needReload = true;
	    			}
	    		}	    		
	    	} else {
	    		if (globalData.getFavoriteItems().size() != 0) {
	    			if (globalData.getFavoriteItems().get(0).getState() == EntryAction.NEED_RELOAD) {
	    				globalData.getFavoriteItems().clear();
	    				needReload = true;
	    			}
	    		}	    		
	    	}    	
	    	if (needReload) {
	    		Log.d("qrs","reload needed");
	    		listView.setAdapter(new HistoryAdapter(this,new ArrayList<ScanResult>()));
	    		loadItems();
	    	}
	    }
	}
					
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Tells onDestroy to keep the service bound, as the state goes to the next instance.
		retainedForConfigChange = true;
		return (state);
	}
	
	/**
	 * Outlives configuration changes, holding the loaded rows and the view mode and receiving the
	 * service's task results.
	 */
	static class ServiceState extends ServiceClient<TabQRCodesActivity> implements TaskListener {
		/**
		 * Rows as last loaded by the service; null before the first type 0 result.
		 */
		private List<ScanResult> items;
		/**
		 * Non-null only while a group is expanded, holding one sub-row per product.
		 */
		private List<ScanResult> filteredItems;
		public boolean loading = false;
		/**
		 * The currency the items were loaded with, compared on create and on resume to decide
		 * whether to reload.
		 */
		public String currency = "";
		/**
		 * Index in items of the expanded group, or -1 before any expansion.
		 */
		private int selectedIndex = -1;
		
		@Override
		protected void onServiceDisconnected() { 		
		}

		@Override
		protected void onServiceConnected() {
			Log.d("servis","SERVIS KONEKTOVAN");
			// The first load waits for the binding, since loadItems calls the service through this
			// state.
			activity.loadItems();
		}
		
		@Override
		public void onTaskFailed(TaskResult event) {
		}

		@Override
		public void onError(Exception exception) {
		}

		@Override
		public void onTaskResult(TaskResult result) {
			switch (result.getType()) {
				case 0: // history items loaded
					loading = false;
					items = (ArrayList<ScanResult>) result.get("items");
					activity.refreshAdapter();
					activity.updateVisibility();
					break;
				case 1: // product search finished
					ScanResult item = (ScanResult) result.get("item");
					ArrayList<ProductItem> products = (ArrayList<ProductItem>) result.get("products");						
					final HistoryAdapter adapter = (HistoryAdapter)activity.listView.getAdapter();
					
					// Results for a row that is no longer in the current adapter, such as a
					// deleted row or one from before a collapse, are dropped.
					if (adapter.getPosition(item) != -1) { // ako item/group nije izbacen u adapteru	
						// An empty search marks the row incomplete. The toast shows only if the
						// row was complete before, so a repeated empty search stays silent.
						if (products.size() == 0) { 
							if (item.isComplete()) {
								Toast.makeText(activity, R.string.no_results, Toast.LENGTH_SHORT).show();
							}								
							item.setComplete(false);
							item.setSearching(true);
							item.setResults(products);
							adapter.notifyDataSetChanged();								
						} else {																				
							item.setResults(products);
							item.setComplete(true);
							item.setSearching(true);
							item.setBarcodeResult(item.getBarcodeResult());
							adapter.notifyDataSetChanged();
						}						
					}					
					break;				
			}				
		}
	}
}

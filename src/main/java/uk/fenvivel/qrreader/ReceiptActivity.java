/*
 * Shows one scanned code as a receipt-style list of search offers and keeps it in step with a
 * background service. onCreate reads index, productId, barcode and favorited from the intent
 * extras. It then either creates a ReceiptServiceHandler and binds BackgroundTaskService, or,
 * after a configuration change, reattaches the retained handler and rebuilds the list from its
 * saved ProductList. Once the service connects, loadData either asks the service for the stored
 * product by id or builds a local list from the barcode. Service results return through
 * onTaskResult, which appends the search offers via populateItems and installs a new
 * PaperReceiptAdapter. The adapter's receipt is the shared state that the favourite button,
 * reload, back navigation and URL building all read, and the handler's loading flag decides which
 * views are shown.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.zxing.client.android.b.HistoryStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import uk.fenvivel.qrreader.adapter.PaperReceiptAdapter;
import uk.fenvivel.qrreader.model.PriceSource;
import uk.fenvivel.qrreader.model.ProductItem;
import uk.fenvivel.qrreader.model.ProductList;
import uk.fenvivel.qrreader.model.ProductOffer;
import uk.fenvivel.qrreader.parser.CodeClassifier;
import uk.fenvivel.qrreader.parser.VersionedState;
import uk.fenvivel.qrreader.service.BackgroundTaskService;
import uk.fenvivel.qrreader.service.ServiceClient;
import uk.fenvivel.qrreader.service.TaskListener;
import uk.fenvivel.qrreader.service.TaskResult;
import uk.fenvivel.qrreader.task.ProductRefreshTask;

public class ReceiptActivity extends Activity {
	ImageButton favoriteButton;
	ImageButton reloadButton;

	ImageView dummyView;

	ProgressBar progressBar;

	/**
	 * Position supplied by the caller; it is handed back unchanged in the result that
	 * onBackPressed sets.
	 */
	int index;
	boolean favorited;

	private GlobalData globalData;

	/**
	 * Becomes true when the handler is handed over for a configuration change; onDestroy then
	 * leaves the service bound so the next instance can keep using the connection.
	 */
	boolean retained = false;

	ReceiptServiceHandler serviceHandler = null;

	ListView receiptList = null;

	String currency = "";
	String	barcode = "";
	/**
	 * -1 means there is no stored product: loadData then builds a local list from barcode, and
	 * reload looks the barcode up instead of sending the receipt.
	 */
	long productId = -1;

	/**
	 * Used only by the favourite button, to persist the starred flag by product id.
	 */
	HistoryStore favoritesDb;

	private SharedPreferences preferences;

	/**
	 * Outlives a configuration change: onRetainNonConfigurationInstance returns it and the next
	 * onCreate attaches it to the new activity, so service callbacks reach whichever instance is
	 * current.
	 */
	static class ReceiptServiceHandler extends ServiceClient<ReceiptActivity> implements TaskListener {
		/**
		 * Holds a receipt while it is handed across a configuration change; onCreate reads it and
		 * then clears it.
		 */
		private ProductList product;

		public String currency = "";
		/**
		 * True while a request is outstanding; updateVisibility shows the progress bar in place of
		 * the buttons and list while it is set.
		 */
		public boolean loading = false;
		public String	barcode = "";

		public ReceiptServiceHandler() {
		}

		@Override
		protected void onServiceConnected() {
			Log.d("servis", "SERVIS KONEKTOVAN");
			activity.loadData();
		}

		@Override
		protected void onServiceDisconnected() {
		}

		@Override
		public void onTaskResult(TaskResult result) {
			// Type 1 carries a list under "products" and only its first element is shown; types 2
			// and 3 carry one ProductList under "item". Any other type leaves the adapter alone
			// but still clears loading below.
			switch(result.getType()) {
				case 1: {
					ArrayList<ProductItem> data = (ArrayList<ProductItem>) result.get("products");

					if (data != null && data.size() > 0) {
						ProductItem item = data.get(0);

						// The barcode is set before populateItems because CodeClassifier.classify
						// reads getCode to choose the code-specific sources.
						ProductList favorite = ProductRefreshTask.toItem(item);
						favorite.setCode(barcode);
						favorite.groupDuplicateProducts();

						ReceiptActivity.populateItems(favorite);

						PaperReceiptAdapter adapter = new PaperReceiptAdapter(favorite);
						adapter.initFonts(activity);

						activity.receiptList.setAdapter(adapter);

						// Storing the id makes a later reload send the whole receipt instead of
						// the barcode.
						activity.productId = favorite.getId();
					}
					break;
				}

				case 2: {
					ProductList item = (ProductList) result.get("item");
					if (item != null) {
						item.setCode(barcode);
						item.groupDuplicateProducts();

						ReceiptActivity.populateItems(item);

						PaperReceiptAdapter adapter = new PaperReceiptAdapter(item);
						adapter.initFonts(activity);

						activity.receiptList.setAdapter(adapter);
					}
					break;
				}

				case 3: {
					ProductList item = (ProductList) result.get("item");
					if (item != null) {
						item.setCode(barcode);
						item.groupDuplicateProducts();

						ReceiptActivity.populateItems(item);

						PaperReceiptAdapter adapter = new PaperReceiptAdapter(item);
						adapter.initFonts(activity);

						activity.receiptList.setAdapter(adapter);
					}
					break;
				}
			}

			// Runs for every result type, so the spinner is hidden even when no data came back.
			loading = false;

			activity.updateVisibility();
			activity.updateFavoriteIcon();
		}

		@Override
		public void onTaskFailed(TaskResult result) {
			// A failure keeps whatever adapter is showing and only hides the progress bar.
			loading = false;
			activity.updateVisibility();
		}

		@Override
		public void onError(Exception ex) {
			loading = false;
			activity.updateVisibility();
		}

		/**
		 * Builds a placeholder list locally with no service call. The starred flag comes from the
		 * "favorited" extra so the star matches the list screen.
		 */
		public void loadBarcode(String code) {
			// Kept so later service results for this code receive the same code through setCode.
			barcode = code;

			product = new ProductList(code);
			product.setEnabled(false);
			product.setCode(code);
			product.setStarred(activity.favorited);
			product.groupDuplicateProducts();

			// The placeholder list gets the same search offers as a service result, so rows can be
			// opened without any network call.
			ReceiptActivity.populateItems(product);

			PaperReceiptAdapter adapter = new PaperReceiptAdapter(product);
			adapter.initFonts(activity);

			activity.receiptList.setAdapter(adapter);

			// No request runs on this path, so loading is cleared at once.
			loading = false;

			activity.updateVisibility();
			activity.updateFavoriteIcon();
		}
	}

	/**
	 * Appends search entries with empty URLs, and buildSearchUrl works out the real address on
	 * click. It always adds, so calling it twice on one list duplicates the entries. The code's kind
	 * (CodeClassifier.classify) picks the extra sources. Example: GB locale with an ISBN appends
	 * seven entries. A code of no kind adds no extra source.
	 */
	public static void populateItems(ProductList product) {
		// These four general sources are added for every code, whatever its kind.
		product.getProducts().add(new ProductOffer(PriceSource.AMAZON, ""));
		product.getProducts().add(new ProductOffer(PriceSource.GOOGLE, ""));
		product.getProducts().add(new ProductOffer(PriceSource.GOOGLE_SHOPPING, ""));
		product.getProducts().add(new ProductOffer(PriceSource.WAL_MART, ""));

		// The device locale, not the currency setting, decides this source; with a non-GB locale
		// only the four general entries come before the code-specific ones.
		if (Locale.getDefault().getCountry().equals("GB")) {
			product.getProducts().add(new ProductOffer(PriceSource.THE_FIND, ""));
		}

		switch (CodeClassifier.classify(product.getCode())) {
			case CodeClassifier.ISBN: {
				product.getProducts().add(new ProductOffer(PriceSource.ISBND, ""));
				product.getProducts().add(new ProductOffer(PriceSource.LIBRARY_THING, ""));
				break;
			}

			case CodeClassifier.GTIN: {
				product.getProducts().add(new ProductOffer(PriceSource.INTERNET_UPC_DATABASE, ""));
				break;
			}

			case CodeClassifier.UPS: {
				product.getProducts().add(new ProductOffer(PriceSource.TRACK_UPC, ""));
				break;
			}

			case CodeClassifier.FEDEX: {
				product.getProducts().add(new ProductOffer(PriceSource.TRACK_FEDEX, ""));
				break;
			}
		}
	}

	/**
	 * Buttons, list and spinner switch together, so a half-loaded list is never shown; INVISIBLE
	 * keeps the space each view takes in the layout.
	 */
	public void updateVisibility() {
		favoriteButton.setVisibility(serviceHandler.loading ? View.INVISIBLE : View.VISIBLE);
		reloadButton.setVisibility(serviceHandler.loading ? View.INVISIBLE : View.VISIBLE);
		receiptList.setVisibility(serviceHandler.loading ? View.INVISIBLE : View.VISIBLE);
		progressBar.setVisibility(serviceHandler.loading ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * With no stored product the service looks the barcode up; otherwise it refreshes the receipt
	 * now in the adapter. Either way the result arrives in onTaskResult, which clears loading.
	 */
	public void reload() {
		serviceHandler.loading = true;

		updateVisibility();

		if (productId == -1) {
			serviceHandler.getService().execute(serviceHandler, getApplicationContext(), barcode, null, true);
		} else {
			serviceHandler.getService().execute(serviceHandler, getApplicationContext(), ((PaperReceiptAdapter) receiptList.getAdapter()).getReceipt());
		}
	}

	/**
	 * An empty adapter replaces the old one first, so nothing stale shows while the request runs.
	 * loadBarcode finishes synchronously and clears loading itself.
	 */
	public void loadData() {
		serviceHandler.loading = true;

		updateVisibility();

		receiptList.setAdapter(new PaperReceiptAdapter());

		if (productId != -1) {
			serviceHandler.getService().execute(serviceHandler, getApplicationContext(), productId);
		} else {
			serviceHandler.loadBarcode(barcode);
		}
	}


	/**
	 * Null, empty and whitespace-only strings all count as blank; buildSearchUrl then falls back
	 * from the title to the code.
	 */
	private boolean isBlank(String string) {
		return(string == null || string.trim().length() == 0);
	}

	@Override
	public void onBackPressed() {
		// Returns the favourite state and index to the caller with result code 1. If the adapter
		// has no receipt, only the index is sent.
		ProductList product = ((PaperReceiptAdapter) receiptList.getAdapter()).getReceipt();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		if (product != null) {
			bundle.putBoolean("favorited", product.isStarred());
		}

		bundle.putInt("index", index);

		intent.putExtras(bundle);

		setResult(1, intent);

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.receipt_view);

		receiptList = (ListView) findViewById(R.id.receiptList);
		favoriteButton = (ImageButton) findViewById(R.id.btnFavorite);
		reloadButton = (ImageButton) findViewById(R.id.btnReload);
		dummyView = (ImageView) findViewById(R.id.dummy);
		progressBar = (ProgressBar) findViewById(R.id.progressCircle);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		currency = preferences.getString("currency", "");

		favoritesDb = new HistoryStore(this);

      /* Bundle */
		Bundle bundle = getIntent().getExtras();

		// Without extras, productId stays -1 and barcode stays empty.
		if (bundle != null) {
			index = bundle.getInt("index");
			productId = bundle.getLong("productId");
			barcode = bundle.getString("barcode");
			favorited = bundle.getBoolean("favorited", false);
		}

		setupListeners();

		globalData = (GlobalData) getApplicationContext();

		// A non-null handler means this instance replaces one destroyed by a configuration change,
		// and the service is already bound, so it is not bound again.
		serviceHandler = (ReceiptServiceHandler) getLastNonConfigurationInstance();

		if (serviceHandler == null) {
			serviceHandler = new ReceiptServiceHandler();
			serviceHandler.attach(this);
			serviceHandler.currency = globalData.getCurrency();
			serviceHandler.barcode = barcode;

			PaperReceiptAdapter adapter = new PaperReceiptAdapter();
			adapter.initFonts(this);

			receiptList.setAdapter(adapter);

			// Bound on the application context, so the binding is not tied to this activity
			// instance; onServiceConnected then calls loadData.
			getApplicationContext().bindService(new Intent(this, BackgroundTaskService.class), serviceHandler.getConnection(), Context.BIND_AUTO_CREATE);

			updateVisibility();

			updateFavoriteIcon();
		} else {
			serviceHandler.attach(this);

			// Rebuilds the list from the receipt saved in onRetainNonConfigurationInstance; the
			// field is then cleared so the handler stops holding it.
			PaperReceiptAdapter adapter = new PaperReceiptAdapter(serviceHandler.product);
			adapter.initFonts(this);

			receiptList.setAdapter(adapter);

			serviceHandler.product = null;

			updateVisibility();
			updateFavoriteIcon();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A retained handler keeps its connection for the next instance, so the service is unbound
		// only when no handover took place.
		if (!retained) {
			getApplicationContext().unbindService(serviceHandler.getConnection());
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The framework calls this before onDestroy during a configuration change, so the flag is
		// already set when onDestroy checks it.
		retained = true;

		serviceHandler.product = ((PaperReceiptAdapter) receiptList.getAdapter()).getReceipt();

		return(serviceHandler);
	}

	/**
	 * Offers are stored with empty URLs, so each address is built here from the current receipt.
	 * Text searches use the title, or the code when the title is blank, form-encoded as UTF-8: a
	 * title of "red mug" becomes "red+mug". Code lookup and tracking use the raw code. Any other
	 * source falls back to the offer's own URL.
	 */
	private String buildSearchUrl(ProductOffer item) {
		ProductList product = ((PaperReceiptAdapter) receiptList.getAdapter()).getReceipt();
		String url;

		String searchTerm = (!isBlank(product.getTitle())) ? product.getTitle() : product.getCode();

		try {
			// If encoding throws, searchTerm keeps its unencoded text.
			searchTerm = URLEncoder.encode(searchTerm, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		switch (item.getApi()) {
			case CIAO: {
				url = "http://www.ciao.co.uk/sr/q-" + searchTerm;
				break;
			}

			case GOOGLE: {
				url = "http://www.google.com/m?q=" + searchTerm;
				break;
			}

			case GOOGLE_SHOPPING: {
				url = "http://www.google.com/search?&tbm=shop&q=" + searchTerm + "&cad=h";
				break;
			}

			case AMAZON:
				url = "http://www.amazon.com/gp/aw/s/ref=is_box_?k=" + searchTerm + "&x=0&y=0";

				break;

			case WAL_MART: {
				url = "http://mobile.walmart.com/m/phoenix#search/" + searchTerm;
				break;
			}

			case THE_FIND: {
				url = "http://www.thefind.com/search?query=" + searchTerm;
				break;
			}
			case ISBND: {
				url= "http://www.isbndb.com/search-all.htm?kw=" + searchTerm;
				break;}

			case LIBRARY_THING:{
				url= "http://www.librarything.com/search_works.php?q=" + searchTerm;

				break;}

			case INTERNET_UPC_DATABASE:
				// The code goes in unencoded here, unlike the text searches above.
				url = "http://www.upcdatabase.com/item.asp?upc=" + product.getCode();
				break;
			case TRACK_UPC:
				url = "http://wwwapps.ups.com/etracking/tracking.cgi?TypeOfInquiryNumber=T&InquiryNumber1=" +product.getCode();
				break;
			case TRACK_FEDEX:
				url = "http://www.fedex.com/Tracking?tracknumbers=" +product.getCode();
				break;

			default:
				url = item.getUrl();
				break;
		}
		return (url);
	}

	private void setupListeners() {
		receiptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only ProductOffer rows react. A URL containing the marker string checked below
				// shows an error toast, a selected offer toggles its group, and any other offer
				// opens BrowserActivity with the built URL.
				Object item = receiptList.getAdapter().getItem(position);

				if (item instanceof ProductOffer) {
					Intent browserIntent = new Intent(ReceiptActivity.this, BrowserActivity.class);

					// buildSearchUrl runs once for this check and again for the extra; both calls
					// read the same receipt, so they give the same URL.
					if (buildSearchUrl((ProductOffer) item).toString().toLowerCase().contains("skimlink")) {
						Toast.makeText(ReceiptActivity.this, R.string.error_loading, Toast.LENGTH_SHORT).show();
					} else if (((ProductOffer) item).isSelected()) {
						((PaperReceiptAdapter) receiptList.getAdapter()).toggleGroup((ProductOffer) item, position);
					} else {
						browserIntent.putExtra("browser_url", buildSearchUrl((ProductOffer) item));
						browserIntent.putExtra("qr_timestamp", "");

						startActivity(browserIntent);
					}
				}
			}
		});

		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ProductList product = ((PaperReceiptAdapter) receiptList.getAdapter()).getReceipt();
				// The starred flag is the favourite state. The change is stored, then both
				// the scan list and the favourites list are marked for reload.
				product.setStarred(!product.isStarred());

				favoritesDb.setProductFavorite(product.getId(), product.isStarred());

				updateFavoriteIcon();

				globalData.addItem(new VersionedState(product.getId(), GlobalData.EntryAction.NEED_RELOAD));
				globalData.addFavorite(new VersionedState(product.getId(), GlobalData.EntryAction.NEED_RELOAD));
			}
		});


		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reload();
			}
		});
	}

	/**
	 * A missing receipt shows the inactive icon, so this can run before any data has loaded.
	 */
	private void updateFavoriteIcon() {
		ProductList product = ((PaperReceiptAdapter) receiptList.getAdapter()).getReceipt();
		int resource = ((product != null && product.isStarred()) ? R.drawable.favorite_active : R.drawable.favorite_inactive);

		favoriteButton.setImageResource(resource);
	}
}

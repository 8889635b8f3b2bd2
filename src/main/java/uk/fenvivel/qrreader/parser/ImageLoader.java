/*
 * Loads images from URLs into list-row views in the background, using a two-level cache and
 * guarding against rows that were reused for another URL. load is the entry point: it records
 * which URL each ImageView now shows, then either serves a cached bitmap at once or shows the
 * spinner and hands off to displayAsync. Downloads run on a five-thread pool, and results return
 * through a Handler to the thread that called load. A strong LRU cache of up to 20 bitmaps spills
 * evicted entries into a soft-reference cache that the garbage collector may empty. The enum holds
 * one shared instance.
 */
package uk.fenvivel.qrreader.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum ImageLoader {

	INSTANCE;

	/**
	 * Latest URL requested for each view; a download result is shown only while the view's entry
	 * still equals the holder's URL. Weak keys let discarded views drop out of the map.
	 */
	private Map<ImageView, String> urlsByView = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private static final ConcurrentHashMap<String,SoftReference<Bitmap>> bitmapCache =
			new ConcurrentHashMap<String,SoftReference<Bitmap>>(10);

	/**
	 * The third constructor argument true makes iteration follow access order, so the eldest entry
	 * is the least recently used one. A failed download is stored here as null, and lookups treat
	 * that as a miss.
	 */
	private final LinkedHashMap<String, Bitmap> memoryCache =
			new LinkedHashMap<String, Bitmap>(10, 0.75f, true) {

		@Override protected boolean removeEldestEntry(Map.Entry<String,Bitmap> eldest) 
		{
			// Eviction starts when a 21st entry is added, keeping 20. Null entries from failed
			// downloads are dropped without entering the soft cache.
			if (size() > 20){

				// A row may still show the evicted bitmap, so it is not recycled; it moves to the
				// soft cache, which lets it go once nothing uses it.
				if (eldest.getValue() != null) {
					bitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				}

				return true;
			}
			else
				return false;
		}
	};

	private final Handler handler = new Handler();

	@SuppressWarnings("unused")
	private final Runnable clearTask = new Runnable() {
		@Override 
		public void run() { clearCache(); }
	};

	/**
	 * At most five downloads run at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(5);

	/**
	 * Fetches and decodes the URL and always records the outcome in memoryCache, storing null when
	 * any exception is thrown during fetch or decode.
	 */
	private Bitmap downloadBitmap(String url, int scaleWidth, int scaleHeight) {

		Bitmap retVal = null;

		try {

			Rect rect = new Rect();
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Purgeable, input-shareable decoding lets the system free the pixel memory and decode
			// again on demand, on platforms that honour these options.
			o.inPurgeable = true;
			o.inInputShareable = true;

			InputStream is = (InputStream) new URL(url).getContent();
			try {
				retVal = BitmapFactory.decodeStream(is, rect, o);
			} finally {
				is.close();
			}

			Log.d("myapp", "download w: " + retVal.getWidth());
			Log.d("myapp", "download h: " + retVal.getHeight());

			// Access is synchronized because LinkedHashMap is not thread-safe and both pool
			// threads and the caller's thread touch it.
			synchronized (memoryCache) {
				memoryCache.put(url, retVal);
			}

		} catch (Exception ex) {

			synchronized (memoryCache) {
				memoryCache.put(url, null); //store null on failure
				retVal = null;
			}
		}

		return retVal;
	}

	/**
	 * Checks the strong cache first and then the soft cache. A soft reference whose bitmap was
	 * collected is removed, so the next call skips it. A soft hit is returned without being moved
	 * back into the strong cache.
	 */
	public Bitmap getCachedBitmap(final String url) {
		synchronized (memoryCache) {
			final Bitmap cachedBitmap = memoryCache.get(url);

			if (cachedBitmap != null){
				// Removing and re-adding the entry puts it at the most recently used end of the
				// LRU order.
				memoryCache.remove(url);
				memoryCache.put(url, cachedBitmap);
				return cachedBitmap;	
			}
		}

		final SoftReference<Bitmap> softBitmap = bitmapCache.get(url);
		if (softBitmap != null) {
			final Bitmap cachedBitmap = softBitmap.get(); 
			if (cachedBitmap != null) { return cachedBitmap; }
			else                      { bitmapCache.remove(url); }
		}
		return null;
	}

	public void clearCache() {
		memoryCache.clear();
		bitmapCache.clear();
	}

	public void displayAsync(final String url, final ImageHolder holder, final int scaleWidth, final int scaleHeight){

		// new Handler() binds to the calling thread's Looper, so displayAsync must be called from
		// the UI thread for handleMessage to be allowed to touch the views.
		final Handler uiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {

				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.imageView.setVisibility(View.VISIBLE);

				Log.d("qr", "-------- MESSAGE SENT " + url);

				if (msg.obj != null) {

					Bitmap theBitmapRef = (Bitmap) msg.obj;

					// A bitmap at least as large as the target in both directions is cropped to
					// fill the view; a smaller one is centred without being enlarged. With the
					// default 0 by 0 target every bitmap is cropped.
					if (theBitmapRef.getWidth() >= holder.targetWidth && theBitmapRef.getHeight() >= holder.targetHeight) {
						holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else {
						holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}

					holder.imageView.setImageBitmap(theBitmapRef);

				} else {
					// On failure the image view is still made visible but keeps whatever bitmap it
					// already had; only the placeholder is hidden.
					if (holder.placeholder != null) {
						holder.placeholder.setVisibility(View.GONE);
					}
					Log.d("qr", "fail " + url);
				}
			}
		};

		executor.submit(new Runnable() {
			@Override public void run() {
				// Staleness is checked before downloading to skip rows that were already rebound,
				// and again afterwards because the row may have been reused during the download. A
				// stale result is dropped here but is still cached by downloadBitmap.
				if(isStale(holder)){ return; }

				Bitmap theImage = downloadBitmap(url, scaleWidth, scaleHeight);

				Message msg = new Message();
				msg.obj = theImage;

				if (isStale(holder)) {
					return;
				} else {
					uiHandler.sendMessage(msg);
				}
			}
		});
	}

	boolean isStale(final ImageHolder holder){
		final String boundUrl = urlsByView.get(holder.imageView);
		// Stale when the view now maps to a different URL or to none.
		return boundUrl == null || !boundUrl.equals(holder.url); //new URL - load a fresh one, cancel this one
	}

	public void load(final String url, final ImageHolder holder, final int targetWidth, final int targetHeight){

		Bitmap theBitmap = getCachedBitmap(url);

		Log.d("myapp", "URL requested: " + url);

		// The binding is updated before anything else, so a pending task for this view's previous
		// URL sees itself as stale.
		urlsByView.put(holder.imageView, url);
		holder.url = url;

		// The scale choice here uses holder.targetWidth and holder.targetHeight, not the
		// targetWidth and targetHeight parameters, which are only forwarded to displayAsync.
		if (theBitmap != null) {

			//already cached
			if (theBitmap.getWidth() >= holder.targetWidth && theBitmap.getHeight() >= holder.targetHeight) {
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}

			if(theBitmap!=null){
				holder.imageView.setImageBitmap(theBitmap);
			}

			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);

		} else { //Bitmap not yet available

			//start busy spinner
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.INVISIBLE);

			displayAsync(url, holder, targetWidth, targetHeight);
		}
	}

	/**
	 * Per-row view references, plus the URL and target size used for staleness and scaling. url
	 * starts empty and the target size starts at 0 by 0.
	 */
	public static class ImageHolder{
		public ProgressBar progressBar;
		public ImageView imageView;
    /**
     * Optional; it is hidden when a load fails.
     */
    public View placeholder = null;
    public int targetWidth = 0;
    public int targetHeight = 0;
    public String url = "";
  }
}

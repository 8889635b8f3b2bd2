/*
 * Bound service with one method per task kind. Each method builds the task with the caller's
 * listener and context and starts it at once. Clients get the service through
 * LocalBinder.getService after binding. Calls are therefore plain in-process method calls, and
 * outcomes come back through each task's listener.
 */
package uk.fenvivel.qrreader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import uk.fenvivel.qrreader.model.ProductList;
import uk.fenvivel.qrreader.model.ScanResult;
import uk.fenvivel.qrreader.task.HistoryLoadTask;
import uk.fenvivel.qrreader.task.ProductDownloadTask;
import uk.fenvivel.qrreader.task.ProductLoadTask;
import uk.fenvivel.qrreader.task.ProductRefreshTask;

/**
 * Bound service that runs the history and product tasks off the main thread.
 */
public class BackgroundTaskService extends Service {

	public class LocalBinder extends Binder {
		public BackgroundTaskService getService() {
			return BackgroundTaskService.this;
		}
	}

	/**
	 * A single binder serves every bind, so all clients reach the same service instance.
	 */
	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void loadItems(TaskListener listener, Context context, boolean favoritesOnly) {
		run(new HistoryLoadTask(listener, context, favoritesOnly));
	}

	/**
	 * The execute overloads differ only in their parameters: a barcode download, a product
	 * refresh, or a load by product id.
	 */
	public void execute(TaskListener listener, Context context, String barcode, ScanResult item, boolean skipEmpty) {
		run(new ProductDownloadTask(listener, context, barcode, item, skipEmpty));
	}

	public void execute(TaskListener listener, Context context, ProductList product) {
		run(new ProductRefreshTask(listener, context, product));
	}

	public void execute(TaskListener listener, Context context, long productId) {
		run(new ProductLoadTask(listener, context, productId));
	}

	// The tasks cast their parameters to Void[], so they are started with one.
	private void run(BackgroundTask task) {
		task.execute((Object[]) new Void[0]);
	}
}

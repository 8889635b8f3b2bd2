/*
 * Holds the ServiceConnection to BackgroundTaskService for an activity of type A. It keeps the
 * service reference and passes connect and disconnect on to subclasses through the two abstract
 * hooks.
 */
package uk.fenvivel.qrreader.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds an activity to BackgroundTaskService. The client may outlive one activity instance: attach
 * hands it to the next one, and the same connection serves the bind and the unbind.
 */
public abstract class ServiceClient<A extends Activity> {
	protected A activity;
	/**
	 * Null until connected and again after a disconnect, so callers must check getService before
	 * using it.
	 */
	private BackgroundTaskService service;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast to LocalBinder only works when the bound service runs in this process.
			service = ((BackgroundTaskService.LocalBinder) binder).getService();
			ServiceClient.this.onServiceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
			ServiceClient.this.onServiceDisconnected();
		}
	};

	public void attach(A activity) {
		this.activity = activity;
	}

	public ServiceConnection getConnection() {
		return connection;
	}

	public BackgroundTaskService getService() {
		return service;
	}

	protected abstract void onServiceConnected();

	protected abstract void onServiceDisconnected();
}

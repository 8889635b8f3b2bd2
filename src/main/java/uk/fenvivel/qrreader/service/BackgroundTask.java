/*
 * Base for the service's AsyncTasks. The subclass's work runs off the main thread, and
 * onPostExecute, on the main thread, routes its return value to the listener.
 */
package uk.fenvivel.qrreader.service;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A task run by BackgroundTaskService. Subclasses do their work in doInBackground; a TaskResult
 * goes to the listener's onTaskResult, anything else (a task gives null when it has nothing to
 * report) to onTaskFailed.
 */
public abstract class BackgroundTask extends AsyncTask<Object, Object, Object> {
	private final TaskListener listener;
	protected Context context;

	public BackgroundTask(TaskListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof TaskResult) {
			listener.onTaskResult((TaskResult) result);
		} else {
			// onTaskFailed is always called with null here, so the listener gets no detail of the
			// failure.
			listener.onTaskFailed(null);
		}
	}
}

/*
 * Callbacks through which a BackgroundTask reports success, failure or an exception to its caller.
 */
package uk.fenvivel.qrreader.service;

/**
 * Receives the outcome of a BackgroundTask on the main thread.
 */
public interface TaskListener {
	public void onTaskResult(TaskResult result);

	public void onTaskFailed(TaskResult result);

	public void onError(Exception exception);
}

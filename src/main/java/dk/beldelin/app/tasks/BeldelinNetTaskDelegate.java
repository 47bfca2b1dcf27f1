/*
 * Receives a request's data on success, or its caught exception on failure.
 */
package dk.beldelin.app.tasks;

import dk.beldelin.app.net.BeldelinRequest;

public interface BeldelinNetTaskDelegate<T>
{
	void onRequestFinished(BeldelinRequest<T> request, T data);
	void onRequestFailed(BeldelinRequest<T> request, Exception e);
}

/*
 * Runs a BeldelinRequest off the main thread and reports its outcome to a delegate on the main
 * thread. doInBackground stores any thrown exception in mException and returns null. onPostExecute
 * then delivers result.data on success or the stored exception on failure, and delivers nothing
 * when the task was cancelled.
 */
package dk.beldelin.app.tasks;

import android.os.AsyncTask;

import dk.beldelin.app.model.dto.common.ApiResponse;
import dk.beldelin.app.net.BeldelinRequest;

import java.lang.ref.WeakReference;

public class BeldelinNetTask<T> extends AsyncTask<Void, Void, ApiResponse<T>>
{
	public static final String TAG = BeldelinNetTask.class.getSimpleName();

	public Exception mException;
	/**
	 * Held weakly so a pending task does not keep the delegate alive; if the delegate has been
	 * collected, the outcome is dropped.
	 */
	public WeakReference<BeldelinNetTaskDelegate<T>> mDelegateRef;
	public BeldelinRequest<T> mRequest;

	public BeldelinNetTask(BeldelinRequest<T> request, BeldelinNetTaskDelegate<T> delegate)
	{
		mRequest = request;
		mDelegateRef = new WeakReference<BeldelinNetTaskDelegate<T>>(delegate);
	}

	@Override
	public ApiResponse<T> doInBackground(Void... params)
	{
		try
		{
			return mRequest.performRequest();
		}
		catch (Exception e)
		{
			mException = e;

			return null;
		}
	}

	@Override
	public void onPostExecute(ApiResponse<T> result)
	{
		super.onPostExecute(result);

		if (isCancelled())
		{
			mRequest.getClass().getName();
		}
		else
		{
			BeldelinNetTaskDelegate<T> delegate = mDelegateRef.get();
			if (delegate != null)
			{
				// A null result also comes from performRequest returning null without throwing,
				// and the delegate then receives a null exception.
				if (result != null)
				{
					delegate.onRequestFinished(mRequest, result.data);
				}
				else
				{
					delegate.onRequestFailed(mRequest, mException);
				}
			}
		}
	}
}

// Stands in for basic-http-client's Android part, com.turbomanage.httpclient.android.AndroidHttpClient:
// the served AsyncHttpClient (http-client-java) whose requests run on a background thread and whose
// callbacks are delivered on the main looper's thread, as the Android version's AsyncTask does.
package com.turbomanage.httpclient.android;

import android.os.Handler;
import android.os.Looper;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.AsyncRequestExecutorFactory;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpRequestException;
import com.turbomanage.httpclient.HttpResponse;

public class AndroidHttpClient extends AsyncHttpClient {

	public AndroidHttpClient(String baseUrl) {
		super(new AsyncRequestExecutorFactory() {
			public AsyncRequestExecutor getAsyncRequestExecutor(AsyncHttpClient client, AsyncCallback callback) {
				return new BackgroundRequest(client, callback);
			}
		}, baseUrl);
	}

	private static final class BackgroundRequest implements AsyncRequestExecutor {
		private final AsyncHttpClient client;
		private final AsyncCallback callback;
		private final Handler handler = new Handler(Looper.getMainLooper());

		BackgroundRequest(AsyncHttpClient client, AsyncCallback callback) {
			this.client = client;
			this.callback = callback;
		}

		public void execute(final HttpRequest request) {
			// Each request gets a new thread of its own, where the library runs it as an
			// AsyncTask; results and errors still reach the callback on the main thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						final HttpResponse response = client.tryMany(request);
						handler.post(new Runnable() {
							public void run() {
								callback.onComplete(response);
							}
						});
					} catch (final HttpRequestException e) {
						handler.post(new Runnable() {
							public void run() {
								callback.onError(e);
							}
						});
					}
				}
			}, "AndroidHttpClient").start();
		}
	}
}

/*
 * Sends every inbox request through one shared AsyncHttpClient. post wraps the caller's handler in
 * a forwarding handler and adds the wrapper to pending before the request starts. Success and
 * failure are passed through to the caller's handler. onFinish then takes the wrapper out of
 * pending, so pending holds exactly the requests still in flight.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.util.HashSet;
import java.util.Set;

public class AppInBoxWS {

	// The inbox service. Runs and tests point it at the stand-in.
	public static String BASE_URL = "http://inbox-service.example/api/";

	private static AsyncHttpClient client = new AsyncHttpClient();

	// android-async-http 1.4.4 holds a handler only weakly while its answer waits on the looper,
	// so a garbage collection in between drops the answer. Each request's handler is held here
	// until it has finished.
	private static Set<AsyncHttpResponseHandler> pending = new HashSet<AsyncHttpResponseHandler>();

	/**
	 * Posts the params form-encoded to BASE_URL + action. The handler answers on the caller's
	 * looper.
	 */
	public static void post(Context context, String action, RequestParams params, final AsyncHttpResponseHandler responseHandler) {
		AsyncHttpResponseHandler held = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				responseHandler.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				responseHandler.onFailure(statusCode, headers, responseBody, error);
			}

			@Override
			public void onFinish() {
				// "this" is the wrapper added to pending below, so this removes the same object
				// that was added.
				pending.remove(this);
			}
		};
		pending.add(held);
		// BASE_URL is read on each call, so changing it affects only later posts; for example,
		// action "datapoint" goes to BASE_URL followed by "datapoint".
		client.post(context, BASE_URL + action, params, held);
	}
}

/*
 * POSTs a JSON string to a URL on a low-priority background thread and hands the response text to
 * a HttpAsyncJsonResponseListener on this Handler's thread. sendAndReceive swallows every error
 * and returns an empty string, so both an empty body and any failure reach onError. Each instance
 * sends one request, because its thread can be started only once.
 */
package fr.ixsator.android_v2.net;

import android.os.Handler;

import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.tool.Tools;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class HttpAsyncJson extends Handler implements ILogger {

	private static final String TAG							= HttpAsyncJson.class.getSimpleName();

	private final String url;
	private final String json;
	/**
	 * Written by the worker thread before requestSuccess is posted, which then passes it to the
	 * listener.
	 */
	private String response 				= "";

	private final HttpAsyncJsonResponseListener listener;

    private int timeout_connect 			= 15000;
    private int timeout_read 				= 90000;

	@Override
	public void log(String msg) {
		G.log(this, msg);
	}

	public HttpAsyncJson(String uri, String json, HttpAsyncJsonResponseListener listener) {
		this.url = uri;
		this.json = json;
		this.listener = listener;
	}

	public void request() {
		sendRequest.setPriority(Thread.MIN_PRIORITY);
		sendRequest.start();
	}

	private Thread sendRequest = new Thread() {
		@Override
		public void run() {
			response = sendAndReceive(url, json);
			if (response.length() > 0) {
				post(requestSuccess);
			} else {
				post(requestError);
			}
		}
	};

	private Runnable requestSuccess = new Runnable() { @Override public void run() {listener.onSuccess(response);} };
	private Runnable requestError = new Runnable() { @Override public void run() {listener.onError();} };

	private String sendAndReceive(String url, String json) {

		String sResult = "";
		HttpURLConnection urlConnection = null;
		try{
			URL jsonUrl = new URL(url);
			urlConnection = (HttpURLConnection) jsonUrl.openConnection();
			urlConnection.setConnectTimeout(timeout_connect);
			urlConnection.setReadTimeout(timeout_read);

			// The streaming length must be the encoded byte count, not the character count
			byte[] body = json.getBytes(Charset.forName("UTF-8"));
			// Enabling output makes this a POST, and both settings must come before
			// getOutputStream, which opens the connection.
			urlConnection.setDoOutput(true);
			urlConnection.setFixedLengthStreamingMode(body.length);

			urlConnection.setRequestProperty("Content-type", "application/json;charset=UTF-8");
			urlConnection.setRequestProperty("Accept", "application/json;charset=UTF-8");
			urlConnection.setRequestProperty("User-Agent", Tools.getUserAgent(G.app.context));

			OutputStream outstream = new BufferedOutputStream(urlConnection.getOutputStream());
			outstream.write(body);
			outstream.flush();

			// For error statuses HttpURLConnection throws here, so an error response's body is
			// never read and the result stays empty.
			InputStream instream = urlConnection.getInputStream();

			Logger.getLogger().i(TAG, "sendAndReceive2: "+jsonUrl.toURI() + " / " + urlConnection.getResponseCode() + "=" + urlConnection.getResponseMessage());
			sResult = Tools.convertStreamToString(instream, "");

		} catch (Exception e) {
			Logger.getLogger().e(TAG, "An error occurs : " + e.getClass().getSimpleName(), e);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Disconnecting in finally releases the connection whether or not reading succeeded.
			if (urlConnection != null) urlConnection.disconnect();
		}

		Logger.getLogger().i(TAG, "sendAndReceive2 result: "+sResult);
		return sResult;
	}

}

/*
 * Passes an oListen object's text through sendAndReceive on a low-priority background thread, then
 * posts onSuccess or onError through this Handler depending on whether the result equals SUCCESS.
 * Subclasses override the two empty callbacks, and request may be called once per instance.
 */
package fr.ixsator.android_v2.net;

import android.os.Handler;

import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oListen;

public class HttpsAsyncListen extends Handler implements ILogger {

		public static String SUCCESS = "success"; 
		public static String ERROR = "error";

		public String url = "";
		public String response = "";
		public Exception exception = null;
		
		private oListen object = null;
		
	    private int timeout_connect 			= 15000;
	    private int timeout_read 				= 90000;

		@Override
		public void log(String msg) {
			G.log(this, msg);
		}
		
		public void request(String uri, oListen object) {
			this.url = uri;
			this.object = object;
			sendRequest.setPriority(Thread.MIN_PRIORITY);
			sendRequest.start();
		}
		
		private Thread sendRequest = new Thread() {
			public void run() {
				// object must be non-null here, because its toString is taken on the worker
				// thread, where a null would end the thread with no callback posted.
				response = sendAndReceive(url, object.toString());
				if (response.equals(SUCCESS)) post(requestSuccess); else post(requestError);
			}
		};
		
		public void onSuccess() {};
		public void onError() {};

		private Runnable requestSuccess = new Runnable() { public void run() {onSuccess();} };
		private Runnable requestError = new Runnable() { public void run() {onError();} };

		// Sends nothing and always reports success
		private String sendAndReceive(String url, String value)
		{
			String sResult = SUCCESS;
			return sResult;
		}

}

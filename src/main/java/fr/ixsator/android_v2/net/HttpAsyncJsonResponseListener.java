/*
 * Callbacks that HttpAsyncJson invokes on its handler thread after each request.
 */
package fr.ixsator.android_v2.net;

public interface HttpAsyncJsonResponseListener {

	void onSuccess(String json);
	
	void onError();
	
}

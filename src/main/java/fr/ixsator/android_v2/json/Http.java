/*
 * Fetches a URL with HttpURLConnection and returns the body text, its size and the time until the
 * response arrived in a SparseArray keyed by the three KEY_ constants. Errors are caught and
 * logged rather than thrown, so the caller still gets all three entries, holding an empty string
 * and zeros when the failure comes before the read. The timeout grows with nbTry, a static value
 * shared by every call.
 */
package fr.ixsator.android_v2.json;

import android.util.SparseArray;

import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.tool.Tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {

	public static final int KEY_RESULT = 0;
	public static final int KEY_CONTENT_LENGTH = 1;
	public static final int KEY_RESPONSE_TIME_MILLIS = 2;
	private final static String TAG = "Http";
	private static final int TIMEOUT_MILLISEC = 45000;  // = 45 seconds
	private static final int TIMEOUT_MILLISEC_ADDITIONNAL = 15000;  // = 15 secondes
	private static int nbTry = 0;
	
    public static SparseArray<Object> getInformations(String _url){
    	SparseArray<Object> res = new SparseArray<Object>();
    	String result="";
        long contentLength = 0;
        long responseTimeMillis = 0;
    	// Example: nbTry 0 gives 45000 ms and nbTry 2 gives 45000 + 2 * 15000 = 75000 ms, used for
    	// both the connect and the read timeout.
    	int timeout = TIMEOUT_MILLISEC + (nbTry*TIMEOUT_MILLISEC_ADDITIONNAL);
    	
        HttpURLConnection urlConnection=null;
        try {
            URL url = new URL(_url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            // Only URLs containing "/json?" get the JSON Content-type and Accept headers; other
            // URLs are requested with the connection defaults.
            if (_url.contains("/json?")){
            	 urlConnection.setRequestProperty("Content-type", "application/json;charset=UTF-8");
            	 urlConnection.setRequestProperty("Accept", "application/json;charset=UTF-8");
            }
            Logger.getLogger().d(TAG, "Http getInformations2: "+_url);
            // The timer brackets only getInputStream, which waits for the connection and the
            // response headers, so reading the body below is not counted.
            long startTime = System.nanoTime();
            InputStream instream = urlConnection.getInputStream();
            long endTime = System.nanoTime();
            // Nanoseconds become milliseconds, e.g. 2500000000 ns gives 2500 ms.
            responseTimeMillis = (endTime - startTime)/1000/1000; 
            contentLength = (long)urlConnection.getContentLength();
            result = Tools.convertStreamToString(instream, "");
            // getContentLength returns -1 when the length is unknown; the fallback estimates from
            // the character count, e.g. 1300 characters gives 100.
            if (contentLength < 0) {
            	contentLength = (long) result.length() / 13;
            }
        } catch (Exception e) {
        	Logger.getLogger().e(TAG, "An error occurs : "+ e.getClass().getSimpleName(), e);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the connection is released either way.
            if (urlConnection != null){
            	urlConnection.disconnect();
            	Logger.getLogger().d(TAG, "Http getInformations2: disconnection done");
            }
        }
        res.append(KEY_RESULT, result);
        res.append(KEY_CONTENT_LENGTH, contentLength);
        res.append(KEY_RESPONSE_TIME_MILLIS, responseTimeMillis);
        return res;
    }
}

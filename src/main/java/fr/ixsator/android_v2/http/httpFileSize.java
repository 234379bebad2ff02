/*
 * AsyncTask that connects to the URL in its first parameter and stores the declared content length
 * as a string. Any failure leaves the result empty. bToken becomes true once the background work
 * ends, successful or not, so callers can poll getToken and then read getResult.
 */
package fr.ixsator.android_v2.http;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLConnection;

public class httpFileSize extends AsyncTask<String,Boolean,String> {
   
	private static final int TIMEOUT_MILLISEC = 10000;  // = 10 seconds
	private String result="";
	private boolean bToken=false;		
    @Override
    protected String doInBackground(String... params) {
    	try{
    		URL url;
    		url = new URL(params[0]);
    		URLConnection urlConnection = url.openConnection();
    		// Asks for an unencoded body so the length is not that of a compressed transfer.
    		urlConnection.setRequestProperty("Accept-Encoding", "identity");
    		urlConnection.setConnectTimeout(TIMEOUT_MILLISEC);    		
    		urlConnection.connect();    		
    		if(urlConnection!=null){ 
    			// getContentLength gives -1 when the length is unknown, stored as "-1".
    			int iresult=urlConnection.getContentLength();			
    			result=Integer.toString(iresult);
    		}	    		
    	}catch(Throwable t) {
    		result="";
    	}
		bToken=true;
		return result;
    }
    public String getResult(){
    	return result;
    }
    public boolean getToken (){
    	return bToken;
    }
    
  
}

/*
 * Downloads a URL on a low-priority background thread, either into memory or into a file under
 * external storage, then posts onSuccess or onError back through this Handler. The worker thread
 * writes response and exception before posting, so callers that override onSuccess and onError can
 * read them on the handler's thread. When saving to a file, progress goes as Messages to the
 * handler passed to the constructor, and totalSize is the expected byte count used for the
 * percentage. request can be called only once per instance, since a Thread cannot be started
 * twice.
 */
package fr.ixsator.android_v2.net;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.tool.Tools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpAsync extends Handler implements ILogger {

		public String url = "";
		public byte[] response = null;
		public Exception exception = null;
		public String[] tag = null;
		
		private Handler handler						= null;
		
		private boolean bSaveOnSD					= false;
		private String sSDfilename					= "";
		private int totalSize						= 0;
		/**
		 * Set from another thread by interrupt and polled by the worker between chunks.
		 */
		private boolean bStop						= false;
		
	    private int timeout_connect 				= 15000;
	    private int timeout_read 					= 180000;

		@Override
		public void log(String msg) {
			G.log(this, msg);
		}

		/**
		 * Both constructors bind this Handler to the creating thread's Looper, so construct it on
		 * a thread that has one, such as the UI thread.
		 */
		public HttpAsync() {
		} 
		public HttpAsync(Handler Hl, boolean SD, String SDfilename, int size) {
			handler = Hl;
			bSaveOnSD = SD;
			sSDfilename = SDfilename;
			totalSize = size;
			
			oState o = (oState)G.app.getDB().getState();
		}
		
		public void request(String uri) {
			this.url = uri;
			sendRequest.setPriority(Thread.MIN_PRIORITY);
			sendRequest.start();
		}

		/**
		 * Stopping takes effect only at the next iteration of the read loop, and a stopped
		 * download posts onError with exception left null.
		 */
		public void interrupt() {
			this.bStop = true;
		}

		private Thread sendRequest = new Thread() {
			public void run() {
				InputStream is = null;
				BufferedInputStream bis = null;
				FileOutputStream fos = null;
				try
				{
					URL updateURL = new URL(url);
					
		            HttpURLConnection conn = (HttpURLConnection) updateURL.openConnection();
				       
		            conn.setConnectTimeout(timeout_connect);                /*Timeout de connexion et de lecture*/
				    conn.setReadTimeout(timeout_read);

				    String sEncodingAccepted="gzip";	
					conn.setRequestProperty("Accept-encoding", sEncodingAccepted);
				    conn.setRequestProperty("User-Agent", Tools.getUserAgent(G.app.context));
				    conn.setRequestProperty("Content-type", "application/json;charset=UTF-8");
					
					// Only one redirect is followed, and only for 301, 302 and 303; the Set-Cookie
					// value is replayed as Cookie on the new connection.
					boolean redirect = false;
					int status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						if (status == HttpURLConnection.HTTP_MOVED_TEMP
								|| status == HttpURLConnection.HTTP_MOVED_PERM
								|| status == HttpURLConnection.HTTP_SEE_OTHER)
						redirect = true;
					}
					
					if (redirect) {
						String newUrl = conn.getHeaderField("Location");
						String cookies = conn.getHeaderField("Set-Cookie");
						conn = (HttpURLConnection) new URL(newUrl).openConnection();
						conn.setRequestProperty("Cookie", cookies);
						conn.setRequestProperty("Accept-encoding", sEncodingAccepted);
						conn.setRequestProperty("User-Agent", Tools.getUserAgent(G.app.context));
					}

					is = conn.getInputStream();
					// The response headers decide decompression: a Content-Encoding whose value
					// list mentions gzip wraps the stream before buffering.
					for (Map.Entry<String, List<String>> m : conn.getHeaderFields().entrySet()) {
						if (m.getKey() != null) {
							if (m.getKey().equalsIgnoreCase("content-encoding") && m.getValue().toString().contains("gzip")) {
								is = new GZIPInputStream(is);
								break;
							}
						}
					}
					bis = new BufferedInputStream(is);
					
			        if (!bSaveOnSD) {
			        	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			        	int nRead;
			        	byte[] data = new byte[50];

			        	while ((nRead = bis.read(data, 0, data.length)) != -1) {
			        		if (bStop) break;	
			        		
			        		buffer.write(data, 0, nRead);
			        	}

			        	// A stopped download leaves response null rather than holding a partial
			        	// body.
			        	if (!bStop) response = buffer.toByteArray(); else response = null;
			        } else {
						File SDCardRoot = Environment.getExternalStorageDirectory();
						File file = new File(SDCardRoot, sSDfilename);
			            fos = new FileOutputStream(file);
			            int downloadedSize = 0;
		        		byte[] buffer = new byte[1024];
			            int bufferLength = 0;
			            while((bufferLength = is.read(buffer))>0) {
			        		if (bStop) break;	
			                
			                fos.write(buffer, 0, bufferLength);
			                downloadedSize += bufferLength;
			                // Percentage of totalSize: for example, 512 of 2048 bytes gives 25,
			                // which is sent both as text and as arg1, with the byte count in arg2.
			                int per = (downloadedSize*100/totalSize);
		            		Message msg = new Message();
		            		msg.obj = Long.toString(per)+"%";
		            		msg.arg1 = per;
		            		msg.arg2 = downloadedSize;
		            		handler.sendMessage(msg);
			        		if (bStop) bStop = true;	
			            }
			            fos.close();
			        }
					
					if (!bStop) post(requestSuccess); else post(requestError);
				} catch(Exception e) {
					exception = e;
					post(requestError);
				}
				finally {
					try {
						if(fos!=null) fos.close();
						if(bis!=null) bis.close();
						if(is!=null) is.close();
					} catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		};

		//Ui Code
		public void onSuccess(){}
		public void onError(){}
		
		private Runnable requestSuccess = new Runnable() { public void run() {onSuccess();} };
		private Runnable requestError = new Runnable() { public void run() {onError();} };
		
}

/*
 * Screen that lists downloadable maps and opens one on tap. onCreate wires the list and the
 * loading banner, reads the network timeouts from the stored state, then fires an HttpAsync
 * request for the maps list. The callback jsonLoaded flattens the themes into SEPARATOR and MAP
 * items for SettingsMaps2Adapter. A tap starts downloadPictureMapTask, which fetches the file on a
 * background thread, unwraps gzip or zip bodies and writes the file under the storage folder. Back
 * on the main thread it opens the file URI with ACTION_VIEW or shows an alert. startMessage and
 * stopMessage bracket each request with a single banner.
 */
package fr.ixsator.android_v2.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.SettingsMaps2Adapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists downloadable picture maps grouped by theme and, on tap, downloads the chosen map to
 * external storage and opens it through an ACTION_VIEW intent.
 */
public class SettingsMapsWithJSONActivity extends AppActivity {

	private final static String TAG = SettingsMapsWithJSONActivity.class.getSimpleName();

	
	/**
	 * Both hold this activity and are set in onCreate before any other method runs.
	 */
	private Context context;
	private Activity activity;
	private ListView lvMaps;
	private SettingsMaps2Adapter adapter;
	private boolean bMessageDisplayed = false;
	/**
	 * Inflated once in initComponents and reused by every startMessage call; only its text
	 * changes.
	 */
	private View crouton_loading_view;
	/**
	 * Null until the first startMessage, which is why stopMessage checks it.
	 */
	private Crouton crouton_loading = null;
	private TextView crouton_loading_tv;
	/**
	 * Both timeouts stay 0 when no state row exists, and HttpURLConnection treats 0 as an infinite
	 * wait.
	 */
	private int timeout_connect = 0;
	private int timeout_read = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings__maps_activity);

		context = this;
		activity =  this;

		// Must run before getMapsList, because the request's banner and callback need the inflated
		// views and the adapter.
		initComponents();
		// Must run before any download task starts, because the task reads timeout_connect and
		// timeout_read when it opens the connection.
		initTimings();
		
		// The list is fetched each time the activity is created, so a recreation requests it
		// again.
		getMapsList();
	}

	private void initComponents() {

		// barre de chargement
		crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
		crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);

		lvMaps = (ListView) findViewById(R.id.settingsmaps_lv_line);
		lvMaps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A new task object is made for each tap, since an AsyncTask instance can run only
				// once.
				final Item item = ((SettingsMaps2Adapter)parent.getAdapter()).getItem(position);
				new downloadPictureMapTask().execute(item);
			}
		});
		
		// Starts empty; jsonLoaded fills it once the list arrives.
		adapter = new SettingsMaps2Adapter(context);
		lvMaps.setAdapter(adapter);
	}
	
	private void getMapsList() {

		// The anonymous subclass forwards to jsonLoaded or jsonError, reading the tag, response
		// and exception fields inherited from HttpAsync.
		HttpAsync mapsListRequest = new HttpAsync() {
			
			@Override
			public void onSuccess() {
				jsonLoaded(tag, response);
			}
			
			@Override
			public void onError() {
				jsonError(tag, exception);
			}
		};
		
		mapsListRequest.request(WsUrl.getNetworkMapsList());
		// Hidden again by stopMessage in both callbacks.
		startMessage(getString(R.string.settings_maps_activity_download_maps_list));
	}
	
	private void initTimings() {
		oState state = (oState)G.app.getDB().getState();
		
		if (state != null) {
			// A data value of 2 selects the Wi-Fi timeouts; any other value falls back to the
			// mobile ones.
			if(state.getData() == 2){ // Wifi
                // These resource integers go straight to setConnectTimeout and setReadTimeout,
                // which take milliseconds.
                timeout_connect = G.app.context.getResources().getInteger(R.integer.timeout_http_connect_wifi);
                timeout_read = G.app.context.getResources().getInteger(R.integer.timeout_http_read_wifi);
            }else{ // Mobile
                timeout_connect = G.app.context.getResources().getInteger(R.integer.timeout_http_connect_3g);
                timeout_read = G.app.context.getResources().getInteger(R.integer.timeout_http_read_3g);
            }
		}
	}

	private void startMessage(String msg) {
		// Any croutons already showing are cleared first, so that only one loading banner is
		// visible at a time.
		Crouton.clearCroutonsForActivity(this);
		// A new Crouton is made around the same inflated view on each call, and crouton_loading
		// always holds the latest one.
		crouton_loading = Crouton.make(activity, crouton_loading_view);
		crouton_loading_tv.setText(msg);
		// An infinite duration keeps the banner up until stopMessage hides it, so every code path
		// that ends a request must call stopMessage.
		crouton_loading.setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder()
		.setDuration(Configuration.DURATION_INFINITE).build());
		crouton_loading.show();
	}

	private void stopMessage() {
		// Hides only the latest banner, and does nothing if no banner has been shown yet.
		if(crouton_loading != null) Crouton.hide(crouton_loading);
	}

	public void jsonError(String[] tag, Exception e) {
		// Only logs through G.app and hides the banner; the list keeps its previous contents.
		G.app.log("jsonError " + e.getMessage());
		
		stopMessage();
	}

	public void jsonLoaded(String[] tag, byte[] response) {
		// The response is decoded with the platform default charset, and the result of new String
		// is never null, so the check below always passes.
		final String json = new String(response);
		
		if(json != null){
			
			try{
				
				// When the payload has no "Themes" array, the list is left unchanged, and only the
				// banner is hidden.
				JSONArray jThemes = WSHelper.getCheckedData(context, json).optJSONArray("Themes");
				if(jThemes!=null){
					
					final List<Item> items = new ArrayList<Item>();
					for(int i=0; i<jThemes.length(); i++){
						JSONObject jTheme = jThemes.getJSONObject(i);
						
						String themeName = jTheme.optString("Name");
						// Each theme contributes one SEPARATOR row, followed by its sorted MAP
						// rows; a theme with no valid files still shows its header.
						items.add(new Item(ItemType.SEPARATOR, 0, themeName != null ? themeName : "", false, 0, null));
						
						JSONArray jFiles = jTheme.optJSONArray("Files");
						if(jFiles!=null){
							final List<Item> maps = new ArrayList<Item>();
							for(int j=0; j<jFiles.length(); j++){
								JSONObject jFile = jFiles.getJSONObject(j);
								// optInt gives 0 for a missing or non-numeric Id, so such files
								// fail the id > 0 test below.
								int id = jFile.optInt("Id");
								String url = jFile.optString("Url");
								String name = jFile.optString("Name");
								// A missing Order reads as 0, which sorts that file before any
								// file with a positive order.
								int order = jFile.optInt("Order");
								
								// Files with a non-positive id or an empty url are dropped;
								// optString returns "" rather than null, so a missing name comes
								// through as an empty label.
								if(id > 0 && url!=null && url.length() > 0 && name != null){
									maps.add(new Item(ItemType.MAP, id, name, isLocallyAvailable(null, id), order, url));
								}
							}
							Collections.sort(maps, new Comparator<Item>() {
								@Override
								public int compare(Item lhs, Item rhs) {
									// The sort is by order ascending, then by label ignoring case;
									// for example, orders 2 and 1 place the order-1 map first.
									int diff = lhs.order - rhs.order;
									if(diff==0) diff = lhs.label.compareToIgnoreCase(rhs.label);
									return diff;
								}
							});
							// The sorted maps follow their theme's separator, so the list reads
							// header, maps, next header.
							items.addAll(maps);
						}
					}
					// The adapter contents are replaced as a whole, which means one bad entry that
					// throws during parsing leaves the previous list in place.
					adapter.clear();
					adapter.addAll(items);
					adapter.notifyDataSetChanged();
				}

			}catch(Exception e){
				// A parsing error is only logged, and the banner is still hidden below.
				Logger.getLogger().e(TAG, "Error parsing json", e);
			}
		}
		
		// Reached on every path through jsonLoaded, so the banner is hidden even when the payload
		// is rejected.
		stopMessage();
	
	}

	private boolean isLocallyAvailable(String version, int id){
		return false;
	}
	
	private void showMap(String url){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
	
	private void errorDownload(){
	}
	
	/**
	 * SEPARATOR rows carry only a theme label, while MAP rows carry the id, url and order used for
	 * download and sorting.
	 */
	public enum ItemType {
		SEPARATOR,
		MAP;
	}
	
	/**
	 * A non-static inner class, so each Item holds a reference to the enclosing activity.
	 */
	public class Item {
		
		public final ItemType type;
		public final int id, iconId, trMode;
		public final String label, url;
		/**
		 * The only non-final field; here it is set once, at construction.
		 */
		public boolean isLocallyAvailable;
		public final int order;
		
		public Item(ItemType type, int id, int iconId, int trMode, String label, boolean isLocallyAvailable, int order, String url) {
			this.type = type;
			this.id = id;
			this.iconId = iconId;
			this.trMode = trMode;
			this.label = label;
			this.isLocallyAvailable = isLocallyAvailable;
			this.order = order;
			this.url = url;
		}
		
		public Item(ItemType type, int id, String label, boolean isLocallyAvailable, int order, String url) {
			// The short form fixes iconId and trMode to 0.
			this(type, id, 0, 0, label, isLocallyAvailable, order, url);
		}
		
	}
	
	/**
	 * Takes one Item and reports no progress. It returns the local file URI as text, or an empty
	 * string on failure.
	 */
	class downloadPictureMapTask extends AsyncTask<Item, Integer, String>{

		@Override
		protected void onPreExecute(){
			// Runs on the main thread before doInBackground and replaces any banner with the
			// download message.
			startMessage(getString(R.string.settings_maps_activity_download_map));
		}

		@Override
		protected String doInBackground(Item... params) {
			
			String result = ""; 
			
			try {
				
				// Only the first item is used; the one caller always passes exactly one.
				Item item = params[0];
				
				// The server gives a path relative to a prefix stored in resources, and the full
				// URL is this prefix followed by item.url.
				String sUrl = getString(R.string.url_network_maps_download_prefix) + item.url;

				HttpURLConnection conn = (HttpURLConnection)new URL(sUrl).openConnection();
				conn.setConnectTimeout(timeout_connect);
				conn.setReadTimeout(timeout_read);
				// Gzip is requested explicitly, so a gzip Content-Encoding is unwrapped here; the
				// content type then decides which decompressing stream wraps the body.
				conn.setRequestProperty("Accept-encoding", "gzip");
			
				// getInputStream sends the request and throws on an HTTP error status, which ends
				// in the catch with an empty result.
				InputStream inputStream = conn.getInputStream();
			
				String contentEncoding = conn.getContentEncoding();
				// A gzip Content-Encoding means the body was compressed for transfer, so this
				// layer is unwrapped first.
				if(contentEncoding!=null && contentEncoding.toLowerCase().contains("gzip")){
					inputStream = new GZIPInputStream(inputStream);
				}

				String contentType = conn.getHeaderField("Content-Type");
				if(contentType!=null){
					// A gzip content type means the file itself is compressed, so it is wrapped
					// again on top of any encoding layer.
					if(contentType.toLowerCase().contains("gzip")){
						inputStream = new GZIPInputStream(inputStream);
					} else if(contentType.toLowerCase().contains("x-zip")){
						ZipInputStream zipStream = new ZipInputStream(inputStream);
						// Only the first zip entry is read: the stream ends at the end of that
						// entry, so later entries are never written.
						zipStream.getNextEntry();
						inputStream = zipStream;
					}
				}

				if(inputStream == null) errorDownload();

				// The folder sits at the root of external storage and is named by a string
				// resource.
				File mapStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SettingsMapsWithJSONActivity.this.getResources().getString(R.string.storage_name));
					
				// mkdirs creates any missing parent folders. Its result is not checked, so a
				// failure surfaces when the file is opened.
				if(!mapStorage.exists()) mapStorage.mkdirs();
					
				// The extension is taken from the last dot anywhere in the URL; for example,
				// ".../plan.pdf" with id 7 gives the file name "map-7.pdf".
				int extIndex = sUrl.lastIndexOf(".");
				String fileName = "map-" + item.id + (extIndex==-1?"":sUrl.substring(extIndex));

				File file = new File(mapStorage, fileName);
				// An existing file with the same name is truncated, so downloading the same map
				// again replaces it.
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024]; 
				int bufferLength;
				long total = 0;
				// A read returning 0 or -1 ends the copy loop.
				while ((bufferLength = inputStream.read(buffer)) > 0 ) {   
					total += bufferLength;
				    fos.write(buffer, 0, bufferLength);
				}
				fos.close(); 
				// An empty result string signals failure to onPostExecute, and it stays empty
				// whenever an exception or an OutOfMemoryError occurs.
				result = "file://" + mapStorage + "/" + fileName;
				
		    }catch(Exception e){
		    	e.printStackTrace();
		    }catch(OutOfMemoryError e){
		    	e.printStackTrace();
		    	System.gc();
		    	errorDownload();
		    }
			return result;
		}
				
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Runs on the main thread, so the banner can be hidden and the viewer started here.
			stopMessage();
						
			// Only a non-empty path opens the map; every failure shows a four-second alert.
			if(result.length() > 0){
				showMap(result);
			}else{
				Tools.showCroutonInCurrentActivity(R.string.settings_maps_activity_download_error, Style.ALERT, 4000);
			}
			
		}
	}
}

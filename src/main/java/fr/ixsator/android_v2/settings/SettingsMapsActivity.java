/*
 * Shows a list of downloadable map images, with network-wide maps first and then per-line maps,
 * and downloads or opens them on tap. On creation the stored connection state picks the HTTP
 * timeouts and the data source. State 0 reads the cached listMaps.xml from external storage, and
 * any other state downloads the list with downloadPictureMapListTask, which also caches it. Both
 * paths parse the XML through readXmlListMaps into listMaps and listNetworkMaps, then fill
 * mAdapter. A tapped row opens the local image when one exists; otherwise downloadPictureMapTask
 * fetches it, reports progress in a notification, rebuilds the list and opens the file.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.LineMapAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.xml.SimpleParsing;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SettingsMapsActivity extends AppActivity {
	public static final String TAG = SettingsMapsActivity.class.getSimpleName();
	
	/**
	 * Case-sensitive pattern for entry names ending in an image extension; unZipFirstBitmap uses
	 * it to pick the first image inside a zip.
	 */
	private static final String imagesExtensions = ".*\\.(jpg|jpeg|png|gif|bmp)$";
		
	private Context context;
	private Activity activity;
	
	private ActionBar actionBar;

	private ListView lv_line;
	/**
	 * Lines found in the database for the ids in listMaps; it is sorted before rows are added and
	 * cleared before the list is rebuilt after a download.
	 */
	private List<oLine> listLine = new ArrayList<oLine>();
	/**
	 * Line id to map URL, kept in parse order; readXmlListMaps puts into it without clearing, so a
	 * repeated id overwrites its earlier URL.
	 */
	private Map<Integer, String> listMaps = new LinkedHashMap<Integer, String>();
	/**
	 * Map key from the XML to URL, for entries whose key has no positive numeric suffix.
	 */
	private Map<String, String> listNetworkMaps = new LinkedHashMap<String, String>();
	
	private LineMapAdapter mAdapter;
	
	/**
	 * Milliseconds passed to HttpURLConnection by downloadPictureMapTask; they stay 0 (no timeout)
	 * when no state row exists, and the list download sets no timeouts.
	 */
	private int timeout_connect = 0;
	private int timeout_read 	= 0;
	
	/**
	 * Inflated once in initComponents and reused by every startMessage call, which only swaps the
	 * text in crouton_loading_tv.
	 */
	private View crouton_loading_view;
	private TextView crouton_loading_tv;
	
	/**
	 * One fixed id, so each download updates and replaces the same notification.
	 */
	private int idNotification = 1;
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	private Crouton crouton_loading = null;
	/**
	 * Time of the last progress notification; updateProgress uses it to post at most once every
	 * 500 ms.
	 */
	long progressUpdateTimestamp = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings__maps_activity);
		
        context = this;
		activity = this;
		
		actionBar = getActionBar();
		
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
		
		G.set(getClass().getName(), this);
		
		init();
	}
	
    private void init() {
    	initComponents();
		initComponentsValues();
    }
    private void initComponentsValues() {
   	}
    /**
     * Sets the timeouts before any download can start, and creates mAdapter before either
     * list-building path runs, since both add rows to it.
     */
    private void initComponents() {
		oState state = (oState) G.app.getDB().getState();
		
		if(state != null) {
			// Data value 2 selects the wifi timeouts; every other value, including the offline
			// value 0, selects the 3G ones.
			if(state.getData() == 2)
			{
				timeout_connect = G.app.context.getResources().getInteger(R.integer.timeout_http_connect_wifi);
				timeout_read 	= G.app.context.getResources().getInteger(R.integer.timeout_http_read_wifi);
			}
			else
			{
				timeout_connect = G.app.context.getResources().getInteger(R.integer.timeout_http_connect_3g);
				timeout_read 	= G.app.context.getResources().getInteger(R.integer.timeout_http_read_3g);
			}
		}
		
		lv_line = (ListView) findViewById(R.id.settingsmaps_lv_line);
		
		crouton_loading_view	= activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
		crouton_loading_tv 		= (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		
		lv_line.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	String urlMap = "";
            	// View types: 0 is a line row keyed by line id, 1 is a network row keyed by its
            	// name, and 2 is a section separator that does nothing on tap.
            	switch (mAdapter.getItemViewType(position)) {
				case 0: // line map
					oLine objLine = (oLine) mAdapter.getItem(position);
					urlMap = listMaps.get(objLine.getId());
					break;
				case 1: // network map
					String networkMapName = (String) mAdapter.getItem(position);
					urlMap = listNetworkMaps.get(networkMapName);
					break;
				case 2: // separator row
					return;
				default:
					break;
				}
            	
            	// urlMap is null when the map holds no URL for the tapped key.
            	if(urlMap != null) {
                	// Takes the last two path segments, e.g. ".../maps/line12/plan.zip" gives
                	// "line12/plan.zip", stored as "line12-plan.jpg"; isMapExistsOnLocal and
                	// downloadPictureMapTask derive the name the same way and must stay identical,
                	// or a downloaded map is never found.
                	int secondLastIndex = urlMap.substring(0, urlMap.lastIndexOf("/")).lastIndexOf("/") + 1;
                	String fileName = urlMap.substring(secondLastIndex).replace("/", "-").replace(".zip", ".jpg");
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.storage_name) + "/" + fileName;
                    
                	File file = new File(filePath);
                    if(file.exists())
                    {
    	    			Uri uri = Uri.parse("file://"+filePath);
    	    			Intent it = new Intent(Intent.ACTION_VIEW);
    	    			it.setDataAndType(uri, "image/*");
    	    			startActivity(it);  
                    }
                    else
                    {    
                    	oState state = (oState) G.app.getDB().getState();
		    			// In offline state a missing map cannot be fetched, so an alert is shown
		    			// instead of starting a download.
		    			if(state != null && state.getData() == 0) {
			    			Tools.showCroutonInCurrentActivity(R.string.settings_maps_activity_download_required, Style.ALERT, 4000);
		    			} else {
	                    	// The loading crouton stays until the task's onPostExecute calls
	                    	// stopMessage.
	                    	startMessage(getString(R.string.settings_maps_activity_download_map));
	                    	new downloadPictureMapTask().execute(urlMap);
		    			}
                    }            		
            	}
           }
        });
		
		mAdapter = new LineMapAdapter(context);
		
		// A null state falls into the online branch and downloads the list.
		if(state != null && state.getData() == 0) {
			// offline configurations
			showOfflinePictureMapList();
		} else {
			// online configurations
			downloadPictureMapList();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		
		G.del("new_intent");
    }
	
	@Override
	public void onBackPressed() {
		G.del(getClass().getName());

		// The transition animation runs after finish so it applies to leaving this screen.
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finishApp(false);
        }
	}
	
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_settings_activity;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isDisplayed = super.onCreateOptionsMenu(menu);
		
		// Feature flags from resources hide menu entries; the speech and price flags stay false
		// when their resource is absent, so those entries are hidden then too.
		boolean legalPoliciesEnabled	= getResources().getBoolean(R.bool.specific_project_legal_policies_actived);
		boolean loginEnabled 			= getResources().getBoolean(R.bool.specific_project_login_actived);
		boolean speechEnabled 			= false; 
		boolean priceEnabled 			= false; 
		
		if(!legalPoliciesEnabled) {
			MenuItem menuLegalPolicies = menu.findItem(R.id.settings_legal_policies);
			
			menuLegalPolicies.setEnabled(false);
			menuLegalPolicies.setVisible(false);
		}
		
		if(!loginEnabled) {
			MenuItem menuUser = menu.findItem(R.id.settings_user);
			
			menuUser.setEnabled(false);
			menuUser.setVisible(false);
		}
		
		try
		{
			speechEnabled = getResources().getBoolean(R.bool.specific_project_text_to_speech_actived);
		}
		catch (Resources.NotFoundException e) {}
		
		if(!speechEnabled) {
			MenuItem menuSpeech = menu.findItem(R.id.settings_speech);
			
			menuSpeech.setEnabled(false);
			menuSpeech.setVisible(false);
		}
		
		try
		{
			priceEnabled = getResources().getBoolean(R.bool.specific_project_price_actived);
		}
		catch (Resources.NotFoundException e) {}
		
		if(!priceEnabled) {
			MenuItem menuPrice = menu.findItem(R.id.settings_price);
			
			menuPrice.setEnabled(false);
			menuPrice.setVisible(false);
		}
		
		// The maps entry is always hidden because it would reopen this same screen.
		MenuItem menuMaps = menu.findItem(R.id.settings_maps);
		menuMaps.setEnabled(false);
		menuMaps.setVisible(false);
		
		return isDisplayed;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean isSelected = true;
		
		int itemId = item.getItemId();
		if (itemId == R.id.menu_exit_application) {
			finishApp();
		} else if (itemId == R.id.settings_journey) {
			IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
		} else if (itemId == R.id.settings_information) {
			IntentUtils.callExplicitIntent(this, SettingsInformationActivity.class);
		} else if (itemId == R.id.settings_notification) {
			IntentUtils.callExplicitIntent(this, SettingsNotificationActivity.class);
		} else if (itemId == R.id.settings_user) {
			IntentUtils.callExplicitIntent(this, SettingsUserProfileActivity.class);
		} else if (itemId == R.id.settings_price) {
			IntentUtils.callExplicitIntent(this, SettingsPriceActivity.class);
		} else if (itemId == R.id.settings_opinion) {
			SettingsActivity.reviewUs(this);
		} else if (itemId == R.id.settings_contact) {
			SettingsActivity.contactUs(this);
		} else if (itemId == R.id.settings_maps) {
			IntentUtils.callExplicitIntent(this, SettingsMapsActivity.class);
		} else if (itemId == R.id.settings_speech) {
			IntentUtils.callExplicitIntent(this, SettingsSpeechActivity.class);
		} else if (itemId == R.id.settings_legal_policies) {
			Legend.show(context, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");
		} else if (itemId == R.id.share) {
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		} else if (itemId == R.id.refresh) {
			// refresh has no action on this screen
		} else if (itemId == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		} else if (itemId == R.id.welcome_screen) {
			// Clears the activity stack before starting the home screen.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else {
			isSelected = super.onOptionsItemSelected(item);
		}
		
		return isSelected;
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean isDown = false;
		
		switch (keycode) {
			// Back is routed through onBackPressed so the same cleanup and animation run, and the
			// event is reported as handled.
			case KeyEvent.KEYCODE_BACK:
				onBackPressed();
				isDown = true;
				break;

			default:
				isDown = super.onKeyDown(keycode, event);
				break;
		}
		
		return isDown;
	}
	
    /**
     * Builds the list from the cached listMaps.xml; if the file is missing or unreadable, xmlData
     * stays null and no adapter is attached.
     */
    private void showOfflinePictureMapList() {
		String listMapsFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.storage_name) + "/listMaps.xml";
		String xmlData = null;
		try
		{
			File fOpen = new File(listMapsFileName);
			FileInputStream fIn = new FileInputStream(fOpen);
			BufferedReader reader = new BufferedReader( new InputStreamReader(fIn));
			
			String line;
			StringBuilder totalLines = new StringBuilder();
			while((line = reader.readLine()) != null) {
				// readLine drops line breaks, so the lines are joined without them before parsing.
				totalLines.append(line);
			}
			
			xmlData = new String(totalLines);
			
		} catch (FileNotFoundException e) { }
		catch (IOException e) { }
		
		if(xmlData != null) {
	        readXmlListMaps(xmlData);
	        
			SmartmovesDB DB = G.app.getDB();
			
	        // A section header is added only when the section has entries; network maps come
	        // before line maps.
	        if(listNetworkMaps.size() > 0) {
				mAdapter.addSeparatorItem(getString(R.string.settings_maps_activity_network_maps));
			}
			
	        // adding network maps into the listview
			Iterator<Map.Entry<String, String>> itN = listNetworkMaps.entrySet().iterator(); 
			while (itN.hasNext()) {
				Map.Entry<String, String> mN = itN.next();
				String key = mN.getKey();
				String value = mN.getValue();
				// The second argument flags whether the map image is already on disk.
				mAdapter.addItemNetwork(key, isMapExistsOnLocal(value));
			}
			
			// adding lines' maps into the listview
			if(listMaps.size() > 0) {
				mAdapter.addSeparatorItem(getString(R.string.settings_maps_activity_lines_maps));
			}
			
			// Holds one single-entry pair of id string to URL for each listMaps id the database
			// knows; ids with no database line get no row.
			List<ContentValues> listLineExist = new ArrayList<ContentValues>();
			Iterator<Map.Entry<Integer, String>> itL = listMaps.entrySet().iterator(); 
			while (itL.hasNext()) { 
			    Map.Entry<Integer, String> mL = itL.next();
			    int key = mL.getKey();
			    String value = mL.getValue();
			    
				oLine line = (oLine) DB.getLine(key);
				if(line != null) {
	    			listLine.add(line);
	    			
	    			ContentValues values = new ContentValues();
					values.put(String.valueOf(key), value);
					listLineExist.add(values);
	    		}    
			}
			
			// After sorting, each line finds its pair by comparing the id string, adds its row,
			// and removes that pair so it is not matched again; the break stops the scan once a
			// match is found.
			listLine = Tools.getSortedLines(listLine);
    		for (oLine line : listLine)
    		{
    			for (ContentValues item : listLineExist)
        		{
					boolean bBreak = false;
        			for (Map.Entry<String, Object> entry : item.valueSet())
					{
        				String key = entry.getKey();
        				String value = entry.getValue().toString();
        				
        				if(key != null && value != null && key.compareToIgnoreCase(String.valueOf(line.getId())) == 0) {
        					mAdapter.addItemLine(line, isMapExistsOnLocal(value));
    						listLineExist.remove(item);
        					bBreak = true;
        				}
					}
        			if(bBreak) {
    					break;
        			}
        		}
    		}
    		// The adapter is attached only after all rows are added.
    		lv_line.setAdapter(mAdapter);
		}
    }
	
    private void downloadPictureMapList() {
    	startMessage(getString(R.string.settings_maps_activity_download_maps_list));
    	// The list URL comes from a string resource; the crouton shown here is hidden in the
    	// task's onPostExecute.
    	new downloadPictureMapListTask().execute(getString(R.string.picture_maps_list_url));
    }
	
	/**
	 * Posts an indeterminate progress notification; it is called from doInBackground, so it runs
	 * on the worker thread.
	 */
	private void setupNotfication() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setContentTitle(getString(R.string.database_download_activity_downloading)).setSmallIcon(android.R.drawable.stat_sys_download);
		notificationBuilder.setProgress(100, 0, true);
		notificationManager.notify(idNotification, notificationBuilder.build());
	}
	/**
	 * Throttles notifications to one per 500 ms and clamps to 100, because counted bytes can be
	 * decompressed bytes measured against a compressed content length; e.g. 512000 of 1024000
	 * bytes gives "50%".
	 */
	private void updateProgress(int progress) {
		long now 				= System.currentTimeMillis();
		long progressInterval 	= 500L;
		
		if (now - progressUpdateTimestamp >= progressInterval) {
			progressUpdateTimestamp = now;
			
			StringBuilder sbNotif = new StringBuilder("");
				
			if(progress > 100)
				progress = 100;
				
			sbNotif.append(progress);
			sbNotif.append("%");
			
			notificationBuilder
			.setProgress(100, progress, false)
			.setContentText(sbNotif.toString());
			
			notificationManager.notify(idNotification, notificationBuilder.build());
		}
	}
	/**
	 * Keeps the same notification and only swaps its title and icon to the error ones.
	 */
	private void errorDownload() {
    	notificationBuilder.setContentTitle(getString(R.string.database_download_activity_error)).setSmallIcon(android.R.drawable.stat_sys_warning);
        notificationManager.notify(idNotification, notificationBuilder.build());
	}
	/**
	 * setProgress(0, 0, false) removes the bar, and the notification is cancelled 5 seconds after
	 * the success title is shown.
	 */
	private void endNotification() {
		notificationBuilder
		.setContentTitle(getString(R.string.database_download_activity_action_success))
		.setProgress(0,0,false)
		.setSmallIcon(android.R.drawable.stat_sys_download_done);
	
		notificationManager.notify(idNotification, notificationBuilder.build());
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
		    public void run() {
				notificationManager.cancel(idNotification);
		    }
		}, 5000);
	}
	
    /**
     * Parses a plist-style document: the first dict holds a dict whose children pair a key with a
     * dict, and that dict pairs a "URL" key with its value. A parse failure returns and leaves
     * both maps unchanged.
     */
    private void readXmlListMaps(String data) {
        SimpleParsing sp = new SimpleParsing();
        
        // retrieve the document
        Document doc = null;
        
        try {
        	doc = sp.getDomElement(data);
        	if(doc == null)
        		return;
        } 
        catch (Exception e) { return; }
        
        // getroot node
        Element root = doc.getDocumentElement();
        
        // The first dict in document order is the outer one; the inner dict is found below it
        // through XPath at 547.
        NodeList nldictroot = root.getElementsByTagName("dict");
        Node ndictroot = nldictroot.item(0);
        
        // initialize the xpath
        XPath xpath = XPathFactory.newInstance().newXPath();
        
        XPathFactory xpathFactory = XPathFactory.newInstance();
        XPathExpression xpathExp = null;
        
		try {
			XPath xpathText = xpathFactory.newXPath();
			xpathExp = xpathText.compile("//text()[normalize-space(.) = '']"); //XPath to find empty text nodes.
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		
		if(xpathExp != null)
		{
			NodeList emptyTextNodes = null;
			try {
				emptyTextNodes = (NodeList) xpathExp.evaluate(doc, XPathConstants.NODESET);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
			
		    // Remove each empty text node from document.
			if(emptyTextNodes != null) {
				for (int i = 0; i < emptyTextNodes.getLength(); i++) {
					Node emptyTextNode = emptyTextNodes.item(i);
					// Whitespace text nodes must go, because getNextSibling at 555 and 563 must
					// land on the value element rather than on indentation.
					emptyTextNode.getParentNode().removeChild(emptyTextNode);
				}
			}
		}
       
        try {
           	Node nDict = (Node)xpath.evaluate("dict", ndictroot, XPathConstants.NODE);
			
			NodeList nDictChildren = nDict.getChildNodes();
			for(int i = 0; i < nDictChildren.getLength(); i++) {
				Node nCurrentNode = nDictChildren.item(i);
				if(nCurrentNode.getNodeName().equals("key")) {
					String mainKeyContent = nCurrentNode.getTextContent();
					
					Node nDictData = nCurrentNode.getNextSibling();
					NodeList nDictDataChildren = nDictData.getChildNodes();

					for (int j = 0; j < nDictDataChildren.getLength(); j++) {
						Node nCurrentDataNode = nDictDataChildren.item(j);
						if(nCurrentDataNode.getNodeName().equals("key")) {
							String textContent = nCurrentDataNode.getTextContent();
							if("URL".equals(textContent)) {
								String urlMap = nCurrentDataNode.getNextSibling().getTextContent();
							
								int lineId = 0;
								try {
									// The digits after the last "-" become the line id, e.g.
									// "line-12" gives 12; a key without "-", a non-numeric suffix
									// or a value of 0 or less leaves lineId at 0 and files the URL
									// as a network map.
									if(mainKeyContent.lastIndexOf("-") >= 0) {
										lineId = Integer.parseInt(mainKeyContent.substring(mainKeyContent.lastIndexOf("-")+1));
									}
								} catch(NumberFormatException nfe) { }
								
								if(lineId > 0) {
									listMaps.put(lineId, urlMap);
								} else {
									listNetworkMaps.put(mainKeyContent, urlMap);
								}
							}
						}
					}
				}
			}			
       	} 
        catch (XPathExpressionException e) { }               
    }
    /**
     * Returns the first image entry in the zip as an in-memory stream, or null when there is none
     * or reading fails; the caller treats null as a failed download.
     */
    private InputStream unZipFirstBitmap(InputStream is, int fileLength) {
		InputStream out = null;
    	ZipInputStream zipIn = null;
		ByteArrayOutputStream byteStream = null; 
		try {
			zipIn = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze = null;
		    
			byte[] buffer = new byte[1024];
			long total = 0;
			while((ze = zipIn.getNextEntry()) != null)
			{
		            if(!ze.isDirectory())
		            {
		            	String filename = ze.getName();
		            	if(filename.matches(imagesExtensions))
		            	{       
		            		byteStream = new ByteArrayOutputStream();
				            int count;
			            	while ((count = zipIn.read(buffer)) != -1) {
		                        if (count != 0)
		                        {
		                        	byteStream.write(buffer, 0, count);
		                        	
		                        	total += count;
		                        	// Progress compares decompressed bytes with the content length
		                        	// of the compressed response.
		                        	updateProgress((int) (total * 100 / fileLength));
		                        } 
				            }
			            	
			            	// The whole entry is buffered in memory, so the returned stream stays
			            	// usable after zipIn and the connection stream are closed in finally.
			            	out = new ByteArrayInputStream(byteStream.toByteArray());
			            	byteStream.close();
			            	zipIn.closeEntry();
			                break;		            		
		            	}
		            }
		    }
		} catch (IOException e) {
			Logger.getLogger().e(TAG, "Error while unzipping bitmap", e);
		} finally {
			try {
				if(zipIn != null)
					zipIn.close();
				
				if(byteStream != null)
					byteStream.close();
		    } catch (Exception e) {
				Logger.getLogger().e(TAG, "Error while unzipping bitmap", e);
		    }
		}
		
		return out;
	}

	/**
	 * Clears any crouton already showing, then shows the shared loading view with infinite
	 * duration until stopMessage hides it.
	 */
	private void startMessage(String message) {
		Crouton.clearCroutonsForActivity(this);
		
		
		crouton_loading = Crouton.make(activity, crouton_loading_view);
		crouton_loading_tv.setText(message);
		
		crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
		crouton_loading.show();	
	}	
	private void stopMessage() {
		if(crouton_loading != null)
			Crouton.hide(crouton_loading);
	}	 
	
    /**
     * Uses the same file-name derivation as the click listener and downloadPictureMapTask, e.g.
     * ".../line12/plan.zip" checks for "line12-plan.jpg".
     */
    private boolean isMapExistsOnLocal(String url) {
    	int secondLastIndex = url.substring(0, url.lastIndexOf("/")).lastIndexOf("/") + 1;
    	String fileName = url.substring(secondLastIndex).replace("/", "-").replace(".zip", ".jpg");
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.storage_name) + "/" + fileName;
        
    	File file = new File(filePath);    
    	boolean state = false;
    	if(file.exists())
    		state = true;
    	
    	return state;
    }

    

	/**
	 * Downloads one map image into the storage folder and returns its full path, or "" on any
	 * failure, which onPostExecute turns into an alert.
	 */
	class downloadPictureMapTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			
			setupNotfication();
			
			try                                                                                      
            {
	           String sUrl = params[0];
	           URL url = new URL(sUrl);
	           HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	           conn.setConnectTimeout(timeout_connect);
	           conn.setReadTimeout(timeout_read);
               // Asks the server for gzip; the response is unwrapped when the Content-Encoding is
               // gzip, and again when the Content-Type mentions gzip or x-zip.
               conn.setRequestProperty("Accept-encoding", "gzip");
	            
               // Read before the body; it is the size declared by the server, used as the
               // denominator for progress.
               int fileLength = conn.getContentLength();
               InputStream is = conn.getInputStream();
               
               String contentEncoding = conn.getContentEncoding();
               if(contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
                   is = new GZIPInputStream(is);
               }
               
               String contentType = conn.getHeaderField("Content-Type");
               if(contentType != null) {
	            	if(contentType.toLowerCase().contains("gzip")) {
	                   is = new GZIPInputStream(is);
	            	} else if(contentType.toLowerCase().contains("x-zip")) {
	                   is = unZipFirstBitmap(is, fileLength);
	            	}	            		
               }
                              
               // is is null only when unZipFirstBitmap found no image or failed, in which case the
               // error notification is shown and "" is returned.
               if(is != null) {
		            notificationBuilder.setContentTitle(getString(R.string.database_download_activity_recording));
		            notificationManager.notify(idNotification, notificationBuilder.build());
               } else {
            	   errorDownload();
            	   return result;
               }
               
	           // Creates the storage folder on first use so the FileOutputStream can open the
	           // file.
	           File mapStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.storage_name));
	           if(!mapStorage.exists())
	        	   mapStorage.mkdirs();
	           
	           int secondLastIndex = sUrl.substring(0, sUrl.lastIndexOf("/")).lastIndexOf("/") + 1;
	           String fileName = sUrl.substring(secondLastIndex).replace("/", "-").replace(".zip", ".jpg");
	           
	           File file = new File(mapStorage, fileName);
	           FileOutputStream fos = new FileOutputStream(file);
	           
	           byte[] buffer = new byte[1024];
	           int bufferLength = 0;
	           long total = 0;
	           try {
		           while((bufferLength = is.read(buffer)) > 0)
		           {
		        	  total += bufferLength;
		        	  updateProgress((int) (total * 100 / fileLength));
		        		  
		              fos.write(buffer, 0, bufferLength);
		           }
	           } catch (IOException e) {
	        	   // A read error deletes the partial file so isMapExistsOnLocal does not report a
	        	   // broken map as downloaded, then rethrows to the outer catch, which leaves
	        	   // result as "".
	        	   fos.close();
	        	   file.delete();
	        	   throw e;
	           }
	           fos.close();
	           
	           // Same path the click listener checks, so the next tap opens this file directly.
	           result = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.storage_name) + "/" + fileName;
	           
	           endNotification();
	        }
			catch(Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				
				errorDownload();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			stopMessage();
			
			if(result.length() > 0) {
				if(mAdapter != null) {
					// The list is emptied before rebuilding so the rows are not duplicated; the
					// rebuild reads the cached listMaps.xml and now flags the new map as present.
					listLine.clear();
					mAdapter.clearAdapter();
					showOfflinePictureMapList();
				}
					
				Uri uri = Uri.parse("file://"+result);  
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(uri, "image/*");
				startActivity(it);  				
			} else {
    			Tools.showCroutonInCurrentActivity(R.string.settings_maps_activity_download_error, Style.ALERT, 4000);
			}			
		}
	}
	
    /**
     * Downloads the map list as a UTF-8 string, returning "" on an I/O error; redirects are not
     * followed, and the body is gunzipped when a Content-Type header is present and either
     * mentions gzip or the URL ends in "gz".
     */
    class downloadPictureMapListTask extends AsyncTask<String, Void, String> {       
		@Override
        protected String doInBackground(String... params) {
            String result = "";

            try{
                String sUrl = params[0];
                URL url = new URL(sUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                
                conn.setInstanceFollowRedirects(false);
                conn.connect();
                
                InputStream is = conn.getInputStream();
                
                String contentType = conn.getHeaderField("Content-Type");
                if(contentType != null)
                {
                	if(contentType.toLowerCase().contains("gzip") || sUrl.endsWith("gz"))
                	{
                       is = new GZIPInputStream(is);
                	}
                }
                
                result = Tools.convertStreamToString(is, "UTF-8");
            } catch (IOException ioe) { 
            	Logger.getLogger().e(TAG, "Error while downloading bitmap", ioe);
            }

            return result;             
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            stopMessage();
            
            if(result.length() == 0)
    			Tools.showCroutonInCurrentActivity(R.string.settings_maps_activity_download_error, Style.ALERT, 4000);
            else
            {
				String listMapsFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.storage_name) + "/listMaps.xml";

                File mapStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.storage_name));
                if(!mapStorage.exists())
                  mapStorage.mkdirs();

                File fdelete = new File(listMapsFileName);
				// The old cache is deleted first so the new file replaces it completely.
				if (fdelete.exists()) {
					if (fdelete.delete()) { }
				}

                try
				{
					File fCreate = new File(listMapsFileName);
					FileOutputStream fOut = new FileOutputStream(fCreate);
					OutputStreamWriter osw = new OutputStreamWriter(fOut);

					osw.write(result);

					osw.flush();
					osw.close();

				} catch (FileNotFoundException e) { }
				catch (IOException e) { }

            	// From here the list building repeats showOfflinePictureMapList step for step;
            	// both copies must stay in sync so online and offline lists look the same.
            	readXmlListMaps(result);
        		
        		SmartmovesDB DB = G.app.getDB();
    			
    	        if(listNetworkMaps.size() > 0) {
    				mAdapter.addSeparatorItem(context.getString(R.string.settings_maps_activity_network_maps));
    			}
    	        
    	        // adding network maps into the listview
    			Iterator<Map.Entry<String, String>> itN = listNetworkMaps.entrySet().iterator(); 
    			while (itN.hasNext()) {
    				Map.Entry<String, String> mN = itN.next();
    				String key = mN.getKey();
    				String value = mN.getValue();
    				mAdapter.addItemNetwork(key, isMapExistsOnLocal(value));
    			}

    			// adding lines' maps into the listview
    			if(listMaps.size() > 0) {
    				mAdapter.addSeparatorItem(context.getString(R.string.settings_maps_activity_lines_maps));
    			}

    			List<ContentValues> listLineExist = new ArrayList<ContentValues>();
    			Iterator<Map.Entry<Integer, String>> itL = listMaps.entrySet().iterator(); 
    			while (itL.hasNext()) { 
    			    Map.Entry<Integer, String> mL = itL.next();
    			    int key = mL.getKey();
    			    String value = mL.getValue();
    			    
    				oLine line = (oLine) DB.getLine(key);
    				if(line != null) {
    	    			listLine.add(line);
    	    			
    	    			ContentValues values = new ContentValues();
    					values.put(String.valueOf(key), value);
    					listLineExist.add(values);
    	    		}    
    			}
    			
    			// Sorts the lines, then adds each line's row once by matching its id string and
    			// removing the used pair, as in the offline path.
    			listLine = Tools.getSortedLines(listLine);
        		for (oLine line : listLine)
        		{
        			for (ContentValues item : listLineExist)
            		{
    					boolean bBreak = false;
            			for (Map.Entry<String, Object> entry : item.valueSet())
						{
            				String key = entry.getKey();
            				String value = entry.getValue().toString();
            				
            				if(key != null && value != null && key.compareToIgnoreCase(String.valueOf(line.getId())) == 0) {
            					mAdapter.addItemLine(line, isMapExistsOnLocal(value));
        						listLineExist.remove(item);
            					bBreak = true;
            				}
						}
            			if(bBreak) {
        					break;
            			}
            		}
        		}
        		lv_line.setAdapter(mAdapter);
            }
        }
    }
}

/*
 * Fetches a descriptor XML for a remote database, shows the file size and estimated download
 * times, then downloads the gzipped database to external storage and decompresses it into a
 * .sqlite file before handing over to DataBaseUpdateActivity. onCreate starts the descriptor
 * request, whose result lands in xmlLoaded or xmlError. The download button starts
 * httpDownloadFirst, which ends in fileLoaded or in fileFirstError; fileFirstError retries once
 * through httpDownloadSecond, which ends in fileLoaded or fileError. The callbacks share
 * sUrlDatabase, ifilesize, oDbInfos and the bStop and bFailed flags, and mHandler receives
 * progress messages during either download.
 */
package fr.ixsator.android_v2.launch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oDb;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.Gzip;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.xml.SimpleParsing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataBaseDownloadActivity extends AppActivity{
	
	/**
	 * Static reference set in onCreate; the callbacks read localized strings through it and pass
	 * it as the context for dialogs and transitions.
	 */
	public static DataBaseDownloadActivity pointer;
		
	private TextView TVloading;
	private TextView TVtimes;
	private Button BTNdownload, BTNrefresh;
	private LinearLayout LLdownload;
	private ProgressBar PBload;
	private HttpAsync httpXml;
	private HttpAsync httpDownloadFirst;
	private HttpAsync httpDownloadSecond;
	private LinearLayout LLload;
	private ProgressBar PBHload;
	private TextView TVpercent;
	private TextView	TVsize;
		
	/**
	 * Filled by xmlLoaded from the descriptor and read by both downloads; fileFirstError rewrites
	 * it in place, so the rewritten URL stays for any later press of the download button.
	 */
	public static String sUrlDatabase = "";
		
	/**
	 * Size in bytes parsed from the descriptor and handed to both download requests; it stays 0
	 * when the descriptor has no size, but the download button is then never enabled.
	 */
	private int ifilesize = 0;
	
	/**
	 * Set when the user confirms quitting, before the requests are interrupted, so error callbacks
	 * that arrive afterwards neither update the UI nor start the fallback download.
	 */
	private boolean bStop = false;
	/**
	 * Set by the decompression step on failure and cleared again once the error UI is shown, so
	 * the next attempt starts without a stale failure.
	 */
	private boolean bFailed = false;
	/**
	 * Built by xmlLoaded only when NetworkID, NetworkFormat and NetworkVersion are all present;
	 * fileLoaded copies its values into the extras for DataBaseUpdateActivity.
	 */
	private oDb oDbInfos = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.database_download_activity);
		
		DataBaseDownloadActivity.pointer = this;
		G.set(this.getClass().getName(), this);
		
		TVloading = (TextView) findViewById(R.id.database_download_tv_loading);
		TVtimes = (TextView) findViewById(R.id.database_download_tv_times);
		LLdownload = (LinearLayout) findViewById(R.id.database_download_ll_download);
		BTNdownload = (Button) findViewById(R.id.database_download_btn_download);
		BTNrefresh = (Button) findViewById(R.id.database_download_btn_refresh);
		PBload = (ProgressBar) findViewById(R.id.database_download_pb_load);
		LLload = (LinearLayout) findViewById(R.id.database_download_ll_load);
		PBHload = (ProgressBar) findViewById(R.id.database_download_pbh_load);
		TVpercent = (TextView) findViewById(R.id.database_download_tv_percent);
		TVsize = (TextView) findViewById(R.id.database_download_tv_size);

		// Initial state: download disabled until the descriptor gives a size, and the refresh
		// button collapsed to zero height, because INVISIBLE alone would still reserve its space
		// in the layout.
		BTNdownload.setEnabled(false);
		BTNrefresh.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams paramsRefreshNoHeight = BTNrefresh.getLayoutParams();
		paramsRefreshNoHeight.height = 0;
		BTNrefresh.setLayoutParams(paramsRefreshNoHeight);
		LLdownload.setVisibility(View.INVISIBLE);
		PBload.setVisibility(View.INVISIBLE);
		LLload.setVisibility(View.INVISIBLE);
		PBHload.setMax(100);
		TVloading.setText(R.string.database_download_activity_loading);
		
		BTNdownload.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Without storage access a dialog explains why and then asks for the permission
				// with the same request code that onCreate uses.
				if(DataBaseDownloadActivity.this.canAccessStorage()){
					// The progress handler and the target file name are passed to the request;
					// fileLoaded later reads the file under this same name rather than the
					// response bytes.
					httpDownloadFirst = new HttpAsync(mHandler, true, G.app.context.getString(R.string.db_name)+".gz", ifilesize){
						@Override
						public void onSuccess() {
							fileLoaded(tag, response);									
					    }
						@Override
						public void onError() {
							fileFirstError(tag, exception);		
						}
					};
					
					// The estimate panel gives way to the spinner and progress bar, and the
					// estimate text is reused as the downloading status.
					LLdownload.setVisibility(View.GONE);
					PBload.setVisibility(View.VISIBLE);
					LLload.setVisibility(View.VISIBLE);
					TVtimes.setText(pointer.getString(R.string.database_download_activity_downloading));
					httpDownloadFirst.request(DataBaseDownloadActivity.sUrlDatabase);
			    	
				}else{
					DialogBox.buildAlertMessage(pointer, getString(R.string.database_download_activity_permission_access_title),
							getString(R.string.database_download_activity_permission_access_description), getString(R.string.Ok),
							0,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									requestPermission(134);
								}
							}, true);
				}
		    }
		});
		
		// Refresh repeats the descriptor request after xmlError, undoing its layout swap by
		// collapsing refresh and giving the download button its WRAP_CONTENT height back.
		BTNrefresh.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if(DataBaseDownloadActivity.this.canAccessStorage()){
					httpXml = new HttpAsync(){
						@Override
						public void onSuccess() {
							xmlLoaded(tag, response);									
					    }
						@Override
						public void onError() {
							xmlError(tag, exception);		
						}
					};

					PBload.setVisibility(View.VISIBLE);
					BTNrefresh.setVisibility(View.INVISIBLE);
					ViewGroup.LayoutParams paramsRefresh = BTNrefresh.getLayoutParams();
					paramsRefresh.height = 0;
					BTNrefresh.setLayoutParams(paramsRefresh);
					BTNdownload.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams paramsDownload = BTNdownload.getLayoutParams();
					paramsDownload.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					BTNdownload.setLayoutParams(paramsDownload);
					LLdownload.setVisibility(View.INVISIBLE);
					
					httpXml.request(pointer.getString(R.string.url_xml_db));
				}else{
					DialogBox.buildAlertMessage(pointer, getString(R.string.database_download_activity_permission_access_title),
							getString(R.string.database_download_activity_permission_access_description), getString(R.string.Ok),
							0,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									requestPermission(134);
								}
							}, true);
				}		    	
		    }
		});	
			
		// Any .sqlite left from an earlier run is removed before a new one is written by
		// fileLoaded.
		File SDCardRoot = Environment.getExternalStorageDirectory();
		String databasepath = SDCardRoot.getAbsolutePath()+"/"+G.app.context.getString(R.string.db_name)+".sqlite";
		File fileSqlite = new File(databasepath);
		fileSqlite.delete();
	
		// The descriptor is requested at once on creation, while the storage permission request
		// runs in parallel with it.
		this.httpXml = new HttpAsync(){
			@Override
			public void onSuccess() {
				xmlLoaded(tag, response);									
		    }
			@Override
			public void onError() {
				xmlError(tag, exception);		
			}
		};

		PBload.setVisibility(View.VISIBLE);
		this.httpXml.request(pointer.getString(R.string.url_xml_db));
		this.requestPermission(134);
	}
	
	@Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
	    // MENU is consumed and does nothing, BACK goes through the quit confirmation, and every
	    // other key falls through to the default handling.
	    boolean r = false;
	    switch(keycode) {
	        case KeyEvent.KEYCODE_MENU:
	            r = true;
	            break;
	            
	        case KeyEvent.KEYCODE_BACK:
	            onBackPressed();
	            r = true;
	            break;
	    }
	    if(r) {
	        return r;
	    }
	    else {
	        return super.onKeyDown(keycode, e);
	    }
	}
	
	/**
	 * Created only by showStatusPopup; clickSettingsMenu and onBackPressed(View) dismiss it
	 * without a null check, so they rely on the popup having been shown first.
	 */
	private PopupWindow changeStatusPopUp;
	
	/**
	 * Inflates the home popup menu with its settings row and divider hidden, and shows it relative
	 * to p shifted by (-20, +24); for p = (100, 50) it appears at (80, 74). A MENU key press while
	 * it has focus closes it.
	 */
	private void showStatusPopup(final Context context, Point p) {        
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.home_popup_menu, null);
        
        View ll_do_en_settings = popupView.findViewById(R.id.home_popup_menu_ll_settings);
        ll_do_en_settings.setVisibility(View.GONE);
        View ll_do_en_divider = popupView.findViewById(R.id.home_popup_menu_ll_divider);
        ll_do_en_divider.setVisibility(View.GONE);
        
        changeStatusPopUp = new PopupWindow(context);
        changeStatusPopUp.setContentView(popupView);
        changeStatusPopUp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setFocusable(true);
        changeStatusPopUp.getContentView().setFocusableInTouchMode(true);
        changeStatusPopUp.getContentView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
					changeStatusPopUp.dismiss();
					return true;
				}
				return false;
			}
		});
        
        int OFFSET_X = -20;
        int OFFSET_Y = 24;
        changeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());
        changeStatusPopUp.showAtLocation(popupView, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);        	                
    }
	
	/**
	 * Clears the "new_intent" entry in G before opening settings for a result; onResume deletes
	 * that entry again when this screen returns.
	 */
	public void clickSettingsMenu(View v) {
		changeStatusPopUp.dismiss();
		Intent intentSettings = new Intent(this, SettingsActivity.class);
		G.set("new_intent", null);
		this.startActivityForResult(intentSettings, 0);
		AnimationTool.leftTransitionAnimation(this);
	}
	
    
	/**
	 * Button handler inside the popup: closes the popup, then shows the same quit confirmation as
	 * the BACK key.
	 */
	public void onBackPressed(View v){
		changeStatusPopUp.dismiss();
		onBackPressed();		
	}
	 
	@Override
	public void onBackPressed() {
		// A resource flag picks the project's custom yes/no dialog or the standard alert; both
		// confirm branches run the same shutdown sequence.
		if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
			final DialogYesNo d = new DialogYesNo(this); 
			d.setActionYes (new View.OnClickListener() { 
				@Override 
				public void onClick(View arg0) {
					d.getDialog().dismiss();
					bStop = true;
					
					if (changeStatusPopUp != null ) {
						if ( changeStatusPopUp.isShowing() ) {
							changeStatusPopUp.dismiss();
						}
					}
					
					if (httpDownloadFirst != null ) {
						httpDownloadFirst.interrupt();												
					}
					
					if (httpDownloadSecond != null ) {
						httpDownloadSecond.interrupt();
					}
					
					if (httpXml != null ) {
						httpXml.interrupt();
					}
					
					// Removing the registration from G before finishing mirrors the G.set done in
					// onCreate.
					G.del(DataBaseDownloadActivity.this.getClass().getName());
					DataBaseDownloadActivity.this.finish();
				}
			});
			d.show();
		} else {
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.quit)
				.setMessage(R.string.really_quit)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								bStop = true;
								
								if (changeStatusPopUp != null ) {
									if ( changeStatusPopUp.isShowing() ) {
										changeStatusPopUp.dismiss();
									}
								}
								
								if (httpDownloadFirst != null ) {
									httpDownloadFirst.interrupt();												
								}
								
								if (httpDownloadSecond != null ) {
									httpDownloadSecond.interrupt();
								}
								
								if (httpXml != null ) {
									httpXml.interrupt();
								}
								
								G.del(DataBaseDownloadActivity.this.getClass().getName());
								dialog.dismiss();
								DataBaseDownloadActivity.this.finish();
							}
						})
				.setNegativeButton(R.string.no, null)
				.show();
		}
	}

	public void xmlLoaded(String[] tag, byte[] response){
		// Hides the spinner first, so a descriptor that cannot be parsed leaves the screen with
		// nothing enabled and no refresh offered.
		PBload.setVisibility(View.INVISIBLE);				//stop progress bar
		String xml = new String(response);
		
		SimpleParsing sp = new SimpleParsing();
		Document doc;
		try{
			doc = sp.getDomElement(xml);
			if(doc==null){
				return;
			}
		}
		catch(Exception e){
			return;
		}
		
		// Only the first dict element under the root is used; all the paths below are relative to
		// it.
		Element root = doc.getDocumentElement();
		NodeList nldictroot = root.getElementsByTagName("dict");
		Node ndictroot = nldictroot.item(0);

		XPath xpath = XPathFactory.newInstance().newXPath();
		String sfilesize = "";
		
		XPathFactory xpathFactory = XPathFactory.newInstance();
        XPathExpression xpathExp = null;
		try {
			// Whitespace-only text nodes are stripped so that getNextSibling on a key element
			// returns its value element instead of the indentation text between them.
			xpathExp = xpathFactory.newXPath().compile("//text()[normalize-space(.) = '']");
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		 if (xpathExp != null) {
			 NodeList emptyTextNodes = null;
			 try {
				 emptyTextNodes = (NodeList) xpathExp.evaluate(doc, XPathConstants.NODESET);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
			 if (emptyTextNodes != null) {
				 // Remove each empty text node from document.
				 for (int i = 0; i < emptyTextNodes.getLength(); i++) {
					 Node emptyTextNode = emptyTextNodes.item(i);
					 emptyTextNode.getParentNode().removeChild(emptyTextNode);
				 }
			 }
		 }
		
		try {
			// The first string inside the inner array is taken as the download URL and the first
			// integer of the entry as the size in bytes.
			Node nUrl = (Node) xpath.evaluate("array/dict/array/string", ndictroot, XPathConstants.NODE);
			Node nSize = (Node) xpath.evaluate("array/dict/integer", ndictroot, XPathConstants.NODE);
			
			String NetworkId = null;
			String NetworkFormat = null;
			String NetworkVersion = null;
			
			Node nDict = (Node) xpath.evaluate("array/dict", ndictroot, XPathConstants.NODE);
			NodeList nDictChildren = nDict.getChildNodes();
			// Each key element names the value held by its next sibling; the three network keys
			// may come in any order.
			for (int i = 0; i < nDictChildren.getLength(); i++) {
				Node nCurrentNode = nDictChildren.item(i);
				if (nCurrentNode.getNodeName().equals("key")) {
					String textContent = nCurrentNode.getTextContent();
					if ("NetworkID".equals(textContent)) {
						NetworkId = nCurrentNode.getNextSibling().getTextContent();
					} else if ("NetworkFormat".equals(textContent)) {
						NetworkFormat = nCurrentNode.getNextSibling().getTextContent();
					} else if ("NetworkVersion".equals(textContent)) {
						NetworkVersion = nCurrentNode.getNextSibling().getTextContent();
					}
				}
			}
			
			if(NetworkId != null && NetworkFormat != null && NetworkVersion != null) {
				oDbInfos = new oDb();
				oDbInfos.setFormat(NetworkFormat);
				oDbInfos.setName(NetworkId);
				oDbInfos.setVersion(NetworkVersion);
				oDbInfos.setUpdated(new Date());
				try {
					oDbInfos.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			if(nUrl!=null)
				sUrlDatabase = nUrl.getFirstChild().getNodeValue();
			if(nSize!=null)
				sfilesize = nSize.getFirstChild().getNodeValue();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}	
		
		
		// Without a size the download button stays disabled. Example: 5242880 bytes gives 5 MB;
		// with a rate resource of 1048576 the rate is 1 MB/s, so the estimate is 5 / 1 = 5 s,
		// which amounts to bytes divided by rate.
		if(sfilesize.length()>0){
			ifilesize = Integer.parseInt(sfilesize);
			double dfilesizeMo = (double)ifilesize/1024/1024;	
		
			String sLoad = pointer.getString(R.string.database_download_activity_size)+" "+Tools.roundTwoDecimals(dfilesizeMo)+" "+pointer.getString(R.string.database_download_activity_mb);
			TVloading.setText(sLoad);
			
			int iDatarate3G = Integer.parseInt(pointer.getString(R.string.data_rate_3g));
			int iDatarate4G = Integer.parseInt(pointer.getString(R.string.data_rate_4g));
			int iDatarateWifi = Integer.parseInt(pointer.getString(R.string.data_rate_wifi));
			
			double dDatarate3G = (double)iDatarate3G/1024/1024;
			double dDatarate4G = (double)iDatarate4G/1024/1024;
			double dDatarateWifi = (double)iDatarateWifi/1024/1024;
			
			double dTime3G = dfilesizeMo/dDatarate3G;
			double dTime4G = dfilesizeMo/dDatarate4G;
			double dTimeWifi = dfilesizeMo/dDatarateWifi;
			
			String sEstimates = pointer.getString(R.string.database_download_activity_estimate);
			String sDatarate3G = pointer.getString(R.string.database_download_activity_with_3G);
			String sDatarate4G = pointer.getString(R.string.database_download_activity_with_4G);
			String sDatarateWifi = pointer.getString(R.string.database_download_activity_wifi);
			
			String sTimes = sEstimates+"\n";
			   
			sTimes += sDatarate3G+" : "+Tools.roundTwoDecimals(dTime3G)+" s\n";
			sTimes += sDatarate4G+" : "+Tools.roundTwoDecimals(dTime4G)+" s\n";
			sTimes += sDatarateWifi+" : "+Tools.roundTwoDecimals(dTimeWifi)+" s";
			
			TVtimes.setText(sTimes);
			
			// The download button and estimate panel become usable only once a size is known.
			BTNdownload.setEnabled(true);
			LLdownload.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the error and swaps buttons: refresh gets WRAP_CONTENT height and download is
	 * collapsed to zero, a swap the refresh handler reverses; nothing happens after the user
	 * quits.
	 */
	public void xmlError(String[] tag, Exception e){
		if(!bStop){
			log("xmlError "+e.getMessage());
			
			TVtimes.setText(pointer.getString(R.string.Error));
			PBload.setVisibility(View.INVISIBLE);				//stop progress bar
			LLdownload.setVisibility(View.VISIBLE);
			
			BTNrefresh.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams paramsRefresh = BTNrefresh.getLayoutParams();
			paramsRefresh.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			BTNrefresh.setLayoutParams(paramsRefresh);
			BTNdownload.setVisibility(View.INVISIBLE);	
			ViewGroup.LayoutParams paramsDownloadNoHeight = BTNdownload.getLayoutParams();
			paramsDownloadNoHeight.height = 0;
			BTNdownload.setLayoutParams(paramsDownloadNoHeight);
		}
	}	
	
	/**
	 * Created with the activity, so its messages are handled on the main thread and can touch
	 * views. obj is the percent text, arg1 the progress against a maximum of 100, and arg2 a byte
	 * count shown in MB, such as 3145728 shown as 3.
	 */
	Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        String text = (String) msg.obj;
	        int progr = msg.arg1;
	        int fileSize = msg.arg2;
	        double dFilesizeMo = ((double)fileSize/1024)/1024;
	        
	        PBHload.setProgress(progr);
	        TVpercent.setText(text);
	        TVsize.setText(Tools.roundTwoDecimals(dFilesizeMo)+" "+pointer.getString(R.string.database_download_activity_mb));
	    }
	};
		
	/**
	 * Reports success, then after one second reads the whole .gz file into memory, decompresses it
	 * with Gzip.scanGZIP and writes the .sqlite file; after two more seconds it opens
	 * DataBaseUpdateActivity unless a step set bFailed.
	 */
	public void fileLoaded(String[] tag, byte[] response){
		TVtimes.setText(pointer.getString(R.string.database_download_activity_success));
		Tools.showCroutonInCurrentActivity(R.string.database_download_activity_success, Style.INFO, 4000);							//show download success
		Handler handlerFile = new Handler();
		handlerFile.postDelayed(new Runnable() {
			public void run() {				
				File SDCardRoot = Environment.getExternalStorageDirectory();
				
				FileInputStream fileIn = null;
				File fileGz = new File(SDCardRoot, G.app.context.getString(R.string.db_name)+".gz");
				int inputLength = 0;
				try{
					fileIn = new FileInputStream(fileGz);
					// The buffer is sized from available(), and a read that returns fewer bytes
					// than that throws a RuntimeException instead of decompressing partial data.
					inputLength = fileIn.available();
				}catch(IOException e){
					e.printStackTrace();
				}finally{
					if(fileIn != null){
						File fileSql = new File(SDCardRoot, G.app.context.getString(R.string.db_name)+".sqlite");
						byte[] zipData = new byte[inputLength];
						try {
							FileOutputStream fileOutput = new FileOutputStream(fileSql);
							
							if(fileIn.read(zipData) == inputLength) { //Read data
		                        fileIn.close();
		                    } else {
		                    	throw new RuntimeException();
		                    }
					        byte[] unzipData = Gzip.scanGZIP(zipData);
					        // A null result from scanGZIP counts as failure and shows the same
					        // low-memory message as a write error.
					        if(unzipData != null){
					        	fileOutput.write(unzipData, 0 ,unzipData.length);
					        	fileOutput.close();
					        }else{
					        	bFailed = true;
					        	Tools.showCroutonInCurrentActivity(R.string.database_download_activity_noavailablememory, Style.ALERT, 4000);
					        }					        
						} catch (IOException ioe) {
							bFailed = true;
							Tools.showCroutonInCurrentActivity(R.string.database_download_activity_noavailablememory, Style.ALERT, 4000);
							ioe.printStackTrace();
						}
					}
				}
				
				// The archive is deleted whether or not decompression worked, so a retry always
				// downloads again.
				fileGz.delete();
				
				if(!bFailed){
					Handler handlerNext = new Handler();
					handlerNext.postDelayed(new Runnable() {
			 			public void run() {
			 				Intent intent = new Intent(DataBaseDownloadActivity.this, DataBaseUpdateActivity.class);
			 				Bundle infobunble = new Bundle();
			 				// These three keys carry the descriptor's format, NetworkID and
			 				// version to the update screen.
			 				infobunble.putString("db_network_format", oDbInfos.getFormat());
			 				infobunble.putString("db_network_name", oDbInfos.getName());
			 				infobunble.putString("db_network_version", oDbInfos.getVersion());			 				
			 				intent.putExtras(infobunble);
			 				G.set("new_intent", null);
			 				DataBaseDownloadActivity.this.startActivity(intent);
			 				// The registration in G is removed and this screen finishes, so going
			 				// back from the update screen does not return here.
			 				G.del(pointer.getClass().getName());
			 				DataBaseDownloadActivity.this.finish();
			 				AnimationTool.leftTransitionAnimation(pointer);
			 			}
					}, 2000);                     
				}else{
					// Error state: the download panel is shown again for another try, and bFailed
					// is cleared so that attempt can succeed.
					TVtimes.setText(pointer.getString(R.string.Error));
					PBload.setVisibility(View.INVISIBLE);				//stop progress bar
					LLdownload.setVisibility(View.VISIBLE);
					bFailed = false;
				}
			}
		}, 1000);
	}

    /**
     * Fallback after the first download fails: one more request with every ".gz" in the URL
     * replaced by ".txt", such as "db.gz" to "db.txt", writing to the same file and reporting
     * progress to the same handler; its failure goes to fileError, which does not retry.
     */
    public void fileFirstError(String[] tag, Exception e){	    
	    
	    if(!bStop){
	    	log("fileFirstError "+e.getMessage());
	    	
	    	this.httpDownloadSecond = new HttpAsync(mHandler, true, G.app.context.getString(R.string.db_name)+".gz", ifilesize){
				@Override
				public void onSuccess() {
					fileLoaded(tag, response);									
			    }
				@Override
				public void onError() {
					fileError(tag, exception);		
				}
			};
	    	
			sUrlDatabase = sUrlDatabase.replace(".gz", ".txt");
			PBload.setVisibility(View.VISIBLE);
			this.httpDownloadSecond.request(sUrlDatabase);
			}
    }
    
    /**
     * Final download failure, skipped after quitting: shows the error, hides the spinner and shows
     * the download panel again, and the next press retries with the URL as fileFirstError left it.
     */
    public void fileError(String[] tag, Exception e){	    
            
    	if(!bStop){
	    	log("fileError "+e.getMessage());
			
			TVtimes.setText(pointer.getString(R.string.Error));
			PBload.setVisibility(View.INVISIBLE);				//stop progress bar
			LLdownload.setVisibility(View.VISIBLE);
	    }
    }
	
	    
	@Override
	public void onResume(){
		super.onResume();
		log("onResume");
		
		// Drops the "new_intent" entry that was set to null before settings or the update screen
		// were started.
		G.del("new_intent");
	}

}

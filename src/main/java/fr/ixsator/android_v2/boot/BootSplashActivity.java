/*
 * Splash screen that records the screen size and decides whether the local database must be fully
 * downloaded. When the database is usable, it asks the server for the current network format and
 * version. After 2.5 seconds it routes to the download, home or member screen. The activity
 * registers itself in G under its class name; the delayed step, xmlLoaded and the patch handlers
 * check or remove that entry to tell whether the splash is still active. When the server reports a
 * different format or version, a gzip patch is fetched: on success it is written to a file and the
 * patch activity opens, and on any failure a full download starts.
 */
package fr.ixsator.android_v2.boot;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.json.JsonMember;
import fr.ixsator.android_v2.launch.DataBaseDownloadActivity;
import fr.ixsator.android_v2.launch.DataBasePatchActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.member.MemberActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.net.HttpsAsyncJson;
import fr.ixsator.android_v2.object.oDb;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.FileTool;
import fr.ixsator.android_v2.tool.Gzip;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tool.TypeTools;
import fr.ixsator.android_v2.ws.WsUrl;
import fr.ixsator.android_v2.xml.SimpleParsing;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BootSplashActivity extends AppActivity {

	/**
	 * NETWORK_VERSION and NETWORK_FORMAT are the intent extra keys that pass the server's version
	 * and format to DataBasePatchActivity.
	 */
	public static final String NETWORK_VERSION = "Network_Version",
			NETWORK_FORMAT = "NetworkFormat", PATCH_DATA = "Patch_Data",
			TAG = "BootSplashActivity";

	private static final String SHOW_DIALOG_GPS_DISABLE = "SHOW_DIALOG_GPS_DISABLE";
	
	// Interface displaying
	private ImageView iv_gdlyon, iv_logo, iv_voiture, iv_pieton, iv_velo,
			iv_car, iv_ixsator, iv_transdev;

	private Activity activity;
	private HttpAsync httpXml = null;

	// Database to work with
	private SmartmovesDB DB = null;

	/**
	 * True when the local database is missing or unusable; the delayed step then opens the full
	 * download instead of home or member.
	 */
	private boolean bLoadDataBase = false;
	/**
	 * Set once a patch is ready; it stops the delayed step from navigating or finishing, because
	 * patchLoaded does both itself.
	 */
	private boolean isPatchingDataBase = false;
	
	/**
	 * Server format and version kept by xmlLoaded until patchLoaded forwards them as extras.
	 */
	private String newNetworkFormat = null;
	private String newNetworkVersion = null;
	private String patchData = null;

	@Override
	public int getMenuLayoutResId() {
		return 0;
	}

	@Override
	public void onBackPressed() {
		// Un BEAU blocage pour annuler le retour en arriere
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.boot_splash_activity);

		activity = this;

		// Screen Dimensions.
		int screen_height, screen_width;
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// histoire des écrans qui tournent en portrait, et d'autres en paysage
		// alors qu'ils sont mixes
		if (displaymetrics.heightPixels > displaymetrics.widthPixels) {
			screen_height = displaymetrics.heightPixels;
			screen_width = displaymetrics.widthPixels;
		} else {
			screen_height = displaymetrics.widthPixels;
			screen_width = displaymetrics.heightPixels;
		}

		// The smaller side is always stored as the width and the larger as the height; for
		// example, 1920x1080 metrics in landscape give screen_width 1080 and screen_height 1920.
		G.set("screen_width", screen_width);
		G.set("screen_height", screen_height);

		// Reset to true on every launch under the SHOW_DIALOG_GPS_DISABLE settings key.
		SettingsManager.saveBoolean(this, SHOW_DIALOG_GPS_DISABLE, true);

		// Resize interface
		if (iv_gdlyon != null && iv_gdlyon.getDrawable() != null) {
			Resizer.resizeImageObject(iv_gdlyon,
					((BitmapDrawable) iv_gdlyon.getDrawable()).getBitmap(), 0.6);
		}

		if (iv_logo != null && iv_logo.getDrawable() != null) {
			Resizer.resizeImageObject(iv_logo,
					((BitmapDrawable) iv_logo.getDrawable()).getBitmap(), 0.9);
		}

		if (iv_voiture != null && iv_voiture.getDrawable() != null) {
			Resizer.resizeImageObject(iv_voiture,
					((BitmapDrawable) iv_voiture.getDrawable()).getBitmap(),
					0.22);
		}

		if (iv_pieton != null && iv_pieton.getDrawable() != null) {
			Resizer.resizeImageObject(iv_pieton,
					((BitmapDrawable) iv_pieton.getDrawable()).getBitmap(),
					0.22);
		}

		if (iv_car != null && iv_car.getDrawable() != null) {
			Resizer.resizeImageObject(iv_car,
					((BitmapDrawable) iv_car.getDrawable()).getBitmap(), 0.14);
		}

		if (iv_velo != null && iv_velo.getDrawable() != null) {
			Resizer.resizeImageObject(iv_velo,
					((BitmapDrawable) iv_velo.getDrawable()).getBitmap(), 0.22);
		}

		if (iv_ixsator != null && iv_ixsator.getDrawable() != null) {
			Resizer.resizeImageObject(iv_ixsator,
					((BitmapDrawable) iv_ixsator.getDrawable()).getBitmap(),
					0.3);
		}

		if (iv_transdev != null && iv_transdev.getDrawable() != null) {
			Resizer.resizeImageObject(iv_transdev,
					((BitmapDrawable) iv_transdev.getDrawable()).getBitmap(),
					0.3);
		}

		G.app.isForeground = true;

		// The service, when present, is told the app entered the foreground.
		if (G.app.svc != null) {
			G.app.svc.launch("app_state_foreground",
					1L);
		}

		// On check si on arrive pour la premiere fois
		DB = G.app.getDB();
		Cursor cCities = null;

		// A NullPointerException from getAllCities is treated as an unreadable database file. The
		// file is deleted, all app data is cleared if deletion fails, and the app restarts. The
		// return skips registration and the delayed step, so nothing else navigates.
		if (DB != null && DB.isExist()) {
			try {
				cCities = DB.getAllCities();
			} catch (NullPointerException e) {
				Logger.getLogger().i("Boot - cCities NullPointerException " + e.toString());
				
				// Wrong database file : delete files.
				Logger.getLogger().i("Boot - deleteDatabase");
				boolean deleted = deleteDatabase(getString(R.string.db_name) + ".db");
				
				if(!deleted){
					G.app.clearApplicationData();
					Logger.getLogger().i("Boot - clearApplicationData");
				}
				
				Logger.getLogger().i("Boot - restartApp");
				G.del(this.getClass().getName());
				finish();
				G.app.restartApp();
				
				return;
			}
		}

		bLoadDataBase = false;

		// A null cursor or zero rows means no usable local data, so a full download is required.
		if (cCities == null || cCities.getCount() <= 0) {
			bLoadDataBase = true;
		}

		// Even with cities present, a missing dbappversion column, missing Db info or a null app
		// version forces a full download.
		if (!bLoadDataBase && DB != null) {

			// Verification for non-reg users.
			if (!G.app.existsColumnInTable("Db",
					"dbappversion")) {
				bLoadDataBase = true;
			} else {
				oDb oDBinfos = (oDb) DB.getDbInfo();

				if (oDBinfos == null) {
					bLoadDataBase = true;
				} else {

					// On check si il est dispo.
					if (null == oDBinfos.getAppVersion()) {
						// L'application_version est NULL. Il faut charger.
						bLoadDataBase = true;
					}

					// User association with server ID check.
					oUser user = G.app.getUser_2();
					// Runs only for a fully registered user (non-empty mail, positive abn id and
					// add). The request is asynchronous and never changes bLoadDataBase; its
					// answer can only remove the local user.
					if (user != null && user.getMail().length() > 0
							&& user.getAbnId() > 0 && user.getAdd() > 0) {

						JsonMember cMember = new JsonMember();
						cMember.setId(user.getAbnId());
						cMember.setLogin(user.getMail());

						HttpsAsyncJson httpCheckUserAssociation = new HttpsAsyncJson() {

							@Override
							public void onSuccess() {
								checkUserAssociationSuccess(tag, response);
							}

							@Override
							public void onError() {
								checkUserAssociationError(tag, exception);
							}
						};

						httpCheckUserAssociation
								.request(WsUrl
										.getMemberUrlString(this.activity
												.getString(R.string.url_member_check_user_association)),
										28,
										cMember);
					}
				}
			}
		}

		// The version check runs only when the local database is kept. Its answer may arrive
		// before or after the delayed step; xmlLoaded acts only while the splash is still
		// registered.
		if (!bLoadDataBase) {
			httpXml = new HttpAsync() {

				@Override
				public void onSuccess() {
					xmlLoaded(tag, response);
				}

				@Override
				public void onError() {
					xmlError(tag, exception);
				}
			};

			Logger.getLogger().i("Boot - Verify Database Update");
			httpXml.request(this.activity.getString(R.string.url_xml_db));
		}

		// I register the activity for getting it later.
		G.set(this.getClass().getName(), this);

		// Handler
		Handler handler = new Handler();
		Logger.getLogger().i("Boot - launch post delayed");
		// Runs on the main thread 2500 ms later. If a patch or download handler has already
		// unregistered the splash, it returns at once.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Logger.getLogger().i("Boot - post delayed start");
				// Si l'activité n'est plus enregistrée, on s'arrête
				if (G.get(BootSplashActivity.this.getClass().getName()) == null) {
					Logger.getLogger().i("Boot - post delayed return");
					return;
				}

				// Si on patch, on ne finit pas l'activité
				if (!isPatchingDataBase) {
					// The database must be downloaded
					if (bLoadDataBase) {
						Logger.getLogger().i("Boot - post delayed launch database download");
						Intent intent = Tools.createIntentByPackage(activity,
								DataBaseDownloadActivity.class);
						G.set("new_intent", null);
						activity.startActivity(intent);
						AnimationTool.leftTransitionAnimation(activity);
					}

					if (!bLoadDataBase) {
						
						oUser user = G.app.getUser_2();
						G.set("new_intent", null);
						
						Intent i;
						
						//Check if user is logged, or if there is no special login management (Member)
						if (user != null && user.getMail().length() > 0
								&& user.getAbnId() > 0 && user.getAdd() > 0
								|| !G.app.context.getResources().getBoolean(R.bool.specific_project_login_actived)) {
							i = Tools.createIntentByPackage(activity, HomeActivity.class);
							Logger.getLogger().i("Boot - post delayed launch home");
						}else{
							i = Tools.createIntentByPackage(activity, MemberActivity.class);
							Logger.getLogger().i("Boot - post delayed launch member");
						}
						
						startActivity(i);
						AnimationTool.leftTransitionAnimation(activity);
					}

					// Unregistering makes later xmlLoaded results skip the patch request.
					G.del(BootSplashActivity.this.getClass().getName());
					BootSplashActivity.this.finish();
					Logger.getLogger().i("Boot - post delayed finish");
				}
			}

		}, 2500L);

		Logger.getLogger().i("Boot - on create finish");
	}

	/*
	 * 
	 * Pour verifier si l'utilisateur n'a pas ete detruit par le portail ou
	 * autre
	 */
	private void checkUserAssociationSuccess(String[] tag, String response) {

		Logger.getLogger().i("Boot - checkUserAssociationSuccess");

		try {
			// The response is XML converted to JSON. The local user is removed only when
			// Response/StatusCode equals the configured success code and Response/Data/Result is
			// "false", ignoring case.
			JSONObject jResponseXml = XML.toJSONObject(response);

			if (jResponseXml != null) {
				JSONObject jResponse = jResponseXml.optJSONObject("Response");

				if (jResponse != null) {
					int iStatusCode = jResponse.optInt("StatusCode");

					if (iStatusCode == activity.getResources().getInteger(
							R.integer.webservices_success_status_code)) {
						JSONObject jData = jResponse.optJSONObject("Data");

						if (jData.optString("Result")
								.compareToIgnoreCase("false") == 0) {
							G.app.getDB().removeUser(false);

							if (G.get(getClass().getName()) == null
									&& this == null) {
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										G.app.restartApp();
									}
								}, 100L);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.getLogger().i("Boot - checkUserAssociationSuccess => JSONException : " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Network errors are only logged, and the local user is kept.
	 */
	private void checkUserAssociationError(String[] tag, Exception e) {
		Logger.getLogger().i("Boot - checkUserAssociationError");
	}

	public void xmlLoaded(String[] tag, byte[] response) {
		Logger.getLogger().i("Boot - Verify Database Update => success");
		// Decoded with the platform default charset.
		String xml = new String(response);

		// On recupere les donnees qu'on veut dans le xml
		SimpleParsing sp = new SimpleParsing();
		Document doc;

		try {
			doc = sp.getDomElement(xml); // getting DOM element
		} catch (Exception e) {
			Logger.getLogger().i("Boot - Verify Database Update => Exception");
			return;
		}

		if (doc == null) {
			Logger.getLogger().i("Boot - Verify Database Update => Document null");
			return;
		}

		String NetworkId, NetworkFormat, NetworkVersion;

		// On parcoure le document
		Element root = doc.getDocumentElement();

		// The first dict element anywhere under the root is the context for the relative XPath
		// queries below.
		NodeList nldictroot = root.getElementsByTagName("dict");
		Node ndictroot = nldictroot.item(0);

		XPath xpath = XPathFactory.newInstance().newXPath();

		// ///////////////////
		// Suppression des espaces !!!
		
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPathExpression xpathExp = null; 
		try {
			// Whitespace-only text nodes are removed so that a key's getNextSibling is its value
			// element. Without this, the sibling would be an indentation text node and every value
			// read would be blank.
			xpathExp = xpathFactory.newXPath().compile("//text()[normalize-space(.) = '']");
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
		}
		
		if(xpathExp != null){
			NodeList emptyTextNodes = null; 
			try {
				emptyTextNodes = (NodeList) xpathExp.evaluate(doc, XPathConstants.NODESET);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}

			if(emptyTextNodes != null){
				// Remove each empty text node from document.
				for (int i = 0; i < emptyTextNodes.getLength(); i++) {
					Node emptyTextNode = emptyTextNodes.item(i);
					emptyTextNode.getParentNode().removeChild(emptyTextNode);
				}
			}
		}
		
		// /////////////////
		
		try {
			
			Node node1 = (Node) xpath.evaluate("array/dict/array/string", ndictroot, XPathConstants.NODE);
			Node node2 = (Node) xpath.evaluate("array/dict/integer", ndictroot, XPathConstants.NODE);
			
			NetworkId = null;
			NetworkFormat = null;
			NetworkVersion = null;

			// We get the network format and version.
			Node n = (Node) xpath.evaluate("array/dict", ndictroot,
					XPathConstants.NODE);
			NodeList nDictChildren = n.getChildNodes();

			// Each key element is followed by its value; for example,
			// <key>NetworkVersion</key><string>1.3</string> yields "1.3". Keys other than the
			// three below are ignored.
			for (int i = 0; i < nDictChildren.getLength(); i++) {
				Node nCurrentNode = nDictChildren.item(i);

				if (nCurrentNode.getNodeName().equals("key")) {
					String textContent = nCurrentNode.getTextContent();
					if ("NetworkID".equals(textContent)) {
						NetworkId = nCurrentNode.getNextSibling()
								.getTextContent();
					} else if ("NetworkFormat".equals(textContent)) {
						NetworkFormat = nCurrentNode.getNextSibling()
								.getTextContent();
					} else if ("NetworkVersion".equals(textContent)) {
						NetworkVersion = nCurrentNode.getNextSibling()
								.getTextContent();
					}
				}
			}
		} catch (XPathExpressionException e1) {
			Logger.getLogger().i("Boot - Verify Database Update => XPathExpressionException " + e1.toString());
			e1.printStackTrace();
			return;
		}

		// If any of the three values is missing, the method stops without effect, and the delayed
		// step navigates as usual.
		if (NetworkId == null || NetworkFormat == null
				|| NetworkVersion == null) {
			return;
		}

		if (DB != null) {
			oDb oDbInfos = (oDb) DB.getDbInfo();

			// A patch is needed when the format or the version differs as a string, in either
			// direction; for example, local "1.2" against server "1.3".
			if (oDbInfos != null && (oDbInfos.getFormat().compareTo(NetworkFormat) != 0 ||
					oDbInfos.getVersion().compareTo(NetworkVersion) != 0)) {
				Logger.getLogger().i("Boot - Verify Database Update => Update to do");
				// On patch
				if (G.get(this.getClass().getName()) != null) {
					newNetworkFormat=NetworkFormat;
					newNetworkVersion=NetworkVersion;
					HttpAsync httpPatch = new HttpAsync() {

						@Override
						public void onSuccess() {
							patchLoaded(this.tag, this.response);
						}

						@Override
						public void onError() {
							patchError(this.tag, this.exception);
						}
					};

					Logger.getLogger().i("Boot - Verify Database Update => Launch Patch");
					// The patch key joins the local and server versions with dots turned into
					// underscores; "1.2" and "1.3" give "1_2-1_3".
					httpPatch.request(WsUrl.getPatchDbUrlString(oDbInfos
							.getVersion().replace('.', '_')
							+ "-"
							+ NetworkVersion.replace('.', '_')));

				}
			}
		}
	}

	/**
	 * A failed version check is ignored, and the delayed step continues to home or member.
	 */
	public void xmlError(String[] tag, Exception e) {
		Logger.getLogger().i("Boot - Verify Database Update => Error");
	}
	
	public void patchLoaded(String[] tag, byte[] response) {
		Logger.getLogger().i("Boot - Patch Loaded => Success");

		byte[] unzipData = null;
		try {
			// Decompression errors are swallowed and leave unzipData null, which leads to a full
			// download.
			unzipData = Gzip.scanZIP(response);
		} catch (DataFormatException e) {
			e.toString();
		} catch (IOException e) {
			e.toString();
		}

		if (unzipData != null) {
			try {
				// On an encoding failure, patchData keeps its earlier value, null unless a patch
				// was stored before.
				patchData = TypeTools.byteArrayToString(unzipData);
			} catch (UnsupportedEncodingException e) {}

			
			if(patchData!=null){
				Logger.getLogger().i("Boot - Patch Loaded => Data OK");
				// The previous patch file is deleted before the new text is written under "patch_"
				// + db_name + ".txt".
				G.app.context.deleteFile("patch_" + G.app.context.getString(R.string.db_name) + ".txt");
				FileTool.writeToFile(G.app.context, "patch_" + G.app.context.getString(R.string.db_name) + ".txt", patchData);

				// Set before navigating, so a still-pending delayed step neither navigates nor
				// finishes the activity.
				isPatchingDataBase=true;
				Intent intent = Tools.createIntentByPackage(activity, DataBasePatchActivity.class);
				intent.putExtra(NETWORK_VERSION, newNetworkVersion);
				intent.putExtra(NETWORK_FORMAT, newNetworkFormat);

				G.set("new_intent", null);
				activity.startActivity(intent);
				AnimationTool.leftTransitionAnimation(activity);

				// Because the delayed step stays idle while patching, the splash unregisters and
				// finishes itself here.
				if (this != null) {
					if (G.get(getClass().getName()) != null) {
						G.del(getClass().getName());
					}
				}

				if (this != null) {
					this.finish();
				}
				
				return;
			}else{
				Logger.getLogger().i("Boot - Patch Loaded => Launch Complete Download");
				launchDataBaseDownload();
			}
		} else {
			Logger.getLogger().i("Boot - Patch Loaded => Launch Complete Download");
			launchDataBaseDownload();
		}
	}
	
	/**
	 * Any patch download error falls back to a full database download.
	 */
	public void patchError(String[] tag, Exception e) {
		Logger.getLogger().i("Boot - Patch Error => Launch Complete Download");
		launchDataBaseDownload();
	}
	
	/**
	 * Opens the full download. It then unregisters the splash so a pending delayed step returns
	 * early, and finishes the activity.
	 */
	private void launchDataBaseDownload(){
		Intent intent = Tools.createIntentByPackage(activity, DataBaseDownloadActivity.class);
		G.set("new_intent", null);

		activity.startActivity(intent);
		AnimationTool.leftTransitionAnimation(activity);
		
		Logger.getLogger().i("Boot - launchDataBaseDownload");

		if (this != null) {
			if (G.get(getClass().getName()) != null) {
				G.del(getClass().getName());
			}
		}

		if (this != null) {
			this.finish();
		}
	}
}

/*
 * Shows the app version and the database version as info rows. A click on the app version row
 * starts a task that exports the database file. handleActionForId returns true for every id, so no
 * row reaches the base class's action handling.
 */
package fr.ixsator.android_v2.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oDb;
import fr.ixsator.android_v2.tool.Tools;

public class Settings2VersionActivity extends Settings2BaseActivity {
	private static final String TAG = Settings2VersionActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActivity(true, 0, 0);
	}
	
	@Override
	protected boolean handleActionForId(String id) {
		return true;
	}
	
	@Override
	protected void clickInfo(String id, View v) {
		if(id.equals("appversion")) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){ 
					// for application support: exports the database file
					new Tools.ExportDatabaseFileTask().execute();
				}
			});
		}
	}

	@Override
	protected String getInfoForId(String id) {
		if(id.equals("appversion")) {
			String appVersion = null;
			try {
				// If the package lookup throws NameNotFoundException, appVersion stays null and
				// null is returned.
				appVersion = "v" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			    // should never happen
			}
			return appVersion;
		}
		if(id.equals("dbversion")) {
			oDb dbInfo = (oDb) G.app.getDB().getDbInfo();
			// When the database has no info record, "v1.0" is shown.
			return dbInfo == null ? "v1.0" : "v" + dbInfo.getVersion();
		}
		return super.getInfoForId(id);
	}
}

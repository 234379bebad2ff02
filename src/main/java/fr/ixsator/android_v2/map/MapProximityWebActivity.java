/*
 * Loads a web page for either a selected trip point or the user's last known position, choosing
 * the branch from the string returned by getContext(). The trip point branch turns the serialized
 * item from the launching intent into a server id and type. The position branch reads latitude and
 * longitude from G.app. Each branch fills placeholders in getBaseUrl() with StrSubstitutor, adds
 * the device language, and calls loadUrl. If neither branch can build a URL, the activity finishes
 * itself.
 */
package fr.ixsator.android_v2.map;

import android.os.Bundle;

import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.webmode.BaseWebActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.text.StrSubstitutor;

public class MapProximityWebActivity extends BaseWebActivity {

    private static final String TAG = MapProximityWebActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String ctx  = getContext();

        Logger.getLogger().d(TAG, "Called with context: " + ctx);

        boolean ok = false;
        // The comparison is exact and case-sensitive, so any other value, including the default
        // "location", takes the position branch.
        if (ctx.equals("trippoint")) {
            Serializable item = getIntent().getExtras().getSerializable(MapProximityActivity.INTENT_EXTRA_ITEM);
            if (item instanceof ITripPoint) {
                ITripPoint tripPoint = (ITripPoint)item;
                int id = tripPoint.getId();
                // A local type with no mapping yields 0, which the srvType > 0 test below treats
                // as unknown.
                int srvType = Define.LocalPointTypeToServerPointType.get(tripPoint.getType(), 0);

                // An oStop overrides both values: its logical id replaces the trip point id, and
                // the server type becomes 4. It therefore passes the check below even when the
                // lookup returned 0.
                if (item instanceof oStop) {
                    id = ((oStop)item).getLogicalId();
                    srvType = 4;
                    Logger.getLogger().d(TAG, "Phy stop remapped to logical data");
                }

                if (srvType > 0) {
                    //logical data (phy stop are logical (hack))
                    HashMap<String, String> valuesMap = new HashMap<String, String>();
                    valuesMap.put("id", "" + id);
                    valuesMap.put("type", "" + srvType);
                    valuesMap.put("lang", Locale.getDefault().getLanguage());

                    StrSubstitutor sub = new StrSubstitutor(valuesMap);
                    // StrSubstitutor replaces placeholders such as ${id}, ${type} and ${lang} in
                    // the base URL. Placeholders with no entry in the map are left as written.
                    String url = sub.replace(getBaseUrl());

                    Logger.getLogger().d(TAG, "url: " + url);
                    loadUrl(url);

                    ok = true;
                }
                else {
                    Logger.getLogger().d(TAG, "No known server type for type: " + tripPoint.getType());
                }
            }
            else {
                Logger.getLogger().d(TAG, "Unhandled item type: " + item.getClass().getName());
            }

        }
        else {
            oPosition positionUser = G.app.getLastPosition();
            if (null != positionUser) {

                HashMap<String, String> valuesMap = new HashMap<String, String>();
                valuesMap.put("lat", "" + positionUser.getLatitude());
                valuesMap.put("lon", "" + positionUser.getLongitude());
                valuesMap.put("lang", Locale.getDefault().getLanguage());

                StrSubstitutor sub = new StrSubstitutor(valuesMap);
                String url = sub.replace(getBaseUrl());

                Logger.getLogger().d(TAG, "url: " + url);
                loadUrl(url);

                ok = true;
            }
            else {
                Logger.getLogger().d(TAG, "User postion is unkown");
            }
        }

        // ok stays false on every path that only logs, so the activity closes without loading any
        // URL.
        if (!ok) {
            finish();
        }
    }

    /**
     * The default context is not "trippoint", so it selects the position branch of onCreate.
     */
    @Override
    protected String getDefaultCtx() {
        return "location";
    }
}

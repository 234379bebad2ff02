/*
 * Opens a web map page for a stored detailed journey. It reads the journey id from the intent
 * extras and loads the journey from the app database. It then fills the cacheKey, tripNr and lang
 * placeholders of the base URL and loads the result.
 */
package fr.ixsator.android_v2.journey;

import android.os.Bundle;
import android.text.TextUtils;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.webmode.BaseWebActivity;

import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.text.StrSubstitutor;

public class JourneyMapWebActivity extends BaseWebActivity {

    public static final String TAG = JourneyMapWebActivity.class.getSimpleName();

    private SmartmovesDB DB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DB = G.app.getDB();

        String url = this.getFullUrl();
        if (url != null)
            loadUrl(url);
    }

    private String getFullUrl() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int journeyDetailedId = bundle.getInt("journeydetailed_id");
            // A missing extra reads as 0 and fails this check. Any failed check here makes
            // getFullUrl return null, and onCreate then loads nothing.
            if (journeyDetailedId > 0) {
                oJourneyDetailed journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailedId);
                if (journeyDetailed != null) {
                    String cacheKey = journeyDetailed.getCacheKey();
                    int tripNr = journeyDetailed.getTripNumber();

                    if (!TextUtils.isEmpty(cacheKey) && (tripNr > 0)) {
                        HashMap<String, String> valuesMap = new HashMap<>();
                        valuesMap.put("cacheKey", cacheKey);
                        valuesMap.put("tripNr", "" + tripNr);
                        valuesMap.put("lang", Locale.getDefault().getLanguage());
                        // StrSubstitutor replaces ${name} placeholders and leaves unknown ones as
                        // they are. Example: tripNr 3 and language fr turn ${tripNr} into 3 and
                        // ${lang} into fr.
                        StrSubstitutor sub = new StrSubstitutor(valuesMap);
                        String s = sub.replace(getBaseUrl());

                        Logger.getLogger().d(TAG, "url: " + s);
                        return s;
                    }
                }
            }
        }

        return null;
    }
}

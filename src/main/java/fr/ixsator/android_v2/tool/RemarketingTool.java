/*
 * Builds a remarketing request URL from the device's advertising id on a background thread.
 * doRemarketing fetches the advertising id info off the calling thread and passes it to
 * sendRemarketing. sendRemarketing assembles the query string from string resources, the id and
 * the tracking-limit flag, then writes the finished URL to the debug log.
 */
package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;

public class RemarketingTool {

    /** Log tool */
    public static void log(String m) {
        Logger.getLogger().d(RemarketingTool.class.toString(), m);
    }

    /***
     * Builds a remarketing request from the advertising id, on a new thread.
     */
    public static void doRemarketing(final Context activityContext, final String valueToSend){
        Thread remarketingThr = new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    AdvertisingIdClient.Info adInfo = null;
                    // getAdvertisingIdInfo blocks and must not run on the main thread, which is
                    // why it runs on a separate thread here. Any exception thrown by it or by
                    // sendRemarketing ends the thread without building a request.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activityContext);
                    sendRemarketing(adInfo, valueToSend);

                } catch (Exception e){ }

                return;
            }
        });
        remarketingThr.start();
    }

    private static void sendRemarketing(AdvertisingIdClient.Info adInfo, String valueToSend){
        // Without advertising id info, nothing is built.
        if(adInfo  != null){

            String url;
            String idBaliseRemarketing = G.app.getResources().getString(R.string.idBaliseRemarketing);
            url = G.app.getResources().getString(R.string.urlRemarketing) + idBaliseRemarketing + "/?";
            String rdid = adInfo.getId();
            url += "rdid=" + rdid ;
            String bundleid = G.app.getResources().getString(R.string.bundleid);
            url += "&bundleid=" + bundleid;
            String idtype = "advertisingid";
            url += "&idtype=" + idtype;
            String lat;
            // lat is 1 when the user has limited ad tracking, otherwise 0.
            if(adInfo.isLimitAdTrackingEnabled())
                lat = "1";
            else
                lat = "0";
            url += "&lat=" + lat;
            String remarketing_only = "1";
            url += "&remarketing_only=" + remarketing_only;
            // The appversion, usage_tracking_enabled and data.activity parameters are added only
            // when a value is given. appversion stays "1" if the package info cannot be read.
            // Example: a value of "search" ends the URL with &data.activity=search.
            if(valueToSend != null){

                String appversion = "1";
                try {
                    appversion = G.app.getPackageManager().getPackageInfo(G.app.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }
                url += "&appversion=" + appversion;
                String usage_tracking_enabled = "1";
                url += "&usage_tracking_enabled=" + usage_tracking_enabled;
                String data = "data.activity=" + valueToSend;
                url += "&" + data;

            }

            log(url);
        }
    }
}

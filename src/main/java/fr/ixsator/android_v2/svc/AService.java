/*
 * Base for the app's services: it records bandwidth rows in the app database under the subclass's
 * simple name and sends error text to the app log.
 */
package fr.ixsator.android_v2.svc;

import android.app.Service;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oServiceLog;

import java.util.Date;

public abstract class AService extends Service {

    protected void logDataConsumption(long consumption) {
        oServiceLog sLog = new oServiceLog();
        sLog.setName(getClass().getSimpleName());
        sLog.setDate(new Date());
        sLog.setBandwidthConsumption(consumption);
        G.app.getDB().insertServiceLog(sLog);
    }

    protected void logError(String errorMsg) {
        G.app.log(errorMsg);
    }

}

/*
 * Sends applet clicks, which AppletsPanelAdapter forwards from each card, to the single
 * IAppletClickProcessor registered for the applet's class. Registration and removal are keyed by
 * the processor's targetAppletClass.
 */
package fr.ixsator.android_v2.applet.panel;

import android.content.Context;

import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.panel.clickprocessor.IAppletClickProcessor;
import fr.ixsator.android_v2.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class AppletClicksManager {
    private static final String TAG = AppletClicksManager.class.getSimpleName();

    private Map<Class<? extends IApplet>, IAppletClickProcessor> clickProcessors = new HashMap<>();

    private Context context;

    public AppletClicksManager(Context context) { this.context = context; }

    public void onClick(IApplet applet) {
        Logger.getLogger().d(TAG, "Click detected on " + applet.getSignature());
        // The lookup uses the applet's exact runtime class, so a processor registered for a
        // superclass or interface is not found for subclasses. A click with no match is only
        // logged.
        IAppletClickProcessor processor = clickProcessors.get(applet.getClass());
        if (processor != null)
            processor.onClick(context, applet);
    }

    /**
     * If an IAppletClickProcessor exists for a certain IApplet class, registerClickProcessor will replace it
     * by the given IAppletClickProcessor
     * @param listener IAppletClickProcessor
     */
    public void registerClickProcessor(IAppletClickProcessor listener) {
        clickProcessors.put(listener.targetAppletClass(), listener);
    }

    /**
     * Removes whatever processor is stored for the listener's target class, even if it is a
     * different instance from the one passed in.
     */
    public void unregisterClickProcessor(IAppletClickProcessor listener) {
        if (clickProcessors.containsKey(listener.targetAppletClass()))
            clickProcessors.remove(listener.targetAppletClass());
    }
}

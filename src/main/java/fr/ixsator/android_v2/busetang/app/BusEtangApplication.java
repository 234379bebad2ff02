/*
 * Subclass of AppMain that adds no members, so it behaves exactly as AppMain does.
 */
package fr.ixsator.android_v2.busetang.app;

import fr.ixsator.android_v2.app.AppMain;

public class BusEtangApplication extends AppMain {
}

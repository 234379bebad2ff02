/*
 * Contract for click handlers: the applet class each one handles, and the click action.
 */
package fr.ixsator.android_v2.applet.panel.clickprocessor;

import android.content.Context;

import fr.ixsator.android_v2.applet.data.IApplet;

public interface IAppletClickProcessor
{
	public Class<? extends IApplet> targetAppletClass();
	public void onClick(Context context, IApplet applet);
}

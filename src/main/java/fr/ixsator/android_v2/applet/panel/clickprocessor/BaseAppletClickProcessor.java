/*
 * Typed base for click processors: it records the applet class it handles and casts each clicked
 * applet to that class for the subclass's onClickedApplet.
 */
package fr.ixsator.android_v2.applet.panel.clickprocessor;

import android.content.Context;

import fr.ixsator.android_v2.applet.data.IApplet;

@SuppressWarnings("hiding")
public abstract class BaseAppletClickProcessor<A extends IApplet> implements IAppletClickProcessor
{
	private Class<A> type;

	protected BaseAppletClickProcessor(Class<A> type) {
		this.type = type;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(Context context, IApplet applet) {
		// Callers must pass an instance of type, or the subclass call throws ClassCastException.
		this.onClickedApplet(context, (A)applet);
	}
	
	@Override
	public Class<? extends IApplet> targetAppletClass() {
		return this.type;
	}
	
	protected abstract void onClickedApplet(Context context, A applet);
}

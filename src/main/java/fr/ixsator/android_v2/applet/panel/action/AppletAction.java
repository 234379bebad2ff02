/*
 * Holds one action offered for an applet: a picto id, a text id, a callback and a visibility mask,
 * all set once in the constructor and only read afterwards.
 */
package fr.ixsator.android_v2.applet.panel.action;

import fr.ixsator.android_v2.applet.data.IApplet;

public class AppletAction
{
	/**
	 * Shadows java.lang.Runnable inside this class; run receives the applet that the action
	 * applies to.
	 */
	public interface Runnable
	{
		public void run(IApplet applet);
	}

	private final int pictoId;
	private final int textId;
	private final Runnable action;
	private final int visibilityMask;

	public AppletAction(int pictoId, int textId, Runnable action, int visibilityMask)
	{
		this.pictoId = pictoId;
		this.textId = textId;
		this.action = action;
		this.visibilityMask = visibilityMask;
	}

	public int getPictoId()
	{
		return this.pictoId;
	}

	public int getTextId()
	{
		return this.textId;
	}

	public Runnable getAction()
	{
		return this.action;
	}

	public int getVisibilityMask()
	{
		return this.visibilityMask;
	}
}

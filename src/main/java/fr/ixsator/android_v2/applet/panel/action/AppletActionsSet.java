/*
 * Groups applet actions with a number of action slots and a per-instance id. getActions returns
 * the internal list itself, so a caller that edits it changes this set.
 */
package fr.ixsator.android_v2.applet.panel.action;

import java.util.ArrayList;
import java.util.List;

public class AppletActionsSet
{
	public static final String ACTIONS_SET_KEY = "actionsSetKey";
	
	/**
	 * Counter shared by all sets and pre-incremented, so the first set gets id 1 and the second
	 * gets id 2.
	 */
	private static int nextId = 0;
	private final List<AppletAction> actions = new ArrayList<AppletAction>();
	private final int id;
	private final int actionSlots;
	
	public AppletActionsSet(int actionSlots, AppletAction ... actions)
	{
		this.id = ++nextId;
		this.actionSlots = actionSlots;
		for (AppletAction action : actions)
			this.actions.add(action);
	}
	
	public int getId()
	{
		return this.id;
	}
	
	public int getActionSlots()
	{
		return this.actionSlots;
	}
	
	public List<AppletAction> getActions()
	{
		return this.actions;
	}
}

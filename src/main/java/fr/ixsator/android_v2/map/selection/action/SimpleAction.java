/*
 * Runs the Runnable given through setTask and returns 0; setTask must be called before run.
 */
package fr.ixsator.android_v2.map.selection.action;

public class SimpleAction extends BaseAction {
	
	private Runnable task;

	@Override
	public int run() {
		task.run();
		return 0;
	}

	public SimpleAction setTask(Runnable task) {
		this.task = task;
		return this;
	}

}

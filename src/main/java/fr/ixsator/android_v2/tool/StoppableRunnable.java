package fr.ixsator.android_v2.tool;

/**
 * Tâche qui peut être arrêtée : stop() lève un drapeau que le traitement (stoppableRun) consulte
 * avec isStopped() pour s'interrompre au plus tôt.
 * Une même instance peut être relancée : chaque exécution repart avec le drapeau baissé.
 */
public abstract class StoppableRunnable implements Runnable {

	private volatile boolean stopped = false;

	@Override
	public final void run() {
		stopped = false;
		stoppableRun();
	}

	/**
	 * Traitement de la tâche ; il doit tester isStopped() régulièrement.
	 */
	public abstract void stoppableRun();

	/**
	 * Demande l'arrêt du traitement en cours.
	 */
	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}
}

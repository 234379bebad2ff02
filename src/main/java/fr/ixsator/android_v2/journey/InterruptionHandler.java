package fr.ixsator.android_v2.journey;

import java.util.Map;
import java.util.TreeMap;

/**
 * À utiliser pour gérer l'interruption de requêtes, en tenant compte d'une numérotation des requêtes qui sont ainsi réparties dans leur ordre d'appel. En détail, le principe est :
 * <ul>
 * <li>d'attribuer un nouvel identifiant à chaque début de requête,</li>
 * <li>de déclarer quel est le dernier identifiant de requête à interrompre,</li>
 * <li>d'appliquer un comportement d'arrêt à déclencher lors de l'interruption.</li>
 * </ul>
 * <p>
 * Pour ce faire, réalisez les principales étapes suivantes. On suppose ici qu'il y a deux requêtes en cours d'exécution et que l'on souhaite procéder à l'interruption de la première uniquement.
 * <p>
 * Pour commencer, il faut qu'à la création de la source des données lancées par la requête, il soit demandé un nouvel identifiant de requête via une instance de cette classe, par exemple : <code>int rqId1 =
 * interruptionHandler.newRequestId();</code> est appelé avant ou pendant l'appel de la requête 1, puis <code>int rqId2 = interruptionHandler.newRequestId();</code> est appelé avant ou pendant l'appel de la
 * requête 2. Autrement dit, deux identifiants de requête sont ici créés : rqId1 sera l'identifiant de la requête 1 et rqId2 sera l'identifiant de la requête 2.
 * <p>
 * Lors du lancement de la requête 1 ou d'une de ses tâches constitutives ou même quand la requête est déjà lancée, il faut retenir son identifiant (rqId1). Tandis que la requête est toujours en cours de
 * traitement de ses tâches, il faut régulièrement demander à cette instance de cette classe si la requête est interrompue. Exemple pour la requête ayant l'identifiant rqId1 :
 * <code>interruptionHandler.isInterrupted(rqId1)</code>.
 * <p>
 * Si l'application demande que la requête rqId1 soit interrompue, elle doit appeler à l'instance de cette classe la méthode <code>interruptRunningRequests()</code>. En réaction, la méthode
 * {@link Listener#onInterruption(int, Object)} doit déclencher l'exécution du comportement que l'application a prévu. Attention, les requêtes sont identifiées dans leur ordre de lancement, indépendamment de leur
 * déclenchement d'exécution. Ce qui fait que si la requête 2 a été ajoutée à la liste des requêtes à exécuter simultanément et que l'interruption a été demandée, alors la méthode
 * <code>onInterruption</code> sera appelée pour les deux requêtes (pour celles auxquelles des données sont associées).
 * <p>
 * D'autre part, il est possible que des données utiles pour le traitement de l'interruption soient connues après le lancement de la requête. C'est le cas par exemple si la requête doit réaliser un traitement
 * qui intervient après plusieurs appels réseaux (par ex., le calcul d'un itinéraire pour un déplacement supportant une combinaison de modes de transport). Dans ce cas, ces données peuvent être mémorisées
 * dans cette instance de cette classe et associées à l'identifiant de la requête. En utilisant la méthode {@link #setCustomData(int, Object)} et le paramètre <code>data</code> de
 * {@link Listener#onInterruption(int, Object)}.
 */
public class InterruptionHandler
{
	/**
	 * Ids start at 1 because newRequestId pre-increments; isInterrupted relies on this by
	 * rejecting ids of 0 or below.
	 */
	private int lastRequestId = 0;
	/**
	 * Every id up to this threshold counts as interrupted. At -1 nothing is.
	 */
	private int interruptedRequestsIdThreshold = -1;
	/**
	 * A TreeMap keeps ids sorted, so the interrupt loop can stop at the first id above the
	 * threshold.
	 */
	private Map<Integer, Object> rq2customData = new TreeMap<Integer, Object>();
	private Listener listener;

	public InterruptionHandler(Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * Interrompt les requêtes en cours d'exécution et non interrompues.
	 */
	public void interruptRunningRequests()
	{
		// The threshold is taken before any callback, so every id issued so far counts as
		// interrupted, with or without custom data. Ids issued later stay live.
		interruptedRequestsIdThreshold = lastRequestId;
		// The loop walks a copy because releaseCustomData removes entries, and a listener may call
		// setCustomData or releaseCustomData too.
		for (Map.Entry<Integer, Object> entry : new TreeMap<Integer, Object>(rq2customData).entrySet())
		{
			// Keys above the threshold can only come from ids handed out during the callbacks.
			// They are left alone for a later interruption.
			if (entry.getKey() > interruptedRequestsIdThreshold)
			{
				break;
			}
			try
			{
				if (listener != null)
				{
					listener.onInterruption(entry.getKey(), entry.getValue());
				}
			}
			finally
			{
				// Data is released even when the listener throws, so interrupted requests never
				// leak their entry. The exception still ends the loop.
				releaseCustomData(entry.getKey());
			}
		}
	}

	/**
	 * Attribue un nouvel identifiant à une requête dont une fois lancée il pourra lui être demandé de savoir si elle a été interrompue.
	 * 
	 * @return l'identifiant de cette requête.
	 */
	public int newRequestId()
	{
		// Not synchronized; concurrent callers could get the same id.
		return ++lastRequestId;
	}

	/**
	 * Any entry stays until releaseCustomData or an interruption, so each finished request must
	 * release its own id.
	 */
	public void setCustomData(int requestId, Object customData)
	{
		// une liaison demande une libération pour éviter une fuite mémoire
		rq2customData.put(requestId, customData);
	}

	public void releaseCustomData(int requestId)
	{
		// oubli des données associées à la requête terminée
		rq2customData.remove(requestId);
	}

	/**
	 * Pour savoir si la requête identifiée a été interrompue.
	 * 
	 * @param requestId
	 *            l'identifiant de la requête dont on veut connaître l'état.
	 * @return true si cette requête a été interrompue et false sinon.
	 */
	public boolean isInterrupted(int requestId)
	{
		// Example: with ids 1 to 3 issued and then interrupted, the threshold is 3, so 1 to 3
		// report true and a new id 4 reports false.
		return requestId > 0 && requestId <= interruptedRequestsIdThreshold;
	}

	public static interface Listener
	{
		/**
		 * Fonction appelée en réponse à une demande d'interruption de requêtes.
		 * 
		 * @param requestId
		 *            l'identifiant de la requête interrompue.
		 * @param data
		 *            la donnée associée à la requête.
		 */
		void onInterruption(int requestId, Object data);
	}
}

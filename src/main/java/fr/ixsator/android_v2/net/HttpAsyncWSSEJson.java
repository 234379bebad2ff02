/*
 * Wraps a single HttpAsyncJson built at construction. The constructor stores the url, body and
 * listener in it, and request() hands off to that object, so every send and listener callback
 * follows HttpAsyncJson.
 */
package fr.ixsator.android_v2.net;

/**
 * Envoi d'un corps JSON au service de questionnaires (Eval&amp;Go), dont la réponse est rendue au
 * listener sur le fil qui a créé l'objet ; une requête par instance.
 * L'envoi est celui de HttpAsyncJson. Le service attend une authentification WSSE, dont les
 * identifiants ne font pas partie des sources : la requête part sans en-tête X-WSSE, et un refus
 * du service arrive au listener par onError.
 */
public class HttpAsyncWSSEJson {

	private final HttpAsyncJson request;

	public HttpAsyncWSSEJson(String url, String json, HttpAsyncJsonResponseListener listener) {
		this.request = new HttpAsyncJson(url, json, listener);
	}

	/**
	 * Lance l'envoi en arrière-plan.
	 */
	public void request() {
		request.request();
	}
}

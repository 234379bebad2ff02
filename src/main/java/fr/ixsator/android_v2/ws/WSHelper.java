package fr.ixsator.android_v2.ws;

import android.content.Context;

import fr.ixsator.android_v2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lecture des réponses JSON des web services, de la forme
 * {"StatusCode": ..., "Message": ..., "Data": ...}.
 * Les codes de succès sont ceux des ressources webservices_success_status_code et
 * webservices_success_no_solution_code.
 */
public class WSHelper {

	private static final String STATUS_CODE = "StatusCode";
	private static final String MESSAGE = "Message";
	private static final String DATA = "Data";

	/**
	 * @return l'objet "Data" de la réponse, ou null s'il est absent ou n'est pas un objet
	 * @throws JSONException si la réponse n'est pas un objet JSON
	 * @throws WSException si le code de statut n'est pas un succès
	 */
	public static JSONObject getCheckedData(Context context, String json) throws JSONException, WSException {
		return getCheckedRoot(context, json).optJSONObject(DATA);
	}

	/**
	 * @return le tableau "Data" de la réponse, ou null s'il est absent ou n'est pas un tableau
	 * @throws JSONException si la réponse n'est pas un objet JSON
	 * @throws WSException si le code de statut n'est pas un succès
	 */
	public static JSONArray getCheckedArrayData(Context context, String json) throws JSONException, WSException {
		return getCheckedRoot(context, json).optJSONArray(DATA);
	}

	/**
	 * @return true si la réponse est un succès sans données ("Data" absent, null ou vide) ;
	 * false si elle contient des données, signale un échec ou ne peut être lue
	 */
	public static boolean isEmptyAnswer(Context context, String json) {
		try {
			JSONObject root = getCheckedRoot(context, json);
			if (root.isNull(DATA)) {
				return true;
			}
			Object data = root.get(DATA);
			if (data instanceof JSONArray) {
				return ((JSONArray) data).length() == 0;
			}
			if (data instanceof JSONObject) {
				return ((JSONObject) data).length() == 0;
			}
			return data.toString().length() == 0;
		} catch (JSONException e) {
			return false;
		} catch (WSException e) {
			return false;
		}
	}

	/**
	 * Lit la réponse et vérifie son code de statut.
	 */
	private static JSONObject getCheckedRoot(Context context, String json) throws JSONException, WSException {
		JSONObject root = new JSONObject(json);
		int statusCode = root.optInt(STATUS_CODE, -1);
		if (statusCode != context.getResources().getInteger(R.integer.webservices_success_status_code)
				&& statusCode != context.getResources().getInteger(R.integer.webservices_success_no_solution_code)) {
			throw new WSException("StatusCode " + statusCode + " : " + root.optString(MESSAGE));
		}
		return root;
	}
}

/*
 * Sends a JSON body by HTTP POST and returns the response body as a string, blocking the calling
 * thread until the exchange ends. Connection set-up, body upload, status check and reading all
 * happen in one call. Every failure, and every non-2xx status, becomes an empty string. The
 * connection is always released in the finally block.
 */
package fr.ixsator.android_v2.http;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.tool.Tools;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Requête POST synchrone : à appeler hors du fil principal.
 */
public class Httppost {

	private static final String TAG = Httppost.class.getSimpleName();

	/**
	 * Both timeouts are in milliseconds: 15 s to connect, 60 s to wait for data once connected.
	 */
	private static final int TIMEOUT_CONNECT = 15000;
	private static final int TIMEOUT_READ = 60000;

	/**
	 * Envoie le corps JSON à l'adresse donnée et renvoie le texte de la réponse (XML pour les
	 * web services qui l'appellent).
	 * @return la réponse, ou une chaîne vide en cas d'erreur
	 */
	public static String getPostInformation(String url, String jsonBody) {
		String result = "";
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setConnectTimeout(TIMEOUT_CONNECT);
			urlConnection.setReadTimeout(TIMEOUT_READ);
			urlConnection.setRequestMethod("POST");

			// The body is encoded once so that the streaming length below counts bytes, not
			// characters; an accented character takes two bytes in UTF-8.
			byte[] body = jsonBody.getBytes(Charset.forName("UTF-8"));
			urlConnection.setDoOutput(true);
			// With a fixed length, the body is streamed instead of buffered, and the declared
			// length must match the bytes written exactly.
			urlConnection.setFixedLengthStreamingMode(body.length);
			urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			urlConnection.setRequestProperty("Accept", "application/xml");
			urlConnection.setRequestProperty("User-Agent", Tools.getUserAgent(G.app.context));

			OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
			out.write(body);
			out.flush();

			// Reading the status code completes the request; the body is only read for a 2xx
			// status, so a 4xx or 5xx answer leaves result empty.
			int responseCode = urlConnection.getResponseCode();
			Logger.getLogger().i(TAG, "POST " + url + " => " + responseCode);
			if (responseCode >= 200 && responseCode < 300) {
				result = Tools.convertStreamToString(urlConnection.getInputStream(), "UTF-8");
			}
		} catch (Exception e) {
			// Any exception, including a timeout or a malformed URL, is logged, and the method
			// returns the empty string set before the try.
			Logger.getLogger().e(TAG, "Erreur lors de l'envoi de la requête", e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result;
	}
}

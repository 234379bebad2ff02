// Stand-in for the transport operator's member web services (account creation, login check, profile save) and the m-ticketing subscription made at registration: accounts kept in memory.
package standin.backend;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comptes membres en memoire (un serveur par JVM, donc partages entre les tests).
 * Les reponses sont le XML que lisent MemberRegisterActivity / MemberLoginActivity
 * (XML.toJSONObject puis Response/StatusCode et Response/Data) ; une erreur fonctionnelle est
 * repondue en HTTP 200 avec un StatusCode d'erreur dans le corps, seul cas ou l'application
 * affiche un message precis (un statut HTTP d'erreur n'arrive qu'en "echec" generique).
 */
public class MemberEndpoints implements Endpoints {

	public static final String PATH_CREATE_USER = "/api/member/CreateUser";
	public static final String PATH_CHECK_USER = "/api/member/CheckUser";
	public static final String PATH_SAVE_USER = "/api/member/SaveUser";
	public static final String PATH_SUBSCRIBE_USER = "/api/mticketing/SubscribeUser";
	public static final String PATH_LOG_OFF = "/api/mticketing/LogOff";

	static final int STATUS_BAD_REQUEST = 400;
	static final int STATUS_UNAUTHORIZED = 401;
	static final int STATUS_NOT_FOUND = 404;
	static final int STATUS_CONFLICT = 409;

	/** Un compte : identifiant, mot de passe, preferences enregistrees par SaveUser. */
	private static class Account {
		final int id;
		final String password;
		final Map<String, String> preferences = new LinkedHashMap<String, String>();

		Account(int id, String password) {
			this.id = id;
			this.password = password;
		}
	}

	/** Comptes par adresse (en minuscules), le temps que tourne le serveur. */
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private int nextId = 1000;

	private synchronized Account account(String email) {
		return email == null ? null : accounts.get(email.trim().toLowerCase());
	}

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		server.createContext(PATH_CREATE_USER, exchange -> answer(exchange, this::createUser));
		server.createContext(PATH_CHECK_USER, exchange -> answer(exchange, this::checkUser));
		server.createContext(PATH_SAVE_USER, exchange -> answer(exchange, this::saveUser));
		server.createContext(PATH_SUBSCRIBE_USER, exchange -> answerJson(exchange, this::subscribeUser));
		server.createContext(PATH_LOG_OFF, exchange -> answerJson(exchange, body -> "{\"Status\":\"001\"}"));
	}

	private interface Action {
		String run(JSONObject body) throws JSONException;
	}

	/** CreateUser : {"User":{FirstName, LastName, Email, Password, GroupIds, Title}} -> Data/Result = id du compte. */
	private String createUser(JSONObject body) throws JSONException {
		JSONObject user = body.optJSONObject("User");
		String email = user == null ? "" : user.optString("Email", "").trim();
		String password = user == null ? "" : user.optString("Password", "");
		if (email.isEmpty() || password.isEmpty()) {
			return error(STATUS_BAD_REQUEST, "Email and password are required");
		}
		synchronized (this) {
			String key = email.toLowerCase();
			if (accounts.containsKey(key)) {
				return error(STATUS_CONFLICT, "An account already uses this e-mail");
			}
			Account account = new Account(nextId++, password);
			accounts.put(key, account);
			return ok("<Result>" + account.id + "</Result>");
		}
	}

	/** CheckUser : {Login, Password} -> Data/UserId. */
	private String checkUser(JSONObject body) {
		Account account = account(body.optString("Login", ""));
		if (account == null) {
			return error(STATUS_NOT_FOUND, "Unknown account");
		}
		if (!account.password.equals(body.optString("Password", ""))) {
			return error(STATUS_UNAUTHORIZED, "Wrong password");
		}
		return ok("<UserId>" + account.id + "</UserId>");
	}

	/** SaveUser : {Preferences:[{Key,Value}], UserId} -> Data/Result = true. */
	private String saveUser(JSONObject body) throws JSONException {
		Account account = null;
		int userId = body.optInt("UserId", 0);
		synchronized (this) {
			for (Account a : accounts.values()) {
				if (a.id == userId) {
					account = a;
				}
			}
			if (account == null) {
				return error(STATUS_NOT_FOUND, "Unknown user");
			}
			JSONArray preferences = body.optJSONArray("Preferences");
			for (int i = 0; preferences != null && i < preferences.length(); i++) {
				JSONObject p = preferences.getJSONObject(i);
				account.preferences.put(p.getString("Key"), p.optString("Value", ""));
			}
		}
		return ok("<Result>true</Result>");
	}

	/**
	 * SubscribeUser (m-ticketing) : {User{UserMail, UserPassword}, Header{...}} -> JSON lu par
	 * MemberRegisterActivity.subscribeUserSuccess : Status "001" et Header/Token.
	 */
	private String subscribeUser(JSONObject body) {
		JSONObject user = body.optJSONObject("User");
		Account account = account(user == null ? null : user.optString("UserMail"));
		if (account == null || !account.password.equals(user.optString("UserPassword", ""))) {
			return "{\"Status\":\"002\"}";
		}
		return "{\"Status\":\"001\",\"Header\":{\"Token\":\"" + UUID.randomUUID() + "\"}}";
	}

	private static String ok(String data) {
		return "<Response><StatusCode>200</StatusCode><Message></Message><Data>" + data + "</Data></Response>";
	}

	private static String error(int status, String message) {
		return "<Response><StatusCode>" + status + "</StatusCode><Message>" + message + "</Message></Response>";
	}

	private static void answer(HttpExchange exchange, Action action) throws IOException {
		respond(exchange, action, "text/xml; charset=utf-8");
	}

	private static void answerJson(HttpExchange exchange, Action action) throws IOException {
		respond(exchange, action, "application/json; charset=utf-8");
	}

	private static void respond(HttpExchange exchange, Action action, String contentType) throws IOException {
		try {
			if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				Endpoints.reply(exchange, 405, "text/plain; charset=utf-8", "POST only");
				return;
			}
			String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject body;
			try {
				body = new JSONObject(raw);
			} catch (JSONException e) {
				Endpoints.reply(exchange, 400, "text/plain; charset=utf-8", "Bad JSON body");
				return;
			}
			Endpoints.reply(exchange, 200, contentType, action.run(body));
		} catch (JSONException e) {
			Endpoints.reply(exchange, 400, "text/plain; charset=utf-8", e.getMessage());
		} finally {
			exchange.close();
		}
	}
}

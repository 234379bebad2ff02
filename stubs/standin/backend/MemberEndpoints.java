// Stand-in for the transport operator's member web services (account creation, login check, profile, password, forgotten password page, favourites and favourite disruptions) and the m-ticketing subscription made at registration: accounts kept in memory.
package standin.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
	public static final String PATH_GET_USER = "/api/member/GetUser";
	public static final String PATH_GET_TOKEN = "/api/member/GetToken";
	public static final String PATH_SAVE_PASSWORD = "/api/member/SavePassword";
	public static final String PATH_UPDATE_USER = "/api/member/UpdateUser";
	public static final String PATH_FORGOTTEN_PASSWORD = "/member/forgotten-password";
	public static final String PATH_GET_FAVORITES = "/api/member/GetFavorites";
	public static final String PATH_GET_SPECIFIC_FAVORITES = "/api/member/GetSpecificFavorites";
	public static final String PATH_SAVE_SPECIFIC_FAVORITE = "/api/member/SaveSpecificFavorite";
	public static final String PATH_GET_FAVORITE_DISRUPTIONS = "/api/member/GetFavoriteDisruptions";
	/** Create{Kind}Favorite et Remove{Kind}Favorite, un couple par type de favori. */
	private static final String[] FAVORITE_KINDS = { "Journey", "Line", "Place", "Stop", "Street" };

	/** FavoriteTypeEnum : 1 lieu public, 3 adresse, 4 arret, 10 trajet, 11 ligne. */
	private static final int TYPE_POI = 1;
	private static final int TYPE_STOP = 4;
	private static final int TYPE_LINE = 11;
	/** Dates de GetFavoriteDisruptions (url_member_get_favorite_disruptions_date_format_*). */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	static final int STATUS_BAD_REQUEST = 400;
	static final int STATUS_UNAUTHORIZED = 401;
	static final int STATUS_NOT_FOUND = 404;
	static final int STATUS_CONFLICT = 409;

	/**
	 * Un compte : identifiant, mot de passe, preferences enregistrees par SaveUser, jeton de GetToken,
	 * favoris (le "Favorite" recu, FavoriteId donne par le serveur) et domicile / travail par type.
	 */
	private static class Account {
		final int id;
		String password;
		String token;
		final Map<String, String> preferences = new LinkedHashMap<String, String>();
		final List<JSONObject> favorites = new ArrayList<JSONObject>();
		final Map<Integer, JSONObject> specificFavorites = new LinkedHashMap<Integer, JSONObject>();

		Account(int id, String password) {
			this.id = id;
			this.password = password;
		}
	}

	/** Comptes par adresse (en minuscules), le temps que tourne le serveur. */
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private int nextId = 1000;
	private int nextFavoriteId = 1;
	private SQLiteDatabase network;

	private synchronized Account account(String email) {
		return email == null ? null : accounts.get(email.trim().toLowerCase());
	}

	private synchronized Account account(int userId) {
		for (Account a : accounts.values()) {
			if (a.id == userId) {
				return a;
			}
		}
		return null;
	}

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		server.createContext(PATH_CREATE_USER, exchange -> answer(exchange, this::createUser));
		server.createContext(PATH_CHECK_USER, exchange -> answer(exchange, this::checkUser));
		server.createContext(PATH_SAVE_USER, exchange -> answer(exchange, this::saveUser));
		server.createContext(PATH_SUBSCRIBE_USER, exchange -> answerJson(exchange, this::subscribeUser));
		server.createContext(PATH_LOG_OFF, exchange -> answerJson(exchange, body -> "{\"Status\":\"001\"}"));
		this.network = network;
		server.createContext(PATH_GET_USER, exchange -> answer(exchange, this::getUser));
		server.createContext(PATH_GET_TOKEN, exchange -> answer(exchange, this::getToken));
		server.createContext(PATH_SAVE_PASSWORD, exchange -> answer(exchange, this::savePassword));
		server.createContext(PATH_UPDATE_USER, exchange -> answer(exchange, this::updateUser));
		server.createContext(PATH_FORGOTTEN_PASSWORD, this::forgottenPassword);
		server.createContext(PATH_GET_FAVORITES, exchange -> answer(exchange, this::getFavorites));
		server.createContext(PATH_GET_SPECIFIC_FAVORITES, exchange -> answer(exchange, this::getSpecificFavorites));
		server.createContext(PATH_SAVE_SPECIFIC_FAVORITE, exchange -> answer(exchange, this::saveSpecificFavorite));
		server.createContext(PATH_GET_FAVORITE_DISRUPTIONS, exchange -> answer(exchange, this::getFavoriteDisruptions));
		for (String kind : FAVORITE_KINDS) {
			server.createContext("/api/member/Create" + kind + "Favorite", exchange -> answer(exchange, this::createFavorite));
			server.createContext("/api/member/Remove" + kind + "Favorite", exchange -> answer(exchange, this::removeFavorite));
		}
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
		int userId = body.optInt("UserId", 0);
		synchronized (this) {
			Account account = account(userId);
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

	/** GetUser : {Login, UserId} -> Data/Preferences/Preference[{Key, Value}] enregistrees par SaveUser. */
	private String getUser(JSONObject body) {
		Account account = account(body.optInt("UserId", 0));
		if (account == null) {
			return error(STATUS_NOT_FOUND, "Unknown user");
		}
		StringBuilder preferences = new StringBuilder();
		synchronized (this) {
			for (Map.Entry<String, String> p : account.preferences.entrySet()) {
				preferences.append("<Preference><Key>").append(escape(p.getKey())).append("</Key><Value>")
						.append(escape(p.getValue())).append("</Value></Preference>");
			}
		}
		return ok("<Preferences>" + preferences + "</Preferences>");
	}

	/** GetToken : {Lang, UserId} -> Data = un jeton, que SavePassword demande ensuite. */
	private String getToken(JSONObject body) {
		Account account = account(body.optInt("UserId", 0));
		if (account == null) {
			return error(STATUS_NOT_FOUND, "Unknown user");
		}
		synchronized (this) {
			account.token = "token-" + UUID.randomUUID();
			return ok(account.token);
		}
	}

	/** SavePassword : {Password (le nouveau), Token, UserId} -> Data/Result = true ; le jeton ne sert qu'une fois. */
	private String savePassword(JSONObject body) {
		Account account = account(body.optInt("UserId", 0));
		if (account == null) {
			return error(STATUS_NOT_FOUND, "Unknown user");
		}
		String password = body.optString("Password", "");
		synchronized (this) {
			if (account.token == null || !account.token.equals(body.optString("Token", ""))) {
				return error(STATUS_UNAUTHORIZED, "Invalid token");
			}
			if (password.isEmpty()) {
				return error(STATUS_BAD_REQUEST, "Password is required");
			}
			account.token = null;
			account.password = password;
		}
		return ok("<Result>true</Result>");
	}

	/** UpdateUser : {User{Email, Password, UserId}} -> Data/Result = true ; l'adresse et le mot de passe changent. */
	private String updateUser(JSONObject body) {
		JSONObject user = body.optJSONObject("User");
		Account account = account(user == null ? 0 : user.optInt("UserId", 0));
		if (account == null) {
			return error(STATUS_NOT_FOUND, "Unknown user");
		}
		String email = user.optString("Email", "").trim().toLowerCase();
		String password = user.optString("Password", "");
		if (email.isEmpty() || password.isEmpty()) {
			return error(STATUS_BAD_REQUEST, "Email and password are required");
		}
		synchronized (this) {
			Account other = accounts.get(email);
			if (other != null && other != account) {
				return error(STATUS_CONFLICT, "An account already uses this e-mail");
			}
			accounts.values().remove(account);
			accounts.put(email, account);
			account.password = password;
		}
		return ok("<Result>true</Result>");
	}

	/** La page "mot de passe oublie" (url_login_forgotten_pwd) : un formulaire pour l'adresse ; envoye, il dit que le lien part. */
	private void forgottenPassword(HttpExchange exchange) throws IOException {
		try {
			String page = "POST".equalsIgnoreCase(exchange.getRequestMethod())
					? "<p>Si un compte utilise cette adresse, un lien pour choisir un nouveau mot de passe vient de lui être envoyé.</p>"
					: "<form method=\"post\" action=\"" + PATH_FORGOTTEN_PASSWORD + "\">"
							+ "<label for=\"email\">Adresse e-mail</label> <input type=\"email\" id=\"email\" name=\"email\" required>"
							+ " <button type=\"submit\">Recevoir un nouveau mot de passe</button></form>";
			Endpoints.reply(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html lang=\"fr\"><head><meta charset=\"utf-8\">"
					+ "<title>Mot de passe oublié</title></head><body><h1>Mot de passe oublié</h1>" + page + "</body></html>");
		} finally {
			exchange.close();
		}
	}

	private interface Keep {
		/** Garde le favori recu sur le compte et rend celui qui porte le FavoriteId a repondre. */
		JSONObject keep(Account account, JSONObject favorite) throws JSONException;
	}

	/** {Favorite{...}, UserId} -> Data/Result = FavoriteId du favori garde sur le compte par keep. */
	private String keepFavorite(JSONObject body, Keep keep) throws JSONException {
		Account account = account(body.optInt("UserId", 0));
		JSONObject favorite = body.optJSONObject("Favorite");
		if (account == null) {
			return error(STATUS_NOT_FOUND, "Unknown user");
		}
		if (favorite == null) {
			return error(STATUS_BAD_REQUEST, "Favorite is required");
		}
		synchronized (this) {
			return ok("<Result>" + keep.keep(account, favorite).getInt("FavoriteId") + "</Result>");
		}
	}

	/** Create*Favorite : {Favorite{__type, FavoriteType, Id, ...}, UserId} -> Data/Result = FavoriteId du favori garde sur le compte. */
	private String createFavorite(JSONObject body) throws JSONException {
		return keepFavorite(body, (account, favorite) -> {
			for (JSONObject f : account.favorites) {
				if (f.optInt("FavoriteType") == favorite.optInt("FavoriteType") && f.optInt("Id") == favorite.optInt("Id")
						&& favorite.optInt("FavoriteType") != 10) {
					return f;
				}
			}
			favorite.put("FavoriteId", nextFavoriteId++);
			account.favorites.add(favorite);
			return favorite;
		});
	}

	/** Remove*Favorite : {ToDelete[{FavoriteId, FavoriteType}], UserId} -> Data/Result = true. */
	private String removeFavorite(JSONObject body) throws JSONException {
		Account account = account(body.optInt("UserId", 0));
		if (account == null) {
			return error(STATUS_NOT_FOUND, "Unknown user");
		}
		JSONArray toDelete = body.optJSONArray("ToDelete");
		synchronized (this) {
			for (int i = 0; toDelete != null && i < toDelete.length(); i++) {
				int favoriteId = toDelete.getJSONObject(i).optInt("FavoriteId");
				account.favorites.removeIf(f -> f.optInt("FavoriteId") == favoriteId);
			}
		}
		return ok("<Result>true</Result>");
	}

	/**
	 * GetFavorites : {FavoriteTypes, Lang, UserId} -> Data/Favorite[] (attribut i:type, FavoriteId, Id, ...),
	 * lu par MemberSynchronize.getFavoritesSuccess ; un lieu public porte sa categorie (CategoryId) du reseau.
	 */
	private String getFavorites(JSONObject body) throws JSONException {
		Account account = account(body.optInt("UserId", 0));
		if (account == null) {
			return error(STATUS_NOT_FOUND, "Unknown user");
		}
		StringBuilder data = new StringBuilder();
		synchronized (this) {
			for (JSONObject f : account.favorites) {
				data.append("<Favorite i:type=\"").append(escape(f.optString("__type"))).append("\">").append(elements(f));
				if (f.optInt("FavoriteType") == TYPE_POI) {
					data.append("<CategoryId>").append(category(f.optInt("Id"))).append("</CategoryId>");
				}
				data.append("</Favorite>");
			}
		}
		return data.length() == 0 ? okNil() : ok(data.toString());
	}

	/** SaveSpecificFavorite : {Favorite{..., SpecificFavoriteType 1 domicile / 2 travail}, UserId} -> Data/Result = FavoriteId. */
	private String saveSpecificFavorite(JSONObject body) throws JSONException {
		return keepFavorite(body, (account, favorite) -> {
			favorite.put("FavoriteId", nextFavoriteId++);
			account.specificFavorites.put(favorite.optInt("SpecificFavoriteType"), favorite);
			return favorite;
		});
	}

	/**
	 * GetSpecificFavorites : {Lang, UserId} -> Data/SpecificFavorite[] : SpecificFavoriteType (Home, Work),
	 * FavoriteType (Address, Poi), Id, Number, Coordinates{a:Latitude, a:Longitude}.
	 */
	private String getSpecificFavorites(JSONObject body) throws JSONException {
		Account account = account(body.optInt("UserId", 0));
		if (account == null) {
			return error(STATUS_NOT_FOUND, "Unknown user");
		}
		StringBuilder data = new StringBuilder();
		synchronized (this) {
			for (JSONObject f : account.specificFavorites.values()) {
				data.append("<SpecificFavorite><SpecificFavoriteType>").append(f.optInt("SpecificFavoriteType") == 2 ? "Work" : "Home")
						.append("</SpecificFavoriteType><FavoriteType>").append(f.optInt("FavoriteType") == TYPE_POI ? "Poi" : "Address")
						.append("</FavoriteType><Id>").append(f.optInt("Id")).append("</Id><Number>").append(f.optInt("Number"))
						.append("</Number>");
				JSONObject coordinates = f.optJSONObject("Coordinates");
				if (coordinates != null) {
					data.append("<Coordinates>").append(elements(coordinates)).append("</Coordinates>");
				}
				data.append("</SpecificFavorite>");
			}
		}
		return data.length() == 0 ? okNil() : ok(data.toString());
	}

	/**
	 * GetFavoriteDisruptions : {IdSubscription, BeginDateString, EndDateString} -> un element Data par
	 * perturbation du reseau (celles de DisruptionEndpoints) en cours dans la fenetre demandee sur une
	 * ligne ou un arret favori du compte ; sans perturbation, pas de Data.
	 */
	private String getFavoriteDisruptions(JSONObject body) throws JSONException {
		Account account = account(body.optInt("IdSubscription", 0));
		if (account == null) {
			return error(STATUS_NOT_FOUND, "Unknown user");
		}
		LocalDateTime from = LocalDateTime.parse(body.getString("BeginDateString"), DATE);
		LocalDateTime to = LocalDateTime.parse(body.getString("EndDateString"), DATE);
		Set<Integer> lines = new HashSet<Integer>();
		Set<Integer> logicalStops = new HashSet<Integer>();
		synchronized (this) {
			for (JSONObject f : account.favorites) {
				if (f.optInt("FavoriteType") == TYPE_LINE) {
					lines.add(f.optInt("Id"));
				} else if (f.optInt("FavoriteType") == TYPE_STOP) {
					logicalStops.add(f.optInt("Id"));
				}
			}
		}
		DateTimeFormatter text = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		JSONArray disruptions = new JSONArray(DisruptionEndpoints.disruptions(network, LocalDate.now(), true, true));
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < disruptions.length(); i++) {
			JSONObject d = disruptions.getJSONObject(i);
			LocalDateTime begin = LocalDateTime.parse(d.getString("BeginValidityDateString"), text);
			LocalDateTime end = LocalDateTime.parse(d.getString("EndValidityDateString"), text);
			JSONArray disruptedLines = d.getJSONArray("DisruptedLines");
			JSONArray disruptedStops = d.getJSONArray("DisruptedStopPoints");
			boolean favorite = false;
			StringBuilder targets = new StringBuilder();
			for (int j = 0; j < disruptedLines.length(); j++) {
				int lineId = disruptedLines.getJSONObject(j).getInt("LineId");
				favorite |= lines.contains(lineId);
				targets.append("<DisruptedLines><LineId>").append(lineId).append("</LineId></DisruptedLines>");
			}
			for (int j = 0; j < disruptedStops.length(); j++) {
				int stopId = disruptedStops.getJSONObject(j).getInt("StopPointId");
				favorite |= logicalStops.contains(logicalStop(stopId));
				targets.append("<DisruptedStopPoints><StopPointId>").append(stopId).append("</StopPointId></DisruptedStopPoints>");
			}
			if (favorite && begin.isBefore(to) && end.isAfter(from)) {
				data.append("<Data><Id>").append(d.getInt("Id")).append("</Id><Name>").append(escape(d.getString("Name")))
						.append("</Name><Description>").append(escape(d.getString("Description")))
						.append("</Description><BeginValidityDateString>").append(begin.format(DATE))
						.append("</BeginValidityDateString><EndValidityDateString>").append(end.format(DATE))
						.append("</EndValidityDateString><Cause><Id>").append(d.getJSONObject("Cause").getInt("Id"))
						.append("</Id></Cause><DisruptionType><Id>").append(d.getJSONObject("DisruptionType").getInt("Id"))
						.append("</Id></DisruptionType>").append(targets).append("</Data>");
			}
		}
		return "<Response><StatusCode>200</StatusCode><Message></Message>" + data + "</Response>";
	}

	/** Les cles d'un favori recu en elements XML (sauf __type) ; coordonnees en a:Latitude / a:Longitude, type de point en nom. */
	private static String elements(JSONObject o) throws JSONException {
		StringBuilder sb = new StringBuilder();
		JSONArray names = o.names();
		for (int i = 0; names != null && i < names.length(); i++) {
			String key = names.getString(i);
			Object value = o.get(key);
			String name = "Latitude".equals(key) || "Longitude".equals(key) ? "a:" + key : key;
			if ("__type".equals(key)) {
				continue;
			} else if (value instanceof JSONObject) {
				sb.append('<').append(name).append('>').append(elements((JSONObject) value)).append("</").append(name).append('>');
			} else if ("PointType".equals(key)) {
				int type = o.optInt(key);
				sb.append("<PointType>").append(type == TYPE_POI ? "Poi" : type == TYPE_STOP ? "Stop" : "Address").append("</PointType>");
			} else {
				sb.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
			}
		}
		return sb.toString();
	}

	/** La categorie d'un lieu public du reseau (LIEUPUBLIC_CATEGORIE), 0 s'il n'en a pas. */
	private int category(int placeId) {
		Cursor c = network.rawQuery("SELECT CATIDENTIFIANT FROM LIEUPUBLIC_CATEGORIE WHERE LP_ID = ?", new String[] { String.valueOf(placeId) });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** L'arret logique d'un point d'arret du reseau. */
	private int logicalStop(int stopId) {
		Cursor c = network.rawQuery("SELECT ALNO FROM POINTARRET WHERE PTANO = ?", new String[] { String.valueOf(stopId) });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Succes sans donnees : Data nulle (i:nil), que l'application lit comme une liste vide. */
	private static String okNil() {
		return "<Response><StatusCode>200</StatusCode><Message></Message><Data i:nil=\"true\"/></Response>";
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

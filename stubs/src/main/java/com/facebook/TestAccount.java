// Stand-in for the Facebook SDK, for this project's build and tests: the one account a test
// signs in, the current access token, and the Graph API answers drawn from that account.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Nobody is signed in until a test calls signIn. signIn makes the account available and its
 * token current (as after an earlier login); LoginManager.logOut clears the token and keeps the
 * account for a new login; signOut forgets both.
 */
public final class TestAccount {

	static String id;
	static String firstName;
	static String name;
	static String email;
	static List<String[]> friends;

	static AccessToken currentToken;
	static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();
	static final List<String> gameRequests = new ArrayList<String>();
	static final List<String> shares = new ArrayList<String>();

	private TestAccount() {
	}

	/**
	 * Signs in an account and makes its token current.
	 * 
	 * @param friends
	 *            each entry {id, name}; null means no friends.
	 */
	public static void signIn(String id, String firstName, String name, String email, List<String[]> friends) {
		TestAccount.id = id;
		TestAccount.firstName = firstName;
		TestAccount.name = name;
		TestAccount.email = email;
		TestAccount.friends = friends == null ? new ArrayList<String[]>() : new ArrayList<String[]>(friends);
		setCurrentToken(new AccessToken(id));
	}

	/** Forgets the account and clears the current token. */
	public static void signOut() {
		id = null;
		firstName = null;
		name = null;
		email = null;
		friends = null;
		gameRequests.clear();
		shares.clear();
		setCurrentToken(null);
	}

	/** The messages of the game-request dialogs shown since the last signOut, in order. */
	public static List<String> gameRequests() {
		return new ArrayList<String>(gameRequests);
	}

	/** For the stand-in GameRequestDialog: records the message of a dialog shown. */
	public static void gameRequestShown(String message) {
		gameRequests.add(message);
	}

	/** The titles of the links shared through the share dialog since the last signOut, in order. */
	public static List<String> shares() {
		return new ArrayList<String>(shares);
	}

	/** For the stand-in ShareDialog: records the title of a link shared. */
	public static void shareShown(String title) {
		shares.add(title);
	}

	/** For the stand-in LoginManager: makes a token of the account current; null without one. */
	public static AccessToken openSession() {
		if (id == null) {
			return null;
		}
		setCurrentToken(new AccessToken(id));
		return currentToken;
	}

	/** For the stand-in LoginManager: clears the current token; the account stays. */
	public static void closeSession() {
		setCurrentToken(null);
	}

	static void setCurrentToken(AccessToken token) {
		AccessToken anterior = currentToken;
		currentToken = token;
		// Tokens are compared by identity, so a new token for the same id still reaches every
		// tracker; the SDK skips a token equal in value to the current one.
		if (anterior == token) {
			return;
		}
		for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(trackers)) {
			tracker.onCurrentAccessTokenChanged(anterior, token);
		}
	}

	/** The Graph API answer for a path: /me, /{id}/ids_for_business and /{id}/friends. */
	static GraphResponse answer(AccessToken token, String path) {
		if (token == null || id == null || !id.equals(token.userId)) {
			return new GraphResponse(null, new FacebookRequestError("No valid session"));
		}
		String ruta = path.startsWith("/") ? path.substring(1) : path;
		try {
			JSONObject json = new JSONObject();
			if (ruta.equals("me")) {
				// All four fields always come back; the Graph API gives only id and name unless
				// fields are asked for, and email only with that permission.
				json.put("id", id);
				json.put("first_name", firstName);
				json.put("name", name);
				json.put("email", email);
			} else if (ruta.equals(id + "/ids_for_business")) {
				JSONObject app = new JSONObject();
				app.put("namespace", "aulirmmicoacademy");
				JSONObject entrada = new JSONObject();
				entrada.put("id", id);
				entrada.put("app", app);
				json.put("data", new JSONArray().put(entrada));
			} else if (ruta.equals(id + "/friends")) {
				JSONArray data = new JSONArray();
				for (String[] amigo : friends) {
					JSONObject entrada = new JSONObject();
					entrada.put("id", amigo[0]);
					entrada.put("name", amigo[1]);
					data.put(entrada);
				}
				// Unlike the Graph API's friends answer, no paging or summary is added, so the
				// whole list comes in one page.
				json.put("data", data);
			} else {
				return new GraphResponse(null, new FacebookRequestError("Unknown path " + path));
			}
			return new GraphResponse(json, null);
		} catch (JSONException e) {
			return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
		}
	}
}

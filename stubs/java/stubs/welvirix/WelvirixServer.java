// Stand-in for the game's server, the Welvirix API under /v1: a loopback HTTP server that keeps
// users, scores, votes and tracked events in memory and computes every answer from the requests.
package stubs.welvirix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WelvirixServer
{
	/** The game's credentials as this server knows them (the plug-in ships them as an asset). */
	public static final int CLIENT_ID = 7;
	public static final String CONSUMER_KEY = "bealegend-key";
	public static final String CONSUMER_SECRET = "bealegend-secret";
	public static final String APP_NAME = "Football Game";

	/** Each leaderboard schema has one (world) leaderboard of id 100 + schema, and one voting leaderboard of id 200 + schema. */
	private static final int LEADERBOARD = 100, VOTING = 200;

	private static HttpServer server;
	private static List<User> users;
	private static List<String> log;

	private static final class User
	{
		int id;
		String oudid, nickname;
		Map<Integer, long[]> scores = new HashMap<Integer, long[]>(); // schema -> {value, date}
		Map<Integer, String> votes = new HashMap<Integer, String>(); // schema -> choice
	}

	private static final class Failure extends RuntimeException
	{
		final int status;
		final String type;

		Failure(int status, String type, String msg)
		{
			super(msg);
			this.status = status;
			this.type = type;
		}
	}

	/** Starts on 127.0.0.1 at a port chosen now and returns the base URL, e.g. http://127.0.0.1:40123. */
	public static String start() throws IOException
	{
		return start(0);
	}

	/** Starts on the given port (0: any free one), with empty state, in place of a running one. */
	public static synchronized String start(int port) throws IOException
	{
		stop();
		users = new ArrayList<User>();
		log = new ArrayList<String>();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v1/", WelvirixServer::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static synchronized void stop()
	{
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** The tracked events and positions received, in order, e.g. "SESSION_START" or "POSITION 40.4,-3.7". */
	public static synchronized List<String> log()
	{
		return new ArrayList<String>(log);
	}

	private static synchronized void handle(HttpExchange ex) throws IOException
	{
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().substring(4);
		boolean html = "html".equals(q.get("format"));
		try
		{
			if (!CONSUMER_KEY.equals(q.get("ckey")) || !CONSUMER_SECRET.equals(q.get("csecret")))
				throw new Failure(401, "unauthorized", "Wrong consumer key or secret");
			JSONObject tracked = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
			JSONObject top = new JSONObject().put("meta", new JSONObject().put("code", 200));
			Object response;
			switch (call)
			{
			case "GET user/info":
				response = userInfo(user(q, tracked));
				break;
			case "POST user/nickname":
				response = nickname(user(q, tracked), q.get("nick"));
				break;
			case "POST leaderboards/score":
				response = score(user(q, tracked), number(q, "lsid"), number(q, "value"));
				break;
			case "GET leaderboards/leaderboard":
				response = leaderboard(schemaOf(number(q, "lid"), LEADERBOARD), -1, 0);
				break;
			case "GET leaderboards/leaderboard/nearest":
				response = leaderboard(number(q, "lsid"), -1, 0);
				break;
			case "GET leaderboards/leaderboard/hierarchy":
				response = new JSONObject().put("leaderboards", new JSONArray().put(leaderboard(schemaOf(number(q, "lid"), LEADERBOARD), -1, 0)));
				break;
			case "GET leaderboards/user/rank":
				response = new JSONObject().put("leaderboards", new JSONArray().put(
						leaderboard(number(q, "lsid"), q.containsKey("uid") ? user(q, tracked).id : -1, number(q, "howMany"))));
				break;
			case "POST leaderboards/voting/vote":
			case "GET leaderboards/voting/vote":
				response = vote(user(q, tracked), number(q, "lsid"), call.startsWith("POST") ? q.get("choice") : null);
				break;
			case "GET leaderboards/voting/nearest":
				response = voting(number(q, "lsid"));
				break;
			case "GET leaderboards/voting/hierarchy":
				response = new JSONObject().put("leaderboards", new JSONArray().put(voting(schemaOf(number(q, "lid"), VOTING))));
				break;
			case "POST track/event":
				JSONObject event = tracked.getJSONObject("event");
				user(q, tracked);
				log.add(event.getString("name") + (event.has("data") ? " " + event.getString("data") : ""));
				response = new JSONObject().put("tracked", true);
				break;
			case "POST base/position/set":
				JSONObject location = tracked.getJSONObject("location");
				log.add("POSITION " + location.getDouble("lat") + "," + location.getDouble("lng"));
				response = new JSONObject().put("stored", true);
				break;
			case "GET base/app/info":
				top.put("appName", APP_NAME);
				response = new JSONObject().put("appName", APP_NAME);
				break;
			case "GET base/app/status":
				response = new JSONObject().put("status", "active").put("clientId", CLIENT_ID);
				break;
			default:
				throw new Failure(404, "not_found", "No such call: " + call);
			}
			if (html)
				send(ex, 200, "text/html", page((JSONObject) response));
			else
				send(ex, 200, "application/json", top.put("response", response).toString());
		} catch (Failure f)
		{
			send(ex, f.status, "application/json", error(f.status, f.type, f.getMessage()));
		} catch (JSONException | NumberFormatException e)
		{
			send(ex, 400, "application/json", error(400, "bad_request", e.getMessage()));
		}
	}

	private static String error(int status, String type, String msg)
	{
		try
		{
			return new JSONObject().put("meta", new JSONObject().put("code", status).put("errorType", type).put("msgs", msg)).toString();
		} catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("X-Platform", "welvirix");
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static int number(Map<String, String> q, String key)
	{
		if (!q.containsKey(key))
			throw new Failure(400, "bad_request", "Missing parameter " + key);
		return (int) Double.parseDouble(q.get(key));
	}

	private static int schemaOf(int id, int base)
	{
		if (id <= base || id >= base + 100)
			throw new Failure(404, "not_found", "No leaderboard " + id);
		return id - base;
	}

	/** The user named by uid (query or tracked body), else by the device's oudid; a new device becomes a new user. */
	private static User user(Map<String, String> q, JSONObject tracked)
	{
		JSONObject u = tracked.optJSONObject("user"), d = tracked.optJSONObject("device");
		String uid = q.containsKey("uid") ? q.get("uid") : u != null && u.has("uid") ? u.optString("uid") : null;
		String oudid = q.containsKey("oudid") ? q.get("oudid") : d != null && d.has("oudid") ? d.optString("oudid") : null;
		for (User known : users)
			if (uid != null && known.id == (int) Double.parseDouble(uid) || oudid != null && oudid.equals(known.oudid))
				return known;
		if (oudid == null)
			throw new Failure(400, "bad_request", "Unknown user");
		User user = new User();
		user.id = users.size() + 1;
		user.oudid = oudid;
		user.nickname = "Player" + user.id;
		users.add(user);
		return user;
	}

	/** The users with a score on the schema, best first (earlier first on equal values). */
	private static List<User> ranking(final int schema)
	{
		List<User> ranked = new ArrayList<User>();
		for (User user : users)
			if (user.scores.containsKey(schema))
				ranked.add(user);
		ranked.sort((a, b) -> a.scores.get(schema)[0] != b.scores.get(schema)[0]
				? Long.compare(b.scores.get(schema)[0], a.scores.get(schema)[0])
				: Long.compare(a.scores.get(schema)[1], b.scores.get(schema)[1]));
		return ranked;
	}

	private static JSONObject userInfo(User user) throws JSONException
	{
		JSONArray highscores = new JSONArray();
		for (int schema : user.scores.keySet())
			highscores.put(new JSONObject().put("leaderboardSchemaId", schema).put("rank", ranking(schema).indexOf(user) + 1)
					.put("value", user.scores.get(schema)[0]));
		return new JSONObject().put("user", new JSONObject().put("id", user.id).put("nickname", user.nickname)).put("highscores", highscores);
	}

	private static JSONObject nickname(User user, String nick) throws JSONException
	{
		if (nick == null || nick.isEmpty())
			throw new Failure(400, "bad_request", "Missing parameter nick");
		if (nick.equals(user.nickname))
			return new JSONObject().put("result", "This is the nickname already");
		if (owner(nick) == null)
		{
			user.nickname = nick;
			return new JSONObject().put("result", "Nickname available");
		}
		int n = 1;
		while (owner(nick + n) != null)
			n++;
		return new JSONObject().put("result", "Nickname not available").put("suggestedNickname", nick + n);
	}

	private static User owner(String nick)
	{
		for (User user : users)
			if (nick.equals(user.nickname))
				return user;
		return null;
	}

	/** A score is kept only when it beats the user's best on that schema. */
	private static JSONObject score(User user, int schema, int value) throws JSONException
	{
		long[] best = user.scores.get(schema);
		boolean highscore = best == null || value > best[0];
		if (highscore)
			user.scores.put(schema, new long[] { value, System.currentTimeMillis() });
		return new JSONObject().put("highscore", highscore).put("leaderboardId", LEADERBOARD + schema);
	}

	/** The schema's leaderboard; with a user id, only the ranks within `around` of that user's rank. */
	private static JSONObject leaderboard(int schema, int userId, int around) throws JSONException
	{
		JSONArray rows = new JSONArray();
		List<User> ranked = ranking(schema);
		int mine = -1;
		for (int i = 0; i < ranked.size(); i++)
			if (ranked.get(i).id == userId)
				mine = i;
		for (int i = 0; i < ranked.size(); i++)
		{
			if (userId != -1 && mine != -1 && Math.abs(i - mine) > around)
				continue;
			User user = ranked.get(i);
			long[] best = user.scores.get(schema);
			rows.put(new JSONObject().put("rank", i + 1).put("score", new JSONObject().put("userId", user.id)
					.put("nickname", user.nickname).put("value", best[0]).put("date", best[1])));
		}
		return board(LEADERBOARD + schema, schema).put("leaderboardContent", new JSONObject().put("ranking", rows));
	}

	private static JSONObject board(int id, int schema) throws JSONException
	{
		return new JSONObject().put("leaderboardMetadata", new JSONObject().put("id", id).put("leaderboardSchemaId", schema)
				.put("placeMetadata", new JSONObject().put("name", "World").put("latitude", "0").put("longitude", "0")));
	}

	/** The schema's voting leaderboard: the choices ranked by their votes. */
	private static JSONObject voting(int schema) throws JSONException
	{
		final Map<String, Integer> tally = tally(schema);
		List<String> choices = new ArrayList<String>(tally.keySet());
		choices.sort((a, b) -> tally.get(b) - tally.get(a));
		JSONArray rows = new JSONArray();
		for (int i = 0; i < choices.size(); i++)
			rows.put(new JSONObject().put("rank", i + 1).put("choice", choices.get(i)).put("votes", tally.get(choices.get(i))));
		return board(VOTING + schema, schema).put("leaderboardContent", new JSONObject().put("ranking", rows));
	}

	private static Map<String, Integer> tally(int schema)
	{
		Map<String, Integer> tally = new LinkedHashMap<String, Integer>();
		for (User user : users)
			if (user.votes.containsKey(schema))
				tally.merge(user.votes.get(schema), 1, Integer::sum);
		return tally;
	}

	/** Casts the choice when one is given; firstCast tells whether the user had not voted on the schema before. */
	private static JSONObject vote(User user, int schema, String choice) throws JSONException
	{
		boolean first = !user.votes.containsKey(schema);
		if (choice != null)
			user.votes.put(schema, choice);
		return new JSONObject().put("choice", user.votes.containsKey(schema) ? user.votes.get(schema) : JSONObject.NULL)
				.put("clientId", CLIENT_ID).put("firstCast", first).put("leaderboardSchemaId", schema).put("userId", user.id)
				.put("leaderboards", new JSONObject().put("id", VOTING + schema).put("votes", new JSONObject(tally(schema))));
	}

	/** The HTML page of a leaderboard (or of the first one of a hierarchy). */
	private static String page(JSONObject response) throws JSONException
	{
		JSONObject board = response.has("leaderboards") ? response.getJSONArray("leaderboards").getJSONObject(0) : response;
		JSONObject meta = board.getJSONObject("leaderboardMetadata");
		JSONArray rows = board.getJSONObject("leaderboardContent").getJSONArray("ranking");
		StringBuilder html = new StringBuilder("<html><head><title>Leaderboard " + meta.getInt("id") + "</title></head><body><h1>"
				+ meta.getJSONObject("placeMetadata").getString("name") + " leaderboard " + meta.getInt("id") + "</h1><table>");
		for (int i = 0; i < rows.length(); i++)
		{
			JSONObject row = rows.getJSONObject(i);
			JSONObject score = row.optJSONObject("score");
			String name = score != null ? score.getString("nickname") : row.getString("choice");
			long value = score != null ? score.getLong("value") : row.getLong("votes");
			html.append("<tr><td>").append(row.getInt("rank")).append("</td><td>")
					.append(name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</td><td>").append(value).append("</td></tr>");
		}
		return html.append("</table></body></html>").toString();
	}
}

/*
 * Stand-in for the product's web server, which is not available here; written for local runs and
 * tests. This part keeps users, sessions and routes in memory and builds each XML reply; the
 * element and attribute names are those of com.quavotro.rallycomputer.server.Response, Version,
 * ResponseItem and Route (see RallyServer for the Route shape). Only the account's own routes are
 * ever listed, sent or changed.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class RallyApi {
	/** Error codes, as Response maps them to texts */
	static final int ERROR_INVALID_LOGIN_FORMAT = 1, ERROR_INVALID_PASSWORD_FORMAT = 2, ERROR_INVALID_PARAMS = 3,
		ERROR_SESSION_NOT_EXISTS = 4, ERROR_INVALID_EMAIL_FORMAT = 5, ERROR_ACCESS_DENIED = 6, ERROR_EMAIL_NOT_REGISTERED = 10,
		ERROR_INVALID_DATA = 13, ERROR_UPLOAD_ROUTE_TO_BIG = 300, ERROR_UPLOAD_ROUTE_NOT_SELECTED = 303,
		ERROR_UPLOAD_ROUTE_EXISTS = 305, ERROR_DOWNLOAD_ROUTE_NOT_FOUND = 400, ERROR_DELETE_ROUTE = 402,
		ERROR_LOGIN_USER_NOT_EXISTS = 500, ERROR_LOGIN_INCORRECT_PASSWORD = 501, ERROR_REGISTER_EMAIL_EXISTS = 600,
		ERROR_REGISTER_USER_NAME_EXISTS = 601, ERROR_TRIAL_OFF = 700, ERROR_TRIAL_EXPIRED = 701;
	
	static final String SUPPORT_EMAIL = "support@localhost";
	static final int MAX_ROUTE_SIZE = 5 * 1024 * 1024;
	/** The app's own version code, AndroidManifest.xml's versionCode */
	static final int APP_VERSION_CODE = 1;
	
	/** Paths under RallyUtil.websiteUrl, by request id (203 and 213 share one) */
	private static final String[][] PATHS = {
		{"200", "server/status.php"}, {"201", "users/login.php"}, {"202", "users/register.php"},
		{"203", "users/reset_password.php"}, {"204", "routes/get_routes.php"}, {"205", "routes/upload_route.php"},
		{"206", "routes/get_route.php"}, {"207", "routes/delete_route.php"}, {"208", "users/get_trial_time.php"},
		{"209", "users/logout.php"}, {"211", "payments/verify_purchase.php"}, {"212", "routes/set_route.php"}};
	
	final String serverPublicKey, billingPublicKey;
	volatile boolean forceUpdate;
	/** The latest app version code the server announces; by default the app's own */
	volatile int latestVersion = APP_VERSION_CODE;
	volatile int trialRefusal = ERROR_TRIAL_EXPIRED;
	volatile int statusError;
	volatile String statusErrorText;
	
	private final ArrayList<User> users = new ArrayList<User>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final ArrayList<Route> routes = new ArrayList<Route>();
	private long nextRouteId = 1;
	
	RallyApi(String serverPublicKey, String billingPublicKey) {
		this.serverPublicKey = serverPublicKey;
		this.billingPublicKey = billingPublicKey;
	}
	
	/** @return the request id for an API path, 0 for anything else */
	static int requestId(String path) {
		for(String[] entry : PATHS) {
			if(path.endsWith("/" + entry[1])) return(Integer.parseInt(entry[0]));
		}
		return(0);
	}
	
	synchronized User addUser(String username, String password, String email) {
		User user = new User();
		user.id = users.size() + 1;
		user.name = username;
		user.password = password;
		user.email = email;
		users.add(user);
		return(user);
	}
	
	/** Stores a route for the named account, as request 205 would, with a time of 0 seconds (1970) */
	synchronized void addRoute(String username, String name, String fileName, byte[] data) {
		Route route = new Route();
		route.id = nextRouteId++;
		route.owner = findUser(username, null);
		route.name = name;
		route.time = formatTime("0");
		route.fileName = fileName;
		route.data = data;
		routes.add(route);
	}
	
	/** Answers one API request; a missing or undecryptable parameter (or a missing key) gives error 3 */
	synchronized String handle(RallyServer.Call call) {
		try {
			switch(call.id) {
				case 200: return(status(call));
				case 201: return(login(call));
				case 202: return(register(call));
				case 203:
					if(findUser(null, call.secret("email")) == null) return(error(call, ERROR_EMAIL_NOT_REGISTERED));
					// No mail goes out; the password stays as it is.
					return(new Reply(call.id, 1).toString());
				case 204: return(listRoutes(call));
				case 205: return(uploadRoute(call));
				case 206: return(downloadRoute(call));
				case 207: {
					User user = session(call);
					if(user == null) return(error(call, ERROR_SESSION_NOT_EXISTS));
					Route route = findRoute(user, call.secret("route_id"));
					if(route == null) return(error(call, ERROR_DELETE_ROUTE));
					routes.remove(route);
					return(new Reply(call.id, 1).toString());
				}
				// The licence server's trial check always refuses.
				case 208: return(error(call, trialRefusal));
				case 209:
					sessions.remove(call.secret("uuid"));
					return(new Reply(call.id, 1).toString());
				// A purchase is never confirmed.
				case 211: return(error(call, ERROR_INVALID_DATA));
				case 212: {
					User user = session(call);
					if(user == null) return(error(call, ERROR_SESSION_NOT_EXISTS));
					Route route = findRoute(user, call.secret("route_id"));
					if(route == null) return(error(call, ERROR_DOWNLOAD_ROUTE_NOT_FOUND));
					route.publicFlag = "1".equals(call.plain("public").trim()) ? 1 : 0;
					return(new Reply(call.id, 1).toString());
				}
				case 213: return(changePassword(call));
				default: return(error(call, ERROR_INVALID_PARAMS));
			}
		} catch(Exception e) {
			return(error(call, ERROR_INVALID_PARAMS));
		}
	}
	
	private String status(RallyServer.Call call) {
		if(statusError != 0) {
			return(new Reply(call.id, 0).element("error", statusError).element("data", statusErrorText == null ? "" : statusErrorText).toString());
		}
		
		// code_server is the latest version, which the app announces when it is newer than its own;
		// code_client equals the client's code, which is what a forced update must match.
		int versionCode = 0;
		try{ versionCode = Integer.parseInt(call.plain("vcode").trim()); }catch(Exception e){}
		Reply reply = new Reply(call.id, 1);
		reply.xml.append("<version code_server=\"").append(latestVersion).append("\" code_client=\"").append(versionCode)
			.append("\" force_update=\"").append(forceUpdate ? 1 : 0).append("\"/>");
		// Items 1 and 2 (online and offline mode) repeat the client's own defaults in
		// LicenseManager.MODE_ONLINE / MODE_OFFLINE.
		String[] values = {SUPPORT_EMAIL, "2", "2", serverPublicKey, billingPublicKey};
		reply.xml.append("<items>");
		for(int i = 0; i < values.length; i++) {
			reply.xml.append("<item id=\"").append(i).append("\" value=\"").append(escape(values[i])).append("\"/>");
		}
		reply.xml.append("</items>");
		return(reply.toString());
	}
	
	private String login(RallyServer.Call call) throws Exception {
		User user = findUser(call.secret("username"), null);
		if(user == null) return(error(call, ERROR_LOGIN_USER_NOT_EXISTS));
		if(!user.password.equals(call.secret("password"))) return(error(call, ERROR_LOGIN_INCORRECT_PASSWORD));
		String uuid = UUID.randomUUID().toString();
		sessions.put(uuid, user);
		
		// data is the account's e-mail, which the app compares with the device's accounts; type 2
		// stores time_left without a toast.
		return(new Reply(call.id, 1).element("data", user.email).element("uuid", uuid)
			.element("userid", user.id).element("type", 2).element("time_left", 0).toString());
	}
	
	private String register(RallyServer.Call call) throws Exception {
		String username = call.secret("username").trim();
		String password = call.secret("password");
		String email = call.secret("email").trim();
		if(username.isEmpty()) return(error(call, ERROR_INVALID_LOGIN_FORMAT));
		if(password.isEmpty()) return(error(call, ERROR_INVALID_PASSWORD_FORMAT));
		if(!email.matches("[^@\\s]+@[^@\\s]+")) return(error(call, ERROR_INVALID_EMAIL_FORMAT));
		if(findUser(username, null) != null) return(error(call, ERROR_REGISTER_USER_NAME_EXISTS));
		if(findUser(null, email) != null) return(error(call, ERROR_REGISTER_EMAIL_EXISTS));
		User user = addUser(username, password, email);
		return(new Reply(call.id, 1).element("userid", user.id).toString());
	}
	
	private String changePassword(RallyServer.Call call) throws Exception {
		User user = session(call);
		if(user == null) return(error(call, ERROR_SESSION_NOT_EXISTS));
		if(!user.email.equalsIgnoreCase(call.secret("email").trim())) return(error(call, ERROR_ACCESS_DENIED));
		String password = call.secret("password");
		if(password.isEmpty()) return(error(call, ERROR_INVALID_PASSWORD_FORMAT));
		user.password = password;
		return(new Reply(call.id, 1).toString());
	}
	
	/**
	 * Newest first; start_route_id -1 starts from the top, any other id continues below it. The
	 * reply repeats the start id, because the app clears its list on -1.
	 */
	private String listRoutes(RallyServer.Call call) throws Exception {
		User user = session(call);
		if(user == null) return(error(call, ERROR_SESSION_NOT_EXISTS));
		if(!call.secret("user_id").trim().equals(String.valueOf(user.id))) return(error(call, ERROR_ACCESS_DENIED));
		long start = Long.parseLong(call.secret("start_route_id").trim());
		int limit = 10;
		try{ limit = Integer.parseInt(call.secret("limit").trim()); }catch(NumberFormatException e){}
		if(limit < 1 || limit > 100) limit = 10;
		int total = 0;
		StringBuilder list = new StringBuilder("<routes>");
		for(int i = routes.size() - 1; i >= 0; i--) {
			Route route = routes.get(i);
			if(route.owner != user) continue;
			total++;
			if((start == -1 || route.id < start) && limit > 0) {
				limit--;
				list.append("<route id=\"").append(route.id).append("\" name=\"").append(escape(route.name))
					.append("\" time=\"").append(escape(route.time)).append("\" file_name=\"").append(escape(route.fileName))
					.append("\" file_size=\"").append(route.data.length).append("\" public=\"").append(route.publicFlag).append("\"/>");
			}
		}
		list.append("</routes>");
		Reply reply = new Reply(call.id, 1).element("start_route_id", start).element("routes_total", total);
		reply.xml.append(list);
		return(reply.toString());
	}
	
	private String uploadRoute(RallyServer.Call call) throws Exception {
		User user = session(call);
		if(user == null) return(error(call, ERROR_SESSION_NOT_EXISTS));
		if(!call.secret("user_id").trim().equals(String.valueOf(user.id))) return(error(call, ERROR_ACCESS_DENIED));
		String fileName = call.fileName == null ? "" : call.fileName.substring(Math.max(call.fileName.lastIndexOf('/'), call.fileName.lastIndexOf('\\')) + 1);
		if(call.file == null || call.file.length == 0 || fileName.isEmpty() || fileName.startsWith(".")) return(error(call, ERROR_UPLOAD_ROUTE_NOT_SELECTED));
		if(call.file.length > MAX_ROUTE_SIZE) return(error(call, ERROR_UPLOAD_ROUTE_TO_BIG));
		for(Route route : routes) {
			if(route.owner == user && route.fileName.equals(fileName)) return(error(call, ERROR_UPLOAD_ROUTE_EXISTS));
		}
		Route route = new Route();
		route.id = nextRouteId++;
		route.owner = user;
		route.name = call.secret("name");
		if(route.name.trim().isEmpty()) route.name = fileName;
		route.time = formatTime(call.secret("time"));
		route.fileName = fileName;
		route.data = call.file;
		routes.add(route);
		return(new Reply(call.id, 1).element("name", route.name).toString());
	}
	
	private String downloadRoute(RallyServer.Call call) throws Exception {
		User user = session(call);
		if(user == null) return(error(call, ERROR_SESSION_NOT_EXISTS));
		Route route = findRoute(user, call.secret("route_id"));
		if(route == null) return(error(call, ERROR_DOWNLOAD_ROUTE_NOT_FOUND));
		Base64.Encoder encoder = Base64.getEncoder();
		return(new Reply(call.id, 1).element("name", route.name).element("data", encoder.encodeToString(route.data))
			.element("file_name", encoder.encodeToString(route.fileName.getBytes(StandardCharsets.UTF_8))).toString());
	}
	
	/** Plain pages for a WebView or browser: terms, shop help, a shared route link, the site root; else null */
	synchronized String page(String path, Map<String, String> params) {
		String body = null;
		if(path.endsWith("/terms.php")) {
			body = "<h3>Terms of use</h3><p>This is a local test server. Routes and accounts are kept in memory only.</p>";
		} else if(path.endsWith("/help_shop.php")) {
			body = "<h3>Shop help</h3><p>Purchases are not verified by this test server. Contact " + SUPPORT_EMAIL + ".</p>";
		} else if(path.endsWith("/route") || path.contains("/route/")) {
			// q is urlSafeBase64("route_id=N"): '-' '~' '_' stand for '+' '/' '='.
			Route shown = null;
			try {
				String q = params.get("q").replace('-', '+').replace('~', '/').replace('_', '=');
				String query = new String(RallyServer.decodeBase64(q), StandardCharsets.UTF_8).trim();
				long id = Long.parseLong(query.substring(query.indexOf('=') + 1).trim());
				for(Route route : routes) {
					if(route.id == id && route.publicFlag == 1) shown = route;
				}
			} catch(Exception e){}
			body = shown == null ? "<h3>Route not found</h3>"
				: "<h3>" + escape(shown.name) + "</h3><p>" + escape(shown.fileName) + ", " + escape(shown.time) + "</p>";
		} else if(path.equals("/") || path.isEmpty()) {
			body = "<h3>Rally computer</h3><p>Local test server.</p>";
		}
		return(body == null ? null : "<html><head><meta charset=\"UTF-8\"></head><body>" + body + "</body></html>");
	}
	
	// ----- helpers
	
	private User session(RallyServer.Call call) throws Exception {
		return(sessions.get(call.secret("uuid").trim()));
	}
	
	/** @return the user's own route with the given id, or null */
	private Route findRoute(User user, String id) {
		for(Route route : routes) {
			if(route.owner == user && String.valueOf(route.id).equals(id.trim())) return(route);
		}
		return(null);
	}
	
	/** Looks a user up by name or by e-mail, ignoring case. */
	private User findUser(String name, String email) {
		for(User user : users) {
			if(name != null && user.name.equalsIgnoreCase(name.trim())) return(user);
			if(email != null && user.email.equalsIgnoreCase(email.trim())) return(user);
		}
		return(null);
	}
	
	/** @return seconds as the app's SD card tab shows a route's time (local date and time); anything else unchanged */
	private static String formatTime(String seconds) {
		try {
			long s = Long.parseLong(seconds.trim());
			return(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s * 1000)));
		} catch(NumberFormatException e) {
			return(seconds);
		}
	}
	
	private static String error(RallyServer.Call call, int code) {
		return(new Reply(call.id, 0).element("error", code).toString());
	}
	
	static String escape(String text) {
		if(text == null) return("");
		return(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
			.replace("\r", "&#13;").replace("\n", "&#10;").replace("\t", "&#9;"));
	}
	
	/** The reply document: <response request="ID" result="R">...</response> */
	static class Reply {
		final StringBuilder xml = new StringBuilder();
		Reply(int request, int result) {
			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response request=\"").append(request)
				.append("\" result=\"").append(result).append("\">");
		}
		Reply element(String name, Object value) {
			xml.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
			return(this);
		}
		@Override
		public String toString() {
			return(xml.toString() + "</response>");
		}
	}
	
	static class User {
		int id;
		String name, password, email;
	}
	
	static class Route {
		long id;
		User owner;
		String name, time, fileName;
		byte[] data;
		int publicFlag;
	}
}

/*
 * Stand-in for the product's web server, which is not available here; written for local runs and
 * tests. It answers the API that com.quavotro.rallycomputer.server.ApiRequest calls, on a loopback
 * port, keeps users, sessions and routes in memory, decrypts what the client encrypts and replies
 * in the plain XML that Response reads. Plain JDK only, so it runs on any JVM.
 *
 * Start: java -cp target/classes server.RallyServer [PORT] [--force-update] [--latest-version=N]
 *        [--trial-refusal=700]
 * The first line on stdout is the bound port; point RallyUtil.websiteUrl at
 * "http://127.0.0.1:PORT/".
 *
 * Route XML shape (entries of <routes>; the app's server.Route declares exactly these attributes):
 *   <routes>
 *     <route id="7" name="Morning stage" time="2024-05-04 09:30:00" file_name="route_1.kml" file_size="2048" public="0"/>
 *   </routes>
 *   id long, name String, time String (local date and time of the uploaded seconds),
 *   file_name String, file_size long (bytes), public int (1 public, 0 private).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RallyServer {
	/**
	 * One key pair per JVM, so a server restarted inside the same test run keeps the key the app
	 * has already cached (ApiRequest.encryptionKey is never cleared).
	 */
	private static KeyPair serverKeys, billingKeys;
	
	private final HttpServer http;
	private final ExecutorService executor;
	private final RallyApi api;
	private final boolean verbose;
	
	/** Starts a server on 127.0.0.1; port 0 picks any free port. Requests are not logged. */
	public static RallyServer start(int port) throws IOException {
		return(new RallyServer(port, false));
	}
	
	public static void main(String[] args) throws IOException {
		int port = 0;
		boolean forceUpdate = false;
		int latestVersion = RallyApi.APP_VERSION_CODE;
		int trialRefusal = RallyApi.ERROR_TRIAL_EXPIRED;
		for(String arg : args) {
			if(arg.equals("--force-update"))				forceUpdate = true;
			else if(arg.startsWith("--latest-version="))	latestVersion = Integer.parseInt(arg.substring(17));
			else if(arg.startsWith("--trial-refusal="))	trialRefusal = Integer.parseInt(arg.substring(16));
			else											port = Integer.parseInt(arg);
		}
		RallyServer server = new RallyServer(port, true);
		server.setForceUpdate(forceUpdate);
		server.setLatestVersion(latestVersion);
		server.setTrialRefusal(trialRefusal);
		System.out.println(server.getPort());
		System.out.flush();
		System.err.println("RallyServer: listening on " + server.getBaseUrl());
	}
	
	private RallyServer(int port, boolean verbose) throws IOException {
		this.verbose = verbose;
		Base64.Encoder encoder = Base64.getEncoder();
		api = new RallyApi(encoder.encodeToString(keys(false).getPublic().getEncoded()), encoder.encodeToString(keys(true).getPublic().getEncoded()));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.start();
	}
	
	public int getPort() {
		return(http.getAddress().getPort());
	}
	
	/** @return the value for RallyUtil.websiteUrl; it ends with "/", as the client appends the paths */
	public String getBaseUrl() {
		return("http://127.0.0.1:" + getPort() + "/");
	}
	
	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}
	
	/** When set, the status reply says force_update="1" for the client's vcode: the app's forced-update prompt */
	public void setForceUpdate(boolean forceUpdate) {
		api.forceUpdate = forceUpdate;
	}
	
	/** The latest app version code that the status reply announces (code_server); by default the app's own */
	public void setLatestVersion(int versionCode) {
		api.latestVersion = versionCode;
	}
	
	/** The error the trial check (208) always answers: 701 (expired, the default) or 700 (trial off) */
	public void setTrialRefusal(int errorCode) {
		api.trialRefusal = errorCode;
	}
	
	/** Makes the status request fail with 7 or 8 (service (temporarily) unavailable) and text; 0 undoes it */
	public void setStatusError(int errorCode, String text) {
		api.statusError = errorCode;
		api.statusErrorText = text;
	}
	
	/** Registers an account directly, as request 202 would */
	public void addUser(String username, String password, String email) {
		api.addUser(username, password, email);
	}
	
	/** Stores a route (file name and bytes) for a registered account directly, as request 205 would */
	public void addRoute(String username, String name, String fileName, byte[] data) {
		api.addRoute(username, name, fileName, data);
	}
	
	/** @return the server's RSA public key, Base64 X.509, as status item 3 sends it */
	public String getPublicKey() {
		return(api.serverPublicKey);
	}
	
	private static synchronized KeyPair keys(boolean billing) {
		try {
			if(serverKeys == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024);
				serverKeys = generator.generateKeyPair();
				billingKeys = generator.generateKeyPair();
			}
		} catch(GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		return(billing ? billingKeys : serverKeys);
	}
	
	// ----- HTTP
	
	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Call call = new Call(RallyApi.requestId(path));
			parseForm(exchange.getRequestURI().getRawQuery(), call.params);
			if("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				byte[] body = exchange.getRequestBody().readAllBytes();
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				if(type != null && type.toLowerCase().startsWith("multipart/form-data"))	parseMultipart(body, type, call);
				else																		parseForm(new String(body, StandardCharsets.ISO_8859_1), call.params);
			}
			
			// The 203 and 213 requests share one path; only 213 carries a password.
			if(call.id == 203 && call.params.containsKey("password")) call.id = 213;
			if(call.id > 0) {
				call.key = accountKey(call.params.get("key"));
				String xml = api.handle(call);
				log(exchange, call.id, xml);
				send(exchange, 200, "text/xml; charset=UTF-8", xml);
			} else {
				String html = api.page(path, call.params);
				log(exchange, 0, html == null ? "404" : "page");
				if(html != null)	send(exchange, 200, "text/html; charset=UTF-8", html);
				else				send(exchange, 404, "text/html; charset=UTF-8", "<html><body>Not found</body></html>");
			}
		} catch(Throwable t) {
			if(verbose) t.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", "error");
		}
	}
	
	private void log(HttpExchange exchange, int id, String reply) {
		if(verbose) System.err.println("RallyServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " [" + id + "] -> " + reply);
	}
	
	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
	
	private static void parseForm(String raw, Map<String, String> params) {
		if(raw == null || raw.isEmpty()) return;
		for(String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
	
	/** Reads multipart/form-data: text parts go to params, a part with a filename becomes the file */
	private static void parseMultipart(byte[] body, String contentType, Call call) {
		String boundary = null;
		for(String piece : contentType.split(";")) {
			piece = piece.trim();
			if(piece.toLowerCase().startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
		}
		if(boundary == null) return;
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		// The first delimiter has no line break before it.
		int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		if(pos < 0) return;
		pos += delimiter.length - 2;
		while(pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int headerStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			if(headerStart < 2 || headerEnd < 0) return;
			int end = indexOf(body, delimiter, headerEnd + 4);
			if(end < 0) return;
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end);
			String name = headerParam(headers, "name");
			String fileName = headerParam(headers, "filename");
			if(fileName != null) {
				call.fileName = fileName;
				call.file = content;
			} else if(name != null) {
				call.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = end + delimiter.length;
		}
	}
	
	private static String headerParam(String headers, String name) {
		for(String line : headers.split("\r\n")) {
			if(!line.toLowerCase().startsWith("content-disposition:")) continue;
			for(String piece : line.split(";")) {
				piece = piece.trim();
				if(piece.startsWith(name + "=")) return(piece.substring(name.length() + 1).replace("\"", ""));
			}
		}
		return(null);
	}
	
	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for(int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for(int j = 0; j < pattern.length; j++) {
				if(data[i + j] != pattern[j]) continue outer;
			}
			return(i);
		}
		return(-1);
	}
	
	// ----- crypto, as lib/crypto/CryptoUtil does it on the client
	
	/**
	 * The client sends key = Base64(RSA/ECB/PKCS1(server public key, accountKey)); the AES key is
	 * the first 16 bytes of the accountKey string, repeated if it is shorter. Null when missing or
	 * not decryptable.
	 */
	private static SecretKeySpec accountKey(String encrypted) {
		if(encrypted == null || encrypted.isEmpty()) return(null);
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keys(false).getPrivate());
			byte[] accountKey = cipher.doFinal(decodeBase64(encrypted));
			if(accountKey.length == 0) return(null);
			byte[] keyBytes = new byte[16];
			for(int i = 0; i < keyBytes.length; i++) keyBytes[i] = accountKey[i % accountKey.length];
			return(new SecretKeySpec(keyBytes, "AES"));
		} catch(GeneralSecurityException | IllegalArgumentException e) {
			return(null);
		}
	}
	
	/**
	 * Tolerates the line breaks of android.util.Base64.DEFAULT, and spaces where a '+' lost its
	 * URL encoding.
	 */
	static byte[] decodeBase64(String text) {
		return(Base64.getMimeDecoder().decode(text.trim().replace(' ', '+')));
	}
	
	/** One API request: its id (from the path), its parameters and, for uploads, the file part */
	static class Call {
		int id;
		final Map<String, String> params = new HashMap<String, String>();
		String fileName;
		byte[] file;
		SecretKeySpec key;
		Call(int id) {
			this.id = id;
		}
		String plain(String name) {
			String value = params.get(name);
			if(value == null) throw new IllegalArgumentException("missing " + name);
			return(value);
		}
		/** @return the parameter AES/ECB/PKCS5-decrypted with the account key */
		String secret(String name) throws GeneralSecurityException {
			if(key == null) throw new IllegalArgumentException("no account key");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return(new String(cipher.doFinal(decodeBase64(plain(name))), StandardCharsets.UTF_8));
		}
	}
}

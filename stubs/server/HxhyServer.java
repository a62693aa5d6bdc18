/*
 * STAND-IN for the HXHY server, not the real one: serves on 127.0.0.1 only, from a data folder.
 * Port 4414: GET /config/hxhy_config.xml (data/config/hxhy_config.xml).
 * Port 5595: POST /Api/getSource (form field arg, AesCipher's protocol both ways) answers the album of
 * data/users/<userid>/ (user.json and the files beside it), and GET /files/<userid>/<name> serves those files.
 * Run from the repo root: java stubs/server/HxhyServer.java [dataDir]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class HxhyServer {

	public static void main(String[] args) throws Exception {
		File dataDir = new File(args.length > 0 ? args[0] : "stubs/server/data");
		start(dataDir);
		File[] users = new File(dataDir, "users").listFiles();
		Arrays.sort(users);
		for (File u : users) {
			String json = read(new File(u, "user.json"));
			System.out.println(u.getName() + " " + field(json, "truename") + ": " + crypt(u.getName(), true));
		}
	}

	public static void start(File dataDir) throws IOException {
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 5595), 0);
		api.createContext("/Api/getSource", ex -> {
			String arg = read(ex).substring(4);
			String userId = field(crypt(URLDecoder.decode(arg, "UTF-8"), false), "userid");
			send(ex, crypt(album(new File(dataDir, "users/" + userId), ex.getRequestHeaders().getFirst("Host")), true).getBytes());
		});
		api.createContext("/files/", ex -> {
			File f = new File(dataDir, "users/" + ex.getRequestURI().getPath().substring(7));
			send(ex, f.isFile() ? Files.readAllBytes(f.toPath()) : null);
		});
		HttpServer config = HttpServer.create(new InetSocketAddress("127.0.0.1", 4414), 0);
		config.createContext("/config/hxhy_config.xml",
				ex -> send(ex, Files.readAllBytes(new File(dataDir, "config/hxhy_config.xml").toPath())));
		for (HttpServer s : new HttpServer[] {api, config}) {
			s.setExecutor(pool);
			s.start();
		}
	}

	/** The getSource answer for a user's folder; files are served at http://host/files/userid/name. */
	static String album(File dir, String host) throws IOException {
		File userFile = new File(dir, "user.json");
		if (!userFile.isFile()) {
			return "{\"result\":0,\"errormsg\":\"Unknown user\"}";
		}
		StringBuilder need = new StringBuilder(), handle = new StringBuilder();
		File[] files = dir.listFiles();
		Arrays.sort(files);
		int id = 0;
		for (File f : files) {
			String name = f.getName();
			if (name.equals("user.json")) {
				continue;
			}
			String ext = name.substring(name.lastIndexOf('.') + 1);
			boolean isHandle = ext.equals("xml") || ext.equals("dat");
			StringBuilder list = isHandle ? handle : need;
			list.append(list.length() > 0 ? "," : "").append(String.format("{\"id\":%d,\"name\":\"%s\",\"filetype\":\"%s\","
					+ "\"filesize\":%d,\"version\":1,\"uptime\":%d,\"valid\":1,\"type\":\"%s\",\"url\":\"http://%s/files/%s/%s\"}",
					++id, name, ext, f.length(), f.lastModified() / 1000, isHandle ? "handle" : "need", host, dir.getName(), name));
		}
		return "{\"result\":1,\"info\":{\"user\":" + read(userFile).trim() + ",\"resources\":{\"need\":[" + need
				+ "],\"handle\":[" + handle + "]}}}";
	}

	/** AesCipher's protocol: Base64 of AES/ECB/NoPadding, plaintext padded with spaces. */
	static String crypt(String text, boolean encrypt) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					new SecretKeySpec("REPLACE_KEY_16B!".getBytes(), "AES"));
			if (!encrypt) {
				return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8).trim();
			}
			byte[] src = text.getBytes(StandardCharsets.UTF_8);
			byte[] padded = Arrays.copyOf(src, (src.length / 16 + 1) * 16);
			Arrays.fill(padded, src.length, padded.length, (byte) ' ');
			return Base64.getEncoder().encodeToString(cipher.doFinal(padded));
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static String read(HttpExchange ex) throws IOException {
		return new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
	}

	static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
		if (body != null) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}
}

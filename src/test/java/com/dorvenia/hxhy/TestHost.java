package com.dorvenia.hxhy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback.VideoPlayback;
import com.dorvenia.hxhy.store.Resource;
import com.dorvenia.hxhy.store.ResourceManager;
import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.ImageTracker;
import com.qualcomm.vuforia.TrackerManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.HxhyServer;

/** What the app's tests share: the stand-in server, waiting for the app's threads, fresh app state. */
public final class TestHost {
	/** Starts the stand-in server once for this JVM, on a copy of its data folder, and returns that copy. */
	public static synchronized File server() throws Exception {
		String dir = System.getProperty("hxhy.test.data");
		if (dir == null) {
			Path copy = Files.createTempDirectory("hxhy-server");
			Path data = Paths.get("stubs/server/data");
			try (Stream<Path> files = Files.walk(data)) {
				for (Path p : (Iterable<Path>) files::iterator) {
					Files.copy(p, copy.resolve(data.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			HxhyServer.start(copy.toFile());
			dir = copy.toString();
			System.setProperty("hxhy.test.data", dir);
		}
		return new File(dir);
	}

	/** Runs the main looper until done holds, or fails after ten seconds. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.call());
	}

	/** Forgets what the app and the AR engine keep in statics across tests. */
	public static void reset() {
		VideoPlayback.playerCount = 0;
		CameraDevice.getInstance().deinit();
		TrackerManager.getInstance().deinitTracker(ImageTracker.getClassType());
		ReflectionHelpers.setStaticField(ResourceManager.class, "instance", null);
		ResourceManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Saves userId as the current user, with an album of a photo and its video for each name and a
	 * data set whose targets have those names, its files written where the app keeps them.
	 */
	public static ResourceManager album(String userId, String... names) throws Exception {
		JSONArray need = new JSONArray();
		StringBuilder targets = new StringBuilder();
		for (String name : names) {
			need.put(file(name + ".png", "need")).put(file(name + ".mp4", "need"));
			targets.append("<ImageTarget name=\"" + name + "\" size=\"247 173\"/>");
		}
		JSONArray handle = new JSONArray().put(file("album.xml", "handle")).put(file("album.dat", "handle"));
		JSONObject user = new JSONObject().put("userid", userId).put("username", userId).put("truename", userId)
				.put("tel", "").put("email", "").put("note", "");
		ResourceManager.saveUser(userId, new JSONObject().put("user", user)
				.put("resources", new JSONObject().put("need", need).put("handle", handle)));

		ResourceManager manager = ResourceManager.getInstance(RuntimeEnvironment.getApplication());
		manager.reload();
		Path sample = Paths.get("stubs/server/data/users/1001/rose.png");
		for (Resource r : manager.needResources) {
			Files.copy(sample.resolveSibling("rose." + r.fileType), Paths.get(r.localPath), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.write(Paths.get(manager.handleResources.get(0).localPath),
				("<QCARConfig><Tracking>" + targets + "</Tracking></QCARConfig>").getBytes());
		Files.write(Paths.get(manager.handleResources.get(1).localPath), new byte[] {0, 1});
		manager.reload();
		return manager;
	}

	private static JSONObject file(String name, String type) throws Exception {
		return new JSONObject().put("id", name.hashCode()).put("name", name).put("filetype", name.substring(name.indexOf('.') + 1))
				.put("filesize", 1).put("version", 1).put("uptime", 1).put("valid", 1).put("type", type);
	}
}

/*
 * Stand-in for the Vuforia AR engine, which no registry serves (see README): it keeps the engine's
 * state so that the app runs, and neither opens a camera nor tracks nor draws.
 */
package com.qualcomm.vuforia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class DataSet {
	public static final int STORAGE_APP = 0;
	public static final int STORAGE_APPRESOURCE = 1;
	public static final int STORAGE_ABSOLUTE = 2;

	final List<Trackable> trackables = new ArrayList<Trackable>();

	DataSet() {
	}

	/** Reads the ImageTargets (name, size "w h") of the data set's XML at an absolute path. */
	public boolean load(String path, int storageType) {
		trackables.clear();
		if (path == null || storageType != STORAGE_ABSOLUTE) {
			return false;
		}
		try {
			NodeList targets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(path)).getElementsByTagName("ImageTarget");
			for (int i = 0; i < targets.getLength(); i++) {
				Element target = (Element) targets.item(i);
				String[] size = target.getAttribute("size").trim().split("\\s+");
				trackables.add(new Trackable(target.getAttribute("name"),
						new Vec2F(Float.parseFloat(size[0]), Float.parseFloat(size[1]))));
			}
		} catch (Exception e) {
			trackables.clear();
		}
		return !trackables.isEmpty();
	}

	public int getNumTrackables() {
		return trackables.size();
	}

	public Trackable getTrackable(int index) {
		return trackables.get(index);
	}
}

/*
 * Stand-in for the Vuforia AR engine, which no registry serves (see README): it keeps the engine's
 * state so that the app runs, and neither opens a camera nor tracks nor draws.
 */
package com.qualcomm.vuforia;

import java.util.ArrayList;
import java.util.List;

public final class ImageTracker extends Tracker {
	final List<DataSet> dataSets = new ArrayList<DataSet>();
	DataSet active = null;

	ImageTracker() {
	}

	public static int getClassType() {
		return 1;
	}

	public DataSet createDataSet() {
		DataSet dataSet = new DataSet();
		dataSets.add(dataSet);
		return dataSet;
	}

	public boolean destroyDataSet(DataSet dataSet) {
		return dataSet != active && dataSets.remove(dataSet);
	}

	public boolean activateDataSet(DataSet dataSet) {
		if (active != null || !dataSets.contains(dataSet)) {
			return false;
		}
		active = dataSet;
		return true;
	}

	public boolean deactivateDataSet(DataSet dataSet) {
		if (dataSet == null || dataSet != active) {
			return false;
		}
		active = null;
		return true;
	}

	public DataSet getActiveDataSet() {
		return active;
	}
}

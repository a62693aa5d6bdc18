package com.dorvenia.hxhy.ar;

/**
 * What ArSession asks of the AR screen while it starts and stops the engine.
 */
public interface PlaybackCallback {
	void onInitResult(SessionException error);

	boolean initTracker();

	boolean loadDataSet();

	boolean startTracker();

	boolean stopTracker();

	boolean destroyDataSet();

	boolean deinitTracker();
}

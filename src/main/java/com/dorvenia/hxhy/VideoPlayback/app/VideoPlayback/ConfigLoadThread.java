/*
 * Fetches hxhy_config.xml from the server on port 4414 off the main thread, then posts a
 * VersionCheck carrying the response to the activity's uiHandler.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import com.dorvenia.hxhy.net.HttpHelper;

final class ConfigLoadThread extends Thread
{

    final VideoPlayback playback;

    ConfigLoadThread(VideoPlayback videoPlayback)
    {
        playback = videoPlayback;
    }

    @Override
    public final void run()
    {
        String s = HttpHelper.get("http://" + HttpHelper.server() + ":4414/config/hxhy_config.xml");
        playback.uiHandler.post(new VersionCheck(this, s));
    }
}

/*
 * Dialog button listener that calls startQR on the owning VideoPlayback with a null view, ignoring
 * which dialog or button fired.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import android.content.DialogInterface;

final class StartQrListener
    implements DialogInterface.OnClickListener
{

    final VideoPlayback playback;

    StartQrListener(VideoPlayback videoPlayback)
    {
        playback = videoPlayback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        playback.startQR(null);
    }
}

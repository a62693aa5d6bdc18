/*
 * Double-tap listener for FullscreenPlayback that reacts only to confirmed single taps, toggling
 * the media controller between shown and hidden.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FullscreenTapListener
    implements GestureDetector.OnDoubleTapListener
{

    final FullscreenPlayback playback;

    FullscreenTapListener(FullscreenPlayback fullscreenPlayback)
    {
        playback = fullscreenPlayback;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event)
    {
        // Double taps are not consumed.
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent event)
    {
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event)
    {
        // The controller is read and toggled under mediaControllerLock; the tap counts as handled
        // only when a controller exists, otherwise false is returned.
        playback.mediaControllerLock.lock();
        boolean flag = false;
        if (playback.mediaController != null)
        {
            if (playback.mediaController.isShowing())
            {
                playback.mediaController.hide();
            } else
            {
                playback.mediaController.show();
            }
            flag = true;
        }
        playback.mediaControllerLock.unlock();
        return flag;
    }
}

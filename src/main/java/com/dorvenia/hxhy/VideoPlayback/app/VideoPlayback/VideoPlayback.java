/*
 * Hosts camera-based AR video playback: on create it reloads resources through ResourceManager
 * and, when they are present, initPlayback builds a loading overlay, an ArSession, the textures
 * and one VideoPlayer per video; otherwise an empty state is shown. When the session reports back
 * through onInitResult, a GL surface and VideoRenderer are attached, the camera is started and the
 * options menu is built. The arrays players, movieNames, seekPositions and playingStates share one
 * index per video and are sized by the static playerCount. onPause saves each player's position
 * and state and unloads it, onResume asks the renderer to reload every movie from there, and a
 * fullscreen result (request 1) can overwrite those saved values in between.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenia.hxhy.AboutActivity;
import com.dorvenia.hxhy.InfoActivity;
import com.dorvenia.hxhy.R;
import com.dorvenia.hxhy.ScreenLayout;
import com.dorvenia.hxhy.VideoPlayback.ui.SampleAppMenu.AppMenu;
import com.dorvenia.hxhy.VideoPlayback.ui.SampleAppMenu.MenuCallback;
import com.dorvenia.hxhy.VideoPlayback.ui.SampleAppMenu.MenuSection;
import com.dorvenia.hxhy.ar.ArSession;
import com.dorvenia.hxhy.ar.PlaybackCallback;
import com.dorvenia.hxhy.ar.SessionException;
import com.dorvenia.hxhy.ar.utils.LoadingHandler;
import com.dorvenia.hxhy.ar.utils.Texture;
import com.dorvenia.hxhy.ar.utils.VideoSurfaceView;
import com.dorvenia.hxhy.store.Resource;
import com.dorvenia.hxhy.store.ResourceManager;
import com.dorvenia.hxhy.store.VersionInfo;
import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.DataSet;
import com.qualcomm.vuforia.ImageTracker;
import com.qualcomm.vuforia.Trackable;
import com.qualcomm.vuforia.Tracker;
import com.qualcomm.vuforia.TrackerManager;
import com.qualcomm.vuforia.Vuforia;

import java.util.List;
import java.util.Vector;

public class VideoPlayback extends Activity
    implements MenuCallback, PlaybackCallback
{

    private LoadingHandler loadingHandler;
    ArSession arSession;
    /**
     * Image textures in ResourceManager order, with null where a file could not be decoded,
     * followed by the play, busy and error textures; handed to the renderer in onInitResult.
     */
    private Vector textures;
    private VideoRenderer renderer;
    private VideoSurfaceView glView;
    private RelativeLayout overlayLayout;
    private View flashToggle;
    private AppMenu appMenu;
    /**
     * Local path of each video, used to load it and to match a movie returned from fullscreen
     * playback by name.
     */
    private String[] movieNames;
    /**
     * Last saved position per player, filled in onPause or from a fullscreen result and used by
     * onResume's reload requests.
     */
    private int[] seekPositions;
    /**
     * Whether each player was playing when saved; applied on resume only while resultPending is
     * set.
     */
    private boolean[] playingStates;
    /**
     * Set when a fullscreen result has arrived; cleared in onPause and at the end of onResume so
     * it applies to one resume.
     */
    private boolean resultPending;
    /**
     * Static, so the count is shared by every instance; set from the video count in initPlayback
     * before the arrays are sized.
     */
    public static int playerCount = 0;
    private boolean autofocusOn;
    private boolean flashOn;
    private boolean extendedTracking;
    private VideoPlayer[] players;
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    /**
     * Created in loadDataSet; needed by the extended tracking toggle and released in
     * destroyDataSet.
     */
    DataSet dataSet;
    /**
     * Becomes true at the end of a successful onInitResult; gates reapplying autofocus in onResume
     * and is cleared by releaseResources.
     */
    boolean trackingStarted;
    boolean exitPending;
    private boolean fullscreenVideo;
    ScreenLayout layout;
    boolean configLoaded;
    boolean needsOrientationReset;
    VersionInfo versionInfo;
    /**
     * Created in the constructor, so it posts to the thread that builds the activity;
     * ConfigLoadThread uses it to hand the fetched config back to that thread.
     */
    Handler uiHandler;

    public VideoPlayback()
    {
        loadingHandler = new LoadingHandler(this);
        players = null;
        gestureDetector = null;
        gestureListener = null;
        flashOn = false;
        autofocusOn = false;
        extendedTracking = false;
        resultPending = false;
        dataSet = null;
        fullscreenVideo = false;
        needsOrientationReset = false;
        trackingStarted = false;
        uiHandler = new Handler();
        seekPositions = null;
        playingStates = null;
        movieNames = null;
        exitPending = false;
        configLoaded = false;
    }

    private void showToast(String s)
    {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tears down what initPlayback and onInitResult created: deinitialises and drops every player,
     * stops the AR session, pauses and detaches the GL view, and drops the renderer and textures.
     * Each step checks for null, so it also runs when no playback was ever built, as in the first
     * initPlayback or onDestroy after an empty start.
     */
    final void releaseResources()
    {
        // Cleared first so onResume will not reapply autofocus to a session being torn down.
        trackingStarted = false;
        if (players != null)
        {
            for(int i = 0; i < playerCount; i++)
            {
                if (players[i] != null)
                {
                    players[i].deinit();
                }
                players[i] = null;
            }

        }
        try
        {
            if (arSession != null)
            {
                arSession.stopAr();
            }
        }
        catch (SessionException e)
        {
            // A failure to stop is only logged; the session reference is still dropped below.
            Log.e("HXHY Video playback", e.getErrorString());
        }
        arSession = null;
        if (glView != null)
        {
            glView.onPause();
            // Removing the view from its parent lets a later initPlayback add a fresh GL view
            // without the old surface staying in the hierarchy.
            ViewGroup parent = (ViewGroup)glView.getParent();
            if (parent != null)
            {
                parent.removeView(glView);
            }
            glView = null;
        }
        renderer = null;
        if (textures != null)
        {
            textures.clear();
            textures = null;
        }
        System.gc();
    }

    /**
     * Rebuilds playback from the current ResourceManager contents; releaseResources runs first so
     * a second call, after the resource screen returns OK, starts from a clean state. playerCount
     * must be read before the players and parallel arrays are allocated.
     */
    private void initPlayback()
    {
        releaseResources();
        arSession = new ArSession(this);
        playerCount = ResourceManager.getInstance(this).getVideoCount();
        boolean isOverlayAttached = true;
        // The overlay is inflated only once; on later calls it is already in the content view, so
        // it is brought to the front instead of being added again, which Android rejects for a
        // view that already has a parent.
        if (overlayLayout == null)
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            overlayLayout = (RelativeLayout)inflater.inflate(R.layout.camera_overlay, null, false);
            isOverlayAttached = false;
        }
        overlayLayout.setVisibility(View.VISIBLE);
        // Black until onInitResult makes it transparent, covering the area behind it while the
        // session initialises.
        overlayLayout.setBackgroundColor(Color.BLACK);
        // The handler is pointed at this overlay's indicator before it is sent message 1.
        loadingHandler.loadingIndicator = overlayLayout.findViewById(R.id.loading_indicator);
        loadingHandler.sendEmptyMessage(1);
        if (isOverlayAttached)
        {
            overlayLayout.bringToFront();
        } else
        {
            addContentView(overlayLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        arSession.initAr(this);
        textures = new Vector();
        loadTextures();
        players = new VideoPlayer[playerCount];
        seekPositions = new int[playerCount];
        playingStates = new boolean[playerCount];
        movieNames = new String[playerCount];
        List videos = ResourceManager.getInstance(this).videos;

        for (int i = 0; i < playerCount; i++)
        {
            players[i] = new VideoPlayer();
            players[i].init();
            players[i].setActivity(this);
            // Index i runs up to playerCount - 1, so the videos list must hold at least
            // playerCount entries.
            movieNames[i] = ((Resource)videos.get(i)).localPath;
        }

    }

    /**
     * Decodes each image resource to ARGB pixels and uploads it as a Texture, adding null where
     * decoding fails so positions stay aligned with the images list. The three asset textures go
     * last: with three images the list is images at 0 to 2, play at 3, busy at 4 and error at 5.
     */
    private void loadTextures()
    {
        for (Resource resource : ResourceManager.getInstance(this).images)
        {
            Texture texture = null;
            Bitmap bitmap = BitmapFactory.decodeFile(resource.localPath);
            if (bitmap != null)
            {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // One int per pixel, e.g. 640 x 480 gives 307200 entries.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                texture = Texture.loadFromPixels(pixels, width, height);
            }
            textures.add(texture);
        }

        textures.add(Texture.loadFromAssets("VideoPlayback/play.png", getAssets()));
        textures.add(Texture.loadFromAssets("VideoPlayback/busy.png", getAssets()));
        textures.add(Texture.loadFromAssets("VideoPlayback/error.png", getAssets()));
    }

    /**
     * Builds the side menu; the back entry is a hand-made TextView tagged -1, which
     * onMenuItemSelected maps to finish(), and the other items carry tags 1 to 6 that pick the
     * matching switch case there.
     */
    private void buildMenu()
    {
        MenuSection backSection = appMenu.addSection("", false);
        String s = getString(R.string.menu_back);
        Drawable backDrawable = backSection.context.getResources().getDrawable(backSection.itemBackgroundId);
        TextView backButton = new TextView(backSection.context);
        backButton.setText(s);
        // setBackground is used only when the API level equals JELLY_BEAN; every other level takes
        // the setBackgroundDrawable path.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN)
        {
            backButton.setBackground(backDrawable);
        } else
        {
            backButton.setBackgroundDrawable(backDrawable);
        }
        backButton.setTypeface(backSection.typeface);
        backButton.setTextSize(backSection.textSize);
        backButton.setTag(-1);
        backButton.setVisibility(View.VISIBLE);
        backButton.setPadding(backSection.horizontalPadding, backSection.verticalPadding, backSection.horizontalPadding, backSection.verticalPadding);
        backButton.setClickable(true);
        backButton.setOnClickListener(backSection.clickListener);
        backSection.groupLayout.addView(backButton, backSection.layoutParams);
        View view = backSection.inflater.inflate(backSection.separatorLayoutId, null);
        backSection.groupLayout.addView(view, backSection.layoutParams);
        MenuSection optionsSection = appMenu.addSection("", true);
        optionsSection.addSwitchItem(getString(R.string.menu_extended_tracking), 1, false);
        // buildMenu runs after onInitResult has tried continuous autofocus, so this switch starts
        // in the state that attempt left.
        optionsSection.addSwitchItem(getString(R.string.menu_contAutofocus), 2, autofocusOn);
        // Kept so camera switching and onPause can uncheck the flash switch.
        flashToggle = optionsSection.addSwitchItem(getString(R.string.menu_flash), 3, false);
        // The fullscreen option (tag 4) is added only from ICE_CREAM_SANDWICH on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            optionsSection.addSwitchItem(getString(R.string.menu_playFullscreenVideo), 4, fullscreenVideo);
        }
        boolean hasBackCamera = false;
        boolean hasFrontCamera = false;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Scans every camera once, recording which facings exist; other facing values are ignored.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++)
        {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                hasFrontCamera = true;
            } else
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                hasBackCamera = true;
            }
        }

        // Camera selection is only offered when both a front and a back camera exist
        if (hasBackCamera && hasFrontCamera)
        {
            MenuSection cameraSection = appMenu.addSection(getString(R.string.menu_camera), true);
            cameraSection.addRadioItem(getString(R.string.menu_camera_front), 5, false);
            cameraSection.addRadioItem(getString(R.string.menu_camera_back), 6, true);
        }
    }

    /**
     * Offers QR scanning only when ResourceManager is not ready; the positive button calls startQR
     * through StartQrListener and the negative button just closes the dialog.
     */
    final void showNoUserDialog()
    {
        ResourceManager resourceManager = ResourceManager.getInstance(this);
        if (!resourceManager.isReady())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null).setCancelable(true).setMessage(getResources().getString(R.string.MAIN_NO_CURRENT_USER)).setNegativeButton(R.string.BACK, null).setPositiveButton(R.string.START_QR, new StartQrListener(this)).show();
        }
    }

    /**
     * On success, wires the GL view and renderer to the players created in initPlayback, shows the
     * camera feed and builds the menu; an error is logged and the activity finishes.
     */
    @Override
    public final void onInitResult(SessionException error)
    {
        if (error == null)
        {
            boolean requiresAlpha = Vuforia.requiresAlpha();
            glView = new VideoSurfaceView(this);
            glView.init(requiresAlpha);
            renderer = new VideoRenderer(this, arSession);
            renderer.setTextures(textures);
            for (int i = 0; i < playerCount; i++)
            {
                renderer.setVideoPlayer(i, players[i]);
                // Each movie is queued from position 0 without autoplay; onResume later
                // re-requests it with the saved position.
                renderer.requestLoad(i, movieNames[i], 0, false);
            }

            glView.setRenderer(renderer);
            // Every target size starts at 0 x 0 and every texture id at -1 before rendering is
            // enabled.
            for (int j = 0; j < playerCount; j++)
            {
                renderer.targetSizes[j].setData(new float[] {
                    0.0F, 0.0F
                });
                renderer.textureIds[j] = -1;
            }

            renderer.isActive = true;
            addContentView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Z-order after adding the GL view: overlay above the surface, then the layout's root
            // view on top of both.
            overlayLayout.bringToFront();
            // Message 0 goes to the loading handler once the GL view is attached, and the overlay
            // turns transparent so the camera image shows through.
            loadingHandler.sendEmptyMessage(0);
            overlayLayout.setBackgroundColor(Color.TRANSPARENT);
            layout.rootView.bringToFront();
            try
            {
                arSession.startAr(CameraDevice.CAMERA_DEFAULT);
            }
            catch (SessionException e)
            {
                // A start failure is only logged; autofocus and menu setup still run.
                Log.e("HXHY Video playback", e.getErrorString());
            }
            CameraDevice cameraDevice = CameraDevice.getInstance();
            // Focus mode 2 is the one the error log calls continuous autofocus; autofocusOn
            // records whether it was accepted, and onResume reapplies it.
            if (cameraDevice.setFocusMode(2))
            {
                autofocusOn = true;
            } else
            {
                Log.e("HXHY Video playback", "Unable to enable continuous autofocus");
            }
            appMenu = new AppMenu(this, this, "Video Playback", glView, overlayLayout);
            buildMenu();
            trackingStarted = true;
        } else
        {
            Log.e("HXHY Video playback", error.getErrorString());
            finish();
        }
    }

    /**
     * Returns false, with a log entry, when TrackerManager cannot create the ImageTracker.
     */
    @Override
    public final boolean initTracker()
    {
        boolean flag = true;
        Tracker tracker = TrackerManager.getInstance().initTracker(ImageTracker.getClassType());
        if (tracker == null)
        {
            Log.d("HXHY Video playback", "Failed to initialize ImageTracker.");
            flag = false;
        }
        return flag;
    }

    /**
     * Handles a menu tag and returns whether the action succeeded; tags not listed do nothing and
     * return true.
     */
    @Override
    public final boolean onMenuItemSelected(int tag)
    {
        boolean flag = true;
        CameraDevice cameraDevice;
        switch (tag)
        {
        case -1: 
            finish();
            break;

        case 4:
            // Toggles the fullscreen setting, then pauses each PLAYING player and restarts it with
            // play(true, position) at its current position; other players are untouched.
            fullscreenVideo = !fullscreenVideo;
            for (int k = 0; k < players.length; k++)
            {
                if (players[k].getStatus() != PlaybackState.PLAYING)
                {
                    continue;
                }
                players[k].pause();
                players[k].play(true, players[k].getCurrentPosition());
            }

            break;

        // Toggles extended tracking on every trackable of dataSet, which loadDataSet must have
        // created. flag turns false if any trackable fails and extendedTracking flips only when
        // all succeeded, e.g. three trackables with one failure leave the field unchanged.
        case 1:
            flag = true;
            for (int j = 0; j < dataSet.getNumTrackables(); j++)
            {
                Trackable trackable = dataSet.getTrackable(j);
                if (!extendedTracking)
                {
                    if (!trackable.startExtendedTracking())
                    {
                        Log.e("HXHY Video playback", "Failed to start extended tracking target");
                        flag = false;
                    } else
                    {
                        Log.d("HXHY Video playback", "Successfully started extended tracking target");
                    }
                } else
                if (!trackable.stopExtendedTracking())
                {
                    Log.e("HXHY Video playback", "Failed to stop extended tracking target");
                    flag = false;
                } else
                {
                    Log.d("HXHY Video playback", "Successfully stopped extended tracking target");
                }
            }

            if (flag)
            {
                extendedTracking = !extendedTracking;
            }
            break;

        // Switches between focus mode 0 and continuous mode 2; autofocusOn changes only when the
        // camera accepts the new mode, otherwise a toast and log report the failure.
        case 2:
            cameraDevice = CameraDevice.getInstance();
            if (autofocusOn)
            {
                flag = cameraDevice.setFocusMode(0);
                if (flag)
                {
                    autofocusOn = false;
                } else
                {
                    showToast(getString(R.string.menu_contAutofocus_error_off));
                    Log.e("HXHY Video playback", getString(R.string.menu_contAutofocus_error_off));
                }
            } else
            {
                flag = cameraDevice.setFocusMode(2);
                if (flag)
                {
                    autofocusOn = flag;
                } else
                {
                    showToast(getString(R.string.menu_contAutofocus_error_on));
                    Log.e("HXHY Video playback", getString(R.string.menu_contAutofocus_error_on));
                }
            }
            break;

        // Requests the opposite torch state; the error text is chosen from the state before the
        // attempt, so with flashOn false a failed enable shows menu_flash_error_on.
        case 3:
            cameraDevice = CameraDevice.getInstance();
            flag = cameraDevice.setFlashTorchMode(!flashOn);
            if (flag)
            {
                flashOn = !flashOn;
            } else
            {
                int messageId;
                if (flashOn)
                {
                    messageId = R.string.menu_flash_error_off;
                } else
                {
                    messageId = R.string.menu_flash_error_on;
                }
                showToast(getString(messageId));
                Log.e("HXHY Video playback", getString(messageId));
            }
            break;

        // Switch to the front (5) or back (6) camera
        case 5:
        case 6:
            CameraDevice currentCamera = CameraDevice.getInstance();
            // The flash switch is unchecked first; its view type follows the API level, Switch
            // from JELLY_BEAN_MR1 on and CheckBox below.
            if (flashToggle != null && flashOn)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    ((Switch)flashToggle).setChecked(false);
                } else
                {
                    ((CheckBox)flashToggle).setChecked(false);
                }
            }
            // Order: stop the tracker, stop and deinit the current camera, restart the AR session
            // on the chosen camera, then start the tracker again; startTracker runs even when
            // startAr failed, which is reported through flag.
            stopTracker();
            currentCamera.stop();
            currentCamera.deinit();
            try
            {
                int cameraIndex;
                if (tag == 5)
                {
                    cameraIndex = CameraDevice.CAMERA_FRONT;
                } else
                {
                    cameraIndex = CameraDevice.CAMERA_BACK;
                }
                arSession.startAr(cameraIndex);
            }
            catch (SessionException e)
            {
                showToast(e.getErrorString());
                Log.e("HXHY Video playback", e.getErrorString());
                flag = false;
            }
            startTracker();
            break;
        }
        return flag;
    }

    /**
     * Each step runs only if the one before succeeded: get the ImageTracker, create a data set,
     * load it from ResourceManager's xmlPath as absolute storage, then activate it. Any failure is
     * logged and returns false, and dataSet can be left holding a created but unloaded or inactive
     * set.
     */
    @Override
    public final boolean loadDataSet()
    {
        boolean flag = true;
        ImageTracker imageTracker = (ImageTracker)TrackerManager.getInstance().getTracker(ImageTracker.getClassType());
        if (imageTracker == null)
        {
            Log.d("HXHY Video playback", "Failed to load tracking data set because the ImageTracker has not been initialized.");
            flag = false;
        } else
        {
            dataSet = imageTracker.createDataSet();
            if (dataSet == null)
            {
                Log.d("HXHY Video playback", "Failed to create a new tracking data.");
                flag = false;
            } else
            if (!dataSet.load(ResourceManager.getInstance(this).xmlPath, DataSet.STORAGE_ABSOLUTE))
            {
                Log.d("HXHY Video playback", "Failed to load data set.");
                flag = false;
            } else
            if (!imageTracker.activateDataSet(dataSet))
            {
                Log.d("HXHY Video playback", "Failed to activate data set.");
                flag = false;
            } else
            {
                Log.d("HXHY Video playback", "Successfully loaded and activated data set.");
            }
        }
        return flag;
    }

    /**
     * Returns false when no ImageTracker exists; otherwise starts it and then sets a Vuforia hint.
     */
    @Override
    public final boolean startTracker()
    {
        boolean flag = true;
        Tracker tracker = TrackerManager.getInstance().getTracker(ImageTracker.getClassType());
        if (tracker != null)
        {
            tracker.start();
            Vuforia.setHint(0L, 2);
        } else
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Returns false when no ImageTracker exists.
     */
    @Override
    public final boolean stopTracker()
    {
        boolean flag = true;
        Tracker tracker = TrackerManager.getInstance().getTracker(ImageTracker.getClassType());
        if (tracker != null)
        {
            tracker.stop();
        } else
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Deactivates dataSet only when it is the active one and skips destroying it if that
     * deactivation failed; dataSet is cleared whenever it was non-null, and a null dataSet returns
     * true with nothing done.
     */
    @Override
    public final boolean destroyDataSet()
    {
        boolean flag = true;
        ImageTracker imageTracker = (ImageTracker)TrackerManager.getInstance().getTracker(ImageTracker.getClassType());
        if (imageTracker == null)
        {
            Log.d("HXHY Video playback", "Failed to destroy the tracking data set because the ImageTracker has not been initialized.");
            flag = false;
        } else
        if (dataSet != null)
        {
            if (imageTracker.getActiveDataSet() == dataSet && !imageTracker.deactivateDataSet(dataSet))
            {
                Log.d("HXHY Video playback", "Failed to destroy the tracking data set StonesAndChips because the data set could not be deactivated.");
                flag = false;
            } else
            if (!imageTracker.destroyDataSet(dataSet))
            {
                Log.d("HXHY Video playback", "Failed to destroy the tracking data set StonesAndChips.");
                flag = false;
            }
            dataSet = null;
        }
        return flag;
    }

    /**
     * Always returns true; the outcome of deinitTracker is not checked.
     */
    @Override
    public final boolean deinitTracker()
    {
        TrackerManager.getInstance().deinitTracker(ImageTracker.getClassType());
        return true;
    }

    public void gotoAboutUs(View view)
    {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Request code 100 routes the result to the reload branch of onActivityResult.
     */
    public void gotoResources(View view)
    {
        startActivityForResult(new Intent(this, InfoActivity.class), 100);
    }

    /**
     * Request 100 with RESULT_OK reloads resources and either rebuilds playback or shows the empty
     * state; other results for 100 and other codes are ignored, and request 1 is the fullscreen
     * return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode != 1)
        {
            if (requestCode == 100 && resultCode == RESULT_OK)
            {
                if (ResourceManager.getInstance(this).tryReload())
                {
                    layout.setEmptyState(false);
                    initPlayback();
                } else
                {
                    layout.setEmptyState(true);
                }
            }
        } else
        {
            // Back from fullscreen playback: restore the seek position and play state of that movie
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Only an OK result carries movie data, and the intent must then hold movieName. Every
            // index with a matching name takes the returned values, e.g. currentSeekPosition 12000
            // and playing true, and resultPending makes the next onResume load that movie at 12000
            // and play it.
            if (resultCode == RESULT_OK)
            {
                String movieName = intent.getStringExtra("movieName");
                resultPending = true;
                for (int k = 0; k < playerCount; k++)
                {
                    if (movieName.compareTo(movieNames[k]) != 0)
                    {
                        continue;
                    }
                    seekPositions[k] = intent.getIntExtra("currentSeekPosition", 0);
                    playingStates[k] = intent.getBooleanExtra("playing", false);
                }

            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // The first press only warns; a second press within 1.5 s leaves the activity
        if (exitPending)
        {
            exitPending = false;
            // Loaded players are paused before the default back handling finishes the activity.
            for(int i = 0; players != null && i < playerCount; i++)
            {
                if (players[i] != null && players[i].isLoaded())
                {
                    players[i].pause();
                }
            }
            super.onBackPressed();
        } else
        {
            exitPending = true;
            Toast.makeText(this, R.string.BACK_CONFIRM, Toast.LENGTH_SHORT).show();
            // ResetFlagRunnable is posted on a new Handler to run 1500 ms later.
            new Handler().postDelayed(new ResetFlagRunnable(this), 1500L);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        Log.d("HXHY Video playback", "onConfigurationChanged");
        super.onConfigurationChanged(configuration);
        // The AR session exists only after initPlayback, so with an empty state nothing is
        // updated.
        if (arSession != null)
        {
            arSession.updateConfiguration();
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        Log.d("HXHY Video playback", "onCreate");
        super.onCreate(bundle);
        // Keeps the display awake while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        layout = new ScreenLayout(this);
        setContentView(layout.rootView);
        // The content view is set first because initPlayback adds its overlay on top of it.
        if (ResourceManager.getInstance(this).tryReload())
        {
            layout.setEmptyState(false);
            initPlayback();
        } else
        {
            layout.setEmptyState(true);
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.d("HXHY Video playback", "onDestroy");
        super.onDestroy();
        releaseResources();
    }

    @Override
    protected void onPause()
    {
        Log.d("HXHY Video playback", "onPause");
        super.onPause();
        // The GL view is hidden and paused before the players are unloaded.
        if (glView != null)
        {
            glView.setVisibility(View.INVISIBLE);
            glView.onPause();
        }
        for(int i = 0; players != null && i < playerCount; i++)
        {
            // Position and playing state are saved only for loaded players, so an unloaded one
            // keeps its earlier values; every existing player is then unloaded, which is why
            // onResume requests a reload.
            if (players[i] != null && players[i].isLoaded())
            {
                seekPositions[i] = players[i].getCurrentPosition();
                playingStates[i] = players[i].getStatus() == PlaybackState.PLAYING;
            }
            if (players[i] != null)
            {
                players[i].unload();
            }
        }

        // Cleared so a fullscreen result from before this pause is not applied; onActivityResult
        // sets it again when a new one arrives before the next resume.
        resultPending = false;
        if (flashToggle != null && flashOn)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                ((Switch)flashToggle).setChecked(false);
            } else
            {
                ((CheckBox)flashToggle).setChecked(false);
            }
        }
        try
        {
            // Pause failures are only logged.
            if (arSession != null)
            {
                arSession.pauseAr();
            }
        }
        catch (SessionException e)
        {
            Log.e("HXHY Video playback", e.getErrorString());
        }
    }

    @Override
    protected void onResume()
    {
        Log.d("HXHY Video playback", "onResume");
        super.onResume();
        // When needsOrientationReset is set, the requested orientation goes to landscape and then
        // back to portrait.
        if (needsOrientationReset)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try
        {
            if (arSession != null)
            {
                arSession.resumeAr();
                // Continuous autofocus is reapplied only if tracking had started and it was on
                // before the pause.
                if (trackingStarted && autofocusOn)
                {
                    CameraDevice.getInstance().setFocusMode(2);
                }
            }
        }
        catch (SessionException e)
        {
            Log.e("HXHY Video playback", e.getErrorString());
        }
        if (glView != null)
        {
            glView.setVisibility(View.VISIBLE);
            glView.onResume();
        }
        // renderer is non-null only after initPlayback allocated the arrays and onInitResult
        // succeeded, so the saved values exist here. Without a pending fullscreen result every
        // movie reloads paused at its saved position; with one, each uses its saved playing flag.
        if (renderer != null)
        {
            for(int i = 0; i < playerCount; i++)
            {
                if (!resultPending)
                {
                    renderer.requestLoad(i, movieNames[i], seekPositions[i], false);
                } else
                {
                    renderer.requestLoad(i, movieNames[i], seekPositions[i], playingStates[i]);
                }
            }

        }
        resultPending = false;
        // Until configLoaded is set, each resume starts a ConfigLoadThread to fetch the server
        // config; after that the missing-user dialog is offered instead.
        if (!configLoaded)
        {
            new ConfigLoadThread(this).start();
        } else
        {
            showNoUserDialog();
        }
    }

    /**
     * Opens InfoActivity with the startQR extra under request code 100, so its OK result reloads
     * resources just as gotoResources does.
     */
    public void startQR(View view)
    {
        Intent intent = new Intent(this, InfoActivity.class);
        intent.putExtra("startQR", true);
        startActivityForResult(intent, 100);
    }

}

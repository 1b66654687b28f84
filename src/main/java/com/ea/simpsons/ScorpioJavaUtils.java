/*
 * Static helpers that connect the game's native layer to the Android activity. They copy packaged
 * assets to external storage and play a full-screen video over the activity, saving its path in
 * preferences so playback can be resumed. They also show web pages and alert dialogs whose button
 * presses are posted back to the GL thread, and they read or write preferences, device
 * identifiers, hashes, dates and audio focus. Many methods use the activity stored by setActivity,
 * and UI work is posted to the UI thread. Static fields such as mp, videoSurface, relativeLayout,
 * adDialog and dialogType carry state from one call to the next.
 */
package com.ea.simpsons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.solrorex.android.app.BGActivity;
import com.solrorex.android.app.BGAndroidInfo;
import com.ea.game.simpsons4_na.R;
import com.ea.game.simpsons4_na.SimpsonsApplication;
import com.ea.util.TaskLauncher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Every member is static, so the class works as a single shared module; creating an instance adds
 * no state.
 */
public class ScorpioJavaUtils {

    /**
     * Values stored in dialogType to record which kind of alert is showing; 0 means none. The
     * three-button variants also store TWO_BUTTON_DIALOG.
     */
    public static final int TWO_BUTTON_DIALOG = 4;
    public static final int ONE_BUTTON_DIALOG = 2;
    public static final int NO_BUTTON_DIALOG = 1;


    /**
     * Boolean key in the activity's own preferences, read by getDidRequestPostNotifications and
     * written by setDidRequestPostNotifications.
     */
    private static final String DID_REQUEST_POST_NOTIFICATIONS = "DID_REQUEST_POST_NOTIFICATIONS";
    /**
     * Lazily cached manifest flags; null means the manifest data has not been read yet in this
     * process.
     */
    private static Boolean mbIsDebugBuild = null;
    private static Boolean mbIsDebugReady = null;

    /**
     * One-shot fallback page for the web view dialogs. SetLocalErrorRedirect arms it, the next
     * onReceivedError consumes it, and onPageFinished disarms it.
     */
    public static String mLocalErrorRedirect = "";
    public static boolean mbHasLocalErrorRedirect = false;

    /**
     * Activity used by most helpers; it stays null until setActivity runs, and several methods
     * return early when it is null.
     */
    private static SimpsonsActivity act;


    /**
     * Playback position in milliseconds, captured from the player when suspending or stopping and
     * reset to 0 by displayVideo.
     */
    private static int mMediaSeekPos = 0;
    /**
     * The single MediaPlayer. It is created in surfaceCreated and released on completion, in
     * stopVideoIfPlaying, or before a new one replaces it.
     */
    private static MediaPlayer mp;
    /**
     * Keys in the preferences file named after BGActivity; MEDIA_VIDEO_PATH holds the path that
     * resumePreviousVideo replays.
     */
    private static final String MEDIA_SEEK_POS = "MEDIA_SEEK_POS";
    private static final String MEDIA_VIDEO_PATH = "MEDIA_VIDEO_PATH";
    /**
     * Bit flags combined in mVideoFlags; for example flags 3 make a video both skippable by touch
     * and exitable with back.
     */
    public static final int VIDEO_SKIPPABLE = 1;
    public static final int VIDEO_EXITONBACK = 2;
    /**
     * A non-null videoSurface marks a video as in progress (see isPlayingVideo); relativeLayout is
     * the full-screen container it sits in.
     */
    private static VideoPlayerSurface videoSurface;
    private static RelativeLayout relativeLayout;
    private static String videoPath;
    /**
     * Flags of the current video, written by displayVideo and cleared to 0 by stopVideoIfPlaying.
     */
    private static int mVideoFlags;

    /**
     * The alert currently tracked. Most show methods dismiss it first, while the network error
     * variants refuse to show while it is non-null.
     */
    public static AlertDialog adDialog;
    public static Dialog webViewDialog;

    public static int dialogType = 0;
    /**
     * Set per dialog kind when a dialog is shown: true for the two- and three-button dialogs,
     * false for the one-button and no-button ones.
     */
    public static  boolean adEnableRender = false;

    /**
     * Request codes passed with startActivityForResult or permission requests, so results can be
     * matched back to their request.
     */
    public static final int REQUEST_CODE_SHARE_IMAGE = 1337;
    public static final int REQUEST_POST_NOTIFICATIONS = 1338;

    /**
     * Audio focus state shared by isOtherMusicPlaying, getAudioFocus and the focus listener; the
     * manager and listener are created lazily on first use.
     */
    static private AudioManager mAudioManager;
    static private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
    static private Boolean mHasAudioFocus = false;
    static private Date mTimeLostAudioFocus = null;

    /**
     * Plain flags toggled by the methods below; mbRandUID makes getDeviceID prepend a fresh random
     * UUID.
     */
    public static boolean mbDisplayThrottle = false;
    public static boolean mbRandUID = false;

    /**
     * Cached storage index: -2 means not yet loaded in this process, and -1 is the default when no
     * index has been saved.
     */
    private static int sStorageIndex = -2;


    /**
     * Decodes the bytes as UTF-8. Every JVM must support UTF-8, so the empty-string branch is
     * there to satisfy the checked exception.
     */
    static public String CreateNewStringUTFSafe(byte[] message)
    {
        try
        {
            return new String(message,"UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return "";
        }
    }

    /**
     * Writes at info level under the fixed tag "logcat".
     */
    static public void DBGPRINTLN(String message)
    {
        Log.i("logcat", message);
    }

    /**
     * Chooses the external files directory whose position is saved as STORAGEINDEX in the
     * activity's own preferences, then copies the whole asset tree into an "assets" folder inside
     * it. If nothing is saved, index 0 is used.
     */
    public static void copyAssets(Activity activity)
    {
        File[] extFiles = ContextCompat.getExternalFilesDirs(activity.getApplicationContext(), null);

        int extStorageIndex = activity.getPreferences(Context.MODE_PRIVATE).getInt("STORAGEINDEX", 0);

        // An index outside the array falls back to the first directory; for example index 3 with
        // two volumes still uses extFiles[0].
        File extFile = extFiles[0];
        if (extStorageIndex >= 0 && extStorageIndex < extFiles.length)
        {
            extFile = extFiles[extStorageIndex];
        }

        // Entries from getExternalFilesDirs can be null when a volume is unavailable, so both null
        // and a missing directory abort the copy with an error log.
        if (extFile != null && extFile.exists()) {

            File outpathFile = new File(extFile.getAbsolutePath(), "assets");
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "Make that directory");
            // The mkdir result is ignored, because the directory may already exist from an earlier
            // copy.
            outpathFile.mkdir();

            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "***** Copying asset directory ***** " + extFile.getAbsolutePath());

            // The empty path names the root of the packaged assets, so the recursion starts from
            // the top level.
            copyAssets("", outpathFile, activity.getAssets());

        } else {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, "Unable to copy assets!");
        }
    }

    /**
     * Deletes depth-first: children go before their parent, because File.delete fails on a
     * directory that is not empty.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);
        }

        fileOrDirectory.delete();
    }

    /**
     * Recursive copy of one asset path. It first lists the children, then tries to open the path
     * as a file. If open throws, the path is treated as a directory and created under outPath.
     * Finally it recurses into every listed child, so each directory exists before its files are
     * written.
     */
    private static void copyAssets(String path, File outPath, AssetManager manager)
    {
        String[] assetList = null;
        try {
            // A file yields an empty list, which ends the recursion at that entry; a listing
            // failure leaves assetList null.
            assetList = manager.list(path);
        } catch (IOException e) {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, "tag" + e.getMessage());
        }

        try
        {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "***** Opening File *****" + path);

            // Opening a directory, or the root "", throws, and that is how directories are told
            // apart from files.
            InputStream inStream = manager.open(path);

            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "***** Copying File *****" + outPath.getAbsolutePath() + "/" + path);

            // Try-with-resources closes both the existing input stream and the new output file,
            // even when the copy fails.
            try (inStream; OutputStream dst = new FileOutputStream(outPath.getAbsolutePath() + "/" + path))
            {
                copyFile(inStream, dst);
                dst.flush();
            }

        } catch (Exception e) {
            // Not a file, so treat it as a directory
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, "tag" + e.getMessage());

            // For the root path "" this resolves to outPath itself, which already exists, so
            // nothing new is created.
            File outPathFile = new File(outPath.getAbsolutePath(), path);
            if(!outPathFile.exists()) {
                outPathFile.mkdir();
            }
        }

        if (assetList != null)
        {
            for (String asset : assetList)
            {
                String fullPath = asset;
                // At the root the child name is used bare; otherwise "" + "/" + name would produce
                // a leading slash such as "/sounds".
                if(!ScorpioIOUtils.isBlankString(path))
                {
                    fullPath = path + "/" + asset;
                }
                copyAssets(fullPath, outPath, manager);
            }
        }
        else
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, "ScorpioJavaUtils - Tried to parse null files list.");
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read.
     * Neither stream is closed here.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * True while a non-empty path is persisted. Completion and clearPreviousVideo store "", which
     * turns it false.
     */
    public static boolean IsVideoStoredForResuming()
    {
        String video = getStoredVideo();

        return video != null && !video.isEmpty();
    }

    /**
     * Must run before the helpers that read act; a later call replaces the activity they use.
     */
    public static void setActivity(SimpsonsActivity newAct)
    {
        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "assigning the activity");

        act = newAct;

        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "printing after act");
    }

    public static Activity getActivity(){
        return act;
    }

    /**
     * Reads the activity's own private preferences file (getPreferences), which is separate from
     * the BGActivity-named file used by setSharedPreference. Missing keys return 0, false or 0.
     */
    public static float getFloatPreference(String key) {
        return act.getPreferences(Context.MODE_PRIVATE).getFloat(key, 0.f);
    }

    public static boolean getBooleanPreference(String key) {
        return act.getPreferences(Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static int getIntPreference(String key) {
        return act.getPreferences(Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * Persists the path and flags on the calling thread, then plays on the UI thread. Any
     * exception from playVideo, such as an empty path or a missing file, re-enables touch and
     * still calls videoCompleteCallback(true), so the caller always gets a completion.
     */
    public static void displayVideo(final String path, int flags)
    {
        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "displayVideo");

        // Stored before playback starts, so IsVideoStoredForResuming and resumePreviousVideo can
        // find the video again later.
        setStoredVideoPath(path);
        // Assigned before the post, so canSkipVideo inside playVideo sees the new flags.
        mVideoFlags = flags;

        act.runOnUiThread(new Runnable() {
            public void run()
            {
                BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "SeekPos " + mMediaSeekPos);
                try {
                    mMediaSeekPos = 0;
                    playVideo(path);
                } catch (Exception e) {
                    ScorpioJNI.touchDisabled = false;
                    ScorpioJNI.videoCompleteCallback(true);

                    BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, "displayVideo: Can't find video " + path);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replays the path saved in preferences rather than the in-memory field, using whatever
     * mVideoFlags currently holds. A failure is reported the same way as in displayVideo.
     */
    public static void resumePreviousVideo()
    {
        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "resumePreviousVideo");

        act.runOnUiThread(new Runnable() {
            public void run()
            {
                BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "SeekPos " + mMediaSeekPos);
                try {
                    videoPath = getStoredVideo();
                    playVideo(videoPath);
                } catch (Exception e) {
                    ScorpioJNI.touchDisabled = false;
                    ScorpioJNI.videoCompleteCallback(true);

                    BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, "resumePreviousVideo: Can't find video " + videoPath);
                }
            }
        });
    }

    /**
     * Pauses only a player that is actually playing, and records its position. The player and
     * views are kept so resumeVideo can start it again.
     */
    public static void suspendVideo()
    {
        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "suspendVideo");
        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "SeekPos " + mMediaSeekPos);

        act.runOnUiThread(new Runnable() {
            public void run()
            {
                BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "SeekPos suspendVideo");
                if (mp != null && mp.isPlaying()) {
                    mMediaSeekPos = mp.getCurrentPosition();
                    BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "SeekPos " + mMediaSeekPos);
                    mp.pause();
                }
            }
        });
    }

    /**
     * Restarts the existing player only when the surface, layout and player all still exist;
     * otherwise nothing happens and no callback fires. An exception from start is reported as a
     * completion.
     */
    public static void resumeVideo()
    {
        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "resumeVideo");

        act.runOnUiThread(new Runnable() {
            public void run() {

                BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "SeekPos " + mMediaSeekPos);

                try {
                    if (videoSurface != null && relativeLayout != null && mp != null) {
                        mp.start();

                    }
                } catch (Exception e) {
                    ScorpioJNI.videoCompleteCallback(true);

                    BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, "resumeVideo: Can't find video " + videoPath);
                }
            }
        });
    }

    /**
     * Updates the in-memory path and writes it synchronously with commit, so the value is on disk
     * before the method returns.
     */
    private static void setStoredVideoPath(String path)
    {
        videoPath = path;

        SharedPreferences.Editor ed = act.getSharedPreferences(BGActivity.class.getName(), Context.MODE_PRIVATE).edit();
        ed.putString(MEDIA_VIDEO_PATH, videoPath);
        ed.commit();
    }

    private static String getStoredVideo()
    {

        // Returns "" when no path was ever stored, which IsVideoStoredForResuming treats as
        // nothing to resume.
        return  act.getSharedPreferences(BGActivity.class.getName(), Context.MODE_PRIVATE).getString(MEDIA_VIDEO_PATH, "") ;
    }

    /**
     * The clear runs later on the UI thread, so right after this returns the old path may still be
     * readable.
     */
    public static void clearPreviousVideo()
    {


        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "clearPreviousVideo");


        act.runOnUiThread(new Runnable() {
            public void run()
            {
                setStoredVideoPath("");

            }
        });

    }

    /**
     * Tests single bits of mVideoFlags; for example flags 2 make canSkipVideo false and
     * canClientExitFromVideo true.
     */
    public static boolean canSkipVideo()
    {
        return (mVideoFlags & VIDEO_SKIPPABLE) != 0;
    }

    public static boolean canClientExitFromVideo()
    {
        return (mVideoFlags & VIDEO_EXITONBACK) != 0;
    }

    /**
     * Builds a black full-screen RelativeLayout holding a new VideoPlayerSurface and adds it to
     * the activity. The MediaPlayer is only created later, in surfaceCreated, after addContentView
     * attaches the surface. Throws when the path is empty or the file cannot be opened; the
     * callers catch this.
     */
    private static void playVideo(String videoPath) throws Exception
    {
        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "playVideo");
        // Touch input is disabled unless the video is skippable, and this happens first, so it
        // also applies on the early-return path below.
        ScorpioJNI.touchDisabled = !canSkipVideo();

        // A surface that already has a parent means a video view is on screen, so the existing
        // player is restarted instead of building a second one.
        if (videoSurface != null && videoSurface.getParent() != null)
        {
            SimpsonsActivity.DBGPRINTLN("playvideo:  Already playing a video.  Will not start a new video.");
            if (!mp.isPlaying())
            {
                mp.start();
            }

            return;
        }

        videoSurface = new VideoPlayerSurface(act);

        videoSurface.setBackgroundColor(Color.BLACK);
        // Puts the surface's window above the activity's window, so game rendering cannot draw
        // over the video.
        videoSurface.setZOrderOnTop(true);

        // Touching the video stops it only when VIDEO_SKIPPABLE is set; stopping also triggers the
        // JNI completion callback.
        videoSurface.setCallback(new VideoPlayerSurface.VideoPlayerSurfaceCallback()
        {

            @Override
            public void onTouchEvent() {

                if(canSkipVideo())
                    stopVideoIfPlaying(true);

            }
        });

        // The path is checked after the surface is created; the exception goes to the catch in
        // displayVideo or resumePreviousVideo.
        if(videoPath==null || videoPath.isEmpty())
        {

            throw (new Exception ("We don't have a video to play!!!!!! Just continue on with the game"));
        }


        File videoFile = new File(videoPath);

        // Tries to make the file readable by everyone. The result is only logged and playback
        // continues either way.
        if (videoFile.setReadable(true, false))
        {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "SL Changed the permission");
        } else {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Warn, "SL Could not change permission");
        }


        // The stream stays open for the whole playback, because the player reads through its file
        // descriptor; the completion listener closes it.
        final FileInputStream videoFileInputStream = new FileInputStream(videoFile);

        videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        videoSurface.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // The layout gives the surface a black full-screen background, so the surface can be sized
        // and centred when the video dimensions are known.
        relativeLayout = new RelativeLayout(act);

        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Debug ,"RELATIVE LAYOUT");
        relativeLayout.setLayoutParams( new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        relativeLayout.addView(videoSurface);
        relativeLayout.setBackgroundColor(Color.BLACK);


        // The surface callback is registered before addContentView, so it is in place when the
        // surface is first created.
        videoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Info, "surface created");
                // Releases any previous player first, so only one MediaPlayer exists at a time.
                if (mp != null)
                {
                    mp.release();
                    mp = null;
                }



                mp = new MediaPlayer();
                // The display is attached before the data source and prepare, so decoded frames go
                // to this surface.
                mp.setDisplay(videoSurface.getHolder());
                try{
                    // Each failure below runs the same cleanup: re-enable touch, forget the
                    // surface, detach the layout, and report completion with true.
                    mp.setDataSource(videoFileInputStream.getFD());
                }
                catch (IllegalArgumentException e)
                {
                    ScorpioJNI.touchDisabled = false;
                    videoSurface = null;
                    ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
                    BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error , "playVideo IllegalArgumentException");
                    ScorpioJNI.videoCompleteCallback(true);
                    e.printStackTrace();
                    return;

                }
                catch (IllegalStateException e)
                {
                    ScorpioJNI.touchDisabled = false;
                    videoSurface = null;
                    ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
                    BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error , "playVideo IllegalStateException");
                    ScorpioJNI.videoCompleteCallback(true);
                    e.printStackTrace();
                    return;
                }
                catch (IOException e)
                {
                    ScorpioJNI.touchDisabled = false;
                    videoSurface = null;
                    ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
                    BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error , "playVideo IOException");

                    ScorpioJNI.videoCompleteCallback(true);

                    e.printStackTrace();
                    return;

                }


                // On natural completion it removes the views, clears the stored path so nothing is
                // resumed, releases the player, closes the file stream, and only then calls the
                // completion callback.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer player) {
                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "finished playback");

                        ScorpioJNI.touchDisabled = false;

                        ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);

                        setStoredVideoPath("");

                        mMediaSeekPos = 0;

                        mp.release();
                        mp = null;
                        videoSurface = null;

                        try {
                            videoFileInputStream.close();
                        }
                        catch (IOException e)
                        {
                            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "displayVideo: file input stream through error on close");
                        }

                        ScorpioJNI.videoCompleteCallback(true);

                    }

                });

                // Sizes the surface once the video's dimensions are known, then centres it inside
                // the black layout.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int videoWidth,
                                                   int videoHeight) {
                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "video size changed");

                        // Raises the layout above any views added since, and makes sure it is
                        // fully opaque.
                        relativeLayout.bringToFront();
                        relativeLayout.setBackgroundColor(Color.BLACK);

                        try
                        {
                            // setAlpha is missing on very old platforms. The NoSuchMethodError
                            // fallback uses a zero-length alpha animation with fillAfter to hold
                            // opacity at 1.
                            relativeLayout.setAlpha(1.0f);
                        }
                        catch(NoSuchMethodError e)
                        {
                            // If setAlpha() does not exist, then fall back to an animation.
                            AlphaAnimation anim = new AlphaAnimation( 1.0f, 1.0f );
                            anim.setDuration(0);
                            anim.setFillAfter(true);
                            relativeLayout.startAnimation(anim);
                        }

                        boolean blnUseScreenDimensions = false;

                        // For this one device name the video is stretched to the full screen size
                        // in BGActivity.info instead of being aspect-fitted.
                        String strDevice = BGAndroidInfo.getDeviceName().toUpperCase();
                        if (strDevice.equals("SAMSUNG GT-I9100") )
                        {
                            blnUseScreenDimensions = true;
                            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Warn, "OnVideoSizeChanged -- WARN -- Detected " + strDevice + " and will stretch video to fill screen");
                        }

                        if (blnUseScreenDimensions)
                        {
                            // Stretch the video to fill the screen.
                            RelativeLayout.LayoutParams surfaceParams
                                    = new RelativeLayout.LayoutParams(BGActivity.info.width, BGActivity.info.height);

                            videoSurface.setLayoutParams(surfaceParams);
                        }
                        else
                        {
                            // Fit the video to the smallest dimension of the device.
                            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Info, "OnVideoSizeChanged -- INFO -- Fit the video to the smallest dimension of the device");
                            // Aspect fit scales by the smaller ratio. For example, a 1920x1200
                            // screen and a 1280x720 video give ratios 1.5 and 1.667, so the
                            // surface becomes 1920x1080 with black bands above and below.
                            float fltWidthRatio  = (float)BGActivity.info.width / videoWidth;
                            float fltHeightRatio = (float)BGActivity.info.height / videoHeight;
                            float fltMinRatio    = Math.min(fltWidthRatio, fltHeightRatio);

                            int intWidth  = (int)(fltMinRatio * videoWidth);
                            int intHeight = (int)(fltMinRatio * videoHeight);

                            RelativeLayout.LayoutParams surfaceParams
                                    = new RelativeLayout.LayoutParams(intWidth, intHeight);
                            videoSurface.setLayoutParams(surfaceParams);
                        }

                        // center our video surface view in our layout
                        RelativeLayout.LayoutParams params =
                                (RelativeLayout.LayoutParams) videoSurface
                                        .getLayoutParams();
                        // params is the object just set on the surface, so adding the rule centres
                        // the surface, leaving equal black margins on the shorter axis.
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);

                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "Seeking to: " + mMediaSeekPos);
                    }
                });

                // Once prepared, playback starts from the beginning.
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.seekTo(0);
                        mp.start();
                    }
                });

                // prepare runs synchronously on the UI thread, and its failures use the same
                // cleanup as the data-source errors above.
                try {
                    mp.prepare();
                } catch (IllegalStateException e) {
                    BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, "failed prepare: " + e.getMessage());
                    e.printStackTrace();
                    ScorpioJNI.touchDisabled = false;
                    videoSurface = null;
                    ScorpioJNI.videoCompleteCallback(true);
                    ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
                } catch (IOException e) {
                    BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, "failed prepare: " + e.getMessage());
                    e.printStackTrace();
                    ScorpioJNI.touchDisabled = false;
                    videoSurface = null;
                    ScorpioJNI.videoCompleteCallback(true);
                    ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
                }

                // Called after the prepare attempt, once the surface has been created.
                ScorpioJNI.videoVisibleCallback();

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Info, "surface changed");

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "surface destroyed");


            }

        });


        // addContentView layers the video container over the activity's existing content instead
        // of replacing it.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        act.addContentView(relativeLayout, contentParams);
    }

    /**
     * Returns the network country ISO code reported by the telephony service, or null when that
     * service is unavailable.
     */
    public static String getTelephonyCountryCode() {

        String countryCode = null;

        TelephonyManager teleMgr = (TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE);
        if (teleMgr != null) {

            countryCode = teleMgr.getNetworkCountryIso();

        } else {

            ScorpioJavaUtils.DBGPRINTLN("TelephonyManager is not available");

        }

        return countryCode;
    }

    /**
     * The stored path is cleared only for skippable videos, and the flag test happens on the
     * calling thread before the flags are reset. The rest runs on the UI thread: it resets flags
     * and touch, saves the position, stops and releases the player, detaches the views, and always
     * calls the callback with the given argument, even if nothing was playing.
     */
    public static void stopVideoIfPlaying(final boolean blnCallJNICallback)
    {
        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "stopVideoIfPlaying");

        if(canSkipVideo())
        {
            clearPreviousVideo();
        }

        act.runOnUiThread(new Runnable() {
            public void run() {
                mVideoFlags = 0;
                ScorpioJNI.touchDisabled = false;
                if (mp != null)
                {
                    // The position is read before stop, because a released player can no longer
                    // report it.
                    mMediaSeekPos = mp.getCurrentPosition();

                    mp.stop();
                    mp.release();
                    mp = null;
                }
                if (videoSurface != null) {

                    if(relativeLayout!=null){
                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Debug ,"removed the layout");
                        ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
                    } else {
                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Debug ,"didn't remove the layout");
                    }

                    videoSurface = null;
                    relativeLayout = null;

                }

                ScorpioJNI.videoCompleteCallback(blnCallJNICallback);

            }
        });
    }

    /**
     * Wraps contentView in a full-width dialog that uses the webview_dialog layout. Its dismiss
     * button is labelled with dialogName and closes the dialog.
     */
    private static Dialog createFullScreenDialog(Activity activity, View contentView, String dialogName) {

        final Dialog dialog = new Dialog(activity, R.style.FullWidthDialogStyle);

        // requestWindowFeature has to come before setContentView; the platform rejects it
        // afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog.setContentView(R.layout.webview_dialog);

        FrameLayout contentContainer = (FrameLayout) dialog.findViewById(R.id.dialog_content);
        contentContainer.addView(contentView);

        Button dismiss = (Button) dialog.findViewById(R.id.dialog_button);

        // On the model matched by isFirstGenKindle, the dismiss button's bottom margin is set to
        // 38 pixels, but only when its layout params support margins.
        if (isFirstGenKindle())
        {
            // Raise the dismiss button on first generation Kindles.
            ViewGroup.LayoutParams layoutParams = dismiss.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams)
            {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 38;
            }
        }

        dismiss.setText(dialogName);



        dismiss.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialog.dismiss();

            }
        });

        return dialog;
    }

    public static void triggerBrowserWithURL(String url)
    {

        if (act == null ) {

            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Warn, "Silently erroring out because act isn't stored");

            return;
        }

        if(!(url.startsWith("http://") || url.startsWith("https://")))
            url = "http://" + url;

        Uri uri = Uri.parse(url);
        Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);

        try
        {
            act.startActivity(urlIntent);
        }
        catch (ActivityNotFoundException e)
        {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, "Could not launch browser... Perhaps the user does not have a browser installed?");
        }
    }

    /**
     * Shows a full-screen web view that POSTs to uri, with a small loading AlertDialog on top
     * until the page finishes or fails. The body sent is the Base64 encoding of postData.
     */
    public static void displayPostWebviewURI(String uri, String dialogName, String postData)
    {
        if (act == null ) {

            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Warn, "Silently erroring out because act isn't stored");

            return;
        }

        // A local Runnable carries the arguments to the UI thread. The web client's dialogName
        // refers to this object's field.
        class PostWebviewTask implements Runnable {
            String uri;
            String dialogName;
            String postData;

            PostWebviewTask(String uri, String dialogName, String postData) {
                this.uri = uri;
                this.dialogName = dialogName;
                this.postData = postData;
            }

            @Override
            public void run() {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(act);
                dialogBuilder.setCancelable(true);

                final LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialoglayout, (ViewGroup) act.findViewById(R.id.layout_root));
                dialogBuilder.setView(layout);
                final AlertDialog dialog = dialogBuilder.create();

                WebView webview = new WebView(act);

                // Consumes MENU and SEARCH keys so the web view never sees them; other keys,
                // including back, pass through.
                webview.setOnKeyListener(new View.OnKeyListener() {
                    @Override

                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {

                            return true;

                        } else {
                            return false;

                        }
                    }
                });


                // Replaces the static webViewDialog. closeWebView and the redirect logic act on
                // whichever dialog was created last.
                webViewDialog = createFullScreenDialog(act, webview, dialogName);

                // Both windows start without focus and are shown that way; after show, focus is
                // allowed and the activity's system UI visibility flags are copied, so the dialog
                // keeps the activity's bar state.
                webViewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                webview.setWebViewClient(new WebViewClient() {

                    public void onLoadResource(WebView view, String url) {

                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "displayPostWebviewURI - SL lets launch an intent to do something");

                    }

                    // Hides the loading dialog and disarms any pending local error redirect, so a
                    // later error is not redirected.
                    public void onPageFinished(WebView view, final String url) {

                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "displayPostWebviewURI - onPageFinished");

                        dialog.dismiss();

                        mbHasLocalErrorRedirect = false;

                    }

                    // Hides the loading dialog. If a redirect is armed, it closes this web dialog
                    // and opens the local page with the same button label, then disarms the
                    // redirect so it fires at most once.
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "displayPostWebviewURI - onReceivedError");

                        dialog.dismiss();

                        if (mbHasLocalErrorRedirect) {
                            closeWebView();
                            displayWebviewURIFromLocal(mLocalErrorRedirect, dialogName);
                            mbHasLocalErrorRedirect = false;
                        }

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "displayPostWebviewURI - SL Overriding url loading");

                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try
                        {
                            act.startActivity(intent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, "No app can open " + url);
                        }

                        closeWebView();

                        return true;  // Returning True means that application wants to leave the current WebView and handle the url itself, otherwise return false.
                    }
                });

                // getBytes uses the platform default charset, which is UTF-8 on Android.
                byte[] postDataBytes = postData.getBytes();

                // Create Base64 Encoded data
                byte[] encodedPostData = Base64.encode(postDataBytes,  Base64.DEFAULT);

                // The web dialog is shown first, so the loading dialog appears on top of it.
                webViewDialog.show();
                dialog.show();
                webViewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                webViewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                webViewDialog.getWindow().getDecorView().setSystemUiVisibility(act.getWindow().getDecorView().getSystemUiVisibility());

                // The request is issued only after the dialogs are on screen.
                webview.postUrl(uri, encodedPostData);

                BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "displayPostWebviewURI - Showing d");
            }

        }

        // The dialog work is posted through TaskLauncher.runOnUiThread instead of running on the
        // caller's thread.
        TaskLauncher.runOnUiThread(new PostWebviewTask(uri, dialogName, postData));
    }

    /**
     * GET counterpart of displayPostWebviewURI with JavaScript enabled. A followed link dismisses
     * the dialog at once, and a page finishing afterwards calls closeWebView to drop the static
     * reference.
     */
    public static void displayWebviewURI(String uri, String dialogName)
    {

        if (act == null ) {

            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Warn, "Silently erroring out because act isn't stored");

            return;
        }

        class WebviewUriTask implements Runnable {
            String uri;
            /**
             * Set once a link has been handed off; onPageFinished then calls closeWebView, because
             * the link handler only dismisses webViewDialog and does not clear it.
             */
            boolean bDismissed = false;
            String dialogName;
            WebviewUriTask(String uri, String dialogName) {
                this.uri = uri;
                this.dialogName = dialogName;
            }

            @Override
            public void run() {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(act);
                dialogBuilder.setCancelable(true);

                final LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialoglayout, (ViewGroup) act.findViewById(R.id.layout_root));
                dialogBuilder.setView(layout);
                final AlertDialog dialog = dialogBuilder.create();

                bDismissed = false;

                WebView webview = new WebView(act);

                webview.setOnKeyListener(new View.OnKeyListener() {
                    @Override

                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {

                            return true;

                        } else {
                            return false;

                        }
                    }
                });


                webViewDialog = createFullScreenDialog(act, webview, dialogName);

                webViewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                // Of the three web view builders here, this is the one that turns JavaScript on.
                webview.getSettings().setJavaScriptEnabled(true);

                webview.setWebViewClient(new WebViewClient() {

                    public void onLoadResource(WebView view, String url) {

                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "displayWebviewURI - SL lets launch an intent to do something");

                    }

                    public void onPageFinished(WebView view, final String url) {

                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "displayWebviewURI - onPageFinished");

                        dialog.dismiss();

                        if (bDismissed) {
                            closeWebView();
                        }

                        mbHasLocalErrorRedirect = false;

                    }

                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "displayWebviewURI - onReceivedError");

                        dialog.dismiss();

                        if (mbHasLocalErrorRedirect) {
                            closeWebView();
                            displayWebviewURIFromLocal(mLocalErrorRedirect, dialogName);
                            mbHasLocalErrorRedirect = false;
                        }

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "displayWebviewURI - SL Overriding url loading");

                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        try
                        {
                            act.startActivity(intent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, "No app can open " + url);
                        }

                        // The flag is recorded before dismissing, so a page-finished event that
                        // arrives afterwards finishes the cleanup.
                        bDismissed = true;

                        if (webViewDialog != null)
                        {
                            webViewDialog.dismiss();
                        }

                        return true;  // Returning True means that application wants to leave the current WebView and handle the url itself, otherwise return false.

                    }
                });
                webViewDialog.show();
                dialog.show();
                webViewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                webViewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                webViewDialog.getWindow().getDecorView().setSystemUiVisibility(act.getWindow().getDecorView().getSystemUiVisibility());

                webview.loadUrl(uri);

                BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "displayWebviewURI - Showing d");
            }
        }

        TaskLauncher.runOnUiThread(new WebviewUriTask(uri, dialogName));
    }





    public static void displayWebviewURIFromLocal(String uri, String dialogName)
    {

        File file = new File(uri);

        if (file.setReadable(true, false))
        {
            uri = "file://" + uri;
            displayWebviewURI(uri, dialogName);
        } else {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Warn, "Could not change permission - not loading webview");
        }
    }

    /**
     * Looks up a raw resource id for key through Resources configured for lang. If that gives 0,
     * it retries with the context's own resources. A found id is read with LoadText; otherwise the
     * literal "Resource not found" is returned.
     */
    static private String getResourceStringFromFile(String key, String lang, Context ctx)
    {

        String resourceText = "";

        Resources originalRes = ctx.getResources();
        Resources resources = CloneResourcesForLanguage(originalRes, lang);
        int resId = resources.getIdentifier(key, "raw", ctx.getApplicationInfo().packageName);


        if (resId == 0) {

            System.out.println("no resource: " + key + ", for locale: " + lang);

            resources = ctx.getResources();
            resId = resources.getIdentifier(key, "raw", ctx.getApplicationInfo().packageName);

            if (resId == 0)
            {
                resourceText = "Resource not found";

            } else
            {
                resourceText = LoadText(ctx, resId);
            }

        } else {
            resourceText = LoadText(ctx, resId);

        }


        return resourceText;
    }


    /**
     * Reads a raw resource line by line and joins the lines with no separator, so "a\nb" comes
     * back as "ab". A read error or a missing resource gives "".
     */
    static public String LoadText(Context ctx, int resourceID)  {

        //Read text from file
        String result = "";

        BufferedReader br = null;
        InputStream is = null;

        try {
            is = ctx.getResources().openRawResource(resourceID);

            br = new BufferedReader( new InputStreamReader(is));

            StringBuilder text = new StringBuilder("");
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }

            result = text.toString();

            is.close();

            br.close();

        }
        catch (IOException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }finally
        {
            // Closes both readers in finally, so they are released even when reading throws;
            // closing them again after the explicit close above is harmless.
            ScorpioIOUtils.closeQuietly(is);
            ScorpioIOUtils.closeQuietly(br);
        }



        return result;
    }

    /**
     * Builds a separate Resources that shares the original's assets and display metrics but uses a
     * copied configuration with the given locale, so the original configuration is left unchanged.
     */
    private static Resources CloneResourcesForLanguage(Resources orig, String language) {

        final DisplayMetrics dm = orig.getDisplayMetrics();
        final AssetManager am = orig.getAssets();
        final Configuration newConf = new Configuration(orig.getConfiguration());
        newConf.locale = new Locale(language);

        return new Resources(am, dm, newConf);
    }

    /**
     * Shows literal HTML in a full-screen dialog. When the text starts with "raw/", the rest is
     * used as a raw resource name, so "raw/credits" loads the resource "credits" for lang. Returns
     * silently when act is null.
     */
    public static void displayWebviewSrc(String html, String dialogName, String lang)
    {

        if (act == null ) {
            return;
        }

        // A "raw/" prefix names a raw resource holding the html
        if (html.startsWith("raw/"))
        {
            html = getResourceStringFromFile(html.substring(4),  lang, act);
        }

        class WebviewSourceTask implements Runnable {
            String src;
            String dialogName;

            WebviewSourceTask(String src, String dialogName) {
                this.src = src;
                this.dialogName = dialogName;
            }

            @Override
            public void run() {

                LayoutInflater inflater = act.getLayoutInflater();
                // Inflated without a parent, so the layout's root params are not applied until the
                // dialog adds the view to its container.
                View fullWebLayout = inflater.inflate(R.layout.fullweb,  null, false);

                final Dialog dialog = createFullScreenDialog(act, fullWebLayout, dialogName);

                WebView webview = (WebView) fullWebLayout.findViewById(R.id.webviewFull);

                webview.setOnKeyListener(new View.OnKeyListener() {
                    @Override

                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {

                            return true;

                        } else {
                            return false;

                        }
                    }
                });

                webview.setWebViewClient(new WebViewClient() {

                    public void onLoadResource(WebView view, String url) {
                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "SL lets launch an intent to do something");
                    }

                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Load errors only show a short toast with the platform's error
                        // description; the dialog stays open.
                        Toast.makeText(act, "Doh! Can't get that! \n" + description, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "SL Overriding url loading");

                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        try
                        {
                            act.startActivity(intent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, "No app can open " + url);
                        }

                        // Dismisses this local dialog, not the static webViewDialog, after handing
                        // the link to an external app.
                        dialog.dismiss();

                        return true;  // Returning True means that application wants to leave the current WebView and handle the url itself, otherwise return false.
                    }
                });



                // A null base URL means relative links in the markup have nothing to resolve
                // against.
                webview.loadDataWithBaseURL(null, src, "text/html", "UTF-8", null);
                dialog.show();


            }
        }

        TaskLauncher.runOnUiThread(new WebviewSourceTask(html, dialogName));



    }

    /**
     * Dismisses and forgets the dialog from displayWebviewURI or displayPostWebviewURI; it does
     * nothing when act is null or no dialog exists.
     */
    public static void closeWebView()
    {
        if (act == null ) {
            return;
        }

        if (webViewDialog != null)
        {
            webViewDialog.dismiss();
            webViewDialog = null;
        }
    }

    /**
     * Reads densityDpi of the default display through BGActivity.activity rather than act, for
     * example 480 on an xxhdpi screen.
     */
    public static int getDeviceDPIThreshold()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        BGActivity.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }

    public static boolean isFirstGenKindle()
    {
        // Exact, case-sensitive match on Build.MODEL.
        return Build.MODEL.equals("Kindle Fire");
    }

    /**
     * Does nothing on the model matched by isFirstGenKindle, so the throttle stays as it was.
     */
    public static void disableDisplayThrottle()
    {
        // DO NOT DISABLE DISPLAY THROTTLE FOR KINDLE FIRE
        if (ScorpioJavaUtils.isFirstGenKindle())
            return;
        ScorpioJavaUtils.mbDisplayThrottle = false;
    }


    public static void enableDisplayThrottle()
    {
        ScorpioJavaUtils.mbDisplayThrottle = true;
    }

    public static boolean saveLogToDisk()
    {
        // Reads the flag from SimpsonsApplication's manifest data on every call; nothing is
        // cached.
        return SimpsonsApplication.GetManifestData(SimpsonsApplication.getInstance()).getSaveLogToDisk();
    }

    public static String getAndroidID()
    {
        // The platform's per-app, per-device identifier; it is a hex string, or null if it cannot
        // be read.
        return Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUUID()
    {
        return String.valueOf(UUID.randomUUID());
    }

    /**
     * With mbRandUID set, a new 36-character random UUID is placed before the Android ID, so the
     * value differs on every call.
     */
    public static String getDeviceID()
    {

        if (mbRandUID)
        {
            return getUUID() + getAndroidID();
        }

        return  getAndroidID();
    }

    /**
     * Hashes the device ID with SHA-256 into 64 uppercase hex characters. Returns null when no ID
     * is available or the hash cannot be made.
     */
    public static String getUniqueDeviceID()
    {
        String deviceID = getDeviceID();

        if (deviceID == null)
            return null;

        return getDigest(deviceID, "SHA-256");
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first IPv4 address
     * that is not loopback, as dotted text. Returns "" when none is found or enumeration throws
     * SocketException.
     */
    public static String getIPAddress()
    {
        try
        {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            if (interfaces.size() > 0)
            {
                for (NetworkInterface networkInterface : interfaces)
                {
                    List<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses());
                    if (addresses.size() > 0)
                    {
                        for (InetAddress address : addresses)
                        {
                            // First non-loopback IPv4 address
                            if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                            {
                                return address.getHostAddress();
                            }
                        }
                    }
                }
            }
        }
        catch (SocketException e)
        {
        }

        return "";
    }

    /**
     * Uses the STORAGEINDEX saved in the BGActivity-named preferences file to pick an external
     * files directory, falling back to the first one. Returns "" when that directory is null or
     * missing.
     */
    public static String getExternalStoragePath()
    {
        int extStorageIndex = act.getSharedPreferences(BGActivity.class.getName(), Context.MODE_PRIVATE).getInt("STORAGEINDEX", 0);

        File[] extFiles = ContextCompat.getExternalFilesDirs(act.getApplicationContext(), null);

        File extFile = extFiles[0];
        if (extStorageIndex >= 0 && extStorageIndex < extFiles.length)
        {
            extFile = extFiles[extStorageIndex];
        }

        if (extFile != null && extFile.exists())
        {
            return extFile.getAbsolutePath();
        }

        return "";
    }

    /**
     * Once the cache holds a loaded or set value (anything above -2), it is written back to the
     * activity's preferences. Otherwise it is loaded, with -1 when nothing is saved. For example,
     * a first call with nothing saved caches -1, and the next call persists -1.
     */
    public static int getAndSaveStorageIndex(Activity activity)
    {
        if (sStorageIndex > -2)
        {
            SharedPreferences.Editor ed = activity.getPreferences(Context.MODE_PRIVATE).edit();
            ed.putInt("STORAGEINDEX", sStorageIndex);
            ed.commit();
        }
        else
        {
            sStorageIndex = activity.getPreferences(Context.MODE_PRIVATE).getInt("STORAGEINDEX", -1);
        }

        return sStorageIndex;
    }

    /**
     * Updates the cache and persists it synchronously with commit, so later getAndSaveStorageIndex
     * calls write back this value.
     */
    public static void setStorageIndex(Activity activity, int storageIndex)
    {
        sStorageIndex = storageIndex;

        SharedPreferences.Editor ed = activity.getPreferences(Context.MODE_PRIVATE).edit();
        ed.putInt("STORAGEINDEX", storageIndex);
        ed.commit();
    }

    /**
     * Resolves key as a string resource name in the app package; for example "quit" returns the
     * text of R.string.quit.
     */
    public static String getResourceString(String key, Context ctx)
    {
        int resId = ctx.getResources().getIdentifier(key, "string", ctx.getApplicationInfo().packageName);

        // Fall back to the key itself when there is no such string resource
        if (resId == 0)
        {
            // An unknown key comes back unchanged, so callers see the raw key instead of null.
            return key;
        }

        return ctx.getString(resId);
    }


    /** Note that this just returns a null string if the hashing utilities are unavailable. */
    public static String getDigest(String input, String algorithm)
    {
        if (input == null || algorithm == null)
            return null;

        byte[] hashedBytes = getHash(input, algorithm);

        // of format: 5BE98051D5DB8EA6...
        String digest = bin2hex(hashedBytes);

        return digest;
    }

    // convert from bytes into hex digits for easy readability
    private static String bin2hex(byte[] hashBytes)
    {
        String hexString = null;

        if (hashBytes == null)
            return null;

        try {
            // a positive big integer built from the bytes
            BigInteger bigInt = new BigInteger(1, hashBytes);

            // Prefix for 0 padding
            final String PRE = "%0";

            // each hex char is 4 bits
            int hexDigitCount = 2 * hashBytes.length;

            String formatString = PRE + hexDigitCount + "X";
            hexString = String.format(formatString, bigInt);
        }
        // Handle any unforseen exceptions.
        catch (Exception exception)
        {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, String.format("ScorpioJavaUtils - Failed to create hex from input [%s]. Exception: [%s]", String.valueOf(hashBytes), exception.toString()));
            return null;
        }

        return hexString;
    }

    /** Note that this returns null for a blank password or if the hashing utilities are unavailable. */
    static byte[] getHash(String password)
    {
        // Do not allow an empty password into the getHash function.
        if (ScorpioIOUtils.isBlankString(password))
        {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, "ScorpioJavaUtils - Tried to get hash for blank password.");
            return null;
        }

        // SHA-256 is the default; the blank check is repeated in the overload.
        return getHash(password, "SHA-256");
    }

    /** Note that this returns null for blank input or if the hashing utilities are unavailable. */
    static byte[] getHash(String password, String algorithmName)
    {
        byte[] hashArray = null;

        if (ScorpioIOUtils.isBlankString(password) || ScorpioIOUtils.isBlankString(algorithmName))
        {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Error, String.format("ScorpioJavaUtils - Invalid password or algorithm [%s]. Returning null.", algorithmName));
            return null;
        }

        try
        {
            MessageDigest algorithm = MessageDigest.getInstance(algorithmName);
            algorithm.reset();
            // Encoded with the platform default charset, which is UTF-8 on Android.
            byte[] passwordBytes = password.getBytes();
            hashArray = algorithm.digest(passwordBytes);
        }
        catch (NoSuchAlgorithmException exception)
        {
            exception.printStackTrace();
        }

        return hashArray;
    }

    /**
     * Dismisses any tracked alert on the calling thread and resolves the three keys to text there,
     * then builds and shows a one-button dialog on the UI thread. The close button posts
     * alertButtonPressed(0) and the state reset to the GL thread.
     */
    public static void showDialog(final String strTitleKey, final String strMessageKey, final String strCloseKey)
    {
        if (act == null ) {
            return;
        }

        /*
         * Dismiss the dialog if it is already displayed.
         */
        if (null != adDialog)
        {
            adDialog.dismiss();
            adDialog = null;
            dialogType = 0;
        }

        final String strDialogTitle = getResourceString(strTitleKey, act);
        final String strDialogBody  = getResourceString(strMessageKey, act);
        final String strButtonClose = getResourceString(strCloseKey, act);


        class DialogTask implements Runnable {
            String title;
            String message;
            String closeText;
            DialogTask(String title, String message, String closeText) {
                this.title = title;
                this.message = message;
                this.closeText = closeText;
            }
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(title);
                builder.setMessage(message);
                // Not cancelable, so back never dismisses it; the close button is the only way to
                // answer it.
                builder.setCancelable(false);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setNegativeButton(closeText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        TaskLauncher.runOnGlThread(new Runnable() {
                            public void run ()
                            {
                                ScorpioJNI.alertButtonPressed(0);
                                adDialog = null;
                                dialogType = 0;
                            }
                        });

                    }
                });
                // Returning true consumes MENU and SEARCH. Back is forwarded to the activity's
                // pressBackButton and returns false, so the dialog still sees it.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override

                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;

                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            SimpsonsActivity.getInstance().pressBackButton();
                            return false;

                        } else {
                            return false;

                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // adDialog is set only when the posted task runs, so between the post and this
                // line it stays null.
                adDialog = alert;

                dialogType = ONE_BUTTON_DIALOG;
                adEnableRender = false;
            }
        }

        TaskLauncher.runOnUiThread(new DialogTask(strDialogTitle, strDialogBody, strButtonClose));
    }

    /**
     * Builds and shows the dialog directly on the calling thread. The title and message depend on
     * errCode; an unknown code gets the default title with the install message. The quit button
     * finishes thisAct.
     */
    public static void displayStorageError(final Activity thisAct, final int errCode)
    {
        /*
         * Dismiss the dialog if it is already displayed.
         */
        if (null != adDialog)
        {
            adDialog.dismiss();
            adDialog = null;
            dialogType = 0;
        }

        String strTitle =  thisAct.getResources().getString(R.string.no_storage_title);
        String strMessage = "";
        if(errCode == SimpsonsActivity.STORAGE_NOT_ENOUGH_SPACE)
        {
            strMessage = thisAct.getResources().getString(R.string.no_storage_run);
        }
        else if(errCode == SimpsonsActivity.STORAGE_INVALID_MEDIA)
        {
            strTitle = thisAct.getResources().getString(R.string.no_storage_invalid_media_title);
            strMessage = thisAct.getResources().getString(R.string.no_storage_media_invalid);
        }
        else if(errCode == SimpsonsActivity.STORAGE_READ_ONLY)
        {
            strTitle = thisAct.getResources().getString(R.string.no_storage_invalid_media_title);
            strMessage = thisAct.getResources().getString(R.string.no_storage_media_readonly);
        }
        else if(errCode == SimpsonsActivity.STORAGE_REMOVED)
        {
            strTitle = thisAct.getResources().getString(R.string.no_storage_invalid_media_title);
            strMessage = thisAct.getResources().getString(R.string.no_storage_removed);
        }
        else
        {
            strMessage = thisAct.getResources().getString(R.string.no_storage_install);
        }
        String strCloseBtn = thisAct.getResources().getString(R.string.quit);

        AlertDialog.Builder builder = new AlertDialog.Builder(thisAct);
        builder.setTitle(strTitle);
        builder.setMessage(strMessage);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_launcher);

        // Only STORAGE_REMOVED adds an OK button. It clears the storage index to -1 and the
        // STORAGE string, reruns copy setup, and on STORAGE_OK copies the core assets and calls
        // onErrorDismiss. That cast requires thisAct to be a SimpsonsSplashScreen.
        if(errCode == SimpsonsActivity.STORAGE_REMOVED)
        {
            builder.setPositiveButton(thisAct.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    adDialog = null;
                    dialogType = 0;

                    setStorageIndex(thisAct,-1);
                    SharedPreferences.Editor ed = thisAct.getPreferences(Context.MODE_PRIVATE).edit();
                    ed.putString("STORAGE", "");
                    ed.commit();

                    if(SimpsonsActivity.doCopySetup(thisAct) == SimpsonsActivity.STORAGE_OK)
                    {
                        SimpsonsActivity.copyInitAssetsCore();
                        ((SimpsonsSplashScreen)thisAct).onErrorDismiss();
                    }

                }
            });
        }
        builder.setNegativeButton(strCloseBtn, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                thisAct.finish();
                adDialog = null;
                dialogType = 0;
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    SimpsonsActivity.getInstance().pressBackButton();
                    return false;
                } else {
                    return false;

                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        adDialog = alert;

        // The type follows the buttons actually added: two for STORAGE_REMOVED, one otherwise.
        if(errCode == SimpsonsActivity.STORAGE_REMOVED)
        {
            dialogType = TWO_BUTTON_DIALOG;
        }
        else
        {
            dialogType = ONE_BUTTON_DIALOG;
        }

        System.out.println("Insufficient Storage");
    }

    /**
     * Shows a title and message with no buttons and no cancel; it stays until hideDialog or
     * another show method dismisses adDialog. Back is forwarded to pressBackButton.
     */
    public static void showDialogNoButton(final String strTitleKey, final String strMessageKey)
    {
        if (act == null ) {
            return;
        }

        /*
         * Dismiss the dialog if it is already displayed.
         */
        if (null != adDialog)
        {
            adDialog.dismiss();
            adDialog = null;
            dialogType = 0;
        }

        final String strDialogTitle = getResourceString(strTitleKey, act);
        final String strDialogBody  = getResourceString(strMessageKey, act);

        class DialogTask implements Runnable {
            String title;
            String message;
            DialogTask(String title, String message) {
                this.title = title;
                this.message = message;
            }
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override

                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;

                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            SimpsonsActivity.getInstance().pressBackButton();
                            return false;

                        } else {
                            return false;

                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                adDialog = alert;
                dialogType = NO_BUTTON_DIALOG;
                adEnableRender = false;

            }
        }

        TaskLauncher.runOnUiThread(new DialogTask(strDialogTitle, strDialogBody));
    }

    /**
     * Negative reports 0 and positive reports 1, both through the GL thread, which also clears the
     * tracked state. The dialog is not cancelable, and back is neither consumed nor forwarded.
     */
    public static void showDialogTwoButton(final String strTitleKey, final String strMessageKey, final String strCancelKey, final String strConfirmKey)
    {
        if (act == null ) {
            return;
        }

        /*
         * Dismiss the dialog if it is already displayed.
         */
        if (null != adDialog)
        {
            adDialog.dismiss();
        }

        final String strDialogTitle = getResourceString(strTitleKey, act);
        final String strDialogBody  = getResourceString(strMessageKey, act);
        final String strButtonCancel = getResourceString(strCancelKey, act);
        final String strButtonConfirm = getResourceString(strConfirmKey, act);

        class TwoButtonDialogTask implements Runnable {
            String title;
            String message;
            String cancelText;
            String confirmText;
            TwoButtonDialogTask(String title, String message, String cancelText, String confirmText) {
                this.title = title;
                this.message = message;
                this.cancelText = cancelText;
                this.confirmText = confirmText;
            }
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        TaskLauncher.runOnGlThread(new Runnable()
                        {
                            public void run()
                            {
                                ScorpioJNI.alertButtonPressed(0);
                                adDialog = null;
                                dialogType = 0;
                            }
                        });

                    }
                });
                builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        TaskLauncher.runOnGlThread(new Runnable()
                        {
                            public void run()
                            {
                                ScorpioJNI.alertButtonPressed(1);
                                adDialog = null;
                                dialogType = 0;
                            }
                        });

                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override

                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;

                        } else {
                            return false;

                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                adDialog = alert;
                dialogType = TWO_BUTTON_DIALOG;
                adEnableRender = true;

            }
        }

        TaskLauncher.runOnUiThread(new TwoButtonDialogTask(strDialogTitle, strDialogBody, strButtonCancel, strButtonConfirm));
    }

    /**
     * Like showDialogTwoButton but cancelable. The back key reports 0 directly from the UI thread
     * and clears the state, then returns false so the dialog is cancelled.
     */
    public static void showDialogTwoButtonCancelable(final String strTitleKey, final String strMessageKey, final String strCancelKey, final String strConfirmKey)
    {
        if (act == null ) {
            return;
        }

        /*
         * Dismiss the dialog if it is already displayed.
         */
        if (null != adDialog)
        {
            adDialog.dismiss();
        }

        final String strDialogTitle = getResourceString(strTitleKey, act);
        final String strDialogBody  = getResourceString(strMessageKey, act);
        final String strButtonCancel = getResourceString(strCancelKey, act);
        final String strButtonConfirm = getResourceString(strConfirmKey, act);

        class TwoButtonCancelableDialogTask implements Runnable {
            String title;
            String message;
            String cancelText;
            String confirmText;
            TwoButtonCancelableDialogTask(String title, String message, String cancelText, String confirmText) {
                this.title = title;
                this.message = message;
                this.cancelText = cancelText;
                this.confirmText = confirmText;
            }
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        TaskLauncher.runOnGlThread(new Runnable()
                        {
                            public void run()
                            {
                                ScorpioJNI.alertButtonPressed(0);
                                adDialog = null;
                                dialogType = 0;
                            }
                        });

                    }
                });
                builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        TaskLauncher.runOnGlThread(new Runnable()
                        {
                            public void run()
                            {
                                ScorpioJNI.alertButtonPressed(1);
                                adDialog = null;
                                dialogType = 0;
                            }
                        });

                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override

                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;

                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            ScorpioJNI.alertButtonPressed(0);
                            adDialog = null;
                            dialogType = 0;
                            return false;

                        } else {
                            return false;

                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                adDialog = alert;
                dialogType = TWO_BUTTON_DIALOG;
                adEnableRender = true;

            }
        }

        TaskLauncher.runOnUiThread(new TwoButtonCancelableDialogTask(strDialogTitle, strDialogBody, strButtonCancel, strButtonConfirm));
    }

    /**
     * Adds a neutral button that reports 2, next to cancel (0) and confirm (1). Touching outside
     * is disabled, so only the buttons and back close it. dialogType still records
     * TWO_BUTTON_DIALOG.
     */
    public static void showDialogThreeButtonCancelable(final String strTitleKey, final String strMessageKey, final String strCancelKey, final String strConfirmKey, final String strExtraKey)
    {
        if (act == null ) {
            return;
        }

        /*
         * Dismiss the dialog if it is already displayed.
         */
        if (null != adDialog)
        {
            adDialog.dismiss();
        }

        final String strDialogTitle = getResourceString(strTitleKey, act);
        final String strDialogBody  = getResourceString(strMessageKey, act);
        final String strButtonCancel = getResourceString(strCancelKey, act);
        final String strButtonConfirm = getResourceString(strConfirmKey, act);
        final String strButtonExtra = getResourceString(strExtraKey, act);

        class ThreeButtonDialogTask implements Runnable {
            String title;
            String message;
            String cancelText;
            String confirmText;
            String extraText;
            ThreeButtonDialogTask(String title, String message, String cancelText, String confirmText, String extraText) {
                this.title = title;
                this.message = message;
                this.cancelText = cancelText;
                this.confirmText = confirmText;
                this.extraText = extraText;
            }
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        TaskLauncher.runOnGlThread(new Runnable()
                        {
                            public void run()
                            {
                                ScorpioJNI.alertButtonPressed(0);
                                adDialog = null;
                                dialogType = 0;
                            }
                        });

                    }
                });
                builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        TaskLauncher.runOnGlThread(new Runnable()
                        {
                            public void run()
                            {
                                ScorpioJNI.alertButtonPressed(1);
                                adDialog = null;
                                dialogType = 0;
                            }
                        });

                    }
                });
                builder.setNeutralButton(extraText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        TaskLauncher.runOnGlThread(new Runnable()
                        {
                            public void run()
                            {
                                ScorpioJNI.alertButtonPressed(2);
                                adDialog = null;
                                dialogType = 0;
                            }
                        });

                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override

                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;

                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            ScorpioJNI.alertButtonPressed(0);
                            adDialog = null;
                            dialogType = 0;
                            return false;

                        } else {
                            return false;

                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);

                alert.show();

                adDialog = alert;
                dialogType = TWO_BUTTON_DIALOG;
                adEnableRender = true;

            }
        }

        TaskLauncher.runOnUiThread(new ThreeButtonDialogTask(strDialogTitle, strDialogBody, strButtonCancel, strButtonConfirm, strButtonExtra));
    }

    /**
     * Current time with a LONG date and SHORT time in the default locale, shown in GMT.
     */
    public static String getGMTTime()
    {
        Date currentDate = new Date();

        DateFormat fullDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

        fullDateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        return fullDateTimeFormat.format(currentDate);
    }

    /**
     * A null dateString formats the current time. Otherwise the string is parsed as GMT using the
     * pattern year-month-day-hour:minute:second and reformatted with the given format's own locale
     * and time zone. Unparseable input gives "".
     */
    public static String getLocalTimeWithDateFormat(String dateString, DateFormat format)
    {
        if (dateString == null)
        {
            Date currentTime = new Date();
            return format.format(currentTime);
        }

        SimpleDateFormat androidSimpleFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        androidSimpleFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date parsed = null;
        try
        {
            parsed = androidSimpleFormat.parse(dateString);
        }
        catch (ParseException e)
        {
            // Don't care about this exception.
        }

        return parsed != null ? format.format(parsed) : "";
    }

    /**
     * Example localeCode "fr" gives a French long date with a short time.
     */
    public static String getLocalDateTime(String localeCode, String dateString)
    {
        Locale locale = new Locale(localeCode);
        DateFormat localeDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale);

        return getLocalTimeWithDateFormat(dateString, localeDateTimeFormat);
    }

    /**
     * Keeps the long-date instance's locale symbols but replaces its pattern with the locale's
     * best month-name-and-day form, so no year is shown. The cast relies on getDateInstance
     * returning a SimpleDateFormat.
     */
    public static String getLocalDate(String localeCode, String dateString)
    {
        Locale locale = new Locale(localeCode);
        SimpleDateFormat localeDateFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.LONG, locale);
        String bestPattern = android.text.format.DateFormat.getBestDateTimePattern(locale, "MMMM d");
        localeDateFormat.applyPattern(bestPattern);

        return getLocalTimeWithDateFormat(dateString, localeDateFormat);
    }

    /**
     * SHORT time style, for example hours and minutes only.
     */
    public static String getLocalTime(String localeCode, String dateString)
    {
        DateFormat localeTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, new Locale(localeCode));

        return getLocalTimeWithDateFormat(dateString, localeTimeFormat);
    }

    /**
     * The first call reads the manifest data and caches the result; later calls return the cached
     * Boolean. The lazy check is not synchronised.
     */
    public static boolean isDebugBuild()
    {
        if( mbIsDebugBuild == null )
        {
            mbIsDebugBuild = SimpsonsApplication.GetManifestData(SimpsonsApplication.getInstance()).getDebugEnabled();
        }

        return mbIsDebugBuild;
    }

    public static boolean isDebugReady()
    {
        if( mbIsDebugReady == null )
        {
            mbIsDebugReady = SimpsonsApplication.GetManifestData(SimpsonsApplication.getInstance()).getHasDebugEnabled();
        }

        return mbIsDebugReady;
    }

    /**
     * apply writes asynchronously, unlike the commit used by the storage and video helpers.
     */
    public static void setQuestCompleteTimesShown(int number)
    {
        SharedPreferences.Editor ed = act.getPreferences(Context.MODE_PRIVATE).edit();
        ed.putInt("quest_complete_shown", number);
        ed.apply();
    }

    public static void setPromptDonutRush(boolean shouldPrompt)
    {
        SharedPreferences.Editor ed = act.getPreferences(Context.MODE_PRIVATE).edit();
        ed.putBoolean("prompt_donut_rush", shouldPrompt);
        ed.apply();
    }

    public static boolean getPromptDonutRush()
    {
        return act.getPreferences(Context.MODE_PRIVATE).getBoolean("prompt_donut_rush", false);
    }

    /**
     * Returns true only when newLang differs from the saved language and the synchronous commit of
     * newLang succeeds. For example, with nothing saved ("") and newLang "en" it returns true, and
     * a repeat call with "en" returns false.
     */
    public static boolean setHasLanguageChanged(String newLang)
    {
        SharedPreferences prefs = act.getPreferences(Context.MODE_PRIVATE);

        String lastLanguage = prefs.getString("last_language", "");
        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "last language is " + lastLanguage);

        if (!lastLanguage.equals(newLang))
        {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "not equal to new language");

            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("last_language", newLang);
            return  ed.commit();
        }

        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "equal, not changed language");

        return  false;

    }

    /**
     * Case conversion uses lang's rules; for example with "tr", "i" uppercases to a dotted capital
     * I. An unknown mod returns "".
     */
    public static String modifyStringForLocale(String mod, String lang, String strInput)
    {
        Locale locale = new Locale(lang);

        if (mod.equals("make_upper"))
        {
            return strInput.toUpperCase(locale);
        }
        else if(mod.equals("make_lower"))
        {
            return strInput.toLowerCase(locale);
        }
        return "";
    }

    public static String getLanguage()
    {
        // Two-letter language code of the default locale, for example "en".
        return Locale.getDefault().getLanguage();
    }

    /**
     * Writes to the preferences file named after BGActivity and commits synchronously; the
     * overloads without ctx use act.
     */
    public static void setSharedPreference(String key, String value, ContextWrapper ctx)
    {

        SharedPreferences.Editor ed = ctx.getSharedPreferences(BGActivity.class.getName(), Context.MODE_PRIVATE).edit();
        ed.putString(key, value);
        ed.commit();


    }

    public static void setSharedPreference(String key, String value) {
        setSharedPreference(key, value, act);
    }

    public static String getSharedPreference(String key)
    {
        return getSharedPreference(key, act);
    }

    public static String getSharedPreference(String key, ContextWrapper ctx)
    {

        // Missing keys return "", so an empty value and an absent key look the same.
        return ctx.getSharedPreferences(BGActivity.class.getName(), Context.MODE_PRIVATE).getString(key, "");

    }

    public static void removeSharedPreference(String key)
    {
        removeSharedPreference(key, act);
    }

    public static void removeSharedPreference(String key, ContextWrapper ctx)
    {


        // Removes the key from the BGActivity-named file and commits synchronously.
        SharedPreferences.Editor ed = ctx.getSharedPreferences(BGActivity.class.getName(), Context.MODE_PRIVATE).edit();
        ed.remove(key);
        ed.commit();


    }

    /**
     * Returns true while this app does not hold audio focus. When focus is missing and was not
     * lost within the last 100 ms, it checks whether any music is active, and only if none is does
     * it request focus. For example, a loss 40 ms ago skips the check and returns true; a loss 250
     * ms ago clears the timestamp and checks.
     */
    public static boolean isOtherMusicPlaying()
    {

        if(mAudioManager == null)
        {
            mAudioManager = (AudioManager)act.getSystemService(Context.AUDIO_SERVICE);
        }

        if(mOnAudioFocusChangeListener == null)
        {
            mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    // Only full loss and gain change the flag; transient losses and ducking leave
                    // mHasAudioFocus as it was.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "AUDIOFOCUS_LOSS");
                            mTimeLostAudioFocus = new Date();
                            mHasAudioFocus = false;
                            break;

                        case AudioManager.AUDIOFOCUS_GAIN:
                            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "AUDIOFOCUS_GAIN");
                            mHasAudioFocus = true;
                            break;
                    }
                }
            };

        }

        // The boxed Boolean is compared with false, which unboxes it; it is never null because it
        // starts as false.
        if(mHasAudioFocus == false)
        {
            boolean shouldRequestFocus = true;

            // Skip the music check if the focus was lost less than 100 ms ago.
            if(mTimeLostAudioFocus != null)
            {
                Date currTime = new Date();

                BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "isOtherMusicPlaying() - first check how long ago we've lost the audio focus...");

                long difference = currTime.getTime() - mTimeLostAudioFocus.getTime();
                if(difference < 100)
                {
                    BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "isOtherMusicPlaying() - not checking for active music because we just lost focus " + difference + " milliseconds ago");

                    shouldRequestFocus = false;
                }
                else
                {
                    mTimeLostAudioFocus = null;
                }
            }

            if(shouldRequestFocus)
            {
                BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "isOtherMusicPlaying() - checking for active music...");

                if(!(mAudioManager.isMusicActive()))
                {
                    BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "isOtherMusicPlaying() - no music active");

                    getAudioFocus();
                }
            }
        }

        return !mHasAudioFocus;
    }

    /**
     * Requests permanent music-stream focus only when it is not already held and
     * isOtherMusicPlaying has created the manager and listener; otherwise it just returns the
     * current flag.
     */
    public static boolean getAudioFocus()
    {
        if(mHasAudioFocus == false && mAudioManager != null && mOnAudioFocusChangeListener != null)
        {
            int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                mHasAudioFocus = true;
            }
        }

        return mHasAudioFocus;
    }

    /**
     * Formats the package's firstInstallTime in GMT with the same pattern
     * getLocalTimeWithDateFormat parses, so the result can be passed to getLocalDate and its
     * siblings. Any missing piece or lookup failure returns "".
     */
    public static String getDateClientWasInstalled()
    {
        if(act == null)
        {
            DBGPRINTLN("getDateClientWasInstalled -- ERROR -- No SimpsonsActivity");
            return "";
        }

        Context context = act.getApplicationContext();
        if(context == null)
        {
            DBGPRINTLN("getDateClientWasInstalled -- ERROR -- No Context");
        }
        else
        {
            PackageManager pm = context.getPackageManager();
            if(pm == null)
            {
                DBGPRINTLN("getDateClientWasInstalled -- ERROR -- No PackageManager");
            }
            else
            {
                String packageName = SimpsonsApplication.getInstance().getPackageName();
                try
                {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

                    if(packageInfo == null)
                    {
                        DBGPRINTLN("getDateClientWasInstalled -- ERROR -- No PackageInfo");
                    }
                    else
                    {
                        Date installDate = new Date(packageInfo.firstInstallTime);
                        SimpleDateFormat androidSimpleFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                        androidSimpleFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                        String strDateInstalled  = androidSimpleFormat.format(installDate);
                        DBGPRINTLN("getDateClientWasInstalled -- SUCCESS -- " + strDateInstalled);

                        return strDateInstalled;
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        }

        DBGPRINTLN("getDateClientWasInstalled -- ERROR -- Cannot determine Date");
        return "";
    }

    /**
     * Same as getDateClientWasInstalled but uses lastUpdateTime, which equals the install time
     * when the app has never been updated.
     */
    public static String getDateClientWasUpdated()
    {
        if(act == null)
        {
            DBGPRINTLN("getDateClientWasUpdated -- ERROR -- No SimpsonsActivity");
            return "";
        }

        Context context = act.getApplicationContext();
        if(context == null)
        {
            DBGPRINTLN("getDateClientWasUpdated -- ERROR -- No Context");
        }
        else
        {
            PackageManager pm = context.getPackageManager();
            if(pm == null)
            {
                DBGPRINTLN("getDateClientWasUpdated -- ERROR -- No PackageManager");
            }
            else
            {
                String packageName = SimpsonsApplication.getInstance().getPackageName();
                try
                {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

                    if(packageInfo == null)
                    {
                        DBGPRINTLN("getDateClientWasUpdated -- ERROR -- No PackageInfo");
                    }
                    else
                    {
                        Date updateDate = new Date(packageInfo.lastUpdateTime);
                        SimpleDateFormat androidSimpleFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                        androidSimpleFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                        String strDateUpdated  = androidSimpleFormat.format(updateDate);
                        DBGPRINTLN("getDateClientWasUpdated -- SUCCESS -- " + strDateUpdated);

                        return strDateUpdated;
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        }

        DBGPRINTLN("getDateClientWasUpdated -- ERROR -- Cannot determine Date");
        return "";
    }

    /**
     * False until setDidRequestPostNotifications(true) has been stored in the activity's
     * preferences.
     */
    public static boolean getDidRequestPostNotifications()
    {
        return act.getPreferences(Context.MODE_PRIVATE).getBoolean(DID_REQUEST_POST_NOTIFICATIONS, false);
    }

    public static void setDidRequestPostNotifications(boolean didRequest)
    {
        SharedPreferences.Editor ed = act.getPreferences(Context.MODE_PRIVATE).edit();
        ed.putBoolean(DID_REQUEST_POST_NOTIFICATIONS, didRequest);
        ed.apply();
    }

    /**
     * A positive masterVol turns play_music on and stores the level; zero or negative stores false
     * and 0. bgmVol drives the play_sfx and slider_sfx keys the same way. For example (0.8, 0)
     * gives music on at 0.8 and sfx off at 0.
     */
    public static void setAppDefaultLevels(float masterVol, float bgmVol)
    {

        SharedPreferences.Editor ed = act.getPreferences(Context.MODE_PRIVATE).edit();
        if (masterVol > 0)
        {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "setting to play music " + masterVol);
            ed.putBoolean("play_music", true);
            ed.putFloat("slider_music", masterVol);

        }
        else
        {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "setting don't play music");
            ed.putBoolean("play_music", false);
            ed.putFloat("slider_music", 0);

        }

        if (bgmVol > 0)
        {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "setting to play music");
            ed.putBoolean("play_sfx", true);
            ed.putFloat("slider_sfx", bgmVol);
        }
        else
        {
            BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "setting don't play music");
            ed.putBoolean("play_sfx", false);
            ed.putFloat("slider_sfx", 0);
        }

        ed.apply();
    }

    /**
     * A positive size is stored as REQUIRED_STORAGE and sets mbForceRestart. Zero or negative only
     * clears the flag and leaves any earlier stored size in place. The log line runs even when act
     * is null.
     */
    public static void setRequiredDiskSpace(long requiredSpace)
    {
        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "setting required space " + requiredSpace);
        if(act == null)
        {
            return;
        }

        SharedPreferences.Editor ed = act.getSharedPreferences(BGActivity.class.getName(), Context.MODE_PRIVATE).edit();
        if (requiredSpace > 0)
        {
            ed.putLong("REQUIRED_STORAGE", requiredSpace);
            SimpsonsActivity.mbForceRestart = true;
        }
        else
        {
            SimpsonsActivity.mbForceRestart = false;
        }

        ed.commit();
    }


    public static boolean getUsageSharing()
    {
        // Defaults to true when the user has never made a choice.
        return act.getPreferences(Context.MODE_PRIVATE).getBoolean("usage_sharing", true);
    }

    public static void setUsageSharing(boolean doUsageSharing)
    {
        SharedPreferences.Editor ed = act.getPreferences(Context.MODE_PRIVATE).edit();
        ed.putBoolean("usage_sharing", doUsageSharing);
        ed.apply();
    }

    /**
     * Arms the one-shot redirect used by the next web view error; the path is given to
     * displayWebviewURIFromLocal.
     */
    public static void SetLocalErrorRedirect(String localURL)
    {
        mbHasLocalErrorRedirect = true;
        mLocalErrorRedirect = localURL;
    }

    /**
     * True from the moment playVideo creates a surface until completion, a failure or
     * stopVideoIfPlaying clears it.
     */
    public static boolean isPlayingVideo()
    {
        return videoSurface != null;
    }

    /**
     * Hops to the UI thread first, and displayWebviewURI then posts its own task through
     * TaskLauncher, so the dialog appears two hops later.
     */
    public static void nativeDisplayWebviewURI(final String uri, final String dialogName)
    {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                displayWebviewURI(uri, dialogName);
            }
        });
    }


    public static void nativeDisplayWebviewSrc(final String html, final String dialogName, final String lang)
    {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                displayWebviewSrc(html, dialogName, lang);
            }
        });
    }

    /**
     * Dismisses and forgets the tracked alert without reporting any button press.
     */
    public static void hideDialog()
    {
        if (act == null ) {
            return;
        }

        /*
         * Dismiss the dialog if it is already displayed.
         */
        if (null != adDialog)
        {
            adDialog.dismiss();
            adDialog = null;
            dialogType = 0;
        }
    }


    /**
     * Does nothing while another alert is tracked. Cancel forwards to pressBackButton, and the
     * neutral button opens the settingsString action and clears the state on the GL thread. The
     * confirm button is given to listener, which decides when the dialog closes.
     */
    public static <T extends DialogClickListener> void showDialogThreeButtonNetworkError(final String strTitleKey, final String strMessageKey, final String strCancelKey, final String strConfirmKey, final String strExtraKey, final String settingsString, final T listener)
    {
        if (act == null ) {
            return;
        }

        if(adDialog!=null) {
            return;
        }


        final String strDialogTitle = getResourceString(strTitleKey, act);
        final String strDialogBody  = getResourceString(strMessageKey, act);
        final String strButtonCancel = getResourceString(strCancelKey, act);
        final String strButtonConfirm = getResourceString(strConfirmKey, act);
        final String strButtonExtra = getResourceString(strExtraKey, act);

        class ThreeButtonNetworkErrorTask implements Runnable {
            String title;
            String message;
            String cancelText;
            String confirmText;
            String extraText;
            ThreeButtonNetworkErrorTask(String title, String message, String cancelText, String confirmText, String extraText) {
                this.title = title;
                this.message = message;
                this.cancelText = cancelText;
                this.confirmText = confirmText;
                this.extraText = extraText;
            }
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        SimpsonsActivity.getInstance().pressBackButton();
                    }
                });
                builder.setPositiveButton(confirmText, null);

                builder.setNeutralButton(extraText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        act.startActivity(new Intent(settingsString));

                        TaskLauncher.runOnGlThread(new Runnable()
                        {
                            public void run()
                            {
                                adDialog = null;
                                dialogType = 0;
                            }
                        });
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override

                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;

                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            SimpsonsActivity.getInstance().pressBackButton();
                            return false;

                        }  else {
                            return false;

                        }
                    }
                });
                final AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                alert.show();

                // The positive button is handled by the listener so the dialog stays open until it dismisses it
                final Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                // The listener needs the dialog reference before any click, so it can dismiss the
                // dialog from its onClick.
                listener.SetDialog(alert);
                positiveButton.setOnClickListener(listener);

                adDialog = alert;
                dialogType = TWO_BUTTON_DIALOG;
                adEnableRender = true;
            }
        }

        TaskLauncher.runOnUiThread(new ThreeButtonNetworkErrorTask(strDialogTitle, strDialogBody, strButtonCancel, strButtonConfirm, strButtonExtra));
    }



    /**
     * Two-button, non-cancelable variant, also skipped while another alert is tracked. Cancel
     * opens the settingsString action, and confirm is handled by listener as in the three-button
     * version.
     */
    public static <T extends DialogClickListener>  void showNetworkError(final String strTitleKey, final String strMessageKey, final String strCancelKey, final String strConfirmKey, final String settingsString, final T listener)
    {
        if (act == null ) {
            return;
        }

        if(adDialog!=null) {
            return;
        }


        final String strDialogTitle = getResourceString(strTitleKey, act);
        final String strDialogBody  = getResourceString(strMessageKey, act);
        final String strButtonCancel = getResourceString(strCancelKey, act);
        final String strButtonConfirm = getResourceString(strConfirmKey, act);
        class NetworkErrorTask implements Runnable {
            String title;
            String message;
            String cancelText;
            String confirmText;
            NetworkErrorTask(String title, String message, String cancelText, String confirmText) {
                this.title = title;
                this.message = message;
                this.cancelText = cancelText;
                this.confirmText = confirmText;
            }
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        act.startActivity(new Intent(settingsString));

                        TaskLauncher.runOnGlThread(new Runnable()
                        {
                            public void run()
                            {
                                adDialog = null;
                                dialogType = 0;
                            }
                        });

                    }
                });
                builder.setPositiveButton(confirmText, null);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override

                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;

                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            SimpsonsActivity.getInstance().pressBackButton();
                            return false;

                        } else {
                            return false;

                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                final Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);

                listener.SetDialog(alert);

                positiveButton.setOnClickListener(listener);

                adDialog = alert;

                dialogType = TWO_BUTTON_DIALOG;
                adEnableRender = false;
            }
        }

        TaskLauncher.runOnUiThread(new NetworkErrorTask(strDialogTitle, strDialogBody, strButtonCancel, strButtonConfirm));
    }


    /**
     * Confirm closes the dialog only when NetworkStatus.HasInternetAccess() returns true;
     * otherwise the click is ignored and the dialog stays up.
     */
    static class NetworkUnavailableListener extends ScorpioJavaUtils.DialogClickListener
    {


        @Override
        public void onClick(View v)
        {
            // Go with testing if the user has internet access.
            if (NetworkStatus.HasInternetAccess())
            {
                // Close the current dialog.
                dialog.dismiss();
                adDialog = null;
                dialogType = 0;
            }
        }
    }

    public static void showNetworkUnavailableError(final String strTitleKey, final String strMessageKey, final String strCancelKey, final String strConfirmKey)
    {


        // The model matched by isFirstGenKindle opens the general wireless settings; other devices
        // open the Wi-Fi settings.
        final String settingsString = isFirstGenKindle() ? android.provider.Settings.ACTION_WIRELESS_SETTINGS : android.provider.Settings.ACTION_WIFI_SETTINGS;
        final NetworkUnavailableListener listener = new NetworkUnavailableListener();

        showNetworkError(strTitleKey, strMessageKey, strCancelKey, strConfirmKey, settingsString, listener);
    }

    /**
     * Confirm always calls JNIAllowMobileDataDownload and then dismisses the dialog, clearing the
     * tracked state.
     */
    static class MobileDataListener extends ScorpioJavaUtils.DialogClickListener
    {


        @Override
        public void onClick(View v)
        {
            SimpsonsActivity.JNIAllowMobileDataDownload();

            // Close the current dialog.
            dialog.dismiss();
            adDialog = null;
            dialogType = 0;
        }
    }

    public static void showMobileDataError(final String strTitleKey, final String strMessageKey, final String strCancelKey, final String strConfirmKey, final String strExtraKey)
    {


        final String settingsString = isFirstGenKindle() ? android.provider.Settings.ACTION_WIRELESS_SETTINGS : android.provider.Settings.ACTION_WIFI_SETTINGS;
        final MobileDataListener listener = new ScorpioJavaUtils.MobileDataListener();

        showDialogThreeButtonNetworkError(strTitleKey, strMessageKey, strCancelKey, strConfirmKey, strExtraKey, settingsString, listener);
    }

    /**
     * Base for confirm-button listeners: SetDialog must run before the button is clicked, because
     * subclasses dismiss the stored dialog from onClick.
     */
    abstract static class DialogClickListener implements View.OnClickListener
    {
        protected Dialog dialog;

        public void SetDialog(Dialog dlg)
        {
            dialog = dlg;


        }

    }
}

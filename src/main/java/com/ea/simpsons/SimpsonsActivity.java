/*
 * Holds the game activity and the static storage setup that the launcher runs before it.
 * doCopySetup picks an external files directory, remembers its index and path, and checks its
 * state and free space; copyInitAssetsCore copies into it through the activity doCopySetup saved,
 * so it must follow a successful doCopySetup. onCreate wires the engine hooks, billing and view
 * before telling the engine it was created, and later lifecycle, key, result and permission
 * callbacks are forwarded to the engine, billing and the helpers. The static instance is how the
 * engine reaches billing, notifications and invites.
 */
package com.ea.simpsons;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ea.simpsons.facebook.AndroidFacebookManager;
import com.ea.simpsons.mtx.IABilling;
import com.ea.simpsons.mtx.amazon.IABillingAmazon;
import com.solrorex.android.app.BGActivity;
import com.solrorex.android.app.BGAndroidInfo;
import com.solrorex.android.app.BGOGLESRenderer;
import com.solrorex.android.app.BGOGLESView;

import java.io.File;

/**
 * The game screen: starts the engine, shows its view and hands it the activity's events.
 */
public class SimpsonsActivity extends BGActivity
{
    // Storage check results; each non-zero one picks its message in ScorpioJavaUtils.displayStorageError.
    public static final int STORAGE_OK = 0;
    /**
     * The codes are distinct bits, but doCopySetup returns exactly one of them per call, never a
     * combination.
     */
    public static final int STORAGE_NOT_ENOUGH_SPACE = 1;
    public static final int STORAGE_NONE = 2;
    public static final int STORAGE_INVALID_MEDIA = 4;
    public static final int STORAGE_READ_ONLY = 8;
    public static final int STORAGE_REMOVED = 16;

    private static SimpsonsActivity instance = null;
    /**
     * Saved by doCopySetup for copyInitAssetsCore, so it is null until doCopySetup has run.
     */
    private static Activity setupActivity = null;

    /**
     * Set while the game needs more disk space than it has, so it restarts the storage check.
     */
    public static boolean mbForceRestart = false;

    /**
     * True only until this activity's first onStart, so the engine can tell a first start from a
     * return.
     */
    private boolean mbColdStart = true;
    private boolean mbIsBusyWithGoogleInvites = false;
    private final GoogleAppInviteHelper mGoogleAppInviteHelper = new GoogleAppInviteHelper();
    /**
     * Created in onCreate, so getBilling returns null before that.
     */
    private IABilling mBilling;

    public static SimpsonsActivity getInstance()
    {
        return instance;
    }

    /**
     * The store's billing, which the engine calls through getInstance().
     */
    public IABilling getBilling()
    {
        return mBilling;
    }

    public static native void JNIAllowMobileDataDownload();

    /**
     * Picks the storage the game installs to and checks it: 0 when it can be used, else the
     * STORAGE_* code of what is wrong. The "STORAGE" preference keeps the path chosen last time.
     */
    public static int doCopySetup(Activity activity)
    {
        setupActivity = activity;

        // Entries can be null for storage that is not available, which the checks below skip.
        File[] dirs = ContextCompat.getExternalFilesDirs(activity, null);
        int index = ScorpioJavaUtils.getAndSaveStorageIndex(activity);
        // A saved index outside the array, such as 1 when only one directory is listed, or one
        // whose entry is null, makes the choice start over.
        if (index < 0 || index >= dirs.length || dirs[index] == null)
        {
            // None chosen yet: the first mounted storage, else the first there is.
            index = -1;
            for (int i = 0; i < dirs.length; i++)
            {
                // Takes the first non-null entry, then moves only while the current pick is
                // unmounted and the later one is mounted: with unmounted A, mounted B, mounted C
                // the pick goes A, then B, and stays at B.
                if (dirs[i] != null && (index < 0 || !isMounted(dirs[index]) && isMounted(dirs[i])))
                {
                    index = i;
                }
            }
            // Reached when the array is empty or every entry is null.
            if (index < 0)
            {
                return STORAGE_NONE;
            }
            ScorpioJavaUtils.setStorageIndex(activity, index);
        }

        File dir = dirs[index];
        String chosen = activity.getPreferences(Context.MODE_PRIVATE).getString("STORAGE", "");
        String state = Environment.getExternalStorageState(dir);
        // getPreferences is keyed by the calling activity's class, so a path stored for that
        // activity that differs from the chosen directory counts as removed; with no stored path
        // only the media state is tested.
        if (Environment.MEDIA_REMOVED.equals(state) || Environment.MEDIA_BAD_REMOVAL.equals(state)
                || (!chosen.isEmpty() && !chosen.equals(dir.getAbsolutePath())))
        {
            return STORAGE_REMOVED;
        }
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            return STORAGE_READ_ONLY;
        }
        // Any state other than mounted that was not caught above, such as unmountable media,
        // counts as invalid.
        if (!isMounted(dir))
        {
            return STORAGE_INVALID_MEDIA;
        }

        // Creating the directory first means getUsableSpace measures a path that exists.
        dir.mkdirs();
        // With no stored requirement the default 0 lets any space pass; with 500 MB required and
        // 300 MB usable the result is STORAGE_NOT_ENOUGH_SPACE.
        long required = activity.getSharedPreferences(BGActivity.class.getName(), Context.MODE_PRIVATE).getLong("REQUIRED_STORAGE", 0);
        if (dir.getUsableSpace() < required)
        {
            return STORAGE_NOT_ENOUGH_SPACE;
        }

        // The path is stored only after every check passes, and commit writes it before returning,
        // so the next check compares against it.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("STORAGE", dir.getAbsolutePath()).commit();
        return STORAGE_OK;
    }

    private static boolean isMounted(File dir)
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir));
    }

    /**
     * Copies the packaged assets to the storage that doCopySetup chose.
     */
    public static void copyInitAssetsCore()
    {
        ScorpioJavaUtils.copyAssets(setupActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // These statics are set before the engine starts so that getInstance, getBilling and the
        // utilities already point at this activity.
        instance = this;
        ScorpioJNI.mActivity = this;
        ScorpioJavaUtils.setActivity(this);
        info = new BGAndroidInfo(this);
        mBilling = new IABillingAmazon();
        mBilling.init(this);

        ScorpioJNI.start();
        setView(new BGOGLESView(this), new BGOGLESRenderer());
        AndroidFacebookManager.getInstance().onCreate();
        mGoogleAppInviteHelper.onCreate(this, savedInstanceState);

        // Sent last, once billing, the view and the helpers exist.
        ScorpioJNI.LifecycleOnCreate();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Passes true on the first start of this activity only; every later start passes false.
        ScorpioJNI.LifecycleStart(mbColdStart);
        mbColdStart = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Sleep counts as enabled when the keep-screen-on flag is clear; a window with
        // FLAG_KEEP_SCREEN_ON gives false.
        boolean sleepEnabled = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0;
        ScorpioJNI.LifecycleResume(sleepEnabled);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        processPaused();
    }

    @Override
    public void onDestroy()
    {
        // The engine hears of the destroy before billing and the helpers are torn down.
        ScorpioJNI.LifecycleDestroy();
        AndroidFacebookManager.iOnDestory();
        mGoogleAppInviteHelper.onDestroy();
        mBilling.destroy();
        super.onDestroy();
        // Cleared only if no newer activity has taken the slot, so a replacement created first
        // keeps its instance.
        if (instance == this)
        {
            instance = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is always consumed and routed through pressBackButton; every other key goes
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            pressBackButton();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void pressBackButton()
    {
        processBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to all three handlers alike, with no request-code filter here.
        AndroidFacebookManager.iOnActivityResult(requestCode, resultCode, data);
        mGoogleAppInviteHelper.onActivityResult(requestCode, resultCode, data, this);
        mBilling.handleActivityIntentStarted(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as for a cancelled request, counts as denied; only the first
        // result is read.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Results for any other request code are ignored here.
        if (requestCode == ScorpioJavaUtils.REQUEST_CODE_SHARE_IMAGE)
        {
            ScorpioJNI.WriteExternalStoragePermissionResult(granted);
        }
        else if (requestCode == ScorpioJavaUtils.REQUEST_POST_NOTIFICATIONS)
        {
            ScorpioJNI.PushNotificationManagerSetLocalPushEnabled(granted);
        }
    }

    /**
     * Tells the engine whether local notifications may be posted, asking the player once on
     * Android 13 and later.
     */
    public void RegisterApplicationForNotifications(int channelID)
    {
        // Below Android 13 there is no runtime notification permission, so it counts as granted.
        boolean granted = Build.VERSION.SDK_INT < 33
                || ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        // The player is asked at most once while the saved flag is set; the answer arrives later
        // in onRequestPermissionsResult, and a denial after that reports false without asking
        // again.
        if (!granted && !ScorpioJavaUtils.getDidRequestPostNotifications())
        {
            ScorpioJavaUtils.setDidRequestPostNotifications(true);
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.POST_NOTIFICATIONS }, ScorpioJavaUtils.REQUEST_POST_NOTIFICATIONS);
        }
        else
        {
            ScorpioJNI.PushNotificationManagerSetLocalPushEnabled(granted);
        }
    }

    public void UnregisterApplicationForNotifications()
    {
        ScorpioJNI.PushNotificationManagerSetLocalPushEnabled(false);
    }

    public void setIsBusyWithGoogleInvites(boolean busy)
    {
        mbIsBusyWithGoogleInvites = busy;
    }

    public boolean isBusyWithGoogleInvites()
    {
        return mbIsBusyWithGoogleInvites;
    }

    /**
     * The engine's way to a Google invite, reached through getInstance().
     */
    public void sendInvite(String title, String message)
    {
        // The package name goes with the invite, alongside the engine's title and message.
        mGoogleAppInviteHelper.sendInvite(this, title, message, getPackageName());
    }
}

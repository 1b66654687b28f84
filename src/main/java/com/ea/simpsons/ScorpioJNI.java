/*
 * Connects the native game engine to Android and the identity, tracking and advertising services:
 * it declares the native entry points and offers static helpers that read device and account
 * values or start UI actions. start() must run first. It initialises the native side through
 * BGCoreJNIBridge, flattens the application metadata into one string for the native init, and then
 * registers a ScorpioJNI_Instance with BGActivity. The UI helpers share the static mActivity. Most
 * of them post their work to the UI thread with runOnUiThread, while results for the native side
 * go back through the native callbacks declared here.
 */
package com.ea.simpsons;

import static com.solrorex.android.app.BGActivity.DBGLOGLN;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solrorex.android.app.BGActivity;
import com.solrorex.android.app.BGActivity.LogLevel;
import com.solrorex.android.jni.BGCoreJNIBridge;
import com.ea.game.simpsons4_na.SimpsonsApplication;
import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.ISynergyEnvironment;
import com.ea.nimble.ISynergyIdManager;
import com.ea.nimble.SynergyEnvironment;
import com.ea.nimble.SynergyIdManager;
import com.ea.nimble.SynergyIdManagerError;
import com.ea.nimble.Utility;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ScorpioJNI
{
    /**
     * The flag values are distinct powers of two (1, 2, 4), so each uses its own bit and several
     * can be combined in one int.
     */
    public static int CRASH_DURING_PREVIOUS_EXECUTION = 1;
    public static int EXTERNAL_STORAGE_STATE_HAS_BEEN_CHANGED = 2;
    public static int DISK_CHECK_ERROR = 4;
    /**
     * Authenticator name passed to every login and logout call made by
     * updateNimbleSynergyUIDOverride.
     */
    public static final String NimbleSynergyIdAuthenticator = "com.ea.game.simpsons4";

    /**
     * Shared activity used by the UI helpers; only goToEaStore, SetSleepEnabled and
     * getSystemAudioLevel check it for null, so it must be assigned before showKeyboard,
     * showPicker, getHorizontalMargin, triggerWebView or goToStore run.
     */
    public static BGActivity mActivity = null;
    public static Handler mCallbackHandler = null;
    /**
     * Created by start() and handed to BGActivity.setGameJNI once native init has returned.
     */
    static ScorpioJNI_Instance gameJNIInst = null;
    /**
     * Set to true only after the native init call in start() returns, so an exception thrown from
     * init leaves it false.
     */
    public static boolean inited = false;
    public static boolean touchDisabled = false;
    /**
     * -1 means no start time has been captured yet; GetStartTime replaces it on first use.
     */
    public static long startTime = -1;
    

    /**
     * Calls BGCoreJNIBridge.init, which the surrounding logs describe as loading the native
     * library, before any native method of this class is used. A native call made before its
     * library is loaded fails with UnsatisfiedLinkError.
     */
    public static void start()
    {
        DBGLOGLN(LogLevel.LL_Debug, "Load Game Native Library...");
        Telemetry.log("Java_ScorpioJNI_start", "Start", "funnelStep");
        BGCoreJNIBridge.init();
        DBGLOGLN(LogLevel.LL_Debug, "\t->Game Native Library Loaded successfully.");

        Bundle metadata = SimpsonsApplication.getInstance().getMetaData();

        StringBuilder metaStringBuilder = new StringBuilder();

        // Each metadata entry becomes one "key=value" line. For example, keys a mapped to 1 and b
        // mapped to true give "a=1\nb=true\n", with lines in Bundle.keySet order, which is not
        // sorted.
        for(String key : metadata.keySet()){
            DBGLOGLN(LogLevel.LL_Debug, key);
            metaStringBuilder.append(key)
                             .append("=")
                             .append(metadata.get(key).toString())
                             .append("\n");
        }

        String metadataString = metaStringBuilder.toString();
        DBGLOGLN(LogLevel.LL_Debug, "printing plist data");
        DBGLOGLN(LogLevel.LL_Debug, metadataString);

        // Native init receives the whole flattened metadata. gameJNIInst is created and registered
        // only after init returns, so BGActivity never holds an instance for an engine that failed
        // to initialise.
        init(metadataString);
        inited = true;
        gameJNIInst = new ScorpioJNI_Instance();
        BGActivity.setGameJNI(gameJNIInst);
        Telemetry.log("LoadingSequence", "JNIInitialized", "funnelStep");
        Telemetry.log("Java_ScorpioJNI_start", "End", "funnelStep");
    }

    public static native long serverCurrentTime();

    public static native void setText(String text);

    /**
     * Returns the current Synergy id only when it is a real account, meaning it is non-null and
     * differs from the anonymous id. Otherwise it returns "". For example, current "123" with
     * anonymous "456" gives "123", while current equal to anonymous gives "".
     */
    public static String getOverrideSynergyId()
    {
        BGActivity.DBGLOGLN(LogLevel.LL_Verbose, "getOverrideSynergyId");
        String stringOverride = "";

        ISynergyIdManager identityManager = SynergyIdManager.getComponent();
        String userUidNimble = identityManager.getSynergyId();
        String strSynergyAnonymousId = identityManager.getAnonymousSynergyId();
        if (userUidNimble != null && !userUidNimble.equals(strSynergyAnonymousId))
        {
            stringOverride = userUidNimble;
        }
        return stringOverride;
    }

    /**
     * Brings the identity manager in line with the given id. A valid id that differs from the
     * current one first logs out any non-anonymous session and then logs in with the given id. A
     * null, empty or invalid id logs out instead. Login and logout errors are only logged, never
     * thrown, and nothing happens when the component is missing.
     */
    public static void updateNimbleSynergyUIDOverride(String overrideSynergyId)
    {
        BGActivity.DBGLOGLN(LogLevel.LL_Verbose, "Updating Nimble Synergy ID override with uid " + overrideSynergyId);

        ISynergyIdManager identityManager = SynergyIdManager.getComponent();
        if (identityManager == null)
        {
            return;
        }
        String uidUserProvided = overrideSynergyId;
        String uidCurrent = identityManager.getSynergyId();
        String uidAnonymous = identityManager.getAnonymousSynergyId();
        BGActivity.DBGLOGLN(LogLevel.LL_Verbose, "updateNimbleSynergyUIDOverride(" + uidUserProvided + ") SynergyIdManager current is " + uidCurrent + ", anon is " + uidAnonymous);

       
        
        // Valid means non-null, non-empty and accepted by Utility.validString; anything else takes
        // the logout branch below.
        boolean bValidUidProvided = uidUserProvided != null && uidUserProvided.length() > 0 && Utility.validString(uidUserProvided);
        if (bValidUidProvided)
        {
             // a valid ID was passed in, so it should be honored
            if (uidCurrent == null || !uidCurrent.equals(uidUserProvided))
            {
                // Logout runs only when the anonymous id is known and the current id is not that
                // anonymous id. A null current id with a known anonymous id therefore still logs
                // out first, while an unknown anonymous id skips the logout.
                if (uidAnonymous != null && (uidCurrent == null || !uidCurrent.equals(uidAnonymous)))
                {
                     // we're logged in by something that isn't the override, so log out
                    SynergyIdManagerError logoutError = identityManager.logout(NimbleSynergyIdAuthenticator);
                    if (logoutError != null)
                    {
                        DBGLOGLN(LogLevel.LL_Error, "SynergyIdManager logout (when trying to log with different override) returned " + logoutError.toString());
                    }
                }
                 // login to the uid provided
                SynergyIdManagerError loginError = identityManager.login(uidUserProvided, NimbleSynergyIdAuthenticator);
                if (loginError != null)
                {
                    DBGLOGLN(LogLevel.LL_Error, "SynergyIdManager login returned " + loginError.toString());
                }
            }
        }
        else
        {
             // no valid UID was passed in, so we log out
            SynergyIdManagerError logoutError = identityManager.logout(NimbleSynergyIdAuthenticator);
            if (logoutError != null)
            {
                DBGLOGLN(LogLevel.LL_Error, "SynergyIdManager logout returned " + logoutError.toString());
            }
        }
        // The ids are read again after the changes only to log the resulting state.
        uidCurrent = identityManager.getSynergyId();
        uidAnonymous = identityManager.getAnonymousSynergyId();
        BGActivity.DBGLOGLN(LogLevel.LL_Verbose, "After override with " + uidUserProvided + ", SynergyIdManager current is " + uidCurrent + ", anon is " + uidAnonymous);

    }
    
    public static native void onNimblePushTNGReady();

    public static String getSynergyAppName()
    {
        ApplicationEnvironment applicationEnvironment = ApplicationEnvironment.getComponent();
        return applicationEnvironment.getApplicationName();
    }

    public static String getEnvironmentBundleId()
    {
        ApplicationEnvironment applicationEnvironment = ApplicationEnvironment.getComponent();
        return applicationEnvironment.getApplicationBundleId();
    }

    /**
     * Returns "" when the SynergyEnvironment component is missing or when reading the device id
     * throws SecurityException.
     */
    public static String getCurrentEADeviceId()
    {
        BGActivity.DBGLOGLN(LogLevel.LL_Verbose, "getCurrentEADeviceId");
        ISynergyEnvironment synergyEnvironment = SynergyEnvironment.getComponent();
        if (synergyEnvironment != null)
        {
            try
            {
                return synergyEnvironment.getEADeviceId();
            }
            catch (SecurityException e)
            {
                BGActivity.DBGLOGLN(LogLevel.LL_Error, "No permission to getEADeviceId");
            }
        }
        return "";
    }

    /**
     * Returns a fixed value with no lookup of any hardware address.
     */
    public static String getCurrentMacHash()
    {
        return "02:00:00:00:00:00";
    }

    public static String getCurrentAndroidId()
    {
        Context applicationContext = ApplicationEnvironment.getComponent().getApplicationContext();
        return Utility.safeString(Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Returns "" when the info is null or when any exception occurs.
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and throws IllegalStateException if called
     * on the main thread, and that exception is caught here too.
     */
    public static String getCurrentAdvertisingId()
    {
        String advertisingId = "";
        ApplicationEnvironment.getComponent();
        try
        {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(SimpsonsApplication.getInstance());
            if (idInfo != null)
            {
                advertisingId = idInfo.getId();
            }
        } 
        catch (Exception e) 
        {
            DBGLOGLN(LogLevel.LL_Warn, "Failed to retrieve advertiser id. " + e.toString());
        }
        return advertisingId;
    }

    /**
     * Unlike getOverrideSynergyId, this returns the id even when it is the anonymous one. It only
     * maps null to "".
     */
    public static String getCurrentSynergyId()
    {
        BGActivity.DBGLOGLN(LogLevel.LL_Verbose, "getCurrentSynergyId");

        ISynergyIdManager identityManager = SynergyIdManager.getComponent();
        String userUidNimble = identityManager.getSynergyId();
        if (userUidNimble == null)
        {
            userUidNimble = "";
        }

        return userUidNimble;
    }

    public static boolean getLimitAdTracking()
    {
        ApplicationEnvironment applicationEnvironment = ApplicationEnvironment.getComponent();
        return applicationEnvironment.isLimitAdTrackingEnabled();
    }
   
    
    /**
     * Queries the content provider at FACEBOOK_ATTRIBUTION_ID_URL and returns column 0 of the
     * first row. It returns "" when no provider answers and the cursor is null, and also on any
     * exception. For example, an empty cursor makes moveToFirst return false, getString then
     * throws, and the catch resets the result to "".
     */
    public static String getFacebookAttributionId()
    {
        String attribution = "";
        ContentResolver contentResolver;
        final Uri uri = Uri.parse(FACEBOOK_ATTRIBUTION_ID_URL);
        try
        {
            ApplicationEnvironment applicationEnvironment = ApplicationEnvironment.getComponent();
            Context applicationContext = applicationEnvironment.getApplicationContext();
            contentResolver = applicationContext.getContentResolver();
            Cursor c = contentResolver.query(uri, null, null, null, null);
            if(c != null)
            {
                // Try-with-resources on the existing cursor closes it even when moveToFirst or
                // getString throws.
                try (c)
                {
                    c.moveToFirst();
                    attribution = c.getString(0);
                }
            }
        }
        catch (java.lang.Exception e)
        {
            DBGLOGLN(LogLevel.LL_Error, "Exception thrown when trying to get facebook attribution id: " + e.getLocalizedMessage());
            attribution = "";
        }
        return attribution;
    }
    public static String getPackageName()
    {
        return SimpsonsApplication.getInstance().getPackageName();
    }

    private static final String FACEBOOK_ATTRIBUTION_ID_URL = "content://com.facebook.katana.provider.AttributionIdProvider";

    /**
     * Returns false when the SynergyEnvironment component is unavailable, so callers cannot tell
     * "no component" from "no data yet".
     */
    public static boolean getIsNimbleSynergyDataAvailable()
    {
        BGActivity.DBGLOGLN(LogLevel.LL_Verbose, "getIsNimbleSynergyDataAvailable");
        ISynergyEnvironment synergyEnvironment = SynergyEnvironment.getComponent();
        if (synergyEnvironment != null)
        {
            return synergyEnvironment.isDataAvailable();
        }
        return false;
    }

    /**
     * The first call fixes the start time and later calls return the same value. GetUptime
     * measures from this point, so if GetUptime is the first caller, uptime starts at zero.
     */
    public static long GetStartTime()
    {
        if (startTime == -1)
        {
            startTime = Calendar.getInstance().getTimeInMillis();
        }

        return startTime;
    }

    public static int GetUptime()
    {
        Calendar calendar = Calendar.getInstance();

        long currentTime = calendar.getTimeInMillis();
        // The millisecond difference is cast to int, so it is exact only below Integer.MAX_VALUE
        // milliseconds, about 24.8 days; past that the value wraps.
        return (int) (currentTime - GetStartTime());
    }
    
    public static native long serverStartTime();

    public static native int GetNativeUserAge();
    public static native String GetNativeUserID();

    public static native void init( String metadata);

    public static native void LifecycleOnCreate();

    public static native void LifecycleDestroy();

    public static native void LifecycleResume(boolean sleepEnabled);

    public static native void LifecyclePause();

    public static native void LifecycleApplicationPause();

    public static native void LifecycleOnWindowFocusGained();

    public static native void LifecycleOnWindowFocusLost();

    public static native void LifecycleStart(boolean bColdStart);

    public static native void LifecycleStop();

    public static native void LifecycleOnLowMemory();

    public static native void SetGlobalFlag(int flags);

    public static native boolean IsInRestartState();

    public static native boolean IsDownloadingDLC();

    public static native void alertButtonPressed(int button);

    public static native boolean IsRestorableMTXProduct(String refToken);

    public static native void FacebookManagerPopulateFriendDetailsAddFriend(String userId, String firstName, String pictureURL, String photoUrl, boolean playingApp);

    public static native void FacebookManagerPopulateFriendDetailsComplete(boolean completed);

    public static native void FacebookManagerPopulateUserDetailsComplete(boolean completed, String firstName, String lastName, String email, String userId);

    public static native void FacebookManagerReauthorizeDataAccessComplete(boolean success);

    public static native void FacebookManagerLoginComplete(boolean success);

    public static native void FacebookManagerSendRequestComplete(boolean completed);

    public static native void FacebookManagerLogoutComplete();

    public static native void SetLocalPushEnabled(boolean enabled);

    public static native void PushNotificationManagerSetLocalPushEnabled(boolean enabled);

    public static native void PlaystoreAnswer(boolean requestOK, String prodID, String orderID, String orderText, String signature, String extraData, int responseCode, boolean errType);

    public static native void PlaystoreGotSkuDetails(boolean requestOK, Object[] detailsList);

    public static native void ShareImageActivityResult(int result);

    public static native void videoCompleteCallback(boolean completed);

    public static native void videoVisibleCallback();

    public static native void WriteExternalStoragePermissionResult(boolean result);

    public static native void updatePickerSelection(int selection);

    public static native void DisplayAirplaneModeError();

    public static native void SetMTXPopupReasonNothingToRestore();

    /**
     * Posts the keyboard request to the UI thread, because view work must happen there. The int
     * arguments reach the runnable as captured final parameters, and the three strings are stored
     * in the RC fields.
     */
    public static void showKeyboard(final int max, final int mode, final int password, final String title,  final String message,  final String buttonText, final int width, final int height)
    {
        DBGLOGLN(LogLevel.LL_Verbose, "showKeyboard1: " + title);

        // The local class keeps the text arguments as fields, and run() reads those fields rather
        // than the method parameters of the same names.
        class RC implements Runnable
        {
            RC(String text, String description, String ext) { title = text; message = description; buttonText = ext; }

            String title;
            String message;
            String buttonText;

            public void run()
            {
                mActivity.showKeyboard(max, mode, password, title, message, buttonText, width, height);

            }
        }
        mActivity.runOnUiThread(new RC(title, message, buttonText));
    }

    /**
     * Like showKeyboard, hands the picker request to mActivity on the UI thread. Title, choices
     * and default index travel in the runnable's fields, and width and height are captured final
     * parameters.
     */
    public static void showPicker(String title, String[] names, int defaultIndex, final int width, final int height)
    {
        DBGLOGLN(LogLevel.LL_Verbose, "showPicker1: " + title);

        class BGJavaPicker implements Runnable
        {
            BGJavaPicker(String title, String[] choices, int defaultNum) { m_title = title; m_choices = choices; m_defaultChoice = defaultNum; }

            String              m_title;
            String[]            m_choices;
            int                 m_defaultChoice;

            public void run()
            {
                mActivity.showPicker(m_title, m_choices, m_defaultChoice, width, height);                
            }
        }

        mActivity.runOnUiThread(new BGJavaPicker(title, names, defaultIndex));
    }

    /**
     * On API 28 and later, returns the larger of the left and right safe cutout insets in pixels,
     * so one value covers whichever side holds the cutout. For example, left 0 and right 84 give
     * 84. It returns 0 below API 28 or when the window reports no cutout.
     */
    public static int getHorizontalMargin()
    {
        int horizontalMargin = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            View decorView = mActivity.getWindow().getDecorView();
            DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) 
            {
                int safeInsetRight = displayCutout.getSafeInsetRight();
                int safeInsetLeft = displayCutout.getSafeInsetLeft();
                DBGLOGLN(LogLevel.LL_Debug, "#!#!#!#! ScorpioJNI getHorizontalMargin left: " + safeInsetLeft + " right: " + safeInsetRight);
                horizontalMargin = safeInsetRight > safeInsetLeft ? safeInsetRight : safeInsetLeft;
            } 
        }
        return horizontalMargin;
    }

    /**
     * Unlike goToStore, this calls startActivity on the caller's thread. One fixed address is
     * redirected to a market search query, and every other address opens through ACTION_VIEW. When
     * no app can handle the intent, the error is logged and nothing else happens.
     */
    public static void triggerWebView(String webpage)
    {
        final String doURL = webpage;
        DBGLOGLN(LogLevel.LL_Info, "Go to webpage: " + doURL);
       
        try
        {
            if(doURL.equals("http://www.namcogames.com"))
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Namco Networks\""));
                mActivity.startActivity(i);
            }    
            else
            {
                Uri uri = Uri.parse(doURL);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(viewIntent); 
            }
        }
        catch(ActivityNotFoundException e)
        {
            DBGLOGLN(LogLevel.LL_Error, "ScorpioJNI::triggerWebView() - Invalid activity Intent for URL: " + doURL);
        }
    }

    public static void goToStore(final String url)
    {
        String dourl = url;
        if (dourl == null)
        {
            // no URL passed in - defaulting to the google store for this application
            DBGLOGLN(LogLevel.LL_Verbose, "Launching store - no URL passed so defaulting");
            dourl = "market://details?id=" + mActivity.getPackageName();
        }
        DBGLOGLN(LogLevel.LL_Verbose, "Launching store " + dourl);
        final String doURL = dourl;
       
        // doURL is a final copy because the anonymous Runnable can only capture effectively final
        // locals, and dourl is reassigned above.
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Uri uri = Uri.parse(doURL);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                
                try
                {
                    mActivity.startActivity(goToMarket);
                }
                catch(ActivityNotFoundException e) { }
            }
        });
    }

    /**
     * Uses the same null default as goToStore, but logs a failed launch. It also checks mActivity
     * again inside the runnable, because the runnable runs later on the UI thread.
     */
    public static void goToEaStore(final String url)
    {
        String dourl = url;
        if (dourl == null)
        {
            // no URL passed in - defaulting to the google store for this application
            DBGLOGLN(LogLevel.LL_Verbose, "Launching store - no URL passed so defaulting");
            dourl = "market://details?id=" + mActivity.getPackageName();
        }
        DBGLOGLN(LogLevel.LL_Verbose, "Launching eastore " + dourl);
        final String doURL = dourl;
       
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Uri uri = Uri.parse(doURL);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                
                if(mActivity != null)
                {
                    try
                    {
                        mActivity.startActivity(goToMarket);
                    }
                    catch(ActivityNotFoundException e)
                    { 
                        DBGLOGLN(LogLevel.LL_Error, "ScorpioJNI::goToEaStore() - Invalid activity Intent for URL: " + doURL);
                    }
                }
                else
                {
                    DBGLOGLN(LogLevel.LL_Error, "ScorpioJNI::goToEaStore() - mActivity not defined");
                }
            }
        });
    }
    /**
     * Checks only the first requested permission: READ_MEDIA_IMAGES on API 33 and later,
     * WRITE_EXTERNAL_STORAGE before that. If it is granted, true goes to the native side at once.
     * If it is lacking on API 23 or later, a request with code 1337 is sent, and the user's answer
     * arrives later through the activity's permission-result callback, not here. Below API 23 it
     * reports false directly.
     */
    public static void requestWriteExternalStoragePermission()
    {
        final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1337;
        String[] requestedPermissions;
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            requestedPermissions = new String[] { Manifest.permission.READ_MEDIA_IMAGES , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
        }
        else
        {
            requestedPermissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
        }
        
        // Uses BGActivity.activity rather than mActivity for both the permission check and the
        // request.
        boolean bLacksPermissions =  (ContextCompat.checkSelfPermission(BGActivity.activity, requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED);
        boolean bOkToAskForPermissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);

        if (bLacksPermissions)
        {
            if(bOkToAskForPermissions)
            {
                ActivityCompat.requestPermissions(BGActivity.activity, requestedPermissions, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
            else
            {
                WriteExternalStoragePermissionResult(false);
            }
            
            // Logged whenever the permission is lacking, including when a request has just been
            // sent.
            DBGLOGLN(LogLevel.LL_Error, "***** Write External does not have permission.");    
        }
        else
        {
            WriteExternalStoragePermissionResult(true);
            DBGLOGLN(LogLevel.LL_Info, "***** Write External has permission");
        }
    }

    /**
     * Copies the image at fileName into the public Pictures/Simpsons directory under a timestamped
     * name, asks the media scanner to index it, and reports 1 to the native side once the scan
     * completes. Any exception along the way reports 3 instead. For example, a copy made at
     * 14:05:09 is named with the day followed by --14-05-09.png, so two shares within the same
     * second write to one file, and FileOutputStream truncates the earlier one.
     */
    public static void shareImage(String fileName)
    {
        DBGLOGLN(LogLevel.LL_Info, "***** Attempting to share file. Intenal path: " + fileName + " External path: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+File.separator+"TSTO_ScreenShot.png");

        try
        {

            File screenShot = new File(fileName);

            //Create Directory for Simpsons screenshots if it doesnt already exist
            File screenShotDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+File.separator + "Simpsons");
            // The return value of mkdirs is not checked. If the directory cannot be created,
            // opening the output stream throws and the catch block reports 3.
            screenShotDirectory.mkdirs();

            SimpleDateFormat sdf = new SimpleDateFormat("'Simpsons_Screenshot-'yyyy-MM-dd--HH-mm-ss'.png'");
            String screenshotFileName = sdf.format(new Date());

            File destFile;
            destFile      = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+File.separator + "Simpsons" + File.separator + screenshotFileName);

            try (FileInputStream inStream = new FileInputStream(screenShot);
                 FileOutputStream outStream = new FileOutputStream(destFile))
            {
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                // Copies the whole source in one transferTo call, taking the length from the
                // source channel. Both channels close with their streams at the end of the try
                // block.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }

            DBGLOGLN(LogLevel.LL_Verbose, "***** Attempting to share image: " + destFile.toString());
            // The success result is sent only from the scan-completed callback, so the native side
            // hears of success after indexing, not right after the copy.
            MediaScannerConnection.scanFile(BGActivity.activity, new String[] { destFile.toString() }, 
                null,
                new MediaScannerConnection.OnScanCompletedListener()
                {
                    public void onScanCompleted(String path, Uri uri)
                    {
                        ShareImageActivityResult(1);
                        DBGLOGLN(LogLevel.LL_Verbose, "***** ShareImaged image: " + path);                        
                    }
                }
            );
        }
        catch (Exception e)
        {
            DBGLOGLN(LogLevel.LL_Error, "***** ShareImage failed.");  
            DBGLOGLN(LogLevel.LL_Error, "***** Failed with message: " + e.getMessage());  
            e.printStackTrace();  
            ShareImageActivityResult(3);
        }
    }

    /**
     * Does nothing while the activity is missing or paused, so a call made then leaves the
     * keep-screen-on flag as it was. Enabling sleep clears FLAG_KEEP_SCREEN_ON, and disabling
     * sleep sets it.
     */
    public static void SetSleepEnabled(final boolean bSleepEnabled)
    {
        BGActivity.DBGLOGLN(LogLevel.LL_Debug, "ScorpioJNI SetSleepEnabled " + String.valueOf(bSleepEnabled));

        if (mActivity != null && !mActivity.isPaused)
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked again because the runnable runs later on the UI thread.
                    if (mActivity != null)
                    {
                        if (bSleepEnabled)
                        {
                            mActivity.getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        else
                        {
                            mActivity.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                    BGActivity.DBGLOGLN(LogLevel.LL_Debug, "ScorpioJNI SetSleepEnabled done");
                }
            });
        }
    }

    /**
     * Calls setEnable only when the requested state differs from the current one; a missing
     * Tracking component is logged as an error.
     */
    public static void setNimbleTrackingEnabled(final boolean enabled)
    {
        ITracking tracking = Tracking.getComponent();
        if (tracking != null)
        {
            if (tracking.getEnable() != enabled)
            {
                tracking.setEnable(enabled);
            }
        }
        else
        {
            BGActivity.DBGLOGLN(LogLevel.LL_Error, "Failed to get NimbleTracking component");
        }
    }

    /**
     * Builds one custom tracking event. eventType is always present, and each keyType/keyValue
     * pair is added only when its value is non-null, so a null value also drops its key type. For
     * example, (7, 1, "a", 2, null, 3, "c", null) gives eventType=7, keyType01=1, keyValue01=a,
     * keyType03=3, keyValue03=c. Slot numbers stay fixed and are not renumbered.
     */
    public static void sendSynergyTelemetryEvent(
        final int eventType, 
        final int keyType1, 
        final String keyValue1, 
        final int keyType2, 
        final String keyValue2, 
        final int keyType3, 
        final String keyValue3, 
        final String keyValue4
    )
    {
        ITracking tracking = Tracking.getComponent();
        if (tracking != null)
        {
            HashMap<String, String> mapParameters = new HashMap<String, String>();
            mapParameters.put("eventType", String.valueOf(eventType));
            if (keyValue1 != null)
            {
                mapParameters.put("keyType01", String.valueOf(keyType1));
                mapParameters.put("keyValue01", keyValue1);
            }
            if (keyValue2 != null)
            {
                mapParameters.put("keyType02", String.valueOf(keyType2));
                mapParameters.put("keyValue02", keyValue2);
            }
            if (keyValue3 != null)
            {
                mapParameters.put("keyType03", String.valueOf(keyType3));
                mapParameters.put("keyValue03", keyValue3);
            }
            if (keyValue4 != null)
            {
                // the keytype of extended metadata is always 15
                mapParameters.put("keyType04", "15");
                mapParameters.put("keyValue04", keyValue4);
            }

            BGActivity.DBGLOGLN(LogLevel.LL_Verbose, "Logging event through NimbleTracking. Parameters: " + mapParameters.toString());
            tracking.logEvent("SYNERGYTRACKING::CUSTOM", mapParameters);
        }
        else
        {
            BGActivity.DBGLOGLN(LogLevel.LL_Error, "Failed to get NimbleTracking component");
        }
    }

    /**
     * Returns the music stream volume as a fraction of its maximum, for example 7 of 15 gives
     * about 0.467. It returns -1 when the activity or the AudioManager is unavailable.
     */
    public static float getSystemAudioLevel()
    {
        float volumeout = -1;

        if(mActivity != null)
        {
            AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            if(audioManager != null)
            {
                // The float cast on the current volume forces floating-point division; without it
                // the integer division would yield 0 for every level below the maximum.
                volumeout = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC ) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
            else
            {
                BGActivity.DBGLOGLN(LogLevel.LL_Error, "getSystemAudioLevel: failed to get AudioManager");
            }
        }
        else
        {
            BGActivity.DBGLOGLN(LogLevel.LL_Error, "getSystemAudioLevel: failed to get BGActivity");
        }

        return volumeout;
    }

    /**
     * Does nothing when no SimpsonsActivity instance exists, so the channel id is dropped rather
     * than queued.
     */
    public static void registerForRemoteNotifications(int channelID)
    {
        if (SimpsonsActivity.getInstance() != null)
        {
            SimpsonsActivity.getInstance().RegisterApplicationForNotifications(channelID);
        }
    }

    /**
     * Like registerForRemoteNotifications, this is a silent no-op without a SimpsonsActivity
     * instance.
     */
    public static void unregisterForRemoteNotifications()
    {
        if (SimpsonsActivity.getInstance() != null)
        {
            SimpsonsActivity.getInstance().UnregisterApplicationForNotifications();
        }
    }
}

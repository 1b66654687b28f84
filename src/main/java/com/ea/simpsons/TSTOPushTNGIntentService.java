/*
 * Adjusts push notifications after the parent class has built its defaults. It reads a JSON string
 * from the "extra" bundle entry. If that JSON names a raw resource under "eamobile-song" and the
 * resource exists, it becomes the notification sound. The small icon is then set to the app's own
 * drawable. Each failure, whether bad JSON, a missing key, a missing resource or an exception, is
 * logged and leaves the earlier builder settings in place.
 */
package com.ea.simpsons;

import static com.solrorex.android.app.BGActivity.DBGLOGLN;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.solrorex.android.app.BGActivity.LogLevel;
import com.ea.game.simpsons4_na.R;
import com.ea.nimble.pushtng.NimblePushTNGIntentService;

import org.json.JSONObject;

public class TSTOPushTNGIntentService extends NimblePushTNGIntentService
{
    @Override
    protected void customizeNotification(NotificationCompat.Builder builder, final Bundle extras)
    {
        DBGLOGLN(LogLevel.LL_Verbose, "TSTOPushTNGIntentService is customizing notification");

        // First, allow the superclass to do whatever it sees fit to do on the notification.
        super.customizeNotification(builder, extras);
        
        // Now we are going to override as needed.
        
        Context context = this.getApplicationContext();
        Resources resources = context.getResources();
        
        DBGLOGLN(LogLevel.LL_Info, "TSTOPushTNGIntentService customizeNotification received these extras: " + extras.toString());
        
        // The 'extra' entry holds a JSON string with Android-specific options.
        String extraJson = extras.getString("extra");
        JSONObject eamobileAndroidExtraJson = null;
        try
        {       
            // A null or malformed string makes the JSONObject constructor throw; the catch below
            // leaves the object null, so sound customization is skipped.
            eamobileAndroidExtraJson = new JSONObject(extraJson);
        }
        catch (Exception e)
        {
            DBGLOGLN(LogLevel.LL_Error, "Failed to parse json string in extra: " + extraJson + ". Exception: " + e.toString());
        }
        
        if (eamobileAndroidExtraJson != null)
        {
            DBGLOGLN(LogLevel.LL_Error, "Android extras: " + eamobileAndroidExtraJson.toString());
            String soundFile = null;
            try
            {
                // getString throws when the key is absent, so JSON such as {"other":1} leaves
                // soundFile null and no sound is set.
                soundFile = eamobileAndroidExtraJson.getString("eamobile-song");               
            }
            catch (Exception e)
            {
                // null soundFile will be checked later if this flows through
                DBGLOGLN(LogLevel.LL_Error, "No eamobile-song string in android extra: " + e.toString());
            }
            
            if (soundFile != null)
            {
                DBGLOGLN(LogLevel.LL_Info, "sound file to play is " + soundFile);
                
                try
                {
                    // The lookup uses the resource name without its file extension and returns 0
                    // when no raw resource has that name, so "chime" resolves only if a raw file
                    // named chime is packaged.
                    int resid = resources.getIdentifier(soundFile, "raw", context.getPackageName());
                    if (resid != 0)
                    {
                        // Set the full resource path after verifying it exists                  
                        String soundURIString = "android.resource://" + context.getPackageName() + "/raw/" + soundFile;
                        Uri notificationSound = Uri.parse(soundURIString);
                        
                        DBGLOGLN(LogLevel.LL_Info, "sound path " + soundURIString + ", sound Uri " + notificationSound.toString());
                        builder.setSound(notificationSound);
                        // The defaults are rebuilt without DEFAULT_SOUND, because that flag would
                        // make the system play its default sound instead of the custom one.
                        // setDefaults replaces the parent's whole value, so vibration is added
                        // back only when the VIBRATE permission is held.
                        int defaults = Notification.DEFAULT_LIGHTS;
                        if (getApplicationContext().checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) 
                        { 
                            defaults |= Notification.DEFAULT_VIBRATE; 
                        } 
                        builder.setDefaults(defaults);
                    }
                    else
                    {
                        DBGLOGLN(LogLevel.LL_Error, "Attempt to play sound file " + soundFile + " but the resource was not found");                        
                    }
                }
                catch(Exception e)
                {
                    DBGLOGLN(LogLevel.LL_Error, "Unable to set notification sound due to exception: " + e.toString());                    
                }
            }
        }
        else
        {
            DBGLOGLN(LogLevel.LL_Error, "No extra bundle in the notification bundle");  
        }
        
        // TSTOPushTNGIntentService has its own small icon so we need to set it again after the parent class had
        // set it. 
        DBGLOGLN(LogLevel.LL_Verbose, "TSTOPushTNGIntentService will set the icon");
        try
        {
            // Runs after the super call, so it replaces any small icon the parent chose; the
            // drawable comes from the generated R class, so its id is fixed when the app is built.
            builder.setSmallIcon(R.drawable.icon_pushnotification_custom);
        }
        catch (Exception e)
        {
            DBGLOGLN(LogLevel.LL_Error, "Unable to set application icon 'icon_pushnotification_custom' due to exception: " + e.toString());
        }
        
        DBGLOGLN(LogLevel.LL_Verbose, "TSTOPushTNGIntentService done.");  
    }
}

/*
 * Wraps Crashlytics crash reporting behind static methods that all share one initialized flag.
 * Reset stores the Application that Initialize hands to Fabric and clears the flag, so it has to
 * run before Initialize. Initialize reads a usage-sharing preference and starts Fabric with the
 * Crashlytics and NDK kits only when sharing is on. Every logging, key and user method does
 * nothing until that has happened, so calls made earlier, or while sharing is off, are dropped
 * without notice.
 */
package com.ea.simpsons;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.solrorex.android.app.BGActivity;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsJava
{
    
    /**
     * Set only by Initialize after Fabric starts and cleared only by Reset; every other method
     * checks it first.
     */
    public static boolean initialized = false;
    public static Application simpsonsApplication = null;
    
    public static void CrashTest()
    {
        if (initialized)
        {
            System.out.println("Crashlytics CrashTest");

            // Throws an unchecked exception to force a crash report, but only once reporting has
            // started; before that the call returns quietly.
            throw new RuntimeException("This is a crash");
        }
    }
    
    public static void Initialize()
    {   
        if (!initialized)
        {
            // The preferences file is named after BGActivity's class and is reached through the
            // SimpsonsActivity singleton, so that activity has to exist when this runs.
            SharedPreferences sp = SimpsonsActivity.getInstance().getSharedPreferences(BGActivity.class.getName(), Context.MODE_PRIVATE);
                
            // A missing "usage_sharing" entry defaults to "t", so reporting is on unless some
            // other value such as "f" is stored.
            if (sp.getString("usage_sharing", "t").equals("t") == true)
            {
                System.out.println("Initialize Crashlytics");
                boolean isDebugBuild = ScorpioJavaUtils.isDebugBuild();
                
                // Set up Crashlytics with NDK crash reporting
                Crashlytics crashlyticsKit = new Crashlytics();
                CrashlyticsNdk crashlyticsNdk = new CrashlyticsNdk();

                Fabric.with(new Fabric.Builder(simpsonsApplication).kits(crashlyticsKit, crashlyticsNdk).debuggable(isDebugBuild).build()); 
                
                // The flag is set only on this path, so when sharing is off a later Initialize
                // call reads the preference again.
                initialized = true;
            }
            else
            {
                System.out.println("Crashlytics Disabled via usage sharing being disabled");
            }
        }    
    }

    public static void Log(String msg)
    {
        if (initialized)
        {
            Crashlytics.log(msg);
        }
    }
    
    public static void LogHandledException(Exception e)
    {
        if (initialized)
        {
            Crashlytics.logException(e);
        }
    }
    
    /**
     * Does not stop a Fabric instance that is already running; it only clears the flag, so the
     * wrappers stay no-ops until Initialize runs again with the new Application.
     */
    public static void Reset(Application application)
    {
        initialized = false;
        simpsonsApplication = application;
    }
    
    /**
     * Each SetKey overload passes its value to the Crashlytics setter for its type, for example
     * float to setFloat.
     */
    public static void SetKey(String key, float value)
    {
        if (initialized)
        {        
            Crashlytics.setFloat(key, value);
        }
    }
    
    public static void SetKey(String key, int value)
    {
        if (initialized)
        {    
            Crashlytics.setInt(key, value);
        }
    }
    
    public static void SetKey(String key, String value)
    {
        if (initialized)
        {            
            Crashlytics.setString(key, value);
        }
    }
    
    public static void SetKey(String key, boolean value)
    {
        if (initialized)
        {         
            Crashlytics.setBool(key, value);
        }
    }
    
    public static void SetUserID(String userID)
    {
        if (initialized)
        {
            System.out.println("Crashlytics SetUserID ID : " + userID);            

            Crashlytics.setUserIdentifier(userID);
        }
    }
    
    public static void SetUserMail(String userEmail)
    {
        if (initialized)
        {
            System.out.println("Crashlytics SetUserMail mail : " + userEmail);            

            Crashlytics.setUserEmail(userEmail);       
        }
    }
    
    public static void SetUserName(String userName)
    {
        if (initialized)
        {  
            System.out.println("Crashlytics SetUserName Name : " + userName);            
         
            Crashlytics.setUserName(userName);
        }
    }
}

// Stand-in for the Crashlytics NDK kit (not served), which reports the native engine's crashes.
// The engine here is a stand-in that does not crash: the kit is only handed to Fabric.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk
{
}

// Stand-in for the maker's SDK logger (not served): writes to the platform log.
package com.ea.nimble;

public class Log
{
    public static class Helper
    {
        public static void LOGE(String tag, String message)
        {
            android.util.Log.e(tag, message);
        }

        public static void LOGIS(String tag, String message)
        {
            android.util.Log.i(tag, message);
        }

        public static void LOGWS(String tag, String message)
        {
            android.util.Log.w(tag, message);
        }
    }
}

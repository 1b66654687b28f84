/*
 * Connects the app to the App Center crash and analytics SDK and keeps a plain-text crash log on
 * disk whose text is attached to crash reports. Reset has to store the Application first.
 * Initialize then records the log directory, prunes old .clog files down to the newest one and
 * creates a new timestamped log for this session. If the usage_sharing preference allows, it also
 * starts App Center with a secret chosen by server environment and region. Once initialized, Log
 * appends lines to the current log and truncates it when it grows too large, while the crash
 * listener attaches the oldest remaining log, the previous session's, to each report.
 */
package com.ea.simpsons;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.solrorex.android.app.BGActivity;
import com.ea.game.simpsons4_na.SimpsonsApplication;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.microsoft.appcenter.utils.async.AppCenterConsumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

public class AppCenterJava
{
   /**
    * Set only by Reset; Initialize passes it to AppCenter.start, so Reset has to run before
    * Initialize.
    */
   public static Application m_simpsonsApplication;

   /**
    * Gates SetKey, Log, CrashTest, SetUserID and CheckAndTruncateCrashLog; it stays false when
    * usage sharing is off or a secret lookup fails, so a later Initialize call runs the full setup
    * again.
    */
   private static boolean m_initialized = false;
   /**
    * Used both as a directory and as a prefix joined directly to file names, so it has to end with
    * a path separator.
    */
   private static String m_crashLogPath;
   /**
    * The current session's log, created by CreateCrashLog; Log and truncation write only to this
    * file.
    */
   private static File m_crashLog;

   /**
    * Selects crash log files by their .clog suffix for the directory listings in GetLastCrashlog
    * and CleanCrashLogs.
    */
   public class CrashLogFileFilter implements java.io.FilenameFilter
   {
      @Override
      public boolean accept( File dir, String fileName )
      {
         return fileName.endsWith(".clog");
      }
   }

   /**
    * Receives the minidump directory reported by the Crashes module and hands a non-null path to
    * the native side.
    */
   public class SimpsonsAppCenterConsumer implements AppCenterConsumer<String>
   {
      @Override
      public void accept( String path )
      {
         if (path != null)
         {
            AppCenterJava.setupNativeCrashesListener(path);
         }
      }
   }

   /**
    * Registered with Crashes in Initialize; the three send callbacks only print status, while
    * getErrorAttachments supplies the log text.
    */
   public class AppCenterListener extends com.microsoft.appcenter.crashes.AbstractCrashesListener
   {
      @Override
      public void onBeforeSending(ErrorReport report){ System.out.println("AppCenter about to send crash report" ); }

      @Override
      public void onSendingSucceeded( ErrorReport report ) { System.out.println("AppCenter successfully sent crash report" ); }

      @Override
      public void onSendingFailed( ErrorReport report, Exception exception ){ System.out.println("AppCenter failed to send crash report" ); }

      @Override
      public Iterable<ErrorAttachmentLog> getErrorAttachments( ErrorReport report ) {

         // Oldest .clog in the directory, normally the previous session's log, since the current
         // one was created later.
         File crashLog = AppCenterJava.GetLastCrashlog();

         ErrorAttachmentLog attachment = null;
         if ( crashLog != null )
         {
            FileReader fileReader;
            try {
               fileReader = new FileReader(crashLog);
            } catch (FileNotFoundException e) {
               System.out.println("Unable to read file " + "[ " + crashLog.toString() + " ]");
               // Returning null here means the report goes out with no attachment.
               return null;
            }

            StringBuffer fileContent = new StringBuffer();
            // Reads the whole file in chunks of up to 4096 chars until read returns 0 or -1 at end
            // of file.
            char[] buffer = new char[4096];

            try (fileReader) {
               while (true) {
                  int read = fileReader.read(buffer);
                  if (read <= 0)
                     break;

                  fileContent.append(buffer,0, read);
               }
            }
            catch (IOException e) {
               System.out.println("Unable to read file " + "[ " + crashLog.toString() + " ]");
               return null;
            }

            // The attachment is named after the log file, so it carries the timestamped .clog
            // name.
            attachment = ErrorAttachmentLog.attachmentWithText( fileContent.toString(), crashLog.getName() );
         }

         return Arrays.asList(attachment, null);
      }

   }

   public static boolean Initialize(String crashLogPath)
   {
      // Repeat calls after a successful start do nothing and return true; after a failed or
      // disabled start, cleanup and creation of a new log file run again.
      if ( m_initialized == false )
      {
         m_crashLogPath = crashLogPath;

         // Cleaning before creating leaves the newest old log plus the new one, which
         // GetLastCrashlog relies on to find the previous session's log.
         CleanCrashLogs();
         CreateCrashLog();

         SharedPreferences prefs = SimpsonsActivity.getInstance().getSharedPreferences( BGActivity.class.getName(), Context.MODE_PRIVATE);
         // A missing preference defaults to "t", so sharing is on unless another value was stored;
         // any value other than "t" skips App Center entirely.
         String usageSharing = prefs.getString("usage_sharing", "t");
         if ( usageSharing.equals("t") )
         {
            System.out.println("Initialize AppCenter");
            TreeMap<String, String> int_values = new TreeMap<String, String>();
            int_values.put("na", "INT_APP_SECRET");
            int_values.put("row", "INT_APP_SECRET");
            int_values.put("azn", "INT_AZN_APP_SECRET");
            int_values.put("azn_row", "INT_AZN_APP_SECRET");

            TreeMap<String, String> stage_values = new TreeMap<String, String>();
            stage_values.put("na", "STAGE_APP_SECRET");
            stage_values.put("row", "STAGE_APP_SECRET");
            stage_values.put("azn", "STAGE_AZN_APP_SECRET");
            stage_values.put("azn_row", "STAGE_AZN_APP_SECRET");

            TreeMap<String, String> live_values = new TreeMap<String, String>();
            live_values.put("na", "LIVE_APP_SECRET");
            live_values.put("row", "LIVE_APP_SECRET");
            live_values.put("azn", "LIVE_AZN_APP_SECRET");
            live_values.put("azn_row", "LIVE_AZN_APP_SECRET");

            // Two-level lookup, first by environment, then by region; "na" and "row" share one
            // secret per environment, as do "azn" and "azn_row".
            TreeMap<String, TreeMap<String, String>> values = new TreeMap<String, TreeMap<String, String>>();
            values.put("int", int_values);
            values.put("stage-custom", stage_values);
            values.put("live", live_values);

            String environment = SimpsonsApplication.manifestSettings.getServerEnvironment();
            String region = SimpsonsApplication.manifestSettings.getRegion();

            System.out.println( "Attempting to init AppCenter for region [ " + region + " ] in environment [ " + environment + " ]" );

            // Any environment other than the two named ones falls back to "int"; for example,
            // "dev" resolves to the int table.
            if( !environment.equals("stage-custom") && !environment.equals("live") )
            {
               environment = "int";
            }

            TreeMap<String, String> environ_values = values.get( environment );
            if( environ_values == null )
            {
               System.out.println( "Failed to find app secret for enviroment [" + environment +"]" );
               return false;
            }

            // Example: region "azn_row" in "live" yields the LIVE_AZN_APP_SECRET entry; an unknown
            // region returns false and leaves App Center unstarted.
            String appSecret = environ_values.get( region );
            if( appSecret == null )
            {
               System.out.println( "Failed to find app secret for region [ " + region + " ] in environment [ " + environment  + " ]" );
               return false;
            }

            AppCenter.start(m_simpsonsApplication, appSecret, Analytics.class, Crashes.class);
            Crashes.setEnabled(true);
            // The listener classes are inner (non-static) classes, so a throwaway outer instance
            // is needed to construct them.
            Crashes.setListener(new AppCenterJava().new AppCenterListener());
            // Runs asynchronously: the consumer fires once the minidump directory is known and
            // forwards it to setupNativeCrashesListener.
            Crashes.getMinidumpDirectory().thenAccept(new AppCenterJava().new SimpsonsAppCenterConsumer());
            // get waits for the SDK's enabled state, so the flag reflects whether App Center
            // actually came up.
            m_initialized = AppCenter.isEnabled().get();
            System.out.println("AppCenter initialize is [ " + m_initialized + ", " + Analytics.isEnabled().get() + " ] for region [ " + region + " ] in environment [ " + environment + " ]");
         }
         else
         {
            System.out.println("AppCenter Disabled via usage sharing being disabled");
         }
      }

      return m_initialized;
   }

   /**
    * Each SetKey overload only prints the pair when initialized; no value is passed to App Center.
    */
   public static void SetKey( String key, String value )
   {
      if ( m_initialized )
          System.out.println("AppCenter SetKey key : " + key + ", value : " + value);
   }

   public static void SetKey( String key, float value )
   {
      if ( m_initialized )
         System.out.println("AppCenter SetKey key : " + key + ", value : " + value);
   }

   public static void SetKey( String key, int value )
   {
      if ( m_initialized )
         System.out.println("AppCenter SetKey key : " + key + ", value : " + value);
   }

   public static void SetKey( String key, boolean value )
   {
      if ( m_initialized )
         System.out.println("AppCenter SetKey key : " + key + ", value : " + value);
   }

   /**
    * Appends the message plus a newline to the current session log, reopening the file in append
    * mode on each call; does nothing until Initialize has succeeded.
    */
   public static void Log( String message )
   {
      if ( m_initialized && m_crashLog != null )
      {
         //write a line to the log file
         CheckAndTruncateCrashLog();
         System.out.println( "AppCenter Log message : " + message );

         // By this point CheckAndTruncateCrashLog has cut the file to its last 4096 bytes if it
         // had reached 7 MB, which keeps the log bounded.
         String data = message + "\n";
         FileWriter writer;
         try {
            writer = new FileWriter(m_crashLog, true);
            writer.write(data);
            writer.close();
         } catch (IOException e) {
            System.out.println("[ AppCenter ] Unable to write log line to " + "[ " + m_crashLog.toString() + " ] creationTime");
         }
      }
   }

   public static void CrashTest()
   {
      if ( m_initialized )
      {
         System.out.println("AppCenter CrashTest");
         // Triggers the SDK's test crash to exercise crash reporting end to end.
         Crashes.generateTestCrash();
      }
   }

   public static void SetUserID( String userID )
   {
       if ( m_initialized )
       {
          System.out.println("AppCenter SetUserID ID : " + userID);
          AppCenter.setUserId(userID);
       }
   }

   public static void LogHandledException( Exception exc )
   {
   }

   /**
    * Clears the initialized flag and stores the Application, so the next Initialize runs its full
    * setup again.
    */
   static public void Reset(Application simpsonsApplication )
   {
      m_initialized = false;
      m_simpsonsApplication = simpsonsApplication;
   }

   /**
    * Names the new log after the current local time at one-second resolution, in the pattern
    * year-month-day-hour-minute-second plus .clog; m_crashLogPath has to be set first.
    */
   public static void CreateCrashLog()
   {
      String crashLogPath = new String( m_crashLogPath );
      Calendar calendar = Calendar.getInstance();
      Date now = calendar.getTime();
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
      String currentTimeString = dateFormat.format(now);

      String path = crashLogPath + currentTimeString + ".clog";
      m_crashLog = new File(path);
      System.out.println("[ AppCenter ] Attempting to create " + "[ " + path + " ]");

      try {
         // createNewFile leaves an existing file alone, so two calls within the same second share
         // one log.
         m_crashLog.createNewFile();
      } catch (IOException e) {
         System.out.println("[ AppCenter ] Unable to create " + "[ " + path + " ]");
      }
   }

   /**
    * Returns null when the directory is missing or not a directory, or when it holds no .clog
    * file.
    */
   public static File GetLastCrashlog()
   {
      File targetDirectory = new File(m_crashLogPath);
      if(targetDirectory.exists() == false)
      {
         System.out.println("[ AppCenter ] Unable to find directory " + "[ " + m_crashLogPath + " ]");
         return null;
      }

      if( targetDirectory.isDirectory() == false)
      {
         System.out.println("[ AppCenter ] " + "[ " + m_crashLogPath + " ]" + " is not a directory");
         return null;
      }

      String[] fileList = targetDirectory.list( new AppCenterJava().new CrashLogFileFilter() );
      File foundFile = null;
      long oldestTime = 0;

      // picks the oldest log, i.e. the one left over from the previous session
      for( int fileIndex = 0; fileIndex < fileList.length; ++fileIndex )
      {
         File localFile = new File( m_crashLogPath + fileList[fileIndex] );
         long localFileTime = localFile.lastModified();

         // An oldestTime of 0 means nothing has been chosen yet. After Initialize has run
         // CleanCrashLogs and CreateCrashLog, at most the previous session's log and the current
         // one remain.
         if( oldestTime == 0 || oldestTime > localFileTime )
         {
            oldestTime = localFileTime;
            foundFile = localFile;
         }
      }

      return foundFile;
   }

   /**
    * Called before every Log write; files under 7 MB (7,340,032 bytes) are left as they are.
    */
   public static void CheckAndTruncateCrashLog()
   {
      if ( m_initialized && m_crashLog != null )
      {
         long currentSize = m_crashLog.length();
         if ( currentSize < 7 * 1024 * 1024 )         // 7 MB
         {
            return;
         }
         else
         {
            //keep only the last KeepByteCount bytes of the file
            final long KeepByteCount = 4096;

            InputStream ins;

            // Example: at 7,340,032 bytes, 7,335,936 bytes are skipped and the final 4096 are
            // kept.
            long skipByteCount = currentSize - KeepByteCount;
            try {
               ins = new FileInputStream(m_crashLog);
            } catch (FileNotFoundException e) {
               System.out.println("[ AppCenter ] Unable to open log " + "[ " + m_crashLog.toString() + " ]");
               return;
            }

            byte[] remainder = new byte[ (int)KeepByteCount ];

            try (ins) {
               ins.skip(skipByteCount);
               for( int readCount = 0; readCount < KeepByteCount; readCount += ins.read( remainder, readCount, (int)KeepByteCount - readCount ));
            }
            catch (IOException e) {
               System.out.println("[ AppCenter ] Unable to read log " + "[ " + m_crashLog.toString() + " ]");
               return;
            }

            // Opening without append empties the file, so afterwards it holds only the 4096 kept
            // bytes.
            try (FileOutputStream fileout = new FileOutputStream(m_crashLog)) {
               fileout.write(remainder);
            } catch (IOException e) {
               System.out.println("[ AppCenter ] Unable to write log line to " + "[ " + m_crashLog.toString() + " ] creationTime");
            }
         }
      }
   }

   /**
    * Keeps only the most recently modified .clog and deletes the rest; with zero or one file
    * nothing is touched. Returns false only when the directory is missing or not a directory;
    * failed deletions are only printed.
    */
   public static boolean CleanCrashLogs()
   {
      File targetDirectory = new File(m_crashLogPath);
      if(targetDirectory.exists() == false)
      {
         System.out.println("[ AppCenter ] Unable to find directory " + "[ " + m_crashLogPath + " ]");
         return false;
      }

      if( targetDirectory.isDirectory() == false)
      {
         System.out.println("[ AppCenter ] " + "[ " + m_crashLogPath + " ]" + " is not a directory");
         return false;
      }

      String[] fileList = targetDirectory.list( new AppCenterJava().new CrashLogFileFilter() );

      if( fileList.length > 1 )
      {
         String foundFileName = null;
         long latestTime = 0;

         for( int fileIndex = 0; fileIndex < fileList.length; ++fileIndex )
         {
            File localFile = new File( m_crashLogPath + fileList[fileIndex] );
            long localFileTime = localFile.lastModified();

            // On equal timestamps the file listed first is kept, since the comparison is strict.
            if( latestTime == 0 || latestTime < localFileTime )
            {
               latestTime = localFileTime;
               foundFileName = fileList[fileIndex];
            }
         }

         for( int fileIndex = 0; fileIndex < fileList.length; ++fileIndex )
         {
            if( fileList[fileIndex].equals(foundFileName) == false )
            {
               File fileToDelete = new File(m_crashLogPath + fileList[fileIndex]);
               boolean deleted = fileToDelete.delete();
               if( deleted == false )
               {
                  System.out.println("[ AppCenter ] Unable to delete file " + "[ " + m_crashLogPath + fileList[fileIndex] + " ]");
               }
            }
         }
      }

      return true;
   }

   /**
    * Implemented in native code, which receives the minidump directory path.
    */
   public static native void setupNativeCrashesListener( String path );

}

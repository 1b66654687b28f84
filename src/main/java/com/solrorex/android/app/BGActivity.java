/*
 * Hosts a native game inside one Android activity. It keeps static handles to itself, the OpenGL
 * view and renderer and a game JNI object so that other code can reach them, and it forwards
 * lifecycle, focus, memory and back-key events to the native side. Views are stacked in one
 * FrameLayout through the overridden setContentView, and setView installs the GL view there. Text
 * entry and list selection each use a modal dialog held in the shared textDialog field:
 * showKeyboard or showPicker builds it, and hideKeyboard or hidePicker sends the result to the
 * game JNI object and dismisses it. Immersive mode is reapplied on resume and a short delay after
 * focus returns.
 */
package com.solrorex.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solrorex.android.jni.BGCoreGameJNI;
import com.solrorex.android.jni.BGCoreJNIBridge;
import com.solrorex.android.jni.JNIInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Hashtable;

// ---------------------------------------------------------------------------
// Public Classes
//
// BGActivity
//
// ---------------------------------------------------------------------------
public class BGActivity extends Activity {

    // -----------------------------------------------------------------------
    // Enumerators
    public enum LogLevel {
        /**
         * Selects both the Log priority and the colour code that DBGLOGLN uses; LL_Verbose has no
         * case of its own and is handled by the switch's default branch.
         */
        LL_Debug,
        LL_Warn,
        LL_Error,
        LL_Info,
        LL_Verbose
    }

    // Keyboard types
    static final int eKeyboardType_default = 0;
    /**
     * These values are compared against aInputType in createEditText. asciiOnly gets the same
     * plain text input type as default, and only password also gets a masking transformation.
     */
    static final int eKeyboardType_email = 1;
    static final int eKeyboardType_asciiOnly = 2;
    static final int eKeyboardType_numberPad = 3;
    static final int eKeyboardType_password = 4;
    /**
     * This is one past the last real type; the switch in createEditText has no case for it, so
     * such a value leaves the EditText's input type unchanged.
     */
    static final int eKeyboardType_total = 5;

    // -----------------------------------------------------------------------
    // Global Variables
    static public boolean mbEnableLogging = true;
    static public int countDown = 0;
    public static int inputDelay = 0;
    /**
     * Set by processPaused. onResume clears it only once the renderer's surface exists, and at
     * that point it also starts the renderer's resume countdown.
     */
    public static boolean isStopped = false;
    /**
     * Set by processPaused and cleared in onCreate and onResume; it is static, so every activity
     * instance shares it.
     */
    public static boolean isPaused = false;

    static public boolean isEmulator = false;


    // -----------------------------------------------------------------------
    // Member Variables
    protected JNIInterface mJNIInterface;
    public FrameLayout mFrameLayout;
    /**
     * Set in the constructor so that static helpers such as isAirplaneModeOn can reach a Context;
     * each new instance replaces the previous one.
     */
    public static BGActivity activity;
    public Handler mHandler;
    public KeyguardManager keyguardManager;
    public static BGAndroidInfo info;
    /**
     * Native game bridge set through setGameJNI. It can be null, and several callers check for
     * that before forwarding an event.
     */
    private static BGCoreGameJNI gameJNI;
    /**
     * Configuration orientation captured in onCreate before the landscape request is applied.
     */
    public int orientation;
    private AlertDialog alert;
    private AlertDialog.Builder builder;
    /**
     * Last text read from the edit field when hideKeyboard runs with okPressed true.
     */
    private String text;
    private Hashtable<String, String[]> profanityStrings;
    private EditText textEdit;
    /**
     * Shared by the keyboard and picker paths. Whichever of createEditText or createPicker ran
     * last owns it, and hideKeyboard or hidePicker dismisses it and sets it to null.
     */
    public Dialog textDialog;
    private NumberPicker m_picker;
    /**
     * Text length bounds. onCreate sets them to 1 and 5000, and createEditText changes the maximum
     * only when it is given a positive value. The bounds carry over between dialogs, and only
     * maxTextLength feeds the length filter.
     */
    int minTextLength, maxTextLength;
    public boolean keysEnabled = false;
    /**
     * Guards closeApp so that the process kill is attempted at most once per process.
     */
    static boolean isClosed;
    /**
     * Static, so these outlive an activity instance until cleanup runs in the constructor or in
     * onDestroy.
     */
    public static BGOGLESView glView;
    public static BGOGLESRenderer renderer;
    static public View currentView;
    /**
     * True between onResume and the next processPaused.
     */
    static boolean resumed;

    private BGUIHider uiHider;

    /** Schedules the UI to be hidden in [delayMillis] milliseconds, canceling any
     previously scheduled request. */
    private void delayedHide(int delayMillis) {
        // Dropping pending what-0 messages first means repeated focus gains restart the timer
        // instead of queueing several hides.
        mHideHandler.removeMessages(0);
        mHideHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    /**
     * Bound to the looper of the thread that constructs the activity. Every message it receives,
     * whatever its what code, reapplies immersion mode 0 through uiHider.
     */
    final private Handler mHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            uiHider.setImmersionMode(0);
        }
    };


    // -----------------------------------------------------------------------
    // Constructor
    public BGActivity() {
        DBGLOGLN(LogLevel.LL_Verbose, "BGActivity Constructor");

        activity = this;
        // Clears the static view, renderer and current-view handles left by any earlier instance
        // before this one builds its own.
        this.cleanup();
    }

    // -----------------------------------------------------------------------
    // Static functions
    static public void DBGLOGLN(LogLevel aLevel, String text) {
        // All output is skipped while mbEnableLogging is false.
        if (mbEnableLogging) {
            String tag = "ScorpioJ";

            switch (aLevel) {
                // Each level maps to its own Log priority and wraps the text in an ANSI escape
                // sequence with a different numeric code, followed by a reset sequence, all under
                // one tag.
                case LL_Debug: Log.d(tag, "\033[;" + 36 + "m" + text + "\033[0m"); break;
                case LL_Warn:  Log.w(tag, "\033[;" + 35 + "m" + text + "\033[0m"); break;
                case LL_Error: Log.e(tag, "\033[;" + 31 + "m" + text + "\033[0m"); break;
                case LL_Info:  Log.i(tag, "\033[;" + 37 + "m" + text + "\033[0m"); break;
                default:       Log.v(tag, "\033[;" + 33 + "m" + text + "\033[0m"); break;
            }
        }
    }

    /**
     * Plain info-level log under a separate tag, with no escape sequences.
     */
    static public void DBGPRINTLN(String text) {
        if (mbEnableLogging) {
            Log.i("logcat", text);
        }
    }

    /**
     * Only drops references; nothing here pauses or releases the GL view or renderer.
     */
    private void cleanup() {
        glView = null;
        renderer = null;
        currentView = null;
        mJNIInterface = null;
    }
    public static BGCoreGameJNI getGameJNI() {
        return gameJNI;
    }

    // ---------------------------------------------
    public static boolean isAirplaneModeOn() {

        // Reads the static activity, so an instance must already have been constructed.
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo wifiNwInfo = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
        // A connected Wi-Fi network is taken to mean airplane mode is off, so the method returns
        // false without reading the setting. Otherwise the airplane-mode setting decides, with 0
        // (off) as the fallback when it is absent.
        if ( wifiNwInfo != null && wifiNwInfo.isConnected() ) {
            // if Wi-Fi Access Points are around, it could not be airplane mode on.
            // but the same way we cant assure there is a network access.
            return false;
        }

        // Even if WiFi is not on, an airplane could be on. That's a much better check.
        return Settings.System.getInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    // check internet connectivity - check airplane mode first (we can't be connected in airplane)
    public static boolean isConnectivityOn () {
        // Airplane mode short-circuits to false before either network is queried.
        if (BGActivity.isAirplaneModeOn()) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo mobileNwInfo = cm.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
        NetworkInfo wifiNwInfo = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
        // Wi-Fi counts only when fully connected, while mobile data counts even while still
        // connecting. With neither, including when both lookups return null, the result is false.
        if ( wifiNwInfo != null && wifiNwInfo.isConnected() )
        {
            return true;
        }

        if ( mobileNwInfo != null && mobileNwInfo.isConnectedOrConnecting() )
        {
            return true;
        }

        return false;
    }

    // ---------------------------------------------
    public static boolean loadLib(String aLibName) {
        // A failed load surfaces as an error thrown by System.loadLibrary, so reaching the true
        // return means the library loaded.
        System.loadLibrary(aLibName);

        return true;
    }

    // ---------------------------------------------
    private void makeFullscreen() {
        // Must run before any content is added, because requestWindowFeature fails after that;
        // onCreate calls this before setContentView for that reason.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // let the content extend into the display cutout area
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    // -----------------------------------------------------------------------
    public static void setGameJNI(BGCoreGameJNI aGameJNI) {
        gameJNI = aGameJNI;
    }

    public static void setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {

        // From API 29 NumberPicker offers setTextColor directly; older versions need the
        // reflection path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            numberPicker.setTextColor(color);
        }
        else {

            try{
                // Older NumberPicker draws its scrolling wheel with a private Paint field, which
                // is recoloured here by reflection. A reflection failure is only logged as a
                // warning, and the EditText recolouring below still runs.
                Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
            }
            catch(NoSuchFieldException e){
                Log.w("setNumberPickerTextColor", e);
            }
            catch(IllegalAccessException e){
                Log.w("setNumberPickerTextColor", e);
            }
            catch(IllegalArgumentException e){
                Log.w("setNumberPickerTextColor", e);
            }

            // The selected value is shown by an EditText child that the wheel Paint does not
            // cover, so every EditText child gets the same colour.
            final int count = numberPicker.getChildCount();
            for(int i = 0; i < count; i++){
                View child = numberPicker.getChildAt(i);
                if(child instanceof EditText)
                    ((EditText)child).setTextColor(color);
            }
            // Forces a redraw so that the new Paint colour is used at once.
            numberPicker.invalidate();
        }
    }

    // ---------------------------------------------
    public void closeApp() {
        DBGLOGLN(LogLevel.LL_Verbose, "BGActivity.closeApp()");

        // Later calls skip the kill because isClosed stays true.
        if (!isClosed) {
            isClosed = true;
            Process.killProcess(Process.myPid());
            DBGLOGLN(LogLevel.LL_Verbose, "BGActivity.closeApp() done");
        }
    }

    // ---------------------------------------------
    public void createBuilder() {
        // Built once and then reused. onCreate resets builder to null, so the first call after a
        // re-create builds a new one.
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
            builder.setMessage("Invalid entry");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
        }
    }

    // ---------------------------------------------
    public void createEditText(int maxTextLength, int aInputType, String aPrompt, String aDefaultText, String returnStr, int aWidth, int aHeight) {
        textEdit = new EditText(this.getApplicationContext());
        // The default text is only a hint; the prefilled value comes from returnStr, which is set
        // further down.
        textEdit.setHint(aDefaultText);
        textEdit.setWidth(aWidth);
        textEdit.setHeight(aHeight);
        if (aInputType == eKeyboardType_password) {
            textEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        int options = textEdit.getImeOptions();
        // Masks off whatever IME action the field had and ORs in IME_ACTION_DONE, so the
        // keyboard's action key fires the editor-action listener below.
        options = (options & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_DONE;

        textEdit.setImeOptions(options);

        switch (aInputType) {
            case eKeyboardType_default:     textEdit.setInputType( InputType.TYPE_CLASS_TEXT );   break;
            case eKeyboardType_email:       textEdit.setInputType( InputType.TYPE_CLASS_TEXT         | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );     break;
            case eKeyboardType_asciiOnly:   textEdit.setInputType( InputType.TYPE_CLASS_TEXT );   break;
            case eKeyboardType_numberPad:   textEdit.setInputType( InputType.TYPE_CLASS_NUMBER );        break;
            case eKeyboardType_password:    textEdit.setInputType( InputType.TYPE_CLASS_TEXT           | InputType.TYPE_TEXT_VARIATION_PASSWORD );          break;
            default:
                break;
        }

        // Any editor action, whatever its actionId, commits the text by calling
        // hideKeyboard(true).
        TextView.OnEditorActionListener keyboardListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                DBGLOGLN(LogLevel.LL_Verbose, "actionId = " + actionId);
                DBGLOGLN(LogLevel.LL_Verbose, "event = " + event);
                hideKeyboard(true);
                return true;
            }
        };
        textEdit.setOnEditorActionListener(keyboardListener);

        // Assigned to the shared textDialog field, replacing any picker dialog stored there.
        textDialog = new Dialog( this, com.ea.game.simpsons4_na.R.style.TSTOEditField);
        textDialog.setTitle(aPrompt);
        textDialog.setContentView(textEdit);
        // Touching outside the dialog cancels it, which runs onCancel below and so also commits
        // the text.
        textDialog.setCanceledOnTouchOutside(true);

        // Menu and search keys are swallowed. Back commits the current text the same way Done
        // does, instead of just closing the dialog.
        textEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Ignore the menu key while in edit mode
                if ( keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH )
                {
                    return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    hideKeyboard(true);
                    return true;
                }

                return false;
            }
        });

        // Cancelling passes okPressed true, so a cancelled dialog still sends the field's text to
        // the game.
        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideKeyboard(true);
            }
        };

        textEdit.setText(returnStr);
        textDialog.setOnCancelListener(onCancel);
        // A non-positive argument keeps the previous maximum. For example, 0 right after onCreate
        // leaves 5000.
        if ( maxTextLength > 0 ) {
            this.maxTextLength = maxTextLength;
        }
        // Must come after textEdit is assigned, because setTextEntryFilter installs filters only
        // on a non-null field.
        setTextEntryFilter( minTextLength, this.maxTextLength );
    }

    // ---------------------------------------------
    public void createPicker(String aPrompt,  String[] items, int defaultIndex, int maxNumLength, int inputType)
    {
        m_picker = new NumberPicker(this.getApplicationContext());
        m_picker.setMinValue(0);

        // Values 0 to items.length-1 index into items, which setDisplayedValues shows as labels;
        // for example, three items give the range 0 to 2.
        m_picker.setMaxValue((items.length - 1));
        m_picker.setValue(defaultIndex);
        m_picker.setDisplayedValues(items);
        // No wrapping, so scrolling stops at the first and last item.
        m_picker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the inner text field from taking focus, so values are
        // chosen by scrolling rather than typed.
        m_picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Opaque black in ARGB form.
        int pickerFontColor = 0xFF000000;

        setNumberPickerTextColor(m_picker, pickerFontColor);

        // Value changes are not forwarded here; the game receives only the value read by
        // hidePicker when the dialog closes.
        NumberPicker.OnValueChangeListener onValueChanged = new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
            }
        };
        m_picker.setOnValueChangedListener(onValueChanged);

        DialogInterface.OnClickListener onOK = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hidePicker();
            }
        };

        AlertDialog.Builder pickerBuilder = new AlertDialog.Builder( this, com.ea.game.simpsons4_na.R.style.TSTOPickerField );
        pickerBuilder.setTitle( aPrompt);
        pickerBuilder.setView(m_picker);
        pickerBuilder.setPositiveButton("Ok", onOK);

        // Stored in the shared textDialog field, replacing any keyboard dialog reference held
        // there.
        textDialog = pickerBuilder.create();

        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hidePicker();
            }
        };


        // Cancelling goes through hidePicker just as OK does, so the current value is still sent
        // to the game.
        textDialog.setOnCancelListener(onCancel);

    }

    // -----------------------------------------------------------------------
    public int getAndroidResID(int index) {
        return -1;
    }
    public int getTotalSounds() {
        return 0;
    }

    // -----------------------------------------------------------------------
    // Hides the keyboard
    public void hideKeyboard(boolean okPressed) {
        DBGLOGLN(LogLevel.LL_Verbose, "hide keyboard");
        // Dialog teardown runs only while a text field exists. textEdit is cleared in every case,
        // so a second call, for example from both a key event and an editor action, only logs.
        if (textEdit != null) {
            if (okPressed) {
                // The text is read before dismissal. With no game JNI set, it is kept in text but
                // not delivered.
                text = textEdit.getText().toString();

                if (gameJNI != null) {
                    gameJNI.setText(text);
                    DBGLOGLN(LogLevel.LL_Verbose, "passed text to c side");
                } else {
                    DBGLOGLN(LogLevel.LL_Verbose, "FAILED : passed text to c side!!!!!!");
                }
            }

            // Forces the soft keyboard hidden for both the dialog window and the activity window
            // before dismissing.
            textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            textDialog.dismiss();
            textDialog = null;
        }
        textEdit = null;
    }

    // -----------------------------------------------------------------------
    public void hidePicker() {
        // Clearing m_picker at the end means any later call only logs instead of sending a value
        // again.
        if (m_picker != null) {

            gameJNI.updatePickerSelection(m_picker.getValue());
            DBGLOGLN(LogLevel.LL_Debug, "[hidePicker] Passed picker selection ["+ m_picker.getValue() + "] to c side");

            textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            textDialog.dismiss();
            textDialog = null;
            m_picker = null;
        } else {
            DBGLOGLN(LogLevel.LL_Debug, "[hidePicker] No picker available");
        }
    }

    // ---------------------------------------------
    public boolean isMusic(int size) {
        return false;
    }


    // ---------------------------------------------
    public boolean mkdir(String dir) {
        DBGLOGLN(LogLevel.LL_Verbose, " ***************** MKDIR " + dir);
        // The result comes from isDirectory, not from mkdirs, so an already existing directory
        // also returns true. A thrown exception is logged, and the method then returns false
        // unless the path is already a directory.
        File file = new File(dir);
        try {
            file.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            DBGLOGLN(LogLevel.LL_Error, " ** ERROR: mkdir '" + dir + "' failed.");
        }
        return file.isDirectory();
    }

    // ---------------------------------------------
    public void onBackPressed() { }
    public void onBackPressedDefault() { super.onBackPressed(); }


    // ---------------------------------------------
    public void onCreate(Bundle savedInstanceState) {
        DBGLOGLN(LogLevel.LL_Verbose, "BGActivity.onCreate");


        super.onCreate( savedInstanceState );

        // System Settings
        mJNIInterface = new JNIInterface( this );
        // Read before the landscape request below, so it reflects the orientation the activity
        // started in.
        this.orientation = getResources().getConfiguration().orientation;

        // USER_LANDSCAPE allows either landscape direction, following the user's rotation setting.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE );
        // Must come before setContentView, because requestWindowFeature fails once content has
        // been added.
        makeFullscreen();   // hide status bar

        // Resources
        this.mHandler = new Handler();
        this.builder = null;
        this.profanityStrings = null;
        // Default text bounds that every later keyboard dialog uses until setTextEntryFilter or a
        // positive maxTextLength changes them.
        this.minTextLength = 1;
        this.maxTextLength = 5000;

        // Variables
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        isPaused = false;

        // Views
        try {
            // Any failure to get the keyguard service is swallowed, leaving the field null.
            this.keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        } catch (Exception e) {
        }

        //====================
        this.mFrameLayout = new FrameLayout(this);
        // Goes through the overridden setContentView. Because the argument is mFrameLayout itself,
        // it becomes the window content, and every later view is added as its child.
        this.setContentView(mFrameLayout);

        DBGLOGLN(LogLevel.LL_Verbose, "BGActivity.onCreate complete");

        // Disables default key handling, so keys the activity does not handle start neither
        // type-to-search nor shortcuts.
        this.setDefaultKeyMode(DEFAULT_KEYS_DISABLE);
        uiHider = BGUIHider.getInstance(this);
        uiHider.initImmersionMode();
    }

    // ---------------------------------------------
    public void onDestroy() {
        DBGLOGLN(LogLevel.LL_Verbose, "BGActivity.onDestroy");

        super.onDestroy();

        // The static references are dropped after the platform teardown, so a later instance does
        // not pick up this one's view or renderer.
        cleanup();
    }

    // ---------------------------------------------
    public void onLowMemory() {
        DBGLOGLN(LogLevel.LL_Verbose, "BGActivity.onLowMemory");

        super.onLowMemory();

        // The game is told about low memory only while a game JNI object is set.
        if (gameJNI != null) {
            gameJNI.onLowMemory();
        }
    }

    // ---------------------------------------------
    protected void onPause() {
        DBGLOGLN(LogLevel.LL_Verbose, "BGActivity.onPause");

        // Pausing the GL view is the only action here; the game JNI object is not notified, since
        // processPaused does that when it is called.
        glView.onPause();

        // Pass the event up to the super
        super.onPause();
    }

    // ---------------------------------------------
    public void onRestart() {
        DBGLOGLN(LogLevel.LL_Verbose, "BGActivity.onRestart");

        super.onRestart();
    }

    // ---------------------------------------------
    protected void onResume() {
        DBGLOGLN(LogLevel.LL_Verbose, "BGActivity.onResume");
        super.onResume();
        // Immersion is reapplied on every resume, not only when focus returns.
        uiHider.setImmersionMode(0);

        glView.onResume();

        resumed = true;
        isPaused = false;

        // The renderer's resume countdown is started, set to 4, only when processPaused had marked
        // the app stopped and a surface already exists. Otherwise isStopped keeps its value.
        if ( BGOGLESRenderer.surfaceCreated && BGActivity.isStopped )
        {
            BGActivity.isStopped = false;
            BGOGLESRenderer.resumeTimer = 4;
        }

        BGOGLESRenderer.isPaused = false;
    }

    // ---------------------------------------------
    public void onStart() {
        DBGLOGLN(LogLevel.LL_Verbose, "BGActivity.onStart");

        super.onStart();
    }

    // ---------------------------------------------
    public void onStop() {
        DBGLOGLN(LogLevel.LL_Verbose, "BGActivity.onStop");

        super.onStop();
    }

    // ---------------------------------------------
    public void onTrimMemory(int level) {
        DBGLOGLN(LogLevel.LL_Verbose, "BGActivity.onTrimMemory");

        super.onTrimMemory( level );

        // Every trim level, however mild, is reported to the game as low memory.
        if (gameJNI != null) {
            gameJNI.onLowMemory();
        }
    }

    @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            final boolean bFocus = hasFocus;

            // A focus gain hides the system UI 300 ms later. A focus loss cancels any pending
            // hide, so the UI is not hidden while another window, such as a dialog, holds focus.
            if (hasFocus) {
                delayedHide(300);
            } else {
                mHideHandler.removeMessages(0);
            }

            // The flag is copied into a Runnable and queued on the GL view, so the native call
            // runs on the render thread rather than the UI thread. The null check on gameJNI
            // happens when the event runs, not when it is queued.
            class R implements Runnable {
                R(boolean hasFocus) {
                    this.hasFocus = hasFocus;
                }

                @Override
                public void run() {
                    if (gameJNI != null) {
                        gameJNI.onWindowFocusChanged(hasFocus);
                    }
                }

                boolean hasFocus;
            }

            glView.queueEvent(new R(bFocus));
        }

    // ---------------------------------------------
    public void processBackPressed()
    {
        // Back is forwarded as a native key press only once the bridge reports itself initialised;
        // otherwise the press is dropped.
        if ( BGCoreJNIBridge.inited )
        {
            BGCoreJNIBridge.key_pressed( KeyEvent.KEYCODE_BACK );
        }


    }

    // ---------------------------------------------
    public void processPaused()
    {
        // Order matters: game pause, bridge pause, application pause, then stop. Each game call is
        // skipped while gameJNI is null, and isStopped is set last so that the next onResume can
        // start the resume countdown.
        resumed = false;
        isPaused = true;

        if ( gameJNI != null )
        {
            gameJNI.onPause();
        }

        if ( BGCoreJNIBridge.inited )
        {
            BGCoreJNIBridge.pause();
        }

        if (gameJNI != null) {
            gameJNI.onApplicationPause();
        }

        if (gameJNI != null) {
            gameJNI.onStop();
        }

        BGActivity.isStopped = true;


    }

    // ---------------------------------------------
    public void setContentView(View contentView) {
        DBGLOGLN(LogLevel.LL_Verbose, "BGActivity.setContentView. contentView = " +contentView);

        // The root FrameLayout goes to the window; any other view is stacked inside it, so
        // switching views never removes earlier ones.
        if (contentView == mFrameLayout) {
            super.setContentView(contentView);
        }
        else
        {
            // Check for layout membership before attempting to sendToFront
            boolean alreadyInLayout = false;
            // A view that is already a child is neither re-added nor moved forward; only a newly
            // added view is brought to the front.
            int childCount = mFrameLayout.getChildCount();
            for(int i = 0; i < childCount; i++) {
                View curView = mFrameLayout.getChildAt(i);
                if (curView == contentView) {
                    alreadyInLayout = true;
                    break;
                }
            }

            if (!alreadyInLayout) {
                mFrameLayout.addView(contentView);
                mFrameLayout.bringChildToFront(contentView);
            }

        }

        // currentView is updated even when the view was already present in the layout.
        BGActivity.currentView = contentView;
    }

    // ---------------------------------------------
    // sets filter fields for text input
    public void setTextEntryFilter( int minLength, int maxLength )
    {
        // The bounds are stored even when no field is open; createEditText later passes them back
        // in for the next dialog.
        this.minTextLength = minLength;
        this.maxTextLength = maxLength;

        if (textEdit != null)
        {
            // Replaces all existing filters with this single length filter built from
            // maxTextLength.
            textEdit.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(this.maxTextLength) {
                        public CharSequence filter (
                                CharSequence source,
                                int start,
                                int end,
                                Spanned dest,
                                int dstart,
                                int dend
                        ) {
                            // this filter will catch new lines and carriage returns.
                            // most keyboards make this something like a "done" or "finished"
                            // action.
                            if (end > start) {
                                // Only the last inserted character is checked, and a trailing
                                // newline or carriage return is dropped. For example, inserting
                                // "ab\n" yields "ab", while "a\nb" goes on to the length filter
                                // unchanged.
                                char inputChar = source.charAt(end - 1);
                                if (inputChar == '\n' || inputChar == '\r') {
                                    return source.subSequence(start, end - 1);
                                }
                            }
                            // All other input goes to LengthFilter, which trims insertions that
                            // would push the text past maxTextLength.
                            return super.filter(source, start, end, dest, dstart, dend);
                        }
                    }
            });
        }
    }

    public void setView( BGOGLESView view, BGOGLESRenderer aRenderer )
    {
        DBGLOGLN(LogLevel.LL_Verbose, "BGActivity.setView");
        // A null view or renderer is only logged, and info.updateSize still runs in both cases.
        if ( view == null || aRenderer == null )
        {
            DBGLOGLN(LogLevel.LL_Error, "** ERROR: BGActivity.setView must receive a valid view and render instance.");
        }
        else
        {
            glView = view;
            renderer = aRenderer;

            view.setRenderer( renderer );

            // Added through the overridden setContentView, so the GL view joins mFrameLayout and
            // becomes currentView.
            setContentView( glView );
        }

        info.updateSize();
    }

    // ---------------------------------------------
    public void showKeyboard(int maxTextLength, int aInputType, int password, String aPrompt, String aDefaultText, String returnStr, int aWidth, int aHeight) {
        // Creates the field and stores its dialog in textDialog, which is then shown straight
        // away.
        createEditText( maxTextLength, aInputType, aPrompt, aDefaultText, returnStr, aWidth, aHeight);
        textDialog.show();
        // Requests the soft keyboard once the dialog's window exists, which requires show() to
        // have run first.
        textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Simulates a tap on the field and moves the cursor to the end of the text
        class RC implements Runnable {
            RC(EditText edit, Dialog bg) {
                this.edit = edit;
                this.bg = bg;
            }
            public void run() {
                try {
                    edit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    edit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    edit.setSelection(edit.length());
                } catch (Exception e) {
                }
            }
            EditText edit;
            Dialog bg;
        }


        // After 200 ms, a synthetic down and up touch at (0,0) focuses the field, and the cursor
        // then moves to the end. The Runnable holds its own references, so hideKeyboard setting
        // textEdit to null does not affect it, and any exception it hits is ignored.
        new Handler().postDelayed(new RC(textEdit, textDialog), 200);
    }

    // ---------------------------------------------
    public void showPicker( String aPrompt, String[] items, int defaultIndex, int maxNumLength, int inputType)
    {

        // Builds the picker and stores its dialog in textDialog, shared with the keyboard path.
        // The picker value is read only when hidePicker runs from OK or cancel.
        createPicker( aPrompt, items, defaultIndex, maxNumLength, inputType);
        textDialog.show();
        // As in showKeyboard, the input mode is set after show() because the dialog's window must
        // already exist.
        textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        class RC implements Runnable {
            RC(NumberPicker m_rcPicker, Dialog m_rcBox) {
                this.m_rcPicker = m_rcPicker;
                this.m_rcBox = m_rcBox;
            }
            public void run() {

            }
            NumberPicker m_rcPicker;
            Dialog m_rcBox;
        }

        new Handler().postDelayed(new RC(m_picker, textDialog), 200);
    }
}

// ---------------------------------------------------------------------------
// End of File
// ---------------------------------------------------------------------------

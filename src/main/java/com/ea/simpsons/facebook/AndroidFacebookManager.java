/*
 * Connects the native game layer to the Facebook Android SDK. Static i-prefixed entry points
 * forward to a lazily created singleton. The singleton reads the SDK's current access token for
 * state queries and posts login, logout, reauthorization, Graph API queries and game-request
 * dialogs onto the activity's UI thread. Results come back later through SDK callbacks, which
 * report to native code through ScorpioJNI completion methods. onCreate registers the login
 * callback and creates the token tracker that reports logouts, and activity results have to be
 * forwarded through iOnActivityResult for any callback to fire. m_pFacebookLoginType records which
 * flow is pending, so the single login callback can answer the matching native method.
 */
package com.ea.simpsons.facebook;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.solrorex.android.app.BGActivity;
import com.solrorex.android.app.BGActivity.LogLevel;
import com.ea.game.simpsons4_na.SimpsonsApplication;
import com.ea.simpsons.ScorpioJNI;
import com.ea.simpsons.ScorpioJavaUtils;
import com.ea.simpsons.SimpsonsActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.solrorex.android.app.BGActivity.DBGLOGLN;
import static com.solrorex.android.app.BGActivity.LogLevel.LL_Debug;
import static com.solrorex.android.app.BGActivity.LogLevel.LL_Error;
import static com.solrorex.android.app.BGActivity.LogLevel.LL_Info;
import static com.solrorex.android.app.BGActivity.LogLevel.LL_Warn;

/**
 * There is one instance, held in s_pInstance and reached through getInstance(), so the callback
 * manager, pending login type and token tracker are shared by every native call and every SDK
 * callback.
 */
public class AndroidFacebookManager
{
    /**
     * Set on the first getInstance() call and never reset here, so the objects it owns live as
     * long as the class stays loaded.
     */
    private	static AndroidFacebookManager s_pInstance;

    /**
     * Login and data-access reauthorization both report through the same LoginManager callback, so
     * this value tells that callback which native completion method to call.
     */
    enum FacebookLoginType
    {
        FACEBOOK_LOGIN_TYPE_LOGIN,
        FACEBOOK_LOGIN_TYPE_REAUTH_DATA_ACCESS
    };

    /**
     * Created in the constructor and shared by the login callback and every game-request dialog.
     * It only dispatches results that onActivityResult passes to it.
     */
    private CallbackManager m_pCallbackManager;
    /**
     * Written on the UI thread just before each login or reauthorization request and read by the
     * login callback. It stays null until one of those flows has been started.
     */
    private FacebookLoginType m_pFacebookLoginType;
    /**
     * Stays null until the task posted by onCreate runs on the UI thread, and onDestroy stops it.
     */
    private AccessTokenTracker m_pAccessTokenTracker;

    /**
     * Private, so new instances come only through getInstance().
     */
    private		AndroidFacebookManager()
    {
        m_pCallbackManager = CallbackManager.Factory.create();

        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Debug, "FACEBOOK -- Java-side FacebookManager is being created...");

        // Debug builds: log the signing key hash and whether the Facebook App is installed.
        if( ScorpioJavaUtils.isDebugBuild() )
        {
            // Both helpers check the debug flag again themselves, and in another build they log an
            // error and return without doing anything.
            utilPrintKeyHash();
            utilCheckForFBApp();
        }

        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Debug, "FACEBOOK -- Java-side FacebookManager is created");
    }

    ////////////////////////////////////////////////////////////////////////////
    // Accessors
    ////////////////////////////////////////////////////////////////////////////

    public static AndroidFacebookManager getInstance()
    {
        // The first call from either Java or native code builds the instance and logs the SDK
        // version. Later calls return the same object.
        if( s_pInstance == null )
        {
            s_pInstance = new AndroidFacebookManager();
            BGActivity.DBGLOGLN(LL_Info, "Facebook SDK version " + FacebookSdk.getSdkVersion());
        }
        return s_pInstance;
    }

    private void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // The SDK matches the request code against the callbacks registered on this manager.
        // Without this forwarding, login and game-request results never reach those callbacks.
        m_pCallbackManager.onActivityResult( requestCode, resultCode, data );
    }

    private void onDestroy()
    {
        // Assumes onCreate has already created the tracker, and stops its token change
        // notifications.
        m_pAccessTokenTracker.stopTracking();
    }

    private FacebookLoginType getFacebookLoginType()
    {
        return m_pFacebookLoginType;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Functions for the native layer
    ////////////////////////////////////////////////////////////////////////////

    public static void iOnActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Each static wrapper gives native code a fixed entry point and runs the actual work on
        // the shared instance.
        AndroidFacebookManager.getInstance().onActivityResult( requestCode, resultCode, data );
    }

    public static void iOnDestory()
    {
        AndroidFacebookManager.getInstance().onDestroy();
    }

    /**
     * Login state is not stored separately. It is the same check as iIsTokenValid.
     */
    public static boolean iIsLoggedIn()
    {
        return AndroidFacebookManager.getInstance().isLoggedIn();
    }

    public static void iLogin()
    {
        BGActivity.DBGLOGLN(LL_Info, "FACEBOOK -- iLogin() is called");
        AndroidFacebookManager.getInstance().login();
    }

    public static void iLogout()
    {
        BGActivity.DBGLOGLN(LL_Info, "FACEBOOK -- iLogout() is called");
        AndroidFacebookManager.getInstance().logout();
    }

    public static void iPopulateFriendDetails()
    {
        AndroidFacebookManager.getInstance().populateFriendDetails();
    }

    public static void iPopulateUserDetails()
    {
        AndroidFacebookManager.getInstance().populateUserDetails();
    }

    public static boolean iIsTokenValid()
    {
        return AndroidFacebookManager.getInstance().isTokenValid();
    }

    public static boolean iIsDataAccessExpired()
    {
        return AndroidFacebookManager.getInstance().isDataAccessExpired();
    }

    public static void iReauthorizeDataAccess()
    {
        AndroidFacebookManager.getInstance().reauthorizeDataAccess();
    }

    public static String iGetAccessToken()
    {
        return AndroidFacebookManager.getInstance().getAccessToken();
    }

    /**
     * A null facebookUserID opens a dialog filtered to people who do not use the app instead of
     * sending to one user. See sendRequest.
     */
    public static void iSendRequest(String facebookUserID, String title, String message )
    {
        BGActivity.DBGLOGLN(LL_Info, "FACEBOOK -- iSendFriendRequest(" + facebookUserID + ", " + title + ", " + message + ") is called");
        AndroidFacebookManager.getInstance().sendRequest( facebookUserID, title, message );
    }

    ////////////////////////////////////////////////////////////////////////////
    // AndroidFacebookManager member functions
    ////////////////////////////////////////////////////////////////////////////

    private boolean isDataAccessExpired()
    {
        // With no token this returns false, so a missing token counts as data access not expired.
        return hasToken() ? AccessToken.getCurrentAccessToken().isDataAccessExpired() : false;
    }

    private boolean isLoggedIn()
    {
        // No login flag is kept. Being logged in means the SDK's current token exists and has not
        // expired.
        return isTokenValid();
    }

    private boolean isTokenValid()
    {
        // A token that exists but has expired counts as not logged in. In that case login() starts
        // a new flow instead of reporting success straight away.
        return hasToken() && !AccessToken.getCurrentAccessToken().isExpired();
    }

    private boolean hasToken()
    {
        // Reads the SDK's current token on every call, so the answer follows changes made by the
        // login callback and by logout.
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * When already logged in, this reports success at once on the calling thread. Otherwise the
     * result arrives later through the login callback registered in onCreate.
     */
    private void		login()
    {
        BGActivity.DBGLOGLN(LogLevel.LL_Warn, "FACEBOOK -- Login called");

        if( !isLoggedIn() )
        {
            SimpsonsActivity.getInstance().runOnUiThread(
                    new Runnable()
                    {
                        public void run()
                        {
                        // Set before the request is made, so that the shared callback answers
                        // through FacebookManagerLoginComplete and not through the reauthorization
                        // completion.
                        m_pFacebookLoginType = FacebookLoginType.FACEBOOK_LOGIN_TYPE_LOGIN;
                        // Forces the browser-based login flow through the SDK's LoginBehavior
                        // setting.
                        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
                        // The user_friends permission is what the /me/friends query in
                        // populateFriendDetails relies on.
                        LoginManager.getInstance().logInWithReadPermissions(SimpsonsActivity.getInstance(), Arrays.asList("public_profile", "user_friends"));
                        }
                    });
        }
        else
        {
            BGActivity.DBGLOGLN(LL_Info, "FACEBOOK -- Already logged-in, so skipping to Complete");

            if( ScorpioJavaUtils.isDebugBuild() )
            {
                BGActivity.DBGLOGLN(LL_Debug, "FACEBOOK -- login --> accessToken: " + AccessToken.getCurrentAccessToken());
            }

            // Here the completion runs synchronously on the caller's thread, unlike the callback
            // path.
            ScorpioJNI.FacebookManagerLoginComplete(true);
        }
    }

    /**
     * When there is no valid token this does nothing, and no logout completion is reported.
     * Otherwise the SDK clears the token, and the access token tracker sees the change from a
     * token to none and calls logoutComplete.
     */
    private void		logout()
    {
        BGActivity.DBGLOGLN(LL_Info, "Facebook logout");

        if( isLoggedIn() )
        {
            SimpsonsActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    LoginManager.getInstance().logOut();
                }});
        }
    }

    /**
     * Called only by the access token tracker, when the current token changes from present to
     * null.
     */
    private void		logoutComplete()
    {
        ScorpioJNI.FacebookManagerLogoutComplete();
    }

    /**
     * Unlike login, this runs without checking login state. The shared login callback then reports
     * through FacebookManagerReauthorizeDataAccessComplete, because the pending type is set to the
     * reauthorization value first.
     */
    private void reauthorizeDataAccess()
    {
        SimpsonsActivity.getInstance().runOnUiThread(
                new Runnable()
                {
                    public void run()
                    {
                        m_pFacebookLoginType = FacebookLoginType.FACEBOOK_LOGIN_TYPE_REAUTH_DATA_ACCESS;
                        LoginManager.getInstance().reauthorizeDataAccess(SimpsonsActivity.getInstance());
                    }
                });
    }

    private String getAccessToken()
    {
        // Gives an empty string instead of null when there is no token, so native code always
        // receives a string.
        return hasToken() ? AccessToken.getCurrentAccessToken().getToken() : "";
    }

    /**
     * When not logged in this does nothing and native code gets no completion call. Otherwise the
     * request is built and sent from the UI thread.
     */
    private void		populateUserDetails()
    {
        if( isLoggedIn() )
        {
            SimpsonsActivity.getInstance().runOnUiThread( new Runnable()
                {
                public void run()
                {
                Bundle params = new Bundle();
                // Asks for id, full name, first name, install flag and a square picture. The
                // picture URL comes back nested under picture.data.url.
                params.putString("fields", "id,name,first_name,installed,picture.type(square)");
                GraphRequest graphRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(), "/me", params, HttpMethod.GET,
                new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response)
                {
                    // An error object whose code is 0 is treated as success, the same as no error
                    // at all.
                    if( response.getError() == null || response.getError().getErrorCode() == 0 )
                    {
                        JSONObject pJSONObj = response.getJSONObject();

                        try
                        {
                            // org.json getString throws JSONException for a missing key, so a
                            // response without id, name or first_name ends in the failure result.
                            String strID = pJSONObj.getString("id");
                            String strName = pJSONObj.getString("name");
                            String strFirstName = pJSONObj.getString("first_name");
                            String strPictureURL = "";
                            JSONObject pDataInfoObj = null;
                            // getJSONObject also throws when picture or data is missing, so a
                            // profile without a picture URL reports failure instead of sending an
                            // empty URL.
                            JSONObject pPictureInfoObj = pJSONObj.getJSONObject("picture");
                            if( pPictureInfoObj != null ) pDataInfoObj = pPictureInfoObj.getJSONObject("data");
                            if( pDataInfoObj != null ) strPictureURL = pDataInfoObj.getString("url");

                            DBGLOGLN(LL_Warn, "FACEBOOK -- Calling FacebookManagerPopulateUserDetailsComplete(true)");
                            // For example, a response holding id, name, first_name and
                            // picture.data.url passes those four strings in that order with true.
                            ScorpioJNI.FacebookManagerPopulateUserDetailsComplete(true, strID, strName, strFirstName, strPictureURL);
                        }
                        catch( JSONException e )
                        {
                            DBGLOGLN(LL_Error, "FACEBOOK -- Calling FacebookManagerPopulateUserDetailsComplete(false)");

                            DBGLOGLN(LL_Error, "JSONException getting user details. pJSONObj = " + (pJSONObj != null ? pJSONObj.toString() : "null"));
                            e.printStackTrace();

                            // The failure call passes four empty strings so it uses the same
                            // native signature as success.
                            ScorpioJNI.FacebookManagerPopulateUserDetailsComplete(false, "", "", "", "");
                        }
                    }
                    else
                    {
                        DBGLOGLN(LL_Error, "FACEBOOK -- ERROR -- populateUserDetails --> [" + response.getError().getErrorCode() + "] " + response.getError().getErrorMessage());
                        DBGLOGLN(LL_Warn, "FACEBOOK -- Calling FacebookManagerPopulateUserDetailsComplete(false)");
                        ScorpioJNI.FacebookManagerPopulateUserDetailsComplete(false, "", "", "", "");
                    }
                }
            });
            // Sends the request asynchronously. onCompleted runs once the response arrives, not
            // before this call returns.
            GraphRequest.executeBatchAsync(graphRequest);
            }
        });
        }
    }

    /**
     * Adds friends to the native side one at a time through AddFriend and then signals completion
     * once. When not logged in, nothing is sent and no completion is reported.
     */
    private void populateFriendDetails()
    {
        if( isLoggedIn() )
        {
            SimpsonsActivity.getInstance().runOnUiThread( new Runnable()
            {
                public void run()
                {
                Bundle params = new Bundle();
                params.putString("fields", "id,name,first_name,installed,picture.type(square)");
                GraphRequest graphRequest = new GraphRequest(
                    AccessToken.getCurrentAccessToken(), "/me/friends", params, HttpMethod.GET,
                    new GraphRequest.Callback()
                    {
                        @Override
                        public void onCompleted(GraphResponse response)
                        {
                            if( response.getError() == null || response.getError().getErrorCode() == 0 )
                            {
                                JSONObject pJSONObj = response.getJSONObject();
                                try
                                {
                                    // Friends are listed under the data array. A response without
                                    // it fails the whole call with false before any friend is
                                    // added.
                                    JSONArray friendList = pJSONObj.getJSONArray("data");
                                    int nListLength = friendList.length();
                                    DBGLOGLN(LL_Warn, "FACEBOOK -- got list with " + nListLength + " friends");

                                    JSONObject pUserInfoObj;
                                    String strID;
                                    String strName;
                                    String strFirstName;
                                    String strPictureURL;
                                    boolean bInstalled;

                                    // Each entry has its own try, so a malformed friend is
                                    // skipped, the rest still reach native code, and completion
                                    // still reports true.
                                    for(int i = 0; i < nListLength; ++i)
                                    {
                                        try
                                        {
                                            pUserInfoObj = friendList.getJSONObject(i);
                                            // Reset for every entry so that values from the
                                            // previous friend cannot carry over. strFirstName is
                                            // always assigned below.
                                            strID = "";
                                            strName = "";
                                            strPictureURL = "";

                                            JSONObject pPictureInfoObj = null;
                                            JSONObject pDataInfoObj = null;

                                            // Here missing id or name is allowed: the has() checks
                                            // leave it as an empty string, unlike
                                            // populateUserDetails, which fails.
                                            if( pUserInfoObj.has("id"       ) ) strID = pUserInfoObj.getString("id");
                                            if( pUserInfoObj.has("name"     ) ) strName = pUserInfoObj.getString("name");
                                            // Falls back to the full name when no first name is given
                                            strFirstName = pUserInfoObj.has("first_name") ? pUserInfoObj.getString("first_name") : strName;

                                            if( pUserInfoObj.has("picture"  ) ) pPictureInfoObj = pUserInfoObj.getJSONObject("picture");
                                            // A picture object without data, or data without url,
                                            // still throws, and that friend is skipped.
                                            if( pPictureInfoObj != null ) pDataInfoObj = pPictureInfoObj.getJSONObject("data");
                                            if( pDataInfoObj    != null ) strPictureURL = pDataInfoObj.getString("url");

                                            // For example, a missing installed key gives false,
                                            // and installed set to true gives true.
                                            bInstalled = pUserInfoObj.has("installed") && pUserInfoObj.getBoolean("installed");

                                            DBGLOGLN(LL_Warn, "FACEBOOK -- Calling FacebookManagerPopulateFriendDetailsAddFriend(...)");
                                            ScorpioJNI.FacebookManagerPopulateFriendDetailsAddFriend(strID, strName, strFirstName, strPictureURL, bInstalled);
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Reports true even when the list was empty or some entries
                                    // were skipped, because only a missing data array takes the
                                    // false path.
                                    DBGLOGLN(LL_Warn, "FACEBOOK -- Calling FacebookManagerPopulateFriendDetailsComplete(true)");
                                    ScorpioJNI.FacebookManagerPopulateFriendDetailsComplete(true);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    DBGLOGLN(LL_Warn, "FACEBOOK -- Calling FacebookManagerPopulateFriendDetailsComplete(false)");
                                    ScorpioJNI.FacebookManagerPopulateFriendDetailsComplete(false);
                                }
                            }
                            else
                            {
                                DBGLOGLN(LL_Error, "FACEBOOK -- ERROR -- populateFriendDetails --> [" + response.getError().getErrorCode() + "] " + response.getError().getErrorMessage());
                                DBGLOGLN(LL_Warn, "FACEBOOK -- Calling FacebookManagerPopulateFriendDetailsComplete(false)");
                                ScorpioJNI.FacebookManagerPopulateFriendDetailsComplete(false);
                            }
                        }
                    });
                GraphRequest.executeBatchAsync(graphRequest);
                }
            });
        }
    }

    /**
     * When not logged in this does nothing. A non-null id addresses the request to that one user.
     * A null id opens the dialog with the APP_NON_USERS filter so the player picks recipients.
     */
    private void sendRequest( final String facebookUserID, final String title, final String message )
    {
        DBGLOGLN(LL_Warn, "FACEBOOK - sendRequest => called" );
        if( isLoggedIn() )
        {
            SimpsonsActivity.getInstance().runOnUiThread( new Runnable()
            {
                public void run()
                {
                    GameRequestContent gameRequestContent;
                    if( facebookUserID != null )
                    {
                        gameRequestContent = new GameRequestContent.Builder()
                            .setTitle( title )
                            .setMessage( message )
                            .setTo( facebookUserID )
                            .build();
                    }
                    else
                    {
                        gameRequestContent = new GameRequestContent.Builder()
                            .setTitle( title )
                            .setMessage( message )
                            .setFilters( GameRequestContent.Filters.APP_NON_USERS )
                            .build();
                    }
                    GameRequestDialog requestDialog = new GameRequestDialog ( SimpsonsActivity.getInstance() );
                    // When the dialog cannot show this content, only a warning is logged and
                    // native code gets no completion.
                    if( requestDialog.canShow( gameRequestContent ) )
                    {
                        // Registered on the shared callback manager, so the dialog's result
                        // reaches these methods through onActivityResult.
                        requestDialog.registerCallback( m_pCallbackManager,
                            new FacebookCallback<GameRequestDialog.Result>()
                            {
                                @Override
                                public void onSuccess( GameRequestDialog.Result result )
                                {
                                    DBGLOGLN(LL_Warn, "FACEBOOK - sendRequest => OnSuccess-- Calling FacebookManagerSendRequestComplete(true)");
                                    ScorpioJNI.FacebookManagerSendRequestComplete(true);
                                }

                                @Override
                                public void onCancel()
                                {
                                    DBGLOGLN(LL_Warn, "FACEBOOK - sendRequest => OnCancel -- Calling FacebookManagerSendRequestComplete(true)");
                                    // Cancelling is reported to native code as true, the same as
                                    // success. Only onError reports false.
                                    ScorpioJNI.FacebookManagerSendRequestComplete(true);
                                }

                                @Override
                                public void onError( FacebookException error )
                                {
                                    DBGLOGLN(LL_Warn, "FACEBOOK - sendRequest => onError -- Calling FacebookManagerSendRequestComplete(false)");
                                    ScorpioJNI.FacebookManagerSendRequestComplete(false);
                                }
                            });
                        requestDialog.show( gameRequestContent );
                    }
                    else
                        DBGLOGLN(LL_Warn, "FACEBOOK - can't show gameRequestContent" );
                }
            });
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Initialize & utils
    ////////////////////////////////////////////////////////////////////////////

    public void onCreate()
    {
        // Posts two UI-thread tasks in order: first the login callback, then the token tracker.
        // Login, reauthorization and logout results can only be reported once both have run.
        SimpsonsActivity.getInstance().runOnUiThread(new Runnable()
        {
            public void run()
            {
            LoginManager.getInstance().registerCallback( m_pCallbackManager,
                    new FacebookCallback<LoginResult>()
                    {
                        @Override
                        public void onCancel()
                        {
                            // Uses the pending type set by login() or reauthorizeDataAccess() to
                            // send the cancel to the matching native completion.
                            FacebookLoginType type = AndroidFacebookManager.getInstance().getFacebookLoginType();

                            switch( type )
                            {
                                case FACEBOOK_LOGIN_TYPE_LOGIN:
                                    {
                                        DBGLOGLN(LL_Info, "Facebook login cancelled");
                                        ScorpioJNI.FacebookManagerLoginComplete(false);
                                    }
                                    break;

                                case FACEBOOK_LOGIN_TYPE_REAUTH_DATA_ACCESS:
                                    {
                                        DBGLOGLN(LL_Info, "Facebook data access reauth cancelled");
                                        ScorpioJNI.FacebookManagerReauthorizeDataAccessComplete(false);
                                    }
                                    break;

                                default:
                                    {
                                        DBGLOGLN(LL_Info, "Unknown Facebook login type");
                                    }
                                    break;
                            }
                        }

                        @Override
                        public void onError( FacebookException error )
                        {
                            // Same routing as onCancel. The error text is logged, and native code
                            // only gets false.
                            FacebookLoginType type = AndroidFacebookManager.getInstance().getFacebookLoginType();

                            switch (type)
                            {
                                case FACEBOOK_LOGIN_TYPE_LOGIN:
                                    {
                                        DBGLOGLN(LL_Info, "Facebook login failed: " + error.toString());
                                        ScorpioJNI.FacebookManagerLoginComplete(false);
                                    }
                                    break;

                                case FACEBOOK_LOGIN_TYPE_REAUTH_DATA_ACCESS:
                                    {
                                        DBGLOGLN(LL_Info, "Facebook data access reauth failed: " + error.toString());
                                        ScorpioJNI.FacebookManagerReauthorizeDataAccessComplete(false);
                                    }
                                    break;

                                default:
                                    {
                                        DBGLOGLN(LL_Info, "Unknown Facebook login type");
                                    }
                                    break;
                            }
                        }

                        @Override
                        public void onSuccess(LoginResult loginResult)
                        {
                            FacebookLoginType type = AndroidFacebookManager.getInstance().getFacebookLoginType();

                            switch (type)
                            {
                                case FACEBOOK_LOGIN_TYPE_LOGIN:
                                    {
                                        DBGLOGLN(LL_Info, "Facebook login success");

                                        //Save the access token
                                        AccessToken pAccessToken = loginResult.getAccessToken();

                                        // Stores the token as the SDK's current one, so hasToken
                                        // and isTokenValid see it as soon as this callback
                                        // returns.
                                        AccessToken.setCurrentAccessToken(pAccessToken);
                                        ScorpioJNI.FacebookManagerLoginComplete(true);
                                    }
                                    break;

                                case FACEBOOK_LOGIN_TYPE_REAUTH_DATA_ACCESS:
                                    {
                                        DBGLOGLN(LL_Info, "Facebook data access reauth success");
                                        // A reauthorization success does not store the result's
                                        // token here, and only the boolean is passed to native
                                        // code.
                                        ScorpioJNI.FacebookManagerReauthorizeDataAccessComplete(true);
                                    }
                                    break;

                                default:
                                    {
                                        DBGLOGLN(LL_Info, "Unknown Facebook login type");
                                    }
                                    break;
                            }
                        }
                    });
            }
        });

        SimpsonsActivity.getInstance().runOnUiThread(new Runnable()
        {
            public void run()
            {
            // The tracker is created on the UI thread and listens for changes to the SDK's current
            // token until onDestroy stops it.
            m_pAccessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
                {
                    DBGLOGLN(LL_Info, "FACEBOOK - onCurrentAccessTokenChanged");
                    
                    // An expired new token causes a logout. The SDK then changes the token from
                    // that expired one to null, which takes the second branch and reports logout
                    // complete.
                    if( (currentAccessToken != null) && currentAccessToken.isExpired() )
                    {
                        LoginManager.getInstance().logOut();
                    }
                    else if( oldAccessToken != null && currentAccessToken == null )
                    {
                        AndroidFacebookManager.getInstance().logoutComplete();
                    }
                }
            };
            }
        });
    }

    /**
     * Debug-only diagnostic that only logs. The result is not returned or stored.
     */
    private void utilCheckForFBApp()
    {
        if( !ScorpioJavaUtils.isDebugBuild() )
        {
            DBGLOGLN(LL_Error, "FACEBOOK -- ERROR -- utilCheckForFBApp called in Production build");
            return;
        }

        if( SimpsonsApplication.getInstance() == null )
        {
            DBGLOGLN(LL_Error, "FACEBOOK -- ERROR -- utilCheckForFBApp called but cannot determine our App's Instance");
            return;
        }

        DBGLOGLN(LL_Debug, "FACEBOOK -- Check if Facebook App is installed");

        boolean bInstalled = false;
        try
        {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // bInstalled false.
            SimpsonsApplication.getInstance().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            bInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e) {}

        if( bInstalled ) DBGLOGLN(LL_Warn, "FACEBOOK -- Facebook App is installed");
        else DBGLOGLN(LL_Warn, "FACEBOOK -- Facebook App is not installed");
    }

    ///////
    // Logs the key hash of each of the package's signing certificates
    //
    private void utilPrintKeyHash()
    {
        // Same debug-only guard as utilCheckForFBApp: in other builds it logs an error and
        // returns.
        if( !ScorpioJavaUtils.isDebugBuild() )
        {
            DBGLOGLN(LL_Error, "FACEBOOK -- ERROR utilPrintKeyHash in Production build");
            return;
        }

        if( SimpsonsApplication.getInstance() != null )
        {
            String packageName = SimpsonsApplication.getInstance().getPackageName();

            DBGLOGLN(LL_Debug, "FACEBOOK -- Print out KeyHash" );

            try
            {
                // The GET_SIGNATURES flag makes the package info carry the signing certificates in
                // info.signatures.
                PackageInfo info = SimpsonsApplication.getInstance().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

                for( Signature signature : info.signatures )
                {
                    // A new digest for each certificate keeps the hashes separate. The Base64
                    // DEFAULT flag adds a trailing newline to each logged hash.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update( signature.toByteArray() );
                    DBGLOGLN(LL_Warn, "Packages KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT) );
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // A failure is only printed, so nothing is logged as a key hash and the
                // constructor continues.
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
        }
        else
            DBGLOGLN(LL_Error, "FACEBOOK -- ERROR utilPrintKeyHash cant determine PackageName");
    }
}

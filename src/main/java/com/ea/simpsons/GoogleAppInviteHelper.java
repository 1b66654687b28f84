/*
 * Opens the Google App Invites dialog from SimpsonsActivity and keeps that activity's
 * busy-with-invites flag set while the dialog is shown. sendInvite sets the flag and checks Google
 * Play services. From there it starts either the Play services resolution flow or the invite
 * activity, each for a result under its own request code. The activity must forward results to
 * onActivityResult, which clears the flag for either code. onCreate, onDestroy and
 * interruptAndCancelInviteDialog have empty bodies.
 */
package com.ea.simpsons;

import static com.solrorex.android.app.BGActivity.LogLevel.LL_Error;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.solrorex.android.app.BGActivity;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleAppInviteHelper
{
    public void onCreate(Activity activity, Bundle savedInstanceState)      { }
    public void onDestroy()                                                 { }
    
    /**
     * These two codes tell the flows apart in onActivityResult; any other request that reaches it
     * with the same code would also clear the busy flag.
     */
    private static final int REQUEST_CODE_INVITE = 3590;
    private static final int REQUEST_CODE_UPDATE_GOOGLE_PLAY = 3591;
    
    public void interruptAndCancelInviteDialog(SimpsonsActivity simpsonsActivity)
    {
       // TODO: If there IS anyway to interrupt the google app invites, implement it here!
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data, SimpsonsActivity simpsonsActivity)
    {
        // resultCode and data are ignored, so the flag is cleared whether the invite was sent,
        // cancelled or failed.
        if (requestCode == REQUEST_CODE_INVITE)
        {
            // just set it to false for now
            // would be nice if there was a way to detect if the user ACTUALLY sent a message...
            // but if there is... it is difficult to find in the google documentation            
            simpsonsActivity.setIsBusyWithGoogleInvites(false);    
        }
        else if (requestCode == REQUEST_CODE_UPDATE_GOOGLE_PLAY )
        {
            simpsonsActivity.setIsBusyWithGoogleInvites(false);        
        }
    } 
    
    public void sendInvite(SimpsonsActivity simpsonsActivity, String title, String message, String packageName)
    {
        // A null activity only logs; no flag is set and nothing is launched.
        if (simpsonsActivity == null)
        {
            BGActivity.DBGLOGLN(LL_Error, "GoogleAppInviteHelper -- ERROR -- No Simpsons Activity");            
        }
        else
        {
            // The flag is cleared only by onActivityResult, so it stays set on any path below that
            // launches nothing, such as an error that cannot be resolved, a null intent or a
            // caught exception.
            simpsonsActivity.setIsBusyWithGoogleInvites(true);
        
            // Check that Google Play services is available
            int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(simpsonsActivity);
            // Any status other than SUCCESS takes the error path, and no invite is sent in this
            // call even if the user later resolves the problem.
            if (playServicesStatus != ConnectionResult.SUCCESS)
            {
                String playServicesErrorString = GoogleApiAvailability.getInstance().getErrorString(playServicesStatus);
                BGActivity.DBGLOGLN(LL_Error, "GoogleAppInviteHelper -- ERROR -- Google Play Services not available -- \"" + playServicesErrorString + "\"");
                
                // Show a dialog to update Google Play Services of this error?
                if (GoogleApiAvailability.getInstance().isUserResolvableError(playServicesStatus) == true)
                {
                    BGActivity.DBGLOGLN(LL_Error, "GoogleAppInviteHelper -- ERROR -- Activating Google Play Services error dialog");
                    
                    try
                    {
                        // Starts the resolution PendingIntent's sender for a result under
                        // REQUEST_CODE_UPDATE_GOOGLE_PLAY, so finishing that flow only clears the
                        // busy flag; it does not send the invite.
                        simpsonsActivity.startIntentSenderForResult(GoogleApiAvailability.getInstance().getErrorResolutionPendingIntent(simpsonsActivity, playServicesStatus, REQUEST_CODE_UPDATE_GOOGLE_PLAY).getIntentSender(), REQUEST_CODE_UPDATE_GOOGLE_PLAY, new Intent(), 0, 0, 0);                    
                    }
                    catch(IntentSender.SendIntentException sie)
                    {
                        BGActivity.DBGLOGLN(LL_Error, "GoogleAppInviteHelper -- ERROR -- Cannot show Google Play Services error dialog");
                        sie.printStackTrace();
                    }            
                }      
                else
                {
                    BGActivity.DBGLOGLN(LL_Error, "GoogleAppInviteHelper -- ERROR -- Google Play Services error \"" + playServicesErrorString + "\" does not require user dialog");
                }
            }
            else    // Everything APPEARS ok
            {
                String otherPlatformsAppId = "";
                
                // Only an exact match with this package name selects the first client id; every
                // other package gets the second one.
                if (packageName.equals("com.ea.game.simpsons4_na") == true)
                {
                    otherPlatformsAppId = "YOUR_NA_CLIENT_ID.apps.googleusercontent.com";
                }
                else
                {
                    otherPlatformsAppId = "YOUR_CLIENT_ID.apps.googleusercontent.com";
                }
                // The chosen client id is passed as the iOS target project, so the invite can also
                // reach users on that platform.
                Intent inviteIntent = new AppInviteInvitation.IntentBuilder(title).setMessage(message).setOtherPlatformsTargetApplication(AppInviteInvitation.IntentBuilder.PlatformMode.PROJECT_PLATFORM_IOS, otherPlatformsAppId).build();
                
                if (inviteIntent == null)
                {
                    BGActivity.DBGLOGLN(LL_Error, "GoogleAppInviteHelper -- ERROR -- Could not build AppInvite Intent");                    
                }
                else
                {
                    try
                    {
                        // The outcome comes back through onActivityResult with
                        // REQUEST_CODE_INVITE.
                        simpsonsActivity.startActivityForResult(inviteIntent, REQUEST_CODE_INVITE);
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        BGActivity.DBGLOGLN(LL_Error, "GoogleAppInviteHelper -- ERROR -- Could run AppInvite Intent");
                        anfe.printStackTrace();
                    }     
                }
            } 
        }
    }
}

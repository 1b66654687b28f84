// Stand-in for the sign-in service's game request dialog (a sign-in service, not served): show
// starts the request screen (action com.facebook.GAME_REQUEST) for a result on the activity, with
// the content's extras; a run answers it as the screen would, and the answer reaches the
// registered callback only through CallbackManager.onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog
{
    private static final int REQUEST_CODE = 0xface + 4;

    private final Activity activity;

    public GameRequestDialog(Activity activity)
    {
        this.activity = activity;
    }

    public boolean canShow(GameRequestContent content)
    {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback)
    {
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Result());
    }

    public void show(GameRequestContent content)
    {
        activity.startActivityForResult(new Intent("com.facebook.GAME_REQUEST").putExtras(content.getExtras()), REQUEST_CODE);
    }

    public static final class Result
    {
        private Result()
        {
        }
    }
}

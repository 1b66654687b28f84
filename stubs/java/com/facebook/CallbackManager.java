// Stand-in for the sign-in service's callback manager (a sign-in service, not served): the login
// and request screens answer the activity, and only the result handed to onActivityResult reaches
// the callback registered for that screen's request code. A result's "error" extra (a message)
// means an error, RESULT_OK a success, anything else a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class CallbackManager
{
    private final Map<Integer, BiConsumer<Integer, Intent>> callbacks = new HashMap<>();

    private CallbackManager()
    {
    }

    public static class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }

    /** Used by LoginManager and GameRequestDialog: success builds its result from the answer. */
    public <R> void registerCallback(int requestCode, FacebookCallback<R> callback, Function<Intent, R> success)
    {
        callbacks.put(requestCode, (resultCode, data) ->
        {
            String error = data != null ? data.getStringExtra("error") : null;
            if (error != null)
            {
                callback.onError(new FacebookException(error));
            }
            else if (resultCode == Activity.RESULT_OK)
            {
                callback.onSuccess(success.apply(data));
            }
            else
            {
                callback.onCancel();
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        BiConsumer<Integer, Intent> callback = callbacks.get(requestCode);
        if (callback == null)
        {
            return false;
        }
        callback.accept(resultCode, data);
        return true;
    }
}

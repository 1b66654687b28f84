package com.ea.simpsons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: checks the storage and copies the packaged assets, then opens the game screen,
 * or shows the storage error.
 */
public class SimpsonsSplashScreen extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int result = SimpsonsActivity.doCopySetup(this);
        if (result == SimpsonsActivity.STORAGE_OK)
        {
            SimpsonsActivity.copyInitAssetsCore();
            onErrorDismiss();
        }
        else
        {
            ScorpioJavaUtils.displayStorageError(this, result);
        }
    }

    public void onErrorDismiss()
    {
        startActivity(new Intent(this, SimpsonsActivity.class));
        finish();
    }
}

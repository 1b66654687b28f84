// Stand-in for the maker's push receiver (not served): hands each push intent to the job service
// that the subclass names.
package com.ea.nimble.pushtng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ea.eadp.pushnotification.forwarding.GcmIntentService;

public abstract class NimblePushTNGBroadcastReceiver extends BroadcastReceiver
{
    protected abstract String getIntentServiceName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        GcmIntentService.enqueueWork(context, getIntentServiceName(), intent);
    }
}

// Stand-in for the sign-in service's token tracker (a sign-in service, not served): tracks from
// construction until stopTracking; each change of the current token reaches the trackers later on
// the main thread, as the service's broadcast does.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker
{
    private static final List<AccessTokenTracker> tracking = new ArrayList<>();

    public AccessTokenTracker()
    {
        tracking.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking()
    {
        tracking.remove(this);
    }

    static void currentChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            for (AccessTokenTracker tracker : new ArrayList<>(tracking))
            {
                tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
            }
        });
    }
}

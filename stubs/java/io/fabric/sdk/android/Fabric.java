// Stand-in for Fabric, the host of the Crashlytics kits (not served). with() keeps the built Fabric
// and its kits, where Crashlytics finds its kit, and writes the kits and the debug flag to the log
// under the tag "Fabric".
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Fabric
{
    private static Fabric current;

    private final Object[] kits;
    private final boolean debuggable;

    private Fabric(Object[] kits, boolean debuggable)
    {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /** Starts the kits of the built Fabric; a Fabric built again after a Reset replaces them. */
    public static Fabric with(Fabric fabric)
    {
        current = fabric;
        List<String> names = new ArrayList<>();
        for (Object kit : fabric.kits)
        {
            names.add(kit.getClass().getSimpleName());
        }
        Log.i("Fabric", "Initialized with kits " + names + ", debuggable " + fabric.debuggable);
        return fabric;
    }

    /** The started kit of that class, or null. */
    public static <T> T getKit(Class<T> type)
    {
        if (current != null)
        {
            for (Object kit : current.kits)
            {
                if (type.isInstance(kit))
                {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }

    public static class Builder
    {
        private Object[] kits = new Object[0];
        private boolean debuggable;

        public Builder(Context context)
        {
            if (context == null)
            {
                throw new IllegalArgumentException("Context must not be null.");
            }
        }

        public Builder kits(Object... kits)
        {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable)
        {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build()
        {
            return new Fabric(kits, debuggable);
        }
    }
}

// Stand-in for the sign-in service's game request content (a sign-in service, not served): it
// keeps the title, message, recipient and filters its builder is given as the request screen's
// extras "title", "message", "to" and "filters" (the filter's name).
package com.facebook.share.model;

import android.os.Bundle;

public final class GameRequestContent
{
    public enum Filters
    {
        APP_NON_USERS
    }

    private final Bundle extras;

    private GameRequestContent(Bundle extras)
    {
        this.extras = extras;
    }

    /** What the builder was given, as the request screen's extras. */
    public Bundle getExtras()
    {
        return extras;
    }

    public static class Builder
    {
        private final Bundle extras = new Bundle();

        public Builder setTitle(String title)
        {
            extras.putString("title", title);
            return this;
        }

        public Builder setMessage(String message)
        {
            extras.putString("message", message);
            return this;
        }

        public Builder setTo(String to)
        {
            extras.putString("to", to);
            return this;
        }

        public Builder setFilters(Filters filters)
        {
            extras.putString("filters", filters.name());
            return this;
        }

        public GameRequestContent build()
        {
            return new GameRequestContent(extras);
        }
    }
}

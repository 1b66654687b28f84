// Stand-in for the sign-in service's game request content (a sign-in service, not served). The
// request screen is not drawn here, so the content keeps none of the values it is given.
package com.facebook.share.model;

public final class GameRequestContent
{
    public enum Filters
    {
        APP_NON_USERS
    }

    public static class Builder
    {
        public Builder setTitle(String title)
        {
            return this;
        }

        public Builder setMessage(String message)
        {
            return this;
        }

        public Builder setTo(String to)
        {
            return this;
        }

        public Builder setFilters(Filters filters)
        {
            return this;
        }

        public GameRequestContent build()
        {
            return new GameRequestContent();
        }
    }
}

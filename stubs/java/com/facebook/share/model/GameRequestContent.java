// Stand-in for the sign-in service's game request content (a sign-in service, not served): it
// keeps the title, message, recipient and filters its builder is given, for the request screen.
package com.facebook.share.model;

public final class GameRequestContent
{
    public enum Filters
    {
        APP_NON_USERS
    }

    private final String title;
    private final String message;
    private final String to;
    private final Filters filters;

    private GameRequestContent(Builder builder)
    {
        title = builder.title;
        message = builder.message;
        to = builder.to;
        filters = builder.filters;
    }

    public String getTitle()
    {
        return title;
    }

    public String getMessage()
    {
        return message;
    }

    public String getTo()
    {
        return to;
    }

    public Filters getFilters()
    {
        return filters;
    }

    public static class Builder
    {
        private String title;
        private String message;
        private String to;
        private Filters filters;

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setTo(String to)
        {
            this.to = to;
            return this;
        }

        public Builder setFilters(Filters filters)
        {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build()
        {
            return new GameRequestContent(this);
        }
    }
}

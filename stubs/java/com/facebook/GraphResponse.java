// Stand-in for a Graph response (a sign-in service, not served): its JSON or its error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error)
    {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject()
    {
        return json;
    }

    public FacebookRequestError getError()
    {
        return error;
    }
}

// Stand-in for the sign-in service's Graph requests (a sign-in service, not served). There is no
// Graph server here: a batch's callbacks get an error response on the main thread, unless a test's
// own call to answerNext gave the JSON to answer the next request for that path with.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest
{
    private static final Map<String, JSONObject> answers = new HashMap<>();

    private final String graphPath;
    private final Callback callback;

    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /** A test's own call: the next request for graphPath is answered with json. */
    public static void answerNext(String graphPath, JSONObject json)
    {
        answers.put(graphPath, json);
    }

    public static void executeBatchAsync(GraphRequest... requests)
    {
        for (GraphRequest request : requests)
        {
            JSONObject json = answers.remove(request.graphPath);
            GraphResponse response = json != null ? new GraphResponse(json, null)
                    : new GraphResponse(null, new FacebookRequestError(-1, "no Graph server"));
            new Handler(Looper.getMainLooper()).post(() -> request.callback.onCompleted(response));
        }
    }
}

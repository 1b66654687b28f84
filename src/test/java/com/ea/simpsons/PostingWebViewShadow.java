package com.ea.simpsons;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's web view with the page request that postUrl makes kept, as a browser would send it.
 */
@Implements(WebView.class)
public class PostingWebViewShadow extends ShadowWebView
{
    String postedUrl;
    byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData)
    {
        postedUrl = url;
        postedData = postData;
    }
}

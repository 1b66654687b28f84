// Stand-in for the sign-in service's result callback (a sign-in service, not served).
package com.facebook;

public interface FacebookCallback<RESULT>
{
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

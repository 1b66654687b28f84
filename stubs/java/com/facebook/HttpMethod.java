// Stand-in for the Graph request methods (a sign-in service, not served).
package com.facebook;

public enum HttpMethod
{
    GET
}

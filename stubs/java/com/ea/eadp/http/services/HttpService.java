// Stand-in for the maker's HTTP service type (not served); the push service takes one, here none.
package com.ea.eadp.http.services;

public interface HttpService
{
}

// Stand-in for the maker's SDK error type (not served).
package com.ea.nimble;

public class SynergyIdManagerError extends Exception
{
    public SynergyIdManagerError(String message)
    {
        super(message);
    }
}

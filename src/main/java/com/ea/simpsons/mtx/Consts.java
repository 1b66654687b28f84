package com.ea.simpsons.mtx;

/**
 * Billing constants shared with the engine.
 */
public class Consts
{
    /**
     * The billing result codes, in Android billing's order: the engine receives the ordinals.
     */
    public enum ResponseCode
    {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR
    }
}

package com.ea.simpsons.mtx;

/**
 * One product's details as the store gives them, handed to the engine in
 * ScorpioJNI.PlaystoreGotSkuDetails.
 */
public class SkuDetails
{
    public String mSku;
    public String mType;
    public String mPrice;
    public String mTitle;
    public String mDescription;
    public String mCurrencyCode;
    public String mJson;

    @Override
    public String toString()
    {
        return mSku + " " + mType + " " + mPrice + " " + mCurrencyCode + " " + mTitle + ": " + mDescription;
    }
}

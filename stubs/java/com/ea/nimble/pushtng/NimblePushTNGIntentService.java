// Stand-in for the maker's push job service (not served): the GcmIntentService as it is.
package com.ea.nimble.pushtng;

import com.ea.eadp.pushnotification.forwarding.GcmIntentService;

public class NimblePushTNGIntentService extends GcmIntentService
{
}

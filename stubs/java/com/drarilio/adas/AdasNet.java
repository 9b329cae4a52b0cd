/*
 * Stand-in for com.drarilio.adas.AdasNet, the vendor's client of its licence server used by
 * AdasVr (device uuid and activation key requests). The stand-in server refuses every request:
 * both answer ret -1 with a message, so no uuid is stored and no key is made.
 */
package com.drarilio.adas;

import android.content.Context;

public class AdasNet {
    private static final String REFUSED = "{\"ret\":-1,\"msg\":\"activation refused\"}";

    private static AdasNet sInstance;

    public static synchronized AdasNet getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdasNet();
        }
        return sInstance;
    }

    public String requestUuid(String merchantId) {
        return REFUSED;
    }

    public String requestSecretKey(String merchantId, String uuid) {
        return REFUSED;
    }
}

/*
 * Stand-in for com.drarilio.adas.AdasJniInterface, the vendor engine's licence-key check used by
 * AdasVr. The stand-in never accepts a key: every verification answers refused.
 */
package com.drarilio.adas;

import android.content.Context;

public class AdasJniInterface {
    /** Refused verification (AdasVr treats 0 as not verified yet). */
    private static final int VERIFY_REFUSED = -1;

    public static int verifySecretKey(Context context, String secretKey, String productCode) {
        return VERIFY_REFUSED;
    }
}

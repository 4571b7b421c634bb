/*
 * Returns the operator name reported by TelephonyManager. A missing telephony service or a null
 * name becomes an empty string, so callers need no null check.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class ProviderUtils {

    private ProviderUtils() {
    }

    /**
     * The name of the mobile network operator, or "" without a SIM.
     */
    public static String getProvider(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}

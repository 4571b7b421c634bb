/*
 * Identifies the device's vendor ROM from system properties and checks whether a vendor account
 * package is new enough. getRomType tests property groups in a fixed order, EMUI, then MIUI, then
 * Flyme, and returns the lowercase name string of the first group that has any non-empty property.
 * isHuaweiIdCompatible combines that result with the EMUI API level property and the installed
 * version code of the package named in getHuaweiIdVersionCode.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class OSUtils {

    public enum ROM_TYPE {
        MIUI("miui"), FLYME("flyme"), EMUI("emui"), OTHER("other");

        String name;

        ROM_TYPE(String name) {
            this.name = name;
        }

        public final String getName() {
            return name;
        }
    }

    /**
     * Because the checks are nested, a device that sets both an EMUI and a MIUI property is
     * reported as emui. The result is a name string such as "miui", not the enum constant.
     */
    public static String getRomType(Context context) {
        String rom = ROM_TYPE.OTHER.name;
        String emuiVer = SystemPropertyUtils.get(context, "ro.build.version.emui", "");
        String emuiApi = SystemPropertyUtils.get(context, "ro.build.hw_emui_api_level", "");
        String serialVer = SystemPropertyUtils.get(context, "ro.confg.hw_systemversion", "");
        if (TextUtils.isEmpty(emuiVer) && TextUtils.isEmpty(emuiApi) && TextUtils.isEmpty(serialVer)) {
            String miuiVer = SystemPropertyUtils.get(context, "ro.miui.ui.version.code", "");
            String miuiName = SystemPropertyUtils.get(context, "ro.miui.ui.version.name", "");
            String miuiVar = SystemPropertyUtils.get(context, "ro.miui.internal.storage", "");
            if (TextUtils.isEmpty(miuiVer) && TextUtils.isEmpty(miuiName) && TextUtils.isEmpty(miuiVar)) {
                String flymePublished = SystemPropertyUtils.get(context, "persist.sys.use.flyme.icon", "");
                String flymeLabel = SystemPropertyUtils.get(context, "ro.meizu.setupwizard.flyme", "");
                String flymeVer = SystemPropertyUtils.get(context, "ro.flyme.published", "");
                if (TextUtils.isEmpty(flymePublished) && TextUtils.isEmpty(flymeLabel) && TextUtils.isEmpty(flymeVer)) {
                    // When no Flyme marker property is set, the build display id is checked for
                    // the text Flyme as a last resort. A display id without that text leaves the
                    // result as other.
                    if (!TextUtils.isEmpty(SystemPropertyUtils.get(context, "ro.build.display.id", ""))) {
                        String display = SystemPropertyUtils.get(context, "ro.build.display.id");
                        if (!TextUtils.isEmpty(display) && display.contains("Flyme")) {
                            rom = ROM_TYPE.FLYME.name;
                        }
                    }
                } else {
                    rom = ROM_TYPE.FLYME.name;
                }
            } else {
                rom = ROM_TYPE.MIUI.name;
            }
        } else {
            rom = ROM_TYPE.EMUI.name;
        }
        return rom;
    }

    public static int getEmuiApiLevel(Context context) {
        int apiLevel = SystemPropertyUtils.getInt(context, "ro.build.hw_emui_api_level");
        return apiLevel;
    }

    /**
     * Returns 0 when the package is not installed, because NameNotFoundException is caught and the
     * initial value is kept.
     */
    public static int getHuaweiIdVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns false on any ROM other than EMUI without reading the API level or the package.
     */
    public static boolean isHuaweiIdCompatible(Context context) {
        boolean compatible = false;
        if (ROM_TYPE.EMUI.getName().equals(getRomType(context))) {
            int emuiApiLevel = getEmuiApiLevel(context);
            int versionCode = getHuaweiIdVersionCode(context);
            // Both thresholds must pass. API level 12 with version code 20401300 fails because the
            // code test is strictly greater, while level 12 with 20401301 passes.
            if (emuiApiLevel >= 12 && versionCode > 20401300) {
                compatible = true;
            }
        }
        return compatible;
    }
}

/*
 * Holds the data for one app that can be a share target: package name, launcher class name,
 * display name and icon, in a nested Serializable holder. The holder has plain getters and setters
 * and does no checking or copying.
 */
package com.prirarix.whistle.utils;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 分享工具类
 */
public final class AndroidShareUtil {

	public static final class ShareAppInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Package-private like the other fields, so same-package code can set it without going
         * through the setter.
         */
        String appPkgName;

		/** 应用程序的Launcher的名字 */
		String appLauncherClassName;

		/** 应用程序的名字 */
		String appName;

		/** 应用程序的Icon */
		Drawable appIcon;

		// ----------------------------- getters & setters -----------------------------
		public final String getAppPkgName() {
			return appPkgName;
		}

		public final void setAppPkgName(String appPkgName) {
			this.appPkgName = appPkgName;
		}

		public final String getAppLauncherClassName() {
			return appLauncherClassName;
		}

		public final void setAppLauncherClassName(String appLauncherClassName) {
			this.appLauncherClassName = appLauncherClassName;
		}

		public final String getAppName() {
			return appName;
		}

		public final void setAppName(String appName) {
			this.appName = appName;
		}

		public final Drawable getAppIcon() {
			return appIcon;
		}

		public final void setAppIcon(Drawable appIcon) {
			this.appIcon = appIcon;
		}
	}
}

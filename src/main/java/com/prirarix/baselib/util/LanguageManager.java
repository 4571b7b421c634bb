/*
 * Picks the locale for contexts from a stored int setting and wraps contexts with it. A value of 0
 * follows the system language, 2 means English, and any other value means Locale.CHINA. The system
 * case gives English only when the system language is English; otherwise it also gives CHINA.
 * applyLocale additionally reports the chosen language to the application, and on debuggable
 * builds it updates the application's own resources.
 */
package com.prirarix.baselib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.prirarix.baselib.BaseApplication;

import java.util.Locale;

public class LanguageManager {
    /**
     * Double-checked locking: volatile makes a fully constructed instance visible to other
     * threads.
     */
    private static volatile LanguageManager instance;
    public Context context;
    private final String languageKey = "language_select";

    private LanguageManager(Context ctx) {
        // Keeps the first caller's Context for the life of the process. Later getInstance calls
        // ignore their argument.
        this.context = ctx;
    }

    public static LanguageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    instance = new LanguageManager(context);
                }
            }
        }
        return instance;
    }

    private static Locale getLocale(Context ctx) {
        int language = LanguageManager.getInstance(ctx).getLanguageType();
        Locale l;
        switch (language) {
            case 0:
                l = getSystemLocale();
                break;
            case 2:
                l = Locale.ENGLISH;
                break;
            default:
                l = Locale.CHINA;
                break;
        }
        return l;
    }

    private static Locale getSystemLocale() {
        Locale l;
        if (Build.VERSION.SDK_INT >= 24) {
            l = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            l = Resources.getSystem().getConfiguration().locale;
        }
        // Any system language other than English collapses to Locale.CHINA. For example, a French
        // system gives CHINA.
        return Locale.ENGLISH.getLanguage().equals(l.getLanguage()) ? Locale.ENGLISH : Locale.CHINA;
    }

    public static Context createLocalizedContext(Context ctx) {
        return applyLocale(ctx, getLocale(ctx));
    }

    public final int getLanguageType() {
        // Reads through PrefsHelper with the stored context. createLastLocalizedContext reads the
        // same key through SettingsPrefs instead.
        return PrefsHelper.getInt(this.context, this.languageKey);
    }

    public static Context createLastLocalizedContext(Context ctx) {
        // Only makes sure the singleton exists; the returned instance is not used here.
        getInstance(ctx);
        Locale l;
        int language = SettingsPrefs.getInt("language_select");
        switch (language) {
            case 0:
                l = getSystemLocale();
                break;
            case 2:
                l = Locale.ENGLISH;
                break;
            default:
                l = Locale.CHINA;
                break;
        }
        // Unlike createLocalizedContext, this skips applyLocale, so the application is not
        // notified of the language.
        return wrapContextWithLocale(ctx, l);
    }

    public static Context createChineseContext(Context ctx) {
        return applyLocale(ctx, Locale.CHINA);
    }

    private static Context applyLocale(Context ctx, Locale locale) {
        Context context = wrapContextWithLocale(ctx, locale);
        BaseApplication baseApp = BaseApplication.getInstance();
        Configuration conf = context.getResources().getConfiguration();
        // Reads the language back from the wrapped context's configuration rather than from the
        // locale argument.
        String language = Build.VERSION.SDK_INT >= 24 ? conf.getLocales().get(0).getLanguage() : conf.locale.getLanguage();
        // Reports only "en" or "zh" to the application.
        baseApp.onKeyChanged("en".equals(language) ? "en" : "zh");
        BaseApplication application = BaseApplication.getInstance();
        if (application.isDebuggable()) {
            Resources res = application.getResources();
            Configuration conf2 = res.getConfiguration();
            conf2 = new Configuration(conf2);
            // The application resources take the locale from the stored setting, not from the
            // locale argument. So on a debuggable build, createChineseContext still sets the
            // application to the saved language.
            Locale l = getLocale(application);
            if (Build.VERSION.SDK_INT >= 17) {
                conf2.setLocale(l);
            } else {
                conf2.locale = l;
            }
            DisplayMetrics metrics = res.getDisplayMetrics();
            res.updateConfiguration(conf2, metrics);
        }
        return context;
    }

    private static Context wrapContextWithLocale(Context ctx, Locale locale) {
        Resources res = ctx.getResources();
        Configuration conf = res.getConfiguration();
        // Works on a copy so the configuration held by the shared Resources is not edited in
        // place.
        conf = new Configuration(conf);
        Context context = ctx;
        if (Build.VERSION.SDK_INT >= 17) {
            conf.setLocale(locale);
            // From API 17 a new context is returned and ctx is left as it was. Below 17 the
            // existing resources are updated and ctx itself is returned.
            context = ctx.createConfigurationContext(conf);
        } else {
            conf.locale = locale;
            DisplayMetrics metrics = res.getDisplayMetrics();
            res.updateConfiguration(conf, metrics);
        }
        return context;
    }

    public static boolean isSystemLanguage(Context context) {
        // True only when the stored value is exactly 0.
        return getInstance(context).getLanguageType() == 0;
    }

    public static boolean isEnglishSystem(Context context) {
        Configuration c = context.getResources().getConfiguration();
        String language = Build.VERSION.SDK_INT >= 24 ? c.getLocales().get(0).getLanguage() : c.locale.getLanguage();
        // Uses the given context's configuration, so on a wrapped context it reflects the applied
        // locale rather than the system one.
        return "en".equals(language);
    }
}

/*
 * Reads the JVM's default Locale on every call, so a locale change shows up in the next answer.
 */
package com.alvelix.plugin.customize.tool;

import java.util.Locale;

/**
 * The device's country and language.
 */
public class Tool {

    private static Tool instance;

    public static Tool getInstance() {
        if (instance == null) {
            instance = new Tool();
        }
        return instance;
    }

    public String getCountryCode() {
        // Upper-cased with Locale.US so the result does not depend on the device's own case rules.
        // A locale with no country gives an empty string.
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    /** Traditional Chinese: the Hant script, or Chinese of Taiwan, Hong Kong or Macau. */
    public boolean isTraditional() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        String country = locale.getCountry();
        return "Hant".equals(locale.getScript())
                || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }
}

// Stand-in for the AppLovin MAX SDK (not served here): what initialize answers; the consent-flow
// geography comes from the device's country (GDPR for the EEA, the UK and Switzerland).
package com.applovin.sdk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography {
        UNKNOWN,
        GDPR,
        OTHER
    }

    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
            "GB", "CH"));

    private final String sdkKey;
    private final String mediationProvider;
    private final String countryCode;
    private final ConsentFlowUserGeography geography;

    /**
     * In this stub the geography is judged only from the locale's country code: null or empty
     * gives UNKNOWN, and "fr" upper-cases to "FR" and gives GDPR. The SDK's answer comes from its
     * servers.
     */
    AppLovinSdkConfiguration(String sdkKey, String mediationProvider, String countryCode) {
        this.sdkKey = sdkKey;
        this.mediationProvider = mediationProvider;
        this.countryCode = countryCode == null ? "" : countryCode.toUpperCase();
        if (this.countryCode.isEmpty())
            geography = ConsentFlowUserGeography.UNKNOWN;
        else if (GDPR_COUNTRIES.contains(this.countryCode))
            geography = ConsentFlowUserGeography.GDPR;
        else
            geography = ConsentFlowUserGeography.OTHER;
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return geography;
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration{sdkKey=" + sdkKey + ", mediationProvider=" + mediationProvider
                + ", countryCode=" + countryCode + ", consentFlowUserGeography=" + geography + "}";
    }
}

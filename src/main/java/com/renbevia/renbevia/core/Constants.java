package com.renbevia.renbevia.core;

import com.renbevia.renbevia.R;

public class Constants {

    /**
     * Set (for instance by a local server) to send every request elsewhere than the built-in
     * address.
     */
    public static final String PROPERTY_BASE_URL = "renbevia.base_url";

    /**
     * The server's base URL, always ending in "/": the system property when set, else the
     * base_url string resource.
     */
    public static String getBaseUrl() {
        String baseUrl = System.getProperty(PROPERTY_BASE_URL);
        if (baseUrl == null || baseUrl.length() == 0) {
            baseUrl = TraveCation.getApplication().getString(R.string.base_url);
        }
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }
}

/*
 * Stand-in for Google Analytics' MapBuilder: builds the parameters of an exception hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> params = new HashMap<String, String>();

    public static MapBuilder createException(String description, Boolean fatal) {
        MapBuilder builder = new MapBuilder();
        // Plain keys here, where the library's MapBuilder uses its "&"-prefixed field keys, such
        // as "&t" for the hit type.
        builder.params.put("hitType", "exception");
        builder.params.put("exDescription", description);
        builder.params.put("exFatal", String.valueOf(fatal));
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(params);
    }
}

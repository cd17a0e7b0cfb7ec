package com.alnoria.android.buscordoba.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;

/**
 * User settings kept in the "preferencias" preferences.
 */
public class AppPreferences {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
    }

    /**
     * Radius, in metres, within which nearby stops are searched; 500 by default.
     */
    public static int getSearchRadius(Context context) {
        return getPreferences(context).getInt("search_radius", 500);
    }

    /**
     * Map type shown on the maps; normal by default.
     */
    public static int getMapType(Context context) {
        return getPreferences(context).getInt("map_type", GoogleMap.MAP_TYPE_NORMAL);
    }
}

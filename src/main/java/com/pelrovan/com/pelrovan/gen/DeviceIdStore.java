/*
 * Keeps one random UUID per app install in the default shared preferences under the key "ID". The
 * first constructor that finds no stored value generates and commits one; getId returns it.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class DeviceIdStore {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context context;

    /**
     * Static, so every instance shares the value that the most recent constructor loaded.
     */
    private static String id;

    public DeviceIdStore(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = preferences.edit();
        id = preferences.getString("ID", "");
        if (id.equals("")) {
            id = generateId();
            editor.putString("ID", id);
            // commit writes synchronously, so the new ID is stored before the constructor returns.
            editor.commit();
        }

    }

    private String generateId() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }


    public String getId() {
        return id;
    }
}

/*
 * Wraps one private SharedPreferences file per name. Every write is stored as a String, so any
 * value read back is either that String or absent.
 */
package com.evroria.zhipai.camera.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in a named SharedPreferences file.
 */
public class SharePreferenceUtil {

    /**
     * Type 0 reads a String, "" when the key was never stored; any other type returns the stored
     * value as it is.
     */
    public static Object getAttributeByKey(Context context, String name, String key, int type) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (type == 0) {
            return sp.getString(key, "");
        }
        // getAll() holds no entry for a key never stored, so this branch returns null, not "".
        // Values written by saveOrUpdateAttribute come back as Strings, whatever type they had.
        return sp.getAll().get(key);
    }

    /**
     * Stores the value as a String and commits it at once, so the next start reads it.
     */
    public static void saveOrUpdateAttribute(Context context, String name, String key, Object value) {
        // commit() writes synchronously before returning. Its boolean result is dropped, so a
        // failed write goes unnoticed.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
                .putString(key, String.valueOf(value))
                .commit();
    }
}

/*
 * Looks up one Gservices setting by passing the key as the only selection argument and reading
 * column 1 of the first row. It falls back to the caller's default when the query gives no cursor,
 * no rows or a null value.
 */
package com.android.cardock;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads settings from the Gservices settings provider.
 */
public class GoogleSettingsUtil {
    private static final Uri GSERVICES_URI =
            Uri.parse("content://com.google.android.gsf.gservices");

    /**
     * Returns the string value stored under the key, or the default when the provider is missing
     * or holds no value for the key.
     */
    public static String getGservicesString(ContentResolver resolver, String key,
            String defaultValue) {
        // The selection string is null, so the provider matches on the key in the selection
        // arguments alone.
        Cursor cursor = resolver.query(GSERVICES_URI, null, null, new String[]{key}, null);
        if (cursor == null) {
            return defaultValue;
        }
        try {
            // Each row holds a key and its value.
            String value = cursor.moveToFirst() ? cursor.getString(1) : null;
            return value != null ? value : defaultValue;
        } finally {
            // Closed in finally so the cursor is released even when reading it throws.
            cursor.close();
        }
    }
}

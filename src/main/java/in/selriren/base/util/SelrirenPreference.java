/*
 * Wraps one private SharedPreferences file behind a lazily created, process-wide instance, and
 * every value is stored as a String. The Context passed on the first getInstance call opens the
 * file, and contexts passed later are ignored.
 */
package in.selriren.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SelrirenPreference {
    private static final String SELRIREN_PREFERENCE = "SelrirenPrefernces";
    public static final String LOCAL_IP = "LOCAL_IP";
    public static final String RESULT_DOWNLOADED = "RESULT_DOWNLOADED";
    public static final String MOBILE_NO = "MOBILE_NO";
    public static final String IS_SUBMIT = "IS_SUBMIT";
    public static final String RESULT_SCORE = "RESULT_SCORE";
    public static final String IS_ON_PREM = "IS_ON_PREM";

    private static SelrirenPreference selrirenPreference;
    private SharedPreferences sharedPreferences;

    public static SelrirenPreference getInstance(Context context) {
        if (selrirenPreference == null) {
            selrirenPreference = new SelrirenPreference(context);
        }
        return selrirenPreference;
    }

    private SelrirenPreference(Context context) {
        sharedPreferences = context.getSharedPreferences(SELRIREN_PREFERENCE, Context.MODE_PRIVATE);
    }

    public void saveData(String name, String value) {
        SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
        prefsPrivateEditor.putString(name, value);
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getData right afterwards already sees the new value.
        prefsPrivateEditor.apply();

    }

    public String getData(String name) {
        if (sharedPreferences != null) {
            // A missing key gives an empty string, not null.
            return sharedPreferences.getString(name, "");
        }

        return null;
    }

    public void clearAll() {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Each apply commits the same editor, and only these three keys are removed, so MOBILE_NO,
        // RESULT_SCORE and RESULT_DOWNLOADED keep their values.
        edit.remove(LOCAL_IP).apply();
        edit.remove(IS_ON_PREM).apply();
        edit.remove(IS_SUBMIT).apply();
    }

    public void cleaOne(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

}

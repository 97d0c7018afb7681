/*
 * Robolectric tests of Utils in three groups: comparing and subtracting date-time strings, saving
 * and clearing preferences, and reading the session token and student fields that DBHelper stores.
 * The last two tests use the application context from RuntimeEnvironment, and each checks the
 * state left by its own earlier calls.
 */
package in.selriren.base.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.selriren.base.DBHelper;
import in.selriren.base.beans.StudentResponse;

import com.google.gson.Gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void theEarlierTimeComesFirstAndTheDifferenceIsInMillis() {
        // compareTwoDateTime is true only when the first time is strictly earlier: equal times
        // give false.
        assertTrue(Utils.compareTwoDateTime("2026-12-17 09:59:59", "2026-12-17 10:00:00"));
        assertFalse(Utils.compareTwoDateTime("2026-12-17 10:00:00", "2026-12-17 10:00:00"));
        // Midnight of the next day is later than 23:00 of the day before, so the date counts and
        // not just the clock time.
        assertFalse(Utils.compareTwoDateTime("2026-12-18 00:00:00", "2026-12-17 23:00:00"));
        // 1 minute 30 seconds is 90,000 ms, taken as the second time minus the first.
        assertEquals(90_000, Utils.differenceTwoDateTime("2026-12-17 10:00:00", "2026-12-17 10:01:30"));
        // Epoch 0, turned into a date-time string, is earlier than the current time.
        assertTrue(Utils.compareTwoDateTime(Utils.convertMilliSecondIntoDateTime(0), Utils.getCurrentDateTime()));
    }

    @Test
    public void clearingPreferencesRemovesTheOnPremSettingsAndOneKeyAlone() {
        Context c = RuntimeEnvironment.getApplication();
        Utils.savePreferenceData(c, SelrirenPreference.IS_ON_PREM, "true");
        Utils.savePreferenceData(c, SelrirenPreference.LOCAL_IP, "127.0.0.1");
        Utils.savePreferenceData(c, SelrirenPreference.IS_SUBMIT, "31");
        Utils.clearPreferenceDataOne(c, SelrirenPreference.IS_SUBMIT);
        // A removed key reads back as an empty string, and the other keys keep their values.
        assertEquals("", Utils.getPreferenceData(c, SelrirenPreference.IS_SUBMIT));
        assertEquals("true", Utils.getPreferenceData(c, SelrirenPreference.IS_ON_PREM));
        Utils.clearPreferenceData(c);
        assertEquals("", Utils.getPreferenceData(c, SelrirenPreference.IS_ON_PREM));
        assertEquals("", Utils.getPreferenceData(c, SelrirenPreference.LOCAL_IP));
    }

    @Test
    public void theSessionTokenIsNoUntilAStudentIsStored() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("no", Utils.getJAuth(c));
        DBHelper.getInstance(c).insertMobileNo("9876500501");
        // A stored mobile number alone still gives "no".
        assertEquals("no", Utils.getJAuth(c));
        DBHelper.getInstance(c).deleteRecordFromQBankUser();
        // Gson's fromJson accepts unquoted keys and single quotes here.
        StudentResponse s = new Gson().fromJson("{id:501,loginId:'stud501',password:'x'}", StudentResponse.class);
        DBHelper.getInstance(c).insertIntoUserTable(s, "token");
        // The second argument of insertIntoUserTable is what getJAuth returns, and the id and
        // loginId come from the parsed StudentResponse.
        assertEquals("token", Utils.getJAuth(c));
        assertEquals(501, Utils.getStudentId(c));
        assertEquals("stud501", Utils.getLoginId(c));
    }
}

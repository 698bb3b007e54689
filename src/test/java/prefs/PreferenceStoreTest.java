/*
 * Robolectric tests of PreferenceStore's section-and-key values: numbers are read back in a
 * different width, sections are kept apart, and missing or mistyped values give the caller's
 * default.
 */
package prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pref.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void numbersWrittenInOneWidthReadInAnother() {
        // RadioJsonParser puts the offset as an int and RadioAccessorImpl reads it as a long.
        PreferenceStore.put("quku", "radio12", 40, false);
        // An int stored as 40 reads back as the long 40L.
        assertEquals(40L, PreferenceStore.getLong("quku", "radio12", 0L));
        PreferenceStore.setFloat("appconfig", "limit", 1.5f, true);
        assertEquals(1.5f, PreferenceStore.getFloat("appconfig", "limit", 0f), 0f);
    }

    @Test
    public void sectionsAreSeparateAndMissingOrBadValuesGiveTheDefault() {
        PreferenceStore.putBoolean("appconfig", "flag", true, true);
        assertTrue(PreferenceStore.getBoolean("appconfig", "flag", false));
        assertFalse(PreferenceStore.getBoolean("skin", "flag", false));
        PreferenceStore.putString("", "login_uid", "abc", false);
        // The two-argument getString reads the empty-named section, where login_uid was stored.
        assertEquals("abc", PreferenceStore.getString("login_uid", "0"));
        // Reading the stored string "abc" as an int gives the default 7 rather than failing.
        assertEquals(7, PreferenceStore.getInt("", "login_uid", 7));
    }
}

/*
 * Tests that game values go through SecurePreferences. The test compares the decrypting prefs with
 * a raw view of the same default SharedPreferences, where neither the plain key nor the plain
 * value may appear. It then checks that a fresh SecurePreferences reads the values back. A second
 * test round-trips each supported type, and covers removal, null strings, missing keys and a type
 * mismatch.
 */
package net.zallerex.weedfirm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** Storage and SecurePreferences' round trips of every type. */
public class StorageTest extends GameTestBase
{
  /**
   * A raw view of the store, with no decryption, so the test sees keys and values as they are
   * written.
   */
  private SharedPreferences raw;

  @Before
  public void freshStore()
  {
    raw = PreferenceManager.getDefaultSharedPreferences(app);
  }

  @Test
  public void gameValuesAreStoredEncryptedAndReadBack()
  {
    launch(null);
    Map<String, ?> plain = prefs.getAll();
    Map<String, ?> stored = raw.getAll();
    for (String name : new String[] {"sessions", "p_state_0", "watering_0", "install_date"})
    {
      assertTrue(name, plain.containsKey(name));
      assertFalse(name, stored.containsKey(name));
      // Neither the key nor its plain value may appear in the stored data.
      assertFalse(name, stored.containsValue(plain.get(name)));
    }

    // a restarted process reads them back through a new SecurePreferences on the same default prefs
    SharedPreferences restarted = new SecurePreferences(app);
    assertEquals(1, restarted.getInt("sessions", 0));
    assertEquals(10, restarted.getInt("watering_0", 0));
    // A default of -3 tells a missing entry apart from a stored value.
    assertEquals(1, restarted.getInt("p_state_0", -3));
    assertTrue(restarted.getLong("install_date", 0) > 0);
  }

  @Test
  public void everyTypeRoundTrips()
  {
    Set<String> records = new HashSet<>(Arrays.asList("punk", "trance"));
    // Uses a negative int, a long beyond int range and a non-ASCII string to cover each type's
    // encoding.
    prefs.edit().putInt("i", -7).putLong("l", 1L << 40).putBoolean("b", true).putFloat("f", 2.5f)
      .putString("s", "héllo").putStringSet("set", records).commit();
    assertEquals(-7, prefs.getInt("i", 0));
    assertEquals(1L << 40, prefs.getLong("l", 0));
    assertTrue(prefs.getBoolean("b", false));
    assertEquals(2.5f, prefs.getFloat("f", 0), 0f);
    assertEquals("héllo", prefs.getString("s", null));
    assertEquals(records, prefs.getStringSet("set", null));
    // The set is stored under the encrypted key, and its members are encrypted too.
    assertFalse(raw.getStringSet(SecurePreferences.encryptKey("set"), null).contains("punk"));
    assertEquals("héllo", prefs.getAll().get("s"));
    // getAll gives back decrypted strings, so the int -7 comes back as "-7".
    assertEquals("-7", prefs.getAll().get("i"));

    assertTrue(prefs.contains("i"));
    // Putting a null string removes the entry, just as remove does.
    prefs.edit().remove("i").putString("s", null).commit();
    assertFalse(prefs.contains("i"));
    assertFalse(prefs.contains("s"));
    assertEquals(3, prefs.getInt("i", 3));
    assertEquals("none", prefs.getString("s", "none"));
    assertTrue(prefs.getStringSet("missing", new HashSet<>()).isEmpty());

    prefs.edit().putString("level", "high").commit();
    // Reading a stored string as an int throws, as plain SharedPreferences does.
    assertThrows(ClassCastException.class, () -> prefs.getInt("level", 0));
  }
}

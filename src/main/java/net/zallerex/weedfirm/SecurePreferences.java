/*
 * Wraps SharedPreferences so that names and values are AES-encrypted and Base64-encoded before
 * they are stored as strings in the default preferences, and decrypted on read. The constructor
 * must run before the static helpers or an Editor are used: it sets the shared store and loads or
 * creates the AES key. That key is stored under a name derived with PBKDF2 from the package name
 * and ANDROID_ID. Booleans and numbers are stored as their string form and parsed back on read.
 * key, preferences and seedKey are static, so every instance and Editor shares them.
 */
package net.zallerex.weedfirm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unused")
public class SecurePreferences implements SharedPreferences {
    /**
     * Shared by all instances; each construction reloads it, and encrypt and decrypt read it.
     */
    public static byte[] key = null;
    public static SharedPreferences preferences = null;
    public static String seedKey = null;

    public SecurePreferences(Context context) {
        // The underlying store is fetched only on the first construction.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        try {
            // The derived name depends only on package name and ANDROID_ID, so later runs on the
            // same device find the same stored key; a new key is committed at once so it survives
            // a restart.
            String derivedKey = seedKey = deriveKey(context);
            String encryptionKeySeed = preferences.getString(derivedKey, null);
            if (encryptionKeySeed == null) {
                encryptionKeySeed = generateKey();
                preferences.edit().putString(derivedKey, encryptionKeySeed).commit();
            }
            key = decodeBase64(encryptionKeySeed);
        } catch (Exception e) {
            // Any failure aborts construction instead of leaving key unset.
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String cipherText) {
        // Null or empty input is returned unchanged; any decryption or decoding failure yields
        // null rather than an exception.
        if (cipherText == null || cipherText.length() == 0)
            return cipherText;
        try {
            // Lookups rely on encrypt giving the same output for the same input, because the
            // encrypted name is the stored preference name.
            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] clear = cipher.doFinal(decodeBase64(cipherText));
            return new String(clear, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String secureText) {
        if (secureText == null || secureText.length() == 0)
            return secureText;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] cipherText = cipher.doFinal(secureText.getBytes("UTF-8"));
            return encodeBase64(cipherText);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * PBKDF2 with HMAC-SHA1, 1000 iterations and a 256-bit output, using the package name as
     * password and the ANDROID_ID bytes as salt; the Base64 result becomes a preference name.
     */
    public static String deriveKey(Context context) throws InvalidKeySpecException, NoSuchAlgorithmException {
        String seed = context.getPackageName();
        char[] nameChars = seed.toCharArray();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] androidIdBytes = androidId.getBytes();
        PBEKeySpec keySpec = new PBEKeySpec(nameChars, androidIdBytes, 1000, 256);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        SecretKey secretKey = factory.generateSecret(keySpec);
        byte[] key = secretKey.getEncoded();
        return encodeBase64(key);
    }

    /**
     * Tries 256, then 192, then 128 bits, falling back each time init throws; a failure at 128
     * propagates to the constructor.
     */
    public static String generateKey() throws NoSuchAlgorithmException {
        SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        try {
            keyGenerator.init(256, secureRandom);
        } catch (Exception e1) {
            try {
                keyGenerator.init(192, secureRandom);
            } catch (Exception e2) {
                keyGenerator.init(128, secureRandom);
            }
        }
        SecretKey key = keyGenerator.generateKey();
        return encodeBase64(key.getEncoded());
    }

    @Override
    public Map<String, String> getAll() {
        // Both names and values are decrypted; any name that does not decrypt maps to null, so
        // such entries share the null key and overwrite one another.
        Map<String, ?> encryptedMap = preferences.getAll();
        Map<String, String> decryptedMap = new HashMap<>(encryptedMap.size());
        for (Map.Entry<String, ?> entry : encryptedMap.entrySet()) {
            try {
                Object cipherText = entry.getValue();
                if (cipherText != null) {
                    decryptedMap.put(decrypt(entry.getKey()), decrypt(cipherText.toString()));
                }
            } catch (Exception ignore) {
            }
        }
        return decryptedMap;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // A missing entry gives the default; parseBoolean never throws and treats anything other
        // than "true" (any case), including null, as false.
        String encryptedKey = encrypt(key);
        String encryptedValue = preferences.getString(encryptedKey, null);
        String decryptedValue = null;
        if (encryptedValue == null){
            return defaultValue;
        }
        try {
            decryptedValue = decrypt(encryptedValue);
            return Boolean.parseBoolean(decryptedValue);
        } catch (NumberFormatException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        String encryptedKey = encrypt(key);
        String encryptedValue = preferences.getString(encryptedKey, null);
        String decryptedValue = null;
        if (encryptedValue == null){
            return defaultValue;
        }
        try {
            decryptedValue = decrypt(encryptedValue);
            return Float.parseFloat(decryptedValue);
        } catch (NumberFormatException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        String encryptedKey = encrypt(key);
        String encryptedValue = preferences.getString(encryptedKey, null);
        String decryptedValue = null;
        if (encryptedValue == null){
            return defaultValue;
        }
        try {
            decryptedValue = decrypt(encryptedValue);
            // A stored "42" decrypts and parses to 42; text that is not a number becomes a
            // ClassCastException.
            return Integer.parseInt(decryptedValue);
        } catch (NumberFormatException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    @Override
    public long getLong(String key, long defaultValue) {
        String encryptedKey = encrypt(key);
        String encryptedValue = preferences.getString(encryptedKey, null);
        String decryptedValue = null;
        if (encryptedValue == null){
            return defaultValue;
        }
        try {
            decryptedValue = decrypt(encryptedValue);
            return Long.parseLong(decryptedValue);
        } catch (NumberFormatException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        String encryptedKey = encrypt(key);
        String encryptedValue = preferences.getString(encryptedKey, null);
        if (encryptedValue == null){
            return defaultValue;
        }
        // A value that fails to decrypt gives null here, not defaultValue.
        return decrypt(encryptedValue);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        String encryptedKey = encrypt(key);
        // Each element is decrypted on its own into a new HashSet, so element order is not kept.
        Set<String> encryptedValueSet = preferences.getStringSet(encryptedKey, null);
        Set<String> decryptedValueSet;
        if (encryptedValueSet == null) {
            return defaultValues;
        }
        decryptedValueSet = new HashSet<>(encryptedValueSet.size());
        for (String encryptedValue : encryptedValueSet) {
            decryptedValueSet.add(decrypt(encryptedValue));
        }
        return decryptedValueSet;
    }

    @Override
    public boolean contains(String key) {
        // The name is encrypted first, so only entries written through this wrapper are found.
        String encryptedKey = encrypt(key);
        return preferences.contains(encryptedKey);
    }

    @Override
    public Editor edit() {
        // Each call gives a fresh Editor whose delegate comes from the static store, so a
        // SecurePreferences must already have been constructed.
        return new Editor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners go to the underlying store, so they receive encrypted names.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static SharedPreferences getPreferences() {
        return SecurePreferences.preferences;
    }

    public static String encryptKey(String value) {
        return encrypt(value);
    }

    public static byte[] decodeBase64(String base64EncodedStr) {
        // The NO_WRAP and NO_PADDING flags must match those in encodeBase64, or stored text will
        // not decode.
        return Base64.decode(base64EncodedStr, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Every put stores a string pair of encrypted name and encrypted value; nothing reaches
     * storage until commit or apply.
     */
    public static class Editor implements SharedPreferences.Editor {
        @SuppressLint("CommitPrefEdits")
        public SharedPreferences.Editor delegate = SecurePreferences.getPreferences().edit();

        public Editor() {
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            // Written as "true" or "false" so getBoolean can parse it back after decryption.
            delegate.putString(encryptKey(key), encryptKey(Boolean.toString(value)));
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value) {
            delegate.putString(encryptKey(key), encryptKey(Float.toString(value)));
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value) {
            delegate.putString(encryptKey(key), encryptKey(Integer.toString(value)));
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value) {
            delegate.putString(encryptKey(key), encryptKey(Long.toString(value)));
            return this;
        }

        @Override
        public SharedPreferences.Editor putString(String key, String value) {
            delegate.putString(encryptKey(key), encryptKey(value));
            return this;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
            // Elements are encrypted one by one; because encryption is deterministic, distinct
            // values stay distinct in the set.
            Set<String> encryptedValues = new HashSet<>(values.size());
            for (String value : values) {
                encryptedValues.add(encryptKey(value));
            }
            delegate.putStringSet(encryptKey(key), encryptedValues);
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(String key) {
            // The name must be encrypted the same way as on write to remove the right entry.
            delegate.remove(encryptKey(key));
            return this;
        }

        @Override
        public SharedPreferences.Editor clear() {
            // The key seed stays, so values written after a clear are still readable after a restart.
            delegate.clear().putString(seedKey, encodeBase64(key));
            return this;
        }

        @Override
        public boolean commit() {
            // commit writes synchronously and reports success, while apply below writes in the
            // background.
            return delegate.commit();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void apply() {
            delegate.apply();
        }
    }
}

/*
 * Stores strings, integers and booleans in the libGDX Preferences store named "Bouquets",
 * encrypting each value, and each key prefixed with a session key, with AES and saving them as hex
 * text. One lazily created instance loads the session key, then writes and reads back a test
 * entry. If that round trip fails, encryption is switched off and keys and values are stored as
 * given. Each write flushes at once. Reads return a default, or an empty string, when the entry is
 * absent or decoding throws.
 */
package ru.fensadex.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypt string before write to pref
 */

public final class EncryptedPreferences {

    private static String salt = "SALT_PLACEHOLDER";
    private static EncryptedPreferences instance = null;
    private boolean cryptWorks = true;
    private Preferences preferences;
    private String sessionKey;

    private EncryptedPreferences() {
        // Must come first, because every later step in the constructor reads or writes this store.
        preferences = Gdx.app.getPreferences("Bouquets");
        // Read before the test write because encodeKey prefixes every key with sessionKey. It
        // falls back to "0" when the entry is absent or cannot be decrypted.
        this.sessionKey = this.getDecryptedString("sessionKey", "0");
        String value = "testCryptValue";
        String key = "testCrypt";
        putString(key, value);
        // If the read-back differs, cryptWorks becomes false and from then on encrypt and decrypt
        // return their input unchanged.
        cryptWorks = getString(key).equals(value);
    }

    public static EncryptedPreferences getInstance() {
        // Built on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new EncryptedPreferences();
        }
        return instance;
    }

    public String getString(final String key) {
        try {
            return decrypt(preferences.getString(encodeKey(key)));
        } catch (Exception ex) {
            return "";
        }
    }

    private String getDecryptedString(final String key, final String defaultValue) {
        try {
            String value = preferences.getString(encodeKey(key));
            // An empty stored string counts as absent and yields the default without trying to
            // decrypt.
            return !value.equals("") ? decrypt(value) : defaultValue;
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    private String encrypt(final String value) {
        if (this.cryptWorks) {
            try {
                byte[] saltBytes = salt.getBytes();
                // The AES key is derived from the salt on every call, so encrypt and decrypt
                // always use the same key.
                byte[] input = KeyCodec.deriveKey(saltBytes);
                byte[] msg = value.getBytes();

                SecretKeySpec sks = new SecretKeySpec(input, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, sks);

                byte[] result = cipher.doFinal(msg);

                return KeyCodec.toHex(result);
            } catch (Exception ex) {
                // Any cipher failure stores an empty string, which the readers then treat as
                // absent.
                return "";
            }
        } else {
            return value;
        }
    }

    private void putRaw(final String key, final String value) {
        preferences.putString(key, value);
        preferences.flush();
    }

    public void putInteger(final String key, final Integer value) {
        this.putRaw(encodeKey(key), this.encrypt(String.valueOf(value)));
    }

    public void putString(final String key, final String value) {
        this.putRaw(encodeKey(key), this.encrypt(value));
    }

    public void putBoolean(final String key, final boolean value) {
        this.putRaw(encodeKey(key), this.encrypt(String.valueOf(value)));
    }

    /**
     * Raw decryption of a hex-encoded value
     */
    private String decrypt(final String value) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        if (!this.cryptWorks) {
            return value;
        } else {
            byte[] rawKey = KeyCodec.deriveKey(salt.getBytes());
            // Each byte takes two hex characters, so "0aff" gives 0x0a and 0xff (-1 as a byte). A
            // trailing odd character is ignored.
            int length = value.length() / 2;
            byte[] enc = new byte[length];
            for (int i = 0; i < length; i++) {
                enc[i] = Integer.valueOf(value.substring(i * 2, i * 2 + 2), 16).byteValue();
            }
            SecretKeySpec keySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] decrypted = cipher.doFinal(enc);
            return new String(decrypted);
        }
    }

    /**
     * Encode key
     */
    private String encodeKey(final String key) {
        // Stored entry names are the encrypted session key plus the caller's key, so a different
        // session key addresses different entries.
        return this.encrypt(this.sessionKey + key);
    }

    public void remove(final String key) {
        try {
            // Failures are swallowed, so a remove that cannot encode its key does nothing.
            preferences.remove(encodeKey(key));
            preferences.flush();
        } catch (Exception ex) {
        }
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        try {
            String value = preferences.getString(encodeKey(key));
            return !value.equals("") ? Boolean.parseBoolean(decrypt(value)) : defaultValue;
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public Integer getInt(final String key, final int defaultValue) {
        try {
            String value = preferences.getString(encodeKey(key));
            // A decrypted value that is not an integer throws NumberFormatException, which is
            // caught and yields the default.
            return value.equals("") ? defaultValue : Integer.parseInt(decrypt(value));
        } catch (Exception ex) {
            return defaultValue;
        }
    }
}

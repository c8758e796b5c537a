package ru.fensadex.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Key and hex helpers for EncryptedPreferences.
 */
public final class KeyCodec {

    /**
     * AES-128 key derived from the salt: the first 16 bytes of its SHA-256 digest.
     */
    public static byte[] deriveKey(final byte[] salt) throws NoSuchAlgorithmException {
        // The first 16 bytes of the 32-byte SHA-256 digest make the AES-128 key.
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(salt), 16);
    }

    /**
     * Two lower-case hex digits a byte, as EncryptedPreferences.decrypt reads them back.
     */
    public static String toHex(final byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking gives 0..255, so every byte is exactly two digits, e.g. -1 becomes ff.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}

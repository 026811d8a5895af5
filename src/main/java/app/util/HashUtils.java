package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.core.HexText;

/**
 * The "hash" field of every request: SHA-256 of the plain request JSON, in HexText's uppercase
 * hex. The backend recomputes it over the JSON it decrypts.
 */
public final class HashUtils {
    public static String computeHash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexText.toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Holds a string that toString returns unchanged. Two static helpers are added: one renders bytes
 * as uppercase hexadecimal and the other checks whether a key's length is an AES size.
 */
package app.core;

public final class HexText {
    public String text;
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public HexText(String text) {
        this.text = text;
    }

    // Convert bytes to a Hex String.
    public static String toHex(byte[] message) {
        char[] hexChars = new char[message.length * 2];
        for (int j = 0; j < message.length; j++) {
            // Masking with 0xFF maps a negative byte into 0 to 255. For byte -1, v is 255, so
            // 255>>>4 gives 15 and 255&15 gives 15, which writes "FF".
            int v = message[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    // Check Encryption Key length.
    public static boolean isValidAesKeyLength(String key) {
        int keyLength = key.length();
        // The lengths 16, 24 and 32 match the 128, 192 and 256 bit AES key sizes when each
        // character counts as one byte.
        return keyLength == 16 || keyLength == 24 || keyLength == 32;
    }

    @Override
    public final String toString() {
        return text;
    }
}

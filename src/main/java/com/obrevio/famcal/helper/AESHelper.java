package com.obrevio.famcal.helper;

/**
 * The reversible password encoding applied before a password is stored or sent: AES through
 * CryptLib, as Base64 text. decode undoes encode.
 */
public class AESHelper {

    public static String encode(String text) {
        try {
            return new CryptLib().encrypt(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password back, or null when the text is no encoded password. */
    public static String decode(String text) {
        try {
            return new CryptLib().decrypt(text, null, null);
        } catch (Exception e) {
            return null;
        }
    }
}

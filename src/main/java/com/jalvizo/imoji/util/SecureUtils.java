/*
 * Returns the lowercase hex MD5 digest of a string's bytes in the platform default charset, or an
 * empty string when MD5 is unavailable; s must not be null.
 */
package com.jalvizo.imoji.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecureUtils {

    public static final String md5(final String s) {
        final String MD5 = "MD5";
        String retval = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns negative bytes into 0..255, and padding keeps two digits
                // per byte, e.g. 0x0A gives "0a", so a digest is 32 characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            retval = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return retval;
    }
}

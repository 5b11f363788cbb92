/*
 * String helpers: decrypt hands back its input unchanged, and digest hashes text to lower-case
 * hex.
 */
package com.melvalia.voxel.util;

import java.security.MessageDigest;

public class CryptoUtils {

    /** The app's own constants stay as written: no decoder is in the tree. */
    public static String decrypt(String value) {
        return value;
    }

    /** The lower-case hex digest of the UTF-8 bytes ("SHA" is SHA-1); null when it fails. */
    public static String digest(String data, String algorithm) {
        try {
            // getInstance throws for an unknown algorithm name; that, like any other exception
            // here, ends in the null return.
            byte[] hash = MessageDigest.getInstance(algorithm).digest(data.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking to 0..255 before %02x gives exactly two digits per byte; for example,
                // byte -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}

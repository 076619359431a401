/*
 * Hashes text with SHA-1; its checked exceptions come from the algorithm and charset lookups by
 * name.
 */
package jp.cyriria.sdk.web;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleSHA1 {

    /**
     * Lower-case hex SHA-1 digest of the UTF-8 bytes of text.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] digest = md.digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Each byte gives two digits, byte 10 as "0a" and byte -16 as "f0", so the result has
            // 40 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

/*
 * Hashes the password plus the salt with MD5 and returns the 16-byte digest as 32 uppercase hex
 * characters. If MD5 is unavailable, it returns an empty string.
 */
package com.obvivex.tksuitesync.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Password {
    public static String md5PasswordWithSalt(String password, String salt){
        try {
            password += salt;
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] passwordBytes = password.getBytes();
            md.update(passwordBytes, 0, passwordBytes.length);
            byte[] md5sum = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < 16; ++i) {
                String bs = Integer.toHexString(md5sum[i] & 0xFF).toUpperCase();
                // toHexString drops leading zeros, so byte 0x0A becomes "A" and is padded to "0A".
                // The & 0xFF turns byte -1 into "FF" instead of a sign-extended value.
                if (bs.length() == 1) {
                    sb.append("0" + bs);
                } else {
                    sb.append(bs);
                }
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}

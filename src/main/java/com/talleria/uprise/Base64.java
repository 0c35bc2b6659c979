/*
 * encodeBytes passes the bytes to android.util.Base64 with NO_WRAP, which leaves out the line
 * breaks the default flags would add.
 */
package com.talleria.uprise;

/**
 * Base64 of the values sent with the offer wall URL, on one line.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}

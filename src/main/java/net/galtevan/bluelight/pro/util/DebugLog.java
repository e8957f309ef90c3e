/*
 * Discards all logging: print has an empty body, so calls do nothing.
 */
package net.galtevan.bluelight.pro.util;

public class DebugLog {

    public static void print(String tag, String msg) {
    }
}

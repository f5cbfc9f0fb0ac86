/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), whose code loads from an Android
 * dex at run time and cannot run on the JVM host: plain ad stand-in with only the members the app calls.
 * This class holds the network's one fill switch: loads answer "loaded" while fill is true (the
 * default) and "error" once a test sets it to false.
 */
package com.facebook.ads;

public class AdSettings {
    public static boolean fill = true;
}

/*
 * Holds the remote addresses this package fetches text and data from; google_f is package-private
 * and feeds MyAction.getText.
 */
package com.misavo.crop.until;

public class MyLink {
    static final String google_f = "https://files.example/ads/ads_first.txt";
    public static final String LINK_APPS = "https://files.example/apps/native_apps.txt";
    public static final String LINK_ACTIVITY = "https://files.example/data/activity_data.txt";
    public static final String FIST = "https://dl.dropboxusercontent.com/s/";
    public static final String link = "https://files.example/data/app_data.txt";
}

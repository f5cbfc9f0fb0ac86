/*
 * Static helpers that fetch remote text over HTTP: raw text from a fixed link, JSON decoded with
 * Gson into an ItemBan or a list of ItemAds, and images decoded into Bitmaps. Each call blocks on
 * the network and reports failure by returning null or an empty string rather than throwing
 * checked exceptions.
 */
package com.misavo.crop.until;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.misavo.crop.ban.ItemBan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MyAction {
    /**
     * Fetches the text at the URL and parses it as one ItemBan. Returns null on any failure to
     * open or read, on an empty body and on malformed JSON.
     */
    public static ItemBan getItemBan(String url) {
        StringBuilder response = new StringBuilder();
        // readLine drops line terminators, so the body is joined into one line; JSON still parses
        // the same way.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream()))) {
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);
        } catch (Exception e) {
            return null;
        }

        // An empty body skips parsing and also yields null.
        if (response.length() > 0) {
            Type type = new TypeToken<ItemBan>() {
            }.getType();
            try {
                return new Gson().fromJson(response.toString(), type);
            } catch (JsonSyntaxException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reads the text behind MyLink.google_f; any failure to open or read gives an empty string,
     * which callers cannot tell apart from an empty file.
     */
    public static String getText() {
        StringBuilder response = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(MyLink.google_f).openStream()))) {
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);
            return response.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same fetch-then-parse pattern as getItemBan, yielding a list of ItemAds, or null on failure,
     * empty body or malformed JSON.
     */
    public static ArrayList<ItemAds> getItemAds(String url) {
        StringBuilder response = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream()))) {
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);
        } catch (Exception e) {
            return null;
        }

        if (response.length() > 0) {
            Type type = new TypeToken<ArrayList<ItemAds>>() {
            }.getType();
            try {
                return new Gson().fromJson(response.toString(), type);
            } catch (JsonSyntaxException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Opens an HTTP connection and decodes the response body as an image; returns null on any
     * IOException, including a malformed link.
     */
    public static Bitmap getBitmapURL(String link) {
        try {
            URL url = new URL(link);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // decodeStream returns null when the bytes are not a decodable image, so a null result
            // can also come from a successful download.
            Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            connection.disconnect();
            return bitmap;

        } catch (IOException e) {
            return null;
        }
    }

}

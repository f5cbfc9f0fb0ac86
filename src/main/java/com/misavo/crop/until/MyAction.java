package com.misavo.crop.until;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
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
     * open or read, and on an empty body.
     */
    public static ItemBan getItemBan(String str) {
        URL url;
        BufferedReader in;
        StringBuilder response = new StringBuilder();
        try {
            url = new URL(str);
            in = new BufferedReader(new InputStreamReader(url.openStream()));

            String inputLine;
            // Lines are joined with no separator, so line breaks inside JSON strings are lost.
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);
            in.close();
        } catch (Exception e) {
            return null;
        }

        if (response.length() > 0) {
            Type founderSetType = new TypeToken<ItemBan>() {
            }.getType();
            // Malformed JSON makes Gson throw here, since this parse sits outside the try block.
            return new Gson().fromJson(response.toString(), founderSetType);
        }
        return null;
    }

    /**
     * Reads the google_f URL and returns its text, or "" on any failure.
     */
    public static String getText() {
        URL url;
        BufferedReader in;
        StringBuilder response = new StringBuilder();
        try {
            url = new URL(MyLink.google_f);
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);
            in.close();
            return response.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same fetch-then-parse pattern as getItemBan, yielding a list of ItemAds, or null on failure
     * or empty body.
     */
    public static ArrayList<ItemAds> getItemAds(String str) {
        URL url;
        BufferedReader in;
        StringBuilder response = new StringBuilder();
        try {
            url = new URL(str);
            in = new BufferedReader(new InputStreamReader(url.openStream()));

            String inputLine;
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);
            in.close();
        } catch (Exception e) {
            return null;
        }

        if (response.length() > 0) {
            Type founderSetType = new TypeToken<ArrayList<ItemAds>>() {
            }.getType();
            return new Gson().fromJson(response.toString(), founderSetType);
        }
        return null;
    }

    /**
     * Downloads and decodes an image. Returns null on IOException; decodeStream itself returns
     * null for data it cannot decode.
     */
    public static Bitmap getBitmapURL(String link) {
        try {
            URL url = new URL(link);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            return BitmapFactory.decodeStream(connection.getInputStream());

        } catch (IOException e) {
            return null;
        }
    }

}

/*
 * Static helpers with no shared state. EFFECT_CONFIGS holds 95 rule strings at indices 0 to 94,
 * each a chain of @-commands with their numbers; an index below 0 or above 94 throws
 * ArrayIndexOutOfBoundsException, so every index handed in by a tool or the filter list must stay
 * in that range. Inserting or removing an entry shifts every later index, including the fixed
 * places 9, 18, 30 and 94, and so changes which rule those tools apply. The other methods create a
 * folder path, list an asset folder's names and decode an image file.
 */
package com.mirovio.faceediter.free.face.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Filter rules for the image renderer, asset listing, file decoding and the save folder.
 */
public class OtherUntil {

    /**
     * Filter rules in the renderer's rule language, chosen by index: the tools set their strength
     * separately as an intensity from 0 to 1 between the photo (0) and the full rule (1). Fixed
     * places: 8 glow, 9 blur (defocus and square backgrounds), 18 smooth, 30 sharpen (details),
     * 94 whiten; the filter list picks the others by number.
     */
    public static final String[] EFFECT_CONFIGS = {
            "@adjust brightness 0.12",
            "@adjust contrast 1.25",
            "@adjust saturation 1.45 @adjust contrast 1.1",
            "@adjust exposure 0.3",
            "@curve RGB(0,0)(64,48)(192,208)(255,255)",
            "@adjust hue 18",
            "@adjust saturation 0",
            "@adjust whitebalance 0.35 1",
            // 8: glow
            "@blur lerp 0.3 @adjust brightness 0.18 @adjust contrast 0.92",
            // 9: blur
            "@blur lerp 1",
            "@adjust whitebalance -0.35 1",
            "@adjust level 0.06 0.94 1.1",
            "@vignette 0.15 0.85",
            "@adjust shadowhighlight 45 -35",
            "@adjust colorbalance 0.18 0.02 -0.12",
            "@adjust hsl 0 0.25 0.04",
            "@curve R(0,12)(255,255) G(0,0)(255,242) B(0,0)(255,218)",
            "@adjust saturation 0.65 @adjust brightness 0.06",
            // 18: smooth
            "@blur lerp 0.35",
            "@adjust contrast 0.82 @adjust brightness 0.1",
            "@curve RGB(0,30)(255,236)",
            "@adjust hue -22 @adjust saturation 1.15",
            "@adjust saturation 0 @adjust contrast 1.35",
            "@adjust whitebalance 0.5 1.2 @adjust contrast 1.08",
            "@curve R(0,0)(128,146)(255,255) B(0,0)(128,110)(255,240)",
            "@adjust level 0.12 1 0.9",
            "@adjust exposure -0.25 @adjust contrast 1.2",
            "@adjust colorbalance -0.1 0.08 0.2",
            "@vignette 0.05 0.7 @adjust contrast 1.12",
            "@adjust hsl 0.04 -0.2 0.06",
            // 30: sharpen
            "@adjust sharpen 2.5",
            "@curve RGB(0,0)(96,80)(160,176)(255,255) @adjust saturation 1.2",
            "@adjust saturation 0 @curve R(0,20)(255,255) G(0,10)(255,240) B(0,0)(255,205)",
            "@adjust whitebalance -0.2 0.8 @adjust brightness 0.05",
            "@adjust shadowhighlight 70 0",
            "@adjust shadowhighlight 0 -60",
            "@curve R(0,0)(255,255) G(0,8)(255,250) B(0,26)(255,232)",
            "@adjust brightness 0.08 @adjust saturation 1.3 @adjust whitebalance 0.2 1",
            "@curve RGB(0,18)(128,132)(255,240) @adjust saturation 0.85",
            "@adjust hue 35 @adjust saturation 0.9",
            "@adjust contrast 1.4 @adjust saturation 1.25",
            "@adjust level 0 0.86 1.15",
            "@curve R(0,0)(120,140)(255,255) G(0,0)(120,126)(255,255) B(0,18)(255,236)",
            "@adjust colorbalance 0.25 -0.05 -0.2 @adjust contrast 1.05",
            "@adjust exposure 0.18 @adjust saturation 0.75",
            "@vignette 0.25 0.95 @adjust saturation 1.1",
            "@adjust hsl -0.05 0.3 0",
            "@curve RGB(0,10)(80,70)(180,200)(255,245) @adjust whitebalance 0.25 1",
            "@adjust brightness -0.08 @adjust contrast 1.3",
            "@adjust saturation 0.4 @adjust contrast 1.15",
            "@adjust whitebalance -0.45 1.1 @adjust saturation 0.9",
            "@curve B(0,40)(255,220) R(0,0)(255,250)",
            "@adjust hue -40",
            "@adjust level 0.1 0.9 1",
            "@adjust shadowhighlight 30 -20 @adjust saturation 1.2",
            "@adjust colorbalance 0 0.15 0.1",
            "@curve RGB(0,0)(50,30)(205,225)(255,255) @adjust saturation 0",
            "@adjust exposure 0.4 @adjust contrast 0.9",
            "@adjust hsl 0.08 0.1 -0.04",
            "@adjust whitebalance 0.6 0.9",
            "@curve R(0,24)(255,240) G(0,16)(255,236) B(0,30)(255,210)",
            "@adjust saturation 1.6",
            "@adjust contrast 0.7 @adjust saturation 0.8 @adjust brightness 0.12",
            "@vignette 0.1 0.6",
            "@adjust hue 60 @adjust saturation 0.7",
            "@adjust level 0.04 0.9 1.25 @adjust saturation 1.1",
            "@curve RGB(0,0)(110,90)(255,255)",
            "@adjust colorbalance -0.2 0 0.15 @adjust contrast 1.1",
            "@adjust shadowhighlight 55 -45 @adjust contrast 1.05",
            "@adjust whitebalance 0.15 1.4",
            "@adjust hsl -0.1 0 0.08",
            "@curve R(0,0)(64,80)(255,255) G(0,0)(64,60)(255,245) B(0,0)(64,56)(255,230)",
            "@adjust brightness 0.2 @adjust contrast 0.85",
            "@adjust saturation 0 @adjust brightness 0.1",
            "@adjust exposure -0.15 @adjust saturation 1.3",
            "@curve RGB(0,0)(140,160)(255,255)",
            "@adjust colorbalance 0.1 0.1 -0.25",
            "@adjust whitebalance -0.6 1 @adjust contrast 1.15",
            "@vignette 0.2 0.75 @adjust saturation 0 @adjust contrast 1.2",
            "@adjust hue 90 @adjust saturation 0.6",
            "@adjust level 0.15 0.95 0.85",
            "@curve R(0,40)(255,255) G(0,20)(255,230) B(0,0)(255,190)",
            "@adjust hsl 0 -0.35 0.1",
            "@adjust contrast 1.5",
            "@adjust shadowhighlight 20 -70",
            "@adjust saturation 1.35 @adjust whitebalance -0.15 1",
            "@curve RGB(0,16)(64,56)(192,204)(255,242) @adjust colorbalance 0.05 0 0.1",
            "@adjust brightness 0.15 @adjust hue -10",
            "@adjust exposure 0.22 @adjust whitebalance 0.3 1.1",
            "@adjust colorbalance 0.3 0.1 0",
            "@curve R(0,0)(255,230) G(0,0)(255,255) B(0,20)(255,255)",
            "@adjust saturation 0.2 @curve RGB(0,12)(255,240)",
            "@adjust level 0.08 0.88 1.05 @adjust whitebalance 0.2 1",
            "@vignette 0.3 0.9 @adjust exposure 0.1",
            // 94: whiten
            "@adjust exposure 0.5 @adjust saturation 0.85"
    };

    /**
     * Makes the folder at path, with its parents, if it is missing.
     */
    public static void initFile(String path) {
        // mkdirs makes each missing folder along the path, e.g. for a/b/c with only a present it
        // makes b and then c, and leaves an existing folder as it is; this method returns nothing,
        // so a caller that needs the folder must check for it itself.
        new File(path).mkdirs();
    }

    /**
     * File names in the asset folder, or an empty list when it can't be read.
     */
    public static ArrayList<String> getList(Context context, String folder) {
        // A new list on each call, so a caller may add to it or sort it without affecting anyone
        // else.
        ArrayList<String> list = new ArrayList<>();
        try {
            // Lists only the entries directly inside folder, not those inside its subfolders, and
            // subfolder names appear among them.
            String[] names = context.getAssets().list(folder);
            // Covers the case where the asset manager returns no array; the list then stays empty.
            if (names != null) {
                // Names keep the order the asset manager gave them; nothing here sorts them.
                list.addAll(Arrays.asList(names));
            }
        } catch (IOException e) {
            // A read failure is only logged, so the caller gets the same empty list as for an
            // empty folder and cannot tell the two apart.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Decodes the image file at path, or null when it can't be decoded.
     */
    public static Bitmap getBitmap(String path) {
        // Decodes at full size with default options, so memory grows with the pixel count: a 4000
        // by 3000 photo in ARGB_8888 takes 4000 x 3000 x 4 = 48,000,000 bytes. A missing file or
        // unreadable data gives null, which callers must check before use.
        return BitmapFactory.decodeFile(path);
    }
}

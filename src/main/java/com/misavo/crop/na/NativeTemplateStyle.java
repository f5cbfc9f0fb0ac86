package com.misavo.crop.na;

/**
 * Style for a TemplateView. The callers only build the default style, which keeps the template's
 * own look.
 */
public class NativeTemplateStyle {

    /**
     * Only the Builder creates styles.
     */
    private NativeTemplateStyle() {
    }

    public static class Builder {

        /**
         * The builder takes no settings, so every built style is the same.
         */
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}

package com.mirovio.faceediter.free.collage.item;

/**
 * One gallery photo: its path or link, its media-store dates (seconds; 0 when unknown) and
 * whether it is chosen in a picker.
 */
public class ItemGallery {
    private String path;
    private long dateAdded, dateModified;
    /**
     * New items start unchosen; a picker toggles the flag.
     */
    private boolean choose;

    public ItemGallery(String path, long dateAdded, long dateModified) {
        this.path = path;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
    }

    public String getPath() {
        return path;
    }

    public long getDateModified() {
        return dateModified;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}

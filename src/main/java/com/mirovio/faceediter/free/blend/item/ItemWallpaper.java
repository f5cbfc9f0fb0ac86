/*
 * Holds one wallpaper's pair of links: a full-size link used when the wallpaper is picked and a
 * thumbnail link shown in the grid.
 */
package com.mirovio.faceediter.free.blend.item;

public class ItemWallpaper {

	private String linkLarge;
	private String linkThums;

	public ItemWallpaper(String linkLarge, String linkThums) {
		this.linkLarge = linkLarge;
		this.linkThums = linkThums;
	}

	public String getLinkLarge() {
		return linkLarge;
	}

	public String getLinkThums() {
		return linkThums;
	}

}

package com.cybozu.common.blob;

/**
 * Style Enum for Blob.
 * 
 * 
 */
public enum BlobStyle {
	/**
	 * Thumbnail Resizing Style.
	 */
	THUMBNAIL("thumb");

	private final String path;

	/**
	 * path is the style's path segment, "thumb" for THUMBNAIL.
	 */
	BlobStyle(String path) {
		this.path = path;
	}

	/**
	 * get path for each style.
	 * 
	 * @return style path
	 */
	public String getPath() {
		return path;
	}
}

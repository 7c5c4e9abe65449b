package com.cybozu.common.blob;

/**
 * flag to create thumbnail
 * 
 * 
 */
public enum ThumbnailFlag {
	/**
	 * crop style.
	 */
	CROP('c'),

	/**
	 * padding style.
	 */
	PADDING('p'),

	/**
	 * shrink style.
	 */
	SHRINK('s');

	private char flag;

	ThumbnailFlag(char flag) {
		this.flag = flag;
	}

	/**
	 * factory method
	 * 
	 * @param flag
	 *            the flag (c/p/s)
	 * @return ThumbnailFlag value
	 */
	public static ThumbnailFlag valueOf(char flag) {
		switch (flag) {
		case 'c':
			return ThumbnailFlag.CROP;
		case 'p':
			return ThumbnailFlag.PADDING;
		case 's':
			return ThumbnailFlag.SHRINK;
		default:
			throw new RuntimeException("invalid flag : " + flag);
		}
	}

	/**
	 * get the flag
	 * 
	 * @return flag (c/p/s)
	 */
	public char getFlag() {
		return flag;
	}

};

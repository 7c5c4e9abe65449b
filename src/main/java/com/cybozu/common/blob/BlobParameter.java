package com.cybozu.common.blob;

import com.cybozu.common.image.ImageType;

import org.apache.commons.lang.Validate;

/**
 * define operation and options in blob access. for blob service.
 * 
 * 
 */
public class BlobParameter {

	/**
	 * size represent mode (e.g. 200x200p)
	 */
	private String mode;

	/**
	 * image type
	 */
	private ImageType imageType;

	/**
	 * constructor.
	 */
	public BlobParameter() {
	}

	/**
	 * set mode for image thumbnail style, and padding blank.
	 * 
	 * @see ThumbnailFlag set mode in ${width}x${height}${flag} style
	 * 
	 * @param width
	 *            thumbnail width
	 * @param height
	 *            thumbnail height
	 * @param flag
	 *            thumbnail flag
	 */
	public void setMode(Integer width, Integer height, ThumbnailFlag flag) {
		validate(width, height, flag);

		StringBuilder builder = new StringBuilder();
		// A null or non-positive side is written as 0. Example: width 200, height null, no flag
		// gives "200x0".
		if (width != null && width > 0) {
			builder.append(width);
		} else {
			builder.append(0);
		}
		builder.append('x');

		if (height != null && height > 0) {
			builder.append(height);
		} else {
			builder.append(0);
		}

		if (flag != null) {
			builder.append(flag.getFlag());
		}

		mode = builder.toString();
	}

	/**
	 * At least one side must be positive. A flag is only allowed when both width and height are
	 * non-null; if either is null, a flag is rejected with "illegal size".
	 */
	private void validate(Integer width, Integer height, ThumbnailFlag flag) {
		int w = width == null ? 0 : width;
		int h = height == null ? 0 : height;
		if (w <= 0 && h <= 0) {
			throw new IllegalArgumentException("both width and height are not positive");
		}
		if (width != null && height != null) {
			return;
		}
		if (flag != null) {
			throw new IllegalArgumentException("illegal size");
		}
	}

	/**
	 * set image type in blob.
	 * 
	 * @param type
	 *            image type
	 */
	public void setImageType(ImageType type) {
		if (type != null) {
			// Null clears the type. UNAVAILABLE is rejected with IllegalArgumentException.
			Validate.isTrue(ImageType.UNAVAILABLE != type);
		}
		this.imageType = type;
	}

	/**
	 * get mode.
	 * 
	 * @return mode String
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * get image type option.
	 * 
	 * @return image type
	 */
	public ImageType getImageType() {
		return imageType;
	}

	/**
	 * custom setter. you can set mode string directly.
	 * 
	 * e.g, 200x200 200x0 0x200 200x200p 200x200c 200x200s
	 * 
	 * @see ThumbnailFlag
	 * 
	 * @param mode
	 *            mode string.
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

}

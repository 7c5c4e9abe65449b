package com.cybozu.common.blob;

import com.cybozu.common.file.FileType;
import com.cybozu.common.image.ExifReader;
import com.cybozu.common.image.ImageType;
import com.cybozu.common.image.ImageUtil;
import com.cybozu.common.image.Orientation;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is utility class for IBlob access
 * 
 * 
 */
public class BlobUtil {

	private static final Logger log = LoggerFactory.getLogger(BlobUtil.class);

	private BlobUtil() {
		// disable constructor
	}

	/** timestamp (14 digits) + UUID hex (32) + shard key (3 digits) */
	private static final Pattern BLOB_ID_PATTERN = Pattern
			.compile("[0-9]{14}[0-9A-F]{32}[0-9]{3}");

	/**
	 * <p>
	 * BLOB ID のフォーマットにマッチするか調べます。
	 *
	 * @param blobId
	 *            BLOB ID
	 * @return マッチ有無
	 */
	public static boolean matchBlobIdPattern(String blobId) {
		Matcher m = BLOB_ID_PATTERN.matcher(blobId);
		return m.matches();
	}

	/**
	 * generate blob ID
	 *
	 * @return new blob ID
	 */
	public static String generateBlobId() {
		// The date is written with year-of-era (YYYY) in the JVM default time zone.
		String date = new DateTime().toString("YYYYMMddHHmmss");
		String uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		// The first 15 hex digits hold 60 bits, so the value fits in a long without going
		// negative.
		long shardKey = generateShardKeyFromHex(uuid.substring(0, 15));
		return String.format("%s%s%03d", date, uuid, shardKey);
	}

	/**
	 * extract shard key (0~359) from blob ID
	 *
	 * @param blobId
	 *            blob ID
	 * @return shard key
	 */
	public static long generateShardKey(String blobId) {
		// Offsets 14 to 29 skip the 14-digit timestamp and take the first 15 UUID hex digits, the
		// same digits generateBlobId hashed. Ids shorter than 29 characters throw
		// StringIndexOutOfBoundsException.
		return generateShardKeyFromHex(blobId.substring(14, 29));
	}

	private static long generateShardKeyFromHex(String hex) {
		if (hex == null || hex.length() != 15) {
			throw new IllegalArgumentException("the length of 'hex' must be 15 characters.");
		}
		// The result lies in 0 to 359 and is formatted as three digits, for example 7 becomes
		// "007".
		return Long.parseLong(hex, 16) % 360;
	}

	/**
	 * check whether the blob has thumbnail or not.
	 * 
	 * @param blob
	 *            instance of {@link IBlob}
	 * @return effective thumbnail exists.
	 */
	public static boolean hasThumbnails(IBlob blob) {
		try {
			FileType type = blob.getType();
			return ImageUtil.isImage(type);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * utility method to get thumbnail blob in typical case.
	 * 
	 * @param blob
	 *            instance of {@link IBlob}
	 * @param width
	 *            thumbnail width
	 * @param height
	 *            thumbnail height
	 * @param flag
	 *            thumbnail flag
	 * @return thumbnail blob
	 */
	public static IBlob getThumbnail(IBlob blob, Integer width, Integer height,
			ThumbnailFlag flag) {
		return getThumbnail(blob, width, height, flag, null);
	}

	public static IBlob getThumbnail(IBlob blob, Integer width, Integer height,
			ThumbnailFlag flag, ImageType imageType) {
		BlobParameter parameter = new BlobParameter();
		parameter.setMode(width, height, flag);
		parameter.setImageType(imageType);
		return getThumbnail(blob, parameter);
	}

	/**
	 * utility method to get thumbnail blob with blob parameter.
	 * 
	 * @see BlobParameter
	 * 
	 * @param blob
	 *            instance of {@link IBlob}
	 * @param parameter
	 *            blob parameter
	 * @return thumbnail blob
	 */
	public static IBlob getThumbnail(IBlob blob, BlobParameter parameter) {
		FileType type = getFileType(blob);
		// A null file type from a failed detection is passed to fromFileType unchanged.
		if (ImageType.UNAVAILABLE.equals(ImageType.fromFileType(type))) {
			// Returns null instead of throwing for non-images or undetectable types.
			log.warn("not image - " + blob.getId() + " is " + type);
			return null;
		}
		return blob.getDescendant(parameter);
	}

	public static FileType getFileType(IBlob blob) {
		Validate.notNull(blob);
		try {
			return blob.getType();
		} catch (IOException e) {
			log.warn("failed to detect file type - " + blob.getId(), e);
			return null;
		}
	}

	/**
	 * get orientation from blob
	 * 
	 * @see ExifReader
	 * 
	 * @param blob
	 *            instance of {@link IBlob}
	 * @return Orientation of jpeg image.
	 */
	public static Orientation getOrientation(IBlob blob) {
		FileType type = getFileType(blob);
		// Only JPEG is read for an orientation; every other type, or an unknown type, returns
		// null.
		if (!ImageType.JPEG.equals(ImageType.fromFileType(type))) {
			return null;
		}

		try (InputStream input = blob.open()) {
			ExifReader reader = new ExifReader(IOUtils.toByteArray(input));
			return reader.getOrientation();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}

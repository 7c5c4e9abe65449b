/*
 * Converts an image stream to PNG bytes, shrinking it to fit a square bound when either side is
 * larger. The stream is first copied to a temporary file, because the file must be read twice:
 * once by Sanselan for the dimensions and again from the start by ImageUtil. The temporary file is
 * deleted whether the conversion succeeds or fails.
 */
package com.cybozu.common.sync.util;

import com.cybozu.common.image.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.ImageInfo;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.im4java.core.IM4JavaException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ヴァラハ画像ユーティリティ
 */
public class VarahaImageUtil {
    /**
     * Blocks instantiation, even through reflection.
     */
    private VarahaImageUtil() {
        throw new AssertionError();
    }

    /**
     * ロガー
     */
    private static final Logger log = LoggerFactory.getLogger(VarahaImageUtil.class);

    /**
     * 一時ファイル書き込み
     * 
     * @param is InputStream
     * @return 一時ファイル
     * @throws IOException 入出力例外
     */
    private static File writeFile(InputStream is) throws IOException {
        File tmp = null;
        try {
            // The suffix has no dot, so file names end in "tmp" right after the generated digits.
            tmp = File.createTempFile("dir_sync.", "tmp");
            log.debug("Created. " + tmp);
            try (OutputStream output = new FileOutputStream(tmp)) {
                IOUtils.copy(is, output);
                log.debug("Copied successfully.");
                output.flush();
            }
            return tmp;
        } catch (IOException e) {
            // deleteQuietly accepts null, so this also covers a failure inside createTempFile.
            FileUtils.deleteQuietly(tmp);
            log.debug("Deleted a temporary file because of an exception. " + e.getMessage());
            // After the cleanup, the original exception is passed to the caller unchanged.
            throw e;
        }
    }

    /**
     * サイズ変更画像取得
     * 
     * @param is InputStream
     * @param size 最大幅または高さ
     * @return 小さい場合は元サイズをPNG形式でバイナリにして返す、
     *            大きい場合はリサイズしてPNG形式で返す。isがnullの場合はnull
     * @throws IOException 入出力例外
     * @throws ImageReadException 画像読み取り例外
     * @throws InterruptedException 割り込み例外
     * @throws IM4JavaException IM4JavaException 
     */
    public static byte[] resizedPNGBinary(InputStream is, int size) throws IOException, ImageReadException,
            InterruptedException, IM4JavaException {
        // A missing image gives null rather than an error.
        if (is == null) {
            return null;
        }
        File imageFile = writeFile(is);
        try {
            // Only the dimensions are needed here, to decide whether to resize.
            ImageInfo info = Sanselan.getImageInfo(imageFile);
            try (FileInputStream fis = new FileInputStream(imageFile)) {
                // For example, with size 100 a 300x80 image is resized, since its width exceeds
                // 100, and size is passed as both the width and height bound.
                if (isShrink(info, size)) {
                    return ImageUtil.resize(fis, size, size, false, ImageFormat.IMAGE_FORMAT_PNG);
                }
                // An image within bounds, for example 80x60 with size 100, is only re-encoded as
                // PNG.
                return ImageUtil.convert(fis, ImageFormat.IMAGE_FORMAT_PNG);
            }
        } finally {
            // The temporary file is removed even when reading or conversion throws.
            FileUtils.deleteQuietly(imageFile);
        }
    }

    /**
     * 縮小要否判定
     * 
     * @param info 画像情報
     * @param size サイズ
     * @return 縮小するか否か
     */
    private static boolean isShrink(ImageInfo info, int size) {
        // The comparison is strict, so an image exactly size pixels wide and high is not shrunk.
        return size < info.getWidth() || size < info.getHeight();
    }
}

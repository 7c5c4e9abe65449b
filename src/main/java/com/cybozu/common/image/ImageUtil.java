package com.cybozu.common.image;

import com.cybozu.common.file.FileType;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.sanselan.ImageFormat;
import org.im4java.core.ConvertCmd;
import org.im4java.core.IM4JavaException;
import org.im4java.core.IMOperation;
import org.im4java.process.Pipe;

/**
 * Image utilities. Resizing and conversion run ImageMagick's convert command (found on the PATH, or
 * in the directory the im4java.toolpath system property names).
 */
public final class ImageUtil {

    private ImageUtil() {
        throw new AssertionError();
    }

    /**
     * @param type file type, may be null
     * @return whether it is an image of a supported {@link ImageType}
     */
    public static boolean isImage(FileType type) {
        return ImageType.fromFileType(type) != ImageType.UNAVAILABLE;
    }

    /**
     * Resizes an image. The input is read to its end but not closed.
     *
     * @param input the image
     * @param width width
     * @param height height
     * @param crop true to fill width x height and cut off what lies outside it (centred); false to
     *            fit the image within width x height, keeping its aspect ratio
     * @param format format of the result
     * @return the resized image
     * @throws IOException when the input cannot be read or convert cannot run
     * @throws InterruptedException when interrupted while waiting for convert
     * @throws IM4JavaException when convert fails
     */
    public static byte[] resize(FileInputStream input, int width, int height, boolean crop, ImageFormat format)
            throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        // "-" makes convert read the image from standard input, which the Pipe in run feeds.
        op.addImage("-");
        if (crop) {
            // '^' scales the image to cover the whole box: 400x300 into 100x100 gives 133x100.
            // Center gravity and extent then cut it to 100x100.
            op.resize(width, height, '^');
            op.gravity("center");
            op.extent(width, height);
        } else {
            // With no flag the image fits inside the box and keeps its ratio: 400x300 into 100x100
            // gives 100x75. Smaller images are enlarged.
            op.resize(width, height);
        }
        return run(input, op, format);
    }

    /**
     * Converts an image to another format. The input is read to its end but not closed.
     *
     * @param input the image
     * @param format format of the result
     * @return the converted image
     * @throws IOException when the input cannot be read or convert cannot run
     * @throws InterruptedException when interrupted while waiting for convert
     * @throws IM4JavaException when convert fails
     */
    public static byte[] convert(FileInputStream input, ImageFormat format)
            throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.addImage("-");
        return run(input, op, format);
    }

    /**
     * Runs convert with the input on its standard input and the result, in the format, read from
     * its standard output.
     */
    private static byte[] run(FileInputStream input, IMOperation op, ImageFormat format)
            throws IOException, InterruptedException, IM4JavaException {
        // The output must be added last. Its prefix, for example "PNG:-", chooses the format
        // written to standard output, so every operation has to come before it.
        op.addImage(format.name + ":-");
        // The whole result is held in memory.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ConvertCmd cmd = new ConvertCmd();
        cmd.setInputProvider(new Pipe(input, null));
        cmd.setOutputConsumer(new Pipe(null, output));
        // Blocks until convert exits. A failing run surfaces as IM4JavaException.
        cmd.run(op);
        return output.toByteArray();
    }
}

/*
 * Stand-in for JAI's com.sun.media.jai.codec.ImageDecoder (Java Advanced Imaging, which no
 * registry here serves): decodes the pages of an image through a JDK ImageIO reader.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

import javax.imageio.ImageReader;

public class ImageDecoder {
    private final ImageReader reader;

    ImageDecoder(ImageReader reader) {
        this.reader = reader;
    }

    public int getNumPages() throws IOException {
        return reader.getNumImages(true);
    }

    /** the first page */
    public RenderedImage decodeAsRenderedImage() throws IOException {
        return reader.read(0);
    }
}

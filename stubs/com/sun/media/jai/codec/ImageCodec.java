/*
 * Stand-in for JAI's com.sun.media.jai.codec.ImageCodec (Java Advanced Imaging, which no registry
 * here serves): finds and creates decoders, handing the work to the JDK's ImageIO readers.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageCodec {

    /** the format names of the decoders that recognise the stream's data */
    public static String[] getDecoderNames(SeekableStream stream) throws IOException {
        stream.seek(0);
        ImageInputStream in = ImageIO.createImageInputStream(stream);
        List<String> names = new ArrayList<String>();
        for (Iterator<ImageReader> it = ImageIO.getImageReaders(in); it.hasNext();) {
            names.add(it.next().getFormatName());
        }
        stream.seek(0);
        return names.toArray(new String[names.size()]);
    }

    public static ImageDecoder createImageDecoder(String name, SeekableStream stream, TIFFDecodeParam param)
            throws IOException {
        stream.seek(0);
        ImageReader reader = ImageIO.getImageReadersByFormatName(name).next();
        reader.setInput(ImageIO.createImageInputStream(stream));
        return new ImageDecoder(reader);
    }
}

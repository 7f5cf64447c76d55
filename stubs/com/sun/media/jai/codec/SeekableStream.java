/*
 * Stand-in for JAI's com.sun.media.jai.codec.SeekableStream (Java Advanced Imaging, which no
 * registry here serves): an input stream whose read position can be moved back.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableStream extends InputStream {

    /** moves the read position to pos bytes from the start */
    public abstract void seek(long pos) throws IOException;
}

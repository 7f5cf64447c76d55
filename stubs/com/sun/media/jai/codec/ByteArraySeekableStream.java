/*
 * Stand-in for JAI's com.sun.media.jai.codec.ByteArraySeekableStream (Java Advanced Imaging,
 * which no registry here serves): a seekable stream over a byte array.
 */
package com.sun.media.jai.codec;

public class ByteArraySeekableStream extends SeekableStream {
    private final byte[] data;
    private int pos = 0;

    public ByteArraySeekableStream(byte[] data) {
        this.data = data;
    }

    public int read() {
        return pos < data.length ? data[pos++] & 0xff : -1;
    }

    public void seek(long pos) {
        this.pos = (int) pos;
    }
}

/*
 * Stand-in for JAI's com.sun.media.jai.codec.TIFFDecodeParam (Java Advanced Imaging, which no
 * registry here serves): the TIFF decoding options; the callers pass none, so it holds none.
 */
package com.sun.media.jai.codec;

public class TIFFDecodeParam {
}

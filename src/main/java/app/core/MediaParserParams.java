/*
 * Static helpers around the platform MediaParser. Most methods set one named parser parameter, and
 * the enable and ignore helpers always pass Boolean.TRUE. Others advance parsing on a reader, read
 * an input's length, or set an arbitrary key.
 */
package app.core;

import android.media.MediaParser;
import android.media.MediaParser.InputReader;
import android.media.MediaParser.SeekableInputReader;

import java.io.IOException;
import java.util.ArrayList;

public abstract class MediaParserParams {
    /**
     * Parses the next chunk from the reader; any IOException from the parser goes straight to the
     * caller.
     */
    public static void advance(MediaParser mediaParser, SeekableInputReader seekableInputReader) throws IOException {
        mediaParser.advance(seekableInputReader);
    }

    public static void enableEagerTrackType(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.eagerlyExposeTrackType", Boolean.TRUE);
    }

    public static void enableInBandCryptoInfo(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.inBandCryptoInfo", Boolean.TRUE);
    }

    public static void enableSpliceInfoIgnore(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.ts.ignoreSpliceInfoStream", Boolean.TRUE);
    }

    public static void enableSupplementalData(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.includeSupplementalData", Boolean.TRUE);
    }

    public static void ignoreAacStream(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.ts.ignoreAacStream", Boolean.TRUE);
    }

    public static void ignoreAvcStream(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.ts.ignoreAvcStream", Boolean.TRUE);
    }

    public static void ignoreTimestampOffset(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.ignoreTimestampOffset", Boolean.TRUE);
    }

    /**
     * Returns whatever length the reader reports, with no check or adjustment here.
     */
    public static long readLength(InputReader inputReader) {
        return inputReader.getLength();
    }

    /**
     * Writes the same caption-formats key as setExposeCaptionFormats below; this one only narrows
     * the value to an ArrayList.
     */
    public static void setExposeCaptionFormatList(MediaParser mediaParser, ArrayList arrayList) {
        mediaParser.setParameter("android.media.mediaParser.exposeCaptionFormats", arrayList);
    }

    /**
     * Accepts any value for the caption-formats key, so the caller decides its type.
     */
    public static void setExposeCaptionFormats(MediaParser mediaParser, Object value) {
        mediaParser.setParameter("android.media.mediaParser.exposeCaptionFormats", value);
    }

    /**
     * Unlike the flag helpers, this sets the transport stream mode to the string "hls" rather than
     * a boolean.
     */
    public static void setHlsMode(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.ts.mode", "hls");
    }

    /**
     * Passes the given Boolean as is, so callers can switch the override on or off, unlike the
     * enable helpers that only set TRUE.
     */
    public static void setOverrideInBandCaptionDeclarations(MediaParser mediaParser, Boolean bool) {
        mediaParser.setParameter("android.media.mediaParser.overrideInBandCaptionDeclarations", bool);
    }

    /**
     * General route for any key and value that no named helper covers.
     */
    public static void setParameter(MediaParser mediaParser, String key, Object value) {
        mediaParser.setParameter(key, value);
    }
}

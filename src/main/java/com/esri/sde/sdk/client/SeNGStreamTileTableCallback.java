/*
 * Inflates zlib-compressed values with one java.util.zip Inflater that is reused across calls.
 * init must run before uncompress, because uncompress uses the inflater field without checking it.
 */
package com.esri.sde.sdk.client;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The decompressor a stream keeps for the zlib-compressed XML values of its rows.
 */
class SeNGStreamTileTableCallback implements SeStreamCallback
{
    private Inflater inflater;

    void init()
    {
        inflater = new Inflater();
    }

    /**
     * Inflates srcLength bytes of src from srcOffset into the first dstLength bytes of dst.
     */
    void uncompress(byte[] dst, int dstLength, byte[] src, int srcOffset, int srcLength)
        throws SeException
    {
        // reset clears the state left by the previous value, so each call starts a fresh zlib
        // stream.
        inflater.reset();
        inflater.setInput(src, srcOffset, srcLength);

        try
        {
            // Anything short of exactly dstLength bytes of output means the compressed input ended
            // early.
            if (inflater.inflate(dst, 0, dstLength) != dstLength)
                throw new SeException(-10, "Short compressed XML value");
        }
        catch (DataFormatException e)
        {
            throw new SeException(-10, e.getMessage());
        }
    }
}

/*
 * Bundles reusable compression state so tiles can be decoded and encoded without creating a new
 * Inflater, Deflater or output buffer each time. The encode buffer starts as SeRasterTile's empty
 * array and only ever grows.
 */
package com.esri.sde.sdk.client;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The compressors and buffers that SeRasterTile reuses to decode and encode tiles.
 */
class SeTileReader
{
    private Inflater inflater = new Inflater();
    private Deflater deflater = new Deflater();
    /**
     * A single array shared across calls, so a caller must finish with one returned buffer before
     * it asks again.
     */
    private byte[] encodeBuffer = SeRasterTile.EMPTY_BYTE_ARRAY;

    Inflater getInflater()
    {
        return inflater;
    }

    Deflater getDeflater()
    {
        return deflater;
    }

    /**
     * A buffer large enough for length bytes once compressed.
     */
    byte[] getEncodeBuffer(int length)
    {
        int size = SeRasterTile.getMaxCompressedLength(length);

        // Reallocates only when the buffer is too small; a smaller later request returns the same
        // larger array.
        if (encodeBuffer.length < size)
            encodeBuffer = new byte[size];

        return encodeBuffer;
    }

    /**
     * A one-band 8-bit raster.
     */
    WritableRaster createRaster(int width, int height)
    {
        return Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height, 1, null);
    }

    /**
     * An encoder writing to a new ByteArrayOutputStream sized for size bytes; quality runs from 0
     * to 100.
     */
    JPEGImageEncoder createJpegEncoder(int quality, int size)
    {
        // The 0 to 100 quality is scaled to the range 0.0 to 1.0, so 75 becomes 0.75. The size
        // argument is only the stream's starting capacity.
        return JPEGCodec.createJPEGEncoder(new ByteArrayOutputStream(size), quality / 100f);
    }
}

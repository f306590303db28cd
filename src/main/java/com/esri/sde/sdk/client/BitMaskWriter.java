/*
 * Works on a mask stored inside a caller's byte array and changes its bits in place; setOffset
 * moves to another mask in the same array without copying. Every method maps pixel (x, y) to bit
 * y*width + x, so rows are not padded to whole bytes. fill and maskExtent build on fillRect, and
 * isEmpty and isExcluded count the set bits through countSet.
 */
package com.esri.sde.sdk.client;

/**
 * Sets the bits of a one-bit-per-pixel mask (most significant bit first, rows one after another)
 * that lies in a byte array from a given offset.
 */
class BitMaskWriter
{
    private int width;
    private int height;
    private byte[] data;
    private int offset;

    BitMaskWriter(int width, int height, byte[] data, int offset, boolean fillNow, boolean value)
    {
        this.width = width;
        this.height = height;
        this.data = data;
        this.offset = offset;

        // When fillNow is false, the bytes keep whatever the array already holds.
        if (fillNow)
            fill(value);
    }

    void setOffset(int offset)
    {
        this.offset = offset;
    }

    void fill(boolean value)
    {
        fillRect(0, 0, width - 1, height - 1, value);
    }

    /**
     * Sets the pixels from (x1, y1) to (x2, y2), both corners included.
     */
    void fillRect(int x1, int y1, int x2, int y2, boolean value)
    {
        for (int y = y1; y <= y2; y++)
        {
            for (int x = x1; x <= x2; x++)
            {
                // Example with width 10: pixel (3, 1) is bit 13, in byte offset + 1, under mask
                // 128 >> 5 = 4. The loops do not clamp coordinates, so the coordinates must lie
                // inside the mask.
                int bit = y * width + x;
                int mask = 128 >> (bit & 7);

                if (value)
                    data[offset + (bit >> 3)] |= mask;
                else
                    data[offset + (bit >> 3)] &= ~mask;
            }
        }
    }

    /**
     * Sets the pixels inside the extent (pixel corners, included) to value and all others to the
     * opposite.
     */
    void maskExtent(SeExtent extent, boolean value)
    {
        fill(!value);
        // The cast truncates each double corner, so 2.7 becomes pixel 2, and the rectangle
        // includes that pixel.
        fillRect((int) extent.getMinX(), (int) extent.getMinY(), (int) extent.getMaxX(),
            (int) extent.getMaxY(), value);
    }

    /**
     * Clears the pixels outside the extent (pixel corners, included), keeping those inside.
     */
    void clearOutside(SeExtent extent)
    {
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                // The extent's doubles are compared without rounding. With minX 2.5, pixel 2 is
                // cleared here, whereas maskExtent would set it.
                if (x < extent.getMinX() || x > extent.getMaxX() || y < extent.getMinY() || y > extent.getMaxY())
                    fillRect(x, y, x, y, false);
            }
        }
    }

    /**
     * True when no bit of the mask is set.
     */
    boolean isEmpty()
    {
        return countSet() == 0;
    }

    /**
     * True when every bit of the mask is set, so the mask excludes nothing.
     */
    boolean isExcluded()
    {
        return countSet() == width * height;
    }

    private int countSet()
    {
        int count = 0;

        // Only width*height bits are counted; the spare bits in the last byte are ignored.
        for (int bit = 0; bit < width * height; bit++)
        {
            if ((data[offset + (bit >> 3)] & (128 >> (bit & 7))) != 0)
                count++;
        }

        return count;
    }
}

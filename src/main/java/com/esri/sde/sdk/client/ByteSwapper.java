/*
 * Reverses the two bytes of every 2-byte unit, either by copying a stream into a new stream or by
 * rewriting an array in place. Both methods walk the data two bytes at a time and emit the second
 * byte before the first, so the pair 0x12 0x34 becomes 0x34 0x12.
 */
package com.esri.sde.sdk.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Swaps the order of each pair of bytes in a buffer
 */

class ByteSwapper {
    /**
     * Swaps the order of the bytes of each pair of bytes read from the stream.
     *
     * @param byteIn the initial byte stream
     * @param byteCount the number of pairs of bytes that are to be flipped in the input stream.
     *
     * @return a new ByteArrayInputStream holding the swapped pairs of bytes, or <code>null</code>
     *                  if writing them fails.
     */
    static ByteArrayInputStream swapStreamBytes(final ByteArrayInputStream byteIn,
                                                       final int byteCount) {

        // Stays null when an IOException is caught, which is how the caller learns that the swap
        // failed.
        ByteArrayInputStream byteInput = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try
        {
            byte[] b = new byte[byteCount * 2];
            // The count returned by read is not checked, so if the stream holds fewer than 2 *
            // byteCount bytes, the zero bytes left at the end of b are swapped like real data.
            byteIn.read(b, 0, byteCount * 2);

            ByteBuffer buffer = ByteBuffer.wrap(b);

            byte[] swappedBytes = new byte[2];

            for (int index = 0; index < byteCount; index ++)
            {
                // Relative gets move the buffer position, so for byteCount 3 the input a b c d e f
                // becomes b a d c f e.
                swappedBytes[1] = buffer.get();
                swappedBytes[0] = buffer.get();
                dos.write(swappedBytes);
                if (SeException.guard != 0) break;
            }
            // The output holds 2 bytes for each completed pass, so leaving the loop early gives a
            // shorter stream.
            byteInput = new ByteArrayInputStream(bos.toByteArray() );
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return byteInput;
    }

    /**
     * Swaps the order of the bytes of each pair of bytes of a buffer in place.
     *
     * @param byteIn the buffer to swap byte orderings
     */
    static void swapByteOrder(final byte[] byteIn)
    {
        ByteBuffer buffer = ByteBuffer.wrap(byteIn);

        byte[] swappedBytes = new byte[2];
        // With an odd length, the last pass asks for index + 1 past the end, and
        // ByteBuffer.get(int) throws IndexOutOfBoundsException.
        int   bCount = byteIn.length;
        int   index  = 0;

        while (index < bCount) {
            // Absolute get and put leave the buffer position alone, and because wrap shares the
            // array, the writes land directly in byteIn.
            swappedBytes[1] = buffer.get(index);
            swappedBytes[0] = buffer.get(index + 1);

            buffer.put(index, swappedBytes[0] );
            buffer.put(index + 1, swappedBytes[1] );

          index += 2;
          if (SeException.guard != 0) break;
        }
    }
}

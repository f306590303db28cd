/*
 * Holds one raster tile's pixel bytes together with its band, row, column and level, and converts
 * those bytes between their stored compressed form and plain pixel values. A tile is filled from a
 * stream render state, from a request or data input, or through setters. decodeTile then inflates
 * LZ77 data or decodes JPEG data in place, and encodeTile does the reverse before write sends the
 * tile out. Pixel type, pixel depth, compression type and the bit-mask layout are derived lazily
 * from bandType and cached behind -1 sentinels, and the codec paths need computeBitMaskLayout to
 * have run first. Several branches read the shared SeException.controlFlag, leaving early when it
 * is zero and continuing into the next step when it is not.
 */
package com.esri.sde.sdk.client;

import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class SeRasterTile extends SeBaseObject implements Cloneable
{
    /**
     * Null until a constructor path, setBandId, read, readFrom or copyFrom assigns it; getBandId,
     * toString and write call methods on it, so they throw NullPointerException on a tile built
     * with the default constructor alone.
     */
    private SeObjectId bandId;
    /**
     * Packed band descriptor from which SeRasterBand extracts pixel type, pixel depth and
     * compression type; each of those is cached in its own field on first use, and nothing in this
     * class clears those caches when bandType is reassigned by read or readFrom.
     */
    private int bandType;
    private int rowIndex;
    private int     columnIndex;
    private int     level;
    /**
     * Pixel count of the tile, used as the length of new getPixels output arrays and as the basis
     * of the bit-mask layout.
     */
    private int numPixels;
    /**
     * Holds the tile bytes in whichever state the last step left them: as received, decoded after
     * decodeTile, or encoded after encodeTile. numBytes, not the array length, is the count that
     * write sends and that the codecs read.
     */
    private byte[] pixelData;
    private int numBytes;
    /**
     * Zero means encodeTile has not produced output yet; a positive value makes later encodeTile
     * calls return it at once, so a tile is encoded at most once.
     */
    private int     encodedLength;
    /**
     * Zero means decodeTile has not produced output yet; a positive value makes later decodeTile
     * calls return at once, so a tile is decoded at most once.
     */
    private int     decodedLength;
    private int     compressionType;
    /**
     * Scratch target for inflated or JPEG-decoded bytes; after a successful decode it may itself
     * become pixelData.
     */
    private byte[]  decodeBuffer = null;
    /**
     * Output buffer obtained from the tile reader for LZ77 compression; its contents are copied
     * into a new pixelData afterwards.
     */
    private byte[]  encodeBuffer = null;
    /**
     * -1 means not yet derived from bandType; getPixelType fills it on first call.
     */
    private int pixelType;
    private int pixelDepth;
    /**
     * Offset of the first bit-mask byte, equal to the size of the packed pixel area; -1 until
     * computeBitMaskLayout runs.
     */
    private int bitMaskOffset;
    private int bitMaskSize;
    /**
     * Recomputed on every hasBitMask call rather than cached.
     */
    private boolean bitMaskPresent;

    /**
     * Shared zero-length results returned when the tile holds no data, so callers always get a
     * non-null array without a new allocation.
     */
    static final int[] EMPTY_INT_ARRAY   = new int[0];
    static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    static final float[] EMPTY_FLOAT_ARRAY = new float[0];
    static final double[] EMPTY_DOUBLE_ARRAY = new double[0];

    public SeRasterTile()
    {
        super();

        // The -1 sentinels mark derived values as not computed; the getters and
        // computeBitMaskLayout fill them from bandType on demand.
        pixelType = -1;
        pixelDepth = -1;
        bitMaskOffset = -1;
        bitMaskSize = -1;
        bitMaskPresent = false;
        rowIndex = 0;
        columnIndex = 0;
        pixelData = (byte[]) null;
        numBytes = 0;
        decodeBuffer = (byte[]) null;
        decodedLength = 0;
        encodeBuffer = (byte[]) null;
        encodedLength = 0;
        compressionType = -1;
    }

    /**
     * Builds the tile at slot i of the current tile row in the render state, copying that slot's
     * bytes out of rs.tileBuffer; flag and flag1 decide how many bytes the slot contributes.
     */
    SeRasterTile(SeStreamCore.RenderState rs, int i, boolean flag, boolean flag1)
    {
        this();

        // Snapshot of the shared control flag, consulted below to decide whether the sizing block
        // leaves early.
        int flag2 = SeException.controlFlag;

        bandId = rs.bands[rs.bandIndex].getId();
        bandType = rs.bands[rs.bandIndex].getBandTypes();

        // Row is the render state's current row plus its row offset, and column is the column
        // offset plus slot i, so the tile's position is absolute rather than relative to the
        // buffer.
        rowIndex = rs.tileRow + rs.tileRowOffset;
        columnIndex = rs.tileColumnOffset + i;
        level = rs.level;
        numPixels = rs.tileWidth * rs.tileHeight;
        // The byte count starts at rs.maskOffset, and the labelled block below either zeroes it,
        // leaves it, or extends it to the full rs.tileSize.
        numBytes = rs.maskOffset;

        computeSize:
        {
            // With flag set, an empty mask writer gives zero bytes, an excluded one keeps
            // maskOffset, and otherwise the count grows by tileSize - maskOffset; with tileSize
            // 18432 and maskOffset 16384 the tile then carries 18432 bytes. When the control flag
            // is nonzero the block does not leave after these steps and continues to the tests
            // that follow.
            if(flag)
            {
                if(rs.maskWriter.isEmpty())
                {
                    numBytes = 0;

                    if(flag2 == 0)
                        break computeSize;
                }

                if(rs.maskWriter.isExcluded())
                    break computeSize;

                numBytes += rs.tileSize - rs.maskOffset;

                if(flag2 == 0)
                    break computeSize;
            }

            // Without flag, flag1 alone extends the count from maskOffset to the full tileSize.
            if(flag1)
                numBytes += rs.tileSize - rs.maskOffset;
        }

        // Slot i starts at i * tileSize in the shared buffer; with no bytes, pixelData stays null
        // and the accessors return empty arrays.
        if(numBytes > 0)
        {
            pixelData = new byte[numBytes];
            System.arraycopy(rs.tileBuffer, i * rs.tileSize, pixelData, 0, numBytes);
        }
    }

    /**
     * Derives where the bit mask starts and how long it is from numPixels and pixelDepth, packing
     * pixels at pixelDepth bits each and the mask at one bit per pixel, each rounded up to whole
     * bytes.
     */
    private void computeBitMaskLayout()
    {
        // Called for their side effect of filling the pixelType and pixelDepth caches, which the
        // offset formula below reads directly from the field.
        getPixelType();
        getPixelDepth();

        // A tile without pixels or bytes gets a zero layout; when the control flag is nonzero it
        // still falls through and the formulas below overwrite the zeros.
        if(numPixels <= 0 || numBytes == 0 || pixelData == null)
        {
            bitMaskOffset = 0;
            bitMaskSize = 0;

            if(SeException.controlFlag == 0)
                return;
        }

        // Addition binds tighter than shift, so this is (numPixels * pixelDepth + 7) >> 3, a byte
        // count rounded up; a 128 x 128 tile at depth 8 gives (131072 + 7) >> 3 = 16384, and a
        // 100-pixel tile at depth 1 gives 13.
        bitMaskOffset = numPixels * pixelDepth + 7 >> 3;
        // One bit per pixel rounded up: 16384 pixels need (16384 + 7) >> 3 = 2048 mask bytes.
        bitMaskSize = numPixels + 7 >> 3;
    }

    /**
     * Reports a mask only when numBytes equals exactly the pixel area plus mask size, which for
     * the 128 x 128 depth-8 tile means 18432 bytes; the layout is computed on first call and
     * reused. The comparison is made against the current numBytes, so after encoding the
     * compressed length decides the result.
     */
    public boolean hasBitMask()
    {
        if(bitMaskOffset == -1 || bitMaskSize == -1)
            computeBitMaskLayout();

        bitMaskPresent = false;

        if(bitMaskSize > 0)
        {
            if(numBytes == bitMaskOffset + bitMaskSize)
                bitMaskPresent = true;
        }

        return bitMaskPresent;
    }

    /**
     * Returns a fresh copy of the trailing mask bytes, so callers may change it freely; with no
     * data or no mask the shared empty array comes back instead.
     */
    public byte[] getBitMaskData()
    {
        if(numBytes == 0 || pixelData == null)
            return EMPTY_BYTE_ARRAY;

        if(!hasBitMask())
            return EMPTY_BYTE_ARRAY;

        byte[] out_data = new byte[bitMaskSize];

        System.arraycopy(pixelData, bitMaskOffset, out_data, 0, bitMaskSize);

        return out_data;
    }

    /**
     * Returns a new SeObjectId built from the stored long value rather than the stored instance.
     */
    public SeObjectId getBandId()
    {
        SeObjectId out_id = new SeObjectId(bandId.longValue());

        return out_id;
    }

    public int getColumnIndex()
    {
        return columnIndex;
    }

    /**
     * In decodeTile and encodeTile the value 0 leaves data untouched, 1 selects the LZ77 path, 2
     * the JPEG path, and 3 is rejected as JP2; anything else is refused with code -316.
     */
    int getCompressionType()
    {
        if(compressionType != -1)
            return compressionType;
        compressionType = SeRasterBand.extractCompressionType(bandType);
        return compressionType;
    }

    public int getLevel()
    {
        return level;
    }

    public int getNumPixels()
    {
        return numPixels;
    }

    /**
     * Returns the internal array itself, not a copy, so changes by the caller change the tile; it
     * may also be the shared decode buffer after decodeTile.
     */
    public byte[] getPixelData()
    {
        if(numBytes == 0 || pixelData == null)
            return EMPTY_BYTE_ARRAY;
        return pixelData;
    }

    // ---------------------------------------- getPixels

    public byte[] getPixels(byte[] buffer)
        throws Exception
    {
        // Zero minimum and maximum take the min == max branch of the three-argument form.
        return getPixels(0.00, 0.00, buffer);
    }

    /**
     * Converts the stored values into bytes through SeRasterData, passing 255 as the scale; min
     * and max must satisfy 0 <= min <= max, and min == max is accepted only for pixel depths of at
     * most 8.
     */
    public byte[] getPixels(double min_value, double max_value, byte[] buffer)
        throws Exception
    {
        if(numBytes == 0 || pixelData == null)
            return EMPTY_BYTE_ARRAY;

        double _minValue, _maxValue;
        _minValue = min_value;
        _maxValue = max_value;

        if(_minValue < 0.00D ||
                _minValue > _maxValue)
            throw new IllegalArgumentException("Invalid statistic min max values");

        if(!isSupportedPixelType())
            throw new Exception ("Unknown pixe_type" + pixelType);

        // Check if cast is possible
        if((_minValue == _maxValue))
        {
            // getPixelDepth fills the depth cache here if it was still -1.
            if(getPixelDepth() > 8)
                throw new Exception("Cannot cast pixel data into byte[] array");
        }

        byte[] out_data;
        double _scaleByte = 255.0D; // scale to 8-bit value.

        // A caller buffer is used only when the control flag is zero; otherwise a new
        // numPixels-long array is allocated and the caller's buffer is left untouched.
        if(buffer != null)
        {
            out_data = buffer;
            if(SeException.controlFlag != 0)
                out_data = new byte[numPixels];
        }
        else
        {
            out_data = new byte[numPixels];
        }

        try
        {
            // The chosen array is filled from index 0 with numPixels as the count, and a new array
            // is sized to exactly numPixels, so a caller buffer shorter than that is not resized
            // here.
            SeRasterData.decodePixelsConvertToObject(pixelType,
                                                     pixelData, 0,
                                                     _minValue,
                                                     _maxValue,
                                                     out_data, 0,
                                                     _scaleByte,
                                                     numPixels);

        }
        catch(Exception e)
        {
            // Conversion failures are passed on unchanged to the caller.
            throw e;
        }

        return out_data;
    }

    public int[] getPixels(int[] buffer)
        throws Exception
    {
        // Zero minimum and maximum take the min == max branch of the three-argument int form.
        return getPixels(0.0D, 0.0D, buffer);
    }

    /**
     * Same checks and conversion as the byte form, except that min == max is refused only for
     * pixel types 256, 258 and 512 and the scale passed is Integer.MAX_VALUE.
     */
    public int[] getPixels(double min_value, double max_value, int[] buffer)
        throws Exception
    {
        if(numBytes == 0 || pixelData == null)
            return EMPTY_INT_ARRAY;

        double _minValue, _maxValue;
        _minValue = min_value;
        _maxValue = max_value;

        if(_minValue < 0.00D ||
            _minValue > _maxValue)
            throw new IllegalArgumentException("Invalid statistic min max values");

        if(!isSupportedPixelType())
            throw new Exception ("Unknown pixe_type" + pixelType);

        if(_minValue == _maxValue)
        {
            if((pixelType == 256) ||
               (pixelType == 258) ||
               (pixelType == 512))
                throw new Exception("Cannot cast pixel data into int[] array");
        }

        int[] out_data;
        double _scaleByte = (double)Integer.MAX_VALUE; // scale to 4-byte value.
        // Unlike the byte form, a caller buffer is always used as given.
        if(buffer != null)
            out_data = buffer;
        else
            out_data = new int[numPixels];

        try
        {
            SeRasterData.decodePixelsConvertToObject(pixelType,
                                                     pixelData, 0,
                                                     _minValue,
                                                     _maxValue,
                                                     out_data, 0,
                                                     _scaleByte,
                                                     numPixels);
        }
        catch(Exception e)
        {
            throw e;
        }

        return out_data;
    }

    public float[] getPixels(float[] buffer)
        throws Exception
    {
        // Zero minimum and maximum take the min == max branch of the three-argument float form.
        return getPixels(0.0D, 0.0D, buffer);
    }

    /**
     * Same checks and conversion as the byte form, with min == max refused only for pixel type 512
     * and Float.MAX_VALUE passed as the scale.
     */
    public float[] getPixels(double min_value, double max_value, float[] buffer)
        throws Exception
    {
        if(numBytes == 0 || pixelData == null)
            return EMPTY_FLOAT_ARRAY;

        double _minValue, _maxValue;
        _minValue = min_value;
        _maxValue = max_value;

        if(_minValue < 0.00D ||
            _minValue > _maxValue)
            throw new IllegalArgumentException("Invalid statistic min max values");

        if(!isSupportedPixelType())
            throw new Exception ("Unknown pixe_type" + pixelType);

        if(_minValue == _maxValue)
        {
            if(pixelType == 512)
                throw new Exception("Cannot cast pixel data into float[] array");
        }

        float[] out_data;
        double _scaleByte = (double)Float.MAX_VALUE; // scale to 4-byte value.
        if(buffer != null)
            out_data = buffer;
        else
            out_data = new float[numPixels];

        try
        {
            SeRasterData.decodePixelsConvertToObject(pixelType,
                                                     pixelData, 0,
                                                     _minValue,
                                                     _maxValue,
                                                     out_data, 0,
                                                     _scaleByte,
                                                     numPixels);
        }
        catch(Exception e)
        {
            throw e;
        }

        return out_data;
    }

    public double[] getPixels(double[] buffer)
        throws Exception
    {
        // Zero minimum and maximum pass straight to the three-argument double form, which has no
        // min == max restriction.
        return getPixels(0.0D,0.0D,buffer);
    }

    /**
     * Same range and pixel-type checks as the other forms but no cast restriction, since every
     * supported type is converted into double with Double.MAX_VALUE as the scale.
     */
    public double[] getPixels(double min_value, double max_value, double[] buffer)
        throws Exception
    {
        if(numBytes == 0 || pixelData == null)
            return EMPTY_DOUBLE_ARRAY;

        double _minValue, _maxValue;
        _minValue = min_value;
        _maxValue = max_value;

        if(_minValue < 0.00D ||
            _minValue > _maxValue)
            throw new IllegalArgumentException("Invalid statistic min max values");

        if(!isSupportedPixelType())
            throw new Exception ("Unknown pixe_type" + pixelType);


        double[] out_data;
        double _scaleByte = Double.MAX_VALUE; // scale to 8-byte value.
        if(buffer != null)
            out_data = buffer;
        else
            out_data = new double[numPixels];

        try
        {
            SeRasterData.decodePixelsConvertToObject(pixelType,
                                                     pixelData, 0,
                                                     _minValue,
                                                     _maxValue,
                                                     out_data, 0,
                                                     _scaleByte,
                                                     numPixels);
        }
        catch(Exception e)
        {
            throw e;
        }

        return out_data;
    }

    /**
     * Reports the array length rather than numBytes, and 0 when no array is held.
     */
    int getPixelDataLength()
    {
        if(pixelData == null)
            return 0;
        return pixelData.length;
    }

    /**
     * Lazily extracts the bit depth from bandType on first use; computeBitMaskLayout and the JPEG
     * and JP2 checks rely on this cache.
     */
    private int getPixelDepth()
    {
        if(pixelDepth == -1)
            pixelDepth = SeRasterBand.extractPixelDepth(bandType);
        return pixelDepth;
    }

    /**
     * Lazily extracts the pixel type from bandType on first use; isSupportedPixelType and the
     * getPixels cast checks read the cached field.
     */
    public int getPixelType()
    {
        if(pixelType == -1)
            pixelType = SeRasterBand.extractPixelType(bandType);
        return pixelType;
    }

    public int getRowIndex()
    {
        return rowIndex;
    }

    /**
     * Negative ids are reported through the exception factory with code -66; the stored id is a
     * new SeObjectId built from the long value.
     */
    public void setBandId(SeObjectId new_band_id)
        throws SeException
    {
        if(new_band_id.longValue() < 0L)
            SeExceptionFactory.throwException(null, -66, "");

        bandId = new SeObjectId(new_band_id.longValue());
    }

    /**
     * Negative levels are reported through the exception factory with code -66.
     */
    public void setLevel(int new_level)
        throws SeException
    {
        if(new_level < 0)
            SeExceptionFactory.throwException(null, -66, "");

        level = new_level;
    }

    /**
     * Null input is reported with code -66 and an empty array with -65; the bytes are copied, so
     * later changes by the caller do not reach the tile. encodedLength and decodedLength are left
     * as they are, so a tile already encoded or decoded skips those steps for the new data.
     */
    public void setPixelData(byte[] new_data)
        throws SeException
    {
        if(new_data == null)
            SeExceptionFactory.throwException(null, -66, "");

        if(new_data.length <= 0)
            SeExceptionFactory.throwException(null, -65, "");

        pixelData = new byte[new_data.length];

        System.arraycopy(new_data, 0, pixelData, 0, new_data.length);

        numBytes = new_data.length;
    }

    /**
     * Both indices must be non-negative; a negative value in either is reported with code -66.
     */
    public void setRowColumnIndex(int new_rowidx, int new_colidx)
        throws SeException
    {
        if(new_rowidx < 0 ||
           new_colidx < 0)
            SeExceptionFactory.throwException(null, -66, "");

        rowIndex = new_rowidx;
        columnIndex = new_colidx;
    }

    /**
     * Calls the lazy getters, so printing a tile also fills the compression type, pixel type and
     * pixel depth caches; bandId must already be set.
     */
    public String toString()
    {
        StringBuffer strbuff = new StringBuffer();

        strbuff.append("rasterTile: bandId=");
        strbuff.append(bandId.intValue());
        strbuff.append(" [");
        strbuff.append(rowIndex);
        strbuff.append(", ");
        strbuff.append(columnIndex);
        strbuff.append("] RRD=");
        strbuff.append(level);
        strbuff.append(" compress=");
        strbuff.append(getCompressionType());
        strbuff.append(" numPixels=");
        strbuff.append(numPixels);
        strbuff.append(" pixelType=");
        strbuff.append(getPixelType());
        strbuff.append(" pixelDepth=");
        strbuff.append(getPixelDepth());
        strbuff.append(" numBytes=");
        strbuff.append(numBytes);

        return strbuff.toString();
    }

    //------------------------------------- decodeTile
    /***
     * Decode compressed pixelData into decodeBuffer and
     * store the decoded data back into pixelData.
     * @param tile_reader supplies the inflater used for decoding
     */
    void decodeTile(SeTileReader tile_reader)
        throws SeException
    {
        // Snapshot of the shared control flag, which decides below whether a branch returns or
        // continues into the next copy step.
        int flag = SeException.controlFlag;

        int compression_type = getCompressionType();
        // Uncompressed tiles already hold plain pixel bytes.
        if(compression_type == 0)
        {
            return;
        }

        else if(compression_type == 1)
        {
            if(decodedLength > 0) //already decoded
                return;

            try
            {
                // The layout must exist before the buffer size is known; its sum is the full
                // uncompressed tile, pixels plus mask.
                computeBitMaskLayout();

                int _size = bitMaskOffset + bitMaskSize;
                // Catches a negative layout, including an int overflow of the sum, before anything
                // is allocated.
                if(bitMaskOffset < 0 || bitMaskSize < 0 || _size < 0)
                    throw new Exception("Invalid tile pixel count");
                decodeBuffer = new byte[_size];

                // Inflates the numBytes compressed bytes into the sized buffer; decompressLz77
                // throws when input is left over, which means the uncompressed data was larger
                // than the layout.
                decodedLength = decompressLz77(tile_reader.getInflater(),
                                               pixelData, 0, numBytes,
                                               decodeBuffer, 0, _size);

                // A full-size result takes over decodeBuffer as pixelData without copying; with
                // the control flag nonzero the code below still runs and copies decodeBuffer onto
                // the array.
                if(decodedLength == _size)
                {
                    pixelData = decodeBuffer;
                    numBytes = decodedLength;

                    if(flag == 0)
                        return;
                }

                // A shorter result gets a new exactly sized array, so 16384 inflated bytes into an
                // 18432-byte buffer leave a 16384-byte pixelData for which hasBitMask reports no
                // mask.
                if(decodedLength != pixelData.length)
                {
                    pixelData = new byte[decodedLength];
                    numBytes = decodedLength;
                }

                System.arraycopy(decodeBuffer, 0,
                                 pixelData, 0,
                                 decodedLength);
            }
            catch(Exception e)
            {
                System.out.println("decodeTile LZ77 exception: " + e.getMessage());
                // Any failure during inflation is reported as code -10 carrying the original
                // message.
                SeExceptionFactory.throwException(null, -10, e.getMessage());
            }
        }
        else if(compression_type == 2)
        {
            if(decodedLength > 0) //data already decoded
                return;

            computeBitMaskLayout();

            int _offset;
            int _size;

            // Rejects a tile with no bytes or a byte count beyond the array before the first byte
            // is read.
            if(pixelData == null || numBytes < 1 || numBytes > pixelData.length)
                throw new SeException(-10, "Invalid JPEG tile length");

            if(bitMaskOffset < 0 || bitMaskSize < 0 ||
               bitMaskOffset + bitMaskSize < 0)
                throw new SeException(-10, "Invalid tile pixel count");

            // A leading -1 marks a JPEG stream followed by an LZ77 compressed bitmask
            layout:
            {
                // Any first byte other than -1 means one marker byte followed only by JPEG data,
                // matching the two layouts that encodeTile writes.
                if(pixelData[0] == (byte)-1)
                {
                    // Five header bytes: the marker and a four-byte JPEG length.
                    _offset = 5;

                    if(numBytes < _offset)
                        throw new SeException(-10, "Invalid JPEG tile length");

                    // Little-endian length: bytes E8 03 00 00 give 1000, so the JPEG occupies
                    // bytes 5 to 1004 and the compressed mask starts at 1005.
                    _size = ((pixelData[4] & 0xFF) << 24) |
                            ((pixelData[3] & 0xFF) << 16) |
                            ((pixelData[2] & 0xFF) << 8) |
                             (pixelData[1] & 0xFF);

                    // Rejects a length that would run past numBytes, which also keeps the mask
                    // slice length below non-negative.
                    if(_size < 0 || _size > numBytes - _offset)
                        throw new SeException(-10, "Invalid JPEG stream length");

                    // Sized for pixels plus mask, so the decoded JPEG lands at index 0 and the
                    // inflated mask at bitMaskOffset.
                    decodeBuffer = new byte[bitMaskOffset + bitMaskSize];

                    try
                    {
                        // The mask is inflated straight into its final position; the returned
                        // length is not checked here.
                        decompressLz77(tile_reader.getInflater(),
                                            pixelData,
                                            _offset + _size,
                                            numBytes - (_offset + _size),
                                            decodeBuffer,
                                            bitMaskOffset,
                                            bitMaskSize);
                        // Leaves the block with _offset 5 and _size taken from the header.
                        break layout;
                    }
                    catch(Exception e)
                    {
                        System.out.println(
                            "decodeTile JPEG bitmask exception: " +
                            e.getMessage());
                        SeExceptionFactory.throwException(null, -10, e.getMessage());
                        if(flag == 0)
                            break layout;
                    }
                }

                // Single-stream layout: skip the one marker byte and decode the rest into a
                // pixel-only buffer, so the decoded tile has no mask.
                _size = numBytes - 1;
                _offset = 1;
                decodeBuffer = new byte[bitMaskOffset];
            }

            // Output is capped at bitMaskOffset bytes, so a JPEG decoding to more than the pixel
            // area is refused inside decodeJpeg.
            decodeJpeg(pixelData, _offset,
                       _size, decodeBuffer,
                       0, bitMaskOffset);

            // decodeBuffer becomes the tile data, and its full length, with or without mask,
            // becomes both decodedLength and numBytes.
            pixelData = decodeBuffer;

            decodedLength = decodeBuffer.length;
            numBytes = decodedLength;

        }
        else if(compression_type == 3)
        {
            throw new SeException(-316, "JP2 compression type not yet supported");
        }
        else
        {
            throw new SeException(-316, "invalid compression type");
        }
    }

    //------------------------------------- encodeTile
    /***
     * Encode uncompressed pixelData into encodeBuffer.
     * Copy encoded data back into pixelData. Buffer might
     * need to be shrunk if less data is found.
     * @param tile_reader supplies the compression objects and buffers
     */
    int encodeTile(SeTileReader tile_reader, int jpeg_width, int jpeg_height, int jpeg_quality)
        throws SeException
    {
        // Snapshot of the shared control flag, which decides below whether the masked JPEG layout
        // is final.
        int flag = SeException.controlFlag;

        int compression_type = getCompressionType();
        // Uncompressed and empty tiles return their byte count unchanged and leave encodedLength
        // at zero.
        if(compression_type == 0 || numBytes == 0) // an empty tile has nothing to encode
            return numBytes;

        if(compression_type == 1)
        {
            try
            {
                if(encodedLength > 0) //data already encoded
                    return encodedLength;

                // The reader supplies an output buffer for numBytes of input; compressLz77 throws
                // when the compressed stream does not fit into encodeBuffer.length.
                encodeBuffer = tile_reader.getEncodeBuffer(numBytes);

                encodedLength = compressLz77(tile_reader.getDeflater(),
                                             pixelData, 0, numBytes,
                                             encodeBuffer, 0, encodeBuffer.length);

                // pixelData is replaced by an exactly sized copy of the compressed bytes, so
                // numBytes and the array length agree afterwards.
                if(encodedLength != pixelData.length)
                    pixelData = new byte[encodedLength];

                System.arraycopy(encodeBuffer, 0, pixelData, 0, encodedLength);

                numBytes = encodedLength;
            }
            catch(Exception e)
            {
                System.out.println("encodeTile LZ77 exception: " + e.getMessage());
                SeExceptionFactory.throwException(null, -10, e.getMessage());
            }

            // The return value is the new stored byte count, which write will send.
            return numBytes;
        }
        else if(compression_type == 2)
        {
            if(encodedLength > 0) //data already encoded
                return encodedLength;

            getPixelDepth();

            // JPEG encoding accepts only 8-bit pixels; other depths are reported through the
            // exception factory with code -1.
            if(pixelDepth != 8)
            {
                System.out.println("encodeTile: Invalid pixel_depth (" + pixelDepth +
                                   ") for JPEG compression.");
                SeExceptionFactory.throwException(null,
                    -1,
                    "");
            }

            // The layout gives the pixel-area length handed to encodeJpeg and the start of the
            // mask bytes compressed below.
            computeBitMaskLayout();

            // The JPEG stream is returned in its own exactly sized array, whose length is the
            // header value written below.
            byte[] fixlen_encode_buffer = encodeJpeg(tile_reader, jpeg_width, jpeg_height,
                                                     jpeg_quality, pixelData, bitMaskOffset);

            int encode_size = fixlen_encode_buffer.length;

            // Bytes past the pixel area are treated as the bit mask and stored LZ77-compressed
            // after the JPEG stream.
            if(numBytes > bitMaskOffset)
            {
                int bitmask_encoded_size = 0;
                try
                {
                    encodeBuffer = tile_reader.getEncodeBuffer(bitMaskSize);

                    bitmask_encoded_size = compressLz77(tile_reader.getDeflater(),
                                                        pixelData, bitMaskOffset, bitMaskSize,
                                                        encodeBuffer, 0, encodeBuffer.length);
                }
                catch(DataFormatException e)
                {
                    System.out.println("encodeTile JPEG LZ77_DataFormatException: " +
                                       e.toString());
                    SeExceptionFactory.throwException(null,
                        -10,
                        e.toString());
                }
                catch(Exception e1)
                {
                    System.out.println("encodeTile JPEG LZ77_Exception: " +
                                       e1.toString());
                    SeExceptionFactory.throwException(null,
                        -10,
                        e1.toString());
                }

                // Marker byte, four length bytes, JPEG, compressed mask: a 1000-byte JPEG and a
                // 120-byte mask give 1125 bytes.
                encodedLength = 5 + encode_size + bitmask_encoded_size;

                if(encodedLength != pixelData.length)
                    pixelData = new byte[encodedLength];

                // Writes the -1 marker and the JPEG length little-endian, which decodeTile reads
                // back from bytes 1 to 4.
                pixelData[0] = -1;
                pixelData[1] = (byte) (encode_size & 0xFF);
                pixelData[2] = (byte) ((encode_size >> 8) & 0xFF);
                pixelData[3] = (byte) ((encode_size >> 16) & 0xFF);
                pixelData[4] = (byte) ((encode_size >> 24) & 0xFF);

                System.arraycopy(fixlen_encode_buffer,
                                 0,
                                 pixelData,
                                 5,
                                 encode_size);

                System.arraycopy(encodeBuffer, 0,
                                 pixelData, 5 + encode_size,
                                 bitmask_encoded_size);

                // With the control flag zero the masked layout is final; otherwise execution
                // continues into the single-stream layout below, which rebuilds pixelData without
                // the mask.
                if(flag == 0)
                {
                    numBytes = encodedLength;
                    return numBytes;
                }
            }

            // Single-stream layout: a 0 marker byte then the JPEG, so a 1000-byte JPEG gives 1001
            // bytes.
            encodedLength = 1 + encode_size;

            if(encodedLength != pixelData.length)
                pixelData = new byte[encodedLength];

            pixelData[0] = 0;
            System.arraycopy(fixlen_encode_buffer,
                             0,
                             pixelData, 1,
                             encode_size);

            numBytes = encodedLength;
            return numBytes;
        }
        else if(compression_type == 3)
        {
            if(encodedLength > 0) //data already encoded
                return encodedLength;

            getPixelDepth();

            // JP2 accepts 8- or 16-bit pixels, but even a valid depth ends in the -316 error
            // below.
            if(pixelDepth != 8 && pixelDepth != 16)
            {
                System.out.println("encodeTile: Invalid pixel_depth (" + pixelDepth +
                                       ") for JP2 compression.");
                throw new SeException(-1, "invalid pixel_depth");
            }

            throw new SeException(-316, "JP2 compression type not yet supported");
        }
        else
        {
            throw new SeException(-316, "invalid compression type");
        }
    }

    /***
     * JPEG decompression
     */
    private synchronized int decodeJpeg(byte[] jpeg_input_buffer,
                                        int jpeg_input_offset,
                                        int jpeg_input_length,
                                        byte[] output_data,
                                        int output_offset,
                                        int output_length)
        throws SeException
    {
        // Snapshot of the shared control flag, which decides whether the byte-buffer path returns
        // before the sample path.
        int flag = SeException.controlFlag;

        Raster raster = (Raster) null;

        try
        {
            // The input stream covers only the given slice, so the header and mask bytes around
            // the JPEG are never read.
            ByteArrayInputStream byte_array_istream =
                new ByteArrayInputStream(jpeg_input_buffer,
                                         jpeg_input_offset,
                                         jpeg_input_length);

            raster = JPEGCodec.createJPEGDecoder(byte_array_istream).decodeAsRaster();

            byte_array_istream.close();
        }
        catch(ImageFormatException im_fmt_exc)
        {
            System.out.println("decodeJPEG ImageFormatException: " +
                                im_fmt_exc.toString());
            SeExceptionFactory.throwException(null,
                -10,
                im_fmt_exc.toString());
        }
        catch(IOException io_exc)
        {
            System.out.println("decodeJPEG IOException: " +
                               io_exc.toString());
            SeExceptionFactory.throwException(null,
                -10,
                io_exc.toString());
        }

        int output_index = 0;
        int array_length = 0;

        // Byte-backed rasters are copied wholesale from bank 0, and the size check keeps that copy
        // within output_length.
        DataBuffer data_buffer = raster.getDataBuffer();
        if(data_buffer instanceof DataBufferByte)
        {
            DataBufferByte data_buffer_byte = (DataBufferByte) data_buffer;
            array_length = data_buffer_byte.getSize();

            if(array_length > output_length)
            {
                System.out.println(
                    "Decompress JPEG buffer size " +
                    output_length +
                        " too small. Need buffer size " +
                    array_length);
                SeExceptionFactory.throwException(null,
                    -10,
                    "Decompress JPEG buffer too small");
            }

            byte output_array[] = (byte[]) data_buffer_byte.getData(0);

            System.arraycopy(output_array, 0,
                             output_data, output_offset,
                             array_length);

            // With the control flag zero the byte copy is the result; otherwise the sample path
            // below runs as well and writes band 0 again.
            if(flag == 0)
                return array_length;
        }

        // Other data buffers are read as band 0 integer samples over the whole raster and narrowed
        // to their low eight bits.
        int int_data[] = raster.getSamples(0, 0,
                                           raster.getWidth(),
                                           raster.getHeight(),
                                           0, (int[]) null);
        array_length = int_data.length;

        if(array_length > output_length)
        {
            System.out.println("Decompress JPEG buffer size " +
                               output_length +
                                " too small. Need buffer size " +
                               array_length);
            SeExceptionFactory.throwException(null,
                -10,
                "Decompress JPEG buffer too small");
        }

        // The index starts at output_offset and serves for both the samples and the output; with
        // the control flag nonzero the loop writes one value and stops.
        output_index = output_offset;
        do
        {
            if(output_index >= array_length)
                break;

            output_data[output_index] =
                (byte) (int_data[output_index] & 0xff);
            output_index++;

            if(flag != 0)
                break;
        }
        while(true);

        return array_length;
    }

    //------------------------------------- encodeJpeg
    /***
     * JPEG compression
     */
    private synchronized byte[] encodeJpeg(SeTileReader tile_reader,
                                          int jpeg_width,
                                          int jpeg_height,
                                          int jpeg_quality,
                                          byte[] input_buffer,
                                          int input_offset)
        throws SeException
    {
        // Quality outside 0 to 100 is reported through the exception factory with code -66.
        if(jpeg_quality < 0 || jpeg_quality > 100)
        {
            System.out.println("Invalid JPEG compression quality=" + jpeg_quality);
            SeExceptionFactory.throwException(null, -66, "");
        }

        try
        {
            // The reader supplies both the raster and an encoder configured with the quality and
            // the pixel-area length.
            WritableRaster writable_raster =
                tile_reader.createRaster(jpeg_width, jpeg_height);

            JPEGImageEncoder jpeg_img_encoder =
                tile_reader.createJpegEncoder(jpeg_quality, input_offset);

            // Fills the raster from input_buffer starting at its first element over jpeg_width by
            // jpeg_height.
            writable_raster.setDataElements(0, 0, jpeg_width, jpeg_height, input_buffer);

            jpeg_img_encoder.encode(writable_raster);

            // The cast requires the reader's encoder to write into a ByteArrayOutputStream; any
            // other stream type raises ClassCastException, which the last catch reports as -10.
            ByteArrayOutputStream byte_array_ostream =
                (ByteArrayOutputStream) jpeg_img_encoder.getOutputStream();

            jpeg_img_encoder = (JPEGImageEncoder) null;

            byte tileData[] = byte_array_ostream.toByteArray();

            return tileData;
        }
        catch(ImageFormatException im_fmt_exc)
        {
            System.out.println("encodeJPEG ImageFormatException: " + im_fmt_exc.toString());
            SeExceptionFactory.throwException(null, -10, im_fmt_exc.toString());
        }
        catch(IOException io_exc)
        {
            System.out.println("encodeJPEG IOException: " + io_exc.toString());
            SeExceptionFactory.throwException(null, -10, io_exc.toString());
        }
        catch(Exception exc)
        {
            System.out.println("encodeJPEG exception: " + exc.toString());
            SeExceptionFactory.throwException(null, -10, exc.toString());
        }

        // Reached only when a catch block completes without throwing.
        return EMPTY_BYTE_ARRAY;
    }

    // ------------------------------------- getMaxCompressedLength
    /***
     * Return the maximum length of data after it is compressed.
     */
    static int getMaxCompressedLength(int byte_length)
    {
        // Estimate the zlib destination buffer size: 1.01 times the source
        // length plus room for the header.
        return (int) (byte_length * 1.01) + 16;
    }

    // ------------------------------------- compressLz77
    /***
     * Compress the data buffer using the zlib algorithm.
     */
    private synchronized int compressLz77(Deflater deflate,
                                          byte[] input_buffer,
                                          int input_offset,
                                          int input_length,
                                          byte[] output_buffer,
                                          int output_offset,
                                          int output_length)
        throws Exception, DataFormatException
    {
        // Reset lets the shared Deflater from the tile reader start a new stream for each call.
        deflate.reset();
        deflate.setInput(input_buffer, input_offset, input_length);
        // finish marks the end of input so that one deflate call writes the whole stream, trailer
        // included.
        deflate.finish();

        int cc = deflate.deflate(output_buffer, output_offset, output_length);

        // An unfinished deflater means output space ran out before the stream was complete.
        if(!deflate.finished())
        {
            System.out.println("Compress LZ77 buffer size " +
                                output_length + " is too small");
            Exception e = new Exception("Compress LZ77 buffer too small");
            throw e;
        }

        // The count of compressed bytes written at output_offset.
        return cc;
    }

    // ------------------------------------- decompressLz77
    /***
     * Decompress the input buffer using the zlib algorithm.
     */
    private synchronized int decompressLz77(Inflater inflate,
                                            byte[] input_buffer,
                                            int input_offset,
                                            int input_length,
                                            byte[] output_buffer,
                                            int output_offset,
                                            int output_length)
        throws Exception, DataFormatException
    {
        // Reset lets the shared Inflater start a new stream for each call.
        inflate.reset();
        inflate.setInput(input_buffer, input_offset, input_length);

        int inflated_length = inflate.inflate(output_buffer,
                                              output_offset,output_length);

        // Input still unread after one inflate call means the output filled up before the stream
        // ended.
        int exception_length = inflate.getRemaining();

        if(exception_length > 0)
        {
            System.out.println("Decompress buffer size " + output_length +
                               " too small. Unprocessed " + exception_length +
                               "/" + input_length);
            Exception e = new Exception("Decompress LZ77 buffer too small");
            throw e;
        }

        // The count of bytes written at output_offset, which may be less than output_length.
        return inflated_length;
    }

    /**
     * Reads the header fields in the order write produces them: byte count, band id, band type,
     * pixel count, row, column, level, then the pixel bytes.
     */
    void readFrom(SeRequest request)
        throws IOException
    {
        int num_bytes = request.readInt();

        // A negative count is refused before any other field is read or assigned.
        if(num_bytes < 0)
            throw new IOException("Invalid tile byte count " + num_bytes);

        bandId = new SeObjectId(request.readInt());
        bandType = request.readInt();

        numPixels = request.readInt();
        rowIndex = request.readInt();
        columnIndex = request.readInt();
        level = request.readInt();

        numBytes = num_bytes;

        // With zero bytes, pixelData keeps whatever array it held before; numBytes of 0 makes the
        // accessors return empty arrays.
        if(num_bytes > 0)
            pixelData = request.readBytes(num_bytes);
    }

    // ------------------------------------- copyFrom
    void copyFrom(SeStreamCore.TileCursor cursor)
    {
        // Sets only the band id and position from the cursor; band type, pixel count and pixel
        // data are left as they were.
        bandId = new SeObjectId(cursor.currentBandId());
        rowIndex = cursor.getRowIndex();
        columnIndex = cursor.getColumnIndex();
        level = cursor.getMaxLevel();
    }

    // ------------------------------------- isSupportedPixelType
    /***
     * Returns true if pixelType is one of the supported pixelTypes.
     */
    private boolean isSupportedPixelType()
    {
        // Fills the pixel type cache from bandType if needed before the comparison.
        getPixelType();

        if(pixelType == 8  ||
           pixelType == 32 ||
           pixelType == 65 ||
           pixelType == 64 ||
           pixelType == 129 ||
           pixelType == 128 ||
           pixelType == 257 ||
           pixelType == 256 ||
           pixelType == 258 ||
           pixelType == 512)
            return true;

        return false;
    }

    /**
     * Field order matches read and readFrom; bandId is sent as an int, so only its int value
     * travels.
     */
    void write(SeDataOutput writeStream, final int version)
        throws IOException
    {
        writeStream.writeInt(numBytes);
        writeStream.writeInt(bandId.intValue());
        writeStream.writeInt(bandType);
        writeStream.writeInt(numPixels);
        writeStream.writeInt(rowIndex);
        writeStream.writeInt(columnIndex);
        writeStream.writeInt(level);
        // Sends exactly numBytes bytes of pixelData in its current state, raw, decoded or encoded.
        writeStream.writeBytes(pixelData, 0, numBytes);
    }

    /**
     * Reads the same layout as readFrom, but always allocates pixelData, so a zero count leaves an
     * empty array rather than the previous data.
     */
    void read(SeDataInput dataInputStream, final int version)
        throws IOException
    {
        int _numBytes = dataInputStream.readInt();
        if(_numBytes < 0)
            throw new IOException("Invalid tile byte count " + _numBytes);
        bandId = new SeObjectId(dataInputStream.readInt());
        bandType = dataInputStream.readInt();
        numPixels = dataInputStream.readInt();
        rowIndex = dataInputStream.readInt();
        columnIndex = dataInputStream.readInt();
        level = dataInputStream.readInt();

        byte[] _pixData = new byte[_numBytes];
        pixelData = new byte[_numBytes];

        // readBlock receives a scratch array and the requested count, and the read on its result
        // fills pixelData from index 0.
        dataInputStream.readBlock(_pixData, _numBytes).read(pixelData, 0, _numBytes);

        // numBytes is assigned only after the pixel bytes have been read.
        numBytes = _numBytes;
    }
}

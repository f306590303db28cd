package com.esri.sde.sdk.client;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// A class for manipulating the scanline blob data and mask byte data 
//  from the Client library.

public class SeRasterData
{
  private int     width;
  private int     bitsPerPixel;
  private boolean maskRequired;
  /**
   * This is fixed at construction from width and bitsPerPixel, and every setScanLine length is
   * checked against it.
   */
  private int     bytesPerLine;
  private int     numLines;

  /**
   * This array is owned and reused across calls, and it can be longer than the valid data.
   */
  private byte[] scanLineData;
  private byte[] bitMaskData;

  // A byte mask for detecting the on/off state of a bit,
  //  indexed by bit position with the leftmost bit first.
  //  For example, bitMasks[0] == 0x80.
  static final byte[] bitMasks = 
  {
    (byte)0x80, (byte)0x40, (byte)0x20, (byte)0x10, 
    (byte)0x08, (byte)0x04, (byte)0x02, (byte)0x01
  };

  //-------------------------------------------------------------------------------
  public SeRasterData( int width, int bitsPerPixel, boolean maskRequired )
  {
    this.width        = width;
    this.bitsPerPixel = bitsPerPixel;
    this.maskRequired = maskRequired;

    // Make sure we handle images with bpp<8 correctly:
    //  round the bits per line up to whole bytes.
    bytesPerLine  = (this.width * this.bitsPerPixel +7) >> 3;
    // The raster starts empty; the first setScanLine allocates the buffers.
    clear();
  }


  //-------------------------------------------------------------------------------
  public void clear()
  {
    // Both arrays are released here; the next setScanLine allocates new ones sized to its input.
    this.numLines     = 0;
    this.scanLineData = null;
    this.bitMaskData  = null;
  }


  //-------------------------------------------------------------------------------
  public byte[] getBitMaskData()
  {
    // This returns the internal buffer; it is null until a mask is accepted, and after clear.
    return bitMaskData;
  }


  //-------------------------------------------------------------------------------
  public int getNumLines()
  {
    return numLines;
  }


  //-------------------------------------------------------------------------------
  public byte[] getScanLineData()
  {
    // This returns the internal buffer itself; the next setScanLine call overwrites it in place
    // unless it has to grow.
    return scanLineData;
  }


  //-------------------------------------------------------------------------------
  public boolean hasBitMask()
  {
    // A mask exists only after a successful setScanLine on a mask-required raster.
    return (bitMaskData != null);
  }


  //-------------------------------------------------------------------------------
  public int setScanLine( int numLines,
                          byte[] scanLineData,
                          int scanLineLength,
                          byte[] bitMaskData,
                          int bitMaskLength ) 
  {
    // -66 marks missing or non-positive arguments, -1 marks data that does not match the expected
    // shape, and 0 marks success.
    if (numLines <= 0 || scanLineData == null || scanLineLength <= 0)
    {
       return -66;
    }

    // Double check we are being passed the correct # of bytes
    //  to contain the image data.
    //
    if ( (scanLineLength % bytesPerLine) != 0
        || (scanLineLength / bytesPerLine) != numLines)
    {
      System.out.println( "Expecting pixel data by scanlines." );
      return -1;
    }

    // The existing buffer is reused unless it is too small, so after a shorter call it can be
    // longer than numLines * bytesPerLine. Readers must bound by that product, not by the array
    // length.
    boolean isScanLineReset = (this.scanLineData != null && scanLineLength > this.scanLineData.length);
    if (this.scanLineData == null || isScanLineReset)
    {
      this.scanLineData = new byte[scanLineLength];
    }

    // Copy the image data.
    // 
    System.arraycopy( scanLineData, 0, this.scanLineData, 0, scanLineLength );
    // The line count is set before the mask checks, so a -1 from those checks still leaves the new
    // scan lines and count in place.
    this.numLines = numLines;

    // If a bit mask is expected from the client, we must copy the bytes 
    //  and ensure the array passed back is of the proper length.  Otherwise
    //  we null out any bit mask that may have already been allocated. 
    //  
    if (maskRequired)
    { 
      if (bitMaskData != null && bitMaskData.length > 0 && bitMaskLength > 0)       
      {
        // The mask holds one bit per pixel, rounded up to whole bytes. For example, width 10 over
        // 3 lines gives 30 bits and 4 bytes.
        boolean bitMaskHasCorrectLength = (bitMaskLength == (int)(((width * numLines) +7) >> 3));

        if (!bitMaskHasCorrectLength)
        {
          System.out.println( "Invalid mask length." );
          return -1;
        }

        // At 8bpp or more, also check the mask length against the
        //  pixel count derived from the scan line data length.
        //
        if (bitsPerPixel >= 8) 
        {
          // 8 * scanLineLength / bitsPerPixel is the pixel count implied by the data length,
          // rounded up to mask bytes. For example, 30 bytes at 8bpp gives 30 pixels and 4 bytes.
          bitMaskHasCorrectLength = 
            ( bitMaskLength == (int)(((8 * scanLineLength) / bitsPerPixel) +7) >> 3 );

          if (!bitMaskHasCorrectLength) 
          {
            System.out.println( "Invalid mask length." );
            return -1;
          }
        }

        // Reset the bit mask data array if necessary.
        //
        boolean isBitMaskReset = (this.bitMaskData != null && bitMaskLength > this.bitMaskData.length);
        if (this.bitMaskData == null || isBitMaskReset)
        {
          this.bitMaskData = new byte[bitMaskLength];
        }

        // Copy the bit mask data.  This is a 1bpp image.
        //
        System.arraycopy( bitMaskData, 0, this.bitMaskData, 0, bitMaskLength );
        return 0;
      }
      else
      {   
        // A mask-required raster fails with -1 when the mask is null, empty or of non-positive
        // length.
        System.out.println( "Expecting image mask." );
        return -1;
      }
    }
    // Dropping the mask here makes hasBitMask return false for rasters that do not require one.
    this.bitMaskData = null;
    return 0;
  }


  /**
   * Convert data values to given output type, scaling the input data to the output data range.
   * @param pixel_type input pixel type
   * @param data input byte array
   * @param data_offset offset in input array
   * @param min_val min value in data
   * @param max_val max value in data
   * @param o an object containing an array of the required data type
   *          (i.e. instanceof byte[], int[], float[] or double[])
   * @param o_offset offset in output array
   * @param maxout_val maximum value allowed in the output array
   *          (note: zero is ignored, any value less than on_val is ignored)
   * @param hcount number of horizontal pixels to convert
   * @throws Exception if an illegal argument or input/output data is encountered
   */
  public static void decodePixelsConvertToObject(int pixel_type, byte[] data, int data_offset, double min_val, double max_val,
      Object o, int o_offset, double maxout_val,
      int hcount) throws Exception
  {
    // Each code selects the decoder named on its line; any other code throws
    // IllegalArgumentException.
    switch (pixel_type)
    {
    case 8: decodeInt1ConvertToObject(data, data_offset, min_val, max_val, o, o_offset, maxout_val, hcount); break;
    case 32: decodeUInt4ConvertToObject(data, data_offset, min_val, max_val, o, o_offset, maxout_val, hcount); break;
    case 64: decodeUInt8ConvertToObject(data, data_offset, min_val, max_val, o, o_offset, maxout_val, hcount); break;
    case 65: decodeInt8ConvertToObject(data, data_offset, min_val, max_val, o, o_offset, maxout_val, hcount); break;
    case 128: decodeUInt16ConvertToObject(data, data_offset, min_val, max_val, o, o_offset, maxout_val, hcount); break;
    case 129: decodeInt16ConvertToObject(data, data_offset, min_val, max_val, o, o_offset, maxout_val, hcount); break;
    case 256: decodeUInt32ConvertToObject(data, data_offset, min_val, max_val, o, o_offset, maxout_val, hcount); break;
    case 257: decodeInt32ConvertToObject(data, data_offset, min_val, max_val, o, o_offset, maxout_val, hcount); break;
    case 258: decodeFloat32ConvertToObject(data, data_offset, min_val, max_val, o, o_offset, maxout_val, hcount); break;
    case 512: decodeFloat64ConvertToObject(data, data_offset, min_val, max_val, o, o_offset, maxout_val, hcount); break;
    default: throw new IllegalArgumentException("Invalid pixel_type value");
    }
  }


  /**
   * Convert bilevel data to given output type, scaling the input data to the output data range.
   * @param data input bit-packed byte array
   * @param data_offset offset in input array
   * @param min_val min value in data
   * @param max_val max value in data
   * @param o an object containing an array of the required data type
   *          (i.e. instanceof byte[], int[], float[] or double[])
   * @param o_offset offset in output array
   * @param maxout_val maximum value allowed in the output array
   *          (note: zero is ignored, any value less than on_val is ignored)
   * @param hcount number of horizontal pixels to convert
   * @throws Exception if an illegal argument or input/output data is encountered
   */
  static void decodeInt1ConvertToObject(byte[] data, int data_offset, double min_val, double max_val,
      Object o, int o_offset, double maxout_val,
      int hcount) throws Exception
  {
    // on_val is the larger of max_val and maxout_val; set bits are written with this value.
    double on_val = (max_val < maxout_val) ? maxout_val : max_val;

    if (o instanceof byte[])
    {
      byte[] ref = (byte[]) o;
      byte this_min_val; // value written for unset bits
      byte this_max_val;

      // A single-valued input at or above the output maximum is written as plain 0 for clear bits
      // and 1 for set bits.
      if (min_val == max_val && max_val >= maxout_val)
      {
        this_min_val = 0;
        this_max_val = 1;
      }
      else
      {
        if (on_val > 0xFF)
          throw new IllegalArgumentException("Illegal on_val > UINT8_MAX");

        this_min_val = (byte) min_val;
        // A value of 128..255 casts to a negative byte but keeps its unsigned bit pattern. For
        // example, 255 is stored as -1 (0xFF).
        this_max_val = (byte) ((int) on_val);
      }

      // Exactly hcount outputs are written starting at o_offset, so ref must hold at least
      // o_offset + hcount elements.
      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        // Bit i of the packed input lives in byte i >> 3 at mask bitMasks[i & 7], so data_offset
        // counts bits here, not bytes. For example, i = 13 reads byte 1 with mask 0x04.
        if ((data[i >> 3] & bitMasks[i & 7]) == 0)
          ref[j++] = this_min_val;
        else
          ref[j++] = this_max_val;
      }
      return;
    }

    if (o instanceof int[])
    {
      int[] ref = (int[]) o;
      int this_min_val; // value written for unset bits
      int this_max_val;

      if (min_val == max_val && max_val >= maxout_val)
      {
        this_min_val = 0;
        this_max_val = 1;
      }
      else
      {
        if (on_val > Integer.MAX_VALUE)
          throw new IllegalArgumentException("Illegal dstMax_val > INT32_MAX");

        this_min_val = (int) min_val;
        this_max_val = (int) on_val;
      }

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        if ((data[i >> 3] & bitMasks[i & 7]) == 0)
          ref[j++] = this_min_val;
        else
          ref[j++] = this_max_val;
      }
      return;
    }

    if (o instanceof float[])
    {
      float[] ref = (float[]) o;
      float this_min_val; // value written for unset bits
      float this_max_val;

      if (min_val == max_val && max_val >= maxout_val)
      {
        this_min_val = 0;
        this_max_val = 1;
      }
      else
      {
        if (on_val > Float.MAX_VALUE)
          throw new IllegalArgumentException("Illegal dstMax_val > FLOAT32_MAX");

        this_min_val = (float) min_val;
        this_max_val = (float) on_val;
      }

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        if ((data[i >> 3] & bitMasks[i & 7]) == 0)
          ref[j++] = this_min_val;
        else
          ref[j++] = this_max_val;
      }
      return;
    }

    if (o instanceof double[])
    {
      double[] ref = (double[]) o;
      double this_min_val; // value written for unset bits
      double this_max_val;

      if (min_val == max_val && max_val >= maxout_val)
      {
        this_min_val = 0;
        this_max_val = 1;
      }
      else
      {
        this_min_val = min_val;
        this_max_val = on_val;
      }

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        if ((data[i >> 3] & bitMasks[i & 7]) == 0)
          ref[j++] = this_min_val;
        else
          ref[j++] = this_max_val;
      }
      return;
    }

    throw new Exception("decodeInt1ConvertToObject: output Object instance not supported");
  }


  /**
   * Convert UINT4 data to given output type, scaling the input data to the output data range.
   * @param data input array of unsigned 4-bit values packed into bytes
   * @param data_offset offset in input array
   * @param min_val min value in data
   * @param max_val max value in data
   * @param o an object containing an array of the required data type
   *          (i.e. instanceof byte[], int[], float[] or double[])
   * @param o_offset offset in output array
   * @param maxout_val maximum value allowed in the output array
   * @param hcount number of horizontal pixels to convert
   * @throws Exception if an illegal argument or input/output data is encountered
   */
  static void decodeUInt4ConvertToObject(byte[] data, int data_offset, double min_val, double max_val,
      Object o, int o_offset, double maxout_val,
      int hcount) throws Exception
  {
    // Scaling is skipped when min_val equals max_val, so the division max_val - min_val below is
    // never by zero.
    boolean convert = (min_val != max_val);

    if (min_val == 0 && max_val == 15 && maxout_val == 15)
      convert = false;

    double scale_factor = 0;

    if (o instanceof byte[])
    {
      byte[] ref = (byte[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          // (i << 2) >> 3 is i / 2 for non-negative i, so data_offset counts 4-bit values and an
          // even i takes the high nibble. For example, i = 5 reads the low nibble of byte 2.
          int hi_byte = (i << 2) >> 3;
          if ((i & 1) == 0)
          {
            ref[j++] = (byte) ((data[hi_byte] & 0xF0) >> 4);
          }
          else
          {
            ref[j++] = (byte) (data[hi_byte] & 0x0F);
          }
        }
        return;
      }

      if (min_val == 0 && max_val == 15 && maxout_val == 255)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          int hi_byte = (i << 2) >> 3;
          if ((i & 1) == 0)
          {
            int val = (data[hi_byte] & 0xF0) >> 4;
            // (val << 4) + val is val * 17, which stretches 0..15 exactly onto 0..255. For
            // example, 15 becomes 255 and 8 becomes 136.
            ref[j++] = (byte) (0xFF & ((val << 4) + val));
          }
          else
          {
            int val = data[hi_byte] & 0x0F;
            ref[j++] = (byte) (0xFF & ((val << 4) + val));
          }
        }
        return;
      }

      // A zero maxout_val means scale to the full range of the output type.
      if (maxout_val == 0)
        maxout_val = 0xFF;

      if (maxout_val > 0xFF)
        throw new IllegalArgumentException("Illegal dstMax_val > UINT8_MAX");

      // For example, with min_val 0, max_val 15 and maxout_val 100, the factor is 6.67, so input
      // 15 becomes 100 and input 3 becomes 20.
      scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        int hi_byte = (i << 2) >> 3;
        int val;
        if ((i & 1) == 0)
        {
          val = (data[hi_byte] & 0xF0) >> 4;
        }
        else
        {
          val = (data[hi_byte] & 0x0F);
        }
        // The mask keeps the low 8 bits of the scaled int, so a result above 255 wraps instead of
        // clamping. For example, 300 is stored as 44.
        int result = 0xFF & (int) ((val - min_val) * scale_factor);
        ref[j++] = (byte) result;
      }
      return;
    }

    if (o instanceof int[])
    {
      int[] ref = (int[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          int hi_byte = (i << 2) >> 3;
          if ((i & 1) == 0)
          {
            ref[j++] = (int) ((data[hi_byte] & 0xF0) >> 4);
          }
          else
          {
            ref[j++] = (int) (data[hi_byte] & 0x0F);
          }
        }
        return;
      }

      if (maxout_val == 0)
        maxout_val = Integer.MAX_VALUE;

      if (maxout_val > Integer.MAX_VALUE)
        throw new IllegalArgumentException("Illegal dstMax_val > INT32_MAX");

      scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        int hi_byte = (i << 2) >> 3;
        if ((i & 1) == 0)
        {
          int val = (data[hi_byte] & 0xF0) >> 4;
          ref[j++] = (int) ((val - min_val) * scale_factor);
        }
        else
        {
          int val = data[hi_byte] & 0x0F;
          ref[j++] = (int) ((val - min_val) * scale_factor);
        }
      }
      return;
    }

    if (o instanceof float[])
    {
      float[] ref = (float[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          int hi_byte = (i << 2) >> 3;
          if ((i & 1) == 0)
          {
            ref[j++] = (float) ((data[hi_byte] & 0xF0) >> 4);
          }
          else
          {
            ref[j++] = (float) (data[hi_byte] & 0x0F);
          }
        }
        return;
      }

      if (maxout_val == 0)
        maxout_val = Float.MAX_VALUE;

      if (maxout_val > Float.MAX_VALUE)
        throw new IllegalArgumentException("Illegal dstMax_val > FLOAT32_MAX");

      scale_factor = maxout_val / (max_val - min_val);


      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        int hi_byte = (i << 2) >> 3;
        if ((i & 1) == 0)
        {
          int val = (data[hi_byte] & 0xF0) >> 4;
          ref[j++] = (float) ((val - min_val) * scale_factor);
        }
        else
        {
          int val = data[hi_byte] & 0x0F;
          ref[j++] = (float) ((val - min_val) * scale_factor);
        }
      }
      return;
    }

    if (o instanceof double[])
    {
      double[] ref = (double[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          int hi_byte = (i << 2) >> 3;
          if ((i & 1) == 0)
          {
            ref[j++] = (double) ((data[hi_byte] & 0xF0) >> 4);
          }
          else
          {
            ref[j++] = (double) (data[hi_byte] & 0x0F);
          }
        }
        return;
      }

      if (maxout_val == 0)
        maxout_val = Double.MAX_VALUE;

      scale_factor = maxout_val / (max_val - min_val);


      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        int hi_byte = (i << 2) >> 3;
        if ((i & 1) == 0)
        {
          int val = (data[hi_byte] & 0xF0) >> 4;
          ref[j++] = (double) ((val - min_val) * scale_factor);
        }
        else
        {
          int val = data[hi_byte] & 0x0F;
          ref[j++] = (double) ((val - min_val) * scale_factor);
        }
      }
      return;
    }

    throw new Exception("decodeUInt4ConvertToObject: output Object instance not supported");
  }


  /**
   * Convert UINT8 data to given output type, scaling the input data to the output data range.
   * @param data input array of bytes
   * @param data_offset offset in input array
   * @param min_val min value in data
   * @param max_val max value in data
   * @param o an object containing an array of the required data type
   *          (i.e. instanceof byte[], int[], float[] or double[])
   * @param o_offset offset in output array
   * @param maxout_val maximum value allowed in the output array
   * @param hcount number of horizontal pixels to convert
   * @throws Exception if an illegal argument or input/output data is encountered
   */
  static void decodeUInt8ConvertToObject(byte[] data, int data_offset, double min_val, double max_val,
      Object o, int o_offset, double maxout_val,
      int hcount) throws Exception
  {
    boolean convert = (min_val != max_val);

    // The full 0..255 range mapped to 255 is an identity, so bytes are copied unchanged.
    if (min_val == 0 && max_val == 255 && maxout_val == 255)
      convert = false;

    if (o instanceof byte[])
    {
      byte[] ref = (byte[]) o;
      if (!convert)
      {
        // A byte copy keeps the raw bit pattern; no sign handling is needed for byte output.
        System.arraycopy(data, data_offset, ref, o_offset, hcount);
        return;
      }

      if (maxout_val == 0)
        maxout_val = 0xFF;

      if (maxout_val > 0xFF)
        throw new IllegalArgumentException("Illegal dstMax_val > UINT8_MAX");

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        // The 0xFF mask reads the byte as unsigned 0..255 before min_val is subtracted.
        int val = (int) (((data[i] & 0xFF) - min_val) * scale_factor);
        // Narrowing keeps the low 8 bits, so a scaled 256 becomes 0.
        ref[j++] = (byte) val;
      }

      return;
    }

    if (o instanceof int[])
    {
      int[] ref = (int[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          ref[j++] = (int) (data[i] & 0xFF);
        }
        return;
      }

      if (maxout_val == 0)
        maxout_val = Integer.MAX_VALUE;

      if (maxout_val > Integer.MAX_VALUE)
        throw new IllegalArgumentException("Illegal dstMax_val > INT32_MAX");

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = (int) (((data[i] & 0xFF) - min_val) * scale_factor);
      }
      return;
    }

    if (o instanceof float[])
    {
      float[] ref = (float[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          ref[j++] = (float) (data[i] & 0xFF);
        }
        return;
      }

      if (maxout_val == 0)
        maxout_val = Float.MAX_VALUE;

      if (maxout_val > Float.MAX_VALUE)
        throw new IllegalArgumentException("Illegal dstMax_val > FLOAT32_MAX");

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = (float) (((data[i] & 0xFF) - min_val) * scale_factor);
      }
      return;
    }

    if (o instanceof double[])
    {
      double[] ref = (double[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          ref[j++] = (double) (data[i] & 0xFF);
        }
        return;
      }

      if (maxout_val == 0)
        maxout_val = Double.MAX_VALUE;

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = ((data[i] & 0xFF) - min_val) * scale_factor;
      }
      return;
    }

    throw new Exception("decodeUInt8ConvertToObject: output Object instance not supported");
  }


  /**
   * Convert INT8 data to given output type, scaling the input data to the output data range.
   * @param data input array of bytes
   * @param data_offset offset in input array
   * @param min_val min value in data
   * @param max_val max value in data
   * @param o an object containing an array of the required data type
   *          (i.e. instanceof byte[], int[], float[] or double[])
   * @param o_offset offset in output array
   * @param maxout_val maximum value allowed in output array
   * @param hcount number of horizontal pixels to convert
   * @throws Exception if an illegal argument or input/output data is encountered
   */
  static void decodeInt8ConvertToObject(byte[] data, int data_offset, double min_val, double max_val,
      Object o, int o_offset, double maxout_val,
      int hcount) throws Exception
  {
    boolean convert = (min_val != max_val);

    // Data in 0..127 mapped to 127 is an identity, so the signed bytes are copied as they are.
    if (min_val == 0 && max_val == Byte.MAX_VALUE && maxout_val == Byte.MAX_VALUE)
      convert = false;

    if (o instanceof byte[])
    {
      byte[] ref = (byte[]) o;

      if (!convert)
      {
        System.arraycopy(data, data_offset, ref, o_offset, hcount);
        return;
      }

      if (maxout_val == 0)
        maxout_val = 0xFF;

      if (maxout_val > 0xFF)
        throw new IllegalArgumentException("Illegal dstMax_val " + maxout_val + " > " + 0xFF);

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        // data[i] is signed here (-128..127), unlike the UINT8 path.
        int val = (int) ((data[i] - min_val) * scale_factor);
        ref[j++] = (byte) val;
      }

      return;
    }

    if (o instanceof int[])
    {
      int[] ref = (int[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          ref[j++] = (int) (data[i]);
        }
        return;
      }

      if (maxout_val == 0)
        maxout_val = Integer.MAX_VALUE;

      if (maxout_val > Integer.MAX_VALUE)
        throw new IllegalArgumentException("Illegal dstMax_val > INT32_MAX");

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = (int) ((data[i] - min_val) * scale_factor);
      }
      return;
    }

    if (o instanceof float[])
    {
      float[] ref = (float[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          ref[j++] = (float) (data[i]);
        }
        return;
      }

      if (maxout_val == 0)
        maxout_val = Float.MAX_VALUE;

      if (maxout_val > Float.MAX_VALUE)
        throw new IllegalArgumentException("Illegal dstMax_val > FLOAT32_MAX");

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = (float) ((data[i] - min_val) * scale_factor);
      }
      return;
    }

    if (o instanceof double[])
    {
      double[] ref = (double[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          ref[j++] = (double) (data[i]);
        }
        return;
      }

      if (maxout_val == 0)
        maxout_val = Double.MAX_VALUE;

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = ((data[i] - min_val) * scale_factor);
      }
      return;
    }

    throw new Exception("decodeInt8ConvertToObject: output Object instance not supported");
  }


  /**
   * Convert UINT16 data to given output type, scaling the input data to the output data range.
   * @param data input array of bytes (adjacent pairs of which form 16-bit values)
   * @param data_offset offset in input array
   * @param min_val min value in data
   * @param max_val max value in data
   * @param o an object containing an array of the required data type
   *          (i.e. instanceof byte[], int[], float[] or double[])
   * @param o_offset offset in output array
   * @param maxout_val maximum value allowed in the output array
   * @param hcount number of horizontal pixels to convert
   * @throws Exception if an illegal argument or input/output data is encountered
   */
  static void decodeUInt16ConvertToObject(byte[] data, int data_offset, double min_val, double max_val,
      Object o, int o_offset, double maxout_val,
      int hcount) throws Exception
  {
    boolean convert = (min_val != max_val);

    if (min_val == 0 && max_val == 0xFFFF && maxout_val == 0xFFFF)
      convert = false;

    // Here data_offset is a byte offset into data, and exactly hcount 16-bit values are read
    // big-endian from it. If data ends early, the stream stops at the array end and the read
    // throws EOFException.
    ByteArrayInputStream bais = new ByteArrayInputStream(data, data_offset, hcount << 1);
    DataInputStream dis = new DataInputStream(bais);

    if (o instanceof byte[])
    {
      // UINT16 values have no unscaled byte form, so byte output always needs scaling.
      if (!convert)
        throw new ClassCastException("Cannot cast UINT16 to UINT8 object");

      byte[] ref = (byte[]) o;
      if (maxout_val == 0)
        maxout_val = 0xFF;

      if (maxout_val > 0xFF)
        throw new IllegalArgumentException("Illegal dstMax_val > UINT8_MAX");

      double scale_factor = maxout_val / (max_val - min_val);

      // The loop index only counts hcount iterations; each value comes from the stream, not from
      // data[i].
      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        int val = (int) ((dis.readUnsignedShort() - min_val) * scale_factor);
        // The 0xFF mask keeps the low 8 bits, so a scaled value above 255 wraps.
        ref[j++] = (byte) (0xFF & val);
      }
      // ByteArrayInputStream.close has no effect, so these closes release nothing but keep the
      // pattern consistent.
      dis.close();
      bais.close();
      return;
    }

    if (o instanceof int[])
    {
      int[] ref = (int[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          ref[j++] = dis.readUnsignedShort();
        }
        dis.close();
        bais.close();
        return;
      }

      if (maxout_val == 0)
        maxout_val = Integer.MAX_VALUE;

      if (maxout_val > Integer.MAX_VALUE)
        throw new IllegalArgumentException("Illegal dstMax_val > INT32_MAX");

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = (int) ((dis.readUnsignedShort() - min_val) * scale_factor);
      }
      dis.close();
      bais.close();
      return;
    }

    if (o instanceof float[])
    {
      float[] ref = (float[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          ref[j++] = (float) (dis.readUnsignedShort());
        }
        dis.close();
        bais.close();
        return;
      }

      if (maxout_val == 0)
        maxout_val = Float.MAX_VALUE;

      if (maxout_val > Float.MAX_VALUE)
        throw new IllegalArgumentException("Illegal dstMax_val > FLOAT32_MAX");

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = (float) ((dis.readUnsignedShort() - min_val) * scale_factor);
      }
      dis.close();
      bais.close();
      return;
    }

    if (o instanceof double[])
    {
      double[] ref = (double[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          ref[j++] = (double) (dis.readUnsignedShort());
        }
        dis.close();
        bais.close();
        return;
      }

      if (maxout_val == 0)
        maxout_val = Double.MAX_VALUE;

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = ((dis.readUnsignedShort() - min_val) * scale_factor);
      }
      dis.close();
      bais.close();
      return;
    }

    throw new Exception("decodeUInt16ConvertToObject: output Object instance not supported");
  }


  /**
   * Convert INT16 data to given output type, scaling the input data to the output data range.
   * @param data input array of bytes (adjacent pairs of which form 16-bit values)
   * @param data_offset offset in input array
   * @param min_val min value in data
   * @param max_val max value in data
   * @param o an object containing an array of the required data type
   *          (i.e. instanceof byte[], int[], float[] or double[])
   * @param o_offset offset in output array
   * @param maxout_val maximum value allowed in the output array
   * @param hcount number of horizontal pixels to convert
   * @throws Exception if an illegal argument or input/output data is encountered
   */
  static void decodeInt16ConvertToObject(byte[] data, int data_offset, double min_val, double max_val,
      Object o, int o_offset, double maxout_val,
      int hcount) throws Exception
  {
    boolean convert = (min_val != max_val);

    if (min_val == 0 && max_val == Short.MAX_VALUE && maxout_val == Short.MAX_VALUE)
      convert = false;

    ByteArrayInputStream bais = new ByteArrayInputStream(data, data_offset, hcount << 1);
    DataInputStream dis = new DataInputStream(bais);

    if (o instanceof byte[])
    {
      // INT16 values have no unscaled byte form, so byte output always needs scaling.
      if (!convert)
        throw new ClassCastException("Cannot cast INT16 to INT8 object");

      byte[] ref = (byte[]) o;
      if (maxout_val == 0)
        maxout_val = 0xFF;

      if (maxout_val > 0xFF)
        throw new IllegalArgumentException("Illegal dstMax_val > UINT8_MAX");

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        // readShort returns the sign-extended value, so negative input stays negative before
        // scaling.
        int val = (int) ((dis.readShort() - min_val) * scale_factor);
        ref[j++] = (byte) (0xFF & val);
      }
      dis.close();
      bais.close();
      return;
    }

    if (o instanceof int[])
    {
      int[] ref = (int[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          ref[j++] = dis.readShort();
        }
        dis.close();
        bais.close();
        return;
      }

      if (maxout_val == 0)
        maxout_val = Integer.MAX_VALUE;

      if (maxout_val > Integer.MAX_VALUE)
        throw new IllegalArgumentException("Illegal dstMax_val > INT32_MAX");

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = (int) ((dis.readShort() - min_val) * scale_factor);
      }
      dis.close();
      bais.close();
      return;
    }

    if (o instanceof float[])
    {
      float[] ref = (float[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          ref[j++] = (float) (dis.readShort());
        }
        dis.close();
        bais.close();
        return;
      }

      if (maxout_val == 0)
        maxout_val = Float.MAX_VALUE;

      if (maxout_val > Float.MAX_VALUE)
        throw new IllegalArgumentException("Illegal dstMax_val > FLOAT32_MAX");

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = (float) ((dis.readShort() - min_val) * scale_factor);
      }
      dis.close();
      bais.close();
      return;
    }

    if (o instanceof double[])
    {
      double[] ref = (double[]) o;

      if (!convert)
      {
        for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
        {
          ref[j++] = dis.readShort();
        }
        dis.close();
        bais.close();
        return;
      }

      if (maxout_val == 0)
        maxout_val = Double.MAX_VALUE;

      double scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = ((dis.readShort() - min_val) * scale_factor);
      }
      dis.close();
      bais.close();
      return;
    }

    throw new Exception("decodeInt16ConvertToObject: output Object instance not supported");
  }


  /**
   * Convert UINT32 data to given output type, scaling the input data to the output data range.
   * @param data input array of bytes (adjacent fourplets of which form 32-bit values)
   * @param data_offset offset in input array
   * @param min_val min value in data
   * @param max_val max value in data
   * @param o an object containing an array of the required data type
   *          (i.e. instanceof byte[], int[], float[] or double[])
   * @param o_offset offset in output array
   * @param maxout_val maximum value allowed in the output array
   * @param hcount number of horizontal pixels to convert
   * @throws Exception if an illegal argument or input/output data is encountered
   */
  static void decodeUInt32ConvertToObject(byte[] data, int data_offset, double min_val, double max_val,
      Object o, int o_offset, double maxout_val,
      int hcount) throws Exception
  {
    boolean convert = (min_val != max_val);

    // The identity shortcut here applies only when max_val and maxout_val both equal
    // Integer.MAX_VALUE.
    if (min_val == 0 && max_val == Integer.MAX_VALUE && maxout_val == Integer.MAX_VALUE)
      convert = false;

    double scale_factor = 0;

    // Four bytes are read per pixel from data_offset, which is a byte offset here.
    ByteArrayInputStream bais = new ByteArrayInputStream(data, data_offset, hcount << 2);
    DataInputStream dis = new DataInputStream(bais);

    if (o instanceof byte[])
    {
      // With no scaling requested, a 32-bit value has no byte form, so the call fails rather than
      // narrowing silently.
      if (!convert)
        throw new ClassCastException("Cannot cast UINT32 to UINT8 object");

      byte[] ref = (byte[]) o;
      if (maxout_val == 0)
        maxout_val = 0xFF;

      if (maxout_val > 0xFF)
        throw new IllegalArgumentException("Illegal dstMax_val > UINT8_MAX");

      scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        // Only the top byte is widened to long before shifting, so a set high bit stays positive
        // instead of sign-extending. The other three shifts stay below 2^24 in int. For example,
        // bytes FF 00 00 01 give 4278190081.
        long value = ((long) dis.readUnsignedByte() << 24)
            | (dis.readUnsignedByte() << 16)
            | (dis.readUnsignedByte() << 8)
            | dis.readUnsignedByte();
        // A double beyond int range saturates at the int limit when cast, and the 0xFF mask then
        // keeps only its low byte.
        int val = (int) ((value - min_val) * scale_factor);
        ref[j++] = (byte) (0xFF & val);
      }
      dis.close();
      bais.close();
      return;
    }

    if (o instanceof int[])
    {
      // UINT32 values above Integer.MAX_VALUE do not fit an int, so an unscaled copy into int[] is
      // refused.
      if (!convert)
        throw new ClassCastException("Cannot cast UINT32 to INT32 object");

      int[] ref = (int[]) o;

      if (maxout_val == 0)
        maxout_val = Integer.MAX_VALUE;

      if (maxout_val > Integer.MAX_VALUE)
        throw new IllegalArgumentException("Illegal dstMax_val > INT32_MAX");

      scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        // Every byte is widened to long before shifting; the result matches the form used above.
        long value = (((long) dis.readUnsignedByte()) << 24)
            | (((long) dis.readUnsignedByte()) << 16)
            | (((long) dis.readUnsignedByte()) << 8)
            | dis.readUnsignedByte();
        int val = (int) ((value - min_val) * scale_factor);
        ref[j++] = val;
      }
      dis.close();
      bais.close();
      return;
    }

    if (o instanceof float[])
    {
      float[] ref = (float[]) o;

      // Without scaling, each long is stored as a float. Values above 2^24 round to the nearest
      // representable float.
      if (convert)
      {
        if (maxout_val == 0)
          maxout_val = Float.MAX_VALUE;

        if (maxout_val > Float.MAX_VALUE)
          throw new IllegalArgumentException("Illegal dstMax_val > FLOAT32_MAX");

        scale_factor = maxout_val / (max_val - min_val);
      }

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        long value = ((long) dis.readUnsignedByte() << 24)
            | (dis.readUnsignedByte() << 16)
            | (dis.readUnsignedByte() << 8)
            | dis.readUnsignedByte();

        if (convert)
          ref[j++] = (float) ((value - min_val) * scale_factor);
        else
          ref[j++] = value;
      }
      dis.close();
      bais.close();
      return;
    }

    if (o instanceof double[])
    {
      double[] ref = (double[]) o;

      if (convert)
      {
        if (maxout_val == 0)
          maxout_val = Double.MAX_VALUE;

        scale_factor = maxout_val / (max_val - min_val);
      }

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        long value = ((long) dis.readUnsignedByte() << 24)
            | (dis.readUnsignedByte() << 16)
            | (dis.readUnsignedByte() << 8)
            | dis.readUnsignedByte();

        if (convert)
          ref[j++] = (double) ((value - min_val) * scale_factor);
        else
          ref[j++] = value;
      }
      dis.close();
      bais.close();
      return;
    }

    throw new Exception("decodeUInt32ConvertToObject: output Object instance not supported");
  }


  /**
   * Convert INT32 data to given output type, scaling the input data to the output data range.
   * @param data input array of bytes (adjacent fourplets of which form 32-bit values)
   * @param data_offset offset in input array
   * @param min_val min value in data
   * @param max_val max value in data
   * @param o an object containing an array of the required data type
   *          (i.e. instanceof byte[], int[], float[] or double[])
   * @param o_offset offset in output array
   * @param maxout_val maximum value allowed in the output array
   * @param hcount number of horizontal pixels to convert
   * @throws Exception if an illegal argument or input/output data is encountered
   */
  static void decodeInt32ConvertToObject(byte[] data, int data_offset, double min_val, double max_val,
      Object o, int o_offset, double maxout_val,
      int hcount) throws Exception
  {
    boolean convert = (min_val != max_val);

    if (min_val == 0 && max_val == Integer.MAX_VALUE && maxout_val == Integer.MAX_VALUE)
      convert = false;

    double scale_factor = 0;

    ByteArrayInputStream bais = new ByteArrayInputStream(data, data_offset, hcount << 2);
    DataInputStream dis = new DataInputStream(bais);

    if (o instanceof byte[])
    {
      if (!convert)
        throw new ClassCastException("Cannot cast INT32 to UINT8 object");

      byte[] ref = (byte[]) o;
      if (maxout_val == 0)
        maxout_val = 0xFF;

      if (maxout_val > 0xFF)
        throw new IllegalArgumentException("Illegal dstMax_val > UINT8_MAX");

      scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        int val = (int) ((dis.readInt() - min_val) * scale_factor);
        ref[j++] = (byte) (0xFF & val);
      }

      dis.close();
      bais.close();
      return;
    }

    if (o instanceof int[])
    {
      int[] ref = (int[]) o;

      // Scaling is set up only when needed; otherwise each readInt value is stored as it is.
      if (convert)
      {
        if (maxout_val == 0)
          maxout_val = Integer.MAX_VALUE;

        if (maxout_val > Integer.MAX_VALUE)
          throw new IllegalArgumentException("Illegal dstMax_val > INT32_MAX");

        scale_factor = maxout_val / (max_val - min_val);
      }

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        int val = dis.readInt();
        if (convert)
          ref[j++] = (int) ((val - min_val) * scale_factor);
        else
          ref[j++] = val;
      }
      dis.close();
      bais.close();
      return;
    }

    if (o instanceof float[])
    {
      float[] ref = (float[]) o;

      if (convert)
      {
        if (maxout_val == 0)
          maxout_val = Float.MAX_VALUE;

        if (maxout_val > Float.MAX_VALUE)
          throw new IllegalArgumentException("Illegal dstMax_val > FLOAT32_MAX");

        scale_factor = maxout_val / (max_val - min_val);
      }

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        int val = dis.readInt();

        if (convert)
          ref[j++] = (float) ((val - min_val) * scale_factor);
        else
          ref[j++] = val;
      }
      dis.close();
      bais.close();
      return;
    }

    if (o instanceof double[])
    {
      double[] ref = (double[]) o;

      if (convert)
      {
        if (maxout_val == 0)
          maxout_val = Double.MAX_VALUE;

        scale_factor = maxout_val / (max_val - min_val);
      }

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        int val = dis.readInt();

        if (convert)
          ref[j++] = ((val - min_val) * scale_factor);
        else
          ref[j++] = val;
      }
      dis.close();
      bais.close();
      return;
    }

    throw new Exception("decodeInt32ConvertToObject: output Object instance not supported");
  }


  /**
   * Convert FLOAT32 data to given output type, scaling the input data to the output data range.
   * @param data input array of bytes (adjacent fourplets of which form 32-bit values)
   * @param data_offset offset in input array
   * @param min_val min value in data
   * @param max_val max value in data
   * @param o an object containing an array of the required data type
   *          (i.e. instanceof byte[], int[], float[] or double[])
   * @param o_offset offset in output array
   * @param maxout_val maximum value allowed in the output array
   * @param hcount number of horizontal pixels to convert
   * @throws Exception if an illegal argument or input/output data is encountered
   */
  static void decodeFloat32ConvertToObject(byte[] data, int data_offset, double min_val, double max_val,
      Object o, int o_offset, double maxout_val,
      int hcount) throws Exception
  {
    boolean convert = (min_val != max_val);

    if (min_val == 0 && max_val == Float.MAX_VALUE && maxout_val == Float.MAX_VALUE)
      convert = false;

    double scale_factor = 0;

    ByteArrayInputStream bais = new ByteArrayInputStream(data, data_offset, hcount << 2);
    DataInputStream dis = new DataInputStream(bais);

    if (o instanceof byte[])
    {
      // Float data has no unscaled byte form, so byte output always needs scaling.
      if (!convert)
        throw new ClassCastException("Cannot cast FLOAT32 to UINT8 object");

      byte[] ref = (byte[]) o;
      if (maxout_val == 0)
        maxout_val = 0xFF;

      if (maxout_val > 0xFF)
        throw new IllegalArgumentException("Illegal dstMax_val > UINT8_MAX");

      scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        int val = (int) ((dis.readFloat() - min_val) * scale_factor);
        ref[j++] = (byte) (0xFF & val);
      }
      dis.close();
      bais.close();
      return;
    }

    if (o instanceof int[])
    {
      // Float data has no unscaled int form, so int output always needs scaling.
      if (!convert)
        throw new ClassCastException("Cannot cast FLOAT32 to INT32 object");

      int[] ref = (int[]) o;

      if (maxout_val == 0)
        maxout_val = Integer.MAX_VALUE;

      if (maxout_val > Integer.MAX_VALUE)
        throw new IllegalArgumentException("Illegal dstMax_val > INT32_MAX");

      scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = (int) ((dis.readFloat() - min_val) * scale_factor);
      }

      dis.close();
      bais.close();
      return;
    }

    if (o instanceof float[])
    {
      float[] ref = (float[]) o;

      if (convert)
      {
        if (maxout_val == 0)
          maxout_val = Float.MAX_VALUE;

        if (maxout_val > Float.MAX_VALUE)
          throw new IllegalArgumentException("Illegal dstMax_val > FLOAT32_MAX");

        scale_factor = maxout_val / (max_val - min_val);
      }

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        // The read happens inside each branch, so exactly one float is consumed per pixel either
        // way.
        if (convert)
          ref[j++] = (float) ((dis.readFloat() - min_val) * scale_factor);
        else
          ref[j++] = dis.readFloat();
      }
      dis.close();
      bais.close();
      return;
    }

    if (o instanceof double[])
    {
      double[] ref = (double[]) o;

      if (convert)
      {
        if (maxout_val == 0)
          maxout_val = Double.MAX_VALUE;

        scale_factor = maxout_val / (max_val - min_val);
      }

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        if (convert)
          ref[j++] = ((dis.readFloat() - min_val) * scale_factor);
        else
          ref[j++] = dis.readFloat();
      }
      dis.close();
      bais.close();
      return;
    }

    throw new Exception("decodeFloat32ConvertToObject: output Object instance not supported");
  }


  /**
   * Convert FLOAT64 data to given output type, scaling the input data to the output data range.
   * @param data input array of bytes (adjacent groups of eight of which form 64-bit values)
   * @param data_offset offset in input array
   * @param min_val min value in data
   * @param max_val max value in data
   * @param o an object containing an array of the required data type
   *          (i.e. instanceof byte[], int[], float[] or double[])
   * @param o_offset offset in output array
   * @param maxout_val maximum value allowed in the output array
   * @param hcount number of horizontal pixels to convert
   * @throws Exception if an illegal argument or input/output data is encountered
   */
  static void decodeFloat64ConvertToObject(byte[] data, int data_offset, double min_val, double max_val,
      Object o, int o_offset, double maxout_val,
      int hcount) throws Exception
  {
    boolean convert = (min_val != max_val);

    if (min_val == 0 && max_val == Double.MAX_VALUE && maxout_val == Double.MAX_VALUE)
      convert = false;

    double scale_factor = 0;

    // Eight bytes are read per pixel from data_offset, which is a byte offset here.
    ByteArrayInputStream bais = new ByteArrayInputStream(data, data_offset, hcount << 3);
    DataInputStream dis = new DataInputStream(bais);

    if (o instanceof byte[])
    {
      if (!convert)
        throw new ClassCastException("Cannot cast FLOAT64 to UINT8 object");

      byte[] ref = (byte[]) o;
      if (maxout_val == 0)
        maxout_val = 0xFF;

      if (maxout_val > 0xFF)
        throw new IllegalArgumentException("Illegal dstMax_val > UINT8_MAX");

      scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        int val = (int) ((dis.readDouble() - min_val) * scale_factor);
        ref[j++] = (byte) (0xFF & val);
      }

      dis.close();
      bais.close();
      return;
    }

    if (o instanceof int[])
    {
      if (!convert)
        throw new ClassCastException("Cannot cast FLOAT64 to INT32 object");

      int[] ref = (int[]) o;

      if (maxout_val == 0)
        maxout_val = Integer.MAX_VALUE;

      if (maxout_val > Integer.MAX_VALUE)
        throw new IllegalArgumentException("Illegal dstMax_val > INT32_MAX");

      scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = (int) ((dis.readDouble() - min_val) * scale_factor);
      }

      dis.close();
      bais.close();
      return;
    }

    if (o instanceof float[])
    {
      // Double data is not narrowed to float without scaling, so this call fails instead.
      if (!convert)
        throw new ClassCastException("Cannot cast FLOAT64 to FLOAT32 object");

      float[] ref = (float[]) o;

      if (maxout_val == 0)
        maxout_val = Float.MAX_VALUE;

      if (maxout_val > Float.MAX_VALUE)
        throw new IllegalArgumentException("Illegal dstMax_val > FLOAT32_MAX");

      scale_factor = maxout_val / (max_val - min_val);

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        ref[j++] = (float) ((dis.readDouble() - min_val) * scale_factor);
      }
      dis.close();
      bais.close();
      return;
    }

    if (o instanceof double[])
    {
      double[] ref = (double[]) o;

      if (convert)
      {
        if (maxout_val == 0)
          maxout_val = Double.MAX_VALUE;

        scale_factor = maxout_val / (max_val - min_val);
      }

      for (int i = data_offset, j = o_offset, k = (data_offset + hcount); i < k; ++i)
      {
        if (convert)
          ref[j++] = ((dis.readDouble() - min_val) * scale_factor);
        else
          ref[j++] = dis.readDouble();
      }
      dis.close();
      bais.close();
      return;
    }

    throw new Exception("decodeFloat64ConvertToObject: output Object instance not supported");
  }

  static String toHexByte(byte b) 
  {
    // A negative byte sign-extends to eight hex digits, so only the last two are kept. For
    // example, -128 gives "ffffff80", which becomes "80".
    String s = Integer.toHexString(b);
    int stringLen = s.length();

    if ( stringLen == 1 ) 
    {
      // A single digit is padded, so every byte prints as exactly two uppercase digits. For
      // example, 10 gives "0A".
      s = "0" + s.toUpperCase();
    } 
    else if ( stringLen == 2 ) 
    {
      s = s.toUpperCase();
    }
    else 
    {
      s = s.substring( stringLen -2, stringLen ).toUpperCase();
    }

    return s;
  }

  static String toHexDump(
    byte[] data, 
    int offset, 
    int length_bytes, 
    int bytes_per_block, 
    int blocks_per_line)
  {
    // The initial capacity is only a hint; the buffer grows for longer dumps.
    StringBuffer buf = new StringBuffer(4 * bytes_per_block * blocks_per_line);
    int i = 0;
    int num_blocks_on_line = 0;
    int num_bytes_in_block = 0;

    for (i = 0; i < length_bytes; ++i)
    {
      // Separators are added before the next byte, so no space trails the last block.
      if (num_bytes_in_block == bytes_per_block)
      {
        num_bytes_in_block = 0;

        ++num_blocks_on_line;
        // A space follows each full block, including the last block on a line, which leaves a
        // space before the newline.
        buf.append(" ");

        if (num_blocks_on_line == blocks_per_line)
        {
          num_blocks_on_line = 0;
          // No newline is added when only one byte remains. For example, 10 bytes at 4 per block
          // and 2 blocks per line give "00010203 04050607 \n0809".
          if (i < length_bytes-1) 
            buf.append("\n");
        }
      }
      buf.append(toHexByte(data[offset + i]));
      ++num_bytes_in_block;
    }
    return buf.toString();
  }
}

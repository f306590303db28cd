// Stand-in for the JPEG codec API that SeRasterTile imports and that no current JDK ships; it is
// not that codec: the work is done by javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Makes JPEG decoders and encoders over the javax.imageio JPEG reader and writer.
 */
public class JPEGCodec
{
  public static JPEGImageDecoder createJPEGDecoder(final InputStream in)
  {
    return new JPEGImageDecoder()
    {
      public Raster decodeAsRaster() throws IOException
      {
        ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
        try (ImageInputStream stream = ImageIO.createImageInputStream(in))
        {
          reader.setInput(stream);
          return reader.readRaster(0, null);
        }
        catch (javax.imageio.IIOException e)
        {
          throw new ImageFormatException(e.getMessage());
        }
        finally
        {
          reader.dispose();
        }
      }
    };
  }

  // quality runs from 0 (smallest) to 1 (best).
  public static JPEGImageEncoder createJPEGEncoder(final OutputStream out, final float quality)
  {
    // The real codec's createJPEGEncoder takes no quality argument; it sets quality through a
    // JPEGEncodeParam, which this stub lacks.
    return new JPEGImageEncoder()
    {
      public void encode(Raster raster) throws IOException
      {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out))
        {
          writer.setOutput(stream);
          writer.write(null, new IIOImage(raster, null, null), param);
        }
        finally
        {
          writer.dispose();
        }
      }

      public OutputStream getOutputStream()
      {
        return out;
      }
    };
  }
}

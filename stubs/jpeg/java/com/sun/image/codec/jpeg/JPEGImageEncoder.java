// Stand-in for the JPEG codec API that SeRasterTile imports and that no current JDK ships; it is
// not that codec: the work is done by javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.Raster;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a raster as one JPEG image to the stream it was made for.
 */
public interface JPEGImageEncoder
{
  /**
   * The real encoder also has encode methods that take encode parameters.
   */
  void encode(Raster raster) throws IOException, ImageFormatException;

  OutputStream getOutputStream();
}

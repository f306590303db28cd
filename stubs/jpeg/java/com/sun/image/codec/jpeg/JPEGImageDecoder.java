// Stand-in for the JPEG codec API that SeRasterTile imports and that no current JDK ships; it is
// not that codec: the work is done by javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.Raster;
import java.io.IOException;

/**
 * Reads one JPEG image from a stream as a raster.
 */
public interface JPEGImageDecoder
{
  /**
   * The real decoder can also decode to a BufferedImage, which this stub cannot.
   */
  Raster decodeAsRaster() throws IOException, ImageFormatException;
}

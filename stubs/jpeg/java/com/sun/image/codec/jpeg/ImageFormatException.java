// Stand-in for the JPEG codec API that SeRasterTile imports and that no current JDK ships; it is
// not that codec: the work is done by javax.imageio.
package com.sun.image.codec.jpeg;

/**
 * Thrown when a stream holds no readable JPEG image.
 */
public class ImageFormatException extends RuntimeException
{
  public ImageFormatException(String message)
  {
    super(message);
  }
}

/*
 * Checks how SeRasterTile turns tile bytes into pixels and back. The helpers build each tile by
 * writing its header fields and data with GrowableWriter and reading them with ByteArrayReader, so
 * every test starts from the state a fetch leaves. resent writes a tile and reads it into a fresh
 * one. Compressed tiles are decoded with an SeTileReader before their pixels or mask are read.
 * Encoded tiles go through resent and are decoded again before they are compared with the source
 * gradient.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Tiles: raster tiles as a fetch hands them out (raw, LZ77 and JPEG, with and without a
 * bit mask), decoded and read back as pixels; tiles encoded for an import.
 */
class SeRasterTileTest
{
  /**
   * Combines a pixel type and a compression code into the band type word a tile header carries, by
   * letting SeRasterBand compute it from its two setters; the band is built on null because only
   * its type fields are used.
   */
  static int bandType(int pixelType, int compression) throws SeException
  {
    SeRasterBand band = new SeRasterBand(null);
    band.setPixelType(pixelType);
    band.setCompressionType(compression);
    return band.getBandTypes();
  }

  /** A tile in the layout the server sends in a fetched batch, read as the stream reads it. */
  static SeRasterTile fetched(int bandType, int numPixels, byte[] data) throws IOException
  {
    GrowableWriter out = new GrowableWriter(64);
    // The header order matters: data length, band id, band type, pixel count, row index, column
    // index and a zero, then the data. The asserts on row 1, column 2 and band 3 in
    // decodeFetchedTiles rest on this order.
    out.writeInt(data.length);
    out.writeInt(3);
    out.writeInt(bandType);
    out.writeInt(numPixels);
    out.writeInt(1);
    out.writeInt(2);
    out.writeInt(0);
    out.writeBytes(data, 0, data.length);
    SeRasterTile tile = new SeRasterTile();
    // readObject fills the tile in place. Raw tiles can be read as pixels straight away, as
    // pixelsOfEachType shows; compressed ones need decodeTile first.
    new ByteArrayReader(out.toByteArray()).readObject(tile, 0);
    return tile;
  }

  /** What the server gets back of a tile the client sent. */
  static SeRasterTile resent(SeRasterTile tile) throws IOException
  {
    GrowableWriter out = new GrowableWriter(64);
    // Writing with write and reading back with readObject checks that the two agree on the layout;
    // the copy holds encoded bytes and must be decoded again, as encodeImportTiles does.
    tile.write(out, 0);
    SeRasterTile back = new SeRasterTile();
    new ByteArrayReader(out.toByteArray()).readObject(back, 0);
    return back;
  }

  /** An 8 x 8 gradient. */
  static byte[] pixels()
  {
    byte[] pixels = new byte[64];
    // Pixel i sits at column i % 8 and row i / 8, so i = 9 gives 20 + 3 + 2 = 25 and i = 63 gives
    // 20 + 21 + 14 = 55. Every value stays in 20..55 and reads the same signed or unsigned.
    for (int i = 0; i < 64; i++)
      pixels[i] = (byte) (20 + 3 * (i % 8) + 2 * (i / 8));
    return pixels;
  }

  /** The left half of each row set. */
  static final byte[] MASK = { -16, -16, -16, -16, -16, -16, -16, -16 };

  static byte[] concat(byte[]... parts)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts)
      out.writeBytes(part);
    return out.toByteArray();
  }

  static byte[] deflate(byte[] data)
  {
    Deflater deflater = new Deflater();
    deflater.setInput(data);
    deflater.finish();
    // Room for the input plus 64 bytes is enough for these small inputs, so one deflate call after
    // finish writes the whole stream; copyOf trims the buffer to the count that call returns. A
    // default Deflater writes a zlib-wrapped stream.
    byte[] out = new byte[data.length + 64];
    return Arrays.copyOf(out, deflater.deflate(out));
  }

  static byte[] jpeg(byte[] gray) throws IOException
  {
    BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
    image.getRaster().setDataElements(0, 0, 8, 8, gray);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // ImageIO.write returns false when no JPEG writer is found, and the assert keeps that from
    // passing as an empty stream.
    assertTrue(ImageIO.write(image, "jpeg", out));
    return out.toByteArray();
  }

  static void assertClose(byte[] expected, byte[] actual, int tolerance)
  {
    assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++)
      assertTrue(Math.abs((expected[i] & 0xff) - (actual[i] & 0xff)) <= tolerance, "pixel " + i);
  }

  @Test
  void decodeFetchedTiles() throws Exception
  {
    SeTileReader reader = new SeTileReader();
    byte[] pixels = pixels();

    // Raw data is the 64 pixel bytes followed by the 8 mask bytes. The pixel count splits them, so
    // getPixels gives the first 64 and getBitMaskData the rest.
    SeRasterTile raw = fetched(bandType(64, 0), 64, concat(pixels, MASK));
    raw.decodeTile(reader);
    assertEquals(1, raw.getRowIndex());
    assertEquals(2, raw.getColumnIndex());
    assertEquals(3, raw.getBandId().intValue());
    assertArrayEquals(pixels, raw.getPixels((byte[]) null));
    assertTrue(raw.hasBitMask());
    assertArrayEquals(MASK, raw.getBitMaskData());

    // An LZ77 tile carries the same 72 bytes deflated as one stream, and decoding inflates it
    // before the same split.
    SeRasterTile lz77 = fetched(bandType(64, 1), 64, deflate(concat(pixels, MASK)));
    lz77.decodeTile(reader);
    assertArrayEquals(pixels, lz77.getPixels((byte[]) null));
    assertArrayEquals(MASK, lz77.getBitMaskData());

    SeRasterTile lz77NoMask = fetched(bandType(64, 1), 64, deflate(pixels));
    lz77NoMask.decodeTile(reader);
    // Inflating only the 64 pixels leaves nothing past the pixel count, so no mask is reported and
    // the mask array is empty rather than null.
    assertArrayEquals(pixels, lz77NoMask.getPixelData());
    assertFalse(lz77NoMask.hasBitMask());
    assertEquals(0, lz77NoMask.getBitMaskData().length);

    // A JPEG tile starts with a flag byte: 0 means the JPEG stream fills the rest and there is no
    // mask.
    SeRasterTile jpeg = fetched(bandType(64, 2), 64, concat(new byte[] { 0 }, jpeg(pixels)));
    jpeg.decodeTile(reader);
    assertClose(pixels, jpeg.getPixels((byte[]) null), 4);
    assertFalse(jpeg.hasBitMask());

    // -1, the JPEG length (little-endian), the JPEG stream, then the LZ77 mask
    byte[] stream = jpeg(pixels);
    // Only the two low bytes are set. That is enough because an 8 x 8 gray JPEG is far shorter
    // than 65536 bytes.
    byte[] length = { (byte) stream.length, (byte) (stream.length >> 8), 0, 0 };
    SeRasterTile masked = fetched(bandType(64, 2), 64, concat(new byte[] { -1 }, length, stream, deflate(MASK)));
    masked.decodeTile(reader);
    // getPixelData may run past the 64 pixels here, so only the first 64 are compared.
    assertClose(pixels, Arrays.copyOf(masked.getPixelData(), 64), 4);
    assertArrayEquals(MASK, masked.getBitMaskData());
  }

  @Test
  void encodeImportTiles() throws Exception
  {
    SeTileReader reader = new SeTileReader();
    byte[] pixels = pixels();

    // An LZ77-type tile is filled with raw bytes and then encoded. The 72 bytes deflate to fewer,
    // and a second encodeTile call returns the same size.
    SeRasterTile lz77 = fetched(bandType(64, 1), 64, concat(pixels, MASK));
    int size = lz77.encodeTile(reader, 8, 8, 75);
    assertTrue(size < 72);
    assertEquals(size, lz77.encodeTile(reader, 8, 8, 75));
    SeRasterTile back = resent(lz77);
    back.decodeTile(reader);
    // Decoding the resent copy gives back all 72 bytes in getPixelData, mask included, because
    // LZ77 loses nothing.
    assertArrayEquals(concat(pixels, MASK), back.getPixelData());

    SeRasterTile jpeg = fetched(bandType(64, 2), 64, concat(pixels, MASK));
    jpeg.encodeTile(reader, 8, 8, 90);
    // With mask bytes past the 64 pixels, the JPEG encoder writes the -1 flag byte, giving the
    // same layout decodeFetchedTiles reads.
    assertEquals(-1, jpeg.getPixelData()[0]);
    back = resent(jpeg);
    back.decodeTile(reader);
    assertClose(pixels, Arrays.copyOf(back.getPixelData(), 64), 6);
    assertArrayEquals(MASK, back.getBitMaskData());

    SeRasterTile jpegNoMask = fetched(bandType(64, 2), 64, pixels);
    jpegNoMask.encodeTile(reader, 8, 8, 90);
    // With no mask bytes the flag is 0.
    assertEquals(0, jpegNoMask.getPixelData()[0]);
    back = resent(jpegNoMask);
    back.decodeTile(reader);
    assertClose(pixels, back.getPixelData(), 6);

    SeRasterTile raw = fetched(bandType(64, 0), 64, pixels);
    // A raw tile's encoded size is just its 64 data bytes.
    assertEquals(64, raw.encodeTile(reader, 8, 8, 75));
  }

  @Test
  void badTilesAreRefused() throws Exception
  {
    SeTileReader reader = new SeTileReader();
    byte[] pixels = pixels();

    SeException corrupt = assertThrows(SeException.class,
        () -> fetched(bandType(64, 1), 64, new byte[] { 1, 2, 3, 4, 5 }).decodeTile(reader));
    assertEquals(-10, corrupt.getSeError().getSdeError());
    // Flag 0 followed by bytes that are not a JPEG stream is refused as well.
    assertThrows(SeException.class, () -> fetched(bandType(64, 2), 64, new byte[] { 0, 1, 2, 3 }).decodeTile(reader));
    // a JPEG length past the end of the tile
    assertEquals(-10, assertThrows(SeException.class,
        () -> fetched(bandType(64, 2), 64, new byte[] { -1, 100, 0, 0, 0, 1, 2 }).decodeTile(reader))
        .getSeError().getSdeError());
    // an image larger than the tile
    assertThrows(SeException.class, () -> fetched(bandType(64, 2), 16, concat(new byte[] { 0 }, jpeg(pixels))).decodeTile(reader));
    // An 8 x 4 tile of 16-bit pixels cannot be JPEG encoded.
    assertThrows(SeException.class, () -> fetched(bandType(128, 2), 32, pixels).encodeTile(reader, 8, 4, 75));
    // Quality 101 is refused.
    assertThrows(SeException.class, () -> fetched(bandType(64, 2), 64, pixels).encodeTile(reader, 8, 8, 101));
    // Adding 3 << 10 to the raw 8-bit band type gives the type this test calls jp2; decoding and
    // encoding both refuse it with -316.
    int jp2 = bandType(64, 0) | 3 << 10;
    assertEquals(-316, assertThrows(SeException.class, () -> fetched(jp2, 64, pixels).decodeTile(reader))
        .getSeError().getSdeError());
    assertEquals(-316, assertThrows(SeException.class, () -> fetched(jp2, 64, pixels).encodeTile(reader, 8, 8, 75))
        .getSeError().getSdeError());
  }

  @Test
  void pixelsOfEachType() throws Exception
  {
    // 1 bit, 10110000 00000001: a set bit takes the top of the output range
    SeRasterTile bits = fetched(bandType(8, 0), 16, new byte[] { (byte) 0xb0, 1 });
    // Bits are read high bit first: 0xb0 gives pixels 0..7 as 1, 0, 1, 1, 0, 0, 0, 0, and 0x01
    // sets only pixel 15.
    byte[] on = bits.getPixels((byte[]) null);
    assertArrayEquals(new byte[] { -1, 0, -1, -1, 0 }, Arrays.copyOf(on, 5));
    assertEquals(-1, on[15]);
    // Read as ints, the set pixel 2 becomes Integer.MAX_VALUE.
    assertEquals(Integer.MAX_VALUE, bits.getPixels((int[]) null)[2]);

    SeRasterTile nibbles = fetched(bandType(32, 0), 4, new byte[] { 0x1f, (byte) 0x80 });
    // Four-bit pixels take the high nibble first, so 0x1f gives 1 and 15 and 0x80 gives 8 and 0.
    // Stretched by 255 / 15 = 17, these become 17, 255, 136 and 0.
    assertArrayEquals(new byte[] { 1, 15, 8, 0 }, nibbles.getPixels((byte[]) null));
    // 0..15 stretched to 0..255
    assertArrayEquals(new byte[] { 17, (byte) 255, (byte) 136, 0 }, nibbles.getPixels(0, 15, new byte[4]));

    SeRasterTile signed = fetched(bandType(129, 0), 3, new byte[] { (byte) 0xff, (byte) 0xfe, 0x01, 0x00, 0x7f, (byte) 0xff });
    // Two-byte pixels are read big-endian: ff fe is -2 when signed, 01 00 is 256 and 7f ff is
    // 32767.
    assertArrayEquals(new int[] { -2, 256, 32767 }, signed.getPixels((int[]) null));

    SeRasterTile unsigned = fetched(bandType(128, 0), 2, new byte[] { (byte) 0xff, (byte) 0xfe, 0x01, 0x00 });
    // Unsigned, ff fe reads 65534. Scaled into bytes, the values truncate: 65534 * 255 / 65535 =
    // 254.99 gives 254, and 256 * 255 / 65535 = 0.996 gives 0.
    assertArrayEquals(new int[] { 65534, 256 }, unsigned.getPixels((int[]) null));
    // scaled into bytes: 0..65535 onto 0..255
    assertArrayEquals(new byte[] { (byte) 254, 0 }, unsigned.getPixels(0, 65535, (byte[]) null));

    SeRasterTile floats = fetched(bandType(258, 0), 2, new byte[] { 0x3f, (byte) 0xc0, 0, 0, (byte) 0xc1, 0x20, 0, 0 });
    // Float and double pixels are read as big-endian IEEE values.
    assertArrayEquals(new float[] { 1.5f, -10f }, floats.getPixels((float[]) null));

    SeRasterTile doubles = fetched(bandType(512, 0), 1, new byte[] { 0x40, 0x09, 0x21, (byte) 0xfb, 0x54, 0x44, 0x2d, 0x18 });
    assertArrayEquals(new double[] { Math.PI }, doubles.getPixels((double[]) null));
  }

  @Test
  void pixelRequestsThatCannotBeMet() throws Exception
  {
    SeRasterTile tile = fetched(bandType(128, 0), 2, new byte[] { 0, 1, 0, 2 });
    // Both ranges are refused with IllegalArgumentException: one starts at -1, and the other has a
    // minimum of 6 above its maximum of 5.
    assertThrows(IllegalArgumentException.class, () -> tile.getPixels(-1, 5, (int[]) null));
    assertThrows(IllegalArgumentException.class, () -> tile.getPixels(6, 5, (double[]) null));
    // 16-bit pixels fit a byte only when scaled
    assertThrows(Exception.class, () -> tile.getPixels((byte[]) null));
    // Double pixels cannot be narrowed into a float array either.
    assertThrows(Exception.class, () -> fetched(bandType(512, 0), 1, new byte[8]).getPixels((float[]) null));

    SeRasterTile empty = fetched(bandType(64, 0), 64, new byte[0]);
    // With no data, the pixel array is empty despite the header's count of 64, and no mask is
    // reported.
    assertEquals(0, empty.getPixels((byte[]) null).length);
    assertEquals(0, empty.getBitMaskData().length);
    assertFalse(empty.hasBitMask());
  }
}

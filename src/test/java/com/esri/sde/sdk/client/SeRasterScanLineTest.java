/*
 * Drives the client-side raster pipeline without a server. SeRasterScanLineGenerator cuts an image
 * into chunks of scan lines, band by band, and a producer thread hands those chunks, or batches of
 * tiles, to a consumer. The consumer passes them to the test thread one at a time and moves on
 * only when told to (next, reset). Raster attributes are built by writing a header and bands with
 * GrowableWriter and reading the bytes back with ByteArrayReader. The end type a producer passes
 * to rasterComplete sets the state bits that the tests check afterwards, and consumers remove
 * themselves from their producer when production ends.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Scan lines and rendering: an image cut into scan lines band by band, handed to an
 * import through a producer, scan-line buffers, and rendered tiles handed over batch by batch.
 */
class SeRasterScanLineTest
{
  /** A 20 x 12 image: red = x, green = y, blue = x + y. */
  static BufferedImage image()
  {
    // Each channel is 8 bits wide; x up to 19, y up to 11 and x + y up to 30 all fit without
    // spilling into the next channel.
    BufferedImage image = new BufferedImage(20, 12, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 12; y++)
      for (int x = 0; x < 20; x++)
        image.setRGB(x, y, (x << 16) | (y << 8) | (x + y));
    return image;
  }

  /** A fetched raster attribute: three 8-bit bands of 20 x 12 in 8 x 8 tiles. */
  static SeRasterAttr attr(boolean maskMode) throws Exception
  {
    // The header is five ints: the fourth is 2 in mask mode and 0 otherwise, and the last is the
    // band count, 3, matching the loop below.
    GrowableWriter out = new GrowableWriter(256);
    out.writeInt(1);
    out.writeInt(2);
    out.writeInt(0);
    out.writeInt(maskMode ? 2 : 0);
    out.writeInt(3);
    for (int i = 0; i < 3; i++)
    {
      // Bands built with a null connection are only written into the byte stream here.
      SeRasterBand band = new SeRasterBand(null);
      band.setPixelType(64);
      band.setBandSize(20, 12);
      band.setTileSize(8, 8);
      out.writeObject(band, 0);
    }
    SeRasterAttr attr = new SeRasterAttr(false);
    // Reading the bytes into a fresh attribute gives a raster as if fetched: three bands of 20 x
    // 12 in 8 x 8 tiles.
    new ByteArrayReader(out.toByteArray()).readObject(attr, 0);
    return attr;
  }

  /** A producer feeding the generator's lines to the consumer from its own thread. */
  static class Producer implements SeRasterProducer
  {
    final SeRasterScanLineGenerator generator;
    /**
     * Consumers register here when built; the tests check that the list is empty after the raster
     * completes.
     */
    final List<SeRasterConsumer> consumers = new ArrayList<>();

    Producer(SeRasterScanLineGenerator generator)
    {
      this.generator = generator;
    }

    public void addConsumer(SeRasterConsumer consumer)
    {
      consumers.add(consumer);
    }

    public void removeConsumer(SeRasterConsumer consumer)
    {
      consumers.remove(consumer);
    }

    public void startProduction(SeRasterConsumer consumer)
    {
      new Thread(() -> {
        try
        {
          int lines;
          // getNumLines moves to the next chunk and returns its line count, 0 once every band is
          // done. The data and mask are read after it and before the next call.
          while ((lines = generator.getNumLines()) > 0)
            consumer.setScanLines(lines, generator.getScanLineData(), generator.getBitMaskData());
          // Type 3 leads to state 32 (see renderedTilesBatchByBatch); any exception ends with type
          // 1, which there leads to 192.
          consumer.rasterComplete(3);
        }
        catch (Exception e)
        {
          consumer.rasterComplete(1);
        }
      }).start();
    }
  }

  @Test
  @Timeout(20)
  void importImageAsScanLines() throws Exception
  {
    // Chunks of 5 lines over 12 rows give 5, 5, 2 per band, for three bands in turn.
    SeRasterScanLineGenerator generator = new SeRasterScanLineGenerator(attr(false), image(), 5);
    Producer producer = new Producer(generator);
    SeRasterRenderedImage consumer = new SeRasterRenderedImage(producer);
    consumer.start();

    List<Integer> counts = new ArrayList<>();
    byte[][] bands = new byte[3][240];
    int band = 0, row = 0;
    int lines;
    // getLineCount returns 0 once the raster has completed; next releases the current chunk so the
    // producer can go on.
    while ((lines = consumer.getLineCount()) > 0)
    {
      counts.add(lines);
      // A chunk is 20 bytes a line and is copied into its band's buffer at the row where it
      // starts; the band changes once 12 rows are in.
      System.arraycopy(consumer.lineData, 0, bands[band], row * 20, lines * 20);
      assertNull(consumer.maskData);
      row += lines;
      if (row == 12)
      {
        band++;
        row = 0;
      }
      consumer.next();
    }

    assertEquals(List.of(5, 5, 2, 5, 5, 2, 5, 5, 2), counts);
    // The bits in 224 (32, 64, 128) hold the end state; 32 is what end type 3 leads to.
    assertEquals(32, consumer.getStatus() & 224);
    assertTrue(producer.consumers.isEmpty());
    for (int y = 0; y < 12; y++)
      for (int x = 0; x < 20; x++)
      {
        // All values stay below 128, so the signed bytes compare equal to x, y and x + y.
        assertEquals(x, bands[0][y * 20 + x]);
        assertEquals(y, bands[1][y * 20 + x]);
        assertEquals(x + y, bands[2][y * 20 + x]);
      }
  }

  @Test
  void largeImageInBlocks() throws Exception
  {
    // over 500000 pixels: the image is grabbed in blocks, which the later bands read back from
    // temporary files
    BufferedImage image = new BufferedImage(800, 700, BufferedImage.TYPE_INT_RGB);
    // Each channel keeps only its low 8 bits: x & 255, y & 255 and (x ^ y) & 255.
    for (int y = 0; y < 700; y++)
      for (int x = 0; x < 800; x++)
        image.setRGB(x, y, ((x & 255) << 16) | ((y & 255) << 8) | ((x ^ y) & 255));
    GrowableWriter out = new GrowableWriter(256);
    // The same header as attr(false): mask value 0 and 3 bands.
    for (int value : new int[] { 1, 2, 0, 0, 3 })
      out.writeInt(value);
    for (int i = 0; i < 3; i++)
    {
      SeRasterBand band = new SeRasterBand(null);
      band.setPixelType(64);
      band.setBandSize(800, 700);
      band.setTileSize(128, 128);
      out.writeObject(band, 0);
    }
    SeRasterAttr attr = new SeRasterAttr(false);
    new ByteArrayReader(out.toByteArray()).readObject(attr, 0);

    // 800 x 700 = 560000 pixels. Chunks of 64 lines give 10 full chunks plus one of 60 lines per
    // band (700 = 10 * 64 + 60).
    SeRasterScanLineGenerator generator = new SeRasterScanLineGenerator(attr, image, 64);
    int[] rows = new int[3];
    int band = 0;
    int lines;
    while ((lines = generator.getNumLines()) > 0)
    {
      // A band is done when its row count reaches 700, and the next chunk then belongs to the next
      // band. The check runs before reading, so the last band's counter never passes 700.
      if (rows[band] == 700)
        band++;
      byte[] data = generator.getScanLineData();
      for (int line = 0; line < lines; line++, rows[band]++)
      {
        int y = rows[band];
        // Only every seventh column is compared.
        for (int x = 0; x < 800; x += 7)
        {
          int expected = band == 0 ? x & 255 : band == 1 ? y & 255 : (x ^ y) & 255;
          // Line l of a chunk starts at byte l * 800, one byte a pixel.
          assertEquals(expected, data[line * 800 + x] & 255, "band " + band + " at " + x + "," + y);
        }
      }
    }
    assertArrayEquals(new int[] { 700, 700, 700 }, rows);
  }

  static boolean bit(byte[] mask, int width, int x, int y)
  {
    // Pixel (x, y) is bit y * width + x, found in byte bit >> 3 at 128 >> (bit & 7). For example,
    // (3,1) in a 20-wide mask is bit 23: byte 2, value 1.
    int bit = y * width + x;
    return (mask[bit >> 3] & (128 >> (bit & 7))) != 0;
  }

  @Test
  void bitMasksOfTheGenerator() throws Exception
  {
    SeRasterScanLineGenerator plain = new SeRasterScanLineGenerator(attr(false), image(), 12);
    plain.setBitMaskType(SeRasterScanLineGenerator.MASK_TILE_BOUNDARY);
    // Without mask mode, the boundary mask type yields no mask; the chunk is still 12 lines.
    assertEquals(12, plain.getNumLines());
    assertFalse(plain.hasBitMask());

    SeRasterScanLineGenerator off = new SeRasterScanLineGenerator(attr(true), image(), 12);
    off.setBitMaskType(SeRasterScanLineGenerator.MASK_ALL_OFF);
    off.getNumLines();
    // All off gives 30 zero bytes: 12 lines of 20 pixels are 240 bits.
    assertArrayEquals(new byte[30], off.getBitMaskData());

    // the last three columns and rows of each 8 x 8 tile are masked out
    SeRasterScanLineGenerator boundary = new SeRasterScanLineGenerator(attr(true), image(), 5);
    boundary.setBitMaskType(SeRasterScanLineGenerator.MASK_TILE_BOUNDARY);
    boolean[][] mask = new boolean[12][20];
    for (int first = 0; first < 12; first += 5)
    {
      int lines = boundary.getNumLines();
      assertEquals(Math.min(5, 12 - first), lines);
      // One bit a pixel, rounded up to whole bytes: a 5-line chunk takes 100 bits (13 bytes), and
      // the final 2-line chunk takes 40 bits (5 bytes).
      assertEquals((20 * lines + 7) / 8, boundary.getBitMaskData().length);
      for (int y = 0; y < lines; y++)
        for (int x = 0; x < 20; x++)
          mask[first + y][x] = bit(boundary.getBitMaskData(), 20, x, y);
    }
    for (int y = 0; y < 12; y++)
      for (int x = 0; x < 20; x++)
      {
        // Columns 5..7 and 13..15 are the last three of the first two tile columns, and rows 5..7
        // are the last three of the first tile row. Column 19, the band's last, is masked as well,
        // while rows 8..11 are not.
        boolean edge = (y >= 5 && y < 8) || (x >= 5 && x < 8) || (x >= 13 && x < 16) || x == 19;
        assertEquals(!edge, mask[y][x], "pixel " + x + "," + y);
      }
  }

  /** Chunks of 6 lines: the second chunk starts inside the bottom boundary rows (6, 7) of a tile. */
  @Test
  void boundaryMaskOfAChunkStartingInBoundaryRows() throws Exception
  {
    // Chunks of 6 lines start at rows 0 and 6. The second chunk's first two lines fall in rows 6
    // and 7, so they must come masked by band row, not by the chunk's own line numbers.
    SeRasterScanLineGenerator boundary = new SeRasterScanLineGenerator(attr(true), image(), 6);
    boundary.setBitMaskType(SeRasterScanLineGenerator.MASK_TILE_BOUNDARY);
    for (int first = 0; first < 12; first += 6)
    {
      assertEquals(6, boundary.getNumLines());
      for (int y = 0; y < 6; y++)
        for (int x = 0; x < 20; x++)
        {
          int row = first + y;
          boolean edge = (row >= 5 && row < 8) || (x >= 5 && x < 8) || (x >= 13 && x < 16) || x == 19;
          assertEquals(!edge, bit(boundary.getBitMaskData(), 20, x, y), "pixel " + x + "," + row);
        }
    }
  }

  @Test
  void generatorArguments()
  {
    // A chunk of 0 lines, a null attribute and a null image are each refused when the generator is
    // built.
    assertThrows(IllegalArgumentException.class, () -> new SeRasterScanLineGenerator(attr(false), image(), 0));
    assertThrows(NullPointerException.class, () -> new SeRasterScanLineGenerator(null, image(), 4));
    assertThrows(NullPointerException.class, () -> new SeRasterScanLineGenerator(attr(false), null, 4));
    // a raster without bands has no size
    assertThrows(IllegalArgumentException.class, () -> new SeRasterScanLineGenerator(new SeRasterAttr(true), image(), 4));
  }

  @Test
  void scanLineBuffer()
  {
    // Width 10, depth 8, mask required: a line is 10 bytes of data and 10 bits of mask.
    SeRasterData data = new SeRasterData(10, 8, true);
    byte[] lines = new byte[30];
    for (int i = 0; i < 30; i++)
      lines[i] = (byte) i;
    // 3 lines of 10 pixels need 30 mask bits, that is 4 bytes; the last byte, -64 (0xc0), sets the
    // final two bits.
    byte[] mask = { -1, -1, -1, -64 };

    assertEquals(0, data.setScanLine(3, lines, 30, mask, 4));
    assertEquals(3, data.getNumLines());
    assertArrayEquals(lines, data.getScanLineData());
    assertArrayEquals(mask, data.getBitMaskData());

    // a shorter call reuses the buffer
    assertEquals(0, data.setScanLine(1, new byte[] { 9, 9, 9, 9, 9, 9, 9, 9, 9, 9 }, 10, new byte[] { -1, -64 }, 2));
    assertEquals(1, data.getNumLines());
    assertEquals(9, data.getScanLineData()[9]);
    assertEquals(10, data.getScanLineData()[10]);

    // -66 for zero lines or null data. -1 when a length does not fit the line count: 25 bytes for
    // 3 lines of 10, 30 bytes for 2 lines, a 3-byte mask for 30 bits, or no mask where one is
    // required.
    assertEquals(-66, data.setScanLine(0, lines, 30, mask, 4));
    assertEquals(-66, data.setScanLine(3, null, 30, mask, 4));
    assertEquals(-1, data.setScanLine(3, lines, 25, mask, 4));
    assertEquals(-1, data.setScanLine(2, lines, 30, mask, 4));
    assertEquals(-1, data.setScanLine(3, lines, 30, mask, 3));
    assertEquals(-1, data.setScanLine(3, lines, 30, null, 0));

    data.clear();
    assertEquals(0, data.getNumLines());
    assertFalse(data.hasBitMask());

    // 4 bits a pixel: 3 pixels take 2 bytes a line; a mask is dropped when none is required
    SeRasterData nibbles = new SeRasterData(3, 4, false);
    // 2 lines at 2 bytes each need 4 bytes, so 3 bytes are refused with -1.
    assertEquals(0, nibbles.setScanLine(2, new byte[4], 4, new byte[1], 1));
    assertFalse(nibbles.hasBitMask());
    assertEquals(-1, nibbles.setScanLine(2, new byte[3], 3, null, 0));
  }

  /** Hands out two batches of tiles, then ends with the given type. */
  static class TileProducer implements SeRasterProducer
  {
    final SeRasterTile[][] batches;
    /**
     * The type passed to rasterComplete after the batches: 3, 4 and 1 each lead to a different end
     * state below.
     */
    final int end;
    final List<SeRasterConsumer> consumers = new ArrayList<>();

    TileProducer(int end, SeRasterTile[]... batches)
    {
      this.end = end;
      this.batches = batches;
    }

    public void addConsumer(SeRasterConsumer consumer)
    {
      consumers.add(consumer);
    }

    public void removeConsumer(SeRasterConsumer consumer)
    {
      consumers.remove(consumer);
    }

    public void startProduction(SeRasterConsumer consumer)
    {
      new Thread(() -> {
        for (SeRasterTile[] batch : batches)
          consumer.setRasterTiles(batch);
        consumer.rasterComplete(end);
      }).start();
    }
  }

  @Test
  @Timeout(20)
  void renderedTilesBatchByBatch() throws Exception
  {
    SeRasterTile[] first = { new SeRasterTile(), new SeRasterTile() };
    SeRasterTile[] second = { new SeRasterTile() };
    TileProducer producer = new TileProducer(3, first, second);
    SeRasterRenderedTile rendered = new SeRasterRenderedTile(producer, null);
    // Building the consumer registers it with the producer at once.
    assertEquals(1, producer.consumers.size());

    // awaitTiles hands out the same array the producer passed in, and reset releases it so that
    // the next batch can be delivered.
    rendered.requestProduction();
    assertSame(first, rendered.awaitTiles());
    // Bit 512 is set while a handed-out batch is held.
    assertEquals(512, rendered.getState() & 512);
    rendered.reset();
    assertSame(second, rendered.awaitTiles());
    rendered.reset();
    // After the last batch awaitTiles returns null; end type 3 leaves 32 in the state bits, and
    // the consumer has removed itself.
    assertNull(rendered.awaitTiles());
    assertEquals(32, rendered.getState() & 224);
    assertTrue(producer.consumers.isEmpty());

    // an aborted production hands out nothing and cannot be started again
    TileProducer aborted = new TileProducer(4);
    SeRasterRenderedTile stopped = new SeRasterRenderedTile(aborted, null);
    stopped.requestProduction();
    assertNull(stopped.awaitTiles());
    // End type 4 leaves 128, and a second requestProduction leaves no consumer registered.
    assertEquals(128, stopped.getState() & 224);
    stopped.requestProduction();
    assertTrue(aborted.consumers.isEmpty());

    // an error (any other type)
    SeRasterRenderedTile failed = new SeRasterRenderedTile(new TileProducer(1), null);
    failed.requestProduction();
    assertNull(failed.awaitTiles());
    // End type 1 leaves 192.
    assertEquals(192, failed.getState() & 224);
  }
}

/*
 * Stores rasters in rows of the IMAGES table and reads them back over the connection inherited
 * from ServerTest. Pixels reach the server in one of two ways: an SeInsert or SeUpdate whose
 * raster attribute draws them from a callback or a producer, or plain SQL that points a row at the
 * raster id of bands created directly. Each test fetches the row through an SeQuery and reads its
 * raster with SeRow.getRaster. It then calls queryRasterTile on that same query and pulls tiles
 * from the row until getRasterTile returns null. The helpers share one fixed 5 x 3 band in 4 x 2
 * tiles, so mask and assertTile can work out which pixels of each tile lie inside the band.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.IntBinaryOperator;

import org.junit.jupiter.api.Test;

/**
 * Rasters in rows: a query over a raster column gives each row's raster with its bands
 * (SeRow.getRaster), in a block of rows and in a row sent on its own; rasters stored through rows,
 * their tiles read back and their bands' statistics.
 */
class SeRasterRowsTest extends ServerTest
{
    /** The table IMAGES with its raster column RASTER. */
    SeObjectId images() throws SeException
    {
        // Borrows SeRasterBandTest's setup of the raster column; conn is copied in first so that
        // the other test object works on this test's connection.
        SeRasterBandTest bands = new SeRasterBandTest();
        bands.conn = conn;
        return bands.rasterColumn().getID();
    }

    /** A band of 5 x 3 pixels in tiles of 4 x 2 (two columns, two rows of tiles). */
    SeRasterBand band(int number, int pixelType, int compression) throws SeException
    {
        SeRasterBand band = new SeRasterBand(conn);
        band.setBandNumber(number);
        band.setBandSize(5, 3);
        // 4 x 2 tiles over 5 x 3 pixels give 2 tile columns (ceil 5/4) and 2 tile rows (ceil 3/2),
        // so every tile except (0,0) reaches past the band.
        band.setTileSize(4, 2);
        band.setPixelType(pixelType);
        band.setCompressionType(compression);
        // The extent is the band size less one in each direction, as in the other tests (10 x 6
        // pixels with 0..9 by 0..5).
        band.setExtent(new SeExtent(0, 0, 4, 2));
        return band;
    }

    /** A callback handing out the scan lines of each band in turn, 5 pixels a line, then none. */
    static SeRasterCallBack lines(int depth, byte[]... bands)
    {
        // One iterator is shared by every call: each call of the callback takes the next band's
        // bytes, and once all are taken it returns a buffer with no lines set.
        Iterator<byte[]> next = List.of(bands).iterator();
        return userData ->
        {
            SeRasterData data = new SeRasterData(5, depth, false);
            if (next.hasNext())
            {
                byte[] lines = next.next();
                // The line count comes from the byte count: bits divided by the depth give pixels,
                // and pixels divided by 5 give lines. For 30 bytes at 16 bits that is 30 * 8 / 16
                // / 5 = 3, and for 15 bytes at 8 bits it is also 3. A non-zero return means the
                // buffer refused the lines, so a wrong length fails here rather than inside the
                // import.
                assertEquals(0, data.setScanLine(lines.length * 8 / depth / 5, lines, lines.length, null, 0));
            }
            return data;
        };
    }

    /** Inserts row id with a new raster of the bands. */
    SeInsert insert(int id, SeRasterAttr raster, SeRasterBand... bands) throws SeException
    {
        // The bands are attached before setRaster; the refusals test shows that setRaster refuses
        // a raster with no bands.
        raster.setBands(bands);
        SeInsert insert = new SeInsert(conn);
        insert.intoTable("IMAGES", new String[] { "ID", "RASTER" });
        insert.getRowToSet().setInteger(0, id);
        insert.getRowToSet().setRaster(1, raster);
        // execute runs the import, drawing pixels from the raster's callback or producer. The
        // caller must close the returned insert, and lastObjectId reads getLastObjectId from it
        // before closing.
        insert.execute();
        return insert;
    }

    /** The tiles of a fetched row's raster, as its tile query hands them out. */
    static List<SeRasterTile> tiles(SeQuery query, SeRow row, SeRasterConstraint constraint) throws SeException
    {
        // The tile query goes on the query after its row has been fetched; getRasterTile before it
        // fails with a sequence error (see the tiles test). A null constraint asks for every tile.
        query.queryRasterTile(constraint);
        List<SeRasterTile> tiles = new ArrayList<>();
        // The row hands out tiles until it returns null, which ends the list.
        for (SeRasterTile tile = row.getRasterTile(); tile != null; tile = row.getRasterTile())
            tiles.add(tile);
        return tiles;
    }

    /** The bit mask of a tile of the 5 x 3 band: the part inside the band. */
    static byte[] mask(SeRasterTile tile)
    {
        // A tile's mask is computed from the 5 x 3 band. Tile (0,0) lies wholly inside, so its
        // mask is empty. Tile (0,1) covers x 4..7, y 0..1, where only x = 4 is inside: bits 0 and
        // 4 give 10001000, that is -120. Tile (1,0) has only row y = 2 inside: 0xf0. Tile (1,1)
        // has only (4,2) inside: 0x80.
        return tile.getRowIndex() == 0 ? (tile.getColumnIndex() == 0 ? new byte[0] : new byte[] { -120 })
            : new byte[] { (byte) (tile.getColumnIndex() == 0 ? 0xf0 : 0x80) };
    }

    /**
     * Checks a tile's pixels inside the band against the value of each position, and its mask.
     */
    static void assertTile(SeRasterTile tile, int[] pixels, IntBinaryOperator value, int tolerance)
    {
        // A tile wholly inside the band carries an empty mask array, which is what mask returns
        // for tile (0,0).
        assertArrayEquals(mask(tile), tile.getBitMaskData());
        for (int i = 0; i < 8; i++)
        {
            // Pixel i of a 4 x 2 tile lies at column i % 4 and row i / 4 of the tile; adding the
            // tile's origin gives band coordinates. For example, pixel 4 of tile (1,1) lies at x =
            // 4, y = 3.
            int x = tile.getColumnIndex() * 4 + i % 4, y = tile.getRowIndex() * 2 + i / 4;
            // Positions outside the 5 x 3 band are skipped. The tolerance lets a lossy band differ
            // from the expected value by that much.
            if (x < 5 && y < 3)
                assertTrue(Math.abs(value.applyAsInt(x, y) - pixels[i]) <= tolerance, tile + " pixel " + i);
        }
    }

    @Test
    void storeReadBackAndStatistics() throws Exception
    {
        // Makes sure the table and its raster column exist; the returned id is not needed here.
        images();
        // band 1: 100 y + x, 16 bits unsigned, LZ77; band 2: -(x + y), 16 bits signed, raw
        byte[] first = new byte[30], second = new byte[30];
        // Each 16-bit pixel is written high byte first. Pixel i = 7 (x 2, y 1) holds 102 and is
        // stored as 0x00, 0x66. Band 2 keeps the sign in the high byte, so -3 becomes 0xff, 0xfd.
        for (int i = 0; i < 15; i++)
        {
            int x = i % 5, y = i / 5;
            first[2 * i] = (byte) ((100 * y + x) >> 8);
            first[2 * i + 1] = (byte) (100 * y + x);
            second[2 * i] = (byte) (-(x + y) >> 8);
            second[2 * i + 1] = (byte) -(x + y);
        }
        SeRasterAttr raster = new SeRasterAttr(true);
        raster.setRasterCallBack(lines(16, first, second), null);
        // Band 1 takes pixel type 128 with compression 1, and band 2 type 129 with compression 0,
        // matching the pairing the comment above describes. The callback hands out band 1's lines,
        // then band 2's.
        insert(1, raster, band(1, 128, 1), band(2, 129, 0)).close();

        SeQuery query = new SeQuery(conn, new String[] { "RASTER" }, new SeSqlConstruct("IMAGES", "ID = 1"));
        // The query stays open after its first row so that the tiles can still be asked for.
        SeRow row = fetchFirst(query);
        SeRasterBand[] stored = row.getRaster(0).getBands();
        StringBuilder order = new StringBuilder();
        // With no constraint, tiles of both bands come back; they are told apart by comparing
        // their band ids with the stored bands' ids.
        for (SeRasterTile tile : tiles(query, row, null))
        {
            boolean isFirst = tile.getBandId().longValue() == stored[0].getId().longValue();
            order.append(isFirst ? "a" : "b").append(tile.getRowIndex()).append(tile.getColumnIndex()).append(' ');
            // The (int[]) null cast picks the int overload, so band 2's signed values compare
            // directly with -(x + y) at tolerance 0.
            assertTile(tile, tile.getPixels((int[]) null), isFirst ? (x, y) -> 100 * y + x : (x, y) -> -(x + y), 0);
        }
        // Tiles come by tile row, then tile column, with both bands at each position before moving
        // on.
        assertEquals("a00 b00 a01 b01 a10 b10 a11 b11 ", order.toString());

        // a band the raster does not have is refused before anything is sent
        SeRasterConstraint constraint = new SeRasterConstraint();
        constraint.setBands(new int[] { 3 });
        // -305 is the code expected when the constraint names band 3 of a two-band raster;
        // SeTableTest.code yields the failure code of the call it runs.
        assertEquals(-305, SeTableTest.code(() -> query.queryRasterTile(constraint)));
        query.close();

        // statistics of band 1: rows 0-4, 100-104, 200-204
        stored[0].setStatsBinFunction(5, 3, new double[] { 50, 150 });
        // alter writes the statistics; they are then read back through a fresh band object looked
        // up by id within the raster column.
        stored[0].alter();
        SeRasterBand read = new SeRasterBand(conn);
        read.setRasterColumnId(stored[0].getRasterColumnId());
        read.getInfoById(stored[0].getId());
        assertEquals(0, read.getStatsMin());
        assertEquals(204, read.getStatsMax());
        // Mean: the values 100 y + x over x 0..4 and y 0..2 sum to 10 + 510 + 1010 = 1530, and
        // 1530 / 15 = 102.
        assertEquals(102, read.getStatsMean(), 1e-9);
        // Population variance: x over 0..4 adds 2, and 100 y over 0..2 adds 10000 * 2 / 3. Since x
        // and y vary independently the parts add, giving 2 + 20000 / 3.
        assertEquals(Math.sqrt(2 + 20000 / 3.0), read.getStatsStdDev(), 1e-9);
        assertArrayEquals(new double[] { 5, 5, 5 }, read.getStatsHistogram());
    }

    /**
     * Runs a raw SQL statement through a query object; the tests use it to write raster ids
     * straight into rows without an import.
     */
    void sql(String statement) throws SeException
    {
        SeQuery query = new SeQuery(conn);
        query.prepareSql(statement);
        query.execute();
        query.close();
    }

    /**
     * Prepares and executes the query, then returns its first row, or whatever fetch returns when
     * there are no rows.
     */
    SeRow fetchFirst(SeQuery query) throws SeException
    {
        query.prepareQuery();
        query.execute();
        return query.fetch();
    }

    @Test
    void rasterInRows() throws Exception
    {
        // The created band's returned id is a raster id: the next lookup compares it with the
        // raster id of the column's first band.
        SeRasterBandTest bands = new SeRasterBandTest();
        bands.conn = conn;
        SeObjectId column = bands.rasterColumn().getID();
        SeObjectId first = bands.band(column).create();
        // The column's first band is renumbered 2, renamed green and created again, so the raster
        // named by first ends up with two bands.
        SeRasterBand second = SeRasterBand.getInfoList(conn, column)[0];
        assertEquals(first.longValue(), second.getRasterId().longValue());
        second.setBandNumber(2);
        second.setBandName("green");
        second.create();
        bands.band(column).create();  // a raster of its own
        // The row refers to the raster only by its id, written straight into the column.
        sql("INSERT INTO IMAGES (ID, RASTER) VALUES (1, " + first.longValue() + ")");
        // Row 2 leaves RASTER unset, so that its null indicator can be checked later.
        sql("INSERT INTO IMAGES (ID) VALUES (2)");

        SeQuery query = new SeQuery(conn, new String[] { "ID", "RASTER" }, new SeSqlConstruct("IMAGES", "ID > 0 ORDER BY ID"));
        SeRow row = fetchFirst(query);
        SeRasterAttr raster = row.getRaster(1);
        assertEquals(2, raster.getNumBands());
        assertEquals(first.longValue(), raster.getRasterId().longValue());
        assertEquals("red", raster.getBands()[0].getBandName());
        assertEquals("green", raster.getBands()[1].getBandName());
        // 100 and 64 are the band width and tile height of the bands SeRasterBandTest creates.
        assertEquals(100, raster.getBandWidth());
        assertEquals(64, raster.getTileHeight());
        assertEquals(column.longValue(), raster.getBands()[1].getRasterColumnId().longValue());
        row = query.fetch();
        assertEquals(2, row.getInteger(0).intValue());
        // Row 2's missing raster shows only in its indicator.
        assertEquals(SeRow.SE_IS_NULL_VALUE, row.getIndicator(1));
        // fetch returns null once the rows run out.
        assertNull(query.fetch());
        query.close();

        // a block too small for the row: it comes on its own
        SeConnection.SeStreamSpec spec = conn.getStreamSpec();
        // Both buffer bounds are pinned at 64, and the spec is handed back with setStreamSpec
        // before the next query is built.
        spec.setMinBufSize(64);
        spec.setMaxBufSize(64);
        conn.setStreamSpec(spec);
        query = new SeQuery(conn, new String[] { "RASTER" }, new SeSqlConstruct("IMAGES", "ID = 1"));
        raster = fetchFirst(query).getRaster(0);
        assertEquals("green", raster.getBands()[1].getBandName());
        assertNull(query.fetch());
        query.close();
    }

    /**
     * The tiles of a raster's bands: the bands hold none, so each tile of the grid (two columns,
     * one row: 100 x 50 pixels in tiles of 64 x 64) comes empty, band by band at each position.
     */
    @Test
    void tiles() throws Exception
    {
        SeRasterBandTest bands = new SeRasterBandTest();
        bands.conn = conn;
        SeObjectId column = bands.rasterColumn().getID();
        SeObjectId first = bands.band(column).create();
        SeRasterBand second = SeRasterBand.getInfoList(conn, column)[0];
        second.setBandNumber(2);
        SeObjectId secondId = second.create();
        sql("INSERT INTO IMAGES (ID, RASTER) VALUES (1, " + first.longValue() + ")");

        SeQuery query = new SeQuery(conn, new String[] { "RASTER" }, new SeSqlConstruct("IMAGES", ""));
        SeRow row = fetchFirst(query);
        // Asking for a tile before queryRasterTile fails with a function sequence error.
        assertEquals(SeError.SE_FUNCTION_SEQUENCE_ERROR, SeTableTest.code(row::getRasterTile));
        query.queryRasterTile(null);
        StringBuilder tiles = new StringBuilder();
        // Each entry is the band letter, tile row, tile column and pixel count. A band id matching
        // neither created band shows as ? and fails the comparison below.
        for (SeRasterTile tile = row.getRasterTile(); tile != null; tile = row.getRasterTile())
        {
            tiles.append(tile.getBandId().longValue() == first.longValue() ? "a" : tile.getBandId().longValue() == secondId.longValue() ? "b" : "?");
            tiles.append(tile.getRowIndex()).append(tile.getColumnIndex()).append(tile.getNumPixels()).append(' ');
        }
        assertEquals("a000 b000 a010 b010 ", tiles.toString());
        query.close();
    }

    /** The pixels of a tile of 8-bit pixels. */
    static int[] bytes(SeRasterTile tile) throws Exception
    {
        // The byte[] overload gives one byte per 8-bit pixel. The & 0xff keeps values in 0..255,
        // so 200 stays 200 instead of -56.
        byte[] pixels = tile.getPixels((byte[]) null);
        int[] values = new int[pixels.length];
        for (int i = 0; i < values.length; i++)
            values[i] = pixels[i] & 0xff;
        return values;
    }

    /**
     * The tiles of row 1's new raster in mask mode: two bands of 8-bit pixels (band 1 LZ77, band 2
     * raw) of the size and extent, each handed in at once by a callback with its mask.
     */
    List<SeRasterTile> maskedTiles(int width, int height, SeExtent extent, byte[] pixels, byte[]... masks)
        throws SeException
    {
        images();
        // One mask per band: the callback hands out band 1's mask on its first call and band 2's
        // on its second, with the same pixels both times, then returns an empty buffer.
        Iterator<byte[]> next = List.of(masks).iterator();
        SeRasterAttr raster = new SeRasterAttr(true);
        raster.setMaskMode(true);
        raster.setRasterCallBack(userData ->
        {
            SeRasterData data = new SeRasterData(width, 8, true);
            // The whole band goes in with one call. The mask holds one bit a pixel, rounded up to
            // whole bytes: 8 x 2 = 16 pixels take 2 bytes, and 6 x 3 = 18 pixels take (18 + 7) / 8
            // = 3.
            if (next.hasNext())
                data.setScanLine(height, pixels, pixels.length, next.next(), (width * height + 7) / 8);
            return data;
        }, null);
        // Pixel type 64 goes with 8-bit data throughout these tests; band 1 uses compression 1 and
        // band 2 compression 0.
        SeRasterBand first = band(1, 64, 1), second = band(2, 64, 0);
        for (SeRasterBand band : new SeRasterBand[] { first, second })
        {
            // band() sets 5 x 3 pixels and a matching extent; both are overridden here, and the 4
            // x 2 tiles are kept.
            band.setBandSize(width, height);
            band.setExtent(extent);
        }
        insert(1, raster, first, second).close();

        SeQuery query = new SeQuery(conn, new String[] { "RASTER" }, new SeSqlConstruct("IMAGES", "ID = 1"));
        List<SeRasterTile> tiles = tiles(query, fetchFirst(query), null);
        query.close();
        return tiles;
    }

    /**
     * Pixels handed in with a bit mask (mask mode), two tiles of 4 x 2 a band: band 1 (LZ77)
     * holds the two left columns only, so its first tile comes with its mask and its second,
     * holding nothing, empty; band 2 holds every pixel, so its tiles come without a mask.
     */
    @Test
    void maskedPixels() throws Exception
    {
        byte[] pixels = new byte[16];
        for (int i = 0; i < 16; i++)
            pixels[i] = (byte) (i + 1);
        // Band 1's mask byte 0xc0 on each 8-pixel line keeps columns 0 and 1; band 2's -1 bytes
        // keep every pixel.
        List<SeRasterTile> tiles = maskedTiles(8, 2, new SeExtent(0, 1, 7, 2), pixels,
            new byte[] { (byte) 0xc0, (byte) 0xc0 }, new byte[] { -1, -1 });
        assertEquals(4, tiles.size());
        // Tile (0,0) of band 1 covers x 0..3 on both lines. Its kept columns 0 and 1 on each line
        // give 11001100, that is 0xcc.
        assertArrayEquals(new byte[] { (byte) 0xcc }, tiles.get(0).getBitMaskData());
        // Only the first two pixels, 1 and 2, are compared.
        assertArrayEquals(new byte[] { 1, 2 }, Arrays.copyOf(tiles.get(0).getPixelData(), 2));
        // Index 2 is band 1's tile at x 4..7, where its mask holds nothing. It carries no pixel
        // bytes, yet it still counts its 8 pixels.
        assertEquals(0, tiles.get(2).getPixelData().length);
        assertEquals(8, tiles.get(2).getNumPixels());
        // Tiles alternate band 1, band 2 at each position, so indices 1 and 3 belong to band 2.
        // Its left tile holds 1-4 and 9-12; its right tile holds 5-8 and 13-16.
        assertFalse(tiles.get(1).hasBitMask());
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 9, 10, 11, 12 }, tiles.get(1).getPixelData());
        assertArrayEquals(new byte[] { 5, 6, 7, 8, 13, 14, 15, 16 }, tiles.get(3).getPixelData());
    }

    /**
     * Mask mode with partial tiles: 6 x 3 pixels of 10 y + x + 1 in tiles of 4 x 2; band 1 (LZ77)
     * holds the pixels where x + y is even and x < 5, band 2 (raw) every pixel. No tile's mask
     * holds anything past the band, nor a pixel of the tile row above.
     */
    @Test
    void maskedPartialTiles() throws Exception
    {
        byte[] pixels = new byte[18], even = new byte[3];
        for (int i = 0; i < 18; i++)
        {
            // Row-major index i gives y = i / 6 and x = i % 6, so the value is 10 y + x + 1; for
            // example, i = 7 gives 12.
            pixels[i] = (byte) (10 * (i / 6) + i % 6 + 1);
            // Mask bits run row-major, most significant bit first: bit i lies in byte i / 8 at 128
            // >> i % 8. The set bits are i = 0, 2, 4, 7, 9, 12, 14 and 16.
            if ((i / 6 + i % 6) % 2 == 0 && i % 6 < 5)
                even[i / 8] |= 128 >> i % 8;
        }
        // Band 2's mask sets all 18 bits: two full bytes plus the first two bits of the third.
        List<SeRasterTile> tiles = maskedTiles(6, 3, new SeExtent(0, 0, 5, 2), pixels, even,
            new byte[] { -1, -1, (byte) 0xc0 });
        // tile (0, 0) of band 1, of band 2, tile (0, 1) of band 1 ...; band 2's first is whole
        int[] expected = { 0xa5, 0xff, 0x80, 0xcc, 0xa0, 0xf0, 0x80, 0xc0 };
        assertEquals(8, tiles.size());
        for (int t = 0; t < 8; t++)
        {
            SeRasterTile tile = tiles.get(t);
            byte[] mask = tile.getBitMaskData();
            // An empty mask means the tile is whole and counts as 0xff, so band 2's first tile
            // matches its expected entry.
            assertEquals(expected[t], mask.length == 0 ? 0xff : mask[0] & 0xff, tile.toString());
            int[] values = bytes(tile);
            // Only pixels whose mask bit is set are checked, against 10 y + x + 1 in band
            // coordinates.
            for (int i = 0; i < 8; i++)
                if ((expected[t] & 128 >> i) != 0)
                    assertEquals(10 * (tile.getRowIndex() * 2 + i / 4) + tile.getColumnIndex() * 4 + i % 4 + 1, values[i]);
        }
    }

    /**
     * The tile query's grid is the import's: 10 x 6 pixels of 10 y + x in tiles of 4 x 4 come
     * back in the 6 tiles that hold them (three columns, two rows).
     */
    @Test
    void tileGridOfTheImport() throws Exception
    {
        images();
        byte[] pixels = new byte[60];
        // Pixel i holds i, which for a row-major 10 x 6 band equals 10 y + x.
        for (int i = 0; i < 60; i++)
            pixels[i] = (byte) i;
        Iterator<byte[]> next = List.of(pixels).iterator();
        SeRasterAttr raster = new SeRasterAttr(true);
        raster.setRasterCallBack(userData ->
        {
            // All 6 lines of 10 bytes go in with the first call; later calls return an empty
            // buffer.
            SeRasterData data = new SeRasterData(10, 8, false);
            if (next.hasNext())
                data.setScanLine(6, next.next(), 60, null, 0);
            return data;
        }, null);
        SeRasterBand band = band(1, 64, 0);
        band.setBandSize(10, 6);
        band.setTileSize(4, 4);
        // The extent 0..9 by 0..5 matches the 10 x 6 band.
        band.setExtent(new SeExtent(0, 0, 9, 5));
        insert(1, raster, band).close();

        SeQuery query = new SeQuery(conn, new String[] { "RASTER" }, new SeSqlConstruct("IMAGES", "ID = 1"));
        List<SeRasterTile> tiles = tiles(query, fetchFirst(query), null);
        query.close();
        assertEquals(6, tiles.size());
        for (SeRasterTile tile : tiles)
        {
            int[] values = bytes(tile);
            for (int i = 0; i < 16; i++)
            {
                // Pixel i lies at column i % 4 and row i / 4 of a 4 x 4 tile. For example, pixel 5
                // of tile (1,2) lies at x = 9, y = 5 and holds 59, the band's last pixel.
                int x = tile.getColumnIndex() * 4 + i % 4, y = tile.getRowIndex() * 4 + i / 4;
                if (x < 10 && y < 6)
                    assertEquals(10 * y + x, values[i], tile + " pixel " + i);
            }
        }
    }

    /**
     * A one-pixel raster sends no tiles and keeps its raster id for getLastObjectId; a raster
     * that sends its tiles keeps none.
     */
    @Test
    void lastObjectId() throws Exception
    {
        images();
        SeRasterBand pixel = band(1, 64, 0);
        // This one-pixel raster has no callback set.
        pixel.setBandSize(1, 1);
        SeInsert insert = insert(1, new SeRasterAttr(true), pixel);
        // The id is read before close and must equal the raster id that the fetched row reports.
        SeObjectId id = insert.getLastObjectId();
        insert.close();
        SeQuery query = new SeQuery(conn, new String[] { "RASTER" }, new SeSqlConstruct("IMAGES", "ID = 1"));
        assertEquals(id.longValue(), fetchFirst(query).getRaster(0).getRasterId().longValue());
        query.close();

        SeRasterAttr raster = new SeRasterAttr(true);
        // Row 2's raster gets 15 zero bytes: one 5 x 3 band at 8 bits, sent by the callback as 3
        // lines.
        raster.setRasterCallBack(lines(8, new byte[15]), null);
        SeInsert other = insert(2, raster, band(1, 64, 0));
        // Once the raster's tiles have been sent, asking for the last object id fails with a
        // function sequence error.
        assertEquals(SeError.SE_FUNCTION_SEQUENCE_ERROR, SeTableTest.code(other::getLastObjectId));
        other.close();
    }

    /**
     * Scan lines through rows: an image cut into scan lines over the raster fetched from a row
     * (SeRasterScanLineGenerator) replaces the raster's pixels through an update; its JPEG band
     * comes back close to the image, its raw band equal.
     */
    @Test
    void imageIntoAFetchedRaster() throws Exception
    {
        images();
        SeRasterAttr raster = new SeRasterAttr(true);
        // Both bands start as zeros. Band 1 uses compression 2, the band the javadoc calls JPEG,
        // so its pixels are later checked within 3.
        raster.setRasterCallBack(lines(8, new byte[15], new byte[15]), null);
        insert(1, raster, band(1, 64, 2), band(2, 64, 0)).close();

        SeQuery query = new SeQuery(conn, new String[] { "RASTER" }, new SeSqlConstruct("IMAGES", "ID = 1"));
        SeRasterAttr fetched = fetchFirst(query).getRaster(0);
        query.close();
        // red (band 1) 40 + x, green (band 2) 10 y
        BufferedImage image = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
        // Red carries 40 + x in bits 16..23 and green 10 y in bits 8..15; blue stays 0. The checks
        // below expect red in band 1 and green in band 2.
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 5; x++)
                image.setRGB(x, y, (40 + x) << 16 | (10 * y) << 8);
        // The generator cuts the image into chunks of 2 lines over the fetched raster's bands, and
        // SeRasterScanLineTest.Producer feeds the chunks to the consumer from its own thread.
        fetched.setRasterProducer(new SeRasterScanLineTest.Producer(new SeRasterScanLineGenerator(fetched, image, 2)));
        SeUpdate update = new SeUpdate(conn);
        update.toTable("IMAGES", new String[] { "RASTER" }, "ID = 1");
        // The fetched attribute, now carrying a producer, is written back to row 1 by an update,
        // so no new row is made.
        update.getRowToSet().setRaster(0, fetched);
        update.execute();
        update.close();

        SeQuery again = new SeQuery(conn, new String[] { "RASTER" }, new SeSqlConstruct("IMAGES", "ID = 1"));
        SeRow row = fetchFirst(again);
        List<SeRasterTile> tiles = tiles(again, row, null);
        assertEquals(8, tiles.size());
        // Tiles alternate band 1, band 2 at each of the 4 positions: even indices are band 1
        // (tolerance 3), odd indices band 2 (exact).
        for (int i = 0; i < 8; i += 2)
        {
            assertTile(tiles.get(i), bytes(tiles.get(i)), (x, y) -> 40 + x, 3);
            assertTile(tiles.get(i + 1), bytes(tiles.get(i + 1)), (x, y) -> 10 * y, 0);
        }
        again.close();
    }

    /**
     * A raster imported tile by tile (tile mode): a producer hands the tiles fetched from another
     * raster, band by band (interleave 2), to the stream's SeRasterRenderedTile, a row of tiles at
     * a time; they come back as they were.
     */
    @Test
    void fetchedTilesIntoANewRaster() throws Exception
    {
        images();
        byte[] first = new byte[15], second = new byte[15];
        for (int i = 0; i < 15; i++)
        {
            // Band 1 holds 3 i and band 2 holds 200 - i; the values differ, so swapped bands would
            // fail the comparison.
            first[i] = (byte) (3 * i);
            second[i] = (byte) (200 - i);
        }
        SeRasterAttr raster = new SeRasterAttr(true);
        raster.setRasterCallBack(lines(8, first, second), null);
        insert(1, raster, band(1, 64, 0), band(2, 64, 0)).close();

        SeQuery query = new SeQuery(conn, new String[] { "RASTER" }, new SeSqlConstruct("IMAGES", "ID = 1"));
        SeRow row = fetchFirst(query);
        // byBand sets interleave 2, so the 8 tiles come band by band: band 1's four first, then
        // band 2's.
        List<SeRasterTile> tiles = tiles(query, row, byBand());
        query.close();
        List<byte[]> pixels = new ArrayList<>();
        // Copies of the pixel bytes are kept as the reference that the copied raster is compared
        // with.
        for (SeRasterTile tile : tiles)
            pixels.add(tile.getPixelData().clone());

        SeRasterTileRows producer = new SeRasterTileRows(tiles);
        SeRasterAttr copy = new SeRasterAttr(true);
        // Tile mode makes the producer's tiles the import's input, in place of scan lines.
        copy.setTileMode(true);
        copy.setRasterProducer(producer);
        insert(2, copy, band(1, 64, 0), band(2, 64, 0)).close();

        SeQuery again = new SeQuery(conn, new String[] { "RASTER" }, new SeSqlConstruct("IMAGES", "ID = 2"));
        SeRow copied = fetchFirst(again);
        List<SeRasterTile> back = tiles(again, copied, byBand());
        assertEquals(8, back.size());
        for (int i = 0; i < 8; i++)
            assertArrayEquals(pixels.get(i), back.get(i).getPixelData(), "tile " + i);
        // Index 4 is the first tile of the copy's second band, and its band id is that of the
        // copy's own band 2.
        assertEquals(copied.getRaster(0).getBands()[1].getId().longValue(), back.get(4).getBandId().longValue());
        again.close();
    }

    /** Every tile, band by band (the query fixes a constraint's envelope: each query takes a new one). */
    static SeRasterConstraint byBand()
    {
        SeRasterConstraint constraint = new SeRasterConstraint();
        // Interleave 2 orders tiles by band, unlike the null constraint in
        // storeReadBackAndStatistics, which gives both bands at each position.
        constraint.setInterleave(2);
        return constraint;
    }

    /** Hands tiles to the consumer two at a time (a row of tiles), from its own thread. */
    static class SeRasterTileRows implements SeRasterProducer
    {
        /**
         * Tiles in the order they go out. The list size must be even, since each call takes a
         * pair.
         */
        final List<SeRasterTile> tiles;

        SeRasterTileRows(List<SeRasterTile> tiles)
        {
            this.tiles = tiles;
        }

        /**
         * No consumers are kept; only the one passed to startProduction is served.
         */
        public void addConsumer(SeRasterConsumer consumer)
        {
        }

        public void removeConsumer(SeRasterConsumer consumer)
        {
        }

        public void startProduction(SeRasterConsumer consumer)
        {
            new Thread(() -> {
                // subList(i, i + 2) takes one pair per call; 8 tiles give four calls.
                for (int i = 0; i < tiles.size(); i += 2)
                    consumer.setRasterTiles(tiles.subList(i, i + 2).toArray(new SeRasterTile[0]));
                // Ends with type 3, the end type that the scan-line tests show leading to state
                // 32.
                consumer.rasterComplete(3);
            }).start();
        }
    }

    @Test
    void refusals() throws Exception
    {
        SeObjectId column = images();
        // 99 names no raster, so fetching the row fails with SE_INVALID_RASTER_NUMBER.
        sql("INSERT INTO IMAGES (ID, RASTER) VALUES (1, 99)");
        SeQuery query = new SeQuery(conn, new String[] { "ID", "RASTER" }, new SeSqlConstruct("IMAGES", ""));
        assertEquals(SeError.SE_INVALID_RASTER_NUMBER, SeTableTest.code(() -> fetchFirst(query)));
        query.close();
        // a raster without bands
        SeInsert insert = new SeInsert(conn);
        insert.intoTable("IMAGES", new String[] { "ID", "RASTER" });
        // setRaster refuses a raster with no bands at once, before any execute.
        assertEquals(SeError.SE_INVALID_RASTERATTR_OBJECT,
            SeTableTest.code(() -> insert.getRowToSet().setRaster(1, new SeRasterAttr(true))));
        insert.close();

        // scan lines of one band of two: the import ends with -295 and the raster is not kept
        SeRasterAttr raster = new SeRasterAttr(true);
        raster.setRasterCallBack(lines(8, new byte[15]), null);
        // The callback gives lines for band 1 only. After the failure, getInfoList finds no bands
        // in the column and returns null.
        assertEquals(-295, SeTableTest.code(() -> insert(2, raster, band(1, 64, 0), band(2, 64, 0))));
        assertNull(SeRasterBand.getInfoList(conn, column));
    }
}

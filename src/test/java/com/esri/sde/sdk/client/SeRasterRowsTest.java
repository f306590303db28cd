package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job S16, rasters in rows: a query over a raster column gives each row's raster with its bands
 * (SeRow.getRaster), in a block of rows and in a row sent on its own; rasters stored through rows,
 * their tiles read back and their bands' statistics.
 */
class SeRasterRowsTest extends ServerTest
{
    /** A band of 5 x 3 pixels in tiles of 4 x 2 (two columns, two rows of tiles). */
    SeRasterBand band(int number, int pixelType, int compression) throws SeException
    {
        SeRasterBand band = new SeRasterBand(conn);
        band.setBandNumber(number);
        band.setBandSize(5, 3);
        band.setTileSize(4, 2);
        band.setPixelType(pixelType);
        band.setCompressionType(compression);
        band.setExtent(new SeExtent(0, 0, 4, 2));
        return band;
    }

    /** A callback handing out the scan lines of each band in turn, 5 pixels a line, then none. */
    static SeRasterCallBack lines(int depth, byte[]... bands)
    {
        Iterator<byte[]> next = List.of(bands).iterator();
        return userData ->
        {
            SeRasterData data = new SeRasterData(5, depth, false);
            if (next.hasNext())
            {
                byte[] lines = next.next();
                assertEquals(0, data.setScanLine(lines.length * 8 / depth / 5, lines, lines.length, null, 0));
            }
            return data;
        };
    }

    /** Inserts row id with a new raster of the bands. */
    SeInsert insert(int id, SeRasterAttr raster, SeRasterBand... bands) throws SeException
    {
        raster.setBands(bands);
        SeInsert insert = new SeInsert(conn);
        insert.intoTable("IMAGES", new String[] { "ID", "RASTER" });
        insert.getRowToSet().setInteger(0, id);
        insert.getRowToSet().setRaster(1, raster);
        insert.execute();
        return insert;
    }

    /** The tiles of a fetched row's raster, as its tile query hands them out. */
    static List<SeRasterTile> tiles(SeQuery query, SeRow row, SeRasterConstraint constraint) throws SeException
    {
        query.queryRasterTile(constraint);
        List<SeRasterTile> tiles = new ArrayList<>();
        for (SeRasterTile tile = row.getRasterTile(); tile != null; tile = row.getRasterTile())
            tiles.add(tile);
        return tiles;
    }

    /** The bit mask of a tile of the 5 x 3 band: the part inside the band. */
    static byte[] mask(SeRasterTile tile)
    {
        return tile.getRowIndex() == 0 ? (tile.getColumnIndex() == 0 ? new byte[0] : new byte[] { -120 })
            : new byte[] { (byte) (tile.getColumnIndex() == 0 ? 0xf0 : 0x80) };
    }

    /**
     * Checks a tile's pixels inside the band against the value of each position, and its mask.
     */
    static void assertTile(SeRasterTile tile, int[] pixels, java.util.function.IntBinaryOperator value, int tolerance)
    {
        assertArrayEquals(mask(tile), tile.getBitMaskData());
        for (int i = 0; i < 8; i++)
        {
            int x = tile.getColumnIndex() * 4 + i % 4, y = tile.getRowIndex() * 2 + i / 4;
            if (x < 5 && y < 3)
                assertTrue(Math.abs(value.applyAsInt(x, y) - pixels[i]) <= tolerance, tile + " pixel " + i);
        }
    }

    @Test
    void storeReadBackAndStatistics() throws Exception
    {
        SeRasterBandTest bands = new SeRasterBandTest();
        bands.conn = conn;
        bands.rasterColumn();
        // band 1: 100 y + x, 16 bits unsigned, LZ77; band 2: -(x + y), 16 bits signed, raw
        byte[] first = new byte[30], second = new byte[30];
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
        insert(1, raster, band(1, 128, 1), band(2, 129, 0)).close();

        SeQuery query = new SeQuery(conn, new String[] { "RASTER" }, new SeSqlConstruct("IMAGES", "ID = 1"));
        SeRow row = fetchFirst(query);
        SeRasterBand[] stored = row.getRaster(0).getBands();
        StringBuilder order = new StringBuilder();
        for (SeRasterTile tile : tiles(query, row, null))
        {
            boolean isFirst = tile.getBandId().longValue() == stored[0].getId().longValue();
            order.append(isFirst ? "a" : "b").append(tile.getRowIndex()).append(tile.getColumnIndex()).append(' ');
            assertTile(tile, tile.getPixels((int[]) null), isFirst ? (x, y) -> 100 * y + x : (x, y) -> -(x + y), 0);
        }
        assertEquals("a00 b00 a01 b01 a10 b10 a11 b11 ", order.toString());

        // a band the raster does not have is refused before anything is sent
        SeRasterConstraint constraint = new SeRasterConstraint();
        constraint.setBands(new int[] { 3 });
        assertEquals(-305, SeTableTest.code(() -> query.queryRasterTile(constraint)));
        query.close();

        // statistics of band 1: rows 0-4, 100-104, 200-204
        stored[0].setStatsBinFunction(5, 3, new double[] { 50, 150 });
        stored[0].alter();
        SeRasterBand read = new SeRasterBand(conn);
        read.setRasterColumnId(stored[0].getRasterColumnId());
        read.getInfoById(stored[0].getId());
        assertEquals(0, read.getStatsMin());
        assertEquals(204, read.getStatsMax());
        assertEquals(102, read.getStatsMean(), 1e-9);
        assertEquals(Math.sqrt(2 + 20000 / 3.0), read.getStatsStdDev(), 1e-9);
        assertArrayEquals(new double[] { 5, 5, 5 }, read.getStatsHistogram());
    }

    void sql(String statement) throws SeException
    {
        SeQuery query = new SeQuery(conn);
        query.prepareSql(statement);
        query.execute();
        query.close();
    }

    SeRow fetchFirst(SeQuery query) throws SeException
    {
        query.prepareQuery();
        query.execute();
        return query.fetch();
    }

    @Test
    void rasterInRows() throws Exception
    {
        SeRasterBandTest bands = new SeRasterBandTest();
        bands.conn = conn;
        SeObjectId column = bands.rasterColumn().getID();
        SeObjectId first = bands.band(column).create();
        SeRasterBand second = SeRasterBand.getInfoList(conn, column)[0];
        assertEquals(first.longValue(), second.getRasterId().longValue());
        second.setBandNumber(2);
        second.setBandName("green");
        second.create();
        bands.band(column).create();  // a raster of its own
        sql("INSERT INTO IMAGES (ID, RASTER) VALUES (1, " + first.longValue() + ")");
        sql("INSERT INTO IMAGES (ID) VALUES (2)");

        SeQuery query = new SeQuery(conn, new String[] { "ID", "RASTER" }, new SeSqlConstruct("IMAGES", "ID > 0 ORDER BY ID"));
        SeRow row = fetchFirst(query);
        SeRasterAttr raster = row.getRaster(1);
        assertEquals(2, raster.getNumBands());
        assertEquals(first.longValue(), raster.getRasterId().longValue());
        assertEquals("red", raster.getBands()[0].getBandName());
        assertEquals("green", raster.getBands()[1].getBandName());
        assertEquals(100, raster.getBandWidth());
        assertEquals(64, raster.getTileHeight());
        assertEquals(column.longValue(), raster.getBands()[1].getRasterColumnId().longValue());
        row = query.fetch();
        assertEquals(2, row.getInteger(0).intValue());
        assertEquals(SeRow.SE_IS_NULL_VALUE, row.getIndicator(1));
        assertNull(query.fetch());
        query.close();

        // a block too small for the row: it comes on its own
        SeConnection.SeStreamSpec spec = conn.getStreamSpec();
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
     * two rows) comes empty, band by band at each position.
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
        assertEquals(SeError.SE_FUNCTION_SEQUENCE_ERROR, SeTableTest.code(row::getRasterTile));
        query.queryRasterTile(null);
        StringBuilder tiles = new StringBuilder();
        for (SeRasterTile tile = row.getRasterTile(); tile != null; tile = row.getRasterTile())
        {
            tiles.append(tile.getBandId().longValue() == first.longValue() ? "a" : tile.getBandId().longValue() == secondId.longValue() ? "b" : "?");
            tiles.append(tile.getRowIndex()).append(tile.getColumnIndex()).append(tile.getNumPixels()).append(' ');
        }
        assertEquals("a000 b000 a010 b010 a100 b100 a110 b110 ", tiles.toString());
        query.close();
    }

    @Test
    void refusals() throws Exception
    {
        SeRasterBandTest bands = new SeRasterBandTest();
        bands.conn = conn;
        bands.rasterColumn();
        sql("INSERT INTO IMAGES (ID, RASTER) VALUES (1, 99)");
        SeQuery query = new SeQuery(conn, new String[] { "ID", "RASTER" }, new SeSqlConstruct("IMAGES", ""));
        assertEquals(SeError.SE_INVALID_RASTER_NUMBER, SeTableTest.code(() -> fetchFirst(query)));
        query.close();
        // a raster without bands
        SeInsert insert = new SeInsert(conn);
        insert.intoTable("IMAGES", new String[] { "ID", "RASTER" });
        assertEquals(SeError.SE_INVALID_RASTERATTR_OBJECT,
            SeTableTest.code(() -> insert.getRowToSet().setRaster(1, new SeRasterAttr(true))));
        insert.close();
    }
}

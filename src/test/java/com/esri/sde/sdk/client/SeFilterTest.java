/*
 * Runs SeQuery with one or more SeShapeFilter squares over the four lines put into the ROADS
 * layer, and checks which rows each search method keeps, the per-row spatial masks, and the codes
 * for filters that are refused. prepare builds the layer through SeLayerTest.createLayer and
 * borrows SeRowShapesTest's line and insert helpers by giving it this connection and layer. query
 * prepares, filters, executes and drains one SeQuery per call, then closes it, so the calls do not
 * share any state.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Spatial filters on queries, an envelope test in SQL and the exact relation on the
 * shapes, against the stand-in server.
 */
class SeFilterTest extends ServerTest
{
    static final String[] COLUMNS = { "ID", "NAME", "SHAPE" };

    SeLayer layer;
    /**
     * Used only as a helper; its conn and layer fields must be set before its insert runs.
     */
    SeRowShapesTest shapes = new SeRowShapesTest();

    @BeforeEach
    void prepare() throws Exception
    {
        layer = SeLayerTest.createLayer(conn);
        shapes.conn = conn;
        shapes.layer = layer;
        shapes.insert(1, "inside", shapes.line(10, 10, 20, 30));
        shapes.insert(2, "far", shapes.line(100, 100, 150, 120, 200, 100));
        shapes.insert(3, "crossing", shapes.line(40, 40, 80, 80));
        // its envelope meets the square's, the line does not
        shapes.insert(4, "diagonal", shapes.line(45, 60, 60, 45));
    }

    SeShapeFilter square(double min, double max, int method) throws SeException
    {
        SeShape shape = new SeShape(layer.getCoordRef());
        shape.generateRectangle(new SeExtent(min, min, max, max));
        return new SeShapeFilter("ROADS", "SHAPE", shape, method);
    }

    /**
     * The ids of the rows the filters select, each followed by its masks when masks are asked.
     */
    List<String> query(boolean masks, SeFilter... filters) throws SeException
    {
        SeQuery query = new SeQuery(conn, COLUMNS, new SeSqlConstruct("ROADS", "ID > 0 ORDER BY ID"));
        query.prepareQuery();
        // Here filters are set after prepareQuery; the filters test also sets them before it, and
        // both orders must give the same rows.
        query.setFilters((short) 1, masks, filters);
        query.execute();
        List<String> rows = new ArrayList<>();
        for (SeRow row = query.fetch(); row != null; row = query.fetch())
        {
            String text = row.getInteger(0).toString();
            // The masks come in filter order: 1 where the row met that filter, 0 where it did not.
            if (masks)
                for (int mask : row.getSpatialMasks())
                    text += " " + mask;
            rows.add(text);
        }
        query.close();
        return rows;
    }

    @Test
    void filters() throws Exception
    {
        // Traced on the square 0..50: method 0 keeps every envelope that meets it (1, 3 and 4), 1
        // drops 4 because its line misses the square, 2 keeps only the line wholly inside, 4 keeps
        // the line that crosses the edge, and 8 keeps the rows that do not meet it.
        assertEquals(List.of("1", "3", "4"), query(false, square(0, 50, 0)));
        assertEquals(List.of("1", "3"), query(false, square(0, 50, 1)));
        assertEquals(List.of("1"), query(false, square(0, 50, 2)));
        assertEquals(List.of("3"), query(false, square(0, 50, 4)));
        assertEquals(List.of("2", "4"), query(false, square(0, 50, 8)));
        // filters set before the query is prepared
        SeQuery query = new SeQuery(conn, COLUMNS, new SeSqlConstruct("ROADS"));
        query.setFilters((short) 1, true, new SeFilter[] { square(0, 50, 2) });
        query.prepareQuery();
        query.execute();
        SeRow row = query.fetch();
        assertEquals(1, row.getInteger(0).intValue());
        assertArrayEquals(new int[] { 1 }, row.getSpatialMasks());
        assertNull(query.fetch());
        query.close();
        // a row meets some filter; its masks tell which
        assertEquals(List.of("1 1 0", "3 1 1"), query(true, square(0, 50, 1), square(60, 70, 1)));
    }

    @Test
    void refusals() throws Exception
    {
        SeShape shape = new SeShape(layer.getCoordRef());
        shape.generateRectangle(new SeExtent(0, 0, 50, 50));
        // NAME has no layer, so a filter on it is refused as SE_LAYER_NOEXIST.
        assertEquals(SeError.SE_LAYER_NOEXIST, SeTableTest.code(() -> query(false,
            new SeShapeFilter("ROADS", "NAME", shape, 1))));
        // Both of these method codes are refused as SE_INVALID_SEARCH_METHOD.
        assertEquals(SeError.SE_INVALID_SEARCH_METHOD, SeTableTest.code(() -> query(false, square(0, 50, 9))));
        assertEquals(SeError.SE_INVALID_SEARCH_METHOD, SeTableTest.code(() -> query(false, square(0, 50, 14))));
        // the session still serves requests
        assertEquals(List.of("1"), query(false, square(0, 50, 2)));
    }
}

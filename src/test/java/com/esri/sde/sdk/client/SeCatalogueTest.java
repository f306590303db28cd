/*
 * Each test uses the connection from ServerTest and checks the lists it returns. The table test
 * creates two tables, checks their order, owner and registrations, then deletes one and checks
 * that both lists shrink. The spatial reference test adds layers with shared and with distinct
 * coordinate references and checks that the list grows only for the distinct one.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Catalogue lists against the stand-in server: tables created through SeTable are listed
 * and registered, the spatial references the layers use are listed, the other kinds are listed
 * empty, and a bad table mask is refused.
 */
class SeCatalogueTest extends ServerTest
{
    @Test
    void listsShowCreatedTables() throws Exception
    {
        // Starts from an empty catalogue, so every count below comes only from this test's tables.
        assertEquals(0, conn.getTables(2).size());
        assertEquals(0, conn.getRegisteredTables().size());
        new SeTable(conn, "ROADS").create(SeTableTest.columns());
        new SeTable(conn, "RIVERS").create(SeTableTest.columns(), "DEFAULTS");

        Vector tables = conn.getTables(2);
        assertEquals(2, tables.size());
        // Tables come back in creation order and are owned by GIS.
        assertEquals("ROADS", ((SeTable) tables.get(0)).getName());
        assertEquals("GIS", ((SeTable) tables.get(0)).getOwner());
        assertEquals(2, conn.getList(SeTable.class).size());

        Vector registrations = conn.getRegisteredTables();
        assertEquals(2, registrations.size());
        // Registration ids follow creation order, so RIVERS, created second, gets 2.
        SeRegistration rivers = (SeRegistration) registrations.get(1);
        assertEquals("RIVERS", rivers.getTableName());
        assertEquals("DEFAULTS", rivers.getCreationKeyword());
        assertEquals(2, rivers.getId().longValue());

        new SeTable(conn, "ROADS").delete();
        // After the delete, the list under mask 0x1e shows only RIVERS, and the deleted table's
        // registration is gone too.
        assertEquals(1, conn.getTables(0x1e).size());
        assertEquals(1, conn.getRegisteredTables().size());
    }

    @Test
    void otherListsAreEmpty() throws Exception
    {
        assertEquals(0, conn.getLayers().size());
        assertEquals(0, conn.getRasterColumns().size());
        assertEquals(0, conn.getSpatialRefList().size());
        // The version list has one entry even on a fresh server. The state, locator, logfile and
        // metadata lists return null, not an empty list.
        assertEquals(1, conn.getVersionList(null).length);
        assertNull(conn.getStateList("STATE_ID > 0"));
        assertNull(conn.getLocatorList(null));
        assertNull(conn.getLogfileList(null));
        assertNull(conn.getLogfileList(null, TestServer.USER));
        assertNull(conn.getMetaDataList(null));
    }

    @Test
    void spatialReferencesOfTheLayers() throws Exception
    {
        SeLayer roads = SeLayerTest.createLayer(conn);
        SeLayer rivers = SeLayerTest.layer(conn, "RIVERS", "SHAPE");
        new SeTable(conn, "RIVERS").create(SeTableTest.columns());
        // The two layers have equal coordinate references and share one spatial reference, so the
        // list stays at one.
        rivers.create(3, 4);
        Vector references = conn.getSpatialRefList();
        assertEquals(1, references.size());
        SeSpatialReference reference = (SeSpatialReference) references.get(0);
        assertEquals(roads.getCoordRef().getXYUnits(), reference.getCoordRef().getXYUnits());

        SeLayer lakes = SeLayerTest.layer(conn, "LAKES", "SHAPE");
        SeCoordinateReference other = new SeCoordinateReference();
        // XY units of 10 make this reference unlike the others, so it is listed as a second entry
        // with its own srid.
        other.setXY(-100, -100, 10);
        lakes.setCoordRef(other);
        new SeTable(conn, "LAKES").create(SeTableTest.columns());
        lakes.create(3, 4);
        references = conn.getList(SeSpatialReference.class);
        assertEquals(2, references.size());
        // The first entry keeps the srid it had before the second layer was added.
        assertEquals(reference.getSrid().longValue(), ((SeSpatialReference) references.get(0)).getSrid().longValue());
        assertEquals(10, ((SeSpatialReference) references.get(1)).getCoordRef().getXYUnits());
        assertNotEquals(reference.getSrid().longValue(), ((SeSpatialReference) references.get(1)).getSrid().longValue());
    }

    @Test
    void badMaskIsRefused()
    {
        // Mask 1 is refused with an invalid parameter error instead of returning a list.
        SeException e = assertThrows(SeException.class, () -> conn.getTables(1));
        assertEquals(SeError.SE_INVALID_PARAM_VALUE, e.getSeError().getSdeError());
    }
}

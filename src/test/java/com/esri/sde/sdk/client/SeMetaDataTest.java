/*
 * Exercises metadata records attached to tables. The record helper builds an unsaved SeMetaData
 * for PARCELS with class survey, a property, a value and a description derived from the property.
 * The tests add, alter, delete and list these records through SeTable and SeConnection, checking
 * both the fields the server fills in and the code of each refusal. prepare creates PARCELS before
 * every test, so records always have a table to attach to.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Table metadata records (add, alter, delete, list) against the stand-in server, and the
 * refusals it rests on.
 */
class SeMetaDataTest extends ServerTest
{
    /**
     * The PARCELS table made in prepare; every add, alter, delete and list below goes through it.
     */
    SeTable table;

    @BeforeEach
    void prepare() throws Exception
    {
        table = new SeTable(conn, "PARCELS");
        table.create(SeTableTest.columns());
    }

    SeMetaData record(String property, String value) throws SeException
    {
        SeMetaData record = new SeMetaData(conn, "PARCELS", SeMetaData.SE_METADATA_OBJECT_TYPE_TABLE);
        record.setClassName("survey");
        record.setProperty(property);
        record.setValue(value);
        // The description follows the property, so scale gives "from the scale", which the check
        // after alterMetaData relies on.
        record.setDescription("from the " + property);
        return record;
    }

    @Test
    void addAlterDeleteList() throws Exception
    {
        // The count argument matches the array length. Records list back in insert order, with
        // owner, object name, date and distinct ids filled in by the server.
        table.addMetaData(2, new SeMetaData[] { record("source", "field"), record("scale", "1:500") });
        SeMetaData[] records = table.getMetaDataInfoList();
        assertEquals(2, records.length);
        assertEquals("source", records[0].getProperty());
        assertEquals("1:500", records[1].getValue());
        assertEquals("survey", records[1].getClassName());
        assertEquals(SeMetaData.SE_METADATA_OBJECT_TYPE_TABLE, records[1].getObjectType());
        // The owner is the upper-cased user, and the object name ends in that owner followed by
        // .PARCELS.
        assertEquals(TestServer.USER.toUpperCase(), records[1].getObjectOwner());
        assertTrue(records[1].getObjectName().endsWith(TestServer.USER.toUpperCase() + ".PARCELS"));
        assertTrue(records[0].getDate().getTime() > 0);
        assertNotEquals(records[0].getId().longValue(), records[1].getId().longValue());

        records[1].setValue("1:1000");
        // alterMetaData finds the record by the id it got from the listing; unchanged fields such
        // as the description are kept.
        table.alterMetaData(1, new SeMetaData[] { records[1] });
        SeMetaData read = new SeMetaData(conn, records[1].getId());
        assertEquals("1:1000", read.getValue());
        assertEquals("from the scale", read.getDescription());

        new SeTable(conn, "ROADS").create(SeTableTest.columns());
        new SeTable(conn, "ROADS").addMetaData(1, new SeMetaData[] { record("source", "plan") });
        // The connection's list spans tables: null gives all three records, and ROAD% gives only
        // the one on ROADS.
        assertEquals(3, conn.getMetaDataList(null).length);
        assertEquals(1, conn.getMetaDataList("ROAD%").length);

        table.deleteMetaData(1, new SeObjectId[] { records[0].getId() });
        records = table.getMetaDataInfoList();
        assertEquals(1, records.length);
        assertEquals("scale", records[0].getProperty());
        // Deleting ROADS also removes its record, so an empty pattern then finds only the scale
        // record.
        new SeTable(conn, "ROADS").delete();
        assertEquals(1, conn.getMetaDataList("").length);
    }

    @Test
    void deleteByWhere() throws Exception
    {
        table.addMetaData(3, new SeMetaData[] { record("source", "field"), record("scale", "1:500"),
            record("sheet", "12") });
        // Of source, scale and sheet, only source meets both conditions and is deleted, which
        // leaves scale and sheet.
        table.deleteMetaDataByWhere("PROPERTY <> 'scale' AND PROPERTY_VALUE <> '12'");
        SeMetaData[] records = table.getMetaDataInfoList();
        assertEquals(2, records.length);
        assertEquals("scale", records[0].getProperty());
        // A where clause naming an unknown column fails with SE_DB_IO_ERROR and deletes nothing.
        assertEquals(SeError.SE_DB_IO_ERROR, SeTableTest.code(() -> table.deleteMetaDataByWhere("NO_COLUMN = 1")));
        assertEquals(2, table.getMetaDataInfoList().length);
    }

    @Test
    void refusals() throws Exception
    {
        // A table with no records lists null rather than an empty array.
        assertNull(table.getMetaDataInfoList());
        assertEquals(SeError.SE_TABLE_NOEXIST, SeTableTest.code(
            () -> new SeTable(conn, "NONE").addMetaData(1, new SeMetaData[] { record("a", "b") })));
        SeMetaData wrongType = record("a", "b");
        // Object type 2 is refused with SE_INVALID_METADATA_OBJECT_TYPE before any record is
        // stored.
        wrongType.setObjectType(2);
        assertEquals(SeError.SE_INVALID_METADATA_OBJECT_TYPE,
            SeTableTest.code(() -> table.addMetaData(1, new SeMetaData[] { wrongType })));
        // A record that was never added has no id the server knows, so alter is refused.
        assertEquals(SeError.SE_METADATA_RECORD_NOEXIST,
            SeTableTest.code(() -> table.alterMetaData(1, new SeMetaData[] { record("a", "b") })));
        assertEquals(SeError.SE_METADATA_RECORD_NOEXIST,
            SeTableTest.code(() -> table.deleteMetaData(1, new SeObjectId[] { new SeObjectId(5) })));
        assertEquals(SeError.SE_METADATA_RECORD_NOEXIST,
            SeTableTest.code(() -> new SeMetaData(conn, new SeObjectId(5))));
        // A count of 0 is refused with SE_INVALID_PARAM_VALUE.
        assertEquals(SeError.SE_INVALID_PARAM_VALUE, SeTableTest.code(() -> table.addMetaData(0, new SeMetaData[0])));

        table.addMetaData(1, new SeMetaData[] { record("a", "b") });
        SeObjectId kept = table.getMetaDataInfoList()[0].getId();
        // A batch delete with one known and one unknown id fails as a whole, and the known record
        // is still listed afterwards.
        assertEquals(SeError.SE_METADATA_RECORD_NOEXIST,
            SeTableTest.code(() -> table.deleteMetaData(2, new SeObjectId[] { kept, new SeObjectId(99) })));
        assertEquals(1, table.getMetaDataInfoList().length);
    }
}

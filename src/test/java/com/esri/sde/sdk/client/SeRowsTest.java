/*
 * Covers row traffic through SeInsert, SeQuery, SeUpdate and SeDelete on the server from
 * ServerTest; table ROADS with its layer is created before each test. The insert and query helpers
 * each do one full round trip, and SeRowByIdTest also uses them. roundTrip and nextToBlob create
 * table DOCS, insert rows 1 and 2 through a setter and flatten each fetched row into a string
 * through a getter, so each test is a single assert on a list. Many tests place large values next
 * to small ones, or LOBs between plain columns, so value sizes and offsets shift from row to row.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Rows (insert plain columns and a shape, query with a where clause and fetch the rows
 * back, update and delete by where, raw SQL, BLOB and CLOB values) against the stand-in server,
 * and the refusals it rests on.
 */
class SeRowsTest extends ServerTest
{
    /**
     * Column order matters: query reads ID at 0, NAME at 1 and the SHAPE indicator at 2.
     */
    static final String[] COLUMNS = { "ID", "NAME", "SHAPE" };

    SeLayer layer;

    @BeforeEach
    void prepare() throws Exception
    {
        // createLayer makes table ROADS with its layer; SeRowByIdTest reaches this step by calling
        // prepare.
        layer = SeLayerTest.createLayer(conn);
    }

    /**
     * Inserts a row with no shape (SeRowShapesTest carries shapes), so the shape column stays null.
     */
    void insert(int id, String name) throws SeException
    {
        // A new SeInsert for each row, closed right away, so every call is a full round trip and
        // leaves no stream open.
        SeInsert insert = new SeInsert(conn);
        insert.intoTable("ROADS", new String[] { "ID", "NAME" });
        SeRow row = insert.getRowToSet();
        row.setInteger(0, id);
        row.setString(1, name);
        insert.execute();
        insert.close();
    }

    /**
     * The ids and names of the rows the where clause selects, each row's shape checked to be null.
     */
    List<String> query(String where) throws SeException
    {
        SeQuery query = new SeQuery(conn, COLUMNS, new SeSqlConstruct("ROADS", where));
        query.prepareQuery();
        query.execute();
        List<String> rows = new ArrayList<>();
        for (SeRow row = query.fetch(); row != null; row = query.fetch())
        {
            rows.add(row.getInteger(0) + " " + row.getString(1));
            assertEquals(1, row.getIndicator(2));
        }
        // Closing after the last fetch frees the connection for the next helper call.
        query.close();
        return rows;
    }

    @Test
    void insertQueryUpdateDelete() throws Exception
    {
        for (int id = 1; id <= 3; id++)
            insert(id, "street " + id);
        assertEquals(List.of("2 street 2", "3 street 3"), query("ID > 1 ORDER BY ID"));
        // A where clause with no match gives an empty list, not an error.
        assertEquals(List.of(), query("ID > 3"));

        SeUpdate update = new SeUpdate(conn);
        update.toTable("ROADS", new String[] { "NAME" }, "ID = 1");
        // Write mode is on; the update is closed before the query reads row 1 back.
        update.setWriteMode(true);
        update.getRowToSet().setString(0, "high street");
        update.execute();
        update.close();
        assertEquals(List.of("1 high street"), query("ID = 1"));

        // SeDelete runs as soon as fromTable is called; there is no execute step.
        new SeDelete(conn).fromTable("ROADS", "ID <> 1");
        // An empty where clause selects every row.
        assertEquals(List.of("1 high street"), query(""));
        try (Connection observer = server.server.openSql())
        {
            // Counting through plain SQL checks the server's table, not the client's view of it.
            assertEquals(1, SeTableTest.count(observer, "ROADS"));
        }
    }

    @Test
    void rawSql() throws Exception
    {
        for (int id = 1; id <= 3; id++)
            insert(id, "street " + id);
        SeQuery query = new SeQuery(conn);
        // prepareSql takes any statement, and computed columns are read by their result types: for
        // ID 2, ID * 2 reads 4 as an integer and the cast divided by 4 reads 0.5 as a double.
        query.prepareSql("SELECT NAME, ID * 2, CAST(ID AS DOUBLE PRECISION) / 4 FROM ROADS WHERE ID >= 2 ORDER BY ID");
        // Columns can be described right after prepareSql, before execute.
        assertEquals(5, query.describeColumn(0).getType());
        query.execute();
        List<String> rows = new ArrayList<>();
        for (SeRow row = query.fetch(); row != null; row = query.fetch())
            rows.add(row.getString(0) + " " + row.getInteger(1) + " " + row.getDouble(2));
        query.close();
        assertEquals(List.of("street 2 4 0.5", "street 3 6 0.75"), rows);

        query = new SeQuery(conn);
        query.prepareSql("UPDATE ROADS SET NAME = 'renamed' WHERE ID = 1");
        query.execute();
        // A statement with no result set fetches null at once.
        assertNull(query.fetch());
        query.close();
        assertEquals(List.of("1 renamed"), query("ID = 1"));

        query = new SeQuery(conn);
        query.prepareSql("SELECT COUNT(*) FROM ROADS");
        query.execute();
        // COUNT(*) is read with getLong; all three rows remain, because the update changed none.
        assertEquals(3, query.fetch().getLong(0).longValue());
        query.close();

        // An unknown column fails when the statement is prepared.
        assertEquals(SeError.SE_DB_IO_ERROR, SeTableTest.code(() -> new SeQuery(conn).prepareSql("SELECT NOPE FROM ROADS")));
        SeQuery failing = new SeQuery(conn);
        failing.prepareSql("INSERT INTO ROADS (ID) VALUES (NULL)");
        // A null ID fails on execute with the same code and leaves row 1 as it was.
        assertEquals(SeError.SE_DB_IO_ERROR, SeTableTest.code(failing::execute));
        assertEquals(List.of("1 renamed"), query("ID = 1"));
    }

    @Test
    void lobs() throws Exception
    {
        SeTable table = new SeTable(conn, "DOCS");
        table.create(new SeColumnDefinition[] { new SeColumnDefinition("ID", 2, 10, 0, false),
            new SeColumnDefinition("DATA", 6, 0, 0, true), new SeColumnDefinition("TEXT", 13, 0, 0, true) });
        String[] columns = { "ID", "DATA", "TEXT" };
        // A large BLOB of odd length whose bytes follow i * 7, so a shifted or lost byte shows up
        // in the compare.
        byte[] data = new byte[130001];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 7);
        for (int id = 1; id <= 2; id++)
        {
            SeInsert insert = new SeInsert(conn);
            insert.intoTable("DOCS", columns);
            SeRow row = insert.getRowToSet();
            row.setInteger(0, id);
            row.setBlob(1, new ByteArrayInputStream(id == 1 ? data : new byte[] { 1, 2, 3 }));
            // Only row 1 gets a CLOB; TEXT in row 2 stays null.
            if (id == 1)
                row.setClob(2, new ByteArrayInputStream("straße".getBytes(StandardCharsets.UTF_8)));
            insert.execute();
            insert.close();
        }
        try (Connection observer = server.server.openSql();
            ResultSet rows = observer.createStatement().executeQuery("SELECT TEXT FROM DOCS WHERE ID = 1"))
        {
            rows.next();
            // The CLOB reaches the server as text decoded from its UTF-8 bytes, ß included.
            assertEquals("straße", rows.getString(1));
        }

        SeQuery query = new SeQuery(conn, columns, new SeSqlConstruct("DOCS", "ID > 0 ORDER BY ID"));
        query.prepareQuery();
        query.execute();
        SeRow row = query.fetch();
        // The large BLOB comes back byte for byte, and the CLOB is read back as UTF-8 bytes.
        assertArrayEquals(data, row.getBlob(1).readAllBytes());
        assertEquals("straße", new String(row.getClob(2).readAllBytes(), StandardCharsets.UTF_8));
        row = query.fetch();
        assertEquals(2, row.getInteger(0).intValue());
        assertArrayEquals(new byte[] { 1, 2, 3 }, row.getBlob(1).readAllBytes());
        assertEquals(SeRow.SE_IS_NULL_VALUE, row.getIndicator(2));
        assertNull(query.fetch());
        query.close();

        SeUpdate update = new SeUpdate(conn);
        update.toTable("DOCS", new String[] { "TEXT" }, "ID = 2");
        // Setting a CLOB in an update replaces the null left by the insert.
        update.getRowToSet().setClob(0, new ByteArrayInputStream("second".getBytes(StandardCharsets.UTF_8)));
        update.execute();
        update.close();
        query = new SeQuery(conn, new String[] { "TEXT" }, new SeSqlConstruct("DOCS", "ID = 2"));
        query.prepareQuery();
        query.execute();
        assertEquals("second", new String(query.fetch().getClob(0).readAllBytes(), StandardCharsets.UTF_8));
        query.close();
    }

    /**
     * Declared here so the lambdas can throw checked exceptions, which the java.util.function
     * interfaces do not allow.
     */
    interface Setter
    {
        void set(SeRow row, int id) throws Exception;
    }

    interface Getter
    {
        Object get(SeRow row) throws Exception;
    }

    /**
     * Creates table DOCS of an integer ID and the given columns, inserts rows 1 and 2 with the
     * values the setter gives, and returns the rows fetched back, each as its id and what the
     * getter reads.
     */
    List<String> roundTrip(Setter setter, Getter getter, SeColumnDefinition... columns) throws Exception
    {
        // ID always comes first, so the setter and getter find the given columns from index 1.
        List<SeColumnDefinition> all = new ArrayList<>(List.of(new SeColumnDefinition("ID", 2, 10, 0, false)));
        all.addAll(List.of(columns));
        new SeTable(conn, "DOCS").create(all.toArray(new SeColumnDefinition[0]));
        // Names follow the order of the definitions, which the setters' indexes rely on.
        String[] names = all.stream().map(SeColumnDefinition::getName).toArray(String[]::new);
        for (int id = 1; id <= 2; id++)
        {
            SeInsert insert = new SeInsert(conn);
            insert.intoTable("DOCS", names);
            SeRow row = insert.getRowToSet();
            row.setInteger(0, id);
            // The setter gets the id so each row can carry its own values.
            setter.set(row, id);
            insert.execute();
            insert.close();
        }
        SeQuery query = new SeQuery(conn, names, new SeSqlConstruct("DOCS", "ID > 0 ORDER BY ID"));
        query.prepareQuery();
        query.execute();
        List<String> rows = new ArrayList<>();
        // Rows arrive in ID order because of the ORDER BY in the where clause.
        for (SeRow row = query.fetch(); row != null; row = query.fetch())
            rows.add(row.getInteger(0) + " " + getter.get(row));
        query.close();
        return rows;
    }

    @Test
    void floatNextToLob() throws Exception
    {
        // Floats come back as Float and print as 0.5 and 1.0; read() gives the single BLOB byte,
        // which equals the id.
        assertEquals(List.of("1 0.5 1", "2 1.0 2"), roundTrip((row, id) ->
        {
            row.setFloat(1, id / 2f);
            row.setBlob(2, new ByteArrayInputStream(new byte[] { (byte) id }));
        }, row -> row.getFloat(1) + " " + row.getBlob(2).read(), new SeColumnDefinition("F", 3, 10, 2, true),
            new SeColumnDefinition("DATA", 6, 0, 0, true)));
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void uuids() throws Exception
    {
        // %d fills the last hex digit, so rows 1 and 2 get values ending in F1 and F2.
        String uuid = "{6F9619FF-8B86-D011-B42D-00C04FC964F%d}";
        assertEquals(List.of("1 " + String.format(uuid, 1), "2 " + String.format(uuid, 2)),
            roundTrip((row, id) -> row.setUuid(1, String.format(uuid, id)), row -> row.getUuid(1),
                new SeColumnDefinition("G", 12, 38, 0, true)));
    }

    /**
     * A UUID value shorter than its 38 bytes, in a row too large for a block (it goes on its own).
     */
    @Test
    void shortUuidInARowOnItsOwn() throws Exception
    {
        String large = "<a>" + "x".repeat(320000) + "</a>";
        // The short UUID comes back padded to its column size, hence trim; the XML of over 320000
        // characters makes the row large.
        assertEquals(List.of("1 {1}", "2 {2}"), roundTrip((row, id) ->
        {
            row.setUuid(1, "{" + id + "}");
            row.setXml(2, doc(large));
        }, row -> row.getUuid(1).trim(), new SeColumnDefinition("G", 12, 38, 0, true),
            new SeColumnDefinition("X", 10, 0, 0, true)));
    }

    @Test
    void columnIndexAndTypeMistakes() throws Exception
    {
        SeInsert insert = new SeInsert(conn);
        insert.intoTable("ROADS", new String[] { "ID", "NAME" });
        SeRow row = insert.getRowToSet();
        // Index 2 is past the two columns named in intoTable.
        assertEquals(SeError.SE_INVALID_PARAM_VALUE, SeTableTest.code(() -> row.setInteger(2, 1)));
        // ID takes integers, so a string is refused.
        assertEquals(SeError.SE_WRONG_COLUMN_TYPE, SeTableTest.code(() -> row.setString(0, "one")));
        // The row can still be filled after both refusals.
        row.setInteger(0, 1);
        row.setString(1, "kept");
        insert.execute();
        insert.close();
        assertEquals(List.of("1 kept"), query(""));
    }

    /**
     * Row 1, with a large BLOB, comes on its own, row 2 in a block of rows.
     */
    @Test
    void nstrings() throws Exception
    {
        // ß and ü check that national strings survive the round trip.
        assertEquals(List.of("1 Grüße 1", "2 Grüße 2"), roundTrip((row, id) ->
        {
            row.setNString(1, "Grüße " + id);
            // Row 1 gets 70000 zero bytes, row 2 a single byte.
            row.setBlob(2, new ByteArrayInputStream(new byte[id == 1 ? 70000 : 1]));
        }, row -> row.getNString(1), new SeColumnDefinition("N", 14, 20, 0, true),
            new SeColumnDefinition("DATA", 6, 0, 0, true)));
    }

    /**
     * Sets the value the setter gives, a 5-byte BLOB and a tail string; reads back what the getter
     * gives, the BLOB's last byte and the tail (of more bytes than characters).
     */
    List<String> nextToBlob(SeColumnDefinition value, Setter setter, Getter getter) throws Exception
    {
        // The columns are ID at 0, the given value at 1, C_BLOB at 2 and C_TAIL at 3, which match
        // the indexes used here.
        return roundTrip((row, id) ->
        {
            setter.set(row, id);
            row.setBlob(2, new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, (byte) id }));
            // "Weg 1éé" has 7 characters but 9 UTF-8 bytes, because each é takes two.
            row.setString(3, "Weg " + id + "éé");
        }, row -> getter.get(row) + " " + row.getBlob(2).readAllBytes()[4] + " " + row.getString(3), value,
            new SeColumnDefinition("C_BLOB", 6, 0, 0, true), new SeColumnDefinition("C_TAIL", 5, 20, 0, true));
    }

    static SeXmlDoc doc(String text)
    {
        SeXmlDoc doc = new SeXmlDoc();
        doc.setText(text);
        return doc;
    }

    @Test
    void nstringsNextToBlob() throws Exception
    {
        // Row 2 repeats its digit, giving Straße 22, so the two values differ in length.
        assertEquals(List.of("1 Straße 1 1 Weg 1éé", "2 Straße 22 2 Weg 2éé"),
            nextToBlob(new SeColumnDefinition("C_VALUE", 14, 30, 0, true),
                (row, id) -> row.setNString(1, "Straße " + String.valueOf(id).repeat(id)), row -> row.getNString(1)));
    }

    /**
     * Row 2 holds a NULL document: getXml answers it with null.
     */
    @Test
    void xmlDocuments() throws Exception
    {
        assertEquals(List.of("1 <road>Hauptstraße</road> 1 Weg 1éé", "2 null 2 Weg 2éé"),
            nextToBlob(new SeColumnDefinition("C_VALUE", 10, 0, 0, true),
                (row, id) -> row.setXml(1, id == 2 ? null : doc("<road>Hauptstraße</road>")),
                row -> row.getXml(1) == null ? null : row.getXml(1).getText()));
    }

    /**
     * Row 1 holds a document too large for a block of rows, so it comes on its own.
     */
    @Test
    void largeXml() throws Exception
    {
        StringBuilder large = new StringBuilder("<a>");
        // A fixed seed makes the random letters the same on every run.
        Random random = new Random(7);
        while (large.length() < 320000)
            large.append((char) ('a' + random.nextInt(26)));
        String text = large.append("</a>").toString();
        // Row 1's text is compared inside the getter, so the list shows true instead of 320004
        // characters.
        assertEquals(List.of("1 true 1 Weg 1éé", "2 <b/> 2 Weg 2éé"),
            nextToBlob(new SeColumnDefinition("C_VALUE", 10, 0, 0, true),
                (row, id) -> row.setXml(1, doc(id == 1 ? text : "<b/>")),
                row -> row.getInteger(0) == 1 ? row.getXml(1).getText().equals(text) : row.getXml(1).getText()));
    }

    /**
     * A document given no text has empty text; a row holding it is refused, and the connection
     * still serves the next calls.
     */
    @Test
    void emptyXmlRefusedConnectionKept() throws Exception
    {
        // A new SeXmlDoc has empty text, not null.
        assertEquals("", new SeXmlDoc().getText());
        new SeTable(conn, "DOCS").create(new SeColumnDefinition[] { new SeColumnDefinition("ID", 2, 10, 0, false),
            new SeColumnDefinition("X", 10, 0, 0, true) });
        SeInsert insert = new SeInsert(conn);
        insert.intoTable("DOCS", new String[] { "ID", "X" });
        insert.getRowToSet().setInteger(0, 1);
        insert.getRowToSet().setXml(1, new SeXmlDoc());
        // execute refuses the empty document with SE_INVALID_STREAM.
        assertEquals(SeError.SE_INVALID_STREAM, SeTableTest.code(insert::execute));
        insert.close();
        // Nothing was inserted.
        assertEquals(List.of(), query(""));
        // getUser still answers, so the refusal left the connection usable.
        assertEquals(TestServer.USER, conn.getUser());
    }

    /**
     * Under the lock policy, getUuid and getXml free the connection for another thread.
     */
    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void gettersEndTheirCall() throws Exception
    {
        String uuid = "{6F9619FF-8B86-D011-B42D-00C04FC964F1}";
        new SeTable(conn, "DOCS").create(new SeColumnDefinition[] { new SeColumnDefinition("G", 12, 38, 0, true),
            new SeColumnDefinition("X", 10, 0, 0, true) });
        SeInsert insert = new SeInsert(conn);
        insert.intoTable("DOCS", new String[] { "G", "X" });
        insert.getRowToSet().setUuid(0, uuid);
        insert.getRowToSet().setXml(1, doc("<a/>"));
        insert.execute();
        insert.close();
        SeConnection locked = server.connect();
        // Under the lock policy a call holds the connection while it runs, so a getter that kept
        // its call open would block other threads.
        locked.setConcurrency(SeConnection.SE_LOCK_POLICY);
        SeQuery query = new SeQuery(locked, new String[] { "G", "X" }, new SeSqlConstruct("DOCS", ""));
        query.prepareQuery();
        query.execute();
        SeRow row = query.fetch();
        assertEquals(uuid, row.getUuid(0));
        assertEquals("<a/>", row.getXml(1).getText());
        // getUser from another thread must finish within 10 seconds, and it would be left waiting
        // if the getters above still held the connection.
        assertEquals(TestServer.USER, CompletableFuture.supplyAsync(() ->
        {
            try
            {
                return locked.getUser();
            }
            catch (SeException e)
            {
                // An exception becomes its text, so the assert fails showing the message instead
                // of the future failing.
                return e.toString();
            }
        }).get(10, TimeUnit.SECONDS));
        query.close();
        locked.close();
    }

    /**
     * Buffered updates of table DOCS, row 1: each execute holds a row (UUID before BLOB leaves the
     * row unaligned); a large XML document goes out of band and a large BLOB after the buffered
     * row values. Returns the values row 1 reads back.
     */
    String bufferedUpdate(String[] columns, Setter... rows) throws Exception
    {
        SeUpdate update = new SeUpdate(conn);
        update.toTable("DOCS", columns, "ID = 1");
        update.setWriteMode(true);
        for (Setter row : rows)
        {
            // Each setter gets id 0, which is unused here. Every execute sends one row of values
            // for row 1, and the last row set is what the query reads.
            row.set(update.getRowToSet(), 0);
            update.execute();
        }
        update.close();
        SeQuery query = new SeQuery(conn, new String[] { "N", "G", "X", "DATA" }, new SeSqlConstruct("DOCS", "ID = 1"));
        query.prepareQuery();
        query.execute();
        SeRow row = query.fetch();
        // The XML text and the BLOB are compared by hash to keep the result short.
        String values = row.getNString(0) + " " + row.getUuid(1) + " " + row.getXml(2).getText().hashCode() + " "
            + Arrays.hashCode(row.getBlob(3).readAllBytes());
        query.close();
        return values;
    }

    @Test
    void bufferedValuesOfEveryType() throws Exception
    {
        new SeTable(conn, "DOCS").create(new SeColumnDefinition[] { new SeColumnDefinition("ID", 2, 10, 0, false),
            new SeColumnDefinition("N", 14, 30, 0, true), new SeColumnDefinition("G", 12, 38, 0, true),
            new SeColumnDefinition("X", 10, 0, 0, true), new SeColumnDefinition("DATA", 6, 0, 0, true) });
        SeInsert insert = new SeInsert(conn);
        // Only ID is inserted; the other columns start null and take their values from the
        // buffered updates.
        insert.intoTable("DOCS", new String[] { "ID" });
        insert.getRowToSet().setInteger(0, 1);
        insert.execute();
        insert.close();
        String uuid = "{6F9619FF-8B86-D011-B42D-00C04FC964F%d}";
        String[] all = { "N", "G", "X", "DATA" };
        byte[] small = { 1, 2, 3, 4, 5 };
        // Two buffered rows update row 1, and the result holds the second row's values.
        assertEquals("Straße 2 " + String.format(uuid, 2) + " " + "<b>2</b>".hashCode() + " " + Arrays.hashCode(small),
            bufferedUpdate(all, (row, id) ->
            {
                row.setNString(0, "Straße 1");
                row.setUuid(1, String.format(uuid, 1));
                row.setXml(2, doc("<b>1</b>"));
                row.setBlob(3, new ByteArrayInputStream(new byte[] { 9 }));
            }, (row, id) ->
            {
                row.setNString(0, "Straße 2");
                row.setUuid(1, String.format(uuid, 2));
                row.setXml(2, doc("<b>2</b>"));
                row.setBlob(3, new ByteArrayInputStream(small));
            }));

        StringBuilder large = new StringBuilder("<a>");
        Random random = new Random(7);
        // Over 200000 characters, so both the document and the BLOB made from its bytes are large.
        while (large.length() < 200000)
            large.append((char) ('a' + random.nextInt(26)));
        String text = large.append("</a>").toString();
        // All the characters are ASCII, so the BLOB has exactly as many bytes as the text has
        // characters.
        byte[] blob = text.getBytes(StandardCharsets.UTF_8);
        // This call sets only X and DATA, so N and G keep Straße 2 and UUID 2 from the first call;
        // the third row's large text and BLOB are what remain.
        assertEquals("Straße 2 " + String.format(uuid, 2) + " " + text.hashCode() + " " + Arrays.hashCode(blob),
            bufferedUpdate(new String[] { "X", "DATA" }, (row, id) ->
            {
                row.setXml(0, doc(text));
                row.setBlob(1, new ByteArrayInputStream(new byte[] { 9 }));
            }, (row, id) ->
            {
                row.setXml(0, doc("<b/>"));
                row.setBlob(1, new ByteArrayInputStream(blob));
            }, (row, id) ->
            {
                row.setXml(0, doc(text));
                row.setBlob(1, new ByteArrayInputStream(blob));
            }));
    }

    @Test
    void refusals() throws Exception
    {
        assertEquals(SeError.SE_TABLE_NOEXIST,
            SeTableTest.code(() -> new SeInsert(conn).intoTable("NOWHERE", COLUMNS)));
        assertEquals(SeError.SE_ATTR_NOEXIST,
            SeTableTest.code(() -> new SeInsert(conn).intoTable("ROADS", new String[] { "ID", "COLOUR" })));
        SeQuery badWhere = new SeQuery(conn, COLUMNS, new SeSqlConstruct("ROADS", "NO_SUCH_COLUMN = 1"));
        // prepareQuery accepts the unknown column; the failure comes only at execute.
        badWhere.prepareQuery();
        assertEquals(SeError.SE_DB_IO_ERROR, SeTableTest.code(badWhere::execute));
        assertEquals(SeError.SE_TABLE_NOEXIST, SeTableTest.code(() -> new SeDelete(conn).fromTable("NOWHERE", "")));
        // the session still serves requests
        insert(1, "after");
        // After the refusals, the session can still insert and query.
        assertEquals(List.of("1 after"), query(""));
    }
}

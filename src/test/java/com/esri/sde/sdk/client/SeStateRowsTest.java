/*
 * Runs against a server through ServerTest's connection. Before each test, SeRowsTest creates
 * ROADS with rows 1 to 3, and the registration is altered so ID is the user row id and the table
 * is multiversion. The query helper reads the rows of one state, or, given a second state and a
 * difference type, the rows that differ between them, each formatted as "id name"; insert, rename
 * and delete each write in a single state. Tests build state trees from state 0 with
 * SeStateTest.child, edit in branches, and compare what each state sees before and after closing,
 * trimming, compressing, merging and deleting; SeTableTest.code extracts the error codes.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Rows in states: the rows a stream edits in a state of a multiversion table
 * (SeStreamOp.setState) show in that state and its descendants, and in no other state; trimming,
 * compressing, merging and deleting states keep them right; and version-difference
 * queries: the rows of a state that differ from another state in a given way, and the tables that do.
 */
class SeStateRowsTest extends ServerTest
{
    /**
     * Table helper from SeRowsTest, driven through this test's connection.
     */
    SeRowsTest rows = new SeRowsTest();

    @BeforeEach
    void prepare() throws Exception
    {
        // The connection is handed over before rows.prepare(), which works through it.
        rows.conn = conn;
        rows.prepare();
        // The three rows are inserted before the table becomes multiversion, so they are what
        // state 0 and every new child start from.
        for (int id = 1; id <= 3; id++)
            rows.insert(id, "street " + id);
        // Only after the rows exist is ROADS registered as multiversion with ID as its user row id
        // column; the edits below select rows by that ID.
        SeRegistration registration = new SeRegistration(conn, "ROADS");
        registration.setRowIdColumnType(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER);
        registration.setRowIdColumnName("ID");
        registration.setMultiVersion(true);
        registration.alter();
    }

    List<String> query(SeState state, String where) throws SeException
    {
        // A plain query in one state: no second state and difference type 0.
        return query(state.getId(), null, 0, where);
    }

    List<String> query(SeObjectId state, SeState other, int difference, String where) throws SeException
    {
        SeQuery query = new SeQuery(conn, SeRowsTest.COLUMNS, new SeSqlConstruct("ROADS", where));
        // A missing second state is passed as id -1; the single-state callers also pass 0 as the
        // difference type.
        query.setState(state, other == null ? new SeObjectId(-1) : other.getId(), difference);
        query.prepareQuery();
        query.execute();
        List<String> found = new ArrayList<>();
        // fetch returns null after the last row, and each row becomes "id name", so whole results
        // compare as lists.
        for (SeRow row = query.fetch(); row != null; row = query.fetch())
            found.add(row.getInteger(0) + " " + row.getString(1));
        query.close();
        return found;
    }

    void insert(SeState state, int id, String name) throws SeException
    {
        SeInsert insert = new SeInsert(conn);
        // Writes go to the given state with no second state (-1); update and delete below follow
        // the same pattern.
        insert.setState(state.getId(), new SeObjectId(-1), 0);
        insert.intoTable("ROADS", new String[] { "ID", "NAME" });
        insert.getRowToSet().setInteger(0, id);
        insert.getRowToSet().setString(1, name);
        insert.execute();
        insert.close();
    }

    void rename(SeState state, String where, String name) throws SeException
    {
        SeUpdate update = new SeUpdate(conn);
        update.setState(state.getId(), new SeObjectId(-1), 0);
        update.toTable("ROADS", new String[] { "NAME" }, where);
        update.getRowToSet().setString(0, name);
        update.execute();
        update.close();
    }

    void delete(SeState state, String where) throws SeException
    {
        SeDelete delete = new SeDelete(conn);
        delete.setState(state.getId(), new SeObjectId(-1), 0);
        delete.fromTable("ROADS", where);
        // No execute call follows fromTable, and the assertions on deleted rows show the row is
        // already gone.
        delete.close();
    }

    @Test
    void editsShowInTheirStateAndItsDescendants() throws Exception
    {
        // State 0 is the base that both siblings branch from.
        SeState base = new SeState(conn, new SeObjectId(0));
        SeState edit = SeStateTest.child(conn, base);
        SeState other = SeStateTest.child(conn, base);
        insert(edit, 4, "new street");
        rename(edit, "ID = 1", "high street");
        delete(edit, "ID = 2");
        rename(other, "ID = 1", "low street");

        // Each sibling sees only its own edits, while state 0 and the plain query through rows
        // still show the original three rows.
        assertEquals(List.of("1 high street", "3 street 3", "4 new street"), query(edit, "ID > 0 ORDER BY ID"));
        assertEquals(List.of("1 low street", "2 street 2", "3 street 3"), query(other, "ID > 0 ORDER BY ID"));
        assertEquals(List.of("1 street 1", "2 street 2", "3 street 3"), query(base, "ID > 0 ORDER BY ID"));
        assertEquals(List.of("1 street 1", "2 street 2", "3 street 3"), rows.query("ID > 0 ORDER BY ID"));

        // edit is closed before a child is made from it, and the child starts from edit's rows.
        edit.close();
        SeState child = SeStateTest.child(conn, edit);
        assertEquals(List.of("1 high street", "3 street 3", "4 new street"), query(child, "ID > 0 ORDER BY ID"));
        rename(child, "ID = 4", "newer street");
        delete(child, "ID = 1");
        assertEquals(List.of("3 street 3", "4 newer street"), query(child, "ID > 0 ORDER BY ID"));
        // The child's rename and delete do not reach its parent.
        assertEquals(List.of("1 high street", "3 street 3", "4 new street"), query(edit, "ID > 0 ORDER BY ID"));
        // The name filter applies to the child's current values, and row 3 is unchanged there.
        assertEquals(List.of("3 street 3"), query(child, "NAME = 'street 3'"));
    }

    @Test
    void differences() throws Exception
    {
        // Rows 4 and 5 are added before branching, so base holds five rows in this test.
        for (int id = 4; id <= 5; id++)
            rows.insert(id, "street " + id);
        SeState base = new SeState(conn, new SeObjectId(0));
        SeState mine = SeStateTest.child(conn, base);
        SeState theirs = SeStateTest.child(conn, base);
        for (int id = 1; id <= 3; id++)
            rename(mine, "ID = " + id, "mine " + id);
        insert(mine, 6, "mine 6");
        rename(theirs, "ID = 2", "theirs 2");
        delete(theirs, "ID = 3");
        rename(theirs, "ID = 4", "theirs 4");
        delete(theirs, "ID = 5");

        // expected is indexed by type - 1, so the six difference constants must be consecutive.
        // From mine against theirs: row 4 is unchanged here and renamed there, row 5 unchanged
        // here and deleted there, row 1 renamed here only, row 2 renamed in both, row 3 renamed
        // here and deleted there, and row 6 inserted here.
        String[] expected = { "4 street 4", "5 street 5", "1 mine 1", "2 mine 2", "3 mine 3", "6 mine 6" };
        for (int type = SeState.SE_STATE_DIFF_NOCHANGE_UPDATE; type <= SeState.SE_STATE_DIFF_INSERT; type++)
            assertEquals(List.of(expected[type - 1]), query(mine.getId(), theirs, type, "ID > 0 ORDER BY ID"));
        // With the roles swapped, the row renamed in both shows the name from theirs.
        assertEquals(List.of("2 theirs 2"), query(theirs.getId(), mine, SeState.SE_STATE_DIFF_UPDATE_UPDATE, ""));
        // Against its own parent, mine has no rows that the parent updated.
        assertEquals(List.of(), query(mine.getId(), base, SeState.SE_STATE_DIFF_NOCHANGE_UPDATE, ""));
        assertEquals(List.of("6 mine 6"), query(mine.getId(), base, SeState.SE_STATE_DIFF_INSERT, ""));
        // The default state id shows the five base rows untouched by either branch.
        assertEquals(List.of("1 street 1", "2 street 2", "3 street 3", "4 street 4", "5 street 5"),
            query(new SeObjectId(SeState.SE_DEFAULT_STATE_ID), null, 0, "ID > 0 ORDER BY ID"));
    }

    @Test
    void refusals() throws Exception
    {
        SeState base = new SeState(conn, new SeObjectId(0));
        SeState edit = SeStateTest.child(conn, base);
        edit.close();
        // A closed state refuses new rows.
        assertEquals(SeError.SE_STATE_CLOSED, SeTableTest.code(() -> insert(edit, 5, "closed")));
        SeState gone = SeStateTest.child(conn, base);
        gone.delete();
        SeQuery query = new SeQuery(conn);
        // setState checks that both the state and the difference state exist.
        assertEquals(SeError.SE_STATE_NOEXIST,
            SeTableTest.code(() -> query.setState(gone.getId(), new SeObjectId(-1), 0)));
        assertEquals(SeError.SE_STATE_NOEXIST,
            SeTableTest.code(() -> query.setState(edit.getId(), gone.getId(), SeState.SE_STATE_DIFF_INSERT)));
        query.close();
        // A closed state with no edits of its own still reads its parent's three rows.
        assertEquals(List.of("1 street 1", "2 street 2", "3 street 3"), query(edit, "ID > 0 ORDER BY ID"));
    }

    /**
     * The row versions a state holds, as another connection to the database sees them.
     */
    int versions(SeState state) throws Exception
    {
        // The state id goes into the SQL as a long; COUNT(*) always yields one row, so next() is
        // called once before reading column 1.
        try (Connection sql = server.server.openSql();
            ResultSet count = sql.createStatement().executeQuery(
                "SELECT COUNT(*) FROM ROADS WHERE STATE$ID = " + state.getId().longValue()))
        {
            count.next();
            return count.getInt(1);
        }
    }

    @Test
    void trimmingKeepsWhatTheDescendantSees() throws Exception
    {
        SeState base = new SeState(conn, new SeObjectId(0));
        SeState first = SeStateTest.child(conn, base);
        // Each state is closed before a child is made from it.
        first.close();
        SeState between = SeStateTest.child(conn, first);
        rename(between, "ID = 1", "one in between");
        insert(between, 10, "ten in between");
        between.close();
        SeState last = SeStateTest.child(conn, between);
        insert(last, 11, "eleven in last");
        // Snapshot of what last sees, compared again after trimming.
        List<String> seen = query(last, "ID > 0 ORDER BY ID");

        // Trimming from first to last must leave last's view unchanged, and deleting last then
        // leaves no row versions under its id.
        base.trimTree(first.getId(), last.getId());
        assertEquals(seen, query(last, "ID > 0 ORDER BY ID"));
        last.delete();
        assertEquals(0, versions(last));
    }

    @Test
    void compressingKeepsWhatEachStateSees() throws Exception
    {
        SeState base = new SeState(conn, new SeObjectId(0));
        SeState first = SeStateTest.child(conn, base);
        rename(first, "ID = 1", "one in first");
        first.close();
        SeState second = SeStateTest.child(conn, first);
        insert(second, 4, "four in second");
        second.close();
        SeState last = SeStateTest.child(conn, second);
        rename(last, "ID = 4", "four in last");
        // aside branches from first, so first has to survive compression.
        SeState aside = SeStateTest.child(conn, first);
        List<String> seen = query(last, "ID > 0 ORDER BY ID");

        base.compressTree();
        assertEquals(seen, query(last, "ID > 0 ORDER BY ID"));
        // After compression last's parent is first and second no longer exists, while last still
        // sees second's insert.
        assertEquals(first.getId().longValue(), new SeState(conn, last.getId()).getParentId().longValue());
        assertEquals(SeError.SE_STATE_NOEXIST, SeTableTest.code(() -> new SeState(conn, second.getId())));
        // aside still sees first's rename of row 1.
        assertEquals(List.of("1 one in first", "2 street 2"), query(aside, "ID < 3 ORDER BY ID"));
    }

    @Test
    void mergeTakesTheConflictStatesChanges() throws Exception
    {
        SeState base = new SeState(conn, new SeObjectId(0));
        SeState mine = SeStateTest.child(conn, base);
        SeState theirs = SeStateTest.child(conn, base);
        rename(mine, "ID = 1", "mine 1");
        rename(mine, "ID = 2", "mine 2");
        rename(theirs, "ID = 2", "theirs 2");
        delete(theirs, "ID = 3");

        // Merging theirs into mine keeps mine's rename of row 1, takes theirs' rename of row 2
        // where both changed it, and drops row 3, which theirs deleted.
        mine.merge(theirs.getId(), mine.getId());
        assertEquals(List.of("1 mine 1", "2 theirs 2"), query(mine, "ID > 0 ORDER BY ID"));
        theirs.close();
        // Once theirs is closed, a merge involving it is refused.
        assertEquals(SeError.SE_STATE_CLOSED, SeTableTest.code(() -> mine.merge(mine.getId(), theirs.getId())));
    }

    @Test
    void deletingARangeDropsItsStatesAndTheirRows() throws Exception
    {
        SeState base = new SeState(conn, new SeObjectId(0));
        SeState first = SeStateTest.child(conn, base);
        insert(first, 4, "four");
        first.close();
        SeState second = SeStateTest.child(conn, first);
        insert(second, 5, "five");
        SeState kept = SeStateTest.child(conn, base);

        // first alone cannot be deleted because second is its child.
        assertEquals(SeError.SE_STATE_HAS_CHILDREN, SeTableTest.code(() -> base.deleteRange(first.getId(), first.getId())));
        // Deleting the range first to second removes both states and their row versions; kept, a
        // sibling under base, stays open.
        base.deleteRange(first.getId(), second.getId());
        assertEquals(SeError.SE_STATE_NOEXIST, SeTableTest.code(() -> new SeState(conn, second.getId())));
        assertEquals(0, versions(first) + versions(second));
        assertTrue(new SeState(conn, kept.getId()).isOpen());
    }

    @Test
    void copiedRowsAreTheStatesOwnUntilRestored() throws Exception
    {
        SeState base = new SeState(conn, new SeObjectId(0));
        SeState edit = SeStateTest.child(conn, base);
        SeUpdate copy = new SeUpdate(conn);
        copy.setState(edit.getId(), new SeObjectId(-1), 0);
        // Copying rows 1 and 2 into edit makes them edit's own, so they count as updated in edit
        // and unchanged in base even though their values are equal.
        copy.copyStateRows("ROADS", SeLogTest.ids(1, 2));
        copy.close();
        assertEquals(List.of("1 street 1", "2 street 2"),
            query(edit.getId(), base, SeState.SE_STATE_DIFF_UPDATE_NOCHANGE, "ID > 0 ORDER BY ID"));

        SeUpdate restore = new SeUpdate(conn);
        restore.setState(edit.getId(), new SeObjectId(-1), 0);
        // Restoring row 1 drops edit's copy, so only row 2 still differs.
        restore.restoreRows("ROADS", SeLogTest.ids(1));
        restore.close();
        assertEquals(List.of("2 street 2"), query(edit.getId(), base, SeState.SE_STATE_DIFF_UPDATE_NOCHANGE, ""));
        edit.close();
        SeUpdate closed = new SeUpdate(conn);
        closed.setState(edit.getId(), new SeObjectId(-1), 0);
        // A closed state refuses copies.
        assertEquals(SeError.SE_STATE_CLOSED, SeTableTest.code(() -> closed.copyStateRows("ROADS", SeLogTest.ids(3))));
    }

    @Test
    void differenceListLeavesOutEquivalentRows() throws Exception
    {
        SeState base = new SeState(conn, new SeObjectId(0));
        SeState edit = SeStateTest.child(conn, base);
        SeState other = SeStateTest.child(conn, base);
        SeRegistration registration = new SeRegistration(conn, "ROADS");
        rename(other, "ID = 3", "street 3");  // makes the table versioned
        // No row of edit differs from base yet, so the list is null rather than empty.
        assertNull(registration.getDifferenceList(edit.getId(), base.getId()));
        rename(edit, "ID = 1", "high street");
        // A single rename in edit makes ROADS appear in the list.
        assertEquals("ROADS", registration.getDifferenceList(edit.getId(), base.getId())[0].getTableName());

        SeQuery marking = new SeQuery(conn);
        marking.setState(edit.getId(), new SeObjectId(-1), 0);
        // Marking row 1 as equivalent leaves it out of the comparison, so the list is null again;
        // unmarking it brings ROADS back.
        marking.equivalenceRows("ROADS", SeLogTest.ids(1), true);
        assertNull(registration.getDifferenceList(edit.getId(), base.getId()));
        marking.unequivalenceRows("ROADS", SeLogTest.ids(1), true);
        assertEquals(1, registration.getDifferenceList(edit.getId(), base.getId()).length);
        assertEquals(SeError.SE_TABLE_NOEXIST,
            SeTableTest.code(() -> marking.equivalenceRows("NONE", SeLogTest.ids(1), true)));
        // A second state that does not exist is refused.
        assertEquals(SeError.SE_STATE_NOEXIST,
            SeTableTest.code(() -> registration.getDifferenceList(edit.getId(), new SeObjectId(99))));
    }

    @Test
    void refusedRestoresAndDifferences() throws Exception
    {
        SeState edit = SeStateTest.child(conn, new SeState(conn, new SeObjectId(0)));
        SeUpdate restore = new SeUpdate(conn);
        restore.setState(edit.getId(), new SeObjectId(-1), 0);
        // Row id 0 is refused as a parameter value.
        assertEquals(SeError.SE_INVALID_PARAM_VALUE,
            SeTableTest.code(() -> restore.restoreRows("ROADS", new SeObjectId[] { new SeObjectId(0) })));
        assertEquals(SeError.SE_TABLE_NOEXIST, SeTableTest.code(() -> restore.restoreRows("NONE", SeLogTest.ids(1))));
        // Restoring row 1, which edit never copied, completes without an error.
        restore.restoreRows("ROADS", SeLogTest.ids(1));
        // Passing -1 as the second state gives SE_INVALID_STATE_ID rather than SE_STATE_NOEXIST.
        assertEquals(SeError.SE_INVALID_STATE_ID, SeTableTest.code(
            () -> new SeRegistration(conn, "ROADS").getDifferenceList(edit.getId(), new SeObjectId(-1))));
    }
}

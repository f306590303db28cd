/*
 * Builds and prunes state trees through SeState and SeConnection, and checks that each state
 * records its owner, parent, lineage and closing time. Every test starts from state 0, the base
 * state, and grows children with child, which needs the parent to be closed first. Each refused
 * call is read as an SDE error code through SeTableTest.code, which also fails the test if no
 * SeException is thrown.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * States (the edit tree) against the stand-in server, and the refusals it rests on.
 */
class SeStateTest extends ServerTest
{
    /**
     * Makes a new state whose parent is the given state. The server refuses this with
     * SE_PARENT_NOT_CLOSED while the parent is still open, so callers close a state before hanging
     * another below it.
     */
    static SeState child(SeConnection conn, SeState parent) throws SeException
    {
        SeState state = new SeState(conn);
        state.create(parent.getId());
        return state;
    }

    @Test
    void createCloseListTrim() throws Exception
    {
        // Wrapping id 0 loads the base state, which exists before any test runs, belongs to
        // StandInServer.DBA, is closed and has no lineage.
        SeState base = new SeState(conn, new SeObjectId(0));
        assertFalse(base.isOpen());
        assertEquals(StandInServer.DBA, base.getOwner());
        assertNull(base.getLineage());

        SeState first = child(conn, base);
        assertTrue(first.getId().longValue() > 0);
        assertTrue(first.isOpen());
        assertEquals(TestServer.USER, first.getOwner());
        assertEquals(0, first.getParentId().longValue());
        // first is closed before second is made, and second before third; third stays open, so it
        // is the only open state found later.
        first.close();
        SeState second = child(conn, first);
        second.close();
        SeState third = child(conn, second);

        SeState info = new SeState(conn, third.getId());
        assertEquals(second.getId().longValue(), info.getParentId().longValue());
        // Lineage lists ancestors from the root down and leaves out the state itself: for third it
        // is 0, first, second, which gives a length of 3.
        SeObjectId[] lineage = info.getLineage();
        assertEquals(3, lineage.length);
        assertEquals(0, lineage[0].longValue());
        assertEquals(first.getId().longValue(), lineage[1].longValue());
        assertEquals(second.getId().longValue(), lineage[2].longValue());
        assertFalse(new SeState(conn, first.getId()).isOpen());
        assertTrue(new SeState(conn, first.getId()).getClosingTime().getTime() > 0);

        // The four states are base, first, second and third, and only third has a CLOSING_TIME of
        // 0. A filter that matches nothing returns null, not an empty array.
        assertEquals(4, conn.getStateList(null).length);
        SeState[] open = conn.getStateList("CLOSING_TIME = 0");
        assertEquals(1, open.length);
        assertEquals(third.getId().longValue(), open[0].getId().longValue());
        assertNull(conn.getStateList("OWNER = 'nobody'"));

        // Trimming from first to third removes second from the chain, so third's parent becomes
        // first and second no longer exists.
        base.trimTree(first.getId(), third.getId());
        assertEquals(first.getId().longValue(), new SeState(conn, third.getId()).getParentId().longValue());
        assertEquals(SeError.SE_STATE_NOEXIST, SeTableTest.code(() -> new SeState(conn, second.getId())));

        // third is a leaf, so it can be locked, freed and deleted. first then has no children, so
        // it can be reopened and deleted, which leaves only the base state; an empty filter string
        // also lists it.
        third.lock();
        third.freeLock();
        third.delete();
        first.open();
        assertTrue(new SeState(conn, first.getId()).isOpen());
        first.delete();
        assertEquals(1, conn.getStateList("").length);
    }

    @Test
    void refusedCallsReleaseTheConnection() throws Exception
    {
        // Makes the same refused calls as refusals, under SE_TRYLOCK_POLICY. The close and reread
        // that follow show that conn still works after each refusal.
        conn.setConcurrency(SeConnection.SE_TRYLOCK_POLICY);
        SeState base = new SeState(conn, new SeObjectId(0));
        assertEquals(SeError.SE_STATE_NOEXIST, SeTableTest.code(() -> new SeState(conn, new SeObjectId(42))));
        SeState open = child(conn, base);
        assertEquals(SeError.SE_PARENT_NOT_CLOSED, SeTableTest.code(() -> child(conn, open)));
        assertEquals(SeError.SE_INVALID_ON_BASE_STATE, SeTableTest.code(() -> base.delete()));
        open.close();
        assertFalse(new SeState(conn, open.getId()).isOpen());
    }

    @Test
    void refusals() throws Exception
    {
        SeState base = new SeState(conn, new SeObjectId(0));
        assertEquals(SeError.SE_STATE_NOEXIST, SeTableTest.code(() -> new SeState(conn, new SeObjectId(42))));
        SeState open = child(conn, base);
        assertEquals(SeError.SE_PARENT_NOT_CLOSED, SeTableTest.code(() -> child(conn, open)));
        open.close();
        SeState leaf = child(conn, open);
        // open now has leaf as a child, so both deleting it and reopening it fail with
        // SE_STATE_HAS_CHILDREN.
        assertEquals(SeError.SE_STATE_HAS_CHILDREN, SeTableTest.code(() -> open.delete()));
        assertEquals(SeError.SE_STATE_HAS_CHILDREN, SeTableTest.code(() -> open.open()));
        assertEquals(SeError.SE_INVALID_ON_BASE_STATE, SeTableTest.code(() -> base.delete()));
        // trimTree needs two different states. With the descendant given first, the pair is
        // refused with SE_NO_COMMON_LINEAGE; the call that succeeds gives the ancestor first.
        assertEquals(SeError.SE_STATES_ARE_SAME, SeTableTest.code(() -> base.trimTree(open.getId(), open.getId())));
        assertEquals(SeError.SE_NO_COMMON_LINEAGE, SeTableTest.code(() -> base.trimTree(leaf.getId(), open.getId())));
        // leaf was never locked, so freeing it reports SE_NO_LOCKS.
        assertEquals(SeError.SE_NO_LOCKS, SeTableTest.code(() -> leaf.freeLock()));

        // A second connection acts as another session. It is closed in finally so it does not
        // outlive the test.
        SeConnection other = server.connect();
        try
        {
            leaf.lock();
            SeState theirs = new SeState(other, leaf.getId());
            // The lock that conn holds on leaf blocks the same state for the other session.
            assertEquals(SeError.SE_LOCK_CONFLICT, SeTableTest.code(() -> theirs.lock()));
            assertEquals(SeError.SE_DB_IO_ERROR, SeTableTest.code(() -> other.getStateList("NO_SUCH_COLUMN = 1")));
        }
        finally
        {
            other.close();
        }
        // Once version EDITS points at leaf, leaf cannot be deleted, even though it has no
        // children and its lock has been freed.
        SeVersion version = SeVersionTest.create(conn, "EDITS");
        version.changeState(leaf.getId());
        leaf.freeLock();
        assertEquals(SeError.SE_STATE_USED_BY_VERSION, SeTableTest.code(() -> leaf.delete()));
    }
}

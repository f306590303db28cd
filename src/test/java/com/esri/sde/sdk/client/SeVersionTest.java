/*
 * Exercises SeVersion against the server that ServerTest provides through conn. The tests create
 * child versions of the DBA's default version, read them back by name and id, alter description
 * and access, move a version to another state, list versions with where clauses, rename, lock and
 * delete. create() is the shared helper, which SeInstanceTest also calls, for making a version of
 * the connection's user under DEFAULT. Refusal tests check exact SE error codes through
 * SeTableTest.code. Version names come back qualified as owner.name, and a bare name is looked up
 * among the connection's user's versions.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Versions against the stand-in server, and the refusals it rests on.
 */
class SeVersionTest extends ServerTest
{
    /**
     * The default version's qualified name, owner.name, with the DBA as owner.
     */
    static final String DEFAULT = StandInServer.DBA + "." + SeVersion.SE_DEFAULT_VERSION_NAME;

    /**
     * A version of the connection's user, child of DEFAULT and on its state.
     */
    static SeVersion create(SeConnection conn, String name) throws SeException
    {
        // DEFAULT is read first and used as a template whose name, parent and description are then
        // overwritten.
        SeVersion version = new SeVersion(conn, DEFAULT);
        version.setName(name);
        version.setParentName(DEFAULT);
        version.setDescription("edits of " + name);
        // create is called on an empty object with the template as argument, and the test reads
        // the result from that object. Its name therefore comes back qualified with the user.
        SeVersion created = new SeVersion(conn);
        created.create(false, version);
        return created;
    }

    @Test
    void createAlterChangeStateDelete() throws Exception
    {
        SeVersion fallback = new SeVersion(conn, DEFAULT);
        assertEquals(StandInServer.DBA, fallback.getOwner());
        assertEquals(0, fallback.getStateId().longValue());

        SeVersion created = create(conn, "EDITS");
        assertEquals(TestServer.USER + ".EDITS", created.getName());
        assertEquals(DEFAULT, created.getParentName());
        assertEquals(fallback.getId().longValue(), created.getParentId().longValue());
        // A new version starts on its parent's state 0.
        assertEquals(0, created.getStateId().longValue());
        assertEquals("edits of EDITS", created.getDescription());
        assertTrue(created.getCreationTime().getTime() > 0);

        // The bare name EDITS resolves to the connection's user's version, which is the same id as
        // the created one.
        SeVersion info = new SeVersion(conn, "EDITS");
        assertEquals(created.getId().longValue(), info.getId().longValue());
        info.setDescription("renamed roads");
        info.setAccess(SeVersion.SE_VERSION_ACCESS_PROTECTED);
        info.alter();
        // The version is read again by id, so the description and access checked below are the
        // ones the server stored.
        SeVersion byId = new SeVersion(conn, created.getId());
        assertEquals("renamed roads", byId.getDescription());
        assertEquals(SeVersion.SE_VERSION_ACCESS_PROTECTED, byId.getAccess());

        SeState state = new SeState(conn);
        // A new state is created as a child of state 0 and becomes the version's state through
        // changeState.
        state.create(new SeObjectId(0));
        info.changeState(state.getId());
        assertEquals(state.getId().longValue(), new SeVersion(conn, "EDITS").getStateId().longValue());

        // null lists every version: DEFAULT and EDITS.
        assertEquals(2, conn.getVersionList(null).length);
        SeVersion[] mine = conn.getVersionList("OWNER = '" + TestServer.USER + "'");
        assertEquals(1, mine.length);
        // Names come back qualified, so the substring drops the user's name and the dot (length +
        // 1).
        assertEquals("EDITS", new SeVersion(conn, mine[0].getId()).getName().substring(TestServer.USER.length() + 1));
        // A filter that matches nothing gives null.
        assertNull(conn.getVersionList("STATE_ID = 99"));

        info.delete();
        assertEquals(SeError.SE_VERSION_NOEXIST, SeTableTest.code(() -> new SeVersion(conn, "EDITS")));
        // An empty where clause also lists every version, and now only DEFAULT is left.
        assertEquals(1, conn.getVersionList("").length);
    }

    @Test
    void eachAccessReadsBackAsSet() throws Exception
    {
        SeVersion version = new SeVersion(conn, DEFAULT);
        version.setName("OPEN");
        version.setParentName(DEFAULT);
        version.setAccess(SeVersion.SE_VERSION_ACCESS_PUBLIC);
        new SeVersion(conn).create(false, version);
        SeVersion read = new SeVersion(conn, "OPEN");
        assertEquals(SeVersion.SE_VERSION_ACCESS_PUBLIC, read.getAccess());
        // Each value in the loop differs from the one before, so every alter stores a real change,
        // ending back at private.
        for (int access : new int[] { SeVersion.SE_VERSION_ACCESS_PRIVATE, SeVersion.SE_VERSION_ACCESS_PROTECTED,
            SeVersion.SE_VERSION_ACCESS_PUBLIC, SeVersion.SE_VERSION_ACCESS_PRIVATE })
        {
            read.setAccess(access);
            read.alter();
            assertEquals(access, new SeVersion(conn, "OPEN").getAccess());
        }
        // 3 is not an accepted access value, and the setter refuses it before any alter.
        assertEquals(SeError.SE_INVALID_PARAM_VALUE, SeTableTest.code(() -> read.setAccess(3)));
        read.setAccess(SeState.SE_VERSION_ACCESS_PUBLIC);
        // SeState's public-access constant is accepted and reads back as SeVersion's public
        // access.
        assertEquals(SeVersion.SE_VERSION_ACCESS_PUBLIC, read.getAccess());
    }

    @Test
    void refusals() throws Exception
    {
        assertEquals(SeError.SE_VERSION_NOEXIST, SeTableTest.code(() -> new SeVersion(conn, "NOWHERE")));
        assertEquals(SeError.SE_VERSION_NOEXIST, SeTableTest.code(() -> new SeVersion(conn, new SeObjectId(99))));
        SeVersion parent = create(conn, "PARENT");
        // A second create of the same name for the same user is refused.
        assertEquals(SeError.SE_VERSION_EXISTS, SeTableTest.code(() -> create(conn, "PARENT")));

        SeVersion child = new SeVersion(conn, DEFAULT);
        child.setName("CHILD");
        child.setParentName(TestServer.USER + ".PARENT");
        new SeVersion(conn).create(false, child);
        // A version with a child cannot be deleted.
        assertEquals(SeError.SE_VERSION_HAS_CHILDREN, SeTableTest.code(() -> parent.delete()));
        // The child object is reused with a missing parent, and a new name so that the duplicate
        // check does not fire first.
        child.setParentName(TestServer.USER + ".MISSING");
        child.setName("ORPHAN");
        assertEquals(SeError.SE_VERSION_NOEXIST, SeTableTest.code(() -> new SeVersion(conn).create(false, child)));

        // Moving to state 42, which does not exist, is refused before anything else.
        assertEquals(SeError.SE_STATE_NOEXIST, SeTableTest.code(() -> parent.changeState(new SeObjectId(42))));
        SeVersion fallback = new SeVersion(conn, DEFAULT);
        // DEFAULT belongs to the DBA, not to the connection's user, so changing its state or
        // altering it is refused for lack of permission.
        assertEquals(SeError.SE_NO_PERMISSIONS, SeTableTest.code(() -> fallback.changeState(new SeObjectId(0))));
        assertEquals(SeError.SE_NO_PERMISSIONS, SeTableTest.code(() -> fallback.alter()));
        // delete sends the bare name, which names a version of the connection's user
        assertEquals(SeError.SE_VERSION_NOEXIST, SeTableTest.code(() -> fallback.delete()));
        // CHILD is already a version of this user, so renaming PARENT to it is refused.
        assertEquals(SeError.SE_VERSION_EXISTS, SeTableTest.code(() -> parent.rename("CHILD")));
        // A new name qualified with another owner is refused for lack of permission.
        assertEquals(SeError.SE_NO_PERMISSIONS, SeTableTest.code(() -> parent.rename("OTHER.NAME")));
    }

    @Test
    void freshCopyNewOwnerAndRefusedLookup() throws Exception
    {
        // A clone of an empty version has an empty name, not null.
        assertEquals("", ((SeVersion) new SeVersion(conn).clone()).getName());
        SeVersion fallback = new SeVersion(conn);
        fallback.setName(SeVersion.SE_DEFAULT_VERSION_NAME);
        fallback.setOwner(StandInServer.DBA);
        // getInfo looks the version up by the name and owner set locally, and fills in the rest.
        fallback.getInfo();
        assertEquals(0, fallback.getStateId().longValue());

        conn.setConcurrency(SeConnection.SE_TRYLOCK_POLICY);
        // Under the try-lock policy, the refused lookup must release the connection for the
        // following lookup to succeed.
        assertEquals(SeError.SE_VERSION_NOEXIST, SeTableTest.code(() -> new SeVersion(conn, "NOWHERE")));
        assertEquals(StandInServer.DBA, new SeVersion(conn, DEFAULT).getOwner());
    }

    @Test
    void renameAndLock() throws Exception
    {
        SeVersion version = create(conn, "EDITS");
        // Renaming keeps the id, and the old name no longer resolves.
        version.rename("WORK");
        assertEquals(TestServer.USER + ".WORK", version.getName());
        assertEquals(version.getId().longValue(), new SeVersion(conn, "WORK").getId().longValue());
        assertEquals(SeError.SE_VERSION_NOEXIST, SeTableTest.code(() -> new SeVersion(conn, "EDITS")));

        // A version without locks reports null.
        assertNull(version.getLocks());
        version.lock(SeVersion.SE_VERSION_SHARED_LOCK);
        SeConnection other = server.connect();
        try
        {
            SeVersion theirs = new SeVersion(other, TestServer.USER + ".WORK");
            // Shared locks from two sessions coexist, which gives two entries in the list.
            theirs.lock(SeVersion.SE_VERSION_SHARED_LOCK);
            SeVersion.SeVersionLock[] locks = version.getLocks();
            assertEquals(2, locks.length);
            assertEquals(TestServer.USER, locks[0].getUserName());
            assertEquals(SeVersion.SE_VERSION_SHARED_LOCK, locks[1].getLockMode());
            theirs.freeLock();
            // Freeing a second time finds no lock to free.
            assertEquals(SeError.SE_NO_LOCKS, SeTableTest.code(() -> theirs.freeLock()));
            // This session's lock becomes exclusive, so the other session's shared request now
            // conflicts.
            version.lock(SeVersion.SE_VERSION_EXCLUSIVE_LOCK);
            assertEquals(SeError.SE_LOCK_CONFLICT,
                SeTableTest.code(() -> theirs.lock(SeVersion.SE_VERSION_SHARED_LOCK)));
        }
        finally
        {
            // The second session is closed even when an assertion above fails.
            other.close();
        }
        version.freeLock();
        // Once the exclusive lock is freed, the list is null again.
        assertNull(version.getLocks());
    }
}

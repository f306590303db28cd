/*
 * Exercises SeLocator and the table and connection calls that use locators, against the server
 * that ServerTest provides through conn. template() fills in an unsaved locator locally. The tests
 * store it, read it back by name or id, alter it, clone it onto a table and delete it, checking
 * its fields and the list results after each step. code() pulls out the SDE error number so that
 * each refusal is checked by its exact code. Further tests cover missing and duplicate names, a
 * locator that was never read, geocoding calls, and refusals under the try-lock and one-thread
 * concurrency policies.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;

/**
 * Locators (create, read by name and id, alter, list, attach to tables, delete; the
 * locator function) against the stand-in server, and the refusals it rests on.
 */
class SeLocatorTest extends ServerTest
{
    /**
     * Fills a locator with a name, category, template type, description, one single-valued and one
     * multi-valued property. Nothing here is stored: callers pass the result to create() or
     * addLocator().
     */
    SeLocator template(String name) throws SeException
    {
        SeLocator locator = new SeLocator(conn);
        locator.setName(name);
        locator.setCategory("Address");
        locator.setType(SeLocator.SE_LOCATOR_TEMPLATE);
        locator.setDescription("streets");
        locator.setSingleProperty("Style", "US");
        locator.setProperty("InColumns", new String[] { "STREET", "ZIP" });
        return locator;
    }

    /**
     * Returns the server's error number from a refusal, so that assertions can compare it with an
     * SE_ constant.
     */
    static int code(SeException e)
    {
        return e.getSeError().getSdeError();
    }

    @Test
    void createReadAlterListAttachDelete() throws Exception
    {
        template("STREETS").create();
        // The locator is read into a new object, so every value checked below comes back from the
        // server.
        SeLocator stored = new SeLocator(conn, "STREETS");
        assertTrue(stored.getId().longValue() > 0);
        // The owner is the connection's user, the same GIS that the geocoding test reads back from
        // conn.getUser().
        assertEquals("GIS", stored.getOwner());
        assertEquals("Address", stored.getCategory());
        assertEquals("streets", stored.getDescription());
        assertEquals(3, stored.getNumProperties());
        assertArrayEquals(new String[] { "STREET", "ZIP" }, stored.getProperty("InColumns"));
        assertEquals("STREETS", new SeLocator(conn, stored.getId()).getName());

        stored.setDescription("all streets");
        stored.setSingleProperty("Style", "EU");
        stored.alter();
        // Looking up 'gis.streets' finds the locator stored as STREETS. A name may therefore carry
        // an owner prefix and is matched without regard to case, as duplicateName also shows.
        SeLocator altered = new SeLocator(conn, "gis.streets");
        assertEquals("all streets", altered.getDescription());
        assertEquals("EU", altered.getSingleProperty("Style"));

        SeTable table = new SeTable(conn, "PARCELS");
        table.create(new SeColumnDefinition[] { new SeColumnDefinition("ID", 2, 10, 0, false) });
        assertNull(table.getLocators());
        // The clone keeps the altered description and properties. Renamed and given the attached
        // type, it is stored through the table rather than through create().
        SeLocator attached = (SeLocator) altered.clone();
        attached.setName("PARCELS_LOC");
        attached.setType(SeLocator.SE_LOCATOR_ATTACHED);
        table.addLocator(attached);
        SeLocator[] locators = table.getLocators();
        assertEquals(1, locators.length);
        assertEquals("PARCELS_LOC", locators[0].getName());
        assertEquals(SeLocator.SE_LOCATOR_ATTACHED, locators[0].getType());

        // The connection lists both STREETS and PARCELS_LOC, and null means no filter.
        assertEquals(2, conn.getLocatorList(null).length);
        // The filter is a where clause over the locator's columns. Only PARCELS_LOC matches, and
        // it kept the EU style it got through the clone.
        SeLocator[] listed = conn.getLocatorList("TYPE = 2 AND NAME LIKE 'PARCELS%'");
        assertEquals(1, listed.length);
        assertEquals("EU", listed[0].getSingleProperty("Style"));
        // A filter that matches nothing gives null rather than an empty array.
        assertNull(conn.getLocatorList("CATEGORY = 'Place'"));

        // Detaching removes the locator from the table's list only: the connection still lists two
        // locators afterwards.
        table.deleteLocator("PARCELS_LOC");
        assertNull(table.getLocators());
        assertEquals(2, conn.getLocatorList(null).length);

        // delete also runs the locator function's command 1
        stored.delete();
        // The former attached locator is deleted through a fresh read by name, which leaves no
        // locators and so a null list.
        new SeLocator(conn, "PARCELS_LOC").delete();
        assertNull(conn.getLocatorList(null));
    }

    @Test
    void missingLocator() throws Exception
    {
        assertEquals(SeError.SE_LOCATOR_NOEXIST,
            code(assertThrows(SeException.class, () -> new SeLocator(conn, "NONE"))));
        assertEquals(SeError.SE_LOCATOR_NOEXIST,
            code(assertThrows(SeException.class, () -> new SeLocator(conn, new SeObjectId(7)))));
        // checked before the locator has its connection
        assertEquals(SeError.SE_INVALID_LOCATOR_NAME, code(assertThrows(SeException.class, () -> new SeLocator(conn, ""))));
        // An id of 0 is refused as an invalid parameter, while the unused id 7 is refused as a
        // missing locator.
        assertEquals(SeError.SE_INVALID_PARAM_VALUE,
            code(assertThrows(SeException.class, () -> new SeLocator(conn, new SeObjectId(0)))));
        // a locator never read from the server has no id to delete or alter by
        SeLocator unread = template("UNREAD");
        assertEquals(SeError.SE_LOCATOR_NOEXIST, code(assertThrows(SeException.class, unread::delete)));
        assertEquals(SeError.SE_LOCATOR_NOEXIST, code(assertThrows(SeException.class, unread::alter)));
        SeTable table = new SeTable(conn, "PARCELS");
        table.create(new SeColumnDefinition[] { new SeColumnDefinition("ID", 2, 10, 0, false) });
        // FREE exists but is not attached to PARCELS, so detaching it gives
        // SE_TABLE_HAS_NO_LOCATOR rather than a not-exist error.
        template("FREE").create();
        assertEquals(SeError.SE_TABLE_HAS_NO_LOCATOR,
            code(assertThrows(SeException.class, () -> table.deleteLocator("FREE"))));
        // The missing table is reported before any question of locators arises.
        assertEquals(SeError.SE_TABLE_NOEXIST,
            code(assertThrows(SeException.class, () -> new SeTable(conn, "NONE").getLocators())));
    }

    @Test
    void refusedAndEmptyCallsReleaseTheConnection() throws Exception
    {
        // Under the try-lock policy, each call must give the connection back before the next call
        // can run. That is why every refusal and empty result below is followed by further calls
        // on conn.
        conn.setConcurrency(SeConnection.SE_TRYLOCK_POLICY);
        assertEquals(SeError.SE_LOCATOR_NOEXIST,
            code(assertThrows(SeException.class, () -> new SeLocator(conn, "NONE"))));
        assertEquals(SeError.SE_LOCATOR_NOEXIST,
            code(assertThrows(SeException.class, () -> new SeLocator(conn, new SeObjectId(7)))));
        SeLocator unread = template("UNREAD");
        assertEquals(SeError.SE_LOCATOR_NOEXIST, code(assertThrows(SeException.class, unread::delete)));
        assertEquals(SeError.SE_LOCATOR_NOEXIST, code(assertThrows(SeException.class, unread::alter)));
        template("STREETS").create();
        assertEquals(SeError.SE_LOCATOR_EXISTS,
            code(assertThrows(SeException.class, () -> template("STREETS").create())));

        SeTable table = new SeTable(conn, "PARCELS");
        table.create(new SeColumnDefinition[] { new SeColumnDefinition("ID", 2, 10, 0, false) });
        // This null is the empty-result case: a table with no locators.
        assertNull(table.getLocators());
        table.addLocator(template("PARCELS_LOC"));
        table.deleteLocator("PARCELS_LOC");
        // PARCELS_LOC stays a stored locator after it is detached, so the count is STREETS plus
        // PARCELS_LOC.
        assertEquals(2, conn.getLocatorList(null).length);
    }

    @Test
    void duplicateName() throws Exception
    {
        template("STREETS").create();
        // Names collide without regard to case, so 'streets' is refused while STREETS exists.
        assertEquals(SeError.SE_LOCATOR_EXISTS,
            code(assertThrows(SeException.class, () -> template("streets").create())));
        template("ROADS").create();
        SeLocator roads = new SeLocator(conn, "ROADS");
        roads.setName("STREETS");
        // Renaming through alter is checked against the stored names in the same way as create is.
        assertEquals(SeError.SE_LOCATOR_EXISTS, code(assertThrows(SeException.class, roads::alter)));
        SeTable table = new SeTable(conn, "PARCELS");
        table.create(new SeColumnDefinition[] { new SeColumnDefinition("ID", 2, 10, 0, false) });
        // Adding a locator through a table also refuses a name that is already stored.
        assertEquals(SeError.SE_LOCATOR_EXISTS,
            code(assertThrows(SeException.class, () -> table.addLocator(template("STREETS")))));
    }

    @Test
    void geocodingIsRefused() throws Exception
    {
        SeLocator validated = template("STREETS");
        validated.setType(SeLocator.SE_LOCATOR_VALIDATED);
        // create runs the locator function's command 0, which needs a geocoder
        assertEquals(SeError.SE_INVALID_LOCATOR, code(assertThrows(SeException.class, validated::create)));
        // describeOutput on a template locator is refused with the same code as creating a
        // validated one.
        assertEquals(SeError.SE_INVALID_LOCATOR,
            code(assertThrows(SeException.class, template("STREETS")::describeOutput)));

        SeSSA.SeInputDesc input = new SeSSA.SeInputDesc();
        input.setType(2);
        Vector<Object> values = new Vector<>();
        values.add(1);
        // A function that cannot be loaded is refused with SE_ERROR_LOADING_SSA.
        assertEquals(SeError.SE_ERROR_LOADING_SSA, code(assertThrows(SeException.class,
            () -> new SeSSA(conn, true, (short) 1, new SeSSA.SeInputDesc[] { input }, values, "other"))));
        // the locator function's describe interface needs a geocoder too
        SeSSA.SeInputDesc[] describe = { new SeSSA.SeInputDesc(), new SeSSA.SeInputDesc() };
        describe[0].setType(2);
        describe[1].setType(5);
        Vector<Object> inputs = new Vector<>();
        inputs.add(1);
        inputs.add("");
        // The locssa function itself loads, but the call fails inside it, which gives
        // SE_SSA_FUNCTION_ERROR instead of a loading error.
        assertEquals(SeError.SE_SSA_FUNCTION_ERROR, code(assertThrows(SeException.class,
            () -> new SeSSA(conn, true, (short) 2, describe, inputs, "locssa"))));

        SeTable table = new SeTable(conn, "PARCELS");
        table.create(new SeColumnDefinition[] { new SeColumnDefinition("ID", 2, 10, 0, false) });
        SeQuery query = new SeQuery(conn, new String[] { "ID" }, new SeSqlConstruct("PARCELS"));
        query.prepareQuery();
        // A spatial filter on a prepared query is refused when its function cannot be loaded.
        assertEquals(SeError.SE_ERROR_LOADING_SSA,
            code(assertThrows(SeException.class, () -> query.setSSAFilter("within", "x"))));
        // the call takes the connection: under the one-thread policy another thread is refused
        conn.setConcurrency(SeConnection.SE_ONE_THREAD_POLICY);
        // The FutureTask runs the same call on a new thread and carries its error number back;
        // get() waits for that thread to finish.
        FutureTask<Integer> other = new FutureTask<>(() -> SeTableTest.code(() -> query.setSSAFilter("within", "x")));
        new Thread(other).start();
        assertEquals(SeError.SE_CONNECTION_LOCKED, other.get());
        // The query is closed on the thread that created it, after the other thread's refusal.
        query.close();
        assertEquals("GIS", conn.getUser().toUpperCase());  // the session is still in step
    }
}

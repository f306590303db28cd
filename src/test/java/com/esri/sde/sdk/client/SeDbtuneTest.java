/*
 * Each test gets a fresh server and connection plus a JUnit temporary directory, and all are
 * closed or removed afterwards. The DBTUNE test exports the keyword file, appends a keyword and
 * imports it. It then checks that the keyword works for table creation and appears in a new
 * export. The GCD tests import a binary file, export and compare it, replace it with the overwrite
 * flag and delete it, then check each refused case's error code.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DBTUNE export and import and GCD rule files against the stand-in server: an edited export
 * comes back as the server's keywords, and tables are created with them; a rule file goes into the
 * DBA's GCDRULES table and comes back byte for byte; missing, malformed or existing files are refused.
 */
class SeDbtuneTest
{
    TestServer server;
    SeConnection conn;

    @TempDir
    Path dir;

    @BeforeEach
    void start() throws Exception
    {
        server = new TestServer();
        conn = server.connect();
    }

    @AfterEach
    void stop() throws Exception
    {
        conn.close();
        server.close();
    }

    @Test
    void exportEditImport() throws Exception
    {
        // Export takes a directory and writes dbtune.sde into it.
        conn.exportDbtune(dir.toString());
        Path file = dir.resolve("dbtune.sde");
        List<String> lines = Files.readAllLines(file);
        // The export starts with the DEFAULTS section and closes sections with END lines.
        assertEquals("##DEFAULTS", lines.get(0));
        assertTrue(lines.contains("END"));

        // Appends a WIDE section in the same header, COMMENT and END layout that the export uses.
        Files.writeString(file, String.join("\n", lines) + "\n##WIDE\nCOMMENT \"wide tables\"\nEND\n");
        conn.importDbtune(file.toString());
        assertArrayEquals(new String[] { "DEFAULTS", "WIDE" }, conn.getKeywordInfo());
        new SeTable(conn, "W").create(SeTableTest.columns(), "WIDE");
        // The table's registration records the keyword it was created with.
        assertEquals("WIDE", ((SeRegistration) conn.getRegisteredTables().get(0)).getCreationKeyword());

        conn.exportDbtune(dir.resolve("again.sde").toString());
        // A second export contains the imported section exactly as written.
        assertTrue(Files.readString(dir.resolve("again.sde")).contains("##WIDE\nCOMMENT \"wide tables\"\nEND"));
    }

    @Test
    void missingAndMalformedFilesAreRefused() throws Exception
    {
        SeException e = assertThrows(SeException.class,
            () -> conn.importDbtune(dir.resolve("none.sde").toString()));
        assertEquals(SeError.SE_NO_DBTUNE_FILE, e.getSeError().getSdeError());

        Path bad = dir.resolve("bad.sde");
        // A file without a DEFAULTS section is refused as an invalid parameter and leaves the
        // keywords unchanged.
        Files.writeString(bad, "##ONLY\nCOMMENT \"no defaults\"\nEND\n");
        e = assertThrows(SeException.class, () -> conn.importDbtune(bad.toString()));
        assertEquals(SeError.SE_INVALID_PARAM_VALUE, e.getSeError().getSdeError());
        assertArrayEquals(new String[] { "DEFAULTS" }, conn.getKeywordInfo());

        // A target inside a directory that does not exist gives a file I/O error.
        e = assertThrows(SeException.class, () -> conn.exportDbtune(dir.resolve("no/such/dir/x.sde").toString()));
        assertEquals(SeError.SE_FILE_IO_ERROR, e.getSeError().getSdeError());
    }

    @Test
    void gcdRuleFileImportExportDelete() throws Exception
    {
        // Fills 300 bytes with i * 7 cut to a byte, so the values wrap around and cover many byte
        // values, which tests a binary round trip.
        byte[] rules = new byte[300];
        for (int i = 0; i < rules.length; i++)
            rules[i] = (byte) (i * 7);
        Path file = dir.resolve("roads.gcd");
        Files.write(file, rules);
        conn.importGcdruleFile(file.toString(), false);
        // The rule table is owned by DBA, not by the connected user.
        assertEquals("DBA", server.server.catalogue.tables.get("GCDRULES").owner);

        Path out = Files.createDirectory(dir.resolve("out"));
        // Export writes the rule under its stored name, roads.gcd, into the given directory.
        conn.exportGcdruleFile("roads.gcd", out.toString(), false);
        assertArrayEquals(rules, Files.readAllBytes(out.resolve("roads.gcd")));

        Files.writeString(file, "replaced");
        // The true flag replaces the stored rule on import, and on export it lets the existing
        // roads.gcd in out be overwritten.
        conn.importGcdruleFile(file.toString(), true);
        conn.exportGcdruleFile("roads.gcd", out.toString(), true);
        assertEquals("replaced", Files.readString(out.resolve("roads.gcd")));

        conn.deleteGcdruleFile("roads.gcd");
        // The earlier export is removed first, so the absence check below reflects only the failed
        // export.
        Files.delete(out.resolve("roads.gcd"));
        SeException e = assertThrows(SeException.class, () -> conn.exportGcdruleFile("roads.gcd", out.toString(), false));
        assertEquals(SeError.SE_GCDRULE_NOT_FOUND, e.getSeError().getSdeError());
        // The failed export leaves no file behind.
        assertFalse(Files.exists(out.resolve("roads.gcd")));
    }

    @Test
    void gcdRuleFileErrors() throws Exception
    {
        SeException e = assertThrows(SeException.class,
            () -> conn.importGcdruleFile(dir.resolve("none.gcd").toString(), false));
        assertEquals(SeError.SE_GCDRULE_FILE_NOT_FOUND, e.getSeError().getSdeError());

        Path file = dir.resolve("rivers.gcd");
        Files.writeString(file, "rules");
        conn.importGcdruleFile(file.toString(), false);
        // Without the overwrite flag, importing the same name again is refused. Export also
        // refuses a target file that exists, here rivers.gcd itself in dir.
        e = assertThrows(SeException.class, () -> conn.importGcdruleFile(file.toString(), false));
        assertEquals(SeError.SE_GCDRULE_EXISTS, e.getSeError().getSdeError());
        e = assertThrows(SeException.class, () -> conn.exportGcdruleFile("rivers.gcd", dir.toString(), false));
        assertEquals(SeError.SE_GCDRULE_FILE_EXISTS, e.getSeError().getSdeError());
        e = assertThrows(SeException.class, () -> conn.deleteGcdruleFile("lakes.gcd"));
        assertEquals(SeError.SE_GCDRULE_NOT_FOUND, e.getSeError().getSdeError());
        // An empty name is refused as an invalid path rather than as not found.
        e = assertThrows(SeException.class, () -> conn.deleteGcdruleFile(""));
        assertEquals(SeError.SE_INVALID_FILE_PATH, e.getSeError().getSdeError());
    }
}

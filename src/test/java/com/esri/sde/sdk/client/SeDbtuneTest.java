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
 * Job S4 (DBTUNE export and import) against the stand-in server: an edited export comes back as
 * the server's keywords, and tables are created with them; a missing or malformed file is refused.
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
        conn.exportDbtune(dir.toString());
        Path file = dir.resolve("dbtune.sde");
        List<String> lines = Files.readAllLines(file);
        assertEquals("##DEFAULTS", lines.get(0));
        assertTrue(lines.contains("END"));

        Files.writeString(file, String.join("\n", lines) + "\n##WIDE\nCOMMENT \"wide tables\"\nEND\n");
        conn.importDbtune(file.toString());
        assertArrayEquals(new String[] { "DEFAULTS", "WIDE" }, conn.getKeywordInfo());
        new SeTable(conn, "W").create(SeTableTest.columns(), "WIDE");
        assertEquals("WIDE", ((SeRegistration) conn.getRegisteredTables().get(0)).getCreationKeyword());

        conn.exportDbtune(dir.resolve("again.sde").toString());
        assertTrue(Files.readString(dir.resolve("again.sde")).contains("##WIDE\nCOMMENT \"wide tables\"\nEND"));
    }

    @Test
    void missingAndMalformedFilesAreRefused() throws Exception
    {
        SeException e = assertThrows(SeException.class,
            () -> conn.importDbtune(dir.resolve("none.sde").toString()));
        assertEquals(SeError.SE_NO_DBTUNE_FILE, e.getSeError().getSdeError());

        Path bad = dir.resolve("bad.sde");
        Files.writeString(bad, "##ONLY\nCOMMENT \"no defaults\"\nEND\n");
        e = assertThrows(SeException.class, () -> conn.importDbtune(bad.toString()));
        assertEquals(SeError.SE_INVALID_PARAM_VALUE, e.getSeError().getSdeError());
        assertArrayEquals(new String[] { "DEFAULTS" }, conn.getKeywordInfo());

        e = assertThrows(SeException.class, () -> conn.exportDbtune(dir.resolve("no/such/dir/x.sde").toString()));
        assertEquals(SeError.SE_FILE_IO_ERROR, e.getSeError().getSdeError());
    }
}

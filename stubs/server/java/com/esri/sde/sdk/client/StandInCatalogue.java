// Stands in for the catalogue of the spatial data server that the client package talks to; it is
// not that server's catalogue: it keeps the server's tables, registrations and DBTUNE keywords in
// plain objects while the rows stay in H2.
package com.esri.sde.sdk.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The catalogue the stand-in server shares between its sessions: each table the clients created,
 * with its owner, columns, configuration keyword and registration, and the DBTUNE keywords with
 * their parameters. Callers hold its lock while they read or change it.
 */
final class StandInCatalogue
{
    /**
     * One column as the catalogue keeps it.
     */
    static final class Column
    {
        String name;
        int type;
        int size;
        int scale;
        boolean allowsNulls;
        String description = "";

        Column(String name, int type, int size, int scale, boolean allowsNulls)
        {
            this.name = name;
            this.type = type;
            this.size = size;
            this.scale = scale;
            this.allowsNulls = allowsNulls;
        }
    }

    /**
     * One table: the H2 table of the same (upper-case) name holds its rows.
     */
    static final class Table
    {
        String owner;
        String name;
        String keyword;
        final List<Column> columns = new ArrayList<>();
        int registrationId;
        int registered;

        Column column(String name)
        {
            for (Column column : columns)
                if (column.name.equals(name))
                    return column;
            return null;
        }
    }

    /**
     * One layer: a shape column of a table, with the fields SeLayer carries on the wire.
     */
    static final class Layer
    {
        int id;
        String description;
        double[] gridSizes = new double[3];
        SeExtent extent = new SeExtent();
        int flags;
        Table table;
        String column;
        int created;
        int access;
        String keyword;
        int arraySize;
        int statsDate;
        int minId;
        int layerFlags;
        int baseLayerId;
        double[] zmRange = new double[4];
        SeCoordinateReference coordRef = new SeCoordinateReference();
    }

    /**
     * The names H2 is given: a letter, then letters, digits or underscores.
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");
    private static final Pattern PARAMETER = Pattern.compile("\\s*(\\S+)\\s+\"?(.*?)\"?\\s*");

    /**
     * The tables by upper-case name, in the order they were created.
     */
    final Map<String, Table> tables = new LinkedHashMap<>();
    private int lastRegistrationId;

    /**
     * The layers in the order they were created.
     */
    final List<Layer> layers = new ArrayList<>();
    int lastLayerId;

    /**
     * The coordinate references listed as spatial references so far, each as its written bytes (in
     * ISO-8859-1); the id of one is its index plus 1.
     */
    final List<String> spatialRefs = new ArrayList<>();

    /**
     * The DBTUNE keywords, each with its parameters (name and value) in file order.
     */
    Map<String, List<String[]>> dbtune = new LinkedHashMap<>();

    StandInCatalogue()
    {
        List<String[]> defaults = new ArrayList<>();
        defaults.add(new String[] { "COMMENT", "the keyword tables are created with by default" });
        dbtune.put("DEFAULTS", defaults);
    }

    /**
     * The name in upper case when it is one H2 may be given, of at most the given length; null
     * otherwise.
     */
    static String identifier(String name, int maxLength)
    {
        return name.length() <= maxLength && NAME.matcher(name).matches() ? name.toUpperCase() : null;
    }

    /**
     * The table a name (owner.table or table) stands for, or null.
     */
    Table find(String qualifiedName)
    {
        int dot = qualifiedName.lastIndexOf('.');
        Table table = tables.get(qualifiedName.substring(dot + 1).trim().toUpperCase());
        if (table != null && dot >= 0 && !table.owner.equalsIgnoreCase(qualifiedName.substring(0, dot).trim()))
            return null;
        return table;
    }

    /**
     * The layer of a table's column, or null.
     */
    Layer layer(Table table, String column)
    {
        for (Layer layer : layers)
            if (layer.table == table && layer.column.equalsIgnoreCase(column.trim()))
                return layer;
        return null;
    }

    /**
     * Adds a table and registers it.
     */
    Table add(String owner, String name, String keyword)
    {
        Table table = new Table();
        table.owner = owner;
        table.name = name;
        table.keyword = keyword;
        table.registrationId = ++lastRegistrationId;
        table.registered = (int) (System.currentTimeMillis() / 1000);
        tables.put(name, table);
        return table;
    }

    /**
     * Gives a table its new name, keeping its place and registration.
     */
    void rename(Table table, String name)
    {
        Map<String, Table> renamed = new LinkedHashMap<>();
        for (Table each : tables.values())
            renamed.put(each == table ? name : each.name, each);
        table.name = name;
        tables.clear();
        tables.putAll(renamed);
    }

    /**
     * Writes the keywords as a DBTUNE file: "##KEYWORD", one "PARAMETER value" line each, "END".
     */
    void exportDbtune(File file) throws IOException
    {
        try (PrintWriter out = new PrintWriter(new FileWriter(file)))
        {
            for (Map.Entry<String, List<String[]>> keyword : dbtune.entrySet())
            {
                out.println("##" + keyword.getKey());
                for (String[] parameter : keyword.getValue())
                    out.println(parameter[0] + " \"" + parameter[1] + "\"");
                out.println("END");
                out.println();
            }
        }
    }

    /**
     * Reads the keywords of a DBTUNE file as exportDbtune writes it (other lines starting with #
     * are comments); a file that is malformed or lacks DEFAULTS gives a ParseException.
     */
    Map<String, List<String[]>> readDbtune(File file) throws IOException, ParseException
    {
        Map<String, List<String[]>> keywords = new LinkedHashMap<>();
        List<String[]> parameters = null;
        int number = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(file)))
        {
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                number++;
                if (line.startsWith("##") && parameters == null)
                    keywords.put(line.substring(2).trim().toUpperCase(), parameters = new ArrayList<>());
                else if (line.trim().equals("END") && parameters != null)
                    parameters = null;
                else if (!line.isBlank() && !line.startsWith("#"))
                {
                    Matcher parameter = PARAMETER.matcher(line);
                    if (parameters == null || !parameter.matches())
                        throw new ParseException("line " + number + " is not a parameter of a keyword", number);
                    parameters.add(new String[] { parameter.group(1).toUpperCase(), parameter.group(2) });
                }
            }
        }
        if (parameters != null || !keywords.containsKey("DEFAULTS"))
            throw new ParseException("a keyword has no END, or there is no DEFAULTS keyword", number);
        return keywords;
    }
}

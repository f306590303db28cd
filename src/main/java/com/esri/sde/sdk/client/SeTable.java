/*
 * Represents one table on the server and runs its schema, metadata, index, constraint, lock, id,
 * permission and locator operations over the table's SeConnection. Both constructors store the
 * name and call parseQualifiedName, which reads the connection's separator characters and flags
 * and either builds the qualified name from its parts or splits a given qualified name into them.
 * Nearly every operation follows one sequence: lock the connection, get its SeRequest, begin with
 * an operation code, write the qualified or plain table name and the arguments, send, hand a
 * nonzero return code to SeExceptionFactory, read any reply, then unlock. Constraint methods and
 * lookupConfigString instead build SQL text and run it on an SeStreamCore, with the connection
 * lock released while the stream is in use. Nested classes carry index definitions, reserved id
 * ranges, row and table lock information, and column statistics.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;
import java.util.Vector;

/**
 * A table object represents a table on the server or its definition in the database.
 * <P>
 * The table is identified by its name, optionally qualified by owner and database. The qualified name is parsed using the
 * separator characters reported by the connection. Most methods send a single request to the server over the table's
 * connection.
 * 
 * @see SeColumnDefinition
 * @see SeConnection
 * @see SeSqlConstruct
 * @see SeMetaData
 * @see SeObjectId
 */
public class SeTable extends SeBaseObject {

    //
    // Class global data and/or functionality.
    //
    private String tableName = null;
    /**
     * Database part of the name. It is null unless it is passed to the four-argument constructor
     * or found before the database separator when a qualified name is split. parseQualifiedName
     * rejects values longer than 32 characters.
     */
    private String databaseName = null;
    /**
     * Owner part of the name, set the same way as databaseName and also limited to 32 characters.
     * describe and getColumnList may send it joined to tableName.
     */
    private String ownerName = null;
    /**
     * Name that most requests send to the server. It is either the trimmed name given by the
     * caller or the name parseQualifiedName assembles from the parts. rename replaces it.
     */
    private String qualifiedName = null;
    /**
     * Padding string read from the connection. Its first three characters are copied into
     * separatorChars, so it must be at least three characters long or charAt throws.
     */
    private String separatorString;
    /**
     * Index 0 separates database from owner, index 1 separates owner from table, and index 2
     * separates the qualified table name from a column name in qualifyColumn.
     */
    private char[] separatorChars;
    /**
     * Flags read from the connection. In parseQualifiedName, bit 2 decides whether the database
     * part goes into a built name and bit 4 decides whether the owner part does.
     */
    private int connectionFlags;
    /**
     * Keyword sent with the most recent create, createIndex or createIndexes call. It is DEFAULTS
     * whenever the caller gives none.
     */
    private String configKeyword;

    /**
     * Holds the array that describe last read. describe returns this same reference, so callers
     * share it with the object.
     */
    private SeColumnDefinition[] columnDefinitions = null;

    /**
     * Connection used for every request, stream and error report. The constructors never leave it
     * null.
     */
    private SeConnection connection = null;

    //
    // Class static data and/or functionality.
    //
    /**
     * The table should be locked in shared mode during schema operations.
     */
    public final static int SE_TABLE_SHARED_SCHEMA_LOCK = 1;
    /**
     * The table should be locked in exclusive mode during schema operations.
     */
    public final static int SE_TABLE_EXCLUSIVE_SCHEMA_LOCK = 2;

    /**
     * Indicates that stats for adds should be updated.
     */
    public final static int SE_UPDATE_ADDS_TABLE_STATS = 2;

    /**
     * Indicates that stats for deletes should be updated.
     */
    public final static int SE_UPDATE_DELETES_TABLE_STATS = 4;

    /**
     * Indicates that stats for the feature table should be updated.
     */
    public final static int SE_UPDATE_FEATURE_TABLE_STATS = 16;

    /**
     * Indicates that stats for the business table should be updated.
     */
    public final static int SE_UPDATE_BUSINESS_TABLE_STATS = 32;

    /**
     * Indicates that stats for raster tables should be updated.
     */
    public final static int SE_UPDATE_RASTER_TABLE_STATS = 64;

    /**
     * Indicates that stats for XML tables should be updated.
     */
    public final static int SE_UPDATE_XML_TABLE_STATS = 128;
    
    /**
     * Indicates that all stats should be updated.
     */
    public final static int SE_UPDATE_ALL_TABLE_STATS = 246;
    
    /**
     * Definition of a table index: its name, its columns with their sort order and whether it is unique.
     */
    public static class SeTableIndexDefs extends SeBaseObject {

        /**
         * Count of columns that validate, write and getAscending actually use. It is set apart
         * from the array setters, so it must not exceed the length of columnNames or
         * ascendingFlags.
         */
        private short numColumns;
        private String[] columnNames;
        private String indexName;
        /**
         * Kept as an int, 1 or 0, because it is written to and read from the wire as an int.
         */
        private int unique;
        /**
         * One int per column, nonzero meaning ascending. It is stored this way so write can send
         * it directly.
         */
        private int[] ascendingFlags;
        private SeConnection connection;

        /**
         * The connection is used only to report bad arguments through SeExceptionFactory.
         */
        public SeTableIndexDefs(SeConnection connection) {
            this.connection = connection;
        }

        /**
         * Get method for the SeTableIndexDefs data member.
         * 
         * @return short numColumns
         */
        public int getnumColumns() {
            // numColumns is a short, so the int returned is always between -32768 and 32767.
            return numColumns;
        }

        /**
         * Get method for the SeTableIndexDefs data member.
         * 
         * @return String[] columnNames
         */
        public String[] getColumnNames() {
            return columnNames;
        }

        /**
         * Get method for the SeTableIndexDefs data member.
         * 
         * @return String indexName
         */
        public String getIndexName() {
            return indexName;
        }

        /**
         * Get method for the SeTableIndexDefs data member.
         * 
         * @return boolean unique
         */
        public boolean getUnique() {
            // Any nonzero value counts as unique, including values other than 1 read from the
            // server.
            return unique != 0;
        }

        /**
         * Get method for the SeTableIndexDefs data member.
         * 
         * @return boolean[] ascendingFlags, or null if there are no columns
         */
        public boolean[] getAscending() {

            // With no columns the result is null rather than an empty array.
            if (numColumns == 0) {
                return null;
            }

            // Only the first numColumns flags are converted. For example, numColumns 2 with stored
            // flags {1, 0, 1} gives {true, false}.
            boolean retval[] = new boolean[numColumns];
            for (int i = 0; i < numColumns; i++) {
                retval[i] = (ascendingFlags[i] != 0);
                // As in every loop in this class, a nonzero SeException.controlFlag ends the loop
                // early and leaves the remaining entries at their defaults.
                if (SeException.controlFlag != 0) {
                    break;
                }
            }

            return retval;
        }

        /**
         * Set method for the SeTableIndexDefs data member.
         * 
         * @param numColumns
         *            the number of columns
         */
        public void setNumColumns(final short numColumns) {
            // Nothing here checks the count against the arrays; validate does that before the
            // definition is sent.
            this.numColumns = numColumns;
        }

        /**
         * Set method for the SeTableIndexDefs data member; the names are copied.
         * 
         * @param columnNames
         *            the column names
         * @exception SeException
         *                if the array is null.
         */
        public void setColumnNames(String[] columnNames) throws SeException {
            if (columnNames == null)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            // The array and every string are copied, so later changes to the caller's array are
            // not seen. A null element makes the String constructor throw NullPointerException.
            this.columnNames = new String[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
                this.columnNames[i] = new String(columnNames[i]);
                if (SeException.controlFlag != 0) {
                    break;
                }
            }
        }

        /**
         * Set method for the SeTableIndexDefs data member; the name is copied.
         * 
         * @param indexName
         *            the index name
         * @exception SeException
         *                if the name is null or empty.
         */
        public void setIndexName(String indexName) throws SeException {
            // A null or empty name is refused before the copy is made.
            if (indexName == null || indexName.length() == 0)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            this.indexName = new String(indexName);
        }

        /**
         * Set method for the SeTableIndexDefs data member.
         * 
         * @param unique
         *            whether the index is unique
         */
        public void setUnique(boolean unique) {
            // Converted to the int form that write sends.
            this.unique = (unique ? 1 : 0);
        }

        /**
         * Set method for the SeTableIndexDefs data member; the flags are copied.
         * 
         * @param ascendingFlags
         *            the sort order of each column
         * @exception SeException
         *                if the array is null.
         */
        public void setAscending(boolean[] ascendingFlags) throws SeException {
            if (ascendingFlags == null)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            // Booleans become 1 or 0 so that write can send them as ints. The new array has the
            // caller's length, not numColumns.
            this.ascendingFlags = new int[ascendingFlags.length];
            for (int i = 0; i < ascendingFlags.length; i++) {
                this.ascendingFlags[i] = (ascendingFlags[i] ? 1 : 0);
                if (SeException.controlFlag != 0) {
                    break;
                }
            }
        }

        //
        // Class package functionality.
        //
        void validate() throws SeException {

            // Called by createIndexes before anything is written. For example, numColumns 3 with
            // only two column names is refused with code -317, and so is any null or empty name
            // among the first numColumns.
            if (columnNames.length < numColumns || ascendingFlags.length < numColumns)
                SeExceptionFactory.raise(this.connection, -317, "", -100);
            for (int i = 0; i < numColumns; i++) {
                if (columnNames[i] == null || columnNames[i].length() == 0) {
                    SeExceptionFactory.raise(this.connection, -317, "", -100);
                }

                if (SeException.controlFlag != 0) {
                    break;
                }
            }
        }

        void read(SeDataInput input, int serverRelease) throws IOException {
            // The count arrives as an int and is narrowed to a short. Both arrays are then sized
            // from that narrowed value.
            numColumns = (short) input.readInt();
            columnNames = new String[numColumns];
            ascendingFlags = new int[numColumns];

            // Each column arrives as a name followed by its flag, so the two reads must stay in
            // this order.
            for (int i = 0; i < numColumns; i++) {
                columnNames[i] = input.readString();
                ascendingFlags[i] = input.readInt();
                if (SeException.controlFlag != 0) {
                    break;
                }
            }

            // The index name and the uniqueness flag follow all column pairs in the reply.
            indexName = input.readString();
            unique = input.readInt();
        }

        void write(SeDataOutput output, int serverRelease) throws IOException {
            // The count is written as a short, followed by the name and flag pairs in the same
            // order that read expects, then the index name and unique.
            output.writeShort(numColumns);
            for (int i = 0; i < numColumns; i++) {
                output.writeString(columnNames[i]);
                output.writeInt(ascendingFlags[i]);
                if (SeException.controlFlag != 0) {
                    break;
                }
            }
            output.writeString(indexName);
            output.writeInt(unique);
        }

    }

    /**
     * Create a new SeTable instance. Do not confuse this with a "call to create the table" as the database will be unaffected
     * until you call the create() method.
     * 
     * @param name
     *            the (possibly qualified) name of the table
     * @param connection
     *            a connection to the database holding the table.
     * @exception SeException
     *                if there is an error during this operation.
     */
    public SeTable(SeConnection connection, String name) throws SeException {
        // A null connection or a null or empty name is refused before any field is set.
        if (connection == null || name == null || name.length() == 0)
            SeExceptionFactory.raise(connection, -66, "", -100);
        this.connection = connection;
        // Leading and trailing blanks are removed, so "  roads " is parsed as "roads".
        qualifiedName = name.trim();
        // qualifiedName is already set here, so parseQualifiedName splits it into database, owner
        // and table parts and checks their lengths.
        parseQualifiedName(connection);
    }

    /**
     * Create a new SeTable instance. Do not confuse this with a "call to create the table" as the database will be unaffected
     * until you call the create() method.
     * 
     * @param connection
     *            a connection to the database holding the table.
     * @param dbName
     *            the database of the table, may be null
     * @param userName
     *            the owner of the table, may be null
     * @param tableName
     *            the name of the table
     * @exception SeException
     *                if there is an error during this operation.
     */
    public SeTable(SeConnection connection, String dbName, String userName, String tableName) throws SeException {

        // Table name length must be 1 to 160 characters, and owner and database at most 32 each.
        // These lengths are checked before trimming.
        if (connection == null || tableName == null || tableName.length() == 0 || tableName.length() > 160
                || (userName != null && userName.length() > 32)
                || (dbName != null && dbName.length() > 32))
            SeExceptionFactory.raise(connection, -66, "", -100);
        this.connection = connection;
        // Owner and database stay null when they are not given. A null part is left out of the
        // qualified name that parseQualifiedName builds.
        this.tableName = tableName.trim();
        if (userName != null)
            this.ownerName = userName.trim();
        if (dbName != null)
            this.databaseName = dbName.trim();
        // qualifiedName is still null here, so parseQualifiedName builds it from the parts
        // according to the connection flags.
        parseQualifiedName(connection);

    }

    /**
     * Provides a column name qualified with this table's qualified name, joined by the connection's column separator.
     * 
     * @param columnName
     *            the name of the column to qualify
     * @return the qualified column name
     * @exception SeException
     *                if there is an error during this operation.
     */
    public String qualifyColumn(String columnName) throws SeException {
        // A null or empty column name is refused before anything is joined.
        if (columnName == null || columnName.length() == 0)
            SeExceptionFactory.raise(this.connection, -66, "", -100);

        // Joins with the third separator character. If qualifiedName is "ann.roads" and that
        // separator is '.', column "shape" gives "ann.roads.shape".
        return new String(qualifiedName + this.separatorChars[2] + columnName);
    }

    /**
     * Asks the server to populate the given UUID column of this table.
     * 
     * @param columnName
     *            the name of the UUID column
     * @exception SeException
     *                if there is an error during this operation.
     * @see #addUUIDColumn(String)
     */
    public void populateUUIDColumn(String columnName) throws SeException {
        try {
            // A null columnName makes length() throw NullPointerException, which the generic catch
            // below turns into code -10 carrying the exception message.
            int numCols = columnName.length();
            // The name must be 1 to 32 characters; both cases raise -56.
            if (numCols > 32) {
                throw new SeException(this.connection, -56, "SE_INVALID_COLUMN_DEF");
            } else if (numCols == 0) {
                throw new SeException(this.connection, -56, "SE_INVALID_COLUMN_DEF");
            }

            // The lock is taken only after the name has been checked, so a bad name never touches
            // the connection.
            connection.lock();
            SeRequest request = connection.getRequest();
            request.begin(request.POPULATE_UUID);
            request.writeString(this.qualifiedName);
            request.writeString(columnName);

            // The return code is the only result. A nonzero code goes to SeExceptionFactory with
            // the last argument 1, the form used for every server-reported code in this class.
            int rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
    }
    
    /**
     * Adds a UUID column to the table.
     * 
     * @param columnName
     *            the name of the UUID column
     * @exception SeException
     *                if there is an error during this operation.
     * @see #populateUUIDColumn(String)
     */
    public void addUUIDColumn(String columnName) throws SeException {
        // Builds a definition of type 12 with size 40. Because addColumn accepts type 12 only when
        // the release number is at least 90000, this also fails on older servers.
        addColumn(new SeColumnDefinition(columnName, 12, 40, 0, false));
    }

    /**
     * Add a column to the table.
     * 
     * @param columnDef
     *            the column to add
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void addColumn(SeColumnDefinition columnDef) throws SeException {
        // Validates the definition on the client, then sends it as a one-element array in an
        // ADD_COLUMN request.
        SeRequest request = null;
        int rc;
        int numCols;
        try {
            if (columnDef == null)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            // Column names here must be 1 to 32 characters, which is stricter than the 160 that
            // create allows.
            numCols = columnDef.getName().length();
            if (numCols > 32) {
                throw new SeException(this.connection, -56, "SE_INVALID_COLUMN_DEF");
            } else if (numCols == 0) {
                throw new SeException(this.connection, -56, "SE_INVALID_COLUMN_DEF");
            }

            // Types 1 to 7 are always accepted. Types 10 to 15 need a release number of at least
            // 90000, types 20 to 31 need at least 3020, and any other type is refused with -53.
            switch (columnDef.getType()) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                break;

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                // For example, type 12 on a connection reporting release 81000 is refused with -88
                // before any request is started.
                if (connection.getRelease().getRelease() < 90000)
                    throw new SeException(this.connection, -88, "SE_INVALID_RELEASE");
                else
                    break;

            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                if (connection.getRelease().getRelease() < 3020)
                    throw new SeException(this.connection, -53, "SE_INVALID_COLUMN_TYPE");
                else
                    break;

            default:
                throw new SeException(this.connection, -53, "SE_INVALID_COLUMN_TYPE");
            }

            // All validation happens before the lock is taken.
            connection.lock();

            request = connection.getRequest();

            request.begin(request.ADD_COLUMN);
            request.writeString(this.qualifiedName);

            // writeObjects takes an array, so the single definition is wrapped in one.
            SeColumnDefinition columns[] = new SeColumnDefinition[1];
            columns[0] = columnDef;

            request.writeObjects(columns);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
    }

    /**
     * Change the definition of an existing column.
     * 
     * @param column
     *            modified column
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void alterColumn(SeRegisteredColumn column) throws SeException {
        // Same checks and request sequence as addColumn, but it sends a registered column with
        // ALTER_COLUMN and needs release 90000 or later for every column.
        SeRequest request = null;
        int rc;
        int numCols;
        try {
            if (column == null)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            // A null column is refused first. The name must then be 1 to 32 characters.
            numCols = column.getName().length();
            if (numCols > 32) {
                throw new SeException(this.connection, -56, "SE_INVALID_COLUMN_DEF");
            } else if (numCols == 0) {
                throw new SeException(this.connection, -56, "SE_INVALID_COLUMN_DEF");
            }

            // There is no per-type check here; the release test applies to every alteration.
            if (connection.getRelease().getRelease() < 90000)
                throw new SeException(this.connection, -88, "SE_INVALID_RELEASE");

            connection.lock();

            request = connection.getRequest();

            request.begin(request.ALTER_COLUMN);
            request.writeString(this.qualifiedName);

            request.writeRegisteredColumn(column);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
    }

    /**
     * Add metadata to a table.
     * 
     * @param count
     *            the number of SeMetaData instances being passed via the metaDatalist array parameter
     * @param metaDataList
     *            an array of SeMetaData instances with data that will be added to the table
     * @exception SeException
     *                if there is an error during this operation.
     * @see SeTable#deleteMetaData
     */
    public void addMetaData(int count, SeMetaData[] metaDataList) throws SeException {
        SeRequest request = null;
        int rc;
        try {

            // count must be at least 1 and no larger than the array. For example, with five
            // entries and count 3, only the first three are written.
            if (metaDataList == null || metaDataList.length < count || count < 1)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            connection.lock();
            request = connection.getRequest();
            request.begin(request.ADD_METADATA);
            request.writeString(this.qualifiedName);

            // The count is written before the objects so the server knows how many to read.
            request.writeInt(count);
            for (int i = 0; i < count; i++) {
                request.writeObject(metaDataList[i]);
                if (SeException.controlFlag != 0) {
                    break;
                }
            }

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
    }

    /**
     * Alter metadata in a table.
     * 
     * @param count
     *            the number of SeMetaData instances being passed via the metaDatalist array
     * @param metaDataList
     *            an array of SeMetaData instances with data that will be applied to this table
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void alterMetaData(int count, SeMetaData[] metaDataList) throws SeException {
        SeRequest request = null;
        int rc;
        try {

            // Same bounds on count and the array as addMetaData.
            if (metaDataList == null || metaDataList.length < count || count < 1)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            connection.lock();
            request = connection.getRequest();
            request.begin(request.ALTER_METADATA);
            request.writeString(this.tableName);

            request.writeInt(count);
            for (int i = 0; i < count; i++) {
                request.writeObject(metaDataList[i]);
                if (SeException.controlFlag != 0) {
                    break;
                }
            }

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
    }

    /**
     * Delete metadata from a table.
     * 
     * @param count
     *            the number of SeObjectId instances being passed via the metaDataIds array
     * @param metaDataIds
     *            an array of SeObjectId instances with metadata ids that will be removed from the table
     * @exception SeException
     *                if there is an error during this operation.
     * @see SeTable#addMetaData
     */
    public void deleteMetaData(int count, SeObjectId[] metaDataIds) throws SeException {
        SeRequest request = null;
        int rc;
        try {
            // count must be between 1 and the array length. The count is written first and then
            // the array is passed to writeObjects.
            if (metaDataIds == null || metaDataIds.length < count || count < 1)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            connection.lock();
            request = connection.getRequest();
            request.begin(request.DELETE_METADATA);
            request.writeString(this.qualifiedName);

            request.writeInt(count);
            request.writeObjects(metaDataIds);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
    }

    /**
     * Delete metadata from a table, using a sql where clause.
     * 
     * @param metaDataWhereClause
     *            the where clause selecting the metadata to delete
     * @exception SeException
     *                if there is an error during this operation.
     * @see SeTable#addMetaData
     */
    public void deleteMetaDataByWhere(String metaDataWhereClause) throws SeException {
        SeRequest request = null;
        int rc;
        try {

            // Only null is refused; an empty where clause is sent as it is.
            if (metaDataWhereClause == null)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            connection.lock();
            request = connection.getRequest();
            request.begin(request.DELETE_METADATA_BY_WHERE);
            request.writeString(this.qualifiedName);
            request.writeString(metaDataWhereClause);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }

    }

    /**
     * Gets the metadata for a table as an array of the SeMetaData objects.
     * 
     * @return an array of SeMetaData for this table, or null if there is none
     * @exception SeException
     *                if there is an error during this operation.
     */
    public SeMetaData[] getMetaDataInfoList() throws SeException {
        // Returns null when the server reports no metadata rather than an empty array.
        int count;
        SeMetaData[] result = null;
        SeRequest request = null;
        int rc;
        try {

            connection.lock();
            request = connection.getRequest();
            request.begin(request.GET_METADATA_INFO_LIST);
            request.writeString(this.tableName);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            // The count comes first in the reply and sizes the result array.
            count = request.readInt();

            if (count > 0) {
                result = new SeMetaData[count];
                // The SeMetaData class object is looked up once and then kept in the static
                // metaDataClass field.
                Vector v = request.readObjects(connection, (metaDataClass == null) ? (metaDataClass = classForName("com.esri.sde.sdk.client.SeMetaData")) : metaDataClass);

                // Copies as many entries as the vector holds into an array sized by the count read
                // earlier.
                for (int i = 0; i < v.size(); i++) {
                    result[i] = (SeMetaData) v.elementAt(i);

                    if (SeException.controlFlag != 0) {
                        break;
                    }
                }
            }
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }

        return result;
    }

    /**
     * Drop a column from the table.
     * 
     * @param columnName
     *            the name of the column to drop
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void dropColumn(String columnName) throws SeException {
        SeRequest request = null;
        int rc;
        try {

            // A null or empty column name is refused before the lock is taken.
            if (columnName == null || columnName.length() == 0)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            connection.lock();
            request = connection.getRequest();
            request.begin(request.DROP_COLUMN);
            request.writeString(this.qualifiedName);
            request.writeString(columnName);
            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);

            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
    }

    /**
     * Creates the table in the database with the DEFAULTS configuration keyword.
     * 
     * @param columnDef
     *            an array of SeColumnDefinition instances defining each column in the new table.
     * @exception SeException
     *                if there is an error during this operation.
     * @see SeColumnDefinition
     * @see #describe
     * @see #delete
     */
    public void create(SeColumnDefinition[] columnDef) throws SeException {

        // Same as create(SeColumnDefinition[], String) except that the keyword is always DEFAULTS.
        SeRequest request = null;
        int rc;
        int curLen;
        int countSpatialCols;
        try {

            // A null or empty array is refused; the next loop also refuses any null element.
            if (columnDef == null)
                SeExceptionFactory.raise(this.connection, -66, "", -100);
            else if (columnDef.length == 0)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            // also check each element
            for (int i = 0; i < columnDef.length; i++) {
                if (columnDef[i] == null)
                    SeExceptionFactory.raise(this.connection, -66, "", -100);
                if (SeException.controlFlag != 0) {
                    break;
                }
            }
            // Counts columns of types 20 to 31 so that a second one can be refused.
            countSpatialCols = 0;
            for (int i = 0; i < columnDef.length; i++) {

                // Column names here may be 1 to 160 characters.
                curLen = columnDef[i].getName().length();
                if (curLen < 1 || curLen > 160)
                    throw new SeException(this.connection, -66, "INVALID PARAM VALUE");

                switch (columnDef[i].getType()) {

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    break;

                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    if (connection.getRelease().getRelease() < 90000)
                        throw new SeException(this.connection, -88, "SE_INVALID_RELEASE");
                    else
                        break;

                // only one column of these types is allowed per table
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                    if (connection.getRelease().getRelease() < 3020)
                        throw new SeException(this.connection, -53, "SE_INVALID_COLUMN_TYPE");
                    else {
                        // For example, types {1, 21, 22} on release 90000: type 21 raises the
                        // count to 1, and type 22 then raises -133.
                        if (countSpatialCols > 0)
                            throw new SeException(this.connection, -133, "SE_MULTIPLE_SPATIAL_COLS");
                        countSpatialCols++;
                    }
                    break;

                default:
                    throw new SeException(this.connection, -53, "SE_INVALID_COLUMN_TYPE");
                }

                if (SeException.controlFlag != 0) {
                    break;
                }
            }

            // The lock is taken only after every column has passed validation.
            connection.lock();

            // The keyword is stored on the object before the request is built.
            this.configKeyword = new String("DEFAULTS");

            request = connection.getRequest();
            request.begin(request.CREATE_TABLE);
            request.writeString(this.tableName);

            // The request carries the unqualified table name, then the column count, the
            // definitions and the keyword, in that order.
            request.writeInt(columnDef.length);
            request.writeObjects(columnDef);
            request.writeString(this.configKeyword);
            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
    }

    /**
     * Creates the table in the database.
     * 
     * @param columnDef
     *            an array of SeColumnDefinition instances defining each column in the new table.
     * @param configKeywords
     *            a configuration keyword for the dbms; DEFAULTS is used when null or empty
     * @exception SeException
     *                if there is an error during this operation.
     * @see SeColumnDefinition
     * @see #describe
     * @see #delete
     */
    public void create(SeColumnDefinition[] columnDef, String configKeywords) throws SeException {

        // Validates every column definition on the client exactly as the one-argument create does,
        // then sends a CREATE_TABLE request with the given keyword.
        SeRequest request = null;
        int rc;
        int curLen;
        int countSpatialCols;
        try {

            if (columnDef == null)
                SeExceptionFactory.raise(this.connection, -66, "", -100);
            else if (columnDef.length == 0)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            // also check each element
            for (int i = 0; i < columnDef.length; i++) {
                if (columnDef[i] == null)
                    SeExceptionFactory.raise(this.connection, -66, "", -100);
                if (SeException.controlFlag != 0) {
                    break;
                }
            }
            countSpatialCols = 0;
            for (int i = 0; i < columnDef.length; i++) {

                curLen = columnDef[i].getName().length();
                if (curLen < 1 || curLen > 160)
                    throw new SeException(this.connection, -66, "INVALID PARAM VALUE");

                switch (columnDef[i].getType()) {

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    break;

                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    if (connection.getRelease().getRelease() < 90000)
                        throw new SeException(this.connection, -88, "SE_INVALID_RELEASE");
                    else
                        break;

                // only one column of these types is allowed per table
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                    if (connection.getRelease().getRelease() < 3020)
                        throw new SeException(this.connection, -53, "SE_INVALID_COLUMN_TYPE");
                    else {
                        if (countSpatialCols > 0)
                            throw new SeException(this.connection, -133, "SE_MULTIPLE_SPATIAL_COLS");
                        countSpatialCols++;
                    }
                    break;

                default:
                    throw new SeException(this.connection, -53, "SE_INVALID_COLUMN_TYPE");
                }

                if (SeException.controlFlag != 0) {
                    break;
                }
            }

            connection.lock();

            // A null or empty keyword falls back to DEFAULTS; any other keyword is copied and
            // sent.
            if (configKeywords == null || configKeywords.length() == 0)
                this.configKeyword = new String("DEFAULTS");
            else
                this.configKeyword = new String(configKeywords);

            request = connection.getRequest();
            request.begin(request.CREATE_TABLE);
            request.writeString(this.tableName);

            request.writeInt(columnDef.length);
            request.writeObjects(columnDef);
            request.writeString(this.configKeyword);
            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
    }

    /**
     * Creates a table index on the given columns.
     * 
     * @param index_name
     *            a String for index name
     * @param unique
     *            whether the index is unique
     * @param long_key
     *            indicates the properties of index
     * @param config_keyword
     *            a keyword for the dbms; DEFAULTS is used when null or empty
     * @param Columnname
     *            the column name(s) of the index
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void createIndex(String index_name, boolean unique, boolean long_key, String config_keyword, String Columnname)
            throws SeException {

        // Sends a single CREATE_INDEX request with the column name string as given, so several
        // columns must already be formatted into that one string.
        SeRequest request = null;
        int rc;
        try {

            // The index name and the column string must both be non-empty.
            if ((index_name == null) || (index_name.length() == 0) || (Columnname == null) || (Columnname.length() == 0))
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            connection.lock();
            // The keyword is stored on the object even if the request later fails.
            if (config_keyword == null || config_keyword.length() == 0)
                this.configKeyword = new String("DEFAULTS");

            else
                this.configKeyword = new String(config_keyword);

            request = connection.getRequest();
            request.begin(request.CREATE_INDEX);

            request.writeString(this.tableName);
            request.writeString(index_name);

            // Both booleans are sent as ints, 1 for true and 0 for false.
            request.writeInt(unique ? 1 : 0);
            request.writeInt(long_key ? 1 : 0);
            request.writeString(Columnname);
            request.writeString(this.configKeyword);
            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
    }

    /**
     * Create one or more indexes for an existing table.
     * 
     * @param idxCount
     *            the number of indexes defined in the next parameter
     * @param tbIndexDef
     *            an array of SeTableIndexDefs instances defining each index to created
     * @param configKeywords
     *            a keyword for the DBMS; DEFAULTS is used when null or empty
     * @exception SeException
     *                if there is an error during this operation.
     * @see SeTableIndexDefs
     */
    public void createIndexes(short idxCount, SeTableIndexDefs[] tbIndexDef, String configKeywords) throws SeException {
        // Validates every definition, then sends all of them in one CREATE_INDEXES request.
        SeRequest request = null;
        int rc;
        try {

            // Only a null array or an idCount of 0 is refused here.
            if (tbIndexDef == null || idxCount == 0)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            connection.lock();

            // Every element of the array is validated, whatever idCount is. The lock is already
            // held at this point.
            for (int i = 0; i < tbIndexDef.length; i++) {
                tbIndexDef[i].validate();
                if (SeException.controlFlag != 0) {
                    break;
                }
            }

            if (configKeywords == null || configKeywords.length() == 0)
                this.configKeyword = new String("DEFAULTS");
            else
                this.configKeyword = new String(configKeywords);

            request = connection.getRequest();
            request.begin(request.CREATE_INDEXES);

            request.writeString(this.tableName);
            // idCount goes out as a short, followed by the whole array of definitions.
            request.writeShort(idxCount);
            request.writeObjects(tbIndexDef);
            request.writeString(this.configKeyword);
            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
    }

    /**
     * Reads the CONFIG_STRING of the given DBTUNE parameter for a keyword. When usedefaults is set and the keyword is
     * DEFAULTS, rows of other keywords are preferred over the DEFAULTS row.
     */
    private String lookupConfigString(String config_keyword, String Parametername, boolean usedefaults) throws SeException {

        // case1 marks an exact keyword lookup and case2 a lookup that also admits DEFAULTS rows.
        int case1 = 1;
        int case2 = 2;
        String ConfigString = null;
        int what_query = 0;

        // Both the keyword and the parameter name must be non-empty.
        if (config_keyword == null || config_keyword.length() == 0 || Parametername == null || Parametername.length() == 0)
            SeExceptionFactory.raise(this.connection, -66, "", -100);

        // single quotes are doubled so the values stay inside their SQL literals
        String keywordLiteral = config_keyword.replace("'", "''");
        String parameterLiteral = Parametername.replace("'", "''");

        // Holds the whole SELECT statement, not just a condition. For example, a keyword such as
        // A'B has already been turned into A''B above.
        StringBuffer whereClause = new StringBuffer();

        // With usedefaults set and the keyword DEFAULTS, the query accepts rows whose KEYWORD is
        // either the keyword or DEFAULTS. Otherwise it accepts only the exact keyword.
        if (usedefaults && config_keyword.equals("DEFAULTS")) {
            what_query = case2;
            whereClause
                    .append("select KEYWORD, CONFIG_STRING from SDE.DBTUNE where SDE.DBTUNE.PARAMETER_NAME = '")
                    .append(parameterLiteral).append("'")
                    .append("   and (SDE.DBTUNE.KEYWORD = '")
                    .append(keywordLiteral)
                    .append("'")
                    .append("    or  SDE.DBTUNE.KEYWORD = '")
                    .append("DEFAULTS")
                    .append("')");
        } else {
            what_query = case1;
            whereClause
                    .append("select KEYWORD, CONFIG_STRING from SDE.DBTUNE where SDE.DBTUNE.PARAMETER_NAME = '")
                    .append(parameterLiteral).append("'")
                    .append("   and SDE.DBTUNE.KEYWORD = '")
                    .append(keywordLiteral)
                    .append("'");
        }
        String query = whereClause.toString();

        // Callers hold the connection lock. It is released while the stream runs and taken again
        // before returning, so the caller's later unlock still pairs with its lock.
        connection.unlock();
        SeStreamCore s = SeStreamCore.acquire(this.connection);
        s.prepareSql(query);
        s.execute();

        // In an exact lookup the first row ends the loop. Otherwise DEFAULTS rows are passed over
        // until another keyword appears or the rows run out. For example, a single row (DEFAULTS,
        // x) still returns x, and no rows returns null.
        SeRow row = s.fetchRow();
        while (row != null) {
            String thiskey = row.getString(0);
            ConfigString = row.getString(1);
            // keep reading only while the row found is the DEFAULTS one
            if (what_query == case1 || !thiskey.equals("DEFAULTS") || what_query != case2) {
                break;
            }
            row = s.fetchRow();
            if (SeException.controlFlag != 0) {
                break;
            }

        }
        // The stream is freed before the lock is taken again.
        s.freeStream();
        connection.lock();
        return ConfigString;

    }

    /**
     * Creates a primary key constraint on the given columns.
     * 
     * @param columnName
     *            - Names of the columns on which to add a primary constraint
     * @param constraint_name
     *            - Name of primary key constraint to create
     * @param configKeywords
     *            - a config keyword for the dbms; DEFAULTS is used when null or empty
     * @exception SeException
     *                if a server side error occurs
     */
    public void createPrimaryConstraint(String[] columnName, String constraint_name, String configKeywords) throws SeException {

        // Builds ALTER TABLE text on the client and runs it through an SeStreamCore instead of a
        // server request.
        String ConfigString = null;
        SeDBMSInfo dbmsinfo = new SeDBMSInfo();

        // The lock is taken before validation and held through the DBMS and keyword lookups.
        connection.lock();
        // Needs at least one column entry and a constraint name of 1 to 192 characters.
        if ((columnName == null) || (columnName.length == 0) || (constraint_name == null) || (constraint_name.length() == 0)
                || (constraint_name.length() >= 193))

            SeExceptionFactory.raise(this.connection, -66, "", -100);

        try {
            String keyword;
            if (configKeywords == null || configKeywords.length() == 0)
                keyword = new String("DEFAULTS");

            else
                keyword = new String(configKeywords);

            // dbmsId decides below both whether a keyword lookup happens and which SQL form is
            // used.
            this.connection.loadDbmsInfo(dbmsinfo);
            int DBMS = dbmsinfo.dbmsId;

            // The B_INDEX_USER lookup happens only when the release number is at least 81000 and
            // dbmsId is 1.
            if (this.connection.getRelease().getRelease() >= 81000 && DBMS == 1) {

                // usedefaults is false, so only a row for the exact keyword is used. When none
                // exists, the plain form of the statement is built.
                ConfigString = lookupConfigString(keyword, "B_INDEX_USER", false);

            }

            // Non-empty names are joined with commas. For example, {"id", "code"} gives "id,code".
            StringBuffer cols = new StringBuffer("");
            for (int i = 0; i < columnName.length; i++) {
                if ((columnName[i] != null) && (columnName[i].length() != 0)) {
                    cols.append(columnName[i]);
                    if (i != (columnName.length - 1))
                        cols.append(",");
                }
                if (SeException.controlFlag != 0) {
                    break;
                }
            }
            String query;
            // dbmsId 2 puts the constraint name after the column list, as in "ALTER TABLE t ADD
            // CONSTRAINT PRIMARY KEY (id,code) CONSTRAINT pk". dbmsId 1 with a config string adds
            // "USING INDEX" and that string.
            if (DBMS == 2) {
                query = new StringBuffer().append("ALTER TABLE ").append(this.qualifiedName).append(" ADD CONSTRAINT PRIMARY KEY (")
                        .append(cols).append(") CONSTRAINT ").append(constraint_name).toString();
            } else if (DBMS == 1 && ConfigString != null && ConfigString.length() != 0) {
                query = new StringBuffer().append("ALTER TABLE ").append(this.qualifiedName).append(" ADD CONSTRAINT ")
                        .append(constraint_name).append(" PRIMARY KEY (")
                        .append(cols).append(") USING INDEX ").append(ConfigString).toString();
            } else {
                query = new StringBuffer().append("ALTER TABLE ").append(this.qualifiedName).append(" ADD CONSTRAINT ")
                        .append(constraint_name).append(" PRIMARY KEY (").append(cols).append(") ").toString();
            }
            // The lock is released before the stream is acquired and executed.
            connection.unlock();
            SeStreamCore s = SeStreamCore.acquire(this.connection);
            s.prepareSql(query);
            s.execute();
            s.freeStream();

        } catch (SeException se) {
            throw se;
        }
    }

    /**
     * Create unique constraint on one ore more columns.
     * 
     * @param columnName
     *            -String array, a list of columns to perform a unique constraint on
     * @param constraint_name
     *            - a String denoting the constraints name.
     * @param configKeywords
     *            - the config keyword used for the constraint; DEFAULTS is used when null or empty
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void createUniqueConstraint(String[] columnName, String constraint_name, String configKeywords) throws SeException {

        // Follows the same steps as createPrimaryConstraint, building UNIQUE in place of PRIMARY
        // KEY.
        String ConfigString = null;
        SeDBMSInfo dbmsinfo = new SeDBMSInfo();

        // The lock is taken before validation. The name limits are the same as for primary key
        // constraints.
        connection.lock();
        if ((columnName == null) || (columnName.length == 0) || (constraint_name == null) || (constraint_name.length() == 0)
                || (constraint_name.length() >= 193))

            SeExceptionFactory.raise(this.connection, -66, "", -100);

        try {

            String keyword;
            if (configKeywords == null || configKeywords.length() == 0)
                keyword = new String("DEFAULTS");

            else
                keyword = new String(configKeywords);

            this.connection.loadDbmsInfo(dbmsinfo);
            int DBMS = dbmsinfo.dbmsId;

            // The keyword lookup has the same conditions as for primary keys: release number at
            // least 81000 and dbmsId 1.
            if (this.connection.getRelease().getRelease() >= 81000 && DBMS == 1) {
                ConfigString = lookupConfigString(keyword, "B_INDEX_USER", false);
            }

            // Non-empty column names are joined with commas, as in createPrimaryConstraint.
            StringBuffer cols = new StringBuffer("");
            for (int i = 0; i < columnName.length; i++) {
                if ((columnName[i] != null) && (columnName[i].length() != 0)) {
                    cols.append(columnName[i]);
                    if (i != (columnName.length - 1))
                        cols.append(",");
                }
                if (SeException.controlFlag != 0) {
                    break;
                }
            }
            String query;
            // For dbmsId 2 and columns {"a", "b"} with name u1, the text is "ALTER TABLE t ADD
            // CONSTRAINT UNIQUE (a,b) CONSTRAINT u1".
            if (DBMS == 2) {

                query = new StringBuffer().append("ALTER TABLE ").append(this.qualifiedName).append(" ADD CONSTRAINT UNIQUE (")
                        .append(cols).append(") CONSTRAINT ").append(constraint_name).toString();
            } else if (DBMS == 1 && ConfigString != null && ConfigString.length() != 0) {
                query = new StringBuffer().append("ALTER TABLE ").append(this.qualifiedName).append(" ADD CONSTRAINT ")
                        .append(constraint_name).append(" UNIQUE (")
                        .append(cols).append(") USING INDEX ").append(ConfigString).toString();
            } else {
                query = new StringBuffer().append("ALTER TABLE ").append(this.qualifiedName).append(" ADD CONSTRAINT ")
                        .append(constraint_name).append(" UNIQUE (").append(cols).append(") ").toString();
            }
            // As in the primary key case, the stream runs with the connection unlocked.
            connection.unlock();
            SeStreamCore s = SeStreamCore.acquire(this.connection);
            s.prepareSql(query);
            s.execute();

            s.freeStream();

        } catch (SeException se) {
            throw se;
        }
    }

    /**
     * Get an array of index definitions.
     * 
     * @return an array of SeTableIndexDefs for this table, or null if there are none
     * @exception SeException
     *                if there is an error during this operation.
     * @see SeTableIndexDefs
     */
    public SeTableIndexDefs[] describeIndexes() throws SeException {
        // Returns null when the server sends no definitions. Each element is read through
        // SeTableIndexDefs.read.
        SeRequest request = null;
        SeTableIndexDefs[] tableIndexDefs = null;
        int rc;
        try {

            // The lock is taken before the table name is checked.
            connection.lock();
            if (this.tableName == null || this.tableName.length() == 0)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            request = connection.getRequest();
            request.begin(request.DESCRIBE_INDEXES);
            request.writeString(this.qualifiedName);
            rc = request.send();
            if (rc == 0) {
                // The nested class object is looked up once by its binary name and then kept in
                // tableIndexDefsClass.
                Vector v = request.readObjects(connection,
                    (tableIndexDefsClass == null) ? (tableIndexDefsClass = classForName("com.esri.sde.sdk.client.SeTable$SeTableIndexDefs")) : tableIndexDefsClass);

                if (v.size() > 0) {
                    tableIndexDefs = new SeTableIndexDefs[v.size()];
                    for (int i = 0; i < v.size(); i++) {
                        tableIndexDefs[i] = (SeTableIndexDefs) v.elementAt(i);

                    }
                }
            } else
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
        return tableIndexDefs;
    }

    /**
     * Get an array of the table's column definitions.
     * 
     * @return an array of SeColumnDefinition for this table
     * @exception SeException
     *                if there is an error during this operation.
     * @see SeColumnDefinition
     */
    public SeColumnDefinition[] describe() throws SeException {
        // Reads the column definitions into columnDefinitions and returns that same array.
        SeRequest request = null;
        String tname = null;
        int rc;
        SeDBMSInfo dbmsinfo = new SeDBMSInfo();
        try {

            connection.lock();
            request = connection.getRequest();
            request.begin(request.DESCRIBE_TABLE);

            // Only connections reporting a major version below 4 may send a name other than
            // qualifiedName.
            if (this.connection.getRelease().getMajor() < 4) {
                // The separators are filled from the connection's padding if they have not been
                // set yet.
                if (this.separatorChars == null) {
                    this.separatorString = this.connection.getPadding();
                    this.separatorChars = new char[3];
                    this.separatorChars[0] = separatorString.charAt(0);
                    this.separatorChars[1] = separatorString.charAt(1);
                    this.separatorChars[2] = separatorString.charAt(2);
                }
                this.connection.loadDbmsInfo(dbmsinfo);

                // For dbmsId 5 or 7 the name is built as owner, second separator, table, so any
                // database part is left out. For example, owner ann and table roads with separator
                // '.' give "ann.roads".
                if (dbmsinfo.dbmsId == 5 || dbmsinfo.dbmsId == 7) {
                    StringBuffer temp = new StringBuffer();
                    temp
                            .append(this.ownerName)
                            .append(this.separatorChars[1])
                            .append(this.tableName);
                    tname = new String(temp);
                } else {
                    tname = this.qualifiedName;
                }
            } else {
                tname = this.qualifiedName;
            }
            request.writeString(tname);

            rc = request.send();
            if (rc == 0) {
                Vector v = request.readObjects(connection,
                    (columnDefinitionClass == null) ? (columnDefinitionClass = classForName("com.esri.sde.sdk.client.SeColumnDefinition")) : columnDefinitionClass);

                // The array is sized from the vector, so a reply with no columns gives an empty
                // array rather than null.
                this.columnDefinitions = new SeColumnDefinition[v.size()];

                for (int i = 0; i < v.size(); i++) {
                    this.columnDefinitions[i] = (SeColumnDefinition) v.elementAt(i);
                    if (SeException.controlFlag != 0) {
                        break;
                    }
                }

            } else
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
        return columnDefinitions;
    }

    /**
     * Get an array of SeRegisteredColumn objects, each representing a registered column of the table.
     * 
     * @return an array of SeRegisteredColumns for this table, or null if there are none
     * @exception SeException
     *                if there is an error during this operation.
     * @see SeRegisteredColumn
     */
    public SeRegisteredColumn[] getColumnList() throws SeException {
        // Like describe, but it needs release 90000 or later and reads SeRegisteredColumn entries.
        SeRequest request = null;
        String tname = null;
        int rc;
        SeRegisteredColumn[] registeredColumnList = null;
        SeDBMSInfo dbmsinfo = new SeDBMSInfo();
        try {

            connection.lock();

            // The release check runs after the lock has been taken.
            if (connection.getRelease().getRelease() < 90000)
                throw new SeException(this.connection, -88, "SE_INVALID_RELEASE");

            request = connection.getRequest();
            request.begin(request.GET_COLUMN_LIST);

            if (this.connection.getRelease().getMajor() < 4) {
                if (this.separatorChars == null) {
                    this.separatorString = this.connection.getPadding();
                    this.separatorChars = new char[3];
                    this.separatorChars[0] = separatorString.charAt(0);
                    this.separatorChars[1] = separatorString.charAt(1);
                    this.separatorChars[2] = separatorString.charAt(2);
                }
                this.connection.loadDbmsInfo(dbmsinfo);

                if (dbmsinfo.dbmsId == 5 || dbmsinfo.dbmsId == 7) {
                    StringBuffer temp = new StringBuffer();
                    temp.append(this.ownerName)
                            .append(this.separatorChars[1])
                            .append(this.tableName);
                    tname = new String(temp);
                } else {
                    tname = this.qualifiedName;
                }
            } else {
                tname = this.qualifiedName;
            }
            request.writeString(tname);

            rc = request.send();
            if (rc == 0) {

                // A count of 0 leaves the result null. Otherwise readRegisteredColumns reads that
                // many entries.
                int numObjs = request.readInt();

                if (numObjs != 0)
                    registeredColumnList = request.readRegisteredColumns(connection, numObjs);

            } else
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
        return registeredColumnList;
    }

    /**
     * Delete the table from the database.
     * 
     * @exception SeException
     *                if there is an error during this operation.
     * @see #create
     */
    public void delete() throws SeException {

        // Sends DELETE_TABLE with a flag of 1; truncate sends the same request with 0.
        SeRequest request = null;
        int rc;
        try {

            // The lock is taken before the table name is checked.
            connection.lock();
            if (this.tableName == null || this.tableName.length() == 0)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            request = connection.getRequest();
            request.begin(request.DELETE_TABLE);

            request.writeString(this.qualifiedName);
            // 1 drops the table, 0 only truncates it
            request.writeInt(1);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);

            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
    }

    /**
     * Drops the constraint with the given name from the table.
     * 
     * @param constraint_name
     *            the name of the constraint to be deleted
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void deleteConstraint(String constraint_name) throws SeException {

        // Runs ALTER TABLE ... DROP CONSTRAINT through a stream. The lock is held only while the
        // name is checked and the text is built.
        connection.lock();
        // The constraint name must be 1 to 192 characters.
        if ((constraint_name == null) || (constraint_name.length() == 0) || (constraint_name.length() >= 193)) {
            SeExceptionFactory.raise(this.connection, -66, "", -100);
        }
        try {

            String query;
            // For example, table ann.roads and constraint pk_roads give "ALTER TABLE ann.roads
            // DROP CONSTRAINT pk_roads".
            query = new StringBuffer()
                    .append("ALTER TABLE ")
                    .append(this.qualifiedName)
                    .append(" DROP CONSTRAINT ").append(constraint_name).toString();

            connection.unlock();
            SeStreamCore s = SeStreamCore.acquire(this.connection);
            s.prepareSql(query);
            s.execute();
            s.freeStream();
        } catch (SeException se) {
            throw se;
        }
    }

    /**
     * Deletes a table index from the table.
     * 
     * @param index_name
     *            the name of the index to be deleted
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void deleteIndex(String index_name) throws SeException {

        SeRequest request = null;
        int rc;
        try {

            // The index name must be non-empty. It is sent after the qualified table name.
            connection.lock();
            if (index_name == null || index_name.length() == 0)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            request = connection.getRequest();
            request.begin(request.DELETE_INDEX);

            request.writeString(this.qualifiedName);
            request.writeString(index_name);
            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);

            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
    }

    /**
     * Deletes all of the data in the table while leaving the table definition intact.
     * 
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void truncate() throws SeException {
        // Uses the same DELETE_TABLE request as delete but with flag 0, so the definition remains.
        SeRequest request = null;
        int rc;
        try {

            connection.lock();
            if (this.tableName == null || this.tableName.length() == 0)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            request = connection.getRequest();
            request.begin(request.DELETE_TABLE);

            request.writeString(this.qualifiedName);
            request.writeInt(0);
            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);

            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
    }

    /**
     * Lock the table.
     * 
     * @param lockType
     *            the type of lock required
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void lock(int lockType) throws SeException {
        SeRequest request = null;
        int rc;
        try {
            // lockType is sent unchecked, so any int value reaches the server.
            connection.lock();
            request = connection.getRequest();
            request.begin(request.LOCK_TABLE);
            request.writeString(this.qualifiedName);
            request.writeInt(lockType);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);

            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
    }

    /**
     * A structure used to return ranges of reserved IDs.
     */
    public static class SeTableIdRange {
        /**
         * First id of the reserved range, as read from the GET_IDS reply.
         */
        private SeObjectId startId;
        /**
         * Number of ids in the range, as sent back by the server, which getIds does not compare
         * with the count requested.
         */
        private int idCount;

        /**
         * Package-private, so only code in this package, such as getIds, creates ranges.
         */
        SeTableIdRange() {
        }

        /**
         * Get method for the startId data member
         * 
         * @return the first reserved ID in the ID range
         */
        public SeObjectId getStartId() {
            return this.startId;
        }

        /**
         * Get method for the idCount data member
         * 
         * @return the number of reserved IDs in the range
         */
        public int getIdCount() {
            return this.idCount;
        }

        /**
         * Modifies the startId data member
         * 
         * @param startId -
         *            the reserved ID to store in the startID data member
         */
        static SeObjectId setStartId(SeTableIdRange tableIdRange, SeObjectId startId) {
            // Static so that getIds can fill the private field. It returns the value that was
            // assigned.
            return tableIdRange.startId = startId;
        }

        /**
         * Modifies the id count data member
         * 
         * @param idCount -
         *            the number of reserved IDs available in the range
         */
        static int setIdCount(SeTableIdRange tableIdRange, int idCount) {
            return tableIdRange.idCount = idCount;
        }
    }

    /**
     * Reserves a range of unused IDs in the table.
     * 
     * @param idCount
     *            the number of IDs needed for the operation.
     * @return a SeTableIdRange instance containing the first ID and the number of IDs allocated
     * @exception SeException
     *                if there is an error during this operation.
     * @see #returnIds
     */
    public SeTableIdRange getIds(int idCount) throws SeException {
        // Returns null only if the request fails, in which case the return code has already been
        // passed to SeExceptionFactory.
        SeRequest request = null;
        int rc;
        SeTableIdRange result = null;
        try {
            connection.lock();
            // Only a count of 0 is refused; negative counts are sent as they are.
            if (idCount == 0)
                SeExceptionFactory.raise(this.connection, -66, "", -100);
            request = connection.getRequest();
            request.begin(request.GET_IDS);

            request.writeString(this.qualifiedName);
            request.writeInt(idCount);
            rc = request.send();
            if (rc == 0) {
                result = new SeTableIdRange();
                // The reply holds the start id and then the count, both as ints, so these reads
                // must stay in this order.
                SeTableIdRange.setStartId(result, new SeObjectId(request.readInt()));
                SeTableIdRange.setIdCount(result, request.readInt());
            } else
                SeExceptionFactory.raise(this.connection, rc, "", 1);

            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
        return result;
    }

    /**
     * Returns a range of reserved IDs that were not used.
     * 
     * @param startId
     *            the first of the returned IDs
     * @param idCount
     *            the number of returned IDs
     * @exception SeException
     *                if there is an error during this operation.
     * @see SeTableIdRange
     * @see #getIds
     */
    public void returnIds(SeObjectId startId, int idCount) throws SeException {
        // Sends the start id as an int and the count, mirroring the range that getIds returned.
        SeRequest request = null;
        int rc;

        try {
            connection.lock();
            // A count of 0 or a start id of 0 or less is refused. A null startId throws
            // NullPointerException, which the IOException handler does not catch.
            if (idCount == 0 || startId.intValue() <= 0)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            request = connection.getRequest();
            request.begin(request.RETURN_IDS);
            request.writeString(this.qualifiedName);
            request.writeInt(startId.intValue());
            request.writeInt(idCount);
            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
    }

    /**
     * Get an array of SeTableLock objects, containing the lock type and lock owner of each lock on the table.
     * 
     * @return an array of SeTableLocks for this table, or null if there are none
     * @exception SeException
     *                if there is an error during this operation.
     * @see SeTableLock
     */
    public SeTableLock[] getLocks() throws SeException {

        // Returns null when the reply reports no locks.
        SeRequest request = null;
        int rc;
        SeTableLock[] tablelocks = null;
        
        try {

            connection.lock();
            request = connection.getRequest();
            request.begin(request.GET_TABLE_LOCKS);
            request.writeString(this.qualifiedName);

            rc = request.send();
            if (rc == 0) {
                // The leading count is used only as a greater-than-zero test; the array size comes
                // from the number of objects read.
                if (request.readInt() > 0) {
                    // Each element is read through SeTableLock.read, which takes the owner and
                    // then the lock type.
                    Vector v = request
                            .readObjects(connection,
                                (tableLockClass == null) ? (tableLockClass = classForName("com.esri.sde.sdk.client.SeTable$SeTableLock")) : tableLockClass);
                    tablelocks = new SeTableLock[v.size()];
                    for (int i = 0; i < v.size(); i++) {
                        tablelocks[i] = (SeTableLock) v.elementAt(i);
                    }
                }
            } else
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
        return tablelocks;
    }

    /**
     * Free a table lock obtained using the lock() method.
     * 
     * @exception SeException
     *                if there is an error during this operation.
     * @see #lock
     */
    public void freeLock() throws SeException {
        SeRequest request = null;
        int rc;
        try {

            connection.lock();

            request = connection.getRequest();
            request.begin(request.FREE_LOCK);

            request.writeString(this.qualifiedName);
            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);

            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
    }

    /**
     * Places locks on the listed rows for the given session.
     * 
     * @param idCount
     *            the number of entries in idRanges.
     * @param idRanges
     *            the ids to lock
     * @param sessionId
     *            the id of the session holding the locks.
     * @exception SeException
     *                if the ids cannot be locked; the message names the id reported by the server.
     * @see #removeRowLocks
     * @see #getRowLocks
     */
    public void addRowLocks(int idCount, SeObjectId[] idRanges, SeObjectId sessionId) throws SeException {
        // The id array's length must equal idCount exactly, and the session id is sent after the
        // ids.
        SeRequest request = null;
        int rc;
        try {
            connection.lock();
            // For example, idCount 3 with an array of length 4 is refused with -66.
            if (idCount < 1 || idRanges == null || (idRanges.length != idCount) || sessionId == null)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            request = connection.getRequest();
            request.begin(request.ADD_ROW_LOCKS);
            request.writeString(this.qualifiedName);
            request.writeInt(idCount);
            request.writeObjects(idRanges);
            request.writeObject(sessionId);

            rc = request.send();
            if (rc != 0) {
                // On failure the reply carries an object id, which is read and used as the
                // exception message.
                SeObjectId id = new SeObjectId(0L);
                // the id sent back by the server becomes the exception message
                request.readObject(id);
                String msg = new String(id.toString());
                SeExceptionFactory.raise(this.connection, rc, msg, 1);
            }
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
    }

    /**
     * Removes locks on the listed rows for the given session.
     * 
     * @param idCount
     *            the number of entries in idRanges.
     * @param idRanges
     *            the ids to unlock
     * @param sessionId
     *            the id of the session holding the locks.
     * @exception SeException
     *                if the locks cannot be removed; the message names the id reported by the server.
     * @see #addRowLocks
     * @see #getRowLocks
     */
    public void removeRowLocks(int idCount, SeObjectId[] idRanges, SeObjectId sessionId) throws SeException {
        // Same argument rules and failure handling as addRowLocks, using REMOVE_ROW_LOCKS.
        SeRequest request = null;
        int rc;
        try {
            connection.lock();
            // The id array's length must equal idCount, and sessionId must not be null.
            if (idCount < 1 || idRanges == null || (idRanges.length != idCount) || sessionId == null)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            request = connection.getRequest();
            request.begin(request.REMOVE_ROW_LOCKS);
            request.writeString(this.qualifiedName);
            request.writeInt(idCount);
            request.writeObjects(idRanges);
            request.writeObject(sessionId);

            rc = request.send();
            if (rc != 0) {
                SeObjectId id = new SeObjectId(0L);
                // the id sent back by the server becomes the exception message
                request.readObject(id);
                String msg = new String(id.toString());
                SeExceptionFactory.raise(this.connection, rc, msg, 1);
            }
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
    }

    /**
     * Container object for row lock information.
     */
    public static class SeTableRowLockInfo {

        /**
         * Ids of the locked rows. The array is sized from the objects read, not from lockCount.
         */
        private SeObjectId[] rowIds;
        /**
         * Lock count as read from the reply. It sizes userNames in getRowLocks.
         */
        private int lockCount;
        /**
         * getRowLocks reads one name per lock; getRowLocksByUser stores only the queried user.
         */
        private String[] userNames;

        SeTableRowLockInfo() {
        }

        /**
         * Get method for the userNames data member.
         * 
         * @return the userNames data member
         */
        public String[] getUserNames() {
            return this.userNames;
        }

        /**
         * Get method for the rowIds data member
         * 
         * @return the rowIds data member
         */
        public SeObjectId[] getRowIds() {
            return this.rowIds;
        }

        /**
         * Get method for the lockCount data member
         * 
         * @return the lockCount data member
         */
        public int getNumLocks() {
            return this.lockCount;
        }

        /**
         * Package-level static accessors let getRowLocks and getRowLocksByUser fill the private
         * fields; each setter returns the value it stored.
         */
        static SeObjectId[] setRowIds(SeTableRowLockInfo info, SeObjectId[] rowIds) {
            return (info.rowIds = rowIds);
        }

        static SeObjectId[] rowIds(SeTableRowLockInfo info) {
            return info.rowIds;
        }

        static int setLockCount(SeTableRowLockInfo info, int lockCount) {
            return (info.lockCount = lockCount);
        }

        static int lockCount(SeTableRowLockInfo info) {
            return info.lockCount;
        }

        static String[] setUserNames(SeTableRowLockInfo info, String[] userNames) {
            return (info.userNames = userNames);
        }

        static String[] userNames(SeTableRowLockInfo info) {
            return info.userNames;
        }
    }

    /**
     * Gets all locked row IDs of the table together with the lock owners.
     * 
     * @return a SeTableRowLockInfo instance, or null if there are no locks
     * @exception SeException
     *                if there is an error during this operation.
     * @see SeTableRowLockInfo
     */
    public SeTableRowLockInfo getRowLocks() throws SeException {
        // Returns null when the reply reports no locked rows.
        SeRequest request = null;
        int rc;
        SeTableRowLockInfo result = null;
        int numLocks = 0;
        Vector l = null;

        try {
            connection.lock();
            request = connection.getRequest();
            request.begin(request.GET_LOCKED_ROWS);
            request.writeString(this.qualifiedName);
            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            // The reply holds a count, then the row ids, then lockCount user names, in that order.
            numLocks = request.readInt();
            if (numLocks > 0) {
                result = new SeTableRowLockInfo();
                SeTableRowLockInfo.setLockCount(result, numLocks);
                l = new Vector(SeTableRowLockInfo.lockCount(result));
                // The Vector built on the previous line is replaced by the one readObjects
                // returns.
                l = request.readObjects(connection, (objectIdClass == null) ? (objectIdClass = classForName("com.esri.sde.sdk.client.SeObjectId")) : objectIdClass);
                SeTableRowLockInfo.setRowIds(result, new SeObjectId[l.size()]);
                for (int i = 0; i < l.size(); i++) {
                    SeTableRowLockInfo.rowIds(result)[i] = (SeObjectId) l.elementAt(i);
                    if (SeException.controlFlag != 0) {
                        break;
                    }
                }

                // One name is read for each lock. For example, three locks read three names after
                // the ids.
                SeTableRowLockInfo.setUserNames(result, new String[SeTableRowLockInfo.lockCount(result)]);
                for (int i = 0; i < SeTableRowLockInfo.lockCount(result); i++) {
                    String temp = request.readString();
                    SeTableRowLockInfo.userNames(result)[i] = temp;
                    if (SeException.controlFlag != 0) {
                        break;
                    }
                }
            }
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
        return result;
    }

    /**
     * Gets all row IDs of the table locked by the specified user.
     * 
     * @param userName
     *            the user for who the IDs are to be queried
     * @return a SeTableRowLockInfo instance, or null if there are no locks
     * @exception SeException
     *                if there is an error during this operation.
     * @see SeTableRowLockInfo
     */
    public SeTableRowLockInfo getRowLocksByUser(String userName) throws SeException {
        // Same reply layout as getRowLocks except that no user names follow the ids.
        SeRequest request = null;
        int rc;
        SeTableRowLockInfo result = null;
        int numLocks = 0;
        Vector l = null;
        try {
            connection.lock();
            // The lock is taken before the user name is checked.
            if (userName == null || userName.length() == 0)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            request = connection.getRequest();
            request.begin(request.GET_LOCKED_ROWS_BY_USER);
            request.writeString(this.qualifiedName);
            request.writeString(userName);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            numLocks = request.readInt();

            if (numLocks > 0) {
                result = new SeTableRowLockInfo();
                SeTableRowLockInfo.setLockCount(result, numLocks);

                l = new Vector(SeTableRowLockInfo.lockCount(result));
                l = request.readObjects(connection, (objectIdClass == null) ? (objectIdClass = classForName("com.esri.sde.sdk.client.SeObjectId")) : objectIdClass);
                SeTableRowLockInfo.setRowIds(result, new SeObjectId[l.size()]);
                for (int i = 0; i < l.size(); i++) {
                    SeTableRowLockInfo.rowIds(result)[i] = (SeObjectId) l.elementAt(i);
                    if (SeException.controlFlag != 0) {
                        break;
                    }
                }
                // The result holds a single name, the queried user, however many rows are locked.
                SeTableRowLockInfo.setUserNames(result, new String[1]);

                SeTableRowLockInfo.userNames(result)[0] = new String(userName);
            }
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
        return result;
    }

    /**
     * Creates a view over the given columns and tables.
     * 
     * @param viewName
     *            the name of the view to be created
     * @param wcColumns
     *            the columns of the view (at most 256)
     * @param wcTables
     *            the tables the view reads from (at most 256)
     * @param sqlConstruct
     *            a SeSqlConstruct instance for the query of the view
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void createView(String viewName, String[] wcColumns, String[] wcTables, SeSqlConstruct sqlConstruct) throws SeException {
        // The view name is sent as given, and this table's own name is not part of the request.
        SeRequest request = null;
        int rc;
        int tableCount, columnCount;

        // The lock is taken before any argument is checked.
        connection.lock();
        // Both lists must hold 1 to 256 entries, and each entry must be non-empty. The SQL
        // construct must not be null.
        if (viewName == null || viewName.length() == 0 || wcColumns == null || wcColumns.length == 0 || wcColumns.length > 256
                || wcTables == null || wcTables.length == 0 || wcTables.length > 256 || sqlConstruct == null) {
            SeExceptionFactory.raise(this.connection, -66, "", -100);
        }

        tableCount = wcTables.length;
        columnCount = wcColumns.length;

        for (int i = 0; i < tableCount; i++) {
            if (wcTables[i] == null || wcTables[i].length() == 0) {
                SeExceptionFactory.raise(this.connection, -66, "", -100);
            }
            if (SeException.controlFlag != 0) {
                break;
            }
        }

        for (int i = 0; i < columnCount; i++) {
            if (wcColumns[i] == null || wcColumns[i].length() == 0) {
                SeExceptionFactory.raise(this.connection, -66, "", -100);
            }
            if (SeException.controlFlag != 0) {
                break;
            }
        }

        try {
            request = connection.getRequest();
            request.begin(request.CREATE_VIEW);
            request.writeString(viewName);

            // Both counts are written before either list, then the columns, the tables and the SQL
            // construct in that order.
            request.writeInt(columnCount);

            request.writeInt(tableCount);
            for (int i = 0; i < columnCount; i++) {
                request.writeString(wcColumns[i]);
                if (SeException.controlFlag != 0) {
                    break;
                }
            }
            for (int i = 0; i < tableCount; i++) {
                request.writeString(wcTables[i]);
                if (SeException.controlFlag != 0) {
                    break;
                }
            }

            request.writeObject(sqlConstruct);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
    }

    /**
     * Creates a multiversioned view on the table.
     * 
     * @param viewname
     *            the name of the view you wish to create
     * @exception SeException
     *                if there is an error during this operation.
     * @see #deleteMultiVersionView
     */
    public void createMultiVersionView(String viewname) throws SeException {

        // Sends the table's qualified name and the trimmed view name with CREATE_SIMPLE_VIEW.
        SeRequest request = null;
        int rc;
        String buffer;

        connection.lock();
        // The length limit of 160 applies before trimming.
        if ((viewname == null) || (viewname.length() == 0) || (viewname.length() > 160))
            SeExceptionFactory.raise(this.connection, -66, "", -100);

        // For example, "  v1 " is sent as "v1", while a name of only blanks trims to "" and is
        // refused.
        buffer = viewname.trim();
        if (buffer.length() == 0)
            SeExceptionFactory.raise(this.connection, -66, "", -100);

        try {

            request = connection.getRequest();
            request.begin(request.CREATE_SIMPLE_VIEW);
            request.writeString(this.qualifiedName);

            request.writeString(buffer);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
    }

    /**
     * Deletes the multiversioned view of the table previously created using the createMultiVersionView() method.
     * 
     * @exception SeException
     *                if there is an error during this operation.
     * @see #createMultiVersionView
     */
    public void deleteMultiVersionView() throws SeException {

        SeRequest request = null;
        int rc;
        try {
            // Only the table's qualified name is sent; the server works out which view to drop
            // from it.
            connection.lock();
            request = connection.getRequest();
            request.begin(request.DROP_SIMPLE_VIEW);
            request.writeString(this.qualifiedName);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
    }

    /**
     * Renames the table.
     * 
     * @param newName
     *            the new name to be applied to the table.
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void rename(String newName) throws SeException {
        SeRequest request = null;
        int rc;
        try {
            // The new name is checked before the lock is taken.
            if (newName == null || newName.length() == 0)
                SeExceptionFactory.raise(this.connection, -66, "", -100);

            connection.lock();
            request = connection.getRequest();
            request.begin(request.RENAME_TABLE);

            // The request carries the current unqualified tableName and the new name as given.
            request.writeString(this.tableName);
            request.writeString(newName);
            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            else {
                // Only after success is the trimmed new name stored and split again. Owner and
                // database keep their old values when the new name has no owner separator.
                this.qualifiedName = newName.trim();
                parseQualifiedName(connection);
            }
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
    }

    /**
     * Updates the DBMS statistics for the table.
     * 
     * @param aOwner
     *            required when any of the SE_UPDATE_*_TABLE_STATS flags is set
     * @param schemaString
     *            an additional string for the server; null is sent as an empty string
     * @param statsOpts
     *            bitmask of SE_UPDATE_*_TABLE_STATS flags
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void updateDBMSStats(String aOwner, String schemaString, int statsOpts) throws SeException {
        SeRequest request = null;
        int rc;
        // The lock is taken before validation.
        connection.lock();
        // A negative statsOpts is refused. If any flag in 246 is set, an owner is required: 16
        // needs an owner, but 1 does not, because 1 & 246 is 0.
        if (statsOpts < 0 || ((statsOpts & SE_UPDATE_ALL_TABLE_STATS) != 0 && (aOwner == null || aOwner.length() == 0)))
            SeExceptionFactory.raise(this.connection, -66, "", -100);

        // A null schema string is sent as an empty string.
        if (schemaString == null)
            schemaString = new String("");
        try {

            // flags adjusted for older releases; the request below still sends statsOpts as given
            int okFlags = statsOpts;
            if (okFlags == SE_UPDATE_ALL_TABLE_STATS) {
                if (this.connection.getRelease().getRelease() < 90000)
                    okFlags &= ~SE_UPDATE_XML_TABLE_STATS;

                if (this.connection.getRelease().getRelease() < 81200)
                    okFlags |= 8;

                if (this.connection.getRelease().getRelease() < 81000)
                    okFlags &= ~SE_UPDATE_RASTER_TABLE_STATS;

            }

            // The request carries the qualified name, the owner, the schema string and statsOpts
            // in that order.
            request = connection.getRequest();
            request.begin(request.UPDATE_DBMS_STATS);
            request.writeString(this.qualifiedName);
            request.writeString(aOwner);
            request.writeString(schemaString);
            request.writeInt(statsOpts);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
    }

    /**
     * Grants access on the table to a user.
     * 
     * @param accessFlags
     *            a bitmask of the privileges to grant
     * @param autoGrant
     *            sent to the server as 1 or 0
     * @param targetUser
     *            the user to be given the rights (at most 31 characters)
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void grantAccess(int accessFlags, boolean autoGrant, String targetUser) throws SeException {
        SeRequest request = null;
        int rc;
        try {

            // The lock is taken before the arguments are checked.
            connection.lock();
            // The target user must be 1 to 31 characters and accessFlags must not be negative.
            if ((targetUser == null) || (targetUser.length() == 0) || (accessFlags < 0) || (targetUser.length() > 31)) {
                SeExceptionFactory.raise(this.connection, -66, "", -100);
            }

            request = connection.getRequest();
            request.begin(request.GRANT_ACCESS);
            request.writeString(this.qualifiedName);
            request.writeInt(accessFlags);

            // autoGrant is sent as a short 1 or 0, between the flags and the user name.
            request.writeShort((short) (autoGrant ? 1 : 0));
            request.writeString(targetUser);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);

            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
    }

    /**
     * Revokes access on the table from a user.
     * 
     * @param accessFlags
     *            a bitmask of the privileges to revoke
     * @param targetUser
     *            the user whose rights are revoked (at most 31 characters)
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void revokeAccess(int accessFlags, String targetUser) throws SeException {
        SeRequest request = null;
        int rc;
        try {

            connection.lock();
            // Same limits as grantAccess. No auto-grant value is sent.
            if ((targetUser == null) || (targetUser.length() == 0) || (accessFlags < 0) || (targetUser.length() > 31)) {
                SeExceptionFactory.raise(this.connection, -66, "", -100);
            }
            request = connection.getRequest();
            request.begin(request.REVOKE_ACCESS);
            request.writeString(this.qualifiedName);
            request.writeInt(accessFlags);

            request.writeString(targetUser);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
    }

    /**
     * Returns the permissions of the current user on the table as a bitmask.
     * 
     * @return int that represents the user's permission(s)
     * @exception SeException
     *                if there is an error during this operation.
     */
    public int getPermissions() throws SeException {
        SeRequest request = null;
        int rc;
        int perm = 0;
        try {

            // Returns the int read from the reply, or 0 if the request did not succeed.
            connection.lock();
            request = connection.getRequest();
            request.begin(request.GET_PERMISSIONS);
            request.writeString(this.qualifiedName);

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            else
                perm = request.readInt();
            connection.unlock();
        } catch (IOException io) {
            SeExceptionFactory.raise(this.connection, -10, "", -100);
        }
        return perm;
    }

    /**
     * Builds the qualified name from its parts, or splits the qualified name into database, owner and table name, using the
     * separator characters and flags of the connection.
     */
    private void parseQualifiedName(SeConnection connection) throws SeException {

        // The flags and padding are read from the connection on every call, including the one
        // rename makes.
        this.connectionFlags = connection.getFlags();
        this.separatorString = connection.getPadding();
        this.separatorChars = new char[3];

        this.separatorChars[0] = separatorString.charAt(0);
        this.separatorChars[1] = separatorString.charAt(1);
        this.separatorChars[2] = separatorString.charAt(2);

        // The build branch is taken only from the four-argument constructor, which leaves
        // qualifiedName null.
        if (this.qualifiedName == null) {
            StringBuffer temp = new StringBuffer();

            // The database part is written only when owner and database are both present and
            // connection flag 2 is set.
            if (this.tableName != null && this.ownerName != null && this.databaseName != null) {
                // flag 2: the database part is used
                if ((this.connectionFlags & 2) != 0) {
                    // An empty database name is left out even when the flag is set.
                    if (this.databaseName.compareTo("") != 0)
                        if (this.ownerName != null && this.databaseName != null)
                            temp.append(this.databaseName).append(this.separatorChars[0]);
                }
            }
            // flag 4: the owner part is used
            if (this.tableName != null && this.ownerName != null) {
                // The owner part is written only with connection flag 4. For example, flags 6 and
                // parts gis, ann, roads with separator '.' give "gis.ann.roads".
                if ((this.connectionFlags & 4) != 0)
                    temp.append(this.ownerName).append(this.separatorChars[1]);
            }

            if (this.tableName != null)
                temp.append(this.tableName);

            this.qualifiedName = new String(temp);

        } else {
            if (this.separatorChars[1] == ' ')
                if ((this.connectionFlags & 4) == 0)
                    this.tableName = new String(this.qualifiedName);

            // The last owner separator splits the table from everything before it, so the table
            // part never contains that separator.
            int iPreviousOwnerOffset = this.qualifiedName.lastIndexOf(this.separatorChars[1]);

            if (iPreviousOwnerOffset == -1) {

                // With no owner separator the whole name is the table name, and owner and database
                // are left as they were.
                this.tableName = new String(this.qualifiedName);

            } else {

                this.tableName = this.qualifiedName.substring(iPreviousOwnerOffset + 1);

                String TempName = this.qualifiedName.substring(0, iPreviousOwnerOffset);

                // A blank database separator means the prefix is taken as the owner alone.
                if (this.separatorChars[0] != ' ') {

                    // The first database separator in the prefix splits database from owner.
                    int iPreviousDatabaseOffset = TempName.indexOf(this.separatorChars[0]);

                    if (iPreviousDatabaseOffset != -1) {
                        // For example, "gis.ann.roads" with '.' as both separators gives table
                        // roads, prefix "gis.ann", database gis and owner ann.
                        this.ownerName = TempName.substring(iPreviousDatabaseOffset + 1, iPreviousOwnerOffset);
                        this.databaseName = TempName.substring(0, iPreviousDatabaseOffset);
                    } else {
                        // no database specified
                        this.ownerName = new String(TempName);
                    }

                } else {
                    // no database separator
                    this.ownerName = this.qualifiedName.substring(0, iPreviousOwnerOffset);
                }
            }

            // Parts longer than 160 (table) or 32 (owner, database) characters are refused after
            // splitting.
            if (this.tableName != null && this.tableName.length() > 160 || this.ownerName != null
                    && this.ownerName.length() > 32 || this.databaseName != null
                    && this.databaseName.length() > 32)
                SeExceptionFactory.raise(connection, -66, "", -100);

        }
    }

    /**
     * Get the table's unqualified table name.
     * 
     * @return a String denoting the table name
     */
    public String getName() {
        // Returns a new String each time, so callers never share the field.
        return new String(this.tableName);
    }

    /**
     * Get the table's database name.
     * 
     * @return a String denoting the database name (null if not specified)
     */
    public String getDatabase() {
        return this.databaseName == null ? null : new String(this.databaseName);
    }

    /**
     * Get the table's owner.
     * 
     * @return a String denoting the owner (null if not specified)
     */
    public String getOwner() {
        return this.ownerName == null ? null : new String(this.ownerName);
    }

    /**
     * Get the table's qualified name.
     * 
     * @return a String denoting the fully qualified table name
     */
    public String getQualifiedName() {
        return new String(this.qualifiedName);
    }

    /**
     * Only the unqualified table name is read or written; the other parts are not part of this
     * layout.
     */
    void read(SeDataInput input, int serverRelease) throws IOException {
        this.tableName = input.readString();
    }

    void write(SeDataOutput output, int serverRelease) throws IOException {
        output.writeString(this.tableName);
    }

    /**
     * Fetches the ids of the locators registered to this table; returns null when the server answers -272.
     */
    protected SeObjectId[] fetchLocatorIds() throws SeException {
        // Returns null when the server answers -272, and otherwise one id per entry in the reply.
        SeObjectId[] id = null;
        int numIds;
        try {
            connection.lock();
            SeRequest request = connection.getRequest();
            request.begin(request.GET_LOCATOR_IDS);
            request.writeString(this.tableName);

            int rc = request.send();
            // The early return skips the unlock further down, so the lock is released here first.
            if (rc == -272) {
                connection.unlock();
                return null;
            } else if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            numIds = request.readInt();
            // The array is sized from the count read. A vector with fewer entries makes get throw,
            // which the generic catch reports as -10.
            id = new SeObjectId[numIds];
            // The SeObjectId class object is looked up once and then kept in objectIdClass, which
            // the row lock methods share.
            Vector v = request.readObjects(connection, (objectIdClass == null) ? (objectIdClass = classForName("com.esri.sde.sdk.client.SeObjectId")) : objectIdClass);
            for (int i = 0; i < numIds; i++) {
                id[i] = (SeObjectId) v.get(i);
                if (SeException.controlFlag != 0) {
                    break;
                }
            }
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
        return id;
    }

    /**
     * Get the locators registered to this table.
     * 
     * @return array of locators, or null if there are none
     * @exception SeException
     *                if there is an error during this operation.
     */
    public SeLocator[] getLocators() throws SeException {
        // Null from fetchLocatorIds is passed on unchanged.
        SeObjectId[] id = fetchLocatorIds();
        if (id == null)
            return null;
        SeLocator[] locator = new SeLocator[id.length];
        for (int i = 0; i < id.length; i++) {
            // Each id is wrapped in a new SeLocator on the same connection.
            locator[i] = new SeLocator(this.connection, id[i]);
            if (SeException.controlFlag != 0) {
                break;
            }
        }
        return locator;
    }

    /**
     * Register a locator to this table.
     * 
     * @param locator
     *            the locator to register.
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void addLocator(SeLocator locator) throws SeException {
        // The locator is sent in a one-element array after the unqualified table name.
        SeRequest request = null;
        int rc;
        try {
            connection.lock();
            request = connection.getRequest();
            request.begin(request.ADD_LOCATOR);

            request.writeString(this.tableName);
            request.writeObjects(new SeBaseObject[] { locator });

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
    }

    /**
     * Removes the registration of the named locator from this table.
     * 
     * @param physicalName
     *            the name of the locator.
     * @exception SeException
     *                if there is an error during this operation.
     */
    public void deleteLocator(String physicalName) throws SeException {
        SeRequest request = null;
        int rc;
        try {
            // The locator is built from its name before the connection lock is taken, and only its
            // id is sent.
            SeLocator loc = new SeLocator(connection, physicalName);
            connection.lock();
            request = connection.getRequest();
            request.begin(request.DELETE_LOCATOR);

            request.writeString(this.tableName);
            request.writeObject(loc.getId());

            rc = request.send();
            if (rc != 0)
                SeExceptionFactory.raise(this.connection, rc, "", 1);
            connection.unlock();
        } catch (SeException se) {
            throw se;
        } catch (Exception ex) {
            SeExceptionFactory.raise(this.connection, -10, ex.getMessage(), -100);
        }
    }

    /**
     * Runs the locator against this table. Empty InTable and OutTable properties of the locator are set to this table's name.
     * 
     * @param id
     *            the locator to use; if null, the single locator registered to this table is used.
     * @param viewName
     *            the name of the view passed to the locator.
     * @exception SeException
     *                if there is an error during this operation, or if id is null and the table has not exactly one
     *                locator.
     */
    public void rematch(SeLocator id, String viewName) throws SeException {

        // With no locator given, exactly one must be registered; zero or several raise -272.
        if (id == null) {
            SeLocator[] locs = getLocators();
            if (locs == null || locs.length != 1)
                SeExceptionFactory.throwException(connection.getLocale(), -272, "");
            id = locs[0];
        }

        String tempstring = null;

        // Only empty InTable and OutTable values are replaced, using the unqualified name from
        // getName.
        tempstring = id.getSingleProperty("InTable");
        if (tempstring.length() == 0)
            id.setSingleProperty("InTable", this.getName());
        tempstring = id.getSingleProperty("OutTable");
        if (tempstring.length() == 0)
            id.setSingleProperty("OutTable", this.getName());
        // The locator then runs against the unqualified table name and the given view name.
        id.locateTable(this.getName(), viewName);

    }

    /**
     * Turns a missing class into NoClassDefFoundError, so callers do not have to handle a checked
     * exception.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Class objects cached for readObjects, filled on first use by each caller's conditional and
     * shared by all instances.
     */
    static Class metaDataClass, tableIndexDefsClass, columnDefinitionClass, tableLockClass, objectIdClass;

    /**
     * A lock on a table, as returned by {@link com.esri.sde.sdk.client.SeTable#getLocks()}.
     */
    public static class SeTableLock extends SeBaseObject {

        /**
         * Lock type as read from the reply; this class does not interpret it.
         */
        private int lockType;
        private String owner;

        /**
         * Package-private, so instances come from readObjects in getLocks.
         */
        SeTableLock() {
        }

        /**
         * Get method for the SeTableLock.owner data member.
         * 
         * @return String owner
         */
        public String getOwner() {
            // Returns a copy of the owner name read from the reply.
            return new String(this.owner);
        }

        /**
         * Get method for the SeTableLock.lockType data member.
         * 
         * @return int lockType
         */
        public int getLockType() {
            return this.lockType;
        }

        /**
         * Reads the owner name and then the lock type; write uses the same order.
         */
        void read(SeDataInput input, int serverRelease) throws IOException {
            this.owner = input.readString();
            this.lockType = input.readInt();
        }

        void write(SeDataOutput output, int serverRelease) throws IOException {
            output.writeString(this.owner);
            output.writeInt(this.lockType);
        }

    }

    /**
     * Statistics of a column: minimum, maximum, average, standard deviation, count and distinct values.
     */
    public static class SeTableStats {

        /**
         * Statistic values held in private fields; only package-level setters can change them.
         */
        private double min;
        private double max;
        private double average;
        private double stdDev;
        private int count;
        private int numDistinct;
        private int distinctType;
        private int[] distinctValueFrequencies;
        private Vector distinctValues;

        public final static int SE_MIN_STATS = 1;
        public final static int SE_AVERAGE_STATS = 2;
        public final static int SE_MAX_STATS = 4;
        public final static int SE_STD_DEV_STATS = 8;
        public final static int SE_COUNT_STATS = 16;
        public final static int SE_DISTINCT_STATS = 32;
        /**
         * Combines every flag except SE_DISTINCT_STATS: 1 | 4 | 8 | 2 | 16 = 31.
         */
        public final static int SE_BASIC_STATS = (SE_MIN_STATS | SE_MAX_STATS | SE_STD_DEV_STATS | SE_AVERAGE_STATS | SE_COUNT_STATS);
        /**
         * Adds SE_DISTINCT_STATS to the basic set: 31 | 32 = 63.
         */
        public final static int SE_ALL_STATS = (SE_BASIC_STATS | SE_DISTINCT_STATS);

        /**
         * Package-private, so only code in this package creates statistics objects.
         */
        SeTableStats() {
        }

        /**
         * Get method for the SeTableStats data member.
         * 
         * @return double min
         */
        public double getMin() {
            return this.min;
        }

        /**
         * Set method for the SeTableStats data member.
         * 
         * @param min
         *            the minimum
         */
        void setMin(double min) {
            this.min = min;
        }

        /**
         * Get method for the SeTableStats data member.
         * 
         * @return double max
         */
        public double getMax() {
            return this.max;
        }

        /**
         * Set method for the SeTableStats data member.
         * 
         * @param max
         *            the maximum
         */
        void setMax(double max) {
            this.max = max;
        }

        /**
         * Get method for the SeTableStats data member.
         * 
         * @return double average
         */
        public double getAverage() {
            return this.average;
        }

        /**
         * Set method for the SeTableStats data member.
         * 
         * @param average
         *            the average
         */
        void setAverage(double average) {
            this.average = average;
        }

        /**
         * Get method for the SeTableStats data member.
         * 
         * @return double stdDev
         */
        public double getStdDev() {
            return this.stdDev;
        }

        /**
         * Set method for the SeTableStats data member.
         * 
         * @param standardDeviation
         *            the standard deviation
         */
        void setStdDev(double standardDeviation) {
            this.stdDev = standardDeviation;
        }

        /**
         * Get method for the SeTableStats data member.
         * 
         * @return int count
         */
        public int getCount() {
            return this.count;
        }

        /**
         * Set method for the SeTableStats data member.
         * 
         * @param count
         *            the count
         */
        void setCount(int count) {
            this.count = count;
        }

        /**
         * Get method for the SeTableStats data member.
         * 
         * @return int numDistinct
         */
        public int getNumDistinct() {
            return this.numDistinct;
        }

        /**
         * Set method for the SeTableStats data member.
         * 
         * @param numDistinct
         *            int
         */
        void setNumDistinct(int numDistinct) {
            this.numDistinct = numDistinct;
        }

        /**
         * Get method for the SeTableStats data member.
         * 
         * @return int distinctType
         */
        public int getDistinctType() {
            return this.distinctType;
        }

        /**
         * Set method for the SeTableStats data member.
         * 
         * @param type
         *            int
         */
        void setDistinctType(int type) {
            this.distinctType = type;
        }

        /**
         * Get method for the SeTableStats data member.
         * 
         * @return a copy of distinctValueFrequencies
         */
        public int[] getDistinctValueFrequencies() throws CloneNotSupportedException {
            // Returns a clone, so changing the returned array leaves the stored frequencies
            // unchanged.
            return (int[]) this.distinctValueFrequencies.clone();
        }

        /**
         * Set method for the SeTableStats data member; the array is copied.
         * 
         * @param distinctValueFrequencies
         *            int[]
         */
        void setDistinctValueFrequencies(int[] distinctValueFrequencies) {
            try {
                // Any throwable from the clone is passed on through rethrowUnchecked rather than
                // wrapped.
                this.distinctValueFrequencies = (int[]) distinctValueFrequencies.clone();
            } catch (Throwable t) {
                throw rethrowUnchecked(t);
            }
        }

        /**
         * Get method for the SeTableStats data member.
         * 
         * @return Vector distinctValues
         */
        public Vector getDistinctValues() {
            return this.distinctValues;
        }

        /**
         * Set method for the SeTableStats data member; the vector is copied.
         * 
         * @param distinctValues
         *            Vector
         */
        void setDistinctValues(Vector distinctValues) {

            // The Vector is cloned, so later changes to the caller's Vector are not seen. The
            // elements themselves are shared.
            this.distinctValues = (Vector) distinctValues.clone();
        }

        /**
         * Rethrows any throwable without declaring it.
         */
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
            // The cast to T is unchecked and erased, so the original throwable propagates
            // unchanged without a checked declaration. The RuntimeException return type lets
            // callers write "throw rethrowUnchecked(t)".
            throw (T) t;
        }

    }

}

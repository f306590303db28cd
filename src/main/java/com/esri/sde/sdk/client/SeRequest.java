/*
 * Handles the request traffic of one client connection. It fixes the protocol version, builds the
 * request-code table for that version and wraps a PacketStream that every read and write goes
 * through. A caller starts a request with begin, or one of its aliases, and a named code. It then
 * writes the arguments with the write helpers and calls readStatus, which returns the server's
 * first reply unit. Only then does it read any further reply values. The numbered opcode slots are
 * filled once from one of two tables and the named codes are copied from them, so a name's wire
 * value depends on the table the constructor chose.
 */
package com.esri.sde.sdk.client;

import com.esri.sde.sdk.pe.PeProjectionException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Apart from packet, version, release and protocolLevel, every field is final and assigned exactly
 * once in the constructor, so the codes a connection sends are fixed for its whole life. Of the
 * four that are not final, version is also written only by the constructor.
 */
class SeRequest {
    /**
     * Numbered wire slots. In the 81000 table each opcodeN holds N. In the 3020 table the values
     * shift: opcode20 holds 19, opcode33 holds 34 and opcode64 holds 63, and many slots hold -1.
     * The named codes further down read these slots, never literal numbers.
     */
    final int opcode0;
    final int opcode1;
    final int opcode2;
    final int opcode3;
    final int opcode4;
    final int opcode5;
    final int opcode6;
    final int opcode7;
    final int opcode8;
    final int opcode9;
    final int opcode10;
    final int opcode11;
    final int opcode12;
    final int opcode13;
    final int opcode14;
    final int opcode15;
    final int opcode16;
    final int opcode17;
    final int opcode18;
    final int opcode19;
    final int opcode20;
    /**
     * Holds 20 in the 3020 table and -1 otherwise. It takes 20 there and opcode1 takes -1, so
     * opcode2 through opcode20 hold 1 through 19 in that table, each one below its 81000 value.
     */
    final int unusedOpcodeX;
    /**
     * From opcode21 through opcode32 the two tables agree, each slot holding its own number.
     */
    final int opcode21;
    final int opcode22;
    final int opcode23;
    final int opcode24;
    final int opcode25;
    final int opcode26;
    final int opcode27;
    final int opcode28;
    final int opcode29;
    final int opcode30;
    final int opcode31;
    final int opcode32;
    /**
     * Holds 33 in the 3020 table and -1 otherwise. That pushes opcode33 through opcode47 up to 34
     * through 48 in the 3020 table.
     */
    final int unusedOpcodeK;
    final int opcode33;
    final int opcode34;
    final int opcode35;
    final int opcode36;
    final int opcode37;
    final int opcode38;
    final int opcode39;
    final int opcode40;
    final int opcode41;
    final int opcode42;
    final int opcode43;
    final int opcode44;
    final int opcode45;
    final int opcode46;
    final int opcode47;
    /**
     * Holds -1 in the 3020 table. After it, opcode49 through opcode62 hold their own numbers in
     * both tables.
     */
    final int opcode48;
    final int opcode49;
    final int opcode50;
    final int opcode51;
    final int opcode52;
    final int opcode53;
    final int opcode54;
    final int opcode55;
    final int opcode56;
    final int opcode57;
    final int opcode58;
    final int opcode59;
    final int opcode60;
    final int opcode61;
    final int opcode62;
    /**
     * opcode63 and opcode65 both hold -1 in the 3020 table. So there opcode64 holds 63, and
     * opcode66 through opcode75 hold 64 through 73.
     */
    final int opcode63;
    final int opcode64;
    final int opcode65;
    final int opcode66;
    final int opcode67;
    final int opcode68;
    final int opcode69;
    final int opcode70;
    final int opcode71;
    final int opcode72;
    final int opcode73;
    final int opcode74;
    final int opcode75;
    /**
     * From this slot onward the 3020 table holds -1 everywhere except opcode166.
     */
    final int opcode76;
    final int opcode77;
    final int opcode78;
    final int opcode79;
    final int opcode80;
    final int opcode81;
    final int opcode82;
    final int opcode83;
    final int opcode84;
    final int opcode85;
    final int opcode86;
    final int opcode87;
    final int opcode88;
    final int opcode89;
    final int opcode90;
    final int opcode91;
    final int opcode92;
    final int opcode93;
    final int opcode94;
    final int opcode95;
    final int opcode96;
    final int opcode97;
    final int opcode98;
    final int opcode99;
    final int opcode100;
    final int opcode101;
    final int opcode102;
    final int opcode103;
    final int opcode104;
    final int opcode105;
    final int opcode106;
    final int opcode107;
    final int opcode108;
    final int opcode109;
    final int opcode110;
    final int opcode111;
    final int opcode112;
    final int opcode113;
    final int opcode114;
    final int opcode115;
    final int opcode116;
    final int opcode117;
    final int opcode118;
    final int opcode119;
    final int opcode120;
    final int opcode121;
    final int opcode122;
    final int opcode123;
    final int opcode124;
    final int opcode125;
    final int opcode126;
    final int opcode127;
    final int opcode128;
    final int opcode129;
    final int opcode130;
    final int opcode131;
    final int opcode132;
    final int opcode133;
    final int opcode134;
    final int opcode135;
    final int opcode136;
    final int opcode137;
    final int opcode138;
    final int opcode139;
    final int opcode140;
    final int opcode141;
    final int opcode142;
    final int opcode143;
    final int opcode144;
    final int opcode145;
    final int opcode146;
    final int opcode147;
    final int opcode148;
    final int opcode149;
    final int opcode150;
    final int opcode151;
    final int opcode152;
    final int opcode153;
    final int opcode154;
    final int opcode155;
    final int opcode156;
    final int opcode157;
    final int opcode158;
    final int opcode159;
    final int opcode160;
    final int opcode161;
    final int opcode162;
    final int opcode163;
    final int opcode164;
    final int opcode165;
    /**
     * Holds 74 in the 3020 table, the value right after opcode75's 73, and 166 in the 81000 table.
     */
    final int opcode166;
    final int opcode167;
    final int opcode168;
    final int opcode169;
    final int opcode170;
    final int opcode171;
    final int opcode172;
    final int opcode173;
    final int opcode174;
    final int opcode175;
    final int opcode176;
    final int opcode177;
    final int opcode178;
    final int opcode179;
    final int opcode180;
    final int opcode181;
    final int opcode182;
    final int opcode183;
    final int opcode184;
    final int opcode185;
    final int opcode186;
    final int opcode187;
    final int opcode188;
    final int opcode189;
    final int opcode190;
    final int opcode191;
    final int opcode192;
    final int opcode193;
    final int opcode194;
    final int opcode195;
    final int opcode196;
    final int opcode197;
    final int opcode198;
    final int opcode199;
    final int opcode200;
    final int opcode201;
    final int opcode202;
    final int opcode203;
    final int opcode204;
    final int opcode205;
    final int opcode206;
    final int opcode207;
    final int opcode208;
    final int opcode209;
    final int opcode210;
    final int opcode211;
    final int opcode212;
    final int opcode213;
    final int opcode214;
    final int opcode215;
    final int opcode216;
    final int opcode217;
    final int opcode218;
    final int opcode219;
    final int opcode220;
    final int opcode221;
    final int opcode222;
    final int opcode223;
    final int opcode224;
    final int opcode225;
    final int opcode226;
    final int opcode227;
    final int opcode228;
    final int opcode229;
    final int opcode230;
    final int opcode231;
    final int opcode232;
    final int opcode233;
    final int opcode234;
    final int opcode235;
    final int opcode236;
    final int opcode237;
    final int opcode238;
    final int opcode239;
    final int opcode240;
    final int opcode241;
    final int opcode242;
    final int opcode243;
    final int opcode244;
    final int opcode245;
    final int opcode246;
    final int opcode247;
    final int opcode248;
    final int opcode249;
    /**
     * Request codes by name. The constructor takes each from the opcode table it chose, so a
     * 3020 request gets the 3020 code, and -1 where that protocol lacks the operation.
     */
    // Connection
    final int CLOSE_CONNECTION;
    /**
     * Worked case: COMMIT_TRANSACTION reads opcode2, so it is 1 on a 3020 connection and 2
     * otherwise. CLOSE_CONNECTION reads opcode0 and is 0 in both tables.
     */
    final int COMMIT_TRANSACTION;
    final int FREE_ALL_LOCKS;
    final int GET_DBA_NAME;
    final int GET_DBMS_INFO;
    final int GET_KEYWORDS;
    final int GET_LAYERS;
    final int GET_NAME_PADDING;
    final int GET_SERVER_TIME;
    final int GET_SPATIAL_REFS;
    final int GET_STREAM_SPEC;
    final int GET_TABLES;
    final int GET_USER;
    final int ROLLBACK_TRANSACTION;
    final int SET_AUTOCOMMIT;
    final int SET_STREAM_SPEC;
    final int START_TRANSACTION;
    /**
     * Reads opcode1, which is -1 in the 3020 table, so a 3020 connection has no value for this
     * request; otherwise it is 1.
     */
    final int SET_CLIENT_LEVEL;
    /**
     * GET_SQL_INFO, GET_OPTIONS and DATABASE_USE read opcode48, opcode63 and opcode65, which are
     * all -1 in the 3020 table.
     */
    final int GET_SQL_INFO;
    final int GET_OPTIONS;
    final int DATABASE_USE;
    /**
     * This code and the ones through GET_VERSIONS read opcode76 to opcode86. They therefore have
     * real values only when the 81000 table is in use.
     */
    final int GET_DATABASES;
    final int EXPORT_DBTUNE;
    final int IMPORT_DBTUNE;
    final int GET_LOCATORS;
    final int GET_LOGFILES;
    final int GET_USER_LOGFILES;
    final int GET_METADATA;
    final int GET_RASTER_COLUMNS;
    final int GET_REGISTRATIONS;
    final int GET_STATES;
    final int GET_VERSIONS;
    // Errors
    final int connectionErrorFunction;
    final int streamErrorFunction;
    // Layers
    final int ALTER_LAYER;
    final int CALCULATE_LAYER_EXTENT;
    final int CREATE_LAYER;
    final int DELETE_LAYER;
    final int FREE_LAYER_LOCK;
    final int GET_LAYER_LOCKS;
    final int GRANT_LAYER_ACCESS;
    final int LOCK_LAYER;
    final int MODIFY_LAYER_LOCK;
    final int QUERY_LAYER_BY_ID;
    final int QUERY_LAYER_INFO;
    final int REVOKE_LAYER_ACCESS;
    /**
     * LOCK_LAYER_AREA, GET_SPATIAL_INDEX_STATS and GET_SHAPE_ATTRIBUTE_NAME read opcode87 to
     * opcode89, which are all -1 under 3020.
     */
    final int LOCK_LAYER_AREA;
    final int GET_SPATIAL_INDEX_STATS;
    final int GET_SHAPE_ATTRIBUTE_NAME;
    // Tables
    final int CREATE_TABLE;
    final int DESCRIBE_TABLE;
    final int DELETE_TABLE;
    final int ADD_COLUMN;
    final int DROP_COLUMN;
    final int CREATE_INDEX;
    final int DELETE_INDEX;
    final int GRANT_ACCESS;
    final int REVOKE_ACCESS;
    final int GET_PERMISSIONS;
    final int LOCK_TABLE;
    final int FREE_LOCK;
    final int GET_TABLE_LOCKS;
    final int GET_IDS;
    final int RETURN_IDS;
    final int CREATE_VIEW;
    /**
     * RENAME_TABLE through DELETE_LOCATOR read opcode90 to opcode110 and are -1 under 3020.
     */
    final int RENAME_TABLE;
    final int ALTER_COLUMN;
    final int GET_COLUMN_LIST;
    final int POPULATE_UUID;
    final int CREATE_INDEXES;
    final int DESCRIBE_INDEXES;
    final int CREATE_SIMPLE_VIEW;
    final int DROP_SIMPLE_VIEW;
    final int ADD_ROW_LOCKS;
    final int REMOVE_ROW_LOCKS;
    final int GET_LOCKED_ROWS;
    final int GET_LOCKED_ROWS_BY_USER;
    final int UPDATE_DBMS_STATS;
    final int ADD_METADATA;
    final int ALTER_METADATA;
    final int DELETE_METADATA;
    final int DELETE_METADATA_BY_WHERE;
    final int GET_METADATA_INFO_LIST;
    final int GET_LOCATOR_IDS;
    final int ADD_LOCATOR;
    final int DELETE_LOCATOR;
    // Streams
    final int STREAM_CREATE;
    final int STREAM_CLOSE;
    final int STREAM_FREE;
    final int QUERY;
    final int QUERY_TABLE;
    final int QUERY_BY_ID;
    final int PREPARE_SQL;
    final int PREPARE_INSERT;
    final int PREPARE_UPDATE;
    final int EXECUTE_QUERY;
    final int EXECUTE_SQL;
    final int INSERT_ROW;
    final int UPDATE_ROW;
    final int FETCH_ROWS;
    /**
     * FETCH_COLUMN reads opcode64, so it is 63 under 3020 and 64 otherwise. FLUSH through
     * RELEASE_ROW_IDS read opcode66 to opcode75, which gives 64 to 73 under 3020.
     */
    final int FETCH_COLUMN;
    final int FLUSH;
    final int SET_TABLE;
    final int SET_CACHE;
    final int SET_FILTERS;
    final int SET_FLAGS;
    final int SET_TRANSACTIONAL;
    final int CALC_EXTENT;
    final int CALC_LAYER_STATS;
    final int RESERVE_ROW_IDS;
    final int RELEASE_ROW_IDS;
    /**
     * Reads opcode166, so it is 74 under 3020 and 166 otherwise. This is the only named code past
     * RELEASE_ROW_IDS that the 3020 table gives a value.
     */
    final int SELECT_ROW_ID;
    /**
     * QUERY_WITH_INFO through FETCH_RASTER_TILES read opcode111 to opcode129, which are all -1
     * under 3020.
     */
    final int QUERY_WITH_INFO;
    final int PREPARE_UPDATE_BY_ID;
    final int UPDATE_TABLE_ROW;
    final int EXECUTE_VERSION;
    final int SET_VERSION_TABLE;
    final int SET_RELATION;
    final int SET_READ_ONLY;
    final int SET_READ_ONLY_NAME;
    final int CALC_TABLE_STATS;
    final int ADD_OBJECT_IDS;
    final int REGISTER_ROW_IDS;
    final int REMOVE_ROW_IDS;
    final int ADD_ROW_IDS_FLAGGED;
    final int REMOVE_ROW_IDS_FLAGGED;
    final int SSA_BIND;
    final int SSA_EXECUTE;
    final int SSA_FETCH;
    final int QUERY_RASTER_TILE;
    final int FETCH_RASTER_TILES;
    // Versions
    final int VERSION_CREATE;
    final int VERSION_DELETE;
    final int VERSION_ALTER;
    final int VERSION_RENAME;
    final int VERSION_CHANGE_STATE;
    final int VERSION_GET_INFO;
    final int VERSION_GET_INFO_BY_ID;
    final int VERSION_LOCK;
    final int VERSION_FREE_LOCK;
    final int VERSION_GET_LOCKS;
    // States
    final int stateCreateOp;
    final int stateDeleteOp;
    final int stateDeleteRangeOp;
    final int stateInfoOp;
    final int stateOpenOp;
    final int stateCloseOp;
    final int stateLockOp;
    final int stateFreeLockOp;
    final int stateMergeOp;
    final int stateTrimTreeOp;
    final int stateCompressTreeOp;
    // Registrations
    final int REGISTRATION_CREATE;
    final int REGISTRATION_DELETE;
    final int REGISTRATION_ALTER;
    final int REGISTRATION_GET_INFO;
    final int REGISTRATION_GET_BY_ID;
    final int REGISTRATION_GET_DEPENDENT_TABLES;
    final int REGISTRATION_GET_DIFFERENCES;
    // Locators
    final int LOCATOR_CREATE;
    final int LOCATOR_DELETE;
    final int LOCATOR_ALTER;
    final int LOCATOR_GET_INFO;
    final int LOCATOR_GET_INFO_BY_ID;
    // Raster bands
    final int BAND_CREATE;
    final int BAND_DELETE;
    final int BAND_UPDATE;
    final int BAND_FETCH;
    final int BAND_FETCH_BY_ID;
    final int FETCH_RASBANDSTATS;
    final int FETCH_RASBANDCOLORMAP;
    final int RETRIEVE_RASTER_COLUMN_ATTRIBUTES;
    // Logs (SeLog) and metadata (SeMetaData)
    final int cY;  // open a log
    final int cZ;  // log info by name
    final int dd;  // create a log
    final int de;  // alter a log
    final int t;  // delete a log
    final int s;  // close a log
    final int u;  // add an id to a log
    final int v;  // add ids to a log
    final int dh;  // delete ids from a log
    final int dg;  // read a log's ids
    final int df;  // count a log's ids
    final int O;  // extent of a log
    final int R;  // combine two logs
    final int S;  // copy a log
    final int L;  // sort a log
    final int T;  // make a log name
    final int dP;  // grant access to a log
    final int dQ;  // revoke access to a log
    final int dB;  // metadata by id
    /**
     * The one stream that every wrapper below reads from or writes to. It is set at the end of the
     * constructor and cleared only by finalize.
     */
    private PacketStream packet;
    /**
     * Either 3020 or 81000, chosen by the constructor. The read helpers pass it to the stream, and
     * isModernVersion and getVersion report it.
     */
    private int version;
    /**
     * Zero until setRelease stores a value; only that setter writes it.
     */
    private int release;
    /**
     * Zero until setProtocolLevel stores a value; only that setter writes it.
     */
    private int protocolLevel;

    /**
     * Chooses the version and the table from client3020 and SeException.controlFlag. The 3020
     * table is used only when client3020 is true and the flag is zero, and every other case gets
     * version 81000 and the identity table. As a result, version is 3020 exactly when the 3020
     * table is in use. The named codes are then copied from the table and, last of all, the
     * PacketStream is built on the socket.
     */
    SeRequest(boolean client3020, Socket socket) throws IOException {
        // Read once into a local, so the version choice and the table choice below test the same
        // value.
        int flag = SeException.controlFlag;
        if (client3020) {
            this.version = 3020;

            if (flag != 0) {
                PeProjectionException.controlFlag = !PeProjectionException.controlFlag;
                this.version = 81000;
            }
        }
        else {
            this.version = 81000;
        }

        // Opcode numbering of the 3020 protocol; -1 marks opcodes it lacks.
        if (client3020 && flag == 0) {
            // Java requires every blank final field to be assigned on each path. That is why this
            // branch sets every slot, even the many that hold -1, and why a new opcode field needs
            // a line in both branches.
            this.opcode0 = 0;
            this.opcode1 = -1;
            this.opcode2 = 1;
            this.opcode3 = 2;
            this.opcode4 = 3;
            this.opcode5 = 4;
            this.opcode6 = 5;
            this.opcode7 = 6;
            this.opcode8 = 7;
            this.opcode9 = 8;
            this.opcode10 = 9;
            this.opcode11 = 10;
            this.opcode12 = 11;
            this.opcode13 = 12;
            this.opcode14 = 13;
            this.opcode15 = 14;
            this.opcode16 = 15;
            this.opcode17 = 16;
            this.opcode18 = 17;
            this.opcode19 = 18;
            this.opcode20 = 19;
            this.unusedOpcodeX = 20;
            this.opcode21 = 21;
            this.opcode22 = 22;
            this.opcode23 = 23;
            this.opcode24 = 24;
            this.opcode25 = 25;
            this.opcode26 = 26;
            this.opcode27 = 27;
            this.opcode28 = 28;
            this.opcode29 = 29;
            this.opcode30 = 30;
            this.opcode31 = 31;
            this.opcode32 = 32;
            this.unusedOpcodeK = 33;
            this.opcode33 = 34;
            this.opcode34 = 35;
            this.opcode35 = 36;
            this.opcode36 = 37;
            this.opcode37 = 38;
            this.opcode38 = 39;
            this.opcode39 = 40;
            this.opcode40 = 41;
            this.opcode41 = 42;
            this.opcode42 = 43;
            this.opcode43 = 44;
            this.opcode44 = 45;
            this.opcode45 = 46;
            this.opcode46 = 47;
            this.opcode47 = 48;
            this.opcode48 = -1;
            this.opcode49 = 49;
            this.opcode50 = 50;
            this.opcode51 = 51;
            this.opcode52 = 52;
            this.opcode53 = 53;
            this.opcode54 = 54;
            this.opcode55 = 55;
            this.opcode56 = 56;
            this.opcode57 = 57;
            this.opcode58 = 58;
            this.opcode59 = 59;
            this.opcode60 = 60;
            this.opcode61 = 61;
            this.opcode62 = 62;
            this.opcode63 = -1;
            this.opcode65 = -1;
            this.opcode64 = 63;
            this.opcode66 = 64;
            this.opcode67 = 65;
            this.opcode68 = 66;
            this.opcode69 = 67;
            this.opcode70 = 68;
            this.opcode71 = 69;
            this.opcode72 = 70;
            this.opcode73 = 71;
            this.opcode74 = 72;
            this.opcode75 = 73;
            this.opcode166 = 74;
            this.opcode76 = -1;
            this.opcode77 = -1;
            this.opcode78 = -1;
            this.opcode79 = -1;
            this.opcode80 = -1;
            this.opcode81 = -1;
            this.opcode82 = -1;
            this.opcode83 = -1;
            this.opcode84 = -1;
            this.opcode85 = -1;
            this.opcode86 = -1;
            this.opcode87 = -1;
            this.opcode88 = -1;
            this.opcode89 = -1;
            this.opcode90 = -1;
            this.opcode91 = -1;
            this.opcode92 = -1;
            this.opcode93 = -1;
            this.opcode94 = -1;
            this.opcode95 = -1;
            this.opcode96 = -1;
            this.opcode97 = -1;
            this.opcode98 = -1;
            this.opcode99 = -1;
            this.opcode100 = -1;
            this.opcode101 = -1;
            this.opcode102 = -1;
            this.opcode103 = -1;
            this.opcode104 = -1;
            this.opcode105 = -1;
            this.opcode106 = -1;
            this.opcode107 = -1;
            this.opcode108 = -1;
            this.opcode109 = -1;
            this.opcode110 = -1;
            this.opcode111 = -1;
            this.opcode112 = -1;
            this.opcode113 = -1;
            this.opcode114 = -1;
            this.opcode115 = -1;
            this.opcode116 = -1;
            this.opcode117 = -1;
            this.opcode118 = -1;
            this.opcode119 = -1;
            this.opcode120 = -1;
            this.opcode121 = -1;
            this.opcode122 = -1;
            this.opcode123 = -1;
            this.opcode124 = -1;
            this.opcode125 = -1;
            this.opcode126 = -1;
            this.opcode127 = -1;
            this.opcode128 = -1;
            this.opcode129 = -1;
            this.opcode130 = -1;
            this.opcode131 = -1;
            this.opcode132 = -1;
            this.opcode133 = -1;
            this.opcode134 = -1;
            this.opcode135 = -1;
            this.opcode136 = -1;
            this.opcode137 = -1;
            this.opcode138 = -1;
            this.opcode139 = -1;
            this.opcode140 = -1;
            this.opcode141 = -1;
            this.opcode142 = -1;
            this.opcode143 = -1;
            this.opcode144 = -1;
            this.opcode145 = -1;
            this.opcode146 = -1;
            this.opcode147 = -1;
            this.opcode148 = -1;
            this.opcode149 = -1;
            this.opcode150 = -1;
            this.opcode151 = -1;
            this.opcode152 = -1;
            this.opcode153 = -1;
            this.opcode154 = -1;
            this.opcode155 = -1;
            this.opcode156 = -1;
            this.opcode157 = -1;
            this.opcode158 = -1;
            this.opcode159 = -1;
            this.opcode160 = -1;
            this.opcode161 = -1;
            this.opcode162 = -1;
            this.opcode163 = -1;
            this.opcode164 = -1;
            this.opcode165 = -1;
            this.opcode167 = -1;
            this.opcode168 = -1;
            this.opcode169 = -1;
            this.opcode170 = -1;
            this.opcode171 = -1;
            this.opcode172 = -1;
            this.opcode173 = -1;
            this.opcode174 = -1;
            this.opcode175 = -1;
            this.opcode176 = -1;
            this.opcode177 = -1;
            this.opcode178 = -1;
            this.opcode179 = -1;
            this.opcode180 = -1;
            this.opcode181 = -1;
            this.opcode182 = -1;
            this.opcode183 = -1;
            this.opcode184 = -1;
            this.opcode185 = -1;
            this.opcode186 = -1;
            this.opcode187 = -1;
            this.opcode188 = -1;
            this.opcode189 = -1;
            this.opcode190 = -1;
            this.opcode191 = -1;
            this.opcode192 = -1;
            this.opcode193 = -1;
            this.opcode194 = -1;
            this.opcode195 = -1;
            this.opcode196 = -1;
            this.opcode197 = -1;
            this.opcode198 = -1;
            this.opcode199 = -1;
            this.opcode200 = -1;
            this.opcode201 = -1;
            this.opcode202 = -1;
            this.opcode203 = -1;
            this.opcode204 = -1;
            this.opcode205 = -1;
            this.opcode206 = -1;
            this.opcode207 = -1;
            this.opcode208 = -1;
            this.opcode209 = -1;
            this.opcode210 = -1;
            this.opcode211 = -1;
            this.opcode212 = -1;
            this.opcode213 = -1;
            this.opcode214 = -1;
            this.opcode215 = -1;
            this.opcode216 = -1;
            this.opcode217 = -1;
            this.opcode218 = -1;
            this.opcode219 = -1;
            this.opcode220 = -1;
            this.opcode221 = -1;
            this.opcode222 = -1;
            this.opcode223 = -1;
            this.opcode224 = -1;
            this.opcode225 = -1;
            this.opcode226 = -1;
            this.opcode227 = -1;
            this.opcode228 = -1;
            this.opcode229 = -1;
            this.opcode230 = -1;
            this.opcode231 = -1;
            this.opcode232 = -1;
            this.opcode233 = -1;
            this.opcode234 = -1;
            this.opcode235 = -1;
            this.opcode236 = -1;
            this.opcode237 = -1;
            this.opcode238 = -1;
            this.opcode239 = -1;
            this.opcode240 = -1;
            this.opcode241 = -1;
            this.opcode242 = -1;
            this.opcode243 = -1;
            this.opcode244 = -1;
            this.opcode245 = -1;
            this.opcode246 = -1;
            this.opcode247 = -1;
            this.opcode248 = -1;
            this.opcode249 = -1;
        }
        else {
            // Identity table: each opcodeN holds N. The two slots that have a value only in the
            // 3020 numbering, unusedOpcodeX and unusedOpcodeK, get -1 here.
            this.opcode0 = 0;
            this.opcode1 = 1;
            this.opcode2 = 2;
            this.opcode3 = 3;
            this.opcode4 = 4;
            this.opcode5 = 5;
            this.opcode6 = 6;
            this.opcode7 = 7;
            this.opcode8 = 8;
            this.opcode9 = 9;
            this.opcode10 = 10;
            this.opcode11 = 11;
            this.opcode12 = 12;
            this.opcode13 = 13;
            this.opcode14 = 14;
            this.opcode15 = 15;
            this.opcode16 = 16;
            this.opcode17 = 17;
            this.opcode18 = 18;
            this.opcode19 = 19;
            this.opcode20 = 20;
            this.unusedOpcodeX = -1;
            this.opcode21 = 21;
            this.opcode22 = 22;
            this.opcode23 = 23;
            this.opcode24 = 24;
            this.opcode25 = 25;
            this.opcode26 = 26;
            this.opcode27 = 27;
            this.opcode28 = 28;
            this.opcode29 = 29;
            this.opcode30 = 30;
            this.opcode31 = 31;
            this.opcode32 = 32;
            this.unusedOpcodeK = -1;
            this.opcode33 = 33;
            this.opcode34 = 34;
            this.opcode35 = 35;
            this.opcode36 = 36;
            this.opcode37 = 37;
            this.opcode38 = 38;
            this.opcode39 = 39;
            this.opcode40 = 40;
            this.opcode41 = 41;
            this.opcode42 = 42;
            this.opcode43 = 43;
            this.opcode44 = 44;
            this.opcode45 = 45;
            this.opcode46 = 46;
            this.opcode47 = 47;
            this.opcode48 = 48;
            this.opcode49 = 49;
            this.opcode50 = 50;
            this.opcode51 = 51;
            this.opcode52 = 52;
            this.opcode53 = 53;
            this.opcode54 = 54;
            this.opcode55 = 55;
            this.opcode56 = 56;
            this.opcode57 = 57;
            this.opcode58 = 58;
            this.opcode59 = 59;
            this.opcode60 = 60;
            this.opcode61 = 61;
            this.opcode62 = 62;
            this.opcode63 = 63;
            this.opcode64 = 64;
            this.opcode65 = 65;
            this.opcode66 = 66;
            this.opcode67 = 67;
            this.opcode68 = 68;
            this.opcode69 = 69;
            this.opcode70 = 70;
            this.opcode71 = 71;
            this.opcode72 = 72;
            this.opcode73 = 73;
            this.opcode74 = 74;
            this.opcode75 = 75;
            this.opcode76 = 76;
            this.opcode77 = 77;
            this.opcode78 = 78;
            this.opcode79 = 79;
            this.opcode80 = 80;
            this.opcode81 = 81;
            this.opcode82 = 82;
            this.opcode83 = 83;
            this.opcode84 = 84;
            this.opcode85 = 85;
            this.opcode86 = 86;
            this.opcode87 = 87;
            this.opcode88 = 88;
            this.opcode89 = 89;
            this.opcode90 = 90;
            this.opcode91 = 91;
            this.opcode92 = 92;
            this.opcode93 = 93;
            this.opcode94 = 94;
            this.opcode95 = 95;
            this.opcode96 = 96;
            this.opcode97 = 97;
            this.opcode98 = 98;
            this.opcode99 = 99;
            this.opcode100 = 100;
            this.opcode101 = 101;
            this.opcode102 = 102;
            this.opcode103 = 103;
            this.opcode104 = 104;
            this.opcode105 = 105;
            this.opcode106 = 106;
            this.opcode107 = 107;
            this.opcode108 = 108;
            this.opcode109 = 109;
            this.opcode110 = 110;
            this.opcode111 = 111;
            this.opcode112 = 112;
            this.opcode113 = 113;
            this.opcode114 = 114;
            this.opcode115 = 115;
            this.opcode116 = 116;
            this.opcode117 = 117;
            this.opcode118 = 118;
            this.opcode119 = 119;
            this.opcode120 = 120;
            this.opcode121 = 121;
            this.opcode122 = 122;
            this.opcode123 = 123;
            this.opcode124 = 124;
            this.opcode125 = 125;
            this.opcode126 = 126;
            this.opcode127 = 127;
            this.opcode128 = 128;
            this.opcode129 = 129;
            this.opcode130 = 130;
            this.opcode131 = 131;
            this.opcode132 = 132;
            this.opcode133 = 133;
            this.opcode134 = 134;
            this.opcode135 = 135;
            this.opcode136 = 136;
            this.opcode137 = 137;
            this.opcode138 = 138;
            this.opcode139 = 139;
            this.opcode140 = 140;
            this.opcode141 = 141;
            this.opcode142 = 142;
            this.opcode143 = 143;
            this.opcode144 = 144;
            this.opcode145 = 145;
            this.opcode146 = 146;
            this.opcode147 = 147;
            this.opcode148 = 148;
            this.opcode149 = 149;
            this.opcode150 = 150;
            this.opcode151 = 151;
            this.opcode152 = 152;
            this.opcode153 = 153;
            this.opcode154 = 154;
            this.opcode155 = 155;
            this.opcode156 = 156;
            this.opcode157 = 157;
            this.opcode158 = 158;
            this.opcode159 = 159;
            this.opcode160 = 160;
            this.opcode161 = 161;
            this.opcode162 = 162;
            this.opcode163 = 163;
            this.opcode164 = 164;
            this.opcode165 = 165;
            this.opcode166 = 166;
            this.opcode167 = 167;
            this.opcode168 = 168;
            this.opcode169 = 169;
            this.opcode170 = 170;
            this.opcode171 = 171;
            this.opcode172 = 172;
            this.opcode173 = 173;
            this.opcode174 = 174;
            this.opcode175 = 175;
            this.opcode176 = 176;
            this.opcode177 = 177;
            this.opcode178 = 178;
            this.opcode179 = 179;
            this.opcode180 = 180;
            this.opcode181 = 181;
            this.opcode182 = 182;
            this.opcode183 = 183;
            this.opcode184 = 184;
            this.opcode185 = 185;
            this.opcode186 = 186;
            this.opcode187 = 187;
            this.opcode188 = 188;
            this.opcode189 = 189;
            this.opcode190 = 190;
            this.opcode191 = 191;
            this.opcode192 = 192;
            this.opcode193 = 193;
            this.opcode194 = 194;
            this.opcode195 = 195;
            this.opcode196 = 196;
            this.opcode197 = 197;
            this.opcode198 = 198;
            this.opcode199 = 199;
            this.opcode200 = 200;
            this.opcode201 = 201;
            this.opcode202 = 202;
            this.opcode203 = 203;
            this.opcode204 = 204;
            this.opcode205 = 205;
            this.opcode206 = 206;
            this.opcode207 = 207;
            this.opcode208 = 208;
            this.opcode209 = 209;
            this.opcode210 = 210;
            this.opcode211 = 211;
            this.opcode212 = 212;
            this.opcode213 = 213;
            this.opcode214 = 214;
            this.opcode215 = 215;
            this.opcode216 = 216;
            this.opcode217 = 217;
            this.opcode218 = 218;
            this.opcode219 = 219;
            this.opcode220 = 220;
            this.opcode221 = 221;
            this.opcode222 = 222;
            this.opcode223 = 223;
            this.opcode224 = 224;
            this.opcode225 = 225;
            this.opcode226 = 226;
            this.opcode227 = 227;
            this.opcode228 = 228;
            this.opcode229 = 229;
            this.opcode230 = 230;
            this.opcode231 = 231;
            this.opcode232 = 232;
            this.opcode233 = 233;
            this.opcode234 = 234;
            this.opcode235 = 235;
            this.opcode236 = 236;
            this.opcode237 = 237;
            this.opcode238 = 238;
            this.opcode239 = 239;
            this.opcode240 = 240;
            this.opcode241 = 241;
            this.opcode242 = 242;
            this.opcode243 = 243;
            this.opcode244 = 244;
            this.opcode245 = 245;
            this.opcode246 = 246;
            this.opcode247 = 247;
            this.opcode248 = 248;
            this.opcode249 = 249;
        }

        // The named request codes, from the table just filled.
        this.CLOSE_CONNECTION = this.opcode0;
        // These copies must come after both table branches, because reading a blank final before
        // it is assigned does not compile.
        this.COMMIT_TRANSACTION = this.opcode2;
        this.FREE_ALL_LOCKS = this.opcode3;
        this.GET_DBA_NAME = this.opcode4;
        this.GET_DBMS_INFO = this.opcode5;
        this.GET_KEYWORDS = this.opcode6;
        this.GET_LAYERS = this.opcode7;
        this.GET_NAME_PADDING = this.opcode8;
        this.GET_SERVER_TIME = this.opcode9;
        this.GET_SPATIAL_REFS = this.opcode10;
        this.GET_STREAM_SPEC = this.opcode11;
        this.GET_TABLES = this.opcode12;
        this.GET_USER = this.opcode13;
        this.ROLLBACK_TRANSACTION = this.opcode14;
        this.SET_AUTOCOMMIT = this.opcode15;
        this.SET_STREAM_SPEC = this.opcode16;
        this.START_TRANSACTION = this.opcode17;
        this.SET_CLIENT_LEVEL = this.opcode1;
        this.GET_SQL_INFO = this.opcode48;
        this.GET_OPTIONS = this.opcode63;
        this.DATABASE_USE = this.opcode65;
        this.GET_DATABASES = this.opcode76;
        this.EXPORT_DBTUNE = this.opcode77;
        this.IMPORT_DBTUNE = this.opcode78;
        this.GET_LOCATORS = this.opcode79;
        this.GET_LOGFILES = this.opcode80;
        this.GET_USER_LOGFILES = this.opcode81;
        this.GET_METADATA = this.opcode82;
        this.GET_RASTER_COLUMNS = this.opcode83;
        this.GET_REGISTRATIONS = this.opcode84;
        this.GET_STATES = this.opcode85;
        this.GET_VERSIONS = this.opcode86;
        this.connectionErrorFunction = this.opcode18;
        this.streamErrorFunction = this.opcode19;
        this.ALTER_LAYER = this.opcode20;
        this.CALCULATE_LAYER_EXTENT = this.opcode21;
        this.CREATE_LAYER = this.opcode22;
        this.DELETE_LAYER = this.opcode23;
        this.FREE_LAYER_LOCK = this.opcode24;
        this.GET_LAYER_LOCKS = this.opcode25;
        this.GRANT_LAYER_ACCESS = this.opcode26;
        this.LOCK_LAYER = this.opcode27;
        this.MODIFY_LAYER_LOCK = this.opcode28;
        this.QUERY_LAYER_BY_ID = this.opcode29;
        this.QUERY_LAYER_INFO = this.opcode30;
        this.REVOKE_LAYER_ACCESS = this.opcode31;
        this.LOCK_LAYER_AREA = this.opcode87;
        this.GET_SPATIAL_INDEX_STATS = this.opcode88;
        this.GET_SHAPE_ATTRIBUTE_NAME = this.opcode89;
        this.CREATE_TABLE = this.opcode32;
        this.DESCRIBE_TABLE = this.opcode33;
        this.DELETE_TABLE = this.opcode34;
        this.ADD_COLUMN = this.opcode35;
        this.DROP_COLUMN = this.opcode36;
        this.CREATE_INDEX = this.opcode37;
        this.DELETE_INDEX = this.opcode38;
        this.GRANT_ACCESS = this.opcode39;
        this.REVOKE_ACCESS = this.opcode40;
        this.GET_PERMISSIONS = this.opcode41;
        this.LOCK_TABLE = this.opcode42;
        this.FREE_LOCK = this.opcode43;
        this.GET_TABLE_LOCKS = this.opcode44;
        this.GET_IDS = this.opcode45;
        this.RETURN_IDS = this.opcode46;
        this.CREATE_VIEW = this.opcode47;
        this.RENAME_TABLE = this.opcode90;
        this.ALTER_COLUMN = this.opcode91;
        this.GET_COLUMN_LIST = this.opcode92;
        this.POPULATE_UUID = this.opcode93;
        this.CREATE_INDEXES = this.opcode94;
        this.DESCRIBE_INDEXES = this.opcode95;
        this.CREATE_SIMPLE_VIEW = this.opcode96;
        this.DROP_SIMPLE_VIEW = this.opcode97;
        this.ADD_ROW_LOCKS = this.opcode98;
        this.REMOVE_ROW_LOCKS = this.opcode99;
        this.GET_LOCKED_ROWS = this.opcode100;
        this.GET_LOCKED_ROWS_BY_USER = this.opcode101;
        this.UPDATE_DBMS_STATS = this.opcode102;
        this.ADD_METADATA = this.opcode103;
        this.ALTER_METADATA = this.opcode104;
        this.DELETE_METADATA = this.opcode105;
        this.DELETE_METADATA_BY_WHERE = this.opcode106;
        this.GET_METADATA_INFO_LIST = this.opcode107;
        this.GET_LOCATOR_IDS = this.opcode108;
        this.ADD_LOCATOR = this.opcode109;
        this.DELETE_LOCATOR = this.opcode110;
        this.STREAM_CREATE = this.opcode49;
        this.STREAM_CLOSE = this.opcode50;
        this.STREAM_FREE = this.opcode51;
        this.QUERY = this.opcode52;
        this.QUERY_TABLE = this.opcode53;
        this.QUERY_BY_ID = this.opcode54;
        this.PREPARE_SQL = this.opcode55;
        this.PREPARE_INSERT = this.opcode56;
        this.PREPARE_UPDATE = this.opcode57;
        this.EXECUTE_QUERY = this.opcode58;
        this.EXECUTE_SQL = this.opcode59;
        this.INSERT_ROW = this.opcode60;
        this.UPDATE_ROW = this.opcode61;
        this.FETCH_ROWS = this.opcode62;
        this.FETCH_COLUMN = this.opcode64;
        this.FLUSH = this.opcode66;
        this.SET_TABLE = this.opcode67;
        this.SET_CACHE = this.opcode68;
        this.SET_FILTERS = this.opcode69;
        this.SET_FLAGS = this.opcode70;
        this.SET_TRANSACTIONAL = this.opcode71;
        this.CALC_EXTENT = this.opcode72;
        this.CALC_LAYER_STATS = this.opcode73;
        this.RESERVE_ROW_IDS = this.opcode74;
        this.RELEASE_ROW_IDS = this.opcode75;
        this.SELECT_ROW_ID = this.opcode166;
        this.QUERY_WITH_INFO = this.opcode111;
        this.PREPARE_UPDATE_BY_ID = this.opcode112;
        this.UPDATE_TABLE_ROW = this.opcode113;
        this.EXECUTE_VERSION = this.opcode114;
        this.SET_VERSION_TABLE = this.opcode115;
        this.SET_RELATION = this.opcode116;
        this.SET_READ_ONLY = this.opcode117;
        this.SET_READ_ONLY_NAME = this.opcode118;
        this.CALC_TABLE_STATS = this.opcode119;
        this.ADD_OBJECT_IDS = this.opcode120;
        this.REGISTER_ROW_IDS = this.opcode121;
        this.REMOVE_ROW_IDS = this.opcode122;
        this.ADD_ROW_IDS_FLAGGED = this.opcode123;
        this.REMOVE_ROW_IDS_FLAGGED = this.opcode124;
        this.SSA_BIND = this.opcode125;
        this.SSA_EXECUTE = this.opcode126;
        this.SSA_FETCH = this.opcode127;
        this.QUERY_RASTER_TILE = this.opcode128;
        this.FETCH_RASTER_TILES = this.opcode129;
        this.VERSION_CREATE = this.opcode130;
        this.VERSION_DELETE = this.opcode131;
        this.VERSION_ALTER = this.opcode132;
        this.VERSION_RENAME = this.opcode133;
        this.VERSION_CHANGE_STATE = this.opcode134;
        this.VERSION_GET_INFO = this.opcode135;
        this.VERSION_GET_INFO_BY_ID = this.opcode136;
        this.VERSION_LOCK = this.opcode137;
        this.VERSION_FREE_LOCK = this.opcode138;
        this.VERSION_GET_LOCKS = this.opcode139;
        this.stateCreateOp = this.opcode140;
        this.stateDeleteOp = this.opcode141;
        this.stateDeleteRangeOp = this.opcode142;
        this.stateInfoOp = this.opcode143;
        this.stateOpenOp = this.opcode144;
        this.stateCloseOp = this.opcode145;
        this.stateLockOp = this.opcode146;
        this.stateFreeLockOp = this.opcode147;
        this.stateMergeOp = this.opcode148;
        this.stateTrimTreeOp = this.opcode149;
        this.stateCompressTreeOp = this.opcode150;
        this.REGISTRATION_CREATE = this.opcode151;
        this.REGISTRATION_DELETE = this.opcode152;
        this.REGISTRATION_ALTER = this.opcode153;
        this.REGISTRATION_GET_INFO = this.opcode154;
        this.REGISTRATION_GET_BY_ID = this.opcode155;
        this.REGISTRATION_GET_DEPENDENT_TABLES = this.opcode156;
        this.REGISTRATION_GET_DIFFERENCES = this.opcode157;
        this.LOCATOR_CREATE = this.opcode158;
        this.LOCATOR_DELETE = this.opcode159;
        this.LOCATOR_ALTER = this.opcode160;
        this.LOCATOR_GET_INFO = this.opcode161;
        this.LOCATOR_GET_INFO_BY_ID = this.opcode162;
        this.BAND_CREATE = this.opcode163;
        this.BAND_DELETE = this.opcode164;
        this.BAND_UPDATE = this.opcode165;
        this.BAND_FETCH = this.opcode167;
        this.BAND_FETCH_BY_ID = this.opcode168;
        this.FETCH_RASBANDSTATS = this.opcode169;
        this.FETCH_RASBANDCOLORMAP = this.opcode170;
        this.RETRIEVE_RASTER_COLUMN_ATTRIBUTES = this.opcode171;
        // The nineteen log and metadata codes read opcode172 through opcode190 in order, so every
        // one of them is -1 on a 3020 connection.
        this.cY = this.opcode172;
        this.cZ = this.opcode173;
        this.dd = this.opcode174;
        this.de = this.opcode175;
        this.t = this.opcode176;
        this.s = this.opcode177;
        this.u = this.opcode178;
        this.v = this.opcode179;
        this.dh = this.opcode180;
        this.dg = this.opcode181;
        this.df = this.opcode182;
        this.O = this.opcode183;
        this.R = this.opcode184;
        this.S = this.opcode185;
        this.L = this.opcode186;
        this.T = this.opcode187;
        this.dP = this.opcode188;
        this.dQ = this.opcode189;
        this.dB = this.opcode190;

        // Built last; it receives the version chosen at the top, and the two buffer sizes are
        // passed straight through to PacketStream.
        this.packet = new PacketStream(socket, 4096, 8192, this.version);
    }

    /**
     * True only on a 3020 connection, which is when the renumbered table with its -1 slots is in
     * use; there COMMIT_TRANSACTION is 1 rather than 2.
     */
    boolean isModernVersion() {
        return this.version == 3020;
    }

    /**
     * Returns 3020 or 81000 as chosen in the constructor.
     */
    int getVersion() {
        return this.version;
    }

    /**
     * The handle lives in the stream; this class keeps no copy of it.
     */
    int getHandle() {
        return this.packet.getHandle();
    }

    void setHandle(int handle) {
        this.packet.setHandle(handle);
    }

    /**
     * Passes the value through to the stream unchanged.
     */
    void setTimeout(int msec) {
        this.packet.setTimeout(msec);
    }

    /**
     * flush calls this method's stream counterpart and then refill's, in that order.
     */
    void invalidateBuffer() throws IOException {
        this.packet.invalidateBuffer();
    }

    void refill() throws IOException {
        this.packet.refill();
    }

    /**
     * Read helpers like this one hand the stream this.version along with the target, so the stream
     * is told which protocol the connection chose.
     */
    void readObject(SeBaseObject object) throws IOException {
        this.packet.readObject(object, this.version);
    }

    /**
     * Passes true as the stream's second argument, as do the other write wrappers here that take
     * such a flag.
     */
    void writeObject(SeBaseObject object) throws IOException {
        this.packet.writeObject(object, true);
    }

    void readShape(SeShape shape) throws IOException {
        this.packet.readShape(shape, this.version);
    }

    void writeShape(SeShape shape) throws IOException {
        this.packet.writeShape(shape);
    }

    void writeFixedString(String string) throws IOException {
        this.packet.writeFixedString(string);
    }

    /**
     * Sends xmlDoc.data in chunks sized from xmlDoc.length, marks the final chunk as last, then
     * writes padding for the full length. A 130000-byte document goes out as 60000, 60000 and
     * 10000 bytes, only the last marked. A 59999-byte document goes in a single marked chunk.
     */
    void writeXmlDoc(SeXmlDoc xmlDoc) throws IOException {
        int flag = SeException.controlFlag;
        int length;
        boolean lastPacket;
        int first = 0;
        // Bytes are taken from the data array, but how many are sent is governed by the length
        // field.
        ByteArrayInputStream strm = new ByteArrayInputStream(xmlDoc.data);
        // The document is sent in chunks of at most 60000 bytes.
        if (xmlDoc.length < 60000) {
            length = xmlDoc.length;
            lastPacket = true;

            if (flag != 0) {
                length = 60000;
                lastPacket = false;
            }
        }
        else {
            length = 60000;
            lastPacket = false;
        }

        // The loop leaves only after a chunk marked as last has been written.
        while (true) {
            this.packet.writeStream(strm, length, lastPacket);
            if (lastPacket)
                break;

            first += length;
            int remaining = xmlDoc.length - first;
            // With exactly 60000 bytes, the first chunk takes them all and remaining is 0 here. A
            // zero-length chunk is then sent as the last one.
            if (remaining < 60000) {
                length = remaining;
                lastPacket = true;

                if (flag == 0)
                    continue;
            }

            // Reached when at least another full chunk remains, so the next write is again 60000
            // bytes and still not marked last.
            length = 60000;
            if (flag != 0)
                break;
        }

        // The padding is computed from the whole document length, not from the size of the last
        // chunk.
        this.packet.writePadding(xmlDoc.length, true);
    }

    ArrayList readFlaggedBytes(byte[] bytes) throws IOException {
        return this.packet.readFlaggedBytes(bytes);
    }

    void skipPadding(int nbytes, boolean lastPacket) throws IOException {
        this.packet.skipPadding(nbytes, lastPacket);
    }

    byte[] readBytes(int nbytes) throws IOException {
        return this.packet.readBytes(nbytes);
    }

    void writeBytes(byte[] bytes, int count) throws IOException {
        this.packet.writeBytes(bytes, count);
    }

    /**
     * Passes the connection and session id on to the stream together with the protocol version.
     */
    SeXmlTag[] readXmlTags(SeConnection conn, int sessionId) throws SeException, IOException {
        Object db = null;
        return this.packet.readXmlTags(conn, sessionId, this.version);
    }

    void writeObjectsNoCount(SeBaseObject[] objects) throws SeException, IOException {
        this.packet.writeObjectsNoCount(objects, true);
    }

    /**
     * Same pattern as readXmlTags: the connection, the session id and the version go to the
     * stream's column reader.
     */
    SeRegisteredColumn[] readRegisteredColumns(SeConnection conn, int sessionId) throws SeException, IOException {
        Object db = null;
        return this.packet.readRegisteredColumns(conn, sessionId, this.version);
    }

    void writeRegisteredColumn(SeRegisteredColumn column) throws SeException, IOException {
        this.packet.writeRegisteredColumn(column);
    }

    /**
     * The class argument is handed to the stream unchanged along with the version; what gets built
     * from it is up to the stream.
     */
    Vector readObjectVector(SeConnection conn, Class cls) throws IOException, SeException {
        Object db = null;
        return this.packet.readObjectVector(conn, cls, this.version);
    }

    void writeObjects(SeBaseObject[] objects) throws SeException, IOException {
        this.packet.writeObjects(objects, true);
    }

    void writeFilters(SeFilter[] filters) throws SeException, IOException {
        this.packet.writeFilters(filters, true);
    }

    /**
     * Passes the caller's vector to the stream together with the connection and the version.
     */
    void readLayers(SeConnection conn, Vector layers) throws IOException, SeException {
        this.packet.readLayers(conn, layers, this.version);
    }

    void readRasterColumns(SeConnection conn, Vector columns) throws IOException, SeException {
        this.packet.readRasterColumns(conn, columns, this.version);
    }

    short readShort() throws IOException {
        int value = 0;
        return this.packet.readShort();
    }

    short[] readShortArray() throws IOException {
        Object value = null;
        return this.packet.readShortArray();
    }

    void writeShort(short shortValue) throws IOException {
        this.packet.writeShort(shortValue, true);
    }

    void writeShortArray(short[] flaggedArray) throws IOException {
        this.packet.writeShortArray(flaggedArray, true);
    }

    /**
     * readCount and readStatus both end up here, so a count and a status are each read as a single
     * int.
     */
    int readInt() throws IOException {
        int value = 0;
        return this.packet.readInt();
    }

    /**
     * begin, writeCount and putInt all end up here, so request codes, counts and plain ints share
     * one encoding.
     */
    void writeInt(int intValue) throws IOException {
        this.packet.writeInt(intValue, true);
    }

    long readLong() throws IOException {
        long value = 0L;
        return this.packet.readLong();
    }

    void writeLong(long longValue) throws IOException {
        this.packet.writeLong(longValue, true);
    }

    String readString() throws IOException {
        Object value = null;
        return this.packet.readString();
    }

    String readTaggedString() throws IOException {
        Object value = null;
        return this.packet.readTaggedString();
    }

    /**
     * putString and writeName both end up here.
     */
    void writeString(String string) throws IOException {
        this.packet.writeString(string, true);
    }

    void writeNullableString(String string) throws IOException {
        this.packet.writeNullableString(string, true);
    }

    /**
     * Reads a short array and turns all but its last element into chars, one char per short; the
     * array {72, 105, 0} gives "Hi".
     */
    String readUnicodeString() throws IOException {
        short[] sa = null;
        // The array must have at least one element. With an empty array i would be -1, and new
        // char[-1] throws NegativeArraySizeException.
        sa = this.packet.readShortArray();
        // The last element is the terminator and is not copied.
        int i = sa.length - 1;
        char[] chars = new char[i];
        int v = 0;
        while (v < i) {
            chars[v] = (char) sa[v];
            ++v;

            if (SeException.controlFlag != 0)
                break;
        }
        return new String(chars);
    }

    void writeUnicodeString(String string) throws IOException {
        int len = string.length();
        short[] sa = new short[len];
        char[] ca = string.toCharArray();
        int i = 0;
        while (i < len) {
            sa[i] = (short) ca[i];
            ++i;

            if (SeException.controlFlag != 0)
                break;
        }
        this.packet.writeShortArray(sa, true);
    }

    float readFloat() throws IOException {
        float value = 0.0F;
        return this.packet.readFloat();
    }

    void writeFloat(float floatValue) throws IOException {
        this.packet.writeFloat(floatValue, true);
    }

    double readDouble() throws IOException {
        double value = 0.0D;
        return this.packet.readDouble();
    }

    void writeDouble(double doubleValue) throws IOException {
        this.packet.writeDouble(doubleValue, true);
    }

    void writeDoubleArray(double[] doubleArray) throws IOException {
        this.packet.writeDoubleArray(doubleArray, true);
    }

    /**
     * Sends what is left in the blob in chunks of up to 60000 bytes, marks the last one, then
     * writes padding for the total length. A blob of 130000 bytes goes out as 60000, 60000 and
     * 10000.
     */
    void writeBlob(ByteArrayInputStream blob) throws IOException {
        int flag = SeException.controlFlag;
        int len;
        boolean lastPacket;
        int first = 0;
        lastPacket = false;

        // Checked before anything is written, so a null blob leaves the outgoing request
        // untouched.
        if (blob == null)
            throw new IOException("Blob is null");

        // For a ByteArrayInputStream, available() is the number of bytes not yet read, so a stream
        // that was already partly read sends only its rest.
        len = blob.available();

        // The blob is sent in chunks of at most 60000 bytes.
        while (false == lastPacket) {
            int remaining = len - first;
            int nbytes;
            // The test is strictly greater, so exactly 60000 bytes fall to the else branch and go
            // out as one marked chunk.
            if (remaining > 60000) {
                nbytes = 60000;

                if (flag != 0) {
                    nbytes = remaining;
                    lastPacket = true;
                }
            }
            else {
                // An empty blob reaches this branch with 0 remaining and still sends one
                // zero-length chunk marked as last.
                nbytes = remaining;
                lastPacket = true;
            }

            this.packet.writeStream(blob, nbytes, lastPacket);

            first += nbytes;
            if (flag != 0)
                break;
        }

        // The padding uses the length measured before sending, not the running offset.
        this.packet.writePadding(len, true);
    }

    /**
     * A count is a plain int on the wire.
     */
    int readCount() throws IOException {
        return this.readInt();
    }

    void writeCount(int count) throws IOException {
        this.writeInt(count);
    }

    /**
     * Starts a request: its code goes out as the first unit. Callers pass one of the named codes
     * above.
     */
    void begin(int op) throws IOException {
        // The code is written as is, with no check. A code this protocol lacks goes out as -1, so
        // callers need to test for -1 before starting such a request.
        this.writeInt(op);
    }

    /**
     * Behaves exactly like begin, as do setOperation, setFunction, setCommand and startCommand.
     */
    void sendCommand(int op) throws IOException {
        this.begin(op);
    }

    void setOperation(int op) throws IOException {
        this.begin(op);
    }

    void setFunction(int op) throws IOException {
        this.begin(op);
    }

    void setCommand(int op) throws IOException {
        this.begin(op);
    }

    void startCommand(int op) throws IOException {
        this.begin(op);
    }

    /**
     * Sends the request written so far and reads the server's status unit; 0 is success. The
     * request goes out inside the read.
     */
    int readStatus() throws IOException {
        return this.readInt();
    }

    /**
     * send, execute and sendRequest all return readStatus's result unchanged.
     */
    int send() throws IOException {
        return this.readStatus();
    }

    int execute() throws IOException {
        return this.readStatus();
    }

    int sendRequest() throws IOException {
        return this.readStatus();
    }

    /**
     * Sends the request written so far without waiting for a reply: with the receive buffer
     * marked invalid, refill sends and does not read.
     */
    void flush() throws IOException {
        this.packet.invalidateBuffer();
        this.packet.refill();
    }

    /**
     * Ends a request that has no reply. The read position moves to the end of what was received,
     * so the next read waits for a new reply.
     */
    void endCommand() {
        // With the read position at 40 and the buffer end at 100, the position advances by 60 to
        // 100. At the end already, it advances by 0.
        this.packet.addReadPos(this.packet.getBufferEnd() - this.packet.getReadPos());
    }

    /**
     * True when nothing of the reply is left in the receive buffer, so an optional last value was
     * not sent.
     */
    boolean isExhausted() {
        // Uses >=, so a read position past the buffer end also counts as exhausted.
        return this.packet.getReadPos() >= this.packet.getBufferEnd();
    }

    /**
     * The stream this request reads and writes; the raster tile cursor reads tiles from it.
     */
    PacketStream getChannel() {
        return this.packet;
    }

    /**
     * The server's release, read from the handshake.
     */
    int getRelease() {
        return this.release;
    }

    void setRelease(int release) {
        this.release = release;
    }

    /**
     * The protocol level the server answered at connect time.
     */
    int getProtocolLevel() {
        return this.protocolLevel;
    }

    void setProtocolLevel(int protocolLevel) {
        this.protocolLevel = protocolLevel;
    }

    /**
     * Same as writeString.
     */
    void putString(String string) throws IOException {
        this.writeString(string);
    }

    void writeName(String string) throws IOException {
        this.writeString(string);
    }

    /**
     * Same as writeInt.
     */
    void putInt(int intValue) throws IOException {
        this.writeInt(intValue);
    }

    /**
     * An id goes out as the object it is, in one unit.
     */
    void writeObjectId(SeObjectId id) throws IOException {
        this.writeObject(id);
    }

    /**
     * Same as readObjectVector.
     */
    Vector readObjects(SeConnection conn, Class cls) throws IOException, SeException {
        return this.readObjectVector(conn, cls);
    }

    /**
     * Closing is delegated entirely to the stream.
     */
    void close() throws IOException {
        this.packet.close();
    }

    /**
     * Only drops the stream reference and does not call close; closing is left to close().
     */
    protected void finalize() throws Throwable {
        this.packet = null;
        super.finalize();
    }
}

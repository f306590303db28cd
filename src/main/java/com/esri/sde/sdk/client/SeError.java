/*
 * Holds one error report, either read from the server or built locally, and turns its numeric code
 * into a localized description. The connection and stream constructors send an error request
 * through the connection's SeRequest and read a status. They read the extended code and two
 * message strings only when that status is not SE_SUCCESS. read, readWithBytes and write move the
 * same four values (status, extended code, main message, extended message) in one fixed order over
 * SeDataInput and SeDataOutput. getErrDesc hands a code to lookupErrDesc, whose switch maps each
 * listed code to a message key resolved through this object's SeLocale, falling back to the
 * DEFAULT key.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;
import java.util.Locale;

/**
 * The SeError class provides methods to get error descriptions.
 */

public class SeError extends SeRasterRecord
{

    /**
     * Starts at 0, the value of SE_SUCCESS, so an object from the no-argument or locale-only
     * constructor describes success until setSdeError, read or readWithBytes stores another code.
     */
    private int sdeError = 0;
    /**
     * Extended code paired with sdeError. Constructors that take a code fix it at 0. The
     * connection and stream constructors fill it only when the reply status is not SE_SUCCESS, and
     * otherwise it stays 0.
     */
    private int extError = 0;
    /**
     * Both message fields start as empty strings, and each constructor leaves them non-null.
     * getSdeErrMsg and getExtErrMsg rely on this, because new String throws NullPointerException
     * when given null.
     */
    private String sdeErrMsg = "";
    private String extErrMsg = "";
    /**
     * Supplies the text for lookupErrDesc and is set by every constructor. Constructors that take
     * an SeLocale substitute one for the JVM default Locale when the argument is null; the
     * connection and stream constructors take whatever the connection returns.
     */
    private SeLocale locale;

    // Extended error message bytes, converted to a string on read
    private byte[] errMsgBytes = new byte[8];

    // Error codes.
    public static final int SE_FAILURE = -1;
    /**
     * Error codes run from SE_FAILURE at -1 down to -406 in steps of one, with alias constants
     * reusing existing values. lookupErrDesc matches these codes by literal number, so a new code
     * needs both a constant here and a case label there, or it falls to the DEFAULT message.
     */
    public static final int SE_INVALID_LAYERINFO_OBJECT = -2;
    public static final int SE_NO_ANNOTATION = -3;
    public static final int SE_FINISHED = -4;
    public static final int SE_SDE_NOT_STARTED = -5;
    public static final int SE_UNCHANGED = -6;
    public static final int SE_TASKS_EXCEEDED = -7;
    /**
     * Alias with the same value as SE_TASKS_EXCEEDED, -7. A switch cannot hold two labels of equal
     * value, so lookupErrDesc has a single case -7 and answers both names with the
     * SE_CONNECTIONS_EXCEEDED key.
     */
    public static final int SE_CONNECTIONS_EXCEEDED = SE_TASKS_EXCEEDED;
    public static final int SE_LOGIN_NOT_ALLOWED = -8;
    public static final int SE_INVALID_USER = -9;
    public static final int SE_NET_FAILURE = -10;
    public static final int SE_NET_TIMEOUT = -11;
    public static final int SE_OUT_OF_SVMEM = -12;
    public static final int SE_OUT_OF_CLMEM = -13;
    public static final int SE_OUT_OF_CONTEXT = -14;
    public static final int SE_NO_ACCESS = -15;
    public static final int SE_TOO_MANY_LAYERS = -16;
    public static final int SE_NO_LAYER_SPECIFIED = -17;
    public static final int SE_LAYER_LOCKED = -18;
    public static final int SE_LAYER_EXISTS = -19;
    public static final int SE_LAYER_NOEXIST = -20;
    public static final int SE_LAYER_INUSE = -21;
    public static final int SE_FID_NOEXIST = -22;
    /**
     * Alias of SE_FID_NOEXIST at -22, so getErrDesc(SE_ROW_NOEXIST) returns the text stored under
     * SE_FID_NOEXIST, the only key looked up for -22.
     */
    public static final int SE_ROW_NOEXIST = SE_FID_NOEXIST;
    public static final int SE_FID_EXISTS = -23;
    /**
     * Alias of SE_FID_EXISTS at -23. A description lookup for it yields the SE_FID_EXISTS text,
     * and a test like code == SE_ROW_EXISTS is true for any -23, whichever name produced it.
     */
    public static final int SE_ROW_EXISTS = SE_FID_EXISTS;
    public static final int SE_LAYER_MISMATCH = -24;
    public static final int SE_NO_PERMISSIONS = -25;
    public static final int SE_INVALID_NOT_NULL = -26;
    public static final int SE_INVALID_SHAPE = -27;

    public static final int SE_INVALID_LAYER_NUMBER = -28;
    public static final int SE_INVALID_ENTITY_TYPE = -29;

    public static final int SE_INVALID_SEARCH_METHOD = -30;
    public static final int SE_INVALID_ETYPE_MASK = -31;
    public static final int SE_BIND_CONFLICT = -32;
    public static final int SE_INVALID_GRIDSIZE = -33;
    public static final int SE_INVALID_LOCK_MODE = -34;
    public static final int SE_ETYPE_NOT_ALLOWED = -35;

    public static final int SE_TOO_MANY_POINTS = -36;
    /**
     * Alias of SE_TOO_MANY_POINTS at -36. Its description is the SE_TOO_MANY_POINTS text, because
     * lookupErrDesc has only one label for -36.
     */
    public static final int SE_INVALID_NUM_OF_PTS = SE_TOO_MANY_POINTS;
    public static final int SE_TABLE_NOEXIST = -37;
    public static final int SE_ATTR_NOEXIST = -38;

    public static final int SE_LICENSE_FAILURE = -39;
    public static final int SE_OUT_OF_LICENSES = -40;
    public static final int SE_INVALID_COLUMN_VALUE = -41;
    public static final int SE_INVALID_WHERE = -42;
    /**
     * Alias of SE_INVALID_WHERE at -42, so getErrDesc(SE_INVALID_SQL) returns the SE_INVALID_WHERE
     * text.
     */
    public static final int SE_INVALID_SQL = SE_INVALID_WHERE;

    public static final int SE_LOG_NOEXIST = -43;
    public static final int SE_LOG_NOACCESS = -44;
    public static final int SE_LOG_NOTOPEN = -45;
    public static final int SE_LOG_IO_ERROR = -46;
    public static final int SE_NO_SHAPES = -47;
    public static final int SE_NO_LOCKS = -48;
    public static final int SE_LOCK_CONFLICT = -49;
    public static final int SE_OUT_OF_LOCKS = -50;
    public static final int SE_DB_IO_ERROR = -51;
    public static final int SE_STREAM_IN_PROGRESS = -52;

    public static final int SE_INVALID_COLUMN_TYPE = -53;
    public static final int SE_TOPO_ERROR = -54;
    public static final int SE_ATTR_CONV_ERROR = -55;
    public static final int SE_INVALID_COLUMN_DEF = -56;
    public static final int SE_INVALID_SHAPE_BUF_SIZE = -57;
    public static final int SE_INVALID_ENVELOPE = -58;

    public static final int SE_TEMP_IO_ERROR = -59;

    public static final int SE_GSIZE_TOO_SMALL = -60;
    public static final int SE_LICENSE_EXPIRED = -61;
    public static final int SE_TABLE_EXISTS = -62;
    public static final int SE_INDEX_EXISTS = -63;
    public static final int SE_INDEX_NOEXIST = -64;
    public static final int SE_INVALID_POINTER = -65;
    public static final int SE_INVALID_PARAM_VALUE = -66;
    public static final int SE_ALL_SLIVERS = -67;

    public static final int SE_TRANS_IN_PROGRESS = -68;

    public static final int SE_IOMGR_NO_DBMS_CONNECT = -69;

    public static final int SE_DUPLICATE_ARC = -70;

    public static final int SE_INVALID_ANNO_OBJECT = -71;

    public static final int SE_PT_NO_EXIST = -72;
    public static final int SE_PTS_NOT_ADJACENT = -73;
    public static final int SE_INVALID_MID_PT = -74;
    public static final int SE_INVALID_END_PT = -75;
    public static final int SE_INVALID_RADIUS = -76;
    public static final int SE_LOAD_ONLY_LAYER = -77;
    public static final int SE_LAYERS_NOT_FOUND = -78;

    public static final int SE_FILE_IO_ERROR = -79;

    public static final int SE_BLOB_SIZE_TOO_LARGE = -80;
    public static final int SE_CORRIDOR_OUT_OF_BOUNDS = -81;
    public static final int SE_SHAPE_INTEGRITY_ERROR = -82;
    public static final int SE_NOT_IMPLEMENTED_YET = -83;
    public static final int SE_CAD_EXISTS = -84;
    public static final int SE_INVALID_TRANSID = -85;
    public static final int SE_INVALID_LAYER_NAME = -86;
    public static final int SE_INVALID_LAYER_KEYWORD = -87;
    public static final int SE_INVALID_RELEASE = -88;
    public static final int SE_VERSION_TBL_EXISTS = -89;
    public static final int SE_COLUMN_NOT_BOUND = -90;
    public static final int SE_INVALID_INDICATOR_VALUE = -91;
    public static final int SE_INVALID_CONNECTION = -92;
    public static final int SE_INVALID_DBA_PASSWORD = -93;
    public static final int SE_PATH_NOT_FOUND = -94;
    public static final int SE_SDEHOME_NOT_SET = -95;
    public static final int SE_NOT_TABLE_OWNER = -96;
    public static final int SE_PROCESS_NOT_FOUND = -97;

    public static final int SE_INVALID_DBMS_LOGIN = -98;

    public static final int SE_PASSWORD_TIMEOUT = -99;

    /**
     * Shares -100 with GENERIC_TYPE below. lookupErrDesc cannot tell the two apart and answers
     * -100 with the SE_INVALID_SERVER key.
     */
    public static final int SE_INVALID_SERVER = -100;

    public static final int SE_IOMGR_NOT_AVAILABLE = -101;

    public static final int SE_SERVICE_NOT_FOUND = -102;

    public static final int SE_INVALID_STATS_TYPE = -103;
    public static final int SE_INVALID_DISTINCT_TYPE = -104;
    public static final int SE_INVALID_GRANT_REVOKE = -105;
    public static final int SE_INVALID_SDEHOME = -106;
    public static final int SE_INVALID_STREAM = -107;
    public static final int SE_TOO_MANY_STREAMS = -108;
    public static final int SE_OUT_OF_MUTEXES = -109;

    public static final int SE_CONNECTION_LOCKED = -110;

    public static final int SE_CONNECTION_IN_USE = -111;

    public static final int SE_NOT_A_SELECT_STATEMENT = -112;
    public static final int SE_FUNCTION_SEQUENCE_ERROR = -113;
    public static final int SE_WRONG_COLUMN_TYPE = -114;

    public static final int SE_PTABLE_LOCKED = -115;

    public static final int SE_PTABLE_IN_USE = -116;

    public static final int SE_STABLE_LOCKED = -117;

    public static final int SE_STABLE_IN_USE = -118;

    public static final int SE_INVALID_FILTER_TYPE = -119;

    public static final int SE_NO_CAD = -120;

    public static final int SE_INSTANCE_NOT_AVAILABLE = -121;
    public static final int SE_INSTANCE_TOO_EARLY = -122;
    public static final int SE_INVALID_SYSTEM_UNITS = -123;
    public static final int SE_INVALID_UNITS = -124;

    public static final int SE_INVALID_CAD_OBJECT = -125;

    public static final int SE_VERSION_NOEXIST = -126;

    public static final int SE_INVALID_SPATIAL_CONSTRAINT = -127;

    public static final int SE_INVALID_STREAM_TYPE = -128;

    public static final int SE_INVALID_SPATIAL_COLUMN = -129;

    public static final int SE_NO_SPATIAL_MASKS = -130;

    public static final int SE_IOMGR_NOT_FOUND = -131;

    public static final int SE_SYSTEM_IS_CLIENT_ONLY = -132;

    public static final int SE_MULTIPLE_SPATIAL_COLS = -133;

    public static final int SE_INVALID_SHAPE_OBJECT = -134;
    public static final int SE_INVALID_PARTNUM = -135;

    public static final int SE_INCOMPATIBLE_SHAPES = -136;
    public static final int SE_INVALID_PART_OFFSET = -137;
    public static final int SE_INCOMPATIBLE_COORDREFS = -138;
    public static final int SE_COORD_OUT_OF_BOUNDS = -139;
    public static final int SE_LAYER_CACHE_FULL = -140;
    public static final int SE_INVALID_COORDREF_OBJECT = -141;
    public static final int SE_INVALID_COORDSYS_ID = -142;
    public static final int SE_INVALID_COORDSYS_DESC = -143;
    public static final int SE_INVALID_ROW_ID_LAYER = -144;
    public static final int SE_PROJECTION_ERROR = -145;
    public static final int SE_ARRAY_BYTES_EXCEEDED = -146;
    public static final int SE_POLY_SHELLS_OVERLAP = -147;
    public static final int SE_TOO_FEW_POINTS = -148;
    public static final int SE_INVALID_PART_SEPARATOR = -149;
    public static final int SE_INVALID_POLYGON_CLOSURE = -150;
    public static final int SE_INVALID_OUTER_SHELL = -151;
    public static final int SE_ZERO_AREA_POLYGON = -152;
    public static final int SE_POLYGON_HAS_VERTICAL_LINE = -153;
    public static final int SE_OUTER_SHELLS_OVERLAP = -154;
    public static final int SE_SELF_INTERSECTING = -155;
    public static final int SE_INVALID_EXPORT_FILE = -156;

    public static final int SE_READ_ONLY_SHAPE = -157;
    public static final int SE_INVALID_DATA_SOURCE = -158;

    public static final int SE_INVALID_STREAM_SPEC = -159;
    public static final int SE_INVALID_ALTER_OPERATION = -160;
    public static final int SE_INVALID_SPATIAL_COL_NAME = -161;
    public static final int SE_INVALID_DATABASE = -162;

    public static final int SE_SPATIAL_SQL_NOT_INSTALLED = -163;

    public static final int SE_NORM_DIM_INFO_NOT_FOUND = -164;
    public static final int SE_NORM_DIM_TAB_VALUE_NOT_FOUND = -165;
    public static final int SE_UNSUPPORTED_NORMALIZED_OPERATION = -166;
    public static final int SE_INVALID_REGISTERED_LAYER_OPTION = -167;
    public static final int SE_READ_ONLY = -168;
    public static final int SE_NO_SDE_ROWID_COLUMN = -169;
    public static final int SE_READ_ONLY_COLUMN = -170;
    public static final int SE_INVALID_VERSION_NAME = -171;
    public static final int SE_STATE_NOEXIST = -172;
    public static final int SE_INVALID_STATEINFO_OBJECT = -173;
    public static final int SE_VERSION_HAS_MOVED = -174;
    public static final int SE_STATE_HAS_CHILDREN = -175;
    public static final int SE_PARENT_NOT_CLOSED = -176;
    public static final int SE_VERSION_EXISTS = -177;
    public static final int SE_TABLE_NOT_MULTIVERSION = -178;
    public static final int SE_STATE_USED_BY_VERSION = -179;
    public static final int SE_INVALID_VERSIONINFO_OBJECT = -180;
    public static final int SE_INVALID_STATE_ID = -181;
    public static final int SE_SDETRACELOC_NOT_SET = -182;
    public static final int SE_ERROR_LOADING_SSA = -183;
    public static final int SE_TOO_MANY_STATES = -184;
    public static final int SE_STATES_ARE_SAME = -185;
    public static final int SE_NO_ROWID_COLUMN = -186;
    public static final int SE_NO_STATE_SET = -187;
    public static final int SE_SSA_FUNCTION_ERROR = -188;
    public static final int SE_INVALID_REGINFO_OBJECT = -189;
    public static final int SE_NO_COMMON_LINEAGE = -190;
    public static final int SE_STATE_INUSE = -191;
    public static final int SE_STATE_TREE_INUSE = -192;
    public static final int SE_INVALID_RASTER_COLUMN = -193;
    public static final int SE_RASTERCOLUMN_EXISTS = -194;
    public static final int SE_INVALID_MVTABLE_INDEX = -195;

    public static final int SE_INVALID_STORAGE_TYPE = -196;
    public static final int SE_AMBIGUOUS_NIL_SHAPE = -197;

    public static final int SE_INVALID_BYTE_ORDER = -198;

    public static final int SE_INVALID_GEOMETRY_TYPE = -199;
    public static final int SE_INVALID_NUM_MEASURES = -200;
    public static final int SE_INVALID_NUM_PARTS = -201;
    public static final int SE_BINARY_TOO_SMALL = -202;
    public static final int SE_SHAPE_TEXT_TOO_LONG = -203;
    public static final int SE_SHAPE_TEXT_ERROR = -204;
    public static final int SE_TOO_MANY_PARTS = -205;
    public static final int SE_TYPE_MISMATCH = -206;
    public static final int SE_SQL_PARENTHESIS_MISMATCH = -207;
    public static final int SE_NIL_SHAPE_NOT_ALLOWED = -208;
    public static final int SE_INSTANCE_ALREADY_RUNNING = -209;
    public static final int SE_UNSUPPORTED_OPERATION = -210;
    public static final int SE_INVALID_EXTERNAL_LAYER_OPTION = -211;
    public static final int SE_NORMALIZE_VALUE_NOT_FOUND = -212;
    public static final int SE_INVALID_QUERY_TYPE = -213;
    public static final int SE_NO_TRACE_LIBRARY = -214;
    public static final int SE_TRACE_ON = -215;
    public static final int SE_TRACE_OFF = -216;
    public static final int SE_SCL_SYNTAX_ERROR = -217;
    public static final int SE_TABLE_REGISTERED = -218;
    public static final int SE_INVALID_REGISTRATION_ID = -219;
    public static final int SE_TABLE_NOREGISTERED = -220;
    public static final int SE_TOO_MANY_REGISTRATIONS = -221;
    public static final int SE_DELETE_NOT_ALLOWED = -222;
    public static final int SE_ROWLOCKING_ENABLED = -223;
    public static final int SE_ROWLOCKING_NOT_ENABLED = -224;
    public static final int SE_RASTERCOLUMN_INUSE = -225;
    public static final int SE_RASTERCOLUMN_NOEXIST = -226;
    public static final int SE_INVALID_RASTERCOLUMN_NUMBER = -227;
    public static final int SE_TOO_MANY_RASTERCOLUMNS = -228;
    public static final int SE_INVALID_RASTER_NUMBER = -229;
    public static final int SE_NO_REQUEST_STATUS = -230;
    public static final int SE_NO_REQUEST_RESULTS = -231;
    public static final int SE_RASTERBAND_EXISTS = -232;
    public static final int SE_RASTERBAND_NOEXIST = -233;
    public static final int SE_RASTER_EXISTS = -234;
    public static final int SE_RASTER_NOEXIST = -235;
    public static final int SE_TOO_MANY_RASTERBANDS = -236;
    public static final int SE_TOO_MANY_RASTERS = -237;
    public static final int SE_VIEW_EXISTS = -238;
    public static final int SE_VIEW_NOEXIST = -239;
    public static final int SE_LOCK_EXISTS = -240;
    public static final int SE_ROWLOCK_MASK_CONFLICT = -241;
    public static final int SE_NOT_IN_RASTER = -242;
    public static final int SE_INVALID_RASBANDINFO_OBJECT = -243;
    public static final int SE_INVALID_RASCOLINFO_OBJECT = -244;
    public static final int SE_INVALID_RASTERINFO_OBJECT = -245;
    public static final int SE_INVALID_RASTERBAND_NUMBER = -246;
    public static final int SE_MULTIPLE_RASTER_COLS = -247;
    public static final int SE_TABLE_SCHEMA_IS_LOCKED = -248;
    public static final int SE_INVALID_LOGINFO_OBJECT = -249;
    public static final int SE_SQL_TOO_LONG = -250;
    public static final int SE_UNSUPPORTED_ON_VIEW = -251;
    public static final int SE_LOG_EXISTS = -252;
    public static final int SE_LOG_IS_OPEN = -253;
    public static final int SE_SPATIALREF_EXISTS = -254;
    public static final int SE_SPATIALREF_NOEXIST = -255;
    public static final int SE_SPATIALREF_IN_USE = -256;
    public static final int SE_INVALID_SPATIALREFINFO_OBJECT = -257;
    public static final int SE_SEQUENCENBR_EXISTS = -258;
    public static final int SE_INVALID_QUERYINFO_OBJECT = -259;
    public static final int SE_QUERYINFO_NOT_PREPARED = -260;
    public static final int SE_INVALID_RASTILEINFO_OBJECT = -261;
    public static final int SE_INVALID_RASFILTERINFO_OBJECT = -262;
    public static final int SE_INVALID_METADATA_RECORD_ID = -263;
    public static final int SE_INVALID_METADATA_OBJECT = -264;
    public static final int SE_INVALID_METADATA_OBJECT_TYPE = -265;
    public static final int SE_SDEMETADATA_NOT_FOUND = -266;
    public static final int SE_METADATA_RECORD_NOEXIST = -267;
    public static final int SE_GEOMETRYCOL_NOEXIST = -268;
    public static final int SE_INVALID_FILE_PATH = -269;
    public static final int SE_INVALID_LOCATOR_OBJECT_TYPE = -270;
    public static final int SE_INVALID_LOCATOR = -271;
    public static final int SE_TABLE_HAS_NO_LOCATOR = -272;
    public static final int SE_INVALID_LOCATOR_CATEGORY = -273;
    public static final int SE_INVALID_LOCATOR_NAME = -274;
    public static final int SE_LOCATOR_NOEXIST = -275;
    public static final int SE_LOCATOR_EXISTS = -276;
    public static final int SE_INVALID_LOCATOR_TYPE = -277;
    public static final int SE_NO_COORDREF = -278;
    public static final int SE_CANT_TRIM_RECONCILED_STATE = -279;
    public static final int SE_FILE_OBJECT_NOEXIST = -280;
    public static final int SE_FILE_OBJECT_EXISTS = -281;
    public static final int SE_INVALID_FILEINFO_OBJECT = -282;
    public static final int SE_INVALID_FILEINFO_OBJECT_TYPE = -283;
    public static final int SE_RASTERBAND_NO_STATS = -284;
    public static final int SE_VERSION_HAS_CHILDREN = -285;
    public static final int SE_SQLTYPE_UNSUPPORTED_ETYPE = -286;
    public static final int SE_NO_DBTUNE_FILE = -287;
    public static final int SE_LOG_SYSTABLES_CREATE_FAILED = -288;
    public static final int SE_OBJECT_RESTRICTED = -289;
    public static final int SE_INVALID_GEOGTRAN_OBJECT = -290;
    public static final int SE_COLUMN_EXISTS = -291;
    public static final int SE_SQL_KEYWORD = -292;
    public static final int SE_INVALID_OBJECTLOCKINFO_OBJECT = -293;
    public static final int SE_RASTERBUFFER_TOO_SMALL = -294;
    public static final int SE_INVALID_RASTER_DATA = -295;
    public static final int SE_OPERATION_NOT_ALLOWED = -296;
    public static final int SE_INVALID_RASTERATTR_OBJECT = -297;
    public static final int SE_INVALID_VERSION_ID = -298;
    public static final int SE_MVTABLE_CANT_BE_LOAD_ONLY = -299;
    public static final int SE_INVALID_SDO_GEOM_METADATA_OBJ = -300;
    public static final int SE_ROW_OUT_OF_SEQUENCE = -301;
    public static final int SE_INSTANCE_IS_READ_ONLY = -302;
    public static final int SE_MOSAIC_NOT_ALLOWED = -303;
    public static final int SE_INVALID_RASTER_BITMAP = -304;
    public static final int SE_SEQUENCENBR_NOEXIST = -305;
    public static final int SE_SQLTYPE_INVALID_FEATURE_TYPE = -306;
    public static final int SE_DBMS_OBJECTS_NOT_SUPPORTED = -307;
    public static final int SE_BINARY_CONV_NO_COLUMNS_FOUND = -308;
    public static final int SE_RASTERBAND_NO_COLORMAP = -309;
    public static final int SE_INVALID_BIN_FUNCTION = -310;
    public static final int SE_INVALID_RASTERBAND_STATS = -311;
    public static final int SE_INVALID_RASTERBAND_COLORMAP = -312;
    public static final int SE_INVALID_RASTER_KEYWORD = -313;
    public static final int SE_INCOMPATIBLE_INSTANCE = -314;
    public static final int SE_INVALID_VOLUME_INFO = -315;
    public static final int SE_INVALID_COMPRESSION_TYPE = -316;
    public static final int SE_INVALID_INDEX_PARAM = -317;
    public static final int SE_INVALID_INDEX_TYPE = -318;
    public static final int SE_SET_VALUE_CONFLICT = -319;
    public static final int SE_ADT_DATATYPE_NOT_SUPPORTED = -320;
    public static final int SE_NO_SPATIAL_INDEX = -321;
    public static final int SE_INVALID_IDENTIFIER = -322;
    public static final int SE_REGISTERED_TABLE_ROWID_EXIST = -323;
    public static final int SE_SERVER_LIB_LOAD_ERROR = -324;
    public static final int SE_REGISTRATION_NOT_ALLOWED = -325;
    public static final int SE_UNSUPPORTED_ON_MVTABLE = -326;
    public static final int SE_NO_ARCSDE_LICENSE = -327;
    public static final int SE_UNSUPPORTED_EXPORT_FILE = -328;
    public static final int SE_TABLE_INUSE = -329;
    public static final int SE_INVALID_XMLINDEX_OBJECT = -330;
    public static final int SE_TOO_MANY_XMLCOLUMNS = -331;
    public static final int SE_XML_TAG_CONFLICT = -332;
    public static final int SE_XML_INDEX_EXISTS = -333;
    public static final int SE_XML_INDEX_NOEXIST = -334;
    public static final int SE_INVALID_XML_INDEX_ALTER = -335;
    public static final int SE_XML_TEMPLATE_IN_USE = -336;
    public static final int SE_NOT_XML_INDEX_OWNER = -337;
    public static final int SE_INVALID_XMLDOC_OBJECT = -338;
    public static final int SE_XML_TAG_NOEXIST = -339;
    public static final int SE_XML_PARSE_ERROR = -340;
    public static final int SE_ZM_NOEXISTS = -341;
    public static final int SE_INVALID_DATE = -342;
    public static final int SE_XML_COLUMN_NOEXIST = -343;
    public static final int SE_XML_COLUMN_MISMATCH = -344;
    public static final int SE_INVALID_XPATH = -345;
    public static final int SE_XPATH_NOT_SUPPORTED = -346;
    public static final int SE_INVALID_COLUMNINFO_OBJECT = -347;
    public static final int SE_INVALID_XMLTAG_OBJECT = -348;
    public static final int SE_INVALID_XMLINDEX_TYPE = -349;
    public static final int SE_INSTANCEDB_UNSUPPORTED_OPERATION = -350;
    public static final int SE_XPATH_INVALID_LOCATION_ALIAS = -351;
    public static final int SE_XPATH_PREDICATE_INVALID_TOKEN = -352;
    public static final int SE_XPATH_PREDICATE_INVALID_OPERATOR = -353;
    public static final int SE_XPATH_PREDICATE_INVALID_CONTAIN_SYNTAX = -354;
    public static final int SE_XPATH_EMPTY_ELEMENT = -355;
    public static final int SE_XPATH_INVALID_TOKEN = -356;
    public static final int SE_SDETMP_NOT_SET = -357;
    public static final int SE_INVALID_SERVERINFO_OBJECT = -358;
    public static final int SE_USER_GROUP_CONFLICT = -359;
    public static final int SE_GCDRULE_FILE_EXISTS = -360;
    public static final int SE_GCDRULE_FILE_NOT_FOUND = -361;
    public static final int SE_GCDRULE_NOT_FOUND = -362;
    public static final int SE_GCDRULE_EXISTS = -363;
    public static final int SE_INVALID_XMLCOLUMN_OBJECT = -364;
    public static final int SE_INVALID_GROUP = -365;
    public static final int SE_INVALID_XML_COLUMN = -366;
    public static final int SE_INVALID_LOCATOR_PROPERTY = -367;
    public static final int SE_LOCATOR_PROPERTY_MULTIPLE = -368;
    public static final int SE_DB_SRCH_OUTGEOD_EXTENT = -369;
    public static final int SE_XML_COLUMN_NOT_INDEXED = -370;
    public static final int SE_NO_SDE_UUID_COLUMN = -371;
    public static final int SE_INVALID_UUID_COLUMN = -372;
    public static final int SE_64BIT_LAYER_NOT_SUPPORTED = -373;
    public static final int SE_INVALID_INDEX_MASK = -374;

    public static final int SE_INVALID_PRECISION = -375;
    public static final int SE_INVALID_TRANSFORMINFO_OBJECT = -376;
    public static final int SE_INVALID_RASTERBAND_XFORM_LIST = -377;
    public static final int SE_RASTERBAND_NO_XFORM_LIST = -378;

    public static final int SE_INVALID_QUERYCOLUMN_OBJECT = -379;
    public static final int SE_MULTIPLE_SHAPESOURCE_SHAPES = -380;
    public static final int SE_INVALID_QUERYSELECT_OBJECT = -381;
    public static final int SE_INVALID_SHAPESOURCE_OBJECT = -382;

    public static final int SE_INVALID_SPATIALCONSTRAINT_OBJECT = -383;

    public static final int SE_MISSING_JOIN_CONSTRAINT = -384;
    public static final int SE_ANSI_JOIN_CONFLICT = -385;

    public static final int SE_MISSING_JOIN_TABLE = -386;
    public static final int SE_INVALID_QUERYTABLE_OBJECT = -387;
    public static final int SE_INVALID_QUERYFROM_OBJECT = -388;

    public static final int SE_INVALID_XMLCONSTRAINT_OBJECT = -389;
    public static final int SE_INVALID_ATTRIBUTECONSTRAINT_OBJECT = -390;
    public static final int SE_INVALID_QUERYWHERE_OBJECT = -391;

    public static final int SE_CPG_OPEN_ERROR = -392;
    public static final int SE_CPG_CONVERSION_OVERFLOW = -393;
    public static final int SE_CPG_CONVERSION_ERROR = -394;

    public static final int SE_STATE_CLOSED = -395;
    public static final int SE_INVALID_ON_BASE_STATE = -396;

    public static final int SE_DC_LICENSE_SERVER_NOT_REGISTERED = -397;

    public static final int SE_INVALID_ID_RANGE = -398;
    public static final int SE_STATEOBJECT_HAS_NO_LINEAGE = -399;

    public static final int SE_OGCWKB_UNSUPPORTED_EYTPE = -400;
    public static final int SE_SET_ORIGIN_NOT_ALLOWED = -401;

    public static final int SE_INVALID_IMAGE_ORIGIN = -402;

    public static final int SE_RASTERBAND_NO_GDB_METADATA = -403;
    public static final int SE_INVALID_RASTERBAND_GDB_METADATA = -404;

    public static final int SE_COMPLEX_COL_INDX_NOT_ALLOWED = -405;
    /**
     * Most negative error code, -406, and the first error label in lookupErrDesc. Anything from
     * -407 down to -999 has no label and maps to the DEFAULT key.
     */
    public static final int SE_COMPRESS_ALREADY_RUNNING = -406;

    // in the event of success or a SDE warning...
    public static final int SE_SUCCESS = 0; // general success, no warning
    /**
     * Base for warnings, far below the error range, so no warning value equals an error code.
     * -1000 is itself a code and has its own key in lookupErrDesc.
     */
    public static final int SE_SDE_WARNING = -1000; // warning for 'SDE' classes

    // Warning codes are offsets from SE_SDE_WARNING
    public static final int SE_ETYPE_CHANGED = SE_SDE_WARNING - 1; // -1001
    public static final int SE_NO_ROWS_DELETED = SE_SDE_WARNING - 2; // -1002
    public static final int SE_TOO_MANY_DISTINCTS = SE_SDE_WARNING - 3; // -1003
    public static final int SE_NULL_VALUE = SE_SDE_WARNING - 4; // -1004
    public static final int SE_NO_ROWS_UPDATED = SE_SDE_WARNING - 5; // -1005
    public static final int SE_NO_CPGCVT = SE_SDE_WARNING - 6; // -1006
    public static final int SE_NO_CPGHOME = SE_SDE_WARNING - 7; // -1007
    public static final int SE_DBMS_DOES_NOT_SUPPORT = SE_SDE_WARNING - 8; // -1008
    public static final int SE_INVALID_FUNCTION_ID = SE_SDE_WARNING - 9; //-1009
    public static final int SE_LAYERS_UPDATE_FAILED = SE_SDE_WARNING - 10; //-1010
    public static final int SE_NO_LOCALIZED_MESSAGE = SE_SDE_WARNING - 11; //-1011
    /**
     * From here the inline values are left off. By the same offset rule this is -1012, and the
     * next two are -1013 and -1014.
     */
    public static final int SE_SPATIAL_INDEX_NOT_CREATED = SE_SDE_WARNING - 12;
    public static final int SE_FUNC_UNSUPPORTED_ON_DBMS = SE_SDE_WARNING - 13;
    /**
     * -1014 is the lowest warning. Codes below it, such as -1015, reach the default branch of
     * lookupErrDesc.
     */
    public static final int SE_SQL_NOT_CACHED = SE_SDE_WARNING - 14;

    // Error source types
    public static final int CONNECTION_TYPE = 1;
    /**
     * Source types are not status codes and have no labels in lookupErrDesc, where 1 and 2 would
     * resolve to the DEFAULT key.
     */
    public static final int STREAM_TYPE = 2;
    /**
     * -100 equals SE_INVALID_SERVER, so this constant must not be mixed with status codes in
     * comparisons or description lookups.
     */
    public static final int GENERIC_TYPE = -100;

    /**
     * Uses the JVM default Locale as of construction. With every field at its initial value,
     * getErrDesc returns the SE_SUCCESS text.
     */
    SeError()
    {
        locale = new SeLocale(Locale.getDefault());
    }

    /**
     * A null locale is replaced by one for the JVM default Locale, so lookupErrDesc always has a
     * locale to call. The code stays 0 and both messages stay empty.
     */
    SeError(SeLocale l_locale)
    {
        if (l_locale == null)
            locale = new SeLocale(Locale.getDefault());
        else
            locale = l_locale;
    }

    /**
     * Asks the server, through the connection's SeRequest, for the connection-level error and
     * fills the fields from the reply. I/O failures surface as SeException instead of IOException.
     */
    SeError(SeConnection connection)
        throws SeException
    {
        {
            SeRequest req = null;
            // Set before the try block so the catch clause can build its SeException with the
            // connection's locale even when getRequest or begin fails.
            locale = connection.getLocale();
            try {
                req = connection.getRequest();
                // connectionErrorFunction picks the connection-level error call. The stream
                // constructor uses streamErrorFunction plus a stream id instead.
                req.begin(req.connectionErrorFunction);
                sdeError = req.readStatus();
                // The extended code and the two strings are read only after a non-success status,
                // in the order int, string, string. On SE_SUCCESS these reads are skipped, and
                // extError, sdeErrMsg and extErrMsg keep 0 and empty.
                if (sdeError != SeError.SE_SUCCESS) {
                    extError = req.readInt();
                    sdeErrMsg = req.readString();
                    extErrMsg = req.readString();
                }
            } catch (IOException ex) {
                // The IOException's message becomes the SeException message with code
                // SE_NET_FAILURE. Because the constructor throws, a partly filled object never
                // reaches the caller.
                throw new SeException(locale, SeError.SE_NET_FAILURE, ex
                    .getMessage());
            }
        }
    }

    /**
     * Same exchange as the connection constructor, but scoped to one stream: the request goes out
     * on the stream's connection and carries the stream's id.
     */
    SeError(SeStreamCore sCore)
        throws SeException
    {
        SeRequest req = null;
        // The locale is taken before the try block so the catch clause can use it if the exchange
        // fails.
        locale = sCore.getConnection().getLocale();
        try {
            req = sCore.getConnection().getRequest();

            req.begin(req.streamErrorFunction);
            // The id is written after begin and before readStatus, so it travels as the argument
            // of the stream error request rather than after the reply has been read.
            req.writeObjectId(sCore.getStreamId());

            sdeError = req.readStatus();
            // As in the connection form, the extended code and both strings follow only a
            // non-success status. A success reply leaves them at 0 and empty.
            if (sdeError != SeError.SE_SUCCESS) {
                extError = req.readInt();
                sdeErrMsg = req.readString();
                extErrMsg = req.readString();
            }
        } catch (IOException ex) {
            // Network or stream I/O errors become SeException with SE_NET_FAILURE and the I/O
            // message, in the connection's locale.
            throw new SeException(locale, SeError.SE_NET_FAILURE, ex
                .getMessage());
        }
    }

    /**
     * Builds a local error without contacting the server: the given code and message, no extended
     * part, and the given locale or the default one when null.
     */
    SeError(SeLocale l_locale, int error, String sdeErrMsg_in)
    {

        sdeError = error;
        extError = 0;
        // Null and empty both yield the empty string, so sdeErrMsg is never null here. For
        // example, code -10 with a null message makes getSdeErrMsg return an empty string and
        // getErrDesc the SE_NET_FAILURE text.
        if (sdeErrMsg_in == null || sdeErrMsg_in.length() == 0)
            sdeErrMsg = "";
        else
            sdeErrMsg = sdeErrMsg_in;

        extErrMsg = "";
        // Same null fallback as the locale-only constructor, so lookupErrDesc never sees a null
        // locale from this path.
        if (l_locale == null)
            locale = new SeLocale(Locale.getDefault());
        else
            locale = l_locale;
    }
    
    /**
     * Local error in the default JVM locale. A null message becomes "", as in the locale-taking
     * constructor.
     */
    SeError(int error, String sdeErrMsg_in)
    {

    sdeError = error;
    // extError is fixed at 0 and extErrMsg at the empty string, since a locally built error
    // carries only a main code and message.
    extError = 0;
    sdeErrMsg = sdeErrMsg_in == null ? "" : sdeErrMsg_in;
    extErrMsg = "";
    
    // There is no locale parameter, so descriptions use an SeLocale for the JVM default Locale.
    // Use the three-argument constructor when another locale is needed.
    locale = new SeLocale(Locale.getDefault());
}

    /**
     * Returns the error code found in the sdeError.
     * 
     * @return Integer value to keep track of error codes.
     */
    public int getSdeError()
    {
        // The value can be any int, because setSdeError, read and readWithBytes store it
        // unchecked, so it need not match a constant here. getErrDesc maps unmatched values to the
        // DEFAULT key.
        return sdeError;
    }

    void setSdeError(int val)
    {
        // Changes only the code; extError and both messages keep their earlier values. After
        // setSdeError(-10), getErrDesc gives the SE_NET_FAILURE text while getSdeErrMsg still
        // returns the previous message.
        sdeError = val;
    }

    /**
     * Returns the integer value found in the extError.
     * 
     * @return Integer value to keep track of extended error codes.
     */

    public int getExtError()
    {
        // 0 after the constructors that take a code, and after the connection or stream
        // constructors when the reply status is SE_SUCCESS. getErrDesc does not use it.
        return extError;
    }

    /**
     * Returns an array of bytes found in errMsgBytes.
     * 
     * @return Returns the raw extended error message bytes.
     */

    byte[] getErrMsgBytes()
    {
        // Returns the field itself, not a copy, so edits to the returned array are seen here.
        // Before readWithBytes it is the 8-byte array from field initialization, and read leaves
        // it untouched, so only after readWithBytes does it match extErrMsg.
        return errMsgBytes;
    }

    /**
     * Returns a copy of the String instance stored in sdeErrMsg.
     * 
     * @return Returns String message value.
     */
    public String getSdeErrMsg()
    {
        // new String gives a distinct object with the same characters, so equals matches the field
        // but == does not.
        return new String(sdeErrMsg);
    }

    /**
     * Returns a copy of the String instance stored in extErrMsg.
     * 
     * @return Returns a String value.
     */
    public String getExtErrMsg()
    {
        // After readWithBytes this is the default-charset decoding of getErrMsgBytes(). After read
        // it is the string exactly as read.
        return new String(extErrMsg);
    }

    /**
     * Reads status, extended code, main message and extended message in the order write emits
     * them, so write followed by read restores all four. Unlike the connection constructor, it
     * reads the messages even when the status is 0.
     */
    void read(SeDataInput is, int necessary)
        throws java.io.IOException
    {

        sdeError = is.readInt();
        extError = is.readInt();

        sdeErrMsg = is.readString();
        extErrMsg = is.readString();

    }

    /**
     * Same layout as read, except the extended message arrives as a raw byte block. The bytes are
     * kept in errMsgBytes and also decoded into extErrMsg.
     */
    void readWithBytes(SeDataInput is, int necessary)
        throws java.io.IOException
    {

        sdeError = is.readInt();
        extError = is.readInt();

        sdeErrMsg = is.readString();
        
        // The array from readBytes replaces the initial 8-byte array, so getErrMsgBytes returns
        // these bytes from now on.
        errMsgBytes = is.readBytes();
        // new String(byte[]) decodes with the platform default charset, so the same bytes can give
        // different text on JVMs with different defaults. errMsgBytes keeps the undecoded form.
        extErrMsg = new String(errMsgBytes);

    }

    /**
     * Writes the four fields in the order read consumes them. The extended message goes out as a
     * string via writeString, whatever errMsgBytes holds.
     */
    void write(SeDataOutput os, int necessary)
        throws java.io.IOException
    {

        os.writeInt(sdeError);
        os.writeInt(extError);

        os.writeString(sdeErrMsg);
        os.writeString(extErrMsg);

    }

    /**
     * Clears both message references, then calls the superclass finalizer so any cleanup the
     * parent class does still runs.
     */
    protected void finalize()
        throws Throwable
    {
        sdeErrMsg = null;
        extErrMsg = null;
        
        super.finalize();
    }

    /**
     * Returns a SDE Error Description.
     * 
     * @return A String of error description found through getSdeError().
     */
    public String getErrDesc()
    {
        // Describes sdeError only, not extError. For instance, after a connection reply with
        // status -10 this returns the SE_NET_FAILURE text in this object's locale.
        String s = lookupErrDesc(sdeError);
        return s;
    }

    /**
     * Returns a SDE Error Description.
     * 
     * @return A String of error description.
     * @param id
     *            An error code.
     */
    public String getErrDesc(int id)
    {
        // Describes any code with this object's locale and ignores the stored code.
        // getErrDesc(SE_ROW_NOEXIST), which is -22, returns the SE_FID_NOEXIST text.
        String s = lookupErrDesc(id);
        return s;
    }

    /**
     * A single switch maps a code to a message key and returns locale.lookupMessage of that key.
     * Every branch, default included, assigns the result, so the initial empty string is never
     * returned. Cases run from the most negative warning up to 0.
     */
    String lookupErrDesc(int id)
    {
        String rc = "";
        switch (id) {
        

        // These three labels use constants instead of literals. Both forms are compile-time int
        // constants, so -1014 here matches exactly like a literal label. A second label with an
        // equal value would not compile, which is why aliases never get cases of their own.
        case SeError.SE_SQL_NOT_CACHED:
            rc = locale.lookupMessage("SE_SQL_NOT_CACHED");
            break;
        case SeError.SE_FUNC_UNSUPPORTED_ON_DBMS:
            rc = locale.lookupMessage("SE_FUNC_UNSUPPORTED_ON_DBMS");
            break;
        case SeError.SE_SPATIAL_INDEX_NOT_CREATED:
            rc = locale.lookupMessage("SE_SPATIAL_INDEX_NOT_CREATED");
            break;
        // -1011 through -1000 use literal labels with the name in a comment, and each looks up the
        // key of that same name; for example, -1004 looks up SE_NULL_VALUE.
        case -1011: /* SE_NO_LOCALIZED_MESSAGE */
            rc = locale.lookupMessage("SE_NO_LOCALIZED_MESSAGE");
            break;
        case -1010: /* SE_LAYERS_UPDATE_FAILED */
            rc = locale.lookupMessage("SE_LAYERS_UPDATE_FAILED");
            break;
        case -1009: /* SE_INVALID_FUNCTION_ID */
            rc = locale.lookupMessage("SE_INVALID_FUNCTION_ID");
            break;
        case -1008: /* SE_DBMS_DOES_NOT_SUPPORT */
            rc = locale.lookupMessage("SE_DBMS_DOES_NOT_SUPPORT");
            break;
        case -1007: /* SE_NO_CPGHOME */
            rc = locale.lookupMessage("SE_NO_CPGHOME");
            break;
        case -1006: /* SE_NO_CPGCVT */
            rc = locale.lookupMessage("SE_NO_CPGCVT");
            break;
        case -1005: /* SE_NO_ROWS_UPDATED */
            rc = locale.lookupMessage("SE_NO_ROWS_UPDATED");
            break;
        case -1004: /* SE_NULL_VALUE */
            rc = locale.lookupMessage("SE_NULL_VALUE");
            break;
        case -1003: /* SE_TOO_MANY_DISTINCTS */
            rc = locale.lookupMessage("SE_TOO_MANY_DISTINCTS");
            break;
        case -1002: /* SE_NO_ROWS_DELETED */
            rc = locale.lookupMessage("SE_NO_ROWS_DELETED");
            break;
        case -1001: /* SE_ETYPE_CHANGED */
            rc = locale.lookupMessage("SE_ETYPE_CHANGED");
            break;
        // The warning base, -1000, has its own text, so a bare SE_SDE_WARNING does not fall to
        // DEFAULT.
        case -1000: /* SE_SDE_WARNING */
            rc = locale.lookupMessage("SE_SDE_WARNING");
            break;

        // Error labels start at -406 and climb toward 0. Label order does not affect the result,
        // since each branch ends in break before the next label.
        case -406: /* SE_COMPRESS_ALREADY_RUNNING */
            rc = locale.lookupMessage("SE_COMPRESS_ALREADY_RUNNING");
            break;

        case -405: /* SE_COMPLEX_COL_INDX_NOT_ALLOWED */
            rc = locale.lookupMessage("SE_COMPLEX_COL_INDX_NOT_ALLOWED");
            break;

        case -404: /* SE_INVALID_RASTERBAND_GDB_METADATA */
            rc = locale.lookupMessage("SE_INVALID_RASTERBAND_GDB_METADATA");
            break;

        case -403: /* SE_RASTERBAND_NO_GDB_METADATA */
            rc = locale.lookupMessage("SE_RASTERBAND_NO_GDB_METADATA");
            break;
    
        case -402: /* SE_INVALID_IMAGE_ORIGIN */
            rc = locale.lookupMessage("SE_INVALID_IMAGE_ORIGIN");
            break;
    
        case -401: /* SE_SET_ORIGIN_NOT_ALLOWED */
            rc = locale.lookupMessage("SE_SET_ORIGIN_NOT_ALLOWED");
            break;
    
        case -400: /* SE_OGCWKB_UNSUPPORTED_EYTPE */
            rc = locale.lookupMessage("SE_OGCWKB_UNSUPPORTED_EYTPE");
            break;
    
        case -399: /* SE_STATEOBJECT_HAS_NO_LINEAGE */
            rc = locale.lookupMessage("SE_STATEOBJECT_HAS_NO_LINEAGE");
            break;
    
        case -398: /* SE_INVALID_ID_RANGE */
            rc = locale.lookupMessage("SE_INVALID_ID_RANGE");
            break;
    
        // Keys are passed as literal strings, not derived from the constants, so renaming a
        // constant leaves its key unchanged; -397 still looks up
        // SE_DC_LICENSE_SERVER_NOT_REGISTERED.
        case -397: /* SE_DC_LICENSE_SERVER_NOT_REGISTERED */
            rc = locale.lookupMessage("SE_DC_LICENSE_SERVER_NOT_REGISTERED");
            break;
    
        case -396: /* SE_INVALID_ON_BASE_STATE */
            rc = locale.lookupMessage("SE_INVALID_ON_BASE_STATE");
            break;
    
        case -395: /* SE_STATE_CLOSED */
            rc = locale.lookupMessage("SE_STATE_CLOSED");
            break;
    
        case -394: /* SE_CPG_CONVERSION_ERROR */
            rc = locale.lookupMessage("SE_CPG_CONVERSION_ERROR");
            break;
    
        case -393: /* SE_CPG_CONVERSION_OVERFLOW */
            rc = locale.lookupMessage("SE_CPG_CONVERSION_OVERFLOW");
            break;
    
        case -392: /* SE_CPG_OPEN_ERROR */
            rc = locale.lookupMessage("SE_CPG_OPEN_ERROR");
            break;
    
        // Codes -391 down to -379 each get their own key. For example,
        // getErrDesc(SE_INVALID_QUERYWHERE_OBJECT) passes -391 and returns the
        // SE_INVALID_QUERYWHERE_OBJECT text.
        case -391: /* SE_INVALID_QUERYWHERE_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_QUERYWHERE_OBJECT");
            break;
    
        case -390: /* SE_INVALID_ATTRIBUTECONSTRAINT_OBJECT */
            rc = locale
                .lookupMessage("SE_INVALID_ATTRIBUTECONSTRAINT_OBJECT");
            break;
    
        case -389: /* SE_INVALID_XMLCONSTRAINT_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_XMLCONSTRAINT_OBJECT");
            break;
    
        case -388: /* SE_INVALID_QUERYFROM_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_QUERYFROM_OBJECT");
            break;
    
        case -387: /* SE_INVALID_QUERYTABLE_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_QUERYTABLE_OBJECT");
            break;
    
        case -386: /* SE_MISSING_JOIN_TABLE */
            rc = locale.lookupMessage("SE_MISSING_JOIN_TABLE");
            break;
    
        case -385: /* SE_ANSI_JOIN_CONFLICT */
            rc = locale.lookupMessage("SE_ANSI_JOIN_CONFLICT");
            break;
    
        case -384: /* SE_MISSING_JOIN_CONSTRAINT */
            rc = locale.lookupMessage("SE_MISSING_JOIN_CONSTRAINT");
            break;
    
        case -383: /* SE_INVALID_SPATIALCONSTRAINT_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_SPATIALCONSTRAINT_OBJECT");
            break;
    
        case -382: /* SE_INVALID_SHAPESOURCE_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_SHAPESOURCE_OBJECT");
            break;
    
        case -381: /* SE_INVALID_QUERYSELECT_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_QUERYSELECT_OBJECT");
            break;
    
        case -380: /* SE_MULTIPLE_SHAPESOURCE_SHAPES */
            rc = locale.lookupMessage("SE_MULTIPLE_SHAPESOURCE_SHAPES");
            break;
    
        case -379: /* SE_INVALID_QUERYCOLUMN_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_QUERYCOLUMN_OBJECT");
            break;
    
        // Some name comments repeat the number in parentheses. Only the label value takes part in
        // matching; the comment text has no effect.
        case -378: /* SE_RASTERBAND_NO_XFORM_LIST (-378) */
            rc = locale.lookupMessage("SE_RASTERBAND_NO_XFORM_LIST");
            break;
    
        case -377: /* SE_INVALID_RASTERBAND_XFORM_LIST (-377) */
            rc = locale.lookupMessage("SE_INAVLID_RASTERBAND_XFORM_LIST");
            break;
    
        case -376: /* SE_INVALID_TRANSFORMINFO_OBJECT (-376) */
            rc = locale.lookupMessage("SE_INVALID_TRANSFORMINFO_OBJECT");
            break;
    
        case -375: /* SE_INVALID_PRECISION */
            rc = locale.lookupMessage("SE_INVALID_PRECISION");
            break;
    
        case -374: /* SE_INVALID_INDEX_MASK */
            rc = locale.lookupMessage("SE_INVALID_INDEX_MASK");
            break;
    
        case -373: /* SE_64BIT_LAYER_NOT_SUPPORTED */
            rc = locale.lookupMessage("SE_64BIT_LAYER_NOT_SUPPORTED");
            break;
    
        case -372: /* SE_INVALID_UUID_COLUMN */
            rc = locale.lookupMessage("SE_INVALID_UUID_COLUMN");
            break;
    
        case -371: /* SE_NO_SDE_UUID_COLUMN */
            rc = locale.lookupMessage("SE_NO_SDE_UUID_COLUMN");
            break;
    
        case -370: /* SE_XML_COLUMN_NOT_INDEXED */
            rc = locale.lookupMessage("SE_XML_COLUMN_NOT_INDEXED");
            break;
    
        case -369: /* SE_DB_SRCH_OUTGEOD_EXTENT */
            rc = locale.lookupMessage("SE_DB_SRCH_OUTGEOD_EXTENT");
            break;
    
        case -368: /* SE_LOCATOR_PROPERTY_MULTIPLE */
            rc = locale.lookupMessage("SE_LOCATOR_PROPERTY_MULTIPLE");
            break;
    
        case -367: /* SE_INVALID_LOCATOR_PROPERTY */
            rc = locale.lookupMessage("SE_INVALID_LOCATOR_PROPERTY");
            break;
    
        case -366: /* SE_INVALID_XML_COLUMN */
            rc = locale.lookupMessage("SE_INVALID_XML_COLUMN");
            break;
    
        case -365: /* SE_INVALID_GROUP */
            rc = locale.lookupMessage("SE_INVALID_GROUP");
            break;
    
        case -364: /* SE_INVALID_XMLCOLUMN_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_XMLCOLUMN_OBJECT");
            break;
    
        case -363: /* SE_GCDRULE_EXISTS */
            rc = locale.lookupMessage("SE_GCDRULE_EXISTS");
            break;
    
        case -362: /* SE_GCDRULE_NOT_FOUND */
            rc = locale.lookupMessage("SE_GCDRULE_NOT_FOUND");
            break;
    
        case -361: /* SE_GCDRULE_FILE_NOT_FOUND */
            rc = locale.lookupMessage("SE_GCDRULE_FILE_NOT_FOUND");
            break;
    
        case -360: /* SE_GCDRULE_FILE_EXISTS */
            rc = locale.lookupMessage("SE_GCDRULE_FILE_EXISTS");
            break;
    
        case -359: /* SE_USER_GROUP_CONFLICT */
            rc = locale.lookupMessage("SE_USER_GROUP_CONFLICT");
            break;
    
        case -358: /* SE_INVALID_SERVERINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_SERVERINFO_OBJECT");
            break;
    
        case -357: /* SE_SDETMP_NOT_SET */
            rc = locale.lookupMessage("SE_SDETMP_NOT_SET");
            break;
    
        // Lookups from -356 to -351 depend only on the number, so a code read from the server gets
        // the same text as one built from the constant.
        case -356: /* SE_XPATH_INVALID_TOKEN (-356) */
            rc = locale.lookupMessage("SE_XPATH_INVALID_TOKEN");
            break;
    
        case -355: /* SE_XPATH_EMPTY_ELEMENT (-355) */
            rc = locale.lookupMessage("SE_XPATH_EMPTY_ELEMENT");
            break;
    
        case -354: /* SE_XPATH_PREDICATE_INVALID_CONTAIN_SYNTAX (-354) */
            rc = locale
                .lookupMessage("SE_XPATH_PREDICATE_INVALID_CONTAIN_SYNTAX");
            break;
    
        case -353: /* SE_XPATH_PREDICATE_INVALID_OPERATOR (-353) */
            rc = locale.lookupMessage("SE_XPATH_PREDICATE_INVALID_OPERATOR");
            break;
    
        case -352: /* SE_XPATH_PREDICATE_INVALID_TOKEN (-352) */
            rc = locale.lookupMessage("SE_XPATH_PREDICATE_INVALID_TOKEN");
            break;
    
        case -351: /* SE_XPATH_INVALID_LOCATION_ALIAS (-351) */
            rc = locale.lookupMessage("SE_XPATH_INVALID_LOCATION_ALIAS");
            break;
    
        case -350: /* SE_INSTANCEDB_UNSUPPORTED_OPERATION (-350) */
            rc = locale
                .lookupMessage("SE_INSTANCEDB_UNSUPPORTED_OPERATION");
            break;
    
        case -349: /* SE_INVALID_XMLINDEX_TYPE (-349) */
            rc = locale.lookupMessage("SE_INVALID_XMLINDEX_TYPE");
            break;
    
        case -348: /* SE_INVALID_XMLTAG_OBJECT (-348) */
            rc = locale.lookupMessage("SE_INVALID_XMLTAG_OBJECT");
            break;
    
        case -347: /* SE_INVALID_COLUMNINFO_OBJECT (-347) */
            rc = locale.lookupMessage("SE_INVALID_COLUMNINFO_OBJECT");
            break;
    
        case -346: /* SE_XPATH_NOT_SUPPORTED (-346) */
            rc = locale.lookupMessage("SE_XPATH_NOT_SUPPORTED");
            break;
    
        case -345: /* SE_INVALID_XPATH (-345) */
            rc = locale.lookupMessage("SE_INVALID_XPATH");
            break;
    
        case -344: /* SE_XML_COLUMN_MISMATCH (-344) */
            rc = locale.lookupMessage("SE_XML_COLUMN_MISMATCH");
            break;
    
        case -343: /* SE_XML_COLUMN_NOEXIST (-343) */
            rc = locale.lookupMessage("SE_XML_COLUMN_NOEXIST");
            break;
    
        // A reply decoded by read with status -342 makes getErrDesc() land here and return the
        // SE_INVALID_DATE text in this object's locale.
        case -342: /* SE_INVALID_DATE (-342) */
            rc = locale.lookupMessage("SE_INVALID_DATE");
            break;
    
        case -341: /* SE_ZM_NOEXISTS */
            rc = locale.lookupMessage("SE_ZM_NOEXISTS");
            break;
    
        case -340: /* SE_XML_PARSE_ERROR (-340) */
            rc = locale.lookupMessage("SE_XML_PARSE_ERROR");
            break;
    
        case -339: /* SE_XML_TAG_NOEXIST (-339) */
            rc = locale.lookupMessage("SE_XML_TAG_NOEXIST");
            break;
    
        case -338: /* SE_INVALID_XMLDOC_OBJECT (-338) */
            rc = locale.lookupMessage("SE_INVALID_XMLDOC_OBJECT");
            break;
    
        case -337: /* SE_NOT_XML_INDEX_OWNER (-337) */
            rc = locale.lookupMessage("SE_NOT_XML_INDEX_OWNER");
            break;
    
        case -336: /* SE_XML_TEMPLATE_IN_USE (-336) */
            rc = locale.lookupMessage("SE_XML_TEMPLATE_IN_USE");
            break;
    
        case -335: /* SE_INVALID_XML_INDEX_ALTER (-335) */
            rc = locale.lookupMessage("SE_INVALID_XML_INDEX_ALTER");
            break;
    
        case -334: /* SE_XML_INDEX_NOEXIST (-334) */
            rc = locale.lookupMessage("SE_XML_INDEX_NOEXIST");
            break;
    
        case -333: /* SE_XML_INDEX_EXISTS (-333) */
            rc = locale.lookupMessage("SE_XML_INDEX_EXISTS");
            break;
    
        case -332: /* SE_XML_TAG_CONFLICT (-332) */
            rc = locale.lookupMessage("SE_XML_TAG_CONFLICT");
            break;
    
        case -331: /* SE_TOO_MANY_XMLCOLUMNS (-331) */
            rc = locale.lookupMessage("SE_TOO_MANY_XMLCOLUMNS");
            break;
    
        case -330: /* SE_INVALID_XMLINDEX_OBJECT (-330) */
            rc = locale.lookupMessage("SE_INVALID_XMLINDEX_OBJECT");
            break;
    
        case -329: /* SE_TABLE_INUSE (-329) */
            rc = locale.lookupMessage("SE_TABLE_INUSE");
            break;
    
        case -328: /* SE_UNSUPPORTED_EXPORT_FILE (-328) */
            rc = locale.lookupMessage("SE_UNSUPPORTED_EXPORT_FILE");
            break;
    
        case -327: /* SE_NO_ARCSDE_LICENSE (-327) */
            rc = locale.lookupMessage("SE_NO_ARCSDE_LICENSE");
            break;
    
        case -326: /* SE_UNSUPPORTED_ON_MVTABLE */
            rc = locale.lookupMessage("SE_UNSUPPORTED_ON_MVTABLE");
            break;
    
        case -325: /* SE_REGISTRATION_NOT_ALLOWED */
            rc = locale.lookupMessage("SE_REGISTRATION_NOT_ALLOWED");
            break;
    
        case -324: /* SE_SERVER_LIB_LOAD_ERROR */
            rc = locale.lookupMessage("SE_SERVER_LIB_LOAD_ERROR");
            break;
    
        case -323: /* SE_REGISTERED_TABLE_ROWID_EXIST (-323) */
            rc = locale.lookupMessage("SE_REGISTERED_TABLE_ROWID_EXIST");
            break;
        // -322 to -319 carry no name comment, as do several labels further down. There the key
        // string alone shows which constant a label stands for; for example, -321 is
        // SE_NO_SPATIAL_INDEX.
        case -322:
            rc = locale.lookupMessage("SE_INVALID_IDENTIFIER");
            break;
        case -321:
            rc = locale.lookupMessage("SE_NO_SPATIAL_INDEX");
            break;
        case -320:
            rc = locale.lookupMessage("SE_ADT_DATATYPE_NOT_SUPPORTED");
            break;
        case -319:
            rc = locale.lookupMessage("SE_SET_VALUE_CONFLICT");
            break;
        case -318: /*  SE_INVALID_INDEX_TYPE */
            rc = locale.lookupMessage("SE_INVALID_INDEX_TYPE");
            break;
        case -317: /*  SE_INVALID_INDEX_PARAM */
            rc = locale.lookupMessage("SE_INVALID_INDEX_PARAM");
            break;
        case -316: /*  SE_INVALID_COMPRESSION_TYPE */
            rc = locale.lookupMessage("SE_INVALID_COMPRESSION_TYPE");
            break;
        case -315: /*  SE_INVALID_VOLUME_INFO */
            rc = locale.lookupMessage("SE_INVALID_VOLUME_INFO");
            break;
        case -314: /*  SE_INCOMPATIBLE_INSTANCE */
            rc = locale.lookupMessage("SE_INCOMPATIBLE_INSTANCE");
            break;
        case -313: /*  SE_INVALID_RASTER_KEYWORD */
            rc = locale.lookupMessage("SE_INVALID_RASTER_KEYWORD");
            break;
        case -312: /*  SE_INVALID_RASTERBAND_COLORMAP */
            rc = locale.lookupMessage("SE_INVALID_RASTERBAND_COLORMAP");
            break;
        case -311: /*  SE_INVALID_RASTERBAND_STATS */
            rc = locale.lookupMessage("SE_INVALID_RASTERBAND_STATS");
            break;
        case -310: /*  SE_INVALID_BIN_FUNCTION */
            rc = locale.lookupMessage("SE_INVALID_BIN_FUNCTION");
            break;
        case -309: /*  SE_RASTERBAND_NO_COLORMAP */
            rc = locale.lookupMessage("SE_RASTERBAND_NO_COLORMAP");
            break;
        case -308: /*  SE_BINARY_CONV_NO_COLUMNS_FOUND */
            rc = locale.lookupMessage("SE_BINARY_CONV_NO_COLUMNS_FOUND");
            break;
        case -307: /*  SE_DBMS_OBJECTS_NOT_SUPPORTED */
            rc = locale.lookupMessage("SE_DBMS_OBJECTS_NOT_SUPPORTED");
            break;
        case -306: /*  SE_SQLTYPE_INVALID_FEATURE_TYPE */
            rc = locale.lookupMessage("SE_SQLTYPE_INVALID_FEATURE_TYPE");
            break;
        case -305: /*  SE_SEQUENCENBR_NOEXIST */
            rc = locale.lookupMessage("SE_SEQUENCENBR_NOEXIST");
            break;
        case -304: /*  SE_INVALID_RASTER_BITMAP */
            rc = locale.lookupMessage("SE_INVALID_RASTER_BITMAP");
            break;
        case -303: /*  SE_MOSAIC_NOT_ALLOWED */
            rc = locale.lookupMessage("SE_MOSAIC_NOT_ALLOWED");
            break;
        case -302: /*  SE_INSTANCE_IS_READ_ONLY */
            rc = locale.lookupMessage("SE_INSTANCE_IS_READ_ONLY");
            break;
        case -301: /*  SE_ROW_OUT_OF_SEQUENCE */
            rc = locale.lookupMessage("SE_ROW_OUT_OF_SEQUENCE");
            break;
        // After setSdeError(SE_INVALID_SDO_GEOM_METADATA_OBJ), the stored -300 is matched here on
        // the next getErrDesc() call, while getSdeErrMsg still returns the old message.
        case -300: /*  SE_INVALID_SDO_GEOM_METADATA_OBJ */
            rc = locale.lookupMessage("SE_INVALID_SDO_GEOM_METADATA_OBJ");
            break;
        case -299: /*  SE_MVTABLE_CANT_BE_LOAD_ONLY */
            rc = locale.lookupMessage("SE_MVTABLE_CANT_BE_LOAD_ONLY");
            break;
        case -298: /*  SE_INVALID_VERSION_ID */
            rc = locale.lookupMessage("SE_INVALID_VERSION_ID");
            break;
        case -297: /*  SE_INVALID_RASTERATTR_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_RASTERATTR_OBJECT");
            break;
        case -296: /*  SE_OPERATION_NOT_ALLOWED */
            rc = locale.lookupMessage("SE_OPERATION_NOT_ALLOWED");
            break;
        case -295: /*  SE_INVALID_RASTER_DATA */
            rc = locale.lookupMessage("SE_INVALID_RASTER_DATA");
            break;
        case -294: /*  SE_RASTERBUFFER_TOO_SMALL */
            rc = locale.lookupMessage("SE_RASTERBUFFER_TOO_SMALL");
            break;
        case -293: /*  SE_INVALID_OBJECTLOCKINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_OBJECTLOCKINFO_OBJECT");
            break;
        case -292:
            rc = locale.lookupMessage("SE_SQL_KEYWORD");
            break;
        case -291:
            rc = locale.lookupMessage("SE_COLUMN_EXISTS");
            break;
        case -290: /*  SE_INVALID_GEOGTRAN_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_GEOGTRAN_OBJECT");
            break;
        case -289: /*  SE_OBJECT_RESTRICTED */
            rc = locale.lookupMessage("SE_OBJECT_RESTRICTED");
            break;
        case -288: /*  SE_LOG_SYSTABLES_CREATE_FAILED */
            rc = locale.lookupMessage("SE_LOG_SYSTABLES_CREATE_FAILED");
            break;
        case -287: /*  SE_NO_DBTUNE_FILE */
            rc = locale.lookupMessage("SE_NO_DBTUNE_FILE");
            break;
        case -286: /*  SE_SQLTYPE_UNSUPPORTED_ETYPE */
            rc = locale.lookupMessage("SE_SQLTYPE_UNSUPPORTED_ETYPE");
            break;
        case -285: /*  SE_VERSION_HAS_CHILDREN */
            rc = locale.lookupMessage("SE_VERSION_HAS_CHILDREN");
            break;
        // Codes -284 down to -280 resolve to five separate keys, so neighbouring codes get
        // distinct text unless lookupMessage itself returns equal strings for them.
        case -284: /*  SE_RASTERBAND_NO_STATS */
            rc = locale.lookupMessage("SE_RASTERBAND_NO_STATS");
            break;
        case -283: /*  SE_INVALID_FILEINFO_OBJECT_TYPE */
            rc = locale.lookupMessage("SE_INVALID_FILEINFO_OBJECT_TYPE");
            break;
        case -282: /*  SE_INVALID_FILEINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_FILEINFO_OBJECT");
            break;
        case -281: /*  SE_FILE_OBJECT_EXISTS */
            rc = locale.lookupMessage("SE_FILE_OBJECT_EXISTS");
            break;
        case -280: /*  SE_FILE_OBJECT_NOEXIST */
            rc = locale.lookupMessage("SE_FILE_OBJECT_NOEXIST");
            break;
        case -279: /*  SE_CANT_TRIM_RECONCILED_STATE */
            rc = locale.lookupMessage("SE_CANT_TRIM_RECONCILED_STATE");
            break;
        case -278: /*  SE_NO_COORDREF */
            rc = locale.lookupMessage("SE_NO_COORDREF");
            break;
        case -277: /*  SE_INVALID_LOCATOR_TYPE */
            rc = locale.lookupMessage("SE_INVALID_LOCATOR_TYPE");
            break;
        case -276: /*  SE_LOCATOR_EXISTS */
            rc = locale.lookupMessage("SE_LOCATOR_EXISTS");
            break;
        case -275: /*  SE_LOCATOR_NOEXIST */
            rc = locale.lookupMessage("SE_LOCATOR_NOEXIST");
            break;
        case -274: /*  SE_INVALID_LOCATOR_NAME */
            rc = locale.lookupMessage("SE_INVALID_LOCATOR_NAME");
            break;
        case -273: /*  SE_INVALID_LOCATOR_CATEGORY */
            rc = locale.lookupMessage("SE_INVALID_LOCATOR_CATEGORY");
            break;
        case -272: /*  SE_TABLE_HAS_NO_LOCATOR */
            rc = locale.lookupMessage("SE_TABLE_HAS_NO_LOCATOR");
            break;
        case -271: /*  SE_INVALID_LOCATOR */
                rc = locale.lookupMessage("SE_INVALID_LOCATOR");
            break;
        case -270: /*  SE_INVALID_LOCATOR_OBJECT_TYPE */
            rc = locale.lookupMessage("SE_INVALID_LOCATOR_OBJECT_TYPE");
            break;
        case -269: /*  SE_INVALID_FILE_PATH */
            rc = locale.lookupMessage("SE_INVALID_FILE_PATH");
            break;
        case -268:
            rc = locale.lookupMessage("SE_GEOMETRYCOL_NOEXIST");
            break;
        case -267: /*  SE_METADATA_RECORD_NOEXIST */
            rc = locale.lookupMessage("SE_METADATA_RECORD_NOEXIST");
            break;
        case -266: /*  SE_SDEMETADATA_NOT_FOUND */
            rc = locale.lookupMessage("SE_SDEMETADATA_NOT_FOUND");
            break;
        case -265: /*  SE_INVALID_METADATA_OBJECT_TYPE */
            rc = locale.lookupMessage("SE_INVALID_METADATA_OBJECT_TYPE");
            break;
        case -264: /*  SE_INVALID_METADATA_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_METADATA_OBJECT");
            break;
        case -263: /*  SE_INVALID_METADATA_RECORD_ID */
            rc = locale.lookupMessage("SE_INVALID_METADATA_RECORD_ID");
            break;
        case -262: /*  SE_INVALID_RASFILTERINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_RASFILTERINFO_OBJECT");
            break;
        case -261: /*  SE_INVALID_RASTILEINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_RASTILEINFO_OBJECT");
            break;
        // getErrDesc(-260) ignores the stored code, reaches this label, and returns the
        // SE_QUERYINFO_NOT_PREPARED text.
        case -260: /*  SE_QUERYINFO_NOT_PREPARED */
            rc = locale.lookupMessage("SE_QUERYINFO_NOT_PREPARED");
            break;
        case -259: /*  SE_INVALID_QUERYINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_QUERYINFO_OBJECT");
            break;
        case -258: /*  SE_SEQUENCENBR_EXISTS */
            rc = locale.lookupMessage("SE_SEQUENCENBR_EXISTS");
            break;
        case -257: /*  SE_INVALID_SPATIALREFINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_SPATIALREFINFO_OBJECT");
            break;
        case -256: /*  SE_SPATIALREF_IN_USE */
            rc = locale.lookupMessage("SE_SPATIALREF_IN_USE");
            break;
        case -255: /*  SE_SPATIALREF_NOEXIST */
            rc = locale.lookupMessage("SE_SPATIALREF_NOEXIST");
            break;
        case -254: /*  SE_SPATIALREF_EXISTS */
            rc = locale.lookupMessage("SE_SPATIALREF_EXISTS");
            break;
        case -253: /*  SE_LOG_IS_OPEN */
            rc = locale.lookupMessage("SE_LOG_IS_OPEN");
            break;
        case -252: /*  SE_LOG_EXISTS */
            rc = locale.lookupMessage("SE_LOG_EXISTS");
            break;
        case -251: /*  SE_UNSUPPORTED_ON_VIEW */
            rc = locale.lookupMessage("SE_UNSUPPORTED_ON_VIEW");
            break;
        case -250: /*  SE_SQL_TOO_LONG */
            rc = locale.lookupMessage("SE_SQL_TOO_LONG");
            break;
        case -249: /*  SE_INVALID_LOGINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_LOGINFO_OBJECT");
            break;
        case -248: /*  SE_TABLE_SCHEMA_IS_LOCKED */
            rc = locale.lookupMessage("SE_TABLE_SCHEMA_IS_LOCKED");
            break;
        case -247: /*  SE_MULTIPLE_RASTER_COLS */
            rc = locale.lookupMessage("SE_MULTIPLE_RASTER_COLS");
            break;
        case -246: /*  SE_INVALID_RASTERBAND_NUMBER */
            rc = locale.lookupMessage("SE_INVALID_RASTERBAND_NUMBER");
            break;
        case -245: /*  SE_INVALID_RASTERINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_RASTERINFO_OBJECT");
            break;
        case -244: /*  SE_INVALID_RASCOLINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_RASCOLINFO_OBJECT");
            break;
        case -243: /*  SE_INVALID_RASBANDINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_RASBANDINFO_OBJECT");
            break;
        case -242: /*  SE_NOT_IN_RASTER */
            rc = locale.lookupMessage("SE_NOT_IN_RASTER");
            break;
        case -241: /*  SE_ROWLOCK_MASK_CONFLICT */
            rc = locale.lookupMessage("SE_ROWLOCK_MASK_CONFLICT");
            break;
        case -240: /* SE_LOCK_EXISTS */
            rc = locale.lookupMessage("SE_LOCK_EXISTS");
            break;
        case -239: /*  SE_VIEW_NOEXIST */
            rc = locale.lookupMessage("SE_VIEW_NOEXIST");
            break;
        case -238: /*  SE_VIEW_EXISTS */
            rc = locale.lookupMessage("SE_VIEW_EXISTS");
            break;
        case -237: /*  SE_TOO_MANY_RASTERS */
            rc = locale.lookupMessage("SE_TOO_MANY_RASTERS");
            break;
        case -236: /*  SE_TOO_MANY_RASTERBANDS */
            rc = locale.lookupMessage("SE_TOO_MANY_RASTERBANDS");
            break;
        // -235 to -232 follow the same one-key-per-value rule; getErrDesc(-233) returns the
        // SE_RASTERBAND_NOEXIST text.
        case -235:
            rc = locale.lookupMessage("SE_RASTER_NOEXIST");
            break;
        case -234:
            rc = locale.lookupMessage("SE_RASTER_EXISTS");
            break;
        case -233:
            rc = locale.lookupMessage("SE_RASTERBAND_NOEXIST");
            break;
        case -232:
            rc = locale.lookupMessage("SE_RASTERBAND_EXISTS");
            break;
        // -231 and -230 are described by their own keys whether the status came from a stream
        // reply or a connection reply. Where the code came from does not enter the lookup.
        case -231: /*  SE_NO_REQUEST_RESULTS */
            rc = locale.lookupMessage("SE_NO_REQUEST_RESULTS");
            break;
        case -230: /*  SE_NO_REQUEST_STATUS */
            rc = locale.lookupMessage("SE_NO_REQUEST_STATUS");
            break;
        case -229: /*  SE_INVALID_RASTER_NUMBER */
            rc = locale.lookupMessage("SE_INVALID_RASTER_NUMBER");
            break;
        case -228: /*  SE_TOO_MANY_RASTERCOLUMNS */
            rc = locale.lookupMessage("SE_TOO_MANY_RASTERCOLUMNS");
            break;
        case -227: /*  SE_INVALID_RASTERCOLUMN_NUMBER */
            rc = locale.lookupMessage("SE_INVALID_RASTERCOLUMN_NUMBER");
            break;
        case -226: /*  SE_RASTERCOLUMN_NOEXIST */
            rc = locale.lookupMessage("SE_RASTERCOLUMN_NOEXIST");
            break;
        case -225: /*  SE_RASTERCOLUMN_INUSE */
            rc = locale.lookupMessage("SE_RASTERCOLUMN_INUSE");
            break;
        case -224:
            rc = locale.lookupMessage("SE_ROWLOCKING_NOT_ENABLED");
            break;
        case -223: /*  SE_ROWLOCKING_ENABLED */
            rc = locale.lookupMessage("SE_ROWLOCKING_ENABLED");
            break;
        case -222: /*  SE_DELETE_NOT_ALLOWED */
            rc = locale.lookupMessage("SE_DELETE_NOT_ALLOWED");
            break;
        case -221: /*  SE_TOO_MANY_REGISTRATIONS */
            rc = locale.lookupMessage("SE_TOO_MANY_REGISTRATIONS");
            break;
        case -220: /*  SE_TABLE_NOREGISTERED */
            rc = locale.lookupMessage("SE_TABLE_NOREGISTERED");
            break;
        case -219: /*  SE_INVALID_REGISTRATION_ID */
            rc = locale.lookupMessage("SE_INVALID_REGISTRATION_ID");
            break;
        case -218:
            rc = locale.lookupMessage("SE_TABLE_REGISTERED");
            break;
        case -217: /*  SE_SCL_SYNTAX_ERROR */
            rc = locale.lookupMessage("SE_SCL_SYNTAX_ERROR");
            break;
        case -216: /*  SE_TRACE_OFF */
            rc = locale.lookupMessage("SE_TRACE_OFF");
            break;
        case -215: /*  SE_TRACE_ON */
            rc = locale.lookupMessage("SE_TRACE_ON");
            break;
        case -214: /*  SE_NO_TRACE_LIBRARY */
            rc = locale.lookupMessage("SE_NO_TRACE_LIBRARY");
            break;
        case -213: /*  SE_INVALID_QUERY_TYPE */
            rc = locale.lookupMessage("SE_INVALID_QUERY_TYPE");
            break;
        case -212: /*  SE_NORMALIZE_VALUE_NOT_FOUND */
            rc = locale.lookupMessage("SE_NORMALIZE_VALUE_NOT_FOUND");
            break;
        case -211: /*  SE_INVALID_EXTERNAL_LAYER_OPTION */
            rc = locale
                .lookupMessage("SE_INVALID_EXTERNAL_LAYER_OPTION");
            break;
        case -210: /*  SE_UNSUPPORTED_OPERATION */
            rc = locale.lookupMessage("SE_UNSUPPORTED_OPERATION");
            break;
        case -209: /*  SE_INSTANCE_ALREADY_RUNNING */
            rc = locale.lookupMessage("SE_INSTANCE_ALREADY_RUNNING");
            break;
        case -208: /*  SE_NIL_SHAPE_NOT_ALLOWED */
            rc = locale.lookupMessage("SE_NIL_SHAPE_NOT_ALLOWED");
            break;
        case -207: /*  SE_SQL_PARENTHESIS_MISMATCH */
            rc = locale.lookupMessage("SE_SQL_PARENTHESIS_MISMATCH");
            break;
        case -206: /*  SE_TYPE_MISMATCH */
            rc = locale.lookupMessage("SE_TYPE_MISMATCH");
            break;
        case -205: /*  SE_TOO_MANY_PARTS */
            rc = locale.lookupMessage("SE_TOO_MANY_PARTS");
            break;
        case -204: /*  SE_SHAPE_TEXT_ERROR */
            rc = locale.lookupMessage("SE_SHAPE_TEXT_ERROR");
            break;
        case -203: /*  SE_SHAPE_TEXT_TOO_LONG */
            rc = locale.lookupMessage("SE_SHAPE_TEXT_TOO_LONG");
            break;
        case -202: /*  SE_BINARY_TOO_SMALL */
            rc = locale.lookupMessage("SE_BINARY_TOO_SMALL");
            break;
        case -201: /*  SE_INVALID_NUM_PARTS */
            rc = locale.lookupMessage("SE_INVALID_NUM_PARTS");
            break;
        case -200: /*  SE_INVALID_NUM_MEASURES */
            rc = locale.lookupMessage("SE_INVALID_NUM_MEASURES");
            break;
        // SeError(locale, SE_INVALID_GEOMETRY_TYPE, msg) stores -199. getErrDesc() then returns
        // the SE_INVALID_GEOMETRY_TYPE text in that locale, while getSdeErrMsg returns msg.
        case -199: /*  SE_INVALID_GEOMETRY_TYPE */
            rc = locale.lookupMessage("SE_INVALID_GEOMETRY_TYPE");
            break;
        case -198: /*  SE_INVALID_BYTE_ORDER */
            rc = locale.lookupMessage("SE_INVALID_BYTE_ORDER");
            break;
        case -197: /*  SE_AMBIGUOUS_NIL_SHAPE */
            rc = locale.lookupMessage("SE_AMBIGUOUS_NIL_SHAPE");
            break;
        case -196: /*  SE_INVALID_STORAGE_TYPE */
            rc = locale.lookupMessage("SE_INVALID_STORAGE_TYPE");
            break;
        case -195: /*  SE_INVALID_MVTABLE_INDEX */
            rc = locale.lookupMessage("SE_INVALID_MVTABLE_INDEX");
            break;
        case -194: /*  SE_RASTERCOLUMN_EXISTS */
            rc = locale.lookupMessage("SE_RASTERCOLUMN_EXISTS");
            break;
        case -193: /*  SE_INVALID_RASTER_COLUMN */
            rc = locale.lookupMessage("SE_INVALID_RASTER_COLUMN");
            break;
        case -192: /*  SE_STATE_TREE_INUSE */
            rc = locale.lookupMessage("SE_STATE_TREE_INUSE");
            break;
        case -191: /*  SE_STATE_INUSE */
            rc = locale.lookupMessage("SE_STATE_INUSE");
            break;
        case -190: /*  SE_NO_COMMON_LINEAGE */
            rc = locale.lookupMessage("SE_NO_COMMON_LINEAGE");
            break;
        case -189: /*  SE_INVALID_REGINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_REGINFO_OBJECT");
            break;
        case -188: /*  SE_SSA_FUNCTION_ERROR */
            rc = locale.lookupMessage("SE_SSA_FUNCTION_ERROR");
            break;
        case -187: /*  SE_NO_STATE_SET */
            rc = locale.lookupMessage("SE_NO_STATE_SET");
            break;
        case -186: /*  SE_NO_ROWID_COLUMN */
            rc = locale.lookupMessage("SE_NO_ROWID_COLUMN");
            break;
        case -185: /*  SE_STATES_ARE_SAME */
            rc = locale.lookupMessage("SE_STATES_ARE_SAME");
            break;
        case -184: /*  SE_TOO_MANY_STATES */
            rc = locale.lookupMessage("SE_TOO_MANY_STATES");
            break;
        case -183: /*  SE_ERROR_LOADING_SSA */
            rc = locale.lookupMessage("SE_ERROR_LOADING_SSA");
            break;
        case -182: /*  SE_SDETRACELOC_NOT_SET */
            rc = locale.lookupMessage("SE_SDETRACELOC_NOT_SET");
            break;
        case -181: /*  SE_INVALID_STATE_ID */
            rc = locale.lookupMessage("SE_INVALID_STATE_ID");
            break;
        case -180: /*  SE_INVALID_VERSIONINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_VERSIONINFO_OBJECT");
            break;
        case -179:
            rc = locale.lookupMessage("SE_STATE_USED_BY_VERSION");
            break;
        case -178: /*  SE_TABLE_NOT_MULTIVERSION */
            rc = locale.lookupMessage("SE_TABLE_NOT_MULTIVERSION");
            break;
        case -177: /*  SE_VERSION_EXISTS */
            rc = locale.lookupMessage("SE_VERSION_EXISTS");
            break;
        case -176: /*  SE_PARENT_NOT_CLOSED */
            rc = locale.lookupMessage("SE_PARENT_NOT_CLOSED");
            break;
        case -175: /*  SE_STATE_HAS_CHILDREN */
            rc = locale.lookupMessage("SE_STATE_HAS_CHILDREN");
            break;
        case -174:
            rc = locale.lookupMessage("SE_VERSION_HAS_MOVED");
            break;
        case -173: /*  SE_INVALID_STATEINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_STATEINFO_OBJECT");
            break;
        case -172:
            rc = locale.lookupMessage("SE_STATE_NOEXIST");
            break;
        case -171: /*  SE_INVALID_VERSION_NAME */
            rc = locale.lookupMessage("SE_INVALID_VERSION_NAME");
            break;
        case -170: /*  SE_READ_ONLY_COLUMN */
            rc = locale.lookupMessage("SE_READ_ONLY_COLUMN");
            break;
        case -169: /*  SE_NO_SDE_ROWID_COLUMN */
            rc = locale.lookupMessage("SE_NO_SDE_ROWID_COLUMN");
            break;
        case -168: /*  SE_READ_ONLY */
            rc = locale.lookupMessage("SE_READ_ONLY");
            break;
        case -167: /*  SE_INVALID_REGISTERED_LAYER_OPTION */
            rc = locale
                .lookupMessage("SE_INVALID_REGISTERED_LAYER_OPTION");
            break;
        case -166: /*  SE_UNSUPPORTED_NORMALIZED_OPERATION */
            rc = locale
                .lookupMessage("SE_UNSUPPORTED_NORMALIZED_OPERATION");
            break;
        case -165: /*  SE_NORM_DIM_TAB_VALUE_NOT_FOUND */
            rc = locale
                .lookupMessage("SE_NORM_DIM_TAB_VALUE_NOT_FOUND");
            break;
        case -164:
            rc = locale.lookupMessage("SE_NORM_DIM_INFO_NOT_FOUND");
            break;
        case -163: /*  SE_SPATIAL_SQL_NOT_INSTALLED */
            rc = locale.lookupMessage("SE_SPATIAL_SQL_NOT_INSTALLED");
            break;
        case -162: /*  SE_INVALID_DATABASE */
            rc = locale.lookupMessage("SE_INVALID_DATABASE");
            break;
        case -161: /*  SE_INVALID_SPATIAL_COL_NAME */
            rc = locale.lookupMessage("SE_INVALID_SPATIAL_COL_NAME");
            break;
        case -160: /*  SE_INVALID_ALTER_OPERATION */
            rc = locale.lookupMessage("SE_INVALID_ALTER_OPERATION");
            break;
        case -159: /*  SE_INVALID_STREAM_SPEC */
            rc = locale.lookupMessage("SE_INVALID_STREAM_SPEC");
            break;
        case -158: /*  SE_INVALID_DATA_SOURCE */
            rc = locale.lookupMessage("SE_INVALID_DATA_SOURCE");
            break;
        case -157: /*  SE_READ_ONLY_SHAPE */
            rc = locale.lookupMessage("SE_READ_ONLY_SHAPE");
            break;
        case -156: /*  SE_INVALID_EXPORT_FILE */
            rc = locale.lookupMessage("SE_INVALID_EXPORT_FILE");
            break;
        case -155: /*  SE_SELF_INTERSECTING */
            rc = locale.lookupMessage("SE_SELF_INTERSECTING");
            break;
        case -154: /*  SE_OUTER_SHELLS_OVERLAP */
            rc = locale.lookupMessage("SE_OUTER_SHELLS_OVERLAP");
            break;
        case -153: /*  SE_POLYGON_HAS_VERTICAL_LINE */
            rc = locale.lookupMessage("SE_POLYGON_HAS_VERTICAL_LINE");
            break;
        case -152: /*  SE_ZERO_AREA_POLYGON */
            rc = locale.lookupMessage("SE_ZERO_AREA_POLYGON");
            break;
        case -151: /*  SE_INVALID_OUTER_SHELL */
            rc = locale.lookupMessage("SE_INVALID_OUTER_SHELL");
            break;
        case -150: /*  SE_INVALID_POLYGON_CLOSURE */
            rc = locale.lookupMessage("SE_INVALID_POLYGON_CLOSURE");
            break;
        case -149: /*  SE_INVALID_PART_SEPARATOR */
            rc = locale.lookupMessage("SE_INVALID_PART_SEPARATOR");
            break;
        case -148: /*  SE_TOO_FEW_POINTS */
            rc = locale.lookupMessage("SE_TOO_FEW_POINTS");
            break;
        case -147: /*  SE_POLY_SHELLS_OVERLAP */
            rc = locale.lookupMessage("SE_POLY_SHELLS_OVERLAP");
            break;
        case -146: /*  SE_ARRAY_BYTES_EXCEEDED */
            rc = locale.lookupMessage("SE_ARRAY_BYTES_EXCEEDED");
            break;
        case -145: /*  SE_PROJECTION_ERROR */
            rc = locale.lookupMessage("SE_PROJECTION_ERROR");
            break;
        case -144: /*  SE_INVALID_ROW_ID_LAYER */
            rc = locale.lookupMessage("SE_INVALID_ROW_ID_LAYER");
            break;
        case -143: /*  SE_INVALID_COORDSYS_DESC */
            rc = locale.lookupMessage("SE_INVALID_COORDSYS_DESC");
            break;
        case -142: /*  SE_INVALID_COORDSYS_ID */
            rc = locale.lookupMessage("SE_INVALID_COORDSYS_ID");
            break;
        case -141: /*  SE_INVALID_COORDREF_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_COORDREF_OBJECT");
            break;
        case -140: /*  SE_LAYER_CACHE_FULL */
            rc = locale.lookupMessage("SE_LAYER_CACHE_FULL");
            break;
        case -139: /*  SE_COORD_OUT_OF_BOUNDS */
            rc = locale.lookupMessage("SE_COORD_OUT_OF_BOUNDS");
            break;
        case -138: /*  SE_INCOMPATIBLE_COORDREFS */
            rc = locale.lookupMessage("SE_INCOMPATIBLE_COORDREFS");
            break;
        case -137: /*  SE_INVALID_PART_OFFSET */
            rc = locale.lookupMessage("SE_INVALID_PART_OFFSET");
            break;
        case -136: /*  SE_INCOMPATIBLE_SHAPES */
            rc = locale.lookupMessage("SE_INCOMPATIBLE_SHAPES");
            break;
        case -135: /*  SE_INVALID_PARTNUM */
            rc = locale.lookupMessage("SE_INVALID_PARTNUM");
            break;
        case -134: /*  SE_INVALID_SHAPE_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_SHAPE_OBJECT");
            break;
        case -133: /*  SE_MULTIPLE_SPATIAL_COLS */
            rc = locale.lookupMessage("SE_MULTIPLE_SPATIAL_COLS");
            break;
        case -132: /*  SE_SYSTEM_IS_CLIENT_ONLY */
            rc = locale.lookupMessage("SE_SYSTEM_IS_CLIENT_ONLY");
            break;
        case -131: /*  SE_IOMGR_NOT_FOUND */
            rc = locale.lookupMessage("SE_IOMGR_NOT_FOUND");
            break;
        case -130: /*  SE_NO_SPATIAL_MASKS */
            rc = locale.lookupMessage("SE_NO_SPATIAL_MASKS");
            break;
        case -129: /*  SE_INVALID_SPATIAL_COLUMN */
            rc = locale.lookupMessage("SE_INVALID_SPATIAL_COLUMN");
            break;
        case -128: /*  SE_INVALID_STREAM_TYPE */
            rc = locale.lookupMessage("SE_INVALID_STREAM_TYPE");
            break;
        case -127: /*  SE_INVALID_SPATIAL_CONSTRAINT */
            rc = locale.lookupMessage("SE_INVALID_SPATIAL_CONSTRAINT");
            break;
        case -126: /*  SE_VERSION_NOEXIST */
            rc = locale.lookupMessage("SE_VERSION_NOEXIST");
            break;
        case -125: /*  SE_INVALID_CAD_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_CAD_OBJECT");
            break;
        case -124: /*  SE_INVALID_UNITS */
            rc = locale.lookupMessage("SE_INVALID_UNITS");
            break;
        case -123: /*  SE_INVALID_SYSTEM_UNITS */
            rc = locale.lookupMessage("SE_INVALID_SYSTEM_UNITS");
            break;
        case -122: /*  SE_INSTANCE_TOO_EARLY */
            rc = locale.lookupMessage("SE_INSTANCE_TOO_EARLY");
            break;
        case -121: /*  SE_INSTANCE_NOT_AVAILABLE */
            rc = locale.lookupMessage("SE_INSTANCE_NOT_AVAILABLE");
            break;
        case -120: /*  SE_NO_CAD */
            rc = locale.lookupMessage("SE_NO_CAD");
            break;
        case -119: /*  SE_INVALID_FILTER_TYPE */
            rc = locale.lookupMessage("SE_INVALID_FILTER_TYPE");
            break;
        case -118: /*  SE_STABLE_IN_USE */
            rc = locale.lookupMessage("SE_STABLE_IN_USE");
            break;
        case -117: /*  SE_STABLE_LOCKED */
            rc = locale.lookupMessage("SE_STABLE_LOCKED");
            break;
        case -116: /*  SE_PTABLE_IN_USE */
            rc = locale.lookupMessage("SE_PTABLE_IN_USE");
            break;
        case -115: /*  SE_PTABLE_LOCKED */
            rc = locale.lookupMessage("SE_PTABLE_LOCKED");
            break;
        // -114 to -110 are matched the same way whether they come from the server or from a local
        // constructor; for example, SeError(-111, null) gives the SE_CONNECTION_IN_USE text and an
        // empty message.
        case -114: /*  SE_WRONG_COLUMN_TYPE */
            rc = locale.lookupMessage("SE_WRONG_COLUMN_TYPE");
            break;
        case -113: /*  SE_FUNCTION_SEQUENCE_ERROR */
            rc = locale.lookupMessage("SE_FUNCTION_SEQUENCE_ERROR");
            break;
        case -112: /*  SE_NOT_A_SELECT_STATEMENT */
            rc = locale.lookupMessage("SE_NOT_A_SELECT_STATEMENT");
            break;
        case -111: /*  SE_CONNECTION_IN_USE */
            rc = locale.lookupMessage("SE_CONNECTION_IN_USE");
            break;
        case -110: /*  SE_CONNECTION_LOCKED */
            rc = locale.lookupMessage("SE_CONNECTION_LOCKED");
            break;
        case -109: /*  SE_OUT_OF_MUTEXES */
            rc = locale.lookupMessage("SE_OUT_OF_MUTEXES");
            break;
        case -108: /*  SE_TOO_MANY_STREAMS */
            rc = locale.lookupMessage("SE_TOO_MANY_STREAMS");
            break;
        case -107: /*  SE_INVALID_STREAM */
            rc = locale.lookupMessage("SE_INVALID_STREAM");
            break;
        case -106: /*  SE_INVALID_SDEHOME */
            rc = locale.lookupMessage("SE_INVALID_SDEHOME");
            break;
        case -105: /*  SE_INVALID_GRANT_REVOKE */
            rc = locale.lookupMessage("SE_INVALID_GRANT_REVOKE");
            break;
        case -104: /*  SE_INVALID_DISTINCT_TYPE */
            rc = locale.lookupMessage("SE_INVALID_DISTINCT_TYPE");
            break;
        case -103: /*  SE_INVALID_STATS_TYPE */
            rc = locale.lookupMessage("SE_INVALID_STATS_TYPE");
            break;
        case -102: /*  SE_SERVICE_NOT_FOUND */
            rc = locale.lookupMessage("SE_SERVICE_NOT_FOUND");
            break;
        case -101: /*  SE_IOMGR_NOT_AVAILABLE */
            rc = locale.lookupMessage("SE_IOMGR_NOT_AVAILABLE");
            break;
        // -100 is also the value of GENERIC_TYPE, so a source type passed here is described as
        // SE_INVALID_SERVER.
        case -100: /*  SE_INVALID_SERVER */
            rc = locale.lookupMessage("SE_INVALID_SERVER");
            break;
        case -99: /*  SE_PASSWORD_TIMEOUT */
            rc = locale.lookupMessage("SE_PASSWORD_TIMEOUT");
            break;
        case -98: /*  SE_INVALID_DBMS_LOGIN */
            rc = locale.lookupMessage("SE_INVALID_DBMS_LOGIN");
            break;
        case -97: /*  SE_PROCESS_NOT_FOUND */
            rc = locale.lookupMessage("SE_PROCESS_NOT_FOUND");
            break;
        case -96: /*  SE_NOT_TABLE_OWNER */
            rc = locale.lookupMessage("SE_NOT_TABLE_OWNER");
            break;
        case -95: /*  SE_SDEHOME_NOT_SET */
            rc = locale.lookupMessage("SE_SDEHOME_NOT_SET");
            break;
        case -94: /*  SE_PATH_NOT_FOUND */
            rc = locale.lookupMessage("SE_PATH_NOT_FOUND");
            break;
        case -93: /*  SE_INVALID_DBA_PASSWORD */
            rc = locale.lookupMessage("SE_INVALID_DBA_PASSWORD");
            break;
        case -92: /*  SE_INVALID_CONNECTION */
            rc = locale.lookupMessage("SE_INVALID_CONNECTION");
            break;
        case -91: /*  SE_INVALID_INDICATOR_VALUE */
            rc = locale.lookupMessage("SE_INVALID_INDICATOR_VALUE");
            break;
        case -90: /*  SE_COLUMN_NOT_BOUND */
            rc = locale.lookupMessage("SE_COLUMN_NOT_BOUND");
            break;
        case -89: /*  SE_VERSION_TBL_EXISTS */
            rc = locale.lookupMessage("SE_VERSION_TBL_EXISTS");
            break;
        case -88: /*  SE_INVALID_RELEASE */
            rc = locale.lookupMessage("SE_INVALID_RELEASE");
            break;
        case -87: /*  SE_INVALID_LAYER_KEYWORD */
            rc = locale.lookupMessage("SE_INVALID_LAYER_KEYWORD");
            break;
        case -86: /*  SE_INVALID_LAYER_NAME */
            rc = locale.lookupMessage("SE_INVALID_LAYER_NAME");
            break;
        case -85: /*  SE_INVALID_TRANSID */
            rc = locale.lookupMessage("SE_INVALID_TRANSID");
            break;
        case -84: /*  SE_CAD_EXISTS */
            rc = locale.lookupMessage("SE_CAD_EXISTS");
            break;
        case -83: /*  SE_NOT_IMPLEMENTED_YET */
            rc = locale.lookupMessage("SE_NOT_IMPLEMENTED_YET");
            break;
        case -82: /*  SE_SHAPE_INTEGRITY_ERROR */
            rc = locale.lookupMessage("SE_SHAPE_INTEGRITY_ERROR");
            break;
        case -81: /*  SE_CORRIDOR_OUT_OF_BOUNDS */
            rc = locale.lookupMessage("SE_CORRIDOR_OUT_OF_BOUNDS");
            break;
        case -80: /*  SE_BLOB_SIZE_TOO_LARGE */
            rc = locale.lookupMessage("SE_BLOB_SIZE_TOO_LARGE");
            break;
        case -79: /*  SE_FILE_IO_ERROR */
            rc = locale.lookupMessage("SE_FILE_IO_ERROR");
            break;
        case -78: /*  SE_LAYERS_NOT_FOUND */
            rc = locale.lookupMessage("SE_LAYERS_NOT_FOUND");
            break;
        case -77: /*  SE_LOAD_ONLY_LAYER */
            rc = locale.lookupMessage("SE_LOAD_ONLY_LAYER");
            break;
        case -76: /*  SE_INVALID_RADIUS */
            rc = locale.lookupMessage("SE_INVALID_RADIUS");
            break;
        case -75: /*  SE_INVALID_END_PT */
            rc = locale.lookupMessage("SE_INVALID_END_PT");
            break;
        case -74: /*  SE_INVALID_MID_PT */
            rc = locale.lookupMessage("SE_INVALID_MID_PT");
            break;
        case -73: /*  SE_PTS_NOT_ADJACENT */
            rc = locale.lookupMessage("SE_PTS_NOT_ADJACENT");
            break;
        case -72: /*  SE_PT_NO_EXIST */
            rc = locale.lookupMessage("SE_PT_NO_EXIST");
            break;
        case -71: /*  SE_INVALID_ANNO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_ANNO_OBJECT");
            break;
        case -70: /*  SE_DUPLICATE_ARC */
            rc = locale.lookupMessage("SE_DUPLICATE_ARC");
            break;
        case -69: /*  SE_IOMGR_NO_DBMS_CONNECT */
            rc = locale.lookupMessage("SE_IOMGR_NO_DBMS_CONNECT");
            break;
        case -68: /*  SE_TRANS_IN_PROGRESS */
            rc = locale.lookupMessage("SE_TRANS_IN_PROGRESS");
            break;
        case -67: /*  SE_ALL_SLIVERS */
            rc = locale.lookupMessage("SE_ALL_SLIVERS");
            break;
        case -66: /*  SE_INVALID_PARAM_VALUE */
            rc = locale.lookupMessage("SE_INVALID_PARAM_VALUE");
            break;
        case -65: /*  SE_INVALID_POINTER */
            rc = locale.lookupMessage("SE_INVALID_POINTER");
            break;
        case -64: /*  SE_INDEX_NOEXIST */
            rc = locale.lookupMessage("SE_INDEX_NOEXIST");
            break;
        case -63: /*  SE_INDEX_EXISTS */
            rc = locale.lookupMessage("SE_INDEX_EXISTS");
            break;
        case -62: /*  SE_TABLE_EXISTS */
            rc = locale.lookupMessage("SE_TABLE_EXISTS");
            break;
        case -61: /*  SE_LICENSE_EXPIRED */
            rc = locale.lookupMessage("SE_LICENSE_EXPIRED");
            break;
        case -60: /*  SE_GSIZE_TOO_SMALL */
            rc = locale.lookupMessage("SE_GSIZE_TOO_SMALL");
            break;
        case -59: /*  SE_TEMP_IO_ERROR */
            rc = locale.lookupMessage("SE_TEMP_IO_ERROR");
            break;
        case -58: /*  SE_INVALID_ENVELOPE  */
            rc = locale.lookupMessage("SE_INVALID_ENVELOPE");
            break;
        case -57: /*  SE_INVALID_SHAPE_BUF_SIZE */
            rc = locale.lookupMessage("SE_INVALID_SHAPE_BUF_SIZE");
            break;
        case -56: /*  SE_INVALID_COLUMN_DEF */
            rc = locale.lookupMessage("SE_INVALID_COLUMN_DEF");
            break;
        case -55: /*  SE_ATTR_CONV_ERROR  */
            rc = locale.lookupMessage("SE_ATTR_CONV_ERROR");
            break;
        case -54: /*  SE_TOPO_ERROR  */
            rc = locale.lookupMessage("SE_TOPO_ERROR");
            break;
        case -53: /*  SE_INVALID_COLUMN_TYPE  */
            rc = locale.lookupMessage("SE_INVALID_COLUMN_TYPE");
            break;
        case -52: /*  SE_STREAM_IN_PROGRESS  */
            rc = locale.lookupMessage("SE_STREAM_IN_PROGRESS");
            break;
        case -51: /*  SE_DB_IO_ERROR  */
            rc = locale.lookupMessage("SE_DB_IO_ERROR");
            break;
        case -50: /*  SE_OUT_OF_LOCKS  */
            rc = locale.lookupMessage("SE_OUT_OF_LOCKS");
            break;
        case -49: /*  SE_LOCK_CONFLICT  */
            rc = locale.lookupMessage("SE_LOCK_CONFLICT");
            break;
        case -48: /*  SE_NO_LOCKS  */
            rc = locale.lookupMessage("SE_NO_LOCKS");
            break;
        case -47: /*  SE_NO_SHAPES  */
            rc = locale.lookupMessage("SE_NO_SHAPES");
            break;
        case -46: /*  SE_LOG_IO_ERROR  */
            rc = locale.lookupMessage("SE_LOG_IO_ERROR");
            break;
        case -45: /*  SE_LOG_NOTOPEN  */
            rc = locale.lookupMessage("SE_LOG_NOTOPEN");
            break;
        case -44: /*  SE_LOG_NOACCESS  */
            rc = locale.lookupMessage("SE_LOG_NOACCESS");
            break;
        case -43: /*  SE_LOG_NOEXIST  */
            rc = locale.lookupMessage("SE_LOG_NOEXIST");
            break;
        // -42 is shared by SE_INVALID_WHERE and SE_INVALID_SQL. Only the SE_INVALID_WHERE key is
        // looked up.
        case -42: /*  SE_INVALID_WHERE  */
            rc = locale.lookupMessage("SE_INVALID_WHERE");
            break;
        case -41: /*  SE_INVALID_COLUMN_VALUE  */
            rc = locale.lookupMessage("SE_INVALID_COLUMN_VALUE");
            break;
        case -40: /*  SE_OUT_OF_LICENSES  */
            rc = locale.lookupMessage("SE_OUT_OF_LICENSES");
            break;
        case -39: /*  SE_LICENSE_FAILURE  */
            rc = locale.lookupMessage("SE_LICENSE_FAILURE");
            break;
        case -38: /*  SE_ATTR_NOEXIST  */
            rc = locale.lookupMessage("SE_ATTR_NOEXIST");
            break;
        case -37: /*  SE_TABLE_NOEXIST  */
            rc = locale.lookupMessage("SE_TABLE_NOEXIST");
            break;
        // -36 is shared by SE_TOO_MANY_POINTS and SE_INVALID_NUM_OF_PTS, and both are described
        // with the SE_TOO_MANY_POINTS key.
        case -36: /*  SE_TOO_MANY_POINTS  */
            rc = locale.lookupMessage("SE_TOO_MANY_POINTS");
            break;
        case -35: /*  SE_ETYPE_NOT_ALLOWED  */
            rc = locale.lookupMessage("SE_ETYPE_NOT_ALLOWED");
            break;
        case -34: /*  SE_INVALID_LOCK_MODE  */
            rc = locale.lookupMessage("SE_INVALID_LOCK_MODE");
            break;
        case -33: /*  SE_INVALID_GRIDSIZE  */
            rc = locale.lookupMessage("SE_INVALID_GRIDSIZE");
            break;
        case -32: /*  SE_BIND_CONFLICT  */
            rc = locale.lookupMessage("SE_BIND_CONFLICT");
            break;
        case -31: /*  SE_INVALID_ETYPE_MASK  */
            rc = locale.lookupMessage("SE_INVALID_ETYPE_MASK");
            break;
        case -30: /*  SE_INVALID_SEARCH_METHOD  */
            rc = locale.lookupMessage("SE_INVALID_SEARCH_METHOD");
            break;
        case -29: /*  SE_INVALID_ENTITY_TYPE  */
            rc = locale.lookupMessage("SE_INVALID_ENTITY_TYPE");
            break;
        case -28: /*  SE_INVALID_LAYER_NUMBER  */
            rc = locale.lookupMessage("SE_INVALID_LAYER_NUMBER");
            break;
        case -27: /*  SE_INVALID_SHAPE  */
            rc = locale.lookupMessage("SE_INVALID_SHAPE");
            break;
        case -26: /*   SE_INVALID_NOT_NULL */
            rc = locale.lookupMessage("SE_INVALID_NOT_NULL");
            break;
        case -25: /*   SE_NO_PERMISSIONS */
            rc = locale.lookupMessage("SE_NO_PERMISSIONS");
            break;
        case -24: /*   SE_LAYER_MISMATCH */
            rc = locale.lookupMessage("SE_LAYER_MISMATCH");
            break;
        // -23 is shared by SE_FID_EXISTS and SE_ROW_EXISTS. Only the SE_FID_EXISTS key is looked
        // up.
        case -23: /*   SE_FID_EXISTS */
            rc = locale.lookupMessage("SE_FID_EXISTS");
            break;
        // -22 is shared by SE_FID_NOEXIST and SE_ROW_NOEXIST. Only the SE_FID_NOEXIST key is
        // looked up.
        case -22: /*   SE_FID_NOEXIST */
            rc = locale.lookupMessage("SE_FID_NOEXIST");
            break;
        case -21: /*   SE_LAYER_INUSE */
            rc = locale.lookupMessage("SE_LAYER_INUSE");
            break;
        case -20: /*   SE_LAYER_NOEXIST */
            rc = locale.lookupMessage("SE_LAYER_NOEXIST");
            break;
        case -19: /*   SE_LAYER_EXISTS */
            rc = locale.lookupMessage("SE_LAYER_EXISTS");
            break;
        case -18: /*   SE_LAYER_LOCKED */
            rc = locale.lookupMessage("SE_LAYER_LOCKED");
            break;
        case -17: /*   SE_NO_LAYER_SPECIFIED */
            rc = locale.lookupMessage("SE_NO_LAYER_SPECIFIED");
            break;
        case -16: /*   SE_TOO_MANY_LAYERS */
            rc = locale.lookupMessage("SE_TOO_MANY_LAYERS");
            break;
        case -15: /*   SE_NO_ACCESS */
            rc = locale.lookupMessage("SE_NO_ACCESS");
            break;
        case -14: /*   SE_OUT_OF_CONTEXT */
            rc = locale.lookupMessage("SE_OUT_OF_CONTEXT");
            break;
        case -13: /*  SE_OUT_OF_CLMEM */
            rc = locale.lookupMessage("SE_OUT_OF_CLMEM");
            break;
        case -12: /*  SE_OUT_OF_SVMEM */
            rc = locale.lookupMessage("SE_OUT_OF_SVMEM");
            break;
        case -11: /*  SE_NET_TIMEOUT  */
            rc = locale.lookupMessage("SE_NET_TIMEOUT");
            break;
        // -10 is the code the connection and stream constructors attach to the SeException they
        // throw on an IOException.
        case -10: /*  SE_NET_FAILURE  */
            rc = locale.lookupMessage("SE_NET_FAILURE");
            break;
        case -9: /*   SE_INVALID_USER */
            rc = locale.lookupMessage("SE_INVALID_USER");
            break;
        case -8: /*   SE_LOGIN_NOT_ALLOWED */
            rc = locale.lookupMessage("SE_LOGIN_NOT_ALLOWED");
            break;
        // -7 is shared by SE_TASKS_EXCEEDED and SE_CONNECTIONS_EXCEEDED. The key used is the alias
        // name, SE_CONNECTIONS_EXCEEDED, not the name in the comment.
        case -7: /*   SE_TASKS_EXCEEDED */
            rc = locale.lookupMessage("SE_CONNECTIONS_EXCEEDED");
            break;
        case -6: /*   SE_UNCHANGED */
            rc = locale.lookupMessage("SE_UNCHANGED");
            break;
        case -5: /*   SE_SDE_NOT_STARTED */
            rc = locale.lookupMessage("SE_SDE_NOT_STARTED");
            break;
        case -4: /*   SE_FINISHED */
            rc = locale.lookupMessage("SE_FINISHED");
            break;
        case -3: /*   SE_NO_ANNOTATION */
            rc = locale.lookupMessage("SE_NO_ANNOTATION");
            break;
        case -2: /*   SE_INVALID_LAYERINFO_OBJECT */
            rc = locale.lookupMessage("SE_INVALID_LAYERINFO_OBJECT");
            break;
        // -1 has its own key and is not a catch-all; codes without a label go to default instead.
        case -1: /*   SE_FAILURE  */
            rc = locale.lookupMessage("SE_FAILURE");
            break;
        // 0 is the initial sdeError, so an object with no code set is described with the
        // SE_SUCCESS text.
        case 0: /*    SE_SUCCESS  */
            rc = locale.lookupMessage("SE_SUCCESS");
            break;
        // Any other value gets the DEFAULT key: positive numbers such as CONNECTION_TYPE's 1,
        // values like -500 between the error and warning ranges, or warnings below -1014. No
        // exception is thrown for an unknown code.
        default:
            rc = locale.lookupMessage("DEFAULT");
        }
        // Returns whatever lookupMessage produced for the chosen key; this method adds no fallback
        // of its own beyond the DEFAULT key.
        return rc;
    }
}

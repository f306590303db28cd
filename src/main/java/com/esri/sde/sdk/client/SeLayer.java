package com.esri.sde.sdk.client;

import com.esri.sde.sdk.sg.SgException;
import com.esri.sde.sdk.sg.Sgs;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Represents an ArcSDE Layer.
 */
public class SeLayer extends SeBaseObject implements java.lang.Cloneable
{	
    //++
    //=============== Data Members ========================================
    /**
	 * The unique id for this layer.
	 */
	private SeObjectId	layerId;
    /**
     * The description string for this layer.
     */
	private String			description;
    /**
     * The primary grid size of this layer.  The primary grid size must be 0, -1, -2, -3, -4, or > 0.
     */
	private double			primaryGridSize;
    /**
     * The secondary grid size of this layer. 
     */
	private double			secondaryGridSize;
    /**
     * The tertiary grid size of this layer.
     */
	private double			tertiaryGridSize;
    /**
     * The data bounds of this layer.
	 */
	private SeExtent		extent;
    /**
     * Bit values which determine various layer features.
     */
	private int				flags;
    /**
     * The database name of the table belonging to this layer.
	 */
	private String			database;
    /**
     * The feature table name of this layer, not qualified with an owner name.
     */
	private String			tableName;
    /**
     * The qualified name of this layer.
     * This is the way SeTable and SeColumn expect their names.
	 */
	private String			qualifiedName;
    /**
     * The owner name of the feature table of this layer.
     */
	private String			owner;
    /**
     * The spatial column name of the layer.
     */
	private String			spatialColumn;
    /**
     * The layer creation time.
     */
	private int				creationTime;
    /**
     * The client's access rights to the spatial column.
     */
	private int				accessMode;
    /**
     * Keyword used to create the layer.
	 */
	private String			creationKeyword = null;
    /**
     * For future use.
     */
	private int				arraySize;
    /**
     * Last time the statistics were gathered on the table. 
     */
	private int				statsDate;
    /**
     * Minimum feature id that should be used.
	 */
	private SeObjectId		minId;
    /**
     * Additional bit values which determine various layer features.
     */
	private int				layerFlags;
    /**
     * The base layer id.
     */
	private SeObjectId		baseLayerId;
    /**
     * This is the coordinate system used for all shape bounds.
     */
	private SeCoordinateReference	coordRef;
    /**
     * Connection this object is associated with. 
     */
	private SeConnection	connection;
	
    /**
     * Controls whether read() and write() include the coordinate reference. It is set before every
     * server exchange that carries this object.
     */
    private boolean loaded = false;
    
    /**
     * Caches the SeLayerLock class for getLocks after its first lookup.
     */
    static Class layerLockClass;

    /**
     * The minZ of the layer's extent.
     */
    private double minZ;
    
    /**
     * The minM of the layer's extent.
     */
    private double minM;
    
    /**
     * The maxZ of the layer's extent.
     */
    private double maxZ;
    
    /**
     * The maxM of the layer's extent.
     */
    private double maxM;
    
    //--
    
    //++
    //=============== Public Constants =====================================
    /**
     * A type value indicating that this is a nil shape.
     */
	public static final int	TYPE_NIL				= 0x00000000;
    /**
     * A type value indicating that this is a point shape.
     */
	public static final int	TYPE_POINT				= 0x00000001;
    /**
     * A type value indicating that this is a full line shape - dynamically resolved to be either a simple line or a complex line.
     */
	public static final int	TYPE_LINE				= 0x00000002;
    /**
     * A type value indicating that this is a simple line shape.
     */
	public static final int	TYPE_SIMPLE_LINE		= 0x00000004;
    /**
     * A type value indicating that this is a polygon shape.
     */
	public static final int	TYPE_POLYGON			= 0x00000008;
    /**
     * A type value indicating that this is a multi-part shape.
     */
	public static final int	TYPE_MULTI_MASK			= 0x00000100;
    /**
     * A type value indicating that this is a multi-point shape.
     */
	public static final int	TYPE_MULTI_POINT		= 0x00000101;
    /**
     * A type value indicating that this is a multi-line shape.
     */
	public static final int	TYPE_MULTI_LINE			= 0x00000102;
    /**
     * A type value indicating that this is a multi-simple-line shape.
     */
	public static final int	TYPE_MULTI_SIMPLE_LINE	= 0x00000104;
    /**
     * A type value indicating that this is a multi-polygon shape.
     */
	public static final int	TYPE_MULTI_POLYGON		= 0x00000108;

	/** 
	 * [deprecated] Feature in that layer are nil shape
	 */
	public static final int	SE_NIL_TYPE_MASK			= 0x00000001;
	/** 
	 * [deprecated] Feature in this layer are point shape. See also SE_MULTIPART_TYPE_MASK
	 */	 
	public static final int	SE_POINT_TYPE_MASK			= 0x00000002;
	/** 
	 * [deprecated] Feature in that layer are line shape. See also SE_MULTIPART_TYPE_MASK
	 */
	public static final int	SE_LINE_TYPE_MASK			= 0x00000004;
	/** 
	 * [deprecated] Feature in this layer are simple line shape. See also SE_MULTIPART_TYPE_MASK 
	 */
	public static final int	SE_SIMPLE_LINE_TYPE_MASK	= 0x00000008;
	/** 
	 * [deprecated] Feature in this layer are area shape. See also SE_MULTIPART_TYPE_MASK
	 */
	public static final int	SE_AREA_TYPE_MASK			= 0x00000010;
	/** 
	 * [deprecated] Feature in this layer are multipart shape. 
	 */	
	public static final int	SE_MULTIPART_TYPE_MASK		= 0x00040000;
	/** 
	 * [deprecated] Feature in this layer are in normalized storage
	 */	
	public static final int	SE_STORAGE_NORMALIZED_TYPE	= 0x00800000;
	/** 
	 * [deprecated] Feature in this layer are in entbin storage with sde blobs
	 */	
	public static final int	SE_STORAGE_SDEBINARY_TYPE	= 0x01000000;
	/** 
	 * [deprecated] Feature in this layer are in entbin storage with wkb blobs
	 */
	public static final int	SE_STORAGE_WKB_TYPE			= 0x02000000;
	/** 
	 * [deprecated] All feature in this layer are SQL type shape
	 */
	public static final int	SE_STORAGE_SQL_TYPE			= 0x04000000;
	/** 
	 * [deprecated] All feature in that layer are spatial type shape
	 */
	public static final int	SE_STORAGE_SPATIAL_TYPE		= 0x08000000;
	/**
	 * Feature in that layer are in LOB storage.
	 */
	public static final int SE_STORAGE_LOB_TYPE         = 0x10000000;
	
	/**
	 * This constant is used when locking layers.  It indicates an exclusive lock.
	 */
	public static final int SE_WRITE_LOCK = 1;
	/**
	 * This constant is used when locking layers.  It indicates a shared lock.
	 */
	public static final int SE_READ_LOCK = 2;
	
    /**
     * Multiple grid spatial index.
     */
    public static final int SE_SPATIALINDEX_MULTI_GRID = 1;

    /**
     * System-specific tuning of the spatial index parameters.
     */
    public static final int SE_SPATIALINDEX_DBTUNE = 0;
    
    /** Constant indicates no spatial index*/
    public static final int SE_SPATIALINDEX_NONE = -1;
    
    /** Constant indicates use an R-tree spatial index */
    public static final int SE_SPATIALINDEX_RTREE = -2;
    
    /** Constant indicates use a fixed quad tree spatial index */
    public static final int SE_SPATIALINDEX_FIXED_QUADTREE = -3;
    
    /** Constant indicates use a hybrid quad tree spatial index */
    public static final int SE_SPATIALINDEX_HYBRID_QUADTREE = -4;
    
    /**
     * Internal constant representing the fact that the spatial index type could not
     * be determined.
     */
    public static final int SE_SPATIALINDEX_UNKNOWN = -5;
    
    /** Constant representing the smallest acceptable grid size - requirement is grid size >= 256. */
    public static final int SE_MIN_GRIDSIZE = 256;
    
    /**
     * The required multiplier between grid size values:
     * grid[0] * GSIZE_MULT <= grid[1], grid[1] * GSIZE_MULT <= grid[2].
     */
    public static final int GSIZE_MULT = 3;
    
    /**
     * SeShape Attribute number of points.
     * This is the total number of vertices that make up the shape.
     */ 
	public static final int SE_SHAPE_ATTRIBUTE_NUMOFPTS = 0;
	
	/**
	 * SeShape Attribute entity - DEPRECATED.
	 */ 
	public static final int SE_SHAPE_ATTRIBUTE_ENTITY	= 1;
	
	/**
	 * SeShape Attribute eminx.
	 * <P>
	 * This is the minimum x ordinate of the shape's bounding rectangle.
	 */ 
	public static final int SE_SHAPE_ATTRIBUTE_XMIN = 2;
	
	/**
	 * SeShape Attribute emaxx.
	 * <P>
	 * This is the maximum x ordinate of the shape's bounding rectangle.
	 */ 
	public static final int SE_SHAPE_ATTRIBUTE_XMAX	= 3;
	
	/**
	 * SeShape Attribute eminy.
	 * <P>
	 * This is the minimum y ordinate of the shape's bounding rectangle.
	 */ 
	public static final int SE_SHAPE_ATTRIBUTE_YMIN	= 4;
	
	/**
	 * SeShape Attribute emaxy.
	 * <P>
	 * This is the maximum y ordinate of the shape's bounding rectangle.
	 */ 
	public static final int SE_SHAPE_ATTRIBUTE_YMAX	= 5;
	
	/**
	 * SeShape Attribute eminz.
	 * <P>
	 * This is the minimum z ordinate of the shape's bounding rectangle.
	 */ 
	public static final int SE_SHAPE_ATTRIBUTE_ZMIN	= 6;
	
	/**
	 * SeShape Attribute emaxz.
	 * <P>
	 * This is the maximum z ordinate of the shape's bounding rectangle.
	 */ 
	public static final int SE_SHAPE_ATTRIBUTE_ZMAX	= 7;
		
	/**
	 * SeShape Attribute min_measure.
	 * <P>
	 * This is the minimum m ordinate of the shape's bounding rectangle. 
	 */ 
	public static final int SE_SHAPE_ATTRIBUTE_MMIN	= 8;
	
	/**
	 * SeShape Attribute max_measure.
	 * <P>
	 * This is the maximum m ordinate of the shape's bounding rectangle. 
	 */ 
	public static final int SE_SHAPE_ATTRIBUTE_MMAX	= 9;
	
	/**
	 * SeShape Attribute area.
	 * <P>
	 * This is the area of the shape.
	 */ 
	public static final int SE_SHAPE_ATTRIBUTE_AREA		= 10; 
	
	/**
	 * SeShape Attribute length.
	 * <P>
	 * This is the length of the shape.
	 */ 
	public static final int SE_SHAPE_ATTRIBUTE_LENGTH	= 11;
	
	/**
	 * SeShape Attribute text.
	 * <P>
	 * This is the annotation string for the shape.
	 */ 
	public static final int SE_SHAPE_ATTRIBUTE_TEXT		= 12;
	
	/**
	 * SeShape Attribute feature id.
	 * <P>
	 * This is the integer feature id.
	 */ 
	public static final int SE_SHAPE_ATTRIBUTE_FID	= 13;
	
    /*
     * Create flags
     */
    /**
     * If set, fid is automatically registered with ArcSDE.
     */
	public static final int SE_LAYER_AUTO_REGISTER				= 0x00000020;
    /**
     * If set, user has specified bounds.
     */
	public static final int SE_LAYER_HAS_USER_DEFINED_EXTENT	= 0x00000040;
	/**
	 * Layer geodetic properties were explicitly set. 
	 */
	public static final int SE_LAYER_HAS_GEODETIC_EXTENT	= 0x00000002;

    /*
     * Precision flags
     */
    public static final int SE_LAYER_PRECISION_DEFAULT			= 0x00000000;
    public static final int SE_LAYER_PRECISION_32_BIT			= 0x00000020;
    public static final int SE_LAYER_PRECISION_64_BIT			= 0x00000040;
    //--
    
    //++
    //=============== Public API - Constructors ============================
    /** 
     * The default constructor.
     * <p>
     * Layer attributes should be either set with the setter methods,
     * or with the getInfo() method.
     * @param connection
     */
	public SeLayer( SeConnection connection)
 	{
		this.connection = connection;
		extent = new SeExtent();
		coordRef = new SeCoordinateReference();
		
		// These start as "" rather than null, because every server call tests their length, and
		// write() sends tableName and spatialColumn without a null check.
		tableName = "" ;
		owner = "" ;
		qualifiedName = "";
		spatialColumn = "" ;
		// A new layer has id 0, which the by-id constructor would refuse, and a minimum feature id
		// of 1.
		layerId = new SeObjectId( 0L );
		minId = new SeObjectId( 1L );
		baseLayerId = new SeObjectId( 0L );
		// Each minimum starts above its maximum (9.999E35 against -9.999E35), an empty range until
		// read() or setZRange/setMRange supplies real values.
		minM = 9.999E35;
		minZ = 9.999E35;
		maxM = -9.999E35;
		maxZ = -9.999E35;
		
		// Bit 4 of layerFlags is the bit setCoordRef sets for precision 0. A new layer therefore
		// starts in the same state as one given a coordinate reference with precision 0.
		layerFlags |= 4;
	}


    /** 
     * Constructor.
     * This constructor (INTERNAL) is used to create and initialize a layer object by reading its info from the database 
     * by layer id.
     * @param connection   The connection
     * @param layerId      the layerId of the layer we want to query info for
     * @throws SeException 
     */
	public SeLayer(SeConnection connection, SeObjectId layerId) throws SeException
	{
		this.connection = connection;
		extent = new SeExtent();
		coordRef = new SeCoordinateReference();	
		minId = new SeObjectId( 0L );
		baseLayerId = new SeObjectId( 0L );

		SeRequest		request = null;
		int			rc = 0;
		
		// The id must be positive and the connection non-null. Only then is a fresh copy of the id
		// stored.
		if (layerId.intValue() > 0 && connection != null)
			this.layerId = new SeObjectId(layerId.longValue());
		else
			SeExceptionFactory.raise(
				this.connection,
				-66,
				"",
				-100);
			
		try
		{
			request = this.connection.getRequest();
			request.setFunction( request.QUERY_LAYER_BY_ID );
			request.putInt( this.layerId.intValue() );
			
			rc = request.execute();
			if ( rc == 0 )
			{
				// loaded must be true before getObject runs. read() uses it to decide whether a
				// coordinate reference follows in the stream; if it were false, the reply would be
				// consumed only in part.
				loaded = true;
				request.readObject(this);
				// The server reply fills database, owner and tableName. The qualified name used by
				// later requests is then built from them.
				SeTable tab =
					new SeTable(this.connection, database, owner, tableName);
				qualifiedName = tab.getQualifiedName();
			}
			else
			{
				SeExceptionFactory.raise(
					this.connection,
					rc,
					"",
					-100);
			}
		}
		catch (SeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			SeExceptionFactory.raise(
				this.connection,
				-10,
				e.getMessage(),
				-100);
		}	
	}
	
    /** 
     * Constructor.
     * This constructor (INTERNAL) is used to create and initialize a layer object by reading its info from the database 
     * by table and spatial column.
     * @param connection		the Connection
     * @param tableName			the qualified table name
     * @param spatialColumnName the name of the spatial column that defines the layer
     * @throws SeException
     */
	public SeLayer(SeConnection connection, String tableName, String spatialColumnName) throws SeException
	{
		// null values are not allowed.
       	if (connection == null || 
       			tableName == null || tableName.length() == 0 ||
					spatialColumnName == null || spatialColumnName.length() == 0)
       		SeExceptionFactory.raise(
				this.connection,
				-66,
				"",
				-100);
			
		minId = new SeObjectId( 0L );
		baseLayerId = new SeObjectId( 0L );
		extent = new SeExtent();
		// SeTable splits the given name, so owner and qualifiedName follow from tableName.
		// database is left for getInfo to fill.
		SeTable table = new SeTable(connection, tableName);
		this.tableName = table.getName();
		this.owner = table.getOwner();
		this.qualifiedName = table.getQualifiedName();

		this.spatialColumn = spatialColumnName;	
		// connection must be set before getInfo, which sends its request through it.
		this.connection = connection;
		coordRef = new SeCoordinateReference();
		
		// Loads everything else from the server, looked up by qualifiedName and spatialColumn.
		getInfo();
	}
    //--
    
    //++
    //=============== Public API - Methods =================================
    /**
     * Alters the layer's attributes, including grid sizes and spatial index. 
     * @throws SeException
     */
    public void alter() throws SeException
    {
        SeRequest request = null;
        int rc = 0;
        
        try
        {
            connection.beginRequest();
     		// The grid and flag checks run after beginRequest. A failing check raises before any
     		// request function is set.
     		validateSpatialIndex();

    		request = connection.getRequest();
         	request.setFunction(request.ALTER_LAYER);
         	// write() sends the coordinate reference only when loaded is true, so it is forced on
         	// before putObject. The server then always receives one for an alter.
         	this.loaded = true;
         	request.writeObject(this);
        
            rc = request.execute();
            if (rc != 0)
            	SeExceptionFactory.raise(
       				connection, rc,
       				"",
       				1);
            connection.endRequest();
         }
 		catch (SeException e)
 		{
 			throw e;
 		}
 		catch (Exception e)
 		{
 			SeExceptionFactory.raise(
				connection,
				-10,
				e.getMessage(),
				-100);
 		}
    }
    
    /**
     * For internal use only. Used to create new layer.
     * @param defaultArraySize  the array length for insert/select arrays 
     * @param creationflags     the flags to set in the layer 
     * @throws SeException
     */
	public void create(int defaultArraySize, int creationflags) throws SeException
	{
 		SeRequest request = null;
		int rc = 0;
       
        try
        {
    		connection.beginRequest();
       		/*
       		 * set allowed default values
        	 */
       		validateSpatialIndex();
       		
        	request = connection.getRequest();
        	request.setFunction(request.CREATE_LAYER);
        	// As in alter(), loaded is forced on before putObject, so the new layer's coordinate
        	// reference is part of the create request.
        	this.loaded = true;
        	request.writeObject(this);
        	// The array size and creation flags follow the layer object in the request, in this
        	// order.
        	request.putInt(defaultArraySize);
        	request.putInt(creationflags);
        
        	rc = request.execute();
        	if (rc != 0)
        		SeExceptionFactory.raise(
        				connection,
        				rc,
        				"",
        				1);
        	connection.endRequest();
        	// Reloads the layer from the server after a successful create, so fields the server
        	// fills, such as the id, replace local values.
        	getInfo();
        }
		catch (SeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			SeExceptionFactory.raise(
				connection,
				-10,
				e.getMessage(),
				-100);
		}
	}

	/** 
	 * Calculates the extent of a layer. 
	 * <p>
	 * The sqlConstruct is the where clause you may supply to filter upon the SeLayer.
	 * It can be null as well, in which case a construct on the layer's table is used.
	 * 
	 * @param exact - (INPUT) if ask for exact extent
	 * @param sqlConstruct - (INPUT) the sql construct in which the calculate should be focused on
	 *
	 * @return SeExtent representing the extent of this layer.
	 */
	public SeExtent calculateExtent(
			boolean exact, SeSqlConstruct sqlConstruct) 
		throws SeException
{
		SeExtent layerExtent = null;
		SeRequest request = null;
    	int rc = 0;
		
		connection.beginRequest();
		
    	if ( tableName.length() == 0 )
    		SeExceptionFactory.raise(
				connection,
				-86,
				"",
				-100);

        if ( spatialColumn.length() == 0)
            SeExceptionFactory.raise(
				connection,
				-161,
				"",
				-100);
            
        /*
         * if the SeSqlConstruct is null then allocate
         * a new one to use.
         */
        SeSqlConstruct tmpSql;
        // With no construct given, a new one is built on the unqualified tableName, while the
        // request itself names qualifiedName.
        if(sqlConstruct == null) {
        	/* create a new one */
        	tmpSql = new SeSqlConstruct(tableName);
        } else { 
        	tmpSql =  sqlConstruct; // use in caller's sql		
        }
        
		try
		{
			request = connection.getRequest();
			request.setFunction( request.CALCULATE_LAYER_EXTENT );
			request.putString( qualifiedName );
			request.putString( spatialColumn );
			// exact is sent as 1 or 0.
			request.putInt( exact ? 1 : 0 );
			request.writeObject( tmpSql );
	
			rc = request.execute();
			if ( rc != 0 )
			{
				SeExceptionFactory.raise(
					connection,
					rc,
					"",
					1);
			}
			else
			{
		        double xMin, xMax, yMin, yMax, zMin, zMax;
		        
		        // The server returns minX, minY, maxX, maxY, then minZ, maxZ, so the reads must
		        // keep this order.
		        xMin = request.readDouble();
		        yMin = request.readDouble();
		        xMax = request.readDouble();
		        yMax = request.readDouble();
		        zMin = request.readDouble();
		        zMax = request.readDouble();
		        
		       	layerExtent = new SeExtent(xMin, yMin, xMax, yMax, zMin, zMax);
			}
			
			connection.endRequest();
		}
		catch (SeException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			SeExceptionFactory.raise(
				connection,
				-10,
				"",
				-100);
		}
		
		return layerExtent;
	}	
	
	 /**
     * Returns a copy of this SeLayer object.
     * @return 		an SeLayer object
     * @see     	java.lang.Cloneable
     */
	 public Object clone() throws CloneNotSupportedException 
	 {
		 // The clone starts from the single-argument constructor. Fields not copied below, such as
		 // loaded and the z/m range, keep that constructor's values, and the connection is shared.
		 SeLayer clone = new SeLayer(connection);
		 // Only the x/y bounds of the extent are carried into the clone.
		 clone.extent = new SeExtent(extent.getMinX(), extent.getMinY(),
				 						extent.getMaxX(), extent.getMaxY());
		 clone.coordRef = (SeCoordinateReference)coordRef.clone();
		 clone.baseLayerId = new SeObjectId(baseLayerId.longValue());
		 clone.creationTime = creationTime;
		 clone.database = (database != null) ? new String(database) : null;
		 clone.description = (description != null) ? new String(description) : null;
		 clone.flags = flags;
		 clone.primaryGridSize = primaryGridSize;
		 clone.secondaryGridSize = secondaryGridSize;
		 clone.tertiaryGridSize = tertiaryGridSize;
		 clone.creationKeyword = (creationKeyword != null) ? new String(creationKeyword) : null;
		 // The layer id object is shared, not copied. getID() hands out copies, so that object is
		 // not changed through the getter.
		 clone.layerId = layerId;
		 clone.layerFlags = layerFlags;
		 clone.minId = new SeObjectId(minId.longValue());
		 clone.arraySize = arraySize;
		 clone.owner = (owner != null) ? new String(owner) : null;
		 clone.accessMode = accessMode;
		 clone.qualifiedName = new String(qualifiedName);
		 clone.spatialColumn = new String(spatialColumn);
		 clone.statsDate = statsDate;
		 clone.tableName = new String(tableName);
		 
		 return clone;	     
	 }

	 /**
      * Deletes all shape features from this layer. 
      * @throws SeException
      */
	 public void delete() throws SeException
	 {	 	
		SeRequest request = null;
        int rc = 0;
        
        connection.beginRequest();

        if (tableName.length() == 0)
        	SeExceptionFactory.raise(
				connection,
				-86,
				"",
				-100);
        if (spatialColumn.length() == 0)
        	SeExceptionFactory.raise(
				connection,
				-161,
				"",
				-100);	
         try
        {
         	request = connection.getRequest();	
         	request.setFunction( request.DELETE_LAYER );
         	request.putString( tableName );
         	request.putString( spatialColumn );
         	// delete() and truncate() send the same DELETE_LAYER request. They differ only in this
         	// last value: 1 here, 0 in truncate().
         	request.putInt( 1 );
         
         	rc = request.execute();  	
         	if ( rc != 0 )
        	{
                SeExceptionFactory.raise(
				    connection,
				    rc,
				    "",
				    1);
        	}
         	connection.endRequest();
      	}
 		catch (SeException e)
 		{
 			throw e;
 		}
 		catch (IOException e)
 		{
 			SeExceptionFactory.raise(
				connection,
				-10,
				e.getMessage(),
				-100);
 		}
	 }
	
	 /** 
      * Retrieves layer information from the database for this layer,
      * looked up by its table name and spatial column name.
 	  * @throws SeException  - attempts to get info failed.
 	  */
	 public void getInfo() throws SeException
	 {		
	 	SeRequest request = null;
	  	int rc = 0;

     	connection.beginRequest();
     	if (tableName.length() == 0)
    		SeExceptionFactory.raise(
				connection,
				-86,
				"",
				-100);

	    if (spatialColumn.length() == 0)
	    	SeExceptionFactory.raise(
				connection,
				-161,
				"",
				-100);
	    try
	    {
	     	request = connection.getRequest();
	     	request.setFunction(request.QUERY_LAYER_INFO);
	     	request.putString(qualifiedName);
	     	request.putString(spatialColumn);

	     	rc = request.execute();
	     	if (rc == 0)
	     	{
	         	// This is set before getObject for the same reason as in the by-id constructor:
	         	// read() only consumes the coordinate reference when loaded is already true.
	         	this.loaded = true;
	         	request.readObject(this);
	     	}
	    	else
	    		SeExceptionFactory.raise(
    					connection, rc, "",
    					-100);
	     	connection.endRequest();
	    }
 		catch (SeException e)
 		{
 			throw e;
 		}
 		catch (Exception e)
 		{
 			SeExceptionFactory.raise(
				connection,
				-10,
				e.getMessage(),
				-100);
 		}
	 }
	
     /**
      * Gets the current access mask granted to this user.
      * @return int access The access mask.
      * @see #revokeAccess
      * @see #grantAccess
      */
    public int getAccess()
    {
    	return accessMode;
    }
	
 	/** 
 	 * Grants access to the layer to the specified user. 
 	 * @param	mask 			(INPUT) A bitmap value representing the kind of access to grant.
 	 * @param	grant			(INPUT) If true, grant privs to the name. If false, revoke privs from the name.      
 	 * @param	userName	 	(INPUT)	A String specifying the user to whom access should be granted.
 	 * 	@throws  SeException  - attempts to grant access failed.    
 	 */
 	public void grantAccess(int mask, boolean grant, String userName) throws SeException
 	{
        SeRequest request = null;
        int rc = 0;
         
        connection.beginRequest();
        if (tableName.length() == 0)
    		SeExceptionFactory.raise(
				connection,
				-86,
				"",
				-100);

		if (spatialColumn.length() == 0)
			SeExceptionFactory.raise(
				connection,
				-161,
				"",
				-100);
				
        // The user name must be 1 to 31 characters and the mask must not be negative. Both a grant
        // and a revoke through this method take the same rules.
        if (userName == null || userName.length() == 0 || 
        		mask < 0 || userName.length() > 31)
			SeExceptionFactory.raise(
				connection,
				-66,
				"",
				-100);
         	
         try
         {
    		request = connection.getRequest();
    		request.setFunction( request.GRANT_LAYER_ACCESS );
    		// Grants send the unqualified tableName, while revokeAccess sends qualifiedName.
    		request.putString( tableName );
    		request.putString( spatialColumn );
    		request.putInt( mask );
    		request.putInt( grant ? 1 : 0);
    		request.putString( userName );
    		
    		rc = request.execute();  	
    		if ( rc != 0 )
    		{
				SeExceptionFactory.raise(
				    connection,
				    rc,
				    "",
				    1);            		
    		}
     		 
    		try
			{
    			// After a successful call the caller is blocked for about one second before
    			// endRequest. If interrupted, the pause ends early; catching the exception clears
    			// the thread's interrupt status, and it is not set again.
    			Thread.sleep(1000);
			}
    		catch (InterruptedException ie)
			{
    			// ignore
			}

    		connection.endRequest();
     	}
 		catch (SeException e)
 		{
 			throw e;
 		}
 		catch (IOException e)
 		{
 			SeExceptionFactory.raise(
				connection,
				-10,
				"",
				-100);
 		}
 	}
 	
	/** 
	 * Revokes access to the layer for the specified user. 
	 * @param	mask 			(INPUT) A bitmap value representing the kind of access to revoke.
	 * @param	userName	 	(INPUT)Specifies that user whose access rights should be revoked.   
	 * @throws  SeException  - attempts to revoke access failed.
     * @see                     #grantAccess
	 */
 	public void revokeAccess(int mask, String userName) throws SeException
	{
        SeRequest request = null;
        int rc = 0;
     	
        connection.beginRequest();
        if (tableName.length() == 0)
    		SeExceptionFactory.raise(
				connection,
				-86,
				"",
				-100);

		if (spatialColumn.length() == 0)
			SeExceptionFactory.raise(
				connection,
				-161,
				"",
				-100);
				
       if (userName == null || userName.length() == 0 || 
        		mask < 0 || userName.length() > 31)
			SeExceptionFactory.raise(
				connection,
				-66,
				"",
				-100);
         
        try
        {
    		request = connection.getRequest();
    		request.setFunction( request.REVOKE_LAYER_ACCESS );
    		request.putString( qualifiedName );
    		request.putString( spatialColumn );
    		request.putInt( mask );
    		request.putString( userName );
    		
    		rc = request.execute(); 
    		if ( rc != 0 )
		 	{
                SeExceptionFactory.raise(
				    connection,
				    rc,
				    "",
				    1);
			}
    		connection.endRequest();
         }
 		catch (SeException e)
 		{
 			throw e;
 		}
 		catch (IOException e)
 		{
 			SeExceptionFactory.raise(
				connection,
				-10,
				"",
				-100);
 		}
	}
	    
 	/** 
 	 * Locks the layer, subject to the user's DBMS access rights. 
 	 * @param       type (INPUT) One of the following :
 	 *									SE_READ_LOCK  -	Acquires a shared lock.
 	 *									SE_WRITE_LOCK -	Acquires an exclusive lock.
 	 * @throws SeException if the request fails.
 	 */
	public void lock(int type) throws SeException
 	{
        SeRequest request = null;
        int rc = 0;
 
        // The type is checked before beginRequest, so an invalid type never opens a request on the
        // connection.
        if ((type != SE_READ_LOCK) && (type != SE_WRITE_LOCK))
   			SeExceptionFactory.raise(
   				connection,
   				-66,
   				"",
   				-100);
   			
         connection.beginRequest();
         if (tableName.length() == 0)
        	SeExceptionFactory.raise(
				connection,
				-86,
				"",
				-100);

         if (spatialColumn.length() == 0)
         	SeExceptionFactory.raise(
				connection,
				-161,
				"",
				-100);
			
    	try
    	{
    		request = connection.getRequest();
    		request.setFunction( request.LOCK_LAYER );
    		request.putString( qualifiedName );
    		request.putString( spatialColumn );	
    		request.putInt( type );
    		
    		rc = request.execute();  	
     		if ( rc != 0 )
    		{
				SeExceptionFactory.raise(
				    connection,
				    rc,
				    "",
				    1);
     		}
     		
    		connection.endRequest();
    	}
 		catch (SeException e)
 		{
 			throw e;
 		}
 		catch (IOException e)
 		{
 			SeExceptionFactory.raise(
				connection,
				-10,
				"",
				-100);
 		}
	}

     /** 
      * Fetches all active locks on layer. 
      * @return  SeLayerLock[] 	array of SeLayerLock objects, one for each active lock,
      * or null if there are none.
      * @throws SeException
      */
	public SeLayerLock[] getLocks() throws SeException
 	{
        SeRequest request = null;
        int rc = 0;
        SeLayerLock [] locks =  null;
        
        connection.beginRequest();
        if (tableName.length() == 0)
        	SeExceptionFactory.raise(
				connection,
				-86,
				"",
				-100);

        if (spatialColumn.length() == 0)
        	SeExceptionFactory.raise(
				connection,
				-161,
				"",
				-100);
 	
 		try
         {
 		 	request = connection.getRequest();
 			request.setFunction( request.GET_LAYER_LOCKS );
 			request.putString( tableName );
 			request.putString( spatialColumn );

 			rc  = request.execute();	
 			if ( rc != 0 )
			{
                SeExceptionFactory.raise(
				    connection,
				    rc,
				    "",
				    1);
			}
 			else if ( request.readCount() > 0 )
 	        {
 	            Vector lockList;
 	            // The SeLayerLock class is looked up once and cached in the static layerLockClass.
 	            // Later calls reuse it.
 	            lockList = request.readObjectVector( connection, 
 	                ( layerLockClass != null 
 	                        ? layerLockClass 
 	                        : (layerLockClass = SeLayer.loadClass( "com.esri.sde.sdk.client.SeLayer$SeLayerLock" )) ));
 	            // The Vector is copied into a typed array. Each element must be an SeLayerLock, or
 	            // the cast throws ClassCastException.
 	            locks = new SeLayerLock[ lockList.size()];
 	            for ( int i = 0; i < lockList.size(); i++)
 	                locks[i] = (SeLayerLock)lockList.elementAt(i);
 	        }
 	        connection.endRequest();
         }
 		catch (SeException e)
 		{
 			throw e;
 		}
 		catch (IOException e)
 		{
 			SeExceptionFactory.raise(
				connection,
				-10,
				"",
				-100);
 		}
 		
        // Stays null when the server reports no locks, so callers must test for null rather than
        // for an empty array.
        return locks;
 	}

 	/** 
 	 * Locks features in an area on the layer. This is also called an area lock.  
 	 * @param type 	(INPUT) One of the following :
 	 *							SE_READ_LOCK  - This is the shared lock. 
 	 *							SE_WRITE_LOCK - This is an exclusive lock. 
  	 * @param 	lockExtent (INPUT) Extent describing the region to be locked.         
 	 * @throws SeException, if the request fails.
	 */
	public void lockArea(int type, SeExtent lockExtent) throws SeException
	{
         SeRequest request = null; 
         int rc = 0;
         
         // The type and a non-null extent are both checked before beginRequest is called.
         if (((type != SE_READ_LOCK) && (type != SE_WRITE_LOCK)) ||
         			(lockExtent == null))
         	SeExceptionFactory.raise(
				connection,
				-66,
				"",
				-100);
         
         connection.beginRequest();
         if (tableName.length() == 0)
        	SeExceptionFactory.raise(
				connection,
				-86,
				"",
				-100);

         if (spatialColumn.length() == 0)
         	SeExceptionFactory.raise(
				connection,
				-161,
				"",
				-100);
				
         try
         {
     		request = connection.getRequest();
     		request.setFunction( request.LOCK_LAYER_AREA );
     		request.putString( qualifiedName );
     		request.putString( spatialColumn );
     		request.putInt( type );
    		request.writeDouble( lockExtent.getMinX() );
    		request.writeDouble( lockExtent.getMinY() );
    		request.writeDouble( lockExtent.getMaxX() );
    		request.writeDouble( lockExtent.getMaxY() );

    		rc = request.execute();
     		if ( rc != 0 )
    		{
				SeExceptionFactory.raise(
				    connection,
				    rc,
				    "",
				    1);
    		}
    		
    		connection.endRequest();
         }
 		catch (SeException e)
 		{
 			throw e;
 		}
 		catch (IOException e)
 		{
 			SeExceptionFactory.raise(
				connection,
				-10,
				"",
				-100);
 		}
	    
	}

	/**
	 * Use this method to change the extent for an area lock you own. 
	 * If you pass null for the extent, a default extent is sent. 
	 * @param type (INPUT) One of the following :
	 *							SE_READ_LOCK  - This is the shared lock. 
	 *							SE_WRITE_LOCK - This is an exclusive lock. 
	 * @param extent (INPUT) Extent describing the region to be locked.
	 * @throws SeException, if the request fails.
     * @see                     #calculateExtent
     * @see                     #getExtent
	 */
	public void modifyLock(int type, SeExtent extent)
	throws SeException
	{
         SeRequest request = null;
         int rc = 0;
         SeExtent e = null;
         
         // The lock type is checked before beginRequest, so a bad type raises -66 without opening
         // a request.
         if (type != SE_READ_LOCK && type != SE_WRITE_LOCK)
         {
         	SeExceptionFactory.raise(
				connection,
				-66,
				"",
				-100);
         }
         
         connection.beginRequest();
         
         if (tableName.length() == 0)
        	SeExceptionFactory.raise(
				connection,
				-86,
				"",
				-100);

         if (spatialColumn.length() == 0)
         	SeExceptionFactory.raise(
				connection,
				-161,
				"",
				-100);

     	try
     	{
			if (extent == null)
			{
				// A null extent is sent as min corners of 2147483647 (Integer.MAX_VALUE) and max
				// corners of 0, so min lies above max.
				e = new SeExtent(java.lang.Integer.MAX_VALUE,
								 java.lang.Integer.MAX_VALUE,
								 0.0,
								 0.0);
			}
			else
			{
				// A copy of the x/y bounds is made; the caller's extent is not kept.
				e = new SeExtent(extent.getMinX(), extent.getMinY(), 
        					 extent.getMaxX(), extent.getMaxY());
			}
						
         	request = connection.getRequest();
         	request.setFunction( request.MODIFY_LAYER_LOCK );
         	request.putString( qualifiedName );
         	request.putString( spatialColumn );
         	request.putInt( type );
        	request.writeDouble( e.getMinX() );
        	request.writeDouble( e.getMinY() );
        	request.writeDouble( e.getMaxX() );
        	request.writeDouble( e.getMaxY() );        	
 
        	rc = request.execute();
         	if ( rc != 0 )
        	{
				SeExceptionFactory.raise(
				    connection,
				    rc,
				    "",
				    1);
        	}
        	
        	connection.endRequest();
     	}
 		catch (SeException ex)
 		{
 			throw ex;
 		}
 		catch (IOException ex)
 		{
 			SeExceptionFactory.raise(
				connection,
				-10,
				"",
				-100);
 		}
	}
 
    
   	/**
	 * INTERNAL - Frees this user's lock on layer.
	 * @throws  SeException  if request fails.
	 */
	public void freeLock()
	    	throws SeException
	{
        SeRequest request = null;
        
        connection.beginRequest();
        if (tableName.length() == 0)
        	SeExceptionFactory.raise(
				connection,
				-86,
				"",
				-100);

        if (spatialColumn.length() == 0)
        	SeExceptionFactory.raise(
				connection,
				-161,
				"",
				-100);

    	try
    	{
    		int rc = 0;
    		
    		request = connection.getRequest();
    		request.setFunction( request.FREE_LAYER_LOCK );
    		request.putString( qualifiedName );
    		request.putString( spatialColumn );	
    		
    		rc = request.execute();
    		if ( rc != 0 )
    		{
				SeExceptionFactory.raise(
				    connection,
				    rc,
				    "",
				    1);
    		}
    		
    		connection.endRequest();
    	}
    	catch ( IOException ex )
    	{
    		SeExceptionFactory.raise(
				connection,
				-10,
				"",
				-100);
    	}
	}
	    
  	/** 
  	 * Gets spatial index statistics for layer. 
  	 * @return  Returns the statistics as a SeLayerSpatialIndexStats object.                                 
  	 * @throws  SeException
     * @see                 SeLayerSpatialIndexStats 
  	 */
  	public SeLayerSpatialIndexStats getSpatialIndexStats() 
  		throws SeException
  	{
        SeRequest request = null;
        int rc = 0;
        SeLayerSpatialIndexStats indexStats = null;
        
        connection.beginRequest();
        if (tableName.length() == 0)
        	SeExceptionFactory.raise(
				connection,
				-86,
				"",
				-100);

        if (spatialColumn.length() == 0)
        	SeExceptionFactory.raise(
				connection,
				-161,
				"",
				-100);

        try
        {
        	request = connection.getRequest();
        	request.setFunction( request.GET_SPATIAL_INDEX_STATS );
         	request.putString( qualifiedName );
         	request.putString( spatialColumn );

        	rc = request.execute(); 
        	if ( rc != 0 )
        		SeExceptionFactory.raise(
					connection,
					rc,
					"",
					1);
         	else
         	{
         		// Built with three empty grid records for the reply to fill.
         		indexStats = new SeLayerSpatialIndexStats();
         		request.readObject( indexStats);
        	}

        	connection.endRequest();
        }
 		catch (SeException e)
 		{
 			throw e;
 		}
 		catch (IOException e)
 		{
 			SeExceptionFactory.raise(
				connection,
				-10,
				"",
				-100);
 		} 
 		
        return indexStats;
  	}

	/**
	 * INTERNAL - Gets the array size for this layer. 
	 * @return the array size
	 */
    public int getArraySize()
    {
        return (arraySize);
    }

	/** 
	 * Gets the date that this layer's statistics were last collected. 
	 * @return statsDate	(OUTPUT) ANSI statistics date. 
	 */
    public int getStatsDate()
    {
        return (statsDate);
    }

    /**
     * Get the layer's coordinate reference.
     * @return   SeCoordinateReference
     */
    public SeCoordinateReference getCoordRef()
    {
        return (coordRef);
    }
    
	/** 
	 * Gets the Date that this layer was created. 
	 * @return creationDate (OUTPUT)  java.util.Date object providing the layer creation date.
	 */
	public Date getCreationDate()
    {
		// creationTime holds seconds. It is widened to long before multiplying, so 1,000,000,000 s
		// becomes 1,000,000,000,000 ms without int overflow.
		return new Date((long) creationTime * 1000);
	}

 	/** 
	 * Gets layer creation time. 
	 * @return creationDate		(OUTPUT) ANSI date/time when layer was created.
	 */
    public int getCreationDateInMillis()
    {
        // Returns the stored creationTime unchanged; getCreationDate multiplies this same value by
        // 1000.
        return (creationTime);
    }
    
	/** 
	 * Gets the creation keyword used to create this layer. 
	 * @return	creationKeyword (OUTPUT)	Configuration keyword used to create layer.
	 */
    public String getCreationKeyword()
    {
        return (creationKeyword);
    }

	/** 
	 * Gets the description (remarks) of this layer. 
	 * @return (OUTPUT) String object with this layer's description.
	 */
    public String getDescription()
    {
        return (description);
    }
	    
	/**  
	 * Gets this layer's data bounds. 
	 * @return SeExtent object with extent
	 */
    public SeExtent getExtent()
    {
        return (extent);
    }

	/** 
	 * Gets the grid sizes associated with this layer. 
	 * @return gridSize (OUTPUT) Three element array with the primary, secondary and tertiary grid sizes.
	 */
    public double[] getGridSizes()
    {
        double[] result = new double[3];
        result[0] = primaryGridSize;
        result[1] = secondaryGridSize;
        result[2] = tertiaryGridSize;
        return (result);
    }

	/** 
	 * Gets the unique identifier of this layer. 
	 * @return layerId (OUTPUT) SeObjectId object with id of this layer .
	 */
    public SeObjectId getID()
    {
        return (new SeObjectId(layerId.longValue()));
    }

    /** Returns the next minID allocated to the layer.
     */
    public SeObjectId getMinID()
    {
    	return (new SeObjectId(this.minId.longValue()));
    }
    
    /** Returns the layerId of a base layer.
     */
    public SeObjectId getBaseLayerID()
    {
    	return(new SeObjectId(this.baseLayerId.longValue()));
    }
    					

    /**
     * Gets the shape types allowed for this layer.
     * @return  All allowable shape types in this layer.
     * @see                 SeLayer#TYPE_NIL
     * @see                 SeLayer#TYPE_POINT
     * @see                 SeLayer#TYPE_LINE
     * @see                 SeLayer#TYPE_SIMPLE_LINE
     * @see                 SeLayer#TYPE_POLYGON
     * @see                 SeLayer#TYPE_MULTI_POINT
     * @see                 SeLayer#TYPE_MULTI_LINE
     * @see                 SeLayer#TYPE_MULTI_SIMPLE_LINE
     * @see                 SeLayer#TYPE_MULTI_POLYGON
     */
    public int getShapeTypes() 
    { 
        // include only the bit fields used to specify shape types
        return flags & 0x0004001F; 
    }
    
    /**
     * Is stored in SDE normalized binary storage.
     * @return true if stored in SDE normalized format, else false
     */
    public boolean isStorageNormalized()
    {
        if ( (flags & SE_STORAGE_NORMALIZED_TYPE) != 0)
            return true;
        return false;
    }
    
    /**
     * Is stored in SDE binary storage.
     * @return true if stored in SDE binary format, else false
     */
    public boolean isStorageSdeBinary()
    {
        if ( (flags & SE_STORAGE_SDEBINARY_TYPE) != 0)
            return true;
        return false;
    }
    
    /**
     * Is stored as SQL type.
     * @return true if stored as SQL type, else false
     */
    public boolean isStorageSQL()
    {
        if ( (flags & SE_STORAGE_SQL_TYPE) != 0)
            return true;
        return false;
    }
    
    /**
     * Is stored in WKB format in a blob
     * @return true is stored in wkb format in a blob, else false
     */
    public boolean isStorageWKB()
    {
        if ( (flags & SE_STORAGE_WKB_TYPE) != 0)
            return true;
        return false;
    }
    
    /**
     * Is stored as spatial type
     * @return true if stored as spatial type, else false
     */
    public boolean isStorageSpatial()
    {
        if ( (flags & SE_STORAGE_SPATIAL_TYPE) != 0)
            return true;
        return false;
    }
    
    /**
     * Is stored as external storage; checks the same bit as {@link #isStorageSpatial()}.
     * @return true if the spatial type storage bit is set, else false
     */
    public boolean isStorageExternal()
    {
        if ( (flags & SE_STORAGE_SPATIAL_TYPE) != 0)
            return true;
        return false;
    }
    
    /**
     * Is stored in LOB storage.
     * @return true if stored in LOB storage, else false
     */
    public boolean isStorageLOB()
    {
        if ( (flags & SE_STORAGE_LOB_TYPE) != 0)
            return true;
        return false;
    }
    
    
    /**
     * Is point type.
     * @return true if layer shape types include points, else false
     */
    public boolean isPoint()
    {
        // getShapeTypes keeps only the bits 0x01 to 0x10 (together 0x1F) and
        // SE_MULTIPART_TYPE_MASK (0x40000), which gives the mask 0x0004001F. Other flag bits never
        // affect these tests.
        if ( (getShapeTypes() & SE_POINT_TYPE_MASK) != 0)
            return true;
        return false;
    }
    
    /**
     * Is multi-part type.
     * @return true if layer shape types include multi-part geometry, else false
     */
    public boolean isMultiPart()
    {
        if ( (getShapeTypes() & SE_MULTIPART_TYPE_MASK) != 0)
            return true;
        return false;
    }
    
	/** 
	 * Returns whether you are working with a line or polyline.
	 * @return boolean <b>true</b> if this layer can contain line segments. <br>
	 * 	<b>false</b> otherwise.
	 */
	public boolean isLine()
	{
	    // Either line bit counts, so a layer declared with only simple lines still reports true.
	    int types = getShapeTypes();
	    if ( (types & SE_LINE_TYPE_MASK) != 0
	         || (types & SE_SIMPLE_LINE_TYPE_MASK) != 0 )
	        return true;
	    return false;
	}

    /**
     * Is polygon type.
     * @return true if layer shape types include polygons, else false
     */
    public boolean isPoly()
    {
        if ( (getShapeTypes() & SE_AREA_TYPE_MASK) != 0)
            return true;
        return false;
    }

	/**  
	 * Gets the database feature table name associated with this layer. 
	 * @return name (OUTPUT) String object with the table name
	 */
	public String getTableName()
    {
        return (new String(tableName));
    }

	/** 
	 * As the name suggests, an equivalent to getTableName
	 * @return name (OUTPUT) String object with the table name
	 */
	public String getName()
    {
        return (new String(tableName));
    }

   	/**  
	 * Gets the qualified database feature table name associated with this layer. 
	 * @return name (OUTPUT) String object with the qualified table name
     * @throws SeException, if the qualified name cannot be built
	 */
    public String getQualifiedName() throws SeException
    {
    	// The qualified name is built lazily from database, owner and tableName, then cached in
    	// the field for later calls.
    	if (qualifiedName == null || qualifiedName.length() == 0)
    	{
    		SeTable tab = new SeTable(this.connection, database, owner, tableName);
    		qualifiedName = tab.getQualifiedName();
    	}
 
        return (qualifiedName.toString());
    }

	/** 
	 * Gets the name of this layer's spatial column. 
	 * @return spatialColumn (OUTPUT) String object with the spatial column name.
	 */
    public String getSpatialColumn()
    {
        return (spatialColumn.toString());
    }

 	/** 
 	 * Retrieves ArcSDE shape attribute column names. 
 	 * @param attribute (INPUT)  the <code>SeLayer</code> attribute you want the name of.
     * <P>
     * Valid choices for attribute are as follows:<br>
     * <pre>
     * SeLayer.SE_SHAPE_ATTRIBUTE_NUMOFPTS<br>
     * SeLayer.SE_SHAPE_ATTRIBUTE_ENTITY<br>
     * SeLayer.SE_SHAPE_ATTRIBUTE_XMIN<br>
     * SeLayer.SE_SHAPE_ATTRIBUTE_XMAX<br>
     * SeLayer.SE_SHAPE_ATTRIBUTE_YMIN<br>
     * SeLayer.SE_SHAPE_ATTRIBUTE_YMAX<br>
     * SeLayer.SE_SHAPE_ATTRIBUTE_ZMIN<br>
     * SeLayer.SE_SHAPE_ATTRIBUTE_ZMAX<br>
     * SeLayer.SE_SHAPE_ATTRIBUTE_MMIN<br>
     * SeLayer.SE_SHAPE_ATTRIBUTE_MMAX<br>
     * SeLayer.SE_SHAPE_ATTRIBUTE_AREA<br>
     * SeLayer.SE_SHAPE_ATTRIBUTE_LENGTH<br>
     * SeLayer.SE_SHAPE_ATTRIBUTE_TEXT<br>
     * SeLayer.SE_SHAPE_ATTRIBUTE_FID<br>
     * </pre>
     * </P>
     * @return columnName, or null if the server provides no names
     * @throws SeException    if the table or spatial column is not defined or the attribute is out of range
     */
    public String getShapeAttributeName(int attribute)
    	throws SeException
	{
		String sdename = null;
		// The index in this array is the SE_SHAPE_ATTRIBUTE_* value, so the order must stay in
		// step with those constants from 0 to 13.
		String sqlnames[] = { "numofpts", "entity", "eminx", "emaxx",
						  "eminy", "emaxy", "eminz", "emaxz",
						  "min_measure", "max_measure", "area",
						  "len", "anno_text", "fid" };
		
		// Both connection values are fetched before the table and column checks run.
		boolean serverSpecialNaming =  connection.usesQualifiedShapeAttributeNames();
		String[] serverSpecialNames = connection.getShapeAttributeNames();	
		
		if (tableName.length() == 0)
     		SeExceptionFactory.raise(
				connection,
				-86,
				"",
				-100);

         if (spatialColumn.length() == 0)
         	SeExceptionFactory.raise(
				connection,
				-161,
				"",
				-100);
				
		// The range check must come before any array index. Both arrays are indexed by attribute,
		// and the range 0 to 13 matches the 14 names.
		if ( attribute < 0 || attribute > 13)
        	SeExceptionFactory.raise(
				connection,
				-66,
				"",
				-100);
		
		// With qualified naming, the result is the spatial column plus "." plus the fixed name.
		// For spatialColumn "SHAPE" and attribute 2 this is "SHAPE.eminx".
		if ( serverSpecialNaming )
			sdename = spatialColumn + "." + sqlnames[attribute];
		else if ( serverSpecialNames != null )		// names supplied by the server
		{
			// An empty name from the server means it must be asked for that attribute, which costs
			// a separate server round trip.
			if ( serverSpecialNames[ attribute ].length() == 0 )
			    sdename = queryShapeAttributeName( attribute );
			else
			{
			    if (attribute == SeLayer.SE_SHAPE_ATTRIBUTE_FID )
			    {
				    if ( serverSpecialNames[attribute].equalsIgnoreCase( "SE_ROW_ID" ) )
				        sdename = serverSpecialNames[ attribute ];
				    else
				        sdename = serverSpecialNames[ attribute ];
			    }			    
			    else
			        sdename = serverSpecialNames[attribute];
			}
		}
		
		// The result stays null when qualified naming is off and the server supplied no name
		// array.
		return (sdename);
	}

    /**
	 * @return true if this layer's shapes can contain annotation text, else false
     */
    public boolean hasAnno() 
    {
        if ( (flags & 0x00200000) != 0)
            return true;
        return false;
    }
    
	/** 
	 * @return true if this layer's shapes are associated with a CAD feature class, else false
     */
    public boolean hasCAD() 
    {
        if ( (flags & 0x00400000) != 0)
            return true;
        return false;
    }

 	/** 
     * @return true if this layer has a spatial index, else false
     */
    public boolean hasSpatialIndex() 
    {
        // This returns true when bit 0x40000000 is clear, so a layer whose flags are still 0
        // reports a spatial index.
        if ( (flags & 0x40000000) == 0)
            return true;
        return false;
    }

	/**
	 * @return true if this is a load only layer.
	 */
	public boolean isLoadOnly()
	{
		if ( (flags & 0x00100000) != 0)
		    return true;
		return false;
	}

	/**
	 * @return true if this layer is measured, else false
	 */
	public boolean isMeasured()
	{
		if ( (flags & 0x00080000) != 0)
		    return true;
		return false;
	}

    /**
     * @return true if this layer is 3D, else false
     */
    public boolean is3D() 
    {
        if ( (flags & 0x00010000) != 0)
            return true;
        return false;
    }

	/** 
	 * Sets whether this layer's shapes can contain annotation text. 
	 * @param hasAnno (INPUT) <b>true</b> if this layer's shapes can contain annotation text. <br>
	 * <b>false</b> otherwise.	 
     */
	public void setAnno(boolean hasAnno)
    {
        // setCAD, setLoadMode, setMeasured and set3D use the same pattern on their own single bit.
        // Setting a state the layer is already in changes nothing.
        if ( (flags & 0x00200000) != 0)
            if (hasAnno)
                return;
            else
            {
                // This subtraction only runs when the bit is set, so it clears that one bit and
                // cannot borrow into others.
                flags -= 0x00200000;
                return;
            }
        
        if ((flags & 0x00200000) == 0)
            if (hasAnno)
                flags = flags | 0x00200000;
    }

    public void setArraySize(int arraySize)
        {}//do nothing for now

	/** 
	 * Sets whether this layer is associated with a CAD feature class. 
	 * @param   hasCAD	- (INPUT) true if this layer's shapes are associated with a 
	 * 				CAD feature class, false otherwise.  
	 */
	public void setCAD(boolean hasCAD)
	{
        if ( (flags & 0x00400000) != 0)
            if (hasCAD)
                return;
            else
            {
                flags -= 0x00400000;
                return;
            }
        
        if ((flags & 0x00400000) == 0)
            if (hasCAD)
                flags = flags | 0x00400000;
	}
    
    /**
     * Sets the layer's coordinate reference.
     * @param coordRef  The coordinate reference to set in this layer.
     * @throws SeException   error occurred cloning the coordRef.  
     */
    public void setCoordRef(SeCoordinateReference coordRef)
    throws SeException
    {
    	try 
    	{
        	// The layer keeps its own clone, so later changes to the caller's object do not reach
        	// it. The precision is read from the argument, which equals the clone at this point.
        	this.coordRef = (SeCoordinateReference) coordRef.clone();
        	switch (coordRef.getPrecision())
        	{
        		// Precision 64 sets flag bit 0x80 and clears layerFlags bit 4. Precision 32 clears
        		// both. Precision 0 clears 0x80 and sets bit 4.
        		case 64:
        			flags |= 0x80;
        			layerFlags &= ~4;
        		break;
        		
        		case 32:
        			flags &= ~0x80;
        			layerFlags &= ~4;
        		break;
        			
        		// Any precision other than 0, 32 or 64 leaves both flag words unchanged.
        		case 0:
        			flags &= ~0x80;
        			layerFlags |= 4;
        		break;
        	}
    	}
    	catch (CloneNotSupportedException ex)
    	{			
    		SeExceptionFactory.raise(
			connection,
			-141,
			ex.getMessage(),
			-100);
    	}
    }
    
    
	/** 
	 * Sets the layer's creation keyword.
	 * @param creationKeyword 	(INPUT) String specifying keyword to set for this layer.
	 */
	public void setCreationKeyword(String creationKeyword)
	{
	    // new String(null) throws NullPointerException, so a null keyword is refused.
	    // setDescription has the same rule.
	    this.creationKeyword = new String(creationKeyword);
	}

	/** 
	 * Sets the description of this layer. 
	 * @param    description	(INPUT) String specifying description for this layer.
	 */
	public void setDescription(String description)
	    	
	{
	    this.description = new String(description);
	}
	
    /**
     * Sets this layer's bounding extent. 
     * @param    extent         (INPUT) SeExtent specifying the bounding extent for this layer
     */
	public void setExtent(SeExtent extent)
	    	
	{
	    // Only x/y bounds are copied. Z and M ranges are held separately in minZ/maxZ and
	    // minM/maxM.
	    this.extent = new SeExtent(
		    	extent.getMinX(),
        		extent.getMinY(),
        		extent.getMaxX(),
        		extent.getMaxY());
	}
	
	/** 
	 * Sets the grid sizes for the internal spatial index associated with this layer. 
	 * @param primary	(INPUT) the grid size for the primary grid.
     * @param secondary	(INPUT) the grid size for the secondary grid.
     * @param tertiary	(INPUT) the grid size for the tertiary grid.
	 * @throws  SeException	The grid values are out of range
	 */
	public void setGridSizes(double primary, double secondary, double tertiary) throws SeException
	{		
		// A positive primary is a real grid size, and all three values are checked in system units
		// before any are stored. Nothing changes if the check raises.
		if (primary > 0)
		{
			// Validate grid sizes
			validateGridSizeValues(primary, secondary, tertiary);
			
			primaryGridSize = primary;
			secondaryGridSize = secondary;
			tertiaryGridSize = tertiary;	
		}	
		else
		{
			// A zero or negative primary must be exactly one of the index type codes 0, -1, -2, -3
			// or -4. A value such as -2.5 is rejected here, even though computeGridSizes would
			// truncate it.
			if (primary != 0.0 && primary != -1.0 && primary != -2.0 && 
				primary != -3.0 && primary != -4.0)
			{
			    SeExceptionFactory.raise(
					connection,
					-318,
					"",
					-100);
			}
            // On this path the secondary and tertiary values are stored without checks. create()
            // and alter() check them later, through validateSpatialIndex.
            primaryGridSize = primary;
            secondaryGridSize = secondary;
            tertiaryGridSize = tertiary;
		}
	}	
	
	 /** 
	  * Sets or clears the layer's load only mode.
      * <p>
      * You can check whether a layer is in load only mode by looking at the value returned from
      * {@link #isLoadOnly()}
      * <p>
      * @param     loadMode   (INPUT)  Whether you are turning load only mode on or off 
      * @see       #isLoadOnly
      */
	public void setLoadMode(boolean loadMode)
    {
        if ( (flags & 0x00100000) != 0)
            if (loadMode)
                return;
            else
            {
                flags -= 0x00100000;
                return;
            }
        
        if ((flags & 0x00100000) == 0)
            if (loadMode)
                flags = flags | 0x00100000;
    }

	/** 
	 * Associate measure information with a layer. 
	 * @param     hasMeasure 	(INPUT) Whether this layer has measurement data
	 */
    public void setMeasured(boolean hasMeasure)
    {
        if ( (flags & 0x00080000) != 0)
            if (hasMeasure)
                return;
            else
            {
                flags -= 0x00080000;
                return;
            }
        
        if ((flags & 0x00080000) == 0)
            if (hasMeasure)
                flags = flags | 0x00080000;
    }
	
    /** Sets the next free feature id available to be assigned to a feature.
	 */
    public void setMinID( SeObjectId id )
    throws SeException
    {
    	// A non-null id is stored as given, not copied. getMinID returns a copy.
    	if (id == null)
    		SeExceptionFactory.raise(
				this.connection,
				-66,
				"",
				1);
    	else
    		this.minId = id;
    }
    
    /** 
     * Adds shape types. 
     * @param     shapeTypes (INPUT) flags indicating which shape geometries this layer may contain.
     * Valid shape types are:
     * <pre>
     * SeLayer#TYPE_NIL<br>
     * SeLayer#TYPE_POINT<br>
     * SeLayer#TYPE_MULTI_POINT<br>
     * SeLayer#TYPE_SIMPLE_LINE<br>
     * SeLayer#TYPE_MULTI_SIMPLE_LINE<br>
     * SeLayer#TYPE_LINE<br>
     * SeLayer#TYPE_MULTI_LINE<br>
     * SeLayer#TYPE_POLYGON<br>
     * SeLayer#TYPE_MULTI_POLYGON<br>
     * </pre>
     */
    public void setShapeTypes( int shapeTypes )
    {
        // set shape type bits, but don't modify other bits.
        flags |= shapeTypes;
    }
  
    /**
     * Sets storage types.
     * @param     storageTypes (INPUT) one of the following:
     * <ul>
     * <li>SeLayer#SE_STORAGE_NORMALIZED_TYPE</li>
     * <li>SeLayer#SE_STORAGE_SDEBINARY_TYPE</li>
     * <li>SeLayer#SE_STORAGE_WKB_TYPE</li>
     * <li>SeLayer#SE_STORAGE_SQL_TYPE</li>
     * <li>SeLayer#SE_STORAGE_SPATIAL_TYPE</li>
     * <li>SeLayer#SE_STORAGE_LOB_TYPE</li>
     * </ul>
     */
    public void setStorageTypes( int storageTypes )
    {
        // set storage type bits, but don't modify other bits.
        flags |= storageTypes;
    }
    
	/** 
	 * Sets the name of the spatial column. 
	 * @param spatialColumnName  (INPUT) String specifying the spatial column name.
	 */
	public void setSpatialColumnName(String spatialColumnName)
	{
	    // Stored as given. A null here later makes every length check throw NullPointerException.
	    this.spatialColumn = spatialColumnName;	
	}

	/** Sets the qualified name of the table associated with the spatial column.
	 * @param name (INPUT) String specifying the qualified name of the table associated with the spatial column.
     * @throws SeException
	 */
	public void setTableName(String name)
	    	throws SeException
	{
        // The name is split by SeTable, so owner and qualifiedName are replaced along with
        // tableName.
        SeTable tab = new SeTable(this.connection, name);
        tableName = tab.getName();
        owner = tab.getOwner();
        qualifiedName = tab.getQualifiedName();
	}

    /** 
     * Sets whether the layer is 3 dimensional. 
     * @param is3D    (INPUT) true for 3d or false for 2d
     */
    public void set3D(boolean is3D) 
    {
        if ( (flags & 0x00010000) != 0)
            if (is3D)
                return;
            else
            {
                flags -= 0x00010000;
                return;
            }
        
        if ((flags & 0x00010000) == 0)
            if (is3D)
                flags = flags | 0x00010000;
    }
    		
 	/** 
 	 * Truncates the layer, removing all shape features from the table. 
 	 */
 	public void truncate() throws SeException
  	{
 	   	connection.beginRequest();
        if (tableName == null || tableName.length() == 0)
        	SeExceptionFactory.raise(
				connection,
				-66,
				"",
				-100);
  	 
         try
         {         	
         	SeRequest request = connection.getRequest();	
         	request.setFunction( request.DELETE_LAYER );
         	request.putString( tableName );
         	request.putString( spatialColumn );
         	// 0 here against 1 in delete() is the only difference in the request. Unlike delete(),
         	// only tableName is checked, and a null tableName is also caught.
         	request.putInt( 0 );
         
         	int rc = request.execute();  	
          	if ( rc != 0 )
        	{
                SeExceptionFactory.raise(
				    connection,
				    rc,
				    "",
				    1);
        	}
          	connection.endRequest();
         }
	        catch (IOException ex)
	    	{
	    		SeExceptionFactory.raise(
					connection,
					-10,
					"",
					-100);
	    	}
  	}
 	
 	    
    /**
     * Returns the layer extent zmin.
     * 
     * @return extent zmin
     */
    public double getMinZ()
    {
    	return (minZ);
	}
    
    /**
     * Returns the layer extent mmin.
     * 
     * @return extent mmin
     */
    public double getMinM()
    {
    	return (minM);
    }
    
    /**
     * Returns the layer extent zmax.
     * 
     * @return extent zmax
     */
    public double getMaxZ()
    {
    	return (maxZ);
    }
    
    /**
     * Returns the layer extent mmax.
     * 
     * @return extent mmax
     */
    public double getMaxM()
    {
    	return (maxM);
    }
    
    /**
     * Sets the z range for the layer extent. This method does not set the layer
     * extent.
     * 
     * @param dMinZ minimum z value for the layer extent
     * @param dMaxZ maximum z value for the layer extent
     * @throws SeException if max value is less than the min value
     */
    public void setZRange(double dMinZ, double dMaxZ) throws SeException
    {
    	// Equal values are accepted. If min is above max, nothing is stored and -66 is raised with
    	// no connection. setMRange follows the same rule.
    	if (dMinZ <= dMaxZ)
    	{
    		minZ = dMinZ;
    		maxZ = dMaxZ;
    	}
    	else
    	{
    		SeExceptionFactory.throwException(null,
    					-66,
    					"The minZ value is greater than the maxZ value");
    	}
    }
    
    /**
     * Sets the m range for the layer extent. This method does not set the layer
     * extent.
     * 
     * @param dMinM minimum m value for the layer extent
     * @param dMaxM maximum m value for the layer extent
     * @throws SeException if max value is less than the min value
     */
    public void setMRange(double dMinM, double dMaxM) throws SeException
    {
    	if (dMinM <= dMaxM)
    	{
    		minM = dMinM;
    		maxM = dMaxM;
    	}
    	else
    	{
    		SeExceptionFactory.throwException(null,
						-66,
						"The minM value is greater than the maxM value");
    	}
    }
    	    			 	    
	//--
	
	//++
	//=============== Package Level API ====================================
	
    void read(SeDataInput in, int serverRelease) throws IOException
    {
        // The order of reads here is the wire layout the server sends for a layer. Every read must
        // stay in step with write(), or all later fields are shifted and misread.
        layerId = new SeObjectId(in.readInt());
        description = in.readString();
        primaryGridSize = in.readDouble();
        secondaryGridSize = in.readDouble();
        tertiaryGridSize = in.readDouble();
        
        in.readObject(extent, serverRelease);
        flags = in.readInt();    	
        database = in.readString();
        tableName = in.readString();
        owner = in.readString();
        spatialColumn = in.readString();
        creationTime = in.readInt();
        accessMode = in.readInt();
        creationKeyword = in.readString();
        arraySize = in.readInt();
        statsDate = in.readInt();
        minId = new SeObjectId(in.readInt());
        
        // Only for a serverRelease above 3020 does the stream carry layerFlags and baseLayerId.
        // Older streams get layerFlags 0 and a base layer id of 1.
        if (serverRelease > 3020)
        {
        	layerFlags = in.readInt();
        	baseLayerId = new SeObjectId(in.readInt());
        }
        else
        {
        	layerFlags = 0;
        	baseLayerId = new SeObjectId(1);
        }
        
    	// min_z, min_m, max_z, max_m for the extent are only sent by newer servers
    	if(connection.getRelease().getRelease() >= 89000)
    	{
	    	// These four extent values are in the stream only when the connection's release is at
	    	// least 89000. That check uses the connection's release, not the serverRelease
	    	// argument, and write() uses the same check.
	    	minZ = in.readDouble();
	    	minM = in.readDouble();
	    	maxZ = in.readDouble();
	    	maxM = in.readDouble();
    	}
    	else
    	{
        	// 2.147483647E09 is Integer.MAX_VALUE as a double. The minimums start above the
        	// maximums of 0.0, the same pattern modifyLock uses for a null extent.
        	minZ = 2.147483647E09;
        	minM = 2.147483647E09;
        	maxZ = 0.0;
        	maxM = 0.0;    		
    	}
        
		// The coordinate reference is on the wire only when loaded is true. Callers set loaded
		// before handing this object to the request, so the same flag controls both directions.
		if (loaded)
		{
			in.readObject(coordRef, serverRelease);
		}
    }

    /**
     * The layout mirrors read(). Nulls are sent as 0, "" or "DEFAULT", so the field count and
     * order never change with the object's state.
     */
    void write(SeDataOutput out, int serverRelease) throws IOException
    {
		if ( layerId != null )
		{
			out.writeInt(layerId.intValue());
		}
		else
		{
			out.writeInt(0);
		}
		// description
		if ( description != null )
		{
			out.writeString(description);
		}
		else
		{
			out.writeString("");
		}
		out.writeDouble(primaryGridSize);
		out.writeDouble(secondaryGridSize);
		out.writeDouble(tertiaryGridSize);
		
		out.writeObject(extent, serverRelease);
        out.writeInt(flags);
        
    	if ( database != null )
    	{
    		out.writeString(database);
    	}
    	else
    	{
    		out.writeString("");
    	}
    	
    	// tableName and spatialColumn are written without a null check. The constructors set them
    	// to "" or to names, so a null must not be stored in them before a write.
    	out.writeString(tableName);
    	
    	if ( owner != null )
    	{
    		out.writeString(owner);
    	}
    	else
    	{
    		out.writeString("");
    	}
    	
    	out.writeString(spatialColumn);
    	
        out.writeInt(creationTime);
        out.writeInt(accessMode);
    	
    	if ( creationKeyword != null )
    	{
    		out.writeString(creationKeyword);
    	}
    	else
    	{
    		// When no creation keyword was set, the literal "DEFAULT" is sent rather than an empty
    		// string.
    		out.writeString("DEFAULT");
    	}
    	    	
        out.writeInt(arraySize);
        out.writeInt(statsDate);
    	
        if (minId != null)
        {
            out.writeInt(minId.intValue());
        }
        else
        {
            out.writeInt(0);
        }
                
        // Unlike read(), write() sends layerFlags and baseLayerId whatever serverRelease is.
        out.writeInt(layerFlags);
        
        if (baseLayerId != null)
        {
            out.writeInt(baseLayerId.intValue());
        }
        else
            out.writeInt(0);
        
        if(connection.getRelease().getRelease() >= 89000)
        {
	        out.writeDouble(minZ);
	        out.writeDouble(minM);
	        out.writeDouble(maxZ);
	        out.writeDouble(maxM);
        }
        
		// This must match the loaded test in read(), so both sides agree on whether a coordinate
		// reference follows.
		if (loaded)
		{
			out.writeObject((SeBaseObject)coordRef, serverRelease);
		}
    }
	
    /** 
     * Queries the server for the database specific name of a shape attribute column. 
     * @param     attribute    (INPUT)     int for the attribute type for which you want the name. 
     * @return          columnName       (OUTPUT)        String object of the attribute column name.
     * @throws SeException              if the request fails.
     */
    private String queryShapeAttributeName(int attribute) 
    throws SeException
    {
        SeRequest request = null;
        int rc = 0;
        String columnName = null;
        
        connection.beginRequest();
        
        if (tableName.length() == 0)
        	SeExceptionFactory.raise(
				connection,
				-86,
				"",
				-100);

        if (spatialColumn.length() == 0)
             SeExceptionFactory.raise(
				connection,
				-161,
				"",
				-100);
				
        // Only the lower bound is checked here. getShapeAttributeName, the only caller, has
        // already limited attribute to the range 0 to 13.
        if ( attribute < 0 )
        	SeExceptionFactory.raise(
				connection,
				-66,
				"",
				-100);

 		try
         {
 		 	request = connection.getRequest();
 			request.setFunction( request.GET_SHAPE_ATTRIBUTE_NAME );
 			request.putString( qualifiedName );
 			request.putString( spatialColumn );
 			request.putInt( attribute );
 			
 			rc  = request.execute();	
 			if ( rc != 0 )
            {
                SeExceptionFactory.raise(
                    connection,
                    rc,
                    "",
                    1);
 			}
 			else
 	        	columnName = request.readString();
 	   
 	        connection.endRequest();
         }
 		catch (SeException e)
 		{
 			throw e;
 		}
 		catch (IOException e)
 		{
 			SeExceptionFactory.raise(
				connection,
				-10,
				"",
				-100);
 		}
		
 		return columnName;    
    }
   
    /**
     * Zero means a level is unused. Non-zero sizes are converted to system units with the XY units
     * of coordRef, and all checks are on the converted values. So coordRef must be set before
     * positive grid sizes are checked. The primary is always checked, so an unused (0) primary
     * fails the 256 minimum. Each set level must be at least 256, and each level must be at least
     * GSIZE_MULT (3) times the one before it. For example, a primary of 256 system units needs a
     * secondary of at least 768, which needs a tertiary of at least 2304.
     */
    private void validateGridSizeValues(double primaryGS, double secondaryGS, double tertiaryGS) 
    throws SeException
    {
		long primgs = 0;
		long secgs = 0;
		long tertgs =0;
		long factor = GSIZE_MULT;
				
		boolean primaryGridSet = false;
		boolean secondaryGridSet = false;
		boolean tertiaryGridSet = false;
		
        try
        {
        	//converted gridsize value in the system units. 
            if (primaryGS != 0.0)
            {
            	// The first argument passed to Sgs.valueToSystem is 0.0 and the third is the grid
            	// size, so only that size is converted. Any SgException from the three conversions
            	// is raised as -33.
            	primgs = Sgs.valueToSystem( 
            	             0.0,
                             coordRef.getXYUnits(),
                             primaryGS); 
                primaryGridSet = true;	 
            }
            
            if (secondaryGS != 0.0)
            {
            	secgs = Sgs.valueToSystem( 
                        0.0,
                        coordRef.getXYUnits(),
                        secondaryGS);
            	secondaryGridSet = true;
            }
            
            if (tertiaryGS != 0.0)
            {
            	tertgs = Sgs.valueToSystem( 
                        0.0,
                        coordRef.getXYUnits(),
                        tertiaryGS); 
            	tertiaryGridSet = true;	
            }
        }
        catch (SgException e)
        {
    	    SeExceptionFactory.raise(
				connection,
				-33,
				"",
				-100);
        }
        	        
        //check the grid size value 
        if (primgs < SE_MIN_GRIDSIZE || primgs > Long.MAX_VALUE)
        	SeExceptionFactory.raise(
				connection,
				-33,
				"",
				-100);
				
		if (secondaryGridSet)
		{
			if ((secgs <  SE_MIN_GRIDSIZE) || (secgs > Long.MAX_VALUE))
		        SeExceptionFactory.raise(
					connection,
					-33,
					"",
					-100);
			 
			     
		// This compares converted system units. With primgs 300, any secgs below 900 is rejected.
		if ((primgs * factor) > secgs)
		{
		    SeExceptionFactory.raise(
				connection,
				-33,
				"",
				-100);
		}
		}
	    // a tertiary grid is only valid together with a secondary grid
		if (tertiaryGridSet)
		{	
			// A tertiary size with no secondary size is always rejected, even if the tertiary
			// value on its own is in range.
			if (secondaryGridSet)		
			{
		    	//if grid size values are valid, let check the multiplication factor
				if (tertgs < SE_MIN_GRIDSIZE || tertgs > Long.MAX_VALUE)	
				{
		        	SeExceptionFactory.raise(
						connection,
						-33,
						"",
						-100);
				}
				
				if ((secgs * factor) > tertgs)
				{
				    SeExceptionFactory.raise(
							connection,
							-33,
							"",
							-100);
				}
			}
			else		
			{
			    SeExceptionFactory.raise(
						connection,
						-33,
						"",
						-100);
			}	
		}
    }
    
    /**
     * Checks that the given grid sizes are compatible with the given spatial index type.
     */
    private void validateGridSizes(int index_type, 
                                   double primaryGS, 
                                   double secondaryGS, 
                                   double tertiaryGS) 
    throws SeException
    {
        // The arguments are tuple values from computeGridSizes, not the stored fields. For the
        // quad tree types, "primaryGS" is the stored secondaryGridSize.
        switch (index_type)
        {
		    // require all parameters specified to be 0
            case SE_SPATIALINDEX_DBTUNE:

                // A DBMS-tuned index takes no grid parameters, so any non-zero value raises -317.
                if (!(primaryGS == 0.0 && 
                        	secondaryGS == 0.0 &&
								tertiaryGS == 0.0 ))
    			SeExceptionFactory.raise(
					connection,
					-317,
					"",
					-100);
    			break;
    		    
    		case SE_SPATIALINDEX_MULTI_GRID:
    	        
                validateGridSizeValues(primaryGS, secondaryGS, tertiaryGS);
                break;
                
    		// An R-tree takes no parameters here, so nothing is checked.
    		case SE_SPATIALINDEX_RTREE:
                break;
                
	    	case SE_SPATIALINDEX_FIXED_QUADTREE: 
    			// Slot 1 of the tuple, which is the stored secondary size, must not be negative.
    			// Zero is accepted.
    			if ( primaryGS < 0 )
    			{
                    SeExceptionFactory.raise(
                        connection,
                        -317,
                        "",
                        -100);
                }
                 break;
                
      		case SE_SPATIALINDEX_HYBRID_QUADTREE:
   			    if ( primaryGS < 0 )
                {
                    SeExceptionFactory.raise(
	                    connection,
	                    -317,
	                    "",
	                    -100);
			    }
   			    if ( secondaryGS < 0 )
                {
                    SeExceptionFactory.raise(
	                    connection,
	                    -317,
	                    "",
	                    -100);
			    }
	    		break;
	    		
			case SE_SPATIALINDEX_NONE:    			
	    			break;
	    		
	    		// Index type codes outside the known set, including SE_SPATIALINDEX_UNKNOWN, raise
	    		// -318.
	    		default: 
                    SeExceptionFactory.raise(
				        connection,
				        -318,
				        "",
				        -100);		
	    		
	    		break;
        }
    }
        
        
 	/** 
 	 * Convert ambiguous grid sizing data stored in the layer to an unambiguous tuple. 
	 *
	 * primaryGridSize > 0 selects SE_SPATIALINDEX_MULTI_GRID.
	 * primaryGridSize <= 0 selects an index type.
	 * @return result.  Array of doubles holding tuple in order:
	 *		spatial index type, primary gridSize, secondary gridSize, tertiary gridSize
	 */
	private double[] computeGridSizes(double primaryGS, double secondaryGS, double tertiaryGS)
	    	throws SeException
	{
		double[] result = new double[4];
		result[1] = 0;
		result[2] = 0;
		result[3] = 0;
		
		result[0] = SE_SPATIALINDEX_UNKNOWN;
		
		// Stored grid sizes have two meanings. A positive primary is a real grid size and means
		// multi-grid (index type 1). Zero or negative primary values are index type codes, and the
		// other two fields then carry that type's parameters.
		if(primaryGS > 0.0) 
		{
			// 1 is SE_SPATIALINDEX_MULTI_GRID. Primary 512, secondary 1536, tertiary 0 gives {1,
			// 512, 1536, 0}.
			result[0] = 1;
			result[1] = primaryGS;
			result[2] = secondaryGS;
			result[3] = tertiaryGS;				
		}
		//negative or zero values select an index type
		else
		{
			// The cast truncates toward zero, so a stored -2.7 selects SE_SPATIALINDEX_RTREE and
			// -0.4 selects SE_SPATIALINDEX_DBTUNE. Any value below -4 goes to the default branch.
			switch((int)primaryGS) 
			{
			case SE_SPATIALINDEX_RTREE:				
				result[0] = primaryGS;
				break;
				
			// For a fixed quad tree, the stored secondaryGridSize moves into tuple slot 1. Stored
			// {-3, 8, 0} gives {-3, 8, 0, 0}.
			case SE_SPATIALINDEX_FIXED_QUADTREE:
				result[0] = SE_SPATIALINDEX_FIXED_QUADTREE;
				result[1] = secondaryGS;
				break;
				
			case SE_SPATIALINDEX_NONE:
				result[0] = primaryGS;
				break;
							
			// For a hybrid quad tree, the stored secondary and tertiary move into slots 1 and 2.
			// Stored {-4, 10, 20} gives {-4, 10, 20, 0}.
			case SE_SPATIALINDEX_HYBRID_QUADTREE:
				result[0] = SE_SPATIALINDEX_HYBRID_QUADTREE;
				result[1] = secondaryGS;
				result[2] = tertiaryGS;
				break;
			case SE_SPATIALINDEX_DBTUNE: 
				//everything is zero and spatial index type is 0
				result[0] = primaryGS;
				break;
				
			default:		 
				/*
				 * The state of the layer does not allow for calculation of the grid sizes
				 */
			    SeExceptionFactory.raise(
					connection,
					-318,
					"",
					-100);	
				break;
			}
		}
		
		return result;
	}

	
    /** 
     * Compute a valid tuple from layer properties.
     * @param checkValid		true if want values validated, false otherwise 
     */
    private double[] resolveGridSizes(boolean checkValid) 
    throws SeException
    {
        // Returns the same four-slot tuple as computeGridSizes. Within this class it is only
        // called with checkValid false, from validateSpatialIndex, so only the -318 check in
        // computeGridSizes applies there.
        double[] gridTuple;
        int primaryIndexType;
        double primaryGS;
        double secondaryGS;
        double tertiaryGS;
                
        gridTuple = computeGridSizes(primaryGridSize, 
                secondaryGridSize, tertiaryGridSize);
        
        primaryIndexType = (int)gridTuple[0];
        primaryGS = gridTuple[1];
        secondaryGS = gridTuple[2];
        tertiaryGS = gridTuple[3];
        
        // With checkValid true, index type 0 raises -317 when the stored secondary and tertiary
        // are both zero. Every other type goes through validateGridSizes.
        if (checkValid)
        {
            
            if (primaryIndexType == 0) {
                if (secondaryGridSize == 0.0 &&
                    tertiaryGridSize == 0.0)
                    SeExceptionFactory.raise(
							connection,
							-317,
							"",
							-100);	
                
            }
            else
            {
                validateGridSizes(primaryIndexType, primaryGS, secondaryGS, tertiaryGS);
            }
        }
        return gridTuple;
    }

    
   /** 
    * Validates the spatial index settings and the grid sizes of this layer
    * before it is sent to the server, then validates the layer flags.
	 */
	private void validateSpatialIndex() 
		throws SeException
	{
		int indexType;
		double primaryGS;
		double secondaryGS;
		double tertiaryGS;

		double[] gridTuple;
		
		if (tableName.length() == 0)
        	SeExceptionFactory.raise(
				connection,
				-86,
				"",
				-100);

     	if (spatialColumn.length() == 0)
         	SeExceptionFactory.raise(
				connection,
				-161,
				"",
				-100);

     	// older servers only get the grid size values checked
     	if (connection.getRelease().getRelease() < 81000)
     	{
     		// Below release 81000 no index type is resolved. The stored sizes are checked only as
     		// multi-grid values, so a zero or negative primary fails the 256 minimum here.
     		validateGridSizeValues(primaryGridSize, secondaryGridSize, tertiaryGridSize);
     		
     		validateFlags();
     		return;
     	}
     	
     	// From release 81000 the stored sizes are first turned into an index type plus parameters.
     	// An unknown type code raises -318 at this point.
     	gridTuple = resolveGridSizes(false);
     	indexType = (int)gridTuple[0];
     	primaryGS = gridTuple[1];
     	secondaryGS = gridTuple[2];
     	tertiaryGS = gridTuple[3];
     	
		SeDBMSInfo dbmsInfo = new SeDBMSInfo();
		connection.loadDbmsInfo( dbmsInfo );
		int dbmsId = dbmsInfo.dbmsId;
		
		// The rules depend on the dbmsId reported by the connection. The shown values 1, 2 and 7
		// are used as they stand.
		switch (dbmsId)
		{
			// Only for dbmsId 1 is every index type accepted, each with its own parameter rules.
			case 1:
				validateGridSizes(indexType, primaryGS, secondaryGS, tertiaryGS);
			break;
				
			// For dbmsId 2 and 7 no grid or index check is made; only the flags are checked.
			case 2:
			case 7:
			break;
				
			// For any other dbmsId only multi-grid is accepted, and the stored sizes must also
			// pass the full grid size rules.
			default:    		
				if (indexType != SE_SPATIALINDEX_MULTI_GRID)
				{
				    SeExceptionFactory.raise(
						connection,
						-318,
						"",
						-100);
				
				}
				
				//Make sure we have a valid set. 
				validateGridSizeValues(primaryGridSize, secondaryGridSize, tertiaryGridSize);
				
			    if (indexType == SE_SPATIALINDEX_NONE &&
			            (flags & 0x00100000) == 0 &&
			                (flags & 0x08000000) == 0)
			        SeExceptionFactory.raise(
						connection,
						-319,
						"",
						-100);		    
			break;
		}	

		validateFlags();
		
	}
    
	/**
	 * Runs last in validateSpatialIndex on both paths, so every create() and alter() checks the
	 * flags after the grid checks.
	 */
	private void validateFlags() throws SeException
	{
		//validate flags
		if ((flags & 0x80000000) != 0)        	
		    SeExceptionFactory.raise(
				connection,
				-31,
				"",
				-100);        		
		
		// At least one of the low five bits, the SE_*_TYPE_MASK shape bits 0x01 to 0x10, must be
		// set. A layer with no shape type is refused with -31.
		if ((flags & 0x1f) == 0)
		    SeExceptionFactory.raise(
				connection,
				-31,
				"",
				-100);   
	}


    /** 
     * INTERNAL...
     * Loads a class dynamically.
     * 
     * @param className	the full qualified name of the class to be loaded
     * @return a Class object associated with the specified class name
     */
	static Class loadClass(String className) 
    {
        try 
        {
            // A missing class becomes NoClassDefFoundError. Being unchecked, it needs no handler
            // at call sites such as getLocks.
            Class clazz = Class.forName(className);
            return clazz;
        } 
        catch (ClassNotFoundException e) 
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    } 
	//--
	
	//++
  	//============== SE_LAYER_STATS class ======================================
   	/**
  	 * Structure containing information regarding the contents of an ArcSDE layer. 
  	 * @see  SeLayer
  	 */
  	public static class SeLayerStats extends SeBaseObject
  	{
        /** The layer ID. */
  		private SeObjectId layerId;
        /** Number of nil shapes. */
  		private int nils;
        /** Number of point shapes. */
  		private int points;
        /** number of multipoint shapes. */
  		private int multiPoints;
        /** number of line shapes. */
  		private int lines;
        /** number of multiline shapes. */
  		private int multiLines;
        /** number of simple line shapes. */
  		private int simpleLines;
        /** number of multiSimpleLine shapes. */
  		private int multiSimpleLines;
        /** number of area shapes. */
  		private int areas;
        /** number of multiPolygon shapes. */
  		private int multiAreas;
        /** total number of features. */
  		private int totFeatures;
        /** the extent bounding of this layer. */
  		private SeExtent bounds;
  		/** date of last modification. */
  		private int lastModified;
  		/** the minimum feature id. */
  		private int minFid;
        /** the maximum feature id. */
  		private int maxFid;
        /** the minimum points. */
  		private int minPoints;
        /** the maximum points. */
  		private int maxPoints;
        /** the minimum area. */
  		private double minArea;
        /** the maximum area. */
  		private double maxArea;
        /** the minimum length. */
  		private double minLength;
        /** the maximum length. */
  		private double maxLength;
        /** the average points. */
  		private double averagePoints;
        /** the average area. */
  		private double averageArea;
        /** the average length. */
  		private double averageLength;
        
        // public methods
        
        /**
  		 * Returns the unique identifier of the layer. 
         * @return layerId the layer's id
  		 */
  		public SeObjectId getLayerId() 
  		{ 
  			return layerId;
  		}
        
        /**
  		 * Returns the number of NULL shapes in the layer.
         * @return number of nils
  		 */
  		public int getNils()
  		{ 
  			return nils;
  		}
        
        /**
  		 * Returns the number of point shapes in layer.
         * @return number of points
  		 */
  		public int getPoints() 
  		{ 
  			return points;
  		}
        
        /**
  		 * Returns the number of multi point shapes in layer.
         * @return number of multi-points
  		 */
  		public int getMultiPoints() 
  		{ 
  			return multiPoints;
  		} 
        
        /**
  		 * Returns the number of line shapes in layer.
         * @return number of lines
  		 */
  		public int getLines() 
  		{ 
  			return lines;
  		} 
        
        /**
  		 * Returns the number of multi-part line shapes in layer.
         * @return number of multi-lines
  		 */
  		public int getMultiLines() 
  		{ 
  			return multiLines;
  		} 
        
        /**
  		 * Returns the number of simple line shapes in layer.
         * @return number of simple lines
  		 */
  		public int getSimpleLines() 
  		{ 
  			return simpleLines;
  		} 
        
        /**
  		 * Returns the number of multi-part simple line shapes in layer.
         * @return number of multi simple lines
  		 */
  		public int getMultiSimpleLines() 
  		{ 
  			return multiSimpleLines;
  		} 
        
        /**
  		 * Returns the number of area shapes in layer.
         * @return number of areas
  		 */
  		public int getAreas() 
  		{ 
  			return areas;
  		} 
        
        /**
  		 * Returns the number of multi-part area shapes in layer.
         * @return number of multi-areas
  		 */
  		public int getMultiAreas() 
  		{ 
  			return multiAreas;
  		} 
        
        /**
  		 * Returns the number of features in layer.
         * @return number of total features
  		 */
  		public int getTotFeatures() 
  		{ 
  			return totFeatures;
  		} 
        
        /**
  		 * Returns the spatially extent bounds of layer.
         * @return full extent bounds
  		 */
  		public SeExtent getBounds() 
  		{ 
  			return bounds;
  		} 
        
        /**
  		 * Returns the date of last modification to the layer.
         * @return date of last modification to the layer.
  		 */
  		public Date getLastModified() 
  		{ 
  			// lastModified holds seconds. Widening before the multiply keeps values above about
  			// 2.1 million seconds from overflowing int.
  			return new Date((long)lastModified * 1000);
  		}
        
        /**
  		 * Returns the minimum feature id used in the layer.
         * @return minimum feature id used
  		 */
  		public int getMinFid() 
  		{ 
  			return minFid;
  		} 
        
        /**
  		 * Returns the maximum feature id used in the layer.
         * @return maximum feature id used.
  		 */
  		public int getMaxFid() 
  		{ 
  			return maxFid;
  		} 
        
        /**
  		 * Returns the minimum number of points per feature.
         * @return minimum number of points per feature.
  		 */
  		public int getMinPoints() 
  		{ 
  			return minPoints;
  		} 
        
        /**
  		 * Returns the maximum number of points per feature.
         * @return maximum number of points per feature.
  		 */
  		public int getMaxPoints() 
  		{ 
  			return maxPoints;
  		} 
        
        /**
  		 * Returns the minimum feature area.
         * @return minimum area for a feature.
  		 */
  		public double getMinArea() 
  		{ 
  			return minArea;
  		} 
        
        /**
  		 * Returns the maximum feature area.
         * @return maximum area for a feature.
  		 */
  		public double getMaxArea() 
  		{ 
  			return maxArea;
  		} 
        
        /**
  		 * Returns the minimum feature length.
         * @return minimum length for a feature.
  		 */
  		public double getMinLength() 
  		{ 
  			return minLength;
  		} 
        
        /**
  		 * Returns the maximum feature length.
         * @return maximum length for a feature.
  		 */
  		public double getMaxLength() 
  		{ 
  			return maxLength;
  		} 
        
        /**
  		 * Returns the average number of points per feature for the layer.
         * @return average number of points per feature
  		 */
  		public double getAveragePoints() 
  		{ 
  			return averagePoints;
  		} 
        
        /**
  		 * Returns the average feature area.
         * @return average area per feature.
  		 */
  		public double getAverageArea() 
  		{ 
  			return averageArea;
  		} 
        
        /**
  		 * Returns the average feature length.
         * @return average length per feature.
  		 */
  		public double getAveragelength() 
  		{ 
  			return averageLength;
  		} 
        
        // non-public methods required by superclass.
  		
        SeLayerStats()
  		{
  			bounds = new SeExtent();
  			layerId = new SeObjectId(0);
  		}	
        
        void read(SeDataInput in, int serverRelease) throws IOException
        {
            // The stream order matches the declaration order of the fields, and the bounds extent
            // comes after totFeatures.
            layerId = new SeObjectId(in.readInt());
            nils = in.readInt();
            points = in.readInt();
            multiPoints = in.readInt();
            lines = in.readInt();
            multiLines = in.readInt();
            simpleLines = in.readInt();
            multiSimpleLines = in.readInt();
            areas = in.readInt();
            multiAreas = in.readInt();
            totFeatures = in.readInt();
            in.readObject(bounds, serverRelease);
            lastModified = in.readInt();
            minFid = in.readInt();
            maxFid = in.readInt();
            minPoints = in.readInt();
            maxPoints = in.readInt();
            minArea = in.readDouble();
            maxArea = in.readDouble();
            minLength = in.readDouble();
            maxLength = in.readDouble();
            averagePoints = in.readDouble();
            averageArea = in.readDouble();
            averageLength = in.readDouble();
        }
        
        void write(SeDataOutput out, int serverRelease) throws IOException
        {
            out.writeObject(layerId, serverRelease);
            out.writeInt(nils);
            out.writeInt(points);
            out.writeInt(multiPoints);
            out.writeInt(lines);
            out.writeInt(multiLines);
            out.writeInt(simpleLines);
            out.writeInt(multiSimpleLines);
            out.writeInt(areas);
            out.writeInt(multiAreas);
            out.writeInt(totFeatures);
            out.writeObject(bounds, serverRelease);
            out.writeInt(lastModified);
            out.writeInt(minFid);
            out.writeInt(maxFid);
            out.writeInt(minPoints);
            out.writeInt(maxPoints);
            out.writeDouble(minArea);
            out.writeDouble(maxArea);
            out.writeDouble(minLength);
            out.writeDouble(maxLength);
            out.writeDouble(averagePoints);
            out.writeDouble(averageArea);
            out.writeDouble(averageLength);
        }
  	}
  	
  	//++
  	//============== SE_LAYER_GRID_STATS class =================================
  	/**
  	 * Structure containing spatial index statistics for a specific grid level. 
  	 * <p>
  	 * The group counts are histogram data over 8 groups.
  	 * 
  	 * @see SeLayerSpatialIndexStats
  	 */
  	public static class SeLayerGridStats extends SeBaseObject
  	{
        /* the feature id. */
  		private SeObjectId feature;
  		private int	indexRecords;
  		private int[] groupCounts = new int[8];
  		private int	gridCells;
        private int featuresInside;
        private int	maxFPG;
        
        /**
         * Returns id of the SeFeature whose statistics the object maintains. 
         * @return feature id
         */
        public SeObjectId getFeature()
        {
            return feature;
        }

        /**
         * Returns the number of spatial index records. 
         * @return the index records
         */
        public int getIndexRecords()
        {
            return indexRecords;
        }
        
        /**
         * Returns the hit count for each of the 8 groups. 
         * @return count for each of the 8 groups
         */
        public int[] getGroupCounts()
        {
            // The internal array is returned as is, so changes by a caller are seen by this
            // object.
            return groupCounts;
        }

        /**
         * Returns the maximum number of features per grid cell. 
         * @return the maxFPG
         */
        public int getMaxFPG()
        {
            return maxFPG;
        }

        /**
         * Returns the number of grid cells. 
         * @return the gridCells
         */
        public int getGridCells()
        {
            return gridCells;
        }

        /**
         * Returns the number of features inside. 
         * @return the numFeatures
         */
        public int getFeaturesInside()
        {
            return featuresInside;
        }
        
        /// non-public methods required by superclass

        SeLayerGridStats()
  		{
  			feature = new SeObjectId(0);
  		}
        
        void read(SeDataInput in, int serverRelease) throws IOException
        {
            // Field order on the wire is feature, records, eight group counts, maxFPG, gridCells,
            // then featuresInside. That is not the order of the declarations.
            in.readObject(feature, serverRelease);
            indexRecords = in.readInt();
            groupCounts[0] = in.readInt();
            groupCounts[1] = in.readInt();
            groupCounts[2] = in.readInt();
            groupCounts[3] = in.readInt();
            groupCounts[4] = in.readInt();
            groupCounts[5] = in.readInt();
            groupCounts[6] = in.readInt();
            groupCounts[7] = in.readInt();
            maxFPG = in.readInt();
            gridCells = in.readInt();
            featuresInside = in.readInt();
        }
        
        void write(SeDataOutput out, int serverRelease) throws IOException
        { 
            out.writeObject(feature, serverRelease);
            out.writeInt(indexRecords);
            out.writeInt(groupCounts[0]);
            out.writeInt(groupCounts[1]);
            out.writeInt(groupCounts[2]);
            out.writeInt(groupCounts[3]);
            out.writeInt(groupCounts[4]);
            out.writeInt(groupCounts[5]);
            out.writeInt(groupCounts[6]);
            out.writeInt(groupCounts[7]);
            out.writeInt(maxFPG);
            out.writeInt(gridCells);
            out.writeInt(featuresInside);
        }
  	}
  	
    //++
    //============== SE_LAYER_SPATIALINDEX_STATS class =======================
  	/**
  	 * Structure containing spatial index statistics. 
  	 * <p>
  	 * SeLayerSpatialIndexStats is returned by getSpatialIndexStats
  	 * and provides information on up to three levels of spatial index statistics
  	 * for a spatial index associated with a given layer.
  	 */
    public static class SeLayerSpatialIndexStats extends SeBaseObject
    {
        private String tableName;
        private String columnName;
        private int	numGrids;
        private SeLayerGridStats[] grids = new SeLayerGridStats[3];
        
        public String getTableName()
        {
            return tableName;
        }

        public String getColumnName()
        {
            return columnName;
        }

        public int getNumGrids()
        {
            return numGrids;
        }

        public SeLayerGridStats[] getGrids()
        {
            return grids;
        }

        SeLayerSpatialIndexStats()
  		{
  			// Three grid records are always allocated, because read() fills exactly three whatever
  			// numGrids says.
  			for (int i=0; i < 3; i++)
  			{
  				grids[i] = new SeLayerGridStats();
  			}
  		}
        
        void read(SeDataInput in, int serverRelease) throws IOException
        {
            tableName = in.readString();
            columnName = in.readString();
            numGrids = in.readInt();
            // All three grid records are in the stream even when numGrids is lower.
            in.readObject(grids[0], serverRelease);
            in.readObject(grids[1], serverRelease);
            in.readObject(grids[2], serverRelease);
        }
        
        void write(SeDataOutput out, int serverRelease) throws IOException
        { 
            out.writeString(tableName);
            out.writeString(columnName);
            out.writeInt(numGrids);
            out.writeObject(grids[0], serverRelease);
            out.writeObject(grids[1], serverRelease);
            out.writeObject(grids[2], serverRelease);
        }
    }
    
  	//++
    //============= LAYER_LOCK class ===========================================
  	/**  
  	 * Useful for getting information about who has the layer locked. 
  	 */
  	public static class SeLayerLock extends SeBaseObject
  	{
        /** The name of the user who owns the lock. */
  		private String userName;
        /** Whether the lock is read or write. */
  		private int lockType;
        /** The extent defining the locked area. */
  		private SeExtent extent;
  		
        //public methods
        
        /**  
  		 * Returns the name of the user who owns this lock.
         * @return name of the user who owns the layer lock.
  		 */
  		public String getUserName()
  		{
  			return userName;
  		}
        
        /**
  		 * Returns the extent describing the locked area.
         * @return extent of the locked area.
  		 */
  		public SeExtent getExtent() 
  		{ 
  			return extent;
  		}
        
        /**
  		 * Returns whether this lock is write or read.
         * @return SeLayer.SE_READ_LOCK or SeLayer.SE_WRITE_LOCK
  		 */
  		public int getLockType()
  		{
  			return lockType;
  		}
  		
        //non-public methods
        
        SeLayerLock()
  		{
  			extent = new SeExtent();
  		}

        /**
         * Lock records arrive as user name, lock type, then extent. write() keeps the same order.
         */
        void read(SeDataInput in, int serverRelease) throws IOException
        {
            userName = in.readString();
            lockType = in.readInt();
            in.readObject(extent, serverRelease); 
        }
        
        void write(SeDataOutput out, int serverRelease) throws IOException
        {
			out.writeString(userName);
            out.writeInt(lockType);
            out.writeObject(extent, serverRelease);  
        }        
  	}
  	//--
}

/*
 * Models one band of a raster column and mirrors its row on the server. The class reads and writes
 * that row on the server through the connection's request protocol, and it holds the connection's
 * lock for each exchange. Band type and option bits are packed into two int words through mask
 * helpers. A third word, stateFlags, records local edits to statistics, the color map and
 * transforms, which alter() then sends. Statistics, the color map and the transform list are
 * fetched lazily and cached. The nested stats and color map classes each convert to and from a
 * byte buffer whose first four bytes hold its own total length.
 */
package com.esri.sde.sdk.client;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * The SeRasterBand class contains raster band information.
 */
public class SeRasterBand extends SeRasterRecord implements Cloneable {
	/**
	 * Zero until create() stores the server's reply or setId() sets it, and setId() accepts only
	 * positive values; delete and every fetch send its int value.
	 */
	private SeObjectId		bandId;
	private int		bandNumber;
	/**
	 * Seconds since the epoch; getTime() treats zero or a negative value as unset and returns
	 * null.
	 */
	private int		startTime;
	private int		endTime;
	/**
	 * Number of cells across the band; the cell-size formulas divide the extent span by this value
	 * minus one.
	 */
	private int		bandWidth;
	private int		bandHeight;
	/**
	 * Used as the modulus when getTileOrigin() reduces a cell offset to within one tile, so it
	 * must be positive there; setTileSize() rejects zero and negatives.
	 */
	private int		tileWidth;
	private int		tileHeight;
	/**
	 * Block origin as read from the server; getTileOrigin() measures cell offsets from this point,
	 * and write() sends it back unchanged.
	 */
	private double	originX;
	private double	originY;

	private SeObjectId 	rasterId;
	private SeObjectId	rasterColumnId;
	/**
	 * Changed only by setPixelTypeBits() and setCompressionBits(), each of which keeps the other's
	 * bits, so the two settings can be made in either order.
	 */
	private int			bandTypes;
	/**
	 * Packed band options laid out as described at the mask constants; stats, color map and
	 * transform accessors check their bit here before they use or fetch cached data.
	 */
	private int			bandFlags;
	private SeExtent	extent;
	private String		bandName;
	/**
	 * Never sent by write(); alter() passes it separately so the server knows which attached
	 * buffers follow, and read() resets it to zero.
	 */
	private int			stateFlags;

	/**
	 * Each server call locks this connection around its request; the lazy fetches also need it, so
	 * a band built without one cannot load statistics or a color map.
	 */
	private SeConnection connection;

	/**
	 * Lazy cache: null means not yet fetched or discarded; getter methods call fetchStats() on
	 * null.
	 */
	private SeRasterBandStats stats;
	private SeRasterBandColorMap colorMap;
	private SeTransform[] transformList;
	/**
	 * alter() reads a big-endian length from its first four bytes and sends that many bytes of the
	 * array, counted from its start.
	 */
	private byte[] transformBytes;
	
    /**
     * Indexed by color map type: type 1 needs 3 banks and type 2 needs 4 banks, which
     * setColorMap() and the color map's deserialize and setData enforce.
     */
    private static final int colorMapBanks[] = new int[]
    {
      0,  // NONE
      3,  // RGB
      4   // RGBA
    };

    private static final int colorMapTypes[] = new int[] { 1, 2 };
    private static final int dataTypes[] = new int[] { 0, 2 };

    /**
     * Cached Class handed to readObjectVector; loadBands fills it on first use.
     */
    static Class rasterBandClass;

	/**
	  * Creates a raster band bound to the given connection.
	  */
	public SeRasterBand( SeConnection connection )
	{
		// All ids start at 0, so validateState() rejects create, alter and delete until
		// setRasterColumnId() supplies a positive column id.
		this.connection = connection;
		rasterColumnId 	= new SeObjectId( 0L );
		bandId 			= new SeObjectId( 0L );
		rasterId		= new SeObjectId( 0L );
		extent 			= new SeExtent();
		bandName		= "";
		stateFlags		= 0;
		startTime		= 0;
		endTime		    = 0;
		tileWidth		= 0;
		tileHeight	    = 0;
		bandNumber		= 0;
				
		stats			= null;
		transformList	= null;
		colorMap		= null;
		transformBytes  = null;		
	}

	/**
	 * Updates the band definition in the database for an existing band.
	 * @throws SeException
	 */
	public void alter() throws SeException
	{
		// The lock is taken first so the finally block below can release it after the request
		// finishes or fails.
		connection.lock();
		validateState();
		SeRequest request;
		boolean addStats = false;
		int	 	iStatus;
		byte[] 	statsBuf = null, colorBuf = null, transformBuf = null;
		int		rawLength = 0;
		Object 	reply = null;

		try 
		{
			// Statistics go out only when a bin function change is pending and the band still has
			// its stats bit; the bin type must then agree with the pixel type.
			if (isStatsPending(stateFlags) > 0  &&  hasStatsFlag(bandFlags) > 0)
			{
				int statsType = stats.getBinType();
			
				// Example: pixel type 32 accepts only stats type 2, so a pending type 5 fails with
				// -310; pixel type 128 rejects type 2 but accepts 5; type 1 skips this check.
				if (statsType != 1) 
				{
					/*
					** Make sure that the stats type can be assigned to this pixel type.
					*/
					int pixType = SeRasterBand.extractPixelType(bandTypes);
					boolean needException = false;
					if (pixType == 8  ||
						pixType == 32  ||
						pixType == 64  ||
						pixType == 65) {
						
						if (statsType != 2) {
							needException = true;
						}
					} else {
						if (statsType == 2) {
							needException = true;
						}
					}
	
					if (needException)
						throw new SeException( connection, -310, "" );
				}

				addStats = true;
			}

			// Both words must agree: the state bit says the map changed, and the band bit says a
			// map is present to send.
			if (hasColorMapData(stateFlags) > 0  &&  SeRasterBand.extractColorMapFlag(bandFlags) > 0)
			{
				colorBuf = colorMap.serialize();
			}

			// Serialized statistics, transforms and raw bytes are only built for servers reporting
			// release 90000 or later; older servers receive just the bin function.
			if (hasStatsData(stateFlags) > 0  &&  hasStatsFlag(bandFlags) > 0  &&
				connection.getRelease().getRelease() >= 90000)
			{
				statsBuf = stats.serialize();
			}

			if (hasTransformData(stateFlags) > 0  &&  hasTransformListFlag(bandFlags) > 0  &&
				connection.getRelease().getRelease() >= 90000)
			{
				transformBuf = SeTransform.serialize(transformList);
			}

			// The first four bytes of transformBytes give the count of bytes sent below.
			if (hasRawBytesFlag(stateFlags) > 0  &&  hasRawLengthFlag(bandFlags) > 0  &&
				connection.getRelease().getRelease() >= 90000)
				rawLength = readLengthPrefix(transformBytes);

			// Payload order is fixed: band record, stateFlags, then any color map, statistics,
			// transforms and raw bytes, each present item written as an int length followed by its
			// bytes.
			request = connection.getProtocol();
			request.startCommand( request.BAND_UPDATE );
			request.writeObject( this );
			request.writeInt( stateFlags );

			// An empty or absent buffer writes nothing, not even a zero length, so the server
			// relies on stateFlags and bandFlags to know what follows.
			if (colorBuf != null  &&  colorBuf.length > 0) {
				request.writeInt( colorBuf.length );
				request.writeBytes( colorBuf, colorBuf.length );
			}

			// Bin type and count always go out together; a bin table is added only for type 5 with
			// more than one bin.
			if (addStats)
			{
				int binType = stats.getBinType();

				int binCount = stats.getNumBins();
				request.writeInt( binType );
				request.writeInt( binCount );
				// Type 5 carries explicit bin boundaries, numBins minus one of them as stored by
				// applyBinFunction.
				if (binType == 5) {
					if (binCount > 1) {
						request.writeDoubleArray( stats.getBinTable() );
						if (SeException.flag != 0) {
							if (statsBuf != null  &&  statsBuf.length > 0) {
								request.writeInt( statsBuf.length );
								request.writeBytes( statsBuf, statsBuf.length );
							}
						}
					}
				}
			}
			else if (statsBuf != null  &&  statsBuf.length > 0) {
				// Serialized statistics are sent only when no bin function is pending
				request.writeInt( statsBuf.length );
				request.writeBytes( statsBuf, statsBuf.length );
			}

			if (transformBuf != null  &&  transformBuf.length > 0) {
				request.writeInt( transformBuf.length );
				request.writeBytes( transformBuf, transformBuf.length );
			}

			// The raw bytes are sent only when a positive length was decoded above, and exactly
			// rawLength bytes from the start of the array are written.
			if (transformBytes != null  &&  transformBytes.length > 0) {
				if (rawLength > 0) {
					request.writeInt( rawLength );
					request.writeBytes( transformBytes, rawLength );
				}
			}

			// A non-zero status from the server becomes an SeException carrying that status.
			iStatus = request.execute();

			if (iStatus != 0) {
				throw new SeException( connection, iStatus, "CONNECTION_TYPE" );
			}
			
		} catch( SeException se ){
			// SeExceptions propagate unchanged; any other failure, such as an IOException from
			// serialization, is reported as -10 with its message.
			throw se;
		}catch (Exception e)
		{
			throw new SeException( connection, -10, e.getMessage() );
		}
		finally
		{
			connection.unlock();
		}
	}


	/**
	 * The SeRasterBand.create() method makes an SeRasterBand object persistent in
	 * the database by creating a row in the bands sub-table.
	 * @throws SeException
	 */
	public SeObjectId create()	throws SeException
	{
		int iStatus;
		Object reply = null;

	    // Validation runs before the color map is serialized or the connection locked.
	    validateState();

		try 
		{
			byte[] colorBuf = null;
			// The color map is serialized before locking, so the byte array is ready when the
			// request is written.
			if (SeRasterBand.extractColorMapFlag(bandFlags) > 0)
				colorBuf = colorMap.serialize();

			connection.lock();

			SeRequest request = connection.getProtocol();
			request.startCommand( request.BAND_CREATE );
			request.writeObject( this );

			// Write color map if supplied
			if (SeRasterBand.extractColorMapFlag(bandFlags) > 0) {
				request.writeInt( colorBuf.length );
				request.writeBytes( colorBuf, colorBuf.length );
			}

			iStatus = request.execute();

			// A zero status is followed by the new band id in the reply, which becomes this band's
			// id.
			if (iStatus == 0)
			{
				bandId = new SeObjectId( request.readInt() );
				if (SeException.flag != 0)
					SeExceptionFactory.raise(connection, iStatus, "", 1);
			}
			else
				SeExceptionFactory.raise(connection, iStatus, "", 1);

			connection.unlock();

		}
		catch( SeException se ){
			throw se;
		}catch (Exception e)
		{	
			SeExceptionFactory.raise(connection, -10, e.getMessage(), -100);
		}
		// Returns a new id object so later changes to the band's id do not affect the caller's
		// copy.
		return new SeObjectId( bandId.longValue() );
	}


	/**
	 * The SeRasterBand.delete() method deletes a single band item from the bands sub-table.
	 * @throws SeException
	 */
	public void delete() throws SeException
	{
		// Needs a positive raster column id; the band is identified to the server by the column id
		// and band id written below.
		validateState();

		int iStatus;
		Object reply = null;

		try
		{
			connection.lock();
			SeRequest request;
			request = connection.getProtocol();
			request.startCommand( request.BAND_DELETE );
			request.writeInt( rasterColumnId.intValue() );
			request.writeInt( bandId.intValue() );
			iStatus = request.execute();

			if (iStatus != 0)
				SeExceptionFactory.raise(connection, iStatus, "", 1);

			connection.unlock();
		}
		catch( SeException se ){
			throw se;
		}catch (Exception e)
		{
			SeExceptionFactory.raise(connection, -10, e.getMessage(), -100);
		}
	}

	/**
	 * The SeRasterBand.loadBands() static method returns an array of band items from the SDE Server
	 * @throws SeException
	 */
	static SeRasterBand[] loadBands( SeConnection connection,
		SeObjectId rasterColumnId, SeObjectId bandId ) throws SeException
	{
		// Stays null when the server reports zero bands, so callers must handle a null result as
		// well as an array.
		SeRasterBand[] qryResults = null;
		connection.lock();

		int raColId = rasterColumnId.intValue();

		// Column ids must be positive; band id -1 is the only non-positive value let through, as
		// getInfoList uses it.
		if (raColId <= 0)
			SeExceptionFactory.raise(connection, -227, "", -100);

		int bId = bandId.intValue();

		// -1 requests all bands of the raster column
		if (bId <= 0  &&  bId != -1)
			SeExceptionFactory.raise(connection, -229, "", -100);
		
		try
		{
			int iStatus;
			int numBands, i;

			SeRequest request = connection.getProtocol();
			request.startCommand( request.BAND_FETCH );
			request.writeInt( raColId );
			request.writeInt( bId );
			iStatus = request.execute();

			if (iStatus == 0)
			{
				// The band count read here only gates reading; the array length comes from the
				// vector actually decoded.
				if ((numBands = request.readInt()) > 0 )
				{
					// readObjectVector builds each element as an SeRasterBand and fills it through
					// its read methods, so the ancillary caches start empty.
					Vector results = request.readObjectVector( connection, rasterBandClass == null ? (rasterBandClass = loadClass("com.esri.sde.sdk.client.SeRasterBand")) : rasterBandClass );
					qryResults = new SeRasterBand[results.size()];
					for (i = 0; i < results.size(); i++)
						qryResults[i] = (SeRasterBand)results.elementAt(i);
				}
			}
			else
				SeExceptionFactory.raise(connection, iStatus, "", 1);

			connection.unlock();

		}
		catch( SeException se ){
			throw se;
		}catch (Exception e)
		{
			SeExceptionFactory.raise(connection, -10, e.getMessage(), -100);
		}
	return qryResults;
	}

	/**
	 * The SeRasterBand.getInfoList() static method returns an array of SeRasterBand objects
	 * from the SDE Server.
	 * @throws SeException
	 */
	public static SeRasterBand[] getInfoList( SeConnection connection, SeObjectId rasterColumnId ) throws SeException
	{
		// Passing -1 as the band id asks loadBands for every band of the column.
		return SeRasterBand.loadBands( connection, rasterColumnId, new SeObjectId( -1L ) );
	}

	/**
	 * SeRasterBand.getInfoById method returns a single SeRasterBand object from the SDE Server
	 * @throws SeException
	 */
	public void getInfoById( SeObjectId bandId ) throws SeException
	{
		connection.lock();
		// The column id comes from this object, so setRasterColumnId() must be called first; the
		// band id comes from the argument.
		int raColId = this.rasterColumnId.intValue();
		if (raColId <= 0)
			SeExceptionFactory.raise(connection, -227, "", -100);

		int bId = bandId.intValue();
		if (bId <= 0)
			SeExceptionFactory.raise(connection, -246, "", -100);

		int iStatus;

		try
		{
			SeRequest request = connection.getProtocol();
			request.startCommand( request.BAND_FETCH_BY_ID );
			request.writeInt( raColId );
			request.writeInt( bId );
			iStatus = request.execute();
			if (iStatus == 0)
			{
				// The reply overwrites this object in place, which also clears its cached stats,
				// color map, transforms and state flags.
				request.readObject( this );
			}
			else
				SeExceptionFactory.raise(connection, iStatus, "", 1);
			connection.unlock();
		}
		catch( SeException se ){
			throw se;
		}catch (Exception e)
		{
			SeExceptionFactory.raise(connection, -10, e.getMessage(), -100);
		}
	}

	/**
	 * Returns a copy of the stored name string.
	 */
	public String getBandName()				{ return new String(bandName);			}
	public int getBandNumber()				{ return bandNumber;						}
	
	public int getBandHeight()				{ return bandHeight;						}
	public int getBandWidth()				{ return bandWidth;						}
	/**
	 * Builds a fresh point from the block origin fields on each call.
	 */
	SDEPoint getBlockOrigin()			{ return new SDEPoint( originX, originY);}
	/**
	 * Derived from the current extent and band width; see computeCellWidth for the formula.
	 */
	double getCellWidth()				{ return SeRasterBand.computeCellWidth( extent, bandWidth );		}
	double getCellHeight()				{ return SeRasterBand.computeCellHeight( extent, bandHeight );	}

	static double computeCellWidth( SeExtent aExtent, int bandWidth )
	{
		// Span over cell count minus one; for an extent from 0 to 99 and bandWidth 100 the cell
		// width is 99 / 99 = 1.0.
		return (aExtent.getMaxX() - aExtent.getMinX()) / (bandWidth - 1);
	}
	static double computeCellHeight( SeExtent aExtent, int bandHeight )
	{
		return (aExtent.getMaxY() - aExtent.getMinY()) / (bandHeight - 1);
	}
	/**
	 * Returns true when both values are positive and differ by less than 10 to the power of minus
	 * the significant digits left after subtracting the decimal magnitude of d1 or of a tolerance
	 * of one or more from 14; the tolerance sets that magnitude but is not itself compared with
	 * the difference.
	 */
	static boolean withinTolerance( double d1, double d2, double tolerance )
	{
		/* Both values must be positive */
		if (d1 <= 0.0f  ||  d2 <= 0.0f)
			return false;

		/* Check for equal */
		if (d1 == d2)
			return true;

		/* Compute significant digits */
		int significantDigits = 14;
		// Only the tolerance's size matters, so a negative tolerance is treated like its absolute
		// value.
		double absTolerance = tolerance < 0 ? -tolerance : tolerance; /* abs(tolerance) */
		if (d1 < 1.0f)
		{ /* Reduce by the magnitude of a tolerance of one or more */
			if (absTolerance >= 1.0f)
			{
				// Number of digits before the decimal point: a tolerance of 250 gives floor(2.39)
				// + 1 = 3, leaving 11 significant digits.
				int log10 = (int )Math.floor( Math.log(absTolerance) / Math.log( 10.0) ) + 1;
				significantDigits -= log10;
			}
		} else
		{ /* Reduce by the magnitude of the larger of the value and a tolerance of one or more */
			// Example: d1 = 2.5 with tolerance 0.001 uses d1, giving 1 digit, 13 significant
			// digits and a threshold of 1e-13; d1 = 500 with tolerance 2000 uses 2000, giving 4
			// digits and a threshold of 1e-10.
			double biggest = (absTolerance >= 1.0f  &&  absTolerance > d1) ? absTolerance : d1;
			int log10 = (int )Math.floor( Math.log(biggest) / Math.log( 10.0) ) + 1;
			significantDigits -= log10;
		}

		/* Now let's see if they compare */
		double factor = Math.pow( 10.0, -(double )significantDigits );
		// Compares the positive difference without calling Math.abs.
		if (d1 > d2) {
			if (d1 - d2 < factor)
				return true;
		} else {
			if (d2 - d1 < factor)
				return true;
		}
	return false;
	}

	/**
	 * Returns the packed band type word: the pixel type in the upper 16 bits
	 * and the compression type in bits 10 to 15.
	 * @return the bandTypes
	 */
	int getBandTypes() { return bandTypes; }
	/**
	 * Bits 10 to 15 of bandTypes, as extracted by extractCompressionType.
	 */
	public int getCompressionType() { return SeRasterBand.extractCompressionType( bandTypes ); }
	
	public com.esri.sde.sdk.client.SeExtent getExtent()	{ return extent; }
	/**
	 * Returns a new id object, so the caller cannot change this band's id through it.
	 */
	public com.esri.sde.sdk.client.SeObjectId getId() { return new SeObjectId( this.bandId.longValue() ); }
	/**
	 * Low three bits of bandFlags, so the result is always 0 to 7.
	 */
	public int getInterpolation()		{ return extractInterpolation( bandFlags );			}
	/**
	 * Upper 16 bits of bandFlags as written by setMaxLevel.
	 */
	public int getMaxLevel()			{ return extractMaxLevel(bandFlags);				}
	/**
	 * Pixel type shifted right by three: type 32 gives 4, type 8 gives 1, types 64 and 65 give 8.
	 */
	public int getPixelDepth()			{ return SeRasterBand.extractPixelDepth(bandTypes); }
	public int getPixelType()			{ return SeRasterBand.extractPixelType(bandTypes);	}
	public SeObjectId getRasterColumnId() { return new SeObjectId( rasterColumnId.longValue() ); }
	public SeObjectId getRasterId()		{ return new SeObjectId( rasterId.longValue() );	}
	public int getTileHeight()			{ return tileHeight;								}
	public int getTileWidth()			{ return tileWidth;								}

	/**
	 * Computes the origin of the tile grid aligned to the band extent.
	 */
	public SDEPoint getTileOrigin() throws SeException
	{
	    // An empty extent gives no corner to align to, so it is rejected before any division.
	    if (extent.isEmpty())
	    	SeExceptionFactory.raise(connection, -278, "", -100);
		
		// Horizontal distance from the block origin to the extent's left edge; the vertical
		// distance is measured downward from the origin to the extent's top edge, hence the
		// negation below.
		double dx = extent.getMinX() - originX;
		// Example: maxY 200 and originY 250 give dy = 50, meaning the extent top lies 50 units
		// below the origin.
		double dy = -(extent.getMaxY() - originY);
		double cellWidth  = (extent.getMaxX() - extent.getMinX()) /
			(bandWidth - 1);
		double cellHeight = (extent.getMaxY() - extent.getMinY()) /
			(bandHeight - 1);

		// Round the offsets to whole cells
		if (dx >= 0)
			dx = (long)(dx/cellWidth + 0.5);
		else
			dx = (long)(dx/cellWidth - 0.5);
		if (dy >= 0)
			dy = (long)(dy/cellHeight + 0.5);
		else
			dy = (long)(dy/cellHeight - 0.5);

		// Reduces the whole-cell offset to within one tile. Example: originX -300, minX 10, cell
		// width 1 give dx = 310, and 310 % 128 = 54 for tileWidth 128.
		dx = (long )dx % tileWidth;
		dy = (long )dy % tileHeight;
		// Java's remainder keeps the dividend's sign, so -20 % 128 is -20; adding the tile width
		// turns it into 108, the position inside the tile.
		if (dx < 0) dx += tileWidth;
		if (dy < 0) dy += tileHeight;
	
	
		// Steps back from the extent corner by the in-tile offset: 10 - 54 = -44, which equals
		// -300 + 2 * 128 and so lies on the block grid.
		double dOriginX = extent.getMinX() - (dx * cellWidth);
		double dOriginY = extent.getMaxY() + (dy * cellHeight);
		
		return new SDEPoint( dOriginX, dOriginY );

	}


	/**
	 * Returns the timestamp of a band's start or end time. 
	 * @param whichStamp 1 for the start time or 2 for the end time
	 */
	public Date getTime( int whichStamp ) throws SeException
	{
		Date teTime = null;

		switch(whichStamp)
		{
		// Seconds are widened to long before multiplying by 1000 so the millisecond value does not
		// overflow an int.
		case 1:
			// Zero or negative means no time was stored and the result stays null.
			if (startTime > 0)
				teTime = new Date( (long )startTime*1000 );
			break;

		case 2:
			if (endTime > 0)
				teTime = new Date( (long )endTime*1000 );
			break;

		default:
			throw new SeException( connection, -66, "" );
		}

		return teTime; 
	}

	public SeTransform[] getTransformList() throws SeException
	{
		SeTransform[] transformClone = null;

		// A band without the transform bit cannot have transforms, so no server round trip is
		// attempted.
		if (SeRasterBand.hasTransformListFlag(bandFlags) == 0)
			throw new SeException( -378, "SE_RASTERBAND_NO_XFORM_LIST" );

		// Lazy load; fetchTransforms leaves transformList non-null or throws.
		if (transformList == null)
			fetchTransforms();

		connection.lock();
		try
		{
			// A new array of clones is returned so callers cannot change the cached list.
			transformClone = new SeTransform[transformList.length];
			
			for (int i = 0; i < transformList.length; i++)
			{
				if (transformList[i] == null) {
					transformClone[i] = null;
					if (SeException.flag != 0)
						(transformClone[i]) = (SeTransform)transformList[i].clone();
				} else
				{
					(transformClone[i]) = (SeTransform)transformList[i].clone();
				}
			}
		}
		catch (Exception e)
		{
			throw new SeException( connection, -10, e.getMessage() );
		}
		finally
		{
			connection.unlock();
		}
		return transformClone;
	}

	private void fetchTransforms() throws SeException
	{
		// Already loaded lists are reused; the server is queried at most once per cached list.
		if (transformList != null)
			return;

		connection.lock();
		try
		{
			SeRequest request = connection.getProtocol();
			request.startCommand( request.RETRIEVE_RASTER_COLUMN_ATTRIBUTES );
			request.writeInt( rasterColumnId.intValue() );
			request.writeInt( bandId.intValue() );
			// The same attribute request serves statistics (2), color map (3) and transforms (4),
			// selected by this code.
			request.writeInt( 4 );	// transform information

			int iStatus = request.execute();

			if (iStatus != 0) 
				throw new SeException( connection, iStatus, "CONNECTION_TYPE" );

			byte[] buf;
			// The reply is an int length and then that many bytes; a zero or negative length means
			// the band has no transforms.
			int length = request.readInt();
			if (length > 0)
			{ // Make a copy of bytes
				try
				{
					buf = request.readBytes( length );
					transformList = SeTransform.deserialize( buf );
				}
				catch (Exception e)
				{
					stats = null;
					throw new SeException( connection, -377, e.getMessage() );
				}
			}
			else
				throw new SeException( -378, "SE_RASTERBAND_NO_XFORM_LIST" );
		}
		catch (Exception e)
		{
			// Every failure, SeException included, is reported with code -10
			throw new SeException( connection, -10, e.getMessage() );
		}
		finally
		{
			connection.unlock();
		}
	}

	/**
	 * Reads the first four bytes as a big-endian int, so bytes 00 00 01 00 give 256; an array
	 * shorter than four bytes makes readInt throw EOFException, which alter() reports as -10.
	 */
	private int readLengthPrefix( byte[] wktBytes ) throws IOException
	{
		ByteArrayInputStream    bais;
		DataInputStream         dis;

		int rawLength = 0;

		bais = new ByteArrayInputStream( wktBytes );
		dis = new DataInputStream( bais );

		rawLength = dis.readInt();

		dis.close();
		bais.close();

		return rawLength;
	}

	/**
	 * The flag helpers return the masked bit, not 0 or 1, so every test compares with zero.
	 */
	public boolean hasTransformList()	{ return SeRasterBand.hasTransformListFlag( bandFlags ) > 0 ? true : false;	}
	boolean hasTileOrigin()	{ return (SeRasterBand.hasTileOriginFlag(bandFlags) > 0 ? true : false);	}
	public boolean skipLevelOne() { return (SeRasterBand.hasSkipLevelOneFlag(bandFlags) > 0 ? true : false);	}

	/**
	 * Sets the raster band ID.
	 * @param _bandId The object that represents the raster band ID.
	 */
	public void setId( SeObjectId _bandId ) throws SeException
	{ 
		// Null and non-positive ids fail with -246; a fresh id object is stored so the caller's
		// object stays separate.
		if( _bandId == null )
			throw new SeException(connection, -246, "Generic type error");
		else
		{
			long value = _bandId.longValue();

			if( value <= 0 )
			throw new SeException(connection, -246, "Generic type error");

			this.bandId = new SeObjectId( value );
		}
	}

	/**
	 * Sets the name of a raster band.
	 */
	public void setBandName( String bandName )	{ this.bandName = new String(bandName); }

	/**
	 * Sets the number of a band of data.
	 */
	public void setBandNumber( int bandNumber ) throws SeException
	{
		// Band numbers start at 1; zero and negatives are rejected with -66.
		if( bandNumber <= 0 )
			SeExceptionFactory.raise(connection, -66, "", -100);
	
		this.bandNumber = bandNumber;
	}
	
	/**
	 * Sets the size of the data planes of a band.
	 */
	public void setBandSize( int bandWidth, int bandHeight )
	{
		// No checks here; a width or height of one would make the cell-size formulas divide by
		// zero.
		this.bandWidth = bandWidth;
		this.bandHeight = bandHeight;
	}

	/**
	 * Sets the compression type for a raster band.
	 */
	public void setCompressionType( int compressionType ) throws SeException
	{
		// Type 3 fails early with its own message even though the general check below would let it
		// pass, so only 0, 1 and 2 reach setCompressionBits.
		if (compressionType == 3)
			throw new SeException( connection, -316, "JP2 compression not yet supported" );
		if (compressionType != 0      &&
			compressionType != 1      &&
			compressionType != 2    &&
			compressionType != 3)
		{
				throw new SeException( connection, -316, "" );
		}
		// Writes the type into bits 10 to 15 of bandTypes, leaving the pixel type bits untouched.
		setCompressionBits( compressionType );
	}

	/**
	 * Sets the extent of the data in a raster band.
	 * @throws SeException
	 */
	public void setExtent( SeExtent extent ) throws SeException
	{
		if( extent == null )
   			SeExceptionFactory.raise(connection, -65, "", -100);
		// Copies the coordinates into a new extent so later changes to the caller's object do not
		// move this band.
		this.extent = new SeExtent( extent.getMinX(), extent.getMinY(), extent.getMaxX(), extent.getMaxY() );
	}

	/**
	 * Sets the maximum level at which data is stored in a raster.
	 */
	public void setMaxLevel( int maxLevel, boolean skipLevelOne ) throws SeException
	{
		// The level is stored in the 16 upper bits of bandFlags, so it must fit 0 to 65535.
		if( maxLevel < 0  ||  maxLevel > 65535 )
			SeExceptionFactory.raise(connection, -66, "", -100);

		// Example: maxLevel 3 with bandFlags 0x8000 gives 0x00038000, keeping the lower flags.
		setMaxLevelBits(maxLevel);
		setSkipLevelOneFlag( skipLevelOne );
	}

	/**
	 * Sets the pixel type for a raster band.
	 */
	public void setPixelType( int pixelType ) throws SeException
	{
		// Exactly ten pixel type codes are accepted; any other value is rejected with -66 before
		// bandTypes is touched.
		if( pixelType != 8  &&
			pixelType != 32 &&
			pixelType != 64  &&
			pixelType != 65    &&
			pixelType != 128    &&
			pixelType != 129     &&
			pixelType != 256  &&
			pixelType != 257  &&
			pixelType != 258  &&
			pixelType != 512 )
		{
			SeExceptionFactory.raise(connection, -66, "", -100);
		}
	
		setPixelTypeBits( pixelType );
	}

	/**
	 * Sets the ID of the SeRasterColumn object associated with the SeRasterBand object.
	 * @param rasterColumnId The object that represents the raster column ID.
	 */
	public void setRasterColumnId( SeObjectId rasterColumnId ) throws SeException
	{
		// Null and non-positive ids fail with -227, the same code validateState and loadBands use
		// for a bad column id.
		if( rasterColumnId == null ) {
			throw new SeException(connection, -227, "Generic type error");
		} else
		{
			long value = rasterColumnId.longValue();

			if( value <= 0 ) {
				throw new SeException(connection, -227, "Generic type error");
			}

			this.rasterColumnId = new SeObjectId( value );
		}
	}

	/**
	 * Sets the raster band SeConnection object.
	 * This is an internal method.
	 * @param connection the SeConnection object
	 */
	void setConnection( SeConnection connection )	{ this.connection = connection; }

	/**
	 * Sets the tile size for a raster band.
	 */
	public void setTileSize( int tileWidth, int tileHeight ) throws SeException
	{
		// Both sizes must be positive because getTileOrigin() uses them as remainder divisors.
		if( tileWidth <= 0  ||  tileHeight <= 0 )
			SeExceptionFactory.raise(connection, -66, "", -100);
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}

	/**
	 * Sets the Transformation List for the band.
	 */
	public void setTransformList( com.esri.sde.sdk.client.SeTransform[] transformList )
		throws SeException
	{
		// A null or empty list removes transforms: the band bit is cleared but the change bit in
		// stateFlags is still set so alter() reports the removal.
		if (transformList == null  ||  transformList.length == 0)
		{
			setTransformListFlag( false );
			setTransformData( true );
		}
		else
		{
			if (this.transformList != null)
				this.transformList = null;

			try
			{
				// Each element is cloned into a new array, so later changes to the caller's
				// transforms do not reach this band.
				this.transformList = new SeTransform[transformList.length];
				for (int i = 0; i < transformList.length; i++)
				{
					if (transformList[i] == null) {
						(this.transformList[i]) = null;
						if (SeException.flag != 0)
							(this.transformList[i]) = (SeTransform)transformList[i].clone();
					} else
					{
						(this.transformList[i]) = (SeTransform)transformList[i].clone();
					}
				}
			}
			catch (Exception e)
			{
				throw new SeException( -377, e.getMessage() );
			}

			// Both the presence bit and the change bit are set so alter() sends the serialized
			// list.
			setTransformListFlag( true );
			setTransformData( true );
		}
	}

	/*
     * The bandFlags word holds the interpolation method in the low three bits,
     * single-bit flags for raw length, tile origin, transform list, color map,
     * skip level one and statistics, and the maximum level in the upper 16 bits.
     */
    private static final int SE_RASBAND_NUMS_MASK               = 0x0007;
    /**
     * Bit positions: 0x0400 is bit 10, 0x0800 bit 11, 0x1000 bit 12, 0x2000 bit 13, 0x8000 bit 15;
     * all lie below bit 16, so the masked results are never negative and callers may test them
     * with greater than zero.
     */
    private static final int SE_RASBAND_COLMAP_MASK             = 0x2000;
    private static final int SE_RASBAND_TILEORG_MASK            = 0x0800;
    private static final int SE_RASBAND_RAWLEN_MASK             = 0x0400;
    private static final int SE_RASBAND_XFORM_MASK              = 0x1000;
    private static final int SE_RASBAND_STATS_MASK              = 0x8000;
    private static final int SE_RASBAND_SKIPLEVEL_MASK          = 0x4000;    // Bit 14
    
	/**
	 * extractColorMapFlag
	 *
	 * @param i int
	 * @return int
	 */
	private static int extractColorMapFlag( int i ) { return i & SE_RASBAND_COLMAP_MASK; }
	
	/**
	 * setColorMapFlag
	 *
	 * @param b boolean
	 */
	private void setColorMapFlag( boolean b )
	{
		// Sets or clears only the color map bit; setColorMap() pairs it with the change bit in
		// stateFlags.
		if( b )
			bandFlags |= SE_RASBAND_COLMAP_MASK;
		else
			bandFlags &= ~SE_RASBAND_COLMAP_MASK;
	}

	/**
	 * hasRawLengthFlag
	 *
	 * @param i int
	 * @return int
	 */
	private static int hasRawLengthFlag( int i )	{ return i & SE_RASBAND_RAWLEN_MASK; }
	
	/**
	 * extractInterpolation
	 *
	 * @param i int
	 * @return int
	 */
	private static int extractInterpolation( int i ) { return i & SE_RASBAND_NUMS_MASK;	}

	/**
	 * hasSkipLevelOneFlag
	 *
	 * @param i int
	 * @return int
	 */
	private static int hasSkipLevelOneFlag( int i )	{ return i & SE_RASBAND_SKIPLEVEL_MASK; }
	
	/**
	 * setSkipLevelOneFlag
	 *
	 * @param b boolean
	 */
	private void setSkipLevelOneFlag( boolean b )
	{
		if( b )
			bandFlags |= SE_RASBAND_SKIPLEVEL_MASK;
		else
			bandFlags &= ~SE_RASBAND_SKIPLEVEL_MASK;
	}

	/**
	 * extractMaxLevel
	 *
	 * @param i int
	 * @return int
	 */
	private static int extractMaxLevel( int i )		{ return  i >> 16 & 0xFFFF; }

	/**
	 * setMaxLevelBits
	 *
	 * @param maxLevel int
	 */
	private void setMaxLevelBits( int maxLevel )	{ bandFlags = (bandFlags & 0xFFFF) | (maxLevel << 16); }
	
	/**
	 * hasTileOriginFlag
	 *
	 * @param i int
	 * @return int
	 */
	private static int hasTileOriginFlag(int i)		{ return i & SE_RASBAND_TILEORG_MASK; }
	
	/**
	 * hasStatsFlag
	 *
	 * @param i int
	 * @return int
	 */
	private static int hasStatsFlag( int i )		{ return i & SE_RASBAND_STATS_MASK; }
	
	/**
	 * setStatsFlag
	 *
	 * @param b boolean
	 */
	private void setStatsFlag( boolean b )
	{
		if( b )
			bandFlags |= SE_RASBAND_STATS_MASK;
		else
			bandFlags &= ~SE_RASBAND_STATS_MASK;
	}
	
	/**
	 * hasTransformListFlag
	 *
	 * @param i int
	 * @return int
	 */
	private static int hasTransformListFlag( int i ) { return i & SE_RASBAND_XFORM_MASK; }
	
	/**
	 * setTransformListFlag
	 *
	 * @param b boolean
	 */
	private void setTransformListFlag( boolean b )
	{
		if( b )
			bandFlags |= SE_RASBAND_XFORM_MASK;
		else
			bandFlags &= ~SE_RASBAND_XFORM_MASK;
	}

	/**
	 * extractCompressionType
	 *
	 * @param bandTypes
	 * @return
	 */
	static int extractCompressionType( int bandTypes )
	{
		// Shifts down ten bits and keeps six: bandTypes 0x00200800 gives 0x800 >> 10 = 2.
		return bandTypes >> 10 & 0x3F;
	}

	/**
	 * setCompressionBits
	 *
	 * @param compressionType
	 */
	private void setCompressionBits( int compressionType )
	{
		// Clears bits 10 to 15 and ORs in the new type; a value above 63 would spill into the
		// pixel type bits, which setCompressionType's range check prevents.
		bandTypes = (bandTypes & ~0xFC00) | compressionType << 10;
	}

	/**
	 * extractPixelDepth
	 *
	 * @param bandTypes
	 * @return
	 */
	static int extractPixelDepth( int bandTypes )
	{
		// Same arithmetic as pixelTypeGetDepth, applied to the type stored in bandTypes.
		return extractPixelType( bandTypes ) >> 3;
	}

	/**
	 * extractPixelType
	 *
	 * @return
	 */
	static int extractPixelType( int bandTypes )
	{
		// The mask drops sign extension from the arithmetic shift, so a set bit 31 still yields a
		// value of 0 to 65535.
		return bandTypes >> 16  &  0xFFFF;
	}

	/**
	 * setPixelTypeBits
	 *
	 * @param pixelType
	 */
	private void setPixelTypeBits( int pixelType )
	{
		// Keeps the lower 16 bits, which hold compression and other bits, and replaces the pixel
		// type.
		bandTypes = (bandTypes & 0x0000FFFF) | pixelType << 16;
	}

	/**
	 * pixelTypeGetDepth
	 *
	 * @param pixelType int
	 * @return int
	 */
	public static int pixelTypeGetDepth( int pixelType ) { return pixelType >> 3; }

	/*
	 * The stateFlags word tracks pending changes: 1 stats pending, 2 color map
	 * changed, 4 stats changed, 8 transform list changed, 0x10 raw data.
	 */

	/**
	 * hasColorMapData
	 *
	 * @param i int
	 * @return int
	 */
	private static int hasColorMapData( int i )		{ return i & 2; }
	
	/**
	 * setColorMapData
	 *
	 * @param b boolean
	 */
	private void setColorMapData( boolean b )
	{
		// Bit 2 of stateFlags marks a color map change to be sent by alter().
		if( b )
			stateFlags |= 2;
		else
			stateFlags &= ~2;
	}

	/**
	 * hasRawBytesFlag
	 *
	 * @param i int
	 * @return int
	 */
	private static int hasRawBytesFlag( int i )		{ return i & 0x10; }

	/**
	 * isStatsPending
	 *
	 * @param i int
	 * @return int
	 */
	private static int isStatsPending( int i )		{ return i & 1; }
	
	/**
	 * setStatsPending
	 *
	 * @param b boolean
	 */
	private void setStatsPending( boolean b )
	{
		if( b )
			stateFlags |= 1;
		else
			stateFlags &= ~1;
	}
	
	/**
	 * hasStatsData
	 *
	 * @param i int
	 * @return int
	 */
	private static int hasStatsData( int i )		{ return i & 4; }

	/**
	 * hasTransformData
	 *
	 * @param i int
	 * @return int
	 */
	private static int hasTransformData( int i )	{ return i & 8; }

	/**
	 * setTransformData
	 *
	 * @param b boolean
	 */
	private void setTransformData( boolean b )
	{
		if( b )
			stateFlags |= 8;
		else
			stateFlags &= ~8;
	}

	/**
	 * toString
	 *
	 * @return String
	 */
	public String toString()
	{
		// The id strings fall back to "null" when a field is null.
		String rasterId_str 	= rasterId == null ? "null" : Integer.toString(rasterId.intValue());
		String rasterCol_str	= rasterColumnId == null ? "null" : Integer.toString(rasterColumnId.intValue());
		StringBuffer sb = new StringBuffer();

		sb.append( "rasterBand: BandId=" );
		sb.append( bandId.intValue() );
		sb.append( " Sequence#=" );
		sb.append( bandNumber );
		sb.append( " Pixel(Type=" );
		sb.append( Integer.toHexString( SeRasterBand.extractPixelType( bandTypes ) ) );
		sb.append( "x Depth=" );
		sb.append( SeRasterBand.extractPixelDepth( bandTypes ) );
		sb.append( ")" );
		sb.append( " Band_WxH=" );
		sb.append( bandWidth );
		sb.append( "x" );
		sb.append( bandHeight );
		sb.append( " Block_WxH=" );
		sb.append( tileWidth );
		sb.append( "x" );
		sb.append( tileHeight );
		sb.append( " BlockOrg_XY=" );
		sb.append( "(" );
		sb.append( originX );
		sb.append( "," );
		sb.append( originY );
		sb.append( ")" );
		sb.append( "\n\t" );
		sb.append( " RasterId=" );
		sb.append( rasterId_str );
		sb.append( " RasterColId=" );
		sb.append( rasterCol_str );
		sb.append( " bandTypes=" );
		sb.append( Integer.toHexString( bandTypes ) );
		sb.append( "x" );
		sb.append( " bandFlags=" );
		sb.append( Integer.toHexString( bandFlags ) );
		sb.append( "x" );
		sb.append( " Envelope=" );
		sb.append( extent.toString() );

		return sb.toString();
	}

	/**
	 * Checks that the pending change bits agree with the cached objects: a pending stats change
	 * with the stats bit set needs a stats object, and one with the bit cleared needs none; the
	 * color map is checked the same way. Any mismatch raises -243.
	 */
	private void validateState() throws SeException
	{
		boolean bad = false;

		if( rasterColumnId.intValue() <= 0 )
			SeExceptionFactory.raise(connection, -227, "", -100);

		// Only a pending stats change is checked; without one, stats may be cached or not.
		if ( isStatsPending(stateFlags) > 0 )
		{
			if( hasStatsFlag(bandFlags) > 0 )
			{ // there are stats so confirm system state
				if ( stats == null ) bad = true;
			} else
			{ // there are no stats so system state better show it
				if ( stats != null ) bad = true;
			}
		}

		// Skipped once a stats mismatch was found, since one failure is enough to raise.
		if( hasColorMapData(stateFlags) > 0  &&  bad == false )
		{
			if ( extractColorMapFlag(bandFlags) > 0)
			{ // there is a color map so system should show it
				if ( colorMap == null ) bad = true;
			} else
			{ // there is no color map so system should agree
				if ( colorMap != null ) bad = true;
			}
		}
		if (bad)
			SeExceptionFactory.raise(connection, -243, "", -100);

		return;
	}

	/**
	 * Fields are read in exactly the order write() sends them; any change to one must be made to
	 * the other.
	 */
	void read( SeDataInput dataInput, final int apiVersion ) throws IOException
	{
		bandId 			= new SeObjectId(dataInput.readInt());
		bandNumber		= dataInput.readInt();
		startTime		= dataInput.readInt();
		endTime		    = dataInput.readInt();
		bandFlags		= dataInput.readInt();
		bandTypes		= dataInput.readInt();
		bandWidth		= dataInput.readInt();
		bandHeight	    = dataInput.readInt();
		tileWidth		= dataInput.readInt();
		tileHeight	    = dataInput.readInt();
		originX			= dataInput.readDouble();
		originY			= dataInput.readDouble();
		rasterId		= new SeObjectId(dataInput.readInt());
		rasterColumnId	= new SeObjectId(dataInput.readInt());
		dataInput.readObject( extent, apiVersion );
		bandName		= dataInput.readString();

		// Defaults for ancillary info
		stats = null;
		// A band freshly read from the server has no cached ancillary data and no pending changes.
		colorMap = null;
		transformList = null;
		transformBytes = null;
		stateFlags = 0;
	}

	/**
	 * Identical to read() except for the extra int read after the extent when gaeVersion is 2.
	 */
	void readVersioned( SeDataInput dataInput, final int apiVersion, final int gaeVersion ) throws IOException
	{
		bandId 			= new SeObjectId(dataInput.readInt());
		bandNumber		= dataInput.readInt();
		startTime		= dataInput.readInt();
		endTime		    = dataInput.readInt();
		bandFlags		= dataInput.readInt();
		bandTypes		= dataInput.readInt();
		bandWidth		= dataInput.readInt();
		bandHeight	    = dataInput.readInt();
		tileWidth		= dataInput.readInt();
		tileHeight	    = dataInput.readInt();
		originX			= dataInput.readDouble();
		originY			= dataInput.readDouble();
		rasterId		= new SeObjectId(dataInput.readInt());
		rasterColumnId	= new SeObjectId(dataInput.readInt());
	    dataInput.readObject( extent, apiVersion );
	    // Version 2 carries an extra integer that is skipped
	    if( gaeVersion == 2 )
	    	dataInput.readInt();
		bandName		= dataInput.readString();

		// Defaults for ancillary info
		stats = null;
		colorMap = null;
		transformList = null;
		transformBytes = null;
		stateFlags = 0;
	}

	/**
	 * Sends only the fixed band record; stateFlags and ancillary buffers are written separately by
	 * alter() and create().
	 */
	void write( SeDataOutput dataOutput, final int apiVersion ) throws IOException
	{
		dataOutput.writeInt( bandId.intValue() );
		dataOutput.writeInt( bandNumber );
		dataOutput.writeInt( startTime );
		dataOutput.writeInt( endTime );
		dataOutput.writeInt( bandFlags );
		dataOutput.writeInt( bandTypes );
		dataOutput.writeInt( bandWidth );
		dataOutput.writeInt( bandHeight );
		dataOutput.writeInt( tileWidth );
		dataOutput.writeInt( tileHeight );
		dataOutput.writeDouble( originX );
		dataOutput.writeDouble( originY );
		dataOutput.writeInt( rasterId.intValue() );
		dataOutput.writeInt( rasterColumnId.intValue() );
		dataOutput.writeObject( extent, apiVersion );
		dataOutput.writeString( bandName );
	}

	int estimateSize( final int apiVersion  )
	{
		// Ten ints at 4 bytes each give 40, two doubles add 16 and two ids add 8, for 64 bytes
		// plus the extent and the encoded name.
		int sb = 40;		// ten integer fields
		sb += 16;			// originX, originY
		sb += 8;			// rasterId, rasterColumnId
		return sb + extent.estimateSize( apiVersion ) + PacketStream.computeWireSize(bandName);
	}

	public SeRasterBandStats getStats() throws SeException
	{
		// Triggers a fetch on first access; fetchStats raises -284 when the band has no statistics
		// or a bin function change is pending.
		if ( stats == null )
			fetchStats();

		SeRasterBandStats statsClone = new SeRasterBandStats();

		// Returns the cached stats object itself rather than a copy.
		return stats;
	}

	/**
	 * Like every getStats* method, loads the statistics on first use and then reads from the
	 * cached object.
	 */
	public double[] getStatsBinTable() throws SeException
	{
		if ( stats == null )
			fetchStats();

		return stats.getBinTable();
	}
	
	public int getStatsBinType() throws SeException
	{
		if ( stats == null )
			fetchStats();

		return stats.getBinType();
	}
	
	public double[] getStatsHistogram() throws SeException
	{
		if ( stats == null )
			fetchStats();

		return stats.getHistogram();
	}
	
	public double getStatsMax() throws SeException
	{
		if ( stats == null )
			fetchStats();

		return stats.getMax();
	}
	
	public double getStatsMean() throws SeException
	{
		if ( stats == null )
			fetchStats();

		return stats.getMean();
	}
	
	public double getStatsMin() throws SeException
	{
		if ( stats == null )
			fetchStats();

		return stats.getMin();
	}
	
	public int getStatsNumBins() throws SeException
	{
		if ( stats == null )
			fetchStats();

		return stats.getNumBins();
	}
	
	public double getStatsStdDev() throws SeException
	{
		if ( stats == null )
			fetchStats();

		return stats.getStdDev();
	}
	
	/**
	 * True only when the stats bit is set and no bin function change is waiting to be sent.
	 */
	public boolean hasStats() { return (SeRasterBand.hasStatsFlag(bandFlags) > 0  &&  SeRasterBand.isStatsPending(stateFlags) == 0) ? true :false; }

	/**
	 * Calculates the statistics of a raster band.
	 */
	public void setStatsBinFunction( int binType, int binCount, double[] binTable )
		throws SeException
	{
		// Holds the connection lock while changing the stats fields; the finally block releases it
		// even when validation throws.
		connection.lock();
		try
		{
		// Bin type 0 removes statistics: the stats bit is cleared, the change is marked pending
		// and the cached object is dropped.
		if( binType == 0 )
		{
			setStatsFlag( false );
			setStatsPending( true );
			if (this.stats != null)
				this.stats = null;
		}
		else
		{
			boolean badParams = false;

			// Accepted combinations: type 1 needs a count of zero or less and no table; type 5
			// needs a count above one and a table; type 2 needs a count of exactly zero and no
			// table; any other type needs a count above one and no table.
			if (binType == 1)
			{
				if (binCount > 0 || binTable != null)
					badParams = true;
			}
			else if (binType == 5)
			{
				if (binCount <= 1 || binTable == null)
					badParams = true;
			}
			else if (binType == 2)
			{
				if (binCount != 0 || binTable != null)
					badParams = true;
			}
			else if (binCount <= 1 || binTable != null)
				badParams = true;

			if (badParams)
			{
				throw new SeException( connection, -66, "" );
			}

			// An existing stats object keeps its min, max, mean, deviation and histogram; only its
			// bin settings change.
			if( stats == null )
				stats = new SeRasterBandStats();

			setStatsFlag( true );

			// For type 5 with 4 bins the table must hold at least 3 values, since numBins - 1
			// entries are copied.
			SeRasterBandStats.setBinFunction( stats, binType, binCount, binTable );

			// Marking the change pending makes hasStats() false and getters refuse to fetch until
			// the band is altered and read again.
			setStatsPending( true );
		}
		}
		finally
		{
			connection.unlock();
		}
	}

	/**
	 * Fetching needs a connection, a set stats bit and no pending bin function change; each
	 * failure raises before any request is built.
	 */
	private void checkStatsAvailable() throws SeException
	{
		if (connection == null)
			SeExceptionFactory.raise(connection, -296, "", -100);

		if (SeRasterBand.hasStatsFlag(bandFlags) == 0  ||  SeRasterBand.isStatsPending(stateFlags) > 0)
			SeExceptionFactory.raise(connection, -284, "", -100);
	}

	private void fetchStats() throws SeException
	{
		// A null connection or missing statistics stops here, before the cached object is
		// discarded.
		checkStatsAvailable();

		if (stats != null)
			stats = null;

		connection.lock();
		try
		{
			SeRequest request = connection.getProtocol();
			// Servers at release 90000 or later use the shared attribute request with code 2;
			// older ones use the dedicated stats request.
			if (connection.getRelease().getRelease() >= 90000)
			{
				request.startCommand( request.RETRIEVE_RASTER_COLUMN_ATTRIBUTES );
				request.writeInt( rasterColumnId.intValue() );
				request.writeInt( bandId.intValue() );
				request.writeInt( 2 );	// statistics
			} else
			{
				request.startCommand( request.FETCH_RASBANDSTATS );
				request.writeInt( rasterColumnId.intValue() );
				request.writeInt( bandId.intValue() );
			}

			int iStatus = request.execute();

			if (iStatus != 0) 
				throw new SeException( connection, iStatus, "CONNECTION_TYPE" );

			byte[] buf;
			// An int length then that many bytes; zero means the server holds no statistics and
			// the call fails with -284.
			int length = request.readInt();
			if (length > 0)
			{ // Make a copy of bytes
				try
				{
					buf = request.readBytes( length );
					stats = new SeRasterBandStats();
					SeRasterBandStats.deserializeStats(stats, buf);
				}
				catch (Exception e)
				{
					stats = null;
					throw new SeException( connection, -311, e.getMessage() );
				}
			} else
				throw new SeException( -284, "SE_RASTERBAND_NO_STATS" );
		}
		catch( SeException se ) {
			throw se;
		}catch (Exception e)
		{
			throw new SeException( connection, -10, e.getMessage() );
		}
		finally
		{
			connection.unlock();
		}
	}
	
	public SeRasterBandColorMap getColorMap() throws SeException
	{
		// Triggers a fetch on first access; fetchColorMap raises -309 when the band has no color
		// map bit.
		if ( colorMap == null )
			fetchColorMap();
	
		SeRasterBandColorMap colorMapClone = new SeRasterBandColorMap();
	
		// Returns the cached color map object itself rather than a copy.
		return colorMap;
	}
	
	/**
	 * The buffer returned is built by the color map's getData(), which is null for type 0 or no
	 * entries.
	 */
	public DataBuffer getColorMapData() throws SeException
	{
		if ( colorMap == null )
			fetchColorMap();
		
		return colorMap.getData();
	}

	public int getColorMapDataType() throws SeException
	{
		if ( colorMap == null )
			fetchColorMap();
	
		return colorMap.getDataType();
	}

	public int getColorMapNumBanks() throws SeException
	{
		if ( colorMap == null )
			fetchColorMap();
	
		return colorMap.getNumBanks();
	}

	public int getColorMapNumEntries() throws SeException
	{
		if ( colorMap == null )
			fetchColorMap();
	
		return colorMap.getNumEntries();
	}

	public int getColorMapType() throws SeException
	{
		if ( colorMap == null )
			fetchColorMap();
	
		return colorMap.getColorMapType();
	}

	/**
	 * Reads only the band bit, so it can be true while the map itself is not yet fetched.
	 */
	public boolean hasColorMap() { return SeRasterBand.extractColorMapFlag(bandFlags) > 0 ? true : false; }

	public void setColorMap( int colorMapType, DataBufferByte colorMapData ) throws SeException 
	{ setColorMap( colorMapType, (DataBuffer)colorMapData ); }

	public void setColorMap( int colorMapType, DataBufferShort colorMapData ) throws SeException 
	{ setColorMap( colorMapType, (DataBuffer)colorMapData ); }
	
	/**
	 * Type 0 removes the map by clearing the band bit and marking the change; types 1 and 2 need a
	 * byte or short buffer whose bank count matches colorMapBanks.
	 */
	public void setColorMap( int colorMapType, DataBuffer colorMapData ) throws SeException
	{
		// No buffer is needed to remove a map, so the data argument is ignored here.
		if (colorMapType == 0)
		{
			setColorMapFlag( false );
			setColorMapData( true );
		}
		else
		{
			if( colorMapData == null )
				SeExceptionFactory.raise( connection, -65, "", -100);

			if (colorMapType < 1  ||
				colorMapType > 2)
			{
				SeExceptionFactory.raise( connection, -66, "", -100);
			}			    

			int numEntries	= 0;
			int numBanks	= 0;
			// The type was range-checked above, so this index is 1 or 2, giving 3 or 4 banks.
			int bankCount	= colorMapBanks[colorMapType];
			
			if (colorMapData instanceof DataBufferByte) {
				DataBufferByte data = (DataBufferByte)colorMapData;
				numBanks = data.getNumBanks();
				numEntries = data.getSize();
			}
			else if (colorMapData instanceof DataBufferShort) {
					DataBufferShort data = (DataBufferShort)colorMapData;
					numBanks = data.getNumBanks();
					numEntries = data.getSize();
			}
			else {
				SeExceptionFactory.raise( connection, -66, "", -100);
			}

			// Example: type 1 with a DataBufferByte of 256 entries in 3 banks passes; the same
			// buffer with type 2 fails because 4 banks are required.
			if( numEntries <= 0  ||  numBanks != bankCount) {
				SeExceptionFactory.raise( connection, -66, "", -100);
			}
			
			if( colorMap == null )
				colorMap = new SeRasterBandColorMap();
			// The presence bit and the change bit are set together so validateState finds them
			// consistent with the non-null colorMap.
			setColorMapFlag( true );
			colorMap.setData( colorMapType, colorMapData );
			setColorMapData( true );
		}
	}
	
	/**
	 * checkColorMapAvailable
	 */
	private void checkColorMapAvailable() throws SeException
	{
		// A null connection is reported as -296 and a band without the color map bit as -309, both
		// before any fetch.
		if (connection == null)
			SeExceptionFactory.raise(connection, -296, "", -100);

		if (SeRasterBand.extractColorMapFlag(bandFlags) == 0)
			SeExceptionFactory.raise(connection, -309, "", -100);
	}

	/**
	 * fetchColorMap
	 */
	private void fetchColorMap() throws SeException
	{
		// Checks run before the cached map is dropped, so a failed check leaves the old map in
		// place.
		checkColorMapAvailable();

		if( colorMap != null )
			colorMap = null;

		connection.lock();
		try
		{
			SeRequest request = connection.getProtocol();
			if (connection.getRelease().getRelease() >= 90000)
			{
				request.startCommand( request.RETRIEVE_RASTER_COLUMN_ATTRIBUTES );
				request.writeInt( rasterColumnId.intValue() );
				request.writeInt( bandId.intValue() );
				// Servers before release 90000 use the dedicated color map request instead.
				request.writeInt( 3 );	// color map
			} else
			{
				request.startCommand( request.FETCH_RASBANDCOLORMAP );
				request.writeInt( rasterColumnId.intValue() );
				request.writeInt( bandId.intValue() );
			}

			int iStatus = request.execute();

			if (iStatus != 0)
				throw new SeException( connection, iStatus, "CONNECTION_TYPE" );	
			
			byte[] buf;
			// An int length then that many bytes; zero means no map is stored and the call fails
			// with -309.
			int length = request.readInt();
			if (length > 0)
			{ // Make a copy of bytes
				try
				{
					buf = request.readBytes( length );
					colorMap = new SeRasterBandColorMap();
					SeRasterBandColorMap.deserializeMap(colorMap, buf);
				}
				catch (Exception e)
				{
					stats = null;
					throw new SeException( connection, -312, e.getMessage() );
				}
			}
			else
				throw new SeException( -309, "SE_RASTERBAND_NO_COLORMAP" );
		}
		catch( SeException se )
		{
			throw se;
		}catch (Exception e)
		{
			throw new SeException( connection, -10, e.getMessage() );
		}
		finally
		{
			connection.unlock();
		}
	}

	/**
	 * A missing class is turned into NoClassDefFoundError, an unchecked error, so loadBands needs
	 * no extra catch for it.
	 */
	static Class loadClass( String clsName )
	{
		try
		{
			return Class.forName( clsName );
		}
		catch( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

	/**
	 * Returns the shared static array itself; callers only read it, and writing to it would change
	 * the bank checks everywhere.
	 */
	static int[] getBankCounts() { return colorMapBanks; }

	/**
	 * Holds a band's min, max, mean, standard deviation, bin settings and histogram. Its byte form
	 * is a 4-byte total length, four doubles, the bin type and count, then numBins - 1 boundaries
	 * for type 5 and numBins histogram values.
	 */
	public static class SeRasterBandStats
	{
		private double minValue;
		private double maxValue;
		private double meanValue;
		private double stdDevValue;
		private double[] histogram;
		private int  numBins;
		private double[] binTable;
		private int binType = 0;
		
		/**
		 * The outer class creates instances directly; all counts start at zero and arrays at null.
		 */
		private SeRasterBandStats() {
			numBins = 0;
			binTable = null;
			histogram = null;
		}
	
		/**
		 * Every length is checked against the buffer before arrays are allocated, and any bytes
		 * left after the histogram make the buffer invalid.
		 */
		private void deserialize( byte[] buf ) throws IOException
		{
			DataInputStream dis = null;
			ByteArrayInputStream is = null;
			
			is = new ByteArrayInputStream(buf);
			dis = new DataInputStream(is);

			// The stored total must not exceed the actual buffer, or the buffer is rejected before
			// any value is read.
			int bytes = dis.readInt();
			if( bytes > buf.length ) {
				throw new IOException("SeRasterBandStats.deserialize(): invalid length "+bytes +". Expecting "+buf.length);
			}

			minValue	= dis.readDouble();
			maxValue	= dis.readDouble();
			meanValue	= dis.readDouble();
			stdDevValue = dis.readDouble();
			binType		= dis.readInt();
			numBins		= dis.readInt();
			// A negative count, or a type 5 count below one, is rejected before any array is sized
			// from it.
			if( numBins < 0  ||  (binType == 5  &&  numBins < 1) ) {
				throw new IOException("SeRasterBandStats.deserialize(): invalid bin count "+numBins);
			}
			// Example: type 5 with 4 bins needs 4 * 8 + 3 * 8 = 56 bytes after the header; the
			// long arithmetic avoids int overflow for large counts.
			long needed = (long)numBins * 8;
			if( binType == 5 )
				needed += (long)(numBins - 1) * 8;
			if( needed > dis.available() ) {
				throw new IOException("SeRasterBandStats.deserialize(): invalid bin count "+numBins+". bytesAvailable="+dis.available());
			}
			// binType was just read into this field, so this tests the value from the buffer.
			if (this.binType == 5) {
				this.binTable = new double[numBins-1];
				for (int i = 0; i < numBins - 1; i++)
					this.binTable[i] = dis.readDouble();
			}
			this.histogram = new double[numBins];
			for (int i = 0; i < numBins; i++)
				this.histogram[i] = dis.readDouble();

			// After the histogram nothing may remain; a buffer with trailing data is rejected.
			int bytesLeft = dis.available();
			if( bytesLeft != 0 ) {
				throw new IOException("SeRasterBandStats.deserialize(): encounter invalid length on decoding. bytesAvailable="+bytesLeft);
			}
			dis.close();
			is.close();
		}

		/**
		 * Writes the fields after a four-byte placeholder and then overwrites it with the total
		 * size. Example: zero bins give 4 + 32 + 8 = 44 bytes, so the prefix is 44.
		 */
		byte[] serialize() throws IOException
		{
			DataOutputStream dos = null;
			ByteArrayOutputStream os = null;
			byte[] buffer = null;
			int bufLength;
			
			// numBins times 8 bytes per double; estLength only sizes the initial buffer and does
			// not limit the output.
			int binBytes	= numBins << 3;
			int estLength 	= 48 + binBytes;
			if( binType == 5 )
				estLength += binBytes;

			os = new ByteArrayOutputStream(estLength);
			dos = new DataOutputStream(os);
			
			// Reserved for the length, which is known only after all fields are written.
			dos.writeInt(0); 			// placeholder

			dos.writeDouble( this.minValue );
			dos.writeDouble( this.maxValue );
			dos.writeDouble( this.meanValue );
			dos.writeDouble( this.stdDevValue );
			dos.writeInt( this.binType );
			dos.writeInt( this.numBins );
			if( binType == 5 )
				for (int i = 0; i < numBins - 1; i++)
					dos.writeDouble( this.binTable[i] );
			for( int i = 0; i < numBins; i++ )
				dos.writeDouble( this.histogram[i] );
			
			// The total includes the four prefix bytes, matching the check in deserialize.
			buffer = os.toByteArray();
			bufLength = os.size();

			dos.close();
			os.close();

			os = new ByteArrayOutputStream(4);
			dos = new DataOutputStream(os);
			// DataOutputStream writes the int big-endian, the order DataInputStream.readInt
			// expects on the reading side.
			dos.writeInt(bufLength); 		// write length in bytes
			byte[] intArray = os.toByteArray();
			
			dos.close();
			os.close();
			
			// Copy length to top 4 bytes of buffer
			System.arraycopy( intArray, 0, buffer, 0, 4 );

			return buffer;
		}
		
		/**
		 * Null for one bin or fewer, even when a table array is stored.
		 */
		public double[] getBinTable()	
		{
			if( numBins > 1  &&  binTable != null )
				return binTable;
			else
				return null;
		}
		
		public int getBinType()		{ return binType; }
		
		/**
		 * Null unless there are at least two bins, so a one-bin histogram read from the server is
		 * not returned.
		 */
		public double[] getHistogram()
		{
			if( numBins > 1 )
				return histogram;
			else
				return null;
		}
	
		public double getMax()		{ return maxValue; }
		public double getMean()		{ return meanValue; }
		public double getMin()		{ return minValue; }
		public int getNumBins()		{ return numBins; }
		public double getStdDev()	{ return stdDevValue; }
		
		/**
		 * Copies numBins - 1 boundaries only for type 5 with more than one bin; other types keep
		 * any earlier table. The histogram and summary values are not touched.
		 */
		private void applyBinFunction( int binType, int numBins, double[] binTable ) throws SeException
		{
			if (binType == 5  &&  numBins > 1)
			{
				this.binTable = new double[numBins-1];
				System.arraycopy( binTable, 0, this.binTable, 0, numBins - 1 );
			}
			this.binType	= binType;
			this.numBins	= numBins;
		}

		// static package friendly method to invoke private method
		static void setBinFunction( SeRasterBandStats stats, int binType, int numBins, double[] binTable ) throws SeException {
			stats.applyBinFunction( binType, numBins, binTable );
		}
	
		// static package friendly method to invoke private method
		static void deserializeStats( SeRasterBandStats stats, byte[] buf ) throws IOException {
			stats.deserialize( buf );
		}
	}
	
	/**
	 * static class SeRasterBandColorMap
	 *
	 */
	public static class SeRasterBandColorMap
	{
		/**
		 * Color map type 0 to 2, used as an index into colorMapBanks.
		 */
		private int colorMapType = 0;
		/**
		 * 0 for byte entries, 1 for short entries, -1 until data is set or read.
		 */
		private int  dataType = -1;
		private int  numEntries = 0;
		private DataBufferByte	byteBuffer = null;
		private DataBufferShort	shortBuffer = null;
		private DataBuffer buffer = null;

		/**
		 * Reads a 4-byte total length, the type, data type and entry count, then numEntries groups
		 * of one value per bank. Type and count are range-checked before any array is sized.
		 */
		private void deserialize( byte[] buf ) throws IOException
		{
			DataInputStream dis = null;
			ByteArrayInputStream is = null;
			
			is = new ByteArrayInputStream(buf);
			dis = new DataInputStream(is);

			// The stored total must not exceed the actual buffer, or the buffer is rejected before
			// any value is read.
			int bytes = dis.readInt();
			if( bytes > buf.length ) {
				throw new IOException("SeRasterBandColorMap.deserialize(): invalid length "+bytes +". Expecting "+buf.length);
			}

			colorMapType	= dis.readInt();
			dataType		= dis.readInt();
			numEntries		= dis.readInt();
			int[] bankCounts = SeRasterBand.getBankCounts();
			// The type indexes the bank count table, so values outside 0 to 2 are rejected before
			// indexing.
			if( colorMapType < 0  ||  colorMapType >= bankCounts.length ) {
				throw new IOException("SeRasterBandColorMap.deserialize(): invalid color map type "+colorMapType);
			}
			if( numEntries < 0 ) {
				throw new IOException("SeRasterBandColorMap.deserialize(): invalid number of entries "+numEntries);
			}
			int numBanks	= bankCounts[colorMapType];
			// Example: type 1 with byte data and 256 entries needs 256 * 3 * 1 = 768 bytes, short
			// data twice that; long arithmetic avoids overflow.
			if( dataType == 0  ||  dataType == 1 ) {
				long needed = (long)numEntries * numBanks * (dataType == 0 ? 1 : 2);
				if( needed > dis.available() ) {
					throw new IOException("SeRasterBandColorMap.deserialize(): invalid number of entries "+numEntries+". bytesAvailable="+dis.available());
				}
			}
			// A count of values, not bytes: short data reads this many two-byte values.
			int numBytes 	= numEntries * numBanks;

	        byte [] byteData = null;
	        short [] shortData = null;

	        // Entries are stored interleaved: all banks of entry 0, then entry 1, ...
	        if( dataType == 0)
			{
				byteData = new byte[numBytes];
				for (int i=0; i<numBytes; ++i)
					byteData[i] = dis.readByte();
				// One bank per color component, each numEntries long; the nested loop spreads the
				// interleaved values across the banks.
				byteBuffer = new DataBufferByte (numEntries, numBanks);
				int ij = 0;
				for (int i = 0; i < numEntries; i++)
		            for (int bank = 0; bank < numBanks; bank++)
		                byteBuffer.setElem (bank, i, byteData [ij++]);
				buffer = byteBuffer;
			}
			else
			if( dataType == 1)
			{
				shortData = new short [numBytes];
				for (int i=0; i<numBytes; ++i)
					shortData[i] = dis.readShort();
				shortBuffer = new DataBufferShort (numEntries, numBanks);
				int ij = 0;
				for (int i = 0; i < numEntries; i++)
		            for (int bank = 0; bank < numBanks; bank++)
		            	shortBuffer.setElem (bank, i, shortData [ij++]);
				buffer = shortBuffer;
			}

			// Check for leftover bytes
			int bytesLeft = dis.available();
			if( bytesLeft != 0 ) {
				throw new IOException("SeRasterBandColorMap.deserialize(): encounter invalid length on decoding. bytesAvailable="+bytesLeft);
			}
			dis.close();
			is.close();

	        return;
		}

		/**
		 * Uses the same layout deserialize reads: placeholder length, three ints, then for each
		 * entry one value per bank, bytes or shorts by data type. Example: 256 byte entries in 3
		 * banks give 16 + 768 = 784 bytes.
		 */
		byte[] serialize() throws IOException
		{
			DataOutputStream dos = null;
			ByteArrayOutputStream os = null;
			byte[] buffer = null;
			int bufLength;

			os = new ByteArrayOutputStream(3*1024);
			dos = new DataOutputStream(os);
			
			dos.writeInt(0); 			// placeholder

			dos.writeInt( this.colorMapType );
			dos.writeInt( this.dataType );
			dos.writeInt( this.numEntries );

			// No value bytes are written when the matching buffer is null, leaving just the
			// 16-byte header.
			if (dataType == 0  &&  byteBuffer != null)
			{
				int bufSize = byteBuffer.getSize();
				int banks = byteBuffer.getNumBanks();
				for (int bufcnt = 0; bufcnt < bufSize; bufcnt++)
					for (int bankcnt = 0; bankcnt < banks; bankcnt++)
						dos.writeByte( byteBuffer.getElem(bankcnt, bufcnt) );
			}
			else
			if (dataType == 1  &&  shortBuffer != null)
			{
				int bufSize = shortBuffer.getSize();
				int banks = shortBuffer.getNumBanks();
				for (int bufcnt = 0; bufcnt < bufSize; bufcnt++)
					for (int bankcnt = 0; bankcnt < banks; bankcnt++)
						dos.writeShort( shortBuffer.getElem(bankcnt, bufcnt) );
			}
			
			buffer = os.toByteArray();
			bufLength = os.size();

			dos.close();
			os.close();
			
			os = new ByteArrayOutputStream(4);
			dos = new DataOutputStream(os);
			dos.writeInt(bufLength); 		// write length in bytes
			byte[] intArray = os.toByteArray();
			
			dos.close();
			os.close();
			
			// Copy length to top 4 bytes of buffer
			System.arraycopy( intArray, 0, buffer, 0, 4 );

			return buffer;
		}
		
		// Return methods
		
		public int getColorMapType()
		{
			return this.colorMapType;
		}
	
		public int getDataType()
		{
			return this.dataType;
		}

		/**
		 * Derived from the stored buffer's size, so a type 0 map or a missing buffer reports zero.
		 */
		public int getNumEntries()
		{
			if (colorMapType == 0)
				return 0;
			else
				if (dataType == 0  &&  byteBuffer != null)
					return this.byteBuffer.getSize();
				else
					if (dataType == 1  &&  shortBuffer != null)
						return this.shortBuffer.getSize();
		return 0;
		}
		
	    /**
	     * Reports the stored buffer's bank count, or zero for type 0 or no buffer.
	     */
	    public int getNumBanks ()
	    {
	    	if (colorMapType == 0)
	    		return 0;
	    	else
	    		if (dataType == 0  &&  byteBuffer != null)
	    			return this.byteBuffer.getNumBanks();
	    		else
	    			if (dataType == 1  &&  shortBuffer != null)
	    				return this.shortBuffer.getNumBanks();
	    	
			return 0;
	    }
		
		/**
		 * The new buffer wraps the same bank arrays and offsets, so its contents follow this map's
		 * data.
		 */
		public DataBuffer getData()
		{    
			DataBuffer db;
			
			if (colorMapType == 0  ||
				numEntries <= 0)
				return null;
			else
				if (dataType == 0  &&  byteBuffer != null) {
					db = new DataBufferByte (
					              byteBuffer.getBankData(), byteBuffer.getSize(),
					              byteBuffer.getOffsets());
					return db;
				}
				else
					if (dataType == 1  &&  shortBuffer != null)
					{
						db = new DataBufferShort (
						              shortBuffer.getBankData(), shortBuffer.getSize(),
						              shortBuffer.getOffsets());
						return db;
					}
			return null;
		}
		
	    /**
	     * Rejects null, empty and unsupported buffers with IllegalArgumentException, and checks
	     * the bank count for types 1 and 2; the stored buffer is rebuilt over the caller's bank
	     * arrays.
	     */
	    void setData( int colorMapType, DataBuffer colorMapData )
	    {
	    	if( colorMapData == null )
	    		throw new IllegalArgumentException( "null colormapData" );
	    	this.colorMapType = colorMapType;
	    	if (colorMapData instanceof DataBufferByte)
	    	{
	    		DataBufferByte buffer = (DataBufferByte)colorMapData;
				int numEntries = buffer.getSize();
			    	    		
				if (numEntries <= 0)
					throw new IllegalArgumentException( "Invalid num_entries" );
				// Type 0 has no bank count to match, so any bank count is accepted there.
				if (colorMapType != 0)
					if( buffer.getNumBanks() != SeRasterBand.getBankCounts()[colorMapType] )
						throw new IllegalArgumentException( "Invalid num_banks" );
	    		
				this.dataType = 0;
				this.numEntries = numEntries;
				this.byteBuffer 	= new DataBufferByte (
						buffer.getBankData(), buffer.getSize(),
						buffer.getOffsets());
				this.buffer = this.byteBuffer;
	    	}
	    	else
	    		if (colorMapData instanceof DataBufferShort)
	    		{
		    		DataBufferShort buffer = (DataBufferShort)colorMapData;
					int numEntries = buffer.getSize();
			
					if (numEntries <= 0)
						throw new IllegalArgumentException( "Invalid num_entries" );
					if (colorMapType != 0)
						if( buffer.getNumBanks() != SeRasterBand.getBankCounts()[colorMapType] )
							throw new IllegalArgumentException( "Invalid num_banks" );
					
		    		this.dataType = 1;
					this.numEntries = numEntries;
					
					this.shortBuffer 	= new DataBufferShort (
							buffer.getBankData(), buffer.getSize(),
							buffer.getOffsets());
					this.buffer = this.shortBuffer;
				} else
					throw new IllegalArgumentException( "Invalid colormapData type" );
	    }
	
		// Static package friendly method to invoke private method
		static void deserializeMap( SeRasterBandColorMap colorMap, byte[] buf ) throws IOException {
			colorMap.deserialize( buf );
		}

	}
}

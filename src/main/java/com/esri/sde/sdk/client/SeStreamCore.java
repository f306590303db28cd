package com.esri.sde.sdk.client;

import com.esri.sde.sdk.sg.ENVELOPE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

/**
 * Client side state of a server stream and the requests that drive it.
 */
class SeStreamCore {
	
	/**
	 * Connection that owns this stream: it supplies the request channel, the lock taken by
	 * beginCall, the server release used in version checks, and the statement list that the
	 * constructor registers the stream in.
	 */
	private SeConnection connection;
	/**
	 * Server-side id read from the STREAM_CREATE reply; every later request writes it right after
	 * its opcode.
	 */
	private SeObjectId streamId = null;
	/**
	 * Kind of prepared operation: 6 after creation or a return to the pool, 0 after setTableName,
	 * registerRowIds or selectRowId, 1 after queryRowById, 2 after addRowNames, 4 or 5 after the
	 * query methods, 7 after prepareSql, 8 after queryRowsByKey, 9 after bindSpatialInputs, 11
	 * after bindNamedColumns (10 once made transactional), 12 after setVersionName.
	 */
	private int streamType;
	/**
	 * Progress of the prepared operation: 0 after a close that does not return to the pool, 1 when
	 * idle and ready to be prepared, 2 once prepared, 3 after execute, 4 while rows are fetched, 5
	 * after a failed fetch or when a read finds rowsExhausted set.
	 */
	private int streamState;
	/**
	 * Holds the rewind argument last accepted by setAutoCommit; execute and queryRowById move a
	 * read to state 5 instead of 3 or 4 when it is set, and queryRowById then skips reading the
	 * row.
	 */
	private boolean rowsExhausted;
	private boolean dirty;
	/**
	 * Ids still unused in the block reserved by fetchRowIdBlock; assignRowId decrements it, and
	 * sendRowOperation reserves a new block when it reaches zero.
	 */
	private int rowIdsRemaining;
	/**
	 * Next id assignRowId hands out from the reserved block; getLastRowId reports one less than
	 * this value.
	 */
	private SeObjectId nextRowId = null;
	/**
	 * Key read from the PREPARE_INSERT reply and sent with RESERVE_ROW_IDS and RELEASE_ROW_IDS; a
	 * value of 0 makes getLastRowId fail with -220 and releaseRowIds do nothing.
	 */
	private SeObjectId currentRowIdKey = null;
	/**
	 * Set to 1 on construction. beginCall refuses every call with -107 while it is 0, which
	 * returnToPool sets after closing the stream into the pool; returnToPool frees the stream
	 * outright when it is 2.
	 */
	private int lifecycle;
	/**
	 * When set, readRow reads a coordinate reference per row for every shape column, as it does
	 * for stream type 9.
	 */
	private boolean hasRasterCoordRefs;
	/**
	 * Set by bindSpatialInputs when its inputs come from a file; execute then sends a bare
	 * SSA_FETCH instead of sending the current row.
	 */
	private boolean ssaInputFile;
	/**
	 * Read from the STREAM_CREATE reply and handed to the tile CodecContext.
	 */
	private int serverVersion;
	/**
	 * Codec buffer for raster tiles, used both to send tiles during an import and to receive them
	 * in getNextRasterTile; readRow and closeStream reset it.
	 */
	private CodecContext tileCursor;
	private SeRasterTile rasterTile;
	private SeObjectId rowIdColumn = null;
	private SeObjectId lastObjectId = null;
	/**
	 * True once queryRasterTile has started a tile query for the current row; getNextRasterTile
	 * requires it, and readRow clears it, so each row needs its own tile query.
	 */
	private boolean tileReadPending;
	/**
	 * Tile mode passed to the last getRasterAttr call; when set, getNextRasterTile returns tiles
	 * as the codec delivers them instead of following tileState.
	 */
	private boolean rasterTileMode;
	/**
	 * Expected position of the next tile during a read, plus the band ids and numbers the query
	 * covers.
	 */
	private TileCursor tileState;
	/**
	 * Scanline callback taken from the raster attribute by setRasterAttr; when present,
	 * readScanlines pulls pixel lines from it.
	 */
	private SeRasterCallBack tileCallback;
	/**
	 * Producer taken from the raster attribute by setRasterAttr; sendRasterAttr wraps it in a
	 * rendered image or a rendered tile source.
	 */
	private SeRasterProducer tileProducer;
	private SeStreamCallback tileCacheLayer;
	/**
	 * Last read-only setting the server accepted; setReadOnly sends a request only when the
	 * argument differs from it.
	 */
	private boolean readOnly;
	// single-bit masks, most significant bit first
	static final byte[] bitMasks = {(byte) 128, 64, 32, 16, 8, 4, 2, 1};
	/**
	 * Coordinate reference per result column, indexed like the row's columns; non-shape columns
	 * hold an empty reference. setShape compares new shapes against it, readRow refreshes it, and
	 * closeStream sets it to null.
	 */
	private Vector coordRefs;
	/**
	 * Buffer between the request and the SeRow; each prepare puts it in mode 1 or 2, and for
	 * transactional writes it holds rows not yet sent.
	 */
	private RowBuffer rowFetcher;
	/**
	 * Bound parameters attached to every query info this stream sends and written by
	 * writeRowState; closeStream replaces them with an empty set.
	 */
	private SeParameterInfo parameterInfo = new SeParameterInfo();

	/**
	 * Always throws. With flag -100 it first calls endCall, so it must follow a beginCall, and the
	 * exception takes the connection's locale; any other flag throws an exception bound to this
	 * stream and leaves the lock held.
	 */
	private void throwError(int errorNumber, String message, int flag) throws SeException {
		if (flag == -100) {
			endCall();
			throw new SeException(this.connection.getLocale(), errorNumber, message);
		}

		throw new SeException(this, errorNumber, message);
	}

	/**
	 * Creates the server stream. The reply starts with the stream id, a negative value being an
	 * error code, then three ints that size the RowBuffer, then the server version. Only acquire
	 * calls it, inside the connection lock, and a failing throwError releases that lock. The new
	 * stream starts idle (state 1, type 6) and registers itself with the connection.
	 */
	private SeStreamCore(SeConnection con) throws SeException {
		this.connection = con;

		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.STREAM_CREATE);

			int i0 = request.readInt();
			if (i0 < 0) { 
				throwError(i0, "", -100);
			}
			
			this.streamId = new SeObjectId(i0);
			i0 = request.readInt();
			int i1 = request.readInt();
			int i2 = request.readInt();
			
			// When nothing is left in the reply the version stays 0, unless SeException.checkLevel
			// is nonzero.
			if (request.isExhausted()) {
				this.serverVersion = 0;
				if (SeException.checkLevel != 0) {
					this.serverVersion = request.readInt();
				} 
			} else {
				this.serverVersion = request.readInt();
			}

			// The three ints read above size the RowBuffer, which starts in mode 1.
			this.rowFetcher = new RowBuffer(this, request, (short) 1, i0, i1, i2);
			this.streamState = 1;
			this.streamType = 6;
			this.transactional = false;
			this.dirty = false;
			this.row = new SeRow(this);
			this.coordRefs = null;
			this.hasRasterCoordRefs = false;
			this.rowIdColumn = new SeObjectId(0L);
			this.lastObjectId = new SeObjectId(0L);
			this.tileState = new TileCursor();
			this.tileCallback = null;
			this.tileProducer = null;
			this.rasterTile = (SeRasterTile) null;
			this.rasterTileMode = false;
			this.tileCursor = new CodecContext(this, request.getChannel(), (short) 1, this.serverVersion);
			this.lifecycle = 1;
			this.connection.addStatement(this);
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
	}

	/**
	 * Reuses an idle stream from the connection when there is one and otherwise creates a new one,
	 * both under the connection lock, which is released on either path before returning.
	 */
	static SeStreamCore acquire(SeConnection con) throws SeException {
		con.lock();
		
		SeStreamCore stream = con.acquireIdleStatement();
		if (stream != null) {
			con.unlock();
			return stream;
		} 

		stream = new SeStreamCore(con);
		con.unlock();

		return stream;
	}
	
	boolean isTransactional() {
		return this.transactional;
	}

	/**
	 * Asks the server for the extent of the rows a query selects. Only an idle stream (state 0 or
	 * 1) may do this, and the query needs a construct that names tables. The reply holds six
	 * doubles read in the order min X, min Y, max X, max Y, min Z, max Z.
	 */
	SeExtent getExtent2(SeQueryInfo queryInfo) throws SeException {
		SeExtent extent = new SeExtent();
		
		beginCall();
		
		if (queryInfo == null)
			throwError(-66, "", -100);
		
		SeSqlConstruct construct = queryInfo.getConstruct();
		if ((construct == null) || construct.getTables() == null)
			throwError(-66, "", -100);
		
		if ((this.streamState != 1) && (this.streamState != 0))
			throwError(-52, "", -100);
		
		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.CALC_EXTENT);
			request.writeObjectId(this.streamId);
			
			// The query info carries this stream's current parameters to the server.
			queryInfo.parameterInfo = this.parameterInfo;
			request.writeObject(queryInfo);
			
			int i0 = request.readStatus();
			
			if (i0 == 0) {
				extent.setMinX(request.readDouble());
				extent.setMinY(request.readDouble());
				extent.setMaxX(request.readDouble());
				extent.setMaxY(request.readDouble());
				extent.setMinZ(request.readDouble());
				extent.setMaxZ(request.readDouble());

				if (SeException.checkLevel != 0) {
					throwError(i0, "", -100);
				}
			} else {
				throwError(i0, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
		
		return extent;
	}

	/**
	 * Sends object ids for the named table with ADD_OBJECT_IDS. The name must be 1 to 226
	 * characters and there must be at least one id, each at least 1; the count is written before
	 * the ids.
	 */
	void addObjectIds(String objidTableName, SeObjectId[] objIds)
			throws SeException {
		beginCall();
		
		if (objidTableName == null) {
			throwError(-66, "", -100);
		}
		if ((objidTableName.length() == 0) || (objidTableName.length() > 226)) {
			throwError(-66, "", -100);
		}
		if (objIds.length < 1) {
			throwError(-66, "", -100);
		}
		for (int i0 = 0; i0 < objIds.length; i0++) {
			if (objIds[i0].intValue() < 1)
				throwError(-66, "", -100);

			if (SeException.checkLevel != 0) {
				break;
			}
		}

		if ((1 != this.streamState) || (0 == this.streamState)) {
			throwError(-52, "", -100);
		}
		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.ADD_OBJECT_IDS);
			request.writeObjectId(this.streamId);
			request.writeName(objidTableName);
			request.writeInt(objIds.length);
			request.writeObjectsNoCount(objIds);

			int i1 = request.readStatus();
			if (i1 != 0)
				throwError(i1, "", -100);
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Returns the definition of one result column once the stream is prepared. States 0 and 1
	 * raise -113, a fresh stream (type 6) or a row without columns raises -112, and an index
	 * outside 0 to the column count minus one raises -66.
	 */
	SeColumnDefinition getColumnDefinition(int columnIdx) throws SeException {
		int i0 = SeException.checkLevel;
		
		beginCall();	
		if ((1 == this.streamState) || (0 == this.streamState)) {
			throwError(-113, "", -100);
		}
		
		if (6 == this.streamType) {
			throwError(-112, "", -100);
			if (i0 != 0) {
				throwError(-113, "", -100);
			}
		} else if (this.row.getNumColumns() > 0) {
			if ((columnIdx < 0) || (columnIdx >= this.row.getNumColumns())) {
				throwError(-66, "", -100);
			}
			endCall();
			
			return this.row.getColumnDef(columnIdx);
		} else {
			throwError(-112, "", -100);
			if (i0 == 0) {
				return this.row.getColumnDef(columnIdx);
			}
		}

		return this.row.getColumnDef(columnIdx);
	}

	/**
	 * Class objects resolved by name through loadClass on first use and kept for later readObjects
	 * calls.
	 */
	static Class columnDefClass;
	static Class shapeFilterClass;
	static Class rasterBandClass;

	/**
	 * Replaces the row's column definitions with those in the reply and puts the row buffer back
	 * into mode 1, without touching coordinate references, stream type or state.
	 */
	private void readColumnDefsOnly(SeRequest request) throws SeException {
		try {
			if (columnDefClass == null) {
				Class cls0 = loadClass("com.esri.sde.sdk.client.SeColumnDefinition");
				columnDefClass = cls0;
			}

		    Vector vector = request.readObjects(this.connection, columnDefClass);
			this.row.setColumnDefs(vector);
			this.rowFetcher.reset();
			this.rowFetcher.setMode((short) 1);
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
	}

	/**
	 * Finishes preparing a write stream from the reply: loads the column definitions, picks up the
	 * raster column id, sizes the row's value slots, reads a shape type and coordinate reference
	 * for each shape column, and moves the stream to the given type in state 2.
	 */
	private void readColumnDefinitions(SeRequest request, int streamType)
			throws SeException {
		int status = SeException.checkLevel;
		try {
			if (columnDefClass == null) {
				Class cls = loadClass("com.esri.sde.sdk.client.SeColumnDefinition");

				columnDefClass = cls;
			}

			Vector vector = request.readObjects(this.connection, columnDefClass);
			this.row.setColumnDefs(vector);

			this.rowIdColumn = new SeObjectId(0L);

			int i1 = 0;

			// A type 9 column, the type setValue hands to setRasterAttr, carries an extra int in
			// the reply that becomes rowIdColumn; the loop stops at the first such column, so only
			// one id is read.
			while (i1 < vector.size()) {
				SeColumnDefinition columnDef = (SeColumnDefinition) vector.elementAt(i1);
				int columnType = columnDef.getType();
				if (columnType == 9) {
					this.rowIdColumn = new SeObjectId(request.readInt());
					if (status == 0) {
						break;
					}

				}
				
				i1++;
				if (status != 0)
					break;
			}

			// Insert streams (type 2) and buffered named updates (type 10) put the row buffer in
			// mode 2.
			if ((streamType == 2) || (streamType == 10)) {
				this.rowFetcher.reset();
				this.rowFetcher.setMode((short) 2);
			}

			short columnCount = this.row.getNumColumns();
			// Old values are cleared before slots are allocated for the new column count.
			this.row.clearValues();
			this.row.allocate(columnCount);
			
			if (this.coordRefs == null) {
				this.coordRefs = new Vector(columnCount);
			}
			
			int i2 = 0;
			
			while (i2 < columnCount) {
				SeColumnDefinition columnDef = this.row.getColumnDef((short) i2);
				SeCoordinateReference coordRef = new SeCoordinateReference();

				// The reply carries a shape type and a coordinate reference only for shape columns
				// (type 8), in column order, so these reads must follow the columns. Other columns
				// get an empty reference so that coordRefs stays aligned with column indexes.
				if (columnDef.getType() == 8) {
					this.row.setShapeTypes(i2, request.readInt());
					request.readObject(coordRef);
					coordRef.loadCoordSys();

					this.coordRefs.add(i2, coordRef);

					if (status != 0)
						this.coordRefs.add(i2, coordRef);
				}
				else
				{
					this.coordRefs.add(i2, coordRef);
				}

				i2++;

				if (status != 0)
					break;
			}

			this.streamType = streamType;
			this.streamState = 2;
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
	}

	/**
	 * Runs the prepared operation, choosing the request by streamType and checking that
	 * streamState allows it. Most types need state 2; some also accept a stream that was already
	 * executed. Successful paths end in state 3, except reads, which move to state 5 when
	 * rowsExhausted is set.
	 */
	void execute() throws SeException {
		int status = SeException.checkLevel;
		beginCall();
		
		// With SeException.checkLevel at zero each case ends in a break; otherwise the cases fall
		// through in order.
		switch (this.streamType) {
			// A statement from prepareSql is sent with EXECUTE_SQL through commitInserts.
			case 7:
				if (this.streamState != 2) {
					throwError(-113, "", -100);
				}

				commitInserts();
				this.streamState = 3;
				if (status == 0)
					break;
			// Queries send EXECUTE_QUERY through updateRows.
			case 3:
				if (this.streamState != 2) {
					throwError(-113, "", -100);
				}

				updateRows();
				if (this.rowsExhausted) {
					this.streamState = 5;
					if (status == 0)
						break;
				}
				this.streamState = 3;
				if (status == 0)
					break;
			// Query types 4 and 5 may run again from states 3, 4 or 5 on a server of release 90000
			// or later; older servers require state 2.
			case 4:
			case 5:
				if (this.streamState != 2) {
					if (this.connection.getRelease().getRelease() < 90000) {
						throwError(-113, "", -100);
					}
					if ((this.streamState != 3) && (this.streamState != 5) && (this.streamState != 4)) {
						throwError(-113, "", -100);
					}
				}

				updateRows();
				if (this.rowsExhausted) {
					this.streamState = 5;
					if (status == 0)
						break;
				}
				this.streamState = 3;
				if (status == 0)
					break;
			// Type 2 streams send the current row through sendRowOperation with INSERT_ROW, once
			// per execute, so state 3 is accepted as well.
			case 2:
				if ((this.streamState != 2) && (this.streamState != 3)) {
					throwError(-113, "", -100);
				}
				
				deleteRows();
				this.streamState = 3;
				if (status == 0)
					break;
			// Spatial functions bound to an input file only need SSA_FETCH with the stream id;
			// otherwise the current row is sent as the input.
			case 9:
				if (this.streamState != 2) {
					throwError(-113, "", -100);
				}

				if (this.ssaInputFile) {
					try {
						SeRequest request = this.connection.getRequest();
						request.begin(request.SSA_FETCH);
						request.writeObjectId(this.streamId);

						int i1 = request.readStatus();
						if (i1 != 0) {
							SeException error = new SeException(this, i1, "");
							throw error;
						}
					} catch (IOException ioex) {
						throwError(-10, ioex.getMessage(), -100);
					}
				}
				else
				{
					SeRequest request = this.connection.getRequest();
					sendRowOperation(request.SSA_FETCH);
				}

				this.streamState = 3;
				if (status == 0)
					break;
			// Named updates may run again from state 3 on release 90000 or later; each run sends
			// the row through insertRows.
			case 11:
				if (this.streamState != 2) {
					if (this.connection.getRelease().getRelease() < 90000) {
						throwError(-113, "", -100);
					}
					if (this.streamState != 3) {
						throwError(-113, "", -100);
					}
				}

				insertRows();
				this.streamState = 3;
				if (status == 0)
					break;
			// Version streams send EXECUTE_VERSION followed by the parameter state.
			case 12:
				if ((this.streamState != 2) && (this.streamState != 3)) {
					throwError(-113, "", -100);
				}

				sendRowState();
				this.streamState = 3;
				if (status == 0)
					break;
			// Streams from queryRowsByKey run from state 2 only.
			case 8:
				if (this.streamState != 2) {
					throwError(-113, "", -100);
				}
				
				insertRows();
				this.streamState = 3;
				if (status == 0)
					break;
			// Buffered named updates also accept state 3, one row per call; insertRows sends them
			// with UPDATE_TABLE_ROW.
			case 10:
				if ((this.streamState != 2) && (this.streamState != 3)) {
					throwError(-113, "", -100);
				}

				insertRows();
				this.streamState = 3;
				if (status == 0)
					break;
			// A fresh stream (type 6) has nothing to run and raises -113; unknown types raise
			// -107.
			case 6:
				throwError(-113, "", -100);
			default:
				throwError(-107, "", -100);
		}

		endCall();
	}

	/**
	 * Sends EXECUTE_VERSION with the parameter data from writeRowState and raises a nonzero
	 * status; the caller already holds the lock.
	 */
	void sendRowState() throws SeException {
		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.EXECUTE_VERSION);
			request.writeObjectId(this.streamId);

			writeRowState(request);

			int i0 = request.readStatus();
			if (i0 != 0) {
				throwError(i0, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
	}

	/**
	 * Reads the next result row after execute (state 3) or a previous fetch (state 4). Any
	 * SeException moves the stream to state 5 before it is rethrown; success leaves it in state 4.
	 * A null result comes from readRow when no rows are left.
	 */
	SeRow fetchRow() throws SeException {
		beginCall();
		
		SeRow row = null;
		
		if ((4 != this.streamState) && (3 != this.streamState)) {
			throwError(-113, "", -100);
		}
		try {
			switch (this.streamType) {
				case 3:
					if (SeException.checkLevel != 0) {
						row = readRow();
					}
					break;
				case 4:
				case 5:
				case 9:
					row = readRow();
					break;
				// Prepared SQL yields a row only when the statement has result columns; otherwise
				// null is returned.
				case 7:
					if (this.row.hasColumns())
						row = readRow();
					break;
 				default:
					throwError(-107, "", -100);
			}
		} catch (SeException seex) {
			this.streamState = 5;
			throw seex;
		}

		this.streamState = 4;

		endCall();
		
		return row;
	}

	/**
	 * Fetches a single row by id in one request: the reply carries column definitions, shape data
	 * for each shape column and then the row, so no execute is needed. The stream becomes type 1,
	 * which makes refreshRow fetch blob columns with FETCH_COLUMN, and ends in state 4, or 5 when
	 * rowsExhausted is set.
	 */
	SeRow queryRowById(String tableName, SeObjectId rowId, String[] columnNames)
			throws SeException {
		int status = SeException.checkLevel;
		
		beginCall();
		
		// Ids must be positive, there must be 1 to 256 columns, and the table name must be 1 to
		// 226 characters.
		if (rowId.longValue() <= 0L) {
			throwError(-66, "Non-positive row id value", -100);
		}
		if ((columnNames.length <= 0) || (columnNames.length > 256)) {
			throwError(-66, "", -100);
		}
		if (tableName == null) {
			throwError(-66, "Null table name", -100);
		}
		if ((tableName.length() == 0) || (tableName.length() > 226)) {
			throwError(-66, "Invalid table name length", -100);
		}
		if ((1 != this.streamState) && (0 != this.streamState)) {
			throwError(-52, "", -100);
		}
		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.QUERY_BY_ID);
			request.writeObjectId(this.streamId);
			request.writeName(tableName);
			// Only the int value of the id goes into the request.
			request.writeInt(rowId.intValue());

			request.writeInt(columnNames.length);
			for (int i0 = 0; i0 < columnNames.length; i0++) {
				request.writeString(columnNames[i0]);

				if (status != 0) {
					break;
				}
			}

			int i1 = request.readStatus();
			if (i1 == 0) {
				Vector vector = request.readObjects(this.connection, columnDefClass == null ? columnDefClass = loadClass("com.esri.sde.sdk.client.SeColumnDefinition")
								: columnDefClass);
				this.row.setColumnDefs(vector);

				int columnCount = vector.size();

				this.row.allocate(columnCount);

				if (this.row.hasColumns()) {
					this.row.clearValues();
				}
				
				if (this.coordRefs == null) {
					this.coordRefs = new Vector(columnCount);
				}
				
				int i2 = 0;

				while (i2 < columnCount) {
					SeCoordinateReference coordRef = new SeCoordinateReference();

					if (this.row.getColumnDef((short) i2).getType() == 8) {
						this.row.setShapeTypes(i2, request.readInt());
						request.readObject(coordRef);
						coordRef.loadCoordSys();

						this.coordRefs.add(i2, coordRef);

						if (status != 0)
							this.coordRefs.add(i2, coordRef);
					}
					else {
						this.coordRefs.add(i2, coordRef);
					}

					i2++;

					if (status != 0)
						break;
				}

				// With rowsExhausted set the row data in the reply is not read.
				if (!this.rowsExhausted) {
					this.row.readRow(request);

					if (status != 0)
						throwError(i1, "", -100);
				}
			} else {
				throwError(i1, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		this.streamType = 1;

		if (this.rowsExhausted) {
			this.streamState = 5;
			if (status != 0)
				this.streamState = 4;
		}
		else
		{
			this.streamState = 4;
		}

		endCall();

		return this.row;
	}

	/**
	 * Sends the rows a transactional insert or update stream (types 2, 10, 9) has buffered; the
	 * stream must already be executed (state 3). After a zero status from FLUSH the buffered rows
	 * follow through writeHeader; the buffer is emptied either way, and a second status gives the
	 * result.
	 */
	void flush() throws SeException {
		beginCall();

		if (((this.streamType != 2) && (this.streamType != 10)
				&& (this.streamType != 9)) || !this.transactional) {
			throwError(-107, "Only an INSERT or UPDATE stream can be flushed", -100);
		}

		if (this.streamState == 2) {
			throwError(-113, "This stream has to be executed before it can be flushed", -100);
		}

		if ((this.streamState != 2) && (this.streamState != 3)) {
			throwError(-113, "This stream has to be initialized and executed before it can be flushed", -100);
		}

		try {
			SeRequest request1 = this.connection.getRequest();
			request1.begin(request1.FLUSH);
			request1.writeObjectId(this.streamId);

			if (request1.readStatus() == 0) {
				this.rowFetcher.writeHeader(request1);
			}

			this.rowFetcher.reset();

			int i1 = request1.readStatus();
			if (i1 != 0) {
				SeException error = new SeException(this, i1, "");
				endCall();
				throw error;
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Names the table of an idle stream with SET_TABLE; on success the type becomes 0 and the
	 * state stays idle.
	 */
	void setTableName(String tableName, String alias) throws SeException {
		beginCall();

		if (tableName == null) {
			throwError(-66, "", -100);
		}
		
		if ((tableName.length() == 0) || (tableName.length() > 226)) {
			throwError(-66, "", -100);
		}
		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}
		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.SET_TABLE);
			request.writeObjectId(this.streamId);
			request.writeName(tableName);
			request.writeString(alias);

			int i0 = request.readStatus();
			if (i0 == 0) {
				this.streamType = 0;

				if (SeException.checkLevel != 0)
					throwError(i0, "", -100);
			} else {
				throwError(i0, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Needs release 90000 or later. Unlike the other setters it prepares the stream at once, as
	 * type 12 in state 2, ready for execute to send EXECUTE_VERSION.
	 */
	void setVersionName(String versionName, String tableName)
			throws SeException {
		beginCall();
		
		if (versionName == null) {
			throwError(-66, "", -100);
		}
		
		if ((versionName.length() == 0) || (versionName.length() > 226)) {
			throwError(-66, "", -100);
		}
		if (this.connection.getRelease().getRelease() < 90000) {
			throwError(-88, "", -100);
		}
		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}
		
		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.SET_VERSION_TABLE);
			request.writeObjectId(this.streamId);
			request.writeName(versionName);
			request.writeString(tableName);

			int i0 = request.readStatus();
			if (i0 == 0) {
				this.streamType = 12;
				this.streamState = 2;

				if (SeException.checkLevel != 0)
					throwError(i0, "", -100);
			} else {
				throwError(i0, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Asks for statistics over the rows a query selects with CALC_LAYER_STATS; the stream must be
	 * idle and the query's construct must name tables.
	 */
	SeLayer.SeLayerStats getLayerStats(SeQueryInfo queryInfo) throws SeException {
		SeLayer.SeLayerStats layerStats = new SeLayer.SeLayerStats();
		
		beginCall();
		
		if (queryInfo == null) {
			throwError(-66, "", -100);
		}
		
		SeSqlConstruct construct = queryInfo.getConstruct();
		if ((construct == null) || (construct.getTables() == null)) {
			throwError(-66, "", -100);
		}
		
		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}
		
		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.CALC_LAYER_STATS);
			request.writeObjectId(this.streamId);
			
			queryInfo.parameterInfo = this.parameterInfo;
			request.writeObject(queryInfo);
			
			int i0 = request.readStatus();
			if (i0 == 0) {
				request.readObject(layerStats);
				if (SeException.checkLevel != 0)
					throwError(i0, "", -100);
			} else {
				throwError(i0, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
		
		return layerStats;
	}

	/**
	 * Computes column statistics for a query. statFlags selects values in its low six bits, at
	 * least one of which must be set, and the column name may be empty only when statFlags is
	 * exactly 16. A reply status of -1003 is read like success. For example statFlags 0x13 reads a
	 * minimum double, an average double and an int count.
	 */
	SeTable.SeTableStats getTableStats(String columnName, int statFlags, 
			SeQueryInfo queryInfo, int distinctCount)
			throws SeException {
		int status = SeException.checkLevel;
		
		SeTable.SeTableStats tableStats = new SeTable.SeTableStats();
		
		beginCall();
		
		if (queryInfo == null) {
			throwError(-66, "", -100);
		}
		if (columnName == null) {
			throwError(-66, "", -100);
		}
		if ((columnName.length() == 0) && (statFlags != 16)) {
			throwError(-66, "", -100);
		}
		if ((statFlags < 0) || (distinctCount < 0)) {
			throwError(-66, "", -100);
		}
		if (0 == (statFlags & 0x3F)) {
			throwError(-66, "", -100);
		}
		
		SeSqlConstruct construct = queryInfo.getConstruct();
		if ((construct == null) || (construct.getTables() == null)) {
			throwError(-66, "", -100);
		}
		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}
		
		try {
			SeRequest request = this.connection.getRequest();

			request.begin(request.CALC_TABLE_STATS);
			request.writeObjectId(this.streamId);
			request.writeString(columnName);
			request.writeInt(statFlags);
			queryInfo.parameterInfo = this.parameterInfo;
			request.writeObject(queryInfo);
			request.writeInt(distinctCount);

			int i1 = request.readStatus();
			if ((i1 == 0) || (i1 == -1003)) {
				tableStats = new SeTable.SeTableStats();

				// The reply carries values in bit order (SeTableStats.SE_*_STATS): min, mean, max,
				// deviation, count, then distinct values. These reads must stay in this order.
				if ((statFlags & 0x1) != 0) {
					tableStats.setMin(request.readDouble());
				}
				if ((statFlags & 0x2) != 0) {
					tableStats.setAverage(request.readDouble());
				}
				if ((statFlags & 0x4) != 0) {
					tableStats.setMax(request.readDouble());
				}
				if ((statFlags & 0x8) != 0) {
					tableStats.setStdDev(request.readDouble());
				}
				if ((statFlags & 0x10) != 0) {
					tableStats.setCount(request.readInt());
				}
				// Distinct values follow as a count, a value type and, for type 5, one extra int;
				// each entry is then a frequency followed by a value of that type: int for 2,
				// string for 5, double for 4, date for 7.
				if ((statFlags & 0x20) != 0) {
					tableStats.setNumDistinct(request.readInt());
					tableStats.setDistinctType(request.readInt());
					if (tableStats.getNumDistinct() > 0) {
						if (tableStats.getDistinctType() == 5) {
							request.readInt();
						}

						int[] distinctCounts = new int[tableStats.getNumDistinct()];
						Vector vector = new Vector(tableStats.getNumDistinct());
						SeDate seDate = new SeDate();

						// Frequencies and values are kept in parallel: entry i of the frequency
						// array counts element i of the value vector.
						for (int i5 = 0; i5 < tableStats.getNumDistinct(); i5++) {
							distinctCounts[i5] = request.readInt();

							switch (tableStats.getDistinctType()) {
							case 2:
								vector.addElement(new Integer(request.readInt()));

								if (status == 0)
									break;
							case 5:
								vector.addElement(request.readString());

								if (status == 0) {
									break;
								}
							case 4:
								vector.addElement(new Double(request.readDouble()));

								if (status == 0) {
									break;
								}
							case 7:
								request.readObject(seDate);
								vector.addElement(seDate.toCalendar());
							}

							if (status != 0)
								break;
						}
						tableStats.setDistinctValueFrequencies(distinctCounts);

						tableStats.setDistinctValues(vector);

						if (status != 0) {
							throwError(i1, "", -100);
						}
					}
				}
			} else {
				throwError(i1, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();

		return tableStats;
	}

	/**
	 * Registers row ids for the named table with REGISTER_ROW_IDS and gives the idle stream type
	 * 0. The name must be 1 to 226 characters and there must be at least one id.
	 */
	void registerRowIds(String tableName, SeObjectId[] objIds) throws SeException {
		beginCall();
		
		if (tableName == null) {
			throwError(-66, "", -100);
		}
		if ((tableName.length() == 0) || (tableName.length() > 226)) {
			throwError(-66, "", -100);
		}
		if ((objIds == null) || (objIds.length < 1)) {
			throwError(-66, "", -100);
		}
		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}

		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.REGISTER_ROW_IDS);
			request.writeObjectId(this.streamId);
			request.writeName(tableName);
			request.writeInt(objIds.length);
			request.writeObjectsNoCount(objIds);

			int i0 = request.readStatus();
			if (i0 == 0) {
				this.streamType = 0;

				if (SeException.checkLevel != 0)
					throwError(i0, "", -100);
			} else {
				throwError(i0, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Selects one row id of the named table with SELECT_ROW_ID; the id must be at least 1, and the
	 * idle stream gets type 0.
	 */
	void selectRowId(String tableName, SeObjectId objId) throws SeException {
		beginCall();
		
		if (tableName == null) {
			throwError(-66, "", -100);
		}
		if ((tableName.length() == 0) || (tableName.length() > 226)) {
			throwError(-66, "", -100);
		}
		if ((objId == null) || (objId.longValue() < 1L)) {
			throwError(-66, "", -100);
		}
		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}
		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.SELECT_ROW_ID);
			request.writeObjectId(this.streamId);
			request.writeName(tableName);
			request.writeObjectId(objId);

			int i0 = request.readStatus();
			if (i0 == 0) {
				this.streamType = 0;

				if (SeException.checkLevel != 0)
					throwError(i0, "", -100);
			} else {
				throwError(i0, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Returns the coordinate reference kept for a column index; the index must lie within
	 * coordRefs, which closeStream sets to null.
	 */
	SeCoordinateReference getCoordRef2(int i0) {
		return (SeCoordinateReference) this.coordRefs.elementAt(i0);
	}

	/**
	 * Prepares a spatial function call: checks that each of the first argStackSize inputs has the
	 * Java class its descriptor type demands, strips directories from the stylesheet name, sends
	 * descriptors and values with SSA_BIND, then reads the result columns. The stream ends as type
	 * 9 in state 2, with buffer mode 1 for file input and 2 otherwise.
	 */
	void bindSpatialInputs(boolean inputFile, 
			short argStackSize, SeSSA.SeInputDesc[] inputDesc, Vector inputVector, String xslName)
			throws SeException {
		int status = SeException.checkLevel;
		beginCall();
		
		if ((argStackSize < 0) || (inputVector.size() < argStackSize)
				|| (inputDesc.length < argStackSize)) {
			throwError(-66, "", -100);
		}
		for (short i0 = 0; i0 < argStackSize; i0 = (short) (i0 + 1)) {
			if (inputDesc[i0] == null) {
				throwError(-66, "", -100);
			}
			
			// Classes are matched by name, fully qualified or simple; type 2 accepts Integer or
			// BigInteger, the other types one class each.
			String s0 = inputVector.elementAt(i0).getClass().getName();
			switch (inputDesc[i0].getType()) {
			case 1:
				if ((s0.compareTo("java.lang.Short") != 0)
						&& (s0.compareTo("Short") != 0))
					throwError(-66, "", -100);
				break;
			case 2:
				if ((s0.compareTo("java.lang.Integer") != 0)
						&& (s0.compareTo("Integer") != 0)
						&& (s0
								.compareTo("java.math.BigInteger") != 0)
						&& (s0
								.compareTo("BigInteger") != 0)) {
					throwError(-66, "", -100);
				}
				break;
			case 11:
				if ((s0.compareTo("java.lang.Long") != 0)
						&& (s0.compareTo("Long") != 0))
					throwError(-66, "", -100);
				break;
			case 3:
				if ((s0.compareTo("java.lang.Float") != 0)
						&& (s0.compareTo("Float") != 0))
					throwError(-66, "", -100);
				break;
			case 4:
				if ((s0.compareTo("java.lang.Double") != 0)
						&& (s0.compareTo("Double") != 0))
					throwError(-66, "", -100);
				break;
			case 5:
				if ((s0.compareTo("java.lang.String") != 0)
						&& (s0.compareTo("String") != 0))
					throwError(-66, "", -100);
				break;
			case 6:
	            if ((s0.compareTo("java.io.ByteArrayInputStream") != 0)
	            		&& (s0.compareTo("ByteArrayInputStream") != 0)) 
	            	throwError(-66, "", -100);
	            break;
			case 7:
				if ((s0.compareTo("java.util.Calendar") != 0)
						&& (s0.compareTo("Calendar") != 0))
					throwError(-66, "", -100);
				break;
			case 8:
				if ((s0.compareTo("com.esri.sde.sdk.client.SeShape") != 0)
						&& (s0.compareTo("SeShape") != 0))
					throwError(-66, "", -100);
			}

			if (status != 0)
				break;
		}

		// Only the part after the last backslash or slash is sent. For a/b\c.xsl the backslash at
		// index 3 is the later separator, so c.xsl remains.
		int i1 = xslName.lastIndexOf('\\');
		int i2 = xslName.lastIndexOf('/');
		if ((i1 != -1) || (i2 != -1)) {
			if (i1 > i2) {
				xslName = xslName.substring(i1 + 1);
				if (status != 0)
					xslName = xslName.substring(i2 + 1);
			} else {
				xslName = xslName.substring(i2 + 1);
			}
		}

		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}

		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.SSA_BIND);
			request.writeObjectId(this.streamId);

			// FLAG_FIRST marks file input and FLAG_SECOND inline values.
			short inputMode;
			if (inputFile) {
				inputMode = SeSSA.FLAG_FIRST;
				if (status != 0)
					inputMode = SeSSA.FLAG_SECOND;
			} else {
				inputMode = SeSSA.FLAG_SECOND;
			}
			request.writeShort(inputMode);

			request.writeShort(argStackSize);
			request.writeObjectsNoCount(inputDesc);
			for (short i3 = 0; i3 < argStackSize; i3 = (short) (i3 + 1)) {
				int shapeStatus = 0;
				// Shorts, ints, longs, floats, doubles and strings are written after the
				// descriptors in argument order; type 2 writes the int value of any Number.
				switch (inputDesc[i3].getType()) {
				case 1:
					request.writeShort(((Short) inputVector.elementAt(i3)).shortValue());

					if (status == 0)
						break;
				case 2:
					request.writeInt(((Number) inputVector.elementAt(i3)).intValue());

					if (status == 0)
						break;
				case 11:
					request.writeLong(((Long) inputVector.elementAt(i3)).longValue());

					if (status == 0)
						break;
				case 3:
					request.writeFloat(((Float) inputVector.elementAt(i3)).floatValue());

					if (status == 0)
						break;
				case 4:
					request.writeDouble(((Double) inputVector.elementAt(i3)).doubleValue());

					if (status == 0)
						break;
				case 5:
					request.writeString(((String) inputVector.elementAt(i3)));

					if (status == 0)
						break;
				case 6:
					if (status == 0)
						break;
				case 7:
					new SeDate((Calendar) inputVector.elementAt(i3));

					if (status == 0)
						break;
				// For a shape input a zero int is written and the server answers with a status
				// before the encoded shape goes out. The encoding flags add 65536 for 3D, 524288
				// for measures, 2097152 for annotation and 4194304 for CAD data, the same bits
				// setShape uses.
				case 8:
					request.writeInt(0);
					
					shapeStatus = request.readInt();
					if (shapeStatus != 0) {
						throwError(shapeStatus, "", -100);
					}
					
					SeShape shape = (SeShape) inputVector.elementAt(i3);
					int shapeFlags = 0;
					
					if (shape.is3D()) {
						shapeFlags |= 65536;
					}
					
					if (shape.isMeasured()) {
						shapeFlags |= 524288;
					}
					
					if (shape.hasAnno()) {
						shapeFlags |= 2097152;
					}
					
					if (shape.hasCad()) {
						shapeFlags |= 4194304;
					}
					
					shape.reserveData(shapeFlags);
					shape.encode(shapeFlags);

					request.writeShape(shape);
				}

				if (status != 0)
					break;
			}
			request.writeName(xslName);
			// After the stylesheet name, each shape input's coordinate reference is sent and
			// acknowledged in turn; statuses other than 0 and -12 are reported as -10.
			for (short i4 = 0; i4 < argStackSize; i4 = (short) (i4 + 1)) {
				if (inputDesc[i4].getType() == 8) {
					SeShape shape = (SeShape) inputVector.elementAt(i4);
					request.writeObject(shape.getCoordRef());

					int serverStatus = request.readStatus();
					if ((serverStatus != -12) && (serverStatus != 0)) {
						serverStatus = -10;
					}
					
					if (serverStatus != 0) {
						throwError(serverStatus, "", -100);
					}
				}
				
				if (status != 0) {
					break;
				}
			}
			
			int localStatus = request.readStatus();
			if (localStatus == 0) {
				readColumnDefsOnly(request);

				this.rowFetcher.reset();
				if (inputFile) {
					this.rowFetcher.setMode((short) 1);

					this.ssaInputFile = true;

					if (status != 0) {
						this.rowFetcher.setMode((short) 2);
						this.ssaInputFile = false;
					}
				} else {
					this.rowFetcher.setMode((short) 2);
					this.ssaInputFile = false;
				}

				short columnCount = this.row.getNumColumns();
				this.row.clearValues();
				this.row.allocate(columnCount);

				// One coordinate reference comes back for the whole result; it gets the
				// connection's release as ref id before being read, and a clone of it goes into
				// each shape column so the columns do not hold the same object.
				SeCoordinateReference coordRef = new SeCoordinateReference();

				coordRef.setRefId(this.connection.getRelease().getRelease());
				request.readObject(coordRef);

				if (this.coordRefs == null) {
					this.coordRefs = new Vector(columnCount);
				}

				coordRef.loadCoordSys();
				for (short colIdx = 0; colIdx < columnCount; colIdx = (short) (colIdx + 1)) {
					if (this.row.getColumnDef(colIdx).getType() == 8) {
						this.coordRefs.addElement(coordRef.clone());
						if (status != 0)
							this.coordRefs.add(new SeCoordinateReference());
					} else {
						this.coordRefs.add(new SeCoordinateReference());
					}
					
					if (status != 0) {
						break;
					}
				}

				this.streamType = 9;
				this.streamState = 2;
			} else {
				SeException error = new SeException(this, localStatus, "");
				throw error;
			}
		} catch (CloneNotSupportedException clnsex) {
			throwError(-1, "", -100);
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
		endCall();
	}

	/**
	 * Prepares an insert of the named columns into a table with PREPARE_INSERT. The table name
	 * must be 1 to 192 characters and no column name may be null. The reply carries the key for
	 * reserving row ids, except when the connection reports isDescAvailable, where the key is 0,
	 * then the column definitions; the stream becomes type 2 with an empty row id block.
	 */
	void addRowNames(String tableName, String[] rowNames) throws SeException {
		int status = SeException.checkLevel;
		
		beginCall();
		
		if ((rowNames == null) || (tableName == null)) {
			throwError(-66, "", -100);
		}
		
		if ((tableName.length() == 0) || (rowNames.length < 1) || (192 < tableName.length())) {
			throwError(-66, "", -100);
		}
		
		int i0 = 0;
		while (i0 < rowNames.length) {
			if (rowNames[i0] == null)
				throwError(-66, "", -100);
			i0++;
			if (status != 0) {
				break;
			}
		}

		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}

		try {
			SeRequest request1 = this.connection.getRequest();
			request1.begin(request1.PREPARE_INSERT);
			request1.writeObjectId(this.streamId);
			request1.writeString(tableName);
			request1.writeShort((short) rowNames.length);

			int i1 = 0;
			while (i1 < rowNames.length) {
				request1.writeString(rowNames[i1]);

				i1++;

				if (status != 0) {
					break;
				}
			}

			int i2 = request1.readStatus();

			if (i2 == 0) {
				if (this.connection.isDescAvailable()) {
					this.currentRowIdKey = new SeObjectId(0L);
					if (status != 0) {
						this.currentRowIdKey = new SeObjectId(request1.readInt());
					}
				} else {
					this.currentRowIdKey = new SeObjectId(request1.readInt());
				}

				readColumnDefinitions(request1, 2);
				this.rowIdsRemaining = 0;
				this.nextRowId = new SeObjectId(0L);
				if (status != 0) {
					throwError(i2, "", 2);
				}
				
			} else {
				SeException error = new SeException(this, i2, "");
				endCall();
				throw error;
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
		
		endCall();
	}

	/**
	 * Reports the last id assigned by an insert stream: it must be type 2 in state 2 or 3, have a
	 * nonzero row id key, have a column whose row id type is 1, and have drawn ids already.
	 * assignRowId advances nextRowId after each use, so after ids 100 to 109 nextRowId is 110 and
	 * 109 is returned.
	 */
	SeObjectId getLastRowId()
			throws SeException {
		int status = SeException.checkLevel;
		
		beginCall();
		
		if ((2 != this.streamState) && (3 != this.streamState)) {
			throwError(-113, "", -100);
		}
		
		if (2 != this.streamType) {
			throwError(-128, "", -100);
		}
		
		if (0L == this.currentRowIdKey.longValue()) {
			throwError(-220, "", -100);
		}

		int i0 = 0;
		while (i0 < this.row.getNumColumns()) {
			if (1 == this.row.getColumnDef(i0).getRowIdType()) {
				break;
			}
			i0++;
			
			if (status != 0) {
				break;
			}
		}

		if (i0 == this.row.getNumColumns()) {
			throwError(-169, "", -100);
		}

		if (0L == this.nextRowId.longValue()) {
			throwError(-113, "", -100);
		}

		endCall();
		
		return new SeObjectId(this.nextRowId.longValue() - 1L);
	}

	/**
	 * Returns all column definitions of a prepared stream; unlike getColumnDefinition it takes no
	 * lock.
	 */
	SeColumnDefinition[] getColumnDefinitions()
			throws SeException {
		if ((this.streamState == 1) || (this.streamState == 0)) {
			throwError(-113, "", -100);
		}
		if (this.streamType == 6) {
			throwError(-112, "", -100);
		}
		if (this.row == null) {
			throwError(-107, "", -100);
		}
		if (this.row.getNumColumns() > 0) {
			return this.row.getColumns();
		}

		throwError(-112, "", -100);
		
		return (SeColumnDefinition[]) null;
	}

	/**
	 * Sends a SQL statement with PREPARE_SQL from an idle stream; the reply lists any result
	 * columns. The stream becomes type 7 in state 2, so execute sends EXECUTE_SQL. An empty
	 * statement raises -42.
	 */
	void prepareSql(String statement) throws SeException {
		beginCall();
		
		if (statement.length() == 0) {
			throwError(-42, "", -100);
		}
		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}
		
		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.PREPARE_SQL);
			request.writeObjectId(this.streamId);
			request.writeString(statement);

			int i0 = request.readStatus();
			if (i0 == 0) {
				readColumnDefsOnly(request);

				if (SeException.checkLevel != 0)
					throwError(i0, "", -100);
			} else {
				throwError(i0, "", -100);
			}

			this.streamType = 7;
			this.streamState = 2;
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Prepares a query of the given columns. Servers below release 90000 get the column count, the
	 * names and the SQL construct; newer ones get an SeQueryInfo carrying the stream's parameters.
	 * readRowValues reads the reply and the stream becomes type 4 in state 2.
	 */
	void queryColumns(String[] columnNames, SeSqlConstruct sqlConstruct)
			throws SeException {
		int status = SeException.checkLevel;
		beginCall();
		
		if (columnNames.length <= 0) {
			throwError(-66, "", -100);
		}
		
		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}
		
		try {
			SeRequest request = this.connection.getRequest();

			request.begin(request.QUERY);
			request.writeObjectId(this.streamId);
			
			boolean oldRelease = this.connection.getRelease().getRelease() < 90000;
			if (oldRelease) {
				request.writeShort((short) columnNames.length);
				for (int i0 = 0; i0 < columnNames.length; i0++) {
					request.writeString(columnNames[i0]);

					if (status != 0) {
						break;
					}
				}
				
				request.writeObject(sqlConstruct);
			}
			if (!oldRelease || (status != 0)) {
				SeQueryInfo queryInfo = new SeQueryInfo();

				queryInfo.setColumns(columnNames);
				queryInfo.setConstruct(sqlConstruct);
				queryInfo.parameterInfo = this.parameterInfo;

				request.writeObject(queryInfo);
			}
			
			int i1 = request.readStatus();
			if (i1 == 0) {
				readRowValues(request);
				
				if (status != 0)
					throwError(i1, "", -100);
			} else {
				if (i1 == -51) {
					SeException error = new SeException(this, i1, "");
					throw error;
				}

				throwError(i1, "", -100);
			}

			this.streamType = 4;
			this.streamState = 2;
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Like queryColumns but sent with QUERY_TABLE and a table name of 1 to 256 characters; 1 to
	 * 256 columns and a non-null construct are required, and null names raise -65. Column
	 * definitions and shape coordinate references are read here, and the stream becomes type 5 in
	 * state 2.
	 */
	void queryColumnsForTable(String tableName, String[] columnNames, 
			SeSqlConstruct sqlConstruct)
			throws SeException {
		int status = SeException.checkLevel;
		
		beginCall();
		
		if (null == tableName) {
			throwError(-65, "", -100);
		}
		if (null == columnNames) {
			throwError(-65, "", -100);
		}
		if ((tableName.length() > 256) || (tableName.length() == 0)) {
			throwError(-66, "", -100);
		}
		if ((columnNames.length <= 0) || (columnNames.length > 256)) {
			throwError(-66, "", -100);
		}
		if (sqlConstruct == null) {
			throwError(-66, "", -100);
		}
		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}

		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.QUERY_TABLE);
			request.writeObjectId(this.streamId);
			request.writeString(tableName);

			boolean oldRelease = this.connection.getRelease().getRelease() < 90000;
			if (oldRelease) {
				request.writeShort((short) columnNames.length);
				for (int i0 = 0; i0 < columnNames.length; i0++) {
					request.writeString(columnNames[i0]);

					if (status != 0) {
						break;
					}
				}

				request.writeObject(sqlConstruct);
			}
			if (!oldRelease || (status != 0)) {
				SeQueryInfo queryInfo = new SeQueryInfo();
				queryInfo.setColumns(columnNames);
				queryInfo.setConstruct(sqlConstruct);
				queryInfo.parameterInfo = this.parameterInfo;

				request.writeObject(queryInfo);
			}
			
			int serverStatus = request.readStatus();
			if (serverStatus == 0) {
				this.rowFetcher.reset();
				this.rowFetcher.setMode((short) 1);

				Vector v = request.readObjects(this.connection, columnDefClass == null ? columnDefClass = loadClass("com.esri.sde.sdk.client.SeColumnDefinition")
								: columnDefClass);

				this.row.setColumnDefs(v);

				int columnCount = v.size();
				this.row.allocate(columnCount);

				if (this.row.hasColumns())
					this.row.clearValues();
				
				if (this.coordRefs == null) {
					this.coordRefs = new Vector(columnCount);
				}
				
				for (int i1 = 0; i1 < columnCount; i1++) {
					SeCoordinateReference coordRef = new SeCoordinateReference();

					if (this.row.getColumnDef((short) i1).getType() == 8) {
						this.row.setShapeTypes(i1, request.readInt());
						request.readObject(coordRef);
						coordRef.loadCoordSys();

						this.coordRefs.add(i1, coordRef);

						if (status != 0)
							this.coordRefs.add(i1, coordRef);
					}
					else {
						this.coordRefs.add(i1, coordRef);
					}
				}
			}
			else {
				throwError(serverStatus, "", -100);
			}

			this.streamType = 5;
			this.streamState = 2;
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Prepares a query described by an SeQueryInfo, which needs tables and at least one column.
	 * Below release 81000 it delegates to queryColumnsForTable when a log file name is set and to
	 * queryColumns otherwise; later releases send QUERY_WITH_INFO and set type 5 with a log file
	 * name or 4 without, in state 2.
	 */
	void readQueryInfo(SeQueryInfo queryInfo) throws SeException {
		int status = SeException.checkLevel;
		
		beginCall();
			
		if (queryInfo == null) {
			throwError(-66, "", -100);
		}
		
		SeSqlConstruct sqlConstruct = queryInfo.getConstruct();
		if ((sqlConstruct == null) || (sqlConstruct.getTables() == null)) {
			throwError(-66, "", -100);
		}
		
		if (queryInfo.numColumns() <= 0) {
			throwError(-66, "", -100);
		}
		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}
		
		try {
			if (this.connection.getRelease().getRelease() < 81000) {
				String s0 = queryInfo.getLogfile();
				if ((s0 != null) && (s0.length() > 0)) {
					queryColumnsForTable(s0, queryInfo
							.getColumns(), queryInfo
							.getConstruct());
					if (status == 0) {
						endCall();
						return;
					}
				}

				queryColumns(queryInfo.getColumns(), queryInfo
						.getConstruct());

				if (status == 0) {
					endCall();
					return;
				}
			}

			SeRequest request = this.connection.getRequest();

			request.begin(request.QUERY_WITH_INFO);
			request.writeObjectId(this.streamId);
			queryInfo.parameterInfo = this.parameterInfo;
			request.writeObject(queryInfo);

			int i0 = request.readStatus();
			if (i0 == 0) {
				readRowValues(request);

				String s1 = queryInfo.getLogfile();
				if ((s1 != null) && (s1.length() > 0)) {
					this.streamType = 5;
					if (status != 0)
						this.streamType = 4;
				} else {
					this.streamType = 4;
				}

				this.streamState = 2;

				if (status != 0)
					throwError(i0, "", -100);
			} else {
				throwError(i0, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Empties the row buffer without contacting the server.
	 */
	void releaseBuffers() {
		this.rowFetcher.reset();
	}

	/**
	 * Removes ids of a table with REMOVE_ROW_IDS; the name must be 1 to 226 characters and there
	 * must be at least one id, each at least 1.
	 */
	void removeRowIds(String tableName, SeObjectId[] objIds)
			throws SeException {
		beginCall();
		
		if (tableName == null) {
			throwError(-66, "", -100);
		}
		
		if ((tableName.length() == 0) || (tableName.length() > 226)) {
			throwError(-66, "", -100);
		}
		
		if ((objIds == null) || (objIds.length < 1)) {
			throwError(-66, "", -100);
		}
		
		for (int i0 = 0; i0 < objIds.length; i0++) {
			if (objIds[i0].longValue() < 1L) {
				throwError(-66, "", -100);
			}
			
			if (SeException.checkLevel != 0) {
				break;
			}
		}

		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}

		try {
			SeRequest request1 = this.connection.getRequest();
			request1.begin(request1.REMOVE_ROW_IDS);
			request1.writeObjectId(this.streamId);
			request1.writeName(tableName);
			request1.writeInt(objIds.length);
			request1.writeObjectsNoCount(objIds);
			int i2 = request1.readStatus();
			if (i2 != 0)
				throwError(i2, "", -100);
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Sets the server cache size and rewind flag with SET_CACHE. Negative sizes raise -66 and
	 * executed streams (states 3 to 5) raise -52; a stream in state 0 or 1 still typed 7 raises
	 * -128. The rewind value actually sent is kept in rowsExhausted.
	 */
	void setAutoCommit(int cacheSize, boolean rewind) throws SeException {
		int status = SeException.checkLevel;

		beginCall();

		if (cacheSize < 0) {
			throwError(-66, "", -100);
		}
		
		if ((this.streamState == 3) 
				|| (this.streamState == 4)
				|| (this.streamState == 5)) {
			throwError(-52, "", -100);
		} 
		
		if (this.streamState == 2) {
			// a writing stream cannot rewind
			if (((2 == this.streamType) || (8 == this.streamType)
					|| (11 == this.streamType) || (10 == this.streamType))
					&& rewind) {
				rewind = false;
			}
		} else if (this.streamType == 7) {
			throwError(-128, "", -100);
		}

		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.SET_CACHE);
			request.writeObjectId(this.streamId);
			request.writeInt(cacheSize);

			if (rewind) {
				request.writeInt(1);
				if (status != 0)
					request.writeInt(0);
			} else {
				request.writeInt(0);
			}

			int i0 = request.readStatus();
			if (i0 == 0) {
				this.rowsExhausted = rewind;

				if (status != 0)
					throwError(i0, "", -100);
			} else {
				throwError(i0, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Returns the row object this stream reuses for every read and write; its contents change with
	 * the next fetch or prepare.
	 */
	SeRow getRow() {
		return this.row;
	}

	/**
	 * Prepares an update of the named columns of the row identified by objId with
	 * PREPARE_UPDATE_BY_ID. The table name must be 1 to 193 characters, column names must be
	 * non-empty and the id at least 1. The stream becomes type 8, and the returned row is filled
	 * with setValue before execute.
	 */
	SeRow queryRowsByKey(SeObjectId objId, String tableName, String[] columnNames)
			throws SeException {
		int status = SeException.checkLevel;
		beginCall();
		
		if ((objId == null) || (tableName == null) || (columnNames == null)) {
			throwError(-65, "", -100);
		}
		
		int i0 = tableName.length();
		
		if ((i0 == 0) || (columnNames.length < 1) || (193 < i0)) {
			throwError(-66, "", -100);
		}
		
		for (int i1 = 0; i1 < columnNames.length; i1++) {
			if (columnNames[i1] == null) {
				throwError(-65, "", -100);
			}
			
			if (columnNames[i1].length() < 1) {
				throwError(-66, "", -100);
			}
			
			if (status != 0) {
				break;
			}
		}

		if (objId.longValue() < 1L) {
			throwError(-66, "", -100);
		}
		
		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}

		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.PREPARE_UPDATE_BY_ID);
			request.writeObjectId(this.streamId);
			request.writeName(tableName);
			request.writeObjectId(objId);
			
			request.writeShort((short) columnNames.length);
			for (int i2 = 0; i2 < columnNames.length; i2++) {
				request.writeString(columnNames[i2]);

				if (status != 0) {
					break;
				}
			}
			
			int serverStatus = request.readStatus();
			if (serverStatus == 0) {
				readColumnDefinitions(request, 8);
				
				if (status != 0)
					throwError(serverStatus, "", -100);
			} else {
				throwError(serverStatus, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
		
		return this.row;
	}

	/**
	 * Sends option bits with SET_FLAGS on an idle stream (state 1). Only the low nine bits may be
	 * used, and at least one must be set. 0x1 and 0x8 exclude each other, as do 0x4 and 0x10, and
	 * 0x40 cannot join 0x1 or 0x8; 0x1 with 0x20 needs 0x40 or 0x80, 0x8 with 0x80 needs 0x20 or
	 * 0x40, and 0x100 needs 0x1 or 0x8. Flags 0x21 fail with -241; 0xA1 pass.
	 */
	void sendRowOperationByFlag(int flags) throws SeException {
		beginCall();
		if (this.streamState != 1) {
			throwError(-113, "", -100);
		}
		
		int invalidBits = 0xFFFFFE00;
		if ((flags & invalidBits) != 0) {
			throwError(-66, "", -100);
		}
		
		if (0 == (flags & ~invalidBits)) {
			throwError(-66, "", -100);
		}
		
		if (((flags & 0x1) != 0) && ((flags & 0x8) != 0)) {
			throwError(-241, "", -100);
		}
		
		if (((flags & 0x4) != 0) && ((flags & 0x10) != 0)) {
			throwError(-241, "", -100);
		}
		
		if ((((flags & 0x1) != 0) || ((flags & 0x8) != 0)) 
				&& ((flags & 0x40) != 0)) {
			throwError(-241, "", -100);
		}
		
		if ((flags & 0x1) != 0) 
			if (((flags & 0x20) != 0) 
					&& ((flags & 0x40) == 0)
					&& ((flags & 0x80) == 0)) {
				throwError(-241, "", -100);
			}

		if ((flags & 0x8) != 0) 
			if (((flags & 0x80) != 0) 
					&& ((flags & 0x20) == 0)
					&& ((flags & 0x40) == 0)) {
				throwError(-241, "", -100);
			}

		if ((flags & 0x100) != 0) {
			if (((flags & 0x1) != 0) || ((flags & 0x8) != 0)) {
				if (SeException.checkLevel != 0)
					throwError(-66, "", -100);
			}
			else {
				throwError(-66, "", -100);
			}
		}
		try {
			// The lock is taken before validation, so the checks above run locked.
			SeRequest request1 = this.connection.getRequest();
			request1.begin(request1.SET_FLAGS);
			request1.writeObjectId(this.streamId);
			request1.writeInt(flags);

			int i0 = request1.readInt();
			
			if (i0 != 0) {
				throwError(i0, "", -100);
			}
			
			endCall();
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
	}

	/**
	 * Writes the parameter part of an execute request. A nonzero parameter count is allowed only
	 * for types 11, 8, 12, 4 and 5. On release 90000 or later a write or version stream (11, 8,
	 * 12) still in state 2, that is on its first run, also sends the full parameter description;
	 * values follow whenever the count is positive.
	 */
	void writeRowState(SeRequest request)
			throws IOException, SeException {
		if ((this.parameterInfo.count != 0) && (this.streamType != 11)
				&& (this.streamType != 8) && (this.streamType != 12)
				&& (this.streamType != 4)
				&& (this.streamType != 5))
			throwError(-128, "", -100);
		
		if ((this.connection.getRelease().getRelease() >= 90000)
				&& (this.streamState == 2)
				&& ((this.streamType == 11)
				|| (this.streamType == 8) 
				|| (this.streamType == 12))
			) {
			request.writeObject(this.parameterInfo);
		}

		if (this.parameterInfo.count > 0)
			this.parameterInfo.write(request);
	}

	/**
	 * Replaces the stream's parameters on release 90000 or later, in states 1, 2, 3 or 5 and for
	 * types 4, 5, 11, 12 or 6 only. No request is sent; the parameters go out with the next query
	 * or execute.
	 */
	void setParameterInfo(SeParameterInfo parameterInfo) throws SeException {
		beginCall();

		if (this.connection.getRelease().getRelease() < 90000) {
			throwError(-88, "", -100);
		}
		if ((this.streamState != 2) && (this.streamState != 1)
				&& (this.streamState != 3)
				&& (this.streamState != 5)
				) {
			throwError(-113, "", -100);
		}
		if ((this.streamType != 4) && (this.streamType != 5)
				&& (this.streamType != 11)
				&& (this.streamType != 12)
				&& (this.streamType != 6)) {
			throwError(-128, "", -100);
		}

		this.parameterInfo = parameterInfo;
		endCall();
	}

	/**
	 * Sends search filters with SET_FILTERS. Filter types 1 to 3 are accepted; method codes 0 to
	 * 13 and 15 always, 16 only with a filter object and while isDescAvailable is false, any other
	 * raises -30. Shape filters have their shape verified first. When isFirst is set, the row
	 * records the filter count as its spatial filter count, otherwise 0.
	 */
	void setFilters(short filterType, boolean isFirst, SeFilter[] filters)
			throws SeException {
		int status = SeException.checkLevel;
		beginCall();
		
		if (filters == null) {
			throwError(-65, "", -100);
		}
		if (filters.length <= 0) {
			throwError(-66, "", -100);
		}
		if ((filterType != 1) && (filterType != 2) && (filterType != 3)) {
			throwError(-66, "", -100);
		}
		
		String firstFilterColumnName = null;
		String firstFilterTableName = null;
		for (int i0 = 0; i0 < filters.length; i0++) {
			if (((filters[i0].columnName == "") && (filters[i0].tableName != ""))
					|| ((filters[i0].columnName != "") && (filters[i0].tableName == ""))) {
				throwError(-66, "", -100);
			}
			
			if (firstFilterColumnName == null) {
				firstFilterColumnName = filters[i0].columnName;
				firstFilterTableName = filters[i0].tableName;
			}
			
			switch (filters[i0].method) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 15:
				if (status == 0)
					break;
			case 16:
				if (this.connection.isDescAvailable()) {
					throwError(-88, "", -100);
				}
				
				if (filters[i0].filterObject == null) {
					throwError(-65, "", -100);
				}
				break;
			case 14:
			default:
				throwError(-30, "", -100);
			}
			
			if (filters[i0].getClass() == (shapeFilterClass == null ? shapeFilterClass = loadClass("com.esri.sde.sdk.client.SeShapeFilter")
							: shapeFilterClass)) {
				((SeShapeFilter) filters[i0]).getFilterShape().verifyShape();
			}
			
			if (status != 0) {
				break;
			}
		}

		// Idle streams may always set filters and prepared ones only as queries (types 4, 5);
		// executed or fetching streams raise -52, any other state -113.
		try {
			if ((this.streamState != 1) && (this.streamState != 0)) {
				if (this.streamState == 2) {
					if ((this.streamType != 4) && (this.streamType != 5)) {
						throwError(-128, "", -100);
					}
				} else if ((this.streamState == 3) || (this.streamState == 4)) {
					throwError(-52, "", -100);

					if (status != 0) {
						throwError(-113, "", -100);
					}
				} else {
					throwError(-113, "", -100);
				}
			}
			
			SeRequest request1 = this.connection.getRequest();

			request1.begin(request1.SET_FILTERS);
			request1.writeObjectId(this.streamId);
			request1.writeShort(filterType);
			
			if (isFirst) {
				request1.writeInt(1);
				if (status != 0)
					request1.writeInt(0);
			} else {
				request1.writeInt(0);
			}

			request1.writeFilters(filters);

			int i2 = request1.readStatus();
			if (i2 == 0) {
				if ((filters.length > 0) && (isFirst)) {
					this.row.setSpatialFilterCount((short) filters.length);
					if (status != 0)
						this.row.setSpatialFilterCount((short) 0);
				} else {
					this.row.setSpatialFilterCount((short) 0);
				}

				if (status != 0)
					throwError(i2, "", -100);
			} else {
				throwError(i2, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Runs a named spatial routine with SSA_EXECUTE on a prepared stream (state 2). The routine
	 * name loses any directory part as in bindSpatialInputs, and null inputs are sent as an empty
	 * name.
	 */
	void executeQuery(String routineName, String inputs)
			throws SeException {
		int status = SeException.checkLevel;
		beginCall();
		
		int i0 = routineName.lastIndexOf('\\');
		int i1 = routineName.lastIndexOf('/');
		if ((i0 != -1) || (i1 != -1)) {
			if (i0 > i1) {
				routineName = routineName.substring(i0 + 1);
				if (status != 0)
					routineName = routineName.substring(i1 + 1);
			} else {
				routineName = routineName.substring(i1 + 1);
			}
		}
		if ((this.streamState != 2) || (this.streamState == 9)) {
			throwError(-52, "", -100);
		}
		try {
			SeRequest request1 = this.connection.getRequest();
			request1.begin(request1.SSA_EXECUTE);
			request1.writeObjectId(this.streamId);
			request1.writeName(routineName);

			String inputText;
			if (inputs == null) {
				inputText = "";
				if (status != 0)
					inputText = inputs;
			} else {
				inputText = inputs;
			}

			request1.writeName(inputText);

			int i2 = request1.readStatus();
			if (i2 != 0)
				throwError(i2, "", -100);
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Adds ids to a table with ADD_ROW_IDS_FLAGGED: the count, each id, then the flag as short 1
	 * or 0. Needs an idle stream, a name of 1 to 226 characters and ids of at least 1; null
	 * arguments raise -65.
	 */
	void addRowIdsFlagged(String tableName, SeObjectId[] objectIds, boolean flag)
			throws SeException {
		int status = SeException.checkLevel;
		beginCall();
		
		if ((tableName == null) || (objectIds == null)) {
			throwError(-65, "", -100);
		}
		
		if ((tableName.length() == 0) || (tableName.length() > 226)) {
			throwError(-66, "", -100);
		}
		
		if (objectIds.length < 1) {
			throwError(-66, "", -100);
		}
		
		for (int i0 = 0; i0 < objectIds.length; i0++) {
			if (objectIds[i0].longValue() < 1L) {
				throwError(-66, "", -100);
			}
			
			if (status != 0) {
				break;
			}
		}

		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}
		
		try {
			SeRequest request1 = this.connection.getRequest();
			request1.begin(request1.ADD_ROW_IDS_FLAGGED);
			request1.writeObjectId(this.streamId);
			request1.writeString(tableName);
			request1.writeInt(objectIds.length);

			for (int i1 = 0; i1 < objectIds.length; i1++) {
				request1.writeObjectId(objectIds[i1]);

				if (status != 0) {
					break;
				}
			}

			if (flag) {
				request1.writeShort((short) 1);

				if (status != 0)
					request1.writeShort((short) 0);
			}
			else {
				request1.writeShort((short) 0);
			}

			int i2 = request1.readStatus();
			if (i2 != 0)
				throwError(i2, "", -100);
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Counterpart of addRowIdsFlagged sent with REMOVE_ROW_IDS_FLAGGED, with the same checks and
	 * layout.
	 */
	void removeRowIdsFlagged(String tableName, SeObjectId[] objectIds, boolean flag)
			throws SeException {
		int status = SeException.checkLevel;
		
		beginCall();
		
		if ((tableName == null) || (objectIds == null)) {
			throwError(-65, "", -100);
		}
		
		if ((tableName.length() == 0) || (tableName.length() > 226)) {
			throwError(-66, "", -100);
		}
		if (objectIds.length < 1) {
			throwError(-66, "", -100);
		}
		
		for (int i0 = 0; i0 < objectIds.length; i0++) {
			if (objectIds[i0].longValue() < 1L) {
				throwError(-66, "", -100);
			}
			
			if (status != 0) {
				break;
			}	
		}

		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}
		
		try {
			SeRequest request1 = this.connection.getRequest();
			request1.begin(request1.REMOVE_ROW_IDS_FLAGGED);
			request1.writeObjectId(this.streamId);
			request1.writeString(tableName);
			request1.writeInt(objectIds.length);

			for (int i1 = 0; i1 < objectIds.length; i1++) {
				request1.writeObjectId(objectIds[i1]);

				if (status != 0) {
					break;
				}
			}

			if (flag) {
				request1.writeShort((short) 1);

				if (status != 0)
					request1.writeShort((short) 0);
			} else {
				request1.writeShort((short) 0);
			}

			int i2 = request1.readStatus();
			if (i2 != 0)
				throwError(i2, "", -100);
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Sends a relation between two row ids with SET_RELATION on an idle stream. The first id may
	 * be negative only as -2, and distanceType must be 0 to 6. For any type but 0 the second id
	 * must be non-negative and differ from the first; for type 0 the second id is ignored and -1
	 * is sent in its place.
	 */
	void setRowIdRelation(SeObjectId firstRowId, SeObjectId secondRowId, int distanceType)
			throws SeException {
		beginCall();
		
		if ((firstRowId.longValue() < 0L) && (-2L != firstRowId.longValue())) {
			throwError(-181, "", -100);
		}
		switch (distanceType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			if (SeException.checkLevel != 0)
				throwError(-66, "", -100);
			break;
		default:
			throwError(-66, "", -100);
		}

		if (0 != distanceType) {
			if (secondRowId.longValue() < 0L) {
				throwError(-181, "", -100);
			}
			if (firstRowId.longValue() == secondRowId.longValue()) {
				throwError(-185, "", -100);
			}
		}
		
		switch (this.streamState) {
		case 2:
		case 3:
		case 4:
		case 5:
			throwError(-52, "", -100);
		}
		
		try {
			SeRequest request = this.connection.getRequest();

			request.begin(request.SET_RELATION);
			request.writeObjectId(this.streamId);
			request.writeObjectId(firstRowId);

			if (0 == distanceType) {
				secondRowId = new SeObjectId(-1L);
			}

			request.writeObjectId(secondRowId);
			request.writeInt(distanceType);

			int i0 = request.readStatus();
			if (i0 != 0)
				throwError(i0, "", -100);
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Switches client buffering of a prepared write stream (types 2, 9, 10, 11 in state 2). A
	 * request goes out only when the setting changes, and the local flag, type and buffer mode
	 * change only after a zero status.
	 */
	void setTransactional(boolean transactional) throws SeException {
		int status = SeException.checkLevel;

		beginCall();
		try {
			if (this.streamState != 2) {
				throwError(-113, "", -100);
			}

			if ((this.streamType != 2) && (this.streamType != 10)
					&& (this.streamType != 11)
					&& (this.streamType != 9)) {
				throwError(-128, "", -100);
			}
			
			if (transactional != this.transactional) {
				SeRequest request1 = this.connection.getRequest();
				request1.begin(request1.SET_TRANSACTIONAL);
				request1.writeObjectId(this.streamId);

				int i0;
				
				if (transactional) {
					i0 = 1;
					if (status != 0)
						i0 = 0;
				} else {
					i0 = 0;
				}
				request1.writeInt(i0);

				int i1 = request1.readStatus();
				if (i1 == 0) {
					this.transactional = transactional;
					// A named update holds its rows in the buffer (type 10) until they are flushed.
					if ((this.streamType == 11) || (this.streamType == 10)) {
						this.streamType = transactional ? 10 : 11;
						this.rowFetcher.setMode((short) (transactional ? 2 : 1));
					}

					if (status != 0)
						throwError(i1, "", -100);
				} else {
					throwError(i1, "", -100);
				}
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Sends a table name with SET_READ_ONLY_NAME; a null or empty name raises -65, and no state
	 * check is made.
	 */
	void setReadOnlyName(String tableName) throws SeException {
		beginCall();
		
		if ((tableName == null) || (tableName.length() == 0)) {
			throwError(-65, "", -100);
		}
		
		try {
			SeRequest request = this.connection.getRequest();

			request.begin(request.SET_READ_ONLY_NAME);
			request.writeObjectId(this.streamId);
			request.writeString(tableName);

			int i0 = request.readStatus();
			if (i0 != 0)
				throwError(i0, "", -100);
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Prepares an update of named columns through a named query with PREPARE_UPDATE. An executed
	 * stream is first closed without returning to the pool, which puts it in state 0 so preparing
	 * can go on. A null parameter string is sent as empty; readColumnDefinitions reads the reply
	 * and makes the stream type 11.
	 */
	void bindNamedColumns(String queryName, String[] columnNames, String parameterStr)
			throws SeException {
		int status = SeException.checkLevel;
		beginCall();
		
		if ((queryName == null) || (columnNames == null)) {
			throwError(-65, "", -100);
		}
		
		int i0 = queryName.length();
		if ((i0 == 0) || (columnNames.length < 1) || (193 < i0)) {
			throwError(-66, "", -100);
		}
		
		for (int i1 = 0; i1 < columnNames.length; i1++) {
			if (columnNames[i1] == null) {
				throwError(-65, "", -100);
			}
			
			if (columnNames[i1].length() < 1) {
				throwError(-66, "", -100);
			}
			
			if (status != 0) {
				break;
			}
		}

		if (this.streamState == 3) {
			closeStream(false);
		}
		
		if ((this.streamState != 1) && (this.streamState != 0)) {
			throwError(-52, "", -100);
		}
		
		try {
			SeRequest request1 = this.connection.getRequest();

			request1.begin(request1.PREPARE_UPDATE);
			request1.writeObjectId(this.streamId);
			request1.writeString(queryName);
			request1.writeShort((short) columnNames.length);

			for (int i2 = 0; i2 < columnNames.length; i2++) {
				request1.writeString(columnNames[i2]);

				if (status != 0) {
					break;
				}
			}

			if (parameterStr == null) {
				request1.writeString("");
				if (status != 0)
					request1.writeString(parameterStr);
			} else {
				request1.writeString(parameterStr);
			}

			int i3 = request1.readStatus();
			if (i3 == 0) {
				readColumnDefinitions(request1, 11);

				if (status != 0)
					throwError(i3, "", -100);
			} else {
				throwError(i3, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	SeObjectId getStreamId() {
		return this.streamId;
	}

	SeConnection getConnection() {
		return this.connection;
	}

	int getLifecycle() {
		return this.lifecycle;
	}

	void setLifecycle(int state) {
		this.lifecycle = state;
	}

	int getStreamType() {
		return this.streamType;
	}

	int getStreamState() {
		return this.streamState;
	}

	SeStreamCallback getTileCacheLayer() {
		return this.tileCacheLayer;
	}

	void setTileCacheLayer(SeStreamCallback tileCacheLayer) {
		this.tileCacheLayer = tileCacheLayer;
	}

	/**
	 * Toggles read-only mode with SET_READ_ONLY and takes no lock itself. States 0 and 5 raise
	 * -113 and the types listed below raise -128, which leaves types such as 1, 4 and 6.
	 */
	void setReadOnly(boolean readOnly) throws SeException {
		int status = SeException.checkLevel;
		
		if ((this.streamState == 0) || (this.streamState == 5)) {
			throwError(-113, "SE_FUNCTION_SEQUENCE_ERROR", -100);
		} else {
			if ((this.streamType == 2)
					|| (this.streamType == 10)
					|| (this.streamType == 11)
					|| (this.streamType == 0)
					|| (this.streamType == 12)
					|| (this.streamType == 8)
					|| (this.streamType == 3)
					|| (this.streamType == 5)
					|| (this.streamType == 7)
					|| (this.streamType == 9)) {
				throwError(-128, "SE_INVALID_STREAM_TYPE", -100);
			}

		}

		if (readOnly != this.readOnly) {
			try {
				SeRequest request = this.connection.getRequest();
				request.begin(request.SET_READ_ONLY);
				request.writeObjectId(this.streamId);

				if (readOnly) {
					request.writeInt(1);
					if (status != 0)
						request.writeInt(0);
				}
				else {
					request.writeInt(0);
				}
				
				int i0 = request.readStatus();
				
				if (i0 != 0) {
					throwError(i0, "", -100);
				}
				
				this.readOnly = readOnly;
			} catch (IOException ioex) {
				throwError(-10, ioex.getMessage(), -100);
			}
		}
	}

	boolean isReadOnly() {
		return this.readOnly;
	}

	/**
	 * Stores one column value into the row of a prepared insert or update stream (types 2, 8, 10,
	 * 11 in state 2 or 3). The given type must equal the column's (-114), row id columns are
	 * refused (-170) since assignRowId fills them, and null marks the column null with indicator
	 * 1. A stored value sets indicator 2, which sendRowOperation resets to 1 after sending.
	 */
	void setValue(int columnIndex, int columnType, Object value) throws SeException {
		int status = SeException.checkLevel;
		
		beginCall();
		
		if ((this.streamState != 2) && (this.streamState != 3)) {
			throwError(-113, "", -100);
		}
		
		if ((this.streamType != 2) 
				&& (this.streamType != 11)
				&& (this.streamType != 10)
				&& (this.streamType != 8)) {
			throwError(-128, "", -100);
		}
		
		if ((columnIndex < 0) || (columnIndex >= this.row.getNumColumns())) {
			throwError(-66, "", -100);
		}
		
		int columnDefType = this.row.getColumnDef(columnIndex).getType();

		if (columnType != columnDefType) {
			throwError(-114, "", -100);
		}
		
		if (this.row.getColumnDef(columnIndex).getRowIdType() == 1) {
			throwError(-170, "", -100);
		}
		
		if (value == null) {
			this.row.setIndicator((short) columnIndex, 1);
			this.row.addNull(columnIndex);

			if ((this.row.getColumnDef(columnIndex).getType() != 6)
					&& (this.row.getColumnDef(columnIndex).getType() != 13)
					&& (this.row.getColumnDef(columnIndex).getType() == 15)) {
			}
 		}
		else {
			try {
				// With SeException.checkLevel at zero each case breaks after storing its value.
				switch (columnDefType) {
				case 1:
					this.row.addShort(columnIndex, (Short) value);

					if (status == 0)
						break;
				case 2:
					this.row.addInteger(columnIndex, (Integer) value);

					if (status == 0)
						break;
				case 11:
					this.row.addLong(columnIndex, (Long) value);

					if (status == 0)
						break;
				case 3:
					this.row.addFloat(columnIndex, (Float) value);

					if (status == 0)
						break;
				case 4:
					this.row.addDouble(columnIndex, (Double) value);

					if (status == 0)
						break;
				// Strings longer than the column's size raise -41.
				case 5:
					if (((String) value).length() > this.row.getColumnDef(columnIndex).getSize()) {
						throwError(-41, "", -100);
						if (status == 0)
							break;
					}
					this.row.addString(columnIndex, (String) value);
					if (status == 0)
						break;
				case 14:
					if (((String) value).length() > this.row.getColumnDef(columnIndex).getSize()) {
						throwError(-41, "", -100);
						if (status == 0)
							break;
					}
					this.row.addString(columnIndex, (String) value);
					if (status == 0)
						break;
				case 7:
					this.row.addTime(columnIndex, (Calendar) value);
					if (status == 0)
						break;
				case 8:
					setShape(columnIndex, (SeShape) value);

					if (status == 0)
						break;
				case 9:
					setRasterAttr(columnIndex, (SeRasterAttr) value);

					if (status == 0)
						break;
				// Blob types 6 and 15 must not exceed the connection's maximum blob size (-80),
				// and an empty stream is stored as null. Type 15 needs an even length and is
				// stored with each byte pair swapped: 6 bytes become 3 swapped pairs, while 5
				// bytes raise -41.
				case 6:
				case 15:
					ByteArrayInputStream inputStream = (ByteArrayInputStream) value;
					if (null == inputStream) {
						throwError(-41, "", -100);
					}
					
					int streamLength = inputStream.available();
					if (streamLength < 0) {
						throwError(-41, "", -100);
					}
					if (streamLength > this.connection.getMaxBlobSize()) {
						throwError(-80, "", -100);
					}
					if ((columnDefType == 15) && (streamLength % 2 != 0)) {
						throwError(-41, "", -100);
					}
					if (streamLength == 0) {
						this.row.setIndicator((short) columnIndex, 1);
						this.row.addNull(columnIndex);
						if (status == 0) {
							endCall();
							return;
						}
					}
					if (columnDefType == 6) {
						this.row.addBlob(columnIndex, inputStream);
					}
					if (columnDefType != 15) {
						break;
					}
					ByteArrayInputStream swappedStream = ByteSwapper.swapStreamBytes(
							inputStream, streamLength / 2);

					this.row.addBlob(columnIndex, swappedStream);

					if (status == 0)
						break;
				// Type 13 reads the whole stream into a buffer and stores a new stream over that
				// buffer, so the caller's stream is left read to its end.
				case 13:
					ByteArrayInputStream lobStream = (ByteArrayInputStream) value;
					if (null == lobStream) {
						throwError(-41, "", -100);
					}
					
					int lobLength = lobStream.available();
					if (lobLength < 0) {
						throwError(-41, "", -100);
					}
					if (lobLength > this.connection.getMaxBlobSize()) {
						throwError(-80, "", -100);
					}

					if (lobLength == 0) {
						this.row.setIndicator((short) columnIndex, 1);
						this.row.addNull(columnIndex);
						if (status == 0) {
							endCall();
							return;
						}
					}
					
					byte[] buffer = new byte[lobLength];
					lobStream.read(buffer, 0, lobLength);
					byte[] nullTerminatedBuffer = new byte[lobLength + 1];
					System.arraycopy(buffer, 0, nullTerminatedBuffer, 0, lobLength);
					nullTerminatedBuffer[lobLength] = 0;
					ByteArrayInputStream newLobStream = new ByteArrayInputStream(buffer);
					this.row.addBlob(columnIndex, newLobStream);
					if (status == 0)
						break;
				case 12:
					this.row.addString(columnIndex, (String) value);
					if (status == 0)
						break;
				case 10:
					SeXmlDoc xmlDoc = (SeXmlDoc) value;
					this.row.setValue(columnIndex, xmlDoc);
				}
			} catch (IndexOutOfBoundsException ioex) {
				throwError(-113, "Incorrect order of invocation of the SeRow.set method.", -100);
			}

			this.row.setIndicator((short) columnIndex, 2);
		}

		endCall();
	}

	/**
	 * Sends the current row with INSERT_ROW, which also makes sendRowOperation fill row id columns
	 * from the reserved block.
	 */
	private void deleteRows() throws SeException {
		SeRequest request = this.connection.getRequest();
		sendRowOperation(request.INSERT_ROW);
	}

	/**
	 * Buffered named updates (type 10) use UPDATE_TABLE_ROW; every other caller uses UPDATE_ROW.
	 */
	private void insertRows() throws SeException {
		SeRequest request = this.connection.getRequest();

		if (this.streamType == 10) {
			sendRowOperation(request.UPDATE_TABLE_ROW);
			if (SeException.checkLevel == 0)
				return;
		}
		
		sendRowOperation(request.UPDATE_ROW);
	}

	/**
	 * Sends the current row with the given operation. For INSERT_ROW each column of row id type 1
	 * first gets the next reserved id, a new block being reserved when none are left. Unbuffered
	 * streams write the request directly, followed by blob contents and raster data as needed;
	 * transactional streams of types 2, 10 and 9 go through sendChanges. Every column indicator is
	 * then reset to 1, so each row must be set again in full.
	 */
	private void sendRowOperation(int rowOpType) throws SeException {
		int status = SeException.checkLevel;
		int localStatus = 0;
		
		SeRequest request = this.connection.getRequest();
		for (int i0 = 0; i0 < this.row.getNumColumns(); i0++) {
			if ((rowOpType == request.INSERT_ROW) 
					&& (1 == this.row.getColumnDef(i0).getRowIdType())) {
				if (0 == this.rowIdsRemaining) {
					fetchRowIdBlock();
				}
				
				assignRowId(i0);
			}
			
			if (status != 0) {
				break;
			}
		}

		try {
			if ((false == this.transactional) 
					|| ((this.streamType != 2) && (this.streamType != 10) && (this.streamType != 9))
			) {
				// Named updates and key updates write parameter state before the row; a key update
				// (type 8) first zeroes the parameter count, so no values follow.
				request.begin(rowOpType);
				request.writeObjectId(this.streamId);
				if ((this.streamType == 11) || (this.streamType == 8)) {
					if (this.streamType == 8)
						this.parameterInfo.count = 0;
					writeRowState(request);
				}
				localStatus = this.row.writeRow(request);
				// -3004 from writeRow means blob contents still have to follow; readBlobs sends
				// them, and a -80 result is replaced by the server's status.
				if (localStatus == -3004) {
					localStatus = readBlobs(request, 0);
					if (localStatus == -80) {
						localStatus = request.readStatus();
					}
				}

				if (this.streamType != 9) {
					// A row with a raster column sends the raster through sendRasterAttr; a
					// nonzero result other than -10 is replaced by the server's reply status.
					if (this.row.hasRasterColumn()) {
						localStatus = sendRasterAttr(request);
						if ((localStatus != 0) && (localStatus != -10)) {
							localStatus = request.readStatus();
							if (status != 0) {
								localStatus = sendChanges(request, false);
							}
						}
					}
				}
			} else {
				localStatus = sendChanges(request, false);
			}
			this.row.reset();
			short columnIdx = 0;
			while (columnIdx < this.row.getNumColumns()) {
				this.row.setIndicator(columnIdx, 1);
				columnIdx = (short) (columnIdx + 1);
				if (status != 0)
					break;
			}

			// Only direct requests read a server status here; buffered rows are answered when the
			// buffer goes out. For a key update a status of -1005 is reported as -22.
			if (((0 == localStatus) 
					&& ((false == this.transactional)
					|| ((this.streamType != 2) && (this.streamType != 10) && (this.streamType != 9)))
			)) {
				int serverStatus = request.readStatus();
				if (8 == this.streamType) {
					if (serverStatus == -1005) {
						this.row.discard();
						throwError(-22, "", -100);
					}
				}
				if (serverStatus != 0) {
					this.row.discard();
					throwError(serverStatus, "", -100);
				}
			}

			if (0 != localStatus) {
				this.row.discard();

				if (localStatus == -51) {
					SeException error = new SeException(this, localStatus, "");
					throw error;
				}
				throwError(localStatus, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
	}

	/**
	 * Sends EXECUTE_QUERY with parameter state. On the first run (state 2) with result columns the
	 * row's values are cleared; otherwise the row buffer is emptied so old rows are not returned
	 * again. Any error discards the row.
	 */
	private void updateRows() throws SeException {
		try {
			SeRequest request1 = this.connection.getRequest();
			request1.begin(request1.EXECUTE_QUERY);
			request1.writeObjectId(this.streamId);

			writeRowState(request1);

			if ((this.row.hasColumns()) && (this.streamState == 2)) {
				this.row.clearValues();
				if (SeException.checkLevel != 0)
					this.rowFetcher.reset();
			}
			else
			{
				this.rowFetcher.reset();
			}

			int i0 = request1.readStatus();
			if (i0 != 0) {
				if (i0 == -51) {
					this.row.discard();
					SeException error = new SeException(this, i0, "");
					throw error;
				}

				this.row.discard();
				throwError(i0, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
	}

	/**
	 * Sends EXECUTE_SQL with parameter state, clears row values when the statement has result
	 * columns, and discards the row on error.
	 */
	private void commitInserts() throws SeException {
		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.EXECUTE_SQL);
			request.writeObjectId(this.streamId);

			writeRowState(request);

			if (this.row.hasColumns()) {
				this.row.clearValues();
			}

			int status = request.readStatus();
			
			if (status != 0) {
				this.row.discard();
				throwError(status, "", -100);
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
	}

	/**
	 * Loads the contents of one blob column of the current row. Streams other than type 1 first
	 * ask the row buffer; type 1 streams, and a buffer answer of -3005, fetch the column from the
	 * server with FETCH_COLUMN, while other nonzero answers are raised. An empty blob marks the
	 * column null, and type 15 contents get the same pair swap setValue applies when storing.
	 */
	void refreshRow(int columnIndex) throws SeException {
		int status = SeException.checkLevel;
		if (this.streamType == 3) {
		}
		
		int localStatus = 0;
		try {
			if (this.streamType != 1) {
				localStatus = this.rowFetcher.updateLobOffset(columnIndex, this.row);
			}
			if ((1 == this.streamType) || (-3005 == localStatus)) {
				SeRequest request1 = this.connection.getRequest();
				request1.begin(request1.FETCH_COLUMN);
				request1.writeObjectId(this.streamId);
				request1.writeInt(columnIndex);

				this.row.readBlob(request1);
			} else if ((localStatus != 0) && (localStatus != -3005)) {
				throwError(localStatus, "", -100);
			}

			if (this.row.isBlobEmpty()) {
				this.row.setIndicator(columnIndex, 1);
				if (status == 0)
					return;
			}
			if (this.row.getColumnDef(columnIndex).getType() == 15)
				ByteSwapper.swapByteOrder(this.row.getBlobBuffer());
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
	}

	/**
	 * Puts the next reserved id into the column, marks it set and advances the block. Does nothing
	 * when the block is used up, which sendRowOperation avoids by reserving first.
	 */
	private void assignRowId(int columnIndex) throws SeException {
		if (this.rowIdsRemaining <= 0) {
			return;
		}

		this.row.addInteger(columnIndex, new Integer(this.nextRowId.intValue()));
		this.row.setIndicator((short) columnIndex, 2);

		this.rowIdsRemaining -= 1;

		this.nextRowId = new SeObjectId(this.nextRowId.longValue() + 1L);
	}

	/**
	 * Reserves a block of row ids with RESERVE_ROW_IDS and the key from addRowNames; the reply
	 * gives the first id and the count. A failure discards the row.
	 */
	private void fetchRowIdBlock() throws SeException {
		SeRequest request;
		try {
			request = this.connection.getRequest();

			request.begin(request.RESERVE_ROW_IDS);
			request.writeObjectId(this.currentRowIdKey);

			int i0 = request.readStatus();

			if (i0 != 0) {
				this.row.discard();
				throwError(i0, "", -100);
			}

			this.nextRowId = new SeObjectId(request.readInt());
			this.rowIdsRemaining = request.readInt();
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
	}
	
	/**
	 * Returns the next row from the buffer, refilling it with FETCH_ROWS when empty. Null means no
	 * rows are left: the buffer is empty and complete, or a refill brings nothing without
	 * out-of-band data. Before a refill each shape column's known coordinate reference goes to the
	 * buffer. After every row the tile cursor is reset, so tile reading must be started again with
	 * queryRasterTile.
	 */
	private SeRow readRow() throws SeException {
		int status = SeException.checkLevel;
		SeRequest request = null;
		try {
			if (this.rowFetcher.isEmpty()) {
				if (this.rowFetcher.isComplete()) {
					return null;
				}

				request = this.connection.getRequest();
				request.begin(request.FETCH_ROWS);
				request.writeObjectId(this.streamId);

				if (this.coordRefs != null) {
					short columnCount = this.row.getNumColumns();
					int colIdx = 0;

					while (colIdx < columnCount) {
						if (this.row.getColumnDef((short) colIdx).getType() == 8) {
							this.rowFetcher.copyCoordRef((SeCoordinateReference) this.coordRefs.elementAt(colIdx));
						}
						
						colIdx++;
						if (status != 0)
							break;
					}
				}
				
				int localStatus = this.rowFetcher.readHeader(request);

				if (((0 == localStatus) && (this.rowFetcher.isEmpty())) && (!this.rowFetcher.isOutOfBand())) {
					return null;
				}
				// -51 is reported against the connection, other codes against this stream.
				if (localStatus != 0) {
					SeException error = (localStatus == -51) ? new SeException(this.connection, localStatus, "")
							: new SeException(this, localStatus, "");
					endCall();
					throw error;
				}
			}

			// Spatial function results carry a coordinate reference per shape column and row. A
			// reference without projection text takes the projection of the one held for that
			// column, then replaces it.
			if ((this.streamType == 9) || (this.hasRasterCoordRefs)) {
				for (int columnIdx1 = 0; columnIdx1 < this.row.getNumColumns(); columnIdx1++) {
					if (this.row.getColumnDef(columnIdx1).getType() == 8) {
						try {
							SeCoordinateReference srcCoordRef = this.rowFetcher.readCoordRef();

							String s0 = ((SeCoordinateReference) this.coordRefs.elementAt(columnIdx1))
									.getProjectionDescription();

							if (srcCoordRef != null) {
								String s1 = srcCoordRef
										.getProjectionDescription();
								if (((s1 == null) || (s1.length() == 0))
										&& (s0 != null) && (s0.length() != 0)) {
									srcCoordRef.setCoordSysByDescription(s0);
								}

								this.coordRefs.setElementAt(srcCoordRef, columnIdx1);
								this.rowFetcher.setCoordRef(srcCoordRef);
							}
						} catch (SeException seex) {
							// When the buffer cannot supply the reference (-3003), a flags int is
							// read from the request, and a new reference follows only when bit
							// 268435456 is set.
							if (seex.getSeError().getSdeError() == -3003) {
								request = this.connection.getRequest();
								int shapeFlags = request.readInt();
								if ((shapeFlags & 268435456) != 0) {
									SeCoordinateReference coordRef = new SeCoordinateReference();

									request.readObject(coordRef);
									coordRef.loadCoordSys();

									this.coordRefs.setElementAt(coordRef, columnIdx1);
								}
							}
						}
					}

					if (status != 0) {
						break;
					}
				}
			}
			this.row.reset();
			// -3003 from the buffer means the row must be read straight from the request.
			if (this.rowFetcher.readRow(this.row) == -3003) {
				this.row.readRow(request);
			}
			this.tileCursor.reset();
			this.tileReadPending = false;
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
		
		return this.row;
	}

	/**
	 * Reads a query reply: column definitions and value slots, then for each shape column its
	 * shape type and coordinate reference, and for a type 9 column the raster column id; non-shape
	 * columns get empty references.
	 */
	private void readRowValues(SeRequest request) throws SeException {
		int status = SeException.checkLevel;
		
		try {
			readColumnDefsOnly(request);
			short columnCount = this.row.getNumColumns();
			this.row.allocate(columnCount);
			
			if (this.coordRefs == null) {
				this.coordRefs = new Vector(columnCount);
			}
			for (int colIdx = 0; colIdx < columnCount; ++colIdx) {
				SeColumnDefinition columnDef = this.row
						.getColumnDef((short) colIdx);
				
				if (columnDef.getType() == 8) {
					this.row.setShapeTypes(colIdx, request.readInt());
					SeCoordinateReference coordRef = new SeCoordinateReference();
					request.readObject(coordRef);
					coordRef.loadCoordSys();
					this.coordRefs.add(colIdx, coordRef);

					if (status != 0) {
						this.coordRefs.add(colIdx, new SeCoordinateReference());
					}
				} else {
					if (columnDef.getType() == 9) {
						this.rowIdColumn = new SeObjectId(request.readInt());
					}
					this.coordRefs.add(colIdx, new SeCoordinateReference());
				}

				if (status != 0) {
					break;
				}
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
	}

	/**
	 * Writes the length and contents of each blob column (types 6, 13, 15) from columnIdx on that
	 * is not null. It always returns 0; I/O errors are raised instead.
	 */
	private int readBlobs(SeRequest request, int columnIdx) throws SeException {
		int rc = 0;
		for (int i1 = columnIdx; i1 < this.row.getNumColumns(); ++i1) {
			if ((6 == this.row.getColumnDef(i1).getType())
					|| (13 == this.row.getColumnDef(i1).getType())
					|| (15 == this.row.getColumnDef(i1)
							.getType())) {
				if (1 != this.row.getIndicator((short) i1)) {
					try {
						ByteArrayInputStream inputStream = (ByteArrayInputStream) this.row.getValue(i1);
						request.writeInt(inputStream.available());
						request.writeBlob(inputStream);
					} catch (IOException ioex) {
						throwError(-10, ioex.getMessage(), -100);
					}
				}
			}
			if (SeException.checkLevel != 0) {
				break;
			}
		}
		return rc;
	}

	/**
	 * Adds the current row to the transactional buffer and sends the buffer when needed, returning
	 * a status instead of throwing for server errors. writeRow returning 0 means the row fit;
	 * -3001 means the buffer is full, so the method calls itself with await set, which sends the
	 * buffered rows and retries. A second -3001 under await returns -1.
	 */
	private int sendChanges(SeRequest request, boolean await) throws SeException {
		int status = SeException.checkLevel;
		int localStatus = 0;
		try {
			if (await) {
				// The operation that carries the buffer depends on the type: INSERT_ROW for 2,
				// UPDATE_TABLE_ROW for 10, SSA_FETCH for 9.
				if (this.streamType == 2) {
					request.begin(request.INSERT_ROW);
				}
				if (this.streamType == 10) {
					request.begin(request.UPDATE_TABLE_ROW);
				}
				if (this.streamType == 9) {
					request.begin(request.SSA_FETCH);
				}
				
				request.writeObjectId(this.streamId);
				localStatus = request.readStatus();
				if (localStatus != 0) {
					return localStatus;
				}
				this.rowFetcher.writeHeader(request);
				this.rowFetcher.reset();
			}
			
			localStatus = this.rowFetcher.writeRow(this.row, false);
			switch (localStatus) {
			// -3004: the row fit but has blobs. Each set blob is streamed into the buffer; if one
			// meets a full buffer (-3001) the buffer is sent and the blobs from that column on are
			// written straight to the request.
			case -3004:
				localStatus = 0;
				int inputOffset = 0;
				while (inputOffset < this.row.getNumColumns()) {
					if (((6 == this.row.getColumnDef(inputOffset).getType())
							|| (13 == this.row.getColumnDef(inputOffset).getType()) 
							|| (15 == this.row.getColumnDef(inputOffset).getType())) 
							&& (this.row.getIndicator((short) inputOffset) == 2)) {
						ByteArrayInputStream inputStream = (ByteArrayInputStream) this.row.getValue(inputOffset);
						localStatus = this.rowFetcher.writeStream(inputStream.available(), 
								inputStream, inputOffset, 3);
						
						if (localStatus != 0) {
							break;
						}
					}

					inputOffset++;
					if (status != 0) {
						break;
					}
				}
				if (localStatus == -3001) {
					if (this.streamType == 2) {
						request.begin(request.INSERT_ROW);
					}
					if (this.streamType == 10) {
						request.begin(request.UPDATE_TABLE_ROW);
					}
					if (this.streamType == 9) {
						request.begin(request.SSA_FETCH);
					}
					
					request.writeObjectId(this.streamId);
					localStatus = request.readStatus();
					
					if (localStatus != 0) {
						this.rowFetcher.reset();
						return localStatus;
					}
					this.rowFetcher.writeHeader(request);
					this.rowFetcher.reset();
					localStatus = readBlobs(request, inputOffset);
					if (localStatus != 0) {
						if (localStatus == -80) {
							localStatus = request.readStatus();
						}
						return localStatus;
					}
					return localStatus;
				}
				
				return localStatus;
			// -3003: the row does not go through the buffer; the buffered rows are sent first and
			// the row is written directly, followed by its blobs when writeRow asks for them.
			case -3003:
				if (this.streamType == 2) {
					request.begin(request.INSERT_ROW);
				}
				if (this.streamType == 10) {
					request.begin(request.UPDATE_TABLE_ROW);
				}
				if (this.streamType == 9) {
					request.begin(request.SSA_FETCH);
				}
				
				request.writeObjectId(this.streamId);
				localStatus = request.readStatus();
				if (localStatus != 0) {
					return localStatus;
				}
				this.rowFetcher.writeHeader(request);
				this.rowFetcher.reset();
				if (this.row.writeRow(request) == -3004) {
					int blobStatus = readBlobs(request, 0);
					if (blobStatus == 0) {
						return blobStatus;
					}
				}
				
				return localStatus;
			case -3001:
				break;
			case 0:
				if (status != 0)
					break;
				return localStatus;
			default:
				return localStatus;
			}
			
			if (false == await) {
				return sendChanges(request, true);
			}
			return -1;
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
			return localStatus;
		}
	}

	// checks the shape against the shape types allowed for its column
	private void checkShapeType(SeShape shape, int requiredType) throws SeException {
		// The shape type selects one bit: types 0, 1, 2, 4, 8 map to 1, 2, 4, 8, 16. When the
		// column mask has bit 0x800000, types 257, 258, 260, 264 map to the same bits as 1, 2, 4,
		// 8; otherwise they also need bit 0x40000, so 257 maps to 262146, that is 0x40002. Unknown
		// types raise -29.
		int status = SeException.checkLevel;
		int flag = 1;
		
		if ((requiredType & 0x800000) > 0) {
			switch (shape.getType()) {
				case 0:
					flag = 1;
					if (status == 0)
						break;
				case 1:
				case 257:
					flag = 2;
					if (status == 0)
						break;
				case 2:
				case 258:
					flag = 4;
					if (status == 0)
						break;
				case 4:
				case 260:
					flag = 8;
					if (status == 0)
						break;
				case 8:
				case 264:
					flag = 16;
					if (status == 0)
						break;
				default:
					throwError(-29, "", -100);
			}
		} else {
			switch (shape.getType()) {
			case 0:
				flag = 1;
				if (status == 0)
					break;
			case 1:
				flag = 2;
				if (status == 0)
					break;
			case 2:
				flag = 4;
				if (status == 0)
					break;
			case 4:
				flag = 8;
				if (status == 0)
					break;
			case 8:
				flag = 16;
				if (status == 0)
					break;
			case 257:
				flag = 262146;
				if (status == 0)
					break;
			case 258:
				flag = 262148;
				if (status == 0)
					break;
			case 260:
				flag = 262152;
				if (status == 0)
					break;
			case 264:
				flag = 262160;
				if (status == 0)
					break;
			default:
				throwError(-29, "", -100);
			}
		}
		
		int errorStatus = 0;
		// A missing bit gives -35, with two allowances for masks without 0x800000: type 4 also
		// passes with bit 0x4, and type 260 with bits 0x4 and 0x40000.
		typeCheck: if ((requiredType & flag) != flag) {
			errorStatus = -35;
			if (flag == 4)
			{
				if (((requiredType & 0x4) <= 0) || ((requiredType & 0x8) <= 0)) {
					break typeCheck;
				}
				errorStatus = 0;
				if (status == 0) {
					break typeCheck;
				}
			}

			if ((requiredType & 0x800000) == 0) {
				switch (shape.getType()) {
				case 4:
					if ((requiredType & 0x4) > 0) {
						errorStatus = 0;
					}
					if (((requiredType & 0x4) <= 0) || (status == 0)) {
						break typeCheck;
					}
				case 260:
					if (((requiredType & 0x4) <= 0) 
							|| ((requiredType & 0x40000) <= 0)) {
						break typeCheck;
					}
					errorStatus = 0;
					if (status == 0) {
						break typeCheck;
					}
				case 258:
					if (((requiredType & 0x4) > 0) 
							&& ((requiredType & 0x8) > 0) 
							&& ((requiredType & 0x40000) > 0)) {
						errorStatus = 0;
					}
					break;
				default:
					break typeCheck;
				}
			}
		}

		// Each extra feature needs its own mask bit, else -35: 0x10000 for 3D, 0x80000 for
		// measures, 0x200000 for annotation, 0x400000 for CAD data.
		if (shape.is3D()) {
			if ((requiredType & 0x10000) == 0) {
				errorStatus = -35;
			}
		}
		
		if (shape.isMeasured()) {
			if ((requiredType & 0x80000) == 0)
				errorStatus = -35;
		}

		if (shape.hasAnno()) {
			if ((requiredType & 0x200000) == 0)
				errorStatus = -35;
		}
		if (shape.hasCad()) {
			if ((requiredType & 0x400000) == 0) {
				errorStatus = -35;
			}
		}
		if (errorStatus != 0) {
			throwError(errorStatus, "", -100);
		}
	}

	/**
	 * Returns the unused part of a reserved id block with RELEASE_ROW_IDS, sending key, remaining
	 * count and next id. It acts only for an insert stream in state 2 or 3 with a row id column
	 * and ids left; after 10 ids of a 50-id block starting at 100 it sends the key, 40 and 110.
	 * closeStream and freeStream call it.
	 */
	void releaseRowIds() throws SeException {
		if ((this.streamState != 2) && (this.streamState != 3)) {
			return;
		}
		
		if (this.streamType != 2) {
			return;
		}
		
		if (this.currentRowIdKey.longValue() == 0L) {
			return;
		}
		
		if (!this.row.hasRowIdColumn()) {
			return;
		}
		
		if (this.nextRowId.longValue() == 0L) {
			return;
		}
		
		if (this.rowIdsRemaining == 0) {
			return;
		}
		
		try {
			SeRequest request = this.connection.getRequest();
			request.begin(request.RELEASE_ROW_IDS);
			request.writeInt(this.currentRowIdKey.intValue());
			request.writeInt(this.rowIdsRemaining);
			request.writeInt(this.nextRowId.intValue());

			int i0 = request.readStatus();
			if (i0 != 0) {
				throwError(i0, "", -100);
			}
			
			this.currentRowIdKey = null;
			this.rowIdsRemaining = 0;
			this.nextRowId = null;
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
	}

	/**
	 * Stores a shape for a shape column. The shape must have the column's coordinate reference
	 * (-138), fit the column's type mask except on spatial function streams (type 9), and be
	 * simple unless the mask has bit 0x80 (-139). A clone is encoded and stored rather than the
	 * caller's shape.
	 */
	private void setShape(int columnIndex, SeShape shape) throws SeException {
		if (shape == null) {
			throwError(-134, "", -100);
		}
		
		if (!((SeCoordinateReference) this.coordRefs.elementAt(columnIndex)).isEqual(shape.getCoordRef())) {
			throwError(-138, "", -100);
		}

		if (this.streamType != 9) {
			checkShapeType(shape, this.row.getMask(columnIndex));
		}
		
		if (((this.row.getMask(columnIndex) & 0x80) == 0)
				&& (!shape.isSimple())) {
			throwError(-139, "", -100);
		}

		// Encoding uses only features present in the shape and allowed by the mask: on a type 9
		// stream, where the type check is skipped, a measured 3D shape (0x90000) in a column
		// allowing only 3D is encoded with 0x10000.
		int flags = 0;
		
		if (shape.is3D()) {
			flags |= 65536;
		}
		
		if (shape.isMeasured()) {
			flags |= 524288;
		}
		
		if (shape.hasAnno()) {
			flags |= 2097152;
		}
		
		if (shape.hasCad()) {
			flags |= 4194304;
		}

		SeShape clone = null;
		try {
			clone = (SeShape) shape.clone();
		}
		catch (CloneNotSupportedException clnse) {
			throwError(-27, "", -100);
		}

		// Bit 0x40 of the shape's short attribute resets the clone's state before encoding.
		if ((shape.getShortAttribute() & 0x40) != 0) {
			clone.resetState();
		}

		clone.reserveData(this.row.getMask(columnIndex));

		try
		{
			clone.encode(this.row.getMask(columnIndex) & flags);
		} catch (Exception ex) {
			throwError(-27, "", -100);
		}

		this.row.addShape(columnIndex, clone);
	}

	/**
	 * Refuses calls with -107 once lifecycle is 0 and otherwise takes the connection lock; every
	 * public operation starts here and must end with endCall or with throwError using flag -100.
	 */
	void beginCall() throws SeException {
		if (this.lifecycle == 0) {
			throwError(-107, "", -100);
		}
		
		this.connection.lock();
	}

	void endCall() throws SeException {
		this.connection.unlock();
	}

	/**
	 * States 0 and 1 count as not executed, every later state as executed.
	 */
	boolean isExecuted() throws SeException {
		beginCall();
		boolean b0;
		
		if ((this.streamState == 0) || (this.streamState == 1)) {
			b0 = false;
			if (SeException.checkLevel != 0) {
				b0 = true;
			}
		}
		else {
			b0 = true;
		}

		endCall();
		
		return b0;
	}

	/**
	 * Ends the current operation with STREAM_CLOSE. Buffered rows of an executed transactional
	 * write are flushed first; an I/O failure (-10) there aborts at once, while other flush errors
	 * are kept and thrown after the close succeeds. With toPool the stream becomes a fresh idle
	 * stream (state 1, type 6); otherwise it goes to state 0 unless already idle.
	 */
	void closeStream(boolean toPool) throws SeException {
		int status = SeException.checkLevel;
		SeException error = null;
		try {
			beginCall();
			try {
				if (((this.streamType == 2) 
						|| (this.streamType == 10)
						|| (this.streamType == 9)
					) && (this.transactional) 
					&& (this.streamState == 3)
					&& (false == this.rowFetcher.isEmpty())) {
					flush();
				}
			} catch (SeException e0) {
				if (-10 == e0.getSeError().getSdeError()) {
					throw e0;
				}

				error = e0;
			}

			releaseRowIds();
			
			SeRequest request1 = this.connection.getRequest();
			request1.begin(request1.STREAM_CLOSE);
			request1.writeObjectId(this.streamId);

			if (toPool) {
				request1.writeInt(1);
				if (status != 0)
					request1.writeInt(0);
			} else {
				request1.writeInt(0);
			}
			// Local state is cleared before the reply is read, so it is gone even when the server
			// reports an error.
			this.rowFetcher.reset();
			this.tileCursor.reset();
			this.coordRefs = null;
			this.row.discard();
			this.parameterInfo = new SeParameterInfo();

			if (toPool) {
				this.streamState = 1;
				this.streamType = 6;
				this.transactional = false;
				this.row.setSpatialFilterCount((short) 0);
				this.rowsExhausted = false;
				this.dirty = false;
			}
			else if (this.streamState != 1) {
				this.streamState = 0;
			}

			int i0 = 0;
			// An IndexOutOfBoundsException while reading the reply counts as success; any other
			// failure counts as -10.
			try {
				i0 = request1.readInt();
			} catch (Exception e1) {
				if (!(e1 instanceof IndexOutOfBoundsException))
					i0 = -10;
			}
			
			if (i0 != 0) {
				throwError(i0, "", -100);
			}
			endCall();
			if (error != null)
				throw error;
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
	}

	/**
	 * Hands the stream back when the caller is done. Lifecycle 0 needs nothing and lifecycle 2
	 * frees the server stream. Otherwise, while the connection's active statements do not exceed
	 * its maximum stream count, the stream is closed into the pool and marked lifecycle 0; above
	 * that limit it is freed.
	 */
	void returnToPool() throws SeException {
		int status = SeException.checkLevel;
		beginCall();
		int numStreams = this.connection.getMaxStreams();
		if (this.lifecycle != 2) {
			if (this.lifecycle == 0) {
				endCall();
				return;
			}

			if (this.connection.countActiveStatements() <= numStreams) {
				// The lock is released around closeStream, which takes it itself, and taken again
				// to update lifecycle.
				endCall();
				closeStream(true);
				beginCall();
				this.lifecycle = 0;
				if (status == 0) {
					endCall();
					return;
				}
			}

			freeStream();

			if (status != 0)
				freeStream();
		} else {
			freeStream();
		}
	}

	/**
	 * Destroys the server stream with STREAM_FREE and drops it from the connection. Buffered rows
	 * are flushed first with the same error handling as closeStream, and unused row ids are
	 * released after the server confirms. The closing endCall releases the lock the caller took.
	 */
	void freeStream() throws SeException {
		SeException error;

		if (!this.connection.containsStatement(this)) {
			throwError(-1, "Can't free this stream; not in connection pool", -100);
		}
		
		error = null;
		try
		{
			try {
				if (((this.streamType == 2) || (this.streamType == 10) || (this.streamType == 9))
						&& (this.transactional) 
						&& (this.streamState == 3)
						&& (false == this.rowFetcher.isEmpty())
				) {
					flush();
				}
			} catch (SeException e0) {
				if (-10 == e0.getSeError().getSdeError()) {
					throw e0;
				}
				error = e0;
			}

			SeRequest request1 = this.connection.getRequest();
			request1.begin(request1.STREAM_FREE);
			request1.writeObjectId(this.streamId);

			int i0 = request1.readInt();
			
			if (i0 != 0) {
				throwError(i0, "", -100);
			}
			
			releaseRowIds();
			this.connection.removeStatement(this);
			this.coordRefs = null;
			this.row.discard();
			this.rowFetcher.reset();
			this.tileState.release();

			if (error != null)
				throw error;
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		endCall();
	}

	/**
	 * Always raises -1 after taking the lock; tile queries go through queryRasterTile.
	 */
	void setRasterConstraint(SeRasterConstraint constraint)
			throws SeException {
		beginCall();

		throwError(-1, "", -100);
	}

	/**
	 * Starts a tile query for servers below release 90000. The raster id comes from the integer
	 * value of the raster column; the reply gives band count, band width and band height, then an
	 * id and a number per band. A constraint envelope must lie within 0 to width minus 1 and 0 to
	 * height minus 1 (-58); without one the whole band is covered.
	 */
	private void setRasterConstraintLegacy(SeRasterConstraint constraint)
			throws SeException {
		int status = SeException.checkLevel;
		int i0 = 0;
		
		try {
			int columnNumber = this.row.getRasterColumn();
			if (columnNumber >= 0) {
				
				if (1 == this.row.getIndicator(columnNumber)) {
					throwError(-1004, "", -100);
				}
				
				i0 = this.row.getInteger(columnNumber);
			}
			if (i0 <= 0) {
				throwError(-229, "", -100);
			}
			
			SeRequest request = this.connection.getRequest();
			request.begin(request.QUERY_RASTER_TILE);
			request.writeObjectId(this.streamId);
			request.writeInt(i0);
			request.writeObject(constraint);

			int i1 = request.readStatus();
			if (i1 != 0) {
				this.tileCursor.reset();
				this.tileReadPending = true;
				throwError(i1, "", -100);
			}
			
			int numBands = request.readInt();
			
			int bandWidth = request.readInt();
			
			int bandHeight = request.readInt();

			// Band arrays grow with five spare slots; arrays already large enough are kept.
			if ((numBands > 0) && (numBands > this.tileState.capacity)) {
				this.tileState.ensureCapacity(numBands + 5);
			}
			
			int i2 = 0;

			while (i2 < numBands) {
				this.tileState.bandIds[i2] = request.readInt();
				this.tileState.bandNumbers[i2] = request.readInt();
				
				i2++;

				if (status != 0) {
					break;
				}
			}
			
			this.tileState.bandCount = numBands;

			boolean hasEnvelope = constraint.hasEnvelope();
			if (hasEnvelope) {
				int columnStart = constraint.minColumn();
				int rowStart = constraint.minRow();
				int columnEnd = constraint.maxColumn();
				int rowEnd = constraint.maxRow();
				
				if ((columnStart < 0) || (columnEnd >= bandWidth)
						|| (rowStart < 0)
						|| (rowEnd >= bandHeight)) {
					throwError(-58, "", -100);
				}
				
				this.tileState.minColumn = columnStart;
				this.tileState.minRow = rowStart;
				this.tileState.maxColumn = columnEnd;
				this.tileState.maxRow = rowEnd;
			}
			if (!hasEnvelope || (status != 0)) {
				this.tileState.minColumn = 0;
				this.tileState.minRow = 0;
				this.tileState.maxColumn = (bandWidth - 1);
				this.tileState.maxRow = (bandHeight - 1);
			}

			this.tileState.hasPendingTile = false;

			this.tileState.maxLevel = constraint.pyramidLevel();
			this.tileState.mode = constraint.interleave();
			this.tileState.bandIndex = 0;
			this.tileState.rowIndex = this.tileState.minRow;
			this.tileState.columnIndex = this.tileState.minColumn;

			this.tileCursor.reset();
			this.tileReadPending = true;
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}
	}

	/**
	 * Starts reading the tiles of the current row's raster and requires state 4. Selected bands
	 * are checked and sorted, the tile grid is derived from the band's size, extent and tile
	 * origin at the requested pyramid level, and QUERY_RASTER_TILE is sent with a buffer size per
	 * tile. tileState is then set to walk the constrained tiles for getNextRasterTile.
	 */
	void queryRasterTile(SeRasterConstraint constraint) throws SeException {
		int status = SeException.checkLevel;

		// The finally block at the end releases this lock on every normal exit, including the
		// early return to the legacy path. A failure releases it through throwError.
		beginCall();
		boolean completed = false;
		int i0 = 0;
		int i1 = 0;
		int i2 = 0;
		int i3 = 0;
		try {
			SeRasterConstraint rasterConstraint;
			if (constraint == null) {
				rasterConstraint = new SeRasterConstraint();
			} else {
				// The constraint's own tile bounds are saved before updateEnvelope shifts them,
				// and are checked against the grid later.
				i0 = constraint.minColumn();
				i1 = constraint.minRow();
				i2 = constraint.maxColumn();
				i3 = constraint.maxRow();

				rasterConstraint = constraint;
			}

			if (4 != this.streamState) {
				throwError(-113, "", -100);
			}

			if (this.connection.getRelease().getRelease() < 90000) {
				setRasterConstraintLegacy(rasterConstraint);
				completed = true;
				return;
			}
			
			int rasterId = 0;
			SeRasterAttr rasterAttr = null;
			SeRasterBand[] rasterBands = null;
			
			int rasterColumn = this.row.getRasterColumn();
			
			if (rasterColumn >= 0) {
				if (1 == this.row.getIndicator(rasterColumn)) {
					throwError(-1004, "", -100);
				}

				rasterAttr = (SeRasterAttr) this.row.getValue(rasterColumn);
				// The first band's raster id identifies the raster; a null raster column raises
				// -1004 and a missing id -229.
				if (rasterAttr.getNumBands() > 0) {
					rasterBands = rasterAttr.getBands();
					rasterId = rasterBands[0].getRasterId().intValue();
				}
			}
			
			if (rasterId <= 0) {
				throwError(-229, "", -100);
			}

			int[] selectedBands = rasterConstraint.bandNumbers();

			// Every selected band number must exist in the raster (-305), and no more bands than
			// exist may be selected (-66).
			for (int i6 = 0; i6 < selectedBands.length; i6++) {
				int found = 0;

				for (int i7 = 0; i7 < rasterAttr.getNumBands(); i7++) {
					if (rasterBands[i7]
							.getBandNumber() == selectedBands[i6]) {
						found = 1;

						if (status == 0) {
							break;
						}
					}

					if (status != 0) {
						break;
					}
				}
				if (0 == found) {
					throwError(-305, "", -100);
				}
				
				if (status != 0) {
					break;
				}
			}

			if (selectedBands.length > rasterAttr.getNumBands()) {
				System.out.println("SE_stream_query_raster_tile: Invalid constraint - number of bands (" + selectedBands.length + ").");

				throwError(-66, "", -100);
			}
			
			// Selected band numbers are sorted ascending in place, swapping each out-of-order
			// pair.
			for (int i5 = 0; i5 < selectedBands.length; i5++) {
				for (int i8 = i5 + 1; i8 < selectedBands.length; i8++) {
					if (selectedBands[i5] > selectedBands[i8]) {
						int swapNumber = selectedBands[i5];
						
						selectedBands[i5] = selectedBands[i8];
						selectedBands[i8] = swapNumber;
					}
					
					if (status != 0) {
						break;
					}
				}

				if (status != 0) {
					break;
				}
			}

			// Several bands can be read together only when every band has the first band's size,
			// tile size, tile origin and extent; otherwise -296.
			if ((1 != selectedBands.length) && (rasterAttr.getNumBands() > 1)) {
				int firstBandWidth = rasterBands[0].getBandWidth();
				int firstBandHeight = rasterBands[0].getBandHeight();
				int firstTileWidth = rasterBands[0].getTileWidth();
				int firstTileHeight = rasterBands[0].getTileHeight();
				
				SeExtent firstExtent = rasterBands[0].getExtent();
				SDEPoint firstOrigin = rasterBands[0].getTileOrigin();

				for (int i9 = 1; i9 < rasterAttr.getNumBands(); i9++) {
					SeExtent extent2 = rasterBands[i9].getExtent();
					SDEPoint point2 = rasterBands[i9].getTileOrigin();

					if ((firstBandWidth != rasterBands[i9].getBandWidth())
							|| (firstBandHeight != rasterBands[i9].getBandHeight())
							|| (firstTileWidth != rasterBands[i9].getTileWidth())
							|| (firstTileHeight != rasterBands[i9].getTileHeight())
							|| (firstOrigin.getX() != point2.getX())
							|| (firstOrigin.getY() != point2.getY())
							|| (firstExtent.getMinX() != extent2.getMinX())
							|| (firstExtent.getMaxX() != extent2.getMaxX())
							|| (firstExtent.getMinY() != extent2.getMinY())
							|| (firstExtent.getMaxY() != extent2.getMaxY())) {
						throwError(-296, "", -100);
					}

					if (status != 0)
						break;
				}
			}
		
			SeRasterBand rasterBand = null;
			
			// A single selected band drives the grid; otherwise the first band does. No matching
			// band raises -65.
			if (1 == selectedBands.length) {
				for (int i9 = 0; i9 < rasterAttr.getNumBands(); i9++) {
					if (selectedBands[0] == rasterBands[i9].getBandNumber()) {
						rasterBand = rasterBands[i9];
						break;
					}

					if (status != 0) {
						rasterBand = rasterBands[0];
						break;
					}
				}
			}
			else {
				rasterBand = rasterBands[0];
			}

			if (rasterBand == null) {
				throwError(-65, "", -100);
			}

			int bandWidth = rasterBand.getBandWidth();
			int bandHeight = rasterBand.getBandHeight();
			int tileWidth = rasterBand.getTileWidth();
			int tileHeight = rasterBand.getTileHeight();
			
			int i12 = 0;
			int i13 = 0;

			ENVELOPE envelope = new ENVELOPE();

			SeExtent extent1 = rasterBand.getExtent();

			// Without an extent the grid runs over tile indexes 0 to (size - 1) / tile size: a
			// 1000-pixel wide band with 128-pixel tiles gives columns 0 to 7.
			boolean emptyExtent = extent1.isEmpty();
			if (emptyExtent) {
				envelope = new ENVELOPE(0L, 0L, (bandWidth - 1) / tileWidth,
						(bandHeight - 1) / tileHeight);
			}
			if (!emptyExtent || (status != 0)) {
				SDEPoint point1 = rasterBand.getTileOrigin();
				ENVELOPE envelope2 = new ENVELOPE();

				// Cell size is the extent span divided by the size minus one; computeTileEnvelope
				// turns extent, tile origin and cell size into tile indexes.
				double d0 = (extent1
						.getMaxX() - extent1.getMinX())
						/ (bandWidth - 1);

				double d1 = (extent1
						.getMaxY() - extent1.getMinY())
						/ (bandHeight - 1);

				envelope2 = SeRasterAttr.computeTileEnvelope(extent1, point1.getX(), point1.getY(), 
								d0, d1, tileWidth, tileHeight);

				// Without a tile origin the grid keeps the computed span but starts at 0; with
				// one, the computed tile indexes stay and, after level scaling, their start
				// becomes the offset sent to the server.
				if (!rasterBand.hasTileOrigin()) {
					if (0 == rasterConstraint.pyramidLevel()) {
						i12 = (int) envelope.getMinX();
						i13 = (int) envelope.getMinY();
					}

					long l4 = envelope2.getMaxX() - envelope2.getMinX();
					long l5 = envelope2.getMaxY() - envelope2.getMinY();

					envelope = new ENVELOPE(0L, 0L, l4, l5);

					if (status != 0)
						envelope = envelope2;
				}
				else {
					envelope = envelope2;
				}

			}

			long columnStart = envelope.getMinX();
			long rowStart = envelope.getMinY();
			long columnEnd = envelope.getMaxX();
			long rowEnd = envelope.getMaxY();

			// Each pyramid level halves tile indexes: columns 0 to 9 at level 2 become 0 to 2, so
			// totalColumns is 3.
			for (int i17 = 0; i17 < rasterConstraint.pyramidLevel(); i17++) {
				columnStart >>= 1;
				rowStart >>= 1;
				columnEnd >>= 1;
				rowEnd >>= 1;

				if (status != 0) {
					break;
				}
			}
			
			int totalColumns = (int) (columnEnd - columnStart + 1L);
			int totalRows = (int) (rowEnd - rowStart + 1L);

			if (rasterBand.hasTileOrigin()) {
				i12 = (int) columnStart;
				i13 = (int) rowStart;
			}

			// A given constraint's envelope is shifted by the offsets so it addresses the server's
			// tile indexes.
			if (constraint != null) {
				rasterConstraint.updateEnvelope(rasterConstraint
						.minColumn()
						+ i12, rasterConstraint.minRow()
						+ i13, rasterConstraint.maxColumn()
						+ i12, rasterConstraint.maxRow()
						+ i13);
			}

			// Selecting every band of a multi-band raster switches the constraint to its all-bands
			// form.
			if ((selectedBands.length > 1)
					&& (selectedBands.length == rasterAttr
							.getNumBands())) {
				rasterConstraint.selectAllBands();
			}

			int pixelDepth = rasterBand.getPixelDepth();
			// Buffer per tile: pixel bytes rounded up, plus one mask bit per pixel rounded up,
			// plus 8. A 128 by 128 tile at depth 8 needs 16384 + 2048 + 8 = 18440 bytes;
			// compression type 1 scales the 18432 by 1.001 and adds 12.5 before the 8, giving
			// 18470.
			int i18 = tileWidth * tileHeight;

			int i19 = i18 * pixelDepth + 7 >> 3;

			int i20 = i18 + 7 >> 3;
			int i21 = i19 + i20;

			int i22;

			// buffer size per tile, with headroom for compressed data
			if (1 == rasterBand.getCompressionType()) {
				i22 = (int) (i21 * 1.001D + 12.5D) + 8;

				if (status != 0)
					i22 = i21 + 8;
			} else {
				i22 = i21 + 8;
			}
			
			SeRequest request = this.connection.getRequest();
			request.begin(request.QUERY_RASTER_TILE);
			request.writeObjectId(this.streamId);
			request.writeInt(rasterId);
			request.writeObject(rasterConstraint);
			request.writeInt(i12);
			request.writeInt(i13);
			request.writeInt(i22);

			// A failed query still resets the codec and marks tile reading as pending before
			// raising.
			int i23 = request.readStatus();
			if (i23 != 0) {
				this.tileCursor.reset();
				this.tileReadPending = true;
				throwError(i23, "", -100);
			}
			
			int numBands;
			if (selectedBands.length > 0) {
				numBands = selectedBands.length;
				if (status != 0) {
					numBands = rasterAttr.getNumBands();
				}
			}
			else {
				numBands = rasterAttr.getNumBands();
			}

			if ((numBands > 0) && (numBands > this.tileState.capacity)) {
				this.tileState.ensureCapacity(numBands + 5);
			}

			// tileState records band ids and numbers in the sorted selected order, or all bands in
			// raster order when none are selected.
			if (selectedBands.length > 0) {
				int i25 = 0;
				while (i25 < selectedBands.length) {
					int i26 = 0;
					
					while (i26 < rasterAttr.getNumBands()) {
						if (selectedBands[i25] == rasterBands[i26].getBandNumber()) {
							this.tileState.bandIds[i25] = rasterBands[i26]
									.getId().intValue();
							
							this.tileState.bandNumbers[i25] = rasterBands[i26].getBandNumber();

							if (status == 0) {
								break;
							}
						}
						
						i26++;
						
						if (status != 0) {
							break;
						}
					}
					
					i25++;
					
					if (status != 0) {
						break;
					}
				}
			}

			if ((selectedBands.length <= 0) || (status != 0)) {
				int i25 = 0;

				while (i25 < numBands) {
					this.tileState.bandIds[i25] = rasterBands[i25].getId().intValue();
					this.tileState.bandNumbers[i25] = rasterBands[i25].getBandNumber();
					
					i25++;
					
					if (status != 0) {
						break;
					}
				}
			}

			this.tileState.bandCount = numBands;

			boolean hasEnvelope = rasterConstraint.hasEnvelope();
			// Constraint bounds are in tiles at the requested level and must lie within the grid
			// (-58); without an envelope the whole grid is walked.
			if (hasEnvelope) {
				if ((i0 < 0) 
						|| (i2 >= totalColumns)
						|| (i1 < 0)
						|| (i3 >= totalRows)) {
					throwError(-58, "", -100);
				}
				
				this.tileState.minColumn = i0;
				this.tileState.minRow = i1;
				this.tileState.maxColumn = i2;
				this.tileState.maxRow = i3;
			}
			if (!hasEnvelope || (status != 0)) {
				this.tileState.minColumn = 0;
				this.tileState.minRow = 0;
				this.tileState.maxColumn = (totalColumns - 1);
				this.tileState.maxRow = (totalRows - 1);
			}

			this.tileState.hasPendingTile = false;

			this.tileState.maxLevel = rasterConstraint.pyramidLevel();
			this.tileState.mode = rasterConstraint.interleave();
			this.tileState.bandIndex = 0;
			this.tileState.rowIndex = this.tileState.minRow;
			this.tileState.columnIndex = this.tileState.minColumn;

			this.tileCursor.reset();
			this.tileReadPending = true;
			completed = true;
			return;
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
			return;
		} finally {
			if (completed)
				endCall();
		}
	}

	/**
	 * Builds a raster attribute for a column of the current row. Below release 90000 only the
	 * integer raster id is known; later releases copy the bands from the row's value. Both attach
	 * rowIdColumn and the connection and remember tileMode for getNextRasterTile.
	 */
	SeRasterAttr getRasterAttr(int columnId, boolean tileMode) throws SeException {
		if (this.connection.getRelease().getRelease() < 90000) {
			SeRasterAttr rasterAttr = new SeRasterAttr(false);

			int i0 = this.row.getInteger(columnId);

			rasterAttr.setRasterId(new SeObjectId(i0));

			rasterAttr.setRasterColumnId(this.rowIdColumn);

			rasterAttr.setConnection(this.connection);

			rasterAttr.setTileMode(tileMode);

			this.rasterTileMode = tileMode;

			return rasterAttr;
		}

		return getRasterAttrV3(columnId, tileMode);
	}

	/**
	 * Copies the bands of the row's raster value into a new attribute after pointing each band at
	 * rowIdColumn and the connection; the result is marked unchanged.
	 */
	private SeRasterAttr getRasterAttrV3(int columnIdx, boolean tileMode) throws SeException {
		SeRasterAttr rasterAttr = new SeRasterAttr(true);

		SeRasterAttr rasterAttr2 = (SeRasterAttr) this.row.getValue(columnIdx);

		SeRasterBand[] rasterBands = rasterAttr2.getBands();

		for (int i1 = 0; i1 < rasterBands.length; i1++) {
			rasterBands[i1].setRasterColumnId(this.rowIdColumn);

			rasterBands[i1].setConnection(this.connection);

			if (SeException.checkLevel != 0)
				break;
		}
		rasterAttr.setBands(rasterBands);

		rasterAttr.setRasterId(rasterAttr2.getRasterId());

		rasterAttr.setRasterColumnId(this.rowIdColumn);

		rasterAttr.setConnection(this.connection);

		rasterAttr.setChanged(false);

		rasterAttr.setTileMode(tileMode);

		this.rasterTileMode = tileMode;

		return rasterAttr;
	}

	/**
	 * Returns tiles in the order tileState walks them; it needs state 4, a started tile query and
	 * a query stream (type 4). A tile the server sends for a later position is parked as
	 * pendingTile, and an empty tile built from tileState is returned for each position before it:
	 * with positions A, B, C and only C sent, the calls return empty A, empty B, then C. Past the
	 * server's last tile, empty tiles fill the remaining positions, then null.
	 */
	SeRasterTile getNextRasterTile() throws SeException {
		beginCall();

		if ((4 != this.streamState) || (!this.tileReadPending)) {
			throwError(-113, "", -100);
		}
		
		if (4 != this.streamType) {
			throwError(-107, "", -100);
		}

		SeRasterTile rasterTile = null;

		// In tile mode tiles come back undecoded in server order, without position checks.
		if (this.rasterTileMode) {
			this.tileCursor.setDecode(false);
			SeRasterTile directTile = getRasterTileDirect();
			endCall();
			return directTile;
		}

		this.tileCursor.setDecode(true);
		try {
			if (this.tileState.hasPendingTile) {
				if ((this.tileState.rowIndex == this.tileState.pendingTile
						.getRowIndex())
						&& (this.tileState.columnIndex == this.tileState.pendingTile
								.getColumnIndex())
						&& (this.tileState.currentBandId() == this.tileState.pendingTile
								.getBandId().intValue())) {
					this.tileState.hasPendingTile = false;

					rasterTile = this.tileState.pendingTile;
				} else {
					rasterTile = new SeRasterTile();

					rasterTile.copyFrom(this.tileState);
				}

				this.tileState.advance();
				return rasterTile;
			}

			if (this.tileCursor.isEmpty()) {
				if (this.tileCursor.isDone()) {
					if (this.tileState.bandIndex < 0) {
						return null;
					}

					rasterTile = new SeRasterTile();
					rasterTile.copyFrom(this.tileState);
					this.tileState.advance();
					return rasterTile;
				}

				// Each refill is one FETCH_RASTER_TILES request; -51 is reported against the
				// connection.
				SeRequest request = this.connection.getRequest();
				request.begin(request.FETCH_RASTER_TILES);
				request.writeObjectId(this.streamId);
				this.tileCursor.reset();
				int i1 = this.tileCursor.fill(request);

				if (i1 == 0) {
					i1 = this.tileCursor.getStatus();
				}

				if (i1 != 0) {
					if (i1 == -51) {
						SeException error = new SeException(this.connection, i1, "");

						throw error;
					}

					throwError(i1, "", -100);
				}

				if (this.tileCursor.isEmpty() && this.tileCursor.isDone()) {
					if (this.tileState.bandIndex < 0) {
						this.tileReadPending = false;
						return null;
					}

					rasterTile = new SeRasterTile();
					rasterTile.copyFrom(this.tileState);
					this.tileState.advance();
					return rasterTile;
				}

			}

			rasterTile = this.tileCursor.nextTile(true);

			if (rasterTile != null) {
				if ((this.tileState.rowIndex != rasterTile.getRowIndex())
						|| (this.tileState.columnIndex != rasterTile.getColumnIndex())
						|| (this.tileState.currentBandId() != rasterTile.getBandId().intValue())) {
					this.tileState.pendingTile = rasterTile;
					this.tileState.hasPendingTile = true;

					rasterTile = new SeRasterTile();

					rasterTile.copyFrom(this.tileState);
				}

				this.tileState.advance();
			}
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
			return rasterTile;
		} finally {
			endCall();
		}

		return rasterTile;
	}

	/**
	 * Returns the next tile as received, without decoding or gap filling, refilling with
	 * FETCH_RASTER_TILES when the codec is empty; null once the codec is done.
	 */
	SeRasterTile getRasterTileDirect() throws SeException {
		SeRasterTile localRasterTile = null;
		try
		{
			if (this.tileCursor.isEmpty())
			{
				if (this.tileCursor.isDone()) {
					return null;
				}
				
				SeRequest request = this.connection.getRequest();
				request.begin(request.FETCH_RASTER_TILES);
				request.writeObjectId(this.streamId);
				this.tileCursor.reset();

				int i0 = this.tileCursor.fill(request);
				if (i0 == 0) {
					i0 = this.tileCursor.getStatus();
				}

				if (i0 != 0)
				{
					if (i0 == -51) {
						SeException error = new SeException(this, i0, "");
						throw error;
					}

					throwError(i0, "", -100);
				}

				if (this.tileCursor.isEmpty() && this.tileCursor.isDone()) {
					this.tileReadPending = false;
					return null;
				}

			}

			localRasterTile = this.tileCursor.nextTile(false);
		} catch (IOException ioex) {
			throwError(-10, ioex.getMessage(), -100);
		}

		return localRasterTile;
	}

	/**
	 * Copies one-bit pixels; collectScanlineTiles uses it for image masks.
	 */
	int copyPixels(byte[] dst, int dstBase, int dstPixel, byte[] src,
			int srcBase, int srcPixel, int count) {
		return copyPixelsWithDepth(dst, dstBase, dstPixel, src, srcBase,
				srcPixel, count, 1);
	}

	// copies count pixels of the given bit depth; depths below 8 bits are copied bit by bit
	int copyPixelsWithDepth(byte[] dst, int dstBase, int dstPixel, byte[] src,
			int srcBase, int srcPixel, int count, int depth) {
		// Depths that are multiples of 8 are copied with arraycopy, pixel offsets scaled by depth
		// >> 4 with 4 taken as 3: depth 8 copies count bytes, 16 two bytes per pixel, 32 four and
		// 64 eight.
		int status = SeException.checkLevel;
		if ((depth & 0x7) == 0) {
			int shift = depth >> 4;
			
			if (shift == 0) {
				System.arraycopy(src, srcBase + srcPixel, dst, dstBase + dstPixel, count);
				if (status == 0)
					return 0;
			}

			if (shift == 4) {
				shift = 3;
			}

			System.arraycopy(src, srcBase + (srcPixel << shift), dst, dstBase + (dstPixel << shift),
					count << shift);

			if (status == 0)
				return 0;
		}

		// Below 8 bits, positions are counted in bits: depth 1 uses one bit per pixel, other
		// depths four. With depth 1, dstBase 2 and dstPixel 3 the first bit is 19, in byte 2 under
		// bitMasks[3], which is 16.
		if (depth < 8) {
			int i1 = 0;
			int bitCount;
			int dstBit;
			int srcBit;
			
			if (depth == 1) {
				bitCount = count;
				dstBit = (dstBase << 3) + dstPixel;
				srcBit = (srcBase << 3) + srcPixel;
				if (status != 0) {
					bitCount = count << 2;
					dstBit = (dstBase << 3) + (dstPixel << 2);
					srcBit = (srcBase << 3) + (srcPixel << 2);
				}
			} else {
				bitCount = count << 2;
				dstBit = (dstBase << 3) + (dstPixel << 2);
				srcBit = (srcBase << 3) + (srcPixel << 2);
			}
			
			while (true)
			{
				if (i1 >= bitCount) {
					return 0;
				}

				int dstPos = dstBit + i1;
				int dstByte = dstPos >> 3;
				int dstOffset = dstPos & 0x7;

				int srcPos = srcBit + i1;
				int srcByte = srcPos >> 3;
				int srcOffset = srcPos & 0x7;

				// When both positions fall on byte boundaries all remaining whole bytes are copied
				// at once; leftover bits go one at a time.
				if ((srcOffset == 0) 
						&& (dstOffset == 0)) {
					int byteCount = bitCount - i1 >> 3;
					
					if (byteCount > 0) {
						System.arraycopy(src, srcByte, dst, dstByte, byteCount);
						i1 += (byteCount << 3);
						if (status == 0)
							continue;
					}
				}

				if ((src[srcByte] & bitMasks[srcOffset]) != 0) {
					dst[dstByte] |= bitMasks[dstOffset];
					if (status != 0)
						dst[dstByte] &= ~bitMasks[dstOffset];
				}
				else {
					dst[dstByte] &= ~bitMasks[dstOffset];
				}
				
				i1++;
				
				if (status != 0) {
					break;
				}
			}
		}

		// Other depths, such as 12, print a message and return -1.
		System.out.println("Unsupported pixel depth: " + depth);
		return -1;
	}

	/**
	 * Keeps a new id object with the same value rather than the caller's object.
	 */
	void setLastObjectId(SeObjectId objectId) {
		this.lastObjectId = new SeObjectId(objectId.longValue());
	}

	/**
	 * Stores a raster value for the row. Transactional streams are refused (-128), null raises
	 * -297, and the attribute must validate for the stream type. It resets lastObjectId to 0 and
	 * takes the attribute's scanline callback and producer for sendRasterAttr.
	 */
	private void setRasterAttr(int columnIndex, SeRasterAttr rasterAttr) throws SeException {
		if (this.transactional) {
			throwError(-128, "", -100);
		}

		if (rasterAttr == null) {
			throwError(-297, "", -100);
		}

		rasterAttr.setConnection(this.connection);

		int i0 = rasterAttr.validate(this.streamType);
		if (i0 != 0) {
			throwError(i0, "", -100);
		}

		this.row.addObject(columnIndex, rasterAttr);
		this.lastObjectId = new SeObjectId(0L);
		this.tileCallback = rasterAttr.getRasterCallBack();
		this.tileProducer = rasterAttr.getRasterProducer();
	}

	/**
	 * Sends the row's raster and imports its pixels as tiles, returning a status instead of
	 * throwing for most failures. After the attribute and aux data go out, an update without pixel
	 * source and with an empty new extent stops. Otherwise band objects come back and tiles are
	 * produced one tile row at a time and put into the codec buffer, which is sent whenever it
	 * fills. A scanline import that leaves tiles over ends with -295.
	 */
	private int sendRasterAttr(SeRequest request) throws SeException, IOException {
		int status = SeException.checkLevel;
		boolean updating = false;

		if ((this.streamType == 8) || (this.streamType == 10) || (this.streamType == 11)) {
			updating = true;
		}

		SeRasterAttr rasterAttr = null;

		if (this.row.hasRasterColumn()) {
			int rasterColumn = this.row.getRasterColumn();
			if (rasterColumn >= 0) {
				rasterAttr = (SeRasterAttr) this.row.getValue(rasterColumn);
			}
		}

		if (rasterAttr == null) {
			throwError(-65, "", -100);
		}

		int attributesOnly = 0;
		// An update (types 8, 10, 11) with no callback, no producer and a new raster with an empty
		// extent sends only the attributes.
		if (updating && (this.tileCallback == null) && (this.tileProducer == null) && rasterAttr.isNew()
				&& rasterAttr.getExtent().isEmpty()) {
			attributesOnly = 1;
		}

		boolean tileImport = rasterAttr.isTileImport();
		boolean encode = true;

		// Tile imports send tiles as produced, without encoding; scanline imports set the codec up
		// with compression type and tile size. Import mode 2 marks tiles as not new.
		if (tileImport) {
			encode = false;
			if (status != 0) {
				this.tileCursor.setup(rasterAttr.getCompressionType(), rasterAttr.getTileWidth(), rasterAttr.getTileHeight());
			}
		} else {
			this.tileCursor.setup(rasterAttr.getCompressionType(), rasterAttr.getTileWidth(), rasterAttr.getTileHeight());
		}

		boolean newTiles = true;
		if (rasterAttr.getImportMode() == 2) {
			newTiles = false;
		}

		request.writeObjectId(this.rowIdColumn);
		request.writeObject(rasterAttr);

		int pixelType = rasterAttr.getPixelType();
		rasterAttr.prepare();

		byte[] auxData = rasterAttr.getAuxData();
		if ((auxData != null) && (auxData.length > 0)) {
			request.writeBytes(auxData, auxData.length);
		}

		int i0 = request.readStatus();
		if (i0 != 0) {
			return i0;
		}

		if (attributesOnly != 0) {
			return 0;
		}

		if (request.readInt() <= 0) {
			return -233;
		}

		Vector vector = request.readObjects(this.connection, rasterBandClass == null ? rasterBandClass = loadClass("com.esri.sde.sdk.client.SeRasterBand")
						: rasterBandClass);
		SeRasterBand[] rasterBands = new SeRasterBand[vector.size()];

		for (int i1 = 0; i1 < vector.size(); i1++) {
			rasterBands[i1] = (SeRasterBand) vector.elementAt(i1);

			if (status != 0) {
				break;
			}
		}

		// A 1 by 1 band imported by scanlines without callback or producer sends an empty tile
		// batch and records the raster id as lastObjectId.
		if ((rasterAttr.getImportMode() == 0) && !rasterAttr.isTileImport() && !rasterAttr.getExtent().isEmpty()
				&& (rasterAttr.getBandWidth() == 1) && (rasterAttr.getBandHeight() == 1)
				&& (this.tileCallback == null) && (this.tileProducer == null)) {
			setLastObjectId(rasterBands[0].getRasterId());
			this.tileCursor.finish();
			int result = 0;
			this.tileCursor.setError(result);
			this.tileCursor.send(request);
			this.tileCursor.reset();
			return result;
		}

		RenderState renderState = new RenderState();
		int i2 = rasterAttr.prepareImport(this, rasterBands, renderState, updating);
		if (i2 != 0) {
			this.tileCursor.setError(i2);
			this.tileCursor.send(request);
			this.tileCursor.reset();
			return i2;
		}

		Vector tiles = new Vector(renderState.tilesPerRow);
		int numBands = rasterBands.length;
		// tilesLeft counts every tile still due: 12 tiles per band and 3 bands give 36.
		int tilesLeft = renderState.tilesPerBand * numBands;

		if (this.tileProducer != null) {
			if (!tileImport) {
				renderState.renderedImage = new SeRasterRenderedImage(this.tileProducer);
				renderState.renderedImage.start();
			}
			if (tileImport || (status != 0)) {
				renderState.renderedTile = new SeRasterRenderedTile(this.tileProducer, this);
				renderState.renderedTile.requestProduction();
			}
		}

		int i3 = collectScanlineTiles(renderState, rasterAttr, tiles);
		if (i3 != 0) {
			this.tileCursor.setError(i3);
			this.tileCursor.send(request);
			this.tileCursor.reset();
			return i3;
		}

		int tileCount = tiles.size();
		int tileIdx = 0;
		int firstBatch = 1;

		while ((tileImport && (tileCount > 0)) || (!tileImport && (tileCount > 0) && (tilesLeft > 0))) {
			i3 = this.tileCursor.putTile((SeRasterTile) tiles.get(tileIdx), renderState.tileWidth,
					renderState.tileHeight, pixelType, newTiles, encode);

			if ((i3 != 0) && (i3 != -3001)) {
				this.tileCursor.setError(i3);
				this.tileCursor.send(request);
				this.tileCursor.reset();
				return i3;
			}

			// tileIdx is not advanced, so the tile that did not fit is put again into the emptied
			// buffer; a buffer with nothing in it means the tile can never fit (-294).
			if (i3 == -3001) {
				// the tile buffer is full; send it before continuing
				if (this.tileCursor.getBufferedCount() == 0) {
					int overflow = -294;
					this.tileCursor.setError(overflow);
					this.tileCursor.send(request);
					return overflow;
				}

				// The first batch's reply is not read here; every later batch first reads the
				// reply to the previous one, and the reply to the last is read after the loop.
				int wasFirst = firstBatch;
				firstBatch = 0;
				if ((wasFirst == 0) || (status != 0)) {
					int i4 = request.readStatus();
					if (i4 != 0) {
						return i4;
					}
				}

				i3 = this.tileCursor.send(request);
				if (i3 != 0) {
					return i3;
				}

				this.tileCursor.reset();
				if (status != 0) {
					tileIdx++;
				}
			} else {
				tileIdx++;
			}

			if (tileIdx != tileCount) {
				continue;
			}

			tilesLeft -= tileCount;
			tileIdx = 0;

			i3 = collectScanlineTiles(renderState, rasterAttr, tiles);
			if (i3 != 0) {
				this.tileCursor.setError(i3);
				this.tileCursor.send(request);
				this.tileCursor.reset();
				return i3;
			}

			tileCount = tiles.size();

			if (status != 0) {
				break;
			}
		}

		if (!tileImport && ((tilesLeft != 0) || (tileCount != 0))) {
			i3 = -295;
		}

		this.tileCursor.finish();

		if (firstBatch == 0) {
			int i4 = request.readStatus();
			if (i4 != 0) {
				return i4;
			}
		}

		if (i3 != 0) {
			this.tileCursor.setError(i3);
			this.tileCursor.send(request);
			this.tileCursor.reset();
			return i3;
		}

		int i5 = this.tileCursor.send(request);
		this.tileCursor.reset();
		return i5;
	}

	/**
	 * Copies scanline pixels into the tile buffer until a row of tiles is complete, then adds
	 * those tiles to the list and returns 0. Tile imports delegate to collectRenderedTiles. End of
	 * data from readScanlines (5) also returns 0, with whatever tiles were added, possibly none.
	 */
	int collectScanlineTiles(RenderState state, SeRasterAttr rasterAttr, Vector tiles) {
		int status = SeException.checkLevel;

		if (rasterAttr.isTileImport()) {
			return collectRenderedTiles(state, rasterAttr, tiles);
		}

		tiles.clear();

		// In import mode 2, once pixelRow is past 0, the tile buffer is filled with -1 before more
		// pixels go in.
		if ((state.pixelRow > 0) && (rasterAttr.getImportMode() == 2)) {
			for (int i1 = 0; i1 < state.tileBufferLength; i1++) {
				state.tileBuffer[i1] = -1;

				if (status != 0) {
					break;
				}
			}
		}

		if (state.lineIndex < 0) {
			state.pixelOffset = 0;

			int i0 = readScanlines(state, rasterAttr);
			if (i0 != 0) {
				if (i0 == 5) {
					return 0;
				}
				return i0;
			}
		}

		boolean maskMode;
		try {
			maskMode = rasterAttr.isMaskMode();
		} catch (SeException seex) {
			return seex.getSeError().getSdeError();
		}

		while (true) {
			// dstBase picks the tile inside the buffer and dstPixel the start of the current pixel
			// row within that tile.
			int dstBase = state.tileColumn * state.tileSize;
			int dstPixel = state.pixelRow % state.tileHeight * state.tileWidth;
			int pixelCount;

			// width of the part of the scanline that falls into the current tile
			widths: {
				// A scanline is split at tile borders: the first tile skips firstColumnOffset
				// columns and the last takes lastTileWidth. A 300-pixel line with 128-pixel tiles,
				// offset 0 and last width 44 gives segments of 128, 128 and 44.
				if (state.tilesPerRow == 1) {
					if (state.lastTileWidth > 0) {
						pixelCount = state.lastTileWidth - state.firstColumnOffset;
						if (status != 0) {
							pixelCount = state.tileWidth - state.firstColumnOffset;
						}
					} else {
						pixelCount = state.tileWidth - state.firstColumnOffset;
					}

					if (state.firstColumnOffset <= 0) {
						break widths;
					}

					dstPixel += state.firstColumnOffset;

					if (status == 0) {
						break widths;
					}
				}

				if ((state.tileColumn == state.tilesPerRow - 1) && (state.lastTileWidth > 0)) {
					pixelCount = state.lastTileWidth;

					if (status == 0) {
						break widths;
					}
				}

				if (state.tileColumn == 0) {
					pixelCount = state.tileWidth - state.firstColumnOffset;
					dstPixel += state.firstColumnOffset;

					if (status != 0) {
						pixelCount = state.tileWidth;
					}
				} else {
					pixelCount = state.tileWidth;
				}
			}

			// srcPixel is where the current segment starts within its scanline.
			int srcBase = state.lineIndex * state.lineSize;
			int srcPixel = state.pixelOffset % state.lineWidth;

			copyPixelsWithDepth(state.tileBuffer, dstBase, dstPixel, state.lineData, srcBase, srcPixel,
					pixelCount, state.pixelDepth);

			// With an image mask, the matching mask bits are copied one bit per pixel into the
			// mask area at maskOffset within the tile.
			if (maskMode) {
				int maskBase = dstBase + state.maskOffset;
				int maskPixel = srcPixel + state.lineIndex * state.lineWidth;

				copyPixels(state.tileBuffer, maskBase, dstPixel, state.maskData, 0, maskPixel, pixelCount);
			}

			state.pixelOffset += pixelCount;

			int consumed = state.pixelOffset / state.lineWidth * state.lineSize;

			state.tileColumn++;

			// After the last tile of a row the next scanline starts again at tile column 0.
			if (state.tileColumn == state.tilesPerRow) {
				state.tileColumn = 0;
				state.pixelRow++;
				state.lineIndex++;
			}

			// A tile row is complete every tileHeight scanlines, or at the bottom of the image,
			// which is shifted by firstRowOffset.
			if (((state.pixelRow % state.tileHeight == 0)
					|| (state.pixelRow >= state.imageHeight + state.firstRowOffset))
					&& (state.tileColumn == 0)) {
				for (int i9 = 0; i9 < state.tilesPerRow; i9++) {
					state.maskWriter.setOffset(state.tileSize * i9 + state.maskOffset);

					boolean partial = false;
					SeExtent extent = new SeExtent(0.0D, 0.0D, state.tileWidth - 1, state.tileHeight - 1);

					// Edge tiles record their valid region in the extent; the part outside it is
					// masked out, and an image mask keeps its bits inside it.
					if ((state.tileRow == 0) && (state.firstRowOffset > 0)) {
						partial = true;
						extent.setMinY(state.firstRowOffset);
					}

					if ((state.tileRow == state.tileRows - 1) && (state.lastTileHeight > 0)) {
						partial = true;
						extent.setMaxY(state.lastTileHeight - 1);
					}

					if ((i9 == 0) && (state.firstColumnOffset > 0)) {
						partial = true;
						extent.setMinX(state.firstColumnOffset);
					}

					if ((i9 == state.tilesPerRow - 1) && (state.lastTileWidth > 0)) {
						partial = true;
						extent.setMaxX(state.lastTileWidth - 1);
					}

					if (!maskMode && partial) {
						state.maskWriter.maskExtent(extent, true);
					} else if (partial) {
						state.maskWriter.clearOutside(extent);
					}

					tiles.add(new SeRasterTile(state, i9, maskMode, partial));
					state.tileCount++;

					if (status != 0) {
						break;
					}
				}

				state.tileRow++;

				// After the last tile row the grid restarts for the next band.
				boolean nextBand = state.tileRow >= state.tileRows;
				if (nextBand) {
					state.tileRow = 0;
					state.pixelRow = state.firstRowOffset;
					state.bandIndex++;
				}

				if (!nextBand || (status == 0)) {
					// When the scanlines in hand are used up, lineIndex -1 makes the next call
					// read new ones.
					if (state.pixelOffset / state.lineWidth * state.lineSize >= state.lineDataLength) {
						state.lineIndex = -1;
						state.pixelOffset = 0;
					}

					return 0;
				}
			}

			// More scanlines are read only at a line boundary once all held data is consumed.
			if ((consumed >= state.lineDataLength) && (state.pixelOffset % state.lineWidth == 0)) {
				state.pixelOffset = 0;

				int i2 = readScanlines(state, rasterAttr);
				if (i2 != 0) {
					if (i2 == 5) {
						return 0;
					}
					return i2;
				}
			}
		}
	}

	/**
	 * Fetches the next batch of scanlines into the render state, from the scanline callback when
	 * set and otherwise from the rendered image. Returns 0 when lines arrived, 5 at the end of
	 * data with the line and mask fields cleared, and -1 on errors.
	 */
	int readScanlines(RenderState state, SeRasterAttr rasterAttr) {
		if (this.tileCallback != null) {
			SeRasterData seRasterData = this.tileCallback.getSeRasterData(rasterAttr.getUserData());
			if (seRasterData == null) {
				System.out.println("Error in User callback function");
				return -1;
			}

			state.numLines = seRasterData.getNumLines();

			if (state.numLines <= 0) {
				state.lineData = null;
				state.lineDataLength = 0;
				state.lineIndex = -1;
				state.maskData = null;
				state.maskDataLength = 0;
				return 5;
			}

			state.lineData = seRasterData.getScanLineData();
			state.lineDataLength = state.lineData.length;
			state.lineIndex = 0;

			if (!state.hasMask) {
				return 0;
			}

			state.maskData = seRasterData.getBitMaskData();
			state.maskDataLength = state.maskData.length;

			if (SeException.checkLevel == 0) {
				return 0;
			}
		}

		try {
			// lineIndex starts at -2, so the first call reads the image's current lines without
			// advancing it.
			if (state.lineIndex != -2) {
				state.renderedImage.next();
			}

			state.numLines = state.renderedImage.getLineCount();

			int renderStatus = state.renderedImage.getStatus();

			// Status bit 0x20 or zero lines ends the data; validate checks the batch and throws on
			// a mismatch, which becomes -1.
			if ((state.numLines != 0) && ((renderStatus & 0x20) == 0)) {
				state.lineData = state.renderedImage.lineData;
				state.lineDataLength = state.lineData.length;
				state.lineIndex = 0;

				if (state.hasMask) {
					state.maskData = state.renderedImage.maskData;
					state.maskDataLength = state.maskData.length;
				}

				state.validate();
				return 0;
			}

			state.lineData = null;
			state.lineDataLength = 0;
			state.lineIndex = -1;
			state.maskData = null;
			state.maskDataLength = 0;
			return 5;
		} catch (Exception ex) {
			System.out.println("Error in rendering scanlines:" + ex.getMessage());
			return -1;
		}
	}

	/**
	 * Waits for the next set of produced tiles and adds them to the list with band id and index
	 * offsets applied. Status bit 0x20 ends the import with 0; 0x40 and 0x80 report a callback
	 * error or abort and return -1, as does a set larger than one tile row.
	 */
	int collectRenderedTiles(RenderState state, SeRasterAttr rasterAttr, Vector tileList) {
		int status = SeException.checkLevel;

		tileList.clear();

		SeRasterTile[] tiles;
		try {
			if (state.tileCount > 0) {
				state.renderedTile.reset();
			}

			tiles = state.renderedTile.awaitTiles();

			int renderStatus = state.renderedTile.getState();

			if ((tiles == null) || ((renderStatus & 0xE0) != 0)) {
				if ((renderStatus & 0x20) != 0) {
					return 0;
				}

				if ((renderStatus & 0x40) != 0) {
					System.out.println("User callback function error.");

					if (status == 0) {
						return -1;
					}
				}

				if ((renderStatus & 0x80) != 0) {
					System.out.println("User callback function abort.");
				}

				return -1;
			}
		} catch (Exception ex) {
			System.out.println("Error in rendering raster tile:" + ex.getMessage());
			return -1;
		}

		if (tiles.length > state.tilesPerRow) {
			System.out.println("importRasterTiles: return too many RasterTiles");
			return -1;
		}

		SeRasterBand[] rasterBands = state.bands;

		try {
			for (int i4 = 0; i4 < tiles.length; i4++) {
				if (tiles[i4] != null) {
					// Tiles are assigned to bands by their running count: with 12 tiles per band,
					// tile number 25 belongs to band 2.
					int bandIdx = state.tileCount / state.tilesPerBand;

					state.bandIndex = bandIdx;

					tiles[i4].setBandId(rasterBands[bandIdx].getId());

					int level = tiles[i4].getLevel();

					// Level-0 tiles, and tiles of bands with a tile origin, are shifted by the
					// grid offsets scaled to their level: an offset of 8 at level 2 shifts by 2.
					if ((level <= 0) || rasterBands[bandIdx].hasTileOrigin()) {
						int columnShift = state.tileColumnOffset >> level;
						int rowShift = state.tileRowOffset >> level;

						if (columnShift + rowShift > 0) {
							tiles[i4].setRowColumnIndex(tiles[i4].getRowIndex() + rowShift,
									tiles[i4].getColumnIndex() + columnShift);
						}
					}

					tileList.add(tiles[i4]);
					state.tileCount++;
				}

				if (status != 0) {
					break;
				}
			}

			return 0;
		} catch (SeException seex) {
			return seex.getSeError().getSdeError();
		}
	}

	/**
	 * Walk state for tile reads: the tile bounds and interleave mode of the query, the current
	 * position, the band ids and numbers in read order, and a tile getNextRasterTile has parked
	 * until its position comes up.
	 */
	class TileCursor {
		int minColumn;
		int minRow;
		int maxColumn;
		int maxRow;
		int mode;
		int bandCount;
		int capacity;
		int[] bandIds;
		int[] bandNumbers;
		int rowIndex;
		int columnIndex;
		int bandIndex;
		int maxLevel;
		boolean hasPendingTile;
		SeRasterTile pendingTile;

		TileCursor() {
			this.capacity = 0;
			this.bandIds = ((int[]) null);
			this.bandNumbers = ((int[]) null);

			this.hasPendingTile = false;
		}

		/**
		 * bandIndex must be a valid index, which it is not once advance has marked the end with
		 * -1.
		 */
		int currentBandId() {
			return this.bandIds[this.bandIndex];
		}

		int getColumnIndex() {
			return this.columnIndex;
		}

		int getRowIndex() {
			return this.rowIndex;
		}

		int getMaxLevel() {
			return this.maxLevel;
		}

		// moves to the next tile; mode 0 runs bands innermost, mode 2 runs bands outermost
		void advance() {
			// At the last position bandIndex becomes -1, the end marker getNextRasterTile checks.
			// With 2 bands, one row and columns 0 to 1 in mode 0 the order is bands 0 and 1 of
			// column 0, then bands 0 and 1 of column 1, then the end.
			int status = SeException.checkLevel;

			if ((this.rowIndex == this.maxRow)
					&& (this.columnIndex == this.maxColumn)
					&& (this.bandIndex == this.bandCount - 1)) {
				this.bandIndex = -1;
				return;
			}

			if (0 == this.mode) {
				if (this.bandIndex < this.bandCount - 1) {
					this.bandIndex += 1;

					if (status == 0) {
						return;
					}
				}

				this.bandIndex = 0;

				if (this.columnIndex < this.maxColumn) {
					this.columnIndex += 1;

					if (status == 0) {
						return;
					}
				}

				this.columnIndex = this.minColumn;

				if (this.rowIndex >= this.maxRow) {
					return;
				}

				this.rowIndex += 1;

				if (status == 0) {
					return;
				}
			}

			if (2 == this.mode) {
				if (this.columnIndex < this.maxColumn) {
					this.columnIndex += 1;

					if (status == 0) {
						return;
					}
				}

				this.columnIndex = this.minColumn;

				if (this.rowIndex < this.maxRow) {
					this.rowIndex += 1;

					if (status == 0) {
						return;
					}
				}

				this.rowIndex = this.minRow;

				if (this.bandIndex < this.bandCount - 1)
					this.bandIndex += 1;
			}
		}

		/**
		 * Drops the band arrays; ensureCapacity must run before they are used again.
		 */
		void release() {
			if (this.capacity > 0) {
				this.bandIds = ((int[]) null);
				this.bandNumbers = ((int[]) null);
				this.capacity = 0;
			}
		}

		/**
		 * Replaces the arrays only to grow them, losing their old contents.
		 */
		void ensureCapacity(int size) {
			if (size > this.capacity) {
				this.bandIds = new int[size];
				this.bandNumbers = new int[size];
				this.capacity = size;
			}
		}
	}

	/**
	 * Working state of one raster import, passed between sendRasterAttr, prepareImport,
	 * collectScanlineTiles, readScanlines and collectRenderedTiles: the current scanline batch and
	 * mask, the tile buffer being filled, the position in the tile grid, edge offsets and widths,
	 * and the rendered image or tile source.
	 */
	class RenderState {
		byte[] lineData;
		int lineDataLength;
		int lineSize;
		int numLines;
		int lineIndex;
		Object userObject;
		byte[] maskData;
		int maskDataLength;
		byte[] tileBuffer;
		int tileBufferLength;
		int pixelDepth;
		int pixelRow;
		int tileRow;
		int tileColumn;
		int level;
		int pixelOffset;
		int lineWidth;
		int imageHeight;
		int tileWidth;
		int tileHeight;
		int tilesPerRow;
		int tileRows;
		int lastTileWidth;
		int lastTileHeight;
		int firstColumnOffset;
		int firstRowOffset;
		int tileColumnOffset;
		int tileRowOffset;
		int tileSize;
		int maskOffset;
		int extraValue;
		SeRasterBand[] bands;
		BitMaskWriter maskWriter;
		int spareCount;
		int tileCount;
		int tilesPerBand;
		int bandIndex;
		boolean done;
		boolean hasMask;
		SeRasterRenderedImage renderedImage;
		SeRasterRenderedTile renderedTile;

		RenderState() {
			this.lineData = ((byte[]) null);

			this.lineDataLength = 0;

			this.lineSize = 0;

			this.numLines = 0;

			// -2 marks that no scanline batch has been read yet; readScanlines then reads without
			// advancing the image.
			this.lineIndex = -2;

			this.userObject = null;

			this.maskData = ((byte[]) null);

			this.maskDataLength = 0;

			this.tileBuffer = ((byte[]) null);

			this.tileBufferLength = 0;

			this.pixelDepth = 0;

			this.pixelRow = 0;

			this.tileRow = 0;

			this.tileColumn = 0;

			this.level = 0;

			this.pixelOffset = 0;

			this.lineWidth = 0;

			this.imageHeight = 0;

			this.tileWidth = 0;

			this.tileHeight = 0;

			this.tilesPerRow = 0;

			this.tileRows = 0;

			this.lastTileWidth = 0;

			this.lastTileHeight = 0;

			this.firstColumnOffset = 0;

			this.firstRowOffset = 0;

			this.tileColumnOffset = 0;

			this.tileRowOffset = 0;

			this.tileSize = 0;

			this.maskOffset = 0;

			this.extraValue = 0;

			this.bands = ((SeRasterBand[]) null);

			this.maskWriter = ((BitMaskWriter) null);

			this.spareCount = 0;

			this.tileCount = 0;

			this.tilesPerBand = 0;

			this.bandIndex = 0;

			this.done = false;

			this.hasMask = false;

			this.renderedImage = ((SeRasterRenderedImage) null);

			this.renderedTile = ((SeRasterRenderedTile) null);
		}

		/**
		 * Checks a scanline batch: lines present, data length a whole number of lines equal to
		 * numLines, and with a mask one bit per pixel rounded up to bytes. For lineWidth 100 and 4
		 * lines the mask must be 50 bytes.
		 */
		void validate() throws Exception {
			if ((this.numLines <= 0) 
					|| (this.lineData == null) 
					|| (this.lineData.length <= 0)) {
				throw new Exception("Expecting pixel data by scanlines.");
			}

			if ((this.lineData.length % this.lineSize != 0)
					|| (this.lineData.length / this.lineSize != this.numLines)) {
				throw new Exception("Expecting pixel data by scanlines.");
			}

			if (this.hasMask == true) {
				if ((this.maskData == null) 
						|| (this.maskData.length <= 0)) {
					throw new Exception("Expecting image mask.");
				}

				if (this.maskData.length != this.lineWidth * this.numLines + 7 >> 3) {
					throw new Exception("Inavalid mask length.");
				}

				if (this.pixelDepth >= 8) {
					int i0 = 8 * this.lineData.length / this.pixelDepth + 7 >> 3;
					if (this.maskData.length != i0) {
						throw new Exception("Inavalid mask length.");
					}
				}
			}
		}
	}

	/**
	 * Resolves a class by name, turning a missing class into NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		try {
			Class cls = Class.forName(className);

			return cls;
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Row reused for every set, read and write of this stream; each prepare replaces its column
	 * definitions.
	 */
	private SeRow row;

	/**
	 * Returns the id stored by setLastObjectId, which sendRasterAttr calls after a single-pixel
	 * import; it needs an insert stream (type 2) in state 2 or 3 and raises -113 while the id is
	 * not positive.
	 */
	SeObjectId getLastObjectId()
			throws SeException {
		beginCall();
		
		if ((2 != this.streamState) && (3 != this.streamState)) {
			throwError(-113, "", -100);
		}
		
		if (2 != this.streamType) {
			throwError(-128, "", -100);
		}
		
		if (this.lastObjectId.intValue() <= 0) {
			throwError(-113, "", -100);
		}

		endCall();
		
		return this.lastObjectId;
	}

	/**
	 * Whether writes are buffered on the client: set by setTransactional and cleared on creation
	 * and on return to the pool; flush, sendRowOperation, closeStream and freeStream check it.
	 */
	private boolean transactional;
}

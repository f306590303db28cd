package com.esri.sde.sdk.client;

import com.esri.sde.sdk.pe.PeProjectionException;

import java.io.IOException;
import java.util.Locale;

/**
 * A class used to monitor the state and status of  <em>ArcSDE</em> instance.  An instance represents
 * a class of connections to the database. It identifies the <em>ArcSDE</em> server process on the
 * database server machine that accepts client connections. An instance listens to a port for client
 * connections.
 */
public class SeInstance
{
	/**
	 * Each value is sent as the int that follows the connect header. Every query sends one id on
	 * its own socket.
	 */
	final int CMD_STATUS = 500;
	final int CMD_CONFIGURATION = 501;
	final int CMD_USERS = 502;
	final int CMD_STATS = 503;
	final int CMD_LOCKS = 504;
	final int CMD_STATE_LOCKS = 505;
	final int CMD_VARIABLES = 506;
	final int CMD_TABLE_LOCKS = 507;
	final int CMD_OBJECT_LOCKS = 508;
	final int CMD_VERSION_LOCKS = 509;

	final int CMD_CODE_550 = 550;
	final int CMD_CODE_551 = 551;
	final int CMD_CODE_552 = 552;
	final int CMD_CODE_553 = 553;
	final int CMD_CODE_554 = 554;
	final int CMD_CODE_555 = 555;
	final int CMD_CODE_556 = 556;
	final int CMD_PAUSE = 600;
	final int CMD_RESUME = 601;
	final int CMD_SHUTDOWN = 602;
	final int CMD_KILL_PROCESS = 603;
	final int CMD_KILL_ALL_PROCESSES = 604;
	final int CMD_CODE_605 = 605;
	final int CMD_CODE_606 = 606;

	private PacketStream connection;
	private SeSession session = null;
	private String serverName;
	private int port;
	private SeLocale locale;

	private java.net.Socket socket = null;

    /**
     * Constructs a SeInstance object to connect to and monitor a specific <em>ArcSDE</em> instance.
     */
	public SeInstance(String serverName, int port) throws SeException
	{
		// The locale is built before validation so the -66 error can carry it. Null or empty
		// names, port 0 and ports above 65535 are refused. No network access happens here, so an
		// unreachable host only shows up on the first query.
		locale = new SeLocale(Locale.getDefault());
		if (serverName == null || serverName.length() == 0 || port == 0 || port > 65535)
			throw new SeException(locale,-66,"");

		this.serverName = new String(serverName);

		this.port = port;
	}


    /**
     * Constructs a SeInstance object to connect to and monitor a specific <em>ArcSDE</em> instance
     * with connection-specific locale information.
	 *
	 * @param serverName String
	 * @param port int
	 * @param locale Locale
	 * @throws SeException
     */
	public SeInstance(String serverName, int port, Locale locale) throws SeException
	{
		// These are the same checks as the default-locale constructor, with errors localized by
		// the given locale.
		this.locale = new SeLocale(locale);
		if (serverName == null || serverName.length() == 0 || port == 0 || port > 65535)
			throw new SeException(this.locale,-66,"");

		this.serverName = new String(serverName);

		this.port = port;
	}

	/**
	 * Returns the configuration of the <em>ArcSDE</em> instance.
	 *
	 * @return SeInstanceConfiguration
	 * @throws SeException if an error occurs during socket communication, or any of the
	 * normal <em>ArcSDE</em> exceptions.
	 */
	public SeInstanceConfiguration getConfiguration() throws SeException
	{
		try
		{
			connect(CMD_CONFIGURATION);
			checkIomgrRunning();

			SeInstanceConfiguration config = new SeInstanceConfiguration();
			// There are up to three attempts, each on a new connection: the full layout, then 801,
			// then 3020, so a shorter reply fails the longer read and the next layout is tried. A
			// failed read leaves the stream at an unknown position, so every retry reconnects and
			// repeats the iomgr check instead of reading on. The same config object is reused, and
			// read() reassigns the fields its layout carries.
			try
			{
				connection.readObject(config, 81000);
			}
			catch(IOException ioe)
			{
				/* Reconnect and retry with another message layout */
				try
				{
					closeSocket();
					connect(CMD_CONFIGURATION);
					checkIomgrRunning();
					connection.readObject(config, 801);
				}
				catch(IOException ioe1)
				{
					try
					{
						closeSocket();
						connect(CMD_CONFIGURATION);
						checkIomgrRunning();
						connection.readObject(config, 3020);
					}
					catch(IOException ioe2)
					{
						// Only the third failure is reported, as code -10 with the message of the
						// last IOException.
						closeSocket();
						throw new SeException(locale, -10, ioe2.getMessage());
					}
				}
			}

			closeSocket();
			return config;
		}
		catch(IOException ioe)
		{
			// IOExceptions from the first connect or its reads land here as -10. Failures to
			// create the socket already arrive from connect as SeException -100 or -121.
			throw new SeException(locale, -10, ioe.getMessage());
		}
	}

	/**
	 * A class that represents an <em>ArcSDE</em> instance configuration.
	 */
	public static class SeInstanceConfiguration extends SeBaseObject
	{
		// Maximum connections allowed.
		private int maxConnections;

		// Maximum number of locks allowed.
		private int maxLocks;

		// Maximum number of state locks allowed.
		private int maxStateLocks;

		// Maximum number of table locks allowed.
		private int maxTableLocks;

		// Maximum number of object locks allowed.
		private int maxObjectLocks;

		// Child process timeout.
		private int childTimeout;

		// Minimum network block size.
		private int minNetBlockSize;

		// Maximum network block size.
		private int maxNetBlockSize;

		// Minimum net object count.
		private int minNetObjCount;

		// Maximum memory dissolve size.
		private int maxmemDissolve;

		// Maximum blob file size.
		private int maxBlobSize;

		// Maximum blob memory size.
		private int maxMemBlob;

		// Auto commit frequency.
		private int autoCommitFreq;

		// Maximum initial features.
		private int maxInitFeats;

		// Maximum distinct values.
		private int maxDistinct;

		// Maximum number of streams.
		private int maxStreams;

		// Maximum number of streams in pool.
		private int streamPoolSize;

		// Maximum number of layers allowed.
		private int maxLayers;

		// Maximum registrations allowed.
		private int maxRegistration;

		// Maximum number of raster columns per layer.
		private int maxRasterColumns;

		// Number of points that the shape buffer holds.
		private int shapePointBufSize;

		// Number of bytes that the attribute buffer can hold.
		private int atrributeBufSize;

		// Number of bytes that the blob buffers can hold.
		private int blobBufSize;

		// Size of the raster buffer.
		private int rasterBufSize;

		// Maximum array elements.
		private int maxArraySize;

		// Maximum number of array bytes.
		private int maxArrayBytes;

		// Maximum time difference between client and server.
		private int maxTimeDiff;

		// Home path
		private String homePath;

		// Log path
		private String logPath;

		// Temporary path
		private String tmpPath;

		// The local DBMS ID
		private int dbmsId;

		// The local DBMS flags
		private int dbmsFlags;

		// Current client count
		private int clientCount;

		// Server is using state caching
		boolean stateCaching;

		// Server is using TCP KeepAlive
		boolean tcpKeepAlive;

		// Server is in read only mode
		boolean readOnlyInstance;

		/**
		 * Only SeInstance creates these objects. Every field keeps its default until read() fills
		 * it.
		 */
		SeInstanceConfiguration()
		{
		}

		/**
		 * The maximum connections allowed.
		 * @return int
		 */
		public int getMaxConnections()
		{
			return maxConnections;
		}

		/**
		 * The maximum number of locks allowed.
		 * @return int
		 */
		public int getMaxLocks()
		{
			return maxLocks;
		}

		/**
		 * The maximum number of state locks allowed.
		 * @return int
		 */
		public int getMaxStateLocks()
		{
			return maxStateLocks;
		}

		/**
		 * The maximum number of table locks allowed.
		 * @return int
		 */
		public int getMaxTableLocks()
		{
			return maxTableLocks;
		}

		/**
		 * The maximum number of object locks allowed.
		 * @return int
		 */
		public int getMaxObjectLocks()
		{
			return maxObjectLocks;
		}

		/**
		 * The child timeout.
		 * @return int
		 */
		public int getChildTimeout()
		{
			return childTimeout;
		}

		/**
		 * The minimum network block size.
		 * @return int
		 */
		public int getMinNetBlockSize()
		{
			return minNetBlockSize;
		}

		/**
		 * The maximum network block size.
		 * @return int
		 */
		public int getMaxNetBlockSize()
		{
			return maxNetBlockSize;
		}

		/**
		 * The minimum net object count.
		 * @return int
		 */
		public int getMinNetObjCount()
		{
			return minNetObjCount;
		}

		/**
		 * The maximum memory dissolve size.
		 * @return int
		 */
		public int getMaxmemDissolve()
		{
			return maxmemDissolve;
		}

		/**
		 * The maximum blob file size.
		 * @return int
		 */
		public int getMaxBlobSize()
		{
			return maxBlobSize;
		}

		/**
		 * The maximum blob memory size.
		 * @return int
		 */
		public int getMaxMemBlob()
		{
			return maxMemBlob;
		}

		/**
		 * The auto commit frequency.
		 * @return int
		 */
		public int getAutoCommitFreq()
		{
			return autoCommitFreq;
		}

		/**
		 * The maximum initial features.
		 * @return int
		 */
		public int getMaxInitFeats()
		{
			return maxInitFeats;
		}

		/**
		 * The maximum distinct values.
		 * @return int
		 */
		public int getMaxDistinct()
		{
			return maxDistinct;
		}

		/**
		 * The maximum number of streams.
		 * @return int
		 */
		public int getMaxStreams()
		{
			return maxStreams;
		}

		/**
	 	 * The maximum number of streams in stream pool.
		 * @return int
		 */
		public int getStreamPoolSize()
		{
			return streamPoolSize;
		}

		/**
		 * The maximum registrations allowed.
		 * @return int
		 */
		public int getMaxRegistration()
		{
			return maxRegistration;
		}

		/**
		 * The maximum number of layers allowed.
		 * @return int
		 */
		public int getMaxLayers()
		{
			return maxLayers;
		}

		/**
		 * The maximum number of raster columns per layer.
		 * @return int
		 */
		public int getMaxRasterColumns()
		{
			return maxRasterColumns;
		}

		/**
		 * The number of points that the shape buffer holds.
		 * @return int
		 */
		public int getShapePointBufSize()
		{
			return shapePointBufSize;
		}

		/**
		 * The number of bytes that the attribute buffer can hold.
		 * @return int
		 */
		public int getAtrributeBufSize()
		{
			return atrributeBufSize;
		}

		/**
		 * The number of bytes that the blob buffers can hold.
		 * @return int
		 */
		public int getBlobBufSize()
		{
			return blobBufSize;
		}

		/**
		 * The size of the raster buffer.
		 * @return int
		 */
		public int getRasterBufSize()
		{
			return rasterBufSize;
		}

		/**
		 * The maximum array elements.
		 * @return int
		 */
		public int getMaxArraySize()
		{
			return maxArraySize;
		}

		/**
		 * The maximum size of array bytes.
		 * @return int
		 */
		public int getMaxArrayBytes()
		{
			return maxArrayBytes;
		}

		/**
		 * The maximum time difference between client and server.
		 * @return int
		 */
		public int getMaxTimeDiff()
		{
			return maxTimeDiff;
		}

		/**
		 * The home path.
		 * @return String
		 */
		public String getHomePath()
		{
			return homePath;
		}

		/**
		 * The log path.
		 * @return String
		 */
		public String getLogPath()
		{
			return logPath;
		}

		/**
		 * The temporary path.
		 * @return String
		 */
		public String getTmpPath()
		{
			return tmpPath;
		}

		/**
		 * Returns the dbms id.
		 * @return the dbms id
		 */
		public int getDbmsId()
		{
			return dbmsId;
		}

		/**
		 * Returns the dbms info.
		 * @return the dbms info.
		 */
		public SeDBMSInfo getDbmsInfo()
		{
			// A new SeDBMSInfo is built on every call. Bits 0x1 through 0x100 map one-to-one to
			// the nine capability fields, and fields whose bit is clear are not assigned. Example:
			// flags 0x25 sets canRename (0x1), canDropColumn (0x4) and supportDelimitedIdentifier
			// (0x20).
			SeDBMSInfo onePoint = new SeDBMSInfo();
			onePoint.dbmsId = dbmsId;
			if ((dbmsFlags&1) != 0)
				onePoint.canRename = true;

			if ((dbmsFlags&2) != 0)
				onePoint.canAddColumn = true;

			if ((dbmsFlags&4) != 0)
				onePoint.canDropColumn = true;

			if ((dbmsFlags&8)!= 0)
				onePoint.canOwnerPrefixTable = true;

			if ((dbmsFlags&0x10) != 0)
				onePoint.isCaseSensitive = true;

			if ((dbmsFlags&0x20) != 0)
				onePoint.supportDelimitedIdentifier = true;

			if ((dbmsFlags&0x40) != 0)
				onePoint.isCaseSensitiveInComparison = true;

			if ((dbmsFlags&0x80) != 0)
				onePoint.isUserCaseSensitive = true;

			if ((dbmsFlags&0x100) != 0)
				onePoint.isPasswordCaseSensitive = true;

			return onePoint;
		}

		/**
		 * Returns the current number of connections to the server.
		 * @return the client count
		 */
		public int getClientCount()
		{
			return clientCount;
		}

		/**
		 * Returns a fact regarding whether or not the server is using state caching.
		 * @return a fact regarding whether or not the server is using state caching
		 */
		public boolean getStateCaching()
		{
			return stateCaching;
		}

		/**
		 * Returns a fact regarding whether or not the server is using TCP KeepAlive.
		 * @return a fact regarding whether or not the server is using TCP KeepAlive
		 */
		public boolean getTcpKeepAlive()
		{
			return tcpKeepAlive;
		}

		/**
		 * Returns a fact regarding whether or not the server is in read only mode.
		 * @return a fact regarding whether or not the server is in read only mode
		 */
		public boolean getReadOnlyInstance()
		{
			return readOnlyInstance;
		}

		/**
		 * Fields are read in the exact order the server sends them. Each readInt consumes one
		 * word, so adding or dropping a read shifts every later field. cmdId selects the layout:
		 * 3020 and 801 carry fewer words.
		 */
		void read(SeDataInput dataInput, int cmdId) throws IOException
		{
			// This snapshot of the shared static counter is taken once per read. When it is
			// nonzero, the lock counts, stream pool size, registration limit and flags are forced
			// to 0 or false, but their words are still consumed so later fields stay aligned.
			int dummy = SeException.flowCounter;
			maxConnections = dataInput.readInt();
			maxLocks = dataInput.readInt();

			// Layout 3020 has no state-lock or table-lock words. Both are set to 0 without
			// reading, so maxObjectLocks is taken from the right offset.
			if( cmdId != 3020 )
			{
				maxStateLocks = dataInput.readInt();
				maxTableLocks = dataInput.readInt();

				if( dummy != 0 )
				{
					maxStateLocks = 0;
					maxTableLocks = 0;
				}
			}
			else
			{
				maxStateLocks = 0;
				maxTableLocks = 0;
			}

			maxObjectLocks = dataInput.readInt();
			childTimeout = dataInput.readInt();
			minNetBlockSize = dataInput.readInt();;
			maxNetBlockSize = dataInput.readInt();
			minNetObjCount = dataInput.readInt();
			maxmemDissolve = dataInput.readInt();
			maxBlobSize = dataInput.readInt();
			maxMemBlob = dataInput.readInt();
			autoCommitFreq = dataInput.readInt();
			maxInitFeats = dataInput.readInt();
			maxDistinct = dataInput.readInt();
			maxStreams = dataInput.readInt();

			// Layout 3020 has no stream pool word. It is set to 0 without reading.
			if( cmdId != 3020 )
			{
				streamPoolSize = dataInput.readInt();
				if( dummy != 0 )
					streamPoolSize = 0;
			}
			else
				streamPoolSize = 0;

			maxLayers = dataInput.readInt();

			// Layout 3020 has no registration word. It is set to 0 without reading.
			if( cmdId != 3020 )
			{
				maxRegistration = dataInput.readInt();
				if( dummy != 0 )
					maxRegistration = 0;
			}
			else
				maxRegistration = 0;

			maxRasterColumns = dataInput.readInt();
			shapePointBufSize = dataInput.readInt();
			atrributeBufSize = dataInput.readInt();
			blobBufSize = dataInput.readInt();
			rasterBufSize = dataInput.readInt();
			maxArraySize = dataInput.readInt();
			maxArrayBytes = dataInput.readInt();
			maxTimeDiff = dataInput.readInt();
			homePath = dataInput.readString();
			logPath = dataInput.readString();
			tmpPath = dataInput.readString();
			dbmsId = dataInput.readInt();
			// On the wire, dbmsFlags comes before clientCount, as write sends them. getDbmsInfo
			// decodes its bits.
			dbmsFlags = dataInput.readInt();
			clientCount = dataInput.readInt();

			// Layout 3020 has no state-caching or keep-alive words. Under it, both fields keep
			// their previous value, which is false on a new object.
			if( cmdId != 3020 )
			{
				// Only the exact value 1 means true. Any other word reads as false.
				if( dataInput.readInt() == 1 )
				{
					stateCaching = true;
					if( dummy != 0 )
						stateCaching = false;
				}
				else
					stateCaching = false;

				if( dataInput.readInt() == 1 )
				{
					tcpKeepAlive = true;
					if( dummy != 0 )
						tcpKeepAlive = false;
				}
				else
					tcpKeepAlive = false;
			}

			// The read-only word exists only in layouts other than 801 and 3020.
			if (cmdId != 801 && cmdId != 3020)
			{
				if( dataInput.readInt() == 1 )
				{
					readOnlyInstance = true;
					if( dummy != 0 )
						readOnlyInstance = false;
				}
				else
					readOnlyInstance = false;
			}

			// When PeProjectionException.flowFlag is set, each read raises the shared static
			// counter by one. Later reads, and the list queries of every SeInstance, then see it
			// nonzero and take their zeroing or early-exit branches.
			if( PeProjectionException.flowFlag )
				SeException.flowCounter = dummy + 1;
		}

		void write(SeDataOutput dataOutput, int cmdId) throws IOException
		{
			int dummy = SeException.flowCounter;
			dataOutput.writeInt(maxConnections);
			dataOutput.writeInt(maxLocks);

			if( cmdId != 3020 )
			{
				dataOutput.writeInt(maxStateLocks);
				dataOutput.writeInt(maxTableLocks);
			}

			dataOutput.writeInt(maxObjectLocks);
			dataOutput.writeInt(childTimeout);
			dataOutput.writeInt(minNetBlockSize);;
			dataOutput.writeInt(maxNetBlockSize);
			dataOutput.writeInt(minNetObjCount);
			dataOutput.writeInt(maxmemDissolve);
			dataOutput.writeInt(maxBlobSize);
			dataOutput.writeInt(maxMemBlob);
			dataOutput.writeInt(autoCommitFreq);
			dataOutput.writeInt(maxInitFeats);
			dataOutput.writeInt(maxDistinct);
			dataOutput.writeInt(maxStreams);

			if( cmdId != 3020 )
				dataOutput.writeInt(streamPoolSize);

			dataOutput.writeInt(maxLayers);

			if( cmdId != 3020 )
				dataOutput.writeInt(maxRegistration);

			dataOutput.writeInt(maxRasterColumns);
			dataOutput.writeInt(shapePointBufSize);
			dataOutput.writeInt(atrributeBufSize);
			dataOutput.writeInt(blobBufSize);
			dataOutput.writeInt(rasterBufSize);
			dataOutput.writeInt(maxArraySize);
			dataOutput.writeInt(maxArrayBytes);
			dataOutput.writeInt(maxTimeDiff);
			dataOutput.writeString(homePath);
			dataOutput.writeString(logPath);
			dataOutput.writeString(tmpPath);
			dataOutput.writeInt(dbmsId);
			dataOutput.writeInt(dbmsFlags);
			dataOutput.writeInt(clientCount);

			if( cmdId != 3020 )
			{
				if( stateCaching )
				{
					dataOutput.writeInt(1);
					if( dummy != 0 )
						dataOutput.writeInt(0);
				}
				else
					dataOutput.writeInt(0);

				if( tcpKeepAlive )
				{
					dataOutput.writeInt(1);
					if( dummy != 0 )
						dataOutput.writeInt(0);
				}
				else dataOutput.writeInt(0);

			}

			if (cmdId != 801 && cmdId != 3020)
			{
				if( readOnlyInstance )
				{
					dataOutput.writeInt(1);
					if( dummy != 0 )
						dataOutput.writeInt(0);
				}
				else dataOutput.writeInt(0);
			}
		}
	}


	/**
	 * A class that represents an <em>ArcSDE</em> instance status.
	 */
	public static class SeInstanceStatus extends SeBaseObject
	{
		// Acceptance state for a server
		private int acceptingState = 1;

		// Blocking state for a server
		private int blockingState = 2;

		// Current state for a server
		private int state = 0;

		private int numConnections = 0;
		private SeRelease seRelease = new SeRelease();

		SeInstanceStatus()
		{
		}

		/**
		 * The Se Release.
		 * @return SeRelease
		 */
		public SeRelease getSeRelease()
		{
			return seRelease;
		}

		/**
		 * The num connections.
		 * @return int
		 */
		public int getNumConnections()
		{
			return numConnections;
		}

		/**
		 * Determines whether the instance is accepting connections.
		 * @return boolean
		 */
		public boolean isAccepting()
		{
			// state starts at 0, and any value other than 1 or 2 makes both isAccepting and
			// isBlocking return false.
			if ( state == acceptingState )
				return true;
			return false;
		}

		/**
		 * Determines whether the instance is blocking connections.
		 * @return boolean
		 */
		public boolean isBlocking()
		{
			if ( state == blockingState )
				return true;
			return false;
		}

		void read(SeDataInput dataInput, int cmdId) throws IOException
		{
			// The wire order is the release block, then the connection count, then the state code.
			// The release is decoded with the same cmdId.
			seRelease.read(dataInput, cmdId);
			numConnections = dataInput.readInt();
			state = dataInput.readInt();
		}

		void write(SeDataOutput dataOutput, int cmdId) throws IOException
		{
			seRelease.write(dataOutput, cmdId);
			dataOutput.writeInt(numConnections);
			dataOutput.writeInt(state);
		}
	}


	/**
	 * A class that represents <em>ArcSDE</em> instance users.
	 */
	public static class SeInstanceUsers extends SeBaseObject
	{
		private int serverPid;
		private int serverStartTime;
		private boolean localFlag;
		private String sysName = "";
		private String nodeName = "";
		private String userName = "";

		SeInstanceUsers()
		{
		}

		/**
		 * The server pid.
		 * @return int
		 */
		public int getServerPid()
		{
			return serverPid;
		}

		/**
		 * The server start time.
		 * @return int
		 */
		public int getServerStartTime()
		{
			return serverStartTime;
		}

		/**
		 * The sys name.
		 * @return String
		 */
		public String getSysName()
		{
			return new String(sysName);
		}

		/**
		 * The node name.
		 * @return String
		 */
		public String getNodeName()
		{
			return new String(nodeName);
		}

		/**
		 * The user name.
		 * @return String
		 */
		public String getUserName()
		{
			return new String(userName);
		}

		void read(SeDataInput dataInput, int cmdId) throws IOException
		{
			serverPid = dataInput.readInt();
			serverStartTime = dataInput.readInt();

			if( dataInput.readInt() == 1 )
			{
				localFlag = true;
				// A 1 sets localFlag only while SeException.flowCounter is zero. The word is
				// consumed either way.
				if( SeException.flowCounter != 0 )
					localFlag = false;
			}
			else localFlag = false;

			sysName = dataInput.readString();
			nodeName = dataInput.readString();
			userName = dataInput.readString();
		}

		void write(SeDataOutput dataOutput, int cmdId) throws IOException
		{
			dataOutput.writeInt(serverPid);
			dataOutput.writeInt(serverStartTime);

			if( localFlag )
			{
				dataOutput.writeInt(1);
				if( SeException.flowCounter != 0 )
					dataOutput.writeInt(0);
			}
			else dataOutput.writeInt(0);

			dataOutput.writeString(sysName);
			dataOutput.writeString(nodeName);
			dataOutput.writeString(userName);
		}
	}


	/**
	 *	A class that represents <em>ArcSDE</em> instance stats.
	 */
	public static class SeInstanceStats extends SeBaseObject
	{
		private int pid;
		private int readCount;
		private int writeCount;
		private int operationCount;
		private int numLocks;
		private int partialShapesCount;
		private int buffersCount;
		private int shapesCount;
		private int kBytesCount;

		SeInstanceStats()
		{
		}

		/**
		 * The pid
		 * @return int
		 */
		public int getPid()
		{
			return pid;
		}

		/**
		 * The read count.
		 * @return int
		 */
		public int getReadCount()
		{
			return readCount;
		}

		/**
		 * The write count.
		 * @return int
		 */
		public int getWriteCount()
		{
			return writeCount;
		}

		/**
		 * The operation count.
		 * @return int
		 */
		public int getOperationCount()
		{
			return operationCount;
		}

		/**
		 * The num locks.
		 * @return int
		 */
		public int getNumLocks()
		{
			return numLocks;
		}

		/**
		 * The partial shapes count.
		 * @return int
		 */
		public int getPartialShapesCount()
		{
			return partialShapesCount;
		}

		/**
		 * The buffers count.
		 * @return int
		 */
		public int getBuffersCount()
		{
			return buffersCount;
		}

		/**
		 * The shapes count.
		 * @return int
		 */
		public int getShapesCount()
		{
			return shapesCount;
		}

		/**
		 * The k bytes count.
		 * @return int
		 */
		public int getKBytesCount()
		{
			return kBytesCount;
		}

		void read(SeDataInput dataInput, int cmdId) throws IOException
		{
			pid = dataInput.readInt();
			readCount = dataInput.readInt();
			writeCount = dataInput.readInt();
			operationCount = dataInput.readInt();
			numLocks = dataInput.readInt();
			partialShapesCount = dataInput.readInt();
			buffersCount = dataInput.readInt();
			shapesCount = dataInput.readInt();
			kBytesCount = dataInput.readInt();
		}

		void write(SeDataOutput dataOutput, int cmdId) throws IOException
		{
			dataOutput.writeInt(pid);
			dataOutput.writeInt(readCount);
			dataOutput.writeInt(writeCount);
			dataOutput.writeInt(operationCount);
			dataOutput.writeInt(numLocks);
			dataOutput.writeInt(partialShapesCount);
			dataOutput.writeInt(buffersCount);
			dataOutput.writeInt(shapesCount);
			dataOutput.writeInt(kBytesCount);
		}
	}


	/**
	 *	A class that represents <em>ArcSDE</em> instance locks.
	 */
	public static class SeInstanceLocks extends SeBaseObject
	{
		private int pid;
		private int layerId;
		private int lockType;

		public static final int SE_INSTANCE_LAYER_READ_LOCK = 0;
		public static final int SE_INSTANCE_LAYER_WRITE_LOCK = 1;
		public static final int SE_INSTANCE_AREA_READ_LOCK = 2;
		public static final int SE_INSTANCE_AREA_WRITE_LOCK = 3;
		public static final int SE_INSTANCE_AUTO_LOCK = 4;

		SeInstanceLocks()
		{
		}

		/**
		 * The pid.
		 * @return int
		 */
		public int getPid()
		{
			return pid;
		}

		/**
		 * The layer id.
		 * @return int
		 */
		public int getLayerId()
		{
			return layerId;
		}

		/**
		 * The lock type.
		 * @return int
		 */
		public int getLockType()
		{
			return lockType;
		}

		void read(SeDataInput dataInput, int cmdId) throws IOException
		{
			pid = dataInput.readInt();
			// The layer id is read as a 32-bit value.
			layerId = dataInput.readInt();
			lockType = dataInput.readInt();
		}

		void write(SeDataOutput dataOutput, int cmdId) throws IOException
		{
			dataOutput.writeInt(pid);
			dataOutput.writeInt(layerId);
			dataOutput.writeShort(lockType);
		}
	}


	/**
	 *	A class that represents <em>ArcSDE</em> instance state locks.
	 */
	public static class SeInstanceStateLocks extends SeBaseObject
	{
		private int pid;
		private int stateId;
		private short lockType;

		public static final int SE_STATE_TREE_SHARED_LOCK = 0;
		public static final int SE_STATE_TREE_EXCLUSIVE_LOCK = 1;
		public static final int SE_STATE_SHARED_LOCK = 2;
		public static final int SE_STATE_EXCLUSIVE_LOCK = 3;
		public static final int SE_STATE_SHARED_AUTOLOCK = 4;
		public static final int SE_STATE_EXCLUSIVE_AUTOLOCK = 5;

		SeInstanceStateLocks()
		{
		}

		/**
		 * The pid.
		 * @return int
		 */
		public int getPid()
		{
			return pid;
		}

		/**
		 * The state id.
		 * @return int
		 */
		public int getStateId()
		{
			return stateId;
		}

		/**
		 * The lock type.
		 * @return short
		 */
		public short getLockType()
		{
			return lockType;
		}

		void read(SeDataInput dataInput, int cmdId) throws IOException
		{
			pid = dataInput.readInt();
			stateId = dataInput.readInt();
			// lockType is a 16-bit value on the wire, after two 32-bit ints.
			lockType = dataInput.readShort();
		}

		void write(SeDataOutput dataOutput, int cmdId) throws IOException
		{
			dataOutput.writeInt(pid);
			dataOutput.writeInt(stateId);
			dataOutput.writeShort(lockType);
		}
	}


	/**
	 *	A class that represents <em>ArcSDE</em> instance table locks.
	 */
	public static class SeInstanceTableLocks extends SeBaseObject
	{
		private int registrationId;
		private int pid;
		private short lockType;

		public static final int SE_TABLE_SHARED_SCHEMA_LOCK = 1;
		public static final int SE_TABLE_EXCLUSIVE_SCHEMA_LOCK = 2;

		SeInstanceTableLocks()
		{
		}

		/**
		 * The pid.
		 * @return int
		 */
		public int getPid()
		{
			return pid;
		}

		/**
		 * The registration id.
		 * @return int
		 */
		public int getRegistrationId()
		{
			return registrationId;
		}

		/**
		 * The lock type.
		 * @return int
		 */
		public int getLockType()
		{
			return lockType;
		}

		void read(SeDataInput dataInput, int cmdId) throws IOException
		{
			pid = dataInput.readInt();
			registrationId = dataInput.readInt();
			// The wire order is pid first, then registration id, though the fields are declared
			// the other way round.
			lockType = dataInput.readShort();
		}

		void write(SeDataOutput dataOutput, int cmdId) throws IOException
		{
			dataOutput.writeInt(pid);
			dataOutput.writeInt(registrationId);
			dataOutput.writeShort(lockType);
		}
	}


	/**
	 *	A class that represents <em>ArcSDE</em> instance version locks.
	 */
	public static class SeInstanceVersionLocks extends SeBaseObject
	{
		private int pid;
		private int versionId;
		private short lockType;

		public static final int SE_VERSION_SHARED_LOCK = 0;
		public static final int SE_VERSION_EXCLUSIVE_LOCK = 1;
		public static final int SE_VERSION_EXCLUSIVE_AUTOLOCK = 2;

		SeInstanceVersionLocks()
		{
		}

		/**
		 * The pid.
		 * @return int
		 */
		public int getPid()
		{
			return pid;
		}

		/**
		 * The version id.
		 * @return int
		 */
		public int getVersionId()
		{
			return versionId;
		}

		/**
		 * The lock type.
		 * @return short
		 */
		public short getLockType()
		{
			return lockType;
		}

		void read(SeDataInput dataInput, int cmdId) throws IOException
		{
			pid = dataInput.readInt();
			// The version id is read as a 32-bit value.
			versionId = dataInput.readInt();
			lockType = dataInput.readShort();
		}

		void write(SeDataOutput dataOutput, int cmdId) throws IOException
		{
			dataOutput.writeInt(pid);
			dataOutput.writeInt(versionId);
			dataOutput.writeShort(lockType);
		}
	}


	/**
	 * Shuts down the <em>ArcSDE</em> instance.
	 *
	 * @param password password for begining the shutdown process.
	 * @throws SeException if an error occurs during socket
	 * communication, or any of the normal <em>ArcSDE</em> exceptions.
	 */
	public void shutdown(String password) throws SeException
	{
		try
		{
			// The release must be fetched before connect(CMD_SHUTDOWN). getStatus opens and closes
			// its own socket through the same socket and connection fields, so calling it after
			// connect would replace this command's connection. The release also chooses how
			// decodeString encodes the password.
			int version = getStatus().getSeRelease().getRelease();

			/* Send the shutdown command */
			connect(CMD_SHUTDOWN);

			String tmpBytes = PacketStream.decodeString(password, version);
			connection.writeRawString(tmpBytes);

			int status = connection.readInt();

			closeSocket();
			// The socket is closed before the status test, so a non-zero reply still releases it.
			// That status becomes the SeException code.
			if ( status != 0 )
				throw new SeException(locale,status, "");
		}
		catch(IOException ioe)
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}
	}


	/**
	 * Stops the <em>ArcSDE</em> instance from accepting connections.
	 *
	 * @param password password for begining the instance pause process
	 * @throws SeException if an error occurs during socket
	 * communication, or any of the normal <em>ArcSDE</em> exceptions.
	 */
	public void pause(String password) throws SeException
	{
		try
		{
			// Same ordering as shutdown: getStatus reuses the socket and connection fields, so it
			// must finish before connect(CMD_PAUSE) opens the command socket.
			int version = getStatus().getSeRelease().getRelease();

			/* Send the pause command */
			connect(CMD_PAUSE);
			String tmpBytes = PacketStream.decodeString(password, version);
			connection.writeRawString(tmpBytes);

			int status = connection.readInt();

			closeSocket();
			if ( status != 0 )
				throw new SeException(locale,status, "");
		}
		catch(IOException ioe)
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}
	}


	/**
	 * Starts the <em>ArcSDE</em> instance accepting connections.
	 *
	 * @param password password for resuming a paused instance
	 * @throws SeException if an error occurs during socket
	 * communication, or any of the normal <em>ArcSDE</em> exceptions.
	 */
	public void resume(String password) throws SeException
	{
		try
		{
			// Same ordering as shutdown: the release is read on its own socket before
			// connect(CMD_RESUME).
			int version = getStatus().getSeRelease().getRelease();

			/* Send the resume command */
			connect(CMD_RESUME);
			String tmpBytes = PacketStream.decodeString(password, version);
			connection.writeRawString(tmpBytes);

			int status = connection.readInt();

			closeSocket();
			if ( status != 0 )
				throw new SeException(locale,status, "");
		}
		catch(IOException ioe)
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}
	}


	/**
	 * Force terminates an <em>ArcSDE</em> instance client process.
	 *
	 * @param pid process id to be killed.
	 * @param password password for terminating a client process.
	 * @throws SeException if an error occurs during socket
	 * communication, or any of the normal <em>ArcSDE</em> exceptions.
	 */
	public void killProcess(int pid, String password) throws SeException
	{
		try
		{
			// The password is encoded before connecting here, but the release still comes from a
			// separate getStatus exchange that must finish first.
			SeInstanceStatus seRelease = getStatus();
			int version = seRelease.getSeRelease().getRelease();
			String tmpBytes = PacketStream.decodeString( password, version );

			/* Send the kill process command */
			connect(CMD_KILL_PROCESS);

			connection.writeRawString(tmpBytes);

			// The password bytes go out before the pid. Swapping these two writes changes the
			// message the server reads.
			connection.writeInt(pid, true);

			int status = connection.readInt();

			closeSocket();
			if ( status != 0 )
				throw new SeException(locale,status, "");
		}
		catch(IOException ioe)
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}
	}


	/**
	 * Force terminates all client processes of an <em>ArcSDE</em> instance.
	 *
	 * @param password password for terminating an instance's client process
	 * @throws SeException if an error occurs during socket
	 * communication, or any of the normal <em>ArcSDE</em> exceptions.
	 */
	public void killAllProcesses(String password) throws SeException
	{
		try
		{
			// Same ordering as shutdown: the release is read on its own socket before
			// connect(CMD_KILL_ALL_PROCESSES).
			int version = getStatus().getSeRelease().getRelease();

			/* Send the kill all processes command */
			connect(CMD_KILL_ALL_PROCESSES);
			String tmpBytes = PacketStream.decodeString(password, version);
			connection.writeRawString(tmpBytes);

			int status = connection.readInt();

			closeSocket();
			if ( status != 0 )
				throw new SeException(locale,status, "");
		}
		catch(IOException ioe)
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}
	}


	private native int startInstance(String serverName, String password, String execPath);

	/**
	 * Starts an <em>ArcSDE</em> instance using the specified
	 * password and executable path.
	 *
	 * @param password passes the required start instance password
	 * @param execPath The execPath is of the format "executable options". Assuming that the
	 * executable and its parent directories are in the path, a package relative pathname can be used.
	 * For example, "/bin/myprogram -a -f foo -d bar".
	 *  It could also be specified as "\\myhost\pub\classes\tools\myprogram -a".
	 * @throws SeException if the native library cannot be loaded or an <em>ArcSDE</em> instance error occurs.
	 */
	public void start(String password, String execPath) throws SeException
	{
			int status = -1;

			try
			{
				// The native library is loaded on every call. The JVM ignores repeated loads of
				// the same library name.
				System.loadLibrary("sdejavautil");
				// Only serverName is passed to the native start, not the port. A non-zero status
				// is thrown below and is not caught by the handlers that follow.
				status = startInstance(serverName, new String(password), execPath);

				if ( status != 0 )
					throw new SeException(locale,status, "");
			}
			catch(java.lang.UnsatisfiedLinkError ule)
			{
				// A missing native library becomes code -1 with ERR_LIBRARY_NOT_FOUND. A
				// SecurityException during loading becomes -1 with ERR_LOAD_LIBRARY.
				throw new SeException(locale, -1, "ERR_LIBRARY_NOT_FOUND");
			}
			catch(SecurityException se)
			{
				throw new SeException(locale, -1, "ERR_LOAD_LIBRARY");
			}
	}


	/**
	 * Returns the state and status of an <em>ArcSDE</em> instance.
	 * @return SeInstanceStatus
	 * @throws SeException the normal <em>ArcSDE</em> exceptions.
	 */
	public SeInstanceStatus getStatus() throws SeException
	{
		int status = -1;
    SeInstanceStatus items = null;

		try
		{
			connect(CMD_STATUS);
			checkIomgrRunning();

			items = new SeInstanceStatus();
			// Status uses layout 81000, the same goal used in connect. On success the result is
			// never null.
			connection.readObject(items,81000);

			closeSocket();
		}
		catch(IOException ioe)
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}

		return items;
	}


	/**
	 * This closes only the socket from the latest connect. The PacketStream still points at it, so
	 * any later exchange must call connect again.
	 */
	private void closeSocket() throws SeException, IOException
	{
		/* Close the socket on the client side */
		socket.close();
	}


	/**
	 * A negative count becomes an IOException, which callers turn into SeException -10 rather than
	 * a NegativeArraySizeException at array creation. Zero passes, and callers then return null,
	 * not an empty array.
	 */
	private static int checkCount(int count) throws IOException
	{
		if (count < 0)
			throw new IOException("Invalid entry count: " + count);
		return count;
	}


	/**
	 * This handshake runs right after connect for commands whose reply begins with a check string:
	 * status, configuration, users and variables. A failed read or write becomes -10.
	 */
	private void checkIomgrRunning() throws SeException
	{
		String iomgrDown = new String("!Iomgr not running!");

		try
		{
			// The exact string "!Iomgr not running!" aborts with -101. Any other string is
			// answered with "none" before the caller reads the payload. Skipping or moving this
			// exchange leaves the payload reads out of step.
			String serverCheck = connection.readString();
			if ( serverCheck.compareTo(iomgrDown) == 0 )
				throw new SeException(locale,-101,"");

			connection.writeNullableString("none", true);
		}
		catch(IOException ioe)
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}

	}


	/**
	 * A new socket is opened for every command, and the socket and connection fields are replaced.
	 * They always refer to the latest call, so interleaving two calls on one SeInstance would mix
	 * their streams.
	 */
	private void connect(int cmdId) throws IOException, SeException
	{
		int offset = 0;

		int connectCmdByteGoal = 81000;

		try
		{
			socket = new java.net.Socket(serverName, port);
		}
		catch(java.net.UnknownHostException uhe)
		{
			throw new SeException(locale, -100,"Unknown Host - " + uhe.getMessage());
		}
		catch(IOException ioe)
		{
			throw new SeException(locale, -121,ioe.getMessage());
		}

		java.io.OutputStream tmpStream = socket.getOutputStream();

		connection = new PacketStream(socket, 4096, 8192, connectCmdByteGoal);

		GrowableWriter buffer = new GrowableWriter(1024);

		SeRequestHeader header = new SeRequestHeader("");
		// The header carries command -1. The requested command travels as the int written after
		// the header.
		header.setCommand(-1);

		// The header is built for goal 81000, the same value given to the PacketStream. It is
		// flushed before startPacket, so the command id follows in a separately flushed packet.
		byte[] rawPacket = header.toBytes(connectCmdByteGoal);
		buffer.writeBytes(rawPacket);
		buffer.writeHeader(header, connectCmdByteGoal);

		buffer.flushTo(tmpStream);

		buffer.startPacket();

		/* Send the requested command */
		buffer.writeInt(cmdId);

		buffer.flushTo(tmpStream);

		buffer.close();
	}

    /**
     * Returns the port number the instance listens to for client connections.
     * @return int
     */
	public int getInstance()
	{
		return port;
	}

    /**
     * Returns the name of the host the <em>ArcSDE</em> instance is running on.
     * @return String
     * @throws SeException
     */
	public String getServerName() throws SeException
	{
		return new String(serverName);
	}

	/**
	 * Returns information about the connected users.
	 * @return SeInstanceUsers[]
	 * @throws SeException
	 */
	public SeInstanceUsers[] getUsers() throws SeException
	{
		// This is read once at entry. When it is nonzero, each loop stops after index 0, so only
		// the first entry is created and read and later slots stay null.
		int dummy = SeException.flowCounter;

		int numUsers = 0;
		int count = 0;

		try
		{
			connect(CMD_USERS);
			checkIomgrRunning();

			numUsers = checkCount(connection.readInt());

			// An empty user list is returned as null, not as a zero-length array.
			if( numUsers == 0 )
			{
				closeSocket();
				return null;
			}

			SeInstanceUsers[] usersList = new SeInstanceUsers[numUsers];
			for( count=0; count < usersList.length; count++ )
			{
				usersList[count] = new SeInstanceUsers();
				if( dummy != 0 )
					break;
			}

			for( count=0; count < usersList.length; count++ )
			{
				connection.readObject(usersList[count],81000);
				if( dummy != 0 )
					break;
			}

			closeSocket();
			return usersList;
		}
		catch( IOException ioe )
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}
	}



	/**
	 * Returns an array of current connection statistics.
	 * @return SeInstanceStats[]
	 * @throws SeException
	 */
	public SeInstanceStats[] getStats() throws SeException
	{
		int dummy = SeException.flowCounter;
		int count = 0;

		try
		{
			connect(CMD_STATS);

			// No iomgr check here: the count is the first value read after connect. The lock
			// queries below follow the same pattern.
			int numStats = checkCount(connection.readInt());

			// Zero statistics entries are returned as null.
			if( numStats == 0 )
			{
				closeSocket();
				return null;
			}

			SeInstanceStats[] statsList = new SeInstanceStats[numStats];
			for( count=0; count < statsList.length; count++ )
			{
				statsList[count] = new SeInstanceStats();
				if( dummy != 0 )
					break;
			}

			for( count=0; count < statsList.length; count++ )
			{
				connection.readObject(statsList[count],81000);
				if( dummy != 0 )
					break;
			}

			closeSocket();
			return statsList;
		}
		catch( IOException ioe )
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}
	}


	/**
	 * Returns a list of database locks set for the object.
	 * @return SeObjectLock[]
	 * @throws SeException
	 */
	public SeObjectLock[] getObjectLocks() throws SeException
	{
		int dummy = SeException.flowCounter;
		int count = 0;

		try
		{
			connect(CMD_OBJECT_LOCKS);

			int numLocks = checkCount(connection.readInt());

			if( numLocks == 0 )
			{
				closeSocket();
				return null;
			}

			SeObjectLock[] locksList= new SeObjectLock[numLocks];
			for( count=0; count < locksList.length; count++ )
			{
				locksList[count] = new SeObjectLock();
				if( dummy != 0 )
					break;
			}

			// baseLocksList holds the same SeObjectLock instances as locksList. Objects filled
			// through readObjects are therefore the ones returned.
			SeBaseObject [] baseLocksList;
			baseLocksList = new SeBaseObject[locksList.length];
			for( count=0; count < baseLocksList.length; count++ )
			{
				baseLocksList[count] = (SeBaseObject)locksList[count];
				if( dummy != 0 )
					break;
			}

			for( count=0; count < baseLocksList.length; count++ )
			{
				connection.readObjects(baseLocksList,81000);
				if( dummy != 0 )
					break;
			}

			closeSocket();
			return locksList;
		}
		catch(IOException ioe)
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}
	}



	/**
	 * Returns a list of <em>ArcSDE</em> locks based on layer IDs.
	 *
	 * @return SeInstanceLocks[]
	 * @throws SeException if an <em>ArcSDE</em> instance error occurs.
	 */
	public SeInstanceLocks[] getLocks() throws SeException
	{
		int dummy = SeException.flowCounter;
		int count = 0;

		try
		{
			connect(CMD_LOCKS);

			int numLocks = checkCount(connection.readInt());

			// No locks is reported as null rather than an empty array.
			if( numLocks == 0 )
			{
				closeSocket();
				return null;
			}

			SeInstanceLocks[] locksList= new SeInstanceLocks[numLocks];
			for( count=0; count < locksList.length; count++ )
			{
				locksList[count] = new SeInstanceLocks();
				if( dummy != 0 )
					break;
			}

			for( count=0; count < locksList.length; count++ )
			{
				connection.readObject(locksList[count],81000);
				if( dummy != 0 )
					break;
			}

			closeSocket();
			return locksList;
		}
		catch(IOException ioe)
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}
	}


	/**
	 * Returns a list of state locks.
	 *
	 * @return SeInstanceStateLocks[]
	 * @throws SeException if an <em>ArcSDE</em> instance error occurs.
	 */
	public SeInstanceStateLocks[] getStateLocks() throws SeException
	{
		int dummy = SeException.flowCounter;
		int count = 0;

		try
		{
			connect(CMD_STATE_LOCKS);

			int numStates = checkCount(connection.readInt());

			if( numStates == 0 )
			{
				closeSocket();
				return null;
			}

			SeInstanceStateLocks [] stateList = new SeInstanceStateLocks[numStates];
			for( count=0; count < stateList.length; count++ )
			{
				stateList[count] = new SeInstanceStateLocks();
				if( dummy != 0 )
					break;
			}

			for( count=0; count < stateList.length; count++ )
			{
				connection.readObject(stateList[count],81000);
				if( dummy != 0 )
					break;
			}

			closeSocket();
			return stateList;
		}
		catch(IOException ioe)
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}
	}


	/**
	 * Returns a list of table locks.
	 *
	 * @return SeInstanceTableLocks[]
	 * @throws SeException if an <em>ArcSDE</em> instance error occurs.
	 */
	public SeInstanceTableLocks[] getTableLocks() throws SeException
	{
		int dummy = SeException.flowCounter;
		int count = 0;

		try
		{
			connect(CMD_TABLE_LOCKS);

			int numTables = checkCount(connection.readInt());

			if( numTables == 0 )
			{
				closeSocket();
				return null;
			}

			SeInstanceTableLocks [] tableList = new SeInstanceTableLocks[numTables];
			for( count=0; count < tableList.length; count++ )
			{
				tableList[count] = new SeInstanceTableLocks();
				if( dummy != 0 )
					break;
			}

			for( count=0; count < tableList.length; count++ )
			{
				connection.readObject(tableList[count],81000);
				if( dummy != 0 )
					break;
			}

			closeSocket();
			return tableList;
		}
		catch(IOException ioe)
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}
	}


	/**
	 * Returns a list of version locks.
	 *
	 * @return SeInstanceVersionLocks[]
	 * @throws SeException if an <em>ArcSDE</em> instance error occurs.
	 */
	public SeInstanceVersionLocks[] getVersionLocks() throws SeException
	{
		int dummy = SeException.flowCounter;
		int count = 0;

		try
		{
			connect(CMD_VERSION_LOCKS);

			int numVersions = checkCount(connection.readInt());

			if( numVersions == 0 )
			{
				closeSocket();
				return null;
			}

			SeInstanceVersionLocks [] vlocksList = new SeInstanceVersionLocks[numVersions];
			for( count=0; count < vlocksList.length; count++ )
			{
				vlocksList[count] = new SeInstanceVersionLocks();
				if( dummy != 0 )
					break;
			}

			for( count=0; count < vlocksList.length; count++ )
			{
				connection.readObject(vlocksList[count],81000);
				if( dummy != 0 )
					break;
			}

			closeSocket();
			return vlocksList;
		}
		catch(IOException ioe)
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}
	}

    /**
     * Returns a list of environment variable settings.
     *
     * @return String array of environment variable.
     *
     * @throws SeException if an <em>ArcSDE</em> instance error occurs.
     */
	public String[] getVariables() throws SeException
	{
		int count = 0;

		try
		{
			connect(CMD_VARIABLES);
			checkIomgrRunning();

			int numEntries = checkCount(connection.readInt());

			// No variables is reported as null rather than an empty array.
			if( numEntries == 0 )
			{
				closeSocket();
				return null;
			}

			String list[] = new String[numEntries];

			/* Fill in the returns */
			for( count=0; count < list.length; count++ )
			{
				// Each entry is a tagged string. The loop stops after index 0 if
				// SeException.flowCounter is nonzero at that moment, leaving later slots null.
				// Unlike the other lists, the counter is checked on each pass, not captured at
				// entry.
				list[count] = connection.readTaggedString();
				if( SeException.flowCounter != 0 )
					break;
			}

			closeSocket();
			return list;
		}
		catch(IOException ioe)
		{
			throw new SeException(locale, -10,ioe.getMessage());
		}
	}

}

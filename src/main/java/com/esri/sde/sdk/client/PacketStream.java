/*
 * Splits a request and reply exchange over one socket into packets, each led by a length header.
 * Every write method opens a packet with beginPacket and appends to PacketWriter's body. The
 * packet before it is moved into a send queue, and that queue reaches the socket only when
 * endPacket runs, which every read method calls first. Reads then go through PacketReader, which
 * follows packet headers through a receive buffer it shares with this class through readPos,
 * bufferEnd and packetRemaining, and finishRead drops what a read left unconsumed. Objects read or
 * written get this stream's handle, and string decoding loads a code table and a decoder class by
 * reflection.
 */
package com.esri.sde.sdk.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Packet framed data stream over a socket connection.
 */
final class PacketStream {

	// Handle assigned to the objects read and written through this stream
	private int handle;

	/**
	 * Kept so readAvailable can swap in the reader's timeout for each receive, and so close can
	 * shut it.
	 */
	private Socket socket;
	private OutputStream output;
	private InputStream input;
	private PacketWriter writer;
	/**
	 * Receive buffer, also read directly by PacketReader's stream. Bytes from 0 up to bufferEnd
	 * are valid, and readPos must always equal that stream's position.
	 */
	private byte[] buffer;

	/**
	 * Indicates the last position read from the buffer.
	 */
	private int readPos;

	/**
	 * Shares buffer with this class, so every change to readPos must be matched by its stream, or
	 * the stream must be reset with clearBuffer.
	 */
	private PacketReader reader;

	// 0 = free, 1 = a packet is being written
	private int state;
	/**
	 * True while a body written by writeStream is still open. Further writeStream and writePadding
	 * calls then add to the same packet instead of starting a new one. writePadding with flag
	 * true, discardRequest, and beginPacket when it closes a packet all clear it.
	 */
	private boolean pending;

	/**
	 * Passed to each written object's write method as its second argument.
	 */
	private int protocolVersion;

	/**
	 * bufferEnd is one past the last received byte, so bufferEnd - readPos is what is left to
	 * parse. bytesRead only ever grows, by the size of each socket read.
	 */
	private int bytesRead = 0, bufferEnd = 0;

	/**
	 * Defines the current packet's boundaries.
	 */
	private int packetRemaining = 0;
	/**
	 * Set true by a header with its high bit set and false by one with the bit clear. While it is
	 * true, readFully will not run past the end of the packet. finishRead leaves it false so the
	 * next read begins by reading a header.
	 */
	private boolean packetStart = true;

	/**
	 * Replaced only by setKey, and only with an eight byte value.
	 */
	private static byte[] key = { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * decodeString searches the rows starting from the last one. A row is chosen once
	 * serverVersion is at least its second column, and its third column names the code table to
	 * load.
	 */
	private static final int[][] versionRanges = {
			{ 0, 0, 0 },
			{ 83001, 83001, 1 },
			{ 89000, 90000, 2 }, };

	/**
	 * Number of bytes requested from the socket each time refillPacket runs.
	 */
	private static final int BUFSIZE = 4096;

	/**
	 * Both fields are filled lazily, the first by writeFilter and the second by readObjectVector,
	 * and every instance shares them.
	 */
	static Class SeShapeFilter_class = null;
	static Class connection_class = null;

	PacketStream(Socket socket, int size1, int size2, int protVer) throws IOException {
		this.socket = socket;
		output = socket.getOutputStream();
		input = socket.getInputStream();
		// size1 is only the starting capacity of the writer's two byte streams, since
		// ByteArrayOutputStream grows as needed. size2 fixes the receive buffer size.
		writer = new PacketWriter(size1);
		buffer = new byte[size2];
		reader = new PacketReader(buffer);
		// readPos starts past bufferEnd, which is zero, so the first endPacket sees an empty
		// buffer and fills it from the socket.
		readPos = buffer.length;
		state = 0;
		pending = false;
		protocolVersion = protVer;
		// Does no socket I/O here. With packetRemaining zero and packetStart true the skip loop
		// never runs, so only packetStart is cleared and the first read starts by reading a
		// header.
		finishRead();
	}

	static String decodeString(String source, int serverVersion) throws SeException
	{
		String decodedString;

		// Walks down while serverVersion is below the row's second column. For 85000, row 2 is
		// passed over since 85000 < 90000, and row 1 is kept since 85000 >= 83001, so table 1 is
		// loaded.
		int codingScheme = versionRanges.length - 1;
		while ((codingScheme > -1) && (serverVersion < versionRanges[codingScheme][1]))
			codingScheme--;

		int[] decodingTable = loadCodeTable(versionRanges[codingScheme][2]);

		// The loaded table goes with the source text to the decoder that decryptWithTable reaches
		// by reflection.
		decodedString = decryptWithTable (source, decodingTable);

		return decodedString;
	}

	/**
	 * Starts writing a packet, flushing the one being written, if any.
	 */
	void beginPacket() throws IOException {
		// A write while a packet is open moves that packet into the send queue without sending it,
		// so each write call becomes its own packet. For example, writeInt(a) then writeInt(b)
		// queues a 4 byte packet holding a and leaves b in the body.
		if (state == 1) {
			writer.flushPacket(false);
			pending = false;
		}
		state = 1;
	}

	/**
	 * Sends the packet being written, if any, and refills the receive buffer when it has been
	 * fully read.
	 */
	void endPacket() throws IOException{
		// Closes the last packet and sends every queued packet with one flush. If nothing was
		// written, nothing is sent.
		if (state == 1) {
			writer.flushPacket(true);
		}
		state = 0;
		// Only an exhausted buffer is refilled. The refill blocks on the socket for at least one
		// read, up to the reader's timeout, and clearBuffer then moves the reader's stream back to
		// 0 to match readPos.
		if(readPos >= bufferEnd){
			readPos = 0;
			bufferEnd = 0;
			readAvailable(buffer.length);
			reader.clearBuffer();
		}
	}

	/**
	 * Drops what was written of a request: nothing goes out before the first read, so a request
	 * refused while it is written leaves the connection in step.
	 */
	void discardRequest() {
		writer.packetBytes.reset();
		writer.bodyBytes.reset();
		state = 0;
		pending = false;
	}

	void invalidateBuffer(){
		readPos = -1;
	}

	int getHandle() {
		return handle;
	}

	void setHandle(int handle) {
		this.handle = handle;
	}

	/**
	 * Clears the whole top byte, so a header's length comes from its lower three bytes only.
	 */
	private void zeroFirstByte(byte[] y) {
		y[0] &= 0;
	}

	private boolean hasHighBit(byte[] y) {
		// The byte is sign-extended to int before the mask, so bit 31 is set exactly when the
		// byte's own top bit is.
		if ((y[0] & 0x80000000) == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Called after each complete read so that bytes left over from the packet cannot leak into the
	 * next read.
	 */
	void finishRead() throws IOException{
		reader.readUntilComplete();
	}

	/**
	 * Same as endPacket: sends the queued packets and refills the buffer if it is exhausted.
	 */
	void refill() throws IOException{
		endPacket();
	}

	/**
	 * Computes the wire size of a length prefixed string padded to four bytes.
	 */
	static synchronized int computeWireSize(String str) {
		if (str == null)
			return 0;
		// Counts bytes in the default charset, as the writer's getBytes does. For "abc", 3 bytes
		// are padded to 4 and the 4 byte prefix is added, giving 8, the same amount
		// writeLengthPrefixedString writes.
		int len = str.getBytes().length;
		int remainder = len % 4;
		if (remainder > 0) {
			len += (4 - remainder);
		}
		return (4 + len);
	}

	/**
	 * Receives into buffer at bufferEnd, with the reader's timeout in place of the socket's own;
	 * the finally block restores the old timeout even when a read fails.
	 */
	private int readAvailable(int size) throws IOException 
	{
		int actual = size;
		int bufferAvail = buffer.length - bufferEnd;
		int previousTimeout = socket.getSoTimeout();
		socket.setSoTimeout(reader.timeout);
		try {
			boolean first = true;
			// The first read always runs and blocks until data arrives or the timeout expires.
			// More reads follow only while available() reports bytes and some of size is still
			// wanted. The return value, size or the last available() count, is ignored by both
			// callers.
			while ((bufferAvail > 0) && (size > 0) && (first || (actual = input.available()) > 0))
			{
				first = false;
				int localRead = input.read(buffer, bufferEnd, size);
				// A negative count means the peer closed the stream, which is reported as
				// EOFException.
				if (localRead < 0)
					throw new EOFException();
				bytesRead += localRead;
				bufferEnd += localRead;
				bufferAvail -= localRead;
				size -= localRead;
			}
		} finally {
			socket.setSoTimeout(previousTimeout);
		}
		return actual;
	}

	void compactBuffer() throws IOException
	{
		// Moves the unread bytes to the front so a refill can append after them. For example,
		// readPos 4090 and bufferEnd 4096 move 6 bytes, leaving readPos 0 and bufferEnd 6. The
		// reader's stream must be reset afterwards, as refillPacket does.
		int leftOver = bufferEnd - readPos;
		System.arraycopy(buffer, readPos, buffer, 0, leftOver);
		readPos = 0;
		bufferEnd = leftOver;
	}

	short readShort() throws IOException {
		short x;
		// Every read method keeps this order: endPacket sends the pending request and makes sure
		// data is buffered, the reader parses, and finishRead drops the rest of the packet.
		endPacket();
		x = reader.readShort();
		finishRead();

		return x;
	}

	void writeShort(short x, boolean lock) throws IOException {
		beginPacket();
		writer.writeShort(x);
	}

	// Reads an array of shorts in one buffered action.
	short[] readShortArray() throws IOException {
		short len;
		endPacket();
		// The count is read as a short, so it must be at most 32767.
		len = reader.readShort();
		short[] x = new short[len];
		for (short i = 0; i < len; x[i++] = reader.readShort())
			;
		finishRead();

		return x;
	}

	// Writes an array of shorts in one buffered action.
	void writeShortArray(short[] x, boolean lock) throws IOException {
		int len = x.length;
		beginPacket();
		// The count and each element take 4 bytes each, because writer.writeShort writes an int:
		// three elements make 16 bytes.
		writer.writeShort(len);
		for (int i = 0; i < len; writer.writeShort(x[i++]))
			;
	}

	int readInt() throws IOException {
		int x;
		endPacket();
		x = reader.readInt();
		finishRead();

		return x;
	}

	void writeInt(int x, boolean lock) throws IOException {
		beginPacket();
		writer.writeInt(x);
	}

	long readLong() throws IOException {
		long x;
		endPacket();
		x = reader.readLong();
		finishRead();

		return x;
	}

	void writeLong(long x, boolean lock) throws IOException {
		beginPacket();
		writer.writeLong(x);
	}

	float readFloat() throws java.io.IOException {
		float x;
		endPacket();
		x = reader.readFloat();
		finishRead();

		return x;
	}

	void writeFloat(float x, boolean lock) throws IOException {
		beginPacket();
		writer.writeFloat(x);
	}

	double readDouble() throws IOException {
		double x;
		endPacket();
		x = reader.readDouble();
		finishRead();

		return x;
	}

	void writeDouble(double x, boolean lock) throws IOException {
		beginPacket();
		writer.writeDouble(x);
	}

	void writeDoubleArray(double[] xArray, boolean lock) throws IOException {
		int len = xArray.length;
		beginPacket();
		// An int count, then 8 bytes per value, all in one packet; two values give 20 bytes.
		writer.writeInt(len);
		for (int i = 0; i < len; i++) {
			writer.writeDouble(xArray[i]);
		}
	}

	String readString() throws IOException {
		String val = null;
		endPacket();
		val = reader.readString();
		finishRead();

		return val;
	}

	String readTaggedString() throws IOException {
		String val = null;
		endPacket();

		// the leading tag value is skipped
		reader.readInt();
		val = reader.readString();
		finishRead();
		return val;
	}

	void writeString(String x, boolean lock) throws IOException {
		beginPacket();
		writer.writeLengthPrefixedString(x);
	}

	void writeNullableString(String x, boolean lock) throws IOException {
		int len = 0;
		// The declared length is the byte count plus one, and zero stands for a null or empty
		// string with nothing after it. For "ab" the body is 3, then 2, the two bytes, and two
		// zero pad bytes.
		if ((x != null) && (x.length() != 0))
			len = x.getBytes().length + 1;

		beginPacket();
		writer.writeInt(len);
		if (len != 0)
			writer.writeLengthPrefixedString(x);
	}

	void writeRawString(String val) throws IOException {
		beginPacket();
		// This leading count is the default-charset byte length, while writeRawChars then writes
		// its own char count. The two differ when a character encodes to more than one byte.
		int len = val.getBytes().length;
		writer.writeInt(len);
		writer.writeRawChars(val);
	}

	ArrayList readFlaggedBytes(byte[] buffer) throws IOException {
		// Unlike the other reads, this one does not call finishRead, so the packet stays open and
		// the next read continues inside it. skipPadding with flag true is one call that closes
		// it.
		endPacket();
		return reader.readFlaggedBytes(buffer);
	}

	void writeStream(ByteArrayInputStream buffer, int length, boolean flag) throws IOException {
		// While a stream body is pending, more data joins the same packet without calling
		// beginPacket. If endPacket has already sent that packet, leaving state at 0, state is
		// only set back to 1 so the next endPacket sends what is added.
		if (pending) {
			if (state == 0) {
				state = 1;
			}
		} else {
			beginPacket();
		}

		writer.writeStreamBody(buffer, length, flag);
		pending = true;
	}

	void skipPadding(int length, boolean flag) throws IOException {
		int rawLength = length % 4;
		// endPacket is needed only when padding exists. For example, length 10 leaves 2 pad bytes
		// to skip and length 12 leaves none. With flag true the rest of the packet is dropped in
		// either case.
		if (rawLength > 0) {
			endPacket();
			reader.skipPadding(length);
		}

		if (flag) {
			finishRead();
		}
	}

	void writePadding(int length, boolean flag) throws IOException {
		if (pending) {
			if (state == 0) {
				state = 1;
			}
		} else {
			beginPacket();
		}
		// Pads the pending stream body within the same packet. With flag true the pending body
		// ends, so the next writeStream starts a new packet.
		writer.writePaddingBytes(length);

		if (flag)
			pending = false;
	}

	byte[] readBytes(int length) throws IOException {
		byte[] bytes = new byte[length];
		endPacket();

		// Consumes the padding to a multiple of four after the bytes as well.
		reader.readStreamBytes(bytes, length);
		finishRead();

		return bytes;
	}

	void writeBytes(byte[] bytes, int size) throws IOException {
		beginPacket();
		// Only the first size bytes are written, padded to four, with no length prefix.
		writer.writeBytesRange(bytes, 0, size);
	}

	static String decryptWithTable(String source, int[] table) throws SeException {
		try {
			// The decoder class is found by name through SdeClassLoader, and its static method
			// a(String, int[]) is called by reflection. Any failure, including one thrown inside a
			// or the SeException raised just below, is printed and rethrown as SeException with
			// code -1 and the cause's message.
			Class cls = (new SdeClassLoader())
					.loadClass("com.esri.sde.sdk.client.SdeCrypt");

			if (cls != null) {
				Class params[] = new Class[2];
				params[0] = source.getClass();
				params[1] = table.getClass();

				Method mthd = cls.getMethod ("a", params);

				Object args[] = new Object[2];
				args[0] = source;
				args[1] = table;

				return (String) mthd.invoke (null, args);
			} else {
				throw (new SeException (-1,
						"Error reading class file"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw (new SeException (-1,
					e.getMessage()));
		}
	}

	void readObject(SeBaseObject item, int length) throws IOException {
		endPacket();
		// The handle is set before the read so the object sees this stream's handle while it
		// parses itself.
		item.streamHandle = handle;
		reader.readObject(item, length);
		finishRead();
	}

	void writeObject(SeBaseObject item, boolean flag) throws IOException {
		beginPacket();
		item.streamHandle = handle;
		writer.writeObject(item, protocolVersion);
	}

	/**
	 * Takes an array of objects populated with null values and fills them.
	 */
	void readObjects(SeBaseObject[] objs, int length) throws IOException {
		endPacket();

		// The count comes from the wire, so objs needs at least that many elements, all non-null,
		// or the read throws.
		reader.readObjects(objs, length);
		finishRead();
	}

	Vector readObjectVector(SeConnection conn,Class cls, int length)
			throws IOException, SeException {
		endPacket();

		Vector vv = reader.readObjectVector(conn, cls, length);

		finishRead();

		return vv;
	}

	void writeObjects(SeBaseObject[] objs, boolean lock) throws SeException, IOException {
		beginPacket();
		// A 4 byte count, then each object stamped with this stream's handle, all inside one
		// packet.
		writer.writeShort(objs.length);

		for (int i = 0; i < objs.length; i++) {
			objs[i].streamHandle = handle;
			writer.writeObject(objs[i], protocolVersion);
		}
	}

	void writeFixedString (String str) throws IOException {
		beginPacket();
		writer.writeFixedString (str);
	}

	SeXmlTag[] readXmlTags(SeConnection conn,int count,int protocolVersion) throws IOException,SeException {
		endPacket();
		SeXmlTag[] xmlTags = reader.readXmlTags(conn, count, protocolVersion);
		finishRead(); 
		return xmlTags;
	}

	void writeObjectsNoCount(SeBaseObject[] objs, boolean lock) throws SeException, IOException {
		beginPacket();

		// Same layout as writeObjects, minus the count.
		for (int i = 0; i < objs.length; i++) {
			objs[i].streamHandle = handle;
			writer.writeObject(objs[i], protocolVersion);
		}
	}

	SeRegisteredColumn[] readRegisteredColumns (SeConnection conn, int count, int protocolVersion) throws SeException, IOException {
		SeRegisteredColumn[] colArray = null;

		endPacket();

		colArray = reader.readRegisteredColumns (conn, count, protocolVersion);

		finishRead();

		return colArray;
	}

	void writeRegisteredColumn (SeRegisteredColumn col) throws SeException, IOException {
		beginPacket ();

		writer.writeObject (col, protocolVersion);
	}

	static int[] loadCodeTable(int codeIndex) throws SeException {
		int[] codeTable = null;
		
		try {
			Class cls = (new SdeClassLoader())
				.loadClass("com.esri.sde.sdk.client.CodeString");

			if (cls != null) {
				// Reads the static byte array field named "c" followed by the index, and widens
				// each byte into the int table with sign extension.
				byte[] codePoints = (byte[]) cls.getField ("c" + codeIndex).get (null);
				
				codeTable = new int[codePoints.length];
	
				for (int i = 0; i < codePoints.length; i++) {
					codeTable[i] = codePoints[i];
				}
			} else {
				throw (new SeException (-1,
						"Error reading class file"));
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return codeTable;
	}

	/**
	 * Write SeFilter objects to the server.
	 */
	void writeFilters(SeFilter[] filts, boolean lock) throws SeException, IOException {
		beginPacket();
		// A count, then each filter. A shape filter's extra data goes into a packet of its own,
		// because writeShapeFilter calls beginPacket.
		writer.writeShort((short) filts.length);
		for (int i = 0; i < filts.length; i++) {
			writeFilter(filts[i]);
		}
	}

	/**
	 * Write a SeFilter object to the server.
	 */
	private void writeFilter(SeFilter filt) throws IOException {
		// The class is looked up once and cached in the shared static field.
		if (SeShapeFilter_class == null)
			SeShapeFilter_class = loadClass (
				"com.esri.sde.sdk.client.SeShapeFilter");

		// Shape filters are followed by their shape data.
		if (filt.getClass() == SeShapeFilter_class) {
			// Only the exact class matches, so a subclass of SeShapeFilter is written without its
			// shape data.
			SeShapeFilter shapeFilt = (SeShapeFilter) filt;
			writer.writeObject(shapeFilt, protocolVersion);
			writer.writeShapeFilter(shapeFilt);
		} else {
			writer.writeObject(filt, protocolVersion);
		}
	}

	/**
	 * Populates a vector of layers.
	 */
	void readLayers(SeConnection conn, Vector v,int length) throws IOException, SeException
	{
		SeLayer[] layers;
		int count;
		SeCoordinateReference cs = new SeCoordinateReference ();

		endPacket();

		// The wire order is the count, then all layer records, then one coordinate reference per
		// layer in the same order.
		count = reader.readInt();
		layers = new SeLayer[count];

		for (int i = 0; i < count; i++) {
			layers[i] = new SeLayer (conn);
			reader.readObject (layers[i], length);
		}

		for (int i = 0; i < count; i++) {
			reader.readObject (cs, length);
			layers[i].setCoordRef (cs);
		}

		for (int i=0;i<count;i++) {
			// Layers are added to v only after everything has been parsed, so a failed read leaves
			// v unchanged.
			v.addElement(layers[i]);
		}

		finishRead();
	}

	/**
	 * Populates a vector of raster columns.
	 */
	void readRasterColumns(SeConnection conn, Vector v,int length) throws IOException, SeException
	{
		SeRasterColumn[] rasterColumns;
		int count;

		SeCoordinateReference cs = new SeCoordinateReference ();

		endPacket();

		count = reader.readInt();
	
		rasterColumns = new SeRasterColumn[count];

		for (int i = 0; i < count; i++) {
			rasterColumns[i] = new SeRasterColumn (conn);
			rasterColumns[i].readRasterDefinition(reader, length);
		}

		for (int i = 0; i < count; i++) {
			int gotCoords = reader.readInt();
			// A flag of 1 means a coordinate reference follows. Any other value means this column
			// has none and nothing more is read for it.
			if (gotCoords == 1) {
				reader.readObject (cs, length);
				rasterColumns[i].setCoordRef (cs);
			}
		}

		for (int i = 0; i < count; i++) {
			// As with layers, v changes only after the whole reply has been parsed.
			v.addElement (rasterColumns[i]);
		}

		finishRead ();
	}

	void readShape(SeShape shape, int length) throws IOException {
		endPacket();
		reader.readShape(shape);
		finishRead();
	}

	void writeShape(SeShape shape) throws IOException {
		beginPacket();
		writer.writeShape(shape);
	}

	/**
	 * Stores the key carried in the error message when it is eight bytes long.
	 */
	static void setKey(SeError errorStruct) {
		byte keyBytes[] = errorStruct.getErrMsgBytes();
		if (keyBytes.length == 8)
			key = keyBytes;
	}

	/**
	 * Sets the reader's timeout value.
	 */
	void setTimeout(int timeout) {
		reader.setTimeout (timeout);
	}

	void close() throws IOException {
		// Nothing is sent here, so packets not yet sent by endPacket are lost.
		reader.closeReader();
		writer.close();
		output.close();
		input.close();
		socket.close();
	}

	static Class loadClass(String cname) {
		Class result = null;
		try {
			result = Class.forName (cname);
		} catch (ClassNotFoundException e) {
			// A missing class becomes NoClassDefFoundError, which is an Error, so callers' catch
			// (Exception) blocks do not catch it.
			throw new NoClassDefFoundError (e.getMessage());
		}
		return result;
	}

	/**
	 * Reads values from the receive buffer, following the packet boundaries.
	 */
	final class PacketReader implements SeDataInput {
		private DataInputStream dataIn;
		private ByteArrayInputStream byteIn;

		/**
		 * Milliseconds set as the socket timeout for every receive made in readAvailable.
		 */
		private int timeout = 60000;

		PacketReader(byte[] b) {
			// The stream reads the outer receive buffer directly and knows nothing of bufferEnd,
			// so the callers check buffered counts before taking the direct paths.
			byteIn = new ByteArrayInputStream(b);
			dataIn = new DataInputStream(byteIn);
		}

		void setTimeout(int value) {
			timeout = value;
		}

		/**
		 * Skips any unread data of the current message up to the start of the next one.
		 */
		void readUntilComplete() throws IOException {
			// Skips the rest of the current packet. If its header had the high bit clear, the next
			// header is read and the loop runs again; it stops after a packet whose header had the
			// bit set. For example, after 4 bytes are read from an 8 byte marked packet, the other
			// 4 are skipped and the loop ends.
			while ((getPacketRemaining() > 0) || (!isPacketStart())) {
				readPacketBody();
				setPacketRemaining(0);
				if (!isPacketStart()) {
					readPacketHeader();
				}
			}
			// Clearing the flag makes the next readFully begin by reading a header.
			setPacketStart(false);
		}

		/**
		 * Skips the remaining data of the current packet, refilling the buffer as needed.
		 */
		void readPacketBody() throws IOException {
			while (getPacketRemaining() > 0) {
				int receivedBytes = getBufferEnd() - getReadPos();
				// An empty buffer blocks in refillPacket until more bytes arrive.
				if (receivedBytes == 0) {
					refillPacket();
				} else {
					if (getPacketRemaining() < receivedBytes) // data remains in buffer
						receivedBytes = getPacketRemaining();
					addReadPos(receivedBytes);
					subPacketRemaining(receivedBytes);
				}
			}
		}

		/**
		 * Reads the packet header to determine how much more data is in the current packet and to
		 * find out if this is the start of the next packet.
		 */
		void readPacketHeader() throws IOException {
			byte[] byteHeader = new byte[4];
			// The header is read through readBytesFromStream, not readFully, so its 4 bytes do not
			// count against packetRemaining.
			readBytesFromStream(byteHeader, 0, 4);

			// For example, header 0x80000008 sets the start flag, and once the top byte is cleared
			// it gives 8 body bytes.
			boolean packetStartVar = hasHighBitOf(byteHeader);
			setPacketStart(packetStartVar);

			zeroFirstByteOf(byteHeader);
			ByteArrayInputStream byteIn = new ByteArrayInputStream(
					byteHeader);
			DataInputStream dataIn = new DataInputStream(byteIn);

			setPacketRemaining(dataIn.readInt());
			dataIn.close();
			byteIn.close();
		}

		void refillPacket() throws IOException {
			// The order matters: unread bytes move to the front, new data is appended after them,
			// then the reader's stream is reset to 0 to match readPos.
			compactBuffer();
			readFromStream(BUFSIZE);
			clearBuffer();
		}

		/**
		 * Transfers the data from the data input stream and places it in the byte array.
		 */
		int readBytesFromStream(byte[] bytes, int start, int length)
				throws IOException {
			int totalRead = 0;
			while (length > 0) {
				int receivedBytes = getBufferEnd() - getReadPos();
				// Refills whenever the buffer is drained, so the call blocks until all length
				// bytes have arrived. Adjusting packetRemaining is left to the caller.
				if (receivedBytes == 0) {
					refillPacket();
				} else {
					if (length < receivedBytes) // data remains in buffer
						receivedBytes = length;
					int bytesRead = dataIn.read(bytes, start, receivedBytes);
					addReadPos(bytesRead);

					start += bytesRead;
					length -= bytesRead;
					totalRead += bytesRead;
				}
			}
			return totalRead;
		}

		public void skipBytes(int length) throws IOException {
			dataIn.skip(length);
		}

		public short readShort() throws IOException {
			// A short takes a full 4 byte slot and keeps its low 16 bits; a wire value of
			// 0x00012345 gives 0x2345.
			return (short) readInt();
		}

		public int readInt() throws IOException {
			int packetSize = getPacketRemaining();
			int bufferRemaining = getBufferEnd() - getReadPos();

			// The direct path runs when both the packet and the buffer hold 4 more bytes.
			// Otherwise readFully gathers the bytes across buffer refills and packet headers, and
			// they are decoded big-endian as DataInputStream does.
			if ((packetSize >= 4) && (bufferRemaining >= 4)) {
				int value = dataIn.readInt();

				subPacketRemaining(4);
				addReadPos(4);
				return value;
			}

			byte[] buffer = new byte[4];
			readFully(buffer, 4);
			int newValue;
			ByteArrayInputStream byteIn = new ByteArrayInputStream(buffer);
			DataInputStream dataIn = new DataInputStream(byteIn);
			newValue = dataIn.readInt();
			dataIn.close();
			byteIn.close();
			return newValue;
		}

		public double readDouble() throws IOException {
			int packetSize = getPacketRemaining();
			int bufferRemaining = getBufferEnd() - getReadPos();

			// Same two paths as readInt, for 8 bytes.
			if ((packetSize >= 8) && (bufferRemaining >= 8)) {
				double value = dataIn.readDouble();

				subPacketRemaining(8);
				addReadPos(8);
				return value;
			}

			byte[] buffer = new byte[8];
			readFully(buffer, 8);
			double newValue;
			ByteArrayInputStream byteIn = new ByteArrayInputStream(
					buffer);
			DataInputStream dataIn = new DataInputStream(byteIn);
			newValue = dataIn.readDouble();
			dataIn.close();
			byteIn.close();
			return newValue;
		}

		public float readFloat() throws IOException {
			int packetSize = getPacketRemaining();
			int bufferRemaining = getBufferEnd() - getReadPos();

			// Same two paths as readInt, for 4 bytes.
			if ((packetSize >= 4) && (bufferRemaining >= 4)) {
				float value = dataIn.readFloat();

				subPacketRemaining(4);
				addReadPos(4);
				return value;
			}
			
			byte[] buffer = new byte[4];
			readFully(buffer, 4);
			float newValue;
			ByteArrayInputStream byteIn = new ByteArrayInputStream(buffer);
			DataInputStream dataIn = new DataInputStream(byteIn);
			newValue = dataIn.readFloat();
			dataIn.close();
			byteIn.close();
			return newValue;
		}

		public String readString() throws IOException {
			byte[] stringBytes = readLengthBytes();

			String retString;
			// A zero length gives an empty string rather than null.
			retString = (stringBytes == null ? new String("") : new String(
					stringBytes));
			return retString;
		}

		/**
		 * Reads a string; with a positive target length each character is sent as a 32 bit value
		 * and the string ends at the first zero.
		 */
		public String readStringSized(int targetlen) throws IOException {
			Byte mtDelim = new Byte ((byte) 0);
			int len;
			String resultString;
			// A zero targetlen reads 1024 bytes and returns them all as text, without taking every
			// fourth byte.
			len = (targetlen == 0 ? 1024 : targetlen);

			byte[] strValArray = readBytesSized(len);

			if (strValArray.length <= 0)
				return new String("");

			if (targetlen > 0) {
				// Takes every fourth byte from index 3 and stops at a zero one. The 12 bytes
				// written for "ab" yield 'a' at 3 and 'b' at 7, and index 11 is zero, so ix ends
				// at 2.
				byte[] resultArray = new byte[((strValArray.length) / 4)];
				int ix = 0;
				for (int i = 3; (i < strValArray.length)
						&& (strValArray[i] != mtDelim.byteValue()); i += 4) {
					resultArray[ix++] = strValArray[i];
				}
				resultString = new String(resultArray, 0, ix);
			} else {
				resultString = new String(strValArray);
			}
			return resultString;
		}

		/**
		 * Reads length - 1 characters, each sent as a 32 bit value.
		 */
		public String readIntChars(int length) throws IOException {
			// length counts a terminator that is not read, so 4 reads three ints. A length of 0
			// makes a negative array size and throws.
			char[] chars = new char[length - 1];
			for (int i = 0; i < length - 1; i++) {
				chars[i] = (char) readInt();
			}
			return new String(chars);
		}

		public void readShape(SeShape shape) throws IOException {
			shape.streamHandle = handle;
			shape.readFrom(this);
		}

		public ArrayList readFlaggedBytes(byte buffer[]) throws IOException {
			ArrayList pair = new ArrayList (2);
			// The data is not followed by padding here; skipPadding handles that. A second int of
			// 1 marks that a value is present.
			int bytesRead = readInt();
			boolean valuePresent = (readInt() == 1);
			if (bytesRead > 0)
				readFully(buffer, bytesRead);
			pair.add (0, new Boolean(valuePresent));
			pair.add (1, new Integer(bytesRead));
			return pair;
		}

		public void skipPadding(int length) throws IOException {
			int rawLength = length % 4;
			if (rawLength > 0) {
				byte[] padding = new byte[4 - rawLength];
				readFully(padding, padding.length);
			}
		}

		public byte[] readByteArray() throws IOException {
			int len = readInt();
			byte[] crap = null;
			// A zero length returns null, not an empty array.
			if (len == 0) {
				return crap;
			}

			byte[] retArray = new byte[len];
			readBytesPadded(retArray, len);
			return retArray;
		}

		public ByteArrayInputStream readStreamBytes(byte[] bytes, int targetlen) throws IOException {
			readBytesPadded(bytes, targetlen);
			return new ByteArrayInputStream(bytes);
		}

		public void readObject(SeBaseObject obj, int length) throws IOException {
			obj.streamHandle = handle;
			obj.read(this, length);
		}

		public void readObjects(SeBaseObject[] objs, int length)
				throws IOException {
			int count = readInt();
			for (int i = 0; i < count; i++) {
				objs[i].streamHandle = handle;
				objs[i].read(this, length);
			}
		}

		/**
		 * Read a vector of objects from the buffer and return the
		 * values in a vector.
		 */
		public Vector readObjectVector(SeConnection conn,Class s, int length)
				throws IOException, SeException {
			// Each element is created from the class name. Several names get a fixed constructor,
			// and any other class needs a public constructor taking SeConnection. A creation
			// failure becomes SeException with code -1, while read errors pass through as
			// IOException.
			int count = readInt();
			SeBaseObject[] objs = new SeBaseObject[count];

			for (int i = 0; i < count; i++) {
				try {
					if ((s.getName().equals("com.esri.sde.sdk.client.SeObjectId"))
							|| (s.getName().equals("SeObjectId")))
						objs[i] = new SeObjectId (0L);
					else if ((s.getName().equals("com.esri.sde.sdk.client.SeColumnDefinition"))
						|| (s.getName().equals("SeColumnDefinition")))
						objs[i] = (SeBaseObject) s.newInstance();
					else if ((s.getName().equals("com.esri.sde.sdk.client.SeLayer$SeLayerLock"))
						|| (s.getName().equals("SeLayerLock")))
						objs[i] = new SeLayer.SeLayerLock();
					else if ((s.getName().equals("com.esri.sde.sdk.client.SeRasterBand"))
						|| (s.getName().equals("SeRasterBand")))
						objs[i] = new SeRasterBand(conn);
					else if ((s.getName().equals("com.esri.sde.sdk.client.SeTable$SeVersionLock"))
						|| (s.getName().equals("SeVersionLock")))
						objs[i] = new SeVersion.SeVersionLock();
					else if ((s.getName().equals("com.esri.sde.sdk.client.SeTable$SeTableLock"))
						|| (s.getName().equals("SeTableLock")))
						objs[i] = new SeTable.SeTableLock();
					else if ((s.getName().equals("com.esri.sde.sdk.client.SeTable$SeTableIndexDefs"))
						|| (s.getName().equals("SeTableIndexDefs")))
						objs[i] = new SeTable.SeTableIndexDefs (conn);
					else if ((s.getName().equals("com.esri.sde.sdk.client.SeVersion$SeVersionLock"))
						|| (s.getName().equals("SeVersionLock")))
						objs[i] = new SeVersion.SeVersionLock();
					else {
						// A NoClassDefFoundError from loadClass is an Error and escapes the catch
						// below.
						if (connection_class == null)
							connection_class = loadClass (
								"com.esri.sde.sdk.client.SeConnection");
						Class[] paramTypes = {
							connection_class
						};
						Constructor theConstructor = s
							.getConstructor(paramTypes);
						Object[] paramArgs = { conn };
						Object result = theConstructor.newInstance (paramArgs);

						objs[i] = (SeBaseObject) result;
					}
				} catch (Exception unlikely) {
					throw new SeException(-1,
							unlikely.getMessage());
				}

				objs[i].streamHandle = handle;
				objs[i].read(this, length);
			}

			// For SeState the lineage records come after all the state records, so they are read
			// in a second pass in the same order.
			if ((s.getName().equals("com.esri.sde.sdk.client.SeState")) ||
				(s.getName().equals("SeState")))
			{
				for (int i = 0; i < objs.length; i++)
					((SeState)objs[i]).readLineage(this, length);
			}

			Vector v = new Vector(objs.length);
			for (int i = 0; i < objs.length; i++) {
				v.addElement(objs[i]);
			}
			return v;
		}

		public String readFixedString() throws IOException {
			String retString = null;
			// Fixed strings are 38 bytes plus 2 pad bytes on the wire, matching writeFixedString,
			// and trailing zero bytes stay in the string.
			int strLength = 38;
			byte[] retArray = new byte[strLength];
			readBytesPadded(retArray, strLength);
			retString = new String(retArray);
			return retString;
		}

		public String readFixedString(int width) throws IOException {
			return readStringSized(width);
		}

		public String readFixedText() throws IOException {
			return readFixedString();
		}

		public byte[] readBytes() throws IOException {
			return readByteArray();
		}

		public void readBytes(byte[] buffer, int length) throws IOException {
			readBytesPadded(buffer, length);
		}

		public ByteArrayInputStream readBlock(byte[] buffer, int length) throws IOException {
			return readStreamBytes(buffer, length);
		}

		public void reset() throws IOException {
			clearBuffer();
		}

		public void seek(int position) throws IOException {
			skipBytes(position);
		}

		public SeXmlTag[] readXmlTags(SeConnection conn,int count, int protocolVersion)
						throws IOException,SeException {
			SeXmlTag[] xmlTagArray = new SeXmlTag[count];
			for (int i = 0; i < xmlTagArray.length; i++) {
				try {
					xmlTagArray[i] = new SeXmlTag();
				} catch (Exception unlikely) {
					throw new SeException(-1,
							unlikely.getMessage());
				}
				xmlTagArray[i].streamHandle = handle;
				xmlTagArray[i].read(this, protocolVersion);
			}
			return xmlTagArray;
		}

		public SeRegisteredColumn[] readRegisteredColumns (SeConnection conn,int count, int protocolVersion)
				throws IOException, SeException {
			SeRegisteredColumn[] colArray = new SeRegisteredColumn[count];
			// the leading value is skipped
			readInt ();

			for (int i = 0; i < colArray.length; i++) {
				try {
					colArray[i] = new SeRegisteredColumn (conn);
				} catch (Exception unlikely) {
					throw new SeException (-1,
						unlikely.getMessage());
				}
				colArray[i].streamHandle = handle;
				colArray[i].read(this, protocolVersion);
			}
			return colArray;
		}

		void readFully(byte[] readBuffer, int lenToRead) throws IOException {
			int start = 0;
			// Reads in chunks that never cross the end of a packet. For example, with 8 bytes
			// wanted and 3 left in the packet, 3 are read. The next header is then read if the
			// last one had the high bit clear and the other 5 follow; otherwise IOException is
			// thrown.
			while (lenToRead > 0) {
				int availablePacket = getPacketRemaining();
				if (availablePacket == 0) {
					if (isPacketStart()) {
						throw new IOException();
					} else {
						readPacketHeader();
					}
					continue;
				}

				int lenRead = readBytesFromStream(readBuffer, start,
						(lenToRead < availablePacket ? lenToRead
								: availablePacket));

				start += lenRead;
				subPacketRemaining(lenRead);
				lenToRead -= lenRead;
			}
		}

		/**
		 * Returns a byte array read from the data input stream in which strings can be extracted.
		 */
		byte[] readBytesSized(int targetlen) throws IOException {
			byte[] crap = null;
			// Zero returns null, but readStringSized never passes zero.
			if (targetlen == 0)
				return crap;

			byte[] retArray = new byte[targetlen];
			readBytesPadded(retArray, targetlen);

			return retArray;
		}

		void readBytesPadded(byte[] bytes, int len) throws IOException {
			if (len == 0)
				return;

			// For example, len 5 reads 5 bytes then 3 pad bytes, and len 8 reads no padding.
			int rawLen = len % 4;
			getReader().readFully(bytes, len);
			if (rawLen > 0) {
				byte[] padding = new byte[4 - rawLen];
				getReader().readFully(padding, padding.length);
			}
		}

		byte[] readLengthBytes() throws IOException {
			int len = readInt();

			if (len == 0)
				return null;

			byte[] retBytes = new byte[len];
			readBytesPadded(retBytes, len);
			return retBytes;
		}

		public void clearBuffer() throws IOException{
			// With no mark set, reset moves the stream back to index 0 of the receive buffer.
			byteIn.reset();
		}

		void closeReader() throws IOException {
			dataIn.close();
			byteIn.close();
		}

		public long readLong() throws IOException {
			int packetSize = getPacketRemaining();
			int bufferRemaining = getBufferEnd() - getReadPos();

			if ((packetSize >= 8) && (bufferRemaining >= 8)) {
				long value = dataIn.readLong();

				subPacketRemaining(8);
				addReadPos(8);
				return value;
			}

			byte[] buffer = new byte[8];
			readFully(buffer, 8);
			long newValue;
			ByteArrayInputStream byteIn = new ByteArrayInputStream(buffer);
			DataInputStream dataIn = new DataInputStream(byteIn);
			newValue = dataIn.readLong();
			dataIn.close();
			byteIn.close();
			return newValue;
		}
	}

	/**
	 * Collects written values into packets and sends them to the socket.
	 */
	final class PacketWriter implements SeDataOutput {
		/**
		 * packetBytes collects finished packets, header then body, until sendBuffer sends them,
		 * and headerOut writes into it. bodyBytes, written through bodyOut, holds the packet being
		 * built.
		 */
		private DataOutputStream headerOut;
		private ByteArrayOutputStream packetBytes;
		private DataOutputStream bodyOut;
		private ByteArrayOutputStream bodyBytes;

		PacketWriter(int bufsiz) {
			packetBytes = new ByteArrayOutputStream(bufsiz);
			headerOut = new DataOutputStream(packetBytes);
			bodyBytes = new ByteArrayOutputStream(bufsiz);
			bodyOut = new DataOutputStream(bodyBytes);
		}

		/**
		 * Flushes the contents of the body output stream to the header stream. If sending is
		 * indicated, then the contents of the packet are written to the output stream.
		 */
		void flushPacket(boolean sending) throws IOException {
			int length = bodyBytes.size();

			// the high bit marks the packet header
			int packetSize = length | 0x80000000;
			// An 8 byte body gives 0x80000008. Every packet written here carries that bit, so the
			// reader treats the end of each one as the end of a read.
			headerOut.writeInt(packetSize);

			packetBytes.write(bodyBytes.toByteArray());
			bodyBytes.reset();
			if (sending)
				sendBuffer(true);
		}

		/**
		 * Sends the collected packets to the output stream of the socket.
		 */
		void sendBuffer(boolean end) throws IOException {
			// All queued packets go out in one write and flush. The queue is emptied only after
			// that succeeds, so a failed write leaves the packets queued.
			packetBytes.writeTo(getOutput());
			getOutput().flush();
			packetBytes.reset();
		}

		public byte[] getBytes() throws IOException {
			return null;
		}

		public int size() {
			return packetBytes.size();
		}

		public void writeShort(int val) throws IOException {
			// Shorts go out as full 4 byte ints, matching readShort.
			writeInt(val);
		}

		public void writeInt(int val) throws IOException {
			bodyOut.writeInt(val);
		}

		public void writeFloat(float val) throws IOException {
			bodyOut.writeFloat(val);
		}

		public void writeDouble(double val) throws IOException {
			bodyOut.writeDouble(val);
		}

		/**
		 * Writes the bytes followed by zero padding up to a multiple of four.
		 */
		void writeBytesPadded(byte[] array, int len) throws IOException {
			if (len == 0)
				return;

			// For example, len 5 writes 5 bytes then 3 zeros, while len 0 writes nothing at all,
			// not even padding.
			int remainder = len % 4;
			int padding = 0;
			if (remainder > 0) {
				padding = 4 - remainder;
			}

			writeRaw(array, len);
			if (padding > 0) {
				byte[] bpad = new byte[padding];
				writeRaw(bpad, bpad.length);
			}
		}

		/**
		 * Writes the string bytes as a fixed 38 byte field.
		 */
		public void writeFixedString(String x) throws IOException {
			byte[] bytes = x.getBytes();
			byte[] field = new byte[38];
			// Longer strings are cut at 38 bytes and shorter ones are zero filled. Since 38 is not
			// a multiple of four, 2 pad bytes follow, 40 bytes in all.
			System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, 38));
			writeBytesPadded(field, 38);
		}

		void writeLengthPrefixedBytes(byte[] bytes) throws IOException {
			writeInt(bytes.length);

			writeBytesPadded(bytes, bytes.length);
		}

		/**
		 * Writes each byte of the string as a 32 bit value, followed by a zero terminator.
		 */
		public void writeStringValue(String str) throws IOException {
			if ((str != null) && (str.length() != 0)) {
				byte[] strBuff = str.getBytes();

				// Each byte takes four bytes, three zeros then the byte, and one more zero group
				// ends the string, so "ab" gives 12 bytes. The length is always a multiple of
				// four, so no padding is added.
				byte[] cvBuff = new byte[(strBuff.length + 1) * 4];
				int bix = 0;
				for (int i = 0; i < strBuff.length; i++) {
					for (int ix = 0; ix < 3; ix++) {
						cvBuff[bix++] = (byte) 0x00;
					}
					cvBuff[bix++] = strBuff[i];
				}

				writeBytesPadded(cvBuff, cvBuff.length);
			}
		}

		public void writeRawChars(String str) throws IOException {
			char buf[] = str.toCharArray();
			byte outChars[] = new byte[buf.length];
			// Each char keeps only its low 8 bits.
			for (int i = 0; i < buf.length; outChars[i] = (byte)buf[i++])
				;

			writeLengthPrefixedBytes(outChars);
		}

		public void writeStringBytes(String val) throws IOException {
			byte[] buf = val.getBytes();
			writeBytesPadded(buf, buf.length);
		}

		public void writeLengthPrefixedString(String val) throws IOException {
			byte[] bytes = val.getBytes();

			writeLengthPrefixedBytes(bytes);
		}

		public void writeStringAsValue(String val) throws IOException {
			writeStringValue(val);
		}

		public void writeShape(SeShape shape) throws IOException
		{
			shape.streamHandle = handle;
			shape.writeTo(this);
		}

		public void writeStreamBody(ByteArrayInputStream stream, int len, boolean hasReturnStream)
				throws IOException {
			byte[] bytes = new byte[len];
			// Writes the length, then 1 or 0 for hasReturnStream, then the raw bytes without
			// padding, which writePadding adds. The bytes come from a single read of the stream.
			writeInt(len);

			if (hasReturnStream) {
				writeInt(1);
			} else {
				writeInt(0);
			}
			if (len > 0) {
				stream.read(bytes, 0, len);
				writeRaw(bytes, len);
			}
		}

		public void noopWriteInt(int len) {
		}

		public void noopWriteStream(ByteArrayInputStream stream, int len) throws IOException {
		}

		public void writePaddingBytes(int len) throws IOException {
			int rawLength = len % 4;
			if (rawLength > 0) {
				// Zero bytes up to the next multiple of four; len 5 adds 3.
				byte[] pad = new byte[4 - rawLength];
				writeRaw(pad, pad.length);
			}
		}

		public void noop() throws IOException {
		}

		public void writeBytesWithLength(byte[] bytes) throws IOException {
			writeInt(bytes.length);
			writeBytesPadded(bytes, bytes.length);
		}

		public void writeBytesRange(byte[] array, int start, int len) throws IOException {
			writeBytesPadded(array, len);
		}

		public void writeCoordRef (SeCoordinateReference cRef, int protocolVersion)
				throws IOException {
			// beginPacket here is the outer stream's, so the coordinate reference starts a packet
			// of its own and any earlier packet is moved into the queue.
			beginPacket ();
			cRef.streamHandle = handle;
			cRef.write (this, protocolVersion);
		}

		public void writeShapeFilter(SeShapeFilter item) throws IOException {
			// As in writeCoordRef, the filter data gets its own packet after the filter object.
			beginPacket();

			item.writeFilterData(this);
		}

		public void writeObject(SeBaseObject obj, int length) throws IOException
		{
			obj.streamHandle = handle;
			obj.write (this, length);
		}

		void writeRaw(byte[] buffer, int num) throws IOException {
			bodyOut.write(buffer, 0, num);
		}

		public void reset() throws IOException {
			// Drops only the queued packets; the body being built stays.
			packetBytes.reset();
		}

		protected void close() throws IOException {
			headerOut.close();
			bodyOut.close();
			bodyBytes.close();
			packetBytes.close();
		}

		public void writeLong(long x) throws IOException {
			bodyOut.writeLong(x);
		}

		public void writeString(String value) throws IOException {
			writeLengthPrefixedString(value);
		}

		public void writeRawString(String value) throws IOException {
			writeRawChars(value);
		}

		public void writeLongString(String value) throws IOException {
			writeLengthPrefixedString(value);
		}

		public void writeShortString(String value) throws IOException {
			writeFixedString(value);
		}

		public void writeBytes(byte[] bytes) throws IOException {
			writeBytesWithLength(bytes);
		}

		public void writeBytes(byte[] bytes, int offset, int length) throws IOException {
			writeBytesRange(bytes, offset, length);
		}

		public void writeStream(ByteArrayInputStream stream, int length) throws IOException {
			noopWriteStream(stream, length);
		}

		public void endRow() throws IOException {
			noop();
		}

		public byte[] toByteArray() throws IOException {
			return getBytes();
		}
	}

	private OutputStream getOutput() {
		return output;
	}

	PacketReader getReader() {
		return reader;
	}

	/**
	 * These accessors let the inner classes share the read position, buffer end and packet state
	 * held on this stream.
	 */
	int getPacketRemaining() {
		return packetRemaining;
	}

	int setPacketRemaining(int value) {
		return packetRemaining = value;
	}

	boolean isPacketStart() {
		return packetStart;
	}

	boolean setPacketStart(boolean value) {
		return packetStart = value;
	}

	int getBufferEnd() {
		return bufferEnd;
	}

	int getReadPos() {
		return readPos;
	}

	int addReadPos(int value) {
		return readPos += value;
	}

	int subPacketRemaining(int value) {
		return packetRemaining -= value;
	}

	boolean hasHighBitOf(byte[] y) {
		return hasHighBit(y);
	}

	void zeroFirstByteOf(byte[] y) {
		zeroFirstByte(y);
	}

	/**
	 * The byte count that readAvailable returns is dropped here.
	 */
	void readFromStream(int size) throws IOException {
		readAvailable(size);
	}
}

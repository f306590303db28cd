/*
 * One object serves both directions on a stream. When fetching, fill appends the tiles of a reply,
 * nextTile hands them out in order, and isDone tells whether more batches remain. When importing,
 * setup sizes the batch, putTile adds tiles until the byte budget is reached, and send writes the
 * batch and tracks whether the server's reply is still pending. reset must run between batches,
 * because neither fill nor send clears the tile list.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;
import java.util.Vector;

/**
 * The raster tiles of a stream in transit: a batch fetched from the server and handed out one by
 * one (decoded on request), or a batch of import tiles gathered until it is sent.
 * <p>
 * A fetched batch: the request status, then whether the server has more tiles (0) or none (1), a
 * tile count, the tiles and the batch status. A sent batch: the error code, whether it is the last
 * one, whether its tiles are new (1) or replace stored ones (0), a tile count and the tiles; the
 * server answers each batch with a status.
 */
class CodecContext
{
    // bytes of tile data a sent batch holds at least
    private static final int BATCH_BYTES = 1 << 20;
    private static final int JPEG_QUALITY = 75;

    private PacketStream channel;
    private int version;
    private int capacity = BATCH_BYTES;
    private SeTileReader tileReader = new SeTileReader();
    private Vector tiles = new Vector();
    /**
     * Index of the tile that nextTile returns next.
     */
    private int next;
    /**
     * Bytes of tile data in the batch being gathered, compared against capacity.
     */
    private int batchBytes;
    private boolean decode;
    private boolean done;
    private boolean last;
    private boolean newTiles;
    /**
     * True after a batch whose reply the caller has not read yet.
     */
    private boolean unanswered;
    private int status;
    private int error;

    CodecContext(SeStreamCore stream, PacketStream channel, short bufferType, int version)
    {
        this.channel = channel;
        this.version = version;
    }

    /**
     * Empties the buffer for the next batch.
     */
    void reset()
    {
        // unanswered and newTiles survive reset, so the next send still knows about a pending
        // reply.
        tiles.clear();
        next = 0;
        batchBytes = 0;
        status = 0;
        error = 0;
        last = false;
        done = false;
    }

    void setDecode(boolean decode)
    {
        this.decode = decode;
    }

    boolean isEmpty()
    {
        return next >= tiles.size();
    }

    /**
     * True when the server has sent its last batch.
     */
    boolean isDone()
    {
        return done;
    }

    /**
     * Sends the fetch request and reads the batch it answers; returns the request status.
     */
    int fill(SeRequest request) throws IOException
    {
        int result = request.readStatus();
        // On a failed status, nothing more of the reply is read and the tile list is left as it
        // was.
        if (result != 0)
            return result;

        done = request.readInt() != 0;

        int count = request.readInt();
        // Tiles are read through the channel, while the counts and statuses come through the
        // request; both follow the single byte order of the reply.
        for (int i = 0; i < count; i++)
        {
            SeRasterTile tile = new SeRasterTile();
            channel.readObject(tile, version);
            tiles.add(tile);
        }

        status = request.readInt();
        return 0;
    }

    /**
     * The status of the last batch fetched, or the error set for the next one sent.
     */
    int getStatus()
    {
        return status;
    }

    /**
     * The next tile of the batch, decoded when decode is asked for here and by setDecode.
     */
    SeRasterTile nextTile(boolean decode) throws SeException
    {
        if (isEmpty())
            return null;

        SeRasterTile tile = (SeRasterTile) tiles.get(next++);
        // decodeTile runs only when both the argument and the setDecode flag are true; otherwise
        // the tile is returned as received.
        if (decode && this.decode)
            tile.decodeTile(tileReader);

        return tile;
    }

    /**
     * Starts an import of tiles of the given size: a batch holds at least one tile of the
     * deepest pixels (64 bits) with its mask.
     */
    void setup(int compressionType, int tileWidth, int tileHeight)
    {
        // With 128 by 128 tiles, the raw worst case is 16384 * 9 = 147456 bytes; the capacity
        // never drops below 1048576.
        capacity = Math.max(BATCH_BYTES, SeRasterTile.getMaxCompressedLength(tileWidth * tileHeight * 9));
        unanswered = false;
    }

    /**
     * Adds a tile to the batch, encoded first when asked; -3001 when the batch has no room left
     * for it (the tile is then not added).
     */
    int putTile(SeRasterTile tile, int tileWidth, int tileHeight, int pixelType, boolean newTiles,
        boolean encode) throws SeException
    {
        // Encoding happens before the room check, so a rejected tile has already been encoded by
        // tileReader.
        int size = encode ? tile.encodeTile(tileReader, tileWidth, tileHeight, JPEG_QUALITY)
            : tile.getPixelData().length;

        // Example: capacity 1048576, batchBytes 1000000 and a tile of 60000 give 1060000, so -3001
        // is returned and batchBytes stays at 1000000.
        if (batchBytes + size > capacity)
            return -3001;

        // Each accepted tile overwrites the flag, so the flag of the last tile added is sent for
        // the whole batch.
        this.newTiles = newTiles;
        tiles.add(tile);
        batchBytes += size;
        return 0;
    }

    int getBufferedCount()
    {
        return tiles.size();
    }

    void setError(int error)
    {
        this.error = error;
        this.status = error;
    }

    /**
     * Marks the batch being gathered as the last one.
     */
    void finish()
    {
        last = true;
    }

    /**
     * Sends the batch. The reply to the last batch, or to one carrying an error, is read here;
     * the caller reads the others before it sends the next batch or finishes, but not before it
     * sends an error, so that reply is read first here.
     */
    int send(SeRequest request) throws IOException
    {
        // Example: a first ordinary batch leaves unanswered true. After setError, the next send
        // reads that pending reply before writing, so the replies are read in turn.
        if (error != 0 && !last && unanswered)
            request.readStatus();

        // Only an ordinary batch leaves its reply to the caller; the last batch and error batches
        // are answered inside this call.
        unanswered = !last && error == 0;
        request.writeInt(error);
        request.writeInt(last ? 1 : 0);
        request.writeInt(newTiles ? 1 : 0);
        request.writeInt(tiles.size());

        for (int i = 0; i < tiles.size(); i++)
            channel.writeObject((SeRasterTile) tiles.get(i), true);

        if (last || error != 0)
            return request.readStatus();

        request.flush();
        return 0;
    }
}

/*
 * Hands scan lines from a producer thread to a reader thread one batch at a time. The constructor
 * registers with the producer, and start() begins production. The producer then calls setScanLines
 * for each batch and rasterComplete at each band end and at the final end. The reader loops on
 * getLineCount, uses lineData and maskData, then calls next(). linesReady is the handshake flag,
 * guarded by this object's monitor, and each change to it or to state is followed by notifyAll so
 * the other side wakes.
 */
package com.esri.sde.sdk.client;

import java.util.Hashtable;

/**
 * The consumer of the scan lines a SeRasterProducer makes for an import: the scan-line
 * counterpart of SeRasterRenderedTile, with the same state bits (16 end of band, 32 end of data,
 * 128 abort, 64 error).
 */
class SeRasterRenderedImage implements SeRasterConsumer
{
    private SeRasterProducer producer;
    private boolean linesReady;
    private int state;
    private int lineCount;
    byte[] lineData;
    byte[] maskData;

    SeRasterRenderedImage(SeRasterProducer producer)
    {
        this.producer = producer;
        this.producer.addConsumer(this);
    }

    void start()
    {
        producer.startProduction(this);
    }

    public void setHints(int hints)
    {
    }

    public void setProperties(Hashtable props)
    {
    }

    public void setRasterTiles(SeRasterTile[] tiles)
    {
    }

    /**
     * Publishes the lines and blocks until next() releases them, so the producer never
     * overwrites lines still in use.
     */
    public synchronized void setScanLines(int nLines, byte[] data, byte[] mask)
    {
        try
        {
            // Waits while the reader still holds the previous batch, so two publishes never
            // overlap.
            while (linesReady)
                wait();

            lineCount = nLines;
            lineData = data;
            maskData = mask;
            linesReady = true;
            notifyAll();

            // The producer stays blocked here until next() clears linesReady, so data and mask
            // stay valid for as long as the reader uses them.
            while (linesReady)
                wait();
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag; the method then returns, possibly before the batch was
            // published or consumed.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits for the next lines; 0 once production has ended.
     */
    synchronized int getLineCount() throws InterruptedException
    {
        // 224 is 32|64|128, so end of data, error or abort ends the wait; the end-of-band bit 16
        // alone does not.
        while (!linesReady && (state & 224) == 0)
            wait();

        return linesReady ? lineCount : 0;
    }

    synchronized void next()
    {
        linesReady = false;
        lineCount = 0;
        // Clears end of band together with the release, so getStatus reports bit 16 only until the
        // reader moves on.
        state &= ~16;
        notifyAll();
    }

    synchronized int getStatus()
    {
        return state;
    }

    public synchronized void rasterComplete(int type)
    {
        if (type == 2)
        {
            state |= 16;
        }
        else
        {
            try
            {
                // The last lines are taken before the end is marked.
                while (type == 3 && linesReady)
                    wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }

            // Type 3 sets end of data, type 4 sets abort, and any other non-2 type sets both abort
            // and error (128|64 = 192).
            state |= (type == 3) ? 32 : (type == 4) ? 128 : 192;
            producer.removeConsumer(this);
        }

        notifyAll();
    }
}

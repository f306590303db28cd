/*
 * Stores an XML document as UTF-8 bytes with a separate length and capacity. setText and getText
 * convert between those bytes and Java strings.
 */
package com.esri.sde.sdk.client;

import java.nio.charset.StandardCharsets;

/**
 * An XML document held as a column value: its bytes, data[0..length), in a buffer of capacity
 * bytes.
 */
public class SeXmlDoc
{
    byte[] data;
    int length;
    int capacity;

    public SeXmlDoc()
    {
    }

    public int getSize()
    {
        return this.length;
    }

    /**
     * Holds the text of a document, in UTF-8, as the value SeRow.setXml sends.
     */
    public void setText(String text)
    {
        this.data = text.getBytes(StandardCharsets.UTF_8);
        // Length and capacity both become the encoded byte count, which exceeds the character
        // count for non-ASCII text.
        this.length = this.data.length;
        this.capacity = this.data.length;
    }

    /**
     * The text of the document, read as UTF-8: of a value SeRow.getXml gives, the expanded
     * document.
     */
    public String getText()
    {
        // A document whose text was never set reads as an empty string.
        return this.data == null ? "" : new String(this.data, 0, this.length, StandardCharsets.UTF_8);
    }
}

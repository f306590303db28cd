/*
 * Holds one XML tag description: a name, a description, a data type, an alias and an exclusion
 * flag. The setters check ranges, and read and write move the same fields in one fixed order. A
 * marker set to "XaG" at construction guards every public getter and setter through checkMarker,
 * which throws -348 when it differs. clone copies the marker, so a copy passes the same check.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

public final class SeXmlTag extends SeBaseObject {
    /**
     * Holds 1 to 255 characters when set through setName; read can load a string of any length.
     */
    String name;
    /**
     * Shorter than 64 characters when set through setDescription; a null passed there is stored as
     * an empty string.
     */
    String description;
    /**
     * setDataType admits only 1 or 2, and the default is 1.
     */
    int dataType;
    int alias;
    boolean excluded;
    String marker;

    public SeXmlTag() {
        super();
        this.initDefaults();
    }

    public String getName() throws SeException {
        this.checkMarker();
        return this.name;
    }

    public void setName(String name) throws SeException {
        this.checkMarker();
        if (name == null)
            throw new SeException(-65, "Invalid name string.");

        // Lengths 0 and 256 both fail with -66; 255 is the longest name accepted.
        int length = name.length();
        if (length > 0 && length < 256) {
            this.name = name;
        }
        else
            throw new SeException(-66, "Invalid parameter value.");
    }

    public String getDescription() throws SeException {
        this.checkMarker();
        return this.description;
    }

    public void setDescription(String value) throws SeException {
        this.checkMarker();
        if (value == null) {
            this.description = "";
            if (SeException.controlFlag == 0)
                return;
        }
        // 63 characters pass and 64 fail with -66.
        if (value.length() >= 64)
            throw new SeException(-66, "Invalid parameter value.");

        this.description = value;
    }

    public int getDataType() throws SeException {
        this.checkMarker();
        return this.dataType;
    }

    public void setDataType(int value) throws SeException {
        this.checkMarker();
        // Any value other than 1 or 2, such as 0 or 3, throws -66.
        if (value != 2 && value != 1) {
            throw new SeException(-66, "Invalid parameter value.");
        }
        else {
            this.dataType = value;
        }
    }

    public int getAlias() throws SeException {
        this.checkMarker();
        return this.alias;
    }

    public void setAlias(int value) throws SeException {
        this.checkMarker();
        // No range check: any int is stored.
        this.alias = value;
    }

    public void setExclusion(boolean excluded) throws SeException {
        this.checkMarker();
        if (excluded || !excluded) {
            this.excluded = excluded;
        }
        else
            throw new SeException(-66, "Invalid parameter value.");
    }

    public boolean isExcluded() throws SeException {
        this.checkMarker();
        return this.excluded;
    }

    /**
     * Builds a fresh tag with defaults, then overwrites every field, marker included.
     */
    protected Object clone() {
        SeXmlTag clone = new SeXmlTag();
        clone.marker = this.marker;
        clone.name = this.name;
        clone.dataType = this.dataType;
        clone.alias = this.alias;
        clone.description = this.description;
        clone.excluded = this.excluded;
        return clone;
    }

    /**
     * The field order must match write: name, data type, alias, description, then an int that
     * means excluded only when it is 1. Neither the marker nor any range is checked here.
     */
    void read(SeDataInput stream, int version) throws IOException {
        this.name = stream.readString();
        this.dataType = stream.readInt();
        this.alias = stream.readInt();
        this.description = stream.readString();
        if (stream.readInt() == 1) {
            this.excluded = true;
            if (SeException.controlFlag == 0)
                return;
        }
        this.excluded = false;
    }

    void write(SeDataOutput stream, int version) throws IOException {
        // Name and description are sent as fixed-width fields.
        StringBuffer nameBuffer = new StringBuffer(256);
        if (this.name != null)
            nameBuffer.insert(0, this.name);

        nameBuffer.setLength(256);
        stream.writeString(nameBuffer.toString());
        stream.writeInt(this.dataType);
        stream.writeInt(this.alias);
        StringBuffer descriptionBuffer = new StringBuffer(64);
        if (this.description != null)
            descriptionBuffer.insert(0, this.description);

        // The description is padded or cut to 64 characters in the same way.
        descriptionBuffer.setLength(64);
        stream.writeString(descriptionBuffer.toString());
        // Exclusion goes out as 1 for true and 0 for false, matching what read expects.
        if (this.excluded) {
            stream.writeInt(1);
            if (SeException.controlFlag == 0)
                return;
        }
        stream.writeInt(0);
    }

    private void initDefaults() {
        this.name = "";
        this.alias = 0;
        this.description = "";
        this.excluded = false;
        this.marker = "XaG";
        this.dataType = 1;
    }

    void checkMarker() throws SeException {
        if (this.marker.compareTo("XaG") != 0) {
            throw new SeException(-348, "SE_INVALID_XMLTAG_OBJECT");
        }
    }
}

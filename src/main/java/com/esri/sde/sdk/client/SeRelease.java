package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * Use this class to determine the ArcSDE version being used. Get the version
 * major, minor, and bugfix numbers, as well as a string describing the release.
 */

public class SeRelease extends SeBaseObject implements Cloneable
{

    /**
     * Get the ArcSDE version's major number.
     * 
     * @return an <CODE>int</CODE> containing the major version number.
     */
    public int getMajor()
    {
        return this.major;
    }

    /**
     * Get the ArcSDE version's minor number.
     * 
     * @return an <CODE>int</CODE> containing the minor version number.
     */
    public int getMinor()
    {
        return this.minor;
    }

    /**
     * Get the ArcSDE version's bugfix number.
     * 
     * @return an <CODE>int</CODE> containing the bugfix version number.
     */
    public int getBugFix()
    {
        return this.bugFix;
    }

    /**
     * Get the ArcSDE version's description.
     * 
     * @return a <CODE>String</CODE> description of the build.
     */
    public String getDesc()
    {
        return this.desc;
    }

    /**
     * Get the ArcSDE release.
     * 
     * @return an <CODE>int</CODE> value
     */
    public int getRelease()
    {
        return this.release;
    }

    /**
     * Create a copy of this object.
     * 
     * @return a <CODE>SeRelease</CODE> object
     */
    public Object clone() throws CloneNotSupportedException
    {

        // The no-argument constructor is used, so the copy has no connection state to share.
        SeRelease outRelease = new SeRelease();

        outRelease.major = this.major;
        outRelease.minor = this.minor;
        outRelease.bugFix = this.bugFix;
        // desc must be non-null here, so clone() works only after read() has set it.
        outRelease.desc = new String(this.desc);
        outRelease.release = this.release;

        return outRelease;
    }

    void read(SeDataInput in, int clientVersion) throws IOException
    {
        this.major = in.readInt();
        this.minor = in.readInt();
        this.bugFix = in.readInt();
        // Clients before 81000 read the description as a fixed 256-char field; later clients read
        // a length-carrying string.
        if (clientVersion < 81000)
        {   
            this.desc = in.readFixedString(256);
        }
        else
        {
           this.desc = in.readString();
        }
        
        this.release = in.readInt();
    }
    
    void write(SeDataOutput out, int clientVersion) throws IOException
    {
       out.writeInt(this.major);
       out.writeInt(this.minor);
       out.writeInt(this.bugFix);
             
       // On write, clients above 3020 get a length-carrying string, and older clients get the
       // fixed form.
       if (clientVersion > 3020)
       { 
          out.writeString(this.desc); 
       }         
       else out.writeFixedString(this.desc);

       out.writeInt(this.release);
    }
    
    /**
     * desc stays null until read() runs; the numeric fields default to 0.
     */
    int    major = 0;
    int    minor = 0;
    int    bugFix = 0;
    String desc;
    int    release = 0;
}

/*
 * Carries the fields that open a connection and serializes them through the SeBaseObject read and
 * write pair; toBytes produces the header on its own, which is the form SeSession sends.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * The header that opens a connection: the release the client asks for, the command (-1 for an
 * instance query, 0 for a session), and the user, encoded password and database of a session.
 */
final class SeRequestHeader extends SeBaseObject
{
    int release;
    int command;
    String user;
    /**
     * Starts as an empty string rather than null; read overwrites it.
     */
    String password = "";
    String database = "";

    SeRequestHeader(String user)
    {
        this.user = user;
    }

    void setCommand(int command)
    {
        this.command = command;
    }

    /**
     * The header laid out for the given release.
     */
    byte[] toBytes(int goal) throws IOException
    {
        GrowableWriter out = new GrowableWriter(64);
        write(out, goal);
        return out.toByteArray();
    }

    void read(SeDataInput in, int version) throws IOException
    {
        // Reads fields in the same order write sends them: release, command, user, password,
        // database.
        release = in.readInt();
        command = in.readInt();
        user = in.readString();
        password = in.readString();
        database = in.readString();
    }

    void write(SeDataOutput out, int version) throws IOException
    {
        // The release slot is filled from the version argument, not from the release field, so
        // toBytes(goal) stamps goal.
        out.writeInt(version);
        out.writeInt(command);
        out.writeString(user);
        out.writeString(password);
        out.writeString(database);
    }
}

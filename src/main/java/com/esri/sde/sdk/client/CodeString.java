/*
 * Three fixed eight-byte tables, kept as public static fields so they can be read by field name;
 * their values are used exactly as given.
 */
package com.esri.sde.sdk.client;

/**
 * The code tables that PacketStream.loadCodeTable reads by name: table cN for coding scheme N,
 * which the server release selects. Each table salts the password encoding of SdeCrypt.
 */
final class CodeString
{
    public static final byte[] c0 = { 17, 42, 73, 5, 96, 28, 61, 110 };
    public static final byte[] c1 = { 83, 9, 54, 121, 36, 70, 2, 99 };
    public static final byte[] c2 = { 45, 118, 23, 67, 90, 14, 102, 58 };
}

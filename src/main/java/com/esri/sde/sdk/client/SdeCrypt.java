/*
 * Hashes a code table and a password into one hexadecimal string, so the password itself is not
 * sent.
 */
package com.esri.sde.sdk.client;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Encodes a password for the wire (PacketStream.decodeString calls it by name): the SHA-256 digest
 * of the code table followed by the password's UTF-8 bytes, in hexadecimal. The encoding is one
 * way; the server checks a password by encoding its own copy the same way.
 */
final class SdeCrypt
{
    public static String a(String source, int[] table) throws NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // Each int is cast to byte, keeping its low eight bits: 300 becomes 44.
        for (int i = 0; i < table.length; i++)
            digest.update((byte) table[i]);
        // digest(bytes) adds the password after the table and finishes, giving 32 bytes, shown as
        // 64 lowercase hex characters.
        return HexFormat.of().formatHex(digest.digest(source.getBytes(StandardCharsets.UTF_8)));
    }
}

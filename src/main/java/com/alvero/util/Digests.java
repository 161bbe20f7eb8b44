/*
 * Hex digests of strings and files. Strings are turned into bytes by StringUtils.toBytes and
 * hashed with MD5 or SHA-256; files are streamed through a DigestInputStream. Every result passes
 * through toHex, giving lowercase hex with two characters per byte: 32 characters for MD5 and 64
 * for SHA-256. A missing algorithm is rethrown as a RuntimeException.
 */
package com.alvero.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Digests
{
    /**
     * Lowercase lookup table indexed by a 4-bit value from 0 to 15.
     */
    private static final char HEX_DIGITS[] = "0123456789abcdef".toCharArray();

    private static MessageDigest md5Digest()
    {
        MessageDigest messagedigest;
        try
        {
            // Each call gets a new MessageDigest, so no digest state is shared between calls.
            messagedigest = MessageDigest.getInstance("MD5");
        }
        catch(NoSuchAlgorithmException nosuchalgorithmexception)
        {
            throw new RuntimeException(nosuchalgorithmexception);
        }
        if(messagedigest == null)
            throw new IllegalStateException("Method must not return null");
        else
            return messagedigest;
    }

    public static String md5(String s)
    {
        if(s == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        // The hash covers whatever bytes StringUtils.toBytes produces for s.
        byte bytes[] = StringUtils.toBytes(s);
        s = toHex(md5Digest().digest(bytes));
        if(s == null)
            throw new IllegalStateException("Method must not return null");
        else
            return s;
    }

    private static MessageDigest sha256Digest()
    {
        MessageDigest messagedigest;
        try
        {
            messagedigest = MessageDigest.getInstance("SHA-256");
        }
        catch(NoSuchAlgorithmException nosuchalgorithmexception)
        {
            throw new RuntimeException(nosuchalgorithmexception);
        }
        if(messagedigest == null)
            throw new IllegalStateException("Method must not return null");
        else
            return messagedigest;
    }

    public static String sha256(String s)
    {
        if(s == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        byte bytes[] = StringUtils.toBytes(s);
        s = toHex(sha256Digest().digest(bytes));
        if(s == null)
            throw new IllegalStateException("Method must not return null");
        else
            return s;
    }

    public static String sha256File(File file)
        throws IOException
    {
        if(file == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        byte bytes[];
        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance("SHA-256");
            // The BufferedInputStream sits outside the DigestInputStream, so its bulk refills pass
            // through the digest and each single-byte read comes from its buffer.
            // try-with-resources closes the whole chain, including the FileInputStream, even when
            // reading throws.
            try(BufferedInputStream inputstream = new BufferedInputStream(new DigestInputStream(new FileInputStream(file), messagedigest)))
            {
                // Reading the whole stream feeds every byte into the digest.
                while(inputstream.read() >= 0) ;
            }
            bytes = messagedigest.digest();
        }
        catch(NoSuchAlgorithmException nosuchalgorithmexception)
        {
            throw new RuntimeException(nosuchalgorithmexception);
        }
        String s = toHex(bytes);
        if(s == null)
            throw new IllegalStateException("Method must not return null");
        else
            return s;
    }

    private static String toHex(byte bytes[])
    {
        char chars[] = new char[bytes.length * 2];
        for(int i = 0; i < bytes.length; i++)
        {
            // Shift binds tighter than &, so this takes the high nibble. For byte 0xA7 (-89
            // signed), the promoted int shifted right by 4 and masked gives 10, which is 'a'. The
            // next line masks the low nibble 7, so the pair is "a7".
            chars[i * 2] = HEX_DIGITS[0xf & bytes[i] >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[0xf & bytes[i]];
        }

        String s = new String(chars);
        if(s == null)
            throw new IllegalStateException("Method must not return null");
        else
            return s;
    }
}

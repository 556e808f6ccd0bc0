/*
 * Computes order-independent checksums and digests over a canonical string form of values, gzips
 * and gunzips UTF-8 text, and rejects call arguments that are not Serializable. canonical renders
 * maps as sorted key=value parts and sets as sorted elements, while lists keep their order.
 * checksum feeds that string to Adler-32, and computeDigest feeds four such strings to SHA-256,
 * each followed by a zero byte.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Adler32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

// Checksums of replicated state, payload compression and argument checks.
public class ChecksumUtil {

    // Adler-32 of a canonical form of the value (maps by sorted key, sets in sorted order)
    public static long checksum(Object value) {
        Adler32 adler = new Adler32();
        // Equal maps give equal checksums whatever their iteration order: {b=2, a=1} renders as
        // "{a=1,b=2,}".
        byte[] bytes = canonical(value).getBytes(StandardCharsets.UTF_8);
        adler.update(bytes, 0, bytes.length);
        return adler.getValue();
    }

    public static void updateChecksum(Adler32 checksum, long value) {
        // Feeds the eight bytes of value, most significant first; for example, 0x0102 feeds six
        // zero bytes, then 0x01, then 0x02.
        for (int shift = 56; shift >= 0; shift -= 8) {
            checksum.update((int) (value >>> shift) & 0xff);
        }
    }

    private static String canonical(Object value) {
        StringBuilder sb = new StringBuilder();
        if (value instanceof Map) {
            List<String> parts = new ArrayList<String>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                parts.add(canonical(entry.getKey()) + '=' + canonical(entry.getValue()));
            }
            // Parts are sorted as strings, so the order is lexicographic: a key 10 sorts before a
            // key 9.
            Collections.sort(parts);
            sb.append('{');
            for (String part : parts) {
                sb.append(part).append(',');
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            List<String> parts = new ArrayList<String>();
            for (Object item : (Collection<?>) value) {
                parts.add(canonical(item));
            }
            // Only sets are sorted; lists and other collections keep iteration order, so [1,2] and
            // [2,1] render differently.
            if (value instanceof Set) {
                Collections.sort(parts);
            }
            sb.append('[');
            for (String part : parts) {
                sb.append(part).append(',');
            }
            sb.append(']');
        } else {
            // Any other value, null included, is appended in its String.valueOf form, so null
            // appends as the text null.
            sb.append(value);
        }
        return sb.toString();
    }

    // digest of the four lists that identify a settings payload
    public static String computeDigest(List<String> first, List<String> second, List<String> third, List<String> fourth) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (List<String> list : new List[]{first, second, third, fourth}) {
                digest.update(canonical(list).getBytes(StandardCharsets.UTF_8));
                // The zero byte marks the end of each list in the hashed input.
                digest.update((byte) 0);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, high nibble first, so the 32-byte
                // SHA-256 result gives 64 characters; for example, byte 0xA5 (-91) gives (b >> 4)
                // & 0xf = 10, that is 'a', then 5, so "a5".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256, so the checked exception is
            // rethrown as an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    // the arguments of a cross-process call travel in a Bundle: each must be Serializable
    public static void verifySerializable(Object[] args) {
        // A null array passes, and so do null elements, since only non-null arguments are checked.
        if (args == null) {
            return;
        }
        for (Object arg : args) {
            if (arg != null && !(arg instanceof Serializable)) {
                throw new IllegalArgumentException(arg.getClass().getName());
            }
        }
    }

    public static byte[] gzipCompress(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing the gzip stream writes its trailer into out, which is why toByteArray is
            // called only after close.
            gzip.close();
        }
        return out.toByteArray();
    }

    public static String gunzipToString(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream; until then, each chunk of up to 4096 decompressed
            // bytes is copied out.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}

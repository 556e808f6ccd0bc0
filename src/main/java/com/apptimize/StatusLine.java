/*
 * Parses and formats a status line made of a prefix, a three-digit code, and an optional space
 * followed by a reason phrase. parse accepts either of two prefixes from the masked table. After
 * the first prefix, index 8 must be a space; the second prefix is followed by the code at index 4.
 * Malformed input raises a ProtocolException, which sneakyThrow passes on undeclared. toString
 * rebuilds only the code and phrase, without the prefix.
 */
package com.apptimize;

import java.net.ProtocolException;

public final class StatusLine {
    public final int statusCode;
    public final String reasonPhrase;

    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    /**
     * Parses a status line into its code and reason phrase.
     */
    public static StatusLine parse(String statusLine) {
        try {
            boolean debug = ValueProvider.debug;
            // Null input gives null instead of an exception.
            if (statusLine == null) {
                return null;
            }

            int offset = -1;
            if (statusLine.startsWith(lookupStrings[3])) {
                // After the first prefix, the ninth character (index 8) must be a space, and the
                // code then starts at index 9.
                if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                    throw new ProtocolException(lookupStrings[5] + statusLine);
                }
                offset = 9;
            }

            // The second prefix is required whenever the first did not match, and its code starts
            // at index 4.
            if (offset < 0 || debug) {
                if (!statusLine.startsWith(lookupStrings[0]) || debug) {
                    throw new ProtocolException(lookupStrings[2] + statusLine);
                }
                offset = 4;
            }

            // Three characters must remain for the code, so with offset 4 the line needs at least
            // 7 characters.
            if (statusLine.length() < offset + 3) {
                throw new ProtocolException(lookupStrings[6] + statusLine);
            }

            int responseCode;
            String message = "";
            try {
                // Integer.parseInt also accepts a leading sign, as in "-12", and any other
                // non-digit leads to the ProtocolException.
                responseCode = Integer.parseInt(statusLine.substring(offset, offset + 3));
            } catch (NumberFormatException e) {
                throw new ProtocolException(lookupStrings[1] + statusLine);
            }

            // Text after the code must start with a space. For offset 9 the code is at indexes
            // 9–11, index 12 must be a space, and the phrase starts at 13.
            if (statusLine.length() > offset + 3) {
                if (statusLine.charAt(offset + 3) != ' ') {
                    throw new ProtocolException(lookupStrings[4] + statusLine);
                }
                message = statusLine.substring(offset + 4);
            }

            return new StatusLine(responseCode, message);
        } catch (Throwable thrown) {
            // Every failure, including the ProtocolExceptions above, is rethrown unchanged, so
            // callers can receive a checked ProtocolException even though parse declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String toString() {
        try {
            StringBuilder result = new StringBuilder();
            result.append(statusCode);
            // A null phrase gives only the code, such as "404"; otherwise a space and the phrase
            // follow, such as "404 Not Found".
            if (reasonPhrase != null) {
                result.append(' ').append(reasonPhrase);
            }
            return result.toString();
        } catch (NumberFormatException nf) {
            throw nf;
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) and satisfy the
        // compiler's flow analysis.
        throw (T) thrown;
    }

    /**
     * Entries 0 and 3 are the accepted prefixes, and entries 1, 2, 4, 5 and 6 begin the
     * ProtocolException messages.
     */
    private static final String[] lookupStrings = decode(new String[] { "", "", "", "", "", "", "" });

    // Decodes the XOR-masked string table.
    private static String[] decode(String[] encoded) {
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                // Five masks cycle by position, so position 12 uses 12 % 5 = 2 and mask 49.
                switch (position % 5) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
            }
            encoded[index] = new String(chars).intern();
        }
        return encoded;
    }
}

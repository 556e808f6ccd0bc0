/*
 * Runs a socket connection attempt and turns each kind of failure into a callback report. A
 * refused connection, other socket errors, end of stream and SSL errors each report error code 0
 * with their own message from the strings table, and the last three also log locally. Any other
 * exception is logged and handed to onException. An outer catch logs a RuntimeException thrown
 * from within those handlers.
 */
package com.apptimize;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

class ConnectionRunnable extends FlagHolder {
    /**
     * Messages read by index in the catch blocks below, filled once by the static initializer.
     */
    private static final String[] strings;
    final SocketConnection connection;
    static {
        final String[] encoded = { "", "", "", "", "", "", "", "", "" };
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each character is XORed with a repeating five-value key
            while (position < chars.length) {
                final int key;
                // The key depends only on position mod five; for example position 7 gives 7 % 5 =
                // 2 and so uses key 76.
                switch (position % 5) {
                    case 0:
                        key = 65;
                        break;
                    case 1:
                        key = 29;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 40;
                        break;
                    default:
                        key = 127;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            // Interning gives one shared String instance per table entry.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    ConnectionRunnable(final SocketConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        // The outer try catches a RuntimeException thrown by a callback or logging call inside an
        // inner catch block, which the inner try cannot catch.
        try {
            try {
                this.connection.connect();
            }
            catch (ConnectException exception) {
                this.connection.callback.onError(0, ConnectionRunnable.strings[8]);
            }
            catch (SocketException se) {
                Log2.logDebugLocalThrowable(SocketConnection.TAG, ConnectionRunnable.strings[3], se);
                this.connection.callback.onError(0, ConnectionRunnable.strings[1]);
            }
            catch (EOFException e2) {
                Log2.logDebugLocal(SocketConnection.TAG, ConnectionRunnable.strings[6]);
                this.connection.callback.onError(0, ConnectionRunnable.strings[5]);
            }
            catch (SSLException se2) {
                Log2.logDebugLocalThrowable(SocketConnection.TAG, ConnectionRunnable.strings[4], se2);
                this.connection.callback.onError(0, ConnectionRunnable.strings[2]);
            }
            catch (Exception e3) {
                Log2.logDebugLocalThrowable(SocketConnection.TAG, ConnectionRunnable.strings[7], e3);
                this.connection.callback.onException(e3);
            }
        }
        catch (RuntimeException e4) {
            Log2.logErrorGatedLocalThrowable(SocketConnection.TAG, ConnectionRunnable.strings[0], e4);
        }
    }
}

/*
 * Writes one byte frame to the connection's socket and flushes it, holding the connection lock
 * across the null check, the write and the flush.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask extends FlagHolder {
    final byte[] frame;
    final SocketConnection connection;

    FrameWriteTask(final SocketConnection connection, final byte[] frame) {
        this.connection = connection;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            synchronized (this.connection.lock) {
                // With no socket the frame is dropped and no callback is made.
                if (this.connection.socket == null) {
                    return;
                }
                final OutputStream outputStream = this.connection.socket.getOutputStream();
                outputStream.write(this.frame);
                outputStream.flush();
            }
        }
        catch (IOException e) {
            this.connection.callback.onException(e);
        }
        catch (RuntimeException e2) {
            this.connection.callback.onException(e2);
        }
    }
}

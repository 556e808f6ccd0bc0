/*
 * Receives a connection's close or error, messages, exceptions and open notice.
 */
package com.apptimize;

public interface SocketCallback
{
    void onError(int code, String errorText);
    void onBytes(byte[] bytes);
    void onText(String text);
    void onException(Exception e);
    void onOpen();
}

/*
 * Contract for helpers that detect, configure and read the selected protocol of SSLSocket
 * instances.
 */
package net.ralmero;

import java.util.List;

import javax.net.ssl.SSLSocket;

public interface SocketAdapter {

  boolean matchesSocket(SSLSocket sslSocket);

  String getSelectedProtocol(SSLSocket sslSocket);

  void configureSocket(SSLSocket sslSocket, String hostname, List protocols);

  boolean isSupported();
}

/*
 * Manages a single client connection whose operator creates ProxyServer-bound connections. The
 * server is passed through a thread-local because the client field is still unset while the
 * superclass constructor runs.
 */
package com.elveto.playanywhere.connection;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Single-connection manager whose operator creates connections that parse
 * responses with a {@link ResponseLineParser}.
 */
class ConnectionManager extends SingleClientConnManager {
    final ProxyServer client;
    
    private static final ThreadLocal<ProxyServer> PENDING_CLIENT = new ThreadLocal<ProxyServer>();
    
    ConnectionManager(ProxyServer client, HttpParams params, SchemeRegistry schreg) {
      // holdClient runs as an argument, so the thread-local is set before super() starts; it is
      // removed right after so the thread keeps no reference.
      super(holdClient(client, params), schreg);
      PENDING_CLIENT.remove();
      this.client = client;
    }
    
    private static HttpParams holdClient(ProxyServer client, HttpParams params) {
      PENDING_CLIENT.set(client);
      return params;
    }
    
    /**
     * While super() is running, client is still null, so the pending thread-local value is used
     * instead.
     */
    protected ClientConnectionOperator createConnectionOperator(SchemeRegistry sr) {
      return new ProxyClientConnectionOperator(client != null ? client : PENDING_CLIENT.get(), sr);
    }
}

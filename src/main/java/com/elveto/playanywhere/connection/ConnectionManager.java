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
    
    ConnectionManager(ProxyServer client, HttpParams params, SchemeRegistry schreg) {
      super(params, schreg);
      this.client = client;
    }
    
    /**
     * The superclass asks for its operator here, so every connection this manager opens is a
     * ClientConnection and reads responses through ResponseLineParser.
     */
    protected ClientConnectionOperator createConnectionOperator(SchemeRegistry sr) {
      return new ProxyClientConnectionOperator(client, sr);
    }
}

/*
 * Operator that keeps the standard connection-opening logic but creates ClientConnection objects
 * tied to the given ProxyServer, so every response they read goes through its line parser.
 */
package com.elveto.playanywhere.connection;

import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;

class ProxyClientConnectionOperator extends DefaultClientConnectionOperator {
    final ProxyServer client;
    
    public ProxyClientConnectionOperator(ProxyServer client, SchemeRegistry sr) {
      super(sr);
      this.client = client;
    }
    
    public OperatedClientConnection createConnection() {
      return new ClientConnection(client);
    }   
}

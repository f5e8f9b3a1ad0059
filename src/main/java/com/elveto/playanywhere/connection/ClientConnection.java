/*
 * Supplies HTTP client connections that parse response status lines with a ResponseLineParser
 * built from the owning ProxyServer, while DefaultResponseParser still handles everything else in
 * the response.
 */
package com.elveto.playanywhere.connection;

import org.apache.http.HttpResponseFactory;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.impl.conn.DefaultResponseParser;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.params.HttpParams;

/**
 * Client connection that reads response lines through a {@link ResponseLineParser}.
 */
class ClientConnection extends DefaultClientConnection {
    final ProxyServer client;
    
    ClientConnection(ProxyServer client) {
      super();
      this.client = client;
    }
    
    /**
     * Only the line parser is swapped here; the buffer, response factory and params pass straight
     * through, so header and body parsing stay standard.
     */
    protected HttpMessageParser createResponseParser(final SessionInputBuffer buffer, final HttpResponseFactory responseFactory, final HttpParams params) {
      return new DefaultResponseParser(buffer, new ResponseLineParser(client), responseFactory, params);
    }
}

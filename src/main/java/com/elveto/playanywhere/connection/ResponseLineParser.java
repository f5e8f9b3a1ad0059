/*
 * Lets the HTTP client accept Shoutcast-style replies. hasProtocolVersion and parseStatusLine make
 * the same isIcy test, so a line judged to be a status line is also rewritten before the stock
 * parser reads it.
 */
package com.elveto.playanywhere.connection;

import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

/**
 * Status-line parser for the proxy's upstream connections. Streaming servers may answer with a
 * Shoutcast status line ("ICY 200 OK"), which is read as "HTTP/1.0 200 OK"; everything else is
 * parsed as usual.
 */
class ResponseLineParser extends BasicLineParser {
    private static final String ICY = "ICY";

    final ProxyServer proxy;

    ResponseLineParser(ProxyServer proxy) {
        super();
        this.proxy = proxy;
    }

    /**
     * Only the span from the cursor to its upper bound is tested, and it is trimmed first, so
     * leading spaces before ICY still match.
     */
    private static boolean isIcy(CharArrayBuffer buffer, ParserCursor cursor) {
        String line = buffer.substring(cursor.getPos(), cursor.getUpperBound());
        return line.trim().startsWith(ICY);
    }

    @Override
    public boolean hasProtocolVersion(CharArrayBuffer buffer, ParserCursor cursor) {
        return isIcy(buffer, cursor) || super.hasProtocolVersion(buffer, cursor);
    }

    @Override
    public StatusLine parseStatusLine(CharArrayBuffer buffer, ParserCursor cursor) throws ParseException {
        if (isIcy(buffer, cursor)) {
            String line = buffer.substring(cursor.getPos(), cursor.getUpperBound()).trim();
            // Room for the longer prefix: "ICY 200 OK" (10 chars) becomes "HTTP/1.0 200 OK" (15
            // chars).
            CharArrayBuffer http = new CharArrayBuffer(line.length() + 5);
            http.append("HTTP/1.0");
            http.append(line.substring(ICY.length()));
            // A new cursor over the whole rewritten buffer is needed because the caller's cursor
            // positions belong to the original buffer.
            return super.parseStatusLine(http, new ParserCursor(0, http.length()));
        }
        return super.parseStatusLine(buffer, cursor);
    }
}

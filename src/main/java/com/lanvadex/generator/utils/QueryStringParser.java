package com.lanvadex.generator.utils;

import com.lanvadex.generator.protocol.fgjava.FgjavaURLConnection;

import java.util.Hashtable;

/**
 * Reads the decoded names and values of the query of "path?name=value&...".
 */
public class QueryStringParser
{
    /**
     * @return The names and values after the '?', empty when there are none, or null for no string.
     */
    public Hashtable parse(String s)
    {
        if (s == null)
            return null;
        return FgjavaURLConnection.parseQuery(s);
    }
}

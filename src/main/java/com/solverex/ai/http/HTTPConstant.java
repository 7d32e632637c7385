package com.solverex.ai.http;

/**
 * Request method tokens. HTTP method names are case-sensitive, so these must stay uppercase.
 */
public interface HTTPConstant {

    /**
     * The GET method means retrieve whatever information (in the form of an
     * entity) is identified by the Request-URI.
     */
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
}

package com.pelrovan.com.pelrovan.gen;

/**
 * Supported HTTP methods.
 */
public enum HttpMethod {
    /**
     * Used by AdClient.send; ApiClient uses HttpVerb instead.
     */
    GET, POST
}

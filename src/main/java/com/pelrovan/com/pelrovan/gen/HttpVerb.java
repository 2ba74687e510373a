/*
 * Request methods that ApiClient.send switches on; both values are handled.
 */
package com.pelrovan.com.pelrovan.gen;

public enum HttpVerb {
    GET,
    POST
}

package com.milarix.hunting;

/**
 * The screens that take ApiRequest replies; the reply comes through ParseCallback.onDataParsed.
 */
public interface ResponseCallback extends ParseCallback {
}

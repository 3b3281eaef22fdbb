/*
 * Stand-in for Play services' Api (see GoogleApiClient): the type of the API constants that a
 * client is built with.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for Play services' Api: names an API added to a client.
package com.google.android.gms.common.api;

public final class Api {
    public Api(String name) {
    }
}

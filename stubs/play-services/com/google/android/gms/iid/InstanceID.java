// Stand-in for Google Play services' InstanceID (not to be had here): hands out a token that
// stays the same until deleteInstanceID().
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final InstanceID INSTANCE = new InstanceID();
    private String token;

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public synchronized void deleteInstanceID() throws IOException {
        token = null;
    }
}

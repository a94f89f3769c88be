/*
 * Accepts a hostname during the TLS handshake only when it equals the host_name string resource,
 * compared case-sensitively; the resource is read from the given context on every check.
 */
package com.valbezo.implementations;

import android.content.Context;

import com.valbezo.R;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class CustomHostnameVerifier implements HostnameVerifier {
    private final Context context;

    public CustomHostnameVerifier(Context context) {
        this.context = context;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        String validHostname = context.getResources().getString(R.string.host_name);

        return hostname.equals(validHostname);
    }
}

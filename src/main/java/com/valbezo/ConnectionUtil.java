/*
 * Builds HTTPS request URLs for the stats server and opens them as UTF-8 readers, after an
 * optional connectivity check with isConnectingToInternet. The usual path is to build a URL with
 * generateURL and pass it to connectToServer. A null from either one means the request failed, and
 * the stack trace has already been printed.
 */
package com.valbezo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valbezo.implementations.CustomHostnameVerifier;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Talks to the stats server, whose host and port are the host_name and server_port string
 * resources. None of the members throws a checked exception: a failed request gives null.
 */
public class ConnectionUtil {

    public static boolean isConnectingToInternet(Context context) {
        // This is true only when an active network exists and reports itself connected. With no
        // active network at all, getActiveNetworkInfo gives null, which counts as offline.
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * https://host:port/method?key=value&..., each value URL-encoded, "%" included.
     */
    public static URL generateURL(String method, Map<String, String> params, Context context) {
        StringBuilder file = new StringBuilder("/" + method);
        // The first parameter is preceded by '?' and each later one by '&', in the map's iteration
        // order, so an empty map gives just /method. For example, {a=1, b=x y} gives
        // /method?a=1&b=x+y.
        char separator = '?';
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                file.append(separator).append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
            int port = Integer.parseInt(context.getString(R.string.server_port));
            return new URL("https", context.getString(R.string.host_name), port, file.toString());
        } catch (UnsupportedEncodingException | MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The app's hostname verifier is installed before getInputStream, because that call is what
     * connects. Any IOException, including one raised for an HTTP error status, yields null. The
     * caller owns the returned reader.
     */
    public static Reader connectToServer(URL url, Context context) {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setHostnameVerifier(new CustomHostnameVerifier(context));
            return new InputStreamReader(connection.getInputStream(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Helper routines for the Apache HttpClient: a lazily built shared client over a pooled
 * ThreadSafeClientConnManager, request execution that aborts the request on I/O failure,
 * conversion of a response into a stream with status checking and gzip handling, and timeout and
 * proxy setup. Proxy selection is done by the nested HttpApnSetting. It reads the active mobile
 * network's APN name and picks a fixed proxy host, reads the preferred APN's proxy from the
 * telephony provider, or picks none. The shared client and the APN helper are held in static
 * fields and built on first use.
 */
package com.tormevex.appupdate;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientUtils {

    private static HttpClient client;
    private static HttpApnSetting apnSetting;

    /**
     * Sets the client-wide default proxy route parameter, so it affects every later request on
     * this client; the value is stored as given, including null.
     */
    public static void addProxy(HttpClient httpClient, HttpHost proxy) {
        HttpParams params = httpClient.getParams();
        params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
    }

    /**
     * Expired pooled connections are closed before each execution. On an IOException the request
     * is aborted so its connection isn't left held, and the original exception is rethrown to the
     * caller.
     */
    public static final HttpResponse executeRequest(HttpClient httpClient, HttpUriRequest request) throws IOException {
        try {
            httpClient.getConnectionManager().closeExpiredConnections();
            return httpClient.execute(request);
        } catch (IOException e) {
            request.abort();
            throw e;
        }
    }


    /**
     * Synchronized lazy creation of the shared client; expired connections are swept on every
     * call, not only at creation.
     */
    public static synchronized HttpClient getHttpClient() {
        if (client == null) {
            client = getThreadSafeClient();
        }
        client.getConnectionManager().closeExpiredConnections();
        return client;
    }

    /**
     * Only status 200 yields a stream. Any other code drains the entity and throws a
     * RuntimeException carrying the code, so a 404 becomes "http status:404". The caller owns the
     * returned stream.
     */
    public static InputStream getStreamFromHttpResponse(HttpResponse httpResponse) throws Exception {
        StatusLine status = httpResponse.getStatusLine();
        android.util.Log.d("download", "The request http code is " + status.getStatusCode());
        if (status.getStatusCode() != HttpURLConnection.HTTP_OK) {
            httpResponse.getEntity().consumeContent();
            throw new RuntimeException("http status:" + status.getStatusCode());
        }
        InputStream is = httpResponse.getEntity().getContent();
        Header header = httpResponse.getFirstHeader("Content-Encoding");
        // The check ignores case, so both gzip and GZIP headers get the body wrapped in a
        // GZIPInputStream; other encodings pass through unchanged.
        if (header != null && "gzip".equalsIgnoreCase(header.getValue())) {
            is = new GZIPInputStream(is);
        }
        return is;
    }

    /**
     * The first client is built only to borrow its default parameters and scheme registry; the
     * returned client reuses them over a ThreadSafeClientConnManager so several threads can share
     * it.
     */
    public static HttpClient getThreadSafeClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
        return client;
    }

    /**
     * The APN helper is created once, from the first context passed; later calls reuse it and
     * ignore their context argument.
     */
    public static void setApn(HttpClient client, Context context) {
        if (apnSetting == null) {
            apnSetting = new HttpApnSetting(context);
        }
        apnSetting.setApn(client);
    }

    /**
     * Applies the same value in milliseconds to both the connect timeout and the socket read
     * timeout, so 15000 gives 15 seconds for each.
     */
    public static void setTimeout(HttpClient httpClient, int i) {
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, i);
        HttpConnectionParams.setSoTimeout(httpParams, i);
    }

    public static void setTimeout(HttpParams httpParam, int i) {
        HttpConnectionParams.setConnectionTimeout(httpParam, i);
        HttpConnectionParams.setSoTimeout(httpParam, i);
    }

    /**
     * Works out the HTTP proxy, if any, for the device's current network, and writes it to a
     * client.
     */
    public static class HttpApnSetting {
        private final Context context;
        private final ConnectivityManager connectionManager;

        public HttpApnSetting(Context context) {
            this.context = context;
            this.connectionManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        /**
         * Returns null for no active network, a non-mobile network, missing extra info or an
         * unrecognized APN. Checks run in order as substring matches on the lowercased extra info,
         * and the first match wins. Net-style names return null; wap-style names return a fixed
         * host with no explicit port.
         */
        private HttpHost getProxy() {
            NetworkInfo info = connectionManager.getActiveNetworkInfo();
            if (info == null) {
                return null;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                String infoExtra = info.getExtraInfo();
                if (infoExtra == null) {
                    return null;
                } else {
                    String apn = infoExtra.toLowerCase();
                    // chinamobile
                    if (apn.contains("cmnet")) {
                        return null;
                    } else if (apn.contains("cmwap")) {
                        return new HttpHost("10.0.0.172");
                    }
                    // 3gnet
                    else if (apn.contains("3gnet")) {
                        return null;
                    } else if (apn.contains("3gwap")) {
                        return new HttpHost("10.0.0.172");
                    }
                    // uninet
                    else if (apn.contains("uninet")) {
                        return null;
                    } else if (apn.contains("uniwap")) {
                        return new HttpHost("10.0.0.172");
                    }
                    // ctnet
                    else if (apn.contains("ctnet")) {
                        return null;
                    } else if (apn.contains("ctwap")) {
                        return new HttpHost("10.0.0.200");
                    }
                    // read the proxy of the preferred APN
                    else if (apn.contains("#777")) {
                        Cursor c = null;
                        try {
                            // Falls back to the proxy and port columns of the preferred APN from
                            // the telephony provider. Any exception during the query or the reads
                            // is swallowed and null is returned, and the cursor is closed in every
                            // case.
                            c = context.getContentResolver().query(
                                    Uri.parse("content://telephony/carriers/preferapn"),
                                    new String[]{"proxy", "port"}, null, null, null);
                            if (c.moveToFirst()) {
                                final String proxy = c.getString(0);
                                if (proxy == null || proxy.length() <= 3) { // no proxy
                                    return null;
                                } else {
                                    int port = 0; // default is 80
                                    try {
                                        // A non-numeric port leaves 0, and 0 or a negative value
                                        // becomes 80. So "8080" gives 8080, while "abc" or "-1"
                                        // gives 80.
                                        port = Integer.parseInt(c.getString(1));
                                    } catch (NumberFormatException e) {
                                    }
                                    return new HttpHost(proxy, port <= 0 ? 80 : port);
                                }
                            }

                        } catch (Exception e) {
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Recomputes the proxy on each call, so it follows the network at that moment; a null
         * result is passed to addProxy as well.
         */
        public void setApn(HttpClient client) {
            HttpHost proxy = getProxy();
            HttpClientUtils.addProxy(client, proxy);
        }
    }
}

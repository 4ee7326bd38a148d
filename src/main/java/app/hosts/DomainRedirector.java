/*
 * Keeps the list of host redirects that chooses the API host, with DEFAULT_HOST as fallback. On
 * creation the singleton loads a cached JSON list from preferences. refreshRedirects, when the
 * device is online and BlockChecker does not report a block, starts a thread that POSTs to each
 * entry of HOSTS in order. That thread base64-decodes and decrypts each reply, and on the first
 * one whose code is 200 it swaps in the new list and caches the JSON. getHost2 reads the first
 * entry of the current list.
 */
package app.hosts;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import app.common.BlockChecker;

import com.google.gson.Gson;
import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.HostRedirect;
import com.tormevex.base.HostRedirects;
import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.HttpClient;
import com.tormevex.base.http.HttpResponses;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.SwUrlGenerator;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.TTLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class DomainRedirector extends SuperDataMan {

    public static final String DEFAULT_HOST = "api.reader-server.example";
    public static final String[] HOSTS = new String[]{
            "config.service-one.example",
            "config.service-two.example",
            "203.0.113.10",
            "203.0.113.11",
    };
    private static DomainRedirector instance;
    /**
     * Replaced as a whole, never changed in place; volatile so readers see the list swapped in by
     * the background thread.
     */
    private volatile List<HostRedirect> hostRedirects = new ArrayList<HostRedirect>();

    public DomainRedirector() {
    }

    /**
     * Synchronised so only one instance exists; the cached list is loaded once, when it is
     * created.
     */
    public static synchronized DomainRedirector getInstance() {
        if (instance == null) {
            instance = new DomainRedirector();
            instance.loadCachedRedirects();
        }
        return instance;
    }

    private void loadCachedRedirects() {
        String redirectStr = getPref("domain_redirect_urls", "");
        if (TextUtils.isEmpty(redirectStr))
            return;
        parseRedirects(redirectStr);
    }

    /**
     * A parse error, or a payload with no datas, leaves the current list as it was.
     */
    private void parseRedirects(String redirectStr) {
        try {
            Gson gson = ETMan.getMananger().getGson();
            HostRedirects redirects = gson.fromJson(redirectStr, HostRedirects.class);
            if (redirects != null && redirects.getDatas() != null)
                hostRedirects = redirects.getDatas();
        } catch (Exception e) {
        }
    }

    /**
     * Only index 0 is used: an empty list or a blank first host gives DEFAULT_HOST.
     */
    public String getHost2() {
        if (hostRedirects == null || hostRedirects.size() < 1)
            return DEFAULT_HOST;
        int idx = 0;
        String host = hostRedirects.get(idx).getHost();
        return TextUtils.isEmpty(host) ? DEFAULT_HOST : host;
    }

    /**
     * Returns at once; each call starts a new thread that does the network work.
     */
    public void refreshRedirects() {
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            return;
        }
        if (BlockChecker.isBlocked(ETApplication.getInstance())) {
            return;
        }


        Thread hostDetectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Hosts are tried in array order; any exception while requesting, decoding,
                // decrypting or parsing moves on to the next. If every host fails, the list and
                // cache stay unchanged.
                for (String host : HOSTS) {
                    try {
                        String url = "http://" + host + "/dushuapi/api.s?h=DSourceHandler";
                        String responseStr = postRequest(url);

                        byte[] decodeStr = EncryptUtil.decodeBase64(responseStr);
                        String jsonStr = EncryptUtil.decrypt(decodeStr);
                        Gson gson = ETMan.getMananger().getGson();
                        HostRedirects redirects = gson.fromJson(jsonStr, HostRedirects.class);
                        // Only code 200 is accepted. The JSON is parsed once here and again in
                        // parseRedirects, and the decrypted text is cached for loadCachedRedirects
                        // on the next start.
                        if (redirects != null && redirects.getCode() == 200) {
                            parseRedirects(jsonStr);
                            savePref("domain_redirect_urls", jsonStr);
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        hostDetectThread.start();
    }


    /**
     * Sends the fields from fullRequestParams plus those from SwUrlGenerator as a UTF-8 form POST,
     * with 2000 passed as the client timeout. Returns the body as a string, or null on any
     * exception, and always closes the client.
     */
    private String postRequest(String url) {
        TTLog.d("request url:" + url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        fullRequestParams(nameValuePairs);

        SwUrlGenerator generator = new SwUrlGenerator(ETApplication.getInstance());
        generator.generateParams();
        nameValuePairs.addAll(generator.getValuePairs());

        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        AndroidHttpClient httpClient = null;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
            int timeoutConnection = 2000;
            httpClient = HttpClient.getHttpClient(timeoutConnection);
            HttpResponse response = null;
            try {
                response = httpClient.execute(httpPost);
                return HttpResponses.asResponseString(new DownloadResponse(response));
            } catch (Exception e) {
                TTLog.d("Download task threw an internal exception", e);
            }
        } catch (Exception e) {
            TTLog.d("Download task threw an internal exception", e);
        } finally {
            if (httpClient != null)
                httpClient.close();
        }
        return null;
    }
}

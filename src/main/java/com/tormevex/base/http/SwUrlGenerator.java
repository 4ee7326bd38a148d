package com.tormevex.base.http;

import android.content.Context;
import android.os.Build;

import com.tormevex.base.util.AndroidUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 每个请求都带上的设备公共参数。先 generateParams，再取 getValuePairs（表单）或 getKeyValues（统计）。
 */
public class SwUrlGenerator {
    private final Context context;
    private final Map<String, String> values = new LinkedHashMap<>();

    public SwUrlGenerator(Context context) {
        this.context = context;
    }

    public void generateParams() {
        ClientMetadata metadata = ClientMetadata.getInstance(context);
        values.put("auid", metadata.getAuid());
        values.put("imei", metadata.getImeiStr());
        values.put("manufacturer", metadata.getDeviceManufacturer());
        values.put("model", metadata.getDeviceModel());
        values.put("osv", Build.VERSION.RELEASE);
        values.put("pkg", context.getPackageName());
        values.put("appver", AndroidUtils.getVersionName(context));
        values.put("net", AndroidUtils.isWifiAccess(context) ? "wifi" : AndroidUtils.isNetworkConnected(context) ? "mobile" : "none");
    }

    public List getValuePairs() {
        List<BasicNameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return pairs;
    }

    public Map<String, String> getKeyValues() {
        return values;
    }
}

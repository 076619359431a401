// Stand-in for the T store sample's ParamsBuilder: builds the payment parameter string
// "key=value&key=value" with encoded values.
package com.skplanet.dev.guide.helper;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamsBuilder {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public ParamsBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(Uri.encode(e.getValue()));
        }
        return sb.toString();
    }
}

package org.zendeza.stockpricemonitor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IOUtils {

    // UTF-8 URL encoding, e.g. "台積電" gives "%E5%8F%B0%E7%A9%8D%E9%9B%BB"
    public static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }
}

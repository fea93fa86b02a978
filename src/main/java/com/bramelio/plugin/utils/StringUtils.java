package com.bramelio.plugin.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public final class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True when text holds part, e.g. contains("12", "12,13"); false when text is empty.
     */
    public static boolean contains(String part, String text) {
        return !isEmpty(text) && text.contains(part);
    }

    /**
     * Splits "k1=v1&k2=v2" at each '&' and at the first '=' of each pair. With decode the values
     * are URL-decoded as UTF-8. A pair without '=' gets an empty value.
     */
    public static HashMap parseQuery(String query, boolean decode) {
        HashMap map = new HashMap();
        if (isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            if (decode) {
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            map.put(key, value);
        }
        return map;
    }
}

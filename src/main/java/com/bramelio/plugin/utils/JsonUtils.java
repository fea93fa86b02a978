package com.bramelio.plugin.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class JsonUtils {

    /**
     * Copies the object's non-static fields into json, under the field names. Null fields are left
     * out.
     */
    public static void fillJson(Object object, JSONObject json) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(object);
                if (value != null) {
                    json.put(field.getName(), value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

package com.alibaba.fastjson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the JSON library's object: a map of the parsed members.
 */
public class JSONObject extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    /**
     * A nested object comes back as a JSONObject.
     */
    @Override
    public Object get(Object key) {
        Object value = super.get(key);
        if (value instanceof Map && !(value instanceof JSONObject)) {
            JSONObject nested = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                nested.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return nested;
        }
        return value;
    }

    /**
     * Text as it is; a nested object or array as its JSON text.
     */
    public String getString(String key) {
        Object value = super.get(key);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof Map || value instanceof Iterable) {
            return JSON.toJSONString(value);
        }
        return value.toString();
    }

    /**
     * False when absent.
     */
    public boolean getBooleanValue(String key) {
        Object value = super.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }
}

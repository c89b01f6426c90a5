/*
 * Helpers that build maps and lists from varargs, copy or fill maps, and null out map entries
 * whose keys are not listed.
 */
package xyz.veldalor.verify4j.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Params相关
 */
public class ParamUtil {


    /**
     * Arguments are read as key-value pairs: createMap("a", 1, "b", 2) gives {a=1, b=2}. An odd
     * count throws, and a repeated key keeps its last value.
     */
    public static <K, V> Map<K, V> createMap(Object... data) {

        final int per = 2;
        if (data.length % per == 0) {
            int keySize = data.length / per;
            Map<K, V> tempData = new HashMap<>(keySize);

            for (int i = 0; i < keySize; i++) {
                tempData.put((K) data[i * per], (V) data[i * per + 1]);
            }

            return tempData;
        }
        throw new RuntimeException("Need to be an even number of parameters.");

    }


    public static <T> List<T> createList(T... data) {
        return new ArrayList<>(Arrays.asList(data));
    }

    /**
     * 根据传参键值对，去除map中不包含这些键的值
     *
     * @param map    字典
     * @param params 键值
     */
    public static <KeyClazz> void clearMapExcludes(Map<KeyClazz, Object> map, KeyClazz... params) {
        // Every key not equal to any param has its value set to null, not removed: {a=1, b=2} with
        // "a" gives {a=1, b=null}. With no params, flag stays false, so nothing is cleared.
        // Replacing a value is not a structural change, so doing it while iterating the key set
        // does not throw.
        boolean flag = false;
        for (KeyClazz key : map.keySet()) {
            for (KeyClazz param : params) {
                if (key.equals(param)) {
                    flag = false;
                    break;
                } else {
                    flag = true;
                }
            }
            if (flag) {
                // 重置Value
                map.put(key, null);
            }
        }
    }

    public static Map<Object, Object> cloneMap(Map<String, Object> originMap) {
        Map<Object, Object> newMap = new HashMap<>(originMap.keySet().size());
        for (Object key : originMap.keySet()) {
            newMap.put(key, originMap.get(key));
        }
        return newMap;
    }

    /**
     * An odd trailing argument is ignored, because data.length / 2 rounds down.
     */
    public static void setMap(Map map, Object... data) {
        final int per = 2;
        for (int i = 0; i < data.length / per; i++) {
            map.put(data[i * per], data[i * per + 1]);
        }
    }

    /**
     * values must be at least as long as keys, or values.get throws; extra values are ignored.
     */
    public static <K, V> Map<K, V> list2Map(List<K> keys, List<V> values) {
        HashMap<K, V> map = new HashMap<>(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            map.put(keys.get(i), values.get(i));
        }
        return map;
    }

}

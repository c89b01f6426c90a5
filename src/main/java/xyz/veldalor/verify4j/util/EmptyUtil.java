/*
 * Decides emptiness for null, strings, collections, maps and object arrays. Any other value,
 * including boxed numbers and primitive arrays, is reported as not empty.
 */
package xyz.veldalor.verify4j.util;

import java.util.Collection;
import java.util.Map;

import xyz.veldalor.verify4j.consts.Fields;

/**
 * 判空
 */
public class EmptyUtil {

    /**
     * 判空，支持基本类型，String，Collection，Map，数组类型，为空为true
     *
     * @param object 被判断实体
     * @return 为空为true，不为空为false
     */
    public static Boolean isEmpty(Object object) {
        if (null == object) {
            return true;
        }
        // Uses an exact class check. The literal "null" counts as empty, so isEmpty("null") is
        // true.
        if (object.getClass().equals(String.class)) {
            return object.equals(Fields.EMPTY_STRING) || object.equals(Fields.NULL_STRING);
        }
        if (object instanceof Collection) {
            return (((Collection) object).size() <= 0);
        }
        if (object instanceof Map) {
            return (((Map) object).keySet().isEmpty());
        }
        // Primitive arrays such as int[] do not match Object[], so they fall through to false.
        if (object instanceof Object[]) {
            return (((Object[]) object).length <= 0);
        }
        return false;
    }

    /**
     * 判空，{@link EmptyUtil#isEmpty(Object)} 的取反常态
     *
     * @param object 被判断实体
     * @return 为空为false，不为空为true
     */
    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }
}

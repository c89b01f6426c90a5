/*
 * Wraps a class or an instance for reflective access. The constructor caches the class's methods,
 * constructors and fields through Hutool ReflectUtil, with the fields keyed by name. The instance
 * get and set methods then read and write those cached fields on the wrapped object. The static
 * helpers look fields up with getDeclaredField on the given class instead, so they reach only
 * fields declared directly on it.
 */
package xyz.veldalor.verify4j.util;

import cn.hutool.core.util.ReflectUtil;
import lombok.SneakyThrows;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射调用器
 */
public class Invoker {

    /** 类属性字段映射 */
    Map<String, Field> fieldMap;
    /** 构造方法 */
    Constructor[] constructors;
    /** 实例 */
    private Object instance;
    /** 类 */
    private final Class clazz;
    /** 方法 */
    private final Method[] methods;
    /** 注解 */
    private Annotation[] annotations;

    /**
     * Passing a Class leaves instance null, so the instance get and set then work only for static
     * fields. With a null argument, obj.getClass() fails unless assertions are enabled.
     */
    public Invoker(Object obj) {
        assert obj != null;
        if (!(obj instanceof Class)) {
            this.instance = obj;
            this.clazz = obj.getClass();
        } else {
            this.clazz = (Class) obj;
        }
        this.methods = ReflectUtil.getMethods(this.clazz);
        this.constructors = ReflectUtil.getConstructors(this.clazz);
        Field[] fields = ReflectUtil.getFields(this.clazz);
        // When two fields share a name, such as a hidden superclass field, only one of them stays
        // in the map.
        this.fieldMap = new HashMap<>(fields.length);
        for (Field field : fields) {
            this.fieldMap.put(field.getName(), field);
        }
    }

    /**
     * 获取obj对象fieldName字段的值
     *
     * @param obj       对象
     * @param fieldName 字段名
     * @return 结果
     */
    @SneakyThrows
    public static Object get(Object obj, String fieldName) {

        // Searches only obj's runtime class. A field declared in a superclass raises
        // NoSuchFieldException, which @SneakyThrows rethrows unchecked.
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    /**
     * 获取注解的指定value值
     *
     * @param annotation 注解
     * @param valueName  注解类变量
     * @param <T>        泛型
     * @return 值，获取失败时为null
     */
    public static <T> T getAnnotationFieldValue(Annotation annotation, String valueName) {
        try {
            // Calls the annotation's attribute method by name, so "max" on ParamVerify returns a
            // boxed Integer. Any failure, such as an unknown attribute name, yields null instead
            // of throwing.
            return (T) annotation.annotationType().getMethod(valueName).invoke(annotation);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 将obj对象fieldName的Field存储为newFieldValue
     * <p>
     * 例如: Invoker.set(user, "id", 23)<br/>
     * 将user实例的id属性设置为23
     *
     * @param obj           对象
     * @param fieldName     字段名称
     * @param newFieldValue 新的字段值
     */
    @SneakyThrows
    public static void set(Object obj, String fieldName, Object newFieldValue) {
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);

        field.set(obj, newFieldValue);
    }


    /**
     * 获取静态字段
     *
     * @param clazz 类
     * @param field 字段名称
     * @return 静态字段
     */
    @SneakyThrows
    public static Field getStaticField(Class clazz, String field) {
        return clazz.getDeclaredField(field);
    }

    /**
     * 获取静态字段值
     *
     * @param clazz 类
     * @param field 字段名称
     * @param <T>   泛型
     * @return 静态字段值
     */
    @SneakyThrows
    public static <T> T getStatic(Class clazz, String field) {
        Field staticField = getStaticField(clazz, field);
        staticField.setAccessible(true);
        // For a static field, Field.get ignores its object argument, so passing the class has no
        // effect.
        return (T) staticField.get(clazz);
    }

    /**
     * 设置静态字段
     *
     * @param clazz         类
     * @param field         字段名称
     * @param newFieldValue 新字段值
     */
    @SneakyThrows
    public static void setStatic(Class clazz, String field, Object newFieldValue) {
        Field staticField = getStaticField(clazz, field);
        staticField.setAccessible(true);
        staticField.set(clazz, newFieldValue);
    }

    public Field getField(String fieldName) {
        return fieldMap.get(fieldName);
    }

    public <T> T get(String fieldName) {
        try {
            // An unknown name gives a null field, and the resulting NullPointerException is not
            // caught. Only IllegalAccessException maps to null.
            Field field = this.fieldMap.get(fieldName);
            field.setAccessible(true);
            return (T) field.get(this.instance);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    @SneakyThrows
    public void set(String fieldName, Object fieldValue) {

        // getField returns null for an unknown name, so the next line throws NullPointerException.
        Field field = getField(fieldName);

        field.setAccessible(true);

        field.set(this.instance, fieldValue);

    }

    public Map<String, Field> getFieldMap() {
        return fieldMap;
    }

    public Constructor[] getConstructors() {
        return constructors;
    }

    public Object getInstance() {
        return instance;
    }

    public Class getClazz() {
        return clazz;
    }

    public Method[] getMethods() {
        return methods;
    }

    public Annotation[] getAnnotations() {
        return annotations;
    }
}

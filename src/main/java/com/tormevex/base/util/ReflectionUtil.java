package com.tormevex.base.util;

import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 在 Gson 解析出的 Map（数字都是 Double）和 bean 之间按字段名转换。
 */
public class ReflectionUtil {
    private static final Gson GSON = new Gson();

    /**
     * 把 map 的 "datas" 列表里的每一项填成一个 T；没有 "datas" 列表时返回 null。
     */
    public static <T> List<T> fillMapByReflect(Class<T> cls, Map map) {
        if (map == null || !(map.get("datas") instanceof List)) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (Object item : (List) map.get("datas")) {
            if (item instanceof Map) {
                list.add(fillObjectByReflect(cls, (Map) item));
            }
        }
        return list;
    }

    /**
     * 同上，但返回整个应答：其它键原样保留，"datas" 换成 T 的列表。
     */
    public static Map<String, Object> fillMapByReflect(Class cls, JSONObject json) {
        Map<String, Object> map = GSON.fromJson(json.toString(), HashMap.class);
        Map<String, Object> result = new HashMap<>(map);
        result.put("datas", fillMapByReflect(cls, map));
        return result;
    }

    /**
     * 用无参构造器建一个 T，map 里同名的项填入字段（换成字段的类型；换不了的跳过）。
     */
    public static <T> T fillObjectByReflect(Class<T> cls, Map map) {
        if (map == null) {
            return null;
        }
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T obj = constructor.newInstance();
            for (Field field : fields(cls)) {
                if (!map.containsKey(field.getName())) continue;
                try {
                    Object value = toFieldType(map.get(field.getName()), field);
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(obj, value);
                    }
                } catch (Exception e) {
                    // 这个字段保持默认值
                }
            }
            return obj;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot fill " + cls.getName(), e);
        }
    }

    /**
     * bean 的非空字段，作为表单字段。
     */
    public static List<NameValuePair> getPostUrlDataByReflect(Object bean) {
        List<NameValuePair> pairs = new ArrayList<>();
        for (Field field : fields(bean.getClass())) {
            try {
                Object value = field.get(bean);
                if (value != null) {
                    pairs.add(new BasicNameValuePair(field.getName(), String.valueOf(value)));
                }
            } catch (IllegalAccessException e) {
            }
        }
        return pairs;
    }

    // 类及其父类（java.* 之外）的实例字段
    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = cls; c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.isSynthetic()) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Object toFieldType(Object value, Field field) {
        Class<?> type = field.getType();
        if (value == null) return null;
        if (type == String.class) {
            if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite()) {
                return String.valueOf(((Double) value).longValue());
            }
            return value instanceof String ? value : String.valueOf(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) return value;
            if (value instanceof Number) return ((Number) value).doubleValue() != 0;
            return Boolean.parseBoolean(String.valueOf(value)) || "1".equals(value);
        }
        if (Number.class.isAssignableFrom(wrap(type))) {
            BigDecimal n = value instanceof Number ? new BigDecimal(value.toString())
                    : String.valueOf(value).trim().isEmpty() ? null : new BigDecimal(String.valueOf(value).trim());
            if (n == null) return null;
            Class<?> w = wrap(type);
            if (w == Integer.class) return n.intValue();
            if (w == Long.class) return n.longValue();
            if (w == Double.class) return n.doubleValue();
            if (w == Float.class) return n.floatValue();
            if (w == Short.class) return n.shortValue();
            return n.byteValue();
        }
        // 列表、嵌套对象等交给 Gson
        return GSON.fromJson(GSON.toJsonTree(value), field.getGenericType());
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Boolean.class;
    }
}

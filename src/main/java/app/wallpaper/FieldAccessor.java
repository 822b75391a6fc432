package app.wallpaper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes annotated bean fields. setValue takes a value of the field's type or its text
 * form (see toText): numbers, booleans and enums parse from their text, nested beans, maps and
 * lists from JSON text.
 */
public class FieldAccessor {
    private static final Logger log = LoggerFactory.getLogger(FieldAccessor.class);

    public static Object getValue(Object bean, Field field) {
        try {
            field.setAccessible(true);
            return field.get(bean);
        } catch (Exception e) {
            log.warn("get field {} failed", field.getName(), e);
            return null;
        }
    }

    public static boolean setValue(Object bean, Field field, Object value) {
        try {
            field.setAccessible(true);
            Class type = field.getType();
            if (value == null) {
                if (type.isPrimitive()) {
                    return false;
                }
                field.set(bean, null);
                return true;
            }
            if (box(type).isInstance(value)) {
                field.set(bean, value);
                return true;
            }
            String text = String.valueOf(value);
            if (AnnotatedBean.class.isAssignableFrom(type)) {
                AnnotatedBean nested = (AnnotatedBean) field.get(bean);
                if (nested == null) {
                    nested = (AnnotatedBean) type.getDeclaredConstructor().newInstance();
                    field.set(bean, nested);
                }
                JSONObject json = new JSONObject(text);
                for (Iterator it = json.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    nested.setFieldValue(key, json.isNull(key) ? null : json.getString(key));
                }
                return true;
            }
            if (Map.class.isAssignableFrom(type)) {
                Map map = (Map) field.get(bean);
                if (map == null) {
                    map = new HashMap();
                    field.set(bean, map);
                }
                map.clear();
                JSONObject json = new JSONObject(text);
                for (Iterator it = json.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    map.put(key, json.getString(key));
                }
                return true;
            }
            if (List.class.isAssignableFrom(type)) {
                List list = new ArrayList();
                JSONArray json = new JSONArray(text);
                for (int i = 0; i < json.length(); i++) {
                    list.add(json.getString(i));
                }
                field.set(bean, list);
                return true;
            }
            field.set(bean, parse(box(type), text));
            return true;
        } catch (Exception e) {
            log.warn("set field {} failed", field.getName(), e);
            return false;
        }
    }

    /**
     * The text form of a field value: null stays null, beans become a JSON object of their fields'
     * text, maps a JSON object, collections a JSON array, enums their name, the rest String.valueOf.
     */
    public static String toText(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof AnnotatedBean) {
            AnnotatedBean bean = (AnnotatedBean) value;
            Map fields = new HashMap();
            for (Object name : bean.getFieldNames()) {
                String text = toText(bean.getFieldValue((String) name));
                if (text != null) {
                    fields.put(name, text);
                }
            }
            return new JSONObject(fields).toString();
        } else if (value instanceof Map) {
            Map fields = new HashMap();
            for (Object entry : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                fields.put(String.valueOf(e.getKey()), toText(e.getValue()));
            }
            return new JSONObject(fields).toString();
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection) value) {
                array.put(toText(item));
            }
            return array.toString();
        } else if (value instanceof Enum) {
            return ((Enum) value).name();
        }
        return String.valueOf(value);
    }

    private static Object parse(Class type, String text) {
        if (type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == Long.class) {
            return Long.valueOf(text);
        } else if (type == Boolean.class) {
            return Boolean.valueOf(text);
        } else if (type.isEnum()) {
            return Enum.valueOf(type, text);
        }
        throw new IllegalArgumentException("no text form for " + type);
    }

    private static Class box(Class type) {
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        }
        return type;
    }
}

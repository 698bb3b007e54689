/*
 * Maps JSON onto Java objects by reflection. fill makes a bean through its no-argument
 * constructor, and fillInto walks the class chain, setting each matching field through convert.
 * convert turns one JSON value into a given type and recurses into list, array and nested bean
 * fields. An ElementReader, shared by all threads, gets first say on any type no built-in case
 * takes. A thread-local type argument tells list fields declared with a type variable their
 * element class during one fill call.
 */
package parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fills beans from server JSON: each field of the bean (its superclasses' included) takes the
 * member of the same name, converted to the field's type. Lists take arrays of their element type;
 * bean fields take objects; enums take their name or ordinal. Members the bean has no field for are
 * ignored, and fields without a member keep their value.
 */
public final class JsonBeans {

    /** Makes the element of a list when its class needs more than field filling (songs, say). */
    public interface ElementReader {
        Object read(Class<?> type, Object json);
    }

    /**
     * Volatile so a reader set on one thread is seen by parsing threads; null means every object
     * goes to the field filler.
     */
    private static volatile ElementReader special;

    private JsonBeans() {
    }

    /** Sets the reader tried first for every object; it returns null to leave the object to the filler. */
    public static void setElementReader(ElementReader reader) {
        special = reader;
    }

    /**
     * Per thread, so concurrent generic fills with different element types do not mix; convert
     * reads it only for a collection whose element is a type variable.
     */
    private static final ThreadLocal<Class<?>> typeArgument = new ThreadLocal<>();

    /** Fills a generic bean (a page of T, say): its lists of the type parameter take elementType. */
    public static <T> T fill(Class<T> type, JSONObject json, Class<?> elementType) {
        // The previous value is saved and restored in finally, so a nested generic fill hands the
        // outer element type back when it returns or throws.
        Class<?> previous = typeArgument.get();
        typeArgument.set(elementType);
        try {
            return fill(type, json);
        } finally {
            typeArgument.set(previous);
        }
    }

    public static <T> T fill(Class<T> type, JSONObject json) {
        if (json == null) {
            return null;
        }
        // Null when the class has no no-argument constructor or it throws; a list then drops that
        // element.
        T bean = newInstance(type);
        if (bean == null) {
            return null;
        }
        fillInto(bean, json);
        return bean;
    }

    public static void fillInto(Object bean, JSONObject json) {
        // Subclass fields are filled first, then each superclass's; a field name declared at two
        // levels takes the same member at both.
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // A member that is absent leaves the field untouched, but a member holding JSON
                // null reaches convert and yields null.
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic() || !json.has(field.getName())) {
                    continue;
                }
                try {
                    Object value = convert(field.getType(), field.getGenericType(), json.opt(field.getName()));
                    // Null is written only to object fields; a primitive field keeps its value,
                    // e.g. "count": null leaves an int at its old value.
                    if (value != null || !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(bean, value);
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // a member of the wrong shape leaves the field as it was
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> list(Class<T> type, Object array) {
        List<T> list = new ArrayList<>();
        // Anything but an array goes through readArray: an object's "list" member, else an empty
        // array, so a plain string gives an empty list.
        JSONArray a = array instanceof JSONArray ? (JSONArray) array : ParserFactory.readArray(array);
        for (int i = 0; i < a.length(); i++) {
            Object value = convert(type, type, a.opt(i));
            // Null results are dropped, so the list can be shorter than the array: [1, null, 2]
            // read as Integer gives [1, 2].
            if (value != null) {
                list.add((T) value);
            }
        }
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Class<?> type, Type generic, Object json) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        // String.valueOf turns any value into its text, e.g. 12 becomes "12".
        if (type == String.class || type == CharSequence.class) {
            return String.valueOf(json);
        }
        // Numbers go through toNumber, so "3.7" read as int gives 3 and true gives 1.
        if (type == int.class || type == Integer.class) return toNumber(json).intValue();
        if (type == long.class || type == Long.class) return toNumber(json).longValue();
        if (type == float.class || type == Float.class) return toNumber(json).floatValue();
        if (type == double.class || type == Double.class) return toNumber(json).doubleValue();
        if (type == short.class || type == Short.class) return toNumber(json).shortValue();
        if (type == byte.class || type == Byte.class) return toNumber(json).byteValue();
        if (type == boolean.class || type == Boolean.class) return ParserFactory.readBoolean(json);
        // Object takes any value as it is; JSONObject and JSONArray fields take only a value of
        // that exact kind, else null.
        if (type == Object.class || type == JSONObject.class || type == JSONArray.class) {
            return type.isInstance(json) || type == Object.class ? json : null;
        }
        if (type.isEnum()) {
            Object[] constants = type.getEnumConstants();
            // A number picks the constant by ordinal (1 gives the second, out of range gives
            // null); text matches a name ignoring case.
            if (json instanceof Number) {
                int i = ((Number) json).intValue();
                return i >= 0 && i < constants.length ? constants[i] : null;
            }
            for (Object c : constants) {
                if (((Enum) c).name().equalsIgnoreCase(String.valueOf(json))) return c;
            }
            return null;
        }
        // The element class comes from the declared argument: a wildcard uses its upper bound, a
        // parameterized type its raw class, a type variable the thread-local, otherwise Object
        // keeps raw JSON values. The result is always an ArrayList, so a field an ArrayList cannot
        // be assigned to fails the set and keeps its value.
        if (Collection.class.isAssignableFrom(type)) {
            Class<?> element = Object.class;
            if (generic instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
                if (arg instanceof java.lang.reflect.WildcardType) arg = ((java.lang.reflect.WildcardType) arg).getUpperBounds()[0];
                if (arg instanceof Class) element = (Class<?>) arg;
                else if (arg instanceof ParameterizedType) element = (Class<?>) ((ParameterizedType) arg).getRawType();
                else if (arg instanceof java.lang.reflect.TypeVariable && typeArgument.get() != null) element = typeArgument.get();
            }
            return list(element, json);
        }
        // Arrays are filled only from a JSONArray; a null element leaves its slot at the default,
        // e.g. 0 in an int[].
        if (type.isArray() && json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            Object array = java.lang.reflect.Array.newInstance(type.getComponentType(), a.length());
            for (int i = 0; i < a.length(); i++) {
                Object v = convert(type.getComponentType(), type.getComponentType(), a.opt(i));
                if (v != null) java.lang.reflect.Array.set(array, i, v);
            }
            return array;
        }
        // Copied to a local so a concurrent setElementReader cannot swap readers mid-call; a
        // non-null result wins over field filling.
        ElementReader reader = special;
        if (reader != null) {
            Object value = reader.read(type, json);
            if (value != null) {
                return value;
            }
        }
        // Any other type needs a JSON object; a string or number for a bean field gives null.
        if (json instanceof JSONObject) {
            return fill(type, (JSONObject) json);
        }
        return null;
    }

    private static Number toNumber(Object json) {
        if (json instanceof Number) {
            return (Number) json;
        }
        if (json instanceof Boolean) {
            return (Boolean) json ? 1 : 0;
        }
        String text = String.valueOf(json).trim();
        try {
            // Whole numbers are tried first so large longs keep full precision; "1.5" fails here
            // and falls to Double.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            // not a whole number
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            // Text that is neither a whole number nor a decimal, such as "abc", gives 0.
            return 0;
        }
    }

    /**
     * setAccessible lets private no-argument constructors work; any failure gives null.
     */
    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}

/*
 * Maps names to fields marked with BeanField so subclasses can be read and written by name through
 * the BeanDescriptor methods. The constructor scans the concrete class when no flag is recorded
 * for it and fills three static maps keyed by class name: a scanned flag, the Field for each
 * "className.beanName" key, and the set of bean names. Each getter and setter builds the same
 * "className.beanName" key to find the Field, then reads or writes through FieldAccessor or
 * reflection. A name that was never annotated yields null or false.
 */
package app.wallpaper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Exposes BeanField-annotated fields by name. Reflection results are cached per class name in
 * static maps shared by all instances.
 */
public abstract class AnnotatedBean implements BeanDescriptor {
    /**
     * Maps a class name to true once that class's fields have been scanned; only whether an entry
     * is present is checked.
     */
    private static Map annotatedClasses = new ConcurrentHashMap();

    /**
     * Maps the key "className.beanName" to the annotated Field. The bean name is the annotation's
     * name, or the Java field name when the annotation's name is empty.
     */
    private static Map annotatedFields = new ConcurrentHashMap();

    /**
     * Maps a class name to the Set of bean names found for it; getFieldNames returns this set
     * directly.
     */
    private static Map annotatedNames = new ConcurrentHashMap();

    public abstract ExtraData getExtraData();

    public AnnotatedBean() {
        Class cls = this.getClass();
        String k = cls.getName();

        if (annotatedClasses.get(k) == null) {
            Set annotatedNamesSet = new HashSet();
            // getDeclaredFields covers only the concrete class, so annotated fields declared in a
            // superclass are not registered under this class name.
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                BeanField annotation = field.getAnnotation(BeanField.class);
                if (annotation == null) {
                    continue;
                }

                String nk = annotation.name();
                // An empty annotation name falls back to the field name. For example, @BeanField
                // with no name on a field called count is stored under "Foo.count".
                if (nk == null || nk.length() == 0) {
                    nk = field.getName();
                }
                if (field != null) {
                    annotatedFields.put(k + "." + nk, field);
                }
                
                // When two fields share a bean name, the set keeps one entry and the later field
                // replaces the earlier one in annotatedFields.
                annotatedNamesSet.add(nk);
            }
            annotatedNames.put(k, annotatedNamesSet);
            // The flag is written only after both maps have been filled for this class.
            annotatedClasses.put(k, true);
        }

    }
    
    @Override
    public void onChanged(String v) {

    }

    @Override
    public Object getFieldValue(String name) {
        String k = this.getClass().getName() + "." + name;
        Field field = (Field) annotatedFields.get(k);
        if (field == null) {
            return null;
        }
        return FieldAccessor.getValue(this, field);
    }

    @Override
    public Set getFieldNames() {
        String k = this.getClass().getName();
        Set annotatedNamesSet = (Set) annotatedNames.get(k);
        return annotatedNamesSet;
    }    

    @Override
    public boolean setFieldValue(String name, Object value) {
        String k = this.getClass().getName() + "." + name;
        Field field = (Field) annotatedFields.get(k);
        if (field == null) {
            return false;
        }
        return FieldAccessor.setValue(this, field, value);
    }

    @Override
    public Class getFieldType(String name) {
        String k = this.getClass().getName() + "." + name;
        Field field = (Field) annotatedFields.get(k);
        if (field == null) {
            return null;
        }
        return field.getType();
    }

    @Override
    public Class getFieldTypeArg(String name, int typeArgIndex) {
        try {
            String k = this.getClass().getName() + "." + name;
            Field field = (Field) annotatedFields.get(k);
            if (field == null) {
                return null;
            }
            Class type = null;
            Type rt = field.getGenericType();
            if (rt instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) rt;
                // typeArgIndex selects from the declared arguments. For example, index 1 of
                // Map<String, Integer> gives Integer. An out-of-range index, or an argument that
                // is not a plain Class such as a wildcard, throws, and the catch below returns
                // null.
                type = (Class) pt.getActualTypeArguments()[typeArgIndex];
            } else {
                // A field whose type is not parameterized has no type argument.
                type = null;
            }
            return type;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getBeanName() {
        // The bean name comes from getExtraData when a subclass returns one, and otherwise from
        // the class's full name.
        ExtraData bb = this.getExtraData();
        if (bb != null) {
            return bb.name();
        } else {
            return this.getClass().getName();
        }
    }

    @Override
    public app.wallpaper.StorageType getStorageType() {
        return StorageType.xml;
    }

}

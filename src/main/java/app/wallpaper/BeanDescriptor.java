/*
 * Lists, reads, writes and types a bean's fields by name, and gives the bean's name, storage type
 * and an onChanged hook.
 */
package app.wallpaper;

import java.util.Set;

/**
 * Name-keyed access to a bean's fields.
 */
public interface BeanDescriptor {
    void onChanged(String v);

    Object getFieldValue(String name);

    Set getFieldNames();

    boolean setFieldValue(String name, Object value);

    Class getFieldType(String name);

    Class getFieldTypeArg(String name, int typeArgIndex);

    String getBeanName();

    StorageType getStorageType();
}

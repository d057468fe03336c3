// Stand-in for Realm's RealmObject, written for this project from its callers.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the models. A stored object is the managed one: its setters change stored data. Fields
 * that migrations add and the model class lacks are kept in a map.
 */
public abstract class RealmObject {
    transient Store store;
    private final transient Map<String, Object> addedFields = new HashMap<>();

    public void deleteFromRealm() {
        // An unmanaged object is ignored here; Realm throws for it.
        if (store != null) {
            store.remove(this);
        }
    }

    static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (; type != RealmObject.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    list.add(field);
                }
            }
        }
        return list;
    }

    private Field find(String name) {
        for (Field field : fields(getClass())) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    Object field(String name) {
        Field field = find(name);
        if (field == null) {
            if (!addedFields.containsKey(name)) {
                throw new IllegalArgumentException("No field " + name + " in " + getClass().getSimpleName());
            }
            return addedFields.get(name);
        }
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    void setField(String name, Object value) {
        Field field = find(name);
        if (field == null) {
            addedFields.put(name, value);
            return;
        }
        try {
            field.set(this, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    void addField(String name) {
        if (find(name) == null && !addedFields.containsKey(name)) {
            addedFields.put(name, null);
        }
    }

    void copyFrom(RealmObject other) {
        for (Field field : fields(getClass())) {
            setField(field.getName(), other.field(field.getName()));
        }
    }

    List<Object> values() {
        List<Object> values = new ArrayList<>();
        for (Field field : fields(getClass())) {
            values.add(field(field.getName()));
        }
        values.add(new HashMap<>(addedFields));
        return values;
    }
}

// Stand-in for Realm's RealmObjectSchema, written for this project from its callers.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {
    private final Store store;
    private final String className;
    private final Map<String, Class<?>> fields = new LinkedHashMap<>();

    RealmObjectSchema(Store store, String className) {
        this.store = store;
        this.className = className;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    /**
     * Stored objects of this class that lack the field get it, set to null.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        // Attributes are ignored and an existing name is replaced, where Realm throws on a
        // duplicate.
        fields.put(fieldName, fieldType);
        for (RealmObject object : store.rows(className)) {
            object.addField(fieldName);
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (RealmObject object : new ArrayList<>(store.rows(className))) {
            function.apply(new DynamicRealmObject(object));
        }
        return this;
    }

    public Set<String> getFieldNames() {
        return Collections.unmodifiableSet(fields.keySet());
    }
}

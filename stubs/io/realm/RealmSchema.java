// Stand-in for Realm's RealmSchema, written for this project from its callers.
package io.realm;

import java.util.HashMap;
import java.util.Map;

/**
 * Classes by simple name. A class enters when typed code first uses it or a migration creates it.
 */
public class RealmSchema {
    private final Store store;
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema(Store store) {
        this.store = store;
    }

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public RealmObjectSchema create(String className) {
        RealmObjectSchema schema = new RealmObjectSchema(store, className);
        // An existing class is replaced; Realm throws on a duplicate.
        classes.put(className, schema);
        return schema;
    }
}

// Stand-in for Realm's DynamicRealm, written for this project from its callers.
package io.realm;

/**
 * The store as a migration sees it: by schema and class name.
 */
public class DynamicRealm {
    private final Store store;

    DynamicRealm(Store store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return store.schema;
    }
}

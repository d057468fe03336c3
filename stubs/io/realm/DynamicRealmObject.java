// Stand-in for Realm's DynamicRealmObject, written for this project from its callers.
package io.realm;

public class DynamicRealmObject {
    private final RealmObject object;

    DynamicRealmObject(RealmObject object) {
        this.object = object;
    }

    /**
     * Unknown names are kept; Realm throws.
     */
    public void set(String field, Object value) {
        object.setField(field, value);
    }
}

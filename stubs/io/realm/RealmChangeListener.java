// Stand-in for Realm's RealmChangeListener, written for this project from its callers.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}

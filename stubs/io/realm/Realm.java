// Stand-in for the Realm database, written for this project from its callers.
package io.realm;

import android.content.Context;

/**
 * An instance over the process-wide in-memory store. Every configuration names the same default
 * file, so all instances, on any thread, share that store. Writes apply at once; a commit tells
 * the listeners of changed results.
 */
public class Realm {
    private static RealmConfiguration defaultConfiguration;
    private static Store defaultStore;

    final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    /**
     * A new store starts at the configuration's version; an older one is migrated up to it.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (defaultStore == null) {
            defaultStore = new Store(configuration.schemaVersion);
        }
        synchronized (defaultStore) {
            // A configuration older than the store is accepted; Realm throws for a version below
            // the stored one.
            if (defaultStore.version < configuration.schemaVersion) {
                if (configuration.migration != null) {
                    configuration.migration.migrate(new DynamicRealm(defaultStore), defaultStore.version, configuration.schemaVersion);
                }
                defaultStore.version = configuration.schemaVersion;
            }
        }
        return new Realm(defaultStore);
    }

    /**
     * Drops the stored data; instances opened before keep the dropped store.
     */
    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        // Open instances are not checked; Realm throws when the file is still open.
        boolean existed = defaultStore != null;
        defaultStore = null;
        return existed;
    }

    public RealmSchema getSchema() {
        return store.schema;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
        store.commit();
    }

    /**
     * Stores and returns the argument itself; Realm returns a managed copy.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        return store.add(object);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store.put(object);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        store.unwatch(this);
    }
}

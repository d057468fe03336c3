// Stand-in for Realm's RealmMigration, written for this project from its callers.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

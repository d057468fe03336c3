// Stand-in for Realm's FieldAttribute, written for this project from its callers.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY, INDEXED, REQUIRED
}

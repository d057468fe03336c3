// Stand-in for Realm's Sort, written for this project from its callers.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}

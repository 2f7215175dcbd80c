// Stand-in for io.realm.Sort (Realm Java): the order RealmQuery.sort(String, Sort) gives.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}

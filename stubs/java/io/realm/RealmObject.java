// Stand-in for io.realm.RealmObject (Realm Java): the base of the stored model classes. It has no
// fields of its own, so Gson maps a model exactly as its own fields say.
package io.realm;

import java.util.Collections;

public abstract class RealmObject {

    /**
     * Removes this stored object from the store and from every stored list or link that points at
     * it. Must run inside a write transaction.
     */
    public final void deleteFromRealm() {
        RealmStore.delete(Collections.singletonList(this));
    }
}

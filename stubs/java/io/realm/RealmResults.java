// Stand-in for io.realm.RealmResults (Realm Java): the rows a query matched, in query order, taken
// when findAll() ran. The rows are the stored objects, so changes made to them in a transaction
// are kept.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> rows) {
        super(rows);
    }

    /**
     * Queries run at once, so results are always loaded.
     */
    public boolean isLoaded() {
        return true;
    }

    /**
     * Deletes every row of these results from the store; the list itself keeps them. Must run inside
     * a write transaction. Returns whether there was anything to delete.
     */
    public boolean deleteAllFromRealm() {
        if (isEmpty()) {
            return false;
        }
        RealmStore.delete(this);
        return true;
    }
}

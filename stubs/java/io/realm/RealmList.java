// Stand-in for io.realm.RealmList (Realm Java): a plain list. Lists held by stored objects hold the
// stored objects themselves.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}

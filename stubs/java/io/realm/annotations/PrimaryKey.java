// Stand-in for io.realm.annotations.PrimaryKey (Realm Java). The in-memory store (io.realm.RealmStore)
// reads it at run time to find the field that copyToRealmOrUpdate and createObject(Class, key) key on.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}

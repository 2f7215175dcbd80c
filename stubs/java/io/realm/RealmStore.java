// Part of the io.realm stand-in (Realm Java needs native libraries that do not load on the JVM): the
// in-memory store behind every Realm instance, one per process. Each model class has a table of
// stored objects. Writing copies the caller's object graph into stored objects (updating the row
// with the same @PrimaryKey in place); reading hands out the stored objects themselves, so changes
// made to them inside a transaction are kept, as with Realm's managed objects; copyFromRealm gives
// detached deep copies.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    /** One writer at a time, like Realm's write transactions. */
    static final ReentrantLock WRITE = new ReentrantLock();

    private static final Map<Class<?>, List<RealmObject>> TABLES = new LinkedHashMap<>();
    private static final Set<RealmObject> STORED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<Class<?>, List<Field>> FIELDS = new IdentityHashMap<>();

    private RealmStore() {
    }

    static void checkInTransaction() {
        if (!WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** The rows of one class, in the order they were stored. */
    static synchronized <E extends RealmObject> List<E> rows(Class<E> clazz) {
        List<RealmObject> table = TABLES.get(clazz);
        List<E> copy = new ArrayList<>();
        if (table != null) {
            for (RealmObject row : table) {
                copy.add(clazz.cast(row));
            }
        }
        return copy;
    }

    static synchronized boolean isStored(Object object) {
        return STORED.contains(object);
    }

    private static synchronized void add(RealmObject row) {
        TABLES.computeIfAbsent(row.getClass(), c -> new ArrayList<>()).add(row);
        STORED.add(row);
    }

    // ---------------------------------------------------------------------------------------------
    // Writes
    // ---------------------------------------------------------------------------------------------

    static <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue, boolean withKey) {
        checkInTransaction();
        Field key = primaryKey(clazz);
        if (withKey && key == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " does not have a primary key.");
        }
        if (!withKey && key != null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        E row = newInstance(clazz);
        if (withKey) {
            // A primary key that is already stored gives an IllegalArgumentException in this stub,
            // unlike Realm, which throws RealmPrimaryKeyConstraintException.
            if (findByKey(clazz, key, primaryKeyValue) != null) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            }
            set(key, row, primaryKeyValue);
        }
        for (Field field : fields(clazz)) {
            if (RealmList.class.isAssignableFrom(field.getType()) && get(field, row) == null) {
                set(field, row, new RealmList<>());
            }
        }
        add(row);
        return row;
    }

    /**
     * Stores the graph under object: a stored object is returned as it is; an object whose class
     * has a primary key already stored is written onto that row when update is set (and refused
     * otherwise); any other object becomes a new row. Linked objects and list elements are stored
     * the same way.
     */
    static <E extends RealmObject> E copyToRealm(E object, boolean update) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return copyIn(object, update, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copyIn(E object, boolean update, Map<Object, Object> done) {
        if (isStored(object)) {
            return object;
        }
        Object copied = done.get(object);
        if (copied != null) {
            return (E) copied;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field key = primaryKey(clazz);
        E row = null;
        // When update is set and the class has no @PrimaryKey, this stub stores the object as a
        // new row, unlike Realm, whose copyToRealmOrUpdate refuses such a class with
        // IllegalArgumentException.
        if (key != null) {
            row = findByKey(clazz, key, get(key, object));
            // As in createObject, copying a stored key without update gives an
            // IllegalArgumentException here, where Realm throws
            // RealmPrimaryKeyConstraintException.
            if (row != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + get(key, object));
            }
        }
        boolean isNew = row == null;
        if (isNew) {
            row = newInstance(clazz);
        }
        done.put(object, row);
        for (Field field : fields(clazz)) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                set(field, row, copyIn((RealmObject) value, update, done));
            } else if (value instanceof List || RealmList.class.isAssignableFrom(field.getType())) {
                Object current = get(field, row);
                List<Object> list = current instanceof RealmList ? (List<Object>) current : new RealmList<>();
                List<Object> elements = value == null ? Collections.emptyList() : new ArrayList<>((List<Object>) value);
                list.clear();
                for (Object element : elements) {
                    list.add(element instanceof RealmObject ? copyIn((RealmObject) element, update, done) : element);
                }
                set(field, row, list);
            } else {
                set(field, row, value);
            }
        }
        if (isNew) {
            add(row);
        }
        return row;
    }

    /**
     * Removes the rows from their tables, then drops every link and list entry that points at them.
     */
    static void delete(Collection<? extends RealmObject> rows) {
        checkInTransaction();
        Set<RealmObject> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        synchronized (RealmStore.class) {
            for (RealmObject row : rows) {
                if (STORED.remove(row)) {
                    TABLES.get(row.getClass()).removeIf(r -> r == row);
                    gone.add(row);
                }
            }
        }
        unlink(gone);
    }

    static void deleteAll(Class<? extends RealmObject> clazz) {
        delete(rows(clazz));
    }

    static void deleteAll() {
        checkInTransaction();
        synchronized (RealmStore.class) {
            TABLES.clear();
            STORED.clear();
        }
    }

    @SuppressWarnings("unchecked")
    private static void unlink(Set<RealmObject> gone) {
        if (gone.isEmpty()) {
            return;
        }
        List<RealmObject> remaining;
        synchronized (RealmStore.class) {
            remaining = new ArrayList<>(STORED);
        }
        for (RealmObject row : remaining) {
            for (Field field : fields(row.getClass())) {
                Object value = get(field, row);
                if (value instanceof List) {
                    ((List<Object>) value).removeIf(gone::contains);
                } else if (value instanceof RealmObject && gone.contains(value)) {
                    set(field, row, null);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Detached copies
    // ---------------------------------------------------------------------------------------------

    static <E extends RealmObject> E copyFromRealm(E object) {
        // Any object is copied, whether stored or not, unlike Realm, which throws
        // IllegalArgumentException when copyFromRealm is given an unmanaged or deleted object.
        return copyOut(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static <E> E copyOut(E object, Map<Object, Object> done) {
        Object copied = done.get(object);
        if (copied != null) {
            return (E) copied;
        }
        E copy = (E) newInstance(object.getClass());
        done.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                set(field, copy, copyOut(value, done));
            } else if (value instanceof List) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (List<Object>) value) {
                    list.add(element instanceof RealmObject ? copyOut(element, done) : element);
                }
                set(field, copy, list);
            } else {
                set(field, copy, value);
            }
        }
        return copy;
    }

    // ---------------------------------------------------------------------------------------------
    // Reflection
    // ---------------------------------------------------------------------------------------------

    /** The stored fields of a model: every instance field that is not static or transient. */
    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static <E extends RealmObject> E findByKey(Class<E> clazz, Field key, Object value) {
        for (E row : rows(clazz)) {
            if (Objects.equals(get(key, row), value)) {
                return row;
            }
        }
        return null;
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }

    static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

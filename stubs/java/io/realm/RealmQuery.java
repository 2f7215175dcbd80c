// Stand-in for io.realm.RealmQuery (Realm Java): filters and an order over one table of the
// in-memory store. A field name may be a dotted path through links and lists
// ("attributes.favorite"); a path through a list matches when any element matches.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return filter(fieldName, v -> v instanceof String && ((String) v).startsWith(value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return filter(fieldName, v -> v instanceof String && ((String) v).contains(value));
    }

    /**
     * Null values come first in ascending order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        String[] path = fieldName.split("\\.");
        Comparator<Object> comparator = Comparator.comparing(row -> {
            List<Object> values = values(row, path);
            return values.isEmpty() ? null : (Comparable) values.get(0);
        }, Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> matched = new ArrayList<>();
        for (E row : RealmStore.rows(clazz)) {
            if (matches(row)) {
                matched.add(row);
            }
        }
        if (order != null) {
            matched.sort(order);
        }
        return new RealmResults<>(matched);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private RealmQuery<E> filter(String fieldName, Predicate<Object> test) {
        String[] path = fieldName.split("\\.");
        checkPath(path);
        filters.add(row -> values(row, path).stream().anyMatch(test));
        return this;
    }

    private boolean matches(Object row) {
        for (Predicate<Object> filter : filters) {
            if (!filter.test(row)) {
                return false;
            }
        }
        return true;
    }

    /** Fails on a name that is not a field, as Realm does when the query is built. */
    private void checkPath(String[] path) {
        Class<?> type = clazz;
        for (int i = 0; i < path.length - 1; i++) {
            Field field = RealmStore.field(type, path[i]);
            type = field.getType();
            if (List.class.isAssignableFrom(type)) {
                type = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            }
        }
        RealmStore.field(type, path[path.length - 1]);
    }

    /** The values at the end of the path; several when the path goes through a list. */
    private static List<Object> values(Object row, String[] path) {
        List<Object> current = new ArrayList<>();
        current.add(row);
        for (String name : path) {
            List<Object> next = new ArrayList<>();
            for (Object object : current) {
                if (object == null) {
                    continue;
                }
                Object value = RealmStore.get(RealmStore.field(object.getClass(), name), object);
                if (value instanceof List) {
                    next.addAll((List<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }
}

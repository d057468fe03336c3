// Stand-in for Realm's RealmQuery, written for this project from its callers.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions are ANDed; or() starts a new alternative in the current group.
 */
public class RealmQuery<E extends RealmObject> {
    final Realm realm;
    private final Class<E> clazz;
    private final Deque<List<List<Predicate<RealmObject>>>> groups = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        beginGroup();
    }

    private RealmQuery<E> add(Predicate<RealmObject> condition) {
        List<List<Predicate<RealmObject>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static boolean matches(List<List<Predicate<RealmObject>>> group, RealmObject object) {
        for (List<Predicate<RealmObject>> alternative : group) {
            boolean all = true;
            for (Predicate<RealmObject> condition : alternative) {
                all = all && condition.test(object);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return x.doubleValue() == y.doubleValue();
            }
            return x.longValue() == y.longValue();
        }
        return Objects.equals(a, b);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    public RealmQuery<E> equalTo(final String field, final Object value) {
        // The name is checked only when an object is tested, so a wrong name on an empty table
        // passes; Realm rejects it when the condition is added.
        return add(o -> same(o.field(field), value));
    }

    public RealmQuery<E> isNull(final String field) {
        return add(o -> o.field(field) == null);
    }

    public RealmQuery<E> isNotNull(final String field) {
        return add(o -> o.field(field) != null);
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<RealmObject>>> group = new ArrayList<>();
        group.add(new ArrayList<Predicate<RealmObject>>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<Predicate<RealmObject>>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        final List<List<Predicate<RealmObject>>> group = groups.pop();
        return add(o -> matches(group, o));
    }

    List<E> run(final String sortField, Sort sort) {
        final List<List<Predicate<RealmObject>>> root = groups.getLast();
        List<E> list = realm.store.select(clazz, o -> matches(root, o));
        if (sortField != null) {
            Comparator<E> order = (a, b) -> compare(a.field(sortField), b.field(sortField));
            list.sort(sort == Sort.DESCENDING ? order.reversed() : order);
        }
        return list;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        return new RealmResults<>(this, field, sort);
    }

    public E findFirst() {
        List<E> list = run(null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public Number max(String field) {
        Number max = null;
        for (E object : run(null, null)) {
            Number value = (Number) object.field(field);
            if (value != null && (max == null || compare(value, max) > 0)) {
                max = value;
            }
        }
        return max;
    }

    public long count() {
        return run(null, null).size();
    }
}

// Stand-in for Realm's RealmResults, written for this project from its callers.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A live list: each access runs the query again. An iterator walks the results as they were when
 * it was made, so the loop may delete what it visits.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    final RealmQuery<E> query;
    private final String sortField;
    private final Sort sort;

    RealmResults(RealmQuery<E> query, String sortField, Sort sort) {
        this.query = query;
        this.sortField = sortField;
        this.sort = sort;
    }

    @Override
    public E get(int index) {
        return query.run(sortField, sort).get(index);
    }

    @Override
    public int size() {
        return query.run(sortField, sort).size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(query.run(sortField, sort)).iterator();
    }

    /**
     * The listener is told on this thread's looper (directly if it has none) after a commit that
     * changed these results.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // A thread without a looper is told directly; Realm refuses to register a listener there.
        query.realm.store.watch(this, listener);
    }

    public void removeAllChangeListeners() {
        query.realm.store.unwatch(this);
    }

    List<Object> state() {
        List<Object> state = new ArrayList<>();
        for (E object : query.run(sortField, sort)) {
            state.add(object);
            state.addAll(object.values());
        }
        return state;
    }
}

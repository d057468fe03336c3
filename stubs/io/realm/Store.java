// Stand-in for Realm's storage, written for this project from its callers.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The objects of one database file, by class name, with its schema, version and the listeners of
 * its results. Kept in memory only.
 */
class Store {
    long version;
    final RealmSchema schema = new RealmSchema(this);
    private final Map<String, List<RealmObject>> tables = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();

    Store(long version) {
        this.version = version;
    }

    private static class Watch {
        final RealmResults<?> results;
        final RealmChangeListener<RealmResults<?>> listener;
        final Handler handler;
        List<Object> state;

        Watch(RealmResults<?> results, RealmChangeListener<RealmResults<?>> listener, Handler handler) {
            this.results = results;
            this.listener = listener;
            this.handler = handler;
        }
    }

    synchronized List<RealmObject> rows(String className) {
        List<RealmObject> rows = tables.get(className);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(className, rows);
        }
        return rows;
    }

    /**
     * Typed use of a class gives it a schema from the model's fields if it has none yet.
     */
    private List<RealmObject> table(Class<?> type) {
        String name = type.getSimpleName();
        if (schema.get(name) == null) {
            RealmObjectSchema objectSchema = schema.create(name);
            for (Field field : RealmObject.fields(type)) {
                objectSchema.addField(field.getName(), field.getType());
            }
        }
        return rows(name);
    }

    synchronized <E extends RealmObject> List<E> select(Class<E> type, Predicate<RealmObject> condition) {
        List<E> list = new ArrayList<>();
        for (RealmObject object : table(type)) {
            if (condition.test(object)) {
                list.add(type.cast(object));
            }
        }
        return list;
    }

    synchronized <E extends RealmObject> E add(E object) {
        if (object.store != this) {
            object.store = this;
            table(object.getClass()).add(object);
        }
        return object;
    }

    /**
     * An object with the same primary key takes the new values and is returned.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E put(E object) {
        for (Field key : RealmObject.fields(object.getClass())) {
            if (key.isAnnotationPresent(PrimaryKey.class)) {
                for (RealmObject stored : table(object.getClass())) {
                    if (stored != object && RealmQuery.same(stored.field(key.getName()), object.field(key.getName()))) {
                        stored.copyFrom(object);
                        return (E) stored;
                    }
                }
            }
        }
        // A model without a primary key is simply added; Realm's copyToRealmOrUpdate throws for
        // such a class.
        return add(object);
    }

    synchronized void remove(RealmObject object) {
        List<RealmObject> rows = rows(object.getClass().getSimpleName());
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == object) {
                rows.remove(i);
                break;
            }
        }
        object.store = null;
    }

    @SuppressWarnings("unchecked")
    synchronized void watch(RealmResults<?> results, RealmChangeListener<?> listener) {
        Looper looper = Looper.myLooper();
        Watch watch = new Watch(results, (RealmChangeListener<RealmResults<?>>) listener, looper == null ? null : new Handler(looper));
        watch.state = results.state();
        watches.add(watch);
    }

    /**
     * Drops the listeners of the given results, or of every results of the given Realm.
     */
    synchronized void unwatch(Object owner) {
        for (int i = watches.size() - 1; i >= 0; i--) {
            if (watches.get(i).results == owner || watches.get(i).results.query.realm == owner) {
                watches.remove(i);
            }
        }
    }

    private synchronized boolean watched(Watch watch) {
        return watches.contains(watch);
    }

    /**
     * Tells the listeners whose results changed since they were last told, each on its own looper.
     */
    void commit() {
        List<Watch> changed = new ArrayList<>();
        synchronized (this) {
            for (Watch watch : watches) {
                List<Object> state = watch.results.state();
                if (!state.equals(watch.state)) {
                    watch.state = state;
                    changed.add(watch);
                }
            }
        }
        for (final Watch watch : changed) {
            Runnable tell = new Runnable() {
                @Override
                public void run() {
                    if (watched(watch)) {
                        watch.listener.onChange(watch.results);
                    }
                }
            };
            if (watch.handler == null) {
                tell.run();
            } else {
                watch.handler.post(tell);
            }
        }
    }
}

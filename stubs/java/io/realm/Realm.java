// Stand-in for io.realm.Realm (Realm Java), whose native storage does not load on the JVM: a handle
// on the in-memory store (RealmStore), one store per process, with the members the app calls.
// Transactions take the store's single write lock; executeTransactionAsync runs its write at once
// on the calling thread and hands the outcome to that thread's Looper, as Realm does when the write
// has finished. A transaction that throws keeps the changes it made before the throw.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class Realm implements Closeable {
    private static RealmConfiguration defaultConfiguration;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    // ---------------------------------------------------------------------------------------------
    // Transactions
    // ---------------------------------------------------------------------------------------------

    public void beginTransaction() {
        RealmStore.WRITE.lock();
    }

    public void commitTransaction() {
        RealmStore.checkInTransaction();
        RealmStore.WRITE.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            RealmStore.WRITE.unlock();
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        Runnable outcome;
        try {
            executeTransaction(transaction);
            outcome = onSuccess == null ? null : onSuccess::onSuccess;
        } catch (Throwable error) {
            outcome = onError == null ? null : () -> onError.onError(error);
        }
        if (outcome != null) {
            Looper looper = Looper.myLooper();
            if (looper != null) {
                new Handler(looper).post(outcome);
            } else {
                outcome.run();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Writes (inside a transaction)
    // ---------------------------------------------------------------------------------------------

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return RealmStore.createObject(clazz, null, false);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        return RealmStore.createObject(clazz, primaryKeyValue, true);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return RealmStore.copyToRealm(object, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return RealmStore.copyToRealm(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(RealmStore.copyToRealm(object, true));
        }
        return stored;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        RealmStore.deleteAll(clazz);
    }

    /**
     * Empties the whole store.
     */
    public void deleteAll() {
        RealmStore.deleteAll();
    }

    // ---------------------------------------------------------------------------------------------
    // Detached copies
    // ---------------------------------------------------------------------------------------------

    public <E extends RealmObject> E copyFromRealm(E object) {
        return RealmStore.copyFromRealm(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(RealmStore.copyFromRealm(object));
        }
        return copies;
    }

    /**
     * The store outlives every handle, so closing one releases nothing.
     */
    @Override
    public void close() {
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}

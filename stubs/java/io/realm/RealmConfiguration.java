// Stand-in for io.realm.RealmConfiguration (Realm Java). The store lives in memory, one per process,
// with no file to configure, and writes are allowed on every thread, so the builder takes the
// settings the app gives and nothing reads them.
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}

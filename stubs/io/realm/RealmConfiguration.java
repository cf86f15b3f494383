/*
 * Stand-in for the Realm library's RealmConfiguration (Realm's Android-native code cannot load
 * under Robolectric): names the realm file, in the app's files folder, whose in-memory store
 * Realm.getInstance opens.
 */
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";

        public Builder() {
            directory = Realm.getDirectory();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, name).getPath());
        }
    }
}

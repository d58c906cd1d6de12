// Stand-in for Firebase Installations: a random installation id, made once per run, handed back
// through a task of the real play-services-tasks library. No server is reached; a test may have
// the request fail as it does offline.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;
import java.util.UUID;

public class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();
    private final String id = UUID.randomUUID().toString();
    private static boolean testOffline = false;

    /** Test-only: makes getId fail, as with no network on a first start. */
    public static void setTestOffline(boolean offline) { testOffline = offline; }

    public static FirebaseInstallations getInstance() { return instance; }

    public Task<String> getId() {
        return testOffline ? Tasks.forException(new IOException("No network")) : Tasks.forResult(id);
    }
}

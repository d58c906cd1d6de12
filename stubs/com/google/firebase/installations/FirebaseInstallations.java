// Stand-in for Firebase Installations: a random installation id, made once per run, handed back
// through a task of the real play-services-tasks library. No server is reached.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();
    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstallations getInstance() { return instance; }

    public Task<String> getId() { return Tasks.forResult(id); }
}

// Stand-in for Play Core: called when a task completes, whether it succeeded or not.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}

// Stand-in for com.slezica.tools.async.ManagedAsyncTask (Santiago Lezica's ManagedAsyncTask, which
// no reachable registry serves), written from its callers: filepicker/FilePickerActivity.kt and
// trenotes/IconLoader.java. Only the members they use are here.
package com.slezica.tools.async;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A background task tied to an activity: onPreExecute runs at once on the main thread,
 * doInBackground on a worker thread, and onPostExecute back on the main thread, but only once the
 * activity is started. A result that arrives while the activity is stopped waits for its next
 * start; one that arrives after the activity is destroyed is dropped.
 */
public abstract class ManagedAsyncTask<Params, Progress, Result> {
    /** One worker thread, so tasks run one after another in the order they were executed. */
    private static final Executor WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final FragmentActivity activity;

    /**
     * @param tag names the task; this stand-in keeps no retained fragment, so it is not used.
     */
    public ManagedAsyncTask(FragmentActivity activity, String tag) {
        this.activity = activity;
    }

    protected void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        onPreExecute();
        WORKER.execute(() -> {
            final Result result = doInBackground(params);
            MAIN.post(() -> deliver(result));
        });
    }

    private void deliver(final Result result) {
        Lifecycle lifecycle = activity.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            onPostExecute(result);
            return;
        }
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START) {
                    source.getLifecycle().removeObserver(this);
                    onPostExecute(result);
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }
}

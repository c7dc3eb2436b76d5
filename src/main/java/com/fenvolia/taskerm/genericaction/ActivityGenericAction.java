/*
 * Hosts one generic action per launch. onCreate gets the action through a GenericActionRunner
 * built from the launching intent, lets it prepare the window on the main thread, then runs it on
 * a worker thread and finishes afterwards. From that thread the action calls startForResult or
 * requestPermissionsForResult; each stores a subject, posts the request to the UI thread, and the
 * matching callback completes the subject.
 */
package com.fenvolia.taskerm.genericaction;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

/**
 * The invisible activity that hosts a GenericActionActivity: the action runs on a worker thread
 * (so it may wait for dialogs and screens it starts) and the activity finishes when it is done.
 */
public final class ActivityGenericAction extends Activity {
    /**
     * All requests share this code, and each field keeps only the latest subject, so only one
     * request of each kind can be waiting at a time.
     */
    static final int REQUEST_CODE = 1;
    private SingleSubject<Instrumentation.ActivityResult> activityResult;
    private SingleSubject<int[]> permissionsResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GenericActionRunner runner = new GenericActionRunner(this, getIntent());
        ((GenericActionActivity) runner.getAction()).onCreate(this);
        new Thread(() -> {
            runner.run();
            finish();
        }, "GenericAction").start();
    }

    /**
     * Starts an activity for a result and waits for it without blocking the main thread.
     */
    public final Single<Instrumentation.ActivityResult> startForResult(Intent intent) {
        SingleSubject<Instrumentation.ActivityResult> result = SingleSubject.create();
        this.activityResult = result;
        runOnUiThread(() -> {
            try {
                // Failures when starting, such as no activity matching the intent, go into the
                // Single instead of being thrown on the UI thread.
                startActivityForResult(intent, REQUEST_CODE);
            } catch (RuntimeException e) {
                result.onError(e);
            }
        });
        return result;
    }

    public final Single<Instrumentation.ActivityResult> startForResult(IntentSender sender) {
        SingleSubject<Instrumentation.ActivityResult> result = SingleSubject.create();
        this.activityResult = result;
        runOnUiThread(() -> {
            try {
                startIntentSenderForResult(sender, REQUEST_CODE, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException | RuntimeException e) {
                result.onError(e);
            }
        });
        return result;
    }

    public final Single<int[]> requestPermissionsForResult(String[] permissions) {
        SingleSubject<int[]> result = SingleSubject.create();
        this.permissionsResult = result;
        runOnUiThread(() -> requestPermissions(permissions, REQUEST_CODE));
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE && this.permissionsResult != null) {
            // grantResults may be empty when the request was interrupted, so the caller has to
            // compare its length with what it asked for.
            this.permissionsResult.onSuccess(grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && this.activityResult != null) {
            this.activityResult.onSuccess(new Instrumentation.ActivityResult(resultCode, data));
        }
    }
}

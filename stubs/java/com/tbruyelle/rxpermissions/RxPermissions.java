// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions, RxJava 1 line), which no registry serves: runtime permission requests as Observables.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.AsyncSubject;

/**
 * Checks each permission with ContextCompat.checkSelfPermission. When all are already granted
 * the result is emitted at once, on the subscribing thread. Otherwise the missing ones are
 * asked for through RxPermissionsActivity (a headless activity, so an application context is
 * enough) and the result follows on the main thread once the user answers. Each subscription
 * makes its own check and request.
 */
public class RxPermissions {

    private static RxPermissions sInstance;
    private static final SparseArray<AsyncSubject<Map<String, Boolean>>> PENDING = new SparseArray<>();
    private static int sNextRequestId = 1;

    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized RxPermissions getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RxPermissions(context);
        }
        return sInstance;
    }

    /** Emits one value: true only if every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions)
                .toList()
                .map(list -> {
                    for (Permission p : list) {
                        if (!p.granted) {
                            return false;
                        }
                    }
                    return true;
                });
    }

    /** Emits one Permission per requested permission, in the order asked, then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            final List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (!isGranted(p)) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                List<Permission> all = new ArrayList<>();
                for (String p : permissions) {
                    all.add(new Permission(p, true));
                }
                return Observable.from(all);
            }
            return ask(missing).flatMap(answers -> {
                List<Permission> all = new ArrayList<>();
                for (String p : permissions) {
                    Boolean answer = answers.get(p);
                    all.add(new Permission(p, answer == null ? isGranted(p) : answer));
                }
                return Observable.from(all);
            });
        });
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private Observable<Map<String, Boolean>> ask(List<String> permissions) {
        AsyncSubject<Map<String, Boolean>> subject = AsyncSubject.create();
        int requestId;
        synchronized (PENDING) {
            requestId = sNextRequestId++;
            PENDING.put(requestId, subject);
        }
        Intent intent = new Intent(mContext, RxPermissionsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(RxPermissionsActivity.EXTRA_PERMISSIONS, permissions.toArray(new String[0]))
                .putExtra(RxPermissionsActivity.EXTRA_REQUEST_ID, requestId);
        mContext.startActivity(intent);
        return subject;
    }

    /** Called by RxPermissionsActivity with the user's answer; grantResults is empty if the request was interrupted. */
    static void onResult(int requestId, String[] permissions, int[] grantResults) {
        AsyncSubject<Map<String, Boolean>> subject;
        synchronized (PENDING) {
            subject = PENDING.get(requestId);
            PENDING.remove(requestId);
        }
        if (subject == null) {
            return;
        }
        Map<String, Boolean> answers = new HashMap<>();
        // Permissions without an answer are left out and get checked again by requestEach.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            answers.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        subject.onNext(answers);
        subject.onCompleted();
    }
}

/*
 * Runs permission requests one at a time through a static queue shared by all instances. request
 * adds the instance, gives it a fresh request code and starts processPending if the queue is idle.
 * processPending either asks the system for the first unhandled permission that is still denied,
 * or marks the queue idle. The activity must forward its permission results to handleResult, which
 * calls the granted or denied callback, marks the request handled and resumes the queue. Handled
 * requests stay in the list.
 */
package app.persian;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermissionRequester {
    /**
     * True when no request is waiting on a system dialog. request starts processing only when this
     * is true, so a request made while a dialog is open waits in the list.
     */
    private static boolean queueIdle = true;
    private static List<PermissionRequester> pendingRequests = new ArrayList();
    /**
     * request pre-increments this value, so codes start at 101 and rise by one per call, which
     * lets handleResult match each result to a single queued instance.
     */
    private static int lastRequestCode = 100;
    private final Activity activity;
    /**
     * Means handled, not only granted: it is also set after a denial so the queue moves past that
     * request.
     */
    private boolean granted;
    private OnGrantedListener grantedCallback;
    private OnDeniedListener deniedCallback;
    private OnReadyListener readyCallback;
    private int requestCode;
    private String permission;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * Serves the requests not yet handled in order. A permission already held gets onReady and
     * counts as handled; the first one still denied is asked of the system, and the rest wait for
     * its result.
     */
    public static void processPending() {
        Iterator iterator = pendingRequests.iterator();

        while(iterator.hasNext()) {
            PermissionRequester requester = (PermissionRequester)iterator.next();
            if (!requester.granted) {
                if (ContextCompat.checkSelfPermission(requester.activity, requester.permission) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(requester.activity, new String[]{requester.permission}, requester.requestCode);
                    return;
                } else {
                    requester.granted = true;
                    OnReadyListener readyListener = requester.readyCallback;
                    if (readyListener != null) {
                        readyListener.onReady();
                    }
                }
            }
        }

        // Every queued request has been handled
        queueIdle = true;
    }

    /**
     * Matches on request code rather than permission name, and the permissions array is not read.
     * Only the first grant result is checked, since each request asks for a single permission.
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        Iterator iterator = pendingRequests.iterator();

        while(iterator.hasNext()) {
            PermissionRequester requester = (PermissionRequester)iterator.next();
            if (requestCode == requester.requestCode) {
                // A dismissed dialog gives no results and counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    OnGrantedListener grantedListener = requester.grantedCallback;
                    if (grantedListener != null) {
                        grantedListener.onGranted();
                    }
                } else {
                    OnDeniedListener deniedListener = requester.deniedCallback;
                    if (deniedListener != null) {
                        deniedListener.onDenied();
                    }
                }

                requester.granted = true;
                // Resumes the queue from its start. Entries already handled are skipped by their
                // granted flag.
                processPending();
            }
        }

    }

    public void request(String permission, OnGrantedListener grantedCallback, OnDeniedListener deniedCallback, OnReadyListener readyCallback) {
        pendingRequests.add(this);
        // These fields are set after the add but before processPending reads them, so the entry is
        // complete when it is checked.
        this.requestCode = ++lastRequestCode;
        this.permission = permission;
        this.grantedCallback = grantedCallback;
        this.deniedCallback = deniedCallback;
        this.readyCallback = readyCallback;
        if (queueIdle) {
            queueIdle = false;
            processPending();
        }

    }

    public interface OnDeniedListener {
        void onDenied();
    }

    public interface OnGrantedListener {
        void onGranted();
    }

    public interface OnReadyListener {
        void onReady();
    }
}

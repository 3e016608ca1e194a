/*
 * Callback with a single method that receives an ActivityResolver result.
 */
package app.core;

public interface ResultCallback {
    void onResult(ActivityResolver activityResult);
}

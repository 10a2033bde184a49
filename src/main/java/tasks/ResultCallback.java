/*
 * Receives one untyped result object, which callers must cast themselves.
 */
package tasks;

public interface ResultCallback {
    void onResult(Object result);
}

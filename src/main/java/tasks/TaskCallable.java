/*
 * A unit of work that returns an untyped result and may throw any exception.
 */
package tasks;

public interface TaskCallable {
    Object call() throws Exception;
}

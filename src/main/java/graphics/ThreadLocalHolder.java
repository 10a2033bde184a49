/*
 * Holds one double-array slot per thread; each thread reads null until it sets its own.
 */
package graphics;

public final class ThreadLocalHolder {
    public static final ThreadLocal<double[]> tempArray = new ThreadLocal<>();
}

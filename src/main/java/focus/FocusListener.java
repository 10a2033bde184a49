/*
 * Empty interface with no methods, usable only as a marker type.
 */
package focus;

public interface FocusListener {
}

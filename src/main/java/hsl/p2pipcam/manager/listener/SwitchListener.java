/*
 * Declares no methods, so it serves only as a type for holding a listener.
 */
package hsl.p2pipcam.manager.listener;

public interface SwitchListener {
}

/*
 * Callback interface with one no-argument method that carries no data.
 */
package hsl.p2pipcam.manager.listener;

public interface MessageAlarmListener {
    void refreshMessage();
}

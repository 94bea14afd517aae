/*
 * Receives a device's alias parameters and the result of setting them.
 */
package hsl.p2pipcam.manager.listener;

public interface AliasListener {
    void aliasGetParamsResult(long userid, String params);
    void setAliasParamsResult(long userid, long nType, int nResult);
}

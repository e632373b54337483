// Stand-in for the Baidu Location SDK (com.baidu.location), which no registry serves: the listener
// a LocationClient calls on the main thread.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    /** A new fix. */
    public abstract void onReceiveLocation(BDLocation location);

    /**
     * Why no fix can be had (no permission, no provider). Optional hook: the default ignores it.
     */
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}

/*
 * One-shot gate: doWaitNow blocks until doNotifyNow, which sets started to false, so later waits
 * return immediately.
 */
package ch.steph.util;

public class WaitMonitor {
    private boolean started = true;

    public synchronized void doWaitNow() {
        if(started) {
            try {
                wait();
            } catch (InterruptedException e1) {
                // ignore it
            }
        }
    }
    public synchronized void doNotifyNow() {
        notify();
        started = false;
    }
}

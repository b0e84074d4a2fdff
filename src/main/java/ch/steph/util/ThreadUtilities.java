/*
 * Runs a Runnable on a new thread, either at once or after a delay in milliseconds; neither method
 * waits for it to finish.
 */
package ch.steph.util;

public class ThreadUtilities {
    public static void invoke(final Runnable runable) {
        Thread invoker = new Thread() {
            public void run() {
                runable.run();
            }
        };
        invoker.start();
    }

    public static void invokeLater(final Runnable runable, final long delay) {
        Thread invoker = new Thread() {
            public void run() {
                try {
                    // An interrupt cuts the delay short, but the runnable still runs.
                    Thread.sleep(delay);
                    
                } catch (InterruptedException e) {
                }
                runable.run();
            }
        };
        invoker.setPriority(Thread.MIN_PRIORITY);
        invoker.start();
    }
}

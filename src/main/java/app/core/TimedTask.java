/*
 * Runnable that carries a mutable submission time and a blocking flag for whatever schedules it.
 */
package app.core;

public abstract class TimedTask implements Runnable {
    public long submissionTime;
    public boolean blocking;

    public TimedTask(long submissionTime, boolean blocking) {
        this.submissionTime = submissionTime;
        this.blocking = blocking;
    }
}

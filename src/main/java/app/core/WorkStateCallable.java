/*
 * Runs one of two checks on a WorkSpecTask, picked by kind, and both compare against the ENQUEUED
 * state. Kind 0 reads the in-memory WorkSpec and returns a Boolean without touching the DAO. Any
 * other kind reads the state through WorkSpecDao; if that state is enqueued, it writes RUNNING,
 * increments the run attempt count, sets the stop reason to -256, and returns true.
 */
package app.core;

import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

import java.util.concurrent.Callable;

public final class WorkStateCallable implements Callable {
    public final int kind;
    public final WorkSpecTask work;

    public WorkStateCallable(WorkSpecTask workSpecHelper, int kind) {
        this.kind = kind;
        this.work = workSpecHelper;
    }

    @Override
    public final Object call() {
        WorkState state = WorkState.ENQUEUED;
        WorkSpecTask workSpecHelper = this.work;
        switch (this.kind) {
            case 0: {
                // True when the work is not enqueued or its next run time has not come yet.
                WorkSpec workSpec = workSpecHelper.workSpec;
                if (workSpec.state == state) {
                    // Enqueued work that is neither periodic nor backed off can run now, so the
                    // answer is false without checking the clock.
                    if (!workSpec.isPeriodic() && !workSpec.isBackedOff()) {
                        return false;
                    }
                    // For periodic or backed-off work the answer is false once the clock reaches
                    // the computed next run time. For example, with the next run at 5000 ms and
                    // now at 6000 ms, the work is due, so the result is false.
                    if (System.currentTimeMillis() >= workSpec.calculateNextRunTime()) {
                        return false;
                    }
                    Logger2.getInstance();
                    int i = FutureUtils.DEFAULT_VALUE;
                } else {
                    int i2 = FutureUtils.DEFAULT_VALUE;
                    Logger2.getInstance();
                }
                return true;
            }
            default: {
                // Moves enqueued work to running and reports whether it did.
                WorkSpecDao dao = workSpecHelper.workSpecDao;
                String workSpecId = workSpecHelper.workSpecId;
                boolean anyMatch = false;
                // The three writes happen only when the stored state is ENQUEUED; any other state
                // leaves the row untouched and returns false.
                if (dao.getState(workSpecId) == state) {
                    dao.setState(WorkState.RUNNING, workSpecId);
                    dao.incrementWorkSpecRunAttemptCount(workSpecId);
                    dao.setStopReason(workSpecId, -256);
                    anyMatch = true;
                }
                return anyMatch;
            }
        }
    }
}

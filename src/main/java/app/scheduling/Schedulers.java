/*
 * Reads WorkSpec lists from a WorkDatabase, stamps each one with the current wall-clock time
 * through WorkSpecDao.h, and passes them as arrays to a list of p_2 schedulers. scheduleWork does
 * every read and stamp between workDatabase.c() and the n()/j() calls, and dispatches only after
 * j() has run in the finally block. The merged list from j() and m(configuration.j) goes to
 * schedulers whose e() is true. The list from c() goes to those whose e() is false.
 */
package app.scheduling;

import android.os.Build;

import androidx.work.Configuration;
import androidx.work.Logger;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

import units.LengthConverter;

import app.scheduling.p_2;

import java.util.Iterator;
import java.util.List;

public final class Schedulers {
    public static final String TAG = Logger.tagWithPrefix("Schedulers");

    /**
     * One timestamp is read before the loop, so every spec in the list gets the same value. An
     * empty list writes nothing.
     */
    public static void setLastScheduledTime(WorkSpecDao workSpecDao, LengthConverter clock, List<WorkSpec> workSpecs) {
        if (workSpecs.size() > 0) {
            long scheduledTime = System.currentTimeMillis();
            Iterator<WorkSpec> it = workSpecs.iterator();
            while (it.hasNext()) {
                workSpecDao.h(scheduledTime, it.next().a);
            }
        }
    }

    public static void scheduleWork(Configuration configuration, WorkDatabase workDatabase, List<p_2> schedulers) {
        if (schedulers == null || schedulers.size() == 0) {
            return;
        }
        WorkSpecDao workSpecDao = workDatabase.u();
        workDatabase.c();
        List<WorkSpec> allEligibleWorkSpecs;
        List<WorkSpec> enqueuedWorkWithInitialDelay;
        try {
            List<WorkSpec> eligibleWorkForScheduling = null;
            // On API 24 and up, the j() list is read and stamped first, then appended to the m()
            // list, so the merged list holds the m() specs followed by the j() specs.
            if (Build.VERSION.SDK_INT >= 24) {
                eligibleWorkForScheduling = workSpecDao.j();
                setLastScheduledTime(workSpecDao, configuration.c, eligibleWorkForScheduling);
            }
            allEligibleWorkSpecs = workSpecDao.m(configuration.j);
            setLastScheduledTime(workSpecDao, configuration.c, allEligibleWorkSpecs);
            if (eligibleWorkForScheduling != null) {
                allEligibleWorkSpecs.addAll(eligibleWorkForScheduling);
            }
            enqueuedWorkWithInitialDelay = workSpecDao.c();
            workDatabase.n();
        } finally {
            // Runs even when a read throws. The exception then propagates and no scheduler is
            // called.
            workDatabase.j();
        }
        if (allEligibleWorkSpecs.size() > 0) {
            WorkSpec[] eligibleWorksArray = (WorkSpec[]) allEligibleWorkSpecs.toArray(new WorkSpec[allEligibleWorkSpecs.size()]);
            for (p_2 scheduler : schedulers) {
                if (scheduler.e()) {
                    scheduler.c(eligibleWorksArray);
                }
            }
        }
        if (enqueuedWorkWithInitialDelay.size() > 0) {
            WorkSpec[] enqueuedWorksArray = (WorkSpec[]) enqueuedWorkWithInitialDelay.toArray(new WorkSpec[enqueuedWorkWithInitialDelay.size()]);
            for (p_2 scheduler2 : schedulers) {
                if (!scheduler2.e()) {
                    scheduler2.c(enqueuedWorksArray);
                }
            }
        }
    }
}

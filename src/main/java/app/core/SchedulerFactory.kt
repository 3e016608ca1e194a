/*
 * Exposes a six-argument function reference whose invoke casts each untyped argument to the type
 * its signature string names, in that order, and returns a two-element list. The shared INSTANCE
 * carries the owner class, name and JVM signature, and invoke keeps no state between calls.
 */
package app.core

import android.content.Context
import androidx.work.impl.WorkDatabase
import androidx.work.impl.background.systemjob.SystemJobService
import kotlin.jvm.functions.Function6
import kotlin.jvm.internal.FunctionReferenceImpl
import app.core.At
import app.core.C60
import app.core.Fn0
import app.core.Hn0
import app.core.QQ
import app.core.ag
import app.core.hO
import app.core.mt
import app.core.pR
import app.core.u30

/**
 * Function reference to `createSchedulers`, which builds the default
 * schedulers for WorkManager.
 */
class SchedulerFactory(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags),
    Function6<Any?, Any?, Any?, Any?, Any?, Any?, Any?> {

    /**
     * Arguments arrive in signature order (Context, Configuration, TaskExecutor, WorkDatabase,
     * Trackers, Processor); an argument of the wrong type makes its cast throw ClassCastException.
     */
    override fun invoke(p0: Any?, p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?): Any? {
        val context = p0 as Context
        val configuration = p1 as ag
        val taskExecutor = p2 as Hn0
        val workDatabase = p3 as WorkDatabase
        val trackers = p4 as C60
        val processor = p5 as pR

        // The list holds the u30 result first and the mt result second; listOf evaluates its
        // arguments in order, so the two calls in also run after u30 is built and before mt is
        // constructed.
        return listOf(
            u30(context, workDatabase, configuration)
                .also {
                    hO.a(context, SystemJobService::class.java, true)
                    At.q()
                },
            mt(
                context,
                configuration,
                trackers,
                processor,
                QQ(processor, taskExecutor),
                taskExecutor,
            ),
        )
    }

    companion object {
        @JvmField
        val INSTANCE = SchedulerFactory(
            6, Fn0::class.java, "createSchedulers",
            "createSchedulers(Landroid/content/Context;Landroidx/work/Configuration;Landroidx/work/impl/utils/taskexecutor/TaskExecutor;Landroidx/work/impl/WorkDatabase;Landroidx/work/impl/constraints/trackers/Trackers;Landroidx/work/impl/Processor;)Ljava/util/List;",
            1,
        )
    }
}

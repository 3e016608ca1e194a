/*
 * Runs submitted tasks one at a time on the delegate, in the order added: each is wrapped so that
 * finishing, even by throwing, hands the next queued task to the delegate. Queue and active task
 * are only touched under one lock, and both mode branches do the same work.
 */
package app.core

import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/**
 * Executor ينفّذ المهام على الـ delegate واحدة تلو الأخرى بترتيب إضافتها.
 */
class SerialExecutor : Executor {
    val tasks = ArrayDeque<Runnable>()
    /**
     * Null means nothing is running, so execute must start the chain itself.
     */
    var active: Runnable? = null
    val lock = Any()  // Lock لمنع double-execute لمهمتين متنافستين
    val delegate: Executor
    val mode: Int  // 0=ExecutorService, 1=Executor

    constructor(delegate: ExecutorService) : this(delegate as Executor, mode = 0)
    constructor(delegate: Executor) : this(delegate, mode = 1)

    private constructor(delegate: Executor, mode: Int) {
        this.delegate = delegate
        this.mode = mode
    }

    fun scheduleNext() {
        when (mode) {
            0 -> {
                synchronized(lock) {
                    // poll returns null on an empty queue, leaving the executor idle until the
                    // next execute.
                    active = tasks.poll()
                    if (active != null) delegate.execute(active!!)
                }
            }
            else -> { // Executor: نحتاج synchronized لمنع double-execute
                synchronized(lock) {
                    active = tasks.poll()
                    if (active != null) delegate.execute(active!!)
                }
            }
        }
    }

    override fun execute(task: Runnable) {
        when (mode) {
            0 -> {
                synchronized(lock) {
                    tasks.add(Runnable {
                        try { task.run() } finally { scheduleNext() }
                    })
                    // Otherwise the running task's finally block will reach this one.
                    if (active == null) scheduleNext()
                }
            }
            else -> {
                synchronized(lock) {
                    tasks.offer(Runnable {
                        try { task.run() } finally { scheduleNext() }
                    })
                    if (active == null) scheduleNext()
                }
            }
        }
    }
}

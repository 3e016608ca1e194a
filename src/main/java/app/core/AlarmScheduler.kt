/*
 * Schedules and cancels exact alarms that send an "ACTION_DELAY_MET" intent to SystemAlarmService
 * for one generational work id. scheduleAlarm looks up the system id stored for that work id and
 * uses it as the PendingIntent request code. If no id is stored, it allocates one in a transaction
 * and saves it first. cancelAlarm and setAlarm build the same intent, so a cancel matches the
 * PendingIntent that setAlarm registered.
 */
package app.core

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.work.impl.WorkDatabase
import androidx.work.impl.background.systemalarm.SystemAlarmService
import androidx.work.impl.model.SystemIdInfo

object AlarmScheduler {

    const val ALARM_REQUEST_ID = 0

    init {
        Logger2.tagFor("Alarms")
    }

    @JvmStatic
    fun cancelAlarm(context: Context, id: GenerationalWorkId, requestCode: Int) {
        val alarmManager = context.getSystemService("alarm") as AlarmManager?
        val intent = Intent(context, SystemAlarmService::class.java)
        intent.action = "ACTION_DELAY_MET"
        CommandIntents.writeWorkId(intent, id)
        // FLAG_NO_CREATE makes getService return null when no matching PendingIntent exists, so
        // the cancel is skipped if no alarm was set.
        val pendingIntent = PendingIntent.getService(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        if (pendingIntent != null && alarmManager != null) {
            alarmManager.cancel(pendingIntent)
        }
    }

    @JvmStatic
    fun scheduleAlarm(context: Context, workDatabase: WorkDatabase, id: GenerationalWorkId, at: Long) {
        val dao = workDatabase.systemIdInfoDao()
        val systemIdInfo = dao.getSystemIdInfo(id)
        if (systemIdInfo != null) {
            // The stored id is reused as the request code, so cancelling first removes any earlier
            // alarm for this work before it is set again.
            cancelAlarm(context, id, systemIdInfo.systemId)
            setAlarm(context, id, systemIdInfo.systemId, at)
        } else {
            // Allocates the next alarm id inside a database transaction.
            val stableId = (workDatabase.runInTransaction(
                IdCallable(SystemIdGenerator(workDatabase, 0), 1)
            ) as Number).toInt()
            // Saving the mapping lets later calls for the same work id find this request code
            // instead of allocating a new one.
            dao.insertSystemIdInfo(SystemIdInfo(id.workSpecId, id.generation, stableId))
            setAlarm(context, id, stableId, at)
        }
    }

    private fun setAlarm(context: Context, id: GenerationalWorkId, alarmId: Int, at: Long) {
        val alarmManager = context.getSystemService("alarm") as AlarmManager?
        val intent = Intent(context, SystemAlarmService::class.java)
        intent.action = "ACTION_DELAY_MET"
        CommandIntents.writeWorkId(intent, id)
        val pendingIntent = PendingIntent.getService(
            context,
            alarmId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Type 0 is RTC_WAKEUP, so at is wall-clock time in milliseconds.
        alarmManager?.setExact(0, at, pendingIntent)
    }
}

/*
 * Wraps a WorkManager WorkDatabase and exposes it as a read-only property.
 */
package app.core

import androidx.work.impl.WorkDatabase

class WorkDatabaseHolder(val workDatabase: WorkDatabase)

package app.core

import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import norrarix.ott.domain.model.CastMember

internal class ItemContentLambda2(
    private val variant: Int,
    capture: Any
) : (Any?, Any?, Any?, Any?) -> Any? {
    private val captured: Any = capture

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        when (variant) {
            0 -> {
                val itemContentLambda = p1 as LazyItemScope
                val index = (p2 as Number).toInt()
                val composer = p3 as Composer
                var dirty = (p4 as Number).toInt()
                if (dirty and 0x6 == 0) dirty = dirty or (if (composer.changed(itemContentLambda)) 4 else 2)
                if (dirty and 0x30 == 0) dirty = dirty or (if (composer.changed(index)) 32 else 16)

                if (dirty and 0x93 != 0x92 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
                    }

                    val member = (captured as List<*>)[index] as CastMember
                    composer.startReplaceGroup(-762312302)

                    CastCard(member, null, composer, 0)

                    composer.endReplaceGroup()

                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }

                return Unit
            }

            1 -> {
                val itemContentLambda = p1 as LazyItemScope
                val index = (p2 as Number).toInt()
                val composer = p3 as Composer
                var dirty = (p4 as Number).toInt()
                if (dirty and 0x6 == 0) dirty = dirty or (if (composer.changed(itemContentLambda)) 4 else 2)
                if (dirty and 0x30 == 0) dirty = dirty or (if (composer.changed(index)) 32 else 16)

                if (dirty and 0x93 != 0x92 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
                    }

                    val member = (captured as List<*>)[index] as CastMember
                    composer.startReplaceGroup(1360749663)

                    CastCard(member, null, composer, 0)

                    composer.endReplaceGroup()

                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }

                return Unit
            }

            else -> {
                val database = p1 as SQLiteDatabase?
                val driver = p2 as SQLiteCursorDriver?
                val editTable = p3 as String?
                val query = p4 as SQLiteQuery
                val queryBinder = QueryBinder(query)
                (captured as CursorFactoryRegistry).bind(queryBinder)
                return SQLiteCursor(driver, editTable, query)
            }
        }
    }
}

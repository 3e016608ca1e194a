package app.core

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource

/**
 * Wraps each new source from the OkHttp factory in a ZstdHttpDataSource together with the
 * StreamPlayer, so every source this factory hands out goes through that wrapper whatever the
 * index.
 */
class TransferDataSourceFactory(
    val networkState: StreamPlayer,
    val complete: OkHttpDataSource.Factory,
    val index: Int
) : DataSource.Factory {
    /**
     * A fresh OkHttp source is created on each call, so wrappers never share an underlying
     * connection object.
     */
    override fun createDataSource(): DataSource {
        when (index) {
            0 -> {
                val source = complete.createDataSource()
                return ZstdHttpDataSource(networkState, source)
            }
            else -> {
                val source = complete.createDataSource()
                return ZstdHttpDataSource(networkState, source)
            }
        }
    }
}

/*
 * Media3 DataSource.Factory that gives each playback request a ZstdHttpDataSource built around a
 * freshly created OkHttp upstream source and the one shared cache object.
 */
package app.core

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource

class CachingDataSourceFactory(
    val cache: PlaybackController,
    val upstreamFactory: OkHttpDataSource.Factory,
    val variant: Int,
) : DataSource.Factory {

    override fun createDataSource(): DataSource {
        // Each variant value, 0, 1 or any other, builds the same ZstdHttpDataSource, so variant
        // does not change the result.
        return when (variant) {
            0 -> ZstdHttpDataSource(
                cache,
                upstreamFactory.createDataSource(),
            )
            1 -> ZstdHttpDataSource(
                cache,
                upstreamFactory.createDataSource(),
            )
            else -> ZstdHttpDataSource(
                cache,
                upstreamFactory.createDataSource(),
            )
        }
    }
}

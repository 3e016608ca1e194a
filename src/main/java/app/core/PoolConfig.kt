/*
 * Gathers fixed defaults for a pool: two executors from ExecutorFactory, the shared DEFAULT
 * listener and logger instances, and numeric limits for requests, idle count and keep-alive time.
 */
package app.core

import java.util.concurrent.ExecutorService

import app.core.zk

class PoolConfig(builder: Logger2) {
    val ioExecutor: ExecutorService =
        ExecutorFactory.createExecutor(false)

    val interceptor: CoroutineDispatcher2 =
        zk.a

    val callbackExecutor: ExecutorService =
        ExecutorFactory.createExecutor(true)

    val cookieJar: PlatformUtil =
        PlatformUtil(7)

    val eventListener: StreamListener =
        StreamListener.DEFAULT

    val retryPolicy: Logger2 =
        Logger2.DEFAULT

    val pool: BaseSlider =
        BaseSlider(13)

    /**
     * Int.MAX_VALUE sets no practical cap on the number of requests.
     */
    val maxRequests: Int =
        Int.MAX_VALUE

    val keepAliveSeconds: Int =
        20

    val maxIdle: Int =
        8

    val followRedirects: Boolean =
        true

    val connectionTimer: StreamListener =
        StreamListener(22)
}

package app.core

import kotlin.jvm.internal.FunctionReferenceImpl

object SelectSendReference :
    FunctionReferenceImpl(
        3,
        BufferedChannel::class.java,
        "registerSelectForSend",
        "registerSelectForSend(Lkotlinx/coroutines/selects/SelectInstance;Ljava/lang/Object;)V",
        0,
    ),
    Function3<BufferedChannel<*>, SelectInstance<*>, Any?, Unit> {
    /**
     * The reference takes the select instance before the element, and the call passes them in that
     * order.
     */
    override fun invoke(p1: BufferedChannel<*>, p2: SelectInstance<*>, p3: Any?) {
        p1.registerSelectForSend(p2, p3)
    }
}

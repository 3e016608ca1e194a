package app.core

class ProgressTicker(
    private val owner: RetryHelper,
) {
    // Consumes the remaining offset in steps of at most 2000, reporting the ratio while each step waits.
    suspend fun run() {
        try {
            while (owner.remaining != 0L && owner.isActive()) {
                val forward = owner.remaining > 0L
                val amount = minOf(
                    if (forward) owner.remaining else -owner.remaining,
                    2000L,
                )
                owner.onProgress(
                    if (forward) owner.forwardRatio else owner.backwardRatio,
                )
                pause(
                    if (forward) {
                        amount / (1f - owner.forwardRatio)
                    } else {
                        amount / (owner.backwardRatio - 1f)
                    }.toLong(),
                )
                owner.remaining += if (forward) -amount else amount
            }
        } finally {
            owner.onProgress(null)
        }
    }
}

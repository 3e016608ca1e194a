/*
 * Suspends while the facade's measurement manager registers a web trigger, passing null.
 */
package app.core

class LoadTrigger(private val reportDrawnInvoker: MeasurementFacade) {
    public suspend fun invoke() {
        reportDrawnInvoker.measurementManager.registerWebTrigger(null)
    }
}

/*
 * Suspends while asking the owner's measurementManager to delete registrations, passing null.
 */
package app.core

suspend fun OwnerSuspendLambda(owner: MeasurementFacade) {
    owner.measurementManager.deleteRegistrations(null)
}

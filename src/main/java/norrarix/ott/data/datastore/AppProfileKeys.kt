package norrarix.ott.data.datastore

/** Stored values of [AppPreferencesKeys.APP_PROFILE]. */
object AppProfileKeys {
    const val ULTRA_PREMIUM = "ULTRA_PREMIUM"
}

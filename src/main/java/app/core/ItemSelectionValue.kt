package app.core

/** App profile chosen at onboarding or in the profile switcher; its name is what prefs store. */
enum class ItemSelectionValue {
    ALL,
    LIVE_TV,
}

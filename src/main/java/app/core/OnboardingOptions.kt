package app.core

/** A language offered at onboarding; id is the language code saved when onboarding completes. */
data class OnboardingOption(val id: String, val label: String)

/** The onboarding languages in list order, named in their own language. */
val onboardingOptions: List<OnboardingOption> = languageEntries.map { (code, name) -> OnboardingOption(code, name) }

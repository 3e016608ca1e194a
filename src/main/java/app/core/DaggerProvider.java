package app.core;

/** The provider type the checked-in Hilt factories take; a Dagger provider under the app's own name. */
public interface DaggerProvider<T> extends dagger.internal.Provider<T> {
}

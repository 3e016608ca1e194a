/*
 * Holds one value and exposes it two ways. provideValue returns the value unchanged whatever the
 * context. Property reads pass the value, together with the owner and property, to
 * SavedStateHandleSaverKt.d.
 */
package app.core;

import androidx.lifecycle.viewmodel.compose.SavedStateHandleSaverKt;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public final class SavedStateDelegate implements ValueProvider, ReadOnlyProperty {

    public final Object value;

    public SavedStateDelegate(Object obj) {
        this.value = obj;
    }

    @Override // ValueProvider
    public Object provideValue(ProviderContext context) {
        return this.value;
    }

    @Override // kotlin.properties.ReadOnlyProperty
    public Object getValue(Object savedStateRegistryOwner, KProperty kProperty) {
        return SavedStateHandleSaverKt.d(this.value, savedStateRegistryOwner, kProperty);
    }
}

/*
 * A descriptor with one fixed slot that compares structurally rather than by identity.
 */
package app.core

class InlineDescriptor(name: String, generatedSerializer: GeneratedSerializer<*>) :
	PluginDescriptorBase(name, generatedSerializer, 1) {
	val isInitialized: Boolean = true

	/**
	 * Two descriptors are equal when they share a serial name, type-parameter descriptors and
	 * element count, and each element matches by serial name and kind.
	 */
	final override fun equals(obj: Any?): Boolean {
		if (this === obj) {
			return true
		}
		if (obj !is InlineDescriptor) {
			return false
		}
		// The prior type check guarantees this cast succeeds.
		val serialDescriptor = obj as SerialDescriptor
		if (this.serialName != serialDescriptor.getSerialName() || !obj.isInitialized || !this.typeParameterDescriptors.value.contentEquals(
				obj.typeParameterDescriptors.value
			) || (this.getElementsCount()) != serialDescriptor.getElementsCount()
		) {
			return false
		}
		val elementsCount = this.getElementsCount()
		for (i in 0..<elementsCount) {
			if ((this.getElementDescriptor(i).getSerialName() != serialDescriptor.getElementDescriptor(i)
					.getSerialName()) || (this.getElementDescriptor(i).getKind() != serialDescriptor.getElementDescriptor(i).getKind())
			) {
				return false
			}
		}
		return true
	}

	/**
	 * The hash is the parent's hash times 31, so it ignores the element details that equals
	 * compares.
	 */
	override fun hashCode(): Int {
		return super.hashCode() * 31
	}
}

/*
 * Slider adapter that forwards value and state changes to static dispatch methods on its
 * SliderOwner; the base class is constructed with the fixed argument 5.
 */
package app.core;

public final class OwnerBinder extends BaseSlider {
    public final SliderOwner owner;

    public OwnerBinder(SliderOwner owner) {
        super(owner, 5);
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int value) {
        SliderOwner.dispatchValue(this.owner, value);
    }

    @Override
    public final void onStateChanged(int value) {
        SliderOwner.dispatchState(this.owner, value);
    }
}

/*
 * Base for the hand-written bindings that show one PassengerData. setPassengerData, or setVariable
 * with id 1, stores the object and asks for a rebind. The library then calls executeBindings,
 * which clears the pending flag and runs the subclass's bind. No fields are observed, so changes
 * made to the PassengerData object itself show only after another setPassengerData or
 * invalidateAll.
 */
package com.garvovik.letsgo.car.passenger.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.garvovik.letsgo.car.passenger.registration.PassengerData;

/**
 * A hand-written binding whose one variable is PassengerData (variable id 1, as in the generated
 * bindings); subclasses show it in their views.
 */
public abstract class PassengerDataBinding extends ViewDataBinding {
    @Nullable protected PassengerData mPassengerData;
    /**
     * Starts true so the first pending-bindings pass fills the views.
     */
    private boolean dirty = true;

    protected PassengerDataBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    @Nullable
    public PassengerData getPassengerData() {
        return mPassengerData;
    }

    public void setPassengerData(@Nullable PassengerData passengerData) {
        mPassengerData = passengerData;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId != 1) return false;
        setPassengerData((PassengerData) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed local fields passed to super, this is never asked to react to a
        // change, so it never requests a rebind.
        return false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        bind();
    }

    /** Shows mPassengerData in the views. */
    protected abstract void bind();
}

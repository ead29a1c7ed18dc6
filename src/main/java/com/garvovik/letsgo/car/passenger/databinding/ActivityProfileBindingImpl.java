/*
 * Links PassengerData two-way with the email, name and phone views through a bitmask of dirty
 * flags. setPassengerData sets bit 0x1 and invalidateAll sets bit 0x2, and each then requests a
 * rebind that later runs executeBindings. Either bit makes executeBindings push the three strings
 * into their views. Only bit 0x2 also attaches text watchers, whose listeners write typed text
 * back into the current PassengerData. The flags field starts with all bits set, and every access
 * to it synchronizes on this binding.
 */
package com.garvovik.letsgo.car.passenger.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.garvovik.letsgo.car.passenger.R;
import com.garvovik.letsgo.car.passenger.registration.PassengerData;

public class ActivityProfileBindingImpl extends ActivityProfileBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Gives views without binding expressions fixed slots 4 to 13 of the bindings array. Slots
        // 0 to 3 hold the root and the three bound views, which mapBindings finds by their binding
        // tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.balanceTextView, 6);
        sViewsWithIds.put(R.id.pointsTextView, 7);
        sViewsWithIds.put(R.id.redemptionThresholdTextView, 8);
        sViewsWithIds.put(R.id.redeemPointsTextView, 9);
        sViewsWithIds.put(R.id.seeTransactionTextView, 10);
        sViewsWithIds.put(R.id.gender, 11);
        sViewsWithIds.put(R.id.profileLogout, 12);
        sViewsWithIds.put(R.id.update_info, 13);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // Inverse Binding Event Handlers
    private InverseBindingListener emailandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited email back to passengerData.email
            String textString = TextViewBindingAdapter.getTextString(email);
            // The listener reads whichever data object is current at edit time; if none is set,
            // the typed text stays only in the view.
            PassengerData passengerData = mPassengerData;
            if (passengerData != null) {
                passengerData.email = textString;
            }
        }
    };
    /**
     * This listener does the same write-back as the email one, for name; the phone listener that
     * follows does it for phone.
     */
    private InverseBindingListener nameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited name back to passengerData.name
            String textString = TextViewBindingAdapter.getTextString(name);
            PassengerData passengerData = mPassengerData;
            if (passengerData != null) {
                passengerData.name = textString;
            }
        }
    };
    private InverseBindingListener phoneandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited phone back to passengerData.phone
            String textString = TextViewBindingAdapter.getTextString(phone);
            PassengerData passengerData = mPassengerData;
            if (passengerData != null) {
                passengerData.phone = textString;
            }
        }
    };

    public ActivityProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array holds 14 slots, numbered 0 to 13 as assigned above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    /**
     * Each slot is cast to the type the base constructor expects, and the order must match its
     * parameter list; for example, slot 2 becomes email and slot 13 becomes the update_info
     * button.
     */
    private ActivityProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.appbar.AppBarLayout) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[1]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            , (android.widget.Button) bindings[13]
            );
        // Clears the binding tags that mapBindings used to find these views, now that they are
        // held directly.
        this.email.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.name.setTag(null);
        this.phone.setTag(null);
        setRootTag(root);
        // Replaces the initial all-ones flags with 0x2, so the first pass fills the texts (null
        // while no data is set) and attaches the watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so a pending 0x1 is replaced. Nothing is lost,
                // because 0x2 alone still passes the 0x3 text mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Returns true until executeBindings clears the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is handled; any other id returns false to tell the caller it was not
        // accepted.
        if (1 == variableId) {
            setPassengerData((com.garvovik.letsgo.car.passenger.registration.PassengerData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPassengerData(@Nullable com.garvovik.letsgo.car.passenger.registration.PassengerData PassengerData) {
        this.mPassengerData = PassengerData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so nothing is ever
        // handled here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change made while this pass runs
        // sets new bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String phonePassengerDataPhone = null;
        java.lang.String emailPassengerDataEmail = null;
        java.lang.String namePassengerDataName = null;
        com.garvovik.letsgo.car.passenger.registration.PassengerData passengerData = mPassengerData;

        // Example: after setPassengerData alone the flags are 0x1. 0x1 & 0x3 is nonzero, so the
        // texts are refreshed, while 0x1 & 0x2 is zero, so the watchers are not attached again.
        if ((dirtyFlags & 0x3L) != 0) {



                if (passengerData != null) {
                    // read passengerData.phone
                    phonePassengerDataPhone = passengerData.phone;
                    // read passengerData.email
                    emailPassengerDataEmail = passengerData.email;
                    // read passengerData.name
                    namePassengerDataName = passengerData.name;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.email, emailPassengerDataEmail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, namePassengerDataName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phone, phonePassengerDataPhone);
        }
        // Watchers are attached only on the invalidate pass. Swapping the data object keeps them
        // working, because each listener reads mPassengerData at the moment of the edit.
        if ((dirtyFlags & 0x2L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.email, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, emailandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.name, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phone, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): passengerData
        flag 1 (0x2L): null
    flag mapping end*/
}

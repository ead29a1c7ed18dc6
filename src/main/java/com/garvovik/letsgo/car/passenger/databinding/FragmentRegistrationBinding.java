package com.garvovik.letsgo.car.passenger.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.garvovik.letsgo.car.passenger.R;
import com.garvovik.letsgo.car.passenger.registration.PassengerData;

/**
 * Binding of fragment_registration: the name and optional email fields edit PassengerData both
 * ways.
 */
public class FragmentRegistrationBinding extends ViewDataBinding {
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.gender, 3);
        sViewsWithIds.put(R.id.registrationButton, 4);
        sViewsWithIds.put(R.id.registrationLogin, 5);
    }
    @NonNull public final EditText name;
    @NonNull public final EditText optionalEmail;
    @NonNull public final Spinner gender;
    @NonNull public final Button registrationButton;
    @NonNull public final TextView registrationLogin;
    @Nullable private PassengerData mPassengerData;
    private boolean dirty = true;
    private boolean watchersSet;


    public FragmentRegistrationBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private FragmentRegistrationBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        name = (EditText) bindings[1];
        optionalEmail = (EditText) bindings[2];
        gender = (Spinner) bindings[3];
        registrationButton = (Button) bindings[4];
        registrationLogin = (TextView) bindings[5];
        root.setTag(null);
        name.setTag(null);
        optionalEmail.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Nullable
    public PassengerData getPassengerData() {
        return mPassengerData;
    }

    public void setPassengerData(@Nullable PassengerData passengerData) {
        mPassengerData = passengerData;
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId != 1) return false;
        setPassengerData((PassengerData) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
        if (mPassengerData != null) {
            TextViewBindingAdapter.setText(name, mPassengerData.name);
            TextViewBindingAdapter.setText(optionalEmail, mPassengerData.optionalEmail);
        }
        if (!watchersSet) {
            watchersSet = true;
            InverseBindingListener nameChanged = () -> {
                if (mPassengerData != null) mPassengerData.name = TextViewBindingAdapter.getTextString(name);
            };
            InverseBindingListener optionalEmailChanged = () -> {
                if (mPassengerData != null) mPassengerData.optionalEmail = TextViewBindingAdapter.getTextString(optionalEmail);
            };
            TextViewBindingAdapter.setTextWatcher(name, null, null, null, nameChanged);
            TextViewBindingAdapter.setTextWatcher(optionalEmail, null, null, null, optionalEmailChanged);
        }
    }
}

/*
 * Hand-written binding for fragment_registration that keeps the name and optional email fields in
 * step with PassengerData in both directions. Six views are collected as in the settings binding:
 * the two edit fields by binding tag in slots 1 and 2, the rest by id. bind copies the data into
 * the fields when a PassengerData is set. On its first run it also attaches text watchers that
 * write each edit back into whichever PassengerData is current at that moment.
 */
package com.garvovik.letsgo.car.passenger.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.garvovik.letsgo.car.passenger.R;

/**
 * Binding of fragment_registration: the name and optional email fields edit PassengerData both
 * ways.
 */
public class FragmentRegistrationBinding extends PassengerDataBinding {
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
    /**
     * Set on the first bind, so each field gets its write-back watcher once rather than on every
     * rebind.
     */
    private boolean watchersSet;


    public FragmentRegistrationBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private FragmentRegistrationBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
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

    @Override
    protected void bind() {
        if (mPassengerData != null) {
            // TextViewBindingAdapter.setText leaves a field alone when its text already matches,
            // so a value written back by a watcher does not start a loop.
            TextViewBindingAdapter.setText(name, mPassengerData.name);
            TextViewBindingAdapter.setText(optionalEmail, mPassengerData.optionalEmail);
        }
        if (!watchersSet) {
            watchersSet = true;
            InverseBindingListener nameChanged = () -> {
                // Edits made while no PassengerData is set stay only in the field.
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

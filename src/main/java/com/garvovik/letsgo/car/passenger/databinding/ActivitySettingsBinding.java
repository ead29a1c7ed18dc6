/*
 * Hand-written binding for activity_settings that fills the name and phone views from
 * PassengerData. The constructor collects six views with mapBindings: slot 0 is the root, slot 1
 * the name view found by its binding tag, and slots 2 to 5 are found by id through sViewsWithIds.
 * It then clears the binding tags, marks the root with this binding and asks for a first bind.
 */
package com.garvovik.letsgo.car.passenger.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.garvovik.letsgo.car.passenger.R;

/**
 * Binding of activity_settings: shows the passenger's name and phone from PassengerData.
 */
public class ActivitySettingsBinding extends PassengerDataBinding {
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.phoneNumberTextView, 2);
        sViewsWithIds.put(R.id.gender, 3);
        sViewsWithIds.put(R.id.update_info, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
    }
    @NonNull public final TextView name;
    @NonNull public final TextView phoneNumberTextView;
    @NonNull public final TextView gender;
    @NonNull public final Button updateInfo;
    @NonNull public final Toolbar toolbar;

    public ActivitySettingsBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private ActivitySettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        name = (TextView) bindings[1];
        phoneNumberTextView = (TextView) bindings[2];
        gender = (TextView) bindings[3];
        updateInfo = (Button) bindings[4];
        toolbar = (Toolbar) bindings[5];
        // The root's "layout/..._0" tag and the name view's binding tag have done their job once
        // mapBindings has run, so both are cleared.
        root.setTag(null);
        name.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void bind() {
        // With no PassengerData set, the views keep whatever text they already have; gender is
        // never filled here.
        if (mPassengerData != null) {
            TextViewBindingAdapter.setText(name, mPassengerData.name);
            TextViewBindingAdapter.setText(phoneNumberTextView, mPassengerData.phone);
        }
    }
}

/*
 * Declares the typed view holder for the activity_profile layout, with one public final reference
 * per view that has an id plus the bound PassengerData variable. The static inflate and bind
 * factories all pass that layout id to ViewDataBinding. The library then builds the concrete
 * subclass, which fills these fields through the protected constructor. Data goes in through the
 * abstract setPassengerData, which the subclass implements by scheduling a rebind, and comes back
 * out through getPassengerData.
 */
package com.garvovik.letsgo.car.passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garvovik.letsgo.car.passenger.R;
import com.garvovik.letsgo.car.passenger.registration.PassengerData;

public abstract class ActivityProfileBinding extends ViewDataBinding {
    @NonNull
    public final com.google.android.material.appbar.AppBarLayout appbar;
    @NonNull
    public final android.widget.TextView balanceTextView;
    /**
     * The subclass fills email, name and phone from PassengerData and copies user edits in them
     * back into it; the other views are only held here for direct use.
     */
    @NonNull
    public final android.widget.EditText email;
    @NonNull
    public final android.widget.TextView gender;
    @NonNull
    public final android.widget.TextView name;
    @NonNull
    public final android.widget.EditText phone;
    @NonNull
    public final android.widget.TextView pointsTextView;
    @NonNull
    public final android.widget.TextView profileLogout;
    @NonNull
    public final android.widget.TextView redeemPointsTextView;
    @NonNull
    public final android.widget.TextView redemptionThresholdTextView;
    @NonNull
    public final android.widget.TextView seeTransactionTextView;
    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;
    @NonNull
    public final android.widget.Button updateInfo;
    /**
     * Only the subclass setter writes this field. It stays null until data is set, and while it is
     * null the bound views receive null text.
     */
    @Bindable
    protected PassengerData mPassengerData;

    /**
     * Only the generated subclass calls this, passing views already located in the inflated
     * layout. _localFieldCount sizes the base class's tracking of observable fields, and the
     * subclass passes 0.
     */
    protected ActivityProfileBinding(Object _bindingComponent, View _root, int _localFieldCount, com.google.android.material.appbar.AppBarLayout appbar, android.widget.TextView balanceTextView, android.widget.EditText email, android.widget.TextView gender, android.widget.TextView name, android.widget.EditText phone, android.widget.TextView pointsTextView, android.widget.TextView profileLogout, android.widget.TextView redeemPointsTextView, android.widget.TextView redemptionThresholdTextView, android.widget.TextView seeTransactionTextView, androidx.appcompat.widget.Toolbar toolbar, android.widget.Button updateInfo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appbar = appbar;
        this.balanceTextView = balanceTextView;
        this.email = email;
        this.gender = gender;
        this.name = name;
        this.phone = phone;
        this.pointsTextView = pointsTextView;
        this.profileLogout = profileLogout;
        this.redeemPointsTextView = redeemPointsTextView;
        this.redemptionThresholdTextView = redemptionThresholdTextView;
        this.seeTransactionTextView = seeTransactionTextView;
        this.toolbar = toolbar;
        this.updateInfo = updateInfo;
    }

    /**
     * Implementations store the value, mark it dirty and request a rebind instead of updating the
     * views at once.
     */
    public abstract void setPassengerData(@Nullable PassengerData passengerData);

    @Nullable
    public PassengerData getPassengerData() {
        return mPassengerData;
    }

    /**
     * Uses the default binding component, and attachToRoot has the usual LayoutInflater meaning.
     */
    @NonNull
    public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ActivityProfileBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_profile, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates with a null parent and no attaching, so the caller must add the returned root view
     * itself.
     */
    @NonNull
    public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (ActivityProfileBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_profile, null, false, bindingComponent);
    }

    /**
     * Wraps a view already inflated from activity_profile; the cast assumes that layout produced
     * it.
     */
    public static ActivityProfileBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityProfileBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (ActivityProfileBinding) bind(bindingComponent, view, R.layout.activity_profile);
    }

}

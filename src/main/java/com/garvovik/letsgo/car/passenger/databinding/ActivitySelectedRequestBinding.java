/*
 * Declares the typed view holder for the activity_selected_request layout, with one public final
 * field per view that has an id plus the bound RideWithDriverDTO variable. The generated
 * subclass's constructor fills the fields once, from views found in the inflated layout, and they
 * never change after that. Callers get an instance from inflate or bind and set the ride with
 * setRideData. The subclass then copies ride values into its text views on its next binding pass.
 */
package com.garvovik.letsgo.car.passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.garvovik.letsgo.car.passenger.R;
import com.garvovik.letsgo.car.passenger.previous_rides.RideWithDriverDTO;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ActivitySelectedRequestBinding extends ViewDataBinding {
    @NonNull
    public final AppBarLayout appbar;
    /**
     * The two LinearLayouts and the two plain View fields receive no bound data; they are held
     * only so code can show, hide or change them directly.
     */
    @NonNull
    public final LinearLayout cancelledAfterOnTheWayIndicator;
    @NonNull
    public final TextView carTypeTextView;
    @NonNull
    public final TextView dest;
    /**
     * The subclass never binds an image into this view, so any picture must be loaded into it
     * directly.
     */
    @NonNull
    public final CircleImageView driverImage;
    @NonNull
    public final TextView driverName;
    @NonNull
    public final TextView driverPlate;
    @NonNull
    public final LinearLayout passengerInfoLayout;
    @NonNull
    public final TextView passengerName;
    @NonNull
    public final TextView passengerPhone;
    @NonNull
    public final TextView pickup;
    @NonNull
    public final TextView rateDriver;
    @NonNull
    public final Button resumeRide;
    @NonNull
    public final TextView rideBookingKey;
    @NonNull
    public final TextView ridePrice;
    @NonNull
    public final TextView rideStatus;
    @NonNull
    public final TextView rideTime;
    @NonNull
    public final TextView time;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final View view;
    @NonNull
    public final View view3;
    /**
     * Only setRideData sets this field; the subclass reads it on every binding pass and treats
     * null as no ride.
     */
    @Bindable
    protected RideWithDriverDTO mRideData;

    /**
     * The parameters follow the field declaration order, and the subclass passes views in exactly
     * that order, so adding or reordering a view means changing both classes.
     */
    protected ActivitySelectedRequestBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appbar, LinearLayout cancelledAfterOnTheWayIndicator, TextView carTypeTextView, TextView dest, CircleImageView driverImage, TextView driverName, TextView driverPlate, LinearLayout passengerInfoLayout, TextView passengerName, TextView passengerPhone, TextView pickup, TextView rateDriver, Button resumeRide, TextView rideBookingKey, TextView ridePrice, TextView rideStatus, TextView rideTime, TextView time, Toolbar toolbar, View view, View view3) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appbar = appbar;
        this.cancelledAfterOnTheWayIndicator = cancelledAfterOnTheWayIndicator;
        this.carTypeTextView = carTypeTextView;
        this.dest = dest;
        this.driverImage = driverImage;
        this.driverName = driverName;
        this.driverPlate = driverPlate;
        this.passengerInfoLayout = passengerInfoLayout;
        this.passengerName = passengerName;
        this.passengerPhone = passengerPhone;
        this.pickup = pickup;
        this.rateDriver = rateDriver;
        this.resumeRide = resumeRide;
        this.rideBookingKey = rideBookingKey;
        this.ridePrice = ridePrice;
        this.rideStatus = rideStatus;
        this.rideTime = rideTime;
        this.time = time;
        this.toolbar = toolbar;
        this.view = view;
        this.view3 = view3;
    }

    /**
     * This is abstract so the subclass can mark the value dirty and schedule a rebind when it
     * stores it.
     */
    public abstract void setRideData(@Nullable RideWithDriverDTO rideData);

    @Nullable
    public RideWithDriverDTO getRideData() {
        return mRideData;
    }

    /**
     * Uses the default component from DataBindingUtil; the deprecated overload below takes the
     * component explicitly.
     */
    @NonNull
    public static ActivitySelectedRequestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivitySelectedRequestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ActivitySelectedRequestBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_selected_request, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates with no parent and without attaching, leaving the caller to add the root view.
     */
    @NonNull
    public static ActivitySelectedRequestBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivitySelectedRequestBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (ActivitySelectedRequestBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_selected_request, null, false, bindingComponent);
    }

    /**
     * The view must come from activity_selected_request, because the cast to this type assumes it.
     */
    public static ActivitySelectedRequestBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySelectedRequestBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (ActivitySelectedRequestBinding) bind(bindingComponent, view, R.layout.activity_selected_request);
    }

}

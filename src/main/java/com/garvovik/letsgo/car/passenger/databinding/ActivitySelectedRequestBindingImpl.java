/*
 * Displays a RideWithDriverDTO one way, from data to views. setRideData stores the ride, sets
 * dirty bit 0x1 and requests a rebind, while invalidateAll, called from the constructor, sets bit
 * 0x2. Either bit makes executeBindings read nine values from the ride and write them into the
 * matching text views, with the status shown as its enum constant name. Views such as the price,
 * time and image fields are located and exposed here but never written.
 */
package com.garvovik.letsgo.car.passenger.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvovik.letsgo.car.passenger.R;

public class ActivitySelectedRequestBindingImpl extends ActivitySelectedRequestBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Assigns views without binding expressions to slots 10 to 21, keyed by resource id, with
        // three of the keys written as literal integers. Slots 0 to 9 hold the root and the nine
        // bound views, which are found through their binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 10);
        sViewsWithIds.put(R.id.toolbar, 11);
        sViewsWithIds.put(R.id.driver_image, 12);
        sViewsWithIds.put(2131296775, 13);
        sViewsWithIds.put(R.id.cancelledAfterOnTheWayIndicator, 14);
        sViewsWithIds.put(2131296709, 15);
        sViewsWithIds.put(R.id.view, 16);
        sViewsWithIds.put(R.id.ride_price, 17);
        sViewsWithIds.put(R.id.time, 18);
        sViewsWithIds.put(2131296833, 19);
        sViewsWithIds.put(R.id.view3, 20);
        sViewsWithIds.put(R.id.resume_ride, 21);
    }
    // views
    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat mboundView0;

    public ActivitySelectedRequestBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array holds 22 slots, numbered 0 to 21 as laid out above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivitySelectedRequestBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order must follow the base constructor's parameters; for example, slot 1
        // becomes driverName, slot 9 becomes carTypeTextView and slot 21 becomes the resume_ride
        // button.
        super(bindingComponent, root, 0
            , (com.google.android.material.appbar.AppBarLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[6]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[12]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[13]
            , (android.widget.Button) bindings[21]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (androidx.appcompat.widget.Toolbar) bindings[11]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[20]
            );
        // Clears the tags that were used to locate slots 0 to 9, now that those views are held
        // directly.
        this.carTypeTextView.setTag(null);
        this.dest.setTag(null);
        this.driverName.setTag(null);
        this.driverPlate.setTag(null);
        this.mboundView0 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.mboundView0.setTag(null);
        this.passengerName.setTag(null);
        this.passengerPhone.setTag(null);
        this.pickup.setTag(null);
        this.rideBookingKey.setTag(null);
        this.rideStatus.setTag(null);
        setRootTag(root);
        // Replaces the initial all-ones flags with 0x2, so the first pass writes null text into
        // every bound view while no ride is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Returns true until executeBindings resets the flags to zero.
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
        // Variable id 2 is the only one accepted; any other id returns false.
        if (2 == variableId) {
            setRideData((com.garvovik.letsgo.car.passenger.previous_rides.RideWithDriverDTO) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRideData(@Nullable com.garvovik.letsgo.car.passenger.previous_rides.RideWithDriverDTO RideData) {
        this.mRideData = RideData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Fires a property change for id 2 before scheduling the rebind.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The ride is a plain field with nothing observed, so later changes inside the object
        // appear only after another setRideData or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the flags and resets them under the lock, so a setRideData made
        // during this pass sets its bit again and gets its own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String rideDataBookingKey = null;
        java.lang.String rideDataCarType = null;
        java.lang.String rideDataPlate = null;
        java.lang.String rideDataDestAddress = null;
        com.garvovik.letsgo.car.passenger.previous_rides.RideWithDriverDTO rideData = mRideData;
        com.garvovik.letsgo.car.passenger.riderequesting.RideDetails.DriverStatuses rideDataStatus = null;
        java.lang.String rideDataStatusName = null;
        java.lang.String rideDataPassengerName = null;
        java.lang.String rideDataPassengerPhone = null;
        java.lang.String rideDataDriverName = null;
        java.lang.String rideDataPickupAddress = null;

        // Bits 0x1 and 0x2 act the same way here: with flags of 0x2 alone, 0x2 & 0x3 = 2 is
        // nonzero, so all nine texts are rewritten.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null ride every local variable stays null, so each bound text view
                // receives null.
                if (rideData != null) {
                    // read rideData.bookingKey
                    rideDataBookingKey = rideData.getBookingKey();
                    // read rideData.carType
                    rideDataCarType = rideData.getCarType();
                    // read rideData.plate
                    rideDataPlate = rideData.getPlate();
                    // read rideData.destAddress
                    rideDataDestAddress = rideData.getDestAddress();
                    // read rideData.status
                    rideDataStatus = rideData.getStatus();
                    // read rideData.passengerName
                    rideDataPassengerName = rideData.getPassengerName();
                    // read rideData.passengerPhone
                    rideDataPassengerPhone = rideData.getPassengerPhone();
                    // read rideData.driverName
                    rideDataDriverName = rideData.getDriverName();
                    // read rideData.pickupAddress
                    rideDataPickupAddress = rideData.getPickupAddress();
                }


                // The status gets its own null check because a ride can exist without one; in that
                // case rideStatus receives null text.
                if (rideDataStatus != null) {
                    // read rideData.status.name()
                    rideDataStatusName = rideDataStatus.name();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.carTypeTextView, rideDataCarType);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dest, rideDataDestAddress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.driverName, rideDataDriverName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.driverPlate, rideDataPlate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passengerName, rideDataPassengerName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passengerPhone, rideDataPassengerPhone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pickup, rideDataPickupAddress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rideBookingKey, rideDataBookingKey);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rideStatus, rideDataStatusName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): rideData
        flag 1 (0x2L): null
    flag mapping end*/
}

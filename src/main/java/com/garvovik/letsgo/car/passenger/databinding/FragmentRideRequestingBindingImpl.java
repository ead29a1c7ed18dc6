/*
 * Implements the ride-requesting binding by collecting 58 binding slots from an inflated tree and
 * feeding them to the parent constructor. A static table maps view ids to slot numbers,
 * mapBindings walks the tree once to fill an array, and the private constructor casts each slot to
 * its field type. Nothing in this class reads binding variables or observable fields, so the
 * dirty-flag methods only keep the rebind bookkeeping consistent.
 */
package com.garvovik.letsgo.car.passenger.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.garvovik.letsgo.car.passenger.R;

public class FragmentRideRequestingBindingImpl extends FragmentRideRequestingBinding {

    /**
     * Null tells mapBindings there are no included-layout bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to the slot it fills in the bindings array; keys appear both as R.id names
     * and as integer literals, and mapBindings matches each against the views' ids during its
     * walk.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;

        // Only slots 3 to 57 are listed here; slots 0, 1 and 2 are absent because those views are
        // found by their binding tags instead, which is why the constructor clears their tags
        // afterwards.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296425, 3);
        sViewsWithIds.put(2131296625, 4);
        sViewsWithIds.put(R.id.ride_tracking_non_completable, 5);
        sViewsWithIds.put(R.id.ride_tracking_completable, 6);
        sViewsWithIds.put(R.id.ride_completed, 7);
        sViewsWithIds.put(2131296831, 8);
        sViewsWithIds.put(2131296451, 9);
        sViewsWithIds.put(2131296768, 10);
        sViewsWithIds.put(R.id.requestRideInitialView, 11);
        sViewsWithIds.put(2131296424, 12);
        sViewsWithIds.put(2131296423, 13);
        sViewsWithIds.put(2131296426, 14);
        sViewsWithIds.put(2131296730, 15);
        sViewsWithIds.put(2131296980, 16);
        sViewsWithIds.put(2131296467, 17);
        sViewsWithIds.put(2131296462, 18);
        sViewsWithIds.put(2131296911, 19);
        sViewsWithIds.put(2131296464, 20);
        sViewsWithIds.put(2131296465, 21);
        sViewsWithIds.put(2131296466, 22);
        sViewsWithIds.put(2131296401, 23);
        sViewsWithIds.put(R.id.open_ride, 24);
        sViewsWithIds.put(2131296773, 25);
        sViewsWithIds.put(2131296774, 26);
        sViewsWithIds.put(2131296742, 27);
        // Worked trace: the view with id R.id.price is stored at bindings[28], which the
        // constructor casts to TextView and passes as the price argument, so the price field
        // refers to that view.
        sViewsWithIds.put(R.id.price, 28);
        sViewsWithIds.put(R.id.actionBar, 29);
        sViewsWithIds.put(2131296770, 30);
        sViewsWithIds.put(2131296769, 31);
        sViewsWithIds.put(2131296772, 32);
        sViewsWithIds.put(2131296771, 33);
        sViewsWithIds.put(R.id.fajrTimeTextView, 34);
        sViewsWithIds.put(R.id.maghribTimeTextView, 35);
        sViewsWithIds.put(2131296471, 36);
        sViewsWithIds.put(2131296427, 37);
        sViewsWithIds.put(2131296875, 38);
        sViewsWithIds.put(2131296873, 39);
        sViewsWithIds.put(2131296874, 40);
        sViewsWithIds.put(2131296415, 41);
        sViewsWithIds.put(2131296728, 42);
        sViewsWithIds.put(2131296729, 43);
        sViewsWithIds.put(2131296399, 44);
        sViewsWithIds.put(2131296514, 45);
        sViewsWithIds.put(2131296515, 46);
        sViewsWithIds.put(2131296398, 47);
        sViewsWithIds.put(2131296440, 48);
        sViewsWithIds.put(2131296435, 49);
        sViewsWithIds.put(2131296434, 50);
        sViewsWithIds.put(2131296445, 51);
        sViewsWithIds.put(2131296444, 52);
        sViewsWithIds.put(2131296673, 53);
        sViewsWithIds.put(2131296674, 54);
        sViewsWithIds.put(R.id.guideline, 55);
        sViewsWithIds.put(R.id.guideline5, 56);
        sViewsWithIds.put(R.id.centerGuideline, 57);
    }

    public FragmentRideRequestingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Java requires this(...) to come first, so mapBindings runs inline as its argument; 58 is
        // one more than the highest slot, 57, and a slot whose view is not found stays null and
        // passes through the cast unchanged.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 58, sIncludes, sViewsWithIds));
    }
    /**
     * Each argument picks a slot by index and casts it; the slot numbers follow the id table, not
     * field order, so a wrong index fails only at run time, with a ClassCastException or a field
     * wired to the wrong widget.
     */
    private FragmentRideRequestingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[29]
            , (android.widget.ImageView) bindings[47]
            , (android.widget.ImageView) bindings[44]
            , (android.widget.Button) bindings[23]
            , (androidx.cardview.widget.CardView) bindings[41]
            , (android.widget.LinearLayout) bindings[13]
            , (androidx.cardview.widget.CardView) bindings[12]
            , (android.view.View) bindings[3]
            , (com.github.ybq.android.spinkit.SpinKitView) bindings[14]
            , (android.view.View) bindings[37]
            , (android.widget.TextView) bindings[50]
            , (android.widget.LinearLayout) bindings[49]
            , (androidx.cardview.widget.CardView) bindings[48]
            , (android.widget.Button) bindings[52]
            , (android.widget.TextView) bindings[51]
            , (android.widget.LinearLayout) bindings[9]
            , (com.google.android.material.tabs.TabLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.ProgressBar) bindings[22]
            , (android.widget.LinearLayout) bindings[17]
            , (androidx.constraintlayout.widget.Guideline) bindings[57]
            , (android.widget.ImageView) bindings[36]
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[34]
            , (androidx.constraintlayout.widget.Guideline) bindings[55]
            , (androidx.constraintlayout.widget.Guideline) bindings[56]
            , (android.widget.LinearLayout) bindings[1]
            , (android.view.View) bindings[4]
            , (android.widget.TextView) bindings[35]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.cardview.widget.CardView) bindings[53]
            , (android.widget.TextView) bindings[54]
            , (android.widget.Button) bindings[24]
            , (androidx.cardview.widget.CardView) bindings[2]
            , (android.widget.LinearLayout) bindings[42]
            , (android.widget.TextView) bindings[43]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[31]
            , (androidx.cardview.widget.CardView) bindings[30]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.ProgressBar) bindings[32]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.LinearLayout) bindings[11]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[5]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.TextView) bindings[40]
            , (android.widget.LinearLayout) bindings[38]
            , (android.view.View) bindings[19]
            , (android.widget.TextView) bindings[16]
            );
        // Clears the tags that marked these three views for lookup, now that the lookup is done.
        this.inMapOngoingControllerWrapper.setTag(null);
        this.mapLayout.setTag(null);
        this.outdatedAppCardView.setTag(null);
        // Stores this binding on the root so that a later bind or getBinding on the same view
        // returns this instance instead of creating another.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets only bit 0, the single flag this class uses, under the same lock that
        // hasPendingBindings and executeBindings use for the same field.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Called after leaving the lock, so scheduling the rebind does not hold this monitor.
        requestRebind();
    }

    /**
     * Returns true until executeBindings first runs, because the flags start with every bit set,
     * and again after each invalidateAll.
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

    /**
     * Returns true for any id and value and stores nothing.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Reports no relevant change, consistent with the zero local field count given to the base
     * class.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flags is the whole rebind; no view is written, so a pending rebind
            // finishes without changing the screen.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

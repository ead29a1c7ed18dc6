/*
 * Holds typed references to the views of the ride-requesting layout and provides the entry points
 * that create them. The inflate overloads build a new view tree from
 * R.layout.fragment_ride_requesting, and the bind overloads wrap a tree that already exists. Both
 * routes go through ViewDataBinding and return a concrete subclass, which looks up each view and
 * passes it to the protected constructor. The constructor copies those views into final public
 * fields, so callers read widgets directly from the binding instead of searching the tree with
 * findViewById. The overloads without a component argument forward to their counterparts using the
 * process-wide default component.
 */
package com.garvovik.letsgo.car.passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.garvovik.letsgo.car.passenger.R;

/**
 * Abstract so that only a subclass that knows how to locate the views can build an instance;
 * callers obtain one through inflate or bind rather than through a constructor.
 */
public abstract class FragmentRideRequestingBinding extends ViewDataBinding {
  @NonNull
  public final View actionBar;

  @NonNull
  public final ImageView addDestToFavoriteFromGeocode;

  @NonNull
  public final ImageView addPickupToFavoriteFromGeocode;

  @NonNull
  public final Button addPoint;

  @NonNull
  public final CardView autocompleteCardView;

  @NonNull
  public final LinearLayout bottomContainerContentLayout;

  @NonNull
  public final CardView bottomContainerView;

  /**
   * Typed as plain View, as are actionBar, bottomView, inMapOngoingRidesIndicatorLayout,
   * tabLayoutReplacerView and the ride* fields, so a caller needing a narrower widget API must
   * cast.
   */
  @NonNull
  public final View bottomDetailsView;

  @NonNull
  public final SpinKitView bottomLoadingView;

  @NonNull
  public final View bottomView;

  @NonNull
  public final TextView callCenterMainTextView;

  @NonNull
  public final LinearLayout callCenterPassengerContentLayout;

  @NonNull
  public final CardView callCenterPassengerSelectionView;

  @NonNull
  public final Button callCenterSearchPassengerButton;

  @NonNull
  public final TextView callCenterSubTextView;

  @NonNull
  public final LinearLayout cancelRideTopButton;

  @NonNull
  public final TabLayout carTypeTab;

  @NonNull
  public final LinearLayout carTypesLoadingView;

  @NonNull
  public final TextView carTypesNoNetworkTextView;

  @NonNull
  public final ProgressBar carTypesProgressBar;

  @NonNull
  public final LinearLayout carTypesSelectionView;

  @NonNull
  public final Guideline centerGuideline;

  @NonNull
  public final ImageView centerMarker;

  @NonNull
  public final LinearLayout destinationAutoCompleteView;

  @NonNull
  public final TextView destinationPlaceAutoComplete;

  @NonNull
  public final TextView fajrTimeTextView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final LinearLayout inMapOngoingControllerWrapper;

  @NonNull
  public final View inMapOngoingRidesIndicatorLayout;

  @NonNull
  public final TextView maghribTimeTextView;

  @NonNull
  public final ConstraintLayout mapLayout;

  @NonNull
  public final CardView networkStatusCardView;

  @NonNull
  public final TextView networkStatusTextView;

  @NonNull
  public final Button openRide;

  @NonNull
  public final CardView outdatedAppCardView;

  @NonNull
  public final LinearLayout pickupAutoCompleteView;

  @NonNull
  public final TextView pickupPlaceAutoComplete;

  @NonNull
  public final LinearLayout pickupPointView;

  @NonNull
  public final TextView preEtaText;

  @NonNull
  public final TextView price;

  @NonNull
  public final ImageView ramadanFanoos;

  @NonNull
  public final TextView ramadanImsakeyInternetError;

  @NonNull
  public final CardView ramadanImsakeyaCardView;

  @NonNull
  public final LinearLayout ramadanImsakeyaInMap;

  @NonNull
  public final ProgressBar ramadanImsakeyaProgressBar;

  @NonNull
  public final ImageView ramadanRamadanText;

  @NonNull
  public final ImageView ramadanStarsBack;

  @NonNull
  public final LinearLayout requestRideInitialView;

  @NonNull
  public final View rideCompleted;

  @NonNull
  public final View rideReceipt;

  @NonNull
  public final View rideTrackingCompletable;

  @NonNull
  public final View rideTrackingNonCompletable;

  @NonNull
  public final ImageView selectedCarIcon;

  @NonNull
  public final TextView selectedCarText;

  @NonNull
  public final LinearLayout selectedCarTypeView;

  @NonNull
  public final View tabLayoutReplacerView;

  @NonNull
  public final TextView userWelcomeText;

  /**
   * Receives every view as a separate argument, in the same name-sorted order as the fields. A
   * subclass must pass them in exactly this order: neighbouring parameters often share a type,
   * such as LinearLayout or TextView, so a swap would still compile but wire the wrong widget to a
   * field.
   */
  protected FragmentRideRequestingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View actionBar, ImageView addDestToFavoriteFromGeocode, ImageView addPickupToFavoriteFromGeocode,
      Button addPoint, CardView autocompleteCardView, LinearLayout bottomContainerContentLayout,
      CardView bottomContainerView, View bottomDetailsView, SpinKitView bottomLoadingView,
      View bottomView, TextView callCenterMainTextView, LinearLayout callCenterPassengerContentLayout,
      CardView callCenterPassengerSelectionView, Button callCenterSearchPassengerButton,
      TextView callCenterSubTextView, LinearLayout cancelRideTopButton, TabLayout carTypeTab,
      LinearLayout carTypesLoadingView, TextView carTypesNoNetworkTextView,
      ProgressBar carTypesProgressBar, LinearLayout carTypesSelectionView, Guideline centerGuideline,
      ImageView centerMarker, LinearLayout destinationAutoCompleteView,
      TextView destinationPlaceAutoComplete, TextView fajrTimeTextView, Guideline guideline,
      Guideline guideline5, LinearLayout inMapOngoingControllerWrapper,
      View inMapOngoingRidesIndicatorLayout, TextView maghribTimeTextView, ConstraintLayout mapLayout,
      CardView networkStatusCardView, TextView networkStatusTextView, Button openRide,
      CardView outdatedAppCardView, LinearLayout pickupAutoCompleteView,
      TextView pickupPlaceAutoComplete, LinearLayout pickupPointView, TextView preEtaText,
      TextView price, ImageView ramadanFanoos, TextView ramadanImsakeyInternetError,
      CardView ramadanImsakeyaCardView, LinearLayout ramadanImsakeyaInMap,
      ProgressBar ramadanImsakeyaProgressBar, ImageView ramadanRamadanText,
      ImageView ramadanStarsBack, LinearLayout requestRideInitialView, View rideCompleted,
      View rideReceipt, View rideTrackingCompletable, View rideTrackingNonCompletable,
      ImageView selectedCarIcon, TextView selectedCarText, LinearLayout selectedCarTypeView,
      View tabLayoutReplacerView, TextView userWelcomeText) {
    // The three leading arguments go to ViewDataBinding: the binding component, the root view, and
    // the number of observable local fields the base class must track for change notifications.
    super(_bindingComponent, _root, _localFieldCount);
    // Plain assignments with no null checks or copies; whatever the subclass passes, including
    // null, is what the field holds.
    this.actionBar = actionBar;
    this.addDestToFavoriteFromGeocode = addDestToFavoriteFromGeocode;
    this.addPickupToFavoriteFromGeocode = addPickupToFavoriteFromGeocode;
    this.addPoint = addPoint;
    this.autocompleteCardView = autocompleteCardView;
    this.bottomContainerContentLayout = bottomContainerContentLayout;
    this.bottomContainerView = bottomContainerView;
    this.bottomDetailsView = bottomDetailsView;
    this.bottomLoadingView = bottomLoadingView;
    this.bottomView = bottomView;
    this.callCenterMainTextView = callCenterMainTextView;
    this.callCenterPassengerContentLayout = callCenterPassengerContentLayout;
    this.callCenterPassengerSelectionView = callCenterPassengerSelectionView;
    this.callCenterSearchPassengerButton = callCenterSearchPassengerButton;
    this.callCenterSubTextView = callCenterSubTextView;
    this.cancelRideTopButton = cancelRideTopButton;
    this.carTypeTab = carTypeTab;
    this.carTypesLoadingView = carTypesLoadingView;
    this.carTypesNoNetworkTextView = carTypesNoNetworkTextView;
    this.carTypesProgressBar = carTypesProgressBar;
    this.carTypesSelectionView = carTypesSelectionView;
    this.centerGuideline = centerGuideline;
    this.centerMarker = centerMarker;
    this.destinationAutoCompleteView = destinationAutoCompleteView;
    this.destinationPlaceAutoComplete = destinationPlaceAutoComplete;
    this.fajrTimeTextView = fajrTimeTextView;
    this.guideline = guideline;
    this.guideline5 = guideline5;
    this.inMapOngoingControllerWrapper = inMapOngoingControllerWrapper;
    this.inMapOngoingRidesIndicatorLayout = inMapOngoingRidesIndicatorLayout;
    this.maghribTimeTextView = maghribTimeTextView;
    this.mapLayout = mapLayout;
    this.networkStatusCardView = networkStatusCardView;
    this.networkStatusTextView = networkStatusTextView;
    this.openRide = openRide;
    this.outdatedAppCardView = outdatedAppCardView;
    this.pickupAutoCompleteView = pickupAutoCompleteView;
    this.pickupPlaceAutoComplete = pickupPlaceAutoComplete;
    this.pickupPointView = pickupPointView;
    this.preEtaText = preEtaText;
    this.price = price;
    this.ramadanFanoos = ramadanFanoos;
    this.ramadanImsakeyInternetError = ramadanImsakeyInternetError;
    this.ramadanImsakeyaCardView = ramadanImsakeyaCardView;
    this.ramadanImsakeyaInMap = ramadanImsakeyaInMap;
    this.ramadanImsakeyaProgressBar = ramadanImsakeyaProgressBar;
    this.ramadanRamadanText = ramadanRamadanText;
    this.ramadanStarsBack = ramadanStarsBack;
    this.requestRideInitialView = requestRideInitialView;
    this.rideCompleted = rideCompleted;
    this.rideReceipt = rideReceipt;
    this.rideTrackingCompletable = rideTrackingCompletable;
    this.rideTrackingNonCompletable = rideTrackingNonCompletable;
    this.selectedCarIcon = selectedCarIcon;
    this.selectedCarText = selectedCarText;
    this.selectedCarTypeView = selectedCarTypeView;
    this.tabLayoutReplacerView = tabLayoutReplacerView;
    this.userWelcomeText = userWelcomeText;
  }

  /**
   * Inflates with the default component; attachToRoot true adds the new tree to root, while false
   * only uses root to build the top view's layout parameters.
   */
  @NonNull
  public static FragmentRideRequestingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit component that the binding keeps for its binding adapters; it is marked
   * deprecated, and the three-argument form reaches it by passing the default component.
   */
  @NonNull
  @Deprecated
  public static FragmentRideRequestingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument fixes the return type of inflateInternal to this class, so no
    // cast is needed here.
    return ViewDataBinding.<FragmentRideRequestingBinding>inflateInternal(inflater, R.layout.fragment_ride_requesting, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the tree is neither attached anywhere nor sized from a parent's
   * layout parameters; the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static FragmentRideRequestingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRideRequestingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false keeps the no-parent contract; with a null root, LayoutInflater
    // ignores the layout_ attributes declared on the top element of the layout.
    return ViewDataBinding.<FragmentRideRequestingBinding>inflateInternal(inflater, R.layout.fragment_ride_requesting, null, false, component);
  }

  /**
   * Wraps a view tree that was inflated earlier instead of inflating a new one.
   */
  public static FragmentRideRequestingBinding bind(@NonNull View view) {
    // Forwards with the default component, which is null unless it was set through
    // DataBindingUtil.setDefaultComponent.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The explicit-component form of bind, deprecated like the matching inflate overload.
   */
  @Deprecated
  public static FragmentRideRequestingBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to the base-class lookup for R.layout.fragment_ride_requesting. DataBindingUtil
    // returns the binding already attached to the view if there is one, or otherwise creates a new
    // one, and the cast narrows the result to this type.
    return (FragmentRideRequestingBinding)bind(component, view, R.layout.fragment_ride_requesting);
  }
}

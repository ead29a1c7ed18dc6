/*
 * Declares the accessors for app-wide state: the signed-in passenger and their tokens, a separate
 * temporary passenger with its own token, the current ride and its route, saved and recent points,
 * cached car types, the assigned driver, the ride screen's UI state, Ramadan timings, discount and
 * call-center flag. Tests sign in by calling setToken, setPassengerData and setLoggedIn, then read
 * getAccessToken for request headers and getCurrentRide for the ride id.
 */
package com.garvovik.letsgo.car.passenger.commons;

import com.google.android.gms.maps.model.LatLng;
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData;
import com.garvovik.letsgo.car.passenger.riderequesting.DriverDto;
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails;
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter;
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.Imsakeya;
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.ImsakeyaEntry;
import java.util.ArrayList;
import java.util.List;

public interface PersistentGlobalState {
    /**
     * As an interface field this is implicitly public static final, so every implementation and
     * caller shares the one value.
     */
    String NO_TOKEN = "";

    /**
     * The temporary passenger and its token are set together in one call; getTempPassengerData
     * reads the data back, and clearTempPassenger drops it.
     */
    void setTempPassenger(ReceivedPassengerData data, String tempToken);
    void clearTempPassenger();
    /**
     * Boxed, unlike isCallCenter, so Java callers that unbox the result must allow for null if an
     * implementation returns it.
     */
    Boolean isLoggedIn();
    void setLoggedIn(Boolean value);
    Boolean isRamadan();
    void setRamadan(Boolean value);
    ReceivedPassengerData getPassengerData();
    void setPassengerData(ReceivedPassengerData value);
    ReceivedPassengerData getTempPassengerData();
    String getAccessToken();
    String getOriginalAccessToken();
    /**
     * One setter, but two token getters.
     */
    void setToken(String token);
    String getRefreshToken();
    void setRefreshToken(String value);

    String getBaseUrl();
    void setBaseUrl(String value);
    RideDetails getCurrentRide();
    void setCurrentRide(RideDetails value);
    ArrayList<LatLng> getRoutePoints();
    void setRoutePoints(ArrayList<LatLng> value);
    ArrayList<RideDetails.SelectedPoint> getPreviousPoints();
    void setPreviousPoints(ArrayList<RideDetails.SelectedPoint> value);
    ArrayList<RideDetails.SelectedPoint> getFavorites();
    void setFavorites(ArrayList<RideDetails.SelectedPoint> value);
    Float getRouteDistance();
    void setRouteDistance(Float value);
    Double getRouteDuration();
    void setRouteDuration(Double value);
    String getRequestTime();
    void setRequestTime(String value);
    /**
     * The element type is nested in an implementing class, so this interface depends on that
     * class.
     */
    List<PersistentGlobalStateImplementation.CachedCarTypesList> getCachedCarTypes();
    void setCachedCarTypes(List<PersistentGlobalStateImplementation.CachedCarTypesList> value);
    DriverDto getDriverData();
    void setDriverData(DriverDto value);
    RideRequestingPresenter.UISTATES getRideRequestingPresenterUIState();
    void setRideRequestingPresenterUIState(RideRequestingPresenter.UISTATES value);
    String getFcmToken();
    void setFcmToken(String value);
    boolean getShowCarSelector();
    void setShowCarSelector(boolean value);
    ImsakeyaEntry getLastMaghribSet();
    void setLastMaghribSet(ImsakeyaEntry value);
    Imsakeya getImsakeya();
    void setImsakeya(Imsakeya value);
    int getDiscount();
    void setDiscount(int value);
    String getSavedUserName();
    void setSavedUserName(String value);
    boolean isCallCenter();
    void setCallCenter(boolean value);
    /**
     * Wipes the state as a whole; no per-field clear is declared apart from clearTempPassenger.
     */
    void deleteAll();
}

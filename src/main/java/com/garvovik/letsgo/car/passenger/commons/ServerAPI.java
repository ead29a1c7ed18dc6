/*
 * Declares the passenger backend's HTTP endpoints as a Retrofit interface, which RetrofitServer
 * turns into a working client. Each method only builds a Call, and nothing is sent until the
 * caller executes or enqueues it. The Gson converter maps the JSON reply onto the declared
 * response type. Methods marked FormUrlEncoded send their Field arguments as a form body, while
 * Body arguments are serialized to JSON by the same converter. Paths are relative to the client's
 * base URL, and each path under api/public takes no Authorization parameter.
 */
package com.garvovik.letsgo.car.passenger.commons;

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse;
import com.garvovik.letsgo.car.passenger.commons.dto.CancellationFeesResponse;
import com.garvovik.letsgo.car.passenger.commons.dto.CheckTermsResponse;
import com.garvovik.letsgo.car.passenger.commons.dto.DeleteFavoritePoint;
import com.garvovik.letsgo.car.passenger.commons.dto.GetCarTypesRequestDto;
import com.garvovik.letsgo.car.passenger.commons.dto.GetCarTypesResponseDto;
import com.garvovik.letsgo.car.passenger.commons.dto.GetFavoritePoints;
import com.garvovik.letsgo.car.passenger.commons.dto.GetPassengerConfigDto;
import com.garvovik.letsgo.car.passenger.commons.dto.GetPassengerInfoDto;
import com.garvovik.letsgo.car.passenger.commons.dto.GetProfileDto;
import com.garvovik.letsgo.car.passenger.commons.dto.RegisterPassengerByCallCenterDto;
import com.garvovik.letsgo.car.passenger.commons.dto.RideStatusResponse;
import com.garvovik.letsgo.car.passenger.commons.dto.SaveFavoritePoint;
import com.garvovik.letsgo.car.passenger.login.LoginResponse;
import com.garvovik.letsgo.car.passenger.login.unified.SubmitPhoneController;
import com.garvovik.letsgo.car.passenger.notifications.NotificationsDto;
import com.garvovik.letsgo.car.passenger.previous_rides.PreviousRidesResponse;
import com.garvovik.letsgo.car.passenger.previous_rides.ReorderRide;
import com.garvovik.letsgo.car.passenger.profile.BalanceResponse;
import com.garvovik.letsgo.car.passenger.profile.PaymentHistoryListResponse;
import com.garvovik.letsgo.car.passenger.profile.RedemptionResponse;
import com.garvovik.letsgo.car.passenger.registration.PassengerData;
import com.garvovik.letsgo.car.passenger.registration.RegistrationResponse;
import com.garvovik.letsgo.car.passenger.registration.verification.RequestCodeForLoggingAndRegisteringController;
import com.garvovik.letsgo.car.passenger.registration.verification.VerificationForLoggingAndRegistrationController;
import com.garvovik.letsgo.car.passenger.riderequesting.AvailableDriversResponse;
import com.garvovik.letsgo.car.passenger.riderequesting.CancelRideResponse;
import com.garvovik.letsgo.car.passenger.riderequesting.DestUpdateDto;
import com.garvovik.letsgo.car.passenger.riderequesting.OpenRideDetails;
import com.garvovik.letsgo.car.passenger.riderequesting.PriceResponse;
import com.garvovik.letsgo.car.passenger.riderequesting.RatingDTO;
import com.garvovik.letsgo.car.passenger.riderequesting.RequestRideResponse;
import com.garvovik.letsgo.car.passenger.riderequesting.SimpleLatLng;
import com.garvovik.letsgo.car.passenger.riderequesting.TimeResponse;
import com.garvovik.letsgo.car.passenger.riderequesting.UpdateDestinationResponse;
import com.garvovik.letsgo.car.passenger.riderequesting.promo.GetActiveRidePromoCode;
import com.garvovik.letsgo.car.passenger.riderequesting.promo.PromoCodeRedemptionRequestDto;
import com.garvovik.letsgo.car.passenger.riderequesting.promo.PromoCodeRedemptionResponseDto;
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.RamadanDetailsResponse;
import com.garvovik.letsgo.car.passenger.riderequesting.search.Geocode;
import com.garvovik.letsgo.car.passenger.riderequesting.search.GetInAreaPlaces;
import com.garvovik.letsgo.car.passenger.riderequesting.search.GetPlacesSearchResult;
import com.garvovik.letsgo.car.passenger.settings.UpdatePhoneDto;
import com.garvovik.letsgo.car.passenger.track.TrackRideResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit.create builds a proxy implementing these methods, so adding an endpoint only needs a
 * new annotated method here.
 */
public interface ServerAPI {

    /**
     * RetrofitServer takes its base URL from the persistent global state, not from these
     * constants. BASE_URL simply aliases the production value.
     */
    String BASE_URL_STAGING = "https://backend.example:7654/";
    String BASE_URL_PROD = "https://backend.example:4567/";
    String BASE_URL = BASE_URL_PROD;


    /**
     * Retrofit omits a form field whose argument is null, so passing null for isMale or
     * version_code drops that field entirely rather than sending an empty value. Java names differ
     * from the wire names in places; for example, fullName is sent as full_name.
     */
    @FormUrlEncoded
    @POST("api/passenger/v1/register")
    Call<RegistrationResponse> register(@Field("email") String email, @Field("optionalEmail") String optionalEmail,
                                        @Field("password") String password, @Field("full_name") String fullName,
                                        @Field("phone") String phone, @Field("is_male") Boolean isMale,
                                        @Field("fcm_token") String fcmToken, @Field("version_code") Integer version_code);

    /**
     * Credentials travel only in the caller-built Authorization header, and the form body carries
     * just the FCM token.
     */
    @FormUrlEncoded
    @POST("api/passenger/v1/login")
    Call<LoginResponse> login(@Header("Authorization") String authorization,
                              @Field("fcm_token") String fcmToken);

    /**
     * Only the phone is sent, and the reply is a bare BaseResponse, so any outcome is read from
     * its common fields.
     */
    @FormUrlEncoded
    @POST("api/public/passenger/v1/otp/request")
    Call<BaseResponse> requestOtp(@Field("phone") String phone);

    /**
     * Sends the phone and the code as two form fields, with verificationCode going out as
     * verification_code.
     */
    @FormUrlEncoded
    @POST("api/public/passenger/v1/otp/verify")
    Call<BaseResponse> verifyOtp(@Field("phone") String phone, @Field("verification_code") String verificationCode);

    /**
     * Unlike the form-encoded OTP calls above, these three verification endpoints post a JSON body
     * built from a RequestDto nested in a controller class. Each replies with that class's nested
     * ResponseDto.
     */
    @POST("api/public/passenger/v1/verification/submit_phone")
    Call<SubmitPhoneController.ResponseDto> submitPhone(@Body SubmitPhoneController.RequestDto requestDto);

    @POST("api/public/passenger/v1/verification/verify_code")
    Call<VerificationForLoggingAndRegistrationController.ResponseDto> verifyCode(@Body VerificationForLoggingAndRegistrationController.RequestDto requestDto);

    @POST("api/public/passenger/v1/verification/request_code")
    Call<RequestCodeForLoggingAndRegisteringController.ResponseDto> requestCode(@Body RequestCodeForLoggingAndRegisteringController.RequestDto requestDto);

    /**
     * This call sits on a public path with no Authorization header. It sends old_phone and
     * new_phone together with a verification_code, and any null argument drops its field.
     */
    @FormUrlEncoded
    @POST("api/public/passenger/v1/profile/update")
    Call<RegistrationResponse> updateProfilePassword(@Field("email") String email, @Field("password") String password,
                                            @Field("full_name") String fullName, @Field("old_phone") String oldPhone, @Field("new_phone") String newPhone,
                                            @Field("fcm_token") String fcmToken, @Field("verification_code") String verificationCode);

    /**
     * Paging goes in the page_no query parameter, and as an int it is always sent; for example,
     * pageNo 2 yields ?page_no=2.
     */
    @GET("api/passenger/v1/payment_history")
    Call<PaymentHistoryListResponse> getPaymentHistory(@Header("Authorization") String authorization, @Query("page_no") int pageNo);

    /**
     * Every numeric argument is a primitive, so every field is always present. Doubles go out in
     * their Java text form, for example 31.5 as 31.5, and byCallCenter as true or false.
     */
    @FormUrlEncoded
    @POST("api/passenger/v1/price")
    Call<PriceResponse> price(@Header("Authorization") String authorization,
                              @Field("time") String time,
                              @Field("ride_distance") double distance,
                              @Field("ride_duration") double duration,
                              @Field("car_type_id") int car_type_id,
                              @Field("pickup_lat") double pickupLat,
                              @Field("pickup_lng") double pickupLng,
                              @Field("dest_lat") double destLat,
                              @Field("dest_lng") double destLng,
                              @Field("by_call_center") boolean byCallCenter);

    @GET("api/passenger/v1/resend_verification_code")
    Call<BaseResponse> resendVerificationCode(@Header("Authorization") String authorization);

    /**
     * request_id, fcm_token, sender_key, currency_id, price_token and cc_token are dropped when
     * null, while the coordinates, car type and both prices are always sent. price and
     * priceBeforeDiscount are ints, so a fractional amount must be rounded by the caller before
     * this call.
     */
    @FormUrlEncoded
    @POST("api/passenger/v1/request_ride")
    Call<RequestRideResponse> requestRide(@Header("Authorization") String authorization,
                                          @Field("pickup_lat") double pickLat,
                                          @Field("pickup_lng") double pickLng,
                                          @Field("pickup_address") String pickup_address,
                                          @Field("dest_lat") double destLat,
                                          @Field("dest_lng") double destLng,
                                          @Field("dest_address") String destAddress,
                                          @Field("car_type_id") int car_type_id,
                                          @Field("time") String time,
                                          @Field("notes") String notes,
                                          @Field("price") int price,
                                          @Field("request_id") Long request_id,
                                          @Field("fcm_token") String fcmToken,
                                          @Field("price_before_discount") int priceBeforeDiscount,
                                          @Field("sender_key") String senderKey,
                                          @Field("currency_id") Integer currencyId,
                                          @Field("price_token") String priceToken,
                                          @Field("cc_token") String ccToken);

    /**
     * request_id is a boxed Long, and a null value removes the field instead of sending an empty
     * one.
     */
    @FormUrlEncoded
    @POST("api/passenger/v1/cancel")
    Call<CancelRideResponse> cancelRide(@Header("Authorization") String authorization,
                                        @Field("request_id") Long request_id, @Field("reason") String reason);

    /**
     * Redemption is triggered by a GET that carries only the token header.
     */
    @GET("api/passenger/v1/points/redeem")
    Call<RedemptionResponse> redeemPoints(@Header("Authorization") String authorization);

    /**
     * These four ride-list endpoints are POSTs with no body, so Retrofit sends an empty request
     * body. All four decode into PreviousRidesResponse.
     */
    @POST("api/passenger/v1/previous_rides")
    Call<PreviousRidesResponse> getPreviousRides(@Header("Authorization") String authorization);

    @POST("api/passenger/v1/rides/call_center_timed_out")
    Call<PreviousRidesResponse> getCallCenterTimedOutRides(@Header("Authorization") String authorization);

    @POST("api/passenger/v1/rides/call_center_terminated")
    Call<PreviousRidesResponse> getCallCenterTerminatedRides(@Header("Authorization") String authorization);

    @POST("api/passenger/v1/ongoing_rides")
    Call<PreviousRidesResponse> getOngoingRides(@Header("Authorization") String authorization);

    /**
     * Posts the nested ReorderRide.RequestDto as JSON and gets back only the base status.
     */
    @POST("api/passenger/v1/rides/reorder")
    Call<BaseResponse> reorderRide(@Header("Authorization") String authorization, @Body ReorderRide.RequestDto requestDto);

    @POST("api/passenger/v1/rate_driver")
    Call<BaseResponse> sendRating(@Header("Authorization") String authorization,
                                  @Body RatingDTO ratingDTO);

    /**
     * This is the only version 2 path here; the point is posted as a SimpleLatLng JSON body.
     */
    @POST("api/passenger/v2/available_drivers")
    Call<AvailableDriversResponse> getAvailableDrivers(@Header("Authorization") String authorization,
                                                       @Body SimpleLatLng simpleLatLng);

    /**
     * rideId fills the {rideId} segment. Retrofit URL-encodes it and throws
     * IllegalArgumentException if it is null.
     */
    @GET("api/passenger/v1/status/{rideId}")
    Call<RideStatusResponse> checkRideStatus(@Header("Authorization") String authorization,
                                             @Path("rideId") String rideId);

    @GET("api/passenger/v1/balance")
    Call<BalanceResponse> getBalance(@Header("Authorization") String authorization);

    /**
     * checkDidAgreeToTerms reads the agreement state, and agreeToTerms further down records it.
     * Both need only the token header.
     */
    @GET("api/passenger/v1/terms/check")
    Call<CheckTermsResponse> checkDidAgreeToTerms(@Header("Authorization") String authorization);

    /**
     * Follows the same path-segment rules as checkRideStatus, so a null rideId fails before any
     * request is made.
     */
    @GET("api/passenger/v1/cancellation_fees/{rideId}")
    Call<CancellationFeesResponse> getCancellationFees(@Header("Authorization") String authorization,
                                                       @Path("rideId") String rideId);

    @POST("api/passenger/v1/terms/agree")
    Call<BaseResponse> agreeToTerms(@Header("Authorization") String authorization);

    /**
     * A null fcmToken or ccToken is left out of the form, so either token can be sent alone.
     */
    @FormUrlEncoded
    @POST("api/passenger/v1/update_fcm_token")
    Call<UpdateFCMTokenResponse> updateFCMToken(@Header("Authorization") String authorization, @Field("fcm_token") String fcmToken, @Field("cc_token") String ccToken);

    @POST("api/passenger/v1/time")
    Call<TimeResponse> time(@Header("Authorization") String authorization);

    /**
     * Profile data comes back as the nested GetProfileDto.ResponseDto. updateProfileData below
     * posts a whole PassengerData as JSON, and Gson's default settings leave out its null fields.
     */
    @POST("api/passenger/v1/profile/get")
    Call<GetProfileDto.ResponseDto> getProfileInfo(@Header("Authorization") String authorization);

    @POST("api/passenger/v1/update_profile")
    Call<BaseResponse> updateProfileData(@Header("Authorization") String authorization,
                                          @Body PassengerData passengerData);

    /**
     * Favorites are added, listed and deleted through nested request DTOs. Only delete answers
     * with the bare BaseResponse.
     */
    @POST("api/passenger/v1/favorites/add")
    Call<SaveFavoritePoint.ResponseDto> saveFavoritePoint(@Header("Authorization") String authorization,
                                                          @Body SaveFavoritePoint.RequestDto requestDto);

    @POST("api/passenger/v1/favorites/list")
    Call<GetFavoritePoints.ResponseDto> getFavoritesList(@Header("Authorization") String authorization);

    @POST("api/passenger/v1/favorites/delete")
    Call<BaseResponse> deleteFavoritePoint(@Header("Authorization") String authorization,
                                                           @Body DeleteFavoritePoint.RequestDto requestDto);

    /**
     * Car types are fetched by posting a GetCarTypesRequestDto rather than by query parameters.
     */
    @POST("api/passenger/v1/car_types/get")
    Call<GetCarTypesResponseDto> getCarTypes(@Header("Authorization") String authorization,
                                             @Body GetCarTypesRequestDto requestDto);

    /**
     * Passenger configuration comes back as the nested GetPassengerConfigDto.ResponseDto; no
     * request body is posted.
     */
    @POST("api/passenger/v1/config/get")
    Call<GetPassengerConfigDto.ResponseDto> getConfig(@Header("Authorization") String authorization);

    /**
     * Map search and the in-area lookup each post their own nested RequestDto and decode a
     * matching ResponseDto; geocode further down follows the same pattern.
     */
    @POST("api/passenger/v1/map/search")
    Call<GetPlacesSearchResult.ResponseDto> getSearchResult(@Header("Authorization") String authorization,
                                                            @Body GetPlacesSearchResult.RequestDto requestDto);

    @POST("api/passenger/v1/map/in_area")
    Call<GetInAreaPlaces.ResponseDto> getInAreaPlaces(@Header("Authorization") String authorization,
                                                       @Body GetInAreaPlaces.RequestDto requestDto);

    /**
     * Whatever selects the notifications to return travels in the JSON RequestDto rather than in
     * the URL.
     */
    @POST("api/passenger/v1/notifications/all")
    Call<NotificationsDto.ResponseDto> getNotifications(@Header("Authorization") String authorization,
                                                        @Body NotificationsDto.RequestDto requestDto);

    /**
     * Unlike the public profile/update call, this phone change goes through a token-carrying call
     * with a JSON body.
     */
    @POST("api/passenger/v1/verification/update_phone")
    Call<UpdatePhoneDto.ResponseDto> updatePhone(@Header("Authorization") String authorization,
                                                 @Body UpdatePhoneDto.RequestDto requestDto);

    /**
     * Both call_center endpoints carry the caller's token plus a JSON RequestDto and decode a
     * nested ResponseDto.
     */
    @POST("api/passenger/v1/call_center/get_passenger_info")
    Call<GetPassengerInfoDto.ResponseDto> getPassengerInfo(@Header("Authorization") String authorization,
                                                          @Body GetPassengerInfoDto.RequestDto requestDto);

    @POST("api/passenger/v1/call_center/register_passenger")
    Call<RegisterPassengerByCallCenterDto.ResponseDto> registerPassengerByCallCenter(@Header("Authorization") String authorization,
                                                          @Body RegisterPassengerByCallCenterDto.RequestDto requestDto);

    /**
     * Posts a DestUpdateDto as JSON and decodes an UpdateDestinationResponse.
     */
    @POST("api/passenger/v1//open_ride/destination")
    Call<UpdateDestinationResponse> updateDestination(@Header("Authorization") String authorization,
                                                      @Body DestUpdateDto destUpdateDto);

    @POST("api/passenger/v1/map/geocode")
    Call<Geocode.ResponseDto> geocode(@Header("Authorization") String authorization,
                                      @Body Geocode.RequestDto requestDto);

    /**
     * Shares RequestRideResponse with requestRide but sends all ride details as one
     * OpenRideDetails JSON body instead of separate form fields.
     */
    @POST("api/passenger/v1/request_open_ride")
    Call<RequestRideResponse> requestOpenRide(@Header("Authorization") String authorization,
                                              @Body OpenRideDetails openRideDetails);

    /**
     * version_code is a primitive int, so it is always in the query string; for example, 42 gives
     * ?version_code=42. No token is sent.
     */
    @GET("api/public/passenger/v1/version/permissive")
    Call<BaseResponse> checkVersionCode(@Query("version_code") int version_code);

    /**
     * Tracking is public: the booking key fills the path, and no Authorization header is taken.
     */
    @GET("api/public/passenger/v1/track/{bookingKey}")
    Call<TrackRideResponse> trackRide(@Path("bookingKey") String bookingKey);

    /**
     * The promo calls differ in body: get_active posts a RequestDto, deactivate posts nothing, and
     * redeem posts a PromoCodeRedemptionRequestDto, each with the token header.
     */
    @POST("api/passenger/v1/promo/get_active")
    Call<GetActiveRidePromoCode.ResponseDto> getActivePromoCode(@Header("Authorization") String authorization, @Body GetActiveRidePromoCode.RequestDto requestDto);

    @POST("api/passenger/v1/promo/deactivate")
    Call<BaseResponse> deactivatePromoCode(@Header("Authorization") String authorization);

    @POST("api/passenger/v1/promo/redeem")
    Call<PromoCodeRedemptionResponseDto> redeemPromoCode(@Header("Authorization") String authorization, @Body PromoCodeRedemptionRequestDto promoCodeRedemptionRequestDto);

    /**
     * A plain GET carrying the token header and decoded into RamadanDetailsResponse.
     */
    @GET("api/passenger/v1/get_ramadan_details")
    Call<RamadanDetailsResponse> getRamadanDetails(@Header("Authorization") String authorization);
}

/*
 * Wraps the Retrofit ServerAPI client so the passenger app can reach each backend endpoint with
 * the stored access token attached. Methods come in two styles. Callback methods enqueue the Call
 * and hand the outcome to a processor object, which reports to the interactor passed in. Suspend
 * methods go through executeCall, which blocks on execute() and either returns the parsed body or
 * throws a typed exception. All of them share one service client and the persistent global state,
 * whose accessToken and originalAccessToken are read on every call, so a token change there
 * affects the next request without recreating this object.
 */
package com.garvovik.letsgo.car.passenger.commons

import com.google.firebase.iid.FirebaseInstanceId
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponseProcessor
import com.garvovik.letsgo.car.passenger.commons.dto.CancellationFeesResponse
import com.garvovik.letsgo.car.passenger.commons.dto.CheckTermsResponse
import com.garvovik.letsgo.car.passenger.commons.dto.DeleteFavoritePoint
import com.garvovik.letsgo.car.passenger.commons.dto.GetCarTypesRequestDto
import com.garvovik.letsgo.car.passenger.commons.dto.GetCarTypesResponseDto
import com.garvovik.letsgo.car.passenger.commons.dto.GetFavoritePoints
import com.garvovik.letsgo.car.passenger.commons.dto.GetPassengerConfigDto
import com.garvovik.letsgo.car.passenger.commons.dto.GetPassengerInfoDto
import com.garvovik.letsgo.car.passenger.commons.dto.GetProfileDto
import com.garvovik.letsgo.car.passenger.commons.dto.RegisterPassengerByCallCenterDto
import com.garvovik.letsgo.car.passenger.commons.dto.RideStatusResponse
import com.garvovik.letsgo.car.passenger.commons.dto.SaveFavoritePoint
import com.garvovik.letsgo.car.passenger.login.LoginResponse
import com.garvovik.letsgo.car.passenger.login.unified.SubmitPhoneController
import com.garvovik.letsgo.car.passenger.notifications.NotificationsDto
import com.garvovik.letsgo.car.passenger.previous_rides.PreviousRidesInteractor
import com.garvovik.letsgo.car.passenger.previous_rides.PreviousRidesResponse
import com.garvovik.letsgo.car.passenger.previous_rides.PreviousRidesResponseProcessor
import com.garvovik.letsgo.car.passenger.previous_rides.ReorderRide
import com.garvovik.letsgo.car.passenger.previous_rides.RidesListInteractor
import com.garvovik.letsgo.car.passenger.profile.BalanceResponse
import com.garvovik.letsgo.car.passenger.profile.PaymentHistoryInteractor
import com.garvovik.letsgo.car.passenger.profile.PaymentHistoryListResponse
import com.garvovik.letsgo.car.passenger.profile.ProfileInteractor
import com.garvovik.letsgo.car.passenger.profile.RedemptionResponse
import com.garvovik.letsgo.car.passenger.registration.PassengerData
import com.garvovik.letsgo.car.passenger.registration.RegistrationInteractor
import com.garvovik.letsgo.car.passenger.registration.RegistrationResponse
import com.garvovik.letsgo.car.passenger.registration.RegistrationResponseProcessor
import com.garvovik.letsgo.car.passenger.registration.verification.RequestCodeForLoggingAndRegisteringController
import com.garvovik.letsgo.car.passenger.registration.verification.VerificationForLoggingAndRegistrationController
import com.garvovik.letsgo.car.passenger.riderequesting.AvailableDriversProcessor
import com.garvovik.letsgo.car.passenger.riderequesting.BalanceInteractor
import com.garvovik.letsgo.car.passenger.riderequesting.CancelRideProcessor
import com.garvovik.letsgo.car.passenger.riderequesting.DestUpdateDto
import com.garvovik.letsgo.car.passenger.riderequesting.OpenRideDetails
import com.garvovik.letsgo.car.passenger.riderequesting.PriceResponse
import com.garvovik.letsgo.car.passenger.riderequesting.RatingDTO
import com.garvovik.letsgo.car.passenger.riderequesting.RequestRideResponse
import com.garvovik.letsgo.car.passenger.riderequesting.RequestRideResponseProcessor
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingInteractor
import com.garvovik.letsgo.car.passenger.riderequesting.SimpleLatLng
import com.garvovik.letsgo.car.passenger.riderequesting.TimeResponse
import com.garvovik.letsgo.car.passenger.riderequesting.TimeResponseProcessor
import com.garvovik.letsgo.car.passenger.riderequesting.UpdateDestinationResponseProcessor
import com.garvovik.letsgo.car.passenger.riderequesting.promo.GetActiveRidePromoCode
import com.garvovik.letsgo.car.passenger.riderequesting.promo.PromoCodeInteractor
import com.garvovik.letsgo.car.passenger.riderequesting.promo.PromoCodeRedemptionRequestDto
import com.garvovik.letsgo.car.passenger.riderequesting.promo.PromoCodeRedemptionResponseDto
import com.garvovik.letsgo.car.passenger.riderequesting.promo.PromoCodeResponseProcessor
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.RamadanDetailsResponse
import com.garvovik.letsgo.car.passenger.riderequesting.search.Geocode
import com.garvovik.letsgo.car.passenger.riderequesting.search.GetInAreaPlaces
import com.garvovik.letsgo.car.passenger.riderequesting.search.GetPlacesSearchResult
import com.garvovik.letsgo.car.passenger.settings.UpdatePhoneDto
import com.garvovik.letsgo.car.passenger.track.TrackRideResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Response

class ServerCaller {
    /**
     * Fetched once when a ServerCaller is constructed, but its token properties are read inside
     * each method, at the moment the request is built.
     */
    private var persistentGlobalState = GlobalFactory.getPersistentGlobalState()
    /**
     * The single ServerAPI client used by every method; each method only builds a Call from it,
     * and Retrofit does the networking when the Call is enqueued or executed.
     */
    private val service: ServerAPI = RetrofitServer.getClient()
    val VERIFIED = 0
    val WRONG_CODE = 1
    val USER_IS_ALREADY_VERIFIED = 1

    companion object {
        private const val SECRET_CODE = "<SECRET_CODE>"
        private const val CLIENT_ID = "<CLIENT_ID>"
    }

    /**
     * Sends the current Firebase instance token with the access token; that getter's value is
     * passed through as is, including when it is null.
     */
    suspend fun login(): LoginResponse {
        val call = service.login(persistentGlobalState.accessToken, FirebaseInstanceId.getInstance().token)
        return executeCall(call)
    }

    /**
     * Fire-and-forget registration: nothing is returned, and success or failure reaches
     * registrationInteractor only through RegistrationResponseProcessor, on Retrofit's callback
     * thread handling.
     */
    fun registerPassenger(passenger: PassengerData, versionCode: Int, registrationInteractor: RegistrationInteractor) {
        service.register(passenger.email, passenger.optionalEmail, passenger.password, passenger.name, passenger.phone, passenger.isMale, FirebaseInstanceId.getInstance().token, versionCode).enqueue(RegistrationResponseProcessor(registrationInteractor))
    }

    /**
     * Precondition: both pickupPoint.pointLatLng and destinationPoint.pointLatLng must be
     * non-null, because the !! reads below throw NullPointerException before any request is built.
     */
    fun requestRide(rideDetails: RideDetails, rideRequestingInteractor: RideRequestingInteractor, priceToken: String): Call<RequestRideResponse> {
        val clientAccessToken = persistentGlobalState.accessToken
        val originalAccessToken = persistentGlobalState.originalAccessToken
        val call = service.requestRide(
            clientAccessToken,
            rideDetails.pickupPoint.pointLatLng!!.latitude,
            rideDetails.pickupPoint.pointLatLng!!.longitude,
            rideDetails.pickupPoint.pointAddress,
            rideDetails.destinationPoint.pointLatLng!!.latitude,
            rideDetails.destinationPoint.pointLatLng!!.longitude,
            rideDetails.destinationPoint.pointAddress,
            rideDetails.carTypeId,
            rideDetails.time,
            rideDetails.notes,
            0,
            rideDetails.requestId,
            FirebaseInstanceId.getInstance().token,
            0, rideDetails.senderKey, 0, priceToken,
            // The original token is only sent when acting on behalf of another passenger
            if(originalAccessToken!=clientAccessToken) originalAccessToken else null
        )
        // Enqueued here, so the caller never has to start the request; the outcome goes to
        // rideRequestingInteractor through RequestRideResponseProcessor.
        call.enqueue(RequestRideResponseProcessor(rideRequestingInteractor))
        // The returned Call is the one already enqueued, so the caller can cancel it; Retrofit
        // refuses to enqueue or execute the same Call twice, so a retry would need clone().
        return call
    }

    fun requestOpenRide(openRideDetails: OpenRideDetails, rideRequestingInteractor: RideRequestingInteractor): Call<RequestRideResponse> {
        val clientAccessToken = persistentGlobalState.accessToken
        val originalAccessToken = persistentGlobalState.originalAccessToken
        // Mutates the caller's openRideDetails in place: after this call its callCenterToken holds
        // the original token when the two tokens differ, and null when they are equal.
        openRideDetails.let {
            it.callCenterToken =  if (originalAccessToken!=clientAccessToken) originalAccessToken else null
        }
        // The access token is read from the global state a second time here instead of reusing
        // clientAccessToken; both reads come from the same object within one call.
        val call = service.requestOpenRide(persistentGlobalState.accessToken ,openRideDetails)
        call.enqueue(RequestRideResponseProcessor(rideRequestingInteractor))
        return call

    }

    /**
     * Callback overload of getTime: the result is delivered to the interactor via
     * TimeResponseProcessor rather than returned.
     */
    fun getTime(rideRequestingInteractor: RideRequestingInteractor) {
        service.time(persistentGlobalState.accessToken).enqueue(TimeResponseProcessor(rideRequestingInteractor))
    }

    /**
     * Suspend overload of the same endpoint; it returns the body or throws, using the status and
     * HTTP-code mapping in executeCall.
     */
    suspend fun getTime(): TimeResponse {
        val call = service.time(persistentGlobalState.accessToken)
        return executeCall(call)
    }

    suspend fun getRamadanDetails(): RamadanDetailsResponse {
        val call = service.getRamadanDetails(persistentGlobalState.accessToken)
        return executeCall(call)
    }

    fun updateFCMToken(fcmToken: String) {
        val clientAccessToken = persistentGlobalState.accessToken
        val originalAccessToken = persistentGlobalState.originalAccessToken
        // The third argument is the original token only when it differs from the current one, and
        // null otherwise; TimeResponse-style processing does not apply, as
        // UpdateFCMTokenResponseProcessor takes no interactor.
        service.updateFCMToken(clientAccessToken, fcmToken,
            if(originalAccessToken!=clientAccessToken) originalAccessToken else null).enqueue(UpdateFCMTokenResponseProcessor())
    }

    /**
     * requestID is nullable and is handed to the service unchanged.
     */
    fun cancelRide(requestID: Long?, reason: String, rideRequestingInteractor: RideRequestingInteractor) {
        service.cancelRide(persistentGlobalState.accessToken, requestID, reason).enqueue(CancelRideProcessor(rideRequestingInteractor))
    }

    fun getAvailableDrivers(rideRequestingInteractor: RideRequestingInteractor, latLng: SimpleLatLng) {
        service.getAvailableDrivers(persistentGlobalState.accessToken, latLng).enqueue(AvailableDriversProcessor(rideRequestingInteractor))
    }

    fun updateDestination(destUpdateDto: DestUpdateDto, rideRequestingInteractor: RideRequestingInteractor) {
        service.updateDestination(persistentGlobalState.accessToken , destUpdateDto).enqueue(UpdateDestinationResponseProcessor(rideRequestingInteractor))
    }

    /**
     * getPreviousRides, getOngoingRides and both call-center list methods all use
     * PreviousRidesResponseProcessor, so every one of these lists is parsed the same way,
     * whichever endpoint produced it.
     */
    fun getPreviousRides(previousRidesInteractor: PreviousRidesInteractor) {
        service.getPreviousRides(persistentGlobalState.accessToken).enqueue(PreviousRidesResponseProcessor(previousRidesInteractor))
    }

    fun getOngoingRides(previousRidesInteractor: PreviousRidesInteractor) {
        service.getOngoingRides(persistentGlobalState.accessToken).enqueue(PreviousRidesResponseProcessor(previousRidesInteractor))
    }

    /**
     * Takes a RidesListInteractor rather than a PreviousRidesInteractor, yet reuses the same
     * processor as the passenger ride lists.
     */
    fun getCallCenterTimedOutRides(interactor: RidesListInteractor) {
        service.getCallCenterTimedOutRides(persistentGlobalState.accessToken).enqueue(PreviousRidesResponseProcessor(interactor))
    }

    fun getCallCenterTerminatedRides(interactor: RidesListInteractor) {
        service.getCallCenterTerminatedRides(persistentGlobalState.accessToken).enqueue(PreviousRidesResponseProcessor(interactor))
    }

    suspend fun getOngoingRides(): PreviousRidesResponse {
        val call = service.getOngoingRides(persistentGlobalState.accessToken)
        return executeCall(call)
    }

    /**
     * Overload for the profile package's ProfileInteractor. The response body is ignored on
     * success, and only updatedSuccessfully() is called; other outcomes are left to
     * BaseResponseProcessor via networkInteractor.
     */
    fun updateProfileData(passengerData: PassengerData, profileInteractor: ProfileInteractor) {
        service.updateProfileData(persistentGlobalState.accessToken, passengerData).enqueue(object: BaseResponseProcessor<BaseResponse>(profileInteractor.networkInteractor){
            override fun onSuccess(response: Response<BaseResponse>) {
                profileInteractor.updatedSuccessfully()
            }
        })
    }

    /**
     * Same request and flow as the overload above, but it reports to the settings package's
     * ProfileInteractor, selected by the argument's static type.
     */
    fun updateProfileData(passengerData: PassengerData, profileInteractor: com.garvovik.letsgo.car.passenger.settings.ProfileInteractor) {
        service.updateProfileData(persistentGlobalState.accessToken, passengerData).enqueue(object: BaseResponseProcessor<BaseResponse>(profileInteractor.networkInteractor){
            override fun onSuccess(response: Response<BaseResponse>) {
                profileInteractor.updatedSuccessfully()
            }
        })
    }

    suspend fun sendRating(rideId: Long, rating: Double, review: String?) {
        val clientAccessToken = persistentGlobalState.accessToken
        val originalAccessToken = persistentGlobalState.originalAccessToken
        // A null review is sent as an empty string. The RatingDTO carries the original token only
        // when it differs from the current one.
        val call = service.sendRating(
            persistentGlobalState.accessToken,
            RatingDTO(rideId, rating, review ?: "", if (originalAccessToken != clientAccessToken) originalAccessToken else null))
        // The body is discarded, but executeCall still throws on error statuses or HTTP errors, so
        // callers see failures as exceptions.
        executeCall(call)
    }

    /**
     * pageNo is forwarded unchanged; paging is decided by the caller and the server.
     */
    fun getPaymentHistory(pageNo: Int, profileInteractor: PaymentHistoryInteractor) {
        val call = service.getPaymentHistory(persistentGlobalState.accessToken, pageNo)
        // The safe call means a null Call from the service starts no request and never reaches the
        // interactor. Unlike the other callback methods, the interactor itself is passed to
        // BaseResponseProcessor rather than a networkInteractor.
        call?.enqueue(object: BaseResponseProcessor<PaymentHistoryListResponse>(profileInteractor){
            override fun onSuccess(response: Response<PaymentHistoryListResponse>) {
                val paymentsHistoryListResponse = response.body()
                // Both a missing body and a body with a null paymentsList raise
                // InvalidRequestException inside onSuccess, so the interactor only ever receives a
                // non-null list.
                if (paymentsHistoryListResponse == null || paymentsHistoryListResponse.paymentsList == null)
                    throw InvalidRequestException()
                profileInteractor.onPaymentHistoryRetrieved(paymentsHistoryListResponse.paymentsList!!)
            }

        })
    }

    fun getBalance(balanceInteractor: BalanceInteractor) {
        val call = service.getBalance(persistentGlobalState.accessToken)
        call?.enqueue(object: BaseResponseProcessor<BalanceResponse>(balanceInteractor.networkInteractor){
            override fun onSuccess(response: Response<BalanceResponse>) {
                // A null body raises InvalidRequestException instead of reaching
                // onBalanceRetrieved.
                val balanceResponse = response.body() ?: throw InvalidRequestException()
                balanceInteractor.onBalanceRetrieved(balanceResponse)
            }
        })
    }

    /**
     * Suspend counterpart of the callback getBalance above; it hits the same endpoint but returns
     * the body or throws.
     */
    suspend fun getBalance(): BalanceResponse {
        val call = service.getBalance(persistentGlobalState.accessToken)
        return executeCall(call)
    }

    /**
     * If the service returns a null Call, nothing happens and neither interactor callback fires.
     */
    fun redeemPoints(profileInteractor: ProfileInteractor) {
        val call = service.redeemPoints(persistentGlobalState.accessToken)
        call?.enqueue(object: BaseResponseProcessor<RedemptionResponse>(profileInteractor.networkInteractor){
            override fun onSuccess(response: Response<RedemptionResponse>) {
                // Only a body whose status is exactly 0 counts as redeemed. Any other status, and
                // also a null body (its status reads as null), goes to onPointsCannotBeRedeemed.
                if (response.body()?.status == 0) {
                    profileInteractor.onPointsRedeemed(response.body() ?: throw InvalidRequestException())
                } else {
                    profileInteractor.onPointsCannotBeRedeemed()
                }
            }
        })
    }

    /**
     * Needs no access token, so it can be used before the passenger is logged in; verifyOtp,
     * trackRide, checkVersionCode, submitPhone, requestCode and verifyCode follow the same
     * pattern.
     */
    suspend fun requestOtp(phone: String): BaseResponse {
        val call = service.requestOtp(phone)
        return executeCall(call)
    }

    suspend fun verifyOtp(phone: String, code: String): BaseResponse {
        val call = service.verifyOtp(phone, code)
        return executeCall(call)
    }

    /**
     * Identifies the account by the email and phone arguments rather than the stored access token,
     * and includes the current Firebase token.
     */
    suspend fun updateProfilePassword(email: String, password: String, name: String, oldPhone: String, newPhone: String, verificationCode: String): RegistrationResponse {
        val call = service.updateProfilePassword(email, password, name, oldPhone, newPhone, FirebaseInstanceId.getInstance().token, verificationCode)
        return executeCall(call)
    }

    suspend fun trackRide(bookingKey: String): TrackRideResponse {
        val call = service.trackRide(bookingKey)
        return executeCall(call)
    }

    suspend fun checkVersionCode(versionCode: Int): BaseResponse {
        val call = service.checkVersionCode(versionCode)
        return executeCall(call)
    }

    /**
     * The numeric rideId is sent as its decimal string, e.g. 42 becomes "42"; checkRideStatus
     * converts its id the same way.
     */
    suspend fun getCancellationFees(rideId: Long): CancellationFeesResponse {
        val call = service.getCancellationFees(persistentGlobalState.accessToken, rideId.toString())
        return executeCall(call)
    }

    suspend fun checkRideStatus(rideId: Long): RideStatusResponse {
        val call = service.checkRideStatus(persistentGlobalState.accessToken, rideId.toString())
        return executeCall(call)
    }

    suspend fun checkDidAgreeToTerms(): CheckTermsResponse {
        val call = service.checkDidAgreeToTerms(persistentGlobalState.accessToken)
        return executeCall(call)
    }

    suspend fun agreeToTerms(): BaseResponse {
        val call = service.agreeToTerms(persistentGlobalState.accessToken)
        return executeCall(call)
    }

    suspend fun getActivePromoCode(dto: GetActiveRidePromoCode.RequestDto): GetActiveRidePromoCode.ResponseDto {
        val call = service.getActivePromoCode(persistentGlobalState.accessToken, dto)
        return executeCall(call)
    }

    suspend fun getLocationSearchResult(dto: GetPlacesSearchResult.RequestDto): GetPlacesSearchResult.ResponseDto {
        val call = service.getSearchResult(persistentGlobalState.accessToken, dto)
        return executeCall(call)
    }

    suspend fun getInAreaPlaces(dto: GetInAreaPlaces.RequestDto): GetInAreaPlaces.ResponseDto {
        val call = service.getInAreaPlaces(persistentGlobalState.accessToken, dto)
        return executeCall(call)
    }

    suspend fun geocode(dto: Geocode.RequestDto): Geocode.ResponseDto {
        val call = service.geocode(persistentGlobalState.accessToken, dto)
        return executeCall(call)
    }

    suspend fun deactivatePromoCode(): BaseResponse {
        val call = service.deactivatePromoCode(persistentGlobalState.accessToken)
        return executeCall(call)
    }

    suspend fun submitPhone(dto: SubmitPhoneController.RequestDto): SubmitPhoneController.ResponseDto {
        val call = service.submitPhone(dto)
        return executeCall(call)
    }

    suspend fun requestCode(dto: RequestCodeForLoggingAndRegisteringController.RequestDto): RequestCodeForLoggingAndRegisteringController.ResponseDto {
        val call = service.requestCode(dto)
        return executeCall(call)
    }

    suspend fun verifyCode(dto: VerificationForLoggingAndRegistrationController.RequestDto): VerificationForLoggingAndRegistrationController.ResponseDto {
        val call = service.verifyCode(dto)
        return executeCall(call)
    }

    suspend fun updatePhone(dto: UpdatePhoneDto.RequestDto): UpdatePhoneDto.ResponseDto {
        val call = service.updatePhone(persistentGlobalState.accessToken, dto)
        return executeCall(call)
    }

    suspend fun getNotifications(dto: NotificationsDto.RequestDto): NotificationsDto.ResponseDto {
        val call = service.getNotifications(persistentGlobalState.accessToken, dto)
        return executeCall(call)
    }

    suspend fun getCarTypes(dto: GetCarTypesRequestDto): GetCarTypesResponseDto {
        val call = service.getCarTypes(persistentGlobalState.accessToken, dto)
        return executeCall(call)
    }

    suspend fun getConfig(): GetPassengerConfigDto.ResponseDto {
        // Unlike the neighbouring calls, this one authenticates with originalAccessToken, so the
        // config follows the original session even while accessToken has been switched.
        val call = service.getConfig(persistentGlobalState.originalAccessToken)
        return executeCall(call)
    }

    suspend fun getPassengerInfo(dto: GetPassengerInfoDto.RequestDto): GetPassengerInfoDto.ResponseDto {
        val call = service.getPassengerInfo(persistentGlobalState.accessToken, dto)
        return executeCall(call)
    }

    suspend fun registerPassengerByCallCenter(dto: RegisterPassengerByCallCenterDto.RequestDto): RegisterPassengerByCallCenterDto.ResponseDto {
        val call = service.registerPassengerByCallCenter(persistentGlobalState.accessToken, dto)
        return executeCall(call)
    }

    suspend fun deleteFavoritePoint(dto: DeleteFavoritePoint.RequestDto): BaseResponse {
        val call = service.deleteFavoritePoint(persistentGlobalState.accessToken, dto)
        return executeCall(call)
    }

    suspend fun saveFavoritePoint(dto: SaveFavoritePoint.RequestDto): SaveFavoritePoint.ResponseDto {
        val call = service.saveFavoritePoint(persistentGlobalState.accessToken, dto)
        return executeCall(call)
    }

    suspend fun getFavoritesList(): GetFavoritePoints.ResponseDto {
        val call = service.getFavoritesList(persistentGlobalState.accessToken)
        return executeCall(call)
    }

    suspend fun getProfileInfo(): GetProfileDto.ResponseDto {
        val call = service.getProfileInfo(persistentGlobalState.accessToken)
        return executeCall(call)
    }

    suspend fun reorderRide(rideId: Long, priceToken: String?): BaseResponse {
        // The original token is placed in the request DTO as read, without comparing it to the
        // current token.
        val clientAccessToken = persistentGlobalState.accessToken
        val originalAccessToken = persistentGlobalState.originalAccessToken

        val call = service.reorderRide(
            clientAccessToken,
            ReorderRide.RequestDto(
                rideId,
                priceToken,
                originalAccessToken
            ))
        return executeCall(call)
    }

    /**
     * routeDistance may be null, while routeDuration may not; the coordinates and carTypeId are
     * forwarded unchanged.
     */
    suspend fun getPrice(
        requestTime: String,
        routeDistance: Double?,
        routeDuration: Double,
        carTypeId: Int,
        pickupLat: Double,
        pickupLng: Double,
        destLat: Double,
        destLng: Double
    ): PriceResponse {
        val clientAccessToken = persistentGlobalState.accessToken
        val originalAccessToken = persistentGlobalState.originalAccessToken

        // A null routeDistance is sent as 0.0, and the last argument is a boolean rather than a
        // token: true exactly when the original and current tokens differ.
        val call = service.price(clientAccessToken,
            requestTime,
            routeDistance ?: 0.0,
            routeDuration,
            carTypeId,
            pickupLat,
            pickupLng,
            destLat,
            destLng,
            originalAccessToken != clientAccessToken)
        return executeCall(call)
    }

    // Runs the call synchronously and maps HTTP codes and body statuses (11, 12) to exceptions
    internal suspend fun <T> executeCall(call: Call<T>?): T where T : BaseResponse {
        // A null Call is reported as a connection problem, the same as a network failure, so
        // callers cannot tell the two apart.
        if (call == null) {
            throw ConnectionErrorException()
        }
        try {
            // execute() blocks the current thread until the response arrives; this function does
            // not switch dispatchers, so the coroutine context of the caller decides which thread
            // waits.
            val response = call.execute()
            if (response != null && response.isSuccessful) {
                // The status is only checked on HTTP-successful responses. It is read from the
                // parsed body, so T must extend BaseResponse.
                val status = response.body()?.status
                if (status != null && status == 11) {
                    throw InvalidRequestException()
                }
                if (status != null && status == 12) {
                    throw UnknownErrorException()
                }
                // Any other status, including null, passes through. For example, HTTP 200 with
                // status 11 throws InvalidRequestException, with status 12 throws
                // UnknownErrorException, and with status 0 returns the body; a successful response
                // with no body throws InvalidRequestException.
                return response.body() ?: throw InvalidRequestException()
            }
            // Non-successful HTTP codes are mapped in this order: 401 to UnauthorizedException,
            // then 400 to InvalidRequestException; everything else falls through to
            // UnknownErrorException.
            if (response != null && response.code() == 401) {
                throw UnauthorizedException()
            }
            if (response != null && response.code() == 400) {
                throw InvalidRequestException()
            }
            // 500 and 405 are listed explicitly, but they produce the same UnknownErrorException
            // as the fallback below, so for example a 403 or 404 ends identically.
            if (response != null && response.code() == 500) {
                throw UnknownErrorException()
            }
            if (response != null && response.code() == 405) {
                throw UnknownErrorException()
            }
            // Reached for every unsuccessful response not matched above, and also if execute()
            // returned null.
            throw UnknownErrorException()


        } catch (exception: IOException) {
            // Any IOException thrown while executing or parsing the call is turned into
            // ConnectionErrorException; the original exception is not attached.
            throw ConnectionErrorException()
        }
    }

    /**
     * Callback-style promo redemption that reports through PromoCodeResponseProcessor to the given
     * interactor.
     */
    fun redeemPromoCode(promoCode: String, promoCodeInteractor: PromoCodeInteractor) {
        // If no token is available, the empty string is sent in its place rather than skipping the
        // request.
        val accessToken: String = persistentGlobalState?.accessToken ?:""

        val call: Call<PromoCodeRedemptionResponseDto>? = service.redeemPromoCode(accessToken,
                PromoCodeRedemptionRequestDto(promoCode))

        // A null Call from the service leaves promoCodeInteractor without any callback.
        call?.enqueue(PromoCodeResponseProcessor(promoCodeInteractor))
    }
}

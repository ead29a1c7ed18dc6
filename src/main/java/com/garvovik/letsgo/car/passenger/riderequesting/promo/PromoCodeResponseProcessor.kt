/*
 * Maps a successful redemption reply to one PromoCodePresenterCallback method, chosen by the
 * response status. Failures are left to BaseResponseProcessor, which is given the interactor.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.promo

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponseProcessor
import retrofit2.Response

class PromoCodeResponseProcessor(val interactor: PromoCodeInteractor) :
    BaseResponseProcessor<PromoCodeRedemptionResponseDto>(interactor) {

    override fun onSuccess(response: Response<PromoCodeRedemptionResponseDto>?) {
        // If the response, body or status is null, the subject is null and no branch matches. An
        // unlisted status likewise matches nothing, so no callback fires in either case.
        when(response?.body()?.status?.toString()){
            PromoCodeRedemptionResponseDto.REDEEMED -> {
                // A missing amount is reported as 0.0; status "0" with amount 5.0 calls
                // onRedeemedSuccessfully(5.0).
                interactor.callback.onRedeemedSuccessfully(response?.body()?.amount ?: 0.0)
            }
            PromoCodeRedemptionResponseDto.EXPIRED -> {
                interactor.callback.onPromoExpired()
            }
            PromoCodeRedemptionResponseDto.MAXED_USERS_EXCEEDED -> {
                interactor.callback.onMaxUsersExceeded()

            }
            PromoCodeRedemptionResponseDto.NOT_FOUND -> {
                interactor.callback.onPromoNotFound()
            }
            PromoCodeRedemptionResponseDto.ALREADY_USED -> {
                interactor.callback.onPromoAlreadyUsed()
            }
            PromoCodeRedemptionResponseDto.NOT_ELIGIBLE -> {
                interactor.callback.onPromoNotEligible()
            }
        }
    }
}

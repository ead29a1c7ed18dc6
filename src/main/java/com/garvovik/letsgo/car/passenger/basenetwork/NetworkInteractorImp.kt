package com.garvovik.letsgo.car.passenger.basenetwork

/**
 * Forwards call failures to the presenter: an incorrect token counts as unauthorized and a
 * network error as a connection error.
 */
open class NetworkInteractorImp(private val presenter: NetworkPresenter) : NetworkInteractor {
    override fun unauthorized() = presenter.unauthorized()
    override fun incorrectToken() = presenter.unauthorized()
    override fun networkError() = presenter.connectionError()
    override fun invalidRequest() = presenter.invalidRequest()
    override fun unknownError() = presenter.unknownError()
    override fun connectionError() = presenter.connectionError()
}

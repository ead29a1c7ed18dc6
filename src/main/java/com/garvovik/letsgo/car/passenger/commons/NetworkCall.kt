package com.garvovik.letsgo.car.passenger.commons

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs a server call: the before, after and error steps on the main thread, the call itself off
 * it (its requests block). Any exception of the call, other than a cancellation, goes to the error
 * step; the after step runs either way. Callers name the steps in their own words, so each step
 * takes several names; the first given is used.
 */
fun makeNetworkCall(
        showLoading: (() -> Unit)? = null,
        hideLoading: (() -> Unit)? = null,
        onError: ((Exception) -> Unit)? = null,
        onInProgress: (() -> Unit)? = null,
        preExecute: (() -> Unit)? = null,
        onSuccessOrFail: (() -> Unit)? = null,
        postExecute: (() -> Unit)? = null,
        showNoConnection: ((Exception) -> Unit)? = null,
        onFail: ((Exception) -> Unit)? = null,
        updateState: ((Exception) -> Unit)? = null,
        errorHandling: ((Exception) -> Unit)? = null,
        onNetworkError: ((Exception) -> Unit)? = null,
        catchError: ((Exception) -> Unit)? = null,
        getError: ((Exception) -> Unit)? = null,
        onFailure: ((Exception) -> Unit)? = null,
        call: (suspend CoroutineScope.() -> Unit)? = null,
        doSomeStuff: (suspend CoroutineScope.() -> Unit)? = null,
        onSuccess: (suspend CoroutineScope.() -> Unit)? = null,
        block: (suspend CoroutineScope.() -> Unit)? = null
): Job {
    val before = showLoading ?: onInProgress ?: preExecute
    val after = hideLoading ?: onSuccessOrFail ?: postExecute
    val error = onError ?: showNoConnection ?: onFail ?: updateState ?: errorHandling ?: onNetworkError
    ?: catchError ?: getError ?: onFailure
    val body = call ?: doSomeStuff ?: onSuccess ?: block
    return GlobalScope.launch(Dispatchers.Main) {
        before?.invoke()
        try {
            if (body != null) withContext(Dispatchers.IO, body)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error?.invoke(e)
        } finally {
            after?.invoke()
        }
    }
}

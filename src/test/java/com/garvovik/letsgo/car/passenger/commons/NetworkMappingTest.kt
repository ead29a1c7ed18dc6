/*
 * Checks how server answers turn into outcomes on two paths. ServerCaller.executeCall either
 * returns the body or throws, and BaseResponseProcessor calls one NetworkInteractor method per
 * answer. Answer wraps a lambda as a Retrofit Call, so each case supplies its Response, or a
 * throw, without a network. outcome runs executeCall synchronously and turns any exception into
 * its simple class name, so one assertion shape covers both returned bodies and failures. The
 * processor test records callbacks in a list and compares the whole sequence at once.
 */
package com.garvovik.letsgo.car.passenger.commons

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponseProcessor
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractor
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/** How server answers become the app's outcomes: executeCall's exceptions, BaseResponseProcessor's callbacks. */
@RunWith(RobolectricTestRunner::class)
class NetworkMappingTest {
    /**
     * Only execute is backed by the lambda; enqueue, request and timeout throw
     * UnsupportedOperationException, so these cases only reach the code under test through the
     * synchronous call.
     */
    private class Answer(val response: () -> Response<BaseResponse>) : Call<BaseResponse> {
        override fun execute() = response()
        override fun enqueue(callback: Callback<BaseResponse>) = throw UnsupportedOperationException()
        override fun isExecuted() = true
        override fun cancel() {}
        override fun isCanceled() = false
        /**
         * clone hands back this same instance, so a caller that clones before executing still
         * reaches the same lambda.
         */
        override fun clone() = this
        override fun request() = throw UnsupportedOperationException()
        override fun timeout() = throw UnsupportedOperationException()
    }

    private fun body(status: Int) = BaseResponse().apply { this.status = status }
    private fun error(code: Int) = Response.error<BaseResponse>(code, "{}".toResponseBody())

    /**
     * The result type is Any: assertSame compares a returned body, and assertEquals compares the
     * simple name of a thrown exception.
     */
    private fun outcome(response: () -> Response<BaseResponse>): Any =
            try {
                runBlocking { ServerCaller().executeCall(Answer(response)) }
            } catch (e: Exception) {
                e.javaClass.simpleName
            }

    @Test
    fun executeCallMapsStatusesAndHttpCodesToExceptions() {
        // The body of a success with status 2 must come back as the very same object, not a copy.
        val ok = body(2)
        assertSame(ok, outcome { Response.success(ok) })
        assertEquals("InvalidRequestException", outcome { Response.success(body(11)) })
        assertEquals("UnknownErrorException", outcome { Response.success(body(12)) })
        // A success whose body is null is expected to map like status 11, to
        // InvalidRequestException.
        assertEquals("InvalidRequestException", outcome { Response.success(null) })
        assertEquals("UnauthorizedException", outcome { error(401) })
        assertEquals("InvalidRequestException", outcome { error(400) })
        assertEquals("UnknownErrorException", outcome { error(503) })
        // The throw comes from execute itself, so this case covers a transport failure rather than
        // an HTTP answer.
        assertEquals("ConnectionErrorException", outcome { throw IOException("down") })
    }

    @Test
    fun baseResponseProcessorMapsAnswersToTheInteractor() {
        val heard = mutableListOf<String>()
        val interactor = object : NetworkInteractor {
            override fun unauthorized() { heard += "unauthorized" }
            override fun incorrectToken() { heard += "incorrectToken" }
            override fun networkError() { heard += "networkError" }
            override fun invalidRequest() { heard += "invalidRequest" }
            override fun unknownError() { heard += "unknownError" }
            override fun connectionError() { heard += "connectionError" }
        }
        // Only onSuccess is supplied; every other outcome is expected to go through the inherited
        // onResponse and onFailure to the interactor.
        val processor = object : BaseResponseProcessor<BaseResponse>(interactor) {
            override fun onSuccess(response: Response<BaseResponse>) { heard += "success ${response.body()!!.status}" }
        }
        // Status 3 goes to onSuccess here, while executeCall above was checked with status 2; 11
        // and 12 map the same way on both paths, to invalid request and unknown error.
        processor.onResponse(Answer { error(0) }, Response.success(body(3)))
        processor.onResponse(Answer { error(0) }, Response.success(body(11)))
        processor.onResponse(Answer { error(0) }, Response.success(body(12)))
        processor.onResponse(Answer { error(0) }, error(401))
        processor.onResponse(Answer { error(0) }, error(400))
        processor.onResponse(Answer { error(0) }, error(500))
        processor.onFailure(Answer { error(0) }, IOException("down"))
        // The list is compared in the order the seven answers were fed, so a missing or extra
        // callback shifts every later entry.
        assertEquals(listOf("success 3", "invalidRequest", "unknownError", "unauthorized", "invalidRequest", "unknownError", "connectionError"), heard)
    }
}

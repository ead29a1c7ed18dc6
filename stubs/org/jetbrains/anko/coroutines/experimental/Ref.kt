// Stand-in for anko-coroutines' asReference (not served): a weak reference that coroutine code
// resolves when it resumes, cancelling itself if the referent is gone.
package org.jetbrains.anko.coroutines.experimental

import java.lang.ref.WeakReference
import kotlin.coroutines.cancellation.CancellationException

class Ref<out T : Any> internal constructor(obj: T) {
    private val weakRef = WeakReference(obj)

    suspend operator fun invoke(): T = weakRef.get() ?: throw CancellationException()
}

fun <T : Any> T.asReference() = Ref(this)

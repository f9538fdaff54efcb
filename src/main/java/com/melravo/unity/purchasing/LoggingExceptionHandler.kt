/*
 * A coroutine exception handler whose only action is a debug log under the shared tag.
 */
package com.melravo.unity.purchasing

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Pass CoroutineExceptionHandler.Key so coroutines can find this element in their context.
 */
class LoggingExceptionHandler(key: CoroutineExceptionHandler.Key)
    : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.d(Constants.TAG, "ExceptionHandler, catch exception: $exception")
    }
}

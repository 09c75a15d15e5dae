/*
 * A single-method callback, callable with function syntax, that receives a text message.
 */
package com.branevik.androidconnector.services

fun interface MyCallback {
    operator fun invoke(message: String)
}

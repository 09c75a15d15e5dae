/*
 * Holds the process-wide callback that the service notifies on initialization.
 */
package com.branevik.androidconnector.services

object ScreenRecorderServiceState {
    var callback: MyCallback? = null
}

/*
 * Lists the lifecycle states a screen recorder can report.
 */
package com.branevik.androidconnector.models

enum class ScreenRecorderStatus {
    OnInitialized, OnStarted, OnStop, OnFail, OnReject
}

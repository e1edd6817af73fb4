/*
 * Callback interface for receiving progress counts, status text, logging start and stop with
 * results and race, and dismissal.
 */
package com.alvivik.beatlib.listeners

import com.alvivik.beatlib.data.Race
import com.alvivik.beatlib.data.Results

interface TrackingHandler {
    fun coursesCompleted(completed: Int)

    fun racesCompleted(completed: Int)

    fun updateStatus(updateStatus: String)

    fun startedLogging()

    fun stoppedLogging(result: Results, race: Race)

    fun dismissed()
}

package com.tordator.guessthemovie

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app under Robolectric and prints its main screen (see README); not part of `mvn test`. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() = println(screen(launch()))
}

package com.tordator.guessthemovie

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun freshInstallShowsLevelOne() {
        val app = launch()
        assertEquals("Level 1", app.text(R.id.top_level))
        assertEquals("0", app.text(R.id.pts))
        assertEquals("STAR WARS".length, app.buttons(R.id.word_bar, R.id.word_bar2).size)
        assertEquals(18, app.keys().size)
    }
}

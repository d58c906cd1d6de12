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

    @Test
    fun fillVowelsPlacesEachVowelFromItsOwnKey() {
        val app = launch(Cache(1, 30).toJSON())
        click(app.window.decorView, R.id.help_btn)
        click(dialog().window!!.decorView, R.id.fill_vowels)
        assertEquals("__A_ / _A__", app.slots())
        assertEquals(16, app.visibleKeys().size)
        assertEquals(0, saved().points)
    }
}

/*
 * Checks that Cache.toJSON output read back by getJSON keeps level, points and actions, and that
 * JSON with only level and points gives an empty actions array.
 */
package com.tordator.guessthemovie

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test

class CacheTest {
    @Test
    fun jsonRoundTripKeepsProgressAndReadsOldSavesWithoutActions() {
        val back = Cache().apply { getJSON(Cache(4, 35, JSONArray().put("SKIP_LEVEL")).toJSON()) }
        assertEquals(listOf(4, 35), listOf(back.level, back.points))
        assertEquals("[\"SKIP_LEVEL\"]", back.actions.toString())
        val old = Cache().apply { getJSON("{\"level\":2,\"points\":5}") }
        assertEquals(listOf(2, 5, 0), listOf(old.level, old.points, old.actions.length()))
    }
}

/*
 * Drives the game under Robolectric with the helpers in Play.kt: tests launch MainActivity,
 * sometimes over a saved Cache JSON, tap views, and check both the screen and the Cache committed
 * to preferences. The billing, ad and installation stubs stand in for the store and the network,
 * and their static switches are reset after each test.
 */
package com.tordator.guessthemovie

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.google.firebase.installations.FirebaseInstallations
import java.time.Duration
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Resets both stub switches after every test; testPayments is a static field of the
     * BillingClient stub, so a paid setting would otherwise reach later tests.
     */
    @After
    fun storeUnpaidAndOnline() {
        BillingClient.setTestPayments(false)
        FirebaseInstallations.setTestOffline(false)
    }

    private fun enabled(id: Int) = dialog().findViewById<Button>(id).isEnabled

    @Test
    fun freshInstallShowsLevelOneWithTheBanner() {
        val app = launch()
        assertEquals("Level 1", app.text(R.id.top_level))
        assertEquals("0", app.text(R.id.pts))
        // There are nine buttons, one for each character of STAR WARS including the space, though
        // slots() later shows only eight visible ones, four per row.
        assertEquals("STAR WARS".length, app.buttons(R.id.word_bar, R.id.word_bar2).size)
        assertEquals(18, app.keys().size)
        // The AdView stub posts its text on loadAd, so the idle in launch must already have run
        // for this read to see Ad.
        assertEquals("Ad", app.text(R.id.adView))
        FirebaseInstallations.setTestOffline(true)
        assertEquals("Level 1", launch().text(R.id.top_level))
    }

    @Test
    fun keysFillSlotsAndOnlyTheRightTitleEndsTheLevel() {
        val app = launch()
        app.tap('S')
        assertEquals("S___ / ____", app.slots())
        // Tapping S hides its key (18 to 17); clicking that filled slot empties it and shows the
        // key again.
        assertEquals(17, app.visibleKeys().size)
        click(app.buttons(R.id.word_bar)[0])
        assertEquals("____ / ____", app.slots())
        assertEquals(18, app.visibleKeys().size)
        // RATS WARS puts the right letters in the wrong order and no dialog opens, so only the
        // exact title ends the level.
        app.type("RATS WARS")
        assertNull(ShadowDialog.getLatestDialog())
        app.buttons(R.id.word_bar, R.id.word_bar2).forEach { click(it) }
        app.type("STAR WARS")
        assertEquals("STAR WARS", dialog().findViewById<TextView>(R.id.word).text)
        pressInDialog(R.id.close_popup)
        assertEquals("Level 2", app.text(R.id.top_level))
        assertEquals("10", app.text(R.id.pts))
        app.type("JAWS")
        // The win dialog's amzn_btn starts an ACTION_VIEW intent for the solved title's page; two
        // solved levels are then committed as level 3 and 20 points.
        pressInDialog(R.id.amzn_btn)
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://en.wikipedia.org/wiki/Jaws_(film)", browser.dataString)
        assertEquals(3, saved().level)
        assertEquals(20, saved().points)
        assertEquals("Level 3", launch().text(R.id.top_level))
    }

    @Test
    fun helpCostsPointsAndIsDisabledBelowItsCost() {
        // At 49 points skip is disabled and fill vowels enabled; 50 points afford skip, which
        // leaves 0, and at 0 fill vowels is disabled too.
        var app = launch(Cache(1, 49).toJSON())
        app.press(R.id.help_btn)
        assertEquals("49", dialog().findViewById<TextView>(R.id.help_pts).text)
        assertFalse(enabled(R.id.skip_btn))
        assertTrue(enabled(R.id.fill_vowels))
        app = launch(Cache(1, 50).toJSON())
        app.press(R.id.help_btn)
        pressInDialog(R.id.skip_btn)
        assertEquals("Level 2", app.text(R.id.top_level))
        assertEquals(0, saved().points)
        app.press(R.id.help_btn)
        assertFalse(enabled(R.id.fill_vowels))
        pressInDialog(R.id.get_awards_btn)
        assertTrue(dialog().isShowing)
        assertEquals(3, dialog().findViewById<RecyclerView>(R.id.products).childCount)
    }

    @Test
    fun fillVowelsPlacesEachVowelFromItsOwnKey() {
        val app = launch(Cache(1, 30).toJSON())
        app.press(R.id.help_btn)
        pressInDialog(R.id.fill_vowels)
        // The 30 points all go on fill vowels: STAR WARS has two A's, each placed from its own
        // key, so the 18 keys drop to 16.
        assertEquals("__A_ / _A__", app.slots())
        assertEquals(16, app.visibleKeys().size)
        assertEquals(0, saved().points)
    }

    @Test
    fun buyMenuSellsAwardsOnlyWhenPaidAndRewardsVideos() {
        val app = launch()
        app.press(R.id.pts_btn)
        val products = dialog().findViewById<RecyclerView>(R.id.products)
        val items = (0 until products.childCount).map { products.getChildAt(it) }
        // The stub titles read like 100 awards (app label); the app shows the part before the
        // parenthesis and keeps the trailing space.
        assertEquals(listOf("100 awards ", "250 awards ", "1000 awards "), items.map { it.findViewById<TextView>(R.id.title).text })
        assertEquals(listOf("$0.99", "$1.99", "$4.99"), items.map { it.findViewById<Button>(R.id.buy_btn).text })
        click(items[0].findViewById(R.id.buy_btn))
        assertEquals("Error: Unable to process payment", ShadowToast.getTextOfLatestToast())
        assertEquals("0", app.text(R.id.pts))
        BillingClient.setTestPayments(true)
        click(items[0].findViewById(R.id.buy_btn))
        assertEquals("100", app.text(R.id.pts))
        assertEquals(100, saved().points)
        assertFalse(dialog().isShowing)
        app.press(R.id.pts_btn)
        pressInDialog(R.id.rewarded_ad)
        // A rewarded video, which the stub plays through at once, adds 5 points and logs
        // REWARDED_AD.
        assertEquals(105, saved().points)
        assertEquals("[\"REWARDED_AD\"]", saved().actions.toString())
    }

    @Test
    fun menuRatesAndResetsTheGame() {
        // The saved SKIP_LEVEL action stays first: rating, then resetting, append REVIEW and
        // RESET_GAME after it, and the reset needs the confirm.
        val app = launch(Cache(3, 20, JSONArray().put("SKIP_LEVEL")).toJSON())
        assertEquals("Level 3", app.text(R.id.top_level))
        app.press(R.id.menu)
        pressInDialog(R.id.rate_us)
        app.press(R.id.menu)
        pressInDialog(R.id.reset_game)
        confirm()
        assertEquals("Level 1", app.text(R.id.top_level))
        assertEquals("0", app.text(R.id.pts))
        assertEquals("[\"SKIP_LEVEL\",\"REVIEW\",\"RESET_GAME\"]", saved().actions.toString())
        assertEquals(1, saved().level)
    }

    @Test
    fun removeAdsIsPaidAndKeptAtTheNextStart() {
        BillingClient.setTestPayments(true)
        var app = launch()
        app.press(R.id.menu)
        pressInDialog(R.id.remove_ads)
        assertEquals("", app.text(R.id.adView))
        app.press(R.id.menu)
        assertEquals(View.GONE, dialog().findViewById<Button>(R.id.remove_ads).visibility)
        // After a relaunch the keyboard is pinned to the parent's bottom and no banner loads,
        // because the purchase is still owned.
        app = launch()
        val keyboard = app.findViewById<LinearLayout>(R.id.keyboardLayout).layoutParams as RelativeLayout.LayoutParams
        assertEquals(RelativeLayout.TRUE, keyboard.rules[RelativeLayout.ALIGN_PARENT_BOTTOM])
        assertEquals("", app.text(R.id.adView))
    }

    @Test
    fun amazonInstallRunsWithoutBillingOrRemoveAds() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.setInstallerPackageName(app.packageName, "com.amazon.venezia")
        val game = launch()
        assertEquals("Level 1", game.text(R.id.top_level))
        game.press(R.id.menu)
        assertEquals(View.GONE, dialog().findViewById<Button>(R.id.remove_ads).visibility)
        // Cache(7, 0) is past the sixth and last level, so help_btn followed by the confirm
        // restarts the game at level 1.
        val finished = launch(Cache(7, 0).toJSON())
        finished.press(R.id.help_btn)
        confirm()
        assertEquals("Level 1", finished.text(R.id.top_level))
    }

    @Test
    fun finishingTheLastLevelShowsTheEnd() {
        val app = launch(Cache(6, 0).toJSON())
        app.type("ROCKY")
        pressInDialog(R.id.close_popup)
        val img = app.findViewById<ImageView>(R.id.img)
        // The end image arrives asynchronously: until it is loaded, each of up to 200 rounds
        // sleeps 10 ms and then advances the main looper 50 ms to deliver it.
        repeat(200) {
            if ((img.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) != 0xFFF0C800.toInt()) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
        }
        assertEquals(0xFFF0C800.toInt(), (img.drawable as BitmapDrawable).bitmap.getPixel(0, 0))
        // Here the first child of word_bar is a TextView, which buttons() would fail to cast to
        // Button.
        assertEquals("Congratulations ! This is the end !", (app.findViewById<LinearLayout>(R.id.word_bar).getChildAt(0) as TextView).text)
        assertEquals("RESTART GAME", app.text(R.id.help_btn))
        pressInDialog(R.id.restart_game)
        confirm()
        assertEquals("Level 1", app.text(R.id.top_level))
    }
}

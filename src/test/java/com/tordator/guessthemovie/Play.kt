/*
 * Test helpers that start MainActivity as the host would, read the screen and the committed Cache,
 * and act on views and dialogs. Every action helper ends with idle(), so work posted to the main
 * looper runs before the next assertion.
 */
package com.tordator.guessthemovie

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** What the host does to start the app: Picasso's provider, the activity, the posted callbacks. */
fun launch(savedCache: String? = null): MainActivity {
    // commit writes synchronously, so the saved cache is in place before the activity reads it.
    if (savedCache != null) prefs().edit().putString("cache", savedCache).commit()
    // Picasso takes its context from this provider, so the provider must be set up before the
    // activity is built.
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return activity
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The activity preferences that MainActivity.getPreferences opens. */
fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)

fun saved() = Cache().apply { getJSON(prefs().getString("cache", "")!!) }

fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * Casts every child to Button, so a row that holds any other view throws ClassCastException.
 */
fun MainActivity.buttons(vararg ids: Int): List<Button> = ids.flatMap { id ->
    findViewById<LinearLayout>(id).let { row -> (0 until row.childCount).map { row.getChildAt(it) as Button } }
}

/** The title slots as the player sees them, '_' for an empty one, rows apart. */
fun MainActivity.slots() = listOf(R.id.word_bar, R.id.word_bar2).joinToString(" / ") { row ->
    buttons(row).filter { it.visibility == View.VISIBLE }.joinToString("") { "${it.text.firstOrNull()?.takeIf { c -> c.isLetterOrDigit() } ?: '_'}" }
}

fun MainActivity.keys() = buttons(R.id.keyboard_bar, R.id.keyboard_bar2)

fun MainActivity.visibleKeys() = keys().filter { it.visibility == View.VISIBLE }.map { it.text[0] }

fun MainActivity.tap(c: Char) {
    // Picks the first visible key with that letter, so duplicate letters are used left to right;
    // if there is none, first throws NoSuchElementException.
    keys().first { it.visibility == View.VISIBLE && it.text[0] == c }.performClick()
    idle()
}

/**
 * Spaces have no key, so STAR WARS taps eight keys.
 */
fun MainActivity.type(title: String) = title.filter { it != ' ' }.forEach { tap(it) }

fun dialog(): Dialog = ShadowDialog.getLatestDialog()

fun click(view: View) {
    view.performClick()
    idle()
}

fun MainActivity.press(id: Int) = click(findViewById(id))

fun pressInDialog(id: Int) = click(dialog().findViewById(id))

fun confirm() = click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))

fun screen(activity: MainActivity) = with(activity) {
    "${text(R.id.top_level)}, ${text(R.id.pts)} points\nSlots: ${slots()}\nKeys: ${visibleKeys().joinToString(" ")}"
}

/*
 * Drives the real MainActivity through a scripted session and prints its state, for a person to
 * read rather than for assertions. start builds the launch intent from system properties and takes
 * the activity through setup. For each step it dispatches on the first word, lets the main looper
 * run the work that step posted, and then calls show. show reads the list adapter, the tutorial
 * view, the latest dialog, the latest toast, the clipboard and the next started activity. toast
 * and clip carry over between calls, so each is printed only when its text changes. Steps run in
 * the order given, and each acts on the dialog that earlier steps left.
 */
package com.f0x.crdm

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The app's start for a person (see README), not a test: launches MainActivity under Robolectric
 * as the launcher does, or with -Dshare=TEXT as another app's share does, then takes the steps of
 * -Dsteps (separated by |) and prints what the screen shows after the start and after each step.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Text of the last toast printed; a later toast with equal text counts as the same one and is
     * not printed again.
     */
    private var toast: CharSequence? = null
    /**
     * Same rule as toast, applied to the clipboard's first item.
     */
    private var clip: CharSequence? = null

    /**
     * Used both for a share launch and for a later share step, so both reach the activity as the
     * same kind of intent.
     */
    private fun share(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    @Test
    fun start() {
        // No app here takes clashroyale:// links unless -Dgame=installed says one does.
        shadowOf(app).checkActivities(System.getProperty("game") != "installed")
        // -Dshare=TEXT launches the activity as a share of TEXT; without it the activity starts as
        // it would from the launcher.
        val launch = System.getProperty("share")?.let { share(it) }
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // setup takes the activity through create, start and resume, so its list and any dialog
        // opened at start exist before the first show.
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val activity = controller.get()
        show(activity, "start")
        // An empty or unset -Dsteps gives no steps; for example "menu clear_all | press ok" gives
        // the two steps "menu clear_all" and "press ok".
        for (step in System.getProperty("steps", "").split('|').map { it.trim() }.filter { it.isNotEmpty() }) {
            // The appended "" lets a one-word step work: "back" gives verb "back" and rest "",
            // while "row 2 use" gives verb "row" and rest "2 use".
            val (verb, rest) = (step.split(' ', limit = 2) + "").let { it[0] to it[1] }
            // Read before the step runs, so type, press and back act on the dialog that earlier
            // steps left; when there is no AlertDialog this is null, and their !! throws.
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            // share delivers a new intent to the running activity, and menu takes an id resource
            // name, so "menu export_decks" clicks R.id.export_decks.
            when (verb) {
                "share" -> controller.newIntent(share(rest))
                "menu" -> shadowOf(activity).clickMenuItem(activity.resources.getIdentifier(rest, "id", activity.packageName))
                "row" -> {
                    // Rows are counted from 1, as show prints them: "row 2 delete" clicks the
                    // delete button at adapter position 1, and a step with no button word throws
                    // here.
                    val (position, button) = rest.split(' ')
                    val list = activity.findViewById<ListView>(R.id.deck_list)
                    // Only these three button words are known; any other word makes getValue
                    // throw.
                    val id = mapOf("use" to R.id.button_use_deck, "rename" to R.id.button_rename_deck, "delete" to R.id.button_delete_deck)
                    // With no view to reuse, getView builds and binds a fresh row, and the click
                    // runs that row's listener.
                    list.adapter.getView(position.toInt() - 1, null, list).findViewById<Button>(id.getValue(button)).performClick()
                }
                "type" -> (dialog!!.findViewById<ViewGroup>(R.id.custom)!!.getChildAt(0) as EditText).setText(rest)
                "press" -> listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE).map { dialog!!.getButton(it) }
                    .first { it.text.toString().equals(rest, ignoreCase = true) }.performClick()
                "back" -> dialog!!.cancel()
                else -> throw IllegalArgumentException("unknown step: $step")
            }
            // Runs the work the step posted to the main looper, such as dialogs and list
            // refreshes, before the screen is printed.
            shadowOf(Looper.getMainLooper()).idle()
            show(activity, step)
        }
    }

    private fun show(activity: MainActivity, step: String) {
        println("== $step")
        println("title: ${activity.title}")
        val list = activity.findViewById<ListView>(R.id.deck_list)
        // Rows are numbered from 1 here, matching the numbers the row step takes.
        for (position in 0 until list.adapter.count) {
            val deck = list.adapter.getItem(position) as Deck
            val row = list.adapter.getView(position, null, list)
            println("row ${position + 1}: ${row.findViewById<TextView>(R.id.deck_title).text} | average elixir " +
                "${row.findViewById<TextView>(R.id.elixir_avg).text} | cards ${deck.cardsString}")
        }
        println("tutorial: " + if (activity.findViewById<View>(R.id.tutorial).visibility == View.VISIBLE) "shown" else "hidden")
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
        // A dismissed dialog stays the latest one, so only a dialog that is still showing is
        // printed.
        if (dialog != null && dialog.isShowing) {
            // A dialog with no title or message view prints null in that place.
            println("dialog: ${dialog.findViewById<TextView>(R.id.alertTitle)?.text} | ${dialog.findViewById<TextView>(android.R.id.message)?.text}")
        }
        ShadowToast.getTextOfLatestToast()?.takeIf { it != toast }?.let { toast = it; println("toast: $it") }
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.primaryClip?.getItemAt(0)?.text?.takeIf { it != clip }?.let { clip = it; println("clipboard: $it") }
        // Taking the next started activity removes it from Robolectric's record, so each start is
        // printed only once.
        shadowOf(app).nextStartedActivity?.let { println("started: ${it.action} ${it.data}") }
    }
}

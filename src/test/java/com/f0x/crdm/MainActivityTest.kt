/*
 * Checks MainActivity end to end under Robolectric, through the app's own database helper. Each
 * test starts with the DatabaseHelper singleton cleared and may insert rows into Decks with plain
 * SQL before launch. It then launches the activity from the launcher or from a share and works it
 * through menu items, row buttons and dialog buttons. The click helpers idle the main looper
 * afterwards, so later reads see the refreshed list and any new dialog. Most tests end by
 * comparing stored(), the table in id order, with listed(), the adapter's content, so the screen
 * and the table must agree.
 */
package com.f0x.crdm

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * These are getters, not stored values: after a relaunch or a new dialog, they read the
     * current activity, list and dialog.
     */
    private val activity get() = controller.get()
    private val list get() = activity.findViewById<ListView>(R.id.deck_list)
    /**
     * This is Robolectric's latest dialog, which may already be dismissed; the cast fails the test
     * when no AlertDialog has been made.
     */
    private val dialog get() = ShadowDialog.getLatestDialog() as AlertDialog

    // knight, archers, goblins, giant, minions, balloon, witch, ice-golem: 28 elixir
    private val cycle = "26000000;26000001;26000002;26000003;26000005;26000006;26000007;26000038"
    /**
     * Shares 26000003, 26000006 and 26000007 with cycle, so the two decks overlap but differ as
     * sets.
     */
    private val beatdown = "26000009;26000004;26000006;26000007;26000003;26000008;26000014;26000017"

    @Before
    fun newProcess() {
        // The helper is a process-wide singleton; each test is a new process with its own files.
        DatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Rows go straight into Decks, bypassing the activity, so a launch made after this call is
     * what shows them.
     */
    private fun store(vararg decks: Pair<String, String>) = decks.forEach { (name, cards) ->
        app.database.writableDatabase.execSQL("INSERT INTO Decks (cards, name) VALUES (?, ?)", arrayOf(cards, name))
    }

    /**
     * Rows come in id order, which is insertion order, and use closes the cursor.
     */
    private fun stored() = app.database.readableDatabase.rawQuery("SELECT name, cards FROM Decks ORDER BY id", null).use {
        // The null returned once moveToNext fails ends the sequence.
        generateSequence { if (it.moveToNext()) it.getString(0) to it.getString(1) else null }.toList()
    }

    /**
     * Builds the same (name, cards) shape as stored(), so the two lists can be compared with
     * assertEquals.
     */
    private fun listed() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as Deck).run { name to cardsString } }

    private fun share(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    /**
     * Each call builds and resumes a new activity, which reads whatever the table holds at that
     * moment.
     */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * Runs the tasks posted to the main looper; menu, pressRow and answer call it, so dialogs and
     * list updates finish before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun menu(id: Int) = shadowOf(activity).clickMenuItem(id).also { idle() }

    /**
     * Returns a fresh row view bound to the adapter's data, not the view on screen.
     */
    private fun row(position: Int) = list.adapter.getView(position, null, list)

    private fun pressRow(position: Int, button: Int) = row(position).findViewById<Button>(button).performClick().also { idle() }

    /**
     * text fills the dialog's EditText, the first child of its custom view; null only presses the
     * button, for dialogs that just ask for confirmation.
     */
    private fun answer(text: String?, button: Int = AlertDialog.BUTTON_POSITIVE) {
        if (text != null) (dialog.findViewById<ViewGroup>(R.id.custom)!!.getChildAt(0) as EditText).setText(text)
        dialog.getButton(button).performClick()
        idle()
    }

    /**
     * Gives "Title: message", for example "New deck: Give the deck a name".
     */
    private fun dialogText() = dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString() + ": " +
        dialog.findViewById<TextView>(android.R.id.message)!!.text

    private val tutorialShown get() = activity.findViewById<View>(R.id.tutorial).visibility == View.VISIBLE

    @Test
    fun opensTheStoredDecksWithTheirCardsAndAverageElixir() {
        // With an empty table, the tutorial is shown.
        launch()
        assertNotNull(activity.supportActionBar)
        assertNotNull(activity.findViewById(R.id.adView))
        assertEquals(true, tutorialShown)

        store("Cycle" to cycle)
        // This second launch reads the row that was stored after the first launch.
        launch()
        val view = row(0)
        assertEquals("Cycle", view.findViewById<TextView>(R.id.deck_title).text)
        // The eight cycle cards cost 28 elixir in total, and 28 / 8 = 3.5.
        assertEquals("3.5", view.findViewById<TextView>(R.id.elixir_avg).text)
        assertEquals(R.drawable.knight, shadowOf(view.findViewById<ImageView>(R.id.slot_1).drawable).createdFromResId)
        assertEquals(R.drawable.ice_golem, shadowOf(view.findViewById<ImageView>(R.id.slot_8).drawable).createdFromResId)
        assertFalse(tutorialShown)
        val use = view.findViewById<Button>(R.id.button_use_deck)
        // Only a touch-down is sent, and that alone starts an animation on the button.
        use.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertNotNull(use.animation)
    }

    @Test
    fun addsASharedDeckUnderTheGivenName() {
        // The ids are picked out from inside the surrounding text.
        launch(share("Try my deck: https://example.com/deck?deck=$cycle"))
        assertEquals("New deck: Give the deck a name", dialogText())
        answer("Cycle")
        assertEquals(listOf("Cycle" to cycle), stored())
        assertEquals(stored(), listed())
    }

    @Test
    fun deckLinkPatternTakesOnlyTheIdsAndRejectsTextWithoutThem() {
        // Parameters after & are not taken as part of the deck.
        launch(share("https://example.com/deck?deck=$cycle&l=Royals&tt=159000000"))
        answer("Cycle")
        assertEquals(listOf("Cycle" to cycle), stored())

        // newIntent hands the share to the activity that is already running.
        controller.newIntent(share("https://example.com/deck?cards=none"))
        assertEquals("Error: The shared text holds no deck link.", dialogText())
        assertEquals(1, stored().size)

        // An empty id, and fewer than eight ids, make no deck.
        for (ids in listOf(cycle.replace("26000001", ""), "26000009;26000004")) {
            // Removing 26000001 leaves ";;", an empty id, and the second entry holds only two ids.
            controller.newIntent(share("deck=$ids"))
            assertEquals("Error: The shared text holds no deck link.", dialogText())
        }
        assertEquals(1, stored().size)
    }

    @Test
    fun aStoredDeckInAnyOrderIsNotStoredTwice() {
        store("Cycle" to cycle)
        // The same eight ids in reverse order still match the stored Cycle deck.
        launch(share("deck=" + cycle.split(';').reversed().joinToString(";")))
        assertEquals("Error: This deck is already stored as Cycle.", dialogText())
        assertEquals(listOf("Cycle" to cycle), stored())
    }

    @Test
    fun anEmptyNameBecomesTheNextDeckNumber() {
        store("Cycle" to cycle)
        launch()
        // With one deck stored, an empty name gives Deck #2; the rename below, made with two
        // stored, gives Deck #3, so in both cases the number is the deck count plus one.
        controller.newIntent(share("deck=$beatdown"))
        answer("")
        assertEquals(listOf("Cycle" to cycle, "Deck #2" to beatdown), stored())

        pressRow(0, R.id.button_rename_deck)
        answer("")
        assertEquals(listOf("Deck #3" to cycle, "Deck #2" to beatdown), stored())
        assertEquals(stored(), listed())
    }

    @Test
    fun exportsEveryDeckToTheClipboard() {
        store("Cycle" to cycle, "Beatdown" to beatdown)
        launch()
        menu(R.id.export_decks)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard holds JSON with a decks array of objects that have name and cards, in the
        // table's order.
        val decks = JSONObject(clipboard.primaryClip!!.getItemAt(0).text.toString()).getJSONArray("decks")
        assertEquals(stored(), (0 until decks.length()).map { decks.getJSONObject(it).run { getString("name") to getString("cards") } })
        assertEquals("Backup copied to the clipboard", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun importReplacesEveryDeckAndRejectsOtherText() {
        store("Cycle" to cycle)
        launch()
        menu(R.id.import_decks)
        // The imported deck replaces Cycle rather than being added next to it.
        answer("""{"decks":[{"cards":"$beatdown","name":"Beatdown"}]}""")
        assertEquals(listOf("Beatdown" to beatdown), stored())
        assertEquals(stored(), listed())

        // Text that is no backup, or a later entry that is no deck, leaves every deck as it was.
        for (backup in listOf("nope", """{"decks":[{"cards":"$cycle","name":"Cycle"},{"cards":"26000000;99","name":"B"}]}""")) {
            menu(R.id.import_decks)
            answer(backup)
            assertEquals("This is not a valid backup", ShadowToast.getTextOfLatestToast())
            assertEquals(listOf("Beatdown" to beatdown), stored())
            assertEquals(stored(), listed())
        }
    }

    @Test
    fun deletesAllDecks() {
        store("Cycle" to cycle, "Beatdown" to beatdown)
        launch()
        menu(R.id.clear_all)
        // answer(null) only presses the positive button, to confirm.
        answer(null)
        assertEquals(emptyList<Pair<String, String>>(), stored())
        assertEquals(0, list.adapter.count)
        // The list is now empty, so the tutorial is shown again.
        assertEquals(true, tutorialShown)
    }

    @Test
    fun generatesARandomDeckOfEightDistinctCards() {
        launch()
        // The item is hidden in the toolbar, but clickMenuItem still runs its handler.
        assertFalse(activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.generate_deck).isVisible)
        menu(R.id.generate_deck)
        // single throws unless exactly one deck was stored.
        val (name, cards) = stored().single()
        assertEquals("Random deck", name)
        val ids = cards.split(';').map { it.toInt() }
        // Eight ids that make a set of eight means no id repeats.
        assertEquals(8, ids.toSet().size)
        ids.forEach { assertNotNull(CardRegistry().findCardById(it)) }
        assertEquals(stored(), listed())
    }

    @Test
    fun usesADeckInTheGameOrSaysItIsNotInstalled() {
        store("Cycle" to cycle)
        launch()
        pressRow(0, R.id.button_use_deck)
        // By default, Robolectric records the start without checking whether any app takes the
        // intent.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("clashroyale://copyDeck?deck=$cycle", started.dataString)

        // From here on, an intent that no activity resolves fails to start, and the app answers
        // with a toast.
        shadowOf(app).checkActivities(true)
        pressRow(0, R.id.button_use_deck)
        assertEquals("The game is not installed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun renamesADeck() {
        store("Cycle" to cycle)
        launch()
        pressRow(0, R.id.button_rename_deck)
        answer("Fast cycle")
        assertEquals(listOf("Fast cycle" to cycle), stored())
        assertEquals("Fast cycle", row(0).findViewById<TextView>(R.id.deck_title).text)
    }

    @Test
    fun deletesADeck() {
        store("Cycle" to cycle, "Beatdown" to beatdown)
        launch()
        pressRow(0, R.id.button_delete_deck)
        answer(null)
        assertEquals(listOf("Beatdown" to beatdown), stored())
        assertEquals(stored(), listed())
    }

    @Test
    fun renameAndDeleteTouchOnlyTheRowsWithThatDecksCards() {
        // The first two rows hold the same cards.
        store("Cycle" to cycle, "Cycle again" to cycle, "Beatdown" to beatdown)
        launch()
        pressRow(0, R.id.button_rename_deck)
        answer("Fast cycle")
        // Renaming row 0 also renamed row 1, which has the same cards, while Beatdown, which
        // shares three cards with them, is left untouched.
        assertEquals(listOf("Fast cycle" to cycle, "Fast cycle" to cycle, "Beatdown" to beatdown), stored())

        pressRow(1, R.id.button_delete_deck)
        answer(null)
        // Deleting row 1 removed both Fast cycle rows.
        assertEquals(listOf("Beatdown" to beatdown), stored())
    }
}

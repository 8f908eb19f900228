/*
 * Keeps the user's card decks in the Decks table of the app database and shows them through a
 * DeckListAdapter, adding decks from shared text links, JSON clipboard backups or a random draw.
 * onCreate loads every stored row into the adapter and then handles a plain-text ACTION_SEND
 * intent; onNewIntent handles the same kind of intent later, reusing the adapter already set on
 * the list. Each path that changes decks writes the table and updates the adapter in the same
 * step. A shared link goes through extraction, validation, a duplicate lookup and a naming dialog
 * before it is inserted.
 */
package com.f0x.crdm

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.f0x.crdm.adapters.DeckListAdapter
import com.f0x.crdm.deckactions.DeckItemClickListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.transaction
import org.json.JSONArray
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * The greedy leading .* makes find settle on the last "deck=" within its line, and group 1
     * keeps only the run of digits and semicolons after it, so "x?deck=12;34&lang=en" yields
     * "12;34".
     */
    private val deckLinkPattern = ".*deck=([0-9;]+).*".toRegex()

    private lateinit var adView: AdView

    /**
     * Result of findDeckByCards: exists is true only when a stored deck matched, and name is then
     * that deck's name; the default values stand for no match.
     */
    private class DeckLookup(val exists: Boolean = false, val name: String = "")

    /**
     * Writes {"decks":[{"cards":…,"name":…},…]} for every row, the same shape showImportDialog
     * reads back, and puts it on the clipboard as plain text.
     */
    private fun exportDecksToClipboard() {
        database.use {

            val decks = JSONArray()

            // parseList serves only to visit each row; the values parseRow returns are gathered
            // into a list that is never used.
            select("Decks", "cards, name").parseList(object : MapRowParser<Any> {
                override fun parseRow(columns: Map<String, Any?>): Any {
                    val deck = JSONObject().put("cards", columns.getValue("cards") as String).put("name", columns.getValue("name") as String)
                    decks.put(deck)
                    return true
                }
            })

            val root = JSONObject().put("decks", decks)

            val clipboard = applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            clipboard.primaryClip = ClipData.newPlainText( getString(R.string.backup), root.toString())

            Toast.makeText(applicationContext, getString(R.string.backup_copied), Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        // Attaches the screen size and density to crash reports as custom keys.
        Crashlytics.setString("DISPLAY_RESOLUTION", this.getScreenResolution())
        Crashlytics.setString("DISPLAY_DPI", resources.displayMetrics.densityDpi.toString())

        MobileAds.initialize(this, "")

        adView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder()
            .build()

        adView.loadAd(adRequest)

       
        val deckList = findViewById<ListView>(R.id.deck_list)
        // Clearing the divider and setting its height to zero leaves no gap between deck rows.
        deckList.divider = null
        deckList.dividerHeight = 0

        val tutorial = findViewById<ConstraintLayout>(R.id.tutorial)

        val adapter = DeckListAdapter(this, tutorial)
        deckList.adapter = adapter

        deckList.onItemClickListener = DeckItemClickListener(this)

        
       // Stored decks are added in the order the query returns them, and the adapter is told to
       // refresh after each one.
       database.use {
            select("Decks", "cards, name").parseList(object : MapRowParser<Any> {
                override fun parseRow(columns: Map<String, Any?>): Any {
                    val cards = columns.getValue("cards") as String
                    val name = columns.getValue("name") as String

                    adapter.addDeck(cards, name)
                    adapter.notifyDataSetChanged()
                    return true
                }
            })
        }

        // Get intent, action and MIME type
        val action = intent.action
        val type = intent.type

        // Only a shared plain-text item is treated as a possible deck link; any other launch just
        // shows the list.
        if (Intent.ACTION_SEND == action && type != null && "text/plain" == type) {

            val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
            addDeckFromLink(sharedText, adapter)
        }
    }

    private fun addDeckFromLink(link: String, adapter: DeckListAdapter) {

        // False both when the regex finds no cards and when the adapter rejects them, because a
        // null from the let chain is not equal to true.
        val isLinkValid = extractDeckCards(link)?.let { adapter.isValidDeck(it) } == true

        if (!isLinkValid) {

            AlertDialog.Builder(this)
                .setTitle(getString(R.string.error))
                .setMessage(getString(R.string.invalid_deck_link))
                .setIcon(R.drawable.cryingking)
                .setPositiveButton("") { dialog, which -> }
                .show()

            return
        }

        // The non-null assertion holds because the same link was just extracted successfully
        // above.
        val cards = extractDeckCards(link)!!
        val deck = findDeckByCards(cards)

        // A new deck asks for a name; a deck already stored only shows an error naming the
        // existing deck.
        if (!deck.exists) {

            val txtInput = EditText(this)
            txtInput.hint = getString(R.string.deck_name)

            val dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.new_deck))
                .setMessage(getString(R.string.give_deck_name))
                .setView(txtInput)

                .setPositiveButton(getString(R.string.add)) { dialog, which ->

                    var name = txtInput.text.toString()

                    database.use {
                        // A blank name becomes "Deck #" plus one more than the current row count,
                        // so with three stored decks it is "Deck #4".
                        name = if (name.isEmpty()) "Deck #" + (select("Decks").exec { this.count } + 1).toString() else name

                        insert("Decks", "cards" to cards, "name" to name)
                    }

                    adapter.addDeck(cards, name)
                    adapter.notifyDataSetChanged()
                }

                .setNegativeButton(getString(R.string.cancel)) { dialog, which -> }
                .show()

            // Set after show, when the dialog has a window, so the keyboard opens straight away
            // for the name field.
            dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        } else {

            // The message text carries a __deck_name__ placeholder that is swapped for the
            // matching stored deck's name.
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.error))
                .setMessage(getString(R.string.deck_already_exists).replace("__deck_name__", deck.name))
                .setIcon(R.drawable.cryingking)
                .setPositiveButton("") { dialog, which -> }
                .show()
        }
    }

    private fun extractDeckCards(deck: String): String? {

        return deckLinkPattern.find(deck)?.groups?.get(1)?.value
    }

    /**
     * A stored deck matches when it holds every card of the link, in any order and possibly with
     * extra cards, so "1;2" matches a stored "2;1;3".
     */
    private fun findDeckByCards(cards: String): DeckLookup {

        val cardList = cards.split(';')

        var deck = DeckLookup()

        database.use {
            select("Decks", "cards, name").parseList(object : MapRowParser<Any> {
                override fun parseRow(columns: Map<String, Any?>): Any {
                    val deckCards = (columns.getValue("cards") as String).split(';')
                    val deckName = columns.getValue("name") as String

                    if (deckCards.containsAll(cardList)) {

                        // deck is only ever replaced by a match, so once a match is recorded the
                        // result stays a match.
                        deck = DeckLookup(true, deckName)
                        return false
                    }
                    return true
                }
            })
        }

        return deck
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        // Deck generation is only shown in beta versions
        if ("1.1.4".contains("beta")) {
            menu.findItem(R.id.generate_deck).isVisible = true
        }

        return true
    }

    /**
     * Handles a share delivered to an activity instance that already exists, using the adapter
     * that onCreate set on the list.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val action = intent.action
        val type = intent.type

        val deckList = findViewById<ListView>(R.id.deck_list)

        if (Intent.ACTION_SEND == action && type != null && "text/plain" == type) {

            val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
            val adapter = deckList.adapter as DeckListAdapter
            addDeckFromLink(sharedText, adapter)
        }
    }

    /**
     * The backup replaces all stored decks rather than merging with them.
     */
    private fun showImportDialog() {

        val txtInput = EditText(this)
        txtInput.setLines(3)

        AlertDialog.Builder(this)
            .setTitle(getString(R.string.import_backup))
            .setMessage(getString(R.string.paste_backup))
            .setView(txtInput)

            .setPositiveButton(getString(R.string.add)) { dialog, which ->

                val backup = txtInput.text.toString()

                try {

                    // The text must be a JSON object with a "decks" array; malformed text throws
                    // and ends in the catch below.
                    val decks = JSONObject(backup).getJSONArray("decks")

                    val deckList = findViewById<ListView>(R.id.deck_list)
                    val adapter = deckList.adapter as DeckListAdapter

                    // Every entry is checked before a deck is replaced, so a bad backup leaves the decks as they were.
                    val entries = (0 until decks.length()).map { decks.getJSONObject(it) }
                    // require throws when an entry has no name or the adapter rejects its cards;
                    // getString also throws when "cards" is missing.
                    entries.forEach { require(it.has("name") && adapter.isValidDeck(it.getString("cards"))) }

                    database.use {
                        // Anko's transaction commits only if the block completes, so an exception
                        // inside it rolls back the delete and the inserts together.
                        transaction {

                            delete("Decks")
                            adapter.clearDecks()

                            for (deck in entries) {
                                insert("Decks", "cards" to deck.getString("cards"), "name" to deck.getString("name"))

                                adapter.addDeck(deck.getString("cards"), deck.getString("name"))
                            }

                            adapter.notifyDataSetChanged()
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, from parsing, validation or the database, ends here with a
                    // toast; a failure before the transaction leaves the stored decks untouched.
                    Toast.makeText(applicationContext, getString(R.string.invalid_backup), Toast.LENGTH_LONG).show()
                }
            }

            .setNegativeButton(getString(R.string.cancel)) { dialog, which -> }
            .show()
    }

    /**
     * Gives "widthxheight", e.g. "1080x1920"; on API 17 and later getRealSize reports the full
     * display including system bars, while getSize on older versions leaves decor areas out.
     */
    private fun Activity.getScreenResolution(): String {

        val width: Int
        val height: Int

        val size = Point()

        val display = windowManager.defaultDisplay

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size)
            width = size.x
            height = size.y
        } else {
            display.getSize(size)
            width = size.x
            height = size.y
        }

        return "${width}x$height"
    }

    /**
     * Copies the elements into a new mutable list and shuffles that copy, so the receiver keeps
     * its order.
     */
    private fun <T> Iterable<T>.shuffleList(): List<T> {

        val list = this.toMutableList()

        list.shuffle()

        return list
    }

    /**
     * Every item handled here returns true; anything else goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            R.id.export_decks -> {exportDecksToClipboard(); true}

            R.id.import_decks -> {showImportDialog(); true}

            R.id.clear_all -> {

                // Deleting all decks happens only after the user confirms in this dialog.
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.delete_all_decks))
                    .setMessage(getString(R.string.delete_all_decks_confirm))
                    .setIcon(R.drawable.cryingking)
                    .setPositiveButton(R.string.yes) { _, _ ->

                        applicationContext.database.use {
                            delete("Decks")
                        }

                        val deckList = findViewById<ListView>(R.id.deck_list)
                        val adapter = deckList.adapter as DeckListAdapter

                        // The adapter is emptied after the table, so the list shows no decks once
                        // the confirmation finishes.
                        adapter.clearDecks()
                    }
                    .setNegativeButton(android.R.string.no, null).show()

                true
            }

            R.id.generate_deck -> {

                val registry = CardRegistry()

                // Shuffles every registry id and keeps the first eight, so no registry entry is
                // picked twice; a registry with fewer than eight cards gives all of them.
                val deck = registry.cards.map { it.id }.shuffleList().take(8)

                database.use {
                    // The ids are joined with ';', the same format the link regex captures and the
                    // adapter stores.
                    insert("Decks", "cards" to deck.joinToString(";"), "name" to "Random deck")
                }

                val deckList = findViewById<ListView>(R.id.deck_list)

                (deckList.adapter as DeckListAdapter).addDeck(deck.joinToString(";"), "Random deck")
                (deckList.adapter as DeckListAdapter).notifyDataSetChanged()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}

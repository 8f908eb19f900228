/*
 * Handles taps on rows of a deck list and acts on the tapped view's id: one button opens the deck
 * in the game through a deep link, one deletes it after confirmation, and one renames it through a
 * text dialog. Delete and rename change the database's "Decks" table, matching the row by the
 * deck's card string, and then update the list adapter so the screen matches the stored data. No
 * action fits any other view id.
 */
package com.f0x.crdm.deckactions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import com.f0x.crdm.Deck
import com.f0x.crdm.R
import com.f0x.crdm.adapters.DeckListAdapter
import com.f0x.crdm.database
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update

class DeckItemClickListener(private val context: Context) : AdapterView.OnItemClickListener {
    /**
     * Starts a VIEW intent with a "new_window" extra; if no app handles the link, startActivity
     * throws ActivityNotFoundException, which the caller catches.
     */
    private fun openUrl(url: String, context: Context) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri);
        val bundle = Bundle();
        bundle.putBoolean("new_window", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Assumes the parent is a ListView backed by a DeckListAdapter; any other parent or
        // adapter throws ClassCastException.
        val adapter = (parent as ListView).adapter as DeckListAdapter
        val deck = adapter.getItem(position) as Deck
        when (view.id) {
            R.id.button_use_deck -> {
                try {
                    // The card string goes into the link's query as it stands, without encoding.
                    openUrl("clashroyale://copyDeck?deck=${deck.cardsString}", context)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, context.getString(R.string.not_installed), Toast.LENGTH_LONG).show();
                }
            }
            R.id.button_delete_deck -> {
                AlertDialog.Builder(context).apply {
                    setTitle(this@DeckItemClickListener.context.getString(R.string.delete_deck))
                    setMessage(this@DeckItemClickListener.context.getString(R.string.delete_deck_confirm))
                    setIcon(R.drawable.cryingking)
                    setPositiveButton(R.string.yes, { _, _ ->
                        this@DeckItemClickListener.context.database.use {
                            // Matches on cards rather than name, so every row with the same card
                            // string is deleted.
                            delete("Decks", "(cards = {current_cards})",
                                    "current_cards" to deck.cardsString)
                        }
                        // Runs only on confirmation and after the database delete, so list and
                        // table drop the deck together.
                        adapter.removeDeck(position);
                    })
                    setNegativeButton(android.R.string.no, null)
                    show()
                }
            }
            R.id.button_rename_deck -> {
                val editText = EditText(context)
                editText.setText(deck.name)
                editText.setSelectAllOnFocus(true)
                val dialog = AlertDialog.Builder(context).apply {
                    setTitle(this@DeckItemClickListener.context.getString(R.string.rename_deck))
                    setMessage(this@DeckItemClickListener.context.getString(R.string.new_name))
                    setView(editText)
                    setPositiveButton(this@DeckItemClickListener.context.getString(R.string.change), { _, _ ->
                        val changedName = editText.text.toString();
                        var changed = ""
                        this@DeckItemClickListener.context.database.use {
                            // An empty name becomes a default from the table's row count plus one;
                            // for example, 3 rows give "Deck #4".
                            if (changedName.isEmpty()) {
                                select("Decks")
                                        .exec { changed = "Deck #${count + 1}"}
                            } else {
                                changed = changedName
                            }
                            // Like delete, this renames every row whose cards match.
                            update("Decks", "name" to changed)
                                    .whereArgs("cards = {current_cards}",
                                            "current_cards" to deck.cardsString)
                                    .exec()
                        }
                        // Changes the in-memory deck so the list shows the new name without
                        // reloading from the database.
                        deck.name = changed;
                        adapter.notifyDataSetChanged();
                    })
                    setNegativeButton(this@DeckItemClickListener.context.getString(R.string.cancel), { _, _ -> })
                }.show()
                // Keeps the soft keyboard open so the preselected name can be typed over at once.
                dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
    }
}

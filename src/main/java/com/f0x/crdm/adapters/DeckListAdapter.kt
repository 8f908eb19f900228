/*
 * Backs a ListView of saved decks, each parsed from a semicolon-separated string of card ids that
 * are looked up in CardRegistry and stored with their average elixir cost. getView binds a deck to
 * a recycled row through the ListRowHolder kept in the row's tag, draws its eight card images and
 * sends each of the three row buttons' clicks to the ListView's item click callback with the row
 * position. clearDecks and removeDeck refresh the list, and the overridden notifyDataSetChanged
 * also shows the tutorial layout whenever no decks remain. addDeck does not refresh anything, so
 * the list and the tutorial only update on the next notifyDataSetChanged.
 */
package com.f0x.crdm.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import com.f0x.crdm.CardRegistry
import com.f0x.crdm.Deck
import com.f0x.crdm.R

class DeckListAdapter(context: Context, private var tutorialLayout: ConstraintLayout) : BaseAdapter() {

    private val decks = ArrayList<Deck>()

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val cardRepository = CardRegistry()

    private val bounceAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.bounce)

    // A deck always holds eight cards
    private fun getElixirAverage(elixir: List<Int>): Float {
        var total = 0

        elixir.forEach { total += it }

        // Costs of 3, 4, 2, 5, 3, 4, 4 and 3 sum to 28, giving 3.5.
        return total / 8.0F
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attachTouchAnimation(button: Button) {
        // Returning true consumes every event, so the button's default click handling never runs.
        // ACTION_UP therefore calls performClick itself, which fires the listener set in getView.
        // Other actions, such as cancel, do nothing.
        button.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> v.startAnimation(bounceAnimation)
                    MotionEvent.ACTION_UP -> {
                        v.performClick()
                    }
                }
                return true
            }
        })
    }

    private fun updateVisibility() {
        // INVISIBLE hides the tutorial but keeps its space in the layout.
        tutorialLayout.visibility = if (decks.size > 0) View.INVISIBLE else View.VISIBLE
    }

    fun clearDecks() {
        decks.clear()

        notifyDataSetChanged()
    }

    fun removeDeck(position: Int) {
        decks.removeAt(position)

        notifyDataSetChanged()
    }

    // A deck is eight ids of known cards: the shared link and the backup are checked with this
    // before a deck is stored, as addDeck and the rows rely on it.
    fun isValidDeck(deckCards: String): Boolean {
        val cardIds = deckCards.split(';')

        // A trailing semicolon adds an empty ninth part, and "1;2;3;4;5;6;7" gives seven parts, so
        // both fail the count.
        return cardIds.size == 8 && cardIds.all { it.toIntOrNull()?.let { id -> cardRepository.findCardById(id) } != null }
    }

    fun addDeck(deckCards: String, deckName: String) {
        val cardIds = deckCards.split(';')

        // toInt and !! throw on a non-numeric or unknown id, so only strings that passed
        // isValidDeck can be added safely.
        val newDeck = cardIds.map { cardRepository.findCardById(it.toInt())!! }
        val newDeckElixir = newDeck.map { it.elixirCost }

        decks.add(
            Deck(deckName, newDeck, deckCards, getElixirAverage(newDeckElixir))
        )
    }

    override fun getCount(): Int {
        return decks.size
    }

    override fun getItem(position: Int): Any {
        return decks[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so they shift after removeDeck.
        return position.toLong()
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View?

        val holder: ListRowHolder

        // THIS IF STATEMENT CREATES THE VIEW AND THE HOLDER WITH THE COMPONENTS
        if (convertView == null) {

            view = inflater.inflate(R.layout.deck_list_item, parent, false)

            holder = ListRowHolder(view)

            view.tag = holder

        } else {

            view = convertView

            // The tag was set when the row was inflated, so every recycled row carries its holder.
            holder = convertView.tag as ListRowHolder

        }

        // THIS FILLS THE TEXT AND DRAWABLES
        val currentDeck: Deck = decks[position]

        // Rounds to one decimal in the default locale, so 3.875 shows as "3.9".
        holder.elixirAverageText.text = "%.1f".format(currentDeck.averageElixir)
        holder.deckTitleText.text = currentDeck.name

        // Rebinding replaces the listeners on recycled buttons rather than stacking them.
        attachTouchAnimation(holder.useButton)
        attachTouchAnimation(holder.renameButton)
        attachTouchAnimation(holder.deleteButton)

        // Indexes 0 to 7 rely on every deck holding exactly eight cards.
        holder.slot1.setImageResource(currentDeck.cards[0].imageRes)
        holder.slot2.setImageResource(currentDeck.cards[1].imageRes)
        holder.slot3.setImageResource(currentDeck.cards[2].imageRes)
        holder.slot4.setImageResource(currentDeck.cards[3].imageRes)
        holder.slot5.setImageResource(currentDeck.cards[4].imageRes)
        holder.slot6.setImageResource(currentDeck.cards[5].imageRes)
        holder.slot7.setImageResource(currentDeck.cards[6].imageRes)
        holder.slot8.setImageResource(currentDeck.cards[7].imageRes)

        // THIS CONFIGURES THE BUTTONS TO TRIGGER THE ITEM CLICK CALLBACK OF LISTVIEW
        holder.useButton.setOnClickListener {
            (parent as ListView).performItemClick(
                it, position, 0
            )
        }
        // Each bind captures the current position, so a recycled row reports the deck it now
        // shows, with 0 passed as the id.
        holder.renameButton.setOnClickListener {
            (parent as ListView).performItemClick(
                it, position, 0
            )
        }
        holder.deleteButton.setOnClickListener {
            (parent as ListView).performItemClick(
                it, position, 0
            )
        }

        return view

    }

    /**
     * Every data change therefore also updates the tutorial's visibility.
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()

        updateVisibility()
    }
}

/*
 * Caches the views of one deck_list_item row: thirteen lookups made once when the row is inflated,
 * so getView can rebind recycled rows without searching the tree again.
 */
package com.f0x.crdm.adapters

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.f0x.crdm.R

class ListRowHolder(view: View?) {
    val slot1: ImageView
    val slot2: ImageView
    val slot3: ImageView
    val slot4: ImageView
    val slot5: ImageView
    val slot6: ImageView
    val slot7: ImageView
    val slot8: ImageView

    val useButton: Button
    val renameButton: Button
    val deleteButton: Button

    val elixirAverageText: TextView
    val deckTitleText: TextView

    init {
        // When view is null, or an id is not found in the row, the cast of null throws.
        // Construction therefore succeeds only if all thirteen ids exist in the layout.
        slot1 = view?.findViewById(R.id.slot_1) as ImageView
        slot2 = view?.findViewById(R.id.slot_2) as ImageView
        slot3 = view?.findViewById(R.id.slot_3) as ImageView
        slot4 = view?.findViewById(R.id.slot_4) as ImageView
        slot5 = view?.findViewById(R.id.slot_5) as ImageView
        slot6 = view?.findViewById(R.id.slot_6) as ImageView
        slot7 = view?.findViewById(R.id.slot_7) as ImageView
        slot8 = view?.findViewById(R.id.slot_8) as ImageView

        // getView attaches the bounce and click forwarding to these three buttons on every bind.
        useButton = view?.findViewById(R.id.button_use_deck) as Button
        renameButton = view?.findViewById(R.id.button_rename_deck) as Button
        deleteButton = view?.findViewById(R.id.button_delete_deck) as Button

        // Holds the one-decimal average elixir cost and the deck's name.
        elixirAverageText = view?.findViewById(R.id.elixir_avg) as TextView
        deckTitleText = view?.findViewById(R.id.deck_title) as TextView
    }
}

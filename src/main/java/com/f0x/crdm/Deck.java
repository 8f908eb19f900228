/*
 * Holds one saved deck: a renamable name, its card list, a text form of those cards and an average
 * elixir value, all supplied by the caller.
 */
package com.f0x.crdm;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class Deck {
    private String name;
    private final List<Card> cards;
    private final String cardsString;
    private final float averageElixir;

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final List<Card> getCards() {
        return this.cards;
    }

    public final String getCardsString() {
        return this.cardsString;
    }

    public final float getAverageElixir() {
        return this.averageElixir;
    }

    /**
     * The three object arguments must be non-null. The string and the average are stored as given
     * and nothing here derives them from cards, so callers must keep the three consistent.
     */
    public Deck(String name, List<Card> cards, String deck_cards_string, float aveElixir) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(cards, "cards");
        Intrinsics.checkParameterIsNotNull(deck_cards_string, "deck_cards_string");
        this.name = name;
        this.cards = cards;
        this.cardsString = deck_cards_string;
        this.averageElixir = aveElixir;
    }
}

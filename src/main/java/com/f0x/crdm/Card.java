/*
 * Value object for one card: a text key, elixir cost, numeric id and drawable resource id, all set
 * only in the constructor.
 */
package com.f0x.crdm;

import kotlin.jvm.internal.Intrinsics;

public final class Card {
    private int id;
    private String name;
    private int imageRes;
    private int elixirCost;

    public Card(String key, int e_cost, int id, int resource_id) {
        // A null key throws here before any field is assigned.
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.name = key;
        this.elixirCost = e_cost;
        this.id = id;
        this.imageRes = resource_id;
    }

    public final int getImageRes() {
        return this.imageRes;
    }

    public final int getElixirCost() {
        return this.elixirCost;
    }

    public final int getId() {
        return this.id;
    }
}

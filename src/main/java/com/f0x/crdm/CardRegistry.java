/*
 * Fixed in-memory catalogue of the app's cards, built once per registry instance and searched by
 * numeric id. Each entry pairs a text key with its elixir cost, id and drawable. The list is never
 * changed after construction, and lookups scan it from the start. Callers either take the whole
 * list through getCards or resolve a single stored id with findCardById, which can return null.
 */
package com.f0x.crdm;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CardRegistry {
    /**
     * Entries are in alphabetical key order, not id order, so nothing may rely on position to find
     * a card. Costs in this table run from 1 (for example ice-spirit, mirror, skeletons) to 9
     * (three-musketeers). A new entry needs an id not already used, so lookups stay unambiguous,
     * and an existing R.drawable resource, since those names must resolve at compile time.
     */
    private final List<Card> cards = CollectionsKt.listOf(new Card[]{new Card("archers", 3, 26000001, R.drawable.archers),
            new Card("arrows", 3, 28000001, R.drawable.arrows),
            new Card("baby-dragon", 4, 26000015, R.drawable.baby_dragon),
            new Card("balloon", 5, 26000006, R.drawable.balloon),
            new Card("bandit", 3, 26000046, R.drawable.bandit),
            new Card("barbarian-barrel", 3, 28000015, R.drawable.barbarian_barrel),
            new Card("barbarian-hut", 7, 27000005, R.drawable.barbarian_hut),
            new Card("barbarians", 5, 26000008, R.drawable.barbarians),
            new Card("bats", 2, 26000049, R.drawable.bats),
            new Card("battle-ram", 4, 26000036, R.drawable.battle_ram),
            new Card("bomb-tower", 5, 27000004, R.drawable.bomb_tower),
            new Card("bomber", 3, 26000013, R.drawable.bomber),
            new Card("bowler", 5, 26000034, R.drawable.bowler),
            new Card("cannon", 3, 27000000, R.drawable.cannon),
            new Card("cannon-cart", 5, 26000054, R.drawable.cannon_cart),
            new Card("clone", 3, 28000013, R.drawable.clone),
            new Card("dark-prince", 4, 26000027, R.drawable.dark_prince),
            new Card("dart-goblin", 3, 26000040, R.drawable.dart_goblin),
            new Card("electro-wizard", 4, 26000042, R.drawable.electro_wizard),
            new Card("elite-barbarians", 6, 26000043, R.drawable.elite_barbarians),
            new Card("elixir-collector", 6, 27000007, R.drawable.elixir_collector),
            new Card("executioner", 5, 26000045, R.drawable.executioner),
            new Card("fire-spirits", 2, 26000031, R.drawable.fire_spirits),
            new Card("fireball", 4, 28000000, R.drawable.fireball),
            new Card("flying-machine", 4, 26000057, R.drawable.flying_machine),
            new Card("freeze", 4, 28000005, R.drawable.freeze),
            new Card("furnace", 4, 27000010, R.drawable.furnace),
            new Card("giant", 5, 26000003, R.drawable.giant),
            new Card("giant-skeleton", 6, 26000020, R.drawable.giant_skeleton),
            new Card("goblin-barrel", 3, 28000004, R.drawable.goblin_barrel),
            new Card("goblin-gang", 3, 26000041, R.drawable.goblin_gang),
            new Card("goblin-hut", 5, 27000001, R.drawable.goblin_hut),
            new Card("goblins", 2, 26000002, R.drawable.goblins),
            new Card("golem", 8, 26000009, R.drawable.golem),
            new Card("graveyard", 5, 28000010, R.drawable.graveyard),
            new Card("guards", 3, 26000025, R.drawable.guards),
            new Card("heal", 3, 28000016, R.drawable.heal),
            new Card("hog-rider", 4, 26000021, R.drawable.hog_rider),
            new Card("hunter", 4, 26000044, R.drawable.hunter),
            new Card("ice-golem", 2, 26000038, R.drawable.ice_golem),
            new Card("ice-spirit", 1, 26000030, R.drawable.ice_spirit),
            new Card("ice-wizard", 3, 26000023, R.drawable.ice_wizard),
            new Card("inferno-dragon", 4, 26000037, R.drawable.inferno_dragon),
            new Card("inferno-tower", 5, 27000003, R.drawable.inferno_tower),
            new Card("knight", 3, 26000000, R.drawable.knight),
            new Card("lava-hound", 7, 26000029, R.drawable.lava_hound),
            new Card("lightning", 6, 28000007, R.drawable.lightning),
            new Card("lumberjack", 4, 26000035, R.drawable.lumberjack),
            new Card("magic-archer", 4, 26000062, R.drawable.magic_archer),
            new Card("mega-knight", 7, 26000055, R.drawable.mega_knight),
            new Card("mega-minion", 3, 26000039, R.drawable.mega_minion),
            new Card("miner", 3, 26000032, R.drawable.miner),
            new Card("mini-pekka", 4, 26000018, R.drawable.mini_pekka),
            new Card("minion-horde", 5, 26000022, R.drawable.minion_horde),
            new Card("minions", 3, 26000005, R.drawable.minions),
            new Card("mirror", 1, 28000006, R.drawable.mirror),
            new Card("mortar", 4, 27000002, R.drawable.mortar),
            new Card("musketeer", 4, 26000014, R.drawable.musketeer),
            new Card("night-witch", 4, 26000048, R.drawable.night_witch),
            new Card("pekka", 7, 26000004, R.drawable.pekka),
            new Card("poison", 4, 28000009, R.drawable.poison),
            new Card("prince", 5, 26000016, R.drawable.prince),
            new Card("princess", 3, 26000026, R.drawable.princess),
            new Card("rage", 2, 28000002, R.drawable.rage),
            new Card("rascals", 5, 26000053, R.drawable.rascals),
            new Card("rocket", 6, 28000003, R.drawable.rocket),
            new Card("royal-ghost", 3, 26000050, R.drawable.royal_ghost),
            new Card("royal-giant", 6, 26000024, R.drawable.royal_giant),
            new Card("skeleton-army", 3, 26000012, R.drawable.skeleton_army),
            new Card("skeleton-barrel", 3, 26000056, R.drawable.skeleton_barrel),
            new Card("skeletons", 1, 26000010, R.drawable.skeletons),
            new Card("sparky", 6, 26000033, R.drawable.sparky),
            new Card("spear-goblins", 2, 26000019, R.drawable.spear_goblins),
            new Card("tesla", 4, 27000006, R.drawable.tesla),
            new Card("the-log", 2, 28000011, R.drawable.the_log),
            new Card("three-musketeers", 9, 26000028, R.drawable.three_musketeers),
            new Card("tombstone", 3, 27000009, R.drawable.tombstone),
            new Card("tornado", 3, 28000012, R.drawable.tornado),
            new Card("valkyrie", 4, 26000011, R.drawable.valkyrie),
            new Card("witch", 5, 26000007, R.drawable.witch),
            new Card("wizard", 5, 26000017, R.drawable.wizard),
            new Card("x-bow", 6, 27000008, R.drawable.x_bow),
            new Card("zap", 2, 28000008, R.drawable.zap),
            new Card("zappies", 4, 26000052, R.drawable.zappies)});

    /**
     * Linear search over the whole table, so time grows with the number of entries. The result is
     * the first card in list order whose id equals card_id, or null when none does. For example
     * 26000000 yields the knight entry, while an id absent from the table such as 0 yields null,
     * so callers must check before using the result.
     */
    public final Card findCardById(int card_id) {
        // Every match is gathered, though only the first is returned; with duplicate ids the
        // earlier entry wins.
        List<Card> matches = new ArrayList<>();
        for (Card card : this.cards) {
            if (card.getId() == card_id) {
                matches.add(card);
            }
        }

        Iterator<Card> iterator = matches.iterator();
        // An empty match list gives null rather than an exception.
        return iterator.hasNext() ? iterator.next() : null;
    }

    /**
     * Returns the registry's own list object, not a copy, so every caller shares the same
     * instance.
     */
    public final List<Card> getCards() {
        return this.cards;
    }
}

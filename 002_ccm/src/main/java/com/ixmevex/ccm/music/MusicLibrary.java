/*
 * Builds a fixed catalogue of 21 bard songs, keyed by strings from bard_song_1 to bard_song_21.
 * The static initializer fills it once, when the class is first initialized. Each key maps to a
 * MusicPiece holding a sound path, a minimum skill value, a display title, a length in ticks and
 * two credit strings. The map is a public, mutable HashMap. Its iteration order does not follow
 * the order of the put calls, and any code can add or replace entries after initialization. Skill
 * thresholds rise in steps of 25, from 0 up to 125, as the key numbers rise.
 */
package com.ixmevex.ccm.music;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instances or methods of its own; callers look pieces up by key through the shared
 * MUSIC_LIBRARY map directly.
 */
public class MusicLibrary
{
    /**
     * Keys are unique, so a second put with an existing key replaces the earlier MusicPiece rather
     * than adding one. A HashMap get for a key that was never put returns null, so lookups with an
     * unknown song id need a null check.
     */
    public static final Map<String, MusicPiece> MUSIC_LIBRARY = new HashMap<>();
    static {
        // This entry and the next three use a skill threshold of 0, the lowest tier here. The
        // sound id is in namespace:path form under the same crafty_companions_mod namespace the
        // network channel uses. Its file name repeats the map key's suffix, though nothing in this
        // class checks that the two match.
        MUSIC_LIBRARY.put("bard_song_1", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_1.ogg",
                0,
                "Ut Queant Laxis",
                1400,
                "Author: Jonas Whitlow. Source: Wikimedia Commons.",
                "Author license statement: This work has been released into the public domain by its author, "
        ));
        // The fourth argument is the length in ticks, here 2760. It is typed in by hand for each
        // song, so replacing an .ogg file also means updating this number, or the stored length
        // will no longer match the sound.
        MUSIC_LIBRARY.put("bard_song_2", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_2.ogg",
                0,
                "Cum altre ucele",
                2760,
                "Author: sequencing by User:Quillmarch. Source: Codex Rossi, Wikimedia Commons.",
                "Author license statement: This file is licensed under the Creative Commons Attribution-Share Alike 3.0 Unported license. 2008"
        ));
        MUSIC_LIBRARY.put("bard_song_3", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_3.ogg",
                0,
                "Cantiga de Santa María",
                1600,
                "Author: Rafael Ostrander. Source: Wikimedia Commons.",
                "Author license statement: This video, screenshot or audio excerpt was released under the Creative Commons license option on YouTube before August 2025. (YouTube changed the license version from CC BY 3.0 to 4.0 on August 1; this was not retroactive.)"
        ));
        MUSIC_LIBRARY.put("bard_song_4", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_4.ogg",
                0,
                "Ecco la primavera",
                1300,
                "Author: Francesco Landini, versão midi de Quillmarch, Source: Wikimedia commons",
                "Author license statement: Public domain \tI, the copyright holder of this work, release this work into the public domain. This applies worldwide."
        ));
        // The skill threshold rises to 25 here and stays there through bard_song_8. The
        // attribution is joined from pieces holding a tab and two line breaks, so any screen that
        // shows it must cope with embedded newlines.
        MUSIC_LIBRARY.put("bard_song_5", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_5.ogg",
                25,
                "Quid tu vides",
                2580,
                "Author: Perotinus, electronic version by Quillmarch, Source: Wikimedia commons",
                "Author license statement: Public domain \t\n" +
                        "\n" +
                        "This work is in the public domain in its country of origin and other countries and areas where the copyright term is the author's life plus 70 years or fewer. "
        ));
        MUSIC_LIBRARY.put("bard_song_6", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_6.ogg",
                25,
                "section of Sederunt principes",
                3400,
                "Author: Perotinus, midi version by Quillmarch, Source:Wikimedia commons",
                "Author license statement: Public domain \t\n" +
                        "\n" +
                        "This work is in the public domain in its country of origin and other countries and areas where the copyright term is the author's life plus 70 years or fewer. "
        ));
        MUSIC_LIBRARY.put("bard_song_7", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_7.ogg",
                25,
                "Sumer Is Icumen In",
                1060,
                "Author: Perotinus, midi version by Quillmarch, Source: Wikimedia commons",
                "Author license statement: This work is in the public domain in its country of origin and other countries and areas where the copyright term is the author's life plus 70 years or fewer. "
        ));
        MUSIC_LIBRARY.put("bard_song_8", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_8.ogg",
                25,
                "Velut stelle Et gaudebit",
                4000,
                "Author: Sequencing of this instrumental version by User:Quillmarch, Source:Florence MS, Wikimedia commons",
                "Author license statement: This file is licensed under the Creative Commons Attribution-Share Alike 3.0 Unported license."
        ));
        // bard_song_9 and bard_song_10 form the 50 tier, only two songs, half the size of each of
        // the two tiers before it.
        MUSIC_LIBRARY.put("bard_song_9", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_9.ogg",
                50,
                "The Bard’s Tale",
                3160,
                "Author: BrightLoom, Source:https://www.chosic.com/free-music/all/",
                "Author license statement: This track is free to use without attribution even commercially (monetization). However, linking back is greatly appreciated.")
        );
        // The attribution here is a four-line string built with explicit newline separators
        // between its parts, so it is not a single display line.
        MUSIC_LIBRARY.put("bard_song_10", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_10.ogg",
                50,
                "Ale and Anecdotes",
                2900,
                "Author: Mason Harrow, Source:https://www.chosic.com/free-music/all/",
                "Author license statement: Ale and Anecdotes by Mason Harrow | https://www.masonharrow.example/\n" +
                        "Music promoted on https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons Attribution 3.0 Unported (CC BY 3.0)\n" +
                        "https://creativecommons.org/licenses/by/3.0/")
        );
        // bard_song_11 and bard_song_12 make up the 75 tier.
        MUSIC_LIBRARY.put("bard_song_11", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_11.ogg",
                75,
                "A Robust Crew",
                2720,
                "Author: Mason Harrow, Source:https://www.chosic.com/free-music/all/",
                "Author license statement: A Robust Crew by Mason Harrow | https://www.masonharrow.example/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/")
        );
        MUSIC_LIBRARY.put("bard_song_12", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_12.ogg",
                75,
                "Tempus est iocundum",
                3800,
                "Author: Humanity, Source:Internet Archive",
                "Author license statement:Attribution-ShareAlike 4.0 International")
        );
        // bard_song_13 and bard_song_14 make up the 100 tier. At 6900 this length is the longest
        // so far, nearly five times bard_song_4's 1300.
        MUSIC_LIBRARY.put("bard_song_13", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_13.ogg",
                100,
                "The Song of Roland：Prologue",
                6900,
                "Author: Humanity, Source:Internet Archive",
                "Author license statement: Attribution-ShareAlike 4.0 International")
        );
        MUSIC_LIBRARY.put("bard_song_14", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_14.ogg",
                100,
                "Eh Dame de Montpellier",
                3840,
                "Author: Humanity, Source:Internet Archive",
                "Author license statement:      Attribution-ShareAlike 4.0 International")
        );
        // The 125 threshold starts here and covers bard_song_15 through bard_song_21. At seven
        // songs it is the largest tier and a third of the whole library.
        MUSIC_LIBRARY.put("bard_song_15", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_15.ogg",
                125,
                "Fighting The Avanc",
                2820,
                "Author: Mason Harrow, Source:https://www.chosic.com/free-music/all/",
                "Author license statement:Fighting The Avanc by Mason Harrow | https://www.masonharrow.example/\n" +
                        "Music promoted on https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons Attribution 3.0 Unported (CC BY 3.0)\n" +
                        "https://creativecommons.org/licenses/by/3.0/")
        );
        MUSIC_LIBRARY.put("bard_song_16", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_16.ogg",
                125,
                "King's feast",
                2600,
                "Author: BrightLoom, Source:https://www.chosic.com/free-music/all/",
                "Author license statement: This track is free to use without attribution even commercially (monetization). However, linking back is greatly appreciated.")
        );
        MUSIC_LIBRARY.put("bard_song_17", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_17.ogg",
                125,
                "Ai Vist Lo Lop",
                4480,
                "Author:Humanity , Source:Internet Archive",
                "Author license statement: Attribution-ShareAlike 4.0 International")
        );
        MUSIC_LIBRARY.put("bard_song_18", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_18.ogg",
                125,
                "Le Roy Engloys",
                3660,
                "Author:Humanity , Source:Internet Archive",
                "Author license statement: Attribution-ShareAlike 4.0 International")
        );
        MUSIC_LIBRARY.put("bard_song_19", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_19.ogg",
                125,
                "J'aim Sans Penser Laidure",
                4160,
                "Author:Humanity , Source:Internet Archive",
                "Author license statement: Attribution-ShareAlike 4.0 International")
        );
        MUSIC_LIBRARY.put("bard_song_20", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_20.ogg",
                125,
                "Agincourt Carol",
                5000,
                "Author:Humanity , Source:Internet Archive",
                "Author license statement: Attribution-ShareAlike 4.0 International")
        );
        // At 10120 ticks this is the longest entry, nearly ten times the shortest, bard_song_7 at
        // 1060, and about twice the next longest, bard_song_20 at 5000.
        MUSIC_LIBRARY.put("bard_song_21", new MusicPiece(
                "crafty_companions_mod:sounds/bard_song_21.ogg",
                125,
                "Stella Splendens",
                10120,
                "Author:Humanity , Source:Internet Archive",
                "Author license statement: Attribution-ShareAlike 4.0 International")
        );

    }
}

/*
 * Checks, under Robolectric, the helper rules the menus depend on: the Utils random picks, clamps,
 * eases, rect scaling, seed round trip and line reading, plus the SoundManager gates on one-shot
 * sounds. Each test runs against the process TestSupport.newProcess sets up. The sound test runs
 * MainMenuTask.load before it uses SoundManager. TestSupport.plays counts how often each raw sound
 * resource was played.
 */
package com.raldador.race_ct.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.bridero.speed.data.GameData;
import com.bridero.speed.game.Rect;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.util.Utils;
import com.raldador.race_ct.R;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the menus rest on: Utils' maths and SoundManager's allow list and block. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void setUp() throws Exception {
        // This runs before every test, so each test starts from the state newProcess sets up and
        // not from what an earlier test left, such as soundOn or the restricted flag.
        TestSupport.newProcess();
    }

    @Test
    public void weightedPickAndRandomRangesStayInBounds() {
        // Fifty rounds make a chance miss likely to show. With weights {0,0,1} only index 2
        // carries weight, and randomInt(0, 2) must give 0 or 1, so its upper bound is exclusive.
        for (int i = 0; i < 50; i++) {
            assertEquals(2, Utils.pickWeightedIndex(new float[] {0, 0, 1}));
            assertEquals(0, Utils.pickWeightedIndex(new float[] {1, 0, 0}));
            int n = Utils.randomInt(0, 2);
            assertTrue(n == 0 || n == 1);
        }
        // An empty weight array must give index 0, not throw. randomInt(3, 4) has only 3 in range.
        assertEquals(0, Utils.pickWeightedIndex(new float[0]));
        assertEquals(3, Utils.randomInt(3, 4));
        // Sorting the shuffle and comparing it with 0..5 proves it is a permutation, with every
        // index present once and none lost or repeated.
        int[] order = Utils.shuffledIndices(6);
        Arrays.sort(order);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5}, order);
    }

    @Test
    public void clampsEasesAndRects() {
        // NaN passes through clampFloat unchanged, while 3 is pulled down to the upper bound 1.
        // clampInt(100, v) keeps v within 0..100.
        assertTrue(Float.isNaN(Utils.clampFloat(0, 1, Float.NaN)));
        assertEquals(1.0f, Utils.clampFloat(0, 1, 3), 0);
        assertEquals(0, Utils.clampInt(100, -5));
        assertEquals(100, Utils.clampInt(100, 250));
        // At t=0.5, mode 1 gives 0.875, which matches 1-(1-0.5)^3. Mode 7 gives 0.5 at t=0.25 and
        // 1 at t=1. Mode 9 gives 0.
        assertEquals(0.875f, Utils.easeValue(0.5f, 1, 0), 1e-6);
        assertEquals(0.5f, Utils.easeValue(0.25f, 7, 0), 1e-6);
        assertEquals(1.0f, Utils.easeValue(1.0f, 7, 0), 0);
        assertEquals(0.0f, Utils.easeValue(0.5f, 9, 0), 0);
        // Scaling a 100x50 rect at x=0 by 1.5 gives width 150 and x=-25, so it grows by 50, half
        // on each side, and the height stays 50.
        Rect r = Utils.scaledRect(0, 0, 100, 50, 1.5f, 0);
        assertEquals(-25, r.x);
        assertEquals(150, r.width);
        assertEquals(50, r.height);
        // The two cases differ only in the first argument: 10 counts as inside, while 15, which is
        // 10 + 5, counts as outside.
        assertTrue(Utils.inRect(10, 10, 10, 10, 5, 5));
        assertFalse(Utils.inRect(15, 10, 10, 10, 5, 5));
        // xorSeedB undoes xorSeedA, so a seed survives the round trip.
        assertEquals(123456, Utils.xorSeedB(Utils.xorSeedA(123456)));
        assertEquals("car_2.png", Utils.suffixedName("car.png", 2));
    }

    @Test
    public void readLinesStopsAtTheFirstBlankLine() throws Exception {
        // Both \r\n and \n end a line, and reading stops at the first empty line, so the c after
        // it is never returned.
        String[] lines = Utils.readLines(new ByteArrayInputStream("a\r\nb\n\nc\n".getBytes()));
        assertArrayEquals(new String[] {"a", "b"}, lines);
        // An empty stream gives null, not an empty array, so callers must check for null.
        assertNull(Utils.readLines(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    public void soundsFollowTheSwitchTheAllowListAndTheCurrentSoundBlock() throws Exception {
        MainMenuTask.load(RuntimeEnvironment.getApplication(), null);
        SoundManager sm = SoundManager.getInstance();
        // With soundOn false the sound plays zero times. The switch is turned back on before the
        // next checks.
        GameData.getInstance().soundOn = false;
        sm.playOneShot("button");
        assertEquals(0, TestSupport.plays(R.raw.sfx_button));
        GameData.getInstance().soundOn = true;

        // In restricted mode, logo_1 plays only after allowSound names it. logo_2 was never
        // allowed, so it stays silent after reset while the restriction is still on.
        sm.setRestricted(true);
        sm.playOneShot("logo_1");
        assertEquals(0, TestSupport.plays(R.raw.sfx_logo_part1));
        sm.allowSound("logo_1");
        sm.playOneShot("logo_1");
        assertTrue(TestSupport.plays(R.raw.sfx_logo_part1) > 0);
        sm.reset();
        sm.playOneShot("logo_2");
        assertEquals(0, TestSupport.plays(R.raw.sfx_logo_part2));
        sm.setRestricted(false);

        // With game_win as the current sound, the first play goes through and later plays are
        // blocked. One decrementPlayCount after the blocked play is not enough; only the second
        // lets it play again, taking the count to 2.
        sm.setCurrentSound("game_win");
        sm.playOneShot("game_win");
        assertEquals(1, TestSupport.plays(R.raw.sfx_game_win));
        sm.playOneShot("game_win");
        sm.decrementPlayCount();
        sm.playOneShot("game_win");
        assertEquals(1, TestSupport.plays(R.raw.sfx_game_win));
        sm.decrementPlayCount();
        sm.playOneShot("game_win");
        assertEquals(2, TestSupport.plays(R.raw.sfx_game_win));

        // Passing true makes the sound loop. The shadow records loop -1, which is SoundPool's
        // value for looping forever. The pool is read by reflection from the private soundPool
        // field.
        sm.playSound("button", true);
        assertEquals(-1, shadowOf((SoundPool) TestSupport.field(sm, "soundPool"))
                .getResourcePlaybacks(R.raw.sfx_button).get(0).loop);
    }
}

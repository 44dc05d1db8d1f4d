/*
 * Drives the combat checks Reach, Aura and AimAssist with hit, movement and look lines, and checks
 * their violation levels and the printed effects. A hit is judged when the hitter's next movement
 * arrives, so most scenarios follow a hit with a pos or poslook line for the hitter.
 */
package com.elvario.check.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvario.PluginHost;

import org.junit.Test;

public class CombatTest extends PluginHost {

    @Test
    public void reachMeasuresFromTheHitterToTheVictimsHistory() {
        // C's only position is 6 blocks from A, while B's history ends at 6 blocks but has 2 just
        // before it.
        run("join A 0 64 0", "join B 2 64 0", "join C 0 64 6", "pos A 0 64 0 true", "pos B 2 64 0 true", "pos B 6 64 0 true",
                "pos C 0 64 6 true");
        Reach reach = check("A", Reach.class);
        // B stood 2 blocks away one update ago.
        run("hit A B", "pos A 0 64 0 true");
        assertEquals(0, reach.vl, 0);
        // The hit on C is the first to flag, raising vl from 0 to 1.
        run("hit A C", "pos A 0 64 0 true");
        assertEquals(1, reach.vl, 0);
        // In creative mode the same far hit on C leaves vl at 1.
        run("gamemode A CREATIVE", "hit A C", "pos A 0 64 0 true");
        assertEquals(1, reach.vl, 0);
    }

    @Test
    public void hitsOnPlayersWithoutDataAreLeftUnjudged() {
        // N is an NPC, and B leaves before A's next movement.
        run("join A 0 64 0", "join B 6 64 0", "npc N 3 64 0", "pos A 0 64 0 true", "hit A N", "pos A 0 64 0 true", "hit A B", "quit B",
                "pos A 0 64 0 true");
        assertFalse(printed("can't read"));
    }

    @Test
    public void auraFlagsQuickHitsAndDropsThem() {
        // Four quick hits after one poslook stay below the count that cancels a hit.
        run("join A 0 64 0", "join B 3 64 0", "poslook A 0 64 0 0 30 true", "hit A B", "hit A B", "hit A B", "hit A B");
        assertFalse(printed("[cancelled]"));
        // Five hits within 5 ms of a movement; a busy machine may need another try. A's pitch is
        // off B, so each movement after a hit clears the count.
        for (int i = 0; i < 3 && !printed("[cancelled]"); i++)
            run("poslook A 0 64 0 0 30 true", "hit A B", "hit A B", "hit A B", "hit A B", "hit A B");
        // A dropped hit appears as a cancelled USE_ENTITY packet from A.
        assertTrue(printed("[cancelled] Client.USE_ENTITY from A"));
    }

    @Test
    public void auraJudgesTheHittersAim() {
        // A looks level at B; B looks 30 degrees down while A stands level with it.
        run("join A 0 64 0", "join B 3 64 0", "poslook A 0 64 0 0 0 true", "poslook B 3 64 0 0 30 true", "hit B A",
                "poslook B 3 64 0 0 30 true");
        // (B) needs the hit within 5 ms of the movement before it; a busy machine may need another try.
        for (int i = 0; i < 3 && check("A", Aura.class).vl == 0; i++)
            run("poslook A 0 64 0 0 0 true", "hit A B", "poslook A 0 64 0 0 0 true");
        // Going by Vec3d.aim, A's pitch of 0 matches the level line from (0, 64, 0) to B at (3,
        // 64, 0), while B's 30 is off A, and the test expects the matching aim to be the one that
        // flags.
        assertTrue(check("A", Aura.class).vl > 0);
        assertEquals(0, check("B", Aura.class).vl, 0);
    }

    @Test
    public void auraPunishesSteadySprintingWhileHitting() {
        run("join A 0 64 0", "join B 3 64 0", "block 0 63 0 STONE", "sprint A true", "pos A 0 64 0 true", "pos A 0.3 64 0 true",
                "pos A 0.6 64 0 true", "hit A B", "pos A 0.9 64 0 true", "tick 1");
        // The steps run 0, 0.3, 0.6 and 0.9, and A is sent back to 0.3, two updates before the
        // last.
        assertTrue(printed("[A teleport] 0.3 64.0 0.0"));
        assertTrue(printed("[A effect] BLINDNESS for 10 ticks") && printed("[A effect] SLOW for 10 ticks, amplifier 99"));
        assertFalse(player("A").isSprinting());
    }

    @Test
    public void aimAssistFlagsAYawJumpAfterAHitButNotAfterATeleport() throws InterruptedException {
        run("join A 0 64 0", "join B 3 64 0", "sleep 1050", "hit A B", "look A 1400 0 true");
        AimAssist aim = check("A", AimAssist.class);
        // A yaw jump from 0 to 1400 right after the hit raises vl to 1.
        assertEquals(1, aim.vl, 0);
        run("teleport A 0 64 0", "look A 0 0 true");
        // After the teleport, the jump back to yaw 0 adds nothing and vl only decays by 0.025, to
        // 0.975.
        assertEquals(0.975, aim.vl, 0);
    }
}

/*
 * Covers Timer, which keeps a balance of movement packets, and Scaffold, which judges block
 * placements, by reading their vl and balance fields and the alert log.
 */
package com.elvario.check.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvario.PluginHost;

import org.junit.Test;

public class OtherTest extends PluginHost {

    @Test
    public void timerFlagsABurstButNotTicksAndTeleportsLowerTheBalance() {
        // Three flying packets with no gap flag A, while B's five packets, 50 ms apart, leave its
        // vl at 0.
        run("join A 0 64 0", "join B 3 64 0", "flying A true", "flying A true", "flying A true");
        assertTrue(check("A", Timer.class).vl > 0);
        for (int i = 0; i < 5; i++)
            run("sleep 50", "flying B true");
        Timer timer = check("B", Timer.class);
        assertEquals(0, timer.vl, 0);
        timer.balance = 0;
        run("teleport B 3 64 0");
        // From a balance of zero, one teleport takes 55 off.
        assertEquals(-55, timer.balance);
    }

    @Test
    public void scaffoldFlagsPlacingBelowAndTheSeventeenthSameLevelPlacement() {
        run("op A", "join A 0 66 0", "sleep 250", "place A 0 64 0 0 65 0");
        assertTrue(printed("A failed Scaffold (A)"));
        for (int i = 0; i < 15; i++)
            run("place A 1 65 0 0 65 0");
        // An alert goes out 200 ms after the last one, and (C) is judged before the other
        // same-level rules.
        run("sleep 250", "place A 1 65 0 0 65 0");
        assertFalse(printed("Scaffold (C)"));
        // The seventeenth same-level placement is the first to alert (C).
        run("sleep 250", "place A 1 65 0 0 65 0");
        assertTrue(printed("A failed Scaffold (C)"));
    }
}

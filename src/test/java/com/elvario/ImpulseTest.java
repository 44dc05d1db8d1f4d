/*
 * Plays whole scenarios through the plugin, each on a fresh server, and checks the effects in
 * Impulse.checkManager's UUID-keyed dataMap and checkMap and in the printed log. The tests follow
 * a player's data and checks from join to quit, show how Reach alerts reach permission holders and
 * how a check at its max leads to a kick on the next tick, and show which velocity packets are
 * handed to checks.
 */
package com.elvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvario.check.Check;
import com.elvario.check.CheckType;
import com.elvario.check.combat.AimAssist;
import com.elvario.check.combat.Reach;
import com.elvario.check.other.Timer;
import com.elvario.event.events.VelocityEvent;

import java.util.stream.Collectors;

import org.junit.Test;

public class ImpulseTest extends PluginHost {

    @Test
    public void joinGivesDataAndFiveChecksThatPacketsReachAndQuitRemovesThem() {
        // A pos line to x = 1 should appear as lastX = 1 in A's data, showing that the movement
        // packet reached it.
        run("join A 0 64 0", "pos A 1 64 2 true");
        assertEquals(1, data("A").lastX, 0);
        // This asserts the exact list order, so changing the order in which checks are registered
        // breaks the test.
        assertEquals("AimAssist Aura Reach Timer Scaffold", Impulse.checkManager.checkMap.get(player("A").getUniqueId()).stream()
                .map(check -> check.getClass().getSimpleName()).collect(Collectors.joining(" ")));
        run("quit A");
        assertTrue(Impulse.checkManager.checkMap.isEmpty() && Impulse.checkManager.dataMap.isEmpty());
    }

    @Test
    public void alertsReachNotifyHoldersAndMaxKicksOnTheNextTick() {
        // Only C is op and so holds the alert permission; B stands 6 blocks in front of A, far
        // enough for these hits to flag Reach.
        run("op C", "join A 0 64 0", "join B 0 64 6", "join C 20 64 20", "pos A 0 64 0 true", "pos B 0 64 6 true", "sleep 250",
                "hit A B", "pos A 0 64 0 true", "hit A B", "pos A 0 64 0 true", "sleep 250");
        // A check alerts at most once in 200 ms.
        assertTrue(printed("5.4/4.5 (x1)") && !printed("5.4/4.5 (x2)"));
        Reach reach = check("A", Reach.class);
        // With vl one short of max, the next flagged hit brings it to max.
        reach.vl = reach.max - 1;
        run("hit A B", "pos A 0 64 0 true");
        assertTrue(printed("[C] [Impulse] A failed Reach (A), 5.4/4.5 (x10)"));
        // Neither A nor B is op, so neither sees the alert, and no kick happens until a tick runs.
        assertFalse(printed("[A] [Impulse]") || printed("[B] [Impulse]") || printed("kicked"));

        // B's kick is due in the same tick as A's.
        check("B", Timer.class).kick = true;
        run("tick 1");
        assertTrue(printed("[A kicked] [Impulse] Unfair Advantage") && printed("[B kicked] [Impulse] Unfair Advantage"));
        assertTrue(printed("[C] [Impulse] A was kicked for Unfair Advantage") && printed("[console] [Impulse] B was kicked for Unfair Advantage"));
        // Handling both kicks in the same tick must print no error line.
        assertFalse(printed("[error]"));
        // Kicking A made A quit, which removes A's data.
        assertNull(Impulse.checkManager.dataMap.get(player("A").getUniqueId()));

        AimAssist aim = check("C", AimAssist.class);
        aim.vl = 1;
        run("flying C true");
        // One idle flying packet from C lowers AimAssist's vl by 0.025, from 1 to 0.975.
        assertEquals(0.975, aim.vl, 0);
    }

    @Test
    public void velocityIsHandedOnOnlyForThePlayersOwnEntity() {
        run("join A 0 64 0", "join B 3 64 0");
        // A one-element array lets the anonymous check count calls, because inner classes can
        // capture only effectively final locals.
        int[] velocities = {0};
        // Added to A's own check list, so it gets A's events like the built-in checks.
        Impulse.checkManager.checkMap.get(player("A").getUniqueId()).add(new Check(1, true, false, 0, CheckType.OTHER, player("A")) {
            @Override
            public void onVelocity(VelocityEvent event) {
                velocities[0]++;
            }
        });
        // The packet about B's entity sent to A is not handed on; the one about A's own entity is,
        // so the count ends at 1.
        run("velocity A B 0 0.5 0", "velocity A A 0 0.5 0");
        assertEquals(1, velocities[0]);
    }
}

/*
 * Looks for unnatural rotation patterns in movement packets. Each flying event updates the yaw and
 * pitch deltas. Packets that carry no rotation reuse the previous angles, so their delta is zero.
 * Pitch changes feed a sensitivity estimate (A, B) except within one second of a teleport. The
 * cube-root, ulp, yaw-only and acceleration tests (C to I) run only within three seconds of a hit,
 * which onHit timestamps.
 */
package com.elvario.check.combat;

import com.google.common.collect.Lists;
import com.elvario.check.Check;
import com.elvario.check.CheckType;
import com.elvario.event.events.FlyingEvent;
import com.elvario.event.events.HitEvent;
import com.elvario.event.events.TeleportEvent;
import com.elvario.util.FlyingType;

import java.util.Deque;

import org.bukkit.entity.Player;

public class AimAssist extends Check {

    public AimAssist(int max, double reduce, CheckType type, Player player) {
        super(max, true, false, reduce, type, player);
    }

    float yaw = 0f;
    float lastYaw = 0f;
    float deltaYaw = 0f;
    float lastDeltaYaw = 0f;

    float pitch = 0f;
    float lastPitch = 0f;
    float deltaPitch = 0f;
    float lastDeltaPitch = 0f;

    float lastNonZeroDeltaPitch = 0f;
    int sameCbrtYawCount = 0;
    int sameCbrtPitchCount = 0;

    double lastCbrtYaw = 0;
    double lastCbrtPitch = 0;

    int lastFlooredCbrtYaw = 0;
    int invalidRots = 0;

    long lastFlying = System.currentTimeMillis();

    Deque<String> ulpAnalysis = Lists.newLinkedList();

    long lastHit = System.currentTimeMillis();

    int ticksSinceReCalc = 0;

    double lastLastSens = 0;
    double lastSens = 0;
    double sens = 0;
    int invalidSensCount = 0;
    int sensChangeCount = 0;

    int yawOnlyCount = 0;

    long lastTeleport = System.currentTimeMillis();

    @Override
    public void onFlying(FlyingEvent event) {
        // Every packet decays the violation level, so only fails that keep coming add up.
        pass();

        yaw = event.getYaw();
        pitch = event.getPitch();

        // FLYING and POSITION packets have no rotation, so the deltas computed below become zero.
        if (event.getType() == FlyingType.FLYING || event.getType() == FlyingType.POSITION) {
            yaw = lastYaw;
            pitch = lastPitch;
        }
        lastDeltaYaw = deltaYaw;
        lastDeltaPitch = deltaPitch;
        deltaYaw = yaw - lastYaw;
        deltaPitch = pitch - lastPitch;
        lastYaw = yaw;
        lastPitch = pitch;

        // Deltas are still tracked during the second after a teleport, but nothing is checked.
        if (System.currentTimeMillis() - lastTeleport < 1000)
            return;


        //sensitivity estimate from the gcd of consecutive pitch changes
        if (deltaPitch != 0) {
            ticksSinceReCalc++;
            // While lastNonZeroDeltaPitch is zero, getGcd returns the current pitch change itself.
            float gcd = (float) getGcd(Math.abs(deltaPitch), Math.abs(lastNonZeroDeltaPitch));
            // Worked example: a gcd of 0.15 gives cbrt(0.125) = 0.5, then 1.666 * 0.5 - 0.3333 =
            // 0.4997, and floor(99.94) = 99.
            double sensitivityModifier = Math.cbrt(0.8333 * gcd);
            double sensitivityStepTwo = 1.666 * sensitivityModifier - 0.3333;
            double sensitivity = Math.floor(sensitivityStepTwo * 200);
            // sens keeps the lowest estimate seen in the current window. Because it starts at 0,
            // only a negative estimate lowers it before the first window closes.
            if (sensitivity < sens) {
                sens = sensitivity;
            }

            // On every 11th pitch change the window closes: sens shifts into lastSens, lastSens
            // into lastLastSens, and sens restarts from the current estimate.
            if (ticksSinceReCalc > 10) {
                ticksSinceReCalc = 0;
                lastLastSens = lastSens;
                lastSens = sens;
                sens = sensitivity;
            }

            // Both counts rise on each pitch change while their condition holds and fall otherwise.
            // Once past 50 they stay at 50 and fail on every further change.
            if (lastSens != lastLastSens) {
                sensChangeCount++;
                if (sensChangeCount > 50) {
                    sensChangeCount = 50;
                    fail("AimAssist (A)");
                }
            } else {
                if (sensChangeCount > 0)
                    sensChangeCount--;
            }

            if (lastSens < -1 || lastSens > 200) {
                invalidSensCount++;
                if (invalidSensCount > 50) {
                    invalidSensCount = 50;
                    fail("AimAssist (B)");
                }
            } else {
                if (invalidSensCount > 0)
                    invalidSensCount--;
            }

            lastNonZeroDeltaPitch = deltaPitch;
        }

        if (System.currentTimeMillis() - lastHit > 3000)
            return;

        //Analysis
        if (Math.round(Math.cbrt(deltaYaw)) == lastCbrtYaw && lastCbrtYaw != 0) {
            sameCbrtYawCount++;
            // This count has no cap, so after 50 repeats every further repeat fails until the
            // rounded root changes.
            if (sameCbrtYawCount > 50)
                fail("AimAssist (C)");
        } else {
            sameCbrtYawCount = 0;
        }
        lastCbrtYaw = Math.round(Math.cbrt(deltaYaw));

        // Pitch uses the absolute root so upward and downward moves match; yaw keeps its sign.
        long cbrtPitch = Math.abs(Math.round(Math.cbrt(deltaPitch)));

        if (cbrtPitch == lastCbrtPitch && lastCbrtPitch != 0) {
            sameCbrtPitchCount++;
            if (sameCbrtPitchCount > 20)
                fail("AimAssist (D)");
        } else {
            sameCbrtPitchCount = 0;
        }


        lastCbrtPitch = cbrtPitch;

        lastFlying = System.currentTimeMillis();

        // A zero delta has ulp Float.MIN_VALUE, which is below 1e-40, so it is not sampled.
        float ulpYaw = Math.ulp(deltaYaw);

        if (ulpYaw > 1e-40)
            ulpAnalysis.add("ulp: " + ulpYaw);


        // Once 41 samples are held, E fails if they span less than 5e-07 and F fails if fewer than
        // four distinct values appear. The samples are then cleared.
        if (ulpAnalysis.size() > 40) {
            float max = 0;
            float min = 10;
            for (String ulpString : ulpAnalysis) {
                float ulp = Float.parseFloat(ulpString.replace("ulp: ", ""));
                if (ulp < min) {
                    min = ulp;
                }
                if (ulp > max) {
                    max = ulp;
                }
            }
            float range = max - min;
            if (range < 5e-07) {
                fail("AimAssist (E)");
            }
            if (ulpAnalysis.stream().distinct().count() < 4) {
                fail("AimAssist (F)");
            }
            ulpAnalysis.clear();
        }


        // After more than 6 packets in a row where yaw rises by over 5 with no pitch change, each
        // further such packet fails G.
        if (deltaYaw > 5 && deltaPitch == 0) {
            yawOnlyCount++;
            if (yawOnlyCount > 6) {
                fail("AimAssist (G)");
            }
        } else {
            yawOnlyCount = 0;
        }

        if (event.getType() == FlyingType.LOOK || event.getType() == FlyingType.POS_LOOK) {


            // lastFlooredCbrtYaw holds this value from the previous rotation packet. A jump of more
            // than 10, e.g. from 0 to 11 after a yaw change of 1400, fails (H).
            int cbrtYaw = (int) Math.abs(Math.floor(Math.cbrt(deltaYaw)));
            int accel = Math.abs(lastFlooredCbrtYaw - cbrtYaw);
            if (accel > 10) {
                fail("AimAssist (H)");
            }

            // For example, a yaw increase of 27 or more right after a rotation whose floored root
            // was 0 adds two pending suspicious rotations.
            if (cbrtYaw > 2 && lastFlooredCbrtYaw == 0) {
                invalidRots += 2;
            }

            // While rotations are pending, a drop straight back to a root of 0 adds 2 to buffer
            // (capped at 8) and fails once buffer passes 5. Any other move spends one pending
            // rotation and lowers buffer by 1.
            if (lastFlooredCbrtYaw > 0 && invalidRots > 0) {
                if (cbrtYaw == 0) {
                    buffer += 2;
                    if (buffer > 5) {
                        if (buffer > 8) {
                            buffer = 8;
                        }
                        fail("AimAssist (I)");
                    }
                } else {
                    invalidRots--;
                    buffer = Math.max(buffer - 1, 0);
                }
            }

            lastFlooredCbrtYaw = cbrtYaw;
        }

    }

    @Override
    public void onTeleport(TeleportEvent event) {
        lastTeleport = System.currentTimeMillis();
    }

    @Override
    public void onHit(HitEvent event) {
        lastHit = System.currentTimeMillis();
    }

    /**
     * Euclid's remainder method adapted for floats. It stops once the smaller value is under 0.001
     * and returns the larger one, so a zero second argument returns the first.
     */
    public double getGcd(double a, double b) {
        if (a < b) {
            return getGcd(b, a);
        }
        if (Math.abs(b) < 0.001) {
            return a;
        } else {
            return getGcd(b, a - Math.floor(a / b) * b);
        }
    }
}

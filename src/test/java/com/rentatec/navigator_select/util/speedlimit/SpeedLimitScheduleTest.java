/*
 * Checks SpeedLimitSchedule.isActiveAt against a schedule with two time windows, 7:00 to 9:00 and
 * 13:00 to 15:30, and a speed range of 0 to 130. starts and ends are paired by index. The schedule
 * is active only when the time is strictly inside a window and the speed lies within the range,
 * limits included.
 */
package com.rentatec.navigator_select.util.speedlimit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentatec.nk.iface.NK_SpeedLimitDependency;
import com.rentatec.nk.iface.NK_Time;

import org.junit.Test;

public class SpeedLimitScheduleTest {

    private static SpeedLimitSchedule schoolZone() {
        SpeedLimitSchedule.SpeedLimitScheduleBuilder builder = new SpeedLimitSchedule.SpeedLimitScheduleBuilder();
        builder.setName("school");
        builder.setDependency(NK_SpeedLimitDependency.values()[0]);
        builder.setLowerLimit(0);
        builder.setUpperLimit(130);
        builder.setStarts(new NK_Time[] { new NK_Time(7, 0, 0, 0), new NK_Time(13, 0, 0, 0) });
        builder.setEnds(new NK_Time[] { new NK_Time(9, 0, 0, 0), new NK_Time(15, 30, 0, 0) });
        return new SpeedLimitSchedule(builder);
    }

    @Test
    public void activeInsideAnyWindowAndSpeedRange() {
        SpeedLimitSchedule schedule = schoolZone();
        assertTrue(schedule.isActiveAt(50, new NK_Time(8, 15, 0, 0)));
        // 130 equals the upper limit and the time is just before 15:30, so both still count as
        // inside.
        assertTrue(schedule.isActiveAt(130, new NK_Time(15, 29, 59, 999)));
        // 11:00 lies between the two windows.
        assertFalse(schedule.isActiveAt(50, new NK_Time(11, 0, 0, 0)));
    }

    @Test
    public void speedLimitsAreInclusiveAndWindowEdgesExclusive() {
        SpeedLimitSchedule schedule = schoolZone();
        assertFalse(schedule.isActiveAt(131, new NK_Time(8, 0, 0, 0)));
        assertFalse(schedule.isActiveAt(-1, new NK_Time(8, 0, 0, 0)));
        // Exactly 7:00 and 9:00 are window edges and count as outside.
        assertFalse(schedule.isActiveAt(50, new NK_Time(7, 0, 0, 0)));
        assertFalse(schedule.isActiveAt(50, new NK_Time(9, 0, 0, 0)));
    }
}

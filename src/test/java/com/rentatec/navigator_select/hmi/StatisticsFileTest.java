/*
 * Switches the cockpit to its statistics mode, feeds one GPS fix, presses reset and reads the
 * first file that appears in the statistics folder. The mode is a static field on StatisticsState
 * that the switch button advances, so the test clicks until it reads STATISTICS.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.util.statistics.StatisticsState;
import com.rentatec.navigator_select.util.statistics.StatisticsState.ScreenMode;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The cockpit's statistics record the positions; its reset saves them to a "|"-separated file. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFileTest {

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    @Test
    public void savedFileHasEachValueUnderItsHeader() throws Exception {
        ShowMapActivity cockpit = CockpitTest.cockpit();
        // The loop ends only once the mode reads STATISTICS; there is no click limit.
        while (StatisticsState.mode != ScreenMode.STATISTICS) {
            cockpit.findViewById(R.id.switch_right).performClick();
        }
        // 50 km/h at 34 m, where the stand-in knows no place
        GpsPositionTest.fix(52.4, 13.1, 50 / 3.6f);
        await(() -> !StatisticsState.samples.isEmpty());
        File folder = new File(NaviApp.getRootDir(), "statistics");
        // Makes sure the root directory exists before the reset writes below it.
        folder.getParentFile().mkdirs();
        cockpit.findViewById(R.id.pwt_reset_statistics).performClick();
        List<String> lines = new ArrayList<String>();
        // Polls up to 500 rounds of 10 ms, about five seconds, until the first file has a header
        // and a data line. While the folder is missing or empty, listFiles gives null or nothing,
        // and lines keeps its last value.
        for (int i = 0; i < 500 && lines.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            File[] files = folder.listFiles();
            lines = files == null || files.length == 0 ? lines : Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
        }
        assertEquals("Date|Time|Latitude|Longitude|Speed|Altitude", lines.get(0));
        String[] values = lines.get(1).split("\\|");
        // Columns 4 and 5 are Speed and Altitude, in the header's order.
        assertEquals("50 km/h", values[4]);
        assertEquals("34 m", values[5]);
    }
}

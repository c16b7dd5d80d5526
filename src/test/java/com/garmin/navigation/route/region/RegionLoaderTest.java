/*
 * Writes JSON region files to a temporary folder and checks RegionLoader's lookup of a coordinate
 * to a region id by continent key, country code and polygon. square builds a four-corner polygon
 * listing the countries AT and CH, and load writes the text to a fresh file, requires loadFile to
 * succeed and hands back the loader. A file holding only the EU key is rejected, while the one
 * with eight keys loads.
 */
package com.garmin.navigation.route.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;

public class RegionLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Corners run (from,from), (from,to), (to,to), (to,from), with lat and long equal at the first
     * and third; square("Alps", 0, 10) spans 0 to 10 on both axes.
     */
    private static String square(String name, int from, int to) {
        return "{\"name\":\"" + name + "\",\"countries\":[\"AT\",\"CH\"],\"coordinates\":["
                + "{\"lat\":" + from + ",\"long\":" + from + "},{\"lat\":" + from + ",\"long\":" + to + "},"
                + "{\"lat\":" + to + ",\"long\":" + to + "},{\"lat\":" + to + ",\"long\":" + from + "}]}";
    }

    private RegionLoader load(String json) throws Exception {
        File file = folder.newFile();
        FileWriter writer = new FileWriter(file);
        writer.write(json);
        writer.close();
        RegionLoader loader = new RegionLoader();
        assertTrue(loader.loadFile(file.getPath()));
        return loader;
    }

    @Test
    public void findsTheRegionPolygonHoldingACoordinate() throws Exception {
        RegionLoader loader = load("{\"EU\":[" + square("Alps", 0, 10) + "," + square("East", 20, 30)
                + "],\"MAM\":[],\"SAM\":[],\"ASA\":[],\"GCC\":[],\"SAF\":[],\"PAC\":[],\"NA\":[]}");
        // A positive id is a match; -1 is returned for a point outside every polygon, for a
        // country not listed, and for a continent key whose list is empty.
        int alps = loader.findRegionId(new Coordinate(5, 5), "EU", "AT");
        assertTrue(alps > 0);
        assertEquals(alps, loader.findRegionId(new Coordinate(5, 5), "EU", "CH"));
        // (25.5, 21) lies inside the 20 to 30 square, the second polygon in the EU list, whose id
        // is one above the first, so ids follow file order.
        assertEquals(alps + 1, loader.findRegionId(new Coordinate(25.5, 21), "EU", "AT"));
        assertEquals(-1, loader.findRegionId(new Coordinate(15, 5), "EU", "AT"));
        assertEquals(-1, loader.findRegionId(new Coordinate(5, 5), "EU", "DE"));
        assertEquals(-1, loader.findRegionId(new Coordinate(5, 5), "NA", "AT"));
        // edges: the western one counts as inside, the eastern one as outside
        assertEquals(alps, loader.findRegionId(new Coordinate(5, 0), "EU", "AT"));
        assertEquals(-1, loader.findRegionId(new Coordinate(5, 10), "EU", "AT"));
    }

    @Test
    public void rejectsAFileMissingARegionKeyOrMissingAltogether() throws Exception {
        assertFalse(new RegionLoader().parseJson(new StringBuilder("{\"EU\":[]}")));
        // A file that does not exist makes loadFile return false instead of throwing.
        assertFalse(new RegionLoader().loadFile(new File(folder.getRoot(), "none.json").getPath()));
    }
}

/*
 * Exercises the navigation kernel through NK_Factory.createLocalInstance and the NK_ interfaces:
 * registration, address search, targets, settings, target serialization, discarded objects and
 * route calculation. kernel() switches registration to accepted before creating a kernel. The
 * After method switches it back, because the switch is static and kernelIdIsRefusedByDefault needs
 * it off in whatever order the tests run. Searches and route calculations are asynchronous: each
 * test waits first on the returned job and then on a latch counted down by the listener's finish
 * callback.
 */
package com.rentatec.nk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rentatec.nk.iface.NK_Factory;
import com.rentatec.nk.iface.NK_ICharacterSet;
import com.rentatec.nk.iface.NK_IInputStream;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IOutputStream;
import com.rentatec.nk.iface.NK_IRoute;
import com.rentatec.nk.iface.NK_IRouteCalculator;
import com.rentatec.nk.iface.NK_IRoutingListener;
import com.rentatec.nk.iface.NK_IRoutingProgress;
import com.rentatec.nk.iface.NK_IRoutingResult;
import com.rentatec.nk.iface.NK_ISearchListener;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResult;
import com.rentatec.nk.iface.NK_ISearchResultItem;
import com.rentatec.nk.iface.NK_ISettings;
import com.rentatec.nk.iface.NK_ITarget;
import com.rentatec.nk.iface.NK_ITargetList;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_RoutingResultCode;
import com.rentatec.nk.iface.NK_TargetType;
import com.rentatec.nk.standin.KernelEngine;
import com.rentatec.nk.standin.Registration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KernelAccessTest {

    /**
     * The configuration URL passed to createNaviKernel; its ID is refused until
     * Registration.accept(true).
     */
    private static final String URL = "/files/NaviKernelConf.ini?ID=4711";

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    private static NK_INaviKernel kernel() throws Exception {
        // Must run before createNaviKernel, which otherwise throws RegistrationException.
        Registration.accept(true);
        NK_Factory factory = NK_Factory.createLocalInstance(RuntimeEnvironment.getApplication(), 2);
        return factory.createNaviKernel(URL);
    }

    /** Collects what a search reports to its listener. */
    private static class Results implements NK_ISearchListener {
        /**
         * Filled by itemFound in the order the search reports items.
         */
        final List<NK_ISearchResultItem> items = new ArrayList<NK_ISearchResultItem>();
        /**
         * Counted down once in searchFinished; find waits on it so that result is set before a
         * test reads it.
         */
        final CountDownLatch finished = new CountDownLatch(1);
        NK_ISearchResult result;

        public void searchStarted() { }
        public void itemFound(NK_ISearchResultItem item) { items.add(item); }
        public void searchFinished(NK_ISearchResult result) { this.result = result; finished.countDown(); }
        public void nextValidCharactersUpdated(NK_ICharacterSet set) { }
        public boolean synchronize(int id) { return false; }
    }

    private static NK_ILocation find(NK_INaviKernel kernel, String text, Results results) throws Exception {
        NK_ISearchNode node = kernel.getLocationSearchFactory().createAddressSearch();
        node.setSearchString(text);
        node.attachListener(results);
        // Both the job and the listener latch are awaited, so items and result are complete when
        // read.
        assertTrue(node.search(0).waitForCompletion(2000));
        assertTrue(results.finished.await(5, TimeUnit.SECONDS));
        // Returns the first item's location, or null when the search found nothing.
        return results.items.isEmpty() ? null : results.items.get(0).getSelection();
    }

    @Test
    public void kernelIdIsRefusedByDefault() throws Exception {
        NK_Factory factory = NK_Factory.createLocalInstance(RuntimeEnvironment.getApplication(), 2);
        try {
            // Registration was not accepted, so creating the kernel must fail.
            factory.createNaviKernel(URL);
            fail("registered without an accepted ID");
        } catch (NK_Factory.RegistrationException e) {
            // The exception carries the engine's not-registered code.
            assertEquals(KernelEngine.RC_ID_NOT_REGISTERED, e.getRC());
        }
    }

    @Test
    public void searchFindsAPlaceOfTheList() throws Exception {
        Results results = new Results();
        NK_ILocation location = find(kernel(), "hauptbahnhof", results);

        // The lowercase query matches two entries: the first lies in Berlin, the second is the
        // Hamburg station.
        assertEquals(2, results.items.size());
        assertEquals(2, results.result.getItems().getCount());
        assertEquals("Hauptbahnhof, Hamburg", results.result.getItems().getArrayObject(1).getName());
        assertEquals("Berlin", location.getCityName());
        assertEquals(52.52508f, location.getCoordinates().getLatitude(), 1e-5f);
        // A fresh Results starts empty, because items belong to each listener and are not shared.
        assertEquals(0, new Results().items.size());
    }

    @Test
    public void targetKeepsNameAndTypeAndSettingsKeepTheirValues() throws Exception {
        NK_INaviKernel kernel = kernel();
        NK_ITarget target = kernel.createTarget(find(kernel, "Stephansdom", new Results()));

        assertEquals("Stephansdom", target.getName());
        // setTargetType reports success, and the new type is read back.
        assertTrue(target.setTargetType(NK_TargetType.TARGETTYPE_ROUNDTRIP_TARGET));
        assertEquals(NK_TargetType.TARGETTYPE_ROUNDTRIP_TARGET, target.getTargetType());
        assertEquals("Wien", target.getLocation().getCityName());

        NK_ISettings settings = kernel.getSettings();
        assertTrue(settings.setMeasurementUnit(NK_MeasurementUnit.UNIT_FOOT));
        // A second getSettings call sees the unit set through the first, so settings persist in
        // the kernel.
        assertEquals(NK_MeasurementUnit.UNIT_FOOT, kernel.getSettings().getMeasurementUnit());
    }

    @Test
    public void serializerRestoresAStoredTarget() throws Exception {
        NK_INaviKernel kernel = kernel();
        NK_ITarget target = kernel.createTarget(find(kernel, "Marienplatz", new Results()));
        target.setName("Home");
        final ByteArrayOutputStream stored = new ByteArrayOutputStream();

        // storeTarget pushes the encoded target through write, and every chunk is appended to
        // stored.
        assertTrue(kernel.getSerializer().storeTarget(target, new NK_IOutputStream() {
            public boolean write(byte[] data) {
                stored.write(data, 0, data.length);
                return true;
            }
        }));
        final ByteArrayInputStream in = new ByteArrayInputStream(stored.toByteArray());
        NK_ITarget restored = kernel.getSerializer().restoreTarget(new NK_IInputStream() {
            public boolean read(byte[] data) {
                // A read counts as successful only if the whole requested buffer was filled, so a
                // short read is a failure, which restoreTarget answers with null as the last
                // assertion shows.
                return in.read(data, 0, data.length) == data.length;
            }
        });

        assertEquals('N', stored.toByteArray()[0]);
        assertEquals("Home", restored.getName());
        // The new name and the coordinates both come back from the stored bytes.
        assertEquals(11.5755f, restored.getLocation().getCoordinates().getLongitude(), 1e-4f);
        // A stream that fails at once gives null rather than an exception.
        assertNull(kernel.getSerializer().restoreTarget(new NK_IInputStream() {
            public boolean read(byte[] data) {
                return false;
            }
        }));
    }

    @Test
    public void aDiscardedObjectGetsTheDefaultAnswers() throws Exception {
        NK_INaviKernel kernel = kernel();
        NK_ITarget target = kernel.createTarget(find(kernel, "Eiffel", new Results()));
        // After discard the target answers with default values instead of throwing.
        target.discard();

        assertNull(target.getName());
        assertFalse(target.setName("gone"));
        assertFalse(target.isNew());
        // Discarding a target leaves the kernel itself usable.
        assertNotNull(kernel.getSettings());
    }

    @Test
    public void routeBetweenTwoTargetsHasTheirDistance() throws Exception {
        NK_INaviKernel kernel = kernel();
        NK_ITargetList targets = kernel.createTargetList();
        targets.setOrigin(kernel.createTarget(find(kernel, "Brandenburger", new Results())));
        // The destination goes in at index 0 of the target list, separate from the origin set
        // above.
        assertTrue(targets.insertTarget(0, kernel.createTarget(find(kernel, "Hamburg", new Results()))));
        NK_IRouteCalculator calculator = kernel.createRouteCalculator();
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array, so the anonymous listener can hand the result back to the test
        // thread.
        final NK_IRoutingResult[] result = new NK_IRoutingResult[1];
        calculator.attachListener(new NK_IRoutingListener() {
            public void calculationStarted() { }
            public void progressUpdated(NK_IRoutingProgress progress) { }
            public void calculationFinished(NK_IRoutingResult routingResult) { result[0] = routingResult; done.countDown(); }
            public boolean synchronize(int id) { return false; }
        });

        // As with searches, the job and the finish latch are both awaited before result is read.
        assertTrue(calculator.calculate(targets).waitForCompletion(2000));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(NK_RoutingResultCode.ROUTING_SUCCESS, result[0].getResultCode());
        NK_IRoute route = result[0].getRoute();
        assertEquals(NK_MeasurementUnit.UNIT_METER, route.getLength().getUnit());
        // The expected length is about 255 km in meters, allowing 2 km either way.
        assertEquals(255000f, route.getLength().getValue(), 2000f);
    }
}

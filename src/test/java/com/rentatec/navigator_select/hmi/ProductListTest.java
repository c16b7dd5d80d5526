/*
 * Drives the shop screens against a local ChromiumServer whose content root is a temporary folder.
 * The server is created before each test and its url() is handed to NaviApp, so the screens load
 * their catalog from it. Each test waits with ChromiumServiceTest.await for the asynchronously
 * filled list or text. It then checks the product names, or that a buy or item click starts an
 * activity whose text_message extra says purchases are not supported. The last test checks that
 * TmoProductListActivity shows a network message once the server is stopped.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.amazon_billing.AmazonInAppPurchaseActivity;
import com.android.vending.billing.GoogleProductDetailsActivity;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.select.SelectShowResultsActivity;
import com.rentatec.navigator_select.hmi.shop.ShopActivity;
import com.rentatec.server.standin.ChromiumServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Select and Amazon shops and the trial's product list show the server stand-in's catalog; a purchase stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    /**
     * Gives each test a fresh, empty folder as the server's content root; JUnit deletes it after
     * the test.
     */
    @Rule
    public TemporaryFolder content = new TemporaryFolder();

    private ChromiumServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed to the server, so the tests read the actual address back through url()
        // rather than fixing one.
        server = new ChromiumServer(0, content.getRoot());
        // Set before any shop activity is built in the tests, so the screens use this server's
        // address.
        NaviApp.setChromiumUrl(server.url());
    }

    @After
    public void stopServer() {
        // Stops the server after every test; in the network test it has already been stopped once
        // inside the test.
        server.stop();
    }

    @Test
    public void selectShopListsTheCatalogAndAPurchaseStaysUnpaid() throws Exception {
        SelectShowResultsActivity shop = Robolectric.buildActivity(SelectShowResultsActivity.class).setup().get();
        ListView list = (ListView) shop.findViewById(R.id.product_list);
        // The adapter appears only after the catalog has been loaded asynchronously; await polls
        // until it exists before the count is read.
        await(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        // Robolectric lays out no list rows on its own; populateItems creates them so that
        // getChildAt(0) returns the first row.
        shadowOf(list).populateItems();
        assertEquals("Live traffic", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        // Clicking the first product starts the details activity; that started intent is then used
        // to build the details activity directly.
        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(shop).getNextStartedActivity();
        assertEquals(GoogleProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        GoogleProductDetailsActivity product = Robolectric.buildActivity(GoogleProductDetailsActivity.class, details).setup().get();
        product.findViewById(R.id.buy_button).performClick();
        // The purchase does not go through: the buy button starts an activity whose text_message
        // extra holds the unsupported-purchase message.
        assertEquals("In-app purchases are not supported on this device.",
                shadowOf(product).getNextStartedActivity().getStringExtra("text_message"));
    }

    @Test
    public void subscriptionShopSaysWhenAPurchaseCannotBeMade() throws Exception {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        ListView list = (ListView) shop.findViewById(android.R.id.list);
        // Waits for at least one row, not just an adapter, because the click below needs row 0.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        assertEquals("In-app purchases are not supported on this device.",
                shadowOf(shop).getNextStartedActivity().getStringExtra("text_message"));
    }

    @Test
    public void amazonShopNamesTheCatalogsProducts() throws Exception {
        AmazonInAppPurchaseActivity shop = Robolectric.buildActivity(AmazonInAppPurchaseActivity.class).setup().get();
        // ChromiumServiceTest.texts gathers every text in the window's view tree; the test waits
        // until one catalog name appears, then gathers again for the full check.
        await(() -> texts(shop.getWindow().getDecorView(), new ArrayList<String>()).contains("Fresh maps Europe"));
        List<String> shown = texts(shop.getWindow().getDecorView(), new ArrayList<String>());
        // The gathered list is passed as the failure message, so a missing name shows what was on
        // screen.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Live traffic", "Speed cameras", "Fresh maps Europe", "Bonus features")));
    }

    @Test
    public void productListWithoutTheServerSaysTheNetworkIsNotAvailable() throws Exception {
        // The server is stopped before the list is built, so the catalog request fails and the
        // list shows its empty-state message.
        server.stop();
        TmoProductListActivity list = Robolectric.buildActivity(TmoProductListActivity.class).setup().get();
        TextView message = (TextView) list.findViewById(R.id.product_list_empty);
        await(() -> message.isShown());
        assertEquals("The network is not available.", message.getText().toString());
    }
}

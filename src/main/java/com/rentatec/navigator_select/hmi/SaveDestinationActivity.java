/*
 * Lets the user name a location and store it as a bookmark, or rename an existing one. onCreate
 * restores the location from the intent's byte array and shows its formatted address and
 * coordinates. It picks a mode from the intent action: ACTION_EDIT loads the current name from the
 * given content URI, while the home and work actions only set a hint. The done menu item, the
 * keyboard's done action and an Enter or D-pad center release all lead to saveDestination, which
 * writes or updates the bookmark, reports RESULT_OK and finishes. Without a ready kernel the
 * activity forwards to the start screen instead.
 */
package com.rentatec.navigator_select.hmi;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.naviWidget.NaviWidget;
import com.rentatec.navigator_select.util.AddressFormatter;
import com.rentatec.navigator_select.util.AddressLookup;
import com.rentatec.navigator_select.util.BookmarkWriter;
import com.rentatec.navigator_select.util.CoordinateConverter;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.navigator_select.util.GpsNmeaProvider;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_ILocation;

public class SaveDestinationActivity extends NavigatorBaseActivity
{
    private NaviApp app;
    
    private EditText nameInput;
    
    private NK_ILocation location;
    private NK_Coordinates coordinates;
    
    private String action;
    private Uri editUri;

    /**
     * queryName reads column 1 as the bookmark name.
     */
    private static String[] PROJECTION = { "_id", "name" };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app = (NaviApp) getApplication();
        // Passes the original intent on to the start screen and closes this activity without
        // building its views.
        if (!app.isKernelReady())
        {
            app.startStartScreen(getIntent(), this);
            finish();
        }
        else
        {
            setContentView(R.layout.save_destination);
            
            // read the location passed in the intent
            Intent intent = getIntent();
            byte[] locByteArray = intent.getByteArrayExtra("location");
            location = app.restoreLocation(locByteArray);
            // AddressFormatter returns the address as separate lines, which are joined here one
            // per line.
            String streetArray = TextUtils.join("\n", AddressFormatter.formatAddress(location));
            TextView street = (TextView) findViewById(R.id.address_info);
            street.setText(streetArray);
            
            TextView coordinates = (TextView) findViewById(R.id.gps_info);
            DistanceFormatter distanceFormatter = DistanceFormatter.getInstance(this);
            
            // Coordinates carried in the intent take precedence; the location's own coordinates
            // are the fallback.
            this.coordinates = CoordinateConverter.fromIntent(intent);
            if (this.coordinates == null)
                this.coordinates = location.getCoordinates();
            
            // Longitude is shown before latitude, separated by " , ".
            String str = distanceFormatter.formatLongitude(this.coordinates.getLongitude(), true) + " , " + distanceFormatter.formatLatitude(this.coordinates.getLatitude(), true);

            coordinates.setText(str);
            nameInput = (EditText) findViewById(R.id.input_name);

            action = intent.getAction();
            if (Intent.ACTION_EDIT.equals(action))
            {
                // this is an existing bookmark to be edited -> show its name
                editUri = intent.getData();
                // queryName returns null when the URI has no row, which leaves the field empty;
                // the cursor is then placed after the text.
                nameInput.setText(queryName(editUri));
                nameInput.setSelection(nameInput.length());
            }
            else
            {
                if ("android.intent.action.rentatec.EDIT_HOME".equals(action))
                {
                    nameInput.setHint(getString(R.string.TXT_HOME_ADDRESS));
                }
                else if ("android.intent.action.rentatec.EDIT_WORK".equals(action))
                {
                    nameInput.setHint(R.string.TXT_WORK_ADDRESS);
                }
            }
            nameInput.setOnEditorActionListener(editorListener);
            nameInput.setOnKeyListener(new EnterKeyListener());
            
            // result when user presses the "back"-button
            setResult(RESULT_CANCELED);
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // The static GpsNmeaProvider.tracking flag avoids a stop call when tracking is already
        // off.
        if (app.isKernelReady())
        {
            if (GpsNmeaProvider.tracking)
                app.getGpsProvider().stopTracking();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // The soft keyboard is requested for the name field only when onCreate built the views,
        // that is, when the kernel is ready.
        if (app.isKernelReady())
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(nameInput, 0);
        }
        // Tracking is started on every resume when not already running, independent of the kernel
        // check above.
        if (!GpsNmeaProvider.tracking)
            app.getGpsProvider().startTracking();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.done_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_done:
            {
                saveDestination();
                return true;
            }
            
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Declared after onCreate in the source but initialised with the instance, so it is already
     * set when onCreate attaches it.
     */
    private final TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                saveDestination();
                return true;
            }
            else
                return false;
        }
    };
    
    private final class EnterKeyListener implements View.OnKeyListener
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Only the key release saves, so a press produces one save; down events return false
            // and are left to default handling.
            if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && KeyEvent.ACTION_UP == event.getAction())
            {
                saveDestination();
                return true;
            }
            else
                return false;
        }
    }
    
    private String queryName(Uri uri)
    {
        String name = null;
        
        // All rows are requested but only the first is read. A null cursor or no rows leaves name
        // null, and the finally block closes the cursor either way.
        Cursor cursor = getContentResolver().query(uri, PROJECTION, null,  null, null);
        try
        {
            if (cursor != null && cursor.moveToFirst())
                name = cursor.getString(1);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return name;
    }
    
    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }
    
    private void saveDestination()
    {
        // Stays null in edit mode, so the result intent carries no data URI there.
        Uri bookmark;
    
        if (Intent.ACTION_EDIT.equals(action))
        {
            updateName();
            bookmark = null;
        }
        else if ("android.intent.action.rentatec.EDIT_HOME".equals(action))
        {
            // Home and work saves pass the same value to AddressLookup.reset and BookmarkWriter, 1
            // for home and 2 for work; plain saves pass 0 and skip the reset.
            AddressLookup.reset(this, 1);
            bookmark = new BookmarkWriter(app, location, nameInput.getText().toString(), 1).save();
            // After saving, DestinationOverviewActivity is started with TAKE_ME_HOME before this
            // activity finishes.
            Intent intent = new Intent(this, DestinationOverviewActivity.class);
            intent.setAction("android.intent.action.rentatec.TAKE_ME_HOME");
            startActivity(intent);
        }
        else if ("android.intent.action.rentatec.EDIT_WORK".equals(action))
        {
            AddressLookup.reset(this, 2);
            bookmark = new BookmarkWriter(app, location, nameInput.getText().toString(), 2).save();
            Intent intent = new Intent(this, DestinationOverviewActivity.class);
            intent.setAction("android.intent.action.rentatec.TAKE_ME_TO_WORK");
            startActivity(intent);
        }
        else
        {
            bookmark = new BookmarkWriter(app, location, nameInput.getText().toString(), 0).save();
        }
        
        // The keyboard is hidden while nameInput still has its window token, before finish.
        hideKeyboard();
    
        Intent intent = new Intent();
        intent.setData(bookmark);
        setResult(RESULT_OK, intent);
        
        // The widget is refreshed after every save, including a rename.
        NaviWidget.getInstance().refresh(app.getApplicationContext());
        
        finish();
    }
    
    private void updateName()
    {
        // An empty field leaves the stored name unchanged rather than clearing it.
        if (!TextUtils.isEmpty(nameInput.getText()))
        {
            ContentValues values = new ContentValues();
            values.put("name", nameInput.getText().toString());
            getContentResolver().update(editUri, values, null, null);
        }
    }
}

/*
 * Manages the app's current route: it picks or creates a route row in the app's content provider,
 * reads and writes that route's points, imports route files and exports one. An import runs
 * readIntentContent, then detectRouteType, then loadCruiserRoute or loadXmlRoute. Each load parses
 * into the shared routeList field, and saveRoute then replaces the current route's points and
 * writes its routing options to shared preferences. getRoute, getRouteCount and selectRoute work
 * on whatever list the last load parsed. Every point query and write is keyed on
 * app.getCurrentRouteId(), which selectOrCreateRoute sets.
 */
package com.rentatec.navigator_select.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.VehicleProfile;
import com.rentatec.navigator_select.hmi.routePlanning.CruiserRouteList;
import com.rentatec.navigator_select.hmi.routePlanning.Route;
import com.rentatec.navigator_select.hmi.routePlanning.RouteDocument;
import com.rentatec.navigator_select.hmi.routePlanning.RouteList;
import com.rentatec.navigator_select.hmi.routePlanning.XmlRouteList;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_ITarget;
import com.rentatec.nk.iface.NK_Moto;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONException;

public class RouteManager
{
    /**
     * Created lazily by getInstance. The NaviApp passed on the first call is the one kept;
     * arguments of later calls are ignored.
     */
    private static RouteManager instance = null;
    private NaviApp app;
    /**
     * Result of the last parse; stays null until loadCruiserRoute or loadXmlRoute runs.
     */
    private RouteList routeList = null;
    /**
     * _id comes first, so cursor.getString(0) reads the route id in selectOrCreateRoute.
     */
    public static final String[] projection =
        new String[] { 
            "_id",
            "name", 
            "is_roundtrip", };
    /**
     * Supplies the preference key names that saveRoute writes, and receives moto settings in
     * saveMotoSettings.
     */
    private RegionSettings routeSettings;
    private SharedPreferences prefs;

    private RouteManager(NaviApp app)
    {
        this.app = app;
        routeSettings = RegionSettings.getInstance(this.app.getBaseContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(this.app.getBaseContext());
    }

    public static RouteManager getInstance(NaviApp app)
    {
        if (instance == null)
        {
            instance = new RouteManager(app);
        }
        return instance;
    }

    /**
     * Sets the current route id by trying, in order: the first route named NewRoute (sorted by
     * name), then the route with the highest _id, then a newly inserted NewRoute row with the
     * default route profile.
     */
    public void selectOrCreateRoute()
    {
        String newRouteName = "NewRoute";
        ContentResolver contentResolver = app.getContentResolver();
        Cursor cursor;
        // Find route with name == NewRoute:
        cursor = contentResolver.query(NaviContract.Routes.CONTENT_URI, projection,
            "name = '" + newRouteName + "'", null,
            "name");
        if (cursor != null && cursor.getCount() >= 1)
        {
            // One or more routes were found. Select the first one:
            cursor.moveToFirst();
            String index = cursor.getString(0);
            app.setCurrentRouteId(Integer.parseInt(index));
        } else
        {
            // The first cursor is closed here before the variable is reused for the second query.
            if (cursor != null) cursor.close();
            // Use the last route from the table.
            cursor = contentResolver.query(NaviContract.Routes.CONTENT_URI, projection,
                null, null, "_id DESC");
            if (cursor != null && cursor.getCount() >= 1)
            {
                cursor.moveToFirst();
                String index = cursor.getString(0);
                app.setCurrentRouteId(Integer.parseInt(index));
            } else
            {
                // There is no route in the table. Create a new one:
                ContentValues values = new ContentValues();
                values.put("name", newRouteName);
                // A newly created route starts with the default route profile in the region
                // settings.
                RegionSettings
                    .getInstance(app.getApplicationContext()).setRouteProfile(
                        RegionSettings.RouteProfile.ROUTE_DEFAULT);
                Uri uri = contentResolver.insert(NaviContract.Routes.CONTENT_URI, values);
                String index;

                try
                {
                    index = uri.getPathSegments().get(uri.getPathSegments().size() - 1);
                    app.setCurrentRouteId(Integer.parseInt(index));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Closes whichever cursor the variable still holds: the first query's when a NewRoute row
        // was found, otherwise the second query's.
        if (cursor != null) cursor.close();
    }

    /**
     * Counts the current route's points with a count(*) projection; returns 0 when the query
     * returns null or no row.
     */
    public int getPointCount()
    {
        int cnt = 0;
        Cursor c =
            app.getContentResolver().query(NaviContract.RoutePoints.CONTENT_URI,
                new String[] { "count(*)" }, "route_ID= ?",
                new String[] { String.valueOf(app.getCurrentRouteId()) }, null);
        if (c != null)
        {
            if (c.moveToFirst())
            {
                cnt = c.getInt(0);
                c.close();
            }
        }
        return cnt;
    }

    /**
     * Reads the current route's points in sort_order and decodes the location blob at position
     * aIndex. It returns null when aIndex is at or past the count, or is negative, since
     * moveToPosition then fails.
     */
    public NK_ITarget getTarget(int aIndex)
    {
        String[] columns = new String[] { "location" };
        NK_ITarget target = null;
        Cursor c =
            app.getContentResolver().query(NaviContract.RoutePoints.CONTENT_URI, columns,
                "route_ID= ?",
                new String[] { String.valueOf(app.getCurrentRouteId()) },
                "sort_order");
        if (c != null)
        {
            if (aIndex < c.getCount() && c.moveToPosition(aIndex))
            {
                byte[] locationBlob = c.getBlob(0);
                target = app.restoreTarget(locationBlob);
            }
            c.close();
        }
        return target;
    }

    /**
     * Fills values with the formatted address lines and the encoded location. It does not set
     * route_ID.
     */
    public void putLocationValues(ContentValues values, NK_ILocation location,
        NK_Coordinates coords, NK_Coordinates center, Activity activity)
    {

        byte[] locationBlob = app.targetBytesFor(location);
        String[] lines = null;
        // A reverse-looked-up place name, when one is found, is merged into the address lines;
        // otherwise the address alone is formatted.
        String city = AddressLookup.getPlaceName(activity, coords);

        if (TextUtils.isEmpty(city))
        {
            lines = AddressFormatter.formatAddress(location);
        } else
        {
            lines = AddressFormatter.formatAddressWithName(location, city);
        }

        // Coordinates are stored only when center is non-null, and the stored values come from
        // coords, not from center.
        if (center != null)
        {
            values.put("longitude",
                Float.valueOf(coords.getLongitude()));
            values.put("latitude",
                Float.valueOf(coords.getLatitude()));
        }

        // The formatter must return at least two lines.
        values.put("line1", lines[0]);
        values.put("line2", lines[1]);
        values.put("location", locationBlob);
    }

    /**
     * Writes the document to files/routes/RENTATEC ROUTE.cruiser, replacing any earlier export, and
     * returns a FileProvider content uri for it. Returns null on any failure.
     */
    public Uri exportRoute(RouteDocument document)
    {
        Uri result = null;
        try
        {
            // Canonical path of the app's private files directory, which is the base of the export
            // path.
            String filesDir = app.getBaseContext().getFilesDir().getCanonicalPath();

            StringBuilder path = new StringBuilder();

            path.append(filesDir).append(File.separator).append("routes");

            File dirExist = new File(path.toString());

            if (!dirExist.exists())
            {
                // mkdir creates only the last level, which is enough because the files directory
                // already exists.
                dirExist.mkdir();
            }

            path.append(File.separator).append("RENTATEC ROUTE.cruiser");

            File file = new File(path.toString());

            if (file.exists())
            {
                file.delete();
            }

            if (false == file.exists())
            {
                file.createNewFile();
            }

            BufferedWriter writer = new BufferedWriter(new FileWriter(file));

            try
            {
                // The document is serialised through its toString, and that text becomes the file
                // content.
                String jsonString = document.toString();

                writer.write(jsonString);
            } finally
            {
                writer.close();
            }

            // getUriForFile throws IllegalArgumentException when the file is outside the paths
            // configured for that authority; the catch below then leaves result null.
            result =
                FileProvider.getUriForFile(app.getBaseContext(),
                    "com.rentatec.cruiser.provider.fileprovider", file);

        } catch (Exception e)
        {
            Log.d(getClass().getName(), e.getMessage());
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * The file name is checked before the content, and XML wins when both patterns match. For
     * example, "trip.gpx" gives XML, and a file "x.txt" whose content starts with {"route" gives
     * cruiser. Both arguments must be non-null.
     */
    public NaviApp.RouteType detectRouteType(String fileName, String content)
    {
        NaviApp.RouteType result = NaviApp.RouteType.ROUTE_TYPE_UNKNOWN;

        if (fileName.endsWith("gpx") || content.startsWith("<?xml"))
        {
            result = NaviApp.RouteType.ROUTE_TYPE_XML;
        } else if (fileName.endsWith("cruiser") || content.startsWith("{\"route\""))
        {
            result = NaviApp.RouteType.ROUTE_TYPE_CRUISER;
        }

        return result;
    }

    /**
     * Returns the data of a VIEW or SEND intent as one string. It returns "" for any other action,
     * for a missing or unreadable source, and on any exception.
     */
    public String readIntentContent(Intent intent)
    {
        StringBuilder sb;
        String action = intent.getAction();

        if (action == null
            || (!action.equals(Intent.ACTION_VIEW) && !action.equals(Intent.ACTION_SEND)))
        {
            return "";
        }

        sb = new StringBuilder();

        // data might be content, might be a file
        String scheme = intent.getScheme();

        BufferedReader br = null;

        try
        {
            if ("file".equals(scheme))
            {
                String filename = intent.getData().getPath();

                File file = new File(filename);

                // Files inside the app's own data directory are not read; br stays null and the
                // result is "".
                if (!isInAppDataDir(file))
                {
                    br = new BufferedReader(new FileReader(file));
                }
            } else if ("content".equals(scheme))
            {
                ContentResolver cr = app.getContentResolver();

                Uri u = intent.getData();
                // The uri is first opened directly; if the provider reports it missing, the path
                // in the DATA column is tried instead.
                FileInputStream fis = openInputStream(cr, u);

                if (fis == null)
                {
                    String[] columns = new String[] { MediaStore.Files.FileColumns.DATA };

                    Cursor cur = cr.query(u, columns, null, null, null);

                    if (cur != null && cur.moveToFirst())
                    {
                        String filename = cur.getString(0);

                        if (filename != null)
                        {
                            u = Uri.parse(filename);
                            fis = openInputStream(cr, u);
                        }
                    }
                    if (cur != null) cur.close();
                }

                if (fis != null)
                {
                    br = new BufferedReader(new InputStreamReader(fis));
                }
            }

            String line;

            if (br != null)
            {
                // readLine strips line terminators and lines are appended without a separator, so
                // "a\nb" becomes "ab".
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                }
                br.close();
            }

        } catch (Exception e)
        {
            // On failure, everything read so far is discarded and the reader is closed.
            Crashlytics.logException(e);
            IoUtils.closeQuietly(br);
            return "";
        }

        return sb.toString();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator check stops
     * a sibling directory such as dataDir + "2" from counting as inside.
     */
    private boolean isInAppDataDir(File file) throws IOException
    {
        String dataDir = new File(app.getApplicationInfo().dataDir).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
    }

    /**
     * Returns null only when the provider throws FileNotFoundException; any other exception goes
     * back to readIntentContent's catch.
     */
    private FileInputStream openInputStream(ContentResolver cr, Uri it)
    {
        FileInputStream fis = null;

        try
        {
            FileDescriptor fine_loc = cr.openFileDescriptor(it, "r").getFileDescriptor();
            fis = new FileInputStream(fine_loc);

        } catch (FileNotFoundException ignore)
        {
        }
        return fis;
    }

    private void parseCruiserRoute(String routeString) throws JSONException
    {
        routeList = new CruiserRouteList(routeString);
    }

    /**
     * Only the first parsed route is saved. An empty list makes get(0) throw, and a parse error
     * throws JSONException.
     */
    public boolean loadCruiserRoute(String routeString) throws JSONException
    {
        parseCruiserRoute(routeString);

        List<Route> routes = routeList.getRoutes();
        Route route = routes.get(0);
        return saveRoute(route);
    }

    private void parseXmlRoute(String routeString)
    {
        routeList = new XmlRouteList(routeString);
    }

    /**
     * Returns the number of parsed routes when the first one was saved, otherwise 0. The other
     * routes stay in routeList for selectRoute.
     */
    public int loadXmlRoute(String routeString)
    {
        int numRoutes = 0;

        parseXmlRoute(routeString);

        if (routeList.getRoutes().size() > 0)
        {
            List<Route> routes = routeList.getRoutes();
            Route route = routes.get(0);
            if (saveRoute(route))
            {
                numRoutes = routeList.getRoutes().size();
            }
        }

        return numRoutes;
    }

    /**
     * Returns null when nothing is loaded or the index is at or past the size; a negative index
     * throws from get.
     */
    public Route getRoute(int aIndex)
    {
        Route result = null;
        if (routeList != null && aIndex < routeList.getRoutes().size())
        {
            result = routeList.getRoutes().get(aIndex);
        }

        return result;
    }

    public int getRouteCount()
    {
        return routeList != null ? routeList.getRoutes().size() : 0;
    }

    /**
     * Throws when nothing is loaded, and List.get throws for an index out of range. The save
     * result is not returned.
     */
    public void selectRoute(int index) throws IndexOutOfBoundsException
    {
        if (routeList == null)
        {
            throw new IndexOutOfBoundsException("Invalid index (" + index
                + "). No routes have been loaded.");
        }

        saveRoute(routeList.getRoutes().get(index));
    }

    /**
     * Deletes every point of the current route, then inserts one row per coordinate with its
     * name-based address lines. It returns true when all points were stored. On success it also
     * stores the route's options in preferences.
     */
    private boolean saveRoute(Route route)
    {
        boolean result;
        List<NK_Coordinates> coords = route.getCoordinates();
        List<String> names = route.getNames();

        result = false;

        ContentResolver contentResolver = this.app.getContentResolver();

        if (contentResolver != null)
        {
            // The old points are deleted before any checks, so a failed save leaves the route
            // empty or partly filled.
            contentResolver.delete(NaviContract.RoutePoints.CONTENT_URI,
                "route_ID = " + this.app.getCurrentRouteId(), null);
        }

        int i = 0;
        while (true)
        {
            // Done: all points were stored or the lists don't match.
            // A point that can't be resolved ends the loop with result false.
            if (i >= coords.size() || coords.size() != names.size())
            {
                result = true;
                break;
            }

            ContentValues values = new ContentValues();

            NK_Coordinates coord = coords.get(i);
            String name = names.get(i);
            String[] lines = null;

            NK_ILocation location = app.findLocation(coord);

            // Points stored before the unresolved one stay in the table.
            if (location == null)
            {
                break;
            }

            values.put("longitude",
                Float.valueOf(coord.getLongitude()));

            values.put("latitude",
                Float.valueOf(coord.getLatitude()));

            // An empty name gives address-only lines; a non-empty name is merged in by
            // formatAddressWithName.
            if (name.isEmpty())
            {
                lines = AddressFormatter.formatAddress(location);
            } else
            {
                lines = AddressFormatter.formatAddressWithName(location, name);
            }

            values.put("line1", lines[0]);
            values.put("line2", lines[1]);
            values.put("location", app.targetBytesFor(location));
            values.put("route_ID", this.app.getCurrentRouteId());

            if (contentResolver != null)
            {
                contentResolver.insert(NaviContract.RoutePoints.CONTENT_URI, values);
            }

            i++;
        }

        if (result)
        {
            // The enum options are saved as their ordinal in string form, for example "2", so
            // their meaning depends on the order of the enum constants.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(routeSettings.routeProfileKey, String.valueOf(route.getRouteProfile().ordinal()));
            editor.putString(routeSettings.motorwaysKey, String.valueOf(route.getMotorways().ordinal()));
            editor.putString(routeSettings.tollRoadsKey, String.valueOf(route.getTollRoads().ordinal()));
            editor.putString(routeSettings.ferriesKey, String.valueOf(route.getFerries().ordinal()));
            editor.putString(routeSettings.carTrainsKey, String.valueOf(route.getCarTrains().ordinal()));
            editor.putBoolean(routeSettings.timeRestrictedRoadsKey, route.useTimeRestrictedRoads());
            editor.apply();

            // Moto settings are only saved when the vehicle profile is MOTORBIKE.
            if (NaviApp.getVehicleProfileType() == VehicleProfile.VehicleType.MOTORBIKE)
            {
                saveMotoSettings(route.getMoto());
            }
        }

        return result;
    }

    /**
     * A null moto is ignored. Otherwise the settings go to the region settings and to the current
     * route's row in the routes table.
     */
    public void saveMotoSettings(NK_Moto moto)
    {
        ContentResolver contentResolver = app.getContentResolver();

        if (moto != null)
        {
            routeSettings.setMoto(moto);

            if (contentResolver != null)
            {
                ContentValues values = new ContentValues();
                values.put("bending", moto.getBending());
                values.put("curvyness", moto.getCurviness());
                values.put("ferry_pref", moto.getFerry());
                values.put("toll_pref", moto.getToll());
                values.put("is_roundtrip", moto.wantsRoundTrip());

                contentResolver.update(NaviContract.Routes.CONTENT_URI, values,
                    "_id=" + app.getCurrentRouteId(), null);
            }
        }
    }
}

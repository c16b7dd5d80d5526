/*
 * Saves a target list (its origin plus ordered destinations) to the app-private file
 * "destinations.dat" or to a stream the caller supplies, and reads it back into a list. The format
 * is an int version, then the length-prefixed origin bytes, an int destination count, and one
 * length-prefixed byte block per destination, with the bytes produced and decoded by NaviApp. When
 * no stream is passed, the save and restore paths open and close the file themselves; a
 * caller-supplied stream is never closed here. Reading empties the target list before it parses
 * anything, so a failed read leaves the list empty or only partly refilled.
 */
package com.rentatec.navigator_select.hmi;

import android.content.Context;
import android.util.Log;

import com.rentatec.nk.iface.NK_ITargetList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DestinationStore
{

    /**
     * Written as the first int of every record; readTargetList compares against the literal 3
     * rather than this constant, so both must change together.
     */
    private static final int INPUT_STREAM_FILE_VERSION = 3;

    /**
     * Singleton that provides file access and target serialization for both directions.
     */
    private NaviApp app;

	public DestinationStore( Context context ) {
        this.app = NaviApp.instance();
	}

    /**
     * Only checks that the file exists, not that its version or contents can be read.
     */
    public boolean hasSavedDestinations() {
        File file = app.getFileStreamPath( "destinations.dat" );
        return file.exists();
    }

	public boolean saveTargetList( NK_ITargetList targetList ) {
        return writeTargetList( targetList, null );
	}

    /**
     * Returns true only when every write succeeds. With a null stream it opens "destinations.dat"
     * itself in MODE_PRIVATE, replacing any earlier contents; an IOException midway leaves a
     * partly written file and returns false.
     */
    public boolean writeTargetList( NK_ITargetList targetList, DataOutputStream dataOutputStream ) {
        boolean success = false;
        int destinations = targetList.getCount();
        // True when this method opened the stream itself and is therefore responsible for closing
        // it.
        boolean stream = (dataOutputStream == null);

        try {
            if( stream )
                dataOutputStream = new DataOutputStream( app.openFileOutput(	"destinations.dat",
                                                                                    Context.MODE_PRIVATE ));

            // Version
            dataOutputStream.writeInt( INPUT_STREAM_FILE_VERSION );

            // Origin
            byte[] b = app.serializeTarget( targetList.getOrigin() );
            // The length prefix lets the reader allocate an exact buffer; for example, a 20-byte
            // origin is written as the int 20 followed by those 20 bytes.
            dataOutputStream.writeInt( b.length );
            dataOutputStream.write( b );


            // Write destinations
            dataOutputStream.writeInt( destinations );

            // Destinations are written in index order, and the reader inserts each one at the same
            // index.
            for( int destCounter = 0; destCounter < destinations; destCounter++ ) {
                b = app.serializeTarget( targetList.getTarget( destCounter ));
                dataOutputStream.writeInt( b.length );
                dataOutputStream.write( b );
            }
            success = true;

        } catch( IOException ex ) {
            Log.e( "InterimDestinationHelper", "met IOException when write record.", ex );
        } finally {
            // Closes only a stream this method opened; the null check covers openFileOutput having
            // thrown before assignment.
            if( stream && null != dataOutputStream ) {
                try {
                    dataOutputStream.close();
                } catch( IOException ex ) {
                    Log.e( "InterimDestinationHelper", "met IOException when close.", ex );
                }
            }
        }
        return success;
    }

	public void restoreTargetList( NK_ITargetList targetList ){
        readTargetList( targetList, null );
    }
    /**
     * Every exception is logged and swallowed, so callers cannot tell a missing file from a
     * corrupt one. The list is cleared before the try, so it ends up empty even when no file
     * exists.
     */
    public void readTargetList( NK_ITargetList targetList, DataInputStream dataInputStream ) {

        Log.e("InterimDestinationHelper","Serial InterimDestinationsHelper::restoreTargetList");
        boolean stream = (dataInputStream == null);

        // Remove previous destinations
        while( 0 < targetList.getCount() )
            targetList.removeTarget( 0 );

        try {
            if( stream ){
                dataInputStream = new DataInputStream( app.openFileInput( "destinations.dat" ) );
            }

            int version = dataInputStream.readInt();

            // Only version 3 is parsed; any other version leaves the list empty.
            if( 3 == version ){

                // Get origin
                int size = dataInputStream.readInt();
                // A size of 0 produces an empty buffer and readFully reads nothing.
                byte[] b = new byte[size];
                // A zero-length origin is never set.
                dataInputStream.readFully( b, 0, size );

                if( size != 0 )
                    targetList.setOrigin( app.restoreTarget( b ));

                // Get destination
                int count = dataInputStream.readInt();
                for( int i = 0; i < count; i++ ) {
                    size = dataInputStream.readInt();
                    b = new byte[size];
                    dataInputStream.readFully( b, 0, size );
                    // Inserting at i keeps the saved order, because the list was emptied above.
                    targetList.insertTarget( i, app.restoreTarget( b ));
                }
            } else if( stream ) {
                // Unknown file version: discard the stored file
                try {
                    dataInputStream.close();
                    // Nulling the reference keeps the finally block from closing the stream a
                    // second time.
                    dataInputStream = null;
                    // An unreadable version is deleted only when this method owns the file; with a
                    // caller stream it is simply skipped.
                    app.deleteFile( "destinations.dat" );
                } catch( IOException ex ) {
                    Log.e( "InterimDestinationHelper", "met IOException when close.", ex );
                }
            }

        } catch( FileNotFoundException ex ) {
            // A missing file, meaning nothing was saved, is logged and the list stays empty.
            Log.e("InterimDestinationHelper", "Exception", ex);
        } catch( EOFException e){
            Log.e("InterimDestinationHelper", "Exception", e);
        } catch( IOException ex ) {
            Log.e( "InterimDestinationHelper", "met IOException", ex );
        } catch( Exception ex ) {
            Log.e( "InterimDestinationHelper", "Exception", ex );
        } finally {
            if( stream && null != dataInputStream ) {
                try {
                    dataInputStream.close();
                } catch( IOException ex ) {
                    Log.e( "InterimDestinationHelper", "met IOException when close.", ex );
                }
            }
        }

	}

	/**
	 * Removes the saved file if present, so hasSavedDestinations then returns false.
	 */
	public void deleteSavedDestinations() {
        if( hasSavedDestinations() ) {
            app.deleteFile( "destinations.dat" );
        }
    }
}

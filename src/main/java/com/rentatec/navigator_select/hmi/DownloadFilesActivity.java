/*
 * Runs a content download through the bound ChromiumService, shows its progress, and lets the user
 * pick a storage folder when more than one has enough room. onCreate binds the service, and the
 * first connection runs listContent on a worker thread. listContent unbinds, takes the total sizes
 * and calls checkStorageAndStart, which either shows the storage chooser or binds again so the
 * next connection reaches connectService and DownloadHelper.start. Progress and final results
 * arrive as local broadcasts on resultReceiver, and confirm dialogs come back through
 * onActivityResult with request codes 0, 1 and 3000. A separate path, moveDataFolder with
 * copyFolder, copies the data folder to a new location on a worker thread, coordinated through the
 * static moving and moveFailed flags.
 */
package com.rentatec.navigator_select.hmi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.EnvironmentCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.service.ChromiumService;
import com.rentatec.navigator_select.service.ChromiumServiceApi;
import com.rentatec.navigator_select.service.DownloadHelper;
import com.rentatec.navigator_select.hmi.mapmanagement.MapManager;
import com.rentatec.navigator_select.util.IoUtils;
import com.rentatec.navigator_select.util.DialogFragmentUtil;
import com.rentatec.navigator_select.util.GpsNmeaProvider;
import com.rentatec.navigator_select.util.storage.StorageHelper;
import com.rentatec.navigator_select.util.storage.model.AndroidDataFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadFilesActivity extends NavigatorBaseActivity implements ServiceConnection {
	private static final String TAG = "DownloadFilesActivity";
	private NaviApp app;
	/**
	 * Public and static, so it can be read outside this instance while the copy thread runs; it is
	 * true from the start of moveDataFolder until the copy ends or fails.
	 */
	public static boolean moving = false;
	
	
	
	/**
	 * Set by the move confirmation and cleared only by dismissProgressDialog; the move thread
	 * dismisses it without clearing the field.
	 */
	private ProgressDialog progressDialog;
	
	ProgressBar progressBar;
	TextView remainingText;
	TextView percentText;
	/**
	 * Total uncompressed byte count from the content list or the saved state. It is the base of
	 * the progress percentage and the free space a storage folder must have.
	 */
	long totalSizeUncompressed;
	TextView sizeText;
	/**
	 * Compressed byte count, used only to display the downloaded and total size in sizeText.
	 */
	long totalSizeCompressed;
    /**
     * 1024 * 1024 * 1024 = 1,073,741,824 still fits in an int, so the int product doesn't overflow
     * before it widens to long.
     */
    private static long BYTES_PER_GIGABYTE = 1024 * 1024 * 1024;
    /**
     * Set when the starting intent has a download_files extra; it is passed to DownloadHelper and
     * picks the result code in finishWithResult.
     */
    private boolean downloadFilesMode = false;
	/**
	 * Time in milliseconds of the last applied progress refresh, used by updateProgress to skip
	 * refreshes less than 500 ms apart.
	 */
	private long lastProgressUpdate = 0;
	

    /**
     * Shared by the move thread and copyFolder. Once it is true, copyFolder skips every further
     * file and moveDataFolder removes the partial copy instead of the old folder.
     */
    private static boolean moveFailed = false;
    
    private DownloadHelper downloadHelper;
    private AndroidDataFolder selectedFolder;
    private ChromiumServiceApi chromiumService;
	/**
	 * True when onCreate found both sizes in the saved state; a service connection then only hands
	 * the service to the helper and starts nothing.
	 */
	private boolean restoredState;
	/**
	 * Set when MapManager reports a nonzero status and no service interface was obtained; the next
	 * connection then goes on to connectService and clears it.
	 */
	private boolean waitingForService;
	/**
	 * Becomes true only after a successful content-list fetch; until then each connection and each
	 * retry fetches the list instead of starting the download.
	 */
	private boolean contentListed;
	private Button cancelButton;

	/**
	 * Shows the move dialogs on the UI thread. what 0 carries the target path in obj and asks
	 * whether to move the content there, and what 1 shows the not-enough-space message. Any other
	 * value only dismisses the progress dialog.
	 */
	private final Handler moveHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what)
			{
				case 0:
				{
					final String newPath = (String) msg.obj;
					AlertDialog.Builder builder = new AlertDialog.Builder(DownloadFilesActivity.this);
					builder.setMessage(R.string.TXT_MOVE_CONTENT);
					builder.setPositiveButton(R.string.TXT_YES, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The progress dialog is posted to the UI thread, and moveDataFolder
							// returns right after starting its thread, so the click handler
							// returns at once.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									progressDialog = ProgressDialog.show(DownloadFilesActivity.this, "", getString(R.string.TXT_PLEASE_WAIT), true);
								}
							});
							moveDataFolder(newPath);
						}
					});
					builder.setNegativeButton(R.string.TXT_NO, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Declining the move ends in the not-enough-space confirm with request
							// code 1, which onActivityResult turns into RESULT_CANCELED and
							// finish.
							NaviApp.startConfirmWithResult(
								DownloadFilesActivity.this,
								getResources().getString(R.string.TXT_NOT_ENOUGH_SPACE_ON_SD, Formatter.formatFileSize(DownloadFilesActivity.this, totalSizeUncompressed)),
								getResources().getString(R.string.TXT_BTN_QUIT),
								1
							);
						}
					});
					builder.show();
					break;
				}
				case 1:
					NaviApp.startConfirmWithResult(
						DownloadFilesActivity.this,
						getResources().getString(R.string.TXT_NOT_ENOUGH_SPACE_ON_SD, Formatter.formatFileSize(DownloadFilesActivity.this, totalSizeUncompressed)),
						getResources().getString(R.string.TXT_BTN_QUIT),
						1
					);
					break;
				default:
					break;
			}
		}
	};

    /**
     * Diese Methode verschiebt den Datenordner an einen anderen Speicherort
     */
    public void moveDataFolder(final String newPath)
    {
        moving = true;
        moveFailed = false;
        
        // Copies on a worker thread. The old folder is deleted only when no copy step set
        // moveFailed; otherwise the partial copy is removed and the old folder stays in place.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    File oldFolder = new File(NaviApp.getRootDir());

                    // copyFolder reports file errors by setting moveFailed and showing its own
                    // error dialog rather than throwing, so those failures are handled by the if
                    // below, not by the catch.
                    copyFolder(oldFolder, newPath);

                    if(moveFailed == false)
                    {
                        // delete old data folder    
                        NaviApp.deleteRecursive(oldFolder);
                    }
                    else
                    {
                        moving = false;
                        // Removes a partial copy. copyFolder puts it under newPath plus the old
                        // folder's name, and this expects that name to be Rentatec.
                        NaviApp.deleteRecursive(new File(newPath + File.separator + "Rentatec"));
                    }
                }
                catch (Exception e)
                {
                	// Only exceptions not caught inside copyFolder reach here. The error dialog is
                	// posted to the UI thread and the activity ends with RESULT_CANCELED.
                	moveFailed = true;
                	moving = false;
                    Log.d(TAG, "Error when moving folder!");
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(progressDialog != null)
                            {
                                progressDialog.dismiss();
                            }
                            NaviApp.startConfirmWithResult(
                                DownloadFilesActivity.this,
                                getResources().getString(R.string.TXT_ERROR),
                                getResources().getString(R.string.TXT_BTN_QUIT),
                                1
                            );
                        }
                    });
                    setResult(RESULT_CANCELED);
                    DownloadFilesActivity.this.finish();
                    return;
                }
                
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(progressDialog != null)
                        {
                            progressDialog.dismiss();
                        }
                    }
                });
                // The new root is stored only after a complete copy. On success, a fresh bind
                // leads onServiceConnected into the content-list and download flow.
                if(moveFailed == false)
                {
                    NaviApp.setDataRootDir(newPath);
                }
                moving = false;
             
                if(moveFailed == false)
				{
					bindService(
							new Intent(DownloadFilesActivity.this, ChromiumService.class),
							DownloadFilesActivity.this, BIND_AUTO_CREATE);
				}
				else
				{
					setResult(RESULT_CANCELED);
				}
                
            }
        }.start();
        

    }    

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back is swallowed, so the screen is left only through the cancel button, a finished
            // download or a dialog result.
            case KeyEvent.KEYCODE_BACK:
                // consume the back key
                return true;
                
                default:
                    return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Called when the ChromiumService has been connected
     */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		// chromiumService is read and written under the ChromiumServiceApi class lock, the same
		// lock the null checks in onServiceConnected and onActivityResult use.
		synchronized (ChromiumServiceApi.class)
		{
			chromiumService = ChromiumServiceApi.Stub.asInterface(service);
		}
		
		// The helper gets the interface on every connection, including the one made after
		// listContent unbinds and checkStorageAndStart binds again.
		downloadHelper.setService(chromiumService);
		
		// The first connection only fetches the content list; the storage check binds again.
		if (!restoredState && !contentListed)
		{
			listContent();
			return;
		}
		
		if (!restoredState)
		{
			// With MapManager busy (nonzero status) and no interface returned by asInterface, this
			// attempt only sets waitingForService and waits for another connection.
			if (MapManager.getInstance().getStatus() != 0 && !waitingForService)
			{
				synchronized (ChromiumServiceApi.class)
				{
					if (chromiumService == null)
					{
						waitingForService = true;
						return;
					}
				}
			}
			else
			{
				waitingForService = false;
			}
			try
			{
				// A RemoteException closes the screen with RESULT_FIRST_USER, the same code
				// finishWithResult uses outside downloadFilesMode.
				connectService();
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "ChromiumService error", e);
				setResult(RESULT_FIRST_USER);
				finish();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// With the field null, the retry path in onActivityResult returns without starting
		// anything until the service connects again.
		chromiumService = null;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes 0 and 1 come from the confirms shown by resultReceiver, copyFolder and the
		// space check; 3000 with 302 is Cancel in the no-network dialog. Each of them ends the
		// screen with RESULT_CANCELED.
		if (requestCode == 0 || requestCode == 1 || (requestCode == 3000 && resultCode == 302))
		{
			setResult(RESULT_CANCELED);
			finish();
		}
		else if (requestCode == 3000 && resultCode == 301)
		{
			// For this package id, the retry also needs an active network that is not mobile;
			// otherwise the same retry/cancel dialog is shown again under request 3000.
			if (NaviApp.getAppPackage().equals("com.rentatec.navigator_select"))
			{
				ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				
				if (info != null && info.getType() != ConnectivityManager.TYPE_MOBILE)
				{
					synchronized (ChromiumServiceApi.class)
					{
						if (chromiumService == null)
						{
							return;
						}
					}
					
					try
					{
						connectService();
					} catch (RemoteException e)
					{
						Log.e(TAG, "ChromiumService error", e);
						setResult(RESULT_FIRST_USER);
						finish();
					}
				}
				else
				{
					NaviApp.startTwoOptionsConfirm(this, getString(R.string.TXT_MESSAGE_SAMSUNG_FULL_MAPS_DOWNLOAD_CONFIRM_DIALOG_ANDROID), getResources().getString(R.string.TXT_RETRY), 301, getResources().getString(R.string.TXT_BTN_CANCEL), 302, 3000);
				}
			}
			else
			{
				// For other package ids, the retry starts at once whenever a service interface is
				// held.
				synchronized (ChromiumServiceApi.class)
				{
					if (chromiumService == null)
					{
						return;
					}
				}
				
				try
				{
					connectService();
				} catch (RemoteException e)
				{
					Log.e(TAG, "ChromiumService error", e);
					setResult(RESULT_FIRST_USER);
					finish();
				}
			}
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.download_maps);
        setToolbarNavigationType(ToolbarNavigationType.NONE);
        app = (NaviApp) getApplication();
		cancelButton = (Button) this.findViewById(R.id.download_cancel_btn);
		// The button is disabled after the click so a second tap doesn't cancel again while the
		// activity closes.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * Called when a view has been clicked. Perform Cancel Download
			 */
			@Override
			public void onClick(View v) {
				cancelDownload();
				cancelButton.setEnabled(false);
			}
		});
		
		percentText = (TextView) this.findViewById(R.id.download_percent_txt);
		remainingText = (TextView) this.findViewById(R.id.download_remaining_txt);
		progressBar = (ProgressBar) this.findViewById(R.id.download_bar);
		sizeText = (TextView) this.findViewById(R.id.download_size_txt);
		
        Intent intent = getIntent();
        if(intent.hasExtra("download_files"))
		{
			downloadFilesMode = true;
		}
		
		downloadHelper = new DownloadHelper(app, downloadFilesMode);
		// Registered before binding so that progress and result broadcasts are caught from the
		// start; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(app).registerReceiver(resultReceiver, new IntentFilter("com.rentatec.navigator_select.action.download"));
    	
        // Counts as restored only when both sizes were saved. Otherwise the sizes are computed
        // again from the content list the service fetches first (listContent), and storage is
        // checked before any start.
        if ((savedInstanceState == null) || !savedInstanceState.containsKey("total_size_uncompressed") || !savedInstanceState.containsKey("total_size_compressed"))
        {
        	bindService(
					new Intent(this, ChromiumService.class),
					this, BIND_AUTO_CREATE);
        }
        else
        {
        	restoredState = true;
        	
			totalSizeCompressed = savedInstanceState.getLong("total_size_compressed");
			totalSizeUncompressed = savedInstanceState.getLong("total_size_uncompressed");
			
	        bindService(
					new Intent(this, ChromiumService.class),
					this, BIND_AUTO_CREATE);
        }
        
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {

		try
		{
			// unbindService throws when the connection is not bound, for example after listContent
			// has already unbound, so the error is only logged.
			unbindService(this);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
		LocalBroadcastManager.getInstance(app).unregisterReceiver(resultReceiver);
    	
        // close pending progress dialog
        dismissProgressDialog();
        
        super.onDestroy();
    }

    
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saving both sizes makes onCreate treat the next creation as restored and skip the
		// content-list fetch.
		outState.putLong("total_size_compressed", totalSizeCompressed);
		outState.putLong("total_size_uncompressed", totalSizeUncompressed);
	}

	/* (non-Javadoc)
     * @see com.rentatec.navigator_select.hmi.NavigatorBaseActivity#onPause()
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Tracking follows visibility: it is stopped here and restarted in onResume, each time
        // only when the kernel is ready and the static tracking flag shows that a change is
        // needed.
        if(GpsNmeaProvider.tracking && app.isKernelReady())
        {
        	app.getGpsProvider().stopTracking();
        }
    }

    /* (non-Javadoc)
     * @see com.rentatec.navigator_select.hmi.NavigatorBaseActivity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if(!GpsNmeaProvider.tracking && app.isKernelReady())
        {
        	app.getGpsProvider().startTracking();
        }
    }
    


	/**
     * Handles clicks in dialogs shown via DialogFragmentUtil
     * 
     * @param tag dialog tag (as assigned with DialogFragmentUtil.showDialog(..
     * @param which index of the selected item or the clicked button
     * @param extras arguments of the dialog */
    @Override
    public void onClick(String tag, int which, Bundle extras) {
        
        if ("content_selection".equals(tag))
        {
        	ArrayList<AndroidDataFolder> data = extras.getParcelableArrayList("adf");
        	// An index inside the list only records the choice; any other value, such as a dialog
        	// button, confirms it. For example, item 2 and then OK uses data.get(2), while OK
        	// alone uses the first folder.
        	if ((which > -1) && (which < data.size()))
        	{
        		selectedFolder = data.get(which);
        	}
        	else
        	{
        		if (selectedFolder == null)
        		{
        			// fall back to the first folder
        			selectedFolder = data.get(0);
        		}

                // After the path is set, a new bind brings onServiceConnected to connectService,
                // which starts the download because the list has already been fetched.
                useStoragePath(selectedFolder.getFile().getPath());
                
				bindService(
						new Intent(this, ChromiumService.class),
						this, BIND_AUTO_CREATE);
        	}
        }
        else
        {
            super.onClick(tag, which, extras);
        }
    }
    
    /**
     * Starts the download, closes the activity if it cannot be started. Until the content list
     * has been fetched, it fetches that first (a retry after a failed fetch).
     * 
     * @throws RemoteException
     */
    private void connectService() throws RemoteException {
		if (!restoredState && !contentListed)
		{
			listContent();
			return;
		}
		// A false start closes the screen with the mode's result code via finishWithResult.
		if (!downloadHelper.start()) {
			finishWithResult();
		}
	}
    
    /**
     * Cancel the current download and close activity
     */
	private void cancelDownload() {
		downloadHelper.cancel();
		finishWithResult();
	}

	/**
     * Closes the Activity providing result based on activity mode
     */
	private void finishWithResult() {
		if (downloadFilesMode ) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			setResult(RESULT_FIRST_USER);
			finish();
		}
	}
	
	/**
	 * Handles the download broadcasts: an intent with a result extra is a final outcome, and one
	 * without it carries byte counts for updateProgress.
	 */
	private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("result"))
			{
				int result = intent.getIntExtra("result", 0);
				// 100 closes the screen with RESULT_OK only when download_finished is true; a 100
				// without that extra is ignored.
				if ( result == 100)
				{
					if (intent.getBooleanExtra("download_finished", false))
					{
						DownloadFilesActivity.this.setResult(RESULT_OK);
						DownloadFilesActivity.this.finish();
					}
				}
				else if (result == -5)
				{
					// -5 asks for an SD card, -2 offers retry (301) or cancel (302) under request
					// 3000, and every other code shows the failure message. The request code 0
					// dialogs end the screen in onActivityResult.
					NaviApp.startConfirmById(DownloadFilesActivity.this, R.string.TXT_INSERT_SDCARD, R.string.TXT_BTN_OK, 0);
				}
				else if (result == -2) {
					NaviApp.startTwoOptionsConfirm(DownloadFilesActivity.this, getString(R.string.TXT_ALERT_NO_NETWORK), getResources().getString(R.string.TXT_RETRY), 301, getResources().getString(R.string.TXT_BTN_CANCEL), 302, 3000);
				}
				else
				{
					NaviApp.startConfirmById(DownloadFilesActivity.this, R.string.TXT_DOWNLOAD_NOTIFICATION_FAILED, R.string.TXT_BTN_QUIT, 0);
				}
			}
			else
			{
				updateProgress(intent.getLongExtra("download_size", 0), intent.getLongExtra("skipped_size", 0), intent.getLongExtra("elapsed_time", 0));
			}
		}
	};
	
	 /**
     * Update activity state based on Service Download State
     * 
     * @param size Downloaded Files size
     * @param skippedSize Skipped Size
     * @param elapsedTime Elapsed Time
     */
    void updateProgress(long size, long skippedSize, long elapsedTime) {
        // Skipped bytes count as done. For example, 500 downloaded plus 500 skipped of 2000 gives
        // 50 %; the value is clamped at 100 if the counts exceed the total.
        float percent = (float) (size + skippedSize) / totalSizeUncompressed * 100.0f;
        if (percent > 100)
            percent = 100;
        
        long downloadSpeed = -1;
        // Speed uses whole elapsed seconds and downloaded bytes only, and stays -1 below one full
        // second. For example, 500 bytes in 10,000 ms gives 50 per second.
        if (elapsedTime / 1000 > 0)
            downloadSpeed = size / (elapsedTime / 1000);
        
        long remaining;
        if (downloadSpeed > 0)
        {
            // Continuing the example, (2000 - 1000) / 50 = 20 seconds remain; -1 marks an unknown
            // rate.
            remaining = (totalSizeUncompressed - (size + skippedSize)) / downloadSpeed;
        }
        else
        {
            remaining = -1;
        }
        
        // The values above are computed on every call, but the views change at most once per 500
        // ms.
        if (lastProgressUpdate + 500 > System.currentTimeMillis())
            return;
        
        lastProgressUpdate = System.currentTimeMillis();
        
        progressBar.setProgress((int) percent);
        percentText.setText((int) percent + " %");
        // The compressed amount is estimated from the uncompressed percentage: 50 % of a 1000-byte
        // compressed total shows 500 of 1000 bytes.
        String text = Formatter.formatFileSize(this, (long)(percent * totalSizeCompressed / 100)) + " / " + Formatter.formatFileSize(this, totalSizeCompressed);
        sizeText.setText(text);
        if ((skippedSize + size) > 0 && remaining >= 0)
        {
            // Below 30 seconds the text shows 0 minutes; otherwise the seconds are rounded to
            // minutes, so 150 seconds shows 3 and the example's 20 seconds shows 0.
            if (remaining < 30)
                remainingText.setText(getResources().getString(R.string.TXT_DOWNLOAD_REMAINING, 0));
            else
                remainingText.setText(getResources().getString(R.string.TXT_DOWNLOAD_REMAINING, Math.round(remaining / 60f)));
        }
        else
        {
            remainingText.setText(R.string.TXT_DOWNLOAD_REMAINING_UNKNOWN);
        }
    }
	
	/**
     * Copy all files from old path to new one
     * 
     * @param srcFolder source folder to copy
     * @param path path which is the destination for copied files
     */
    private void copyFolder(File srcFolder, String path)
    {

        // Recursive copy that does nothing once moveFailed is set, so the first error stops the
        // rest of the tree.
        if(moveFailed == false)
        {
            if(srcFolder.isFile())
            {
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try
                {
                    fis = new FileInputStream(srcFolder.getPath());
                    // The target file goes straight into path; the directory branch below creates
                    // each level first.
                    fos = new FileOutputStream(path + File.separatorChar + srcFolder.getName());
                    byte[] buffer = new byte[4096];
                    int read;
 
                    while((read = fis.read(buffer)) != -1)
                    {
                        fos.write(buffer, 0, read);
                    }
 
                    fis.close();
                    fos.close();
                }
                catch(IOException e)
                {
                    // Sets both flags and shows the error dialog with request 1, so the user's
                    // answer closes the screen via onActivityResult. The caller sees the failure
                    // only through moveFailed.
                    moveFailed = true;
                    moving = false;
                    e.printStackTrace();
                    Log.d(TAG, "Error copying file: " + srcFolder.getName());
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            NaviApp.startConfirmWithResult(
                                DownloadFilesActivity.this,
                                getResources().getString(R.string.TXT_ERROR),
                                getResources().getString(R.string.TXT_BTN_QUIT),
                                1
                            );
                        }
                    });
                }
                finally
                {
                    IoUtils.closeQuietly(fis);
                    IoUtils.closeQuietly(fos);
                }
            }
            else
            {
                // Each directory is recreated under path with its own name, and its children are
                // copied into it. A failed mkdir surfaces as an IOException when the first file
                // inside is opened.
                File containingFolder = new File(path + File.separatorChar + srcFolder.getName());
                containingFolder.mkdir();
                File[] subFolders = srcFolder.listFiles();
                // A null listing copies nothing and leaves moveFailed unchanged.
                if(subFolders != null)
                {
                    for(int i=0; (i < subFolders.length) && (moveFailed == false); i++)
                    {
                        copyFolder(subFolders[i], path + File.separatorChar + srcFolder.getName());
                    }
                }
            }
        }
    }
    
	
    /**
     * Dismiss the progress dialog if it is shown
     */
    private void dismissProgressDialog() {
        // The field is cleared only when the dialog was showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    /**
     * Fetches the content list off the UI thread, then takes its sizes and checks the storage. A
     * failed fetch is shown as a failed download; the service stays bound for a retry.
     */
    private void listContent()
    {
    	new Thread()
    	{
    		@Override
    		public void run()
    		{
    			final int result = downloadHelper.fetchContentList();
    			runOnUiThread(new Runnable()
    			{
    				@Override
    				public void run()
    				{
    					// A result that arrives after the activity started finishing is dropped.
    					if (isFinishing())
    					{
    						return;
    					}
    					// A failed code goes through resultReceiver just like a broadcast result,
    					// so the user sees the matching dialog.
    					if (result != 100)
    					{
    						resultReceiver.onReceive(DownloadFilesActivity.this, new Intent().putExtra("result", result));
    						return;
    					}
    					contentListed = true;
    					// Unbinding here means the next bind, in checkStorageAndStart or onClick,
    					// produces a fresh onServiceConnected, which now goes past the list fetch
    					// to connectService.
    					unbindService(DownloadFilesActivity.this);
    					totalSizeUncompressed = downloadHelper.getUncompressedSize();
    					totalSizeCompressed = downloadHelper.getCompressedSize();
    					checkStorageAndStart();
    				}
    			});
    		}
    	}.start();
    }
    
    /**
     * Checks the storage and starts the download if possible
     */
    private void checkStorageAndStart() {        
    	// Check if we already have the "Rentatec" folder
        if (StorageHelper.findFolder(this, "Rentatec") != null)
        {
        	// An existing Rentatec folder skips the space check and the storage choice entirely.
        	bindService(
					new Intent(this, ChromiumService.class),
					this, BIND_AUTO_CREATE);
        }
        else
        {
            // Find storage folders with enough free space
            ArrayList<AndroidDataFolder> data = StorageHelper.listFolders(this, totalSizeUncompressed);
            
            // Zero candidates show the not-enough-space confirm (request 1, which ends the
            // screen), one candidate is used directly, and several open the chooser.
            if (data.size() == 0)
            {
                NaviApp.startConfirmWithResult(
                    this,
                    getResources().getString(R.string.TXT_NOT_ENOUGH_SPACE_ON_SD, Formatter.formatFileSize(this, totalSizeUncompressed)),
                    getResources().getString(R.string.TXT_BTN_QUIT),
                    1
                );
            }
            else if (data.size() == 1)
        	{
            	AndroidDataFolder adf = data.get(0);
            	EnvironmentCompat.getStorageState(adf.getFile());
            	
            	useStoragePath(adf.getFile().getPath());
            	
				bindService(
						new Intent(this, ChromiumService.class),
						this, BIND_AUTO_CREATE);
        	}
            else
            {
            	showStorageChooser();
            }
        }
    }
    
    private void useStoragePath(String path)
    {
        // Substring test: a current data path inside the chosen folder is kept. For example,
        // /sdcard/Rentatec contains /sdcard and stays unchanged.
        if (!NaviApp.getRootDir().contains(path))
        {
        	NaviApp.setDataRootDir(path);
        }
    }
	
	private void showStorageChooser() {
		Bundle args = new Bundle();
		// The folders are listed again with the same size threshold; the list travels to the
		// dialog and back to onClick in the arguments under adf.
		ArrayList<AndroidDataFolder> data = StorageHelper.listFolders(this, totalSizeUncompressed);
		args.putParcelableArrayList("adf", data);
		
		StorageChooserDialog fragment = new StorageChooserDialog();
		fragment.setArguments(args);
		// Not cancelable, so the user has to confirm a folder with OK.
		fragment.setCancelable(false);
		
		DialogFragmentUtil.showDialog(getSupportFragmentManager(), fragment, "content_selection");
	}

    /**
     * Labels each candidate folder as internal (priority 0) or external storage with its free
     * space in gigabytes. The first entry is preselected, and item clicks and OK both go to this
     * fragment's listener.
     */
    public static class StorageChooserDialog extends DialogFragmentUtil.CustomDialogFragment {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getArguments();
			ArrayList<AndroidDataFolder> data = args.getParcelableArrayList("adf");
			ArrayList<CharSequence> items = new ArrayList<CharSequence>();
			for (AndroidDataFolder adf : data)
			{
				if (adf.getPriority() == 0)
				{
					items.add(getString(R.string.RR_INTERNAL_STORAGE, getFreeBytes(adf.getFile().getPath()) * 1f / BYTES_PER_GIGABYTE));
				}
				else
				{
					items.add(getString(R.string.RR_EXTERNAL_STORAGE, getFreeBytes(adf.getFile().getPath()) * 1f / BYTES_PER_GIGABYTE));
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.RR_CHOOSE_STORAGE);
			builder.setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), 0, this);
			builder.setNegativeButton(R.string.TXT_BTN_OK, this);
			return builder.create();
		}
		
		long getFreeBytes(String path)
		{
			// Free bytes are available blocks times block size. For example, 524,288 blocks of
			// 4096 bytes give 2,147,483,648 bytes, which is shown as 2.0 GB.
			StatFs fs = new StatFs(path);
			long blockSize = fs.getBlockSize();
			return fs.getAvailableBlocks() * blockSize;
		}
	}        
    
    @Override
    public void finish()
    {
        // All finish calls on this activity pass through here, so a running MapManager is stopped
        // whenever the screen closes.
        if(MapManager.getInstance().isRunning())
        	MapManager.getInstance().stop();
        
        super.finish();
    }

}

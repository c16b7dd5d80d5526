package com.garmin.firmware;

import com.garmin.bluetooth.api.BluetoothHardware;
import com.garmin.bluetooth.api.ClientDevice;
import com.garmin.bluetooth.api.Command;
import com.garmin.bluetooth.api.CommandListener;
import com.garmin.bluetooth.api.ConnectionListener;
import com.garmin.bluetooth.api.DataCommand;
import com.garmin.bluetooth.api.HudClient;
import com.garmin.bluetooth.api.Logger;
import com.garmin.bluetooth.exception.CommandException;
import com.garmin.bluetooth.exception.ConnectionStateException;

import java.io.File;

/**
 * HudManager implements the Stop/Start behavior of HUD Communication protocol. 
 * 
 * Functionality Details:
 *  - Handling Commands.
 *  - Scheduling of message over the bluetooth connection. (implemented in the MsgScheduler)
 *  - Adding of messages to the queue.
 *  - Firmware update handling.
 * 
 */
public class HudManager implements CommandListener, ConnectionListener, HudClient
{
    /** IHardwareInterface Instance providing Transport Layer connection */
    private BluetoothHardware hardware = null;
    /**
     * Set by startScheduler and cleared by stop; isConfigured needs it non-null, so it marks
     * whether this manager has been started.
     */
    private MsgScheduler scheduler;
    /* An instance of the application to notify about connection state changes, etc. */
    private ConnectionListener listener;
    /* An instance of the application to notify about command status updates, etc. */
    private CommandListener commandListener;
    /* The Instance of HUD Logger */
    private Logger logger;
    /** true once the current firmware update has finished */
    boolean firmwareFinished = false;
    /** the FirmwareUpdateCommand to handle and send */
    private FirmwareUpdateCommand firmwareUpdate = null;
    /** the Progress of the current Firmware Update command */
    private FirmwareUpdateCommand.Progress firmwareProgress = null;
    /** number of NAKN retries of the current firmware update step */
    private int nakCount = 0;
    /**
     * Starts lower layers: IHardwareInterface, etc. 
     * 
     * @throws CommandException
     */
    
    @Override
    
    public void start(BluetoothHardware hardware, ConnectionListener handler) throws CommandException 
    {
        if (logger != null) logger.info("HudManager", ".start()");
        
        /* check for valid arguments */
        if ((hardware == null) || (handler == null))
        {
            throw new ConnectionStateException("Cannot start HudManager without a valid IHardwareInterface instance", logger);
        }
        
        // Normal operation and firmware update mode exclude each other. Firmware mode lasts while
        // firmwareUpdate is non-null.
        if (isFirmwareUpdating())
        {
            throw new ConnectionStateException("Cannot start HudManager while in Firware Update mode!", logger);
        }
        
        // A finished firmware update still leaves hardware, listener and scheduler set, so stop
        // must be called before start is accepted again.
        if (isConfigured())
        {
            throw new ConnectionStateException("HudManager already started!", logger);
        }

        // save received references to the pointer
        this.hardware = hardware;
        // Both references are stored before startScheduler, which reads this.hardware and relies
        // on listener for the events it triggers.
        this.listener = handler;
        
        this.startScheduler();
    }    
    
    /**
     * Starts mobile app initiated firmware update 
     */
    
    @Override
    
    public void updateFirmware(BluetoothHardware hardware, ConnectionListener handler, String mainFirmwareFilePath, String backupFirmwareFilePath) throws CommandException 
    {
        
    	if (logger != null) logger.info("HudManager", ".updateFirmware()");
        
        /* check for valid arguments */
        if ((hardware == null) || (handler == null))
        {
            throw new ConnectionStateException("Cannot start Firmware Update without a valid IHardwareInterface instance", logger);
        }
        
        if (isFirmwareUpdating())
        {
            throw new ConnectionStateException("Already in Firware Update mode!", logger);
        }
        
        if (isConfigured())
        {
            throw new ConnectionStateException("Cannot start Firware Update while HudManager is running!", logger);
        }
        
        // Only the main path is checked here; the backup path is passed on unchecked and may be
        // null.
        if (mainFirmwareFilePath ==  null)
        {
            throw new ConnectionStateException("Main firmware file path is null!", logger);
        }
        
        // test file
        File mainFile = new File(mainFirmwareFilePath);
        // Only existence and read access are tested; the file content is not looked at here.
        if ((mainFile.exists() == false) || (mainFile.canRead() == false))
        {
            throw new ConnectionStateException("Bad firmware file: " + mainFirmwareFilePath, logger);
        }
        
        // save received references to the pointers
        this.hardware = hardware;
        this.listener = handler;        
        
        /* Prepare Firmware Update command to be used at start. */
        this.firmwareUpdate = new FirmwareUpdateCommand(mainFirmwareFilePath, backupFirmwareFilePath, this.logger);
        // Per-update state is reset so progress, the NAK limit and the single final report all
        // start fresh for this update.
        this.firmwareProgress = new FirmwareUpdateCommand.Progress();
        this.nakCount = 0;
        
        // clear
        this.firmwareFinished = false;
        
        // The firmware command is not enqueued yet. It is enqueued on DEVICE_CONNECTED, because
        // the scheduler drops commands while the hardware is disconnected.
        this.startScheduler();
    }
    
    /**
     * The scheduler thread is created and started before this manager registers as connection
     * listener, so connect and data events always find a scheduler to use.
     */
    private void startScheduler()
    {
         if(logger!=null) hardware.setLogger(logger);

        // Instantiate new Scheduler
        scheduler = new MsgScheduler(hardware);
        
        // Set the scheduler 
        scheduler.setListener(this); // notify for AKN
        
        // Copy the request for the Logger
        if (logger != null)
        {
            scheduler.setLogger(logger);
        }
        
     // Start Message Scheduler Thread
        scheduler.start();
        
        // Register the Hud Manager as a listener for HUD Device events and connect.
        hardware.connect(this);      
    }
  
    /**
     * Reports the transport connection state, not whether start was called. After stop it is false
     * because hardware is cleared.
     */
    @Override
    public boolean isConnected() 
    {
        boolean status=false;
        if(hardware!=null)
        status=hardware.isConnected();
        
        return status;
    }

    /**
     * stops lower layers: IHardwareInterface, etc.
     */
    
    @Override
    
    public void stop() 
    {
        if (logger != null) 
        {
            logger.info("HudManager", ".stop()");
        }
        
        // Each step checks for null, so stop may run before start or more than once. The scheduler
        // shutdown joins its thread and must not be called from that thread.
        if (hardware != null)
        {
            // stop HUD Communication
           hardware.disconnect();
           hardware = null;
        }

        // shut down the Scheduler
        if (scheduler != null)
        {
            scheduler.shutdown();
            scheduler = null;
        }
        
        // cleanup Firmware Update command
        if (firmwareUpdate != null)
        {
            /* Let the command object ready to be disposed. */
            this.firmwareUpdate = null;
            // Marks the update as finished, so an update ended by stop never gets an ENDED or
            // FAILED report.
            this.firmwareFinished = true;
        }
        
        // clear temp data
        if (this.firmwareProgress != null)
        {
            this.firmwareProgress = null;
        }
        this.nakCount = 0;
        
        // clear temp data
        if (this.listener != null)
        {
            // After this, addListener, removeListener and event forwarding have no listener until
            // start or updateFirmware runs again.
            this.listener = null;
        }
    }    
    
    /**
     * Sends command to HUD device by adding it to the scheduler queue.
     * Commands are ignored while in firmware update mode.
     */
    
    @Override
    
    public void send(Command command) 
    {
        // Client commands are dropped silently before start, after stop and during a firmware
        // update.
        if ((scheduler != null) && (!isFirmwareUpdating())) {
            scheduler.enqueue(command);
        }
    }

    // -------------------------------------------------------------------------
    //                          command listener
    // -------------------------------------------------------------------------    
    
    @Override
    public boolean setCommandListener(CommandListener listener)
    {
        // Always returns true. Passing null drops all later command statuses that are not from a
        // firmware update.
        this.commandListener = listener;
        
        return true;
    }
    
    // -------------------------------------------------------------------------
    //                          logging
    // -------------------------------------------------------------------------

    
    @Override
    
    public void setLogger(Logger logger) 
    { 
        // May be called before start. startScheduler then hands the logger to the hardware and
        // scheduler; once started, a new logger is passed straight to the scheduler.
        this.logger = logger;
        
        /* Set Logger for HUD Message Scheduler */
        if (this.scheduler != null)
        {
            this.scheduler.setLogger(logger);
        }
    }
    
    @Override
    
    public Logger getLogger()
    {
        return logger;
    }
    //-------------------------------------------------------------------------
    //                          Listeners
    //-------------------------------------------------------------------------

  
    @Override
    
    public void onDeviceFound(ClientDevice notification)
    {
        // Requires start or updateFirmware first, as listener is dereferenced without a check.
        this.listener.onDeviceFound(notification);
    }

   
    
    @Override
    
    public void onDeviceUpdated(ClientDevice notification)
    {
        this.listener.onDeviceUpdated(notification);
    }
    
    //-------------------------------------------------------------------------
    //                          FirwareUpdateCommand
    //-------------------------------------------------------------------------
    
    @Override
    
    public float getProgress()
    {
        float result = 0;
        
        // Returns 0 when not in firmware mode, including after the update has finished, because
        // firmwareUpdate is then null. Each call refreshes firmwareProgress from the command.
        if (isFirmwareUpdating())
        {
            if ((this.firmwareUpdate != null) && (this.firmwareProgress != null))
            {
                this.firmwareUpdate.updateProgress(this.firmwareProgress);
                result = this.firmwareProgress.percent;
            }
        }
        
        return result;
    }
    
    //-------------------------------------------------------------------------
    //                          Connection Listener
    //-------------------------------------------------------------------------
    
    @Override
    
    public void onStatus(HudEvent event, ConnectionReason reason) 
    {
        /* Filter the Firmware Update mode */
        switch (event)
        {
            // In firmware mode the connect event is not forwarded. It is replaced by
            // FIRMWARE_UPDATE_STATUS_CHANGED/STARTED, and the update command is enqueued again on
            // every connect.
            case DEVICE_CONNECTED:
            {
                if (isFirmwareUpdating())
                {
                    if (logger != null)
                        logger.info("HudManager", ".onHUDCommandStatus(): Enqueue the "
                                + this.firmwareUpdate.getClass().getName() + " command!");
                    
                    if (this.scheduler != null)
                    {
                        this.scheduler.enqueue(this.firmwareUpdate);
                    }
                    
                    /* Report successfull start */
                    if (logger != null)
                        logger.info("HudManager", ".onHUDCommandStatus(): Report successfull start of Firmware Update!");
                    listener.onStatus(HudEvent.FIRMWARE_UPDATE_STATUS_CHANGED, ConnectionReason.STARTED);
                    
                    return;
                }
            } break;

            // Queues and the sent-command history are cleared, so nothing stale is sent after a
            // reconnect and commands equal to ones shown before are sent again.
            case DEVICE_DISCONNECTED:
            {
                /* Device disconnected at transport layer. */
                if (this.scheduler != null)
                {
                    this.scheduler.clearQueues();
                }
                
                // In firmware mode a disconnect always ends the update as FAILED, and the
                // disconnect itself is not forwarded.
                if (isFirmwareUpdating())
                {
                    /* Report failed in any case and stop Firmware Update */
                    finishFirmwareUpdate(HudEvent.FIRMWARE_UPDATE_STATUS_CHANGED, ConnectionReason.FAILED);
                    
                    return;
                }
            } break;
            
            // Incoming data is consumed by the scheduler and reaches the listener only when no
            // scheduler exists.
            case DEVICE_DATA_AVAILABLE:
                {
                    if (this.scheduler != null)
                    {
                        this.scheduler.processIncoming(hardware.getReceivedBuffer());
                        return;
                    }
                } break;
                
            default: break;
        }
        
        // pass the event to the listener
        listener.onStatus(event, reason);
    }
    
    /**
     * Notify about Firmware Update state change to normal and finalize.
     * @param event the final state to notify
     * @param reason the final reason to notify
     */
    private void finishFirmwareUpdate(HudEvent event, ConnectionReason reason)
    {
        /* Only the first call for this Firmware Update notifies the listener */
        if (this.firmwareFinished == false)
        {
            // firmwareFinished makes this report at most once per update. Clearing firmwareUpdate
            // leaves firmware mode, so send accepts commands again.
            this.firmwareFinished = true;
            if (this.firmwareUpdate != null)
            {
                /* Let the command object ready to be disposed. */
                this.firmwareUpdate = null;
            }
            
            listener.onStatus(event, reason);
        }
    }
    
    //-------------------------------------------------------------------------
    //                          Command Listener
    //-------------------------------------------------------------------------
    
    @Override
    public void onCommandStatus(Command command, CommandStatus status,
            DataCommand dataCommand)
    {
        /* Any command response within Firmware update mode reports progress */
        if (isFirmwareUpdating())
        {
            // Every status in firmware mode, including HELLO, ACK and NAK callbacks, is reported
            // as PROGRESS. The listener reads the value through getProgress.
            listener.onStatus(HudEvent.FIRMWARE_UPDATE_STATUS_CHANGED, ConnectionReason.PROGRESS);
        }
        
        /* Handle the internal commands, located out of update */
        if (command == null)
        {
            /* An Internal hello command */
            if (status == CommandListener.CommandStatus.COMMAND_SEND_OK)
            {
                // signal connection restored
                listener.onStatus(HudEvent.DEVICE_RECONNECTED, ConnectionReason.CLIENT_DEVICE_STORED);
            }
        }
        /* Handle the response Statuses only for the Firmware Update */
        else if (isFirmwareUpdating())
        {
            /* ACKNOWLEDGE received for sent command */
            if (status == CommandListener.CommandStatus.COMMAND_SEND_OK)
            {
                // The same command object is enqueued again for each step. A step that succeeds
                // does not reset nakCount, so the NAK limit counts over the whole update.
                if (this.firmwareUpdate.isInProgress())
                {
                    /* OK status, but more steps to execute */
                    this.scheduler.enqueue(this.firmwareUpdate);
                }
                else if (this.firmwareUpdate.isDone())
                {
                    /* Finish current process with Firmware Update command */
                    
                    /* Report successfull finish */
                    if (logger != null) logger.info("HudManager", ".onHUDCommandStatus(): Report successfull finish of Firmware Update!");
                    this.finishFirmwareUpdate(HudEvent.FIRMWARE_UPDATE_STATUS_CHANGED, ConnectionReason.ENDED);
                }
                else if (this.firmwareUpdate.isError())
                {
                    /* The command finished with error, report */
                    
                    /* Report failed */
                    if (logger != null) logger.error("HudManager", ".onHUDCommandStatus(): Failed due to internal command error!");
                    this.finishFirmwareUpdate(HudEvent.FIRMWARE_UPDATE_STATUS_CHANGED, ConnectionReason.FAILED);
                }
            }
            /* Firmware Update internal command just ACKNOWLEDGED */
            else if (status == CommandListener.CommandStatus.COMMAND_RECEIVE_ACKNOWLEDGED)
            {
                /* Just ignore */
            }
            /* NOT ACKNOWLEDGE received for sent command  */
            else if (status == CommandListener.CommandStatus.COMMAND_RECEIVE_NOT_ACKNOWLEDGED)
            {
                /* Fail condition test */
                if (!this.firmwareUpdate.isInProgress() || (++this.nakCount) >= 5)
                {
                    /* Firmware Update failed */
                    
                    /* Report failed */
                    if (logger != null) logger.error("HudManager", ".onHUDCommandStatus(): Failed due to many NAKN received; Retry count: " + this.nakCount);
                    // A NAK when the command is not in progress fails at once without counting.
                    // Otherwise the count rises first, so the fifth NAK fails the update after
                    // four retries.
                    this.finishFirmwareUpdate(HudEvent.FIRMWARE_UPDATE_STATUS_CHANGED, ConnectionReason.FAILED);
                }
                else
                {
                    /* Retry one more time */
                    if (logger != null) logger.warning("HudManager", ".onHUDCommandStatus(): Retry the last step due to NAKN; Retry count: " + this.nakCount);
                    /* Notify the Scheduler again with this progress */
                    this.scheduler.enqueue(this.firmwareUpdate);
                }
            }
            /* Nor OK, neither NAKN status */
            else
            {
                /* Failed command */
                
                /* Report failed */
                if (logger != null) logger.error("HudManager", ".onHUDCommandStatus(): Failed due to bad command response status: " + status.toString());
                // Any other status, such as a timeout or UNKNOWN, fails the update with no retry.
                this.finishFirmwareUpdate(HudEvent.FIRMWARE_UPDATE_STATUS_CHANGED, ConnectionReason.FAILED);
            }
        }
        /* Pass the status to the HudClient only if not in Firmware mode  */
        else if (this.commandListener != null)
        {
            // Only commands outside firmware mode reach the client. The HELLO status (null
            // command) never does.
            commandListener.onCommandStatus(command, status, dataCommand);
        }
    }   
    //-------------------------------------------------------------------------
    //                          Helpers
    //-------------------------------------------------------------------------   
    private boolean isConfigured()
    {
        // True from start or updateFirmware until stop.
        return ((hardware != null) && (listener != null) && (scheduler != null));
    }
    
    private boolean isFirmwareUpdating()
    {
        return (this.firmwareUpdate != null);
    }
}

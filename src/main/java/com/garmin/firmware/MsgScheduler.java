package com.garmin.firmware;

import com.garmin.bluetooth.api.BluetoothHardware;
import com.garmin.bluetooth.api.Command;
import com.garmin.bluetooth.api.CommandListener;
import com.garmin.bluetooth.api.CommandListener.CommandStatus;
import com.garmin.bluetooth.api.DataCommand;
import com.garmin.bluetooth.api.Logger;
import com.garmin.bluetooth.api.PlayAnimationCommand;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Queue;

/**
 * MessageScheduler is used to communicate with the HUD device. It
 * handles message queue (FIFO). If device is connected message is send. 
 *
 */
public class MsgScheduler extends Thread
{
    //-------------------------------------------------------------------------
    // 
    // Default Time Out Values in milliseconds
    private static int maxTimeout = 2500;
    /**
     * Response timeouts in milliseconds: defaultTimeout applies when a command sets none, and
     * maxTimeout is used when a DataCommand asks for -1.
     */
    private static int defaultTimeout = 1500;
  
    // The Parser is used to serialize the commands
    private Packet parser = null;
    
    // The Packet Buffer turns incoming data into response packets
    private PackageDeserializer packetBuffer = null;
    
    /** the Logger to be used */
    private Logger logger = null;
    
    /** whether scheduler must stop immediately */
    private boolean stopRequested = false;
    
    /** the listener to be notified about command results */
    private CommandListener listener = null;
    
    /** lock for changing synchronized values */
    private Object readLock = new Object();
    
    /** whether a command is currently being sent and its response awaited */
    private boolean readingPacket = false;
    
    /** the queue of messages to be send, while waiting for response */
    private Queue<Command> queue = new LinkedList<Command>();
    
    /** a list with the last sent commands - after sucessfull sent - so it can be checked that the same command is sent two times */
    private HashMap<Integer, Command> sentCommands = new HashMap<Integer, Command>();
    
    /** lock for changing the queues */
    private Object queueLock = new Object();
    
    /** The hudIface the scheduler will communicate with */
    private BluetoothHardware hardware;
    // -------------------------------------------------------------------------
    //                          constructors
    // -------------------------------------------------------------------------    
    /**
     * Create the scheduler with given transport layer interface.
     * @param hardware the IHardwareInterface to set
     */
    public MsgScheduler(BluetoothHardware hardware) 
    {
        super("MsgScheduler");
        this.hardware = hardware;
        this.parser = new Packet();
        this.packetBuffer = new PackageDeserializer();
    }
    
    // -------------------------------------------------------------------------
    //                          message buffering logic
    // -------------------------------------------------------------------------    

	public void enqueue(Command command)
	{
		// Commands are dropped, not held, while disconnected, so callers must enqueue again after
		// a connect.
		if (hardware.isConnected()== false)
		{
			if (logger != null)
				logger.warning("MsgScheduler", ".enqueue(): Device not connected. Ignoring current command.");
		}
		else
		{
			try
			{
				synchronized (queueLock)
				{
					// An animation clears the sent history first, so display commands equal to
					// ones already sent are shown again after it.
					if (isImmediate(command))
					{
						sentCommands.clear();
					}

					// Data commands are always queued. Others are skipped if equal to the last
					// sent command with the same id, or if that id is already queued. isNotQueued
					// runs only when isNotDisplayed passes.
					if (isDataCommand(command) || (isNotDisplayed(command) && isNotQueued(command)))
					{
						if (logger != null)
							logger.info("MsgScheduler", "enqueue " + command.toString());
						queue.add(command);
						// Wakes takeNext if it is waiting on an empty queue.
						queueLock.notifyAll();
					}
				}
			} catch (Throwable t)
			{
				// Any failure, including one thrown by getCommandId or isEqualTo, is only logged;
				// the caller never sees it.
				if (logger != null)
					{
					logger.error("MsgScheduler", ".enqueue(): Failed to enqueue command. Exception: " + t.getMessage());
					}
			}
		}
	}

    /**
     * Checks whether the command is an animation command, which clears
     * the list of already sent commands
     * @param command command to check
     * @return true, if it is an animation command
     */
	private boolean isImmediate(Command command)
	{
		return PlayAnimationCommand.class.isInstance(command);
	}

    /**
     * Processes a chunk of data received from the deviced and handles the aknowledge
     * command and all commands containing data
     * @param data received data
     */
    public void processIncoming(ByteBuffer data) 
    {
        // Add data to packet deserializer
        if (this.packetBuffer.addData(data)) 
        {
            // Process message only if no message is currently being put into transmission
            synchronized (readLock)
            {
                // While a command awaits its response, incoming data is only buffered and its
                // packets are left for awaitResponse. Packets polled here that are not HELLO are
                // discarded.
                while(!readingPacket)
                {
                  Packet response = packetBuffer.pollResponse(0);
                    // no response left in list
                    if (response == null) break;
                    
                    handlePacket(response);
                }
            }
        }
    }
    /**
     * Puls next message to be dispatched; waits if there is no message.<br>
     * This is a blocking call. If there is no message the caller of this method will be blocked.
     * @return next message (command), or null if the scheduler was stopped
     */
    public Command takeNext() 
    {
        Command command = null;
        synchronized (queueLock)
        {
            while(queue.peek() == null) 
            {
                // empty queue, wait for notify or interrupt
                try 
                {
                    if(logger != null) logger.info("MsgScheduler", "dispatch waiting - empty queue");
                    // stopRequested is checked before waiting, under the same lock shutdown holds,
                    // so a stop requested before the wait is not missed. shutdown clears the
                    // queue, so this loop is always reached.
                    if(!stopRequested) queueLock.wait();
                    if(stopRequested)
                    {
                        // Abort, do not queue more commands
                        if(logger != null) logger.info("MsgScheduler", "stop the MsgScheduler thread");
                        stopRequested = false;
                        return null;
                    }
                } 
                catch (InterruptedException e) 
                {
                    // An interrupt without a stop request loops back to wait again.
                    if(stopRequested)
                    {
                        // this thread is waiting to die. do nothing
                        if(logger != null) logger.info("MsgScheduler", "Waiting was interrupted! Thread is waiting to die! Exception: " + e.getMessage());
                    }
                }
            }
            if(logger != null) logger.info("MsgScheduler", "dispatch " + queue.peek().toString());
            command = queue.poll();
        }
        return command;
    }

    /**
     * Stop the scheduler and all its threads.
     */
    public void shutdown() 
    {
        // Flag, clear, notify and interrupt happen under queueLock, so takeNext sees them
        // together. The interrupt also reaches the thread when it is not waiting on queueLock.
        synchronized (queueLock)
        {
            // discard all enqueued commands
            stopRequested = true;
            clearQueues();
            queueLock.notifyAll();
            interrupt();
        }
        try 
        {
            // Blocks until run returns. A thread joining itself never returns, so this must not be
            // called from the scheduler thread.
            this.join();
        }
        catch(InterruptedException e) 
        {
            // ignored
        }
    }
    /**
     * Clears the queue and the list of sent commands
     */
    public void clearQueues() 
    {
        synchronized (queueLock) 
        {
            if (sentCommands != null)
            {
                sentCommands.clear();
            }
            if (queue != null)
            {
                queue.clear();
            }
        }
    }    
    
    // -------------------------------------------------------------------------
    //                          scheduling thread
    // -------------------------------------------------------------------------    
    
    /**
     * Message scheduling thread. It takes the next command from the queue 
     * (takeNext()) until the scheduler is stopped. It will be blocked if the 
     * queue is empty. A taken command is serialized and sent to the hardware 
     * interface; then, <b>before the next queued command</b> is taken, the 
     * thread waits for the response.<br> 
     */
    @Override
    public void run()     
    {       
        // Only one command is in flight at a time: the next one is taken only after awaitResponse
        // returns.
        for(;;)
        {
            // Get next command to send
            Command current = takeNext();
            
            if(current == null) return; // the scheduler was stopped
            if(hardware != null)
            {
                // A command taken while disconnected is dropped with no status callback.
                // Exceptions are logged and the loop goes on.
                try 
                {
                    /* Send the command only if we have a connection */
                    if(hardware.isConnected())
                    {
                        // serialize command data
                        ByteBuffer message = current.encode(this.parser);

                        // not serialized
                        if(message != null) 
                        {   // send command
                            // Set before sending, so processIncoming does not take the response
                            // packets that awaitResponse polls for.
                            synchronized (readLock)
                            {
                                // incoming data is not processed while the response is awaited
                                readingPacket = true;
                            }
                            
                            try
                            {
                                hardware.send(message);
                                awaitResponse(current);
                            }
                            finally
                            {
                                synchronized (readLock)
                                {
                                    readingPacket = false;
                                }
                            }
                            
                            /* Add all other sent commands */
                            if(!isDataCommand(current))
                            {
                                // Recorded after the response wait whatever its status. Data
                                // commands are never recorded, so they are always sent again.
                                synchronized (queueLock)
                                {
                                    sentCommands.put(current.getCommandId(), current);
                                }
                            }
                        }
                        else
                        {
                            if(logger != null) logger.error("MsgScheduler", "Failed to serialize commmand: \"" + current.toString() + "\"!");
                        }
                    }
                } 
                catch(Exception e)
                {
                    if(logger != null) logger.error("MsgScheduler", "Exception while sending current command: \"" + e.getMessage() + "\"!");
                }
            }
            else
            {// The Hardware Interface has a problem
            	if(logger != null){logger.error("MsgScheduler","hudIface is null!");}
            }
        }
    }
    
    /**
     * Returns if this command is a data command
     * @param command the command to check
     * @return true if this is instance of a data command
     */
    private boolean isDataCommand(Command command) 
    {        
        return (DataCommand.class.isInstance(command));
    }
    
    /**
     * Checks whether the command has explicitly overwritten the default timeout for
     * the packet transmission process
     * @param command to check
     * @return true, if timeout is set
     */
    private boolean hasExplicitTimeout(Command command) 
    {        
        // A response timeout of -2 means none was set, so awaitResponse uses defaultTimeout.
        return DataCommand.class.isInstance(command) && 
               (((DataCommand)command).getPayloadSize() != -2);
    }
    
    /**
     * Gets the timeout for a command. It is 0 if the command is not a data command
     * or has no valid timeout
     * @param command to check
     */
    private int getTimeout(Command command) 
    {
        // Mapping for DataCommands: -1 gives maxTimeout (2500), -2 and other negative values give
        // 0, and values of 0 or more are used as they are.
        int timeout = 0;
        if(DataCommand.class.isInstance(command))
        {
            timeout = ((DataCommand)command).getPayloadSize();
            if(timeout == -2) 
            {   // -2 is reserved
                timeout = 0;
            }
            else if(timeout == -1)
            {   // -1 is default timeout
                timeout = MsgScheduler.maxTimeout;
            }
            else if(timeout < 0) 
            {   // abort for every other negative value
                timeout = 0;
            }
        } 
        return timeout;
    }
    
    // -------------------------------------------------------------------------
    //                          assigning callbacks
    // -------------------------------------------------------------------------    
    /**
     * Sets the logger instance.
     * 
     * @param logger the logger to be set (may be null to auto-remove)
     */
    public void setLogger(Logger logger)
    {        
        // The same logger, null included, is passed on to the parser, the packet buffer and the
        // hardware.
        this.logger = logger;
        this.parser.setLogger(logger);
        this.packetBuffer.setLogger(logger);
        this.hardware.setLogger(logger);
    }
    
    /**
     * Sets the listener instance. The listener is notified after a command has been okayed
     * or not ACKed by the HUD device
     * 
     * @param commandListener the listener to be set
     */
    public void setListener(CommandListener commandListener)
    {        
        this.listener = commandListener;
    }
    
    // -------------------------------------------------------------------------
    //                          duplicate checks
    // -------------------------------------------------------------------------   
    private boolean isNotQueued(Command command)
    {
        // queueLock is reentrant, so this works when called from enqueue, which already holds it.
        synchronized (queueLock) 
        {
            boolean result = true;
            // The cast holds because LinkedList.iterator returns a list iterator; i.set needs it.
            ListIterator<Command> i = (ListIterator) this.queue.iterator();
            
            while (i.hasNext())
            {
                // get next command
                Command element = i.next();
                
                // check if same command id
                if (command.getCommandId() == element.getCommandId())
                {
                    // first test command content
                    if (!command.isEqualTo(element))
                    {
                        // it is not the same command, update the one in queue
                        if(logger != null) logger.info("MsgScheduler", "Update command " + command.toString() + " in the queue");
                        // The newer content replaces the queued command in place and keeps its
                        // queue position. Both branches return false, so enqueue does not add it
                        // again.
                        i.set(command);
                    }
                    else
                    {
                        // ignore this one
                        if(logger != null) logger.info("MsgScheduler", "Ignored command " + command.toString() + ", already enqueued");
                    }
                    result = false;
                    break;
                }
            }
            return result;
        }
    }
    
    private boolean isNotDisplayed(Command command)
    {
        synchronized (queueLock) 
        {
            boolean result = true;
            // Only the last sent command per id is kept, so a command is suppressed only when it
            // equals that one.
            Command element = sentCommands.get(command.getCommandId());
            
            if ((element != null) && (command.isEqualTo(element)))
            {
                // ignore this one
                if(logger != null) logger.info("MsgScheduler", "Command " + command.toString() + " already displayed");
                
                result = false;
            }
            return result;
        }
    }

    // -------------------------------------------------------------------------
    //                          awaiting packet response
    // -------------------------------------------------------------------------
    
    /* Handles the HELLO packet from the Hud device; returns true if it was one */
    private boolean handlePacket(Packet response)
    {
        // A HELLO is packet id 0x1557 whose first short is 3. The buffer is reset to its mark
        // afterwards so awaitResponse can read the same packet from the start; Buffer.reset needs
        // a mark to be set.
        boolean result = false;
        
        if ((response != null) && (response.id == 0x1557))
        {
            // The buffer is switched to little-endian, a change that stays on the buffer, and the
            // short is read as unsigned: bytes 03 00 give 3.
            result = (ByteUtils.swapShort(response.buffer.order(ByteOrder.LITTLE_ENDIAN).getShort()) == 3);
        
            if (result && listener != null)
            {
                if (logger != null) logger.info("MsgScheduler", "HELLO command received!");
                listener.onCommandStatus(null, CommandStatus.COMMAND_SEND_OK , null);
            }
        }
        
        /* reset buffer to the start position */
        ((Buffer) response.buffer).reset();
                
        return result;
    }
    
    /**
     * Awaits a response packet from HUD Device, checks if the correct 
     * AKNOWLEDGE response arrives and notifies the listener.
     * 
     */
    private void awaitResponse(Command current)
    {
        // Waits for the ACK, NAK or data packets answering current, then always reports exactly
        // one final status to the listener.
        int timeout = 0;
        int expectedId = 0x7B;
        boolean finished = false;
        boolean timedOut = true;
        CommandStatus callbackStatusValue = CommandStatus.UNKNOWN;
        boolean isAknCommand = true;
        
        // Commands without an explicit timeout wait defaultTimeout (1500 ms) for each packet.
        if (hasExplicitTimeout(current))
        {
            timeout = getTimeout(current);
        }
        else
        {
            timeout = defaultTimeout;
        }
        
        /* Get the expected Instrument ID. Group ids above 255 are not supported as instrument ids */
        if (current.getGroupId() <= 255)
        {
            // The ACK or NAK is matched against the group id. Ids above 255 fall back to 0x7B.
            expectedId = current.getGroupId();
        }
        else
        {
            expectedId = 0x7B;
        }
        
        
        /* Wait for data until time out or some KIND of Response Arrives. 
         * Note: No KIND of response doesn't always mean error.
         */
        while (!finished)
        {
            /* Get next parsed packet; null if none arrived within the timeout */
            Packet response = packetBuffer.pollResponse(timeout);
            
            /* exit if no other data available */
            if (response == null)
            {
                // No packet within the timeout ends the wait. timedOut stays true only if no
                // packet other than HELLO arrived.
                break;
            }

            /* Check again for internal COMMANDS */
            if (handlePacket(response)) continue;
            
            //check the package received in reply to the message sent
            switch(response.id)
            {
                // HELLO packets were handled above and skipped without clearing timedOut. The ACK
                // payload is one byte or a little-endian short: bytes 2A 00 give 42.
                case 0x0006:/* Acknowledge*/
                {
                    int instrumentId = 0;
                    if (response.buffer.capacity() == 1)
                    {
                        instrumentId = ByteUtils.unsignedByte(response.buffer.get());
                    }
                    else
                    {
                        instrumentId = ByteUtils.swapShort(response.buffer.order(ByteOrder.LITTLE_ENDIAN).getShort());
                    }
                    // An ACK for another instrument id is logged and ignored, and the wait
                    // continues.
                    if (instrumentId == expectedId)
                    {
                        if(listener != null)
                            listener.onCommandStatus(current, CommandStatus.COMMAND_RECEIVE_ACKNOWLEDGED, null);
                        // Once this ACK arrives, a command with an explicit timeout keeps waiting
                        // for its data response; any other command is done.
                        callbackStatusValue = CommandStatus.COMMAND_SEND_OK;
                        /* keep waiting for data or leave */
                        if (hasExplicitTimeout(current))
                        {
                            timeout = getTimeout(current);
                        }
                        else
                        {// end expecting a reply
                            finished = true;
                        }
                    }
                    else
                    {
                        if (logger != null)
                        {
                            logger.info("MsgScheduler", "Acknoledge from different Instrument ID: "
                                    + "received[" + instrumentId + "]" + ", expected["
                                    + expectedId + "]");
                        }
                    }
                }
                break;
                
                // A matching NAK ends the wait at once.
                case 0x0015: /* Not Acknowledge*/
                {
                    int instrumentId = 0;
                    if (response.buffer.capacity() == 1)
                    {
                        instrumentId = ByteUtils.unsignedByte(response.buffer.get());
                    }
                    else
                    {
                        instrumentId = ByteUtils.swapShort(response.buffer.order(ByteOrder.LITTLE_ENDIAN).getShort());
                    }
                    if (instrumentId == expectedId)
                    {
                        if(listener != null)
                            listener.onCommandStatus(current, CommandStatus.COMMAND_RECEIVE_NOT_ACKNOWLEDGED, null);
                        callbackStatusValue = CommandStatus.COMMAND_RECEIVE_NOT_ACKNOWLEDGED;
                        /* leave method */
                        timeout = 0;
                        finished = true;
                        
                        if (logger !=null)
                        {
                            logger.info("MsgScheduler", "Not Acknoledge received. For command: " + current.toString());
                        }
                    }
                    else
                    {
                        if (logger != null)
                        {
                            logger.warning("MsgScheduler", "Not Acknoledge failed. Different Instrument ID: "
                                       + "received[" + instrumentId + "]" + ", expected["
                                       + expectedId + "]");
                        }
                    }
                } break;
                
                default:
                    if (logger != null)
                    {
                        logger.info("MsgScheduler", "Command response for packet ID[" + response.id + "]");
                    }
                    // Any packet other than ACK or NAK means the command got a data response, so
                    // the ACK/NAK-only processing below is skipped.
                    if (isAknCommand == true) isAknCommand = false;
                    
                    // Commands without an explicit timeout ignore such packets and keep waiting.
                    // For the others, any status except COMMAND_SEND_OK keeps the wait going.
                    if (hasExplicitTimeout(current))
                    {   /* Try to set status code for DataCommands.*/
                        DataCommand dataCommand = ((DataCommand) current);
                        callbackStatusValue = dataCommand
                                .parseResponse(response.id, response.param, response.buffer);
                        // end of reception on success
                        finished = (callbackStatusValue == CommandStatus.COMMAND_SEND_OK);
                    }
                    break;
            }
            
            // a response packet has arrived
            if (timedOut == true) timedOut = false;
        }
      
        /* Notify the Status Listener for expired timeout here */
        if (timedOut)
        {
            if(logger != null) logger.warning("Timeout[" + timeout + "] expired, while waiting for AKN" + current.toString());
            callbackStatusValue = CommandStatus.COMMAND_RECEIVE_TIMEOUT;
        }
        /* Notify the status listener for any DataCommand without status value set, 
         * slightly different information of timeout as above
         */
        else if(isAknCommand == true && isDataCommand(current))
        {
            // A DataCommand that got only an ACK or NAK gets processResponse with that packet id,
            // param 0 and a null buffer. If neither matched, the status stays UNKNOWN.
            if(callbackStatusValue == CommandStatus.COMMAND_SEND_OK)
            {
                DataCommand dataCommand = ((DataCommand)current);
                callbackStatusValue = dataCommand.parseResponse(0x6 /*AKNOWLEDGE*/, (long)0, null);
            }
            else if(callbackStatusValue == CommandStatus.COMMAND_RECEIVE_NOT_ACKNOWLEDGED)
            {
                DataCommand dataCommand = ((DataCommand)current);
                callbackStatusValue = dataCommand.parseResponse(0x15 /*NOT AKNOWLEDGE*/, (long)0, null);
            }
            else
            {
                if(logger != null) logger.warning("Timeout[" + timeout + "] expired, while waiting for command data response" + current.toString());
            }
        }
        
        // This final status comes after any earlier ACK or NAK callback for the same command.
        if(listener != null) 
        {
            listener.onCommandStatus(current, 
                                     callbackStatusValue, 
                                     isDataCommand(current) ? ((DataCommand)current) : null);
        }
    }
}

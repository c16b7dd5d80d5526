/*
 * Drives a firmware upload to a device as a state machine. A sender asks encode, getSize,
 * getGroupId and getPayloadSize for the message of the current state, then passes the reply to
 * parseResponse, which picks the next state. The device is first identified through a
 * ProductRequestCommand, optionally sent a mode message, and the primary or backup file is chosen
 * from its product name; a region transfer is then opened, the file streamed in packets of at most
 * 248 bytes and the region closed. The open file, current chunk and pending packet live in fields
 * shared by parseResponse and encode across calls. Nothing leaves the Error state once it is
 * entered.
 */
package com.garmin.firmware;

import com.garmin.bluetooth.api.Command;
import com.garmin.bluetooth.api.CommandListener.CommandStatus;
import com.garmin.bluetooth.api.DataCommand;
import com.garmin.bluetooth.api.Logger;
import com.garmin.bluetooth.api.ProductRequestCommand;
import com.garmin.bluetooth.exception.CommandException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Runs the firmware update as a state machine. Each reply passed to parseResponse picks the next
 * state, and encode, getSize, getGroupId and getPayloadSize describe the message for that
 * state. File data goes out in packets of up to 248 bytes, cut from 254-byte chunks, and blank
 * chunks are skipped.
 */
public class FirmwareUpdateCommand implements Command, DataCommand
{
    private Logger logger;
    /**
     * Starts at None, so the first message sent is the product request of defaultCommand.
     */
    private State state = State.None;
    /**
     * Used in None to identify the device and again in SecBbConfirm to read its product name a
     * second time.
     */
    private ProductRequestCommand defaultCommand = new ProductRequestCommand();
    
    /** Capacity in bytes of the packet buffer */
    private static final int packetBuf_Size = 248;

    private enum ReadStatus
    {
        /// <summary>Successfully read nonblank chunk.</summary>
        READ_OK,
        /// <summary>Checksum error reading the chunk</summary>
        READ_ERR,            
        READ_SEG,
        READ_BLNK,
        /// <summary>Successfully read all erased cells.</summary>
        READ_ALL_ERASE,
        /// <summary>End-of-File; no bytes could be read</summary>
        READ_EOF,
        /// <summary>End-of-File error encountered</summary>
        READ_EOF_ERR
    }

    /** Internal RAM buffer used to send data (small chunks) to HUD */
    private static class PacketBuffer
    {
        /** Initialize the buffer with the size of {@link FirmwareUpdateCommand#packetBuf_Size} */
        ByteBuffer data = ByteBuffer.allocate(packetBuf_Size);
        /** Length in bytes of the packet payload (this is different than the capacity/size of the buffer) */
        int length;
        /** Region address of the packet payload */
        long offset;
    };

    /** Read buffer: input data read from file */
    private static class ReadBuffer
    {
        /** The buffer holds one chunk of 254 bytes */
        ByteBuffer data = ByteBuffer.allocate(254);
        /** Length in bytes of the data read from file into the buffer */
        int length;
        /** File offset of the data in the buffer */
        long offset;
    }
    
    /**
     * Thrown by computeFileSize for the two error read statuses; parseResponse catches it and
     * carries on with a file size of -1.
     */
    private static class FileException extends CommandException
    {
        public FileException(String status, Logger logger)
        {
            super(status, logger);
        }
        
    }      
   
    /** Number of bytes read from the file per chunk */
    private static final short chunkSize = (short)0xFE;
    
    /** Status of the last chunk read from the file */
    private ReadStatus readStatus;
    
    /** Number of bytes copied from the read buffer into the packet in one step */
    private int chunkSize_var;

    /** Position in the read buffer of the next bytes to copy into the packet */
    private int packetOffset;
    
    /**
     * Pending outgoing packet; encode sends its first length bytes and then sets length back to 0.
     */
    private PacketBuffer packet;
    /**
     * Current file chunk; length counts the bytes not yet copied into packet, and packetOffset
     * marks where those bytes start.
     */
    private ReadBuffer chunkBuffer;
    /**
     * Null outside the transfer: opened on the first FileTransfer pass, closed and nulled once the
     * file is used up or the command fails.
     */
    private RandomAccessFile file;
    private String primaryFilePath;
    private String backupFilePath;
    /**
     * Set in SecBbConfirm from the product name, to either primaryFilePath or backupFilePath.
     */
    private String activeFilePath;
    /**
     * Count of non-blank bytes from computeFileSize, or -1 when that scan throws FileException.
     */
    private long fileSize;
    
    private long startNanos;
    /**
     * Holds the last reported percent, or the last byte count when the file size is unknown; -1
     * forces the first report.
     */
    private int lastPercent;
    private int nextReportTime;
    /**
     * Grows when a chunk is read, not when the device acknowledges a packet, so it can run ahead
     * of what was actually received.
     */
    private int bytesSent;
    
    /**
     * Filled in by updateProgress; the caller owns the object and passes it in on each call.
     */
    public static class Progress
    {
        /** Progress counters. */
        public long percent = 0;

        public int elapsedMs = 0;
        public int remainingSeconds = 0;
        
        public int bytesPerSecond = 0;
    }
    
    /** States of the firmware update */
    private enum State
    {
        /** Initial state; the HUD product description is requested. */
        None,

        /**
         * Entered only when the product name contains " SYS"; a 0x06 reply moves on to
         * SecBbConfirm.
         */
        SecBb,
        /**
         * Asks for the product name again and picks the file to send from it.
         */
        SecBbConfirm,

        /**
         * Sends the region start message; a 0x06 reply leads to WaitRegionStatusMessage.
         */
        StartRegionTransfer,
        /**
         * Sends nothing of its own (size, group id and payload size are 0) and waits for a 0x4a
         * status reply.
         */
        WaitRegionStatusMessage,
        /**
         * parseResponse never returns with this state set: the pass ends in XmitPkt,
         * EndRegionTransfer or Error.
         */
        FileTransfer,
        /**
         * Sends the pending packet with its offset; each 0x06 reply resumes copying from where the
         * current chunk was left.
         */
        XmitPkt,
        EndRegionTransfer,
        /** Firmware update completed. */
        Done,
        /** Firmware update encountered an error and can't be reused!. */
        Error;
    }
    
    /**
     * backupFilePath may be null, in which case a device reporting the recovery name drives the
     * command to Error. No file is opened here; file I/O starts with the first FileTransfer pass.
     */
    public FirmwareUpdateCommand(String primaryFilePath, String backupFilePath, Logger logger)
    {
        this.logger = logger;    
        this.primaryFilePath = primaryFilePath;
        this.backupFilePath = backupFilePath;
        
        file = null;
        chunkBuffer = null;
        packet = null;
        activeFilePath = null;
        packetOffset = 0;
    }
        
    public boolean isInProgress()
    {
        // None counts as not started, so a fresh command is not in progress until a reply moves it
        // on.
        return state != State.Done && state != State.None && State.Error != state;
    }
    
    public boolean isError()
    {
        return state == State.Error;
    }

    public boolean isDone()
    {
        return state == State.Done;
    }
    
    /**
     * Sets percent on each call when the size is known, but refreshes the other fields only when
     * the percent (or byte count) changed or nextReportTime has passed; otherwise the caller's
     * previous values remain.
     */
    public void updateProgress(Progress progress)
    {
        long currentNanos = System.nanoTime();
        
        if (this.fileSize > 0)
        {
            // Example: 508 of 1016 bytes gives 50.0 + 0.1, truncated to 50; the 0.1 lifts values
            // such as 49.95 to 50.
            progress.percent = (long)((100.0 * this.bytesSent / this.fileSize) + 0.1);
                            
            if (progress.percent != lastPercent || currentNanos > nextReportTime)
            {
                lastPercent = (int)progress.percent;
                nextReportTime = (int)(currentNanos + 1000);
                
                // Equal timestamps would divide by zero, so the rate is 0 then; otherwise it is
                // bytes over elapsed seconds, rounded: 1,000,000 bytes in 2e9 ns gives 500000.
                if (currentNanos == this.startNanos)
                    progress.bytesPerSecond = 0;
                else
                    progress.bytesPerSecond = (int)(this.bytesSent / ((currentNanos - this.startNanos) / 1000000000.0f) + 0.5f);
                
                // Nanoseconds to milliseconds, rounded: 2,600,000 ns gives 2.6 + 0.5, so 3.
                progress.elapsedMs = (int)((currentNanos - this.startNanos) / 1000000.0f + 0.5f);
                
                // A zero rate would divide by zero, so the estimate is 0 then; otherwise remaining
                // bytes over rate, rounded: 1000 bytes left at 400 B/s gives 2.5 + 0.5, so 3
                // seconds.
                if (progress.bytesPerSecond == 0)                                                                                                      
                    progress.remainingSeconds = 0;
                else
                    progress.remainingSeconds = (int)((fileSize - bytesSent) / (float)progress.bytesPerSecond + 0.5f);
            }               
        }
        else
        {
            /* If the file size cannot be found, just report the byte count. */
            if (bytesSent != lastPercent || currentNanos > nextReportTime)
            {
                // lastPercent holds the byte count here, so any change in bytesSent triggers a
                // report.
                lastPercent = bytesSent;
                nextReportTime = (int)(currentNanos + 1000);
                
                // With an unknown size only the rate is updated; percent, elapsedMs and
                // remainingSeconds keep their previous values.
                if (currentNanos != this.startNanos)
                    progress.bytesPerSecond = (int)(bytesSent / ((currentNanos - this.startNanos) / 1000000000.0f) + 0.5f);
                else
                    progress.bytesPerSecond = 0;
            }               
        }
    }
    
    /**
     * Builds the outgoing message for the current state into l; WaitRegionStatusMessage,
     * FileTransfer, Done and Error return null because they have nothing to send.
     */
    @Override
    public ByteBuffer encode(Packet l)
    {
    	if(logger != null) logger.info("FirmwareUpdateCommand", ".serialize(): State [" + state.toString() + "]");
    	
		switch(state)
		{
		case None:
			// Until the device is known the product request goes out unchanged.
			return defaultCommand.encode(l);

		case SecBb:
		{
		    l.setCommand(this);
		
		    //values are written in little-endian byte order
		    ByteBuffer params_0 = ByteBuffer.allocate(4);
		    // Writing big-endian and rereading in little-endian order reverses the bytes, so 6
		    // goes out as 06 00 00 00 at offset 0 and 4 likewise at offset 4, the 8 bytes getSize
		    // reports.
		    params_0.putInt(6);
		    params_0.rewind();
		    
		    ByteBuffer params_0_converted = ByteBuffer.allocate(4);
		    params_0_converted.putInt(params_0.order(ByteOrder.LITTLE_ENDIAN).getInt());	
		    
		    l.putPayload(0, params_0_converted);

		    ByteBuffer params_1 = ByteBuffer.allocate(4);
		    params_1.putInt(4);
		    params_1.rewind();
		    
		    ByteBuffer params_1_converted = ByteBuffer.allocate(4);
		    params_1_converted.putInt(params_1.order(ByteOrder.LITTLE_ENDIAN).getInt());	
		    
		    l.putPayload(4, params_1_converted);
            
		    return l.build();
		}	        

        case SecBbConfirm:
            // Re-sends the product request to learn which mode the device reports after SecBb.
            return defaultCommand.encode(l);

		case EndRegionTransfer:
        case StartRegionTransfer:
        {               
            l.setCommand(this);
        
            //values are written in little-endian byte order
            ByteBuffer params_0 = ByteBuffer.allocate(2);
        
            // Both branches write 14, so start and end messages share one payload and differ only
            // in group id.
            if (state == State.StartRegionTransfer)
            {
                params_0.putShort((short)14);
            }
            else
            {
                params_0.putShort((short)14);
            }

            params_0.rewind();
            
            ByteBuffer params_0_converted = ByteBuffer.allocate(2);
            // Reversed the same way as above, so 14 goes out as 0E 00.
            params_0_converted.putShort(params_0.order(ByteOrder.LITTLE_ENDIAN).getShort());	
            
            l.putPayload(0, params_0_converted);
        
            return l.build();
        }
        
        case XmitPkt:
        {             
            l.setCommand(this);
        
            // A zero length means no data is waiting; the error is logged and the message is built
            // without writing a payload here.
            if(packet.length > 0)
            {
                //the packet offset is written in little-endian byte order
                ByteBuffer params_0 = ByteBuffer.allocate(4);
                // The packet's file offset goes first in little-endian order, followed by
                // packet.length data bytes at payload offset 4.
                params_0.putInt((int)packet.offset);
                params_0.rewind();
                
                ByteBuffer params_0_converted = ByteBuffer.allocate(4);
                params_0_converted.putInt(params_0.order(ByteOrder.LITTLE_ENDIAN).getInt());	
                
                l.putPayload(0, params_0_converted);
                l.putPayload(4, ByteBuffer.wrap(packet.data.array(), 0, packet.length));
                
                // Clearing length marks the packet as sent, and parseResponse refills it after the
                // next 0x06 reply; getSize therefore shows the real packet size only when read
                // before encode.
                packet.length = 0;
            }
            else
            {
                if(logger != null) logger.error("FirmwareUpdateCommand", ".serialize(): case XmitPkt: \"txPkt\" has invalid data");
           }              

           return l.build();
       }
                    
       case Done:
       {
           if(logger != null) logger.warning("FirmwareUpdateCommand", "serialize(): case Done: Firmware update already completed succesfully");
           break;        
       }

       case Error:
       {
           if(logger != null) logger.error("FirmwareUpdateCommand", "serialize(): case Error: Firmware update already failed; The command can't be reused!");
           break;
       }
		}
		
		// Done, Error, WaitRegionStatusMessage and FileTransfer all end here with no message.
		return null;
	}
	
    @Override
	public boolean isEqualTo(Command command)
	{
		// Never matches another command, not even another instance of this class.
		return false;
	}
	
    @Override
	public int getCommandId()
	{
		return 40;
	}
	
    @Override
	public String toString()
	{
		return "[FirmwareUpdateCommand] - State[" + state.toString() + "]";
	}
	
    @Override
	public int getSize()
	{
        // The default of 2 is kept by StartRegionTransfer and EndRegionTransfer, which carry one
        // short.
        int size = 2;
        
		switch(state)
		{
		case None:
			size = defaultCommand.getSize();
		break;
		
		case SecBb:
			size = 8;
		break;
	    
        case SecBbConfirm:
            size = defaultCommand.getSize();
        break;
		
		case EndRegionTransfer:
        case StartRegionTransfer:
           break;

        case WaitRegionStatusMessage:
            size = 0;
            break;

        case FileTransfer:
            size = 0;
            break;

        case XmitPkt:
           // 4-byte offset plus the data, so a full packet gives 252.
           size = packet.length + 4;
           break;
           
        case Done:
            size = 0;
            break;
           
        case Error:
            size = 0;
            break;
		}

        return size;
	}
	
    @Override
	public int getGroupId()
	{
		// States not listed below keep the group id 0.
		int code = 0;
		
		switch(state)
		{
		case None:
			code = defaultCommand.getGroupId();
		break;
		
		case SecBb:
			code = 0x1556;
		break;

        case SecBbConfirm:
        	code = defaultCommand.getGroupId();
        break;
        		
        case StartRegionTransfer:
            code = 75;
        break;
            
        case XmitPkt:
            code = 36;
        break;
        		
		case EndRegionTransfer:
            code = 45;
        break;		
		}
		return code;
	}
	
    
    @Override
    public int getPayloadSize()
    {
        // -2 remains for SecBb, XmitPkt, Done and Error, which set no value.
        int payloadSize = -2;

        switch (state)
        {
        case None:
            payloadSize = defaultCommand.getPayloadSize();
            break;
    	    
        case SecBbConfirm:
            payloadSize = defaultCommand.getPayloadSize();
            break;
    
        case StartRegionTransfer:
            payloadSize = 5000;
            break;
        
        case EndRegionTransfer:
            payloadSize = 5000;
            break;
        		
        case WaitRegionStatusMessage:
            payloadSize = 0;
            break;
        		
        case FileTransfer:
            payloadSize = 0;
            break;        
        }
        return payloadSize;
    }
	

    /**
     * Consumes one reply for the current state, moves the state on and, during the transfer, reads
     * the file to prepare the next packet. Any case that breaks out of the switch instead of
     * returning falls to the bottom and sets Error, so an unexpected reply id or status is fatal.
     */
    @Override
	public CommandStatus parseResponse(int command, long timeCode, ByteBuffer buffer)
	{
		CommandStatus commandStatusResponse = CommandStatus.COMMAND_SEND_OK;
		//false once the product description was received in the None state and the HUD is not in SYS mode
		boolean sendToDefaultCommand = true;

		if(logger != null) logger.info("FirmwareUpdateCommand", ".processResponse(): State [" + state.toString() + "]");
		
		switch(state)
		{
		case None:

            commandStatusResponse = defaultCommand.parseResponse(command, timeCode, buffer);
			
            //check that the default command processed the response & found a product name
		    if(commandStatusResponse == CommandStatus.COMMAND_SEND_OK && defaultCommand.hasProductName())
            {
		        if(logger != null) logger.info("FirmwareUpdateCommand", ".processResponse(): Product description [" + defaultCommand.getProductName() + "]");
                
		        //check if the HUD FW is in SYS mode
                if(defaultCommand.getProductName().contains(" SYS"))
		        {
                    // A name containing " SYS" first needs the SecBb message before the file can
                    // be chosen.
                    state = State.SecBb;
                    return CommandStatus.COMMAND_SEND_OK;
		        }
                // Without " SYS" the mode message is skipped: the name just parsed is reused by
                // falling into SecBbConfirm with no second request.
                sendToDefaultCommand = false;
                //if in recovery mode (SYSBB) then we just handle the transfer
                if(logger != null) logger.info("FirmwareUpdateCommand", ".processResponse(): Not in SYS mode");
		    }	    			
		    // A failed parse or a missing product name breaks out here and ends in Error.
		    if(sendToDefaultCommand)
		    {
		        break;
		    }
		    //the product description is already known: check the boot mode

		case SecBbConfirm:
		    // When reached by falling through from None the name is already parsed; only a real
		    // SecBbConfirm reply is parsed here.
		    if(sendToDefaultCommand)
		    {
		        commandStatusResponse = defaultCommand.parseResponse(command, timeCode, buffer);
		    }

		    if(commandStatusResponse == CommandStatus.COMMAND_SEND_OK && (!sendToDefaultCommand || defaultCommand.hasProductName()))
		    {
		        // "GHUD BB2" must be tested before "GHUD BB" because the first also contains the
		        // second; a name with neither breaks out into Error.
		        if(defaultCommand.getProductName().contains("GHUD BB2"))
		        {
		            if(logger != null) logger.info("FirmwareUpdateCommand", ".processResponse(): HUD is in SYSBB2 mode (firmware update mode)");
		            activeFilePath = primaryFilePath;
		            state = State.StartRegionTransfer;
		            return CommandStatus.COMMAND_SEND_OK;
		        }

		        if(defaultCommand.getProductName().contains("GHUD BB"))
		        {
		            if(logger != null) logger.info("FirmwareUpdateCommand", ".processResponse(): HUD is in SYSBB mode (firmware update recovery)");

		            // The recovery mode can proceed only with a backup file.
		            if(backupFilePath != null)
		            {
		                activeFilePath = backupFilePath;
		                state = State.StartRegionTransfer;
		                return CommandStatus.COMMAND_SEND_OK;
		            }

		            if(logger != null) logger.error("FirmwareUpdateCommand", ".processResponse(): Epic FAIL: HUD is in backup mode and the backup firmware file is not available");
		            state = State.Error;
		            return CommandStatus.COMMAND_RECEIVE_FAIL_PARSING_RESPONSE;
		        }
		    }
			break;            

		case SecBb:
            // Any reply other than 0x06 breaks out into Error.
            if(command == 0x06)
            {
                state = State.SecBbConfirm;
                return CommandStatus.COMMAND_SEND_OK;
            }
            break;
		
		case EndRegionTransfer:
            // A 0x4a reply carries a 2-byte code: 0 finishes, 1 to 12 are logged failures, and
            // these, any other code or a short buffer end in Error. A plain 0x06 reply is also
            // taken as success.
            if(command == 0x4a)
            {
                if(buffer.remaining() >= 2)
                {
                    int startRegionStatus = ByteUtils.swapShort(buffer.order(ByteOrder.LITTLE_ENDIAN).getShort()); 
                            
                    switch(startRegionStatus)
                    {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            state = State.Error;
                            
                            if(logger != null) logger.error("FirmwareUpdateCommand", ".processResponse(): End region transfer failed with status: " + startRegionStatus);
                            break;
                            
                        case 0:
                            state = State.Done;
                            if(logger != null) logger.info("FirmwareUpdateCommand", ".processResponse(): End region transfer OK!");
                            return CommandStatus.COMMAND_SEND_OK;
                    }
                }
            }
            else if(command == 6)
            {
                state = State.Done;
                if(logger != null) logger.info("FirmwareUpdateCommand", ".processResponse(): End region transfer SUCCESS!");
                return CommandStatus.COMMAND_SEND_OK;
            }
            break;

		case Done:
            //every chunk has been received.. we're done
            if(logger != null) logger.info("FirmwareUpdateCommand", ".processResponse(): Firmware update DONE!");
            return CommandStatus.COMMAND_SEND_OK;
			
        case StartRegionTransfer:
            // No break here: a reply other than 0x06 falls into WaitRegionStatusMessage and is
            // checked there as a status message.
            if(command == 0x06)
            {
                state = State.WaitRegionStatusMessage;
                return CommandStatus.COMMAND_SEND_OK;
            }

        case WaitRegionStatusMessage:
            // Status 0 moves to FileTransfer and falls through to start the upload in this same
            // call; codes 1 to 12, any other code, a different id or fewer than 2 bytes leave the
            // state unchanged and break into Error.
            if(command == 0x4a && buffer.remaining() >= 2)
            {
                int startRegionStatus = ByteUtils.swapShort(buffer.order(ByteOrder.LITTLE_ENDIAN).getShort()); 
                        
                switch(startRegionStatus)
                {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        if(logger != null) logger.error("FirmwareUpdateCommand", ".processResponse(): Prepare/start region transfer failed: " + startRegionStatus);
                        break;
                        
                    case 0:
                        state = State.FileTransfer;
                        if(logger != null) logger.info("FirmwareUpdateCommand", ".processResponse(): Prepare/start region transfer SUCCESS");
                        break;
                }
            }
            if (state != State.FileTransfer)
                break;
                
        case FileTransfer:
        case XmitPkt:
        {
            // In FileTransfer a new chunk is read below; in XmitPkt the reply acknowledges the
            // packet just sent, and the rest of the current chunk is copied first.
            if (state == State.FileTransfer)
            {
                // file is null only on the first pass, so buffers, counters and the file are set
                // up once.
                if (file == null)
                {     
                    if(logger != null) logger.info("FirmwareUpdateCommand", ".processResponse(): Initialize file upload process!");
                    
                    this.startNanos = System.nanoTime();
                    
                    packet = new PacketBuffer();
                    chunkBuffer = new ReadBuffer();                    
                    
                    packet.length = 0;
                    chunkBuffer.length = 0;
                    chunkBuffer.offset = 0;
                                
                    // The -1 values make the first updateProgress call report at once.
                    lastPercent = -1;
                    nextReportTime = -1;
                    bytesSent = 0;
                        
                    try
                    {
                        file = new RandomAccessFile(activeFilePath, "r");                
                        // Counts only non-blank bytes and restores the file pointer, so the reads
                        // below still start at 0.
                        fileSize = computeFileSize(file);  
                    }
                    catch (IOException e)
                    {
                        if(logger != null) logger.error("FirmwareUpdateCommand", ".processResponse(): Fail to open file: \"" + activeFilePath + "\"; Exception: " + e.getMessage());
                        // Breaking with file still null ends in Error without a close.
                        break;                        
                    } 
                    catch (FileException e)
                    {
                        // An unknown size is accepted; updateProgress then reports byte counts
                        // instead of a percent.
                        fileSize = -1;
                    } 
                }
            }
            else
            {
                // Any reply to a packet other than 0x06 breaks into Error.
                if (command != 0x06)
                {
                    if(logger != null) logger.error("FirmwareUpdateCommand", ".processResponse(): Wrong pktId: " + command);
                    break;
                }
            }    
            
            try
            {
                //Normal traversal of the file in chunks until EOF is reached and the last chunk is used up
                while (file.getFilePointer() < file.length() || chunkBuffer.length > 0)
                {

                    // Only FileTransfer reads a new chunk; XmitPkt keeps working through the chunk
                    // left from the previous call.
                    if (state == State.FileTransfer)
                    {
                        // readChunk skips blank (all 0xFF) chunks itself, so chunkBuffer.offset
                        // can jump past them.
                        readStatus = readChunk(file, chunkBuffer, chunkSize);
                                     
                        if (readStatus != ReadStatus.READ_OK)
                        {
                            // End of file just leaves the loop so any partial packet can still go
                            // out; any other non-OK status moves to Error.
                            if(readStatus != ReadStatus.READ_EOF)
                            {
                                state = State.Error;
                                if(logger != null) logger.error("FirmwareUpdateCommand", ".processResponse(): Bad status after reading FW file chunk: " + readStatus.toString());
                                return CommandStatus.COMMAND_RECEIVE_FAIL_PARSING_RESPONSE;
                            }
    
                            break;
                        }
    
                        // Counted when read, before the bytes are sent.
                        bytesSent += chunkBuffer.length;
                    }
    
                    if (state == State.FileTransfer)
                    {
                        // A packet carries one start offset, so a chunk that does not follow on
                        // from it (after a skipped blank region) forces the pending bytes out
                        // first. Example: 6 bytes pending at 248 end at 254; if the next chunk
                        // starts at 508, the packet is sent alone and, after the 0x06 reply,
                        // XmitPkt copies the new chunk from packetOffset 0.
                        if (packet.length != 0 && (packet.offset + packet.length != chunkBuffer.offset))
                        {
                            packetOffset = 0;
                            state = State.XmitPkt;
                            return CommandStatus.COMMAND_SEND_OK;
                        }                    
                                
                        // A freshly read chunk is copied from its start.
                        packetOffset = 0;
                    }
    
                    //inner while loop handles filling up each packet usually hitting packet full
                    while (chunkBuffer.length != 0)
                    {
                        // Copy whatever still fits: an empty packet takes 248 of a 254-byte chunk,
                        // the next packet starts with the remaining 6 at chunk position 248, then
                        // takes 242 from the following chunk.
                        if (packetBuf_Size - packet.length < chunkBuffer.length)
                        {
                            chunkSize_var = packetBuf_Size - packet.length;
                        }
                        else
                        {
                            chunkSize_var = chunkBuffer.length;
                        }                                        
    
                        if (packet.length == 0)
                        {
                            // The packet's offset is fixed by its first byte: the chunk's file
                            // offset plus the chunk bytes already copied.
                            packet.offset = chunkBuffer.offset + packetOffset;
                        }
                        
                        // Append after the bytes already in the packet.
                        packet.data.position(packet.length);						
                        packet.data.put(ByteBuffer.wrap(chunkBuffer.data.array(), packetOffset, chunkSize_var));
                        chunkBuffer.length -= chunkSize_var;
                        packetOffset += chunkSize_var;
                        packet.length += chunkSize_var;
    
                        // A full packet is sent at once; the chunk bytes not yet copied stay in
                        // chunkBuffer for the next XmitPkt reply.
                        if (packet.length == packetBuf_Size)
                        {
                            state = State.XmitPkt;
                            return CommandStatus.COMMAND_SEND_OK;
                        }
                    } 
    
                    // Chunk used up: go back to reading the next one.
                    state = State.FileTransfer;
                }
                
                // At end of file a partial packet is still sent; after its 0x06 reply the loop
                // finds nothing left and reaches EndRegionTransfer.
                if (packet.length > 0)
                {
                    state = State.XmitPkt;
                    return CommandStatus.COMMAND_SEND_OK;
                }
                                    
                state = State.EndRegionTransfer;                            
            }
            catch (IOException e)
            {
                // The state is left unchanged, so after the file is closed the break below ends in
                // Error.
                if(logger != null) logger.error("FirmwareUpdateCommand", ".processResponse(): Exception while processing file chunck: " + e.getMessage());
            }     
            
            try
            {
                file.close();
            } 
            catch (IOException e)
            { 
                //nothing to be done, the file processing is done
            }
            
            file = null;
            
            // Only a completed scan returns OK; any other state breaks into Error.
            if (state == State.EndRegionTransfer)
            {
                return CommandStatus.COMMAND_SEND_OK;
            }
            
            break;
        }

		case Error:
            if(logger != null) logger.info("FirmwareUpdateCommand", ".processResponse(): Firmware update command in error state!");
            // Stays in Error; replies after a failure are not processed.
            return CommandStatus.UNKNOWN;
		}		

        // Reached by every break from the switch above: the update is abandoned and the file
        // closed if still open.
        if(logger != null) logger.error("FirmwareUpdateCommand", ".processResponse(): Going in Error state!");
        state = State.Error;
        
        if(file != null)
        {
            try
            {
                file.close();
            }
            catch (IOException e)
            {
                //done with the file... let's assume this is ok.
            }
            file = null;
        }
        return CommandStatus.COMMAND_RECEIVE_FAIL_PARSING_RESPONSE;
	}
	

	/// <summary>Tries to read chunksize bytes from a file, from the current location</summary>
	private ReadStatus readChunk(RandomAccessFile file, ReadBuffer pBuf, short chunkSize) throws IOException
	{
	    ReadStatus tmpStatus;   /* status of current chunk */
	    
	    // A run of 0xFF bytes compared with the data to detect blank chunks.
	    ByteBuffer pCells = ByteBuffer.allocate(pBuf.data.capacity());
	
	    // Clamps the request to the buffer capacity; with the 254-byte chunkSize both callers
	    // pass, it stays 254.
	    if (chunkSize > pBuf.data.capacity())
	    {
	        chunkSize = (short)pBuf.data.capacity();
	    }
	
	    /* Blank chunks are skipped */
	    do
	    {
	        // Taken before the read, so it is the file position of the chunk's first byte, after
	        // any blank chunks already skipped.
	        pBuf.offset = file.getFilePointer();
	
	        // RandomAccessFile.read returns -1 at end of file, so length is -1 rather than 0 then,
	        // and a short final chunk yields fewer bytes.
	        pBuf.length = file.read(pBuf.data.array(), 0, chunkSize);
	        
	        if (pBuf.length > 0)
	        {
	            tmpStatus = ReadStatus.READ_OK;
	
	            for(int i = 0; i < pBuf.length; i++)
	            {
                    pCells.put(i, (byte)0xff);
	            }
	            
	            // Only the bytes actually read are compared: a 92-byte tail counts as blank when
	            // all 92 bytes are 0xFF.
	            ByteBuffer cells = ByteBuffer.wrap(pCells.array(), 0, pBuf.length);
	            ByteBuffer data = ByteBuffer.wrap(pBuf.data.array(), 0, pBuf.length);
	            /* Check if the read chunk was all blank, note all-1's means blank */
	            if (cells.compareTo(data) == 0)
	            {
	                // A blank chunk makes the loop read the next one at once, so callers get
	                // either non-blank data or EOF.
	                tmpStatus = ReadStatus.READ_ALL_ERASE;
	            }
	        }
	        else
	        {
	            /* Return READ_EOF as error status if no data is read */
	            tmpStatus = ReadStatus.READ_EOF;
	        }
	    } while (tmpStatus == ReadStatus.READ_ALL_ERASE);
	
	    return tmpStatus;
	}
	
	/// <summary>Sums up the total file size, by reading the file</summary>
	long computeFileSize(RandomAccessFile file) throws IOException, FileException
	{
	    // Counts only non-blank bytes, matching what bytesSent adds during the transfer, so the
	    // percent reaches 100 when the last chunk is read.
	    long countedSize = 0;
	    long fileSize = 0;
	    // A separate buffer, so the transfer's chunkBuffer is left untouched.
	    ReadBuffer pBuf = new ReadBuffer();
	    ReadStatus tmpStatus;
	    
	    pBuf.length = 0;
	    pBuf.offset = 0;
	    
	    /* remember current file position */
	    long prevFilePos = file.getFilePointer();
	    
	    /* Rewind and reset counter */
	    file.seek(0);
	    
	    /* Scan all chunks, count how many bytes could be read */
	    do
	    {
	        // The loop ends on the first non-OK status or when the pointer reaches the end of the
	        // file.
	        tmpStatus = readChunk(file, pBuf, chunkSize);
	    
	        if (tmpStatus != ReadStatus.READ_OK)
	        {
	            break;
	        }
	    
	        countedSize += pBuf.length;
	
	    }while (file.getFilePointer() < file.length());
	
	    /* Do not accept file system integrity errors */
	    if (tmpStatus == ReadStatus.READ_ERR)
	    {
	        throw new FileException("PS_FILE_CKSM_ERR", logger);
	    }
	    /* Signal EOF error */
	    else if (tmpStatus == ReadStatus.READ_EOF_ERR)
	    {
	        throw new FileException("PS_FILE_EOF_ERR", logger);
	    }
	    
	    /* On success (EOF), return countedSize */
	    if (tmpStatus == ReadStatus.READ_EOF || (file.getFilePointer() >= file.length()))
	    {
	        fileSize = countedSize;
	    }
	    
	    // Restores the position saved before the scan so the caller's reads continue from where
	    // they were.
	    file.seek(prevFilePos);
	    
	    return fileSize;
	}
}

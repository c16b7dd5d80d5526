/*
 * Appends timestamped log lines to a text file opened in the constructor; all six info, warning
 * and error overloads go through log, which formats one line per message and flushes it right
 * away.
 */
package com.garmin.firmware;

import com.garmin.bluetooth.api.Logger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class FileLogger implements Logger
{
    private BufferedWriter w;
    
    public FileLogger(String path)
    {
        // If the file can't be opened, w stays null, so each later log call fails inside its own
        // try and the message is dropped.
        try
        {
            // The true flag appends to an existing file rather than truncating it.
            FileWriter file = new FileWriter(path, true);
            w = new BufferedWriter(file);
        }
        catch (IOException e)
        {
        }
    }
    
    @Override
    public void info(String tag, String message)
    {
        log(Level.INFO, tag, message);        
    }

    @Override
    public void info(String message)
    {
        log(Level.INFO, null, message);
    }
    
    @Override
    public void warning(String tag, String message)
    {
        log(Level.WARNING, tag, message);
    }

    @Override
    public void warning(String message)
    {
        log(Level.WARNING, null, message);
    }

    @Override
    public void error(String tag, String message)
    {
        log(Level.ERROR, tag, message);        
    }
    
    @Override
    public void error(String message)
    {
        log(Level.ERROR, null, message);
    }
    
    private void log(Level l, String tag, String message)
    {
        try
        {
            Calendar cal = Calendar.getInstance();
            String date = cal.getTime().toString();
            
            // With a tag T the line reads (date)[INFO]{T} message; with a null tag the braces are
            // dropped and a single space follows the level.
            w.write("(" + date + ")" + "[" + l.toString() + "]" + (tag != null ? ("{" + tag + "} ") : (" ")) + message + "\r\n");
            
            // Flushing after every line puts it in the file at once instead of leaving it in the
            // buffer.
            w.flush();              
        }
        catch (Exception e)
        {
        }        
    }
    
    enum Level
    {
        INFO,
        WARNING,
        ERROR
    }
}

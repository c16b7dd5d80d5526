/*
 * Fans each log call, plain or tagged, out to every registered logger in the order they were
 * added, starting with the one given to the constructor.
 */
package com.garmin.firmware;

import com.garmin.bluetooth.api.Logger;

import java.util.ArrayList;

public class MultiLogger implements Logger
{
    /**
     * Duplicates are kept, so a logger added twice gets every message twice; a null entry makes
     * each later log call throw NullPointerException.
     */
    private ArrayList<Logger> loggers = new ArrayList<Logger>();
    
    public MultiLogger(Logger logger)
    {
        this.loggers.add(logger);
    }
    
    public void addLogger(Logger logger)
    {
        this.loggers.add(logger);
    }

    /**
     * @see com.garmin.bluetooth.api.Logger#info(java.lang.String)
     */
    @Override
    public void info(String message)
    {
        // Loggers run one after another on the caller's thread; if one throws, the loop stops and
        // the loggers after it miss that message.
        for(Logger logger : this.loggers)
        {
            logger.info(message);
        }
    }
    
	@Override
	public void info(String tag, String message) {
		for(Logger logger : this.loggers)
        {
            logger.info(tag, message);
        }
	}

    /**
     * @see com.garmin.bluetooth.api.Logger#warning(java.lang.String)
     */
    @Override
    public void warning(String message)
    {
        for(Logger logger : this.loggers)
        {
            logger.warning(message);
        }
    }
    
    @Override
	public  void warning(String tag, String message){
    	for(Logger logger : this.loggers)
        {
            logger.warning(tag, message);
        }
    }

    /**
     * @see com.garmin.bluetooth.api.Logger#error(java.lang.String)
     */
    @Override
    public void error(String message)
    {
        for(Logger logger : this.loggers)
        {
            logger.error(message);
        }
    }
    
    @Override
	public void error(String tag, String message){
    	for(Logger logger : this.loggers)
        {
            logger.error(tag, message);
        }
    }

  
}

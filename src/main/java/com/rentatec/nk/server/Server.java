/*
 * Loads the native kernel library and exposes it as a lazily created singleton whose real work is
 * done by native methods. createInstance tries the GLES2 libraries when glesVersion is at least 2
 * and falls back to the plain ones. It then runs native init and, only if that succeeds, registers
 * a shutdown hook that calls close and stores the instance.
 */
package com.rentatec.nk.server;

import android.content.Context;
import android.util.Log;

public class Server {

	/**
	 * Array order is the load order; the first library that loads ends the search.
	 */
	private static final String[] NK_LIBS = { "Navinative", "NavinativeD" };
	private static final String[] NK_LIBS_GLES2 = { "NavinativeEs2", "NavinativeEs2D" };
	private static Server instance = null;

	public static Server createInstance(){
		// A null context and version 1 mean only the NK_LIBS names are tried.
		return createInstance(null, 1);
	}
	public static Server createInstance(Context context, int glesVersion) {
		// Once an instance exists, later calls return it and ignore their arguments.
		if(instance==null){
		
			boolean isLoaded = false;
			if(glesVersion>=2){
				for (int i = 0; i < NK_LIBS_GLES2.length; i++) {
					try {
						System.loadLibrary(NK_LIBS_GLES2[i]);
						isLoaded = true;
						System.out.println("INFO: Loaded lib: [" + NK_LIBS_GLES2[i] + "]");
						break;
					} catch (java.lang.UnsatisfiedLinkError e) {
						System.out.println("INFO: Tried lib: [" + NK_LIBS_GLES2[i] + "]");
					}
				}
			}
			if(!isLoaded){
				for (int i = 0; i < NK_LIBS.length; i++) {
					try {
						System.loadLibrary(NK_LIBS[i]);
						isLoaded = true;
						System.out.println("INFO: Loaded lib: [" + NK_LIBS[i] + "]");
						break;
					} catch (java.lang.UnsatisfiedLinkError e) {
						System.out.println("INFO: Tried lib: [" + NK_LIBS[i] + "]");
					}
				}
			}
			// give up if no library could be loaded
			if (!isLoaded) {
				System.out.println("ERROR: NaviKernel library not found!");
				return null;
			}
			Server temp = new Server();
			if(context!=null){
				Log.e("tag", "context not null");
			}else{
				Log.e("tag","context null");
			}
			// If init fails, instance stays null and null is returned, so a later call repeats the
			// whole attempt.
			if (temp.init(context)) {
				Runtime.getRuntime().addShutdownHook(temp.new ShutdownThread());
				instance = temp;
			}
		}
		return instance;
		
	}

	public static Server getInstance() {
		return instance;
	}
	
	
	public static void main(String[] args) {
		try {
			Server server = Server.createInstance();
			
			if (server != null){
				// After a successful open the thread sleeps indefinitely to keep the process
				// alive; an interrupt falls through to the exit message.
				if (server.open(4000)) {
					for (;;) {
						Thread.sleep(java.lang.Long.MAX_VALUE);
					}
				}
			}
		} catch (InterruptedException e) {
		}
		System.out.println("Exiting...");
	}
	
	private Server() {}
	
	public native boolean init(Context context);
	public native boolean open(int port);
	public native boolean open(Dispatcher dispatcher);
	public native boolean input(byte[] packet, int length);
	public native Image getMapImage();
	public native void close();
	
	private class ShutdownThread extends Thread {
		public ShutdownThread() {
			super("Server.ShutdownThread");
		}
		
		@Override
		public void run() {
			Server.this.close();
		}
	}
}

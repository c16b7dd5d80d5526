package com.rentatec.navigator_select.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the navigation kernel: while a client is bound, or once the kernel was started, the
 * process is kept as a service process. The kernel library itself is loaded by NK_Factory.
 */
public class NaviService extends Service {
	private boolean kernelStarted;

	private final RemoteKernelService.Stub binder = new RemoteKernelService.Stub() {
		@Override
		public boolean startKernel(int mode) {
			if (!kernelStarted) {
				// Started as well as bound, so the service outlives the activity that bound it.
				startService(new Intent(NaviService.this, NaviService.class));
				kernelStarted = true;
			}
			return true;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}

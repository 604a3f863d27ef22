/*
 * Stops itself soon after being started. The first onStartCommand starts a thread that calls
 * stopSelf, and isRunning keeps later starts from starting that thread again. onCreate makes a new
 * thread for each instance.
 */
package project.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class ServiceCommunicator extends Service {

	private Context context;
	private Thread thread;
	private boolean isRunning;

	public ServiceCommunicator() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		context = this;
		isRunning = false;
		thread = new Thread(stopRunnable);
	}

	private Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			stopSelf();
		}
	};

	@Override
	public void onDestroy() {
		isRunning = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isRunning) {
			isRunning = true;
			thread.start();
		}
		return START_STICKY;
	}

}

/*
 * Holds app-wide static strings and a connectivity check. internetonoff returns true only when the
 * system reports an active network that is connected or connecting. With no active network,
 * getActiveNetworkInfo gives null and the result is false.
 */
package com.lornetra.bottleshootreal;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Global extends  Application {

	public static String moreapps = "market://search?q=pub:ExampleStudio";
	public static String ADS = "d4GpIfgEVQviDAl+0XPdPunHJ6PStUywZPnVTn2AmJo=" ;
	public static boolean internetonoff(Context context){
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		if(network != null && network.isConnectedOrConnecting()){
			return true;
		}
		else
			return false;
	}
	
	
}

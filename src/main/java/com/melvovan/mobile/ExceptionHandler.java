/*
 * Logs an exception's message, cause and each stack frame to the Android log, then sends the
 * frames as one string to the server through MelvoVanHttpClient.
 */
package com.melvovan.mobile;

import android.util.Log;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

public class ExceptionHandler {

	public static void logException(Exception e) {
		StackTraceElement[] trace = e.getStackTrace();
		String traceString = e.getClass().getName() + "\n";
		Log.e("error", e.getMessage() + " " + e.getCause());
		for(int i = 0; i < trace.length; i++) {
			Log.e(e.getClass().getName() + e.getMessage(), trace[i].toString());
			// Frames are joined with no separator after the class-name line.
			traceString = traceString + trace[i].toString();
		}
		try {
			// Only the three listed send failures are caught and logged.
			MelvoVanHttpClient.sendException(traceString);
		} catch(ClientProtocolException ex) { Log.e("ExceptionHandler", "ClientProtocolException in ExceptionHandler: " + ex.getMessage());
		} catch(IOException ex) { Log.e("ExceptionHandler", "IOException in ExceptionHandler: " + ex.getMessage());
		} catch (URISyntaxException ex) { Log.e("ExceptionHandler", "URISyntaxException in ExceptionHandler: " + ex.getMessage()); }
	}
}

/*
 * Sends log lines and boolean keys to Crashlytics through one static instance. Each call swallows
 * any Throwable, so Crashlytics failures never reach callers.
 */
package ee.syrenor.util;

import com.crashlytics.android.Crashlytics;

public final class CrashLog
{
	public static final CrashLog.Companion instance = new CrashLog.Companion();
	
	public final static class Companion
	{
		public final void log(int logLevel, String tag, String message)
		{
			try 
			{
				Crashlytics.log(logLevel, tag, message);
			}
			catch(Throwable e){
				// Crashlytics errors are ignored
			}
		}

		public final void setBoolean(String key, boolean value)
		{
			try 
			{
				Crashlytics.setBool(key, value);
			}
			catch(Throwable e){
				// Crashlytics errors are ignored
			}
		}

		private Companion()
		{
			
		}
	}
}

/*
 * Runs an Android message loop on its own thread and installs on the reader a ResponseHandler
 * bound to it; quitLooper stops that loop once it exists.
 */
package app.audio.reader;

import android.os.Looper;

/* handler thread start */
final class LooperThread extends Thread
{
	private Looper looper;
	private AudioCardReader reader;
	
	LooperThread(AudioCardReader reader)
	{
		this.reader = reader;
	}
	
	public final void quitLooper()
	{
		if (looper != null)
		{
			looper.quit();
		}
	}
	
	@Override
	public final void run()
	{
		Looper.prepare();
		looper = Looper.myLooper();
		reader.handler = new ResponseHandler(reader, looper);
		Looper.loop();
	}
}

package app.audio.reader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/* handler for decoded card and response data */
final class ResponseHandler extends Handler
{
	private AudioCardReader reader;
	
	public ResponseHandler(AudioCardReader reader, Looper looper)
	{
		super(looper);
		this.reader = reader;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		boolean notifyAll = true;
		boolean cancelAll = true;
		int[] inputCommand = null;
		int inputCommandLen = msg.arg1;
		if (inputCommandLen > 0)
		{
			inputCommand = new int[inputCommandLen];
			inputCommandLen = reader.readReceived(inputCommand, inputCommandLen);
			if (AudioCardReader.isValidFrame(this.reader, inputCommand, inputCommandLen))
			{
				/* resolve status text */
				reader.resolveStatus();
				cancelAll = false;
			}
			else if (inputCommandLen != -1)
			{
				reader.responseFrame = null;
				reader.statusText = "Invalid Response Frame";
				/* only wake waiting threads if the frame started with a response header */
				if (inputCommand[0] != 28)
					notifyAll = false;
				cancelAll = false;
			}
		}
		if (cancelAll)
		{
			// reset response code and detail
			reader.responseFrame = null;
			reader.statusText = "cancel all";
			reader.responseCode = 0x00;
			reader.responseDetail = 0x00;
		}
		synchronized (reader.responseLock)
		{ /* acquire lock for notify */
			if ((inputCommandLen < 0) || (reader.responseFrame == null))
			{
				if (notifyAll)
				{
					reader.responseLock.notifyAll();
				} /* wake up all if there is anything to wake up */
			}
			else
			{
				reader.responseLock.notify();
			} /* wake only the first one */
		}
	}
}

package app.audio.reader;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.util.Arrays;

/* audio play thread */
public class AudioPlayThread extends Thread
{
	/* build parameters */
	private int bufferLength;
	private int pulseLength;
	private int gapLength;
	private short[] outBuffer;
	private int[] waveform;
	/* end of waveform in buffer */
	private int waveLength;
	/* current position in waveform */
	private int wavePos;
	/* playback buffer size */
	private int chunkSize;
	/* sending state */
	private int sendState;
	/* driving Reader object */
	private AudioCardReader reader;
	/* playback object */
	AudioTrack track;
	/* track lock */
	Object trackLock;
	
	AudioPlayThread(AudioCardReader reader)
	{
		this.reader = reader;
		this.trackLock = new Object();
		this.sendState = -1;
		/* room for one byte with preamble at the slow timing */
		this.waveform = new int[2048];
		/* 44.1 kHz mono 16-bit to the headset line, written 1024 samples at a time */
		this.chunkSize = 1024;
		this.outBuffer = new short[chunkSize];
		this.track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
			AudioFormat.ENCODING_PCM_16BIT,
			AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
			AudioTrack.MODE_STREAM);
	}
	
	/* builds the waveform for the specified byte */
	public int buildWaveform(int pos, int val, boolean addPreambleSync)
	{
		/* detect device and set proper timing */
		if (Build.MODEL.equalsIgnoreCase(reader.readerModel)
			|| reader.enabled
			|| Build.MODEL.equalsIgnoreCase("GT-I9000")
			|| Build.MODEL.equalsIgnoreCase("HTC One X+") || Build.MODEL.equalsIgnoreCase("PadFone 2")
			|| Build.MODEL.equalsIgnoreCase("Nexus S"))
		{
			pulseLength = 40;
			gapLength = 20;
			bufferLength = 2048;
		}
		else
		{
			pulseLength = 20;
			gapLength = 10;
			bufferLength = 1024;
		}
		/* double check value */
		if ((val < 0) || (val > 256))
			return 0;
		int idx = pos;
		/* drop pulse used for byte error event */
		if (val == 256)
		{
			/* drop pulse to trigger byte error event */
			for (int x = 0; x < (pulseLength * 2); x++)
				waveform[idx++] = -32767;
			for (int n = 0; n < 16; n++)
			{
				for (int x = 0; x < gapLength; x++)
					waveform[idx++] = 32767;
				for (int x = 0; x < gapLength; x++)
					waveform[idx++] = -32767;
			}
			waveLength = idx;
			return (waveLength - pos);
		}
		/* check if we need to add preamble */
		if (addPreambleSync)
		{
			for (int x = 0; x < (pulseLength * 2); x++)
				waveform[idx++] = -32767;
			for (int n = 0; n < 16; n++)
			{
				for (int x = 0; x < gapLength; x++)
					waveform[idx++] = 32767;
				for (int x = 0; x < gapLength; x++)
					waveform[idx++] = -32767;
			}
		}
		/* add start pulse */
		for (int x = 0; x < pulseLength; x++)
			waveform[idx++] = 32767;
		/* odd parity over the data bits */
		int parity = 1;
		int lastPulseLevel = -32767;
		/* add data bits (flip lastPulseLevel between 1 and 0) */
		for (int i = 0; i < 8; i++)
		{
			int bit = val & 1;
			val >>= 1;
			parity += bit;
			for (int x = 0; x < gapLength; x++)
				waveform[idx++] = lastPulseLevel;
			if (bit > 0)
				lastPulseLevel = -lastPulseLevel;
			for (int x = 0; x < gapLength; x++)
				waveform[idx++] = lastPulseLevel;
			lastPulseLevel = -lastPulseLevel;
		}
		/* add parity bit */
		int pb = (parity & 1);
		for (int x = 0; x < gapLength; x++)
			waveform[idx++] = lastPulseLevel;
		if (pb > 0)
			lastPulseLevel = -lastPulseLevel;
		for (int x = 0; x < gapLength; x++)
			waveform[idx++] = lastPulseLevel;
		/* add stop bit */
		for (int x = 0; x < gapLength; x++)
			waveform[idx++] = -32767;
		for (int x = 0; x < gapLength; x++)
			waveform[idx++] = 32767;
		/* insert gap pulse for byte detection */
		for (int x = 0; x < pulseLength; x++)
			waveform[idx++] = -32767;
		/* set wave buffer length, return wave length */
		waveLength = idx;
		return (waveLength - pos);
	}
	
	/* audio send thread */
	@Override
	public void run()
	{
		/* start playback */
		track.play();
		/* keep sending tx commands to control module */
		while (reader.running)
		{
			while (reader.paused)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (final InterruptedException e)
				{
				}
			}
			int samplesToWrite = chunkSize;
			int bytePos = 0;
			/* initialize output array */
			Arrays.fill(outBuffer, (short)0);
			/* generate output array from pre-generated waveform */
			while (samplesToWrite-- > 0)
			{
				if (wavePos == waveLength)
				{
					/* reset wave buffer length, set position to beginning */
					waveLength = 0;
					wavePos = 0;
					/* check and handle tx ringbuffer, keep track of first byte sent */
					if (reader.txReadPos != reader.txWritePos)
					{
						int nextByte = reader.pollTxByte();
						if (nextByte != -1)
						{
							buildWaveform(0, nextByte, sendState == -1);
							sendState = 6;
						}
						else
						{
							sendState = -1;
						}
					}
					else
					{
						sendState = -1;
					}
				}
				/* output waveform samples while a byte is being sent */
				if ((sendState == 6) && (waveLength > 0))
				{ /* get next element of waveform for current wave position */
					outBuffer[bytePos++] = (short)waveform[wavePos++];
				}
				else
				{ /* write 0 sample if we couldn't get the next sample */
					outBuffer[bytePos++] = 0;
					sendState = -1;
				}
			}
			synchronized (trackLock)
			{
				/* check if object is already allocated */
				if (track != null)
				{
					/* check if playing stopped */
					if (AudioTrack.PLAYSTATE_STOPPED != track.getPlayState())
					{
						/* write array to audio track object */
						track.write(outBuffer, 0, bytePos);
						/* flush track array for current chunk */
						track.flush();
					}
				}
			}
		}
		synchronized (trackLock)
		{
			/* check if objects were released */
			if (track != null)
			{
				if (AudioTrack.PLAYSTATE_STOPPED != track.getPlayState())
				{
					track.stop();
				}
				track.release();
				track = null;
			}
		}
	}
}

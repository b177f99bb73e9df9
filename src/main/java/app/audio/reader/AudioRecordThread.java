package app.audio.reader;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

public class AudioRecordThread extends Thread
{
	/* receive buffer to store audio samples */
	private int bufferSize;
	private short[] sampleBuffer;
	/* currently decoded bit */
	private int decodedBit;
	/* level of the current sample */
	private int currentBit;
	/* level of the previous sample */
	private int lastBit;
	/* number of samples with same amplitude */
	private double pulseWidth;
	/* first half of a long pulse waiting for its second half */
	private double pendingLevel;
	/* current decoder state */
	private int state;
	/* basic pulse widths and tolerance */
	private double shortPulse;
	private double longPulse;
	private double tolerance;
	/* current bit decoder count */
	private int bitCount;
	/* current byte decoder result */
	private int byteValue;
	private byte parity;
	private int byteCount;
	private AudioCardReader reader;
	/* recorder object to talk with audio hardware */
	AudioRecord recorder;
	/* recorder lock */
	Object recorderLock;
	
	AudioRecordThread(AudioCardReader reader)
	{
		this.reader = reader;
		this.recorderLock = new Object();
		/* 44.1 kHz mono 16-bit from the microphone line */
		this.bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		this.sampleBuffer = new short[bufferSize];
		this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
			AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		/* the reader answers in the play thread's code: a 0 is one pulse of a whole bit cell (20 samples),
		 * a 1 two pulses of half a cell; silence longer than two cells ends a frame */
		this.shortPulse = 20;
		this.longPulse = 10;
		this.tolerance = 5;
	}
	
	private int decodeSamples()
	{
		/* initialize sample buffer */
		Arrays.fill(sampleBuffer, (short)0);
		int samplesRead = 0;
		synchronized (recorderLock)
		{ /* acquire recorder lock */
			/* check if recorder was initialized */
			if (recorder == null)
				return 0;
			/* check if recorder was stopped */
			if (AudioRecord.RECORDSTATE_STOPPED == recorder.getRecordingState())
				return 0;
			/* sample audio stream */
			samplesRead = recorder.read(sampleBuffer, 0, bufferSize);
		}
		/* every sample, including a level change, counts toward the pulse width */
		for (int i = 0; i < samplesRead; i++, pulseWidth++)
		{
			/* check if we should assume the Carrier Detect to be FALSE (> 2 bits
			 * pulses) */
			if (pulseWidth > 2 * (shortPulse + tolerance))
			{
				/* set width to just below inter byte detection border */
				pulseWidth = shortPulse + tolerance + 1;
				/* check and handle inter byte gap */
				if ((byteCount > 0) && (state == 0))
				{
					reader.postMessage(byteCount);
					byteCount = 0;
				}
			}
			currentBit = (sampleBuffer[i] < 0) ? 0 : 1;
			if (lastBit != currentBit)
			{
				/* amplitude changed between positive and negative values, check pulse
				 * width */
				double lastPulseWidth = pulseWidth;
				/* reset pulse count */
				pulseWidth = 0;
				lastBit = currentBit;
				/* check for short or long pulse and react accordingly to state machine */
				if ((lastPulseWidth > (longPulse - tolerance))
					&& (lastPulseWidth < (longPulse + tolerance)))
				{
					/* long pulse detected */
					decodedBit = 1;
					if (pendingLevel == 0)
					{
						/* first half of 1 bit pulse received */
						pendingLevel = longPulse;
						continue;
					}
					else
					{
						/* reset pendingLevel to 0 and analyze state machine */
						pendingLevel = 0;
					}
				}
				else if ((lastPulseWidth > (shortPulse - tolerance))
					&& (lastPulseWidth < (shortPulse + tolerance)))
				{
					/* short pulse detected */
					decodedBit = 0;
					pendingLevel = 0;
				}
				else
				{
					/* no valid pulse detected, ignore spike's/impulse's, reset decoder */
					state = 0;
					continue;
				}
				switch (state)
				{
					case 0:
						if (decodedBit == 0)
						{
							/* start of sync bit detected */
							bitCount = 0;
							parity = 0;
							byteValue = 0;
							/* switch to read byte state */
							state = 5;
							continue;
						}
						else
						{
							/* start of byte detected, switch to wait for bit state */
							bitCount = 0;
							state = -1;
							continue;
						}
					case -1:
						if (decodedBit == 0)
						{
							/* start of sync bit detected */
							bitCount = 0;
							parity = 0;
							byteValue = 0;
							/* switch to read byte state */
							state = 5;
							continue;
						}
						else
						{
							/* increment received bit count, stay in wait for sync state */
							bitCount++;
							continue;
						}
					case 4:
						if (decodedBit == 1)
						{
							/* start bit of sync byte detected */
							bitCount = 0;
							parity = 0;
							byteValue = 0;
							/* switch to read byte state */
							state = 5;
							continue;
						}
						else
						{ /* reset decoder state */
							state = 0;
							continue;
						}
					case 5:
						if (bitCount < 8)
						{
							/* shift data bit into data byte */
							byteValue = (byteValue >> 1) + (decodedBit << 7);
							/* increment received bit count */
							bitCount++;
							/* update parity */
							parity += decodedBit;
							continue;
						}
						else if (bitCount == 8)
						{
							/* parity bit received, check odd parity */
							if (decodedBit != (parity & 1))
							{
								bitCount++;
								continue;
							}
						}
						else if (bitCount == 9)
						{
							/* check if stop bit detected */
							if (decodedBit == 1)
							{
								bitCount++;
								reader.pushRxByte(byteValue);
								byteCount++;
								continue;
							}
							else
							{
								bitCount = 0;
							}
						}
						else if (decodedBit == 0)
						{ /* stop bit error */
							bitCount = 0;
						}
						else
						{
							bitCount = 0;
						}
						/* switch to idle state */
						state = 0;
						continue;
					default:
						continue;
				}
			}
		}
		return samplesRead;
	}
	
	@Override
	public void run()
	{
		/* start recording from microphone */
		recorder.startRecording();
		/* keep decoding microphone samples */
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
			if (reader.running)
			{
				decodeSamples();
			}
			else
				break;
		}
		synchronized (recorderLock)
		{ /* acquire recorder lock */
			/* check if object is still allocated, release if needed */
			if (recorder != null)
			{
				/* check if recording state is set, stop recorder if yet */
				if (AudioRecord.RECORDSTATE_STOPPED != recorder.getRecordingState())
				{
					recorder.stop();
				}
				/* release recorder */
				recorder.release();
				recorder = null;
			}
		}
	}
}

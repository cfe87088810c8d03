// Stand-in for the bashell VoAACEncoder (a native AAC encoder, not served): there is no native encoder here, so Enc
// returns the PCM bytes it is given unchanged (the .aac file that RecorderAACUtils writes holds raw 16-bit PCM).
// Enc before Init or after Uninit throws IllegalStateException, as a closed encoder cannot encode.
package com.sinaapp.bashell;

public class VoAACEncoder {

	private boolean open;

	/** Returns 0 when the settings are usable (a positive rate, one or two channels), -1 otherwise. */
	public int Init(int sampleRate, int bitRate, short channels, short adtsUsed) {
		open = sampleRate > 0 && bitRate > 0 && channels >= 1 && channels <= 2;
		return open ? 0 : -1;
	}

	public byte[] Enc(byte[] pcm) {
		if (!open) {
			throw new IllegalStateException("VoAACEncoder not initialised");
		}
		return pcm == null ? new byte[0] : pcm.clone();
	}

	public int Uninit() {
		open = false;
		return 0;
	}
}

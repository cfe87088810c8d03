// Stand-in for the bashell VoAACEncoder (a native AAC encoder, not served): there is no native encoder here, so Enc
// returns the PCM bytes it is given unchanged (the .aac file that RecorderAACUtils writes holds raw 16-bit PCM).
package com.sinaapp.bashell;

public class VoAACEncoder {

	public int Init(int sampleRate, int bitRate, short channels, short adtsUsed) {
		return 0;
	}

	public byte[] Enc(byte[] pcm) {
		return pcm;
	}

	public int Uninit() {
		return 0;
	}
}

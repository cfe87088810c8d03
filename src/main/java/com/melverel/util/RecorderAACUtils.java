/*
 * Records microphone audio to an AAC file and plays audio files back. startRecord opens a new
 * timestamp-named file under external storage. A worker thread then reads 16-bit mono PCM in
 * 2048-byte chunks, keeps a coarse peak level for getVolumn, encodes each chunk with VoAACEncoder
 * and appends the output to the file. The volatile isStartRecord flag controls that thread:
 * stopRecord clears it, and the worker then stops the recorder, releases the encoder and closes
 * the file itself. Failures are posted through the Handler, so onErrorListener runs on the
 * handler's thread, and playback keeps one MediaPlayer at a time, guarded by isplaying.
 */
package com.melverel.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.renrelin.frame.utils.LogUtil;
import com.sinaapp.bashell.VoAACEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecorderAACUtils {

	private Context context;

	private onErrorListener onErrorListener;

	private AudioRecord recordInstance;

	/**
	 * Sample rate in Hz shared by the AudioRecord and the encoder, so the encoded stream matches
	 * the captured PCM.
	 */
	private int SAMPLERATE = 8000;

	private String mRecordFileName;

	private FileOutputStream fos;

	public static int PERMISSION_ERROR = 1;

	public static int EXTERNAL_STORAGE_SHORTAGE = 2;

	/**
	 * Volatile because stopRecord writes it from the caller's thread while the worker loop reads
	 * it.
	 */
	private volatile boolean isStartRecord;
	/**
	 * Created without a Looper, so it binds to the thread that constructs this object, which needs
	 * one. Message 321 becomes PERMISSION_ERROR and 123 becomes EXTERNAL_STORAGE_SHORTAGE, which
	 * moves error callbacks off the worker thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 321) {
				onErrorListener.onError(PERMISSION_ERROR);
			} else if (msg.what == 123) {
				onErrorListener.onError(EXTERNAL_STORAGE_SHORTAGE);
			}
		};
	};
	/**
	 * Peak amplitude of the last chunk divided by 1000, written by the worker; 16-bit samples give
	 * 0 to 32, e.g. a peak of 12500 reads as 12.
	 */
	int volomn = 0;

	private boolean isplaying = false;

	public RecorderAACUtils(Context context) {
		this.context = context;
	}

	public void startRecord() {
		if (isStartRecord) {
			return;
		}
		String state = Environment.getExternalStorageState();

		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showShort(context, "SD卡已卸载或不存在");
		} else {
			try {
				String dirpath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/示例应用/audio";
				File file = new File(dirpath);
				if (!file.exists()) {
					file.mkdirs();
				}

				mRecordFileName = dirpath + "/" + System.currentTimeMillis()
						+ ".aac";

				fos = new FileOutputStream(mRecordFileName);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				handler.obtainMessage(123).sendToTarget();

				return;
			}
			// Local copy so the worker writes and closes the stream it was started with, even if a
			// later startRecord replaces fos.
			final FileOutputStream stream = fos;
			// Set before the thread starts so a repeated startRecord call returns early instead of
			// opening a second file.
			isStartRecord = true;
			new Thread(new Runnable() {
				@Override
				public void run() {

					VoAACEncoder vo = new VoAACEncoder();
					vo.Init(SAMPLERATE, 16000, (short) 1, (short) 1);
					int min = AudioRecord.getMinBufferSize(SAMPLERATE,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					// Raises the AudioRecord buffer to at least one 2048-byte read, e.g. a device
					// minimum of 640 becomes 2048.
					if (min < 2048) {
						min = 2048;
					}
					byte[] tempBuffer = new byte[2048];
					recordInstance = new AudioRecord(
							MediaRecorder.AudioSource.MIC, SAMPLERATE,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, min);

					try {
						recordInstance.startRecording();

					} catch (IllegalStateException e1) {
						e1.printStackTrace();
						Message message = handler.obtainMessage(321);
						message.sendToTarget();
						isStartRecord = false;
					}

					// The loop runs until stopRecord clears the flag, a read returns no data or a
					// write fails. A
					// failed read is reported as PERMISSION_ERROR. If startRecording threw, the
					// loop is skipped.
					while (isStartRecord) {
						int bufferRead = recordInstance.read(tempBuffer, 0,
								2048);
						if (bufferRead != AudioRecord.ERROR_INVALID_OPERATION
								&& bufferRead > 0) {

							LogUtil.e("TGA", "success" + isStartRecord);
							// Two bytes per 16-bit sample, so a full 2048-byte read gives 1024
							// samples.
							int mShortArrayLenght = bufferRead / 2;
							short[] ss = new short[mShortArrayLenght];

							short[] short_buffer = byteArray2ShortArray(
									tempBuffer, mShortArrayLenght);
							// Math.abs promotes the short to int, so a sample of -32768 yields
							// 32768 without overflow, i.e. volume 32.
							int max = 0;
							for (int i = 0; i < mShortArrayLenght; i++) {

								if (Math.abs(short_buffer[i]) > max) {
									max = Math.abs(short_buffer[i]);
								}
							}
							volomn = max / 1000;

							byte[] ret = vo.Enc(tempBuffer);
							System.out.println("ret:" + ret.length);
							try {
								stream.write(ret);
							} catch (IOException e) {
								e.printStackTrace();
								handler.obtainMessage(123).sendToTarget();
								isStartRecord = false;
							}

						} else {
							LogUtil.e("TGA", "error" + isStartRecord);
							Message message = handler.obtainMessage(321);
							message.sendToTarget();
							isStartRecord = false;
						}
					}

					try {
						// stop can throw if recording never started; release, encoder Uninit and
						// close still run after it.
						recordInstance.stop();
					} catch (IllegalStateException e1) {
						e1.printStackTrace();
					}
					recordInstance.release();
					recordInstance = null;
					vo.Uninit();

					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}).start();
		}

	}

	public int getVolumn() {
		return volomn;
	}

	/**
	 * Reads little-endian pairs, low byte first, e.g. bytes 0x34, 0x12 give 0x1234 = 4660 and
	 * 0xFF, 0xFF give -1; data needs at least 2 * items bytes.
	 */
	public short[] byteArray2ShortArray(byte[] data, int items) {
		short[] retVal = new short[items];
		for (int i = 0; i < retVal.length; i++)
			retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);

		return retVal;
	}

	public void stopRecord() {

		// Only signals the worker, which releases the recorder and closes the file after its
		// current read returns, so the file can still be open right after this call.
		isStartRecord = false;

	}

	public String getPath() {
		return mRecordFileName;
	}

	public boolean isRecorder() {
		return isStartRecord;
	}

	private MediaPlayer mMediaPlayer;

	/**
	 * This call is ignored while playing. The listener gets true on start and false on completion
	 * or stopPlay. The player is released in the completion callback or by stopPlay.
	 */
	public void startPlay(String path, final onStartPlayListenet mlistener) {
		if (!isplaying) {
			isplaying = true;
			this.mlistener = mlistener;
			File file = new File(path);
			if (!file.exists()) {
				isplaying = false;
				ToastUtils.showShort(context, "没有音乐文件！");
			} else {
				// create prepares the player and returns null for a file it cannot open; isplaying
				// is reset so a later call can try again.
				mMediaPlayer = MediaPlayer.create(context, Uri.parse(path));
				if (mMediaPlayer == null) {
					isplaying = false;
					return;
				}

				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								isplaying = false;
								if (mlistener != null) {
									mlistener.onStartPlay(false);
								}

								if (mMediaPlayer != null) {
									mMediaPlayer.reset();
									mMediaPlayer.release();
									mMediaPlayer = null;
								}

							}
						});

				mMediaPlayer.start();
				if (mlistener != null) {
					mlistener.onStartPlay(true);
				}
			}
		}

	}

	public void startPlay(String path) {
		startPlay(path, null);

	}

	public void stopPlay() {
		isplaying = false;
		if (mMediaPlayer != null) {
			if (mlistener != null) {
				mlistener.onStartPlay(false);
			}
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Listener from the latest startPlay, kept so stopPlay can report the stop.
	 */
	private onStartPlayListenet mlistener;

	public onErrorListener getOnErrorListener() {
		return onErrorListener;
	}

	public void setOnErrorListener(onErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	public interface onErrorListener {
		void onError(int errorCode);
	}

	public interface onStartPlayListenet {
		void onStartPlay(boolean isPlaying);
	}
}

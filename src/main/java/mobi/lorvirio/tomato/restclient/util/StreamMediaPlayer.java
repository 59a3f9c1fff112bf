/*
 * Plays an audio URL while it downloads, or plays a previously downloaded copy straight from the
 * voice-mail directory. startStream stops earlier players and downloads, then runs a
 * StreamDownloadTask thread that writes the body to "<path>.tmp". Once more than 50 KB of a larger
 * file has arrived, the thread posts work to mHandler, which starts a MediaPlayer on a copied
 * buffer file. Near the end of that buffer, the handler swaps in a new player on a larger copy at
 * the same position. mPlayer, counter and current_path are shared between the download thread and
 * the handler thread.
 */
package mobi.lorvirio.tomato.restclient.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class StreamMediaPlayer {
	/**
	 * Threshold in bytes (51,200): buffered playback is used only when the content length exceeds
	 * it, and it begins once more than this many bytes have been read.
	 */
	private static final int AVAIALBE_BUFFER_SIZE = 1024 * 50;
	/**
	 * Suffix of the current buffer file "<path><counter>.dat". It is reset to 0 per download and
	 * incremented on each swap, e.g. a.mp3 plays from a.mp30.dat, then a.mp31.dat.
	 */
	private int counter;
	private MediaPlayer mPlayer;
	private Handler mHandler;
	private String current_path;
	/**
	 * Whether playback is wanted; pause clears it so a later buffer swap does not start the new
	 * player.
	 */
	private boolean play_on;
	private StreamProgressListener progressListener;
	private ArrayList<StreamDownloadTask> task_list;

	public StreamMediaPlayer() {
		init();
	}

	public boolean isplay() {
		return play_on;
	}

	private void init() {
		// Bound to the constructing thread's looper, so player creation and swaps posted from the
		// download thread run there.
		mHandler = new Handler();
		task_list = new ArrayList<StreamDownloadTask>();
	}

	public void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
		play_on = false;
	}

	public void resume() {

	}

	public  void setListener(StreamProgressListener listener) {
		this.progressListener = listener;
	}

	/**
	 * A URL mapping to the current path resumes the existing player instead of downloading again;
	 * only the part after the last slash decides the path.
	 */
	public void rePlay(String url) {
		if (url != null) {
			play_on = true;
			String path = getPathByUrl(url);
			if (!path.equals(current_path)) {
				startStream(url);
			} else {
				if (mPlayer != null) {
					mPlayer.start();
				}
			}
		}
	}

	public void startStream(String stream_url) {
		if (stream_url == null || stream_url.length() == 0) {
			return;
		}
		current_path = getPathByUrl(stream_url);
		File f = new File(current_path);
		// A finished download is renamed to this path, so an existing file is played directly
		// without the network.
		if (f.exists()) {
			this.playLocalRing();
		} else {
			counter = 0;
			// Releases the old player and flags every running download to stop before a new one
			// starts.
			this.stopPreTask();
			play_on = true;
			StreamDownloadTask down_task = new StreamDownloadTask(stream_url);
			task_list.add(down_task);
			new Thread(down_task).start();
		}

	}

	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
		}
	}

	private void stopPreTask() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
		}

		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = null;
		for (int i = 0; i < task_list.size(); i++) {
			task_list.get(i).stop();
		}
	}

	/**
	 * Called from the download thread after every read past the threshold. Each posted check
	 * either creates the first player, or swaps buffers when 1000 ms or less of the current buffer
	 * remains.
	 */
	private void testMediaBuffer() {
		Runnable r = new Runnable() {
			public void run() {
				if (mPlayer == null) {
					startMediaPlayer();
				} else {
					if (mPlayer.getDuration() - mPlayer.getCurrentPosition() <= 1000) {
						transferBufferToMediaPlayer();
					}
				}

			}
		};
		mHandler.post(r);
	}

	/**
	 * Plays the complete file at current_path, reusing the existing player after reset; prepare
	 * and start failures are only printed.
	 */
	private void playLocalRing() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		this.play_on = true;
		try {
			mPlayer.reset();
			mPlayer.setDataSource(current_path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if(progressListener != null){
					progressListener.onPlayFinish();
				}
			}
		});
	}

	/**
	 * Copies the partial .tmp download into buffer file "<counter>.dat" and plays that copy, so
	 * the download can keep appending to .tmp while the player reads a fixed file.
	 */
	private void startMediaPlayer() {
		String tmp_path = this.current_path + ".tmp";
		String buf_path = this.current_path + counter + ".dat";
		File buffer_file = new File(buf_path);
		File tmp_file = new File(tmp_path);
		try {
			moveFile(tmp_file, buffer_file);
			mPlayer = createMediaPlayer(buffer_file);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the file through a descriptor and prepares synchronously, blocking the handler thread
	 * until ready.
	 */
	private MediaPlayer createMediaPlayer(File mediaFile) throws IOException {
		MediaPlayer player = new MediaPlayer();
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(getClass().getName(), "Error in MediaPlayer: (" + what
						+ ") with extra (" + extra + ")");
				return false;
			}
		});

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if(progressListener != null){
					progressListener.onPlayFinish();
				}
			}
		});

		FileInputStream fis = new FileInputStream(mediaFile);
		player.setDataSource(fis.getFD());
		player.prepare();
		return player;
	}

	/**
	 * Copies rather than moves: the source is kept and the target overwritten. Nothing happens
	 * when the source is missing.
	 */
	private void moveFile(File old_location, File new_location)
			throws IOException {

		if (old_location.exists()) {
			BufferedInputStream reader = new BufferedInputStream(
					new FileInputStream(old_location));
			BufferedOutputStream writer = new BufferedOutputStream(
					new FileOutputStream(new_location, false));

			try {
				byte[] buff = new byte[8192];
				int numChars;
				while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
					writer.write(buff, 0, numChars);
				}
			} catch (Exception ex) {
				throw new IOException("IOException when move "
						+ old_location.getPath() + " to "
						+ new_location.getPath());
			} finally {
				if (reader != null) {
					writer.close();
					reader.close();
				}
			}
		}
	}

	private void fileDataFullyLoaded() {
		Runnable updater = new Runnable() {
			public void run() {
				transferBufferToMediaPlayer();
			}
		};
		mHandler.post(updater);
	}

	// Copies the downloaded data into a fresh buffer file and swaps in a new player at the same position.
	private void transferBufferToMediaPlayer() {
		try {

			// The position is captured before pausing so the new player can seek to it; e.g. at
			// 12,300 ms in buffer 2, buffer 3 is prepared and sought to 12,300 ms.
			boolean wasPlaying = mPlayer.isPlaying();
			int curPosition = mPlayer.getCurrentPosition();

			File oldBufferedFile = new File(this.current_path + counter
					+ ".dat");
			File bufferedFile = new File(this.current_path + (++counter)
					+ ".dat");
			bufferedFile.deleteOnExit();
			File tmp_file = new File(this.current_path + ".tmp");
			// Once the download finishes, the .tmp file has been renamed, so the complete file is
			// copied instead.
			if (!tmp_file.exists()) {
				tmp_file = new File(this.current_path);
			}
			mPlayer.pause();
			moveFile(tmp_file, bufferedFile);
			MediaPlayer oldPlayer = mPlayer;
			mPlayer = createMediaPlayer(bufferedFile);
			oldPlayer.release();
			mPlayer.seekTo(curPosition);
			boolean atEndOfFile = mPlayer.getDuration()
					- mPlayer.getCurrentPosition() <= 1000;
			// Restarts if the old player was playing, or if the new buffer is also within one
			// second of its end; either way only while play_on is set.
			if (wasPlaying || atEndOfFile) {
				if (play_on) {
					mPlayer.start();
				}
			}
			// The superseded buffer file is removed only after the new player has been prepared
			// from the next one.
			oldBufferedFile.delete();
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"Error updating to newly loaded content.", e);
		}
	}

	public void setMode(Activity context, boolean isInCall) {
		{
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			if (isInCall) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			} else {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		}
	}

	public String getPathByUrl(String url) {
		if (url == null) {
			return null;
		}
		int position = url.lastIndexOf("/");
		return Utils.getVoiceMailPath() + File.separator
				+ url.substring(position + 1);
	}

	/**
	 * Download job run on its own thread; stop() only clears isRun, which the read loop checks
	 * between reads.
	 */
	private class StreamDownloadTask implements Runnable {
		private boolean isRun;
		private String mPath;
		private String mAudioUrl;
		private int total_read;

		public StreamDownloadTask(String url) {
			isRun = true;
			this.mPath = getPathByUrl(url);
			this.mAudioUrl = url;
		}

		public void stop() {
			this.isRun = false;
		}

		public void run() {
			URL url = null;
			InputStream is = null;
			HttpURLConnection conn = null;
			try {
				url = new URL(mAudioUrl);
			} catch (Exception e) {
				e.printStackTrace();
				task_list.remove(this);
				return;
			}
			try {
				conn = (HttpURLConnection) url.openConnection();
				// Gives up after 40 s of connecting or 30 s without data, ending in the
				// IOException handler.
				conn.setConnectTimeout(40000);
				conn.setReadTimeout(30000);
				conn.setDoInput(true);
				conn.connect();

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

					is = conn.getInputStream();
					String tmp = mPath + ".tmp";
					File tmpf = new File(tmp);
					if (tmpf.exists()) {
						tmpf.delete();
					}
					FileOutputStream fos = new FileOutputStream(tmpf);
					// An unknown length (-1) never exceeds the threshold, so such downloads are
					// not played while loading.
					int total_size = conn.getContentLength();
					int length = 0;
					byte[] buf = new byte[1024 * 5];
					boolean need_buffer;
					if (total_size > AVAIALBE_BUFFER_SIZE) {
						need_buffer = true;
					} else {
						need_buffer = false;
					}
					while (length != -1 && isRun) {
						length = is.read(buf);
						if (length > 0) {
							fos.write(buf, 0, length);
							total_read += length;
						}
						if (need_buffer && total_read > AVAIALBE_BUFFER_SIZE
								) {
							testMediaBuffer();
						}
						// Reaching the advertised length renames .tmp to the plain path, which
						// makes startStream treat the file as cached.
						if (total_read == total_size) {
							Log.i("myring", "download finished");
							tmpf.renameTo(new File(mPath));
							break;
						}
					}
					fos.close();
					is.close();
					// Posts a final swap so playback continues into the complete file.
					if (need_buffer) {
					    fileDataFullyLoaded();
				    }
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("myring", "network error");
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
					// The task removes itself on every exit from the connection attempt, so
					// stopPreTask no longer signals a finished task.
					task_list.remove(this);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * This class calls only onPlayFinish, from its completion listeners; the STREAM_STATE
	 * constants are not referenced here.
	 */
	public static interface StreamProgressListener{
		final static int STREAM_STATE_START = 1;
		final static int STREAM_STATE_FINISH = 2;
		final static int STREAM_STATE_ERROR = 3;
		public void onPlayProgress(int totol,int current);
		public void onDownloadProgress(int totol,int current);
		public void onPlayFinish();
	}

}

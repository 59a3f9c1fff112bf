/*
 * Lists the user's custom ringtone recordings and lets them record a new one, import a .wav file,
 * play, rename or delete one, or use it as a scene ring. Recording runs on a worker thread that
 * reads 8 kHz mono 16-bit microphone audio, halves its volume, encodes it with G711.linear2alaw
 * into a raw file and then wraps that in a 44-byte WAV header. The UI thread starts and stops that
 * thread through the shared ulawRunning flag and a 30-second CountDownTimer. Server work goes
 * through RecordService inside AsyncTask subclasses, and each successful save, edit or delete, and
 * each fetch, ends in initData, which reloads the list from the local database into the adapter.
 */
package cn.dorterix.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.RecordListAdapter;
import cn.dorterix.filechoser.FileChooserActivity;
import cn.dorterix.filechoser.FileUtils;
import cn.dorterix.media.G711;
import cn.dorterix.service.ProductService;
import cn.dorterix.service.RecordService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.RecordData;
import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class RecordListActivity extends BaseActivity implements View.OnClickListener {
	public static SceneData sceneData;

	private AudioRecord mRecorder;
	private Button btnBack;
	private ListView recordList;
	private Button btnRecord;
	private TextView tvRecordShow;

	private TextView tvRecLabel;
	private LinearLayout llRecLabel;
	private RecordData recordData;
	private List<RecordData> recordListData = new ArrayList<RecordData>();
	private boolean isRecording = false;

	private MediaPlayer mMediaPlayer;
	/**
	 * Recording limit in milliseconds; the countdown label uses a hard-coded 30 seconds, so both
	 * must change together.
	 */
	private int mDuration = 30 * 1000;
	private int recordCout = 0;
	/**
	 * Written by the UI thread and read by the recording thread, whose read loop runs only while
	 * it is true; clearing it in stopRecord or onDestroy lets that thread close its file and build
	 * the WAV.
	 */
	private boolean ulawRunning = false;
	private String path;
	/**
	 * Whole seconds elapsed in the current recording, counted by timer ticks and saved as
	 * soundLength when the recording is stored.
	 */
	private int voiceLen = 0;
	private RecordListAdapter proAd;
	private boolean isVip;

	/**
	 * Counts how often initData found the list empty, so the sim1 server fetch starts only on the
	 * first empty load.
	 */
	private int loadCount = 0;
	
	/** 选择文件按钮 */
	private Button btnFileChooser;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		G711.init();
		setContentView(R.layout.activity_record_list);

		// The VIP flag from the caller is passed on to the adapter and to the scene data built in
		// setRecordRing.
		isVip = getIntent().getBooleanExtra("isVip", false);
		registerView();
		proAd = new RecordListAdapter(this, null);
		recordList.setAdapter(proAd);
		proAd.onSetClickListener = onSetClickListener;
		proAd.onTryClickListener = onTryClickListener;
		proAd.onDelClickListener = onDelClickListener;
		proAd.isVip = isVip;
		initListener();
		/** 统计 */
		onMyEvent(RecordListActivity.this, "340", "进入录音界面");
	}

	/**
	 * Reloads recordListData from the database. If it is empty, a sim1 fetch starts only when
	 * loadCount reaches 1; that task calls initData again, and loadCount is then 2, so an empty
	 * server reply ends there instead of looping. With two registered numbers, sim2 is fetched
	 * until AppSetting marks it initialised, and that mark is set before the task's own initData
	 * call, so it runs once.
	 */
	public void initData() {
		recordListData.clear();
		recordListData = RecordService.getInstance(this).getRecordsFromDb();
		if (isHaveRegisterTwoNumber()) {

			if (recordListData == null || recordListData.size() == 0) {
				loadCount++;
				if (loadCount == 1) {
					new GetRecordListAsyncTask(getNumber(), getToken(), "sim1")
							.execute("");
				}
			}

			// 如果没有初始化过sim2数据，则去调用接口获取
			if (!AppSetting.getInstance(this).isInitSim2Record()) {
				new GetRecordListAsyncTask(getNumber2(), getToken2(), "sim2")
						.execute("");
			}
		} else {
			if (recordListData == null || recordListData.size() == 0) {
				loadCount++;
				if (loadCount == 1) {
					new GetRecordListAsyncTask(getNumber(), getToken(), "sim1")
							.execute("");
				}
			}
		}
		// The adapter gets the database rows at once; rows from a started fetch appear only when
		// that task calls initData again.
		proAd.setItems(recordListData);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRecord:
			startRecord();
			break;

        // Only a specific .wav format is accepted, so the dialog offers the conversion guide
        // (positive button) or the file chooser (negative button).
        case R.id.fileChoose:// 转换攻略
            createAlertDialog(
                    this,
                    "提示信息",
                    "该功能只支持特定的wav格式，转换方式请详见转换攻略。\n如已将文件转好的wav放到手机存储卡，请单击选择文件",
                    "转换攻略",
                    "选择文件",
                    straretyPos,
                    chooserFileNeg).show();
            break;

		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Running initData on every onStart refreshes the list when the user returns from other
		// screens.
		initData();
	}

	private void registerView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		recordList = (ListView) findViewById(R.id.lst4RecordList);
		btnRecord = (Button) findViewById(R.id.btnRecord);
		tvRecordShow = (TextView) findViewById(R.id.tvRecordShow);

		tvRecLabel = (TextView) findViewById(R.id.tvRecLabel);
		llRecLabel = (LinearLayout) findViewById(R.id.llRecLabel);
        btnFileChooser = (Button) findViewById(R.id.fileChoose);
	}

	private void initListener() {
		btnBack.setOnClickListener(this);
		recordList.setOnItemLongClickListener(oRecordListItemLongClickListener);
		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A cached local copy is played directly; otherwise DownloadRingAsyncTask fetches
				// it and plays it once it arrives.
				RecordData recordData = proAd.getItem(position);
				if (recordData == null) {
					return;
				}
				String url = recordData.getSoundURL();
				String filePath = Utils.getSysRingFilePathFromUrl(url);
				File dirFile = new File(filePath);
				if (dirFile.exists()) {
					playRing(RecordListActivity.this, filePath, "正在播放你的录音");
				} else {
					new DownloadRingAsyncTask(url, filePath).execute("");
				}
			}
		});
		btnRecord.setOnClickListener(this);
		recordList.setItemsCanFocus(false);
		
		      btnFileChooser.setOnClickListener(this);
	}

	@Override
	public void finish() {
		try {
			// Any exception from release is swallowed so that super.finish always runs.
			mMediaPlayer.release();
		} catch (Exception ex) {
		}
		super.finish();
	}

	/**
	 * Toggles recording: a press while recording stops and saves it; otherwise recording starts
	 * only if external storage is available, else a dialog is shown and the method returns before
	 * the button state changes.
	 */
	public void startRecord() {
		if (isRecording) {
			stopRecord();
			isRecording = false;
		} else {
			boolean isSDExist = Utils.isExternalStorageEnable();
			
			if (!isSDExist) {
				createAlertDialog(RecordListActivity.this, "提示信息",
						R.string.str_record_need_sd, "确定", null, negListener,
						null).show();
				return;
			} else {
				isRecording = true;
				recordAudio();
				isRecording = true;
			}
		}
		setRecStatus(isRecording);
	}

	/**
	 * true shows the stop hint and the record_on image; false restores the idle hint and
	 * record_off.
	 */
	private void setRecStatus(boolean isStartRecord) {
		if (isStartRecord) {
			tvRecordShow.setText(getResources().getString(
					R.string.str_rec_off));
			btnRecord
					.setBackgroundResource(R.drawable.record_on);
		} else {
			tvRecordShow
					.setText(getResources().getString(R.string.str_rec_show));
			btnRecord
					.setBackgroundResource(R.drawable.record_off);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                // If the file selection was successful
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Get the URI of the selected file
                        final Uri uri = data.getData();
                        try {
                            // Create a file instance from the URI
                            final File file = FileUtils.getFile(uri);
                            if (file != null && file.exists()) {
                                // The extension is taken from the last dot and compared
                                // case-sensitively, so "a.WAV" is rejected; a path without a dot
                                // makes substring(-1) throw, and the catch below logs it.
                                String perfix = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."));

                                if (!".wav".equals(perfix)) {
                                    showCusToast("自定义录音的文件只能是.wav格式");
                                    return;
                                }
                                RecordData recordData = new RecordData();
                                // Here soundLength holds the file size in bytes, whereas
                                // recordings store seconds; a size beyond int range makes parseInt
                                // throw into the catch below.
                                recordData.soundLength = Integer.parseInt(file.length() + "");
                                recordData.setSoundPath(file.getAbsolutePath());
                                // The title is the file name after the last '/', e.g.
                                // "/sdcard/a/ring.wav" gives "ring.wav".
                                recordData.setTitle(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1));

                                if (!Utils.checkNetWork(RecordListActivity.this)) {
                                    showCusToast("网络连接异常，请检查网络");
                                    return;
                                }
                                new UploadCustomLocalWavTast(recordData).execute("");
                            } else {
                                showCusToast("选择的文件为空");
                            }

                        } catch (Exception e) {
                            Log.e("FileSelectorTestActivity", "File select error", e);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Fills the shared SceneAddActivity.sceneData with this recording's title, ring id and VIP
     * flag, clears ShopDetailActivity.sceneData, then opens SceneAddActivity with isNew false so
     * it edits that scene data.
     */
    private void setRecordRing(RecordData recordData) {
		if (SceneAddActivity.sceneData == null) {
			SceneAddActivity.sceneData = new SceneData();
		}
		SceneAddActivity.sceneData.title = recordData.getTitle();
		SceneAddActivity.sceneData.isVip = isVip;
		SceneAddActivity.sceneData.ringId = recordData.getRingId();
		ShopDetailActivity.sceneData = null;

		Intent intent = new Intent(RecordListActivity.this,
				SceneAddActivity.class);
		intent.putExtra("isNew", false);
		startActivity(intent);
	}

	AdapterView.OnItemLongClickListener oRecordListItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			// The row is taken from recordListData by position, which matches the adapter only
			// while setItems was given this same list.
			final RecordData recordData = recordListData.get(position);
			String[] SELECTITEMS = new String[] { "修改名称", "删除", "取消" };

			new AlertDialog.Builder(RecordListActivity.this)
					.setTitle("自定义铃音修改")
					.setItems(SELECTITEMS,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Item 0 renames and item 1 deletes; item 2 (cancel) matches
									// neither branch and just closes the dialog.
									if (which == 0) {
										final EditText input = new EditText(
												RecordListActivity.this);
										new AlertDialog.Builder(
												RecordListActivity.this)
												.setTitle("请输入自定义铃音名称")
												.setView(input)
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																String value = input
																		.getText()
																		.toString();
																// Only an empty name is rejected; a name of spaces
																// is sent as typed.
																if ("".equals(value)) {
																	showCusToast("请输入名称");
																} else {
																	new EditRecordAsyncTask(
																			recordData,
																			value)
																			.execute("");
																}
															}
														})
												.setNegativeButton(
														"取消",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
															}
														}).create().show();
									} else if (which == 1) {
										new DelRecordAsyncTask(recordData)
												.execute("");
									}
								}
							}).create().show();
			return true;
		}
	};

	RecordListAdapter.OnTryClickListener onTryClickListener = new RecordListAdapter.OnTryClickListener() {

		@Override
		public void getRing(RecordData recordData) {
			// Plays the cached file if present; otherwise checks the network before downloading,
			// and the download task plays the file when done.
			String url = recordData.getSoundURL();
			String filePath = Utils.getSysRingFilePathFromUrl(url);
			File dirFile = new File(filePath);
			if (dirFile.exists()) {
				playRing(RecordListActivity.this, filePath, "正在播放你的录音");
			} else {
				if (!Utils.checkNetWork(RecordListActivity.this)) {
					showCusToast("网络连接异常，请检查你的网络");
					return;
				}
				new DownloadRingAsyncTask(url, filePath).execute("");
			}

		}
	};

	RecordListAdapter.OnDelClickListener onDelClickListener = new RecordListAdapter.OnDelClickListener() {
		@Override
		public void getRing(final RecordData recordData) {
			// Deletion runs only after the user confirms and only when the network is up, since
			// DelRecordAsyncTask deletes on the server first.
			DialogInterface.OnClickListener deleteRecordPosListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (!Utils.checkNetWork(RecordListActivity.this)) {
						showCusToast("网络连接异常，请检查你的网络");
						return;
					}
					new DelRecordAsyncTask(recordData).execute("");
				}
			};
			createAlertDialog(RecordListActivity.this, "提示信息",
					"确认删除此录音", "确定", "取消", deleteRecordPosListener, negListener)
					.show();
		}
	};

	RecordListAdapter.OnSetClickListener onSetClickListener = new RecordListAdapter.OnSetClickListener() {
		@Override
		public void getRing(RecordData recordData) {
			setRecordRing(recordData);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops and releases a playing player, swallowing errors such as a missing player,
		// then finishes and returns true so the default back handling does not run too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
				}
			} catch (Exception ex) {
			}
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Prepares a new RecordData with a fresh path, a numbered title and the current date, then
	 * starts the capture thread and the 30-second countdown. If capture is somehow still running,
	 * it only stops the recorder.
	 */
	private void recordAudio() {
		voiceLen = 0;
		recordData = new RecordData();
		recordData.setSoundPath(Utils.getRandomReocordPath()); // 存放路径
		String recordName = "自定义铃音";
		// The number is the current list size, e.g. three saved recordings give the suffix 3.
		if (recordListData == null) {
			recordName += "" + 0;
		} else {
			recordName += "" + recordListData.size();
		}
		recordData.setTitle(recordName);
		recordData.setDate(new Date());

		if (ulawRunning) {
			mRecorder.stop();
		} else {
			this.ulawRunning = true;
			initializeAudio();
			try {
				ulaw_recored();
				llRecLabel.setVisibility(View.VISIBLE);
				// Ticks about every second: the first tick shows 30'' and increments voiceLen to
				// 1, the next shows 29'', and so on.
				mCountDownTimer = new CountDownTimer(mDuration, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						tvRecLabel.setText((30 - voiceLen) + "''");
						int progress = (int) (mDuration - millisUntilFinished)
								* 100 / mDuration;
						recordCout++;
						voiceLen++;
					}

					@Override
					public void onFinish() {
						// At the 30-second limit the label is forced to 0'' and the recording is
						// stopped and saved as if the user had pressed stop.
						voiceLen = 30;
						tvRecLabel.setText((30 - voiceLen) + "''");
						stopRecord();
						isRecording = false;
						setRecStatus(false);

					}
				};
				mCountDownTimer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private CountDownTimer mCountDownTimer;

	private void stopRecord() {
		// The ulawRunning check makes a second call a no-op, e.g. when the timer finishes just
		// after the user pressed stop.
		if (this.ulawRunning) {
			// The flag is cleared before the recorder stops so the thread's read loop exits
			// instead of reading again.
			this.ulawRunning = false;
			mRecorder.stop();
			mRecorder.release();
			mCountDownTimer.cancel();
			llRecLabel.setVisibility(View.INVISIBLE);
			// Saving waits for the recording thread to finish writing the WAV file.
			try {
				ulawThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Without a network the WAV stays on disk but no save is started.
			if (!Utils.checkNetWork(RecordListActivity.this)) {
				showCusToast("网络连接异常，请检查网络");
				return;
			}
			// The length saved is the number of timer ticks in seconds, e.g. stopping after 12
			// ticks stores 12.
			recordData.soundLength = voiceLen;
			new SaveRecordAsyncTask().execute("");
		}
	}

	private void initializeAudio() {
		// Deletes a leftover file at the sound path, or creates an empty one when none exists;
		// copyWaveFile later writes the finished WAV there.
		recordCout = 0;
		String audioPath = recordData.getSoundPath();
		File file = new File(audioPath);
		if (file.exists()) {
			file.delete();
		} else {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends the capture loop, so the thread releases the microphone even when
		// the activity closes mid-recording.
		this.ulawRunning = false;
	}

	private Thread ulawThread;

	private void ulaw_recored() {
		// The thread is kept in a field so stopRecord can join it before saving.
		ulawThread = new Thread(ulaw_encode);
		ulawThread.start();
	}

	Runnable ulaw_encode = new Runnable() {
		FileOutputStream fos = null;

		@Override
		public void run() {
			// Audio priority lowers the risk of the thread missing microphone reads while the UI
			// is busy.
			Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
			AudioRecord audioRecord = getAudioRecord();

			// 160 samples at 8000 Hz is 20 ms of audio; A-law encoding yields one byte per sample,
			// so encodeData is also 160 bytes.
			int frame_size = 160;
			short[] audioData = new short[frame_size];
			byte[] encodeData = new byte[frame_size];
			byte[] g729OutBufTmp = new byte[frame_size];
			short[] shortArray = new short[frame_size];

			try {
				// The raw A-law file uses the sound path minus its last four characters, e.g.
				// "x/rec.wav" gives "x/rec".
				String pcmFilePath = recordData.getSoundPath().substring(0,
						recordData.getSoundPath().length() - 4);
				File file = new File(pcmFilePath);
				if (file.exists()) {
					file.delete();
				}
				fos = new FileOutputStream(file);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				while (ulawRunning) {
					int num = audioRecord.read(audioData, 0, frame_size);
					if (num > 0) {
						// Volume is halved before encoding, in place on the same buffer that is
						// passed to linear2alaw.
						calc2(audioData, 0, num);
						G711.linear2alaw(audioData, 0, encodeData, num);
						try {
							fos.write(encodeData);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				// The recorder is released here on the worker thread once the loop ends; the
				// stream is closed even after a failed read.
				audioRecord.release();
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Only after the raw file is closed is it wrapped into the WAV at the sound path,
			// which stopRecord waits for through join.
			String rawPath = recordData.getSoundPath().substring(0,
					recordData.getSoundPath().length() - 4);
			copyWaveFile(rawPath, recordData.getSoundPath());
		}
	};

	/** 音量减半 */
	void calc2(short[] lin, int off, int len) {
		// An arithmetic shift right by one halves each sample, e.g. 1000 becomes 500 and -3
		// becomes -2, so the result always fits in a short.
		int i, j;
		for (i = 0; i < len; i++) {
			j = lin[i + off];
			lin[i + off] = (short) (j >> 1);
		}
	}

	/**
	 * Opens the microphone at 8000 Hz, mono, 16-bit with the minimum buffer size and starts
	 * capture; the recorder is kept in mRecorder so the UI thread can stop it.
	 */
	private AudioRecord getAudioRecord() {
		int samp_rate = 8000;
		int format = AudioFormat.ENCODING_PCM_16BIT;
		int channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int min_buf = AudioRecord.getMinBufferSize(samp_rate, channel, format);
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, samp_rate,
				channel, format, min_buf);
		mRecorder.startRecording();
		return mRecorder;
	}

	/**
	 * Writes a WAV header sized from the raw file, copies the raw A-law bytes after it in 160-byte
	 * chunks, then deletes the raw file. IO errors are printed, and the raw file is then kept.
	 */
	private void copyWaveFile(String inFilename, String outFilename) {
		FileInputStream in = null;
		FileOutputStream out = null;
		long totalAudioLen = 0;
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = 8000;
		int channels = 1;
		// With 8 bits per sample this gives 8000 bytes per second for mono 8 kHz audio.
		long byteRate = 8 * longSampleRate * channels / 8;

		byte[] data = new byte[160];

		try {
			in = new FileInputStream(inFilename);
			out = new FileOutputStream(outFilename);
			// The raw size is read before copying because the header, which comes first, must hold
			// the final lengths.
			totalAudioLen = in.getChannel().size();
			totalDataLen = totalAudioLen + 36;
			WriteWaveFileHeader(out, totalAudioLen, totalDataLen,
					longSampleRate, channels, byteRate);
			while (in.read(data) != -1) {
				out.write(data);
			}
			in.close();
			out.close();

			File fileName = new File(inFilename);
			fileName.delete();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the 44-byte header for 8-bit, format-6 WAV data, writing every multi-byte field
	 * little-endian.
	 */
	private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen,
			long totalDataLen, long longSampleRate, int channels, long byteRate)
			throws IOException {
		byte[] header = new byte[44];
		header[0] = 'R'; // RIFF
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		// The RIFF size is the audio size plus 36, the header length without its first 8 bytes;
		// e.g. 240000 bytes of audio (30 s) gives 240036.
		header[4] = (byte) (totalDataLen & 0xff);// 文件长度
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		header[8] = 'W';// WAVE
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		// 'fmt ' chunk
		header[12] = 'f'; // 'fmt'
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		header[16] = (byte) 0x10;// 16 bits for 'fmt '
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		header[20] = 0x06;// format = 6 for alaw,1 for pcm
		header[21] = 0;
		header[22] = (byte) channels;// channel count
		header[23] = 0;
		header[24] = (byte) (longSampleRate & 0xff);// sample rate
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		header[28] = (byte) (byteRate & 0xff);// bytes per second
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);
		// One byte per sample frame and 8 bits per sample match the one-byte A-law samples from
		// the capture thread.
		header[32] = (byte) 1; // block align 每个样本的字节数
		header[33] = 0;
		header[34] = 8; // 要保证位数是8的倍数
		header[35] = 0;
		// 'data' chunk
		header[36] = 'd';
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		// The data chunk size is the raw audio length; at 8000 bytes per second, 12 s of audio
		// gives 96000.
		header[40] = (byte) (totalAudioLen & 0xff); // 文件头之后的数据大小
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

		out.write(header, 0, 44);
	}

	private DialogInterface.OnClickListener straretyPos = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
            // The positive button opens the guide screen explaining how to convert audio into the
            // accepted .wav format.
            jumpByIntent(RecordListActivity.this, StrategyActivity.class);
		}
	};

    private DialogInterface.OnClickListener chooserFileNeg = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(RecordListActivity.this, FileChooserActivity.class);
            // REQUEST_CODE lets onActivityResult recognise the chosen file when the chooser
            // returns.
            startActivityForResult(intent, REQUEST_CODE);
        }
    };

    /** 选择文件的请求码 */
    private static final int REQUEST_CODE = 6384;

	/**
	 * Downloads a recording to the given path with a loading dialog and plays it only if the
	 * service returned a path.
	 */
	class DownloadRingAsyncTask extends AsyncTask<String, Void, String> {
		String fileUrl;
		String filePath;

		DownloadRingAsyncTask(String fileUrl, String filePath) {
			this.fileUrl = fileUrl;
			this.filePath = filePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String path = ProductService.getInstance(RecordListActivity.this)
					.downloadRing(fileUrl, filePath);
			return path;
		}

		@Override
		protected void onPostExecute(final String path) {
			dismissNetLoadingDialog();
			if (path != null) {
				playRing(RecordListActivity.this, path, "正在播放你的录音");
			}
		}
	}

	/**
	 * Deletes a recording on the server under a non-cancelable dialog, and removes its cached
	 * download only when that succeeds.
	 */
	class DelRecordAsyncTask extends AsyncTask<String, Void, Boolean> {
		RecordData mRing;
		ProgressDialog progressDialog;

		DelRecordAsyncTask(RecordData ring) {
			mRing = ring;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(RecordListActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在删除...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuc = RecordService.getInstance(RecordListActivity.this)
					.delRecordData2(mRing);
			if (isSuc) {
				String url = mRing.getSoundURL();
				String filePath = Utils.getSysRingFilePathFromUrl(url);
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			}

			return isSuc;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			try {
				// Exceptions from dismiss are swallowed so the result toast and list refresh still
				// run.
				progressDialog.dismiss();
			} catch (Exception ex) {
			}
			if (result) {
				initData();
				showCusToast("删除成功");
			} else {
				showCusToast("删除失败");
			}
		}
	}

	// 修改名称
	class EditRecordAsyncTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Sends a new name for one recording to RecordService under a non-cancelable dialog and
		 * reloads the list on success.
		 */
		private RecordData mRec;
		private String newName;
		ProgressDialog progressDialog;

		EditRecordAsyncTask(RecordData mRing, String newName) {
			this.mRec = mRing;
			this.newName = newName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(RecordListActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("设置中...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return RecordService.getInstance(RecordListActivity.this)
					.customRingEditName(mRec, newName);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			if (result) {
				showCusToast("修改成功!");
				initData();
			} else {
				showCusToast("修改失败!");
			}
		}
	}

	/**
	 * 保存录音
	 * 
	 */
	class SaveRecordAsyncTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Saves the activity's current recordData, the recording set up by recordAudio, and
		 * reloads the list on success.
		 */
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(RecordListActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("保存中...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = RecordService.getInstance(RecordListActivity.this)
					.saveReocord(recordData);
			return result;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
			}
			if (result) {
				showCusToast("保存成功!");
				initData();
			} else {
				showCusToast("保存失败");
			}
		}
	}

	/**
	 * 取设定录音数据
	 * 
	 */
	class GetRecordListAsyncTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Fetches the custom recordings for one number and token, and then reloads the list from
		 * the database.
		 */
		private String number;
		private String token;
		private String phoneType; // sim1 sim2

		public GetRecordListAsyncTask(String number, String token,
				String phoneType) {
			this.number = number;
			this.token = token;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuc = false;
			RecordService.getInstance(RecordListActivity.this)
					.getCustomRec2(number, token, phoneType);
			return isSuc;
		}

		@Override
		protected void onPostExecute(final Boolean isSuc) {
			dismissNetLoadingDialog();
			// The list is reloaded from the database whatever the fetch did, so stored records
			// show even if the request failed.
			recordListData = RecordService
					.getInstance(RecordListActivity.this).getRecordsFromDb();
			// Marking sim2 as initialised before initData stops initData from starting the sim2
			// fetch again.
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(RecordListActivity.this)
						.setInitSim2Record(true);
			}

			initData();
		}
	}

	/**
	 * 自定义本地铃音保存异步操作
	 * 
	 */
	class UploadCustomLocalWavTast extends AsyncTask<String, Void, Boolean> {

		/**
		 * Stores a chosen .wav file through RecordService behind an upload progress dialog and
		 * reloads the list on success.
		 */
		private RecordData recordData;

		public UploadCustomLocalWavTast(RecordData recordData) {
			this.recordData = recordData;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingProgressDialog("正在上传文件");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The chosen file is stored through the same saveReocord call as a recording.
			boolean result = RecordService.getInstance(RecordListActivity.this)
					.saveReocord(recordData);
			return result;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			hideNetLoadingProgressDialog();

			if (result) {
				initData();
				showCusToast("自定义录音成功");
			} else {
				showCusToast("自定义录音失败");
			}
		}
	}
}

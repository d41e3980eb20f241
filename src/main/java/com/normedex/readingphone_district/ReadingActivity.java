/*
 * Plays back and records a read-aloud of an article, uploads the take, and shows saved readings
 * with their rating, comment, praise and sharing. onCreate picks one of two modes. In the first,
 * the intent carries a Result and the screen opens on the saved reading. In the second, it carries
 * article, music, background and role, and the screen opens ready to record. The Status field, set
 * only through makeViewByStatus, decides which panels show and what the play button does.
 * LRequestTool answers arrive in onResponse, keyed by request code. A worker thread polls playback
 * position and posts it to a main-thread Handler that moves the seek bar.
 */
package com.normedex.readingphone_district;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.cocosw.bottomsheet.BottomSheet;
import com.normedex.quicksharesdk.ShareTool;
import com.normedex.quicksharesdk.entity.Shareable;
import com.normedex.readingphone_district.entity.Article;
import com.normedex.readingphone_district.entity.Music;
import com.normedex.readingphone_district.entity.Photo;
import com.normedex.readingphone_district.entity.Result;
import com.normedex.readingphone_district.entity.Role;
import com.normedex.readingphone_district.fragment.MyFragment;
import com.normedex.readingphone_district.fragment.PopularFragment;
import com.normedex.readingphone_district.fragment.RecommendFragment;
import com.normedex.readingphone_district.util.DefaultRequestHashMap;
import com.normedex.readingphone_district.util.MusicPlayer;
import com.normedex.readingphone_district.util.MyApplication;
import com.normedex.readingphone_district.util.RecorderFileTool;
import com.normedex.readingphone_district.view.CommentDialog;
import com.normedex.readingphone_district.view.RecorderRipple;
import com.zalvarel.lmp3recorder.LRecorder;
import com.zalvarel.lmp3recorder.listener.AmplitudeListener;
import com.zalvarel.lutil.entity.LResponse;
import com.zalvarel.lutil.util.LRequestTool;
import com.zalvarel.lutil.util.SuperTimer;
import com.zalvarel.lutil.util.TextUtil;
import com.zalvarel.lutil.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingActivity extends AppCompatActivity implements LRequestTool.OnResponseListener
		, LRequestTool.OnDownloadListener, View.OnClickListener, AmplitudeListener, Runnable, SeekBar.OnSeekBarChangeListener, Handler.Callback, CommentDialog.OnCommentListener {
	/**
	 * Request codes (DOWNLOAD_MUSIC, API_*) are sent with LRequestTool calls and come back as
	 * response.requestCode. MUSIC_PROGRESS_* are Handler message "what" values. They share numbers
	 * but live on separate channels, so they never collide.
	 */
	private final int DOWNLOAD_MUSIC = 1;
	private final int MUSIC_PROGRESS_CHANGE = 1;
	private final int MUSIC_PROGRESS_OVER = 2;
	private final int API_RESULT = 2;
	private final int API_ARTICLE_RATES = 3;
	private final int API_PRAISE = 4;
	private final int API_SEND_RATE = 5;
	ImageLoader imageLoader;
	LRequestTool lRequestTool;
	Article article;
	Music music;
	Photo photo;
	Role role;
	/**
	 * Id of the reading just uploaded, parsed from the API_RESULT reply. onCommentConfirm sends it
	 * so the comment is attached to that reading.
	 */
	int resultId;
	Result result;
	Status currentStatus;
	Handler handler;
	ProgressDialog progressDialog, uploadingDialog;
	LRecorder lRecorder;
	File recFile;
	int colorFab;
	/**
	 * Time of the last accepted tap on the record button, used to drop taps less than one second
	 * apart.
	 */
	long lastPressTime;
	AudioManager audioManager;
	MusicPlayer musicPlayer;
	CommentDialog commentDialog;
	ImageView activity_reading_imgBack, activity_reading_imgBg, activity_reading_imgMusic
			, activity_reading_imgPlay, activity_reading_imgRecord
			, activity_reading_imgShare, activity_reading_imgVolume;
	LinearLayout activity_reading_linearComment, activity_reading_linearNoRate, activity_reading_linearOptions, activity_reading_linearPrise
			, activity_reading_linearRate, activity_reading_linearRetry
			, activity_reading_linearSave, activity_reading_linearUpload
			, activity_reading_lnRecord, activity_reading_lnRecorded;
	RatingBar activity_reading_rb;
	RecorderRipple activity_reading_ripple;
	SeekBar activity_reading_sb, activity_reading_sbVolume;
	TextView activity_reading_tvAuthor, activity_reading_tvBookName, activity_reading_tvComment
			, activity_reading_tvCommentTime, activity_reading_tvContent, activity_reading_tvCount
			, activity_reading_tvNoRate, activity_reading_tvPraise, activity_reading_tvRater
			, activity_reading_tvReader, activity_reading_tvReadDateTime;
	private MaterialDialog ratingDialog;

	/**
	 * Ready means no take yet or recording in progress. Recorded means a local take is waiting for
	 * upload. Result means a saved reading from the server is shown.
	 */
	private enum Status {
		Ready, Recorded, Result
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reading);
		// A Result extra wins over the separate entity extras. In that mode music is never
		// assigned and stays null, which later code uses as the test for "saved reading".
		result = (Result) getIntent().getSerializableExtra("result");
		if (result == null) {
			article = (Article) getIntent().getSerializableExtra("article");
			music = (Music) getIntent().getSerializableExtra("music");
			photo = (Photo) getIntent().getSerializableExtra("background");
			role = (Role) getIntent().getSerializableExtra("role");
		} else {
			article = result.article;
			photo = result.photo;
			role = result.reading_role;
		}
		// Every later step reads article fields, so the screen closes at once when none was
		// supplied.
		if (article == null) {
			finish();
			return;
		}
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The order matters. initTools creates the loader, request tool and dialogs, and initView
		// binds the views and creates progressDialog. initData then uses both, and its download
		// callbacks show progressDialog.
		initTools();
		initView();
		initData();
		if (result == null) {
			makeViewByStatus(Status.Ready);
		} else
			makeViewByStatus(Status.Result);
	}

	private void initTools() {
		imageLoader = ImageLoader.getInstance();
		lRequestTool = new LRequestTool(this);
		lRequestTool.setOnDownloadListener(this);
		colorFab = getResources().getColor(R.color.fab0);
		musicPlayer = new MusicPlayer();
		handler = new Handler(this);
		commentDialog = new CommentDialog(this);
		commentDialog.setOnCommentListener(this);
		commentDialog.setCancelable(false);
		uploadingDialog = new ProgressDialog(this);
		uploadingDialog.setMessage(getString(R.string.dialog_uploading));
		uploadingDialog.setCancelable(false);
	}

	/**
	 * Makes a fresh output file and a new recorder on every recording start. If the file cannot be
	 * created, lRecorder is left null, and startRecording uses that as its signal to abort.
	 */
	private void setDefaultRecFile() {
		try {
			recFile = RecorderFileTool.getDefaultRecorderFile();
			lRecorder = new LRecorder();
			lRecorder.setAmplitudeListener(this);
		} catch (IOException e) {
			e.printStackTrace();
			lRecorder = null;
			ToastUtil.show(e.getMessage());
		}
	}

	private void initView() {
		activity_reading_imgBg = (ImageView) findViewById(R.id.activity_reading_imgBg);
		activity_reading_tvBookName = (TextView) findViewById(R.id.activity_reading_tvBookName);
		activity_reading_tvAuthor = (TextView) findViewById(R.id.activity_reading_tvAuthor);
		activity_reading_tvCount = (TextView) findViewById(R.id.activity_reading_tvCount);
		activity_reading_tvContent = (TextView) findViewById(R.id.activity_reading_tvContent);
		activity_reading_tvReader = (TextView) findViewById(R.id.activity_reading_tvReader);
		activity_reading_imgVolume = (ImageView) findViewById(R.id.activity_reading_imgVolume);
		activity_reading_imgRecord = (ImageView) findViewById(R.id.activity_reading_imgRecord);
		activity_reading_imgMusic = (ImageView) findViewById(R.id.activity_reading_imgMusic);
		activity_reading_lnRecord = (LinearLayout) findViewById(R.id.activity_reading_lnRecord);
		activity_reading_lnRecorded = (LinearLayout) findViewById(R.id.activity_reading_lnRecorded);
		activity_reading_linearRetry = (LinearLayout) findViewById(R.id.activity_reading_linearRetry);
		activity_reading_linearUpload = (LinearLayout) findViewById(R.id.activity_reading_linearUpload);
		activity_reading_linearSave = (LinearLayout) findViewById(R.id.activity_reading_linearSave);
		activity_reading_linearOptions = (LinearLayout) findViewById(R.id.activity_reading_linearOptions);
		activity_reading_tvComment = (TextView) findViewById(R.id.activity_reading_tvComment);
		activity_reading_tvReadDateTime = (TextView) findViewById(R.id.activity_reading_tvReadDateTime);
		activity_reading_tvRater = (TextView) findViewById(R.id.activity_reading_tvRater);
		activity_reading_tvPraise = (TextView) findViewById(R.id.activity_reading_tvPraise);
		activity_reading_rb = (RatingBar) findViewById(R.id.activity_reading_rb);
		activity_reading_tvCommentTime = (TextView) findViewById(R.id.activity_reading_tvCommentTime);
		activity_reading_tvNoRate = (TextView) findViewById(R.id.activity_reading_tvNoRate);
		activity_reading_linearPrise = (LinearLayout) findViewById(R.id.activity_reading_linearPrise);
		activity_reading_linearComment = (LinearLayout) findViewById(R.id.activity_reading_linearComment);
		activity_reading_linearNoRate = (LinearLayout) findViewById(R.id.activity_reading_linearNoRate);
		activity_reading_linearRate = (LinearLayout) findViewById(R.id.activity_reading_linearRate);
		activity_reading_imgPlay = (ImageView) findViewById(R.id.activity_reading_imgPlay);
		activity_reading_sb = (SeekBar) findViewById(R.id.activity_reading_sb);
		activity_reading_sbVolume = (SeekBar) findViewById(R.id.activity_reading_sbVolume);
		activity_reading_ripple = (RecorderRipple) findViewById(R.id.activity_reading_ripple);
		activity_reading_imgBack = (ImageView) findViewById(R.id.activity_reading_imgBack);
		activity_reading_imgShare = (ImageView) findViewById(R.id.activity_reading_imgShare);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		activity_reading_imgRecord.setOnClickListener(this);
		activity_reading_imgVolume.setOnClickListener(this);
		activity_reading_linearRetry.setOnClickListener(this);
		activity_reading_linearUpload.setOnClickListener(this);
		activity_reading_imgPlay.setOnClickListener(this);
		activity_reading_imgMusic.setOnClickListener(this);
		activity_reading_linearPrise.setOnClickListener(this);
		activity_reading_linearNoRate.setOnClickListener(this);
		activity_reading_imgBack.setOnClickListener(this);
		activity_reading_imgShare.setOnClickListener(this);
		activity_reading_sbVolume.setOnSeekBarChangeListener(this);
		activity_reading_sb.setOnSeekBarChangeListener(this);
	}

	private void initData() {
		// The stored image path is relative, so it is appended to the server base address.
		imageLoader.displayImage("http://reading.example" + photo.img_url, activity_reading_imgBg);
		activity_reading_tvBookName.setText(article.title);
		activity_reading_tvAuthor.setText(article.name);
		activity_reading_tvCount.setText(String.format("%d", article.count));
		activity_reading_tvContent.setText(TextUtil.format(article.content));
		// Short texts (under 200 characters) are centred horizontally; longer ones keep the
		// layout's default gravity.
		if (article.content.length() < 200)
			activity_reading_tvContent.setGravity(Gravity.CENTER_HORIZONTAL);
		// Play stays disabled until onDownloaded re-enables it. With no music entity, the saved
		// reading's own audio is fetched instead of a backing track.
		if (music == null) {
			activity_reading_imgPlay.setEnabled(false);
			lRequestTool.download("http://reading.example" + result.read_aloud_file, DOWNLOAD_MUSIC);
		} else {
			activity_reading_imgPlay.setEnabled(true);
			// With music id 0 nothing is downloaded. Play is enabled straight away because
			// onDownloaded will never run to enable it.
			if (music.id != 0) // id 0 means no background music
				lRequestTool.download("http://reading.example" + music.file_url, DOWNLOAD_MUSIC);
		}
		// The volume bar maps one to one onto the music stream's steps, e.g. a device with 15
		// steps at level 7 gives max 15 and progress 7.
		activity_reading_sbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		activity_reading_sbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		if (result != null) {
			activity_reading_imgShare.setVisibility(View.VISIBLE);
			activity_reading_tvComment.setText(result.comment == null ? "" : result.comment.comment);
			activity_reading_tvReadDateTime.setText(result.created_at);
			// A reading belongs to either a student or a teacher; a null student means the
			// teacher's name is shown.
			activity_reading_tvReader.setText(result.student == null ? result.teacher.name : result.student.name);
			// A rate of 0 is treated as "not rated yet". The rating block and praise button then
			// stay hidden, and the "no rate" block shows instead.
			if (result.rate != 0) {
				activity_reading_rb.setRating(result.rate);
				activity_reading_tvRater.setText(result.checker.teacher_name);
				activity_reading_tvCommentTime.setText(result.rate_time);
				activity_reading_linearRate.setVisibility(View.VISIBLE);
				activity_reading_linearNoRate.setVisibility(View.GONE);
				activity_reading_linearPrise.setVisibility(View.VISIBLE);
			} else {
				activity_reading_linearNoRate.setVisibility(View.VISIBLE);
				activity_reading_linearRate.setVisibility(View.GONE);
				activity_reading_linearPrise.setVisibility(View.GONE);
			}
			// The same "no rate" block reads as a call to rate for teachers and as an "unchecked"
			// notice for others. Its click handler also opens the rating dialog only for teachers.
			if (MyApplication.currentUser.is_teacher)
				activity_reading_tvNoRate.setText(R.string.check);
			else
				activity_reading_tvNoRate.setText(R.string.unchecked);
			if (result.is_praised)
				activity_reading_tvPraise.setText(R.string.praised);
		}
	}

	/**
	 * Handles every reply from lRequestTool. Each branch dismisses whatever dialog its request
	 * opened, so both the success and the error path must keep that dismiss.
	 */
	@Override public void onResponse(LResponse response) {
		switch (response.requestCode) {
			case DOWNLOAD_MUSIC:
				break;
			case API_ARTICLE_RATES: // 评论文章
				// The comment post is the last step after an upload, so success closes the whole
				// screen.
				if (response.responseCode == 200) {
					progressDialog.dismiss();
					finish();
					ToastUtil.show(R.string.toast_upload_ok_long);
				} else {
					ToastUtil.serverErr(response);
					progressDialog.dismiss();
				}
				break;
			case API_RESULT: // 提交朗读
				uploadingDialog.dismiss();
				activity_reading_linearUpload.setEnabled(true);
				// Upload succeeded. The new reading's id is read from "read_aloud_id" and the
				// comment dialog is opened; its confirm callback sends the comment. If parsing
				// fails, resultId keeps its old value and no dialog appears.
				if (response.responseCode == 200) {
					ToastUtil.show(R.string.toast_upload_ok);
					try {
						JSONObject jsonObject = new JSONObject(response.body);
						resultId = jsonObject.getInt("read_aloud_id");
						commentDialog.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					progressDialog.dismiss();
				} else {
					ToastUtil.serverErr(response);
					progressDialog.dismiss();
				}
				break;
			case API_PRAISE:
				// The button was already disabled and relabelled in onClick before the request.
				// Success keeps that state and shows the server's "text" message. Failure restores
				// the button and the "praise" label.
				if (response.responseCode == 200) {
					try {
						JSONObject jsonObject = new JSONObject(response.body);
						ToastUtil.show(jsonObject.getString("text"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Raises the static RESULT_CHANGED flags on the two list fragments.
					RecommendFragment.RESULT_CHANGED = true;
					PopularFragment.RESULT_CHANGED = true;
				} else {
					ToastUtil.serverErr(response);
					activity_reading_linearPrise.setEnabled(true);
					activity_reading_tvPraise.setText(R.string.praise);
				}
				break;
			case API_SEND_RATE:
				// The star value was already set locally when the dialog was confirmed. Success
				// only reveals the rating block, naming the current user as rater with today's
				// date, e.g. "2024-03-05" in yyyy-MM-dd form.
				if (response.responseCode == 200) {
					ToastUtil.show(R.string.toast_committed);
					activity_reading_linearRate.setVisibility(View.VISIBLE);
					activity_reading_linearNoRate.setVisibility(View.GONE);
					activity_reading_linearPrise.setVisibility(View.VISIBLE);
					activity_reading_tvRater.setText(MyApplication.currentUser.name);
					activity_reading_tvCommentTime.setText(DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()));
					MyFragment.RESULT_CHANGED = true;
					// Guarded because the dialog may already be closed when the reply arrives.
					if (ratingDialog.isShowing())
						ratingDialog.dismiss();
				} else
					ToastUtil.serverErr(response);
				break;
		}
	}

	@Override public void onStartDownload(LResponse response) {
		if (response.requestCode == DOWNLOAD_MUSIC) {
			// Only the music download drives the dialog; it starts at "0%" and onDownloading
			// updates the text.
			progressDialog.setMessage(getString(R.string.dialog_downloading) + "0%");
			progressDialog.show();
		}
	}

	@Override public void onDownloading(float progress) {
		// Negative progress is shown as a size: it is multiplied by -0.01 and given a "KB" suffix,
		// e.g. -2048 is shown as "20.48KB".
		if (progress < 0)
			progressDialog.setMessage(getString(R.string.dialog_downloading) + " " + progress * (-0.01f) + "KB");
		else {
			// Positive progress is a fraction turned into a percentage with at most two decimals,
			// e.g. 0.4567 gives "45.67%" and 0.5 gives "50%".
			DecimalFormat df = new DecimalFormat("###.##");
			progressDialog.setMessage(getString(R.string.dialog_downloading) + " " + df.format(progress * 100) + "%");
		}
	}

	@Override public void onDownloaded(LResponse response) {
		progressDialog.dismiss();
		// Play is re-enabled 400 ms later through the button's message queue rather than at once.
		activity_reading_imgPlay.postDelayed(new Runnable() {
			@Override public void run() {
				activity_reading_imgPlay.setEnabled(true);
			}
		}, 400L);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_reading_imgRecord:
				// Debounce: a tap within 1000 ms of the last accepted one is ignored, e.g. taps at
				// 0 ms and 600 ms start and then do nothing. The same button toggles between
				// starting and stopping.
				if (System.currentTimeMillis() - lastPressTime >= 1000L) {
					lastPressTime = System.currentTimeMillis();
					if (lRecorder == null || !lRecorder.isRecording())
						startRecording();
					else
						stopRecording();
				}
				break;
			case R.id.activity_reading_imgBack:
				onBackPressed();
				break;
			case R.id.activity_reading_imgShare:
				if (result != null) {
					new BottomSheet.Builder(this).title(R.string.menu_share_to_)
							.sheet(R.menu.menu_share).listener(new MenuItem.OnMenuItemClickListener() {
						@Override public boolean onMenuItemClick(MenuItem item) {
							Shareable shareable = new Shareable();
							ShareTool shareTool;
							shareable.title = article.title;
							// Share text is the teacher's name when there is no student; otherwise
							// it is built from the student fields.
							shareable.content = result.student == null ? result.teacher.name : result.student.district
									+ result.student.school + result.student.team_class + result.student.name;
							shareable.imgFullUrl = "http://reading.example" + article.img_url;
							shareable.url = shareable.url + result.id;
							switch (item.getItemId()) {
								case R.id.action_share_wechat:
									shareTool = new ShareTool(new Wechat(ReadingActivity.this), shareable);
									shareTool.share();
									break;
								case R.id.action_share_wechat_moment:
									shareTool = new ShareTool(new WechatMoments(ReadingActivity.this), shareable);
									shareTool.share();
									break;
								case R.id.action_share_qq:
									shareTool = new ShareTool(new QQ(ReadingActivity.this), shareable);
									shareTool.share();
									break;
								case R.id.action_share_qzone:
									shareTool = new ShareTool(new QZone(ReadingActivity.this), shareable);
									shareTool.share();
									break;
								case R.id.action_share_weibo:
									shareTool = new ShareTool(new SinaWeibo(ReadingActivity.this), shareable);
									shareTool.share();
									break;
							}
							return false;
						}
					}).show();
				}
				break;
			case R.id.activity_reading_imgVolume:
				// ADJUST_SAME with FLAG_SHOW_UI leaves the level unchanged and only brings up the
				// system volume panel.
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				break;
			case R.id.activity_reading_imgMusic:
				// Only the recording mode has a music entity, so the button is silent when viewing
				// a saved reading.
				if (music != null) // 已保存的朗读没有单独的背景音乐
					ToastUtil.show(getString(R.string.toast_bgMusic_) + music.name);
				break;
			case R.id.activity_reading_linearUpload:
				upload();
				break;
			case R.id.activity_reading_linearRetry:
				// Discards the current take: pauses playback, deletes the old file and reserves a
				// new one, then returns to Ready. A failed delete is only logged.
				musicPlayer.pause();
				try {
					if (recFile != null && !recFile.delete())
						System.err.print("old recFile cannot be deleted!!!" + recFile.getAbsolutePath());
					recFile = RecorderFileTool.getDefaultRecorderFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				makeViewByStatus(Status.Ready);
				break;
			case R.id.activity_reading_linearNoRate:
				// Only teachers get the rating dialog; for others the click does nothing.
				if (MyApplication.currentUser.is_teacher)
					ratingDialog = new MaterialDialog.Builder(this).theme(Theme.LIGHT)
							.customView(R.layout.view_rate, false).title(R.string.dialog_rate)
							.positiveText(android.R.string.ok)
							.negativeText(android.R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									if (dialog.getCustomView() != null) {
										RatingBar ratingBar = (RatingBar) dialog.getCustomView().findViewById(R.id.view_rate_rb);
										// Fractional stars are truncated, e.g. 3.5 is sent as 3.
										// The placeholder "id" in the path becomes the reading id,
										// e.g. 42 gives /api/results/42.json.
										int rate = (int) ratingBar.getRating();
										HashMap<String, Object> params = DefaultRequestHashMap.getHashMap();
										params.put("rate", rate);
										lRequestTool.doPut("http://reading.example/api/results/id.json".replace("id", "" + result.id), params, API_SEND_RATE);
										ToastUtil.show(R.string.toast_committing);
										activity_reading_rb.setRating(rate);
									}
								}
							}).show();
				break;
			case R.id.activity_reading_linearPrise:
				if (result != null) {
					// Optimistic update: the button is disabled and shows "praised" before the
					// server answers. onResponse undoes this on failure.
					activity_reading_linearPrise.setEnabled(false);
					activity_reading_tvPraise.setText(R.string.praised);
					HashMap<String, Object> params = DefaultRequestHashMap.getHashMap();
					params.put("read_aloud_id", result.id);
					lRequestTool.doPost("http://reading.example/api/praise.json", params, API_PRAISE);
				}
				break;
			case R.id.activity_reading_imgPlay:
				// Play does nothing in Ready. In the other states it toggles pause and play, and
				// each start launches a new polling thread (run) that drives the seek bar.
				if (currentStatus != Status.Ready) {
					if (musicPlayer.isPlaying()) {
						musicPlayer.pause();
						activity_reading_imgPlay.setImageResource(R.mipmap.icon_start);
					} else {
						if (currentStatus == Status.Recorded) {
							// Playback resumes only when the player still holds this take and has
							// not reached its end. Otherwise the file restarts from the beginning.
							if (musicPlayer.getCurrentFile() == recFile
									&& musicPlayer.getCurrentPosition() != musicPlayer.getCurrentMusicLength())
								musicPlayer.resume();
							else
								musicPlayer.playFile(recFile);
						} else if (currentStatus == Status.Result) {
							// In Result mode playback resumes if some URL is loaded and not
							// finished. Otherwise the saved reading's audio is streamed from the
							// start.
							if (musicPlayer.getCurrentUrl() != null
									&& musicPlayer.getCurrentPosition() != musicPlayer.getCurrentMusicLength())
								musicPlayer.resume();
							else
								musicPlayer.playUrl(result.read_aloud_file);
						}
						// The seek bar's max is set to the track length, so the positions posted
						// by run map straight onto it.
						activity_reading_sb.setMax(musicPlayer.getCurrentMusicLength());
						activity_reading_imgPlay.setImageResource(R.mipmap.icon_stop);
						new Thread(this).start();
					}
				}
				break;
		}
	}

	/**
	 * 开始上传 LResponse在onResponse()中处理
	 */
	private void upload() {
		// Only a finished local take can be uploaded; in any other state the call does nothing.
		// The upload button stays disabled until the API_RESULT reply arrives.
		if (currentStatus == Status.Recorded) {
			activity_reading_linearUpload.setEnabled(false);
			uploadingDialog.show();
			progressDialog.setMessage(getString(R.string.dialog_uploading));
			HashMap<String, Object> params = DefaultRequestHashMap.getHashMap();
			params.put("article_id", article.id);
			params.put("activity_id", 0);
			// Reads music, photo and role, which are only set in recording mode. The recorded file
			// itself goes in under "file_url", and "reading_time" takes the value returned by
			// SuperTimer.stop().
			params.put("music_id", music.id);
			params.put("background_img_id", photo.id);
			params.put("file_url", recFile);
			params.put("reading_role_id", role.id);
			params.put("reading_time", SuperTimer.stop());
			lRequestTool.doPost("http://reading.example/api/results.json", params, API_RESULT);
		}
	}

	/**
	 * 开始录音
	 */
	private void startRecording() {
		// Each recording gets a new file and recorder, so an earlier take is replaced by the new
		// one rather than added to.
		setDefaultRecFile();
		if (lRecorder == null) // 录音文件无法创建
			return;
		// The backing track plays alongside the microphone. A saved reading's own audio is used
		// when there is no music entity, and nothing plays for music id 0.
		if (music == null) // 本地播放服务器音轨 for 用户自定义朗读记录的临时音轨
			musicPlayer.playUrl(result.read_aloud_file);
		else if (music.id != 0) // 播放本朗读活动预定义背景音乐
			musicPlayer.playUrl(music.file_url);
		lRecorder.start(recFile);
		activity_reading_imgRecord.setImageResource(R.mipmap.icon_microphone_2);
		activity_reading_ripple.setRunning(true);
	}

	/**
	 * 停止录音
	 */
	private void stopRecording() {
		// The backing track is paused before the recorder stops. The seek bar is reset and the
		// screen moves to Recorded, which enables upload and playback of the take.
		musicPlayer.pause();
		lRecorder.stop();
		activity_reading_imgRecord.setImageResource(R.mipmap.icon_microphone);
		activity_reading_imgRecord.clearColorFilter();
		activity_reading_sb.setProgress(0);
		activity_reading_ripple.setRunning(false);
		makeViewByStatus(Status.Recorded);
	}

	/**
	 * Feeds each amplitude reading from the recorder into the ripple animation.
	 */
	@Override public void onAmplitude(float amplitude) {
		activity_reading_ripple.setAmplitude(amplitude);
	}

	@Override public void onBackPressed() {
		// Leaving is blocked while recording so the take is not cut off; the user is asked to stop
		// first.
		if (lRecorder != null && lRecorder.isRecording())
			ToastUtil.show(R.string.pause_first);
		else {
			musicPlayer.pause();
			super.onBackPressed();
		}
	}

	@Override protected void onDestroy() {
		// Releases the recorder and player when the screen goes away, including when it closes
		// straight after a successful comment post.
		if (lRecorder != null && lRecorder.isRecording())
			lRecorder.stop();
		if (musicPlayer != null)
			musicPlayer.destroy();
		super.onDestroy();
	}

	@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
			case R.id.activity_reading_sb:
				// The fromUser check matters because handleMessage also sets this bar's progress
				// every 200 ms. Without it, each update would seek the player to where it already
				// is.
				if (fromUser)
					musicPlayer.seekTo(progress);
				break;
			case R.id.activity_reading_sbVolume:
				if (fromUser)
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				break;
		}
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * The only place currentStatus changes. Ready shows the record panel. Recorded and Result both
	 * show the playback panel, but Recorded adds retry, upload and save options while Result shows
	 * the comment.
	 */
	private void makeViewByStatus(Status status) {
		currentStatus = status;
		switch (status) {
			case Ready:
				activity_reading_lnRecord.setVisibility(View.VISIBLE);
				activity_reading_lnRecorded.setVisibility(View.GONE);
				break;
			case Recorded:
				activity_reading_lnRecord.setVisibility(View.GONE);
				activity_reading_lnRecorded.setVisibility(View.VISIBLE);
				activity_reading_linearOptions.setVisibility(View.VISIBLE);
				activity_reading_linearComment.setVisibility(View.GONE);
				break;
			case Result:
				activity_reading_lnRecord.setVisibility(View.GONE);
				activity_reading_lnRecorded.setVisibility(View.VISIBLE);
				activity_reading_linearOptions.setVisibility(View.GONE);
				activity_reading_linearComment.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Runs on a worker thread started by each play tap. It posts the player position about every
	 * 200 ms while audio plays, then posts one MUSIC_PROGRESS_OVER so the main thread resets the
	 * play icon.
	 */
	@Override public void run() {
		while (musicPlayer.isPlaying()) {
			Message msg = handler.obtainMessage(MUSIC_PROGRESS_CHANGE);
			msg.obj = musicPlayer.getCurrentPosition();
			handler.sendMessage(msg);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (musicPlayer != null) {
			Message msg = handler.obtainMessage(MUSIC_PROGRESS_OVER);
			msg.obj = musicPlayer.getCurrentPosition();
			handler.sendMessage(msg);
		}
	}

	@Override public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MUSIC_PROGRESS_CHANGE:
				// Runs on the main thread because the Handler was built there, so touching views
				// is allowed. The position posted by run is an Integer.
				activity_reading_sb.setProgress((Integer) msg.obj);
				break;
			case MUSIC_PROGRESS_OVER:
				activity_reading_imgPlay.setImageResource(R.mipmap.icon_start);
				break;
		}
		// Returning false lets the Handler fall through to its own handleMessage after this one.
		return false;
	}

	/**
	 * Sends the comment typed after a successful upload. It uses the resultId parsed from that
	 * reply, and the API_ARTICLE_RATES branch closes the screen once the server accepts it.
	 */
	@Override public void onCommentConfirm(String comment) {
		commentDialog.dismiss();
		HashMap<String, Object> params = DefaultRequestHashMap.getHashMap();
		params.put("article_id", article.id);
		params.put("comment", comment);
		params.put("read_aloud_id", resultId);
		lRequestTool.doPost("http://reading.example/api/article_rates.json", params, API_ARTICLE_RATES);
		progressDialog.show();
	}

}

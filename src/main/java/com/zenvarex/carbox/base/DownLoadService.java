/*
 * Starts background downloads of apps, app packages, car models, audio files and multi-part update
 * packages, each on its own thread through a FileDownloader. Progress goes both to the caller's
 * Handler and to status-bar notifications. Running loaders are kept in maps keyed by app or model
 * id, or in per-type lists for updates. The stop methods use them to halt threads, record a
 * stopped status through StroeProvider and cancel the matching notification. Progress from worker
 * threads reaches notifications only through mNotifyHandler, which updates only notifications
 * already created by initNotification or initFileNotification; needToPost throttles these messages
 * to one per whole-percent change.
 */
package com.zenvarex.carbox.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.FileUtil;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.StroeProvider;
import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carbox.vo.UpdateVO;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownLoadService {

	private static final String TAG = "DownLoadService";
	/**
	 * Single shared instance handed out by getDservice, created lazily on the first request.
	 */
	private static DownLoadService dservice = null;
	private Context mContext;
	private NotificationManager manager = null;
	/**
	 * App, model, audio and update notifications, keyed by the same id passed to
	 * NotificationManager so the stop methods can cancel and drop them together.
	 */
	private Map<Integer, Notification> notifications;
	/**
	 * Active app loaders keyed by app id; entries leave the map on stop or when the progress
	 * handler sees the full size reached.
	 */
	private Map<Integer, FileDownloader> fileDownloaders;
	/**
	 * Holds loaders for both model and audio downloads, keyed by carid; stopModelDownload and
	 * stopAudioDownload both look up this one map.
	 */
	private Map<Integer, FileDownloader> modelDownloaders;
	/**
	 * Update notifications keyed by version name rather than id; initFileNotification adds one per
	 * verName and the progress handler removes it at completion.
	 */
	private Map<String, Notification> fileNotifys;
	/**
	 * Loaders for every part of a system update, stopped and cleared together by
	 * stopFileDownload(UPDATE_TYPE_SYS).
	 */
	private List<FileDownloader> SysUpdateDownloaders;
	private List<FileDownloader> CarUpdateDownloaders;
	private SparseArray<FileDownloader> CarModelDownloaders;
	/**
	 * Last whole percentage accepted by needToPost; starting at -1 makes the first call post,
	 * since a non-negative size over a positive total never yields a negative percent.
	 */
	private int lastDownloadValue = -1;
	private MyDownloadManager mDownloadManager = null;
	private CarBoxApplication mApp = null;

	/**
	 * Takes the download manager from the application object, so the context's application context
	 * must be a CarBoxApplication or the cast throws.
	 */
	public DownLoadService(Context context) {
		mContext = context;
		manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = new ConcurrentHashMap<Integer, Notification>();
		fileDownloaders = new ConcurrentHashMap<Integer, FileDownloader>();
		modelDownloaders = new ConcurrentHashMap<Integer, FileDownloader>();
		fileNotifys = new HashMap<String, Notification>();
		SysUpdateDownloaders = new CopyOnWriteArrayList<FileDownloader>();
		CarUpdateDownloaders = new CopyOnWriteArrayList<FileDownloader>();
		CarModelDownloaders = new SparseArray<FileDownloader>();
		mApp = (CarBoxApplication) mContext.getApplicationContext();
		mDownloadManager = mApp.getDownloadManager();
	}

	/**
	 * The first context passed is the one kept; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static DownLoadService getDservice(Context context) {
		if (dservice == null) {
			dservice = new DownLoadService(context);
		}
		return dservice;
	}

	/**
	 * 停止所有下载
	 */
	public void stopAllDownload() {
		// For each tracked app download, stops its thread, marks it stopped in the store and
		// cancels its notification; an exception for one entry is swallowed so the loop goes on to
		// the rest.
		if (fileDownloaders != null) {
			for (Integer it : fileDownloaders.keySet()) {
				try {
					if (fileDownloaders.get(it) != null) {
						fileDownloaders.get(it).stopDownloadThread();
						StroeProvider.updateStatus(mContext, it, Constant.SOFT_STATUS_STOPDOWNLOADING);
					}
					manager.cancel(it);
				} catch (Exception e) {
				}
			}
			// The map is cleared only after the loop, then both update types are stopped, which
			// also cancels their notifications by type id.
			fileDownloaders.clear();
			stopFileDownload(Constant.UPDATE_TYPE_SYS);
			stopFileDownload(Constant.UPDATE_TYPE_CAR);
			notifications.clear();
			fileNotifys.clear();
		}
	}

	/**
	 * Map removal and notification cancel run even when no loader is registered, so an unknown id
	 * only clears notification state.
	 */
	public void stopDownload(int appId) {
		if (fileDownloaders.get(appId) != null) {
			fileDownloaders.get(appId).stopDownloadThread();
			StroeProvider.updateStatus(mContext, appId, Constant.SOFT_STATUS_STOPDOWNLOADING);
		}
		fileDownloaders.remove(appId);
		manager.cancel(appId);
		notifications.remove(appId);
	}

	/**
	 * The model id doubles as the notification id being cancelled.
	 */
	public void stopModelDownload(int modelId) {
		if (modelDownloaders.get(modelId) != null) {
			modelDownloaders.get(modelId).stopDownloadThread();
			StroeProvider.updateModelStatus(mContext, modelId, Constant.SOFT_STATUS_STOPDOWNLOADING);
		}
		modelDownloaders.remove(modelId);
		manager.cancel(modelId);
		notifications.remove(modelId);
	}

	/**
	 * Same steps as stopModelDownload but records the stopped status in the audio store.
	 */
	public void stopAudioDownload(int audioId) {
		if (modelDownloaders.get(audioId) != null) {
			modelDownloaders.get(audioId).stopDownloadThread();
			StroeProvider.updateAudioStatus(mContext, audioId, Constant.SOFT_STATUS_STOPDOWNLOADING);
		}
		modelDownloaders.remove(audioId);
		manager.cancel(audioId);
		notifications.remove(audioId);
	}
	
	/**
	 * Any type other than UPDATE_TYPE_SYS is treated as a car update; the notification id
	 * cancelled is the type value, matching the id initFileNotification posts under.
	 */
	public void stopFileDownload(short type) {
		if (type == Constant.UPDATE_TYPE_SYS) {
			for (FileDownloader loader : SysUpdateDownloaders) {
				loader.stopDownloadThread();
			}
			SysUpdateDownloaders.clear();
		} else {
			for (FileDownloader loader : CarUpdateDownloaders) {
				loader.stopDownloadThread();
			}
			CarUpdateDownloaders.clear();
		}
		manager.cancel(type);
		notifications.remove(type);
	}

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructed this service and turns worker progress messages into notification updates.
	 */
	private Handler mNotifyHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 is the app id and arg2 the bytes downloaded; the AppSoft is read back from the
			// bundle under the id string. Example: size "2000" and arg2 500 give result 0.25 and p
			// 25.
			case Constant.HANDLER_APP_PROGRESS:
				AppSoft appSoft = (AppSoft) msg.getData().getSerializable(msg.arg1 + "");
				float result = (float) msg.arg2 / (Integer.parseInt(appSoft.size));
				int p = (int) (result * 100);
				Notification noti = notifications.get(msg.arg1);
				if (noti != null) {
					try {

						noti.contentView.setProgressBar(R.id.pb, Integer.parseInt(appSoft.size), msg.arg2, false);
						noti.contentView.setTextViewText(R.id.tv, mContext.getString(R.string.notify_title) + p + "%"
								+ " " + appSoft.name);
						manager.notify(msg.arg1, notifications.get(msg.arg1));
						// Once downloaded bytes reach the app size the notification is cancelled
						// and the loader dropped from the map.
						if (Integer.parseInt(appSoft.size) <= msg.arg2) {
							manager.cancel(msg.arg1);
							fileDownloaders.remove(appSoft.id);
						}
					} catch (Exception e) {
					}
				}
				break;

			// Here arg1 carries the update type, and downloaded and total are sums across all
			// parts, so the bar shows combined progress.
			case Constant.HANDLER_SYSTEM_PROGRESS:
				UpdateVO vo = (UpdateVO) msg.getData().getSerializable(msg.arg1+"");
				long total = msg.getData().getLong("total");
				long downloaded = msg.getData().getLong("downloaded");
				double result1 = (double) downloaded / (total);
				int p1 = (int) (result1 * 100);
				int type = msg.arg1;

				// Looked up by version name, so progress shows only after initFileNotification
				// registered that name.
				Notification noti2 = fileNotifys.get(vo.verName);
				if (noti2 != null) {
					try {
						if (Constant.UPDATE_TYPE_SYS == type) {
							noti2.contentView.setTextViewText(R.id.tv, mContext.getString(R.string.notify_title)
									+ " " + mContext.getString(R.string.system_package) + " " + vo.verName + " " + " "
									+ " " + p1 + "%");
						} else if (Constant.UPDATE_TYPE_CAR == type) {
							noti2.contentView.setTextViewText(R.id.tv, mContext.getString(R.string.notify_title)
									+ " " + mContext.getString(R.string.car_package) + " " + vo.verName + " " + " "
									+ " " + p1 + "%");
						} else {
							noti2.contentView.setTextViewText(R.id.tv, mContext.getString(R.string.notify_title) + " "
									+ vo.verName + " " + " " + " " + p1 + "%");
						}
						// Both sizes are cast to int for the RemoteViews progress bar.
						noti2.contentView.setProgressBar(R.id.pb, (int) total, (int) downloaded, false);
						manager.notify(msg.arg1, noti2);
						if(total <= downloaded){
							manager.cancel(vo.type);
							fileNotifys.remove(vo.verName);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		};
	};

	/**
	 * Builds the per-app progress notification with a 0–100 bar; tapping it opens
	 * AppDetailActivity with the app id and name bundled under the extra key.
	 */
	private void initNotification(AppSoft appSoft) {
		@SuppressWarnings("deprecation")
		Notification notification = new Notification.Builder(mContext).build();
		notification.icon = R.drawable.app_downloading;
		notification.contentView = new RemoteViews(mContext.getApplicationContext().getPackageName(), R.layout.notify);
		notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
		notification.contentView.setTextViewText(R.id.tv, mContext.getString(R.string.notify_title) + "0 %" + " "
				+ appSoft.name);

		Bundle b = new Bundle();
		b.putInt("appId", appSoft.id);
		b.putString("name", appSoft.name);
		Intent itemintent = new Intent();
		itemintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		itemintent.setClass(mContext, AppDetailActivity.class);
		itemintent.putExtra("android.intent.extra.appId", b);
		// A unique data URI keeps each PendingIntent distinct, since intents that differ only in
		// extras match an existing PendingIntent and would reuse its older extras.
		itemintent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		notification.contentIntent = PendingIntent.getActivity(mContext, 0, itemintent, 0);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notifications.put(appSoft.id, notification);
		manager.notify(appSoft.id, notification);
	}

	/**
	 * Creates the update notification once per version name; repeated calls for a name already
	 * stored do nothing.
	 */
	private void initFileNotification(short type, String verName) {
		if (fileNotifys.get(verName) == null) {
			@SuppressWarnings("deprecation")
			Notification notification = new Notification.Builder(mContext).build();
			notification.icon = R.drawable.app_downloading;
			notification.contentView = new RemoteViews(mContext.getApplicationContext().getPackageName(), R.layout.notify);
			notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
			if (type == Constant.UPDATE_TYPE_SYS) {
				notification.contentView.setTextViewText(R.id.tv, mContext.getString(R.string.notify_title)
						+ mContext.getString(R.string.system_package) + verName + " " + "0 %");
			} else if (type == Constant.UPDATE_TYPE_CAR) {
				notification.contentView.setTextViewText(R.id.tv, mContext.getString(R.string.notify_title)
						+ mContext.getString(R.string.car_package) + verName + " " + "0 %");
			} else {
				notification.contentView.setTextViewText(R.id.tv, mContext.getString(R.string.notify_title) + " "
						+ verName + " " + "0 %");
			}

			Bundle b = new Bundle();
			b.putString("fileName", verName);
			b.putInt("fileType", type);
			Intent itemintent = new Intent();
			itemintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			itemintent.setClass(mContext, MyCarboxActivity.class);
			itemintent.putExtra("android.intent.extra.appId", b);
			itemintent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
			notification.contentIntent = PendingIntent.getActivity(mContext, 0, itemintent, 0);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// FLAG_NO_CLEAR stops the user from dismissing the notification while the update
			// downloads.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			fileNotifys.put(verName, notification);
			// Posted with the type as notification id, which is what stopFileDownload cancels.
			manager.notify(type, notification);
		}
	}

	/**
	 * Every size callback goes to the caller's handler; a notification update is also sent when
	 * needToPost reports a new whole percent.
	 */
	public void download(final Handler mHandler, final AppSoft appSoft) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 下载
					File dir = new File(Constant.FILE_APP_PATH);
					FileDownloader loader = new FileDownloader(mContext, appSoft.apk, dir, 1);
					// Registered before the download starts so stopDownload can reach the loader
					// while it runs.
					fileDownloaders.put(appSoft.id, loader);
					// Created before any progress so the handler's lookup of notifications by app
					// id finds it on the first message.
					initNotification(appSoft);
					loader.download(new DownloadProgressListener() {
						public void onDownloadSize(int size, String rate) {
							Message msg = Message.obtain();
							msg.what = Constant.HANDLER_DOWNLOAD_APP_SUCCESS;
							msg.getData().putInt("size", size);
							msg.arg1 = appSoft.id;
							msg.getData().putSerializable(appSoft.id + "", appSoft);
							// 传值给主线程，刷新传过来的数据
							mHandler.sendMessage(msg);
							if (needToPost(size, Integer.parseInt(appSoft.size))) {
								Message msg2 = Message.obtain();
								msg2.what = Constant.HANDLER_APP_PROGRESS;
								msg2.arg1 = appSoft.id;
								msg2.arg2 = size;
								msg2.getData().putSerializable(appSoft.id + "", appSoft);
								mNotifyHandler.sendMessage(msg2);
							}
						}
					});

				} catch (Exception e) {
					// 发送错误下载通知
					Message msg = new Message();
					// Any exception in this thread becomes one HANDLER_DOWNLOAD_NOTIFY_FAIL
					// message carrying an error string.
					msg.what = Constant.HANDLER_DOWNLOAD_NOTIFY_FAIL;
					msg.getData().putString("error", "DownLoad Err");
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 添加下载应用
	 * 
	 * @param mHandler
	 * @param appSoft
	 * @param pos
	 */
	public void download(final Handler mHandler, final PackageVO appSoft, final int pos) {
		// Downloads a package's APK with no notification; the app id string must parse as an
		// integer because it keys the loader map, and pos returns in arg2 so the caller can find
		// its list row.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 保存文件
					// 下载
					File dir = new File(Constant.FILE_APP_PATH);
					FileDownloader loader = new FileDownloader(mContext, appSoft.getApkURL(), dir, 1);
					// If saveFile throws, the loader is never registered or started and the
					// failure message is sent instead.
					saveFile(appSoft.getAvatar(), appSoft.getFullName());

					fileDownloaders.put(Integer.parseInt(appSoft.getAppID()), loader);
					loader.download(new DownloadProgressListener() {
						public void onDownloadSize(int size, String rate) {
							Message msg = Message.obtain();
							msg.what = Constant.HANDLER_DOWNLOAD_APP_SUCCESS;
							msg.obj = appSoft;
							msg.getData().putInt("size", size);
							msg.arg1 = Integer.parseInt(appSoft.getAppID());
							msg.arg2 = pos;
							msg.getData().putSerializable(Integer.parseInt(appSoft.getAppID()) + "", appSoft);
							// 传值给主线程，刷新传过来的数据
							mHandler.sendMessage(msg);
						}
					});

				} catch (Exception e) {
					// 发送错误下载通知
					Message msg = new Message();
					msg.what = Constant.HANDLER_DOWNLOAD_NOTIFY_FAIL;
					msg.getData().putString("error", "DownLoad Err");
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Only type and totalSize are written, both in downloadUpdate.
	 */
	class DownloadParam {
		public int type;
		public long downloadedSize;
		public long totalSize;
	}

	/**
	 * Saves the icon at url as fileName.png in the icon directory, skipping when the file exists
	 * or when the resolved path leaves that directory, for example a fileName containing "../".
	 */
	public void saveFile(String url, String fileName) throws IOException {
		// 把下载好的应用图标保存到SD卡
		File dirFile = new File(Constant.FILE_ICON_PATH);
		if (!dirFile.exists()) {
			// mkdir creates only the last path level, so parent directories must already exist.
			dirFile.mkdir();
		}
		String iconName = fileName + ".png";
		File iconFile = new File(Constant.FILE_ICON_PATH + iconName);
		if (!isInsideDir(dirFile, iconFile)) {
			return;
		}
		InputStream iconStream = null;
		URL iconUrl;
		// Fetch errors are printed and leave iconStream null, which is still passed to
		// writeFileToSDCard.
		if (!iconFile.exists()) {
			try {
				iconUrl = new URL(url);
				iconStream = (InputStream) iconUrl.getContent();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			FileUtil.writeFileToSDCard(Constant.FILE_ICON_PATH, iconName, iconStream);
		}
	}

	/**
	 * 下载系统、Carbox安装文件
	 * 
	 * @param mHandler
	 * @param type
	 * @param verName
	 * @param files
	 */
	public void downloadUpdate(final Handler mHandler, final short type, final String verName,
			final ArrayList<UpdateVO> files) {
		// Nothing happens for a null or empty part list; the total is summed first so every
		// progress message can report a combined fraction.
		if (files != null && files.size() > 0) {
			final long filesTotalLen = filesTotalSize(files);

			// The notification is created on the caller's thread before the worker starts.
			initFileNotification(type, verName);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						final DownloadParam DLparam = new DownloadParam();
						DLparam.type = type;
						// Latest size per part file name; summing the values gives combined
						// progress. Example: parts at 300 and 200 bytes of a 1000-byte total give
						// 500 downloaded, 50%.
						final Map<String, Integer> blockFileDS = new HashMap<String, Integer>();
						for (int i = 0; i < files.size(); i++) {
							// Before each part, checks the server update version's sysStatus; when
							// it equals UPDATE_STATUS_STOP_DOWNLOADED the remaining parts are
							// skipped, for both update types.
							if (mDownloadManager.getServerUpdateVer().sysStatus == Constant.UPDATE_STATUS_STOP_DOWNLOADED) {
								// 不需要下载时不进行下载操作
								continue;
							}
							final UpdateVO file = files.get(i);
							// 下载
							File dir = new File(Constant.FILE_SYSTEM_PATH);
							FileDownloader loader = new FileDownloader(mContext, file.fileUrl, dir, 1);
							DLparam.totalSize = (int) filesTotalLen;
							if (type == Constant.UPDATE_TYPE_SYS) {
								// Registered per type so stopFileDownload can stop every part's
								// thread.
								SysUpdateDownloaders.add(loader);
							} else {
								CarUpdateDownloaders.add(loader);
							}
							loader.download(new DownloadProgressListener() {
								public void onDownloadSize(int size, String rate) {
									blockFileDS.put(file.fileName, size);
									long totalDS = 0;
									for(Integer integer : blockFileDS.values()){
										totalDS += integer;
									}
									Message msg = Message.obtain();
									msg.what = Constant.HANDLER_DOWNLOAD_SYS_SUCCESS;
									msg.arg1 = file.fileId;
									msg.getData().putLong("downloaded", totalDS);
									msg.getData().putLong("total", filesTotalLen);
									msg.getData().putString("rate", rate);
									msg.getData().putSerializable(file.fileId+"", file);
									// 传值给主线程，刷新传过来的数据
									mHandler.sendMessage(msg);
									
									MeLog.d(TAG, "=== Post before total: " + filesTotalLen + ", downloaded: " + totalDS);
									// The notification message carries the part's type in arg1 and
									// stores the part under that type string, which the handler
									// reads back.
									if (needToPost(totalDS,filesTotalLen)) {
										MeLog.d(TAG, "=== total: " + filesTotalLen + ", downloaded: " + totalDS);
										Message msg2 = Message.obtain();
										msg2.what = Constant.HANDLER_SYSTEM_PROGRESS;
										msg2.arg1 = file.type;
										msg2.getData().putLong("downloaded", totalDS);
										msg2.getData().putLong("total", filesTotalLen);
										msg2.getData().putSerializable(file.type + "", file);
										mNotifyHandler.sendMessage(msg2);
									}
								}
							});

						}
					} catch (Exception e) {
						// 发送错误下载通知
						Message msg = new Message();
						msg.what = Constant.HANDLER_DOWNLOAD_NOTIFY_FAIL;
						msg.getData().putString("error", "DownLoad Err");
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * 下载车型
	 * @param mHandler
	 * @param model
	 * @param pos
	 */
	public void downloadModel(final Handler mHandler, final CarModel model, final int pos) {
		// Downloads a car model file into FILE_MODEL_PATH from a fixed base address plus
		// model.fileurl, tracked in modelDownloaders by carid, with no notification.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 下载
					File dir = new File(Constant.FILE_MODEL_PATH);
					String url = "http://downloads.example/" + model.fileurl;
					FileDownloader loader = new FileDownloader(mContext, url, dir, 1);
					modelDownloaders.put(model.carid, loader);
					loader.download(new DownloadProgressListener() {
						public void onDownloadSize(int size, String rate) {
							Message msg = Message.obtain();
							msg.what = Constant.HANDLER_DOWNLOAD_MODEL_SUCCESS;
							msg.obj = model;
							msg.getData().putInt("size", size);
							msg.arg1 = model.carid;
							msg.arg2 = pos;
							msg.getData().putSerializable(model.carid + "", model);
							// 传值给主线程，刷新传过来的数据
							mHandler.sendMessage(msg);

						}
					});

				} catch (Exception e) {
					// 发送错误下载通知
					Message msg = new Message();
					msg.what = Constant.HANDLER_DOWNLOAD_NOTIFY_FAIL;
					msg.getData().putString("error", "DownLoad Err");
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 下载音效
	 * @param mHandler
	 * @param model
	 * @param pos
	 */
	public void downloadAudio(final Handler mHandler, final CarModel model, final int pos) {
		// Same flow as downloadModel but writes into FILE_AUDIO_PATH and reports
		// HANDLER_DOWNLOAD_AUDIO_SUCCESS, sharing modelDownloaders and carid keys.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 下载
					File dir = new File(Constant.FILE_AUDIO_PATH);
					String url = "http://downloads.example/" + model.fileurl;
					FileDownloader loader = new FileDownloader(mContext, url, dir, 1);
					modelDownloaders.put(model.carid, loader);
					loader.download(new DownloadProgressListener() {
						public void onDownloadSize(int size, String rate) {
							Message msg = Message.obtain();
							msg.what = Constant.HANDLER_DOWNLOAD_AUDIO_SUCCESS;
							msg.obj = model;
							msg.getData().putInt("size", size);
							msg.arg1 = model.carid;
							msg.arg2 = pos;
							msg.getData().putSerializable(model.carid + "", model);
							// 传值给主线程，刷新传过来的数据
							mHandler.sendMessage(msg);

						}
					});

				} catch (Exception e) {
					// 发送错误下载通知
					Message msg = new Message();
					msg.what = Constant.HANDLER_DOWNLOAD_NOTIFY_FAIL;
					msg.getData().putString("error", "DownLoad Err");
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Canonical paths resolve links and ".." segments; the added trailing separator stops a
	 * sibling such as /a/icons2/x.png from matching base /a/icons/.
	 */
	private boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Sums the declared sizes of all parts; an empty list gives 0.
	 */
	private long filesTotalSize(ArrayList<UpdateVO> files) {
		long ret = 0;
		for (UpdateVO vo : files) {
			ret += vo.size;
		}
		return ret;
	}

	/**
	 * True only when the whole percentage differs from the last one accepted. Example: 1000 of
	 * 4000 gives 25 and posts; a following 1010 also gives 25 and returns false. One field holds
	 * this state for every download in the service.
	 */
	public boolean needToPost(long size, long totalSize) {
		float result = (float) size / totalSize;
		int p = (int) (result * 100);
		MeLog.d(TAG, "=== result: "+result+" ,p: "+p);
		if (lastDownloadValue == p) {
			return false;
		} else {
			lastDownloadValue = p;
			return true;
		}
	}

}

/*
 * Takes batches of stored downloads through handleReserveWifiInfos and decides, per download,
 * whether to re-queue it, refresh its notification, or park it until Wi-Fi returns.
 * handleReserveWifiInfos moves the work off the main thread. dispatchDownloads informs the event
 * listener, then calls handleStatus for each download against one Wi-Fi snapshot. handleStatus
 * branches on status -5, -3 and -2, under per-download limits from DownloadSettings. IDs that must
 * wait for Wi-Fi collect in pendingIds, and a one-shot broadcast receiver then re-runs
 * handleStatus for them once Wi-Fi connects. Retry counts and times are saved with updateSpData,
 * so the limits hold across calls.
 */
package com.ss.android.socialbase.appdownloader.impls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.DownloadUtils;
import com.ss.android.socialbase.appdownloader.interfaces.DownloadEventListener;
import com.ss.android.socialbase.appdownloader.notification.DownloadNotification;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.WifiReserveHandler;
import com.ss.android.socialbase.downloader.downloader.ReserveWifiStatusListener;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.notification.DownloadNotifyTask;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.util.ArrayList;
import java.util.List;

public class DownloadNotificationListener implements WifiReserveHandler {
	/**
	 * Setting keys, log tags, log text and the receiver's action are slices of this table. They
	 * are read only through decode with matching start/end indices and keys.
	 */
	private static short[] encoded = {5899, 5914, 5914, 5894, 5891, 5897, 5899, 5918, 5891, 5893, 5892, 5957, 5918, 5918, 5914, 5899, 5918, 5897, 5890, 6999, 6992, 7000, 7005, 6996, 6997, 7022, 6979, 6996, 6978, 6980, 7004, 6996, 7022, 7004, 6992, 6985, 7022, 6994, 7006, 6980, 7007, 6981, 7627, 7628, 7620, 7617, 7624, 7625, 7666, 7647, 7624, 7646, 7640, 7616, 7624, 7666, 7616, 7628, 7637, 7666, 7621, 7618, 7640, 7647, 7646, 831, 824, 816, 821, 828, 829, 774, 811, 828, 810, 812, 820, 828, 774, 820, 816, 823, 774, 817, 822, 812, 811, 810, 6213, 6210, 6218, 6223, 6214, 6215, 6268, 6225, 6214, 6224, 6230, 6222, 6214, 6268, 6221, 6214, 6214, 6215, 6268, 6228, 6218, 6213, 6218, 8010, 8013, 8005, 8000, 8009, 8008, 8051, 8030, 8009, 8031, 8025, 8001, 8009, 8051, 8002, 8009, 8009, 8008, 8051, 8027, 8013, 8005, 8024, 8051, 8027, 8005, 8010, 8005, 4216, 4181, 4161, 4186, 4183, 4188, 4198, 4177, 4167, 4161, 4185, 4177, 489, 484, 496, 491, 486, 493, 471, 480, 502, 496, 488, 480, 425, 421, 491, 484, 488, 480, 421, 440, 421, 9803, 9799, 9732, 9734, 9737, 9780, 9743, 9736, 9744, 9769, 9736, 9747, 9742, 9729, 9742, 9732, 9734, 9747, 9742, 9736, 9737, 9799, 9818, 9799, 1148, 1136, 1076, 1087, 1063, 1086, 1084, 1087, 1073, 1076, 1026, 1077, 1059, 1061, 1085, 1077, 1076, 1136, 1133, 1136, 6956, 6967, 6960, 6967, 6954, 6957, 6968, 6965, 6965, 6918, 6955, 6972, 6954, 6956, 6964, 6972, 6918, 6964, 6968, 6945, 6918, 6970, 6966, 6956, 6967, 6957, 1463, 1452, 1451, 1452, 1457, 1462, 1443, 1454, 1454, 1437, 1456, 1447, 1457, 1463, 1455, 1447, 1437, 1455, 1443, 1466, 1437, 1450, 1453, 1463, 1456, 1457, 9448, 9459, 9460, 9459, 9454, 9449, 9468, 9457, 9457, 9410, 9455, 9464, 9454, 9448, 9456, 9464, 9410, 9456, 9460, 9459, 9410, 9461, 9458, 9448, 9455, 9454, 6002, 5983, 5963, 5968, 5981, 5974, 5996, 5979, 5965, 5963, 5971, 5979, 3885, 3894, 3889, 3894, 3883, 3884, 3897, 3892, 3892, 3850, 3901, 3883, 3885, 3893, 3901, 3956, 3960, 3894, 3897, 3893, 3901, 3960, 3941, 3960, 5879, 5883, 5816, 5818, 5813, 5768, 5811, 5812, 5804, 5781, 5812, 5807, 5810, 5821, 5810, 5816, 5818, 5807, 5810, 5812, 5813, 5883, 5862, 5883, 6487, 6470, 6482, 6484, 6466, 6467, 6520, 6485, 6466, 6484, 6482, 6474, 6466, 6520, 6474, 6470, 6495, 6520, 6468, 6472, 6482, 6473, 6483, 5658, 5643, 5663, 5657, 5647, 5646, 5685, 5656, 5647, 5657, 5663, 5639, 5647, 5685, 5639, 5643, 5650, 5685, 5634, 5637, 5663, 5656, 5657, 5067, 5072, 5079, 5072, 5069, 5066, 5087, 5074, 5074, 5089, 5085, 5087, 5072, 5089, 5072, 5073, 5066, 5089, 5068, 5083, 5069, 5067, 5075, 5083, 5089, 5080, 5073, 5068, 5089, 5080, 5073, 5068, 5085, 5083, 5089, 5066, 5087, 5069, 5077, 4646, 4649, 4643, 4661, 4648, 4654, 4643, 4713, 4649, 4642, 4659, 4713, 4644, 4648, 4649, 4649, 4713, 4612, 4616, 4617, 4617, 4610, 4612, 4627, 4622, 4625, 4622, 4627, 4638, 4632, 4612, 4623, 4614, 4617, 4608, 4610};
	// Encoded table used by the network receiver.
	private static short[] receiverEncoded = {26459, 26486, 26466, 26489, 26484, 26495, 26437, 26482, 26468, 26466, 26490, 26482, 25428, 25429, 25449, 25438, 25432, 25438, 25426, 25421, 25438, 25371, 25345, 25371, 25420, 25426, 25437, 25426, 25371, 25432, 25428, 25429, 25429, 25438, 25432, 25423, 25438, 25439, 25371, 25370, 25370, 25370};
	/**
	 * This is non-null only while a receiver is registered. dispatchDownloads checks it, so no
	 * second receiver is registered while one is live. It returns to null after unregistering or
	 * after a failed registration.
	 */
	private BroadcastReceiver resumeReceiver;
	/**
	 * IDs of downloads parked until Wi-Fi. It is created lazily by handleStatus, each ID is added
	 * only once, and the receiver's IO task drains it.
	 */
	private List<Integer> pendingIds;

	private void dispatchDownloads(List<DownloadInfo> unHandledDownloads, final int failReason) {
		// A null or empty batch returns before the event listener hears anything.
		if (unHandledDownloads == null || unHandledDownloads.isEmpty()) {
			return;
		}
		DownloadEventListener downloadListener = AppDownloadManager.getInstance().getDownloadEventListener();
		if (downloadListener != null) {
			downloadListener.onDownloadInfosLoaded(unHandledDownloads);
		}
		final Context context = DownloadConfig.getAppContext();
		if (context != null) {
			// Wi-Fi state is read once, so every download in the batch is judged against the same
			// snapshot.
			boolean isWifiConnected = com.ss.android.socialbase.downloader.utils.DownloadUtils.isWifiConnected(context);
			for (DownloadInfo unHandledDownload : unHandledDownloads) {
				handleStatus(context, unHandledDownload, isWifiConnected, failReason);
			}
			// The receiver is set up only after the loop, because handleStatus is what fills
			// pendingIds.
			if (pendingIds != null && !pendingIds.isEmpty() && resumeReceiver == null) {
				resumeReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(final Context context, Intent intent) {
						final Context appContext = context.getApplicationContext();
						// Broadcasts that arrive while still off Wi-Fi are ignored, and the
						// receiver stays registered.
						if (com.ss.android.socialbase.downloader.utils.DownloadUtils.isWifiConnected(appContext)) {
							DownloadLogger.debug(decodeReceiver(0,12,26391), decodeReceiver(12,42,25403));
							DownloadConfig.getIoExecutor().execute(new Runnable() {
								@Override
								public void run() {
									try {
										if (pendingIds != null && !pendingIds.isEmpty()) {
											// The IDs are copied to an array and the list is
											// cleared. handleStatus then walks a fixed set while
											// the shared list starts empty again.
											Integer[] pendingIdsArray = new Integer[pendingIds.size()];
											pendingIds.toArray(pendingIdsArray);
											pendingIds.clear();
											for (Integer id : pendingIdsArray) {
												DownloadInfo downloadInfo = Downloader.getInstance(appContext).getDownloadInfo(id);
												if (downloadInfo != null) {
													// Only downloads still failed (-5), or paused with
													// the reserve-on-Wi-Fi flag, are retried. Anything
													// else, such as a download that finished meanwhile,
													// is dropped. handleStatus is told Wi-Fi is up, with
													// 2 as the fail reason.
													if (downloadInfo.getStatus() == -5 || (downloadInfo.getStatus() == -2 && downloadInfo.isPauseReserveOnWifi())) {
														handleStatus(appContext, downloadInfo, true, 2);
													}
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							try {
								// Unregistering right after scheduling makes the receiver
								// one-shot. A later batch that parks IDs registers a new one.
								appContext.unregisterReceiver(resumeReceiver);
							} catch (Throwable throwable) {
								throwable.printStackTrace();
							}
							resumeReceiver = null;
						}
					}
				};
				try {
					IntentFilter intentFilter = new IntentFilter();
					// If registration throws, the field is cleared so the next dispatch can try
					// again.
					intentFilter.addAction(decode(439,475,4679));
					context.registerReceiver(resumeReceiver, intentFilter);
				} catch (Throwable e) {
					e.printStackTrace();
					resumeReceiver = null;
				}
			}
		}
	}

	private void resumeIfPaused(DownloadInfo downloadInfo, Context context) {
		DownloadSettings downloadSettings = DownloadSettings.getById(downloadInfo.getId());
		// With the default maxNum of 0, the notification is never refreshed unless a setting
		// raises it. A refresh also needs the last download to fall within d hours; the default d
		// of 72 gives a window of 259,200,000 ms.
		int maxNum = downloadSettings.getInt(decode(354,377,6439), 0);
		double d = downloadSettings.getDouble(decode(377,400,5738), 72d);
		int resumeCount = downloadInfo.getPausedResumeCount();
		boolean needResume = resumeCount < maxNum && System.currentTimeMillis() - downloadInfo.getLastDownloadTime() < d * 3600000;
		if (needResume) {
			DownloadNotifyTask notifyTask = DownloadNotificationManager.getInstance().getNotification(downloadInfo.getId());
			if (notifyTask == null) {
				notifyTask = new DownloadNotification(context, downloadInfo.getId(), downloadInfo.getTitle(),
						downloadInfo.getSavePath(), downloadInfo.getName(), downloadInfo.getExtra());
				DownloadNotificationManager.getInstance().addNotification(notifyTask);
			} else {
				notifyTask.bindInfo(downloadInfo);
			}
			notifyTask.setTotalBytes(downloadInfo.getTotalBytes());
			notifyTask.setDownloadedBytes(downloadInfo.getCurBytes());
			notifyTask.updateStatus(downloadInfo.getStatus(), null, false, false);
			// Counting and saving each refresh enforces the maxNum cap across calls.
			downloadInfo.setPausedResumeCount(resumeCount + 1);
			downloadInfo.updateSpData();
		}
	}

	private void handleStatus(Context context, DownloadInfo downloadInfo, boolean isWifiConnected, int failReason) {
		// Downloads with notifications turned off are skipped entirely, including Wi-Fi parking.
		if (downloadInfo == null || !downloadInfo.isShowNotification()) {
			return;
		}
		int realStatus = downloadInfo.getStatus();
		// The failed branch runs when the MIME type matches the decoded value, or when the file is
		// not fully downloaded.
		if (realStatus == -5 && (decode(0,19,5994).equalsIgnoreCase(downloadInfo.getMimeType()) || !downloadInfo.isDownloaded())) {
			DownloadSettings downloadSettings = DownloadSettings.getById(downloadInfo.getId());
			int maxNum = downloadSettings.getInt(decode(19,42,6961), 0);
			double d = downloadSettings.getDouble(decode(42,65,7597), 72d);
			double retryInterval = downloadSettings.getDouble(decode(65,88,857), 12d);
			long curTime = System.currentTimeMillis();
			// Example with maxNum 3, 2 prior retries, a last download 10 h ago and defaults 72/12:
			// a last retry 13 h ago gives true, but one 5 h ago gives false, since 5 is not above
			// 12.
			boolean canResume = downloadInfo.getFailedResumeCount() < maxNum && curTime - downloadInfo.getLastDownloadTime() < d * 3600000
					&& curTime - downloadInfo.getLastFailedResumeTime() > retryInterval * 3600000;
			// A reserve-on-Wi-Fi download on Wi-Fi bypasses the count and time limits.
			if (downloadInfo.isPauseReserveOnWifi() && isWifiConnected) {
				canResume = true;
			}
			boolean resumed = false;
			if (canResume) {
				boolean wifiCheckEnabled = downloadSettings.getInt(decode(88,111,6179), 1) == 1;
				boolean wifiOnlyEnabled = downloadSettings.getInt(decode(111,139,7980), 0) == 1;
				// The download is queued now when on Wi-Fi, or unless both settings equal 1. Only
				// with both at 1 and no Wi-Fi is it parked instead.
				if (isWifiConnected || !(wifiCheckEnabled && wifiOnlyEnabled)) {
					DownloadUtils.enqueueInstallDownload(downloadInfo, true, wifiCheckEnabled);
					// The time and count stored here are what the next canResume check reads.
					downloadInfo.setLastFailedResumeTime(curTime);
					downloadInfo.setFailedResumeCount(downloadInfo.getFailedResumeCount() + 1);
					downloadInfo.updateSpData();
					resumed = true;
					if (downloadInfo.isPauseReserveOnWifi() && isWifiConnected) {
						downloadInfo.setDownloadFromReserveWifi(true);
						ReserveWifiStatusListener wifiStatusListener = AppDownloadManager
								.getInstance().getWifiStatusListener();
						if (wifiStatusListener != null) {
							wifiStatusListener.onStatusChanged(downloadInfo, 5, failReason);
						}
					}
				} else {
					if (pendingIds == null) {
						pendingIds = new ArrayList<>();
					}
					int id = downloadInfo.getId();
					if (!pendingIds.contains(id)) {
						pendingIds.add(id);
					}
					// A parked download is marked Wi-Fi-only and handed to RetryScheduler. Its ID
					// waits for the receiver.
					downloadInfo.setOnlyWifi(true);
					RetryScheduler.getInstance().onTaskStarted(downloadInfo);
				}
			}
			// The outcome is logged and reported to the listener whether or not the download was
			// queued.
			DownloadLogger.info(decode(139,151,4148), decode(151,172,389) + downloadInfo.getTitle() + decode(172,196,9831) + canResume + decode(196,216,1104) + resumed);
			DownloadEventListener downloadEventListener = AppDownloadManager.getInstance().getDownloadEventListener();
			if (downloadEventListener != null) {
				downloadEventListener.onDownloadRetry(downloadInfo, resumed);
			}
		} else if (realStatus == -3 && shouldResume(downloadInfo)) {
			DownloadSettings downloadSettings = DownloadSettings.getById(downloadInfo.getId());
			// If the APK can be installed, nothing more happens. Otherwise the notification is
			// re-shown under the same arithmetic as the failed branch, with the uninstall
			// counters.
			boolean canInstall = DownloadUtils.canInstallApk(context, downloadInfo);
			if (!canInstall) {
				int maxNum = downloadSettings.getInt(decode(216,242,7001), 0);
				double d = downloadSettings.getDouble(decode(242,268,1474), 72d);
				double retryInterval = downloadSettings.getDouble(decode(268,294,9373), 12d);
				long curTime = System.currentTimeMillis();
				canInstall = downloadInfo.getUninstallResumeCount() < maxNum && curTime - downloadInfo.getLastDownloadTime() < d * 3600000
						&& curTime - downloadInfo.getLastUninstallResumeTime() > retryInterval * 3600000;
				DownloadLogger.info(decode(294,306,5950), decode(306,330,3928) + downloadInfo.getTitle() + decode(330,354,5851) + canInstall);
				if (canInstall) {
					DownloadNotifyTask notifyTask = DownloadNotificationManager.getInstance()
							.getNotification(downloadInfo.getId());
					if (notifyTask == null) {
						notifyTask = new DownloadNotification(context, downloadInfo.getId(), downloadInfo.getTitle(),
								downloadInfo.getSavePath(), downloadInfo.getName(), downloadInfo.getExtra());
						DownloadNotificationManager.getInstance().addNotification(notifyTask);
					} else {
						notifyTask.bindInfo(downloadInfo);
					}
					notifyTask.setTotalBytes(downloadInfo.getTotalBytes());
					// Downloaded bytes are set to the total because the file is complete, so
					// progress shows as full.
					notifyTask.setDownloadedBytes(downloadInfo.getTotalBytes());
					notifyTask.updateStatus(downloadInfo.getStatus(),null, false, false);
					downloadInfo.setLastUninstallResumeTime(curTime);
					downloadInfo.setUninstallResumeCount(downloadInfo.getUninstallResumeCount() + 1);
					downloadInfo.updateSpData();
				}
			}
		} else if (realStatus == -2) {
			// Paused downloads: with the reserve-on-Wi-Fi flag they are queued at once on Wi-Fi
			// and parked off it. Without the flag they only get the capped notification refresh.
			if (downloadInfo.isPauseReserveOnWifi()) {
				if (isWifiConnected) {
					DownloadUtils.enqueueInstallDownload(downloadInfo, true, true);
					downloadInfo.updateSpData();
					downloadInfo.setDownloadFromReserveWifi(true);
					DownloadEventListener downloadEventListener = AppDownloadManager.getInstance().getDownloadEventListener();
					if (downloadEventListener != null) {
						downloadEventListener.onDownloadRetry(downloadInfo, true);
					}
					ReserveWifiStatusListener wifiStatusListener = AppDownloadManager
							.getInstance().getWifiStatusListener();
					if (wifiStatusListener != null) {
						wifiStatusListener.onStatusChanged(downloadInfo, 5, failReason);
					}
				} else {
					if (pendingIds == null) {
						pendingIds = new ArrayList<>();
					}
					int id = downloadInfo.getId();
					if (!pendingIds.contains(id)) {
						pendingIds.add(id);
					}
					// Parking here also calls resumeIfPaused, so a parked paused download may
					// still have its notification refreshed.
					RetryScheduler.getInstance().onTaskStarted(downloadInfo);
					resumeIfPaused(downloadInfo, context);
				}
			} else {
				resumeIfPaused(downloadInfo, context);
			}
		}
	}

	@Override
	public void handleReserveWifiInfos(final List<DownloadInfo> downloads, final int failReason) {
		// On the main thread the batch runs on the IO executor, and exceptions are printed rather
		// than thrown. Off the main thread it runs inline, and exceptions reach the caller.
		if (com.ss.android.socialbase.downloader.utils.DownloadUtils.isMainThread()) {
			DownloadConfig.getIoExecutor()
					.execute(new Runnable() {
						@Override
						public void run() {
							try {
								dispatchDownloads(downloads, failReason);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			dispatchDownloads(downloads, failReason);
		}
	}

	private boolean shouldResume(DownloadInfo downloadInfo) {
		DownloadSettings downloadSettings = DownloadSettings.getById(downloadInfo.getId());
		// With the setting on, the file is checked against the stored MD5. Otherwise the
		// isDownloaded flag alone decides.
		boolean checkMd5 = downloadSettings.getBooleanWithDefault(decode(400,439,5054), false);
		return checkMd5 ? com.ss.android.socialbase.downloader.utils.DownloadUtils.isDownloadedFileValid(downloadInfo, false, downloadInfo.getMd5())
				: downloadInfo.isDownloaded();
	}

	@Override
	public List<String> getAllowedMimeTypes() {
		return DownloadUtils.getPresetList();
	}

	// XOR-decodes the range [start, end) of the encoded table with the given key.
	private static String decode(int start, int end, int key) {
		char[] result = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			result[i] = (char)(encoded[start + i] ^ key);
		}
		return new String(result);
	}

	// XOR-decodes the range [start, end) of the receiver's table with the given key.
	private static String decodeReceiver(int start, int end, int key) {
		char[] result = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			result[i] = (char)(receiverEncoded[start + i] ^ key);
		}
		return new String(result);
	}
}

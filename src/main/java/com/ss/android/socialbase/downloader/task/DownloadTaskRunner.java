/*
 * Runs one download task on a worker thread, from loading its stored record to reporting the final
 * result. It reconciles the in-memory DownloadInfo with the stored record, then checks the save
 * directory, duplicate tasks and network rules, opens a first connection (a head request when
 * possible, else a full request) and validates the response. It then reserves file space and hands
 * the bytes to a SegmentDownloader, a ChunkCoordinator or a set of DownloadWorker chunks. Workers
 * and downloaders call back into handleError, handleChunkError, onProgress, resetAndRetry and
 * handleFinalError, which write the shared volatile status and lastException. finish turns that
 * status into a dispatcher callback or, when another pass is needed, sets needRetryLoop so
 * executeDownload loops back into downloadWithRetry. pause and cancel may arrive from other
 * threads and act only by setting status, which the many shouldStop checks observe.
 */
package com.ss.android.socialbase.downloader.task;

import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.socialbase.downloader.constants.ByteInvalidRetryStatus;
import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.constants.ExecutionState;
import com.ss.android.socialbase.downloader.depend.DiskSpaceCallback;
import com.ss.android.socialbase.downloader.depend.DiskSpaceHandler;
import com.ss.android.socialbase.downloader.depend.ForbiddenHandler;
import com.ss.android.socialbase.downloader.depend.ForbiddenUrlCallback;
import com.ss.android.socialbase.downloader.depend.IDownloadInterceptor;
import com.ss.android.socialbase.downloader.downloader.ChunkAdjustCalculator;
import com.ss.android.socialbase.downloader.downloader.ChunkStrategy;
import com.ss.android.socialbase.downloader.downloader.DownloadBinderSource;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadDispatcher;
import com.ss.android.socialbase.downloader.downloader.RetryDelayCalculator;
import com.ss.android.socialbase.downloader.downloader.SegmentDownloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.DiskSpaceException;
import com.ss.android.socialbase.downloader.exception.ErrorCodeException;
import com.ss.android.socialbase.downloader.exception.HttpStatusException;
import com.ss.android.socialbase.downloader.exception.NameConflictException;
import com.ss.android.socialbase.downloader.exception.ResponseCodeException;
import com.ss.android.socialbase.downloader.exception.ResponseFailureException;
import com.ss.android.socialbase.downloader.exception.RestartException;
import com.ss.android.socialbase.downloader.exception.RetryAction;
import com.ss.android.socialbase.downloader.impls.AbstractDownloadTaskManager;
import com.ss.android.socialbase.downloader.impls.DownloadTaskScheduler;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.downloader.impls.SegmentOffsets;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.ChunkFileWriter;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.model.ResponseInfo;
import com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper;
import com.ss.android.socialbase.downloader.network.AdjustableHttpConnection;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.network.HttpResponseHead;
import com.ss.android.socialbase.downloader.network.NetworkQuality;
import com.ss.android.socialbase.downloader.network.NetworkQualityMonitor;
import com.ss.android.socialbase.downloader.network.TrafficMonitor;
import com.ss.android.socialbase.downloader.network.cache.CachedConnection;
import com.ss.android.socialbase.downloader.network.cache.CachedResponse;
import com.ss.android.socialbase.downloader.network.cache.ConnectionPool;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.DownloadFlags;
import com.ss.android.socialbase.downloader.utils.DownloadStateChecker;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.utils.HttpStatusUtils;
import com.ss.android.socialbase.downloader.worker.ChunkInfo;
import com.ss.android.socialbase.downloader.worker.ChunkCoordinator;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

/**
 * Both the Runnable that a scheduler executes and the callback target its downloaders and workers
 * report to; one instance serves one task for its whole life, including every retry pass.
 */
public class DownloadTaskRunner
implements RetryHandler,
Runnable {
    /**
     * Packed character data read only through decodeString, which takes a start index, an
     * exclusive end index and a key for each call site; log texts, setting keys and error messages
     * in this class all come from slices of this array.
     */
    private static short[] STRING_DATA = {1743, 1728, 1733, 1740, 1673, 1729, 1736, 1754, 1673, 1741, 1734, 1758, 1735, 1733,
            1734, 1736, 1741, 1740, 1741, 5184, 5199, 5198, 5205, 5193, 5188, 5203, 5121, 5202, 5184, 5196, 5188, 5121,
            5205, 5184, 5202, 5194, 5121, 5192, 5202, 5121, 5189, 5198, 5206, 5199, 5197, 5198, 5184, 5189, 5192, 5199,
            5190, 8099, 8116, 8101, 8099, 8104, 8177, 8101, 8112, 8098, 8122, 8177, 8115, 8116, 8114, 8112, 8100, 8098,
            8116, 8177, 8120, 8117, 8177, 8118, 8116, 8127, 8116, 8099, 8112, 8101, 8126, 8099, 8177, 8114, 8121, 8112,
            8127, 8118, 8116, 8117, 5718, 5725, 5712, 5718, 5726, 5734, 5701, 5716, 5718, 5712, 5754, 5699, 5712, 5703,
            5715, 5721, 5722, 5698, 5756, 5723, 5733, 5703, 5722, 5714, 5703, 5712, 5702, 5702, 5647, 5653, 5716, 5699,
            5716, 5724, 5721, 5716, 5719, 5721, 5712, 5653, 5640, 5653, 2767, 2752, 5813, 5814, 5799, 5797, 5795, 5785,
            5792, 5807, 5802, 5802, 5785, 5803, 5807, 5800, 5785, 5805, 5795, 5795, 5814, 5785, 5803, 5796, 6126, 6117,
            6120, 6126, 6118, 6110, 6141, 6124, 6126, 6120, 6082, 6139, 6120, 6143, 6123, 6113, 6114, 6138, 6084, 6115,
            6109, 6143, 6114, 6122, 6143, 6120, 6142, 6142, 6071, 6061, 6112, 6116, 6115, 6086, 6120, 6120, 6141, 6061,
            6061, 6064, 6061, 1882, 1877, 1851, 1847, 1908, 1910, 1913, 1875, 1912, 1888, 1913, 1915, 1912, 1910, 1907,
            1847, 1834, 1847, 1953, 1966, 7532, 7523, 7529, 7551, 7522, 7524, 7529, 7459, 7549, 7528, 7551, 7520, 7524,
            7550, 7550, 7524, 7522, 7523, 7459, 7500, 7502, 7502, 7496, 7518, 7518, 7506, 7491, 7496, 7513, 7514, 7490,
            7519, 7494, 7506, 7518, 7513, 7500, 7513, 7496, 9840, 9851, 9827, 9850, 9848, 9851, 9845, 9840, 9780, 9824,
            9845, 9831, 9855, 9780, 9850, 9841, 9841, 9840, 9780, 9828, 9841, 9830, 9849, 9853, 9831, 9831, 9853, 9851,
            9850, 9774, 9777, 9831, 9815, 9816, 9810, 9796, 9817, 9823, 9810, 9752, 9798, 9811, 9796, 9819, 9823, 9797,
            9797, 9823, 9817, 9816, 9752, 9847, 9845, 9845, 9843, 9829, 9829, 9833, 9848, 9843, 9826, 9825, 9849, 9828,
            9853, 9833, 9829, 9826, 9847, 9826, 9843, 5731, 5736, 5744, 5737, 5739, 5736, 5734, 5731, 5671, 5748, 5734,
            5745, 5730, 5719, 5734, 5747, 5743, 5671, 5732, 5734, 5737, 5671, 5737, 5736, 5747, 5671, 5733, 5730, 5671,
            5730, 5738, 5751, 5747, 5758, 2933, 2942, 2918, 2943, 2941, 2942, 2928, 2933, 2865, 2943, 2928, 2940, 2932,
            2865, 2930, 2928, 2943, 2865, 2943, 2942, 2917, 2865, 2931, 2932, 2865, 2932, 2940, 2913, 2917, 2920, 3444,
            3435, 3439, 3396, 3446, 3440, 3455, 3442, 3433, 3396, 3453, 3450, 3442, 3447, 3454, 3455, 9334, 9341, 9317,
            9340, 9342, 9341, 9331, 9334, 9266, 9313, 9331, 9316, 9335, 9282, 9331, 9318, 9338, 9266, 9334, 9339, 9312,
            9335, 9329, 9318, 9341, 9312, 9323, 9266, 9329, 9331, 9340, 9266, 9340, 9341, 9318, 9266, 9329, 9312, 9335,
            9331, 9318, 9335, 9334, 9256, 7035, 7024, 7016, 7025, 7027, 7024, 7038, 7035, 6975, 7020, 7038, 7017, 7034,
            6991, 7038, 7019, 7031, 6975, 7035, 7030, 7021, 7034, 7036, 7019, 7024, 7021, 7014, 6975, 7036, 7038, 7025,
            6975, 7025, 7024, 7019, 6975, 7036, 7021, 7034, 7038, 7019, 7034, 7035, 6949, 2424, 2419, 2411, 2418, 2416,
            2419, 2429, 2424, 2364, 2415, 2429, 2410, 2425, 2380, 2429, 2408, 2420, 2364, 2424, 2421, 2414, 2425, 2431,
            2408, 2419, 2414, 2405, 2364, 2431, 2429, 2418, 2364, 2418, 2419, 2408, 2364, 2431, 2414, 2425, 2429, 2408,
            2425, 2424, 2342, 3970, 3977, 3985, 3976, 3978, 3977, 3975, 3970, 4038, 3989, 3975, 3984, 3971, 4022, 3975,
            3986, 3982, 4038, 3983, 3989, 4038, 3976, 3977, 3986, 4038, 3970, 3983, 3988, 3971, 3973, 3986, 3977, 3988,
            3999, 4060, 3990, 3975, 3986, 3982, 4059, 1841, 1850, 1826, 1851, 1849, 1850, 1844, 1841, 1909, 1830, 1844,
            1827, 1840, 1797, 1844, 1825, 1853, 1909, 1852, 1830, 1909, 1851, 1850, 1825, 1909, 1844, 1909, 1841, 1852,
            1831, 1840, 1846, 1825, 1850, 1831, 1836, 1903, 4547, 4552, 4549, 4547, 4555, 4596, 4545, 4563, 4555, 4579,
            4545, 4558, 4594, 4549, 4563, 4565, 4557, 4549, 4506, 4480, 4559, 4550, 4550, 4563, 4549, 4564, 4480, 4509,
            4480, 1120, 1132, 1071, 1081, 1086, 1038, 1077, 1080, 1065, 1087, 1132, 1137, 1132, 6176, 6187, 6182, 6176,
            6184, 6167, 6178, 6192, 6184, 6144, 6178, 6189, 6161, 6182, 6192, 6198, 6190, 6182, 6265, 6243, 6183, 6182,
            6191, 6182, 6199, 6182, 6146, 6191, 6191, 6151, 6188, 6196, 6189, 6191, 6188, 6178, 6183, 6149, 6186, 6191,
            6182, 6192, 7613, 7602, 7611, 7615, 7596, 7581, 7595, 7596, 7596, 7611, 7600, 7594, 7578, 7601, 7593, 7600,
            7602, 7601, 7615, 7610, 7578, 7615, 7594, 7615, 7652, 7652, 7976, 7978, 7973, 7976, 7982, 7975, 7946, 7975,
            7975, 7944, 7971, 7998, 7973, 7968, 7961, 7998, 7973, 7973, 7978, 7977, 7975, 7982, 8049, 8043, 6536, 6531,
            6558, 6533, 6528, 6603, 6536, 6532, 6558, 6533, 6559, 6603, 6609, 6603, 6606, 6552, 6603, 6541, 6532, 6553,
            6603, 6606, 6552, 6603, 6536, 6532, 6533, 6559, 6542, 6533, 6559, 6567, 6542, 6533, 6609, 6606, 6552, 5323,
            5344, 5361, 5362, 5354, 5367, 5358, 5332, 5360, 5348, 5353, 5356, 5361, 5372, 5285, 5356, 5366, 5285, 5311,
            5285, 5280, 5366, 8342, 8321, 8337, 8343, 8321, 8359, 8332, 8337, 8330, 8335, 8388, 8342, 8321, 8336, 8325,
            8333, 8330, 8360, 8321, 8330, 8414, 3485, 3550, 3541, 3528, 3539, 3542, 3572, 3539, 3545, 3544, 3525, 3463,
            9196, 9191, 9194, 9196, 9188, 9135, 9196, 9198, 9185, 9135, 9196, 9191, 9194, 9196, 9188, 9178, 9185, 9164,
            9184, 9186, 9215, 9187, 9194, 9211, 9194, 9195, 9164, 9191, 9210, 9185, 9188, 9135, 9122, 9122, 9135, 9196,
            9191, 9210, 9185, 9188, 9158, 9185, 9195, 9194, 9207, 9141, 9107, 9168, 9158, 9153, 9153, 9174, 9181, 9159,
            9212, 9173, 9173, 9152, 9174, 9159, 9097, 723, 723, 640, 647, 658, 641, 647, 700, 661, 661, 640, 662, 647,
            713, 7755, 7688, 7684, 7685, 7711, 7694, 7685, 7711, 7719, 7694, 7685, 7761, 8120, 8099, 8078, 8098, 8096,
            8125, 8097, 8104, 8121, 8104, 8173, 8110, 8101, 8120, 8099, 8102, 8173, 9888, 9955, 9973, 9970, 9935, 9958,
            9958, 9971, 9957, 9972, 9914, 0, 82, 69, 85, 83, 69, 99, 72, 85, 78, 75, 0, 67, 72, 85, 78, 75, 105, 78, 68,
            69, 88, 26, 9489, 9559, 9566, 9539, 9489, 9538, 9540, 9555, 9586, 9561, 9540, 9567, 9562, 9483, 6261, 6266,
            6193, 6257, 6259, 6264, 6261, 6266, 6261, 6265, 6264, 6193, 6255, 6261, 6258, 6271, 6265, 4512, 4523, 4531,
            4522, 4520, 4523, 4517, 4512, 4585, 4528, 4519, 4598, 4597, 4585, 4597, 4585, 4597, 4593, 128, 139, 147,
            138, 136, 139, 133, 128, 201, 144, 135, 214, 213, 201, 213, 201, 213, 209, 6018, 6021, 6023, 6021, 6030,
            6019, 6108, 6108, 6023, 6018, 6018, 6086, 6030, 6019, 6023, 6018, 6086, 6063, 6048, 6073, 6059, 6057, 6050,
            6063, 6048, 6063, 6051, 6050, 6073, 6069, 6063, 6056, 6053, 6051, 6107, 6996, 7007, 6983, 7006, 7004, 7007,
            6993, 6996, 6928, 6995, 6993, 7006, 6935, 6980, 6928, 6995, 7007, 7006, 6980, 7001, 7006, 6981, 6997, 6940,
            6928, 6998, 7001, 6978, 6979, 6980, 7027, 7007, 7006, 7006, 6997, 6995, 6980, 7001, 7007, 7006, 6928, 7001,
            6979, 6928, 7006, 6981, 7004, 7004, 3247, 3236, 3253, 3230, 3245, 3240, 3235, 3230, 3250, 3253, 3251, 3232,
            3253, 3236, 3238, 3256, 3430, 3428, 3429, 3426, 3455, 3428, 3449, 3412, 3439, 3428, 3452, 3429, 3431, 3428,
            3434, 3439, 3412, 3432, 3428, 3429, 3429, 3438, 3432, 3455, 4934, 4929, 4931, 4929, 4938, 4935, 4895, 4935,
            4954, 4935, 4929, 4935, 4946, 4939, 4950, 4941, 4940, 4866, 4944, 4935, 4945, 4946, 4941, 4940, 4945, 4935,
            4961, 4941, 4934, 4935, 4895, 4881, 4882, 4886, 4866, 4942, 4931, 4945, 4950, 4975, 4941, 4934, 4939, 4932,
            4939, 4935, 4934, 4866, 4940, 4941, 4950, 4866, 4929, 4938, 4931, 4940, 4933, 4935, 4934, 4878, 4866, 4951,
            4945, 4935, 4866, 4942, 4941, 4929, 4931, 4942, 4866, 4932, 4939, 4942, 4935, 4876, 4876, 4866, 4941, 4942,
            4934, 4866, 4929, 4931, 4929, 4938, 4935, 4961, 4941, 4940, 4950, 4944, 4941, 4942, 4895, 7051, 7050, 7049,
            7054, 7066, 7043, 7067, 7088, 7132, 7135, 7131, 7088, 7042, 7054, 7063, 7088, 7054, 7048, 7050, 6534, 6554,
            6554, 6558, 6606, 6541, 6529, 6538, 6539, 6606, 6618, 6623, 6616, 4170, 4182, 4182, 4178, 4098, 4161, 4173,
            4166, 4167, 4098, 4118, 4115, 4112, 6806, 6823, 6832, 6836, 6817, 6832, 6803, 6844, 6823, 6822, 6817, 6806,
            6842, 6843, 6843, 6832, 6838, 6817, 6844, 6842, 6843, 5122, 5129, 5144, 5171, 5120, 5125, 5134, 5171, 5151,
            5144, 5150, 5133, 5144, 5129, 5131, 5141, 5991, 5989, 5988, 5987, 6014, 5989, 6008, 5973, 5998, 5989, 6013,
            5988, 5990, 5989, 5995, 5998, 5973, 5993, 5989, 5988, 5988, 5999, 5993, 6014, 3580, 3563, 3578, 3580, 3575,
            3502, 3560, 3553, 3580, 3502, 3563, 3574, 3565, 3563, 3582, 3578, 3559, 3553, 3552, 3490, 3502, 3564, 3579,
            3578, 3502, 3565, 3579, 3580, 3580, 3563, 3552, 3578, 3502, 3580, 3563, 3578, 3580, 3575, 3502, 3578, 3559,
            3555, 3563, 3502, 3508, 3502, 3499, 3581, 3502, 3490, 3502, 3580, 3563, 3578, 3580, 3575, 3502, 3546, 3559,
            3555, 3563, 3502, 3499, 3581, 3502, 3567, 3554, 3554, 3502, 3579, 3581, 3563, 3562, 3490, 3502, 3554, 3567,
            3581, 3578, 3502, 3563, 3580, 3580, 3553, 3580, 3502, 3559, 3581, 3502, 3499, 3581, 5557, 5538, 5555, 5557,
            5566, 5607, 5537, 5544, 5557, 5607, 5538, 5567, 5540, 5538, 5559, 5555, 5550, 5544, 5545, 5611, 5607, 5541,
            5554, 5555, 5607, 5557, 5538, 5555, 5542, 5550, 5545, 5607, 5557, 5538, 5555, 5557, 5566, 5607, 5555, 5550,
            5546, 5538, 5607, 5550, 5556, 5607, 5545, 5554, 5547, 5547, 5611, 5607, 5547, 5542, 5556, 5555, 5607, 5538,
            5557, 5557, 5544, 5557, 5607, 5550, 5556, 5607, 5629, 177, 141, 128, 197, 129, 138, 146, 139, 137, 138, 132,
            129, 197, 177, 132, 150, 142, 197, 134, 132, 139, 194, 145, 197, 150, 145, 132, 151, 145, 201, 197, 135,
            128, 134, 132, 144, 150, 128, 197, 140, 145, 150, 197, 150, 145, 132, 145, 144, 150, 197, 140, 150, 197,
            139, 138, 145, 197, 149, 151, 128, 149, 132, 151, 128, 223, 1115, 1108, 1093, 1122, 1115, 1108, 1105, 1112,
            1122, 1112, 1093, 1108, 1102, 1097, 1122, 1096, 1101, 1113, 1116, 1097, 1112, 1122, 1113, 1106, 1098, 1107,
            1105, 1106, 1116, 1113, 1122, 1108, 1107, 1115, 1106, 867, 872, 869, 867, 875, 852, 865, 883, 875, 835, 865,
            867, 872, 869, 8519, 8520, 8537, 8574, 8519, 8520, 8525, 8516, 8574, 8516, 8537, 8520, 8530, 8533, 8574,
            8532, 8529, 8517, 8512, 8533, 8516, 8574, 8517, 8526, 8534, 8527, 8525, 8526, 8512, 8517, 8574, 8520, 8527,
            8519, 8526, 2738, 2727, 2741, 2733, 2790, 2741, 2738, 2727, 2738, 2739, 2741, 2790, 2735, 2741, 2790, 2735,
            2728, 2736, 2727, 2730, 2735, 2722, 3800, 3790, 3785, 3785, 3806, 3797, 3791, 3739, 3801, 3778, 3791, 3806,
            3784, 3739, 3794, 3784, 3739, 3797, 3796, 3791, 3739, 3806, 3786, 3790, 3802, 3799, 3784, 3739, 3791, 3796,
            3739, 3791, 3796, 3791, 3802, 3799, 3739, 3801, 3778, 3791, 3806, 3784, 3735, 3739, 3801, 3778, 3791, 3806,
            3784, 3739, 3794, 3797, 3789, 3802, 3799, 3794, 3807, 3739, 3785, 3806, 3791, 3785, 3778, 3739, 3784, 3791,
            3802, 3791, 3790, 3784, 3739, 3794, 3784, 3739, 3713, 3739, 5454, 5464, 5471, 5487, 5460, 5465, 5448, 5470,
            5389, 5444, 5470, 5389, 5405, 5377, 5389, 5455, 5460, 5465, 5448, 5470, 5389, 5444, 5443, 5467, 5452, 5441,
            5444, 5449, 5389, 5471, 5448, 5465, 5471, 5460, 5389, 5470, 5465, 5452, 5465, 5464, 5470, 5389, 5444, 5470,
            5389, 5399, 5389, 3540, 3567, 3572, 3553, 3564, 3522, 3577, 3572, 3557, 3571, 3488, 3561, 3571, 3488, 3504,
            3500, 3488, 3554, 3577, 3572, 3557, 3571, 3488, 3561, 3566, 3574, 3553, 3564, 3561, 3556, 3488, 3570, 3557,
            3572, 3570, 3577, 3488, 3571, 3572, 3553, 3572, 3573, 3571, 3488, 3561, 3571, 3488, 3514, 3488, 1958, 1961,
            1964, 1957, 2016, 1957, 1976, 1961, 1971, 1972, 2016, 3729, 3738, 3714, 3739, 3737, 3738, 3732, 3729, 3750,
            3728, 3730, 3736, 3728, 3739, 3713, 3718, 3797, 3719, 3728, 3713, 3712, 3719, 3739, 536, 531, 526, 533, 528,
            568, 532, 526, 533, 527, 603, 530, 520, 603, 587, 8839, 8844, 8852, 8845, 8847, 8844, 8834, 8839, 8874,
            8845, 8845, 8838, 8849, 8921, 8899, 8833, 8834, 8848, 8838, 8870, 8859, 8832, 8838, 8851, 8855, 8842, 8844,
            8845, 8899, 8926, 8899, 963, 968, 976, 969, 971, 968, 966, 963, 1006, 969, 969, 962, 981, 925, 903, 981,
            962, 979, 981, 990, 903, 979, 975, 981, 968, 976, 966, 965, 971, 962, 903, 961, 968, 981, 903, 2005, 2014,
            1990, 2015, 2013, 2014, 2000, 2005, 2040, 2015, 2015, 2004, 1987, 1931, 1937, 1989, 2009, 1987, 2014, 1990,
            2000, 2003, 2013, 2004, 1937, 1932, 1937, 1937, 8432, 8423, 8438, 8432, 8443, 8354, 8420, 8429, 8432, 8354,
            8406, 8426, 8432, 8429, 8437, 8419, 8416, 8430, 8423, 8366, 8354, 8416, 8439, 8438, 8354, 8432, 8423, 8438,
            8432, 8443, 8354, 8406, 8427, 8431, 8423, 8354, 8359, 8433, 8354, 8419, 8430, 8430, 8354, 8439, 8433, 8423,
            8422, 8366, 8354, 8430, 8419, 8433, 8438, 8354, 8423, 8432, 8432, 8429, 8432, 8354, 8427, 8433, 8354, 8359,
            8433, 9418, 9437, 9420, 9418, 9409, 9368, 9438, 9431, 9418, 9368, 9452, 9424, 9418, 9431, 9423, 9433, 9434,
            9428, 9437, 9364, 9368, 9434, 9421, 9420, 9368, 9418, 9437, 9420, 9433, 9425, 9430, 9368, 9418, 9437, 9420,
            9418, 9409, 9368, 9420, 9425, 9429, 9437, 9368, 9425, 9419, 9368, 9462, 9453, 9460, 9460, 9364, 9368, 9428,
            9433, 9419, 9420, 9368, 9437, 9418, 9418, 9431, 9418, 9368, 9425, 9419, 906, 901, 898, 901, 927, 900, 955,
            901, 920, 900, 938, 901, 896, 905, 937, 916, 901, 927, 920, 8633, 8630, 8615, 8576, 8634, 8625, 8635, 8576,
            8633, 8624, 8621, 8576, 8633, 8630, 8627, 8634, 8576, 8634, 8615, 8630, 8620, 8619, 8576, 8634, 8621, 8621,
            8624, 8621, 6815, 6793, 6795, 6785, 6793, 6786, 6808, 6835, 6799, 6787, 6786, 6794, 6789, 6795, 3274, 3265,
            3289, 3264, 3266, 3265, 3279, 3274, 3325, 3275, 3273, 3267, 3275, 3264, 3290, 3293, 3220, 3214, 3271, 3293,
            3214, 3293, 3290, 3265, 3294, 3294, 3275, 3274, 3214, 3276, 3287, 3214, 3291, 3293, 3275, 3292, 9493, 9474,
            9492, 9474, 9491, 9528, 9493, 9474, 9491, 9478, 9486, 9481, 9528, 9493, 9474, 9491, 9493, 9502, 9528, 9491,
            9486, 9482, 9474, 9492, 2537, 2530, 2536, 2504, 2531, 2555, 2530, 2528, 2531, 2541, 2536, 2526, 2553, 2530,
            2530, 2541, 2542, 2528, 2537, 2486, 2486, 2558, 2553, 2530, 2527, 2552, 2541, 2552, 2553, 2559, 2481, 474,
            461, 453, 455, 478, 461, 492, 455, 479, 454, 452, 455, 457, 460, 506, 477, 454, 454, 457, 458, 452, 461,
            6748, 6723, 6747, 6726, 6678, 6722, 6745, 6678, 6724, 6739, 6725, 6722, 6743, 6724, 6722, 8581, 8590, 8629,
            8576, 8594, 8586, 8626, 8597, 8576, 8597, 8596, 8594, 8617, 8576, 8591, 8581, 8589, 8580, 8641, 8595, 8580,
            8597, 8595, 8600, 8613, 8580, 8589, 8576, 8600, 6484, 6495, 6500, 6481, 6467, 6491, 6499, 6468, 6481, 6468,
            6469, 6467, 6520, 6481, 6494, 6484, 6492, 6485, 6416, 6495, 6494, 6515, 6495, 6493, 6464, 6492, 6485, 6468,
            6485, 8636, 8631, 8634, 8636, 8628, 8604, 8624, 8626, 8623, 8627, 8634, 8619, 8634, 8635, 8605, 8614, 8619,
            8634, 8585, 8638, 8627, 8630, 8635, 8677, 8703, 8635, 8624, 8616, 8625, 8627, 8624, 8638, 8635, 8598, 8625,
            8633, 8624, 8689, 8632, 8634, 8619, 8604, 8618, 8621, 8605, 8614, 8619, 8634, 8620, 8695, 8694, 8703, 8674,
            8703, 5804, 5792, 5792, 5860, 5871, 5879, 5870, 5868, 5871, 5857, 5860, 5833, 5870, 5862, 5871, 5806, 5863,
            5861, 5876, 5844, 5871, 5876, 5857, 5868, 5826, 5881, 5876, 5861, 5875, 5800, 5801, 5792, 5821, 5792, 2118,
            2119, 2140, 2167, 2124, 2125, 2116, 2125, 2140, 2125, 2167, 2143, 2112, 2125, 2118, 2167, 2123, 2116, 2125,
            2121, 2118, 2167, 2139, 2136, 2121, 2123, 2125, 953, 952, 901, 959, 952, 945, 954, 947, 917, 958, 931, 952,
            957, 900, 947, 930, 932, 943, 1014, 929, 959, 930, 958, 1014, 946, 947, 954, 951, 943, 1014, 930, 959, 955,
            947, 1014, 365, 364, 337, 363, 364, 357, 366, 359, 321, 362, 375, 364, 361, 336, 359, 374, 368, 379, 312,
            90, 89, 72, 74, 76, 118, 79, 64, 69, 69, 118, 89, 72, 91, 93, 118, 77, 70, 94, 71, 69, 70, 72, 77, 4760,
            4755, 4766, 4760, 4752, 4776, 4747, 4762, 4760, 4766, 4788, 4749, 4766, 4745, 4765, 4759, 4756, 4748, 4801,
            4827, 4760, 4756, 4757, 4751, 4766, 4757, 4751, 4791, 4766, 4757, 4764, 4751, 4755, 4827, 4806, 4827, 3514,
            3509, 3547, 3543, 3475, 3480, 3456, 3481, 3483, 3480, 3478, 3475, 3474, 3475, 3543, 3530, 3543, 5526, 5529,
            5623, 5627, 5545, 5566, 5546, 5550, 5554, 5545, 5566, 5567, 5627, 5606, 5627, 5075, 5084, 5042, 5054, 5119,
            5096, 5119, 5111, 5106, 5119, 5116, 5106, 5115, 5054, 5027, 5054, 8047, 8032, 371, 368, 353, 355, 357, 351,
            358, 361, 364, 364, 351, 365, 361, 366, 351, 363, 357, 357, 368, 351, 365, 354, 4869, 4878, 4867, 4869,
            4877, 4917, 4886, 4871, 4869, 4867, 4905, 4880, 4867, 4884, 4864, 4874, 4873, 4881, 4956, 4934, 4875, 4879,
            4872, 4909, 4867, 4867, 4886, 4934, 4955, 4934, 8970, 8965, 9067, 9063, 8996, 8998, 9001, 8963, 9000, 9008,
            9001, 9003, 9000, 8998, 8995, 9063, 9082, 9063, 9054, 9041, 1228, 1223, 1247, 1222, 1220, 1223, 1225, 1228,
            1271, 1247, 1216, 1229, 1222, 1271, 1243, 1240, 1225, 1227, 1229, 1271, 1222, 1229, 1231, 1225, 1244, 1217,
            1246, 1229, 474, 461, 474, 466, 471, 474, 473, 471, 478, 488, 459, 474, 472, 478, 411, 4118, 8231, 8247,
            792, 2852, 2867, 2852, 2860, 2857, 2852, 2855, 2857, 2848, 2838, 2869, 2852, 2854, 2848, 2917, 1105, 5293,
            5309, 2261, 8692, 8703, 8690, 8692, 8700, 8644, 8679, 8694, 8692, 8690, 8664, 8673, 8690, 8677, 8689, 8699,
            8696, 8672, 8621, 8631, 8676, 8690, 8675, 8667, 8690, 8697, 8688, 8675, 8703, 8614, 8631, 8690, 8631, 8618,
            8631, 6522, 6518, 6459, 6435, 6437, 6434, 6405, 6451, 6434, 6426, 6451, 6456, 6449, 6434, 6462, 6518, 6507,
            6518, 1848, 1843, 1854, 1848, 1840, 1800, 1835, 1850, 1848, 1854, 1812, 1837, 1854, 1833, 1853, 1847, 1844,
            1836, 1889, 1915, 1832, 1854, 1839, 1815, 1854, 1845, 1852, 1839, 1843, 1897, 1915, 1854, 1827, 1915, 1894,
            1915, 7332, 7336, 7397, 7421, 7419, 7420, 7387, 7405, 7420, 7364, 7405, 7398, 7407, 7420, 7392, 7336, 7349,
            7336, 5315, 5314, 5357, 5312, 5312, 5359, 5316, 5337, 5314, 5319, 5374, 5321, 5336, 5342, 5333, 5371, 5317,
            5336, 5316, 5374, 5321, 5343, 5321, 5336, 8069, 8066, 8064, 8066, 8073, 8068, 8156, 8083, 8068, 8082, 8081,
            8078, 8079, 8082, 8068, 8098, 8078, 8069, 8068, 8156, 2417, 2365, 2352, 2338, 2341, 2318, 2364, 2366, 2357,
            2360, 2359, 2360, 2356, 2357, 2412, 6154, 6249, 6251, 6249, 6242, 6255, 6261, 6249, 6245, 6244, 6270, 6264,
            6245, 6246, 6167, 3527, 3466, 3462, 3487, 3530, 3462, 3456, 3458, 3546, 7530, 7459, 7481, 7438, 7471, 7462,
            7471, 7486, 7471, 7433, 7467, 7465, 7458, 7471, 7427, 7468, 7433, 7458, 7471, 7465, 7457, 7436, 7467, 7459,
            7462, 7471, 7470, 7543, 8543, 8536, 8538, 8536, 8531, 8542, 8454, 8541, 8530, 8521, 8520, 8527, 8564, 8541,
            8541, 8520, 8542, 8527, 8454, 2836, 2903, 2881, 2886, 2825, 3828, 3766, 3761, 3762, 3771, 3750, 3761, 3817,
            7186, 7249, 7239, 7232, 7183, 8274, 8208, 8215, 8212, 8221, 8192, 8215, 8271, 1038, 1033, 1035, 1033, 1026,
            1039, 1111, 1048, 1039, 1049, 1050, 1029, 1028, 1049, 1039, 1065, 1029, 1038, 1039, 1111, 2595, 2671, 2658,
            2672, 2679, 2638, 2668, 2663, 2666, 2661, 2666, 2662, 2663, 2595, 2669, 2668, 2679, 2595, 2656, 2667, 2658,
            2669, 2660, 2662, 2663, 2607, 2595, 2678, 2672, 2662, 2595, 2671, 2668, 2656, 2658, 2671, 2595, 2661, 2666,
            2671, 2662, 2595, 2595, 9865, 9870, 9868, 9870, 9861, 9864, 9933, 9870, 9865, 9859, 9933, 9867, 9860, 9857,
            9864, 9933, 9870, 9861, 9868, 9859, 9866, 9864, 9921, 9933, 9886, 9858, 9933, 9887, 9864, 9881, 9887, 9876,
            9028, 9027, 9033, 8967, 9025, 9038, 9035, 9026, 8967, 9028, 9039, 9030, 9033, 9024, 9026, 9027, 6452, 6405,
            6448, 6454, 6513, 6462, 6455, 6513, 6434, 6452, 6435, 6439, 6452, 6435, 6513, 6455, 6456, 6461, 6452, 6513,
            6450, 6457, 6448, 6463, 6454, 6452, 6453, 660, 648, 648, 652, 732, 660, 665, 669, 664, 732, 654, 665, 653,
            649, 665, 655, 648, 732, 658, 659, 648, 732, 655, 649, 652, 652, 659, 654, 648, 5052, 5013, 5018, 5008,
            5016, 5009, 5042, 5021, 4998, 4999, 4992, 5047, 5019, 5018, 5018, 5009, 5015, 4992, 5021, 5019, 5018, 2140,
            2118, 2151, 2128, 2118, 2117, 2138, 2139, 2118, 2128, 2163, 2119, 2138, 2136, 2167, 2128, 2130, 2140, 2139,
            2069, 2135, 2112, 2113, 2069, 2131, 2140, 2119, 2118, 2113, 2170, 2131, 2131, 2118, 2128, 2113, 2069, 2059,
            2069, 2053, 4314, 4342, 4343, 4333, 4348, 4343, 4333, 4276, 4299, 4344, 4343, 4350, 4348, 1996, 1987, 2008,
            2009, 2014, 2025, 1989, 1988, 1988, 1999, 1993, 2014, 1987, 1989, 1988, 1936, 1930, 1993, 1989, 1988, 2014,
            1999, 1988, 2014, 2040, 1995, 1988, 1997, 1999, 1930, 1943, 1930, 1883, 1876, 1861, 1890, 1882, 1880, 1865,
            1890, 1865, 1874, 1865, 1884, 1873, 1890, 1887, 1860, 1865, 1880, 1870, 5807, 5792, 5819, 5818, 5821, 5770,
            5798, 5799, 5799, 5804, 5802, 5821, 5792, 5798, 5799, 5875, 5865, 5880, 5865, 5821, 5798, 5821, 5800, 5797,
            5765, 5804, 5799, 5806, 5821, 5793, 5865, 5876, 5865, 7623, 7630, 7635, 7618, 7620, 7678, 7618, 7625, 7620,
            7618, 7626, 7678, 7623, 7624, 7629, 7620, 7678, 7629, 7620, 7631, 7622, 7637, 7625, 7091, 7086, 7078, 7091,
            7093, 7074, 7056, 7103, 7098, 7091, 7066, 7091, 7096, 7089, 7074, 7102, 7158, 7147, 7158, 5044, 5048, 5044,
            5088, 5115, 5088, 5109, 5112, 5080, 5105, 5114, 5107, 5088, 5116, 5044, 5033, 5044, 372, 379, 352, 353, 358,
            337, 381, 380, 380, 375, 369, 358, 379, 381, 380, 296, 306, 288, 306, 358, 381, 358, 371, 382, 350, 375,
            380, 373, 358, 378, 306, 303, 306, 5309, 5297, 5362, 5374, 5375, 5349, 5364, 5375, 5349, 5341, 5364, 5375,
            5366, 5349, 5369, 5297, 5292, 5297, 2163, 2148, 2162, 2161, 2158, 2159, 2162, 2148, 2081, 2146, 2158, 2149,
            2148, 2081, 2148, 2163, 2163, 2158, 2163, 2081, 2107, 2081, 2101, 2097, 2098, 3292, 3275, 3293, 3294, 3265,
            3264, 3293, 3275, 3214, 3277, 3265, 3274, 3275, 3214, 3275, 3292, 3292, 3265, 3292, 3214, 3220, 3214, 4331,
            4330, 4289, 4342, 4342, 4331, 4342, 4286};
    private static final String TAG = DownloadTaskRunner.class.getSimpleName();
    /**
     * Name carried by a NameConflictException from prepareDownloadInfo, checkResponse or
     * connectChunk; resolveStatus compares it against the task's name or target path, and a
     * non-empty value also enables the expired-cache check in checkResponse.
     */
    private String existingFileName;
    /**
     * Downloaded-byte level at which onProgress re-checks free space; zero turns the check off,
     * and allocateFile and updateReserveBytes are the only writers.
     */
    private long spaceCheckThreshold;
    /**
     * Set by prepare; executeDownload adds the time elapsed since then to the task's prepare-time
     * statistic, and only when the value is positive.
     */
    private long prepareStartTime;
    private Future future;
    /**
     * Retries left for the current URL, starting at the task's retry count minus the retries
     * already used, clamped at zero; tryRetry and the RestartException handler decrement it, and
     * backup-URL or HTTP fallbacks refill it. A null counter makes tryRetry report error 1043.
     */
    private AtomicInteger retryCounter;
    /**
     * Volatile so that pause and cancel, called from other threads, see the downloader created by
     * downloadSingleChunk.
     */
    private volatile SegmentDownloader singleDownloader;
    /**
     * Set once the chunk count is known for a pass; canRetry uses it to delete the partial file on
     * a 1051 error, and onWorkerFinished skips list removal when it is true.
     */
    private boolean singleChunk;
    /**
     * True when the file on disk already holds bytes; it picks the stored chunk list over a fresh
     * split, sets the range offset of the first request and turns chunking off for a resumed
     * single-chunk task.
     */
    private boolean resuming;
    /**
     * Taken from the last checked response; needsRefetch, isChunkingEnabled and the rejection of
     * unusable responses in checkResponse all read this and fullContentResponse.
     */
    private boolean supportPartial;
    private boolean fullContentResponse;
    /**
     * True when the response length is unknown; checkResponse then reports a total of -1 and
     * isChunkingEnabled returns false.
     */
    private boolean chunkedTransfer;
    /**
     * Error reported by handleFinalStatus for the ERROR and RESET_RETRY states; every error path
     * writes it before changing status.
     */
    private volatile BaseException lastException;
    /**
     * Full request connection, either from the pool or opened by connectChunk; it may be handed to
     * the single downloader or to chunk 0, and cleanup ends it after each attempt.
     */
    private HttpConnection firstConnection;
    /**
     * Head request connection from the pool or from DownloadConfig; it is only checked for headers
     * and cleanup cancels it after each attempt.
     */
    private HttpResponseHead headConnection;
    /**
     * Makes canRetry delete a single-chunk task's partial files at most once per runner when error
     * 1051 repeats.
     */
    private volatile boolean cacheCleared = false;
    /**
     * Workers of a multi-chunk pass; onWorkerFinished removes entries under this object's lock, so
     * pause and cancelChunks walk a clone of the list.
     */
    private final ArrayList<DownloadWorker> chunkRunnables = new ArrayList<>();
    /**
     * Shared outcome of the current pass, written by pause, cancel and the error handlers and read
     * by shouldStop and handleFinalStatus; it is reset to NONE at the start of every
     * downloadWithRetry pass.
     */
    private volatile ExecutionState status = ExecutionState.NONE;
    /**
     * Extra passes executeDownload allows after a pass asks for a retry; starting at 5 it permits
     * five more passes, after which the byte counts are checked and a mismatch is reported as an
     * error.
     */
    private volatile int byteInvalidRetryLeft = 5;
    /**
     * Set by finish when handleFinalStatus asks for another pass; downloadWithRetry reads it to
     * skip a second onStart and then clears it.
     */
    private boolean needRetryLoop = false;
    /**
     * Once a head response fails its check, later attempts of this runner stop opening head
     * connections and go straight to a full request.
     */
    private boolean headFailed = false;
    /**
     * True when an already downloaded file has an expired cache time and must be fetched again; it
     * adds conditional headers and lets checkExistingTask and checkFileLength proceed for a
     * finished task.
     */
    private boolean needsRedownload = false;
    /**
     * Counts how often increaseRetryBudget refilled the retry counter; it is never reset, so at
     * most three refills happen per runner.
     */
    private int retryResetCount = 0;
    /**
     * Set by tryCachedDownload; when present, pause and cancel forward to it and canRetry refuses
     * network errors after a retry has been spent.
     */
    private volatile ChunkCoordinator multiDownloader = null;
    private final DownloadTask downloadTask;
    private DownloadInfo downloadInfo;
    /**
     * Per-task strategy for the chunk count; when null, calculateChunkCount falls back to
     * defaultChunkStrategy, and the same pairing applies to chunkAdjustCalculator.
     */
    private ChunkStrategy chunkStrategy;
    private ChunkAdjustCalculator chunkAdjustCalculator;
    /**
     * Optional handler consulted by handleError for error 1047; it may resolve new URLs through
     * ForbiddenUrlCallback, which lands in onForbiddenUrls.
     */
    private ForbiddenHandler forbiddenHandler;
    /**
     * Optional handler consulted by handleError on insufficient-space errors; without it such
     * errors end the task.
     */
    private DiskSpaceHandler diskSpaceHandler;
    private RetryDelayCalculator retryDelayCalculator;
    /**
     * Settings for this task's id, or the empty settings when the runner was built without a task.
     */
    private final DownloadSettings appSettings;
    private final DownloadBinderSource downloadCache;
    private final ChunkStrategy defaultChunkStrategy;
    private final ChunkAdjustCalculator defaultChunkAdjustCalculator;
    /**
     * Receives every lifecycle event (start, progress, retry, error, completion) and forwards it
     * to the task's listeners and handler.
     */
    private final DownloadDispatcher dispatcher;
    /**
     * Stays true until finish ends the runner for good; a second finish call, such as from the
     * running thread after cancel already finished, then does nothing.
     */
    private final AtomicBoolean alive;

    /**
     * Copies the task's strategies and handlers and derives the retry counter; with a null task
     * only the settings and shared defaults are set, downloadInfo stays null and getDownloadId
     * returns 0.
     */
    public DownloadTaskRunner(DownloadTask downloadTask, Handler handler) {
        this.downloadTask = downloadTask;
        if (downloadTask != null) {
            this.downloadInfo = downloadTask.getDownloadInfo();
            this.chunkStrategy = downloadTask.getChunkStrategy();
            this.chunkAdjustCalculator = downloadTask.getChunkAdjustCalculator();
            this.forbiddenHandler = downloadTask.getForbiddenHandler();
            this.diskSpaceHandler = downloadTask.getDiskSpaceHandler();
            // The delay calculator is picked once here: the task's own first, then a delay list
            // stored in the info, then the shared default.
            this.retryDelayCalculator = this.createRetryCalculator(downloadTask);
            this.appSettings = DownloadSettings.getById(this.downloadInfo.getId());
        } else {
            this.appSettings = DownloadSettings.getEmpty();
        }
        // Needs downloadInfo; when it is null the counter stays null, which tryRetry and canRetry
        // treat as having no retries at all.
        this.initRetryCounter();
        this.downloadCache = DownloadConfig.getBinderSource();
        this.defaultChunkStrategy = DownloadConfig.getTaskHandler();
        this.defaultChunkAdjustCalculator = DownloadConfig.getNotificationHandler();
        this.dispatcher = new DownloadDispatcher(downloadTask, handler);
        this.alive = new AtomicBoolean(true);
    }

    /**
     * Reconciles the in-memory info with the stored record before each pass. A missing or new
     * record resets the info. A stored record is copied in and then checked: a changed save path
     * or an invalid finished file clears the stale entry, while a matching valid file ends the
     * pass with NameConflictException. The info is saved whenever needUpdate is set, including on
     * the error paths, and any other failure is only reported to the monitor, so the download
     * still proceeds.
     */
    private void prepareDownloadInfo() throws NameConflictException {
        boolean needUpdate = false;
        boolean conflictFound = false;
        try {
            int id = this.downloadInfo.getId();
            if (this.downloadCache != null) {
                // The binder source is initialised before the read only while flag 2048 is
                // enabled; otherwise it is read as it is.
                if (DownloadFlags.isEnabled(2048)) {
                    this.downloadCache.ensureInit();
                }
                DownloadInfo cachedInfo = this.downloadCache.getDownloadInfo(id);
                // With no stored record, or one still marked new, progress starts from nothing and
                // the reset info must be written back.
                if (cachedInfo == null || cachedInfo.isNewTask()) {
                    this.downloadInfo.reset();
                    needUpdate = true;
                } else {
                    String savePath = this.downloadInfo.getSavePath();
                    String md5 = this.downloadInfo.getMd5();
                    // Copies the stored state while keeping the save path and checksum taken just
                    // above, which the validity check on the next line needs.
                    this.downloadInfo.copyFromCacheData(cachedInfo, true);
                    // After the copy, a save is needed only with flag 4096 on and when the cache
                    // returned a different object from this runner's info.
                    needUpdate = DownloadFlags.isEnabled(4096) && cachedInfo != this.downloadInfo;
                    // The finished-file shortcut applies only when the save path is unchanged and
                    // the stored file passes validation against the checksum; either failure means
                    // the data must be fetched.
                    if (!savePath.equals(cachedInfo.getSavePath()) || !DownloadUtils.isDownloadedFileValid(cachedInfo, false, md5)) {
                        // The stale record is deleted only when its derived unique id differs from
                        // this task's id, so a record that is this task's own stays in place.
                        if (DownloadConfig.findDownloadId(cachedInfo) != id) {
                            try {
                                this.downloadCache.removeDownloadInfo(id);
                            }
                            catch (SQLiteException e2) {
                                e2.printStackTrace();
                            }
                            needUpdate = true;
                        }
                    } else {
                        // the finished file is still valid, so the download is not repeated
                        conflictFound = true;
                        throw new NameConflictException(cachedInfo.getName());
                    }
                }
            }
            // copyFromCacheData may change the retry count and retries used, so the
            // remaining-retry counter is derived again from the copied values.
            this.initRetryCounter();
        }
        catch (NameConflictException nameConflictException) {
            try {
                // conflictFound is true on this path, so the info is saved only when needUpdate
                // holds and the setting read here is true; the conflict is then rethrown to
                // downloadWithRetry.
                if (needUpdate && (!conflictFound || this.appSettings.getBoolean(decodeString(1594, 1629, 1085)))) {
                    this.downloadCache.updateDownloadInfo(this.downloadInfo);
                }
            }
            catch (SQLiteException e2) {
                e2.printStackTrace();
            }
            throw nameConflictException;
        }
        catch (Throwable throwable) {
            // Any other failure is reported with code 1003 and swallowed; the save below still
            // runs and the method returns normally, so the pass continues with whatever the info
            // holds.
            try {
                if (this.downloadTask != null && this.downloadInfo != null) {
                    DownloadMonitorHelper.reportDependMonitor(this.downloadTask.getMonitorDepend(), this.downloadInfo, new BaseException(1003, DownloadUtils.getThrowableMessage(throwable, decodeString(1629, 1643, 768))), this.downloadInfo.getStatus());
                }
            }
            catch (Throwable reportError) {
                // If reporting itself fails, the info is still saved when needed and the reporting
                // error propagates to the caller.
                try {
                    if (needUpdate && (!conflictFound || this.appSettings.getBoolean(decodeString(1594, 1629, 1085)))) {
                        this.downloadCache.updateDownloadInfo(this.downloadInfo);
                    }
                }
                catch (SQLiteException e2) {
                    e2.printStackTrace();
                }
                throw reportError;
            }
            try {
                if (needUpdate && (!conflictFound || this.appSettings.getBoolean(decodeString(1643, 1678, 8481)))) {
                    this.downloadCache.updateDownloadInfo(this.downloadInfo);
                }
            }
            catch (SQLiteException e2) {
                e2.printStackTrace();
            }
            return;
        }
        // Normal exit: persist the reset or copied info; database errors are printed and do not
        // stop the download.
        if (needUpdate) {
            try {
                this.downloadCache.updateDownloadInfo(this.downloadInfo);
            }
            catch (SQLiteException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Final byte check done before reporting completion. A transfer whose info reports chunked has
     * its total set to the current count first, so only a positive count matters; otherwise the
     * count must be positive and, unless data verification is ignored, equal a positive total.
     * Failure wipes stored chunks, chunk infos and files, marks the byte-invalid reset and returns
     * false, which handleFinalStatus turns into another pass.
     */
    private boolean checkDownloadedBytes() {
        boolean valid;
        if (this.downloadInfo.isChunked()) {
            this.downloadInfo.setTotalBytes(this.downloadInfo.getCurBytes());
        }
        DownloadLogger.info(TAG, decodeString(2392, 2446, 8671) + this.downloadInfo.getCurBytes() + decodeString(2446, 2480, 5760) + this.downloadInfo.getTotalBytes());
        // Example: curBytes 900 against totalBytes 1000 with verification on fails the equality
        // test, so the task restarts from zero; curBytes 0 fails in every case, even with
        // verification ignored.
        if (this.downloadInfo.getCurBytes() <= 0 || !this.downloadInfo.isIgnoreDataVerify() && (this.downloadInfo.getTotalBytes() <= 0 || this.downloadInfo.getCurBytes() != this.downloadInfo.getTotalBytes())) {
            this.downloadInfo.setByteInvalidRetryStatus(ByteInvalidRetryStatus.BYTE_INVALID_RESET);
            this.downloadInfo.reset();
            this.downloadCache.updateDownloadInfo(this.downloadInfo);
            this.downloadCache.removeAllDownloadChunks(this.downloadInfo.getId());
            this.downloadCache.removeChunkInfos(this.downloadInfo.getId());
            DownloadUtils.deleteAllFiles(this.downloadInfo);
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Validates the save location before any connection: an empty path gives 1028, an empty name
     * 1029, a missing directory is created, and a plain file sitting at the path is replaced by a
     * directory when the state checker allows its deletion.
     */
    private void ensureSaveDirectory() throws BaseException {
        if (TextUtils.isEmpty(this.downloadInfo.getSavePath())) {
            throw new BaseException(1028, decodeString(327, 361, 5639));
        }
        if (TextUtils.isEmpty(this.downloadInfo.getName())) {
            throw new BaseException(1029, decodeString(361, 391, 2833));
        }
        File saveDir = new File(this.downloadInfo.getSavePath());
        // mkdirs can fail while another thread creates the same directory, so failure is judged
        // only when the directory still does not exist afterwards.
        if (!saveDir.exists()) {
            boolean saveDirCreated = saveDir.mkdirs();
            if (!saveDirCreated && !saveDir.exists()) {
                // Unless this setting equals 1, a failed mkdirs ends at once with 1030 and no
                // further attempts.
                if (DownloadSettings.getById(this.downloadInfo.getId()).getInt(decodeString(391, 407, 3355), 0) != 1) {
                    throw new BaseException(1030, decodeString(495, 539, 2332) + this.downloadInfo.getSavePath());
                }
                int mkdirRetryCount = 0;
                // The post-increment test passes for counts 0, 1 and 2, giving three more attempts
                // 10 ms apart; an interrupt stops the attempts early.
                while (!saveDirCreated && mkdirRetryCount++ < 3) {
                    try {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e2) {
                        break;
                    }
                    saveDirCreated = saveDir.mkdirs();
                }
                if (!saveDirCreated && !saveDir.exists()) {
                    // After the attempts fail, under 16384 bytes of free space is reported as a
                    // space error (1006) rather than a directory error (1030), so the disk-space
                    // handling can take over.
                    if (DownloadUtils.getAvailableSpace(this.downloadInfo.getSavePath()) < 16384) {
                        throw new BaseException(1006, decodeString(407, 451, 9234) + this.downloadInfo.getSavePath());
                    }
                    throw new BaseException(1030, decodeString(451, 495, 6943) + this.downloadInfo.getSavePath());
                }
            }
        } else if (!saveDir.isDirectory()) {
            // A file occupying the directory path is deleted only when DownloadStateChecker allows
            // it; otherwise 1031 is raised without touching the file.
            if (!DownloadStateChecker.canDeleteSavePathFile(this.downloadInfo)) {
                throw new BaseException(1031, decodeString(579, 616, 1877) + this.downloadInfo.getSavePath());
            }
            saveDir.delete();
            if (!saveDir.mkdirs() && !saveDir.exists()) {
                throw new BaseException(1031, decodeString(539, 579, 4070) + this.downloadInfo.getSavePath());
            }
        }
    }

    /**
     * Body of run: records prepare time, asks the task's interceptor whether to skip the download,
     * checks the task status, then runs downloadWithRetry repeatedly while finish keeps requesting
     * another pass.
     */
    private void executeDownload() {
        // 10 is Android's background thread priority, so the download competes less with
        // foreground work.
        android.os.Process.setThreadPriority(10);
        try {
            // The prepare time is statistics only; prepareStartTime stays 0 when prepare was never
            // called, and the addition is then skipped.
            if (this.downloadInfo != null && this.prepareStartTime > 0) {
                this.downloadInfo.increaseDownloadPrepareTime(System.currentTimeMillis() - this.prepareStartTime);
            }
        }
        catch (Throwable throwable) {
            // the prepare time is only statistics
        }
        boolean intercepted = false;
        try {
            // An interceptor that throws counts as not intercepting, so the download runs.
            IDownloadInterceptor interceptor = this.downloadTask.getInterceptor();
            intercepted = interceptor != null && interceptor.intercepte();
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (intercepted) {
            this.dispatcher.onIntercepted();
            return;
        }
        // Tasks whose stored status is not ready (see isStatusReady) skip the loop and only get
        // the 1003 report at the end.
        if (this.isStatusReady()) {
            while (true) {
                this.downloadWithRetry();
                if (!this.needRetryLoop) {
                    return;
                }
                // Example: with byteInvalidRetryLeft at 5, a pass that asks for a retry drops it
                // to 4 and loops; only when the count is 0 do the byte checks below decide whether
                // to report an error.
                if (this.byteInvalidRetryLeft > 0) {
                    --this.byteInvalidRetryLeft;
                    continue;
                }
                // Each check reports one mismatch and stops: unequal counts give 1027, no bytes
                // 1026, an unknown total 1044, each with the recorded byte-invalid status
                // appended.
                if (this.downloadInfo.getCurBytes() != this.downloadInfo.getTotalBytes()) {
                    DownloadLogger.debug(TAG, this.downloadInfo.getErrorBytesLog());
                    this.dispatcher.onError(new ErrorCodeException(1027, decodeString(1700, 1776, 3771) + this.downloadInfo.getByteInvalidRetryStatus()));
                    return;
                }
                if (this.downloadInfo.getCurBytes() <= 0) {
                    DownloadLogger.debug(TAG, this.downloadInfo.getErrorBytesLog());
                    this.dispatcher.onError(new ErrorCodeException(1026, decodeString(1776, 1823, 5421) + this.downloadInfo.getByteInvalidRetryStatus()));
                    return;
                }
                if (this.downloadInfo.getTotalBytes() <= 0) {
                    DownloadLogger.debug(TAG, this.downloadInfo.getErrorBytesLog());
                    this.dispatcher.onError(new ErrorCodeException(1044, decodeString(1823, 1872, 3456) + this.downloadInfo.getByteInvalidRetryStatus()));
                    return;
                }
            }
        }
        // Reached only when isStatusReady refused the task; the rejection is reported to the
        // monitor with the info's status, or 0 when there is no info.
        DownloadMonitorHelper.reportDependMonitor(this.downloadTask.getMonitorDepend(), this.downloadInfo, new BaseException(1003, decodeString(1678, 1700, 2758)), this.downloadInfo != null ? this.downloadInfo.getStatus() : 0);
    }

    /**
     * Offers part of hostChunk to a worker that asks for work for targetChunk. The host is split
     * into sub-segments at most once, and only when its remaining bytes exceed
     * DownloadConstants.MIN_REUSE_CHUNK_BYTES and the info allows reuse. The first free
     * sub-segment, from index 1 on, is then moved to the target index in both the cache and memory
     * and marked as downloading. Returns null when the host cannot be reused or has nothing free.
     */
    private DownloadSegment reuseChunk(DownloadSegment hostChunk, int targetChunk) {
        if (!hostChunk.canReuse()) {
            return null;
        }
        long remainBytes = hostChunk.getRemainingBytes(true);
        DownloadLogger.debug(TAG, decodeString(809, 830, 8420) + remainBytes + decodeString(830, 842, 3517) + targetChunk);
        boolean reusable = false;
        // splitChunk receives the task's chunk count and total bytes; each returned sub-segment is
        // stored so it survives a restart.
        if (!hostChunk.hasSubSegments() && remainBytes > DownloadConstants.MIN_REUSE_CHUNK_BYTES && this.downloadInfo.isNeedReuseChunkRunnable()) {
            List<DownloadSegment> subChunks = hostChunk.splitChunk(this.downloadInfo.getChunkCount(), this.downloadInfo.getTotalBytes());
            if (subChunks != null) {
                for (DownloadSegment chunk : subChunks) {
                    this.downloadCache.updateDownloadChunk(chunk);
                }
            }
            // reusable is set even when splitChunk returned null; the hasSubSegments check on the
            // next test then returns null for a host that did not split.
            reusable = true;
        } else if (hostChunk.hasSubSegments()) {
            reusable = true;
        }
        if (!reusable || !hostChunk.hasSubSegments()) {
            return null;
        }
        DownloadSegment reuseCandidate = null;
        // The scan starts at index 1, so the first sub-segment is never handed out here; it stays
        // with the host.
        for (int i = 1; i < hostChunk.getSubSegments().size(); ++i) {
            DownloadSegment subChunk = hostChunk.getSubSegments().get(i);
            if (subChunk == null) continue;
            DownloadLogger.debug(TAG, decodeString(842, 888, 9103) + subChunk.getChunkIndex() + decodeString(888, 903, 9139) + subChunk.getCurrentOffset() + decodeString(903, 917, 755) + subChunk.getStartOffset() + decodeString(917, 929, 7787) + subChunk.getLength());
            // A sub-segment with a negative index, or one neither completed nor assigned, is free
            // to take.
            if (subChunk.getChunkIndex() < 0 || !subChunk.isCompleted() && !subChunk.isAssigned()) {
                reuseCandidate = subChunk;
                break;
            }
        }
        if (reuseCandidate != null) {
            long hostOffset = hostChunk.getCurrentOffset();
            DownloadLogger.debug(TAG, decodeString(929, 946, 8141) + hostChunk.getChunkIndex() + decodeString(946, 957, 9856) + hostOffset + decodeString(957, 980, 32) + targetChunk + decodeString(980, 994, 9521) + reuseCandidate.getChunkIndex());
            // Persists the reassignment before changing memory, passing both the old host index
            // and the new target index.
            this.downloadCache.updateSubChunkIndex(reuseCandidate.getId(), reuseCandidate.getChunkIndex(), reuseCandidate.getHostChunkIndex(), targetChunk);
            reuseCandidate.setHostChunkIndex(targetChunk);
            reuseCandidate.setDownloading(true);
        }
        return reuseCandidate;
    }

    /**
     * Sets the terminal status after a name conflict. With the setting read here at its default
     * true, FILE_EXISTS needs existingFileName to equal the task name; otherwise it must equal the
     * full target path. Any other value gives FILE_CONFLICT. existingFileName must be non-null
     * here, which the NameConflictException paths ensure.
     */
    private void resolveStatus() {
        DownloadLogger.debug(TAG, decodeString(2145, 2164, 1004));
        if (DownloadSettings.getEmpty().getBooleanWithDefault(decodeString(2164, 2192, 8671), true)) {
            if (this.existingFileName.equals(this.downloadInfo.getName())) {
                this.status = ExecutionState.FILE_EXISTS;
            } else {
                this.status = ExecutionState.FILE_CONFLICT;
            }
        } else if (this.existingFileName.equals(this.downloadInfo.getTargetFilePath())) {
            this.status = ExecutionState.FILE_EXISTS;
        } else {
            this.status = ExecutionState.FILE_CONFLICT;
        }
    }

    /**
     * Wipes all progress (stored chunks, chunk infos, files and the stored eTag) and saves the
     * info; failures are printed, not thrown. The warning includes the caller's stack trace so
     * each reset can be traced.
     */
    private void resetDownload() {
        DownloadLogger.warn(TAG, decodeString(700, 726, 7646) + Log.getStackTraceString(new Throwable()));
        try {
            this.downloadCache.removeAllDownloadChunks(this.downloadInfo.getId());
            this.downloadCache.removeChunkInfos(this.downloadInfo.getId());
            DownloadUtils.deleteAllFiles(this.downloadInfo);
            this.resuming = false;
            // The empty argument clears the stored eTag, so the next request carries no entity-tag
            // condition.
            this.downloadInfo.resetDataForEtagEndure("");
            this.downloadCache.updateDownloadInfo(this.downloadInfo);
        }
        catch (Throwable e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Entry point on the executor thread. The traffic monitor is stopped in the finally block even
     * when executeDownload throws; the finished event is sent only after a normal return.
     */
    @Override
    public void run() {
        DownloadConfig.notifyTaskEvent(this.downloadTask, 3);
        try {
            TrafficMonitor.getInstance().start();
            this.executeDownload();
        }
        finally {
            TrafficMonitor.getInstance().stop();
        }
        DownloadConfig.notifyTaskEventFinished(this.downloadTask, 3);
    }

    /**
     * Decides whether progress must be discarded: a 412 response always does, as does a changed
     * eTag when the response was usable (partial or full). A 201 or 416 does too once bytes
     * already exist. Example: curBytes 5000 with a 416 reply restarts from zero, while a 416 on a
     * fresh task with no bytes does not.
     */
    private boolean needsRefetch(int code, String oldETag, String newETag) {
        return code == 412 || !TextUtils.isEmpty(oldETag) && !TextUtils.isEmpty(newETag) && !oldETag.equals(newETag) && (this.fullContentResponse || this.supportPartial) || (code == 201 || code == 416) && this.downloadInfo.getCurBytes() > 0;
    }

    /**
     * Discards stored chunks, chunk infos and files, keeps eTag as the new stored value, and
     * always ends by throwing RestartException; downloadWithRetry catches it, spends a retry and
     * loops.
     */
    private void resetAndRestart(String eTag, String reason) throws RestartException {
        this.downloadCache.removeAllDownloadChunks(this.downloadInfo.getId());
        this.downloadCache.removeChunkInfos(this.downloadInfo.getId());
        DownloadUtils.deleteAllFiles(this.downloadInfo);
        this.resuming = false;
        this.downloadInfo.resetDataForEtagEndure(eTag);
        this.downloadCache.updateDownloadInfo(this.downloadInfo);
        throw new RestartException(reason);
    }

    /**
     * Builds the range and extra headers for chunk; for an expired-cache redownload with a stored
     * last-modified value, two more headers are added, the first carrying that value.
     */
    private List<HttpHeader> buildHeaders(DownloadSegment chunk) {
        List<HttpHeader> httpHeaders = DownloadUtils.buildChunkRequestHeaders(this.downloadInfo.getExtraHeaders(), this.downloadInfo.geteTag(), chunk);
        if (this.downloadInfo.isExpiredRedownload() && this.needsRedownload && this.downloadInfo.getLastModified() != null) {
            httpHeaders.add(new HttpHeader(decodeString(994, 1011, 6172), this.downloadInfo.getLastModified()));
            httpHeaders.add(new HttpHeader(decodeString(1011, 1029, 4548), decodeString(1029, 1047, 228)));
            DownloadLogger.debug(TAG, decodeString(1047, 1082, 6118) + this.downloadInfo.getLastModified());
        }
        return httpHeaders;
    }

    /**
     * Remaining retries equal the configured count minus those used, floored at 0; for example 5
     * configured with 2 used gives 3, and 7 used gives 0. An existing AtomicInteger is updated in
     * place rather than replaced.
     */
    private void initRetryCounter() {
        if (this.downloadInfo != null) {
            int left = this.downloadInfo.getRetryCount() - this.downloadInfo.getCurRetryTime();
            if (left < 0) {
                left = 0;
            }
            if (this.retryCounter == null) {
                this.retryCounter = new AtomicInteger(left);
            } else {
                this.retryCounter.set(left);
            }
        }
    }

    /**
     * Tries to obtain a head connection. Single-chunk tasks first take a pooled preconnected one
     * (preconnect level 1). Otherwise one is created when none exists, no earlier head check
     * failed and the info allows head requests. Creation errors are only recorded on the info, so
     * connectAll falls back to a full request.
     */
    private void connectHead(String baseUrl, List<HttpHeader> httpHeaders, long retryFrom) throws BaseException,
    RestartException {
        if (this.downloadInfo.getChunkCount() == 1) {
            CachedConnection cachedConnection = ConnectionPool.getInstance().takeConnection(baseUrl, httpHeaders);
            if (cachedConnection != null) {
                this.headConnection = cachedConnection;
                this.downloadInfo.setPreconnectLevel(1);
            }
        }
        if (this.headConnection == null && !this.headFailed && this.downloadInfo.isHeadConnectionAvailable()) {
            try {
                this.headConnection = DownloadConfig.createHeadConnection(baseUrl, httpHeaders, this.appSettings.getIntValue(decodeString(1331, 1347, 5228)), this.appSettings.getInt(decodeString(1347, 1371, 5898), 0) > 0, this.downloadInfo);
            }
            catch (Throwable throwable) {
                this.downloadInfo.setHeadConnectionException(DownloadUtils.getThrowableMessage(throwable));
            }
        }
    }

    /**
     * Treats the bytes found on disk as the truth: curBytes is overwritten with them and resuming
     * is true when any exist. Example: a stored count of 4000 with 3000 bytes on disk logs a
     * warning and resumes from 3000. With no bytes and no redownload, stale chunks and files are
     * removed so the pass starts clean.
     */
    private void checkFileLength() {
        long fileBytes = DownloadUtils.getDownloadProgress(this.downloadInfo);
        long curBytes = this.downloadInfo.getCurBytes();
        if (fileBytes != curBytes) {
            DownloadLogger.warn(TAG, decodeString(616, 645, 4512) + fileBytes + decodeString(645, 658, 1100) + curBytes);
        }
        this.downloadInfo.setCurBytes(fileBytes);
        this.resuming = fileBytes > 0;
        if (!this.resuming && !this.needsRedownload) {
            DownloadLogger.info(TAG, decodeString(658, 700, 6211));
            this.downloadCache.removeAllDownloadChunks(this.downloadInfo.getId());
            this.downloadCache.removeChunkInfos(this.downloadInfo.getId());
            DownloadUtils.deleteAllFiles(this.downloadInfo);
        }
    }

    /**
     * Tries the ChunkCoordinator path, limited to non-expired, single-chunk, unthrottled tasks.
     * When bytes exist, stored chunk infos are required (otherwise false) and a missing JSON
     * setting is replaced by an empty one. A true result means the coordinator handled the
     * download or a pending pause or cancel, and downloadWithRetry ends the pass.
     */
    private boolean tryCachedDownload() throws BaseException,
    InterruptedException {
        boolean bl = false;
        // Example: a task with chunk count 2, or any throttle speed above 0, skips this path and
        // returns false.
        if (!this.downloadInfo.isExpiredRedownload() && this.downloadInfo.getChunkCount() == 1 && this.downloadInfo.getThrottleNetSpeed() <= 0) {
            JSONObject resumeJson = DownloadSettings.getById(this.downloadInfo.getId()).getJsonObject(decodeString(2192, 2206, 6892));
            List<ChunkInfo> chunkInfos = this.downloadCache.getChunkInfos(this.downloadInfo.getId());
            if (this.downloadInfo.getCurBytes() > 0) {
                if (chunkInfos == null || chunkInfos.isEmpty()) {
                    return false;
                }
                if (resumeJson == null) {
                    resumeJson = new JSONObject();
                }
            }
            // A fresh task without the JSON setting leaves resumeJson null, skips the coordinator
            // and returns false.
            if (resumeJson != null) {
                com.ss.android.socialbase.downloader.worker.DownloadSettings resumeConfig = com.ss.android.socialbase.downloader.worker.DownloadSettings.from(resumeJson);
                this.multiDownloader = new ChunkCoordinator(this.downloadInfo, resumeConfig, this);
                // A pause or cancel requested before the coordinator runs is forwarded to it and
                // counted as handled, so no connection is opened.
                if (this.shouldStop()) {
                    DownloadLogger.info(TAG, decodeString(2206, 2242, 3246));
                    if (this.status == ExecutionState.CANCEL) {
                        this.multiDownloader.cancel();
                    } else {
                        this.multiDownloader.pause();
                    }
                    bl = true;
                } else {
                    // The coordinator's own result decides; false falls through to the regular
                    // connection path in downloadWithRetry.
                    bl = this.multiDownloader.run(chunkInfos);
                }
            }
        }
        return bl;
    }

    /**
     * Opens and checks the first response: the head request first, and when it is missing or its
     * check throws, a full request whose check errors propagate to downloadWithRetry.
     */
    private void connectAll(String url, List<HttpHeader> httpHeaders, long resumeOffset) throws BaseException,
    RestartException {
        this.connectHead(url, httpHeaders, resumeOffset);
        if (this.headConnection != null) {
            // Any throwable from the head check only sets headFailed; side effects already made by
            // the check, such as files removed by resetAndRestart, remain.
            try {
                this.checkResponse(url, this.headConnection, resumeOffset);
            }
            catch (Throwable throwable) {
                this.headFailed = true;
            }
        }
        if (this.headConnection == null || this.headFailed) {
            this.connectChunk(url, httpHeaders);
            this.checkResponse(url, this.firstConnection, resumeOffset);
        }
    }

    /**
     * Picks the retry-delay calculator: the task's own, then a SegmentOffsets built from the
     * info's non-empty delay string, then the shared default.
     */
    private RetryDelayCalculator createRetryCalculator(DownloadTask downloadTask) {
        RetryDelayCalculator retryDelayTimeCalculator = downloadTask.getRetryDelayTimeCalculator();
        if (retryDelayTimeCalculator != null) {
            return retryDelayTimeCalculator;
        }
        DownloadInfo downloadInfo = downloadTask.getDownloadInfo();
        if (downloadInfo != null) {
            String retryDelayTimeArray = downloadInfo.getRetryDelayTimeArray();
            if (!TextUtils.isEmpty(retryDelayTimeArray)) {
                return new SegmentOffsets(retryDelayTimeArray);
            }
        }
        return DownloadConfig.getDefaultRetryDelayCalculator();
    }

    public DownloadTask getDownloadTask() {
        return this.downloadTask;
    }

    /**
     * Runs one pass, from preparation to the end of the transfer. The inner loop repeats the
     * attempt after a retryable BaseException or a RestartException with retries left, and cleanup
     * closes connections after every attempt. finish always runs last and either reports the
     * outcome or requests another pass. Returns come from stops, conflicts, final errors or a
     * finished transfer.
     */
    private void downloadWithRetry() {
        try {
            this.status = ExecutionState.NONE;
            this.downloadInfo.updateStartDownloadTime();
            this.downloadInfo.resetRealStartDownloadTime();
            long startTime = System.currentTimeMillis();
            this.downloadInfo.setFirstSpeedTime(-1);
            boolean nameConflict = false;
            try {
                this.prepareDownloadInfo();
            }
            catch (NameConflictException nameConflictException) {
                DownloadLogger.debug(TAG, decodeString(1872, 1883, 1984) + nameConflictException.getExistingName());
                this.existingFileName = nameConflictException.getExistingName();
                nameConflict = true;
            }
            // onStart is sent only on the first pass; passes started by needRetryLoop continue the
            // same logical download.
            if (!this.needRetryLoop) {
                this.dispatcher.onStart();
            }
            this.needRetryLoop = false;
            // shouldStop also converts an info status of -2 into PAUSE, so finish reports the
            // pause.
            if (this.shouldStop()) return;
            // A conflict from prepareDownloadInfo ends the pass unless an expired cache forces a
            // redownload, in which case the attempt loop proceeds with needsRedownload set.
            if (!TextUtils.isEmpty(this.existingFileName) && nameConflict) {
                if (this.downloadInfo.isExpiredRedownload()) {
                    this.needsRedownload = DownloadUtils.isCacheExpired(this.downloadInfo);
                }
                if (!this.needsRedownload) {
                    this.resolveStatus();
                    return;
                }
            }
            // Each iteration is one attempt; the checks are repeated because a RestartException
            // can change the info, for example when checkExistingTask adopts another record's
            // progress.
            while (true) {
                if (this.shouldStop()) return;
                try {
                    this.ensureSaveDirectory();
                    this.checkExistingTask();
                    this.checkNetworkRules();
                    // Stored chunks are loaded before checkFileLength, which may delete them from
                    // the cache; the in-memory list is used only when the pass resumes.
                    List<DownloadSegment> chunks = this.downloadCache.getDownloadChunks(this.downloadInfo.getId());
                    this.checkFileLength();
                    // When the coordinator handled the download, the remaining connection steps
                    // are skipped and finish reports the status it left.
                    if (this.tryCachedDownload()) {
                        DownloadLogger.info(TAG, decodeString(1883, 1906, 3829));
                        return;
                    }
                    String connectionUrl = this.downloadInfo.getConnectionUrl();
                    if (this.shouldStop()) return;
                    long resumeOffset = 0;
                    if (this.resuming) {
                        // Resume offset comes from the files on disk, matching the curBytes set by
                        // checkFileLength.
                        resumeOffset = DownloadUtils.getDownloadedBytes(this.downloadInfo);
                    }
                    // Open-ended request chunk from the resume offset; its index -1 marks it as
                    // the first-connection chunk rather than a stored one.
                    DownloadSegment firstChunk = DownloadTaskRunner.createChunk(this.downloadInfo, resumeOffset);
                    List<HttpHeader> httpHeaders = this.buildHeaders(firstChunk);
                    DownloadUtils.addThrottleHeader(httpHeaders, this.downloadInfo);
                    DownloadUtils.addTtnetTimeoutHeader(httpHeaders, this.downloadInfo);
                    // Reset to 0 each attempt; connectHead and connectChunk raise it to 1 or 2
                    // when a pooled connection or response is used.
                    this.downloadInfo.setPreconnectLevel(0);
                    long connectStart = System.currentTimeMillis();
                    try {
                        // Connect time is added in the finally block, so failed connections count
                        // as well.
                        this.connectAll(connectionUrl, httpHeaders, resumeOffset);
                    }
                    finally {
                        this.downloadInfo.increaseAllConnectTime(System.currentTimeMillis() - connectStart);
                    }
                    if (this.shouldStop()) return;
                    long totalBytes = this.downloadInfo.getTotalBytes();
                    // Uses totalBytes as updated while the response was checked; an unknown length
                    // skips allocation.
                    this.allocateFile(totalBytes);
                    int chunkCount = this.calculateChunkCount(totalBytes, chunks);
                    if (this.shouldStop()) return;
                    if (chunkCount <= 0) {
                        throw new BaseException(1032, decodeString(1906, 1921, 635));
                    }
                    // A single chunk keeps using the first connection; if only a head request was
                    // made, a full request is opened now.
                    this.singleChunk = chunkCount == 1;
                    if (this.singleChunk) {
                        if (this.firstConnection == null) {
                            try {
                                connectStart = System.currentTimeMillis();
                                this.connectChunk(connectionUrl, httpHeaders);
                            }
                            finally {
                                this.downloadInfo.increaseAllConnectTime(System.currentTimeMillis() - connectStart);
                            }
                        }
                        if (this.shouldStop()) return;
                        this.downloadInfo.setFirstSpeedTime(System.currentTimeMillis() - startTime);
                        // Retries may be refilled only after a working connection is established.
                        this.increaseRetryBudget();
                        this.downloadSingleChunk(firstChunk, connectionUrl, this.firstConnection);
                        return;
                    }
                    // The first connection stays open only when chunk 0 is set to reuse it;
                    // otherwise it is ended before the workers open their own.
                    if (!this.downloadInfo.isNeedReuseFirstConnection()) {
                        this.releaseFirstConnection();
                    }
                    if (this.shouldStop()) return;
                    this.increaseRetryBudget();
                    this.downloadInfo.setFirstSpeedTime(System.currentTimeMillis() - startTime);
                    // Resuming checks the stored chunk list against the computed count; a fresh
                    // download splits the file anew.
                    if (this.resuming) {
                        this.verifyChunks(chunkCount, chunks);
                    } else {
                        this.createChunks(totalBytes, chunkCount);
                    }
                    return;
                }
                catch (NameConflictException nameConflictException) {
                    // Raised by checkResponse or connectChunk when an expired file turns out
                    // unchanged, so the existing file counts as the result.
                    this.resolveStatus();
                    return;
                }
                catch (BaseException baseException) {
                    DownloadLogger.warn(TAG, decodeString(1921, 1952, 8931) + baseException);
                    if (this.status == ExecutionState.PAUSE) return;
                    // 1025 (the same task is already running) and 1009 (already downloaded) both
                    // end as FILE_EXISTS rather than as errors.
                    if (baseException.getErrorCode() == 1025 || baseException.getErrorCode() == 1009) {
                        this.status = ExecutionState.FILE_EXISTS;
                        return;
                    }
                    // Non-retryable errors end the pass through the ERROR status.
                    if (!this.canRetry(baseException)) {
                        this.handleFinalError(baseException);
                        return;
                    }
                    // Error 1051 wipes all progress before the retry so the next attempt starts
                    // from zero.
                    if (DownloadUtils.isErrorCode1051(baseException)) {
                        this.resetDownload();
                    }
                    // RETRY loops back for another attempt; STOP ends the pass, leaving status as
                    // the handlers set it.
                    if (this.handleError(baseException, 0) == RetryAction.STOP) return;
                }
                catch (RestartException restartException) {
                    DownloadLogger.warn(TAG, decodeString(1952, 1987, 935) + restartException.getReason());
                    if (this.status == ExecutionState.PAUSE) return;
                    // Example: with 2 retries left the counter drops to 1, the info is updated
                    // with that remaining count and its status set to 5, and the loop tries again.
                    if (this.retryCounter != null && this.retryCounter.get() > 0) {
                        this.downloadInfo.updateCurRetryTime(this.retryCounter.decrementAndGet());
                        this.downloadInfo.setStatus(5);
                    } else if (this.retryCounter == null) {
                        this.handleFinalError(new BaseException(1043, decodeString(2080, 2145, 9400) + restartException.getReason()));
                        return;
                    } else if (this.downloadInfo.trySwitchToNextBackupUrl()) {
                        this.downloadInfo.setStatus(5);
                        this.retryCounter.set(this.downloadInfo.getRetryCount());
                        this.downloadInfo.updateCurRetryTime(this.retryCounter.get());
                    } else {
                        this.handleFinalError(new BaseException(1018, String.format(decodeString(2015, 2080, 8322), String.valueOf(this.downloadInfo.getRetryCount()), restartException.getReason())));
                        return;
                    }
                }
                catch (Throwable throwable) {
                    // Unexpected throwables are not retried; they end the pass with 1045 unless
                    // the task is pausing.
                    DownloadLogger.warn(TAG, decodeString(1987, 2015, 1969) + throwable);
                    if (this.status != ExecutionState.PAUSE) {
                        this.handleFinalError(new BaseException(1045, throwable));
                    }
                    return;
                }
                finally {
                    // Runs after every attempt, including successful ones, so a later attempt
                    // always opens fresh connections.
                    this.cleanup();
                }
            }
        }
        finally {
            // Runs once per pass, after the attempt loop, whatever path ended it.
            this.finish();
        }
    }

    /**
     * Validates a head or full response and derives the total length. Conditions that make stored
     * bytes stale restart through resetAndRestart. An unchanged file on an expired-cache
     * redownload ends with NameConflictException. Unusable responses raise BaseException, and
     * anything else thrown inside is wrapped by throwDownloadException. Head responses (not
     * HttpConnection) get BaseException or HttpStatusException instead of restarts, which makes
     * connectAll fall back to a full request. On success the dispatcher receives the total length,
     * new eTag and file name.
     */
    @Override
    public void checkResponse(String url, HttpResponseHead response, long resumeOffset) throws BaseException,
    RestartException {
        if (response == null) {
            return;
        }
        try {
            ResponseInfo responseInfo = new ResponseInfo(url, response);
            int responseCode = responseInfo.responseCode;
            String contentType = responseInfo.getContentType();
            // The first MIME type seen is kept; later responses do not overwrite it.
            if (TextUtils.isEmpty(this.downloadInfo.getMimeType()) && !TextUtils.isEmpty(contentType)) {
                this.downloadInfo.setMimeType(contentType);
            }
            // Both flags are stored on the runner so needsRefetch and isChunkingEnabled use this
            // response's values.
            this.supportPartial = responseInfo.isSupportPartial();
            this.downloadInfo.setSupportPartial(this.supportPartial);
            this.fullContentResponse = responseInfo.isFullContent();
            String oldETag = this.downloadInfo.geteTag();
            String newETag = responseInfo.getEtag();
            String lastModified = responseInfo.getLastModified();
            String cacheControl = responseInfo.getCacheControl();
            DownloadLogger.debug(TAG, decodeString(2940, 2960, 8161) + responseCode + decodeString(2960, 2975, 2385) + lastModified + decodeString(2975, 2990, 6186) + cacheControl + decodeString(2990, 2999, 3559) + responseInfo.getMaxAge() + decodeString(2999, 3027, 7498) + this.downloadInfo.isDeleteCacheIfCheckFailed());
            DownloadLogger.debug(TAG, decodeString(3027, 3046, 8507) + resumeOffset + decodeString(3046, 3051, 2868) + lastModified + decodeString(3051, 3059, 3796) + this.downloadInfo.getLastModified() + decodeString(3059, 3064, 7218) + responseInfo.getTotalLength() + decodeString(3064, 3072, 8306) + this.downloadInfo.getTotalBytes());
            // max-age is in seconds; for example 600 sets the cache expiry to now plus 600000 ms.
            if (!TextUtils.isEmpty(cacheControl)) {
                this.downloadInfo.setCacheControl(cacheControl);
                if (responseInfo.getMaxAge() > 0) {
                    this.downloadInfo.setCacheExpiredTime(System.currentTimeMillis() + responseInfo.getMaxAge() * 1000);
                }
            }
            // Only for an expired-cache redownload of a file that exists: a 304, or a
            // last-modified equal to the stored one, means the file is current; an empty stored
            // value with delete-on-failed-check counts as changed. A changed file has its old data
            // deleted before downloading.
            if (this.downloadInfo.isExpiredRedownload() && this.needsRedownload && !TextUtils.isEmpty(this.existingFileName)) {
                boolean notModified = false;
                if (responseCode == 304) {
                    notModified = true;
                } else if (TextUtils.isEmpty(this.downloadInfo.getLastModified()) && this.downloadInfo.isDeleteCacheIfCheckFailed()) {
                    notModified = false;
                } else if (TextUtils.equals(lastModified, this.downloadInfo.getLastModified())) {
                    notModified = true;
                }
                if (notModified) {
                    DownloadLogger.debug(TAG, decodeString(3072, 3092, 1130) + responseCode + decodeString(3092, 3135, 2563) + lastModified);
                    throw new NameConflictException(this.existingFileName);
                }
                DownloadUtils.deleteAllFiles(this.downloadInfo);
            }
            // A resumed expired-cache task whose last-modified value changed restarts from zero
            // with no eTag.
            if (resumeOffset > 0 && this.downloadInfo.isExpiredRedownload() && !TextUtils.equals(lastModified, this.downloadInfo.getLastModified())) {
                DownloadLogger.debug(TAG, decodeString(3135, 3167, 9965));
                this.resetAndRestart("", decodeString(3167, 3183, 8999));
            }
            // The new last-modified value is stored only after the comparisons above, which need
            // the old one.
            if (!TextUtils.isEmpty(lastModified)) {
                this.downloadInfo.setLastModified(lastModified);
            }
            // A head response cannot restart the transfer itself, so it reports the status code
            // and connectAll falls back to a full request.
            if (this.needsRefetch(responseCode, oldETag, newETag)) {
                if (!(response instanceof HttpConnection)) {
                    throw new HttpStatusException(1002, responseCode, "");
                }
                // An unchanged eTag is replaced by an empty one, so the restart clears the stored
                // eTag instead of keeping the same value.
                if (!TextUtils.isEmpty(oldETag) && oldETag.equals(newETag)) {
                    newETag = "";
                }
                this.resetAndRestart(newETag, decodeString(3183, 3210, 6481));
            }
            // A response offering neither range support nor full content is rejected; 403 becomes
            // 1047, which handleError passes to the forbidden handler, and any other code becomes
            // 1004.
            if (!this.supportPartial && !this.fullContentResponse) {
                if (responseCode == 403) {
                    throw new BaseException(1047, decodeString(3506, 3531, 2049));
                }
                throw new HttpStatusException(1004, responseCode, decodeString(3531, 3553, 3246) + responseCode);
            }
            // Full content while resuming means the server ignored the range request, so the
            // partial data cannot be appended.
            if (this.fullContentResponse && resumeOffset > 0) {
                if (!(response instanceof HttpConnection)) {
                    throw new BaseException(1004, decodeString(3260, 3299, 2101));
                }
                this.resetAndRestart("", decodeString(3210, 3239, 764));
            }
            long contentLength = responseInfo.getContentLength();
            // A head response without a length is rejected when the state checker requires one,
            // leaving the decision to a full request.
            if (!(response instanceof HttpConnection) && contentLength < 0 && DownloadStateChecker.needContentLength(this.downloadInfo)) {
                throw new BaseException(1004, "");
            }
            // A name derived from the response or URL is used only when the task has none;
            // otherwise an empty name goes to the dispatcher.
            String fileName = TextUtils.isEmpty(this.downloadInfo.getName()) ? DownloadUtils.getFileNameFromResponse(response, this.downloadInfo.getUrl()) : "";
            this.chunkedTransfer = responseInfo.isUnknownLength();
            if (!this.chunkedTransfer && contentLength == 0 && !(response instanceof HttpConnection)) {
                throw new BaseException(1004, "");
            }
            long totalLength;
            if (!this.chunkedTransfer) {
                // Prefers the full size carried by the header read here when it is present and the
                // setting allows it; otherwise the total is the resume offset plus the body
                // length. Example: resuming at 3000 with a 7000-byte body gives 10000.
                String headerValue = DownloadUtils.getHeaderIgnoreCase(response, decodeString(3299, 3312, 4249));
                DownloadLogger.info(TAG, decodeString(3312, 3344, 1962) + headerValue);
                if (!TextUtils.isEmpty(headerValue) && this.appSettings.getBooleanWithDefault(decodeString(3344, 3363, 1853), true)) {
                    totalLength = DownloadUtils.parseLongField(headerValue);
                    DownloadLogger.info(TAG, decodeString(3363, 3396, 5833) + totalLength);
                } else {
                    totalLength = resumeOffset + contentLength;
                    DownloadLogger.error(TAG, decodeString(3455, 3488, 274) + totalLength + decodeString(3488, 3506, 5265) + contentLength);
                }
            } else {
                // Unknown length: a total of -1 makes allocateFile skip allocation and
                // isChunkingEnabled refuse chunks.
                totalLength = -1;
            }
            if (!this.shouldStop()) {
                // When an expected length is configured and the setting equals 1, a different
                // total fails with 1070, which tryRetry treats as exhausted retries so a backup
                // URL is tried at once.
                if (this.downloadInfo.getExpectFileLength() > 0 && DownloadSettings.getById(this.downloadInfo.getId()).getIntValue(decodeString(3396, 3419, 7585)) == 1 && this.downloadInfo.getExpectFileLength() != totalLength) {
                    throw new BaseException(1070, decodeString(3419, 3438, 7126) + this.downloadInfo.getExpectFileLength() + decodeString(3438, 3455, 5012) + totalLength);
                }
                // Skipped while stopping, so a pause or cancel prevents the length and name from
                // being published.
                this.dispatcher.onFirstConnectionResponse(totalLength, newETag, fileName);
            }
        }
        catch (BaseException baseException) {
            throw baseException;
        }
        catch (RestartException restartException) {
            throw restartException;
        }
        catch (Throwable throwable) {
            // Other failures, such as header parsing errors, are converted into a download
            // exception with a context message.
            DownloadUtils.throwDownloadException(throwable, decodeString(3239, 3260, 5108));
        }
    }

    /**
     * Opens the full request unless one already exists: single-chunk tasks take a pooled response
     * first (preconnect level 2), others connect through DownloadConfig with the task's timeout
     * and the backup-service setting. Failures are classified into an unchanged-file conflict, two
     * kinds of restart, or a wrapped download exception, and the HTTP status is recorded whatever
     * the outcome.
     */
    private void connectChunk(String url, List<HttpHeader> list) throws BaseException,
    RestartException {
        CachedResponse cachedResponse = null;
        if (this.firstConnection != null) {
            return;
        }
        if (this.downloadInfo.getChunkCount() == 1) {
            cachedResponse = ConnectionPool.getInstance().takeResponse(url, list);
        }
        if (cachedResponse != null) {
            // firstConnection is still null at this point, so updateHttpStatus records code -1 and
            // an empty message before the pooled response is stored.
            this.updateHttpStatus(this.firstConnection);
            this.downloadInfo.setPreconnectLevel(2);
            this.firstConnection = cachedResponse;
        } else {
            try {
                this.firstConnection = DownloadConfig.connect(this.downloadInfo.isNeedDefaultHttpServiceBackUp(), this.downloadInfo.getId(), url, null, list, this.appSettings.getIntValue(decodeString(1130, 1146, 3265)), this.appSettings.getInt(decodeString(1146, 1170, 3339), 0) > 0, this.downloadInfo);
            }
            catch (BaseException baseException) {
                throw baseException;
            }
            catch (Throwable throwable) {
                // A not-modified failure on an expired-cache redownload whose request carried a
                // matching header means the file is current: a new cache expiry is set and the
                // existing file becomes the result.
                if (this.downloadInfo.isExpiredRedownload() && DownloadUtils.isNotModifiedError(throwable) && DownloadUtils.hasMatchingHeader(list)) {
                    DownloadLogger.debug(TAG, decodeString(1170, 1265, 4898) + this.downloadInfo.getCacheControl());
                    long maxAge = DownloadUtils.parseMaxAge(this.downloadInfo.getCacheControl());
                    // Example: without a usable max-age the setting read here, 300 seconds by
                    // default, gives an expiry of now plus 300000 ms.
                    long expiredSeconds = maxAge <= 0 ? DownloadSettings.getById(this.downloadInfo.getId()).getInt(decodeString(1265, 1284, 7151), 300) : maxAge;
                    this.downloadInfo.setCacheExpiredTime(expiredSeconds * 1000 + System.currentTimeMillis());
                    throw new NameConflictException(this.existingFileName);
                }
                // Two recognised error kinds discard progress and restart from zero, each with its
                // own reason; all others go through throwDownloadException.
                if (DownloadUtils.isMatchingError(throwable)) {
                    this.resetAndRestart("", decodeString(1284, 1297, 6638));
                } else if (DownloadUtils.isSpecialError(throwable)) {
                    this.resetAndRestart("", decodeString(1297, 1310, 4130));
                } else {
                    DownloadUtils.throwDownloadException(throwable, decodeString(1310, 1331, 6869));
                }
            }
            finally {
                this.updateHttpStatus(this.firstConnection);
            }
        }
        // Reached when neither a pooled response nor a new connection was obtained without an
        // exception; the attempt fails with 1022.
        if (this.firstConnection == null) {
            throw new BaseException(1022, new IOException(decodeString(1082, 1130, 6960)));
        }
    }

    /**
     * Checks the network rules before connecting; each failure is an ErrorCodeException, which
     * canRetry refuses, so the task ends instead of retrying.
     */
    private void checkNetworkRules() throws ErrorCodeException {
        // A wifi-only task needs the permission named here to check the network type; without it
        // the task fails with 1019.
        if (this.downloadInfo.isOnlyWifi() && !DownloadUtils.hasPermission(DownloadConfig.getAppContext(), decodeString(217, 256, 7437))) {
            throw new ErrorCodeException(1019, String.format(decodeString(256, 288, 9748), decodeString(288, 327, 9782)));
        }
        // The wifi rule for downloading and the pause-reserve rule each have their own exception
        // type so listeners can tell them apart.
        if (!this.downloadInfo.isDownloadWithWifiValid()) {
            throw new ResponseCodeException();
        }
        if (!this.downloadInfo.isPauseReserveWithWifiValid()) {
            throw new ResponseFailureException();
        }
    }

    /**
     * Guards against duplicates. A finished task fails with 1009 unless an expired cache requires
     * a redownload. Another stored record for the same task under the unique id either blocks this
     * one (1025) while running, or is merged: its progress and chunks are moved under this id and
     * the attempt restarts.
     */
    private void checkExistingTask() throws RestartException,
    BaseException {
        int id = this.downloadInfo.getId();
        int uniqueId = DownloadConfig.findDownloadId(this.downloadInfo);
        if (this.downloadInfo.isDownloaded() && !this.downloadInfo.isExpiredRedownload() && !this.needsRedownload) {
            throw new BaseException(1009, decodeString(0, 19, 1705));
        }
        DownloadInfo infoForCheck = this.downloadCache.getDownloadInfo(uniqueId);
        if (infoForCheck != null) {
            AbstractDownloadTaskManager manager = DownloadConfig.getTaskManager();
            // Only a different id describing the same task counts; a record under this task's own
            // id is left alone.
            if (manager != null && infoForCheck.getId() != id && infoForCheck.equalsTask(this.downloadInfo)) {
                if (manager.hasTask(infoForCheck.getId())) {
                    this.downloadCache.removeDownloadInfo(id);
                    throw new BaseException(1025, decodeString(19, 51, 5153));
                }
                // The other record's chunks are read before it is removed so they can be moved
                // under this id.
                List<DownloadSegment> chunks = this.downloadCache.getDownloadChunks(uniqueId);
                DownloadUtils.deleteAllFiles(this.downloadInfo);
                this.downloadCache.removeDownloadInfo(uniqueId);
                // Progress is adopted only when the other record can resume; otherwise both
                // records' files and the other record are gone and the attempt continues fresh.
                if (infoForCheck != null && infoForCheck.isBreakpointAvailable()) {
                    this.downloadInfo.copyFromCacheData(infoForCheck, false);
                    this.downloadCache.updateDownloadInfo(this.downloadInfo);
                    if (chunks != null) {
                        for (DownloadSegment chunk : chunks) {
                            chunk.setId(id);
                            this.downloadCache.addDownloadChunk(chunk);
                        }
                    }
                    // The restart reruns the checks with the adopted progress; downloadWithRetry
                    // spends a retry for it.
                    throw new RestartException(decodeString(51, 90, 8145));
                }
            }
        }
    }

    /**
     * Returns at least 1. Resuming uses the stored chunk list size, or the info's count when no
     * list was loaded. A fresh download asks the strategy for a count from the total size and lets
     * the adjuster change it for the measured network quality. Disabled chunking gives 1.
     */
    private int calculateChunkCount(long totalBytes, List<DownloadSegment> chunks) {
        int n2;
        if (this.isChunkingEnabled()) {
            if (this.resuming) {
                if (chunks != null) {
                    n2 = chunks.size();
                } else {
                    n2 = this.downloadInfo.getChunkCount();
                }
            } else {
                // The per-task strategy and adjuster take precedence over the shared defaults; the
                // measured quality is also saved on the info.
                int baseCount = this.chunkStrategy != null ? this.chunkStrategy.calculateChunkCount(totalBytes) : this.defaultChunkStrategy.calculateChunkCount(totalBytes);
                NetworkQuality quality = NetworkQualityMonitor.getInstance().getQuality();
                DownloadLogger.debug(TAG, String.format(decodeString(787, 809, 5253), quality.name()));
                this.downloadInfo.setNetworkQuality(quality.name());
                n2 = this.chunkAdjustCalculator != null ? this.chunkAdjustCalculator.adjustChunkCount(baseCount, quality) : this.defaultChunkAdjustCalculator.adjustChunkCount(baseCount, quality);
            }
            // A strategy or adjuster answer of 0 or less is raised to 1, so a single chunk is used
            // instead of failing.
            if (n2 <= 0) {
                n2 = 1;
            }
        } else {
            n2 = 1;
        }
        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.debug(TAG, String.format(decodeString(750, 787, 6635), String.valueOf(n2), this.downloadInfo.getName(), String.valueOf(totalBytes)));
        }
        return n2;
    }

    /**
     * Reserves space for the temp file, or does nothing for an unknown length. A setting picks
     * between a strict check (1052 or DiskSpaceException when space is short) and a relaxed one
     * that allocates what fits and leaves a space-check threshold for onProgress. The full size is
     * tried first, then the smaller allocation when that fails, and the writer is closed whatever
     * happens.
     */
    @Override
    public void allocateFile(long newFileSize) throws BaseException {
        String saveRoot = this.downloadInfo.getTempPath();
        String tmpName = this.downloadInfo.getTempName();
        if (DownloadUtils.isUnknownLength(newFileSize)) {
            return;
        }
        // The temp file is opened, or created, before the space checks so its current length can
        // be read.
        ChunkFileWriter fileWriter = DownloadUtils.createTargetFile(this.downloadInfo, saveRoot, tmpName, -1);
        try {
            // remainingBytes is what still has to be written; for example a 500 MB target with 100
            // MB on disk leaves 400 MB.
            long currentSize = new File(saveRoot, tmpName).length();
            long remainingBytes = newFileSize - currentSize;
            long freeSpace = DownloadUtils.getAvailableSpace(saveRoot);
            boolean throwOnFailure = true;
            DownloadSettings settings = DownloadSettings.getById(this.downloadInfo.getId());
            long allocateBytes;
            // Relaxed policy, used when this setting equals 1: a shortage is tolerated as long as
            // the reserve leaves room, and progress re-checks space later.
            if (settings.getInt(decodeString(2561, 2585, 41), 0) == 1) {
                this.spaceCheckThreshold = 0;
                // When the temp file is already at or beyond the target size, the remaining count
                // comes from the info's totals instead.
                if (remainingBytes <= 0) {
                    remainingBytes = this.downloadInfo.getTotalBytes() - this.downloadInfo.getCurBytes();
                }
                if (freeSpace < remainingBytes) {
                    DownloadLogger.warn(TAG, decodeString(2585, 2621, 4859) + DownloadUtils.bytesToMb(newFileSize) + decodeString(2621, 2638, 3575) + DownloadUtils.bytesToMb(currentSize) + decodeString(2638, 2653, 5595) + DownloadUtils.bytesToMb(remainingBytes) + decodeString(2653, 2669, 5022) + DownloadUtils.bytesToMb(freeSpace) + decodeString(2669, 2671, 7970));
                    if (freeSpace > 0) {
                        // Example with the default 100 MB reserve: 300 MB free gives 200 MB
                        // usable, the threshold becomes curBytes plus 200 MB, and for a 500 MB
                        // file with 100 MB present allocateBytes becomes 300 MB.
                        int reserveMb = settings.getInt(decodeString(2671, 2693, 256), 100);
                        long usableSpace;
                        if (reserveMb > 0) {
                            usableSpace = freeSpace - reserveMb * 1048576L;
                            DownloadLogger.warn(TAG, decodeString(2693, 2723, 4966) + reserveMb + decodeString(2723, 2741, 9031) + DownloadUtils.bytesToMb(usableSpace) + decodeString(2741, 2743, 8979));
                            if (usableSpace <= 0) {
                                throw new DiskSpaceException(freeSpace, remainingBytes);
                            }
                            // onProgress calls updateReserveBytes once curBytes passes this
                            // threshold.
                            this.spaceCheckThreshold = this.downloadInfo.getCurBytes() + usableSpace;
                        } else {
                            usableSpace = freeSpace;
                        }
                        // The fallback allocation is capped at the target size; a file already at
                        // or past the target is allocated at its target size.
                        if (currentSize < newFileSize) {
                            allocateBytes = usableSpace + currentSize;
                            if (allocateBytes > newFileSize) {
                                allocateBytes = newFileSize;
                            }
                        } else {
                            allocateBytes = newFileSize;
                        }
                    } else {
                        // With no free space at all, a second setting equal to 1 lets the download
                        // go on and makes allocation failures non-fatal; otherwise 1052 is raised.
                        if (settings.getInt(decodeString(2743, 2771, 1192), 0) != 1) {
                            throw new BaseException(1052, new StringBuilder().append(decodeString(2771, 2786, 443)).append(freeSpace == 0 ? decodeString(2786, 2787, 4139) : decodeString(2789, 2790, 804)).append(decodeString(2787, 2789, 8199)).toString());
                        }
                        throwOnFailure = false;
                        allocateBytes = newFileSize;
                    }
                } else {
                    allocateBytes = newFileSize;
                }
            } else {
                // Strict policy: no free space gives 1052, and any shortage gives
                // DiskSpaceException with the free and required byte counts.
                if (freeSpace <= 0) {
                    throw new BaseException(1052, new StringBuilder().append(decodeString(2790, 2805, 2885)).append(freeSpace == 0 ? decodeString(2805, 2806, 1132) : decodeString(2808, 2809, 2281)).append(decodeString(2806, 2808, 5261)).toString());
                }
                if (freeSpace < remainingBytes) {
                    throw new DiskSpaceException(freeSpace, remainingBytes);
                }
                allocateBytes = newFileSize;
            }
            try {
                // The full size is tried first in every case; allocateBytes matters only when this
                // fails.
                fileWriter.setLength(newFileSize);
            }
            catch (Throwable throwable) {
                DownloadLogger.error(TAG, decodeString(2809, 2844, 8599) + throwable + decodeString(2844, 2862, 6486) + throwOnFailure);
                // A smaller allocation is tried only when it is positive, below the target and
                // larger than what is already on disk; failures raise 1040 unless the no-space
                // setting turned throwing off.
                if (allocateBytes < newFileSize && allocateBytes > 0 && allocateBytes > currentSize) {
                    try {
                        fileWriter.setLength(allocateBytes);
                    }
                    catch (Throwable throwable2) {
                        DownloadLogger.error(TAG, decodeString(2862, 2898, 1883) + throwable2 + decodeString(2898, 2916, 7304) + throwOnFailure);
                        if (throwOnFailure) {
                            throw new BaseException(1040, throwable2);
                        }
                    }
                } else if (throwOnFailure) {
                    throw new BaseException(1040, throwable);
                }
            }
        }
        finally {
            // The writer is closed on every path, including thrown errors.
            DownloadUtils.closeQuietly(new Closeable[]{fileWriter});
        }
    }

    /**
     * Chunking is refused with no info, for expired-cache redownloads, for a resumed task stored
     * as a single chunk, or after a chunk downgrade; otherwise it needs range support and a known
     * length.
     */
    private boolean isChunkingEnabled() {
        return this.downloadInfo == null || this.downloadInfo.isExpiredRedownload() || (this.resuming && this.downloadInfo.getChunkCount() <= 1) || this.downloadInfo.isChunkDowngradeRetryUsed() ? false : this.supportPartial && !this.chunkedTransfer;
    }

    /**
     * Creates a worker per chunk with bytes left and runs them, blocking until all finish. With
     * flag 64 the first worker runs on this thread, the rest are submitted, and this thread then
     * takes over any submitted worker not yet started. Otherwise all run through invokeAll.
     * Workers created while a pause or cancel is pending are paused or cancelled instead of run.
     */
    private void startChunks(List<DownloadSegment> chunks, long totalBytes) throws BaseException {
        for (DownloadSegment chunk : chunks) {
            long contentLength;
            if (chunk == null) continue;
            // An end offset of 0 marks an open-ended chunk. Example: start 0, end 2499 and current
            // 1000 gives 1500 bytes; an open-ended chunk at 6666 of a 10000-byte file gives 3334.
            if (chunk.getEndOffset() == 0) {
                contentLength = totalBytes - chunk.getCurrentOffset();
            } else {
                contentLength = chunk.getEndOffset() - chunk.getCurrentOffset() + 1;
            }
            if (contentLength <= 0) continue;
            chunk.setLength(contentLength);
            // With first-connection reuse on, chunk 0 takes over firstConnection only when no
            // usable head request was made; the other chunks open their own connections.
            if (this.downloadInfo.isNeedReuseFirstConnection() && this.firstConnection != null) {
                if (this.downloadInfo.isHeadConnectionAvailable() && !this.headFailed) {
                    DownloadWorker downloadWorker = new DownloadWorker(chunk, this.downloadTask, this);
                    this.chunkRunnables.add(downloadWorker);
                    continue;
                }
                if (chunk.getChunkIndex() == 0) {
                    DownloadWorker runnable = new DownloadWorker(chunk, this.downloadTask, this.firstConnection, this);
                    this.chunkRunnables.add(runnable);
                    continue;
                }
                if (chunk.getChunkIndex() > 0) {
                    DownloadWorker downloadWorker = new DownloadWorker(chunk, this.downloadTask, this);
                    this.chunkRunnables.add(downloadWorker);
                    continue;
                }
                // A chunk with a negative index is skipped here and gets no worker.
                continue;
            }
            DownloadWorker runnable = new DownloadWorker(chunk, this.downloadTask, this);
            this.chunkRunnables.add(runnable);
        }
        // Workers are added to chunkRunnables before this point, so pause and cancelChunks reach
        // them even before they run.
        if (DownloadFlags.isEnabled(64)) {
            ArrayList<Runnable> taskRunnables = new ArrayList<Runnable>(this.chunkRunnables.size());
            for (DownloadWorker chunkRunnable : this.chunkRunnables) {
                if (this.status == ExecutionState.CANCEL) {
                    chunkRunnable.cancel();
                    continue;
                }
                if (this.status == ExecutionState.PAUSE) {
                    chunkRunnable.pause();
                    continue;
                }
                taskRunnables.add(chunkRunnable);
            }
            if (taskRunnables.isEmpty()) {
                return;
            }
            // the first chunk runs on this thread, the others go to the pool
            Runnable firstTask = taskRunnables.remove(0);
            try {
                // The remaining workers start on the scheduler while the first one runs inline.
                List<Future> futures = DownloadTaskScheduler.submitAll(taskRunnables);
                while (firstTask != null) {
                    if (this.shouldStop()) {
                        return;
                    }
                    try {
                        firstTask.run();
                    }
                    catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    // After each inline run, a submitted worker that has not started is taken and
                    // run here; null ends the inline loop.
                    firstTask = DownloadTaskScheduler.pollUnstarted(futures);
                }
                // Waits for workers still running; their exceptions are dropped because each
                // reports its failure through handleChunkError.
                if (futures != null && !futures.isEmpty()) {
                    for (Future future : futures) {
                        if (future == null || future.isDone()) continue;
                        try {
                            future.get();
                        }
                        catch (Throwable throwable) {
                            // each worker reports its own failure
                        }
                    }
                }
                return;
            }
            catch (Throwable throwable) {
                return;
            }
        }
        // Same pause and cancel filter as above, with each worker wrapped as a Callable for
        // invokeAll.
        ArrayList<Callable<Object>> chunkCallables = new ArrayList<Callable<Object>>(this.chunkRunnables.size());
        for (DownloadWorker chunkRunnable : this.chunkRunnables) {
            if (this.status == ExecutionState.CANCEL) {
                chunkRunnable.cancel();
                continue;
            }
            if (this.status == ExecutionState.PAUSE) {
                chunkRunnable.pause();
                continue;
            }
            chunkCallables.add(Executors.callable(chunkRunnable));
        }
        if (this.shouldStop()) {
            return;
        }
        try {
            // invokeAll blocks until every worker ends; an interrupt becomes 1020.
            DownloadTaskScheduler.invokeAll(chunkCallables);
        }
        catch (InterruptedException interruptedException) {
            throw new BaseException(1020, interruptedException);
        }
    }

    /**
     * Runs the single-segment downloader on this thread, first applying any pending cancel (-4) or
     * pause (-2) to both the info and the downloader.
     */
    private void startDownloader() throws BaseException {
        if (this.singleDownloader == null) {
            return;
        }
        if (this.status == ExecutionState.CANCEL) {
            this.downloadInfo.setStatus(-4);
            this.singleDownloader.cancel();
        } else if (this.status == ExecutionState.PAUSE) {
            this.downloadInfo.setStatus(-2);
            this.singleDownloader.pause();
        } else {
            this.singleDownloader.download();
        }
    }

    /**
     * Splits the file into equal parts, the last one open-ended so it absorbs the remainder.
     * Example: 10000 bytes in 3 parts gives 3333 per part, chunks [0,3332], [3333,6665] and
     * [6666,end]. Each chunk and the count are stored before the workers start so an interrupted
     * download can resume.
     */
    private void createChunks(long totalBytes, int chunkCount) throws BaseException {
        long chunkBytes = totalBytes / (long) chunkCount;
        long offset = 0;
        int downloadId = this.downloadInfo.getId();
        List<DownloadSegment> chunkList = new ArrayList<>();
        for (int i = 0; i < chunkCount; i++) {
            long endOffset;
            if (i == chunkCount - 1) {
                endOffset = 0;
            } else {
                endOffset = (offset + chunkBytes) - 1;
            }
            DownloadSegment chunk = new DownloadSegment.Builder(downloadId).index(i).startOffset(offset).snapshot(offset).currentOffset(offset).endOffset(endOffset).build();
            chunkList.add(chunk);
            this.downloadCache.addDownloadChunk(chunk);
            offset += chunkBytes;
        }
        this.downloadInfo.setChunkCount(chunkCount);
        this.downloadCache.updateChunkCount(downloadId, chunkCount);
        this.startChunks(chunkList, totalBytes);
    }

    /**
     * A resumed download must use exactly the stored chunk layout; a size mismatch fails with 1033
     * instead of guessing offsets.
     */
    private void verifyChunks(int chunkCount, List<DownloadSegment> list) throws BaseException {
        if (list.size() != chunkCount) {
            throw new BaseException(1033, new IllegalArgumentException());
        }
        this.startChunks(list, this.downloadInfo.getTotalBytes());
    }

    /**
     * True only for user-driven stops; ERROR, RESET_RETRY and the other states do not count.
     */
    private boolean isStoppedByUser() {
        return this.status == ExecutionState.CANCEL || this.status == ExecutionState.PAUSE;
    }

    /**
     * The delay depends on retries used in total and the total allowed, both across all URLs.
     */
    private long getRetryDelay() {
        return this.retryDelayCalculator.calculateRetryDelay(this.downloadInfo.getCurRetryTimeInTotal(), this.downloadInfo.getTotalRetryCount());
    }

    /**
     * Status 1, or an info allowed to skip the check, may start. A paused (-2) or cancelled (-4)
     * task is refused silently; any other status is refused with a final error 1000 that names the
     * status.
     */
    private boolean isStatusReady() {
        int downloadStatus = this.downloadInfo.getStatus();
        if (downloadStatus == 1 || this.downloadInfo.canSkipStatusHandler()) {
            return true;
        }
        if (downloadStatus != -2 && downloadStatus != -4) {
            this.handleFinalError(new BaseException(1000, decodeString(1529, 1594, 229) + downloadStatus));
        }
        return false;
    }

    /**
     * Called before scheduling; the time recorded here lets executeDownload measure how long the
     * task waited.
     */
    public void prepare() {
        this.prepareStartTime = System.currentTimeMillis();
        this.dispatcher.onPrepare();
    }

    /**
     * Stores the executor's handle for this runner so callers holding the runner can query or
     * cancel the scheduled work.
     */
    public void setFuture(Future future) {
        this.future = future;
    }

    public Future getFuture() {
        return this.future;
    }

    /**
     * Single-chunk path: the chunk covers everything from its current offset to the total, the
     * chunk count 1 is stored, and the downloader receives the first connection.
     */
    private void downloadSingleChunk(DownloadSegment chunk, String connectionUrl, HttpConnection connection) throws BaseException {
        chunk.setLength(this.downloadInfo.getTotalBytes() - chunk.getCurrentOffset());
        this.downloadInfo.setChunkCount(1);
        this.downloadCache.updateChunkCount(this.downloadInfo.getId(), 1);
        // Assigned before the download starts so a concurrent pause or cancel can reach it through
        // the volatile field.
        this.singleDownloader = new SegmentDownloader(this.downloadInfo, connectionUrl, connection, chunk, this);
        this.startDownloader();
    }

    /**
     * Status is set first so that every shouldStop check in the running thread sees it, then the
     * active downloader is cancelled.
     */
    public void cancel() {
        this.status = ExecutionState.CANCEL;
        if (this.multiDownloader != null) {
            this.multiDownloader.cancel();
        }
        if (this.singleDownloader != null) {
            this.singleDownloader.cancel();
        }
        // Before any downloader exists nothing else would report the cancel, so connections are
        // closed and finish runs here; its use of alive makes the running thread's later finish do
        // nothing.
        if (this.multiDownloader == null && this.singleDownloader == null) {
            this.cleanup();
            this.status = ExecutionState.CANCEL;
            this.finish();
        }
        // Chunk workers are cancelled last, after the downloaders.
        this.cancelChunks();
    }

    /**
     * Same sequence as cancel but with PAUSE; workers are paused rather than cancelled so their
     * progress stays usable.
     */
    public void pause() {
        this.status = ExecutionState.PAUSE;
        if (this.multiDownloader != null) {
            this.multiDownloader.pause();
        }
        if (this.singleDownloader != null) {
            this.singleDownloader.pause();
        }
        if (this.multiDownloader == null && this.singleDownloader == null) {
            this.cleanup();
            this.status = ExecutionState.PAUSE;
            this.finish();
        }
        try {
            // A clone is walked because onWorkerFinished removes workers from the list while they
            // end.
            ArrayList<DownloadWorker> runnables = (ArrayList<DownloadWorker>)this.chunkRunnables.clone();
            for (DownloadWorker chunkRunnable : runnables) {
                if (chunkRunnable == null) continue;
                chunkRunnable.pause();
            }
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Ends the current pass with RESET_RETRY, which makes finish request another pass. Workers are
     * cancelled. Progress is wiped when retry is false or when tryRetry finds no retry left; in
     * that last case tryRetry has already switched status to ERROR.
     */
    @Override
    public void resetAndRetry(BaseException baseException, boolean retry) {
        DownloadLogger.debug(TAG, decodeString(2916, 2940, 5292));
        this.status = ExecutionState.RESET_RETRY;
        this.lastException = baseException;
        this.cancelChunks();
        if (!retry || !this.tryRetry(baseException)) {
            this.resetDownload();
        }
    }

    /**
     * Records the error and sets ERROR, which finish reports through the dispatcher; running
     * workers are cancelled so the pass can end.
     */
    @Override
    public void handleFinalError(BaseException baseException) {
        DownloadLogger.debug(TAG, decodeString(3553, 3561, 4228) + baseException.getMessage());
        this.status = ExecutionState.ERROR;
        this.lastException = baseException;
        this.cancelChunks();
    }

    /**
     * For a single chunk, completion means a positive count equal to the total; for several
     * chunks, more than one stored chunk and every one completed. Any other case counts as
     * incomplete.
     */
    private boolean isAllChunksDone() {
        if (this.downloadInfo.getChunkCount() <= 1) {
            return this.downloadInfo.getCurBytes() > 0 && this.downloadInfo.getCurBytes() == this.downloadInfo.getTotalBytes();
        }
        List<DownloadSegment> chunks = this.downloadCache.getDownloadChunks(this.downloadInfo.getId());
        if (chunks != null && chunks.size() > 1) {
            for (DownloadSegment chunk : chunks) {
                if (chunk != null && chunk.isCompleted()) continue;
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Called for progress; once curBytes passes the space-check threshold, free space is
     * re-checked, which may throw DiskSpaceException to the caller. The dispatcher's answer is
     * returned unchanged.
     */
    @Override
    public boolean onProgress(long bytes) throws BaseException {
        if (this.spaceCheckThreshold > 0 && this.downloadInfo.getCurBytes() > this.spaceCheckThreshold) {
            this.updateReserveBytes();
        }
        return this.dispatcher.onProgress(bytes);
    }

    /**
     * Re-checks free space during the download. When space is still short of what remains, the
     * reserve is subtracted and the threshold moved forward, or DiskSpaceException is thrown when
     * nothing usable is left. In all other cases the threshold is set to 0 and no further checks
     * happen.
     */
    private void updateReserveBytes() throws BaseException {
        long availableSpace = 0;
        try {
            availableSpace = DownloadUtils.getAvailableSpace(this.downloadInfo.getTempPath());
        }
        catch (BaseException baseException) {
            // an unreadable free space counts as zero
        }
        DownloadLogger.info(TAG, decodeString(90, 132, 5685) + DownloadUtils.bytesToMb(availableSpace) + decodeString(132, 134, 2690));
        // Zero free space, including a failed read, turns the checks off here rather than failing.
        if (availableSpace > 0) {
            long remainBytes = this.downloadInfo.getTotalBytes() - this.downloadInfo.getCurBytes();
            if (availableSpace < remainBytes) {
                int reserveMb = DownloadSettings.getById(this.downloadInfo.getId()).getInt(decodeString(134, 156, 5830), 100);
                if (reserveMb > 0) {
                    long usableSpace = availableSpace - reserveMb * 1048576L;
                    DownloadLogger.info(TAG, decodeString(156, 197, 6029) + reserveMb + decodeString(197, 215, 1815) + DownloadUtils.bytesToMb(usableSpace) + decodeString(215, 217, 2028));
                    if (usableSpace <= 0) {
                        this.spaceCheckThreshold = 0;
                        throw new DiskSpaceException(availableSpace, remainBytes);
                    }
                    // Example: 500 MB free, 800 MB remaining and a 100 MB reserve leave 400 MB
                    // usable, so the next check happens after 401 MB more.
                    this.spaceCheckThreshold = this.downloadInfo.getCurBytes() + (usableSpace + 1048576L);
                    return;
                }
            }
        }
        // Enough space for the rest, or a reserve of 0 or less, ends the checks.
        this.spaceCheckThreshold = 0;
    }

    /**
     * Returns 0 when the runner has no info.
     */
    public int getDownloadId() {
        return this.downloadInfo != null ? this.downloadInfo.getId() : 0;
    }

    /**
     * Central error handler for the whole task. Bytes counted for the failed part are rolled back
     * and saved first. Error 1047 goes to the forbidden handler, space errors go to the disk-space
     * handler, and everything else goes through tryRetry. STOP ends the caller's work; RETRY lets
     * it try again after the dispatcher hears onRetry.
     */
    @Override
    public RetryAction handleError(BaseException baseException, long failBytes) {
        boolean handlerUsed;
        this.lastException = baseException;
        // failBytes were counted as progress but not kept, so curBytes is reduced by them before
        // the record is saved.
        this.downloadInfo.increaseCurBytes(-failBytes);
        this.downloadCache.updateDownloadInfo(this.downloadInfo);
        if (this.isStoppedByUser()) {
            return RetryAction.STOP;
        }
        // The forbidden handler is asked once per task; the second 1047, or one with no handler,
        // is treated as an ordinary retry.
        if (baseException != null && baseException.getErrorCode() == 1047) {
            if (this.forbiddenHandler != null && !this.downloadInfo.isForbiddenRetryed()) {
                ForbiddenUrlCallback callback = new ForbiddenUrlCallback(){
                    @Override
                    public void onUrlsResolved(List<String> urls) {
                        super.onUrlsResolved(urls);
                        DownloadTaskRunner.this.onForbiddenUrls(urls);
                    }
                };
                // The task is marked as tried before the result is checked, so a handler that
                // never resolves is not asked again.
                boolean result = this.forbiddenHandler.handleForbidden(callback);
                this.downloadInfo.setForbiddenRetryed();
                if (result) {
                    // A handler that accepted but has not resolved yet leaves the task waiting;
                    // onForbiddenUrls later restarts it.
                    if (!callback.isResolved()) {
                        this.cancelChunks();
                        this.dispatcher.onWaitingAsyncHandler();
                        this.status = ExecutionState.WAITING_ASYNC_HANDLER;
                        return RetryAction.STOP;
                    }
                    handlerUsed = true;
                } else {
                    handlerUsed = false;
                }
            } else {
                // tryRetry returns true when it already reported the final error.
                if (this.tryRetry(baseException)) {
                    return RetryAction.STOP;
                }
                handlerUsed = false;
            }
        } else if (DownloadUtils.isInsufficientSpaceError(baseException)) {
            // Without a disk-space handler, running out of space ends the task.
            if (this.diskSpaceHandler == null) {
                this.handleFinalError(baseException);
                return RetryAction.STOP;
            }
            // Records whether the handler called back synchronously inside handleDiskSpace.
            final AtomicBoolean isCallbackCalled = new AtomicBoolean(false);
            DiskSpaceCallback diskSpaceCallback = new DiskSpaceCallback(){

                @Override
                public void onSpaceFreed() {
                    // The callback takes this object's lock, so an asynchronous callback waits
                    // until the block below has set WAITING_ASYNC_HANDLER before restarting the
                    // task.
                    synchronized (DownloadTaskRunner.this) {
                        isCallbackCalled.set(true);
                        DownloadTaskRunner.this.restartIfNotStopped();
                    }
                }

            };
            long availableBytes;
            long requiredBytes;
            // A DiskSpaceException carries exact byte counts; other space errors report -1
            // available and the full total as required.
            if (baseException instanceof DiskSpaceException) {
                availableBytes = ((DiskSpaceException)baseException).getAvailableBytes();
                requiredBytes = ((DiskSpaceException)baseException).getRequiredBytes();
            } else {
                availableBytes = -1;
                requiredBytes = this.downloadInfo.getTotalBytes();
            }
            // Holding the lock during the handler call and the status update keeps the callback
            // from slipping in between them.
            synchronized (this) {
                if (!this.diskSpaceHandler.handleDiskSpace(availableBytes, requiredBytes, diskSpaceCallback)) {
                    // A refusal while already waiting only stops this caller; the task stays
                    // waiting for the earlier request.
                    if (this.status == ExecutionState.WAITING_ASYNC_HANDLER) {
                        return RetryAction.STOP;
                    }
                    this.handleFinalError(baseException);
                    return RetryAction.STOP;
                }
                // Unless the setting read here is true, the byte check runs, which wipes the files
                // and record when the counts do not match.
                if (!DownloadSettings.getById(this.downloadInfo.getId()).getBooleanWithDefault(decodeString(2480, 2507, 2088), false)) {
                    this.checkDownloadedBytes();
                }
                // No callback yet means the space is freed later; the task waits, its workers are
                // cancelled and the dispatcher is told once.
                if (!isCallbackCalled.get()) {
                    if (this.status != ExecutionState.WAITING_ASYNC_HANDLER) {
                        this.status = ExecutionState.WAITING_ASYNC_HANDLER;
                        this.cancelChunks();
                        this.dispatcher.onWaitingAsyncHandler();
                    }
                    return RetryAction.STOP;
                }
            }
            // A synchronous callback already requested a restart; this retry still spends an
            // attempt.
            if (this.tryRetry(baseException)) {
                return RetryAction.STOP;
            }
            handlerUsed = true;
        } else {
            if (this.tryRetry(baseException)) {
                return RetryAction.STOP;
            }
            handlerUsed = false;
        }
        if (!handlerUsed && this.shouldSkipCheck()) {
            this.cancelChunks();
        }
        // END_NOW makes the caller stop; any other status lets it retry.
        this.dispatcher.onRetry(baseException, this.status == ExecutionState.END_NOW);
        return this.status == ExecutionState.END_NOW ? RetryAction.STOP : RetryAction.RETRY;
    }

    private boolean shouldSkipCheck() {
        return false;
    }

    /**
     * Error handler for one chunk worker: forbidden and space errors go through handleError;
     * others roll back the chunk's bytes, spend a retry, notify onChunkRetry and may sleep for the
     * retry delay on the calling worker's thread.
     */
    @Override
    public RetryAction handleChunkError(DownloadSegment downloadSegment, BaseException baseException, long bytes) {
        if (this.isStoppedByUser()) {
            return RetryAction.STOP;
        }
        // These two kinds affect the whole task, so they need the task-level handlers.
        if (baseException != null && (baseException.getErrorCode() == 1047 || DownloadUtils.isInsufficientSpaceError(baseException))) {
            return this.handleError(baseException, bytes);
        }
        this.lastException = baseException;
        // bytes counted for this chunk but not kept are removed from the task's progress before
        // saving.
        this.downloadInfo.increaseCurBytes(-bytes);
        this.downloadCache.updateDownloadInfo(this.downloadInfo);
        if (this.tryRetry(baseException)) {
            return RetryAction.STOP;
        }
        this.dispatcher.onChunkRetry(downloadSegment, baseException, this.status == ExecutionState.END_NOW);
        // The delay blocks the calling worker; an interrupt is logged and the worker still gets
        // RETRY.
        if (this.status != ExecutionState.END_NOW && this.downloadInfo.isNeedRetryDelay()) {
            long delay = this.getRetryDelay();
            if (delay > 0) {
                DownloadLogger.info(TAG, decodeString(2507, 2542, 982) + delay);
                try {
                    Thread.sleep(delay);
                }
                catch (Throwable e2) {
                    DownloadLogger.warn(TAG, decodeString(2542, 2561, 258) + e2.getMessage());
                }
            }
        }
        return RetryAction.RETRY;
    }

    /**
     * Returns true when no retry is left; the final error has then been reported.
     */
    private boolean tryRetry(BaseException baseException) {
        boolean giveUp = true;
        if (this.retryCounter != null) {
            // Retries are exhausted when the counter is 0 or the error is 1070. A backup URL then
            // refills the counter with its own retry count. Failing that, an HTTPS-to-HTTP
            // fallback is tried for error 1011 or an SSL handshake cause, when the info permits
            // it, and refills the full count. Without either the final error is reported and true
            // returned.
            if (this.retryCounter.get() <= 0 || baseException != null && baseException.getErrorCode() == 1070) {
                if (this.downloadInfo.trySwitchToNextBackupUrl()) {
                    this.retryCounter.set(this.downloadInfo.getBackUpUrlRetryCount());
                    this.downloadInfo.updateCurRetryTime(this.retryCounter.get());
                    giveUp = false;
                } else {
                    // The final error keeps the original code and adds the counter, the configured
                    // retry count and the original message.
                    if (baseException == null || baseException.getErrorCode() != 1011 && (baseException.getCause() == null || !(baseException.getCause() instanceof SSLHandshakeException)) || !this.downloadInfo.canReplaceHttpForRetry()) {
                        this.handleFinalError(new BaseException(baseException.getErrorCode(), String.format(decodeString(1371, 1462, 3470), String.valueOf(this.retryCounter), String.valueOf(this.downloadInfo.getRetryCount()), baseException.getErrorMessage())));
                        return giveUp;
                    }
                    this.retryCounter.set(this.downloadInfo.getRetryCount());
                    this.downloadInfo.updateCurRetryTime(this.retryCounter.get());
                    this.downloadInfo.setHttpsToHttpRetryUsed(true);
                    giveUp = false;
                }
            }
            // a plain retry without switching uses up one attempt
            if (this.status != ExecutionState.END_NOW && giveUp) {
                this.downloadInfo.updateCurRetryTime(this.retryCounter.decrementAndGet());
            }
            giveUp = false;
        } else {
            // Without a counter there is nothing to spend, so the error is final with 1043; giveUp
            // stays true. Example trace for a counter of 2 and an ordinary error: no switch, the
            // counter drops to 1, and false is returned, so the caller retries.
            this.handleFinalError(new BaseException(1043, decodeString(1462, 1529, 5575) + baseException.getErrorMessage()));
        }
        return giveUp;
    }

    /**
     * When the setting read here equals 1, a working connection refills the counter to the backup
     * URL's count or the main count, at most three times per runner.
     */
    private void increaseRetryBudget() {
        if (DownloadSettings.getById(this.downloadInfo.getId()).getInt(decodeString(2242, 2266, 9575), 0) == 1 && this.retryResetCount < 3) {
            this.retryCounter.set(this.downloadInfo.isBackUpUrlUsed() ? this.downloadInfo.getBackUpUrlRetryCount() : this.downloadInfo.getRetryCount());
            ++this.retryResetCount;
        }
    }

    /**
     * Consulted by downloadWithRetry before handleError; a false answer ends the pass through
     * handleFinalError.
     */
    @Override
    public boolean canRetry(BaseException baseException) {
        // Retrying is refused in three cases. The first is a network error under the multi-part
        // downloader once a retry has already been spent. The second is no retries, no backup URL
        // and no applicable HTTP fallback. The third is any ErrorCodeException. A file data error
        // stays retryable, and for a single chunk the partial file is deleted once, guarded by
        // cacheCleared.
        boolean retry = true;
        if (this.multiDownloader != null && DownloadUtils.isNetworkError(baseException) && this.retryCounter.get() < this.downloadInfo.getRetryCount()) {
            retry = false;
        } else if (DownloadUtils.isErrorCode1051(baseException)) {
            if (this.singleChunk && !this.cacheCleared) {
                DownloadUtils.deleteAllFiles(this.downloadInfo);
                this.cacheCleared = true;
            }
        } else if ((this.retryCounter == null || this.retryCounter.get() <= 0) && !this.downloadInfo.hasNextBackupUrl() && (baseException == null || baseException.getErrorCode() != 1011 && (baseException.getCause() == null || !(baseException.getCause() instanceof SSLHandshakeException)) || !this.downloadInfo.canReplaceHttpForRetry()) || baseException instanceof ErrorCodeException) {
            retry = false;
        }
        return retry;
    }

    public boolean isAlive() {
        return this.alive.get();
    }

    /**
     * Used by the disk-space callback; the task manager restarts the task by id unless a pause or
     * cancel happened meanwhile.
     */
    private void restartIfNotStopped() {
        if (!this.shouldStop()) {
            AbstractDownloadTaskManager taskManager = DownloadConfig.getTaskManager();
            if (taskManager != null) {
                taskManager.restartTask(this.downloadInfo.getId());
            }
        }
    }

    /**
     * Cancels every worker of the current pass; failures are only logged so error handling
     * continues.
     */
    private void cancelChunks() {
        try {
            // A clone is walked because finishing workers remove themselves from the list under
            // this object's lock.
            ArrayList<DownloadWorker> runnables = (ArrayList<DownloadWorker>)this.chunkRunnables.clone();
            for (DownloadWorker chunkRunnable : runnables) {
                if (chunkRunnable == null) continue;
                chunkRunnable.cancel();
            }
        }
        catch (Throwable throwable) {
            DownloadLogger.info(TAG, decodeString(726, 750, 8011) + throwable.toString());
        }
    }

    /**
     * Removes a finished worker under this object's lock, the same lock taken by getReusableChunk
     * and the disk-space path.
     */
    @Override
    public void onWorkerFinished(DownloadWorker downloadWorker) {
        if (!this.singleChunk) {
            synchronized (this) {
                this.chunkRunnables.remove(downloadWorker);
            }
        }
    }

    /**
     * Copies the response code and its standard message onto the info; a null response or a
     * failure reading the code records -1 and an empty message.
     */
    @Override
    public void updateHttpStatus(HttpResponseHead response) {
        boolean updated;
        if (response != null) {
            try {
                int responseCode = response.getResponseCode();
                this.downloadInfo.setHttpStatusCode(responseCode);
                this.downloadInfo.setHttpStatusMessage(HttpStatusUtils.getStatusMessage(responseCode));
                updated = true;
            }
            catch (Throwable throwable) {
                throwable.printStackTrace();
                updated = false;
            }
        } else {
            updated = false;
        }
        if (!updated) {
            this.downloadInfo.setHttpStatusCode(-1);
            this.downloadInfo.setHttpStatusMessage("");
        }
    }

    /**
     * Lets a worker for chunkIndex take over a free sub-segment of another stored chunk; the lock
     * keeps two callers on this runner from claiming the same one. The chunks are re-read from the
     * cache on each call and scanned in stored order, returning the first hit.
     */
    @Override
    public DownloadSegment getReusableChunk(int chunkIndex) {
        synchronized (this) {
            // With fewer than two chunks there is nothing to share.
            if (this.downloadInfo.getChunkCount() < 2) {
                return null;
            }
            List<DownloadSegment> chunks = this.downloadCache.getDownloadChunks(this.downloadInfo.getId());
            if (chunks != null && !chunks.isEmpty()) {
                for (int i = 0; i < chunks.size(); i++) {
                    DownloadSegment chunk = chunks.get(i);
                    if (chunk != null) {
                        DownloadSegment reused = this.reuseChunk(chunk, chunkIndex);
                        if (reused != null) {
                            return reused;
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Marks the chunk downgrade so isChunkingEnabled refuses chunks on the next pass, then resets
     * without retrying, which wipes progress so that pass starts over as a single chunk.
     */
    @Override
    public void onChunkDowngradeRetry(BaseException baseException) {
        if (this.downloadInfo != null) {
            this.downloadInfo.setChunkDowngradeRetryUsed(true);
        }
        this.resetAndRetry(baseException, false);
    }

    /**
     * Forwards the value to the first connection when it supports adjustment; failures are printed
     * and ignored.
     */
    public void adjustConnection(long value) {
        if (this.firstConnection != null && this.firstConnection instanceof AdjustableHttpConnection) {
            try {
                ((AdjustableHttpConnection) this.firstConnection).adjust(value);
            }
            catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Builds the open-ended request chunk from offset with index -1; for example a 10000-byte
     * total and offset 4000 give length 6000.
     */
    public static DownloadSegment createChunk(DownloadInfo info, long offset) {
        return new DownloadSegment.Builder(info.getId()).index(-1).startOffset(offset).snapshot(offset).currentOffset(offset).endOffset(0L).length(info.getTotalBytes() - offset).build();
    }

    /**
     * Returns true when the task was paused or cancelled, syncing the state from the download info.
     */
    private boolean shouldStop() {
        // Only an info status of -2, or a pause or cancel already set, stops the pass.
        if (!this.isStoppedByUser() && this.downloadInfo.getStatus() != -2) {
            return false;
        }
        // A -2 found on the info is copied into status as PAUSE so finish reports it.
        if (!this.isStoppedByUser()) {
            if (this.downloadInfo.getStatus() == -2) {
                this.status = ExecutionState.PAUSE;
            } else if (this.downloadInfo.getStatus() == -4) {
                this.status = ExecutionState.CANCEL;
            }
        }
        return true;
    }

    /**
     * Stores the URLs resolved by the forbidden handler, noting whether the task was waiting for
     * them, and asks the task manager to restart the task; a null or empty list changes nothing.
     */
    private void onForbiddenUrls(List<String> forbiddenUrls) {
        if (forbiddenUrls == null || forbiddenUrls.isEmpty()) {
            return;
        }
        this.downloadInfo.setForbiddenBackupUrls(forbiddenUrls, this.status == ExecutionState.WAITING_ASYNC_HANDLER);
        AbstractDownloadTaskManager taskManager = DownloadConfig.getTaskManager();
        if (taskManager != null) {
            taskManager.restartTask(this.downloadInfo.getId());
        }
    }

    /**
     * Closes the head connection and then the first connection, leaving both fields null for the
     * next attempt.
     */
    private void cleanup() {
        this.releaseHeadConnection();
        this.releaseFirstConnection();
    }

    private void releaseHeadConnection() {
        if (this.headConnection != null) {
            this.headConnection.cancel();
            this.headConnection = null;
        }
    }

    private void releaseFirstConnection() {
        if (this.firstConnection != null) {
            this.firstConnection.end();
            this.firstConnection = null;
        }
    }

    private void finish() {
        // A pause or cancel while the transfer runs finishes the runner at once (its listeners
        // hear it then); the runner's own thread ends later and must not report it again.
        if (!this.alive.get()) {
            return;
        }
        DownloadLogger.debug(TAG, decodeString(2266, 2297, 2444) + this.status);
        // Taken before handleFinalStatus runs, which may change status.
        boolean notStoppedByUser = this.status != ExecutionState.PAUSE && this.status != ExecutionState.CANCEL;
        boolean bFinish;
        boolean exceptionHappened;
        try {
            bFinish = this.handleFinalStatus();
            exceptionHappened = false;
        }
        catch (Exception e2) {
            if (e2 instanceof BaseException) {
                this.dispatcher.onError((BaseException)e2);
            } else {
                this.dispatcher.onError(new BaseException(1046, e2));
            }
            exceptionHappened = true;
            bFinish = true;
        }
        // false without an exception asks executeDownload for another pass while alive stays true.
        if (!bFinish && !exceptionHappened) {
            this.needRetryLoop = true;
            DownloadLogger.debug(TAG, decodeString(2319, 2334, 6710));
        } else {
            this.alive.set(false);
            // The task manager is told only for outcomes other than pause or cancel; its own
            // failures are reported to the monitor with code 1014.
            if (notStoppedByUser) {
                try {
                    AbstractDownloadTaskManager taskManager = DownloadConfig.getTaskManager();
                    if (taskManager != null) {
                        taskManager.onTaskFinished(this);
                    }
                }
                catch (Throwable e3) {
                    e3.printStackTrace();
                    DownloadMonitorHelper.reportDependMonitor(this.downloadTask.getMonitorDepend(), this.downloadInfo, new BaseException(1014, DownloadUtils.getThrowableMessage(e3, decodeString(2297, 2319, 424))), this.downloadInfo != null ? this.downloadInfo.getStatus() : 0);
                }
            }
        }
    }

    /**
     * Sends the callback that matches status and returns true when the pass is over, false when
     * another pass is needed. False comes from RESET_RETRY, from END_NOW with unfinished chunks,
     * and from a transfer whose byte check failed. WAITING_ASYNC_HANDLER ends the pass without a
     * callback.
     */
    private boolean handleFinalStatus() {
        if (this.status == ExecutionState.ERROR) {
            this.dispatcher.onError(this.lastException);
        } else if (this.status == ExecutionState.CANCEL) {
            this.dispatcher.onCancel();
        } else if (this.status == ExecutionState.PAUSE) {
            this.dispatcher.onPause();
        } else if (this.status == ExecutionState.FILE_EXISTS) {
            try {
                this.dispatcher.onCompleteForFileExist();
            }
            catch (BaseException baseException) {
                this.dispatcher.onError(baseException);
            }
        } else if (this.status == ExecutionState.FILE_CONFLICT) {
            try {
                this.dispatcher.onFileConflict(this.existingFileName);
            }
            catch (BaseException baseException) {
                this.dispatcher.onError(baseException);
            }
        } else if (this.status == ExecutionState.RESET_RETRY) {
            // The retry is announced here, and returning false makes finish set needRetryLoop.
            this.dispatcher.onRetry(this.lastException, false);
            return false;
        } else if (this.status != ExecutionState.WAITING_ASYNC_HANDLER) {
            // resetStatus sets NONE, so this path returns false and asks for another pass.
            if (this.status == ExecutionState.END_NOW && !this.isAllChunksDone()) {
                DownloadLogger.debug(TAG, decodeString(2334, 2363, 8673));
                this.resetStatus();
                if (this.status == ExecutionState.END_NOW) return true;
                return false;
            } else {
                try {
                    // A failed byte check has already wiped the progress, so the next pass starts
                    // from zero.
                    if (!this.checkDownloadedBytes()) {
                        return false;
                    }
                    this.dispatcher.onCompleted();
                    // Completion is reported only after the byte check passed, and RetryScheduler
                    // is told that a task succeeded.
                    RetryScheduler.getInstance().onTaskSucceeded();
                }
                catch (Throwable e2) {
                    this.handleFinalError(new BaseException(1008, DownloadUtils.getThrowableMessage(e2, decodeString(2363, 2392, 6448))));
                }
            }
        }
        return true;
    }

    private void resetStatus() {
        this.status = ExecutionState.NONE;
    }

    /**
     * Decodes an XOR-masked slice of STRING_DATA.
     */
    private static String decodeString(int start, int end, int key) {
        // Builds a string of end - start characters, each the short at start + i XORed with key
        // and cast to char; the end index is exclusive.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (STRING_DATA[start + i] ^ key);
        }
        return new String(chars);
    }

}

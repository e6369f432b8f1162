/*
 * Builds the notification for one download from the state held by the DownloadNotifyTask base
 * class, and posts it when onError is called. buildNotification maps the download status to a
 * notification type, then picks the icon, the ongoing and auto-cancel flags and the
 * PendingIntents. It then fills a custom RemoteViews layout with title, progress, size, status and
 * action-button text, and assigns that layout as the contentView. Per-download DownloadSettings
 * switch many branches on or off. Every setting key, intent action, extra name and string-resource
 * name comes from decode() slices of the shared ENCODED_STRINGS table.
 */
package com.ss.android.socialbase.appdownloader.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.DeviceProps;
import com.ss.android.socialbase.appdownloader.DownloadHandlerService;
import com.ss.android.socialbase.appdownloader.DownloadUtils;
import com.ss.android.socialbase.appdownloader.ResourceUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadRouter;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotifyTask;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

public class DownloadNotification extends DownloadNotifyTask {
    // Encoded string table, read through decode(start, end, key)
    private static short[] ENCODED_STRINGS = {556, 551, 552, 555, 549, 556, 534, 551, 550, 573, 544, 559, 544, 554, 552, 573, 544,
            550, 551, 534, 572, 544, 3721, 3720, 3731, 3726, 3713, 3726, 3716, 3718, 3731, 3726, 3720, 3721, 3768, 3720,
            3735, 3731, 3768, 3797, 1986, 2015, 2003, 2005, 1990, 2040, 1988, 1995, 1998, 1988, 1996, 2040, 1987, 1992,
            2000, 1993, 1995, 1992, 1990, 1987, 2040, 1998, 1987, 2004, 8245, 8232, 8228, 8226, 8241, 8207, 8243, 8252,
            8249, 8243, 8251, 8207, 8244, 8255, 8231, 8254, 8252, 8255, 8241, 8244, 8207, 8228, 8233, 8224, 8245, 7863,
            7850, 7846, 7840, 7859, 7821, 7860, 7840, 7869, 7871, 7821, 7868, 7869, 7846, 7867, 7860, 7867, 7857, 7859,
            7846, 7867, 7869, 7868, 5806, 5823, 5823, 5795, 5798, 5804, 5806, 5819, 5798, 5792, 5793, 5856, 5817, 5793,
            5803, 5857, 5806, 5793, 5803, 5821, 5792, 5798, 5803, 5857, 5823, 5806, 5804, 5796, 5806, 5800, 5802, 5858,
            5806, 5821, 5804, 5799, 5798, 5817, 5802, 1293, 1292, 1303, 1290, 1285, 1290, 1280, 1282, 1303, 1290, 1292,
            1293, 1340, 1303, 1286, 1307, 1303, 1340, 1292, 1299, 1303, 2178, 2196, 2181, 2222, 2207, 2206, 2181, 2200,
            2199, 2200, 2194, 2192, 2181, 2200, 2206, 2207, 2222, 2198, 2179, 2206, 2180, 2177, 6455, 6459, 6457, 6522,
            6439, 6439, 6522, 6453, 6458, 6448, 6438, 6459, 6461, 6448, 6522, 6439, 6459, 6455, 6461, 6453, 6456, 6454,
            6453, 6439, 6449, 6522, 6421, 6404, 6404, 6411, 6416, 6427, 6403, 6426, 6424, 6427, 6421, 6416, 6417, 6406,
            8880, 8895, 8885, 8867, 8894, 8888, 8885, 8959, 8866, 8866, 8959, 8888, 8895, 8869, 8884, 8895, 8869, 8959,
            8880, 8882, 8869, 8888, 8894, 8895, 8959, 8853, 8862, 8838, 8863, 8861, 8862, 8848, 8853, 8846, 8850, 8861,
            8856, 8850, 8858, 8846, 8850, 8862, 8863, 8837, 8852, 8863, 8837, 9738, 9738, 9761, 9759, 9742, 9742, 9754,
            9745, 9737, 9744, 9746, 9745, 9759, 9754, 9755, 9740, 9761, 9754, 9745, 9737, 9744, 9746, 9745, 9759, 9754,
            9761, 9739, 9744, 9749, 9744, 9745, 9737, 9744, 9761, 9738, 9751, 9738, 9746, 9755, 2928, 2929, 2922, 2935,
            2936, 2935, 2941, 2943, 2922, 2935, 2929, 2928, 2881, 2929, 2926, 2922, 2881, 2860, 6617, 6614, 6620, 6602,
            6615, 6609, 6620, 6550, 6603, 6603, 6550, 6609, 6614, 6604, 6621, 6614, 6604, 6550, 6617, 6619, 6604, 6609,
            6615, 6614, 6550, 6652, 6647, 6639, 6646, 6644, 6647, 6649, 6652, 6631, 6651, 6644, 6641, 6651, 6643, 6631,
            6650, 6636, 6646, 1324, 1319, 1320, 1323, 1317, 1324, 1302, 1319, 1318, 1341, 1312, 1327, 1312, 1322, 1320,
            1341, 1312, 1318, 1319, 1302, 1340, 1312, 3854, 3864, 3849, 3903, 3868, 3870, 3862, 3866, 3855, 3858, 3848,
            3859, 3865, 3887, 3864, 3854, 3858, 3848, 3855, 3870, 3864, 5601, 5610, 5605, 5606, 5608, 5601, 5595, 5610,
            5611, 5616, 5613, 5602, 5613, 5607, 5605, 5616, 5613, 5611, 5610, 5595, 5617, 5613, 8494, 8504, 8489, 8479,
            8508, 8510, 8502, 8506, 8495, 8498, 8488, 8499, 8505, 8478, 8498, 8497, 8498, 8495, 7485, 885, 885, 862,
            864, 881, 881, 869, 878, 886, 879, 877, 878, 864, 869, 868, 883, 862, 879, 878, 885, 872, 871, 872, 866,
            864, 885, 872, 878, 879, 862, 886, 864, 872, 885, 872, 879, 870, 862, 869, 878, 886, 879, 877, 878, 864,
            869, 862, 866, 878, 876, 881, 877, 868, 885, 868, 862, 873, 864, 879, 869, 877, 868, 883, 2419, 2419, 2392,
            2406, 2423, 2423, 2403, 2408, 2416, 2409, 2411, 2408, 2406, 2403, 2402, 2421, 2392, 2409, 2408, 2419, 2414,
            2401, 2414, 2404, 2406, 2419, 2414, 2408, 2409, 2392, 2403, 2408, 2416, 2409, 2411, 2408, 2406, 2403, 2392,
            2423, 2406, 2418, 2420, 2402, 7361, 7370, 7365, 7366, 7368, 7361, 7419, 7370, 7371, 7376, 7373, 7362, 7373,
            7367, 7365, 7376, 7373, 7371, 7370, 7419, 7377, 7373, 9990, 9991, 10012, 9985, 9998, 9985, 9995, 9993,
            10012, 9985, 9991, 9990, 10039, 9991, 10008, 10012, 10039, 10074, 4134, 4135, 4156, 4129, 4142, 4129, 4139,
            4137, 4156, 4129, 4135, 4134, 4119, 4135, 4134, 4143, 4135, 4129, 4134, 4143, 5421, 5410, 5416, 5438, 5411,
            5413, 5416, 5474, 5439, 5439, 5474, 5413, 5410, 5432, 5417, 5410, 5432, 5474, 5421, 5423, 5432, 5413, 5411,
            5410, 5474, 5384, 5379, 5403, 5378, 5376, 5379, 5389, 5384, 5395, 5391, 5376, 5381, 5391, 5383, 5395, 5391,
            5379, 5378, 5400, 5385, 5378, 5400, 6463, 6448, 6458, 6444, 6449, 6455, 6458, 6512, 6445, 6445, 6512, 6455,
            6448, 6442, 6459, 6448, 6442, 6512, 6463, 6461, 6442, 6455, 6449, 6448, 6512, 6426, 6417, 6409, 6416, 6418,
            6417, 6431, 6426, 6401, 6422, 6423, 6426, 6427, 8656, 8671, 8661, 8643, 8670, 8664, 8661, 8607, 8642, 8642,
            8607, 8664, 8671, 8645, 8660, 8671, 8645, 8607, 8656, 8658, 8645, 8664, 8670, 8671, 8607, 8693, 8702, 8678,
            8703, 8701, 8702, 8688, 8693, 8686, 8702, 8673, 8692, 8703, 7038, 7039, 7012, 7033, 7030, 7033, 7027, 7025,
            7012, 7033, 7039, 7038, 6991, 7027, 7036, 7033, 7027, 7035, 6991, 7033, 7038, 7011, 7012, 7025, 7036, 7036,
            6991, 7025, 7013, 7012, 7039, 6991, 7027, 7025, 7038, 7027, 7029, 7036, 9301, 9283, 9298, 9316, 9287, 9285,
            9293, 9281, 9300, 9289, 9299, 9288, 9282, 9332, 9283, 9301, 9289, 9299, 9300, 9285, 9283, 5336, 5336, 5363,
            5325, 5340, 5340, 5320, 5315, 5339, 5314, 5312, 5315, 5325, 5320, 5321, 5342, 5363, 5314, 5315, 5336, 5317,
            5322, 5317, 5327, 5325, 5336, 5317, 5315, 5314, 5363, 5320, 5315, 5339, 5314, 5312, 5315, 5325, 5320, 5317,
            5314, 5323, 8923, 8923, 8944, 8910, 8927, 8927, 8907, 8896, 8920, 8897, 8899, 8896, 8910, 8907, 8906, 8925,
            8944, 8897, 8896, 8923, 8902, 8905, 8902, 8908, 8910, 8923, 8902, 8896, 8897, 8944, 8927, 8925, 8906, 8927,
            8910, 8925, 8906, 7587, 6726, 6726, 6765, 6739, 6722, 6722, 6742, 6749, 6725, 6748, 6750, 6749, 6739, 6742,
            6743, 6720, 6765, 6748, 6749, 6726, 6747, 6740, 6747, 6737, 6739, 6726, 6747, 6749, 6748, 6765, 6722, 6739,
            6727, 6721, 6747, 6748, 6741, 9658, 9658, 9617, 9647, 9662, 9662, 9642, 9633, 9657, 9632, 9634, 9633, 9647,
            9642, 9643, 9660, 9617, 9632, 9633, 9658, 9639, 9640, 9639, 9645, 9647, 9658, 9639, 9633, 9632, 9617, 9642,
            9633, 9657, 9632, 9634, 9633, 9647, 9642, 9617, 9660, 9643, 9661, 9659, 9635, 9643, 4439, 4438, 4429, 4432,
            4447, 4432, 4442, 4440, 4429, 4432, 4438, 4439, 4454, 4438, 4425, 4429, 4454, 4363, 2775, 2774, 2765, 2768,
            2790, 2761, 2763, 2774, 2782, 2763, 2780, 2762, 2762, 2790, 2762, 2769, 2774, 2766, 2790, 2765, 2769, 776,
            776, 803, 797, 780, 780, 792, 787, 779, 786, 784, 787, 797, 792, 793, 782, 803, 786, 787, 776, 789, 794,
            789, 799, 797, 776, 789, 787, 786, 803, 792, 787, 779, 786, 784, 787, 797, 792, 803, 799, 787, 786, 776,
            789, 786, 777, 793, 8888, 8883, 8892, 8895, 8881, 8888, 8834, 8883, 8882, 8873, 8884, 8891, 8884, 8894,
            8892, 8873, 8884, 8882, 8883, 8834, 8872, 8884, 3297, 3306, 3301, 3302, 3304, 3297, 3291, 3306, 3307, 3312,
            3309, 3298, 3309, 3303, 3301, 3312, 3309, 3307, 3306, 3291, 3313, 3309, 9319, 9931, 9920, 9935, 9932, 9922,
            9931, 9969, 9920, 9921, 9946, 9927, 9928, 9927, 9933, 9935, 9946, 9927, 9921, 9920, 9969, 9947, 9927, 3332,
            6044, 6044, 6071, 6025, 6040, 6040, 6028, 6023, 6047, 6022, 6020, 6023, 6025, 6028, 6029, 6042, 6071, 6022,
            6023, 6044, 6017, 6030, 6017, 6027, 6025, 6044, 6017, 6023, 6022, 6071, 6028, 6023, 6047, 6022, 6020, 6023,
            6025, 6028, 6071, 6043, 6040, 6025, 6027, 6029, 6071, 6030, 6025, 6017, 6020, 6029, 6028, 5160, 5160, 5123,
            5181, 5164, 5164, 5176, 5171, 5163, 5170, 5168, 5171, 5181, 5176, 5177, 5166, 5123, 5170, 5171, 5160, 5173,
            5178, 5173, 5183, 5181, 5160, 5173, 5171, 5170, 5123, 5176, 5171, 5163, 5170, 5168, 5171, 5181, 5176, 5123,
            5166, 5177, 5167, 5160, 5181, 5166, 5160, 8213, 8222, 8209, 8210, 8220, 8213, 8239, 8222, 8223, 8196, 8217,
            8214, 8217, 8211, 8209, 8196, 8217, 8223, 8222, 8239, 8197, 8217, 3167, 3167, 3188, 3146, 3163, 3163, 3151,
            3140, 3164, 3141, 3143, 3140, 3146, 3151, 3150, 3161, 3188, 3141, 3140, 3167, 3138, 3149, 3138, 3144, 3146,
            3167, 3138, 3140, 3141, 3188, 3141, 3140, 3188, 3164, 3138, 3149, 3138, 3188, 3146, 3141, 3151, 3188, 3138,
            3141, 3188, 3141, 3150, 3167, 8318, 8318, 8277, 8299, 8314, 8314, 8302, 8293, 8317, 8292, 8294, 8293, 8299,
            8302, 8303, 8312, 8277, 8292, 8293, 8318, 8291, 8300, 8291, 8297, 8299, 8318, 8291, 8293, 8292, 8277, 8302,
            8293, 8317, 8292, 8294, 8293, 8299, 8302, 8277, 8312, 8303, 8313, 8319, 8295, 8303, 9037, 9030, 9033, 9034,
            9028, 9037, 9079, 9030, 9031, 9052, 9025, 9038, 9025, 9035, 9033, 9052, 9025, 9031, 9030, 9079, 9053, 9025,
            2426, 8867, 8867, 8840, 8886, 8871, 8871, 8883, 8888, 8864, 8889, 8891, 8888, 8886, 8883, 8882, 8869, 8840,
            8889, 8888, 8867, 8894, 8881, 8894, 8884, 8886, 8867, 8894, 8888, 8889, 8840, 8883, 8888, 8864, 8889, 8891,
            8888, 8886, 8883, 8840, 8864, 8886, 8894, 8867, 8894, 8889, 8880, 8840, 8864, 8894, 8881, 8894, 1945, 1945,
            1970, 1932, 1949, 1949, 1929, 1922, 1946, 1923, 1921, 1922, 1932, 1929, 1928, 1951, 1970, 1923, 1922, 1945,
            1924, 1931, 1924, 1934, 1932, 1945, 1924, 1922, 1923, 1970, 1929, 1922, 1946, 1923, 1921, 1922, 1932, 1929,
            1970, 1946, 1932, 1924, 1945, 1924, 1923, 1930, 1970, 1923, 1928, 1945, 3551, 3551, 3572, 3530, 3547, 3547,
            3535, 3524, 3548, 3525, 3527, 3524, 3530, 3535, 3534, 3545, 3572, 3525, 3524, 3551, 3522, 3533, 3522, 3528,
            3530, 3551, 3522, 3524, 3525, 3572, 3535, 3524, 3548, 3525, 3527, 3524, 3530, 3535, 3572, 3533, 3530, 3522,
            3527, 3534, 3535, 9210, 9210, 9169, 9199, 9214, 9214, 9194, 9185, 9209, 9184, 9186, 9185, 9199, 9194, 9195,
            9212, 9169, 9184, 9185, 9210, 9191, 9192, 9191, 9197, 9199, 9210, 9191, 9185, 9184, 9169, 9184, 9185, 9169,
            9191, 9184, 9210, 9195, 9212, 9184, 9195, 9210, 9169, 9195, 9212, 9212, 9185, 9212, 8655, 8655, 8676, 8666,
            8651, 8651, 8671, 8660, 8652, 8661, 8663, 8660, 8666, 8671, 8670, 8649, 8676, 8661, 8660, 8655, 8658, 8669,
            8658, 8664, 8666, 8655, 8658, 8660, 8661, 8676, 8658, 8661, 8648, 8654, 8669, 8669, 8658, 8664, 8658, 8670,
            8661, 8655, 8676, 8648, 8651, 8666, 8664, 8670, 8676, 8670, 8649, 8649, 8660, 8649, 8002, 8019, 8019, 8015,
            8010, 8000, 8002, 8023, 8010, 8012, 8013, 7948, 8021, 8013, 8007, 7949, 8002, 8013, 8007, 8017, 8012, 8010,
            8007, 7949, 8019, 8002, 8000, 8008, 8002, 8004, 8006, 7950, 8002, 8017, 8000, 8011, 8010, 8021, 8006, 461,
            450, 467, 500, 478, 450, 500, 479, 451, 473, 462, 458, 463, 500, 475, 458, 473, 472, 462, 473, 500, 458,
            475, 448, 500, 461, 450, 455, 462, 4467, 4467, 4440, 4454, 4471, 4471, 4451, 4456, 4464, 4457, 4459, 4456,
            4454, 4451, 4450, 4469, 4440, 4457, 4456, 4467, 4462, 4449, 4462, 4452, 4454, 4467, 4462, 4456, 4457, 4440,
            4462, 4457, 4468, 4467, 4454, 4459, 4459, 4440, 4449, 4462, 4457, 4462, 4468, 4463, 4450, 4451, 4440, 4456,
            4471, 4450, 4457, 6088, 6088, 6115, 6109, 6092, 6092, 6104, 6099, 6091, 6098, 6096, 6099, 6109, 6104, 6105,
            6094, 6115, 6098, 6099, 6088, 6101, 6106, 6101, 6111, 6109, 6088, 6101, 6099, 6098, 6115, 6104, 6099, 6091,
            6098, 6096, 6099, 6109, 6104, 6115, 6099, 6092, 6105, 6098, 7302, 7303, 7324, 7297, 7310, 7297, 7307, 7305,
            7324, 7297, 7303, 7302, 7351, 7303, 7320, 7324, 7351, 7386, 1863, 1863, 1900, 1874, 1859, 1859, 1879, 1884,
            1860, 1885, 1887, 1884, 1874, 1879, 1878, 1857, 1900, 1885, 1884, 1863, 1882, 1877, 1882, 1872, 1874, 1863,
            1882, 1884, 1885, 1900, 1879, 1884, 1860, 1885, 1887, 1884, 1874, 1879, 1900, 1872, 1884, 1886, 1859, 1887,
            1878, 1863, 1878, 1900, 1860, 1882, 1863, 1883, 1900, 1882, 1885, 1856, 1863, 1874, 1887, 1887, 7186, 7186,
            7225, 7175, 7190, 7190, 7170, 7177, 7185, 7176, 7178, 7177, 7175, 7170, 7171, 7188, 7225, 7176, 7177, 7186,
            7183, 7168, 7183, 7173, 7175, 7186, 7183, 7177, 7176, 7225, 7170, 7177, 7185, 7176, 7178, 7177, 7175, 7170,
            7225, 7183, 7176, 7189, 7186, 7175, 7178, 7178, 2921, 2921, 2882, 2940, 2925, 2925, 2937, 2930, 2922, 2931,
            2929, 2930, 2940, 2937, 2936, 2927, 2882, 2931, 2930, 2921, 2932, 2939, 2932, 2942, 2940, 2921, 2932, 2930,
            2931, 2882, 2937, 2930, 2922, 2931, 2929, 2930, 2940, 2937, 2882, 2942, 2930, 2928, 2925, 2929, 2936, 2921,
            2936, 2882, 2922, 2932, 2921, 2933, 2930, 2920, 2921, 2882, 2932, 2931, 2926, 2921, 2940, 2929, 2929, 6909,
            6909, 6870, 6888, 6905, 6905, 6893, 6886, 6910, 6887, 6885, 6886, 6888, 6893, 6892, 6907, 6870, 6887, 6886,
            6909, 6880, 6895, 6880, 6890, 6888, 6909, 6880, 6886, 6887, 6870, 6893, 6886, 6910, 6887, 6885, 6886, 6888,
            6893, 6870, 6890, 6886, 6884, 6905, 6885, 6892, 6909, 6892, 6870, 6886, 6905, 6892, 6887, 5407, 5385, 5400,
            5422, 5389, 5391, 5383, 5387, 5406, 5379, 5401, 5378, 5384, 5423, 5379, 5376, 5379, 5406};
    /**
     * Holds the download's save path; the constructor sets it and bindInfo refreshes it.
     */
    private String savePath;
    private String name;
    /**
     * Passed to DownloadUtils.isJsonOverrideEnabled, which decides whether the action button is
     * hidden for the ongoing and paused types.
     */
    private String extra;
    /**
     * Application context, so this task does not keep the caller's activity or service alive; it
     * is used for intents, package name and resources.
     */
    private final Context context;
    /**
     * Resources cached once from the application context, used for most string lookups in
     * buildNotification.
     */
    private final Resources resources;

    /**
     * The id and title go to the base task, which later returns them through getId() and
     * getTitle(); the remaining fields may be replaced by bindInfo.
     */
    public DownloadNotification(Context context, int id, String title, String savePath, String name, String extra) {
        super(id, title);
        this.savePath = savePath;
        this.name = name;
        this.extra = extra;
        this.context = context.getApplicationContext();
        resources = this.context.getResources();
    }

    /**
     * Runs the base binding first, then overwrites the three local fields with the bound
     * DownloadInfo's values, so later builds see the current path, name and extra rather than the
     * constructor arguments.
     */
    @Override
    public void bindInfo(DownloadInfo downloadInfo) {
        super.bindInfo(downloadInfo);
        savePath = downloadInfo.getSavePath();
        name = downloadInfo.getName();
        extra = downloadInfo.getExtra();
    }

    /**
     * Chooses which progress-bar view in the layout to use: a per-download setting of 1 or more
     * selects the styled bar, anything lower (including an absent setting) selects the plain one.
     * Each caller that changes progress visibility goes through this method, so it touches the
     * same view that setProgressBar updated.
     */
    private int getProgressViewId(int downloadId) {
        return DownloadSettings.getById(downloadId).getIntValue(decode(0, 22, 585)) >= 1 ? DeviceProps.getProgressBarStyledId() : DeviceProps.getProgressBarId();
    }

    /**
     * True only when every condition holds: a non-null exception whose code is 1013 or 1049, a
     * non-null DownloadInfo with a non-null MIME type, that MIME type appearing as a substring of
     * the decoded string at 112–151, and the setting at 151–172 equal to 1 (default 0). Because
     * String.contains is used, a MIME type that is only part of the decoded text still matches.
     */
    private boolean isRetryableError(BaseException baseException, DownloadSettings downloadSettings, DownloadInfo downloadInfo) {
        return baseException != null && (baseException.getErrorCode() == 1013 || baseException.getErrorCode() == 1049) && downloadInfo != null
                && downloadInfo.getMimeType() != null
                && decode(112, 151, 5839).contains(downloadInfo.getMimeType()) && downloadSettings.getInt(decode(151, 172, 1379), 0) == 1;
    }

    /**
     * Inflates the device-specific notification layout by resource id in this app's package. On
     * API 21 and above, when DownloadUtils reports the default theme color, it calls the decoded
     * setter method on the root view with the background color resource. Any Throwable from that
     * styling is swallowed, so a failed color lookup still returns an unstyled layout.
     */
    private RemoteViews createRemoteViews() {
        int layoutId = DeviceProps.getNotificationLayoutId();
        RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), layoutId);
        if (Build.VERSION.SDK_INT > 20) {
            try {
                if (DownloadUtils.isDefaultThemeColor(this.context)) {
                    int rootViewId = DeviceProps.getRootViewId();
                    int colorId = DeviceProps.getBackgroundColorResId();
                    remoteViews.setInt(rootViewId, decode(2012, 2030, 5484), this.context.getResources().getColor(colorId));
                }
            } catch (Throwable th) {
            }
        }
        return remoteViews;
    }

    /**
     * Returns 0 when no icon applies, and buildNotification then skips both setSmallIcon and the
     * icon ImageView. If the per-download setting equals exactly 1, the completed icon is used for
     * every type. Otherwise types 1 and 4 share one icon, 2 and 3 each have their own, and any
     * other type gets 0.
     */
    private int getSmallIconId(int notificationType, int downloadId) {
        int iconId;
        if (DownloadSettings.getById(downloadId).getIntValue(decode(22, 40, 3815)) == 1) {
            iconId = DeviceProps.getCompletedIconId();
        } else {
            iconId = 0;
            if (notificationType == 1 || notificationType == 4) {
                iconId = DeviceProps.getDownloadingIconId();
            } else if (notificationType == 2) {
                iconId = DeviceProps.getPausedIconId();
            } else if (notificationType == 3) {
                iconId = DeviceProps.getCompletedIconId();
            }
        }
        return iconId;
    }

    /**
     * Every intent targets DownloadHandlerService and carries the download id, the notification
     * type and a boolean true under three decoded extra names.
     */
    private PendingIntent createActionIntent(String action, int notificationType, int downloadId) {
        Intent intent = new Intent(this.context, DownloadHandlerService.class);
        intent.setAction(action);
        intent.putExtra(decode(40, 64, 1959), downloadId);
        intent.putExtra(decode(64, 89, 8272), notificationType);
        intent.putExtra(decode(89, 112, 7890), true);
        // The download id is the request code and 134217728 is PendingIntent.FLAG_UPDATE_CURRENT.
        // Since PendingIntent identity ignores extras, two calls for the same download and action
        // reuse one PendingIntent and replace its extras, while different downloads or actions
        // stay distinct.
        return PendingIntent.getService(this.context, downloadId, intent, 134217728);
    }

    /**
     * Below API 26, the builder is created without a channel. From API 26, the app name from
     * AppDownloadManager is used as the channel-id argument; if it is empty, the id returned by
     * DownloadUtils.ensureNotificationChannel is used instead. A configured DownloadConfig may
     * supply its own builder for that id.
     */
    private NotificationCompat.Builder createBuilder() {
        String appName;
        appName = AppDownloadManager.getInstance().getAppName();
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT < 26) {
            builder = new NotificationCompat.Builder(context);
        } else {
            if (TextUtils.isEmpty(appName)) {
                appName = DownloadUtils.ensureNotificationChannel(context);
            }
            // NoSuchMethodError is caught because the two-argument builder, or the config's
            // factory method, may be absent at runtime; in that case a channel-less builder is
            // used.
            try {
                if (AppDownloadManager.getInstance().getDownloadConfig() != null) {
                    builder = AppDownloadManager.getInstance().getDownloadConfig().createNotificationBuilder(context, appName);
                } else {
                    builder = new NotificationCompat.Builder(context, appName);
                }
            } catch (NoSuchMethodError e) {
                builder = new NotificationCompat.Builder(context);
            }
        }
        return builder;
    }

    /**
     * Returns null when mapDownloadStatus gives type 0, so callers may post a null notification.
     * Otherwise the steps run in a fixed order: flags and intents, then progress and title, then
     * per-type texts and visibility, then a final settings override of auto-cancel and ongoing.
     * The layout is attached only after build(). The indeterminate argument is passed straight to
     * the progress bar.
     */
    private Notification buildNotification(BaseException baseException, boolean indeterminate) {
        int status = getStatus();
        int notificationType = DownloadUtils.mapDownloadStatus(status);
        Notification notification;
        if (notificationType == 0) {
            notification = null;
        } else {
            NotificationCompat.Builder builder = createBuilder();
            // The timestamp shown is the task's start time, not the time of this update, so
            // repeated rebuilds keep the same time.
            builder.setWhen(getStartTime());
            int id = getId();
            DownloadSettings settings = DownloadSettings.getById(id);
            // Notification grouping needs API 24. When the setting is 1, each such notification
            // joins the same decoded group key as a non-summary member.
            if (Build.VERSION.SDK_INT >= 24 && settings.getInt(decode(172, 194, 2289), 0) == 1) {
                builder.setGroup(decode(194, 234, 6484));
                builder.setGroupSummary(false);
            }
            int smallIconId = getSmallIconId(notificationType, id);
            if (smallIconId != 0) {
                builder.setSmallIcon(smallIconId);
            }
            // Only types 1 and 4 start as ongoing. Later branches may change this local, and its
            // final value decides both the ongoing flag bit and setVisible.
            boolean ongoing = notificationType == 1 || notificationType == 4;
            if (notificationType == 1 || notificationType == 4 || notificationType == 2) {
                builder.setContentIntent(createActionIntent(decode(234, 281, 8913), notificationType, id));
                builder.setOngoing(notificationType == 1 || notificationType == 4);
                builder.setAutoCancel(false);
            } else if (notificationType == 3) {
                builder.setOngoing(false);
                builder.setAutoCancel(true);
                String action;
                // Type 3 picks its click action by raw status: -1 and -4 share one action and
                // every other status gets a second. For status -3, when the setting at 755–793 is
                // 0 (default 1), auto-cancel is turned off and ongoing depends on getRetryCount().
                if (status == -1 || status == -4) {
                    action = decode(632, 679, 5452);
                } else {
                    action = decode(717, 755, 8625);
                    if (status == -3 && settings.getInt(decode(755, 793, 6928), 1) == 0) {
                        builder.setAutoCancel(false);
                        // A positive retry count leaves the notification dismissable; a count of 0
                        // pins it as ongoing. The local is updated along with the builder so the
                        // flag bit at the end agrees.
                        if (getRetryCount() > 0) {
                            builder.setOngoing(false);
                            ongoing = false;
                        } else {
                            builder.setOngoing(true);
                            ongoing = true;
                        }
                    }
                }
                // Type 3 gets both a content intent and a delete intent with different decoded
                // actions, so DownloadHandlerService can tell a tap from a swipe-away.
                builder.setContentIntent(createActionIntent(action, notificationType, id));
                builder.setDeleteIntent(createActionIntent(decode(679, 717, 6494), notificationType, id));
            }
            long downloadedBytes = getDownloadedBytes();
            long totalBytes = getTotalBytes();
            int progress;
            // Integer percentage, truncated: 512 of 2048 bytes gives 512*100/2048 = 25. A total of
            // 0 or less (unknown size) yields 0 rather than dividing by zero.
            if (totalBytes > 0L) {
                progress = (int) (downloadedBytes * 100L / totalBytes);
            } else {
                progress = 0;
            }
            String title = getTitle();
            // An empty or null title falls back to a string resource whose name is decoded at
            // 281–320.
            if (TextUtils.isEmpty(title)) {
                int titleResId = ResourceUtils.getStringId(decode(281, 320, 9854));
                title = this.resources.getString(titleResId);
            }
            RemoteViews remoteViews = createRemoteViews();
            int actionButtonId = DeviceProps.getActionButtonId();
            // The action button gets a click intent unless the setting equals exactly 1; any other
            // value, including an absent one, wires it.
            if (DownloadSettings.getById(id).getIntValue(decode(320, 338, 2846)) != 1) {
                remoteViews.setOnClickPendingIntent(actionButtonId, createActionIntent(decode(338, 381, 6584), notificationType, id));
            }
            // With the setting at 1 or more, the decoded setter applies a background drawable to
            // the action button and sets its text color to -1, which is opaque white as an ARGB
            // int.
            if (DownloadSettings.getById(id).getIntValue(decode(381, 403, 1353)) >= 1) {
                int backgroundId = DeviceProps.getBackgroundDrawableId();
                remoteViews.setInt(actionButtonId, decode(403, 424, 3965), backgroundId);
                remoteViews.setTextColor(actionButtonId, -1);
            }
            remoteViews.setTextViewText(DeviceProps.getTitleViewId(), title);
            int progressViewId = getProgressViewId(id);
            // 0 is View.VISIBLE, and 8, used below, is View.GONE. The bar is shown first with max
            // 100; the type branches may hide it again.
            remoteViews.setViewVisibility(progressViewId, 0);
            remoteViews.setProgressBar(progressViewId, 100, progress, indeterminate);
            int iconViewId = DeviceProps.getIconViewId();
            if (smallIconId != 0) {
                remoteViews.setImageViewResource(iconViewId, smallIconId);
            }
            // When the setting is 1 or more, a cached thumbnail for this download replaces the
            // icon image; the decoded setter call with 0 runs before the bitmap is set. Without a
            // cached bitmap, the background drawable is applied to the icon view instead.
            if (DownloadSettings.getById(id).getIntValue(decode(424, 446, 5508)) >= 1) {
                Bitmap bitmap = ThumbnailCache.getInstance().getBitmap(id);
                if (bitmap != null) {
                    remoteViews.setInt(iconViewId, decode(446, 464, 8541), 0);
                    remoteViews.setImageViewBitmap(iconViewId, bitmap);
                } else {
                    int backgroundId = DeviceProps.getBackgroundDrawableId();
                    remoteViews.setInt(iconViewId, decode(793, 814, 9254), backgroundId);
                }
            }
            // All three texts start empty. A type other than 1–4, or a type 3 status that matches
            // no branch, writes empty size and status, and the empty action text hides the button
            // at the end.
            String sizeText = "";
            String statusText = "";
            String actionText = "";
            // Types 1 and 4 show "downloaded<separator>total" in the formatter's units; the
            // one-character separator comes from decode.
            if (notificationType == 1 || notificationType == 4) {
                sizeText = DownloadUtils.formatFileSize(getDownloadedBytes()) + decode(464, 465, 7442) + DownloadUtils.formatFileSize(getTotalBytes());
                // Type 1 with raw status 11 picks a different status string from the rest of type
                // 1; type 4 always uses a third.
                int statusResId = notificationType == 1
                        ? getStatus() == 11 ? ResourceUtils.getStringId(decode(465, 528, 769)) : ResourceUtils.getStringId(decode(814, 855, 5292))
                        : ResourceUtils.getStringId(decode(855, 892, 8879));
                statusText = this.context.getResources().getString(statusResId);
                int actionResId = ResourceUtils.getStringId(decode(528, 572, 2311));
                actionText = this.context.getResources().getString(actionResId);
                // Ongoing types show the progress container and hide the info container.
                remoteViews.setViewVisibility(getProgressViewId(id), 0);
                remoteViews.setViewVisibility(DeviceProps.getInfoContainerId(), 8);
                remoteViews.setViewVisibility(DeviceProps.getProgressContainerId(), 0);
                int buttonId = DeviceProps.getActionButtonId();
                // The JSON-override check on the extra string hides the button. The setting at
                // 572–594, when 2 or more, also hides it; that check runs after and overrides the
                // show.
                if (DownloadUtils.isJsonOverrideEnabled(this.extra)) {
                    remoteViews.setViewVisibility(buttonId, 8);
                } else {
                    remoteViews.setViewVisibility(buttonId, 0);
                }
                if (settings.getIntValue(decode(572, 594, 7332)) >= 2) {
                    remoteViews.setViewVisibility(buttonId, 8);
                }
            } else if (notificationType == 2) {
                // Paused (type 2) starts with the same size text format as the ongoing types.
                sizeText = DownloadUtils.formatFileSize(getDownloadedBytes()) + decode(892, 893, 7564) + DownloadUtils.formatFileSize(getTotalBytes());
                int statusResId = ResourceUtils.getStringId(decode(893, 930, 6706));
                statusText = this.context.getResources().getString(statusResId);
                int actionResId = ResourceUtils.getStringId(decode(930, 975, 9678));
                actionText = this.context.getResources().getString(actionResId);
                // When this setting is 1, the layout depends on progress against a threshold
                // setting (default 70). At 70% or more it shows the progress view. Below it, for
                // example at 65%, it hides both progress views and the alternate size text, shows
                // the info container and swaps the status text for another decoded string.
                if (settings.getIntValue(decode(975, 993, 4409)) == 1) {
                    if (progress >= settings.getInt(decode(993, 1014, 2745), 70)) {
                        remoteViews.setViewVisibility(getProgressViewId(id), 0);
                        remoteViews.setViewVisibility(DeviceProps.getProgressContainerId(), 0);
                        remoteViews.setViewVisibility(DeviceProps.getInfoContainerId(), 8);
                    } else {
                        remoteViews.setViewVisibility(getProgressViewId(id), 8);
                        remoteViews.setViewVisibility(DeviceProps.getProgressContainerId(), 8);
                        remoteViews.setViewVisibility(DeviceProps.getInfoContainerId(), 0);
                        remoteViews.setViewVisibility(DeviceProps.getSizeTextAltId(), 8);
                        int pausedResId = ResourceUtils.getStringId(decode(1014, 1061, 892));
                        statusText = this.resources.getString(pausedResId);
                    }
                } else {
                    // When the setting is not 1, the progress container stays visible, but the bar
                    // itself shows only when the setting at 1061–1083 is 2 or more.
                    remoteViews.setViewVisibility(DeviceProps.getProgressContainerId(), 0);
                    int pausedProgressId = getProgressViewId(id);
                    if (settings.getIntValue(decode(1061, 1083, 8925)) >= 2) {
                        remoteViews.setViewVisibility(pausedProgressId, 0);
                    } else {
                        remoteViews.setViewVisibility(pausedProgressId, 8);
                    }
                    remoteViews.setViewVisibility(DeviceProps.getInfoContainerId(), 8);
                }
                // When the button is shown and the setting is 2 or more, the size text is rebuilt
                // with formatFileSizeWithOption(..., false) for both values.
                int buttonId = DeviceProps.getActionButtonId();
                if (DownloadUtils.isJsonOverrideEnabled(this.extra)) {
                    remoteViews.setViewVisibility(buttonId, 8);
                } else {
                    remoteViews.setViewVisibility(buttonId, 0);
                    if (settings.getIntValue(decode(1083, 1105, 3204)) >= 2) {
                        sizeText = DownloadUtils.formatFileSizeWithOption(getDownloadedBytes(), false) + decode(1105, 1106, 9288) + DownloadUtils.formatFileSizeWithOption(getTotalBytes(), false);
                    }
                }
            } else if (notificationType == 3) {
                // Fetched from the shared Downloader; it may be null, and every use below checks
                // for null or passes it to helpers.
                DownloadInfo downloadInfo = Downloader.getInstance(DownloadConfig.getAppContext()).getDownloadInfo(id);
                // Type 3 with status -3 sets size and status texts here; statuses -1 and -4 take
                // the else branch; any other status leaves all texts empty.
                if (getStatus() != -1 && getStatus() != -4) {
                    if (getStatus() == -3) {
                        sizeText = DownloadUtils.formatFileSize(getTotalBytes());
                        int actionResId = 0;
                        int statusResId;
                        // The install-style strings are used only when the MIME type exactly
                        // equals the decoded string at 1611–1650. The boolean setting (default
                        // true) is negated and passed to shouldSkipInstall, which picks between
                        // two status and action string pairs.
                        if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getMimeType())
                                && downloadInfo.getMimeType().equals(decode(1611, 1650, 7971))) {
                            boolean checkFlag = !settings.getBooleanWithDefault(decode(1650, 1679, 427), true);
                            if (DownloadUtils.shouldSkipInstall(this.context, downloadInfo, checkFlag)) {
                                statusResId = ResourceUtils.getStringId(decode(1679, 1730, 4359));
                                actionResId = ResourceUtils.getStringId(decode(1730, 1773, 6076));
                            } else {
                                statusResId = ResourceUtils.getStringId(decode(1791, 1851, 1843));
                                actionResId = ResourceUtils.getStringId(decode(1851, 1897, 7270));
                            }
                        } else {
                            // Other MIME types get one status string, replaced by a second when
                            // DownloadRouter reports file info for this id; no action string is
                            // set, so actionResId stays 0.
                            statusResId = ResourceUtils.getStringId(decode(1897, 1960, 2845));
                            if (DownloadRouter.getInstance().getDownloadFileInfo(id) != null) {
                                statusResId = ResourceUtils.getStringId(decode(1960, 2012, 6793));
                            }
                        }
                        statusText = this.resources.getString(statusResId);
                        // This status text is also set as the builder's content text, which other
                        // branches do not do.
                        builder.setContentText(statusText);
                        // A resource id of 0 means no action, and the empty text hides the button
                        // at the end.
                        if (actionResId != 0) {
                            actionText = this.resources.getString(actionResId);
                        } else {
                            actionText = "";
                        }
                        // A setting of 1 puts the action text on the button and hides the
                        // alternate size text; otherwise the button is hidden here.
                        if (settings.getIntValue(decode(1773, 1791, 7400)) == 1) {
                            remoteViews.setTextViewText(DeviceProps.getActionButtonId(), actionText);
                            remoteViews.setViewVisibility(DeviceProps.getSizeTextAltId(), 8);
                        } else {
                            remoteViews.setViewVisibility(DeviceProps.getActionButtonId(), 8);
                        }
                    }
                } else {
                    // Statuses -1 and -4 normally show no size. The exception is status -1 with
                    // the setting at 2 or more and a network or insufficient-space error, which
                    // shows "downloaded<separator>total".
                    sizeText = "";
                    if (settings.getIntValue(decode(1106, 1128, 9902)) >= 2 && getStatus() == -1
                            && (com.ss.android.socialbase.downloader.utils.DownloadUtils.isNetworkError(baseException) || com.ss.android.socialbase.downloader.utils.DownloadUtils.isInsufficientSpaceError(baseException))) {
                        sizeText = DownloadUtils.formatFileSize(getDownloadedBytes()) + decode(1128, 1129, 3371) + DownloadUtils.formatFileSize(getTotalBytes());
                    }
                    remoteViews.setViewVisibility(DeviceProps.getSizeTextAltId(), 8);
                    // Status text choice: error code 1006 wins first, then isRetryableError,
                    // choosing by downloadInfo.isOnlyWifi(), then a generic string. A null
                    // exception skips the first two checks.
                    if (baseException != null && baseException.getErrorCode() == 1006) {
                        int statusResId = ResourceUtils.getStringId(decode(1129, 1180, 6120));
                        statusText = this.context.getResources().getString(statusResId);
                    } else if (isRetryableError(baseException, settings, downloadInfo)) {
                        int statusResId = downloadInfo != null && downloadInfo.isOnlyWifi()
                                ? ResourceUtils.getStringId(decode(1364, 1415, 8919)) : ResourceUtils.getStringId(decode(1415, 1465, 2029));
                        statusText = this.context.getResources().getString(statusResId);
                    } else {
                        int statusResId = ResourceUtils.getStringId(decode(1465, 1510, 3499));
                        statusText = this.context.getResources().getString(statusResId);
                    }
                    // An action string is loaded even though the button is hidden right after; the
                    // setting block below may show it again.
                    int actionResId = ResourceUtils.getStringId(decode(1180, 1226, 5212));
                    actionText = this.context.getResources().getString(actionResId);
                    remoteViews.setViewVisibility(DeviceProps.getActionButtonId(), 8);
                    // With the setting at 2 or more and status -1, a network error is split by
                    // isNetworkErrorRecoverable into two status strings, and only the recoverable
                    // case also changes the action text.
                    if (settings.getIntValue(decode(1226, 1248, 8304)) >= 2 && getStatus() == -1) {
                        if (com.ss.android.socialbase.downloader.utils.DownloadUtils.isNetworkError(baseException)) {
                            if (com.ss.android.socialbase.downloader.utils.DownloadUtils.isNetworkErrorRecoverable(baseException, downloadInfo)) {
                                int networkStatusResId = ResourceUtils.getStringId(decode(1248, 1296, 3115));
                                statusText = this.context.getResources().getString(networkStatusResId);
                                int networkActionResId = ResourceUtils.getStringId(decode(1296, 1341, 8202));
                                actionText = this.context.getResources().getString(networkActionResId);
                            } else {
                                int networkStatusResId = ResourceUtils.getStringId(decode(1510, 1557, 9102));
                                statusText = this.context.getResources().getString(networkStatusResId);
                            }
                        } else if (com.ss.android.socialbase.downloader.utils.DownloadUtils.isInsufficientSpaceError(baseException)) {
                            int spaceStatusResId = ResourceUtils.getStringId(decode(1557, 1611, 8635));
                            // The space message is formatted with the bytes still missing: total
                            // 100 MB minus 40 MB downloaded passes 60 MB to formatFileSizeSimple.
                            statusText = this.context.getResources().getString(spaceStatusResId, DownloadUtils.formatFileSizeSimple(getTotalBytes() - getDownloadedBytes()));
                        }
                    }
                }
                // By default type 3 hides the progress views and shows the info container; the
                // block below reverses this for the same status -1 network or space-error
                // condition used earlier.
                remoteViews.setViewVisibility(getProgressViewId(id), 8);
                remoteViews.setViewVisibility(DeviceProps.getInfoContainerId(), 0);
                remoteViews.setViewVisibility(DeviceProps.getProgressContainerId(), 8);
                if (settings.getIntValue(decode(1341, 1363, 9000)) >= 2 && getStatus() == -1
                        && (com.ss.android.socialbase.downloader.utils.DownloadUtils.isNetworkError(baseException) || com.ss.android.socialbase.downloader.utils.DownloadUtils.isInsufficientSpaceError(baseException))) {
                    remoteViews.setViewVisibility(getProgressViewId(id), 0);
                    remoteViews.setViewVisibility(DeviceProps.getInfoContainerId(), 8);
                    remoteViews.setViewVisibility(DeviceProps.getProgressContainerId(), 0);
                    int buttonId = DeviceProps.getActionButtonId();
                    // Within that condition, only a recoverable network error shows the button,
                    // and it uses the option-formatted size text; a space error or non-recoverable
                    // error keeps it hidden.
                    if (com.ss.android.socialbase.downloader.utils.DownloadUtils.isNetworkErrorRecoverable(baseException, downloadInfo)) {
                        remoteViews.setViewVisibility(buttonId, 0);
                        sizeText = DownloadUtils.formatFileSizeWithOption(getDownloadedBytes(), false) + decode(1363, 1364, 2389) + DownloadUtils.formatFileSizeWithOption(getTotalBytes(), false);
                    } else {
                        remoteViews.setViewVisibility(buttonId, 8);
                    }
                }
            }
            // Size and status texts are written to both the primary and alternate text views,
            // whichever of them is visible.
            remoteViews.setTextViewText(DeviceProps.getSizeTextId(), sizeText);
            remoteViews.setTextViewText(DeviceProps.getStatusTextId(), statusText);
            remoteViews.setTextViewText(DeviceProps.getSizeTextAltId(), sizeText);
            remoteViews.setTextViewText(DeviceProps.getStatusTextAltId(), statusText);
            int buttonId = DeviceProps.getActionButtonId();
            // An empty action text always hides the button at this point, overriding any earlier
            // visibility choice; non-empty text is set as the button label.
            if (TextUtils.isEmpty(actionText)) {
                remoteViews.setViewVisibility(buttonId, 8);
            } else {
                remoteViews.setTextViewText(buttonId, actionText);
            }
            // When this setting is 1, auto-cancel is forced on for every type. Ongoing then
            // depends on a second setting (default 0), replacing all earlier ongoing decisions.
            if (settings.getIntValue(decode(594, 612, 10088)) == 1) {
                builder.setAutoCancel(true);
                if (settings.getInt(decode(612, 632, 4168), 0) == 1) {
                    builder.setOngoing(true);
                    ongoing = true;
                } else {
                    builder.setOngoing(false);
                    ongoing = false;
                }
            }
            // The notification is built before the layout is attached; the flag bit and
            // contentView are set on the built object.
            notification = builder.build();
            if (ongoing) {
                // mark the notification as an ongoing event
                notification.flags |= 2;
                // setVisible records the same ongoing decision the flag bit carries.
                setVisible(true);
            } else {
                setVisible(false);
            }
            // Assigning contentView after build() makes the RemoteViews filled above the layout
            // that is shown.
            notification.contentView = remoteViews;
        }
        return notification;
    }

    /**
     * The boolean is forwarded as the progress bar's indeterminate flag. The result is stored in
     * the inherited notification field and posted.
     */
    @Override
    public void onError(BaseException baseException, boolean z) {
        if (this.context != null) {
            try {
                notification = buildNotification(baseException, z);
                // A null from buildNotification (type 0) is still passed to postNotification.
                postNotification(notification);
            } catch (Exception e) {
                // Any exception from building or posting is printed and swallowed, so error
                // reporting never throws back to the caller.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a string of length end − start whose i-th character is ENCODED_STRINGS[start + i]
     * XOR key, cast to char. For example, decode(464, 465, 7442) yields one character. Each slice
     * has its own key, and start must not exceed end, otherwise the array size is negative.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
        }
        return new String(chars);
    }
}

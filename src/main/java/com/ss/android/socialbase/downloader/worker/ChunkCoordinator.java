/*
 * Runs one download over several connections at once and acts as the callback hub for its chunk
 * workers. The file is kept as a list of byte ranges sorted by start. Each DownloadChunkWorker
 * runs on the shared chunk thread pool against one task key: the main URL, a backup URL, or a
 * resolved address. Workers ask for a range, have it checked and attached, stream it through a
 * ChunkWriter, and report errors back, while SegmentDownloader consumes their output. run() fixes
 * the order of setup, waits for the first accepted response, then hands over to SegmentDownloader,
 * and two timer tasks sample speed and move slow or stalled workers to other keys. The range
 * lists, workers and keys are guarded by this object's monitor, and a separate lock signals the
 * first response or the end of work.
 */
package com.ss.android.socialbase.downloader.worker;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.HttpStatusException;
import com.ss.android.socialbase.downloader.exception.MessageThrowable;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.ResponseInfo;
import com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper;
import com.ss.android.socialbase.downloader.network.DnsResolver;
import com.ss.android.socialbase.downloader.task.RepeatingTaskHandler;
import com.ss.android.socialbase.downloader.task.RetryHandler;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.utils.SpeedEstimator;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Serves both as the listener every worker calls back into and as the DNS callback that adds
 * address-based task keys.
 */
public class ChunkCoordinator implements ChunkListener, DnsResolver.DnsCallback {
    /**
     * Character table read only by the $ helpers: each slice is XORed with a key to produce the
     * log tags, messages and setting key used below.
     */
    private static short[] $ = {5863, 5862, 5857, 5878, 5860, 7156, 7106, 7104, 7114, 7106, 7113, 7123, 7139, 7118,
            7124, 7127, 7110, 7123, 7108, 7119, 7106, 7125, 6170, 6165, 6162, 6168, 6188, 6163, 6163, 6158, 6190, 6169,
            6173, 6168, 6184, 6164, 6158, 6169, 6173, 6168, 6214, 6236, 6159, 6156, 6169, 6169, 6168, 6236, 6209, 6236,
            5974, 5978, 5902, 5906, 5896, 5919, 5915, 5918, 5939, 5908, 5918, 5919, 5890, 5978, 5959, 5978, 6985, 7039,
            7037, 7031, 7039, 7028, 7022, 7006, 7027, 7017, 7018, 7035, 7022, 7033, 7026, 7039, 7016, 2280, 2279, 2272,
            2282, 2270, 2273, 2273, 2300, 2268, 2283, 2287, 2282, 2266, 2278, 2300, 2283, 2287, 2282, 2228, 2222, 2211,
            2211, 2211, 2211, 2211, 2211, 2211, 2211, 2211, 2211, 2211, 2222, 2275, 2279, 2272, 2269, 2302, 2283, 2283,
            2282, 2222, 2227, 2222, 8402, 8414, 8330, 8342, 8332, 8347, 8351, 8346, 8375, 8336, 8346, 8347, 8326, 8414,
            8387, 8414, 768, 822, 820, 830, 822, 829, 807, 791, 826, 800, 803, 818, 807, 816, 827, 822, 801, 3873, 3872,
            3851, 3900, 3900, 3873, 3900, 3938, 3950, 3883, 3950, 3955, 3950, 7037, 7014, 7037, 7016, 7013, 6953, 7013,
            7020, 7015, 6953, 7015, 7014, 7037, 6953, 7020, 7032, 7036, 7016, 7013, 7034, 6949, 7013, 7020, 7015, 6964,
            9377, 9470, 9409, 9448, 9443, 9392, 2131, 2076, 2064, 2075, 2074, 2114, 5874, 5805, 5789, 5809, 5818, 5819,
            5859, 5967, 5905, 5890, 5901, 5892, 5894, 5982, 8275, 8204, 8237, 8222, 8209, 8216, 8218, 8287, 8258, 8287,
            2463, 2502, 2497, 2527, 2451, 2446, 2451, 6181, 6266, 6236, 6267, 6245, 6196, 3716, 3762, 3760, 3770, 3762,
            3769, 3747, 3731, 3774, 3748, 3751, 3766, 3747, 3764, 3775, 3762, 3749, 9427, 9410, 9431, 9425, 9366, 9432,
            9433, 9410, 9366, 9427, 9415, 9411, 9431, 9434, 9413, 9366, 9409, 9439, 9410, 9438, 9366, 9435, 9431, 9439,
            9432, 9366, 9411, 9412, 9434, 9370, 9366, 9427, 9410, 9431, 9425, 9366, 9355, 9366, 7287, 7291, 7222, 7226,
            7218, 7221, 7198, 7215, 7226, 7228, 7291, 7270, 7291, 9408, 9462, 9460, 9470, 9462, 9469, 9447, 9431, 9466,
            9440, 9443, 9458, 9447, 9456, 9467, 9462, 9441, 7971, 7957, 7959, 7965, 7957, 7966, 7940, 7988, 7961, 7939,
            7936, 7953, 7940, 7955, 7960, 7957, 7938, 3662, 3655, 3656, 3650, 3658, 3651, 3702, 3657, 3657, 3668, 3700,
            3651, 3655, 3650, 3698, 3662, 3668, 3651, 3655, 3650, 3612, 3590, 3668, 3651, 3653, 3657, 3656, 3656, 3651,
            3653, 3666, 3590, 3648, 3657, 3668, 3590, 3670, 3657, 3657, 3668, 3590, 3669, 3670, 3651, 3651, 3650, 3594,
            3590, 3666, 3662, 3668, 3651, 3655, 3650, 3695, 3656, 3650, 3651, 3678, 3590, 3611, 3590, 4532, 4482, 4480,
            4490, 4482, 4489, 4499, 4515, 4494, 4500, 4503, 4486, 4499, 4484, 4495, 4482, 4501, 7841, 7848, 7847, 7853,
            7845, 7852, 7833, 7846, 7846, 7867, 7835, 7852, 7848, 7853, 7837, 7841, 7867, 7852, 7848, 7853, 7923, 7913,
            7867, 7852, 7850, 7846, 7847, 7847, 7852, 7850, 7869, 7913, 7855, 7846, 7867, 7913, 7850, 7846, 7847, 7847,
            7852, 7850, 7869, 7913, 7869, 7840, 7844, 7852, 7846, 7868, 7869, 7909, 7913, 7869, 7841, 7867, 7852, 7848,
            7853, 7808, 7847, 7853, 7852, 7857, 7913, 7924, 7913, 9462, 9408, 9410, 9416, 9408, 9419, 9425, 9441, 9420,
            9430, 9429, 9412, 9425, 9414, 9421, 9408, 9431, 8097, 8123, 8076, 8103, 8127, 8102, 8100, 8103, 8105, 8108,
            8091, 8120, 8109, 8109, 8108, 8088, 8103, 8103, 8122, 8178, 8168, 8124, 8103, 8124, 8105, 8100, 8091, 8120,
            8109, 8109, 8108, 8168, 8181, 8168, 2822, 2826, 2910, 2882, 2904, 2895, 2891, 2894, 2923, 2908, 2893, 2937,
            2906, 2895, 2895, 2894, 2826, 2839, 2826, 7062, 7066, 7114, 7125, 7125, 7112, 7145, 7114, 7135, 7135, 7134,
            7066, 7047, 7066, 5170, 5182, 5229, 5230, 5243, 5243, 5242, 5182, 5155, 5182, 7463, 7551, 7523, 7545, 7534,
            7530, 7535, 7490, 7525, 7535, 7534, 7539, 7467, 7478, 7467, 1651, 1637, 1639, 1645, 1637, 1646, 1652, 1568,
            1633, 1644, 1650, 1637, 1633, 1636, 1657, 1568, 1640, 1633, 1651, 1568, 1633, 1646, 1568, 1647, 1655, 1646,
            1637, 1650, 2265, 2248, 2248, 2260, 2241, 2283, 2269, 2271, 2261, 2269, 2262, 2252, 8873, 8866, 8888, 8938,
            8957, 8939, 8936, 8951, 8950, 8939, 8957, 8888, 8955, 8951, 8956, 8957, 8888, 8957, 8938, 8938, 8951, 8938,
            8888, 8866, 8888, 6893, 6846, 6824, 6826, 6816, 6824, 6819, 6841, 6896, 5106, 5060, 5062, 5068, 5060, 5071,
            5077, 5093, 5064, 5074, 5073, 5056, 5077, 5058, 5065, 5060, 5075, 3188, 3173, 3190, 3191, 3169, 3148, 3184,
            3184, 3188, 3158, 3169, 3191, 3188, 3179, 3178, 3191, 3169, 3134, 3108, 3191, 3169, 3171, 3177, 3169, 3178,
            3184, 3114, 3171, 3169, 3184, 3143, 3185, 3190, 3190, 3169, 3178, 3184, 3147, 3170, 3170, 3191, 3169, 3184,
            3158, 3169, 3173, 3168, 3108, 3129, 3108, 2840, 2832, 2826, 2904, 2895, 2905, 2906, 2885, 2884, 2905, 2895,
            2826, 2889, 2885, 2894, 2895, 2826, 2895, 2904, 2904, 2885, 2904, 2826, 2832, 2826, 6114, 6065, 6055, 6053,
            6063, 6055, 6060, 6070, 6143, 9413, 9459, 9457, 9467, 9459, 9464, 9442, 9426, 9471, 9445, 9446, 9463, 9442,
            9461, 9470, 9459, 9444, 7450, 7441, 7452, 7450, 7442, 7466, 7452, 7454, 7444, 7452, 7447, 7437, 7473, 7437,
            7437, 7433, 7467, 7452, 7434, 7433, 7446, 7447, 7434, 7452, 7491, 7445, 7452, 7447, 7492, 4169, 4112, 4119,
            4105, 4184, 6865, 6887, 6885, 6895, 6887, 6892, 6902, 6854, 6891, 6897, 6898, 6883, 6902, 6881, 6890, 6887,
            6896, 5677, 5672, 5672, 5637, 5692, 5632, 5669, 5695, 5688, 5632, 5667, 5679, 5671, 5673, 5672, 5750, 5740,
            5689, 5694, 5664, 5662, 5673, 5679, 5667, 5694, 5672, 5740, 5745, 5740, 1828, 1810, 1808, 1818, 1810, 1817,
            1795, 1843, 1822, 1796, 1799, 1814, 1795, 1812, 1823, 1810, 1797, 5547, 5548, 5547, 5558, 5521, 5543, 5541,
            5551, 5543, 5548, 5558, 5553, 5624, 5602, 5541, 5543, 5558, 5511, 5562, 5554, 5543, 5537, 5558, 5508, 5547,
            5550, 5543, 5518, 5543, 5548, 5541, 5558, 5546, 5602, 5631, 5602, 402, 420, 422, 428, 420, 431, 437, 389,
            424, 434, 433, 416, 437, 418, 425, 420, 435, 1804, 1803, 1804, 1809, 1846, 1792, 1794, 1800, 1792, 1803,
            1809, 1814, 1887, 1861, 1809, 1802, 1809, 1796, 1801, 1833, 1792, 1803, 1794, 1809, 1805, 1861, 1880, 1861,
            9243, 9261, 9263, 9253, 9261, 9254, 9276, 9228, 9249, 9275, 9272, 9257, 9276, 9259, 9248, 9261, 9274, 6935,
            6938, 6924, 6937, 6929, 6934, 6955, 6941, 6943, 6933, 6941, 6934, 6924, 6978, 7000, 6920, 6937, 6922, 6941,
            6934, 6924, 7000, 6981, 7000, 8159, 8147, 8080, 8091, 8090, 8095, 8087, 8147, 8142, 8147, 7371, 7367, 7306,
            7302, 7327, 7349, 7298, 7306, 7302, 7310, 7305, 7333, 7326, 7315, 7298, 7316, 7367, 7386, 7367, 4510, 4498,
            4561, 4570, 4571, 4574, 4566, 4606, 4567, 4572, 4565, 4550, 4570, 4498, 4495, 4498, 9272, 9268, 9318, 9333,
            9312, 9341, 9339, 9268, 9257, 9268, 5927, 5931, 6015, 5987, 6009, 5998, 5994, 5999, 5954, 5989, 5999, 5998,
            6003, 5931, 5942, 5931, 9253, 9235, 9233, 9243, 9235, 9240, 9218, 9266, 9247, 9221, 9222, 9239, 9218, 9237,
            9246, 9235, 9220, 2807, 2810, 2796, 2809, 2801, 2806, 2763, 2813, 2815, 2805, 2813, 2806, 2796, 2722, 2744,
            2792, 2809, 2794, 2813, 2806, 2796, 2744, 2725, 2744, 444, 432, 499, 504, 505, 508, 500, 432, 429, 432,
            3873, 3885, 3936, 3948, 3957, 3935, 3944, 3936, 3948, 3940, 3939, 3919, 3956, 3961, 3944, 3966, 3885, 3888,
            3885, 3715, 3727, 3788, 3783, 3782, 3779, 3787, 3811, 3786, 3777, 3784, 3803, 3783, 3727, 3730, 3727, 5270,
            5274, 5320, 5339, 5326, 5331, 5333, 5274, 5255, 5274, 3367, 3371, 3455, 3427, 3449, 3438, 3434, 3439, 3394,
            3429, 3439, 3438, 3443, 3371, 3382, 3371, 1116, 1130, 1128, 1122, 1130, 1121, 1147, 1099, 1126, 1148, 1151,
            1134, 1147, 1132, 1127, 1130, 1149, 7317, 7320, 7310, 7323, 7315, 7316, 7337, 7327, 7325, 7319, 7327, 7316,
            7310, 7360, 7386, 7306, 7323, 7304, 7327, 7316, 7310, 7386, 7367, 7386, 7062, 7129, 7122, 7123, 7126, 7134,
            7066, 7047, 7066, 657, 679, 677, 687, 679, 684, 694, 646, 683, 689, 690, 675, 694, 673, 682, 679, 688, 6602,
            6603, 6625, 6603, 6614, 6647, 6592, 6614, 6602, 6601, 6611, 6592, 6593, 6559, 6533, 6604, 6613, 6533, 6552,
            6533, 6436, 6418, 6416, 6426, 6418, 6425, 6403, 6451, 6430, 6404, 6407, 6422, 6403, 6420, 6431, 6418, 6405,
            9013, 9022, 9011, 9013, 9021, 8978, 9017, 8993, 9016, 9018, 9017, 9015, 9010, 8980, 9007, 8994, 9011, 8997,
            9068, 9078, 9009, 9011, 8994, 8981, 8995, 8996, 8980, 9007, 8994, 9011, 8997, 9078, 9067, 9078, 8555, 8551,
            8499, 8488, 8499, 8486, 8491, 8453, 8510, 8499, 8482, 8500, 8551, 8570, 8551, 1993, 1989, 1921, 1930, 1938,
            1931, 1929, 1930, 1924, 1921, 1920, 1921, 1959, 1948, 1937, 1920, 1942, 1989, 2008, 1989, 8448, 8502, 8500,
            8510, 8502, 8509, 8487, 8471, 8506, 8480, 8483, 8498, 8487, 8496, 8507, 8502, 8481, 4244, 4249, 4227, 4224,
            4241, 4228, 4243, 4248, 4259, 4245, 4247, 4253, 4245, 4254, 4228, 4227, 4298, 4304, 4252, 4255, 4255, 4224,
            4273, 4254, 4244, 4263, 4226, 4249, 4228, 4245, 4304, 4245, 4304, 4301, 4304, 4632, 4654, 4652, 4646, 4654,
            4645, 4671, 4623, 4642, 4664, 4667, 4650, 4671, 4648, 4643, 4654, 4665, 3886, 3875, 3897, 3898, 3883, 3902,
            3881, 3874, 3865, 3887, 3885, 3879, 3887, 3876, 3902, 3897, 3952, 3946, 3878, 3877, 3877, 3898, 3851, 3876,
            3886, 3869, 3896, 3875, 3902, 3887, 3946, 3946, 3884, 3883, 3875, 3878, 3887, 3886, 3855, 3890, 3881, 3887,
            3898, 3902, 3875, 3877, 3876, 3946, 3959, 3946, 1807, 1849, 1851, 1841, 1849, 1842, 1832, 1816, 1845, 1839,
            1836, 1853, 1832, 1855, 1844, 1849, 1838, 8324, 8329, 8339, 8336, 8321, 8340, 8323, 8328, 8371, 8325, 8327,
            8333, 8325, 8334, 8340, 8339, 8410, 8410, 8324, 8335, 8343, 8334, 8332, 8335, 8321, 8324, 8384, 8326, 8329,
            8334, 8329, 8339, 8328, 8325, 8324, 1654, 1600, 1602, 1608, 1600, 1611, 1617, 1633, 1612, 1622, 1621, 1604,
            1617, 1606, 1613, 1600, 1623, 6490, 6485, 6468, 6511, 6489, 6491, 6481, 6489, 6482, 6472, 6479, 6512, 6483,
            6495, 6487, 6489, 6488, 6406, 6428, 6490, 6485, 6478, 6479, 6472, 6428, 6401, 6428, 5471, 5459, 5394, 5399,
            5399, 5459, 5405, 5398, 5380, 5459, 5397, 5402, 5377, 5376, 5383, 5459, 5454, 5459, 6898, 6852, 6854, 6860,
            6852, 6863, 6869, 6885, 6856, 6866, 6865, 6848, 6869, 6850, 6857, 6852, 6867, 5051, 5044, 5029, 5006, 5048,
            5050, 5040, 5048, 5043, 5033, 5095, 5117, 5038, 5048, 5050, 5040, 5048, 5043, 5033, 5117, 5088, 5117, 5998,
            5986, 5932, 5927, 5941, 5986, 5927, 5932, 5926, 5986, 6015, 5986, 4579, 4565, 4567, 4573, 4565, 4574, 4548,
            4596, 4569, 4547, 4544, 4561, 4548, 4563, 4568, 4565, 4546, 8989, 8978, 8963, 9000, 8990, 8988, 8982, 8990,
            8981, 8975, 9025, 9051, 8983, 8986, 8968, 8975, 9051, 8968, 8990, 8988, 8982, 8990, 8981, 8975, 9051, 9030,
            9051, 7420, 7408, 7358, 7349, 7335, 7408, 7349, 7358, 7348, 7405, 7421, 7393, 6259, 6213, 6215, 6221, 6213,
            6222, 6228, 6244, 6217, 6227, 6224, 6209, 6228, 6211, 6216, 6213, 6226, 6064, 6077, 6055, 6052, 6069, 6048,
            6071, 6076, 6022, 6065, 6069, 6064, 6016, 6076, 6054, 6065, 6069, 6064, 6126, 6132, 6048, 6075, 6048, 6069,
            6072, 6040, 6065, 6074, 6067, 6048, 6076, 6132, 6121, 6132, 6967, 6971, 7023, 7027, 7017, 7038, 7034, 7039,
            7000, 7028, 7022, 7029, 7023, 6971, 6950, 6971, 4443, 4461, 4463, 4453, 4461, 4454, 4476, 4428, 4449, 4475,
            4472, 4457, 4476, 4459, 4448, 4461, 4474, 9026, 9043, 9043, 9039, 9050, 9072, 9030, 9028, 9038, 9030, 9037,
            9047, 8985, 8963, 9040, 9047, 9026, 9041, 9047, 8963, 2898, 2916, 2918, 2924, 2916, 2927, 2933, 2885, 2920,
            2930, 2929, 2912, 2933, 2914, 2921, 2916, 2931, 1962, 1979, 1979, 1959, 1970, 1944, 1966, 1964, 1958, 1966,
            1957, 1983, 2033, 2027, 617, 544, 570, 617, 552, 549, 571, 556, 552, 557, 560, 617, 573, 545, 556, 617, 550,
            574, 551, 556, 571, 617, 550, 559, 617, 3903, 3849, 3851, 3841, 3849, 3842, 3864, 3880, 3845, 3871, 3868,
            3853, 3864, 3855, 3844, 3849, 3870, 3402, 3419, 3419, 3399, 3410, 3448, 3406, 3404, 3398, 3406, 3397, 3423,
            3345, 3339, 4007, 4078, 4084, 4007, 4070, 4075, 4085, 4066, 4070, 4067, 4094, 4007, 4079, 4070, 4084, 4007,
            4070, 4073, 4007, 4072, 4080, 4073, 4066, 4085, 4029, 674, 692, 694, 700, 692, 703, 677, 753, 688, 701, 675,
            692, 688, 693, 680, 753, 697, 688, 674, 753, 688, 703, 753, 702, 678, 703, 692, 675, 4838, 4855, 4855, 4843,
            4862, 4820, 4834, 4832, 4842, 4834, 4841, 4851, 2913, 2903, 2901, 2911, 2903, 2908, 2886, 2934, 2907, 2881,
            2882, 2899, 2886, 2897, 2906, 2903, 2880, 746, 763, 763, 743, 754, 728, 750, 748, 742, 750, 741, 767, 689,
            683, 626, 572, 573, 550, 626, 567, 554, 571, 545, 550, 627, 626, 545, 567, 565, 575, 567, 572, 550, 539,
            572, 566, 567, 554, 626, 623, 626, 5478, 5488, 5490, 5496, 5488, 5499, 5473, 5429, 5499, 5498, 5473, 5429,
            5488, 5485, 5500, 5478, 5473, 1303, 1313, 1315, 1321, 1313, 1322, 1328, 1280, 1325, 1335, 1332, 1317, 1328,
            1319, 1324, 1313, 1334, 1658, 1643, 1643, 1655, 1634, 1608, 1662, 1660, 1654, 1662, 1653, 1647, 1623, 1652,
            1656, 1648, 1662, 1663, 1569, 1595, 1651, 1658, 1640, 1595, 1640, 1658, 1654, 1662, 1595, 1640, 1662, 1660,
            1654, 1662, 1653, 1647, 1591, 1658, 1653, 1663, 1595, 1652, 1644, 1653, 1662, 1641, 1595, 1647, 1652, 1652,
            1595, 1640, 1655, 1652, 1644, 1591, 1595, 1640, 1662, 1660, 1654, 1662, 1653, 1647, 1618, 1653, 1623, 1650,
            1640, 1647, 1595, 1574, 1595, 3422, 3432, 3434, 3424, 3432, 3427, 3449, 3401, 3428, 3454, 3453, 3436, 3449,
            3438, 3429, 3432, 3455, 9088, 9105, 9105, 9101, 9112, 9138, 9092, 9094, 9100, 9092, 9103, 9109, 9179, 9153,
            1187, 1261, 1260, 1271, 1187, 1254, 1275, 1258, 1264, 1271, 1186, 1187, 1249, 1270, 1271, 1187, 1259, 1250,
            1264, 1187, 1250, 1261, 1260, 1271, 1259, 1254, 1265, 1187, 1264, 1250, 1262, 1254, 1187, 1264, 1254, 1252,
            1262, 1254, 1261, 1271, 1199, 1187, 1264, 1254, 1252, 1262, 1254, 1261, 1271, 1226, 1261, 1231, 1258, 1264,
            1271, 1187, 1214, 1187, 1185, 1207, 1205, 1215, 1207, 1212, 1190, 1266, 1212, 1213, 1190, 1266, 1207, 1194,
            1211, 1185, 1190, 1278, 1266, 1200, 1191, 1190, 1266, 1210, 1203, 1185, 1266, 1203, 1212, 1213, 1190, 1210,
            1207, 1184, 1266, 1185, 1203, 1215, 1207, 1266, 1185, 1207, 1205, 1215, 1207, 1212, 1190, 9909, 9859, 9857,
            9867, 9859, 9864, 9874, 9890, 9871, 9877, 9878, 9863, 9874, 9861, 9870, 9859, 9876, 3240, 3257, 3257, 3237,
            3248, 3226, 3244, 3246, 3236, 3244, 3239, 3261, 3205, 3238, 3242, 3234, 3244, 3245, 3315, 3305, 3233, 3240,
            3258, 3305, 3258, 3240, 3236, 3244, 3305, 3258, 3244, 3246, 3236, 3244, 3239, 3261, 3305, 3240, 3239, 3245,
            3305, 3239, 3238, 3305, 3238, 3262, 3239, 3244, 3259, 3301, 3305, 3258, 3244, 3246, 3236, 3244, 3239, 3261,
            3200, 3239, 3205, 3232, 3258, 3261, 3305, 3316, 3305, 1331, 1285, 1287, 1293, 1285, 1294, 1300, 1316, 1289,
            1299, 1296, 1281, 1300, 1283, 1288, 1285, 1298, 8040, 8057, 8057, 8037, 8048, 8026, 8044, 8046, 8036, 8044,
            8039, 8061, 8005, 8038, 8042, 8034, 8044, 8045, 7987, 7977, 8033, 8040, 8058, 7977, 8058, 8040, 8036, 8044,
            7977, 8058, 8044, 8046, 8036, 8044, 8039, 8061, 7973, 7977, 8043, 8060, 8061, 7977, 8038, 8062, 8039, 8044,
            8059, 7977, 8032, 8058, 7977, 8039, 8038, 8059, 8036, 8040, 8037, 7973, 7977, 8040, 8043, 8038, 8059, 8061,
            7975, 7977, 8058, 8044, 8046, 8036, 8044, 8039, 8061, 8000, 8039, 8005, 8032, 8058, 8061, 7977, 7988, 7977,
            709, 755, 753, 763, 755, 760, 738, 722, 767, 741, 742, 759, 738, 757, 766, 755, 740, 5865, 5880, 5880, 5860,
            5873, 5851, 5869, 5871, 5861, 5869, 5862, 5884, 5810, 5880, 5882, 5869, 5886, 5807, 5883, 5800, 5867, 5885,
            5882, 5882, 5869, 5862, 5884, 5800, 5856, 5865, 5883, 5800, 5863, 5886, 5869, 5882, 5800, 5884, 5856, 5857,
            5883, 5800, 5883, 5884, 5865, 5882, 5884, 5796, 5800, 5880, 5882, 5869, 5886, 5800, 5813, 5800, 3709, 3697,
            3618, 3636, 3638, 3644, 3636, 3647, 3621, 3697, 3692, 3697, 3004, 3006, 2985, 3002, 3052, 2979, 3002, 2985,
            3006, 3007, 3000, 2985, 3004, 9497, 9519, 9517, 9511, 9519, 9508, 9534, 9486, 9507, 9529, 9530, 9515, 9534,
            9513, 9506, 9519, 9528, 2033, 2016, 2016, 2044, 2025, 1987, 2037, 2039, 2045, 2037, 2046, 2020, 1962, 1968,
            2016, 2018, 2037, 2022, 1968, 2019, 2037, 2020, 1968, 2037, 2046, 2036, 1980, 1968, 2016, 2018, 2037, 2022,
            1968, 1965, 1968, 8302, 8280, 8282, 8272, 8280, 8275, 8265, 8313, 8276, 8270, 8269, 8284, 8265, 8286, 8277,
            8280, 8271, 8488, 8505, 8505, 8485, 8496, 8474, 8492, 8494, 8484, 8492, 8487, 8509, 8453, 8486, 8490, 8482,
            8492, 8493, 8563, 8504, 8553, 8491, 8507, 8492, 8488, 8482, 3511, 3457, 3459, 3465, 3457, 3466, 3472, 3488,
            3469, 3479, 3476, 3461, 3472, 3463, 3468, 3457, 3478, 1038, 1055, 1055, 1027, 1046, 1084, 1034, 1032, 1026,
            1034, 1025, 1051, 1109, 1103, 1052, 1034, 1032, 1026, 1034, 1025, 1051, 1103, 1052, 1034, 1051, 1103, 1034,
            1025, 1035, 1109, 8306, 8318, 8242, 8255, 8234, 8251, 8236, 8318, 8291, 8318, 3539, 3557, 3559, 3565, 3557,
            3566, 3572, 3524, 3561, 3571, 3568, 3553, 3572, 3555, 3560, 3557, 3570, 3771, 3754, 3754, 3766, 3747, 3721,
            3775, 3773, 3767, 3775, 3764, 3758, 3734, 3765, 3769, 3761, 3775, 3774, 3808, 3834, 3768, 3752, 3775, 3771,
            3761, 3834, 3816, 2453, 2436, 2436, 2456, 2445, 2471, 2449, 2451, 2457, 2449, 2458, 2432, 2510, 2516, 9228,
            9274, 9272, 9266, 9274, 9265, 9259, 9243, 9270, 9260, 9263, 9278, 9259, 9276, 9271, 9274, 9261, 4900, 4917,
            4917, 4905, 4924, 4886, 4896, 4898, 4904, 4896, 4907, 4913, 4991, 4965, 4900, 4897, 4911, 4912, 4918, 4913,
            4886, 4896, 4898, 4904, 4896, 4907, 4913, 4864, 4907, 4897, 4874, 4899, 4899, 4918, 4896, 4913, 4965, 4918,
            4912, 4902, 4902, 4896, 4896, 4897, 4969, 4965, 4917, 4919, 4896, 4915, 4965, 4984, 4965, 1070, 1048, 1050,
            1040, 1048, 1043, 1033, 1081, 1044, 1038, 1037, 1052, 1033, 1054, 1045, 1048, 1039, 4036, 4053, 4053, 4041,
            4060, 4086, 4032, 4034, 4040, 4032, 4043, 4049, 3999, 3973, 4036, 4033, 4047, 4048, 4054, 4049, 4086, 4032,
            4034, 4040, 4032, 4043, 4049, 4064, 4043, 4033, 4074, 4035, 4035, 4054, 4032, 4049, 3973, 4035, 4044, 4041,
            4032, 4033, 3977, 3973, 4053, 4055, 4032, 4051, 3973, 3992, 3973, 4923, 4921, 4910, 4925, 4971, 4910, 4901,
            4911, 4971, 4906, 4911, 4897, 4926, 4920, 4927, 4971, 4909, 4906, 4898, 4903, 9278, 9224, 9226, 9216, 9224,
            9219, 9241, 9257, 9220, 9246, 9245, 9228, 9241, 9230, 9221, 9224, 9247, 7332, 7349, 7349, 7337, 7356, 7318,
            7328, 7330, 7336, 7328, 7339, 7345, 7423, 7397, 7306, 7310, 7397, 2867, 2821, 2823, 2829, 2821, 2830, 2836,
            2852, 2825, 2835, 2832, 2817, 2836, 2819, 2824, 2821, 2834, 9800, 9801, 9828, 9800, 9802, 9815, 9803, 9794,
            9811, 9794, 989, 1003, 1001, 995, 1003, 992, 1018, 970, 999, 1021, 1022, 1007, 1018, 1005, 998, 1003, 1020,
            2430, 2417, 2424, 2428, 2415, 2398, 2418, 2411, 2424, 2415, 2424, 2425, 2353, 2365, 2430, 2418, 2411, 2424,
            2415, 2424, 2425, 2365, 2336, 2365, 6220, 6208, 6160, 6162, 6149, 6166, 6208, 6237, 6208, 8083, 8101, 8103,
            8109, 8101, 8110, 8116, 8068, 8105, 8115, 8112, 8097, 8116, 8099, 8104, 8101, 8114, 9766, 9769, 9760, 9764,
            9783, 9734, 9770, 9779, 9760, 9783, 9760, 9761, 9750, 9760, 9762, 9768, 9760, 9771, 9777, 9737, 9770, 9766,
            9774, 9760, 9761, 9855, 9829, 9783, 9760, 9766, 9770, 9771, 9771, 9760, 9766, 9777, 9833, 9829, 9782, 9760,
            9762, 9768, 9760, 9771, 9777, 9829, 9848, 9829, 5588, 5592, 5516, 5520, 5514, 5533, 5529, 5532, 5553, 5526,
            5532, 5533, 5504, 5592, 5573, 5592, 1006, 984, 986, 976, 984, 979, 969, 1017, 980, 974, 973, 988, 969, 990,
            981, 984, 975, 2831, 2837, 2855, 2826, 2826, 2853, 2825, 2824, 2834, 2819, 2824, 2834, 2850, 2825, 2833,
            2824, 2826, 2825, 2823, 2818, 2819, 2818, 2908, 2886, 2816, 2831, 2836, 2837, 2834, 2857, 2816, 2816, 2837,
            2819, 2834, 2886, 2907, 2886, 8169, 8159, 8157, 8151, 8159, 8148, 8142, 8190, 8147, 8137, 8138, 8155, 8142,
            8153, 8146, 8159, 8136, 121, 116, 98, 119, 127, 120, 69, 115, 113, 123, 115, 120, 98, 65, 126, 115, 120, 88,
            121, 88, 115, 97, 69, 115, 113, 123, 115, 120, 98, 44, 54, 127, 101, 82, 121, 97, 120, 122, 121, 119, 114,
            69, 102, 115, 115, 114, 70, 121, 121, 100, 54, 101, 115, 113, 123, 115, 120, 98, 54, 43, 54, 5748, 5752,
            5687, 5679, 5686, 5693, 5674, 5750, 5676, 5680, 5674, 5693, 5689, 5692, 5649, 5686, 5692, 5693, 5664, 5752,
            5733, 5752, 8122, 8076, 8078, 8068, 8076, 8071, 8093, 8109, 8064, 8090, 8089, 8072, 8093, 8074, 8065, 8076,
            8091, 2554, 2551, 2529, 2548, 2556, 2555, 2502, 2544, 2546, 2552, 2544, 2555, 2529, 2498, 2557, 2544, 2555,
            2523, 2554, 2523, 2544, 2530, 2502, 2544, 2546, 2552, 2544, 2555, 2529, 2479, 2485, 2530, 2548, 2556, 2529,
            2518, 2554, 2528, 2555, 2529, 2485, 2475, 2485, 2471, 2489, 2485, 2535, 2544, 2529, 2528, 2535, 2555, 2485,
            2534, 2544, 2546, 2552, 2544, 2555, 2529, 2485, 2472, 2485, 7729, 7687, 7685, 7695, 7687, 7692, 7702, 7718,
            7691, 7697, 7698, 7683, 7702, 7681, 7690, 7687, 7696, 8299, 8297, 8294, 8299, 8301, 8292, 6924, 6970, 6968,
            6962, 6970, 6961, 6955, 6939, 6966, 6956, 6959, 6974, 6955, 6972, 6967, 6970, 6957, 2868, 2869, 2825, 2878,
            2874, 2879, 2878, 2857, 2825, 2862, 2869, 2935, 2939, 2863, 2867, 2857, 2878, 2874, 2879, 2834, 2869, 2879,
            2878, 2851, 2939, 2918, 2939, 3884, 3872, 3873, 3873, 3882, 3884, 3899, 3882, 3883, 2733, 2715, 2713, 2707,
            2715, 2704, 2698, 2746, 2711, 2701, 2702, 2719, 2698, 2717, 2710, 2715, 2700, 5449, 5448, 5493, 5443, 5441,
            5451, 5443, 5448, 5458, 5472, 5447, 5455, 5450, 5443, 5442, 5404, 5382, 5461, 5443, 5441, 5451, 5443, 5448,
            5458, 5382, 5403, 5382, 9858, 9870, 9931, 9870, 9875, 9870, 7997, 7947, 7945, 7939, 7947, 7936, 7962, 7978,
            7943, 7965, 7966, 7951, 7962, 7949, 7942, 7947, 7964, 8811, 8810, 8768, 8810, 8823, 8790, 8801, 8823, 8811,
            8808, 8818, 8801, 8800, 8766, 8740, 8800, 8813, 8823, 8820, 8805, 8816, 8807, 8812, 8790, 8801, 8805, 8800,
            8784, 8812, 8822, 8801, 8805, 8800, 830, 776, 778, 768, 776, 771, 793, 809, 772, 798, 797, 780, 793, 782,
            773, 776, 799, 1374, 1361, 1366, 1369, 1364, 1364, 1345, 1304, 1352, 1369, 1357, 1355, 1373, 9795, 9845,
            9847, 9853, 9845, 9854, 9828, 9812, 9849, 9827, 9824, 9841, 9828, 9843, 9848, 9845, 9826, 7553, 7566, 7561,
            7558, 7563, 7563, 7582, 7623, 7575, 7558, 7570, 7572, 7554, 652, 698, 696, 690, 698, 689, 683, 667, 694,
            684, 687, 702, 683, 700, 695, 698, 685, 7254, 7257, 7262, 7249, 7260, 7260, 7241, 7184, 7232, 7249, 7237,
            7235, 7253, 7401, 7391, 7389, 7383, 7391, 7380, 7374, 7422, 7379, 7369, 7370, 7387, 7374, 7385, 7378, 7391,
            7368, 5247, 5230, 5242, 5244, 5226, 5182, 4127, 4137, 4139, 4129, 4137, 4130, 4152, 4104, 4133, 4159, 4156,
            4141, 4152, 4143, 4132, 4137, 4158, 7563, 7562, 7606, 7553, 7557, 7552, 7553, 7574, 7585, 7580, 7565, 7568,
            7646, 7620, 7568, 7564, 7574, 7553, 7557, 7552, 7597, 7562, 7552, 7553, 7580, 7620, 7641, 7620, 32, 22, 20,
            30, 22, 29, 7, 55, 26, 0, 3, 18, 7, 16, 27, 22, 1, 5192, 5193, 5237, 5186, 5190, 5187, 5186, 5205, 5218,
            5215, 5198, 5203, 5149, 5127, 5190, 5195, 5195, 5220, 5192, 5193, 5203, 5186, 5193, 5203, 5219, 5192, 5200,
            5193, 5195, 5192, 5190, 5187, 5186, 5187, 7344, 7302, 7300, 7310, 7302, 7309, 7319, 7335, 7306, 7312, 7315,
            7298, 7319, 7296, 7307, 7302, 7313, 7810, 7833, 7862, 7815, 7815, 7835, 7822, 7844, 7826, 7824, 7834, 7826,
            7833, 7811, 7895};
    private final DownloadInfo downloadInfo;
    private final DownloadSettings settings;
    private final RetryHandler retryHandler;
    private final SegmentDownloader downloader;
    private final SegmentPool segmentPool;
    private final RepeatingTaskHandler messageHandler;
    private final SpeedEstimator speedEstimator;
    /**
     * Volatile so callbacks on worker threads can check it without taking the monitor; pause() and
     * cancel() set their flag before stopping anything.
     */
    private volatile boolean cancelled = false;
    private volatile boolean paused = false;
    /**
     * Guarded by this object's monitor; a worker's threadIndex is its position in this list when
     * it was created.
     */
    private final List<DownloadChunkWorker> workers = new ArrayList<>();
    /**
     * Incremented by checkProgress after each successful rebalance; loadSettings uses it as the
     * first delay of stallCheck and posts that task only when it is positive.
     */
    private int stallCount;
    /**
     * Expected file length; zero or negative means unknown, which limits fillWorkers to one worker
     * and switches several size checks off.
     */
    private long totalSize;
    private long lastCheckTime;
    private volatile boolean failed;
    /**
     * First response accepted on the main-URL key; setting it, or backupResponse, is what releases
     * run() from awaitFirstResponse and stops stallCheck.
     */
    private ResponseInfo primaryResponse;
    private ResponseInfo backupResponse;
    /**
     * Separate monitor used only for wait/notify between run() and the threads that report the
     * first response or the end of work, so waiting does not hold this object's monitor.
     */
    private final Object lock;
    private BaseException lastError;
    /**
     * Ranges restored by initSegments, kept sorted by start, and moved one at a time into segments
     * as workers ask for work.
     */
    private final LinkedList<ChunkInfo> pendingSegments;
    /**
     * Live ranges sorted by start; every split, takeover, trim and removal goes through this list
     * while holding the monitor.
     */
    private final List<ChunkInfo> segments;
    /**
     * Connection targets; entry 0 is always the main URL, and its size also becomes the configured
     * thread count.
     */
    private final List<TaskKey> taskKeys = new ArrayList<>();
    private int roundRobinIndex;
    private final boolean debugEnabled;
    private long connectTimeout;
    private long readTimeout;
    private float loadFactor;
    /**
     * True until DNS resolution finishes or is skipped; while set, fillWorkers starts only one
     * worker even when the size is known.
     */
    private volatile boolean dnsPending = true;
    private volatile boolean targetReached;

    /**
     * Timer task that watches the connection phase only: getDelay returns the next delay in
     * milliseconds, or -1 to stop repeating.
     */
    private final RepeatingTaskHandler.Delayed stallCheck = new RepeatingTaskHandler.Delayed() {
        private short[] $ = {376, 334, 332, 326, 334, 325, 351, 367, 322, 344, 347, 330, 351, 328, 323, 334,
                345, 5941, 5945, 5944, 5944, 5939, 5941, 5922, 5889, 5943, 5922, 5941, 5950, 5939, 5924, 5996, 6006,
                5925, 5921, 5951, 5922, 5941, 5950, 5891, 5924, 5946, 6006, 5943, 5944, 5938, 6006, 5924, 5939,
                5941, 5945, 5944, 5944, 5939, 5941, 5922};
        // Counts rounds that ran a check; it grows the delay after each stalled worker that is
        // moved.
        private int attempts;

        @Override
        public long getDelay() {
            if (cancelled || paused) {
                return -1;
            }
            synchronized (ChunkCoordinator.this) {
                // Once any response has been accepted the connection phase is over, so this check
                // stops for good.
                if (primaryResponse != null || backupResponse != null) {
                    return -1;
                }
                long timeout = readTimeout;
                if (timeout <= 0) {
                    return -1;
                }
                attempts++;
                long now = System.currentTimeMillis();
                // Passing false skips worker 0, so only the other workers are judged against the
                // read timeout here.
                DownloadChunkWorker slow = findStalledWorker(false, now, timeout);
                if (slow != null) {
                    Log.i($(0, 17, 299), $(17, 56, 5974));
                    // The stalled worker is moved to another key before its thread is interrupted,
                    // so the retry goes to a different target.
                    reassignTaskKey(slow);
                    slow.interruptThread(true);
                    int threads = taskKeys.size();
                    // Backs off as more workers are moved; with timeout 3000, attempts 5 and 2
                    // keys the next check comes after 3000 * (5 / 2 + 1) = 9000 ms, using integer
                    // division.
                    timeout = timeout * ((attempts / threads) + 1);
                }
                return timeout;
            }
        }

        // Same XOR decoder as the outer class, over this task's own table.
        private String $(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) ($[start + index] ^ key);
            }
            return new String(chars);
        }
    };

    /**
     * Timer task for the transfer phase; it returns checkProgress's delay, which is 2000 ms while
     * running and -1 once paused or cancelled.
     */
    private final RepeatingTaskHandler.Delayed progressCheck = new RepeatingTaskHandler.Delayed() {
        @Override
        public long getDelay() {
            return checkProgress();
        }
    };

    public ChunkCoordinator(@NonNull DownloadInfo downloadInfo, @NonNull DownloadSettings settings, RetryHandler retryHandler) {
        this.downloadInfo = downloadInfo;
        this.settings = settings;
        // One buffer pool is shared by the workers, every ChunkWriter and the SegmentDownloader,
        // so closing it in pause, cancel, setFailure or wakeWaiters affects all of them.
        segmentPool = new SegmentPool(settings.getBufferSizeKb(), settings.getChunkBufferSize());
        this.retryHandler = retryHandler;
        downloader = new SegmentDownloader(downloadInfo, retryHandler, segmentPool);
        messageHandler = new RepeatingTaskHandler();
        speedEstimator = new SpeedEstimator();
        com.ss.android.socialbase.downloader.setting.DownloadSettings setting = com.ss.android.socialbase.downloader.setting.DownloadSettings.getById(downloadInfo.getId());
        // Extra Log output across this class is on only when this per-download integer setting
        // equals exactly 1.
        debugEnabled = setting.getIntValue($(0, 5, 5763)) == 1;
        pendingSegments = new LinkedList<>();
        segments = new ArrayList<>();
        lock = new Object();
        failed = false;
    }

    /**
     * The steps run in a fixed order: keys before workers because fillWorkers reads the key count,
     * segments before workers because workers pull from them, timeouts before resolution, and the
     * wait before allocateFile because totalSize may only become known from the first response. It
     * always returns true; failures arrive as exceptions.
     */
    public boolean run(List<ChunkInfo> snapshot) throws BaseException, InterruptedException {
        try {
            initTaskKeys();
            initSegments(snapshot);
            fillWorkers();
            loadSettings();
            resolveHosts();
            long enqueueStart = System.currentTimeMillis();
            try {
                awaitFirstResponse();
            } finally {
                long enqueueEnd = System.currentTimeMillis();
                // The wait is timed in a finally block, so connect time and first-speed time are
                // recorded even when the wait throws.
                downloadInfo.increaseAllConnectTime(enqueueEnd - enqueueStart);
                downloadInfo.setFirstSpeedTime(enqueueEnd - enqueueStart);
            }
            // A pause or cancel during the wait ends the run without allocating the file or
            // starting the transfer.
            if (paused || cancelled) {
                return true;
            }
            // Space is reserved with totalSize as learned so far, which may have been filled in by
            // onChunkReady from the first response.
            retryHandler.allocateFile(totalSize);
            startProgressTimer();
            runDownload();
        } finally {
            // When the run ends without an explicit pause or cancel, either normally or through an
            // exception, pause() stops the remaining workers and closes the pool.
            if (!paused && !cancelled) {
                DownloadLogger.info($(3579, 3596, 735), $(3596, 3609, 7216));
                pause();
            }
            // Releasing the handler stops both repeating timer tasks whatever way run ended.
            messageHandler.release();
        }
        return true;
    }

    /**
     * Blocks in SegmentDownloader until the pool is closed or writing fails, then finishes the
     * byte bookkeeping and turns a recorded worker failure into an exception.
     */
    private void runDownload() throws BaseException {
        try {
            downloader.download(segmentPool);
        } catch (CancelledException ignored) {
        } catch (BaseException e) {
            DownloadLogger.error($(1370, 1387, 8531), $(1387, 1422, 4336) + e);
            // setFailure stops every worker before the error is rethrown, so no worker keeps
            // writing after the download loop has failed.
            setFailure(e);
            throw e;
        }
        if (cancelled || paused) {
            return;
        }
        try {
            synchronized (this) {
                // Ranges never handed out are merged into the live list so the covered length
                // counts restored progress too.
                while (!pendingSegments.isEmpty()) {
                    ChunkInfo segment = pendingSegments.poll();
                    if (segment != null) {
                        insertSegment(segments, segment, true);
                    }
                }
                updateCurBytes(segments);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A failure recorded by onChunkFailed while download() was still running is reported here,
        // after the byte count has been updated.
        if (failed && lastError != null) {
            DownloadLogger.error($(1422, 1439, 4683), $(1439, 1489, 3914) + lastError);
            throw lastError;
        }
        // Range details are sent to monitoring only when the byte count does not match the total.
        if (downloadInfo.getCurBytes() != downloadInfo.getTotalBytes()) {
            DownloadMonitorHelper.reportChunkInfo(downloadInfo, segments);
        }
        DownloadLogger.info($(1489, 1506, 1884), $(1506, 1541, 8416));
    }

    @Override
    public void onWorkerIdle(DownloadChunkWorker worker) {
        if (debugEnabled) {
            DownloadLogger.info($(3366, 3383, 7007), $(3383, 3410, 2907) + worker.threadIndex);
        }
    }

    @Override
    public ChunkInfo acquireSegment(DownloadChunkWorker worker, TaskKey taskKey) {
        if (cancelled || paused) {
            return null;
        }
        synchronized (this) {
            ChunkInfo result = acquireOrSplit(worker, taskKey);
            if (result != null) {
                // The pending count records how many workers hold this range; from the second
                // holder on, the worker gets a new ChunkInfo built from it with the same start,
                // which validateSegment may later swap into the list in place of the original.
                result.incrementPending();
                if (result.getPending() > 1) {
                    result = new ChunkInfo(result);
                }
                return result;
            }
            return result;
        }
    }

    @Override
    public ChunkSink createSink(DownloadChunkWorker worker, ChunkInfo segment) throws BaseException {
        synchronized (this) {
            ChunkWriter writer = new ChunkWriter(downloadInfo, segmentPool, segment);
            downloader.addSegment(writer);
            return writer.getSink();
        }
    }

    @Override
    public void onChunkValidate(DownloadChunkWorker worker, ChunkInfo segment) throws BaseException {
        synchronized (this) {
            validateSegment(worker, segment);
        }
    }

    @Override
    public void onChunkReady(DownloadChunkWorker worker,
                             ChunkInfo segment, TaskKey task, ResponseInfo response) throws BaseException, MessageThrowable {
        synchronized (this) {
            if (cancelled || paused) {
                // Refuses the response after a stop so the worker does not begin writing.
                throw new CancelledException($(3410, 3419, 3919));
            }
            validateResponse(worker, segment, task, response);
            // A worker that had failed earlier counts as active again once it has a valid
            // response, which matters to allWorkersPaused.
            worker.setPaused(false);
            // The first time the size becomes known, fillWorkers can size the worker count from it
            // instead of starting only one.
            if (totalSize <= 0) {
                totalSize = downloadInfo.getTotalBytes();
                if (totalSize <= 0) {
                    totalSize = response.getTotalLength();
                }
                fillWorkers();
            } else if (settings.isResumeDisabled()) {
                // With resume disabled fillWorkers adds at most one worker per call, so each
                // accepted response lets one more worker start.
                fillWorkers();
            }
        }
    }

    @Override
    public void onChunkError(DownloadChunkWorker worker, TaskKey taskKey, ChunkInfo chunk,
                             BaseException e, int retryCount, int maxBackupUrlRetryCount) {
        boolean maybeHostError = DownloadUtils.isRangeNotSatisfiable(e);
        int code = e.getErrorCode();
        maybeHostError |= (code == 1047 || code == 1074 || code == 1055);
        if (maybeHostError || retryCount >= maxBackupUrlRetryCount) {
            reassignTaskKey(worker);
        }
    }

    @Override
    public void onChunkFailed(DownloadChunkWorker worker, TaskKey taskKey, ChunkInfo segment, BaseException e) {
        synchronized (this) {
            DownloadLogger.error($(3419, 3436, 2814), $(3436, 3463, 5414) + segment + $(3463, 3469, 9902) + e);
            worker.setPaused(true);
            // The error from worker 0 takes priority as the reported error; an error from another
            // worker is used only when nothing was recorded yet.
            if (worker.threadIndex == 0) {
                lastError = e;
            }
            // allWorkersPaused also returns true when the worker list is empty.
            if (allWorkersPaused()) {
                if (lastError == null) {
                    lastError = e;
                }
                failed = true;
                setFailure(lastError);
            }
        }
    }

    @Override
    public void onChunkDetached(DownloadChunkWorker worker, ChunkInfo segment) {
        synchronized (this) {
            if (segment.segment == worker) {
                DownloadLogger.info($(3728, 3745, 7395), $(3745, 3760, 7927) + segment);
                // The range keeps the position the worker reached, so the next holder resumes
                // there instead of at the range start.
                segment.commitOffset(worker.getCurrentPosition());
                segment.segment = null;
                worker.flushProgress();
            }
        }
    }

    @Override
    public void onChunkReleased(DownloadChunkWorker worker, ChunkInfo segment) {
        synchronized (this) {
            segment.decrementPending();
        }
    }

    @Override
    public void onWorkerFinished(DownloadChunkWorker worker) {
        DownloadLogger.info($(3632, 3649, 4172), $(3649, 3677, 7652) + worker.threadIndex);
        synchronized (this) {
            // Set on the finished worker before it leaves the list.
            worker.setKeepAlive(true);
            workers.remove(worker);
            removeOverlappingSegments();
            // With no workers left, closing the pool ends download() in runDownload and the lock
            // notify releases any waiter.
            if (workers.isEmpty()) {
                wakeWaiters();
            } else if (checkTargetReached()) {
                Log.i($(3677, 3694, 115), $(3694, 3728, 5159));
                for (DownloadChunkWorker w : workers) {
                    w.stop();
                }
                wakeWaiters();
            }
        }
    }

    /**
     * The flag is set before workers are stopped so acquireSegment and onChunkReady refuse new
     * work while the stop is in progress.
     */
    public void pause() {
        DownloadLogger.info($(3609, 3626, 7354), $(3626, 3632, 5135));
        paused = true;
        synchronized (this) {
            for (DownloadChunkWorker worker : workers) {
                worker.stop();
            }
        }
        // The downloader is paused and the pool closed after the workers, which ends the blocking
        // download() call.
        downloader.pause();
        segmentPool.close();
    }

    /**
     * Same sequence as pause(), but with the cancelled flag and downloader.cancel().
     */
    public void cancel() {
        DownloadLogger.info($(3343, 3360, 7778), $(3360, 3366, 8200));
        cancelled = true;
        synchronized (this) {
            for (DownloadChunkWorker worker : workers) {
                worker.stop();
            }
        }
        downloader.cancel();
        segmentPool.close();
    }

    /**
     * Checks, in order, ownership, start offset, range support and response consistency, then
     * records the first response per key kind. Any failure is thrown back to the reporting worker.
     */
    private void validateResponse(DownloadChunkWorker worker, ChunkInfo chunk, TaskKey task,
                                  ResponseInfo response) throws BaseException, MessageThrowable {
        DownloadChunkWorker assigned = chunk.segment;
        // Error 1: the range is already attached to a different worker.
        if (assigned != null && assigned != worker) {
            throw new ChunkException(1, $(603, 631, 1536));
        }
        // Error 5: the worker must request from exactly the range's committed offset, otherwise
        // data would be written at the wrong place.
        if (worker.getRangeStart() != chunk.getCommittedOffset()) {
            throw new ChunkException(5, $(631, 643, 2232));
        }
        // A server that ignores the range request is accepted only for a range starting from zero
        // that returns full content; a range with progress fails with 1004.
        if (!response.isRangeAccepted()) {
            if (chunk.getCommittedOffset() > 0) {
                throw new HttpStatusException(1004, response.responseCode,
                        $(643, 668, 8856) + response.responseCode + $(668, 677, 6861) + chunk);
            }
            DownloadLogger.error($(677, 694, 5025), $(694, 744, 3076) + chunk.getCommittedOffset());
            if (!response.isFullContent()) {
                throw new HttpStatusException(1004, response.responseCode,
                        $(744, 769, 2858) + response.responseCode + $(769, 778, 6082) + chunk);
            }
        }
        // Keys built with true in initTaskKeys, the main URL, take this branch; backup keys are
        // checked against the first response instead.
        if (task.temp) {
            if (primaryResponse == null) {
                primaryResponse = response;
                synchronized (lock) {
                    // Wakes run() from awaitFirstResponse; the response field is set just before,
                    // so the waiting thread sees it after waking.
                    lock.notify();
                }
                if (retryHandler != null) {
                    // The retry handler checks the response for this key name and offset; a
                    // RestartException from it rejects the response as error 1004.
                    try {
                        retryHandler.checkResponse(task.name, response.response, chunk.getCommittedOffset());
                    } catch (com.ss.android.socialbase.downloader.exception.RestartException e) {
                        // the file changed on the server: this range's response is refused
                        throw new BaseException(1004, e);
                    }
                }
                long end = response.getTotalLength();
                // Ranges ending past the file, or with an open end, are clamped to the last byte;
                // with a length of 1000, a range ending at -1 or 1500 now ends at 999.
                if (end > 0) {
                    for (ChunkInfo seg : segments) {
                        if (seg.getEnd() <= 0 || seg.getEnd() > end - 1) {
                            seg.setEnd(end - 1);
                        }
                    }
                }
            }
        } else {
            // Throws 1074 when this backup response disagrees with the first accepted one on
            // length or MD5.
            checkResponseConsistency(response);
            if (backupResponse == null) {
                backupResponse = response;
                long total = downloadInfo.getTotalBytes();
                // The first backup response fills in the total size when it is still unknown.
                if (total <= 0) {
                    total = response.getTotalLength();
                    DownloadLogger.info($(778, 795, 9366), $(795, 824, 7545) + total + $(824, 829, 4197) + task.name);
                    downloadInfo.setTotalBytes(total);
                }
                synchronized (lock) {
                    lock.notify();
                }
            }
        }
    }

    /**
     * Must be called while holding the monitor; the new worker's index is the list size, so the
     * first worker started is worker 0.
     */
    private void startWorker(TaskKey taskKey) {
        DownloadChunkWorker worker =
                new DownloadChunkWorker(downloadInfo, this, segmentPool, taskKey, workers.size());
        workers.add(worker);
        Future<?> future = Downloader.getChunkThreadPool().submit(worker);
        worker.setFuture(future);
    }

    /**
     * Only adds workers and never removes them. The target is the configured thread count, capped
     * by totalSize / maxSegmentBytes, and only when the size is known and DNS is done; otherwise
     * 1.
     */
    private void fillWorkers() {
        int threadCount;
        // When the total size is known and DNS resolution is complete, calculate threads from size
        if (totalSize > 0 && !dnsPending) {
            int threads = settings.getThreadCount();
            // With 10 MB total, 4 MB max segment and 5 threads the target is min(5, 2) = 2; a file
            // smaller than one max segment gives 0, which is raised to 1 below.
            int maxByMaxSegment = (int) (totalSize / settings.getMaxSegmentBytes());
            threads = Math.min(threads, maxByMaxSegment);
            threadCount = threads;
        } else {
            // Otherwise start with a single worker
            threadCount = 1;
        }
        DownloadLogger.info($(1710, 1727, 6176), $(1727, 1761, 6100) + totalSize + $(1761, 1777, 6939) + threadCount);
        threadCount = Math.max(threadCount, 1);
        synchronized (this) {
            // The configured thread count was set to the number of task keys in initTaskKeys and
            // onResolved, so it also limits the worker count here.
            while (workers.size() < threadCount) {
                if (cancelled || paused) {
                    break;
                }
                startWorker(nextTaskKey());
                // With resume disabled only one worker is added per call.
                if (settings.isResumeDisabled()) {
                    break;
                }
            }
        }
    }

    /**
     * Reports whether the contiguous end computed from the live ranges has reached totalSize;
     * always false while the size is unknown.
     */
    private boolean checkTargetReached() {
        if (totalSize <= 0) {
            targetReached = false;
            return false;
        }
        synchronized (this) {
            long sum = ChunkUtils.calcContiguousEnd(segments);
            DownloadLogger.info($(3108, 3125, 957), $(3125, 3163, 2918) + sum);
            if (sum >= totalSize) {
                targetReached = true;
                return true;
            }
            targetReached = false;
            return false;
        }
    }

    /**
     * Total bytes reported by all workers, used by calcShare as the denominator; the caller holds
     * the monitor.
     */
    private long sumWorkerBytes() {
        long sum = 0;
        for (DownloadChunkWorker worker : workers) {
            sum += worker.getTotalBytes();
        }
        return sum;
    }

    /**
     * Tries to move one worker to another key: first the slowest worker over the last cutoff
     * milliseconds, then the oldest stalled one. Returns true when a worker was moved.
     */
    private boolean rebalance(long now, long cutoff) {
        long read = speedEstimator.calculateSpeed(now - cutoff, now);
        int active = workers.size();
        long avg = active > 0 ? read / active : read;
        // Slowness is relative to the per-worker average: with 400000 bytes read by 4 workers and
        // a load factor of 0.5 the threshold is 50000, and it never falls below 10.
        long threshold = Math.max(10, (long) (avg * loadFactor));
        // The slowest worker is picked only when at least half the current workers have started
        // transferring.
        DownloadChunkWorker slowWorker = pickSlowWorker(now - cutoff, now, threshold, active / 2);
        if (slowWorker != null) {
            reassignTaskKey(slowWorker);
            DownloadLogger.warn($(331, 348, 8048), $(348, 410, 3622) + slowWorker.threadIndex);
            slowWorker.interruptThread(true);
            return true;
        }
        // Passing true lets worker 0 count as stalled here, unlike the check in stallCheck.
        DownloadChunkWorker stalledWorker = findStalledWorker(true, now, cutoff);
        if (stalledWorker != null) {
            reassignTaskKey(stalledWorker);
            DownloadLogger.warn($(410, 427, 4583), $(427, 494, 7881) + stalledWorker.threadIndex);
            stalledWorker.interruptThread(true);
            return true;
        }
        return false;
    }

    /**
     * Finds the slowest started worker over the window and returns it only if enough workers
     * started and its speed is below the threshold.
     */
    private DownloadChunkWorker pickSlowWorker(long from, long to, long threshold, int minCountToForce) {
        long minSpeed = Long.MAX_VALUE;
        DownloadChunkWorker slowWorker = null;
        int eligibleWorkers = 0;
        for (DownloadChunkWorker worker : workers) {
            // Workers that have not started transferring neither count toward the minimum nor get
            // measured.
            if (worker.downloadStartTime <= 0) {
                continue;
            }
            ++eligibleWorkers;
            // Only workers that started before the measured window
            if (worker.downloadStartTime < from) {
                long speed = worker.estimateSpeed(from, to);
                if (debugEnabled) {
                    Log.i($(5, 22, 7079), $(22, 50, 6268) + speed + $(50, 66, 6010) + worker.threadIndex);
                }
                // Negative speeds are skipped as unmeasurable; on equal speeds the earlier worker
                // in the list wins.
                if (speed >= 0 && speed < minSpeed) {
                    minSpeed = speed;
                    slowWorker = worker;
                }
            }
        }
        // Only pick the slowest when enough workers are measured and it is below the threshold
        if (slowWorker != null && eligibleWorkers >= minCountToForce && minSpeed < threshold) {
            DownloadLogger.info($(66, 83, 6938), $(83, 126, 2190) + minSpeed + $(126, 142, 8446) + slowWorker.threadIndex);
            return slowWorker;
        }
        return null;
    }

    /**
     * Returns true when every worker is paused, and also when there are none.
     */
    private boolean allWorkersPaused() {
        for (DownloadChunkWorker worker : workers) {
            if (!worker.isPaused()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Attaches a range to a worker only if it fits the live list: it rejects a range owned by
     * another worker or started at the wrong offset, may take over a slow duplicate, and trims
     * neighbours so the ranges do not overlap. Errors 1 to 6 tell the worker why it was refused.
     */
    private void validateSegment(DownloadChunkWorker worker, ChunkInfo segment) throws ChunkException {
        DownloadLogger.info($(1777, 1794, 4360), $(1794, 1814, 8995) + segment);
        // Already attached to this worker
        if (segment.segment == worker) {
            DownloadLogger.info($(1814, 1831, 2817), $(1831, 1845, 1995) + worker + $(1845, 1870, 585) + segment);
            return;
        }
        // Attached to another worker: reject
        if (segment.segment != null) {
            DownloadLogger.error($(1870, 1887, 3948), $(1887, 1901, 3371) + segment + $(1901, 1926, 3975) + segment.segment);
            throw new ChunkException(1, $(1926, 1954, 721));
        }
        // The worker must start at the committed offset
        if (worker.getRangeStart() != segment.getCommittedOffset()) {
            throw new ChunkException(5, $(1954, 1966, 4743));
        }
        long target = segment.getStart();
        // Finds the first live range with the same start; -1 means the range has been removed.
        int index = findSegmentIndex(target);
        // No longer in the list
        if (index == -1) {
            DownloadLogger.error($(1966, 1983, 2866), $(1983, 1997, 651) + segment + $(1997, 2024, 594) + index);
            throw new ChunkException(2, $(2024, 2041, 5397));
        }
        ChunkInfo found = segments.get(index);
        if (found != null) {
            // Another segment with the same start: take it over only if its owner makes little progress
            if (found != segment) {
                boolean replacing = false;
                if (found.getStart() == segment.getStart()) {
                    long remaining = remainingBytes(found);
                    if (remaining > 0) {
                        final DownloadChunkWorker ow = found.segment;
                        // The existing owner keeps the range if 512 KiB or more remain, if this
                        // worker started within 1000 ms of it, or if it is already ahead by half
                        // the remaining bytes; with 300 KiB remaining and the owner 200 KiB ahead,
                        // 200 >= 150 so it keeps it.
                        if (ow != null && (remaining >= 512 * 1024 || worker.downloadStartTime - ow.downloadStartTime <= 1000
                                || found.getCommittedOffset() - segment.getCommittedOffset() >= remaining / 2)) {
                            Log.i($(2351, 2368, 1376), $(2368, 2450, 7945) + found);
                        } else {
                            replacing = true;
                            if (ow != null) {
                                Log.i($(2041, 2058, 1348), $(2058, 2131, 1563) + found);
                                // On takeover the old owner is interrupted, and this range takes
                                // over its end and holder count and its place in the list.
                                ow.interruptThread(true);
                            } else {
                                Log.i($(2267, 2284, 9958), $(2284, 2351, 3273) + found);
                            }
                            segment.setEnd(found.getEnd());
                            segment.setPending(found.getPending());
                            segments.set(index, segment);
                        }
                    }
                }
                if (!replacing) {
                    DownloadLogger.error($(2131, 2148, 3341), $(2148, 2162, 9185) + segment
                            + $(2162, 2220, 1155) + found);
                    // Error 2: a different range with the same start could not be replaced.
                    throw new ChunkException(2, $(2220, 2267, 1234));
                }
            }
            long response = segment.getProgressBytes();
            // Check if there are earlier overlapping segments
            for (int i = index - 1; i >= 0; i--) {
                final ChunkInfo last = segments.get(i);
                long end = last.getEnd();
                // Ends before this segment starts: no overlap
                if (end > 0 && end < target) {
                    continue;
                }
                // Error 3: a range with no progress whose start an earlier range has already
                // written past is redundant, so it is removed from the list.
                if (response <= 0 && last.getCommittedOffset() > target) {
                    DownloadLogger.error($(2450, 2467, 662), $(2467, 2523, 5768) + last
                            + $(2523, 2535, 3665) + segment);
                    segments.remove(segment);
                    throw new ChunkException(3, $(2535, 2548, 3020));
                }
                // An older segment still being written must agree to stop before this start
                if (last.segment != null) {
                    // A range still being written must agree to stop at target - 1; if its worker
                    // refuses, error 4 is thrown. With target 5000 the earlier range ends at 4999.
                    if (!last.segment.requestSeek(target - 1)) {
                        DownloadLogger.error($(2828, 2845, 1149), $(2845, 2896, 4005) + last);
                        throw new ChunkException(4, $(2896, 2916, 4939));
                    }
                    last.setEnd(target - 1);
                    DownloadLogger.info($(2758, 2775, 9311), $(2775, 2828, 4933) + last);
                    break;
                }
                last.setEnd(target - 1);
                DownloadLogger.info($(2548, 2565, 9546), $(2565, 2600, 1936) + last);
                // Scanning stops at the first trimmed range that already holds data; ranges before
                // it cannot reach this far.
                if (last.getProgressBytes() > 0) {
                    Log.d($(2600, 2617, 8253), $(2617, 2643, 8521));
                    break;
                }
            }
            // Check if there is a following segment that has already started
            for (int i = index + 1, size = segments.size(); i < size; i++) {
                final ChunkInfo next = segments.get(i);
                if (next.getProgressBytes() > 0 || next.segment != null) {
                    long currentEnd = segment.getEnd();
                    long nextStart = next.getStart();
                    if (currentEnd <= 0 || currentEnd >= nextStart) {
                        segment.setEnd(nextStart - 1);
                        DownloadLogger.info($(2643, 2660, 3556), $(2660, 2690, 1135) + (nextStart - 1) + $(2690, 2700, 8286) + next);
                    }
                    Log.d($(2700, 2717, 3456), $(2717, 2744, 3802));
                    break;
                }
            }
            // The resulting range must still be valid
            long currentEnd = segment.getEnd();
            // Error 6: after trimming, the range must still contain both its start and its
            // committed offset.
            if (currentEnd > 0 && (target > currentEnd || segment.getCommittedOffset() > currentEnd)) {
                throw new ChunkException(6, $(2744, 2758, 2548) + segment);
            }
            // Attach the segment to this worker
            segment.segment = worker;
            DownloadLogger.info($(2916, 2933, 9325), $(2933, 2950, 7365) + segment);
        } else {
            DownloadLogger.error($(1966, 1983, 2866), $(1983, 1997, 651) + segment + $(1997, 2024, 594) + index);
            throw new ChunkException(2, $(2024, 2041, 5397));
        }
    }

    /**
     * Bytes left to write; when the range end is open (-1) and the size is known it uses totalSize
     * minus the committed offset, e.g. 1000 - 300 = 700, otherwise -1 is returned.
     */
    private long remainingBytes(ChunkInfo segment) {
        long remaining = segment.getRemaining();
        if (remaining == -1L && totalSize > 0) {
            remaining = totalSize - segment.getCommittedOffset();
        }
        return remaining;
    }

    /**
     * Drops ranges that an earlier range has already written past, using two indexes: i is the
     * reference, j the candidate. A candidate is removed only if it has no data and no owner; i
     * moves on only when j's committed offset passes it. With i committed at 6000, an idle j
     * starting at 5000 is removed.
     */
    private void removeOverlappingSegments() {
        if (totalSize <= 0) {
            return;
        }
        List<ChunkInfo> removeList = null;
        int length = segments.size();
        if (length <= 1) {
            return;
        }
        for (int i = 0, j = 1; j < length; ) {
            ChunkInfo i_segment = segments.get(i);
            ChunkInfo j_segment = segments.get(j);
            if (i_segment.getCommittedOffset() > j_segment.getStart()
                    && j_segment.getProgressBytes() <= 0 && j_segment.segment == null) {
                if (removeList == null) {
                    removeList = new ArrayList<>(1);
                }
                removeList.add(j_segment);
                ++j;
                if (debugEnabled) {
                    Log.w($(2977, 2994, 910), $(2994, 3018, 2333) + j_segment + $(3018, 3027, 6240) + i_segment);
                }
            } else {
                if (j_segment.getCommittedOffset() > i_segment.getCommittedOffset()) {
                    ++i;
                }
                ++j;
            }
        }
        if (removeList != null) {
            for (ChunkInfo segment : removeList) {
                segments.remove(segment);
                for (DownloadChunkWorker worker : workers) {
                    // A worker still pointing at a removed range is interrupted so it stops
                    // writing into it.
                    if (worker.currentTask == segment) {
                        if (debugEnabled) {
                            Log.w($(3027, 3044, 8128), $(3044, 3092, 9797) + segment + $(3092, 3108, 5624) + worker.threadIndex);
                        }
                        worker.interruptThread(true);
                    }
                }
            }
        }
    }

    private void initTaskKeys() {
        // The main URL goes first so index 0 always refers to it; empty backup URLs are skipped.
        taskKeys.add(new TaskKey(downloadInfo.getUrl(), true));
        List<String> backup = downloadInfo.getBackUpUrls();
        if (backup != null) {
            for (String name : backup) {
                if (!TextUtils.isEmpty(name)) {
                    taskKeys.add(new TaskKey(name, false));
                }
            }
        }
        // The thread count follows the number of keys, which fillWorkers then uses as its upper
        // limit.
        settings.setThreadCount(taskKeys.size());
    }

    /**
     * Sets totalSize and fills pendingSegments: one open range from byte 0 when there is nothing
     * to resume, otherwise sorted copies of the snapshot with their gaps closed.
     */
    private void initSegments(List<ChunkInfo> snapshot) {
        totalSize = downloadInfo.getTotalBytes();
        if (totalSize <= 0) {
            totalSize = downloadInfo.getExpectFileLength();
            DownloadLogger.info($(875, 892, 1911), $(892, 928, 5570) + totalSize);
        }
        synchronized (this) {
            pendingSegments.clear();
            if (snapshot == null || snapshot.isEmpty()) {
                // An end of -1 means the range runs to the end of the file.
                insertSegment(pendingSegments, new ChunkInfo(0, -1L), false);
            } else {
                for (ChunkInfo chunk : snapshot) {
                    insertSegment(pendingSegments, new ChunkInfo(chunk), false);
                }
                normalizeSegments(pendingSegments);
                updateCurBytes(pendingSegments);
            }
            DownloadLogger.info($(928, 945, 449), $(945, 973, 1893) + totalSize);
        }
    }

    /**
     * Requires a non-empty list sorted by start. It makes the ranges cover the file without holes:
     * a range is added before the first, each range is extended to meet the next, and the last
     * one's end is opened.
     */
    private void normalizeSegments(List<ChunkInfo> sortedSegments) {
        ChunkInfo firstSegment = sortedSegments.get(0);
        long firstStart = firstSegment.getStart();
        if (firstStart > 0) {
            // Cover the gap before the first segment
            ChunkInfo start = new ChunkInfo(0, firstStart - 1);
            Log.w($(1541, 1558, 1573), $(1558, 1585, 6460) + firstSegment + $(1585, 1603, 5491) + start);
            insertSegment(sortedSegments, start, true);
        }
        Iterator<ChunkInfo> it = sortedSegments.iterator();
        if (it.hasNext()) {
            ChunkInfo prev = it.next();
            while (it.hasNext()) {
                ChunkInfo cur = it.next();
                // With one range ending at 999 and the next starting at 1500, the first is
                // extended to end at 1499.
                if (prev.getEnd() < cur.getStart() - 1) {
                    DownloadLogger.warn($(1603, 1620, 6817), $(1620, 1642, 5085) + prev + $(1642, 1654, 5954) + (cur.getStart() - 1));
                    prev.setEnd(cur.getStart() - 1);
                }
                prev = cur;
            }
        }
        ChunkInfo lastSegment = sortedSegments.get(sortedSegments.size() - 1);
        long curContentLen = downloadInfo.getTotalBytes();
        // The last range's end is opened when the size is unknown or the range stops before the
        // last byte, so no trailing bytes are left out.
        if (curContentLen <= 0 || (lastSegment.getEnd() != -1L && lastSegment.getEnd() < curContentLen - 1)) {
            // Let the last segment run to the end of the file
            DownloadLogger.warn($(1654, 1671, 4528), $(1671, 1698, 9083) + lastSegment + $(1698, 1710, 7376));
            lastSegment.setEnd(-1L);
        }
    }

    /**
     * Reads the retry-times setting as a host resolution mode. Zero or less skips resolution and
     * sizes the workers at once; otherwise the main URL is resolved asynchronously, and backup
     * URLs too when the value is above 2, while the workers stay at one until onResolved.
     */
    private void resolveHosts() {
        int ipStrategy = settings.getRetryTimes();
        if (ipStrategy <= 0) {
            dnsPending = false;
            fillWorkers();
        } else {
            DnsResolver resolver = DnsResolver.getInstance();
            resolver.resolveAsync(downloadInfo.getUrl(), this, 2000);
            if (ipStrategy > 2) {
                List<String> backupUrls = downloadInfo.getBackUpUrls();
                if (backupUrls != null) {
                    for (String url : backupUrls) {
                        if (!TextUtils.isEmpty(url)) {
                            resolver.resolveAsync(url, this, 2000);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResolved(String host, List<InetAddress> addresses) {
        if (cancelled || paused) {
            return;
        }
        List<TaskKey> newTaskKeys = null;
        try {
            newTaskKeys = buildTaskKeys(host, addresses);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        synchronized (this) {
            if (newTaskKeys != null) {
                addResolvedKeys(host, newTaskKeys);
            }
            // Each callback clears dnsPending and adds workers for any new keys.
            dnsPending = false;
            settings.setThreadCount(taskKeys.size());
            Log.i($(3469, 3486, 8046), $(3486, 3519, 8708));
            fillWorkers();
        }
    }

    /**
     * Turns resolved addresses into task keys grouped by parentPath, then takes one from each
     * group in turn so neighbouring keys use different groups: groups A:[a1, a2] and B:[b1] give
     * a1, b1, a2. Returns null when no address has a host string.
     */
    private List<TaskKey> buildTaskKeys(String host, List<InetAddress> addresses) {
        List<TaskKey> result = null;
        if (addresses != null && !addresses.isEmpty()) {
            Map<String, LinkedList<TaskKey>> grouped = null;
            int added = 0;
            for (InetAddress address : addresses) {
                if (address == null) {
                    continue;
                }
                String hostAddress = address.getHostAddress();
                if (TextUtils.isEmpty(hostAddress)) {
                    continue;
                }
                if (debugEnabled) {
                    Log.i($(1247, 1264, 706), $(1264, 1284, 6565) + hostAddress);
                }
                TaskKey key = new TaskKey(host, hostAddress);
                if (grouped == null) {
                    grouped = new LinkedHashMap<>();
                }
                LinkedList<TaskKey> family = grouped.get(key.parentPath);
                if (family == null) {
                    family = new LinkedList<>();
                    grouped.put(key.parentPath, family);
                }
                family.add(key);
                ++added;
            }
            if (added > 0) {
                result = new ArrayList<>();
                boolean changed;
                // The loop ends when every key has been taken or a whole pass took nothing.
                do {
                    changed = false;
                    for (Map.Entry<String, LinkedList<TaskKey>> entry : grouped.entrySet()) {
                        LinkedList<TaskKey> family = entry.getValue();
                        if (family != null && !family.isEmpty()) {
                            // take one key from each group in turn
                            TaskKey first = family.pollFirst();
                            result.add(first);
                            --added;
                            changed = true;
                        }
                    }
                } while (added > 0 && changed);
            }
        }
        return result;
    }

    private void addResolvedKeys(String host, List<TaskKey> taskKeys) {
        if (debugEnabled) {
            for (TaskKey k : taskKeys) {
                Log.i($(829, 846, 6786), $(846, 875, 5708) + k);
            }
        }
        int ipStrategy = settings.getRetryTimes();
        // In modes 1 and 3 the new keys go right after the key named by the host, so nextTaskKey
        // reaches them next to it; otherwise, or when that name is not found, they are appended.
        boolean general = (ipStrategy == 1 || ipStrategy == 3);
        if (general) {
            int index = indexOfHost(host);
            if (index >= 0 && index < this.taskKeys.size()) {
                this.taskKeys.addAll(index + 1, taskKeys);
                return;
            }
        }
        this.taskKeys.addAll(taskKeys);
    }

    /**
     * Starts the transfer-phase timer only when connectTimeout is positive; the first check runs
     * at once.
     */
    private void startProgressTimer() {
        if (connectTimeout > 0) {
            lastCheckTime = System.currentTimeMillis();
            messageHandler.sendDelayed(progressCheck, 0);
        }
    }

    /**
     * Must run before startProgressTimer, which reads connectTimeout set here.
     */
    private void loadSettings() {
        DownloadSettings s = this.settings;
        readTimeout = s.getReadTimeout();
        connectTimeout = s.getConnectTimeout();
        loadFactor = s.getLoadFactor();
        if (stallCount > 0) {
            // stallCheck is posted only when stallCount is already positive, with stallCount as
            // its first delay in milliseconds.
            messageHandler.sendDelayed(stallCheck, stallCount);
        }
    }

    /**
     * Blocks run() until the first response is recorded or the workers finish. The check before
     * waiting avoids a hang when a response arrived before the wait started.
     */
    private void awaitFirstResponse() throws BaseException, InterruptedException {
        synchronized (lock) {
            if (primaryResponse == null && backupResponse == null) {
                lock.wait();
            }
        }
        // Waking without any response rethrows the recorded error; with no error recorded it
        // returns and run() continues.
        if (primaryResponse == null && backupResponse == null && lastError != null) {
            throw lastError;
        }
    }

    /**
     * Returns the worker that has been connecting longest: started, not yet ended, and older than
     * cutoff. When ignoreFirst is false, worker 0 is skipped.
     */
    private DownloadChunkWorker findStalledWorker(boolean ignoreFirst, long now, long cutoff) {
        DownloadChunkWorker stalledWorker = null;
        for (DownloadChunkWorker worker : workers) {
            if (worker.threadIndex == 0 && !ignoreFirst) {
                continue;
            }
            if (worker.startTime > 0 && worker.endTime <= 0 && now - worker.startTime > cutoff) {
                if (stalledWorker == null) {
                    stalledWorker = worker;
                } else if (worker.startTime < stalledWorker.startTime) {
                    stalledWorker = worker;
                }
            }
        }
        return stalledWorker;
    }

    /**
     * Returns false when no other key is free; otherwise the result of the worker's own switch to
     * the new key.
     */
    private boolean reassignTaskKey(DownloadChunkWorker worker) {
        synchronized (this) {
            TaskKey key = pickTaskKey(worker);
            if (key == null) {
                return false;
            }
            return worker.changeTaskController(key);
        }
    }

    /**
     * Skips the worker's current key and keys that are active. It remembers the first candidate
     * but prefers one with no chunks.
     */
    private TaskKey pickTaskKey(DownloadChunkWorker worker) {
        TaskKey selectedKey = null;
        TaskKey selectedNoAssign = null;
        for (TaskKey key : taskKeys) {
            if (key == worker.taskController || key.isActive()) {
                continue;
            }
            if (selectedNoAssign == null) {
                selectedNoAssign = key;
            }
            // Prefer a key that has no chunks yet
            if (key.getChunkCount() <= 0) {
                selectedKey = key;
                break;
            }
        }
        // In multi-thread mode an unused key wins; if there is none and single-thread is also set,
        // null is returned so the worker keeps its key. Otherwise the first candidate is used.
        if (settings.isMultiThread()) {
            if (selectedKey != null) {
                selectedNoAssign = selectedKey;
            } else if (settings.isSingleThread()) {
                // No unused key: keep the current one
                selectedNoAssign = null;
            }
        }
        return selectedNoAssign;
    }

    /**
     * Stores the covered length capped at the total, e.g. 1200 covered of 1000 becomes 1000. A
     * count already at the total is never changed, and an equal value is not written again.
     */
    private void updateCurBytes(List<ChunkInfo> snapshot) {
        long curBytes = ChunkUtils.calcCoveredLength(snapshot);
        DownloadLogger.info($(1284, 1301, 6519), $(1301, 1335, 9046) + downloadInfo.getCurBytes() + $(1335, 1350, 8519)
                + downloadInfo.getTotalBytes() + $(1350, 1370, 2021) + curBytes);
        if (curBytes > downloadInfo.getTotalBytes() && downloadInfo.getTotalBytes() > 0) {
            curBytes = downloadInfo.getTotalBytes();
        }
        if (downloadInfo.getCurBytes() != downloadInfo.getTotalBytes() && downloadInfo.getCurBytes() != curBytes) {
            downloadInfo.setCurBytes(curBytes);
        }
    }

    /**
     * Compares a backup response with the first accepted one. Any difference is logged, but it
     * throws 1074 only for two positive lengths that differ, or two non-empty MD5 strings that
     * differ ignoring case.
     */
    private void checkResponseConsistency(ResponseInfo current) throws BaseException {
        final ResponseInfo first = primaryResponse != null ? primaryResponse : backupResponse;
        if (first == null) {
            return;
        }
        long curLen = current.getTotalLength();
        long existLen = first.getTotalLength();
        if (curLen != existLen) {
            String wrongMsg = $(172, 197, 6921) + curLen + $(197, 203, 9357) + existLen
                    + $(203, 209, 2175) + current.responseCode + $(209, 216, 5854) + first.responseCode
                    + $(216, 223, 5987) + current.getContentLength() + $(223, 233, 8319) + first.getContentLength()
                    + $(233, 240, 2483) + current.getLastModified() + $(240, 246, 6153) + first.getLastModified();
            DownloadLogger.error($(246, 263, 3799), wrongMsg);
            if (curLen > 0 && existLen > 0) {
                throw new BaseException(1074, wrongMsg);
            }
        }
        String curMd5 = current.getMd5();
        String existMd5 = first.getMd5();
        if (!TextUtils.equals(curMd5, existMd5)) {
            String wrongMsg = $(263, 301, 9398) + curMd5 + $(301, 314, 7259) + existMd5;
            DownloadLogger.error($(314, 331, 9363), wrongMsg);
            if (!TextUtils.isEmpty(curMd5) && !TextUtils.isEmpty(existMd5) && !curMd5.equalsIgnoreCase(existMd5)) {
                throw new BaseException(1074, wrongMsg);
            }
        }
    }

    /**
     * Records the error, then closes the pool so the download loop ends, and stops every worker.
     */
    private void setFailure(BaseException e) {
        DownloadLogger.error($(142, 159, 851), $(159, 172, 3918) + e);
        lastError = e;
        segmentPool.close();
        synchronized (this) {
            for (DownloadChunkWorker worker : workers) {
                worker.stop();
            }
        }
    }

    /**
     * Closing the pool ends SegmentDownloader's loop, and the notify releases a run() still
     * waiting for the first response.
     */
    private void wakeWaiters() {
        DownloadLogger.info($(2950, 2967, 2912), $(2967, 2977, 9767));
        segmentPool.close();
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Samples progress on every tick and returns 2000 ms until stopped. Rebalancing runs only when
     * connectTimeout is positive and more than that long has passed since the last successful
     * rebalance; lastCheckTime moves only on success, so a failed attempt is retried on the next
     * tick.
     */
    private long checkProgress() {
        if (cancelled || paused) {
            return -1;
        }
        long time = System.currentTimeMillis();
        synchronized (this) {
            reportProgressAll(time);
            long timeout = settings.getConnectTimeout();
            if (timeout <= 0) {
                // Rebalancing disabled
                return 2000;
            }
            if (lastCheckTime <= 0 || ((time - lastCheckTime) <= timeout || !rebalance(time, timeout))) {
                return 2000;
            }
            lastCheckTime = time;
            ++stallCount;
        }
        return 2000;
    }

    /**
     * Feeds the overall byte count to the speed estimator and lets each worker record its own
     * sample for the same time; the caller holds the monitor.
     */
    private void reportProgressAll(long time) {
        speedEstimator.addSample(downloadInfo.getCurBytes(), time);
        for (DownloadChunkWorker worker : workers) {
            worker.reportProgress(time);
        }
    }

    /**
     * A started worker is slow if its speed over the window is below speedLimit or below dropRatio
     * times the per-worker average; with 3000 bytes/s over 3 workers and a ratio of 1.0, a worker
     * at 800 is slow.
     */
    private boolean isWorkerSlow(DownloadChunkWorker worker, long from, long to, long speedLimit, double dropRatio) {
        if (worker.downloadStartTime <= 0) {
            return false;
        }
        long parentSpeed = speedEstimator.calculateSpeed(from, to);
        int size = workers.size();
        long avg = size > 0 ? parentSpeed / size : parentSpeed;
        long speed = worker.estimateSpeed(from, to);
        if (speed < speedLimit || speed < avg * dropRatio) {
            Log.i($(494, 511, 9381), $(511, 545, 8136) + parentSpeed
                    + $(545, 564, 2858) + avg + $(564, 578, 7098) + speedLimit
                    + $(578, 588, 5150) + speed + $(588, 603, 7435) + worker.threadIndex);
            return true;
        }
        return false;
    }

    /**
     * Bytes a range can still cover before the next range starts: committed 1000, remaining 5000
     * and next start 4000 give min(5000, 3000) = 3000. With an unknown remaining it is the
     * distance to the next start; for the last range it is the remaining, which may be -1.
     */
    private long calcGap(int index, int size) {
        ChunkInfo segment = segments.get(index);
        long remaining = remainingBytes(segment);
        int next = index + 1;
        final ChunkInfo nextSegment = next < size ? segments.get(next) : null;
        return null == nextSegment ? remaining
                : (remaining == -1L
                ? nextSegment.getStart() - segment.getCommittedOffset()
                : (Math.min(remaining, nextSegment.getStart() - segment.getCommittedOffset())));
    }

    /**
     * Falls back to sharing an existing range when nothing can be split. An unowned range is
     * returned at once; one already held twice yields null; an owned one is shared if its owner is
     * slow, or after waiting.
     */
    private ChunkInfo pickSegment() {
        int count = 0;
        while (true) {
            ChunkInfo segment = pickLeastPending();
            if (segment == null) {
                return null;
            }
            DownloadChunkWorker ow = segment.segment;
            if (ow == null) {
                return segment;
            }
            if (segment.getPending() >= 2) {
                return null;
            }
            long now = System.currentTimeMillis();
            // Fresh samples are taken first so the owner's speed over the last 2 s is current.
            reportProgressAll(now);
            // The owner has been slow over the last 2s: hand the segment over
            if ((now - ow.downloadStartTime) > 2000 && isWorkerSlow(ow, now - 2000, now, 500, 1.0D)) {
                if (debugEnabled) {
                    Log.i($(3163, 3180, 8122), $(3180, 3241, 22) + segment + $(3241, 3263, 5720) + ow.threadIndex);
                }
                return segment;
            }
            // count is 0, 1 and 2 on the first three passes, so after three waits of about 500 ms
            // each the range is handed out anyway.
            if (count++ > 2) {
                if (debugEnabled) {
                    Log.i($(3263, 3280, 8169), $(3280, 3343, 2453) + segment);
                }
                // It has waited for a while, let it have the segment anyway
                return segment;
            }
            try {
                synchronized (this) {
                    // The caller already holds this monitor, and wait() releases it, so other
                    // worker callbacks can run during the pause; an interrupt gives up with null.
                    wait(500);
                }
            } catch (InterruptedException ignored) {
                return null;
            }
        }
    }

    /**
     * Among ranges with bytes left, returns the one fewest workers hold, the earlier one on ties.
     * Ranges with an unknown remaining are skipped, because -1 is not above zero.
     */
    private ChunkInfo pickLeastPending() {
        int pending = Integer.MAX_VALUE;
        ChunkInfo leastPending = null;
        for (ChunkInfo segment : segments) {
            if (remainingBytes(segment) > 0) {
                int c = segment.getPending();
                if (c < pending) {
                    leastPending = segment;
                    pending = c;
                }
            }
        }
        return leastPending;
    }

    /**
     * Cuts a new range off the tail of the range with the largest gap. It runs only if that gap is
     * larger than the minimum segment size, and the new range keeps the parent's end. Its start is
     * the parent's committed offset + gap - split, and validateSegment later trims the parent to
     * end just before it.
     */
    private ChunkInfo splitSegment(DownloadChunkWorker worker, TaskKey taskKey) {
        long maxSize = -1;
        int maxIndex = -1;
        for (int i = 0, size = segments.size(); i < size; ++i) {
            long gap = calcGap(i, size);
            if (gap > maxSize) {
                maxIndex = i;
                maxSize = gap;
            }
        }
        long minSegmentBytes = settings.getMinSegmentBytes();
        long userSplitSize = settings.getSplitSizeBytes();
        ChunkInfo segment = null;
        if (0 <= maxIndex && maxSize > minSegmentBytes) {
            final ChunkInfo s = segments.get(maxIndex);
            // With fewer segments than workers, always split by share
            int priority = segments.size() < workers.size() ? 2 : settings.getPriority();
            if (priority == 1) {
                DownloadChunkWorker ow = s.segment;
                if (ow != null) {
                    float rate = -1;
                    long time = System.currentTimeMillis();
                    long from = time - 4000;
                    long sFrom = ow.estimateSpeed(from, time);
                    long curFrom = worker.estimateSpeed(from, time);
                    if (sFrom > 0 && curFrom > 0) {
                        // Sizes the split by recent speed: this worker at 300 and the owner at 700
                        // give 0.3, lowered to 0.27, so 27% of the gap goes to the new range.
                        rate = (float) curFrom / (curFrom + sFrom);
                    }
                    // No recent speed for both: fall back to the downloaded bytes
                    if (rate == -1) {
                        long sLen = ow.getTotalBytes();
                        long curLen = worker.getTotalBytes();
                        if (sLen > 0 && curLen > 0) {
                            rate = (float) curLen / (sLen + curLen);
                        }
                    }
                    if (rate > 0) {
                        // Keep a margin below the measured share
                        rate *= 0.9f;
                        long split = Math.max(minSegmentBytes, (long) (maxSize * rate));
                        if (userSplitSize > 0 && split > userSplitSize) {
                            split = userSplitSize;
                        }
                        // The split is kept at least half a minimum segment and leaves at least
                        // half a minimum segment to the parent; with a 1 MB minimum and a 1.2 MB
                        // gap, a 1 MB split becomes 0.7 MB.
                        if (split > maxSize - minSegmentBytes / 2) {
                            split = maxSize - minSegmentBytes / 2;
                        } else if (split < minSegmentBytes / 2) {
                            split = minSegmentBytes / 2;
                        }
                        segment = new ChunkInfo(s.getCommittedOffset() + maxSize - split, s.getEnd());
                        DownloadLogger.info($(973, 990, 9288), $(990, 1014, 7032) + s
                                + $(1014, 1024, 8179) + segment
                                + $(1024, 1043, 7399) + maxSize
                                + $(1043, 1059, 4530) + split
                                + $(1059, 1069, 9236) + rate
                                + $(1069, 1085, 5899) + worker.threadIndex);
                        return segment;
                    }
                }
            } else if (priority == 2) {
                // Mode 2 sizes the split from the bytes left in the whole file times this worker's
                // share, then applies the same limits.
                long parentDiffLen = totalSize - downloadInfo.getCurBytes();
                float scale = calcShare(worker, taskKey);
                long split = Math.max(minSegmentBytes, (long) (parentDiffLen * scale));
                if (userSplitSize > 0 && split > userSplitSize) {
                    split = userSplitSize;
                }
                if (split > maxSize - minSegmentBytes / 2) {
                    split = maxSize - minSegmentBytes / 2;
                } else if (split < minSegmentBytes / 2) {
                    split = minSegmentBytes / 2;
                }
                segment = new ChunkInfo(s.getCommittedOffset() + maxSize - split, s.getEnd());
                DownloadLogger.info($(1085, 1102, 9334), $(1102, 1126, 2712) + s
                        + $(1126, 1136, 400) + segment
                        + $(1136, 1155, 3853) + maxSize
                        + $(1155, 1171, 3759) + split
                        + $(1171, 1181, 5306) + scale
                        + $(1181, 1197, 3339) + worker.threadIndex);
                return segment;
            }
            // Used when mode 1 has no owner or no usable rate, and for any other priority: the new
            // range takes the second half of the gap.
            segment = new ChunkInfo(s.getCommittedOffset() + maxSize / 2, s.getEnd());
            DownloadLogger.info($(1197, 1214, 1039), $(1214, 1238, 7418)
                    + s + $(1238, 1247, 7098) + segment);
        }
        return segment;
    }

    /**
     * Fraction of the remaining work this worker should take. Before it reports bytes, worker 0
     * gets the configured speed factor and the others split the rest: with 0.4 and 3 workers that
     * is 0.4 and 0.3 each. After that it is the worker's bytes divided by all workers' bytes.
     */
    private float calcShare(DownloadChunkWorker worker, TaskKey taskKey) {
        long curLen = worker.getTotalBytes();
        final float share;
        int size = workers.size();
        // With at most one worker the configured thread count is used as the divisor instead.
        if (size <= 1) {
            size = settings.getThreadCount();
        }
        if (curLen <= 0) {
            // Not reported yet: start from the configured speed ratio
            float ownerShip = settings.getSpeedFactor();
            // Fall back to an even share when the configured ratio is out of range
            if (ownerShip <= 0 || ownerShip >= 1) {
                ownerShip = 1.0f / size;
            }
            if (worker.threadIndex != 0) {
                if (size > 1) {
                    // Worker 0 keeps its share, the others split the rest
                    ownerShip = (1.0f - ownerShip) / (size - 1);
                } else {
                    // Single thread
                    ownerShip = 1.0f / size;
                }
            }
            return ownerShip;
        }
        long parentLen = sumWorkerBytes();
        if (parentLen > curLen) {
            // Normal: Calculate based on proportion
            share = (float) curLen / parentLen;
        } else {
            // Abnormal: has reported but value contains issues, directly divide by worker count
            share = 1.0f / size;
        }
        return share;
    }

    /**
     * Looks for work in order: restored ranges first, then a new split, then sharing an existing
     * range. Restored ranges with no bytes left still go into the live list but are skipped,
     * unless the size is unknown.
     */
    private ChunkInfo acquireOrSplit(DownloadChunkWorker worker, TaskKey taskKey) {
        while (!pendingSegments.isEmpty()) {
            ChunkInfo segment = pendingSegments.poll();
            if (segment == null) {
                continue;
            }
            insertSegment(segments, segment, true);
            if (remainingBytes(segment) > 0 || totalSize <= 0) {
                return segment;
            }
        }
        // Covered ranges are dropped first so they are not chosen for splitting.
        removeOverlappingSegments();
        ChunkInfo childSegment = splitSegment(worker, taskKey);
        if (childSegment != null && remainingBytes(childSegment) > 0) {
            insertSegment(segments, childSegment, true);
            return childSegment;
        }
        ChunkInfo result = pickSegment();
        return result == null ? null : result;
    }

    /**
     * Inserts after every range with the same or a smaller start, so equal starts keep their
     * arrival order. The index given is the list size before the insert, which counts insertions
     * and is not the position in the list.
     */
    private void insertSegment(List<ChunkInfo> target, ChunkInfo segment, boolean setIndex) {
        long start = segment.getStart();
        int n = target.size();
        int i = 0;
        for (; i < n; i++) {
            ChunkInfo existing = target.get(i);
            if (start < existing.getStart()) {
                break;
            }
        }
        target.add(i, segment);
        if (setIndex) {
            segment.setIndex(n);
        }
    }

    /**
     * Relies on the list being sorted by start: it returns the first exact match and stops with -1
     * once a larger start is seen.
     */
    private int findSegmentIndex(long start) {
        for (int i = 0, size = segments.size(); i < size; ++i) {
            ChunkInfo chunk = segments.get(i);
            if (chunk.getStart() == start) {
                return i;
            }
            if (chunk.getStart() > start) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * In multi-thread mode keys are handed out round-robin; otherwise the index never advances and
     * every worker gets key 0, the main URL.
     */
    private TaskKey nextTaskKey() {
        synchronized (this) {
            int slot = roundRobinIndex % taskKeys.size();
            if (settings.isMultiThread()) {
                roundRobinIndex++;
            }
            return taskKeys.get(slot);
        }
    }

    /**
     * First key whose name equals the host string, or -1.
     */
    private int indexOfHost(String host) {
        for (int i = 0, n = taskKeys.size(); i < n; i++) {
            TaskKey key = taskKeys.get(i);
            if (TextUtils.equals(key.name, host)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds a string from the slice start to end of the table by XORing each entry with key.
     */
    private static String $(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) ($[start + index] ^ key);
        }
        return new String(chars);
    }
}

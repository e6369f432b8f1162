/*
 * Routes a game's lifecycle, login, payment, product, subscription, reporting and quit calls to a
 * delegate obtained from DelegateHolder, or to PayApi and several dispatcher classes. Most entry
 * points log a message, load the delegate for the given context and silently return when it is
 * null, while calls that carry a listener report a failure instead. Work that touches the UI is
 * posted with runOnUiThread. Payment goes through a guarded two-step path: PayApi first resolves
 * detailed pay data, and only then is the delegate asked to pay, with the static payInProgress
 * flag rejecting overlapping requests.
 */
package com.ec.ke.shen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.ec.union.ecu.spg.intface.IECELoginResultListener;
import com.ec.union.ecu.spg.intface.IECEPayResultListener;
import com.ec.union.ecu.spg.intface.IECExchangeResultListener;
import com.ec.union.ecu.spg.intface.IECProductListResultListener;
import com.ec.union.ecu.spg.intface.IECQuerySubsResultListener;
import com.ec.union.ecu.spg.intface.IECQuitResultListener;
import com.ec.union.ecu.spg.intface.IMissingRewardResultListener;
import com.ec.union.ecu.spg.intface.ITargetDelegate;
import com.ec.union.ecu.spg.model.DetailedPayInfo;
import com.ec.union.ecu.spg.model.EPProductInfo;
import com.ec.union.ecu.spg.model.EPSubscriptionInfo;
import com.ec.union.ecu.spg.model.PayInfo;
import com.ec.union.ecu.spg.model.PaymentResultInfo;
import com.ec.union.ecu.spg.model.UserInfo;
import com.ec.union.ecu.spg.tool.EPTool;
import com.ec.union.ecu.spg.tool.LogTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DelegateFacade {

	/**
	 * Passes the low-memory signal on only when the delegate's concrete class itself declares the
	 * one-Context callback named by the decoded string. Any other case is caught and printed, and
	 * the delegate is not called.
	 */
	public static void notifyLowMemory(Context context) {
		LogTool.i(decodeString(1354, 1379, 3791));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(context);
		if (delegate != null) {
			// forwarded only when the delegate's own class declares the callback
			try {
				Class delegateClass = delegate.getClass();
				// getDeclaredMethod never returns null. It throws NoSuchMethodException when the
				// method is missing or only inherited, so the catch below, not this test, is what
				// skips the call.
				if (delegateClass.getDeclaredMethod(decodeString(1379, 1401, 1458), Context.class) != null) {
					delegate.onApplicationLowMemory(context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Yields an empty string when no delegate loads; otherwise the delegate's getVersion value is
	 * returned unchanged, null included.
	 */
	public static String getSdkVersion(Context context) {
		String version = "";
		ITargetDelegate delegate = DelegateHolder.loadDelegate(context);
		if (delegate != null) {
			version = delegate.getVersion(context);
		}
		return version;
	}

	/**
	 * Same pattern as getSdkVersion: an empty string without a delegate, else the delegate's
	 * getType result as is.
	 */
	public static String getChannelType(Context context) {
		String type = "";
		ITargetDelegate delegate = DelegateHolder.loadDelegate(context);
		if (delegate != null) {
			type = delegate.getType(context);
		}
		return type;
	}

	/**
	 * Bypasses the delegate entirely: the value is logged and handed to ReflectCaller.dispatchCode
	 * on the calling thread.
	 */
	public static void setIntSetting(int intParam) {
		LogTool.i(decodeString(0, 13, 7910) + intParam);
		ReflectCaller.dispatchCode(intParam);
	}

	/**
	 * The delegate lookup and the jump both happen inside the UI-thread Runnable, so a missing
	 * delegate makes this a silent no-op and the caller is never told.
	 */
	public static void jumpToSpecialArea(Activity activity) {
		LogTool.i(decodeString(13, 31, 9072));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
				if (delegate != null) {
					delegate.jumpSpecialArea(activity);
				}
			}
		});
	}

	/**
	 * Posts the report to the UI thread; the Runnable captures the map reference itself, so the
	 * delegate sees the caller's map object rather than a copy made here.
	 */
	public static void reportUserGameInfo(final Activity activity, final Map params) {
		LogTool.i(decodeString(642, 667, 6100));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
				if (delegate != null) {
					delegate.reportUserGameInfoData(activity, params);
				}
			}
		});
	}

	/**
	 * Sends the same text to two targets in a fixed order, ReflectInvoker.dispatchContextText
	 * first and DeepLinkRouter.openUri second, both on the calling thread with no delegate
	 * involved.
	 */
	public static void reportAndTrack(Context context, String data) {
		LogTool.i(decodeString(756, 776, 386) + context + decodeString(776, 786, 711) + data);
		ReflectInvoker.dispatchContextText(context, data);
		DeepLinkRouter.openUri(context, data);
	}

	/**
	 * Forwards the Application to the delegate's attachBaseContext on the calling thread; nothing
	 * is posted to the UI thread.
	 */
	public static void attachBase(Application application) {
		LogTool.i(decodeString(667, 687, 2585));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(application);
		if (delegate != null) {
			delegate.attachBaseContext(application);
		}
	}

	/**
	 * Logs the channel type and version before notifying. Each of those helpers loads the delegate
	 * again, so one call here performs three loadDelegate calls.
	 */
	public static void notifyMainActivityCreated(Activity activity) {
		LogTool.i(decodeString(1318, 1341, 2211));
		LogTool.i(DelegateFacade.getChannelType(activity) + decodeString(1341, 1354, 2890) + getSdkVersion(activity));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
		if (delegate != null) {
			delegate.onMainActivityCreate(activity);
		}
	}

	/**
	 * Logs and forwards the text to ReflectInvoker.dispatchTextCall without consulting the
	 * delegate.
	 */
	public static void reportMessage(String content) {
		LogTool.i(decodeString(1401, 1421, 6877) + content);
		ReflectInvoker.dispatchTextCall(content);
	}

	/**
	 * Text table read by this class's decodeString. Each message is a contiguous slice chosen by
	 * start and end index and XORed with a per-message key, so inserting or removing entries
	 * shifts every slice after the change.
	 */
	private static short[] encodedStrings = {7811, 7830, 7878, 7824, 7823, 7811, 7825, 7850, 7811, 7824, 7811, 7818, 7900, 8981,
			8960, 9040, 8986, 8965, 8989, 8960, 8995, 8960, 8981, 8979, 8985, 8977, 8988, 9009, 8962, 8981, 8977, 9009,
			8996, 9076, 9019, 9018, 8981, 9015, 8992, 9021, 8994, 9021, 8992, 9005, 8966, 9009, 8999, 8993, 9016, 8992,
			7234, 7255, 7175, 7240, 7241, 7285, 7234, 7254, 7250, 7234, 7252, 7251, 7287, 7234, 7253, 7242, 7246, 7252,
			7252, 7246, 7240, 7241, 7252, 7285, 7234, 7252, 7250, 7243, 7251, 7177, 7253, 7234, 7254, 7250, 7234, 7252,
			7251, 7268, 7240, 7235, 7234, 7194, 2600, 2596, 2676, 2657, 2678, 2665, 2669, 2679, 2679, 2669, 2667, 2666,
			2679, 2617, 3667, 3679, 3608, 3597, 3614, 3601, 3595, 3629, 3610, 3596, 3594, 3603, 3595, 3596, 3650, 8172,
			8185, 8105, 8166, 8167, 8135, 8172, 8190, 8128, 8167, 8189, 8172, 8167, 8189, 8605, 8584, 8664, 8599, 8598,
			8635, 8599, 8598, 8606, 8593, 8607, 8589, 8586, 8601, 8588, 8593, 8599, 8598, 8635, 8592, 8601, 8598, 8607,
			8605, 8604, 9407, 9406, 9363, 9407, 9406, 9398, 9401, 9399, 9381, 9378, 9393, 9380, 9401, 9407, 9406, 9363,
			9400, 9393, 9406, 9399, 9397, 9396, 6486, 6467, 6419, 6495, 6492, 6484, 6490, 6493, 6419, 6482, 6480, 6471,
			6490, 6469, 6490, 6471, 6474, 6414, 841, 860, 780, 835, 846, 856, 845, 837, 834, 892, 862, 835, 840, 857,
			847, 856, 869, 834, 842, 835, 864, 837, 863, 856, 7639, 7642, 7628, 7641, 7633, 7638, 7656, 7626, 7639,
			7644, 7629, 7643, 7628, 7665, 7638, 7646, 7639, 7668, 7633, 7627, 7628, 7576, 7638, 7629, 7636, 7636, 7576,
			7557, 7557, 7576, 7641, 7643, 7628, 7633, 7630, 7633, 7628, 7617, 6714, 6703, 6783, 6704, 6717, 6699, 6718,
			6710, 6705, 6671, 6701, 6704, 6715, 6698, 6716, 6699, 6678, 6705, 6713, 6704, 6675, 6710, 6700, 6699, 6757,
			6783, 6705, 6698, 6707, 6707, 6783, 6754, 6754, 6783, 6718, 6716, 6699, 6710, 6697, 6710, 6699, 6694, 2911,
			2890, 2842, 2891, 2895, 2911, 2888, 2883, 2921, 2895, 2904, 2889, 2905, 2888, 2899, 2890, 2894, 2899, 2901,
			2900, 2920, 2911, 2905, 2901, 2888, 2910, 2889, 2985, 2989, 3005, 2986, 2977, 2955, 2989, 3002, 2987, 3003,
			2986, 2993, 2984, 2988, 2993, 2999, 2998, 2954, 3005, 3003, 2999, 2986, 3004, 2987, 1034, 1078, 1083, 1150,
			1085, 1078, 1087, 1072, 1072, 1083, 1074, 1150, 1037, 1050, 1045, 1150, 1082, 1073, 1083, 1069, 1150, 1072,
			1073, 1066, 1150, 1069, 1067, 1070, 1070, 1073, 1068, 1066, 1150, 1066, 1078, 1079, 1069, 1150, 1079, 1072,
			1066, 1083, 1068, 1080, 1087, 1085, 1083, 1136, 9865, 9869, 9885, 9866, 9857, 9899, 9869, 9882, 9867, 9883,
			9866, 9873, 9864, 9868, 9873, 9879, 9878, 9898, 9885, 9883, 9879, 9866, 9884, 9867, 9944, 9915, 9872, 9881,
			9878, 9878, 9885, 9876, 9944, 9883, 9876, 9881, 9867, 9867, 9944, 9884, 9879, 9885, 9867, 9944, 9878, 9879,
			9868, 9944, 9885, 9856, 9873, 9867, 9868, 9942, 1227, 1246, 1166, 1229, 1222, 1227, 1229, 1221, 1251, 1223,
			1245, 1245, 1223, 1216, 1225, 1249, 1244, 1226, 1227, 1244, 1245, 3973, 3984, 4032, 3984, 3969, 3993, 4032,
			3969, 3971, 3988, 3977, 3990, 3977, 3988, 3993, 4061, 1890, 1888, 1911, 1898, 1909, 1898, 1911, 1914, 1827,
			1898, 1904, 1827, 1901, 1910, 1903, 1903, 1837, 8944, 8929, 8953, 8905, 8942, 8934, 8943, 8864, 8937, 8947,
			8864, 8942, 8949, 8940, 8940, 8878, 5567, 5550, 5558, 5516, 5536, 5547, 5546, 5615, 5536, 5565, 5615, 5548,
			5567, 5504, 5565, 5547, 5546, 5565, 5510, 5547, 5615, 5542, 5564, 5615, 5546, 5538, 5567, 5563, 5558, 5601,
			4792, 4781, 4861, 4792, 4773, 4798, 4789, 4796, 4787, 4794, 4792, 4751, 4792, 4778, 4796, 4783, 4793, 4839,
			4861, 427, 446, 494, 427, 438, 429, 422, 431, 416, 425, 427, 412, 427, 441, 431, 444, 426, 500, 494, 416,
			443, 418, 418, 494, 499, 499, 494, 431, 429, 442, 423, 440, 423, 442, 439, 7615, 7586, 7609, 7602, 7611,
			7604, 7613, 7615, 7560, 7615, 7597, 7611, 7592, 7614, 7674, 7604, 7599, 7606, 7606, 7674, 7655, 7655, 7674,
			7611, 7609, 7598, 7603, 7596, 7603, 7598, 7587, 6065, 6052, 6132, 6054, 6065, 6052, 6075, 6054, 6048, 6017,
			6055, 6065, 6054, 6035, 6069, 6073, 6065, 6045, 6074, 6066, 6075, 6032, 6069, 6048, 6069, 2684, 2665, 2617,
			2680, 2669, 2669, 2680, 2682, 2673, 2651, 2680, 2666, 2684, 2650, 2678, 2679, 2669, 2684, 2657, 2669, 8888,
			8877, 8957, 8882, 8883, 8860, 8877, 8877, 8881, 8884, 8894, 8892, 8873, 8884, 8882, 8883, 8862, 8882, 8883,
			8891, 8884, 8890, 8872, 8879, 8892, 8873, 8884, 8882, 8883, 8862, 8885, 8892, 8883, 8890, 8888, 8889, 377,
			376, 343, 358, 358, 378, 383, 373, 375, 354, 383, 377, 376, 341, 377, 376, 368, 383, 369, 355, 356, 375,
			354, 383, 377, 376, 341, 382, 375, 376, 369, 371, 370, 487, 498, 418, 493, 492, 455, 500, 487, 492, 502,
			440, 418, 481, 493, 492, 502, 487, 506, 502, 447, 747, 743, 674, 689, 674, 681, 691, 654, 643, 762, 5765,
			5776, 5824, 5775, 5774, 5797, 5782, 5765, 5774, 5780, 5808, 5781, 5778, 5763, 5768, 5761, 5779, 5765, 5850,
			5824, 5763, 5775, 5774, 5780, 5765, 5784, 5780, 5853, 2236, 2224, 2293, 2278, 2293, 2302, 2276, 2265, 2260,
			2221, 5197, 5185, 5137, 5139, 5134, 5125, 5140, 5122, 5141, 5173, 5144, 5137, 5124, 5212, 5846, 5850, 5770,
			5768, 5781, 5790, 5775, 5785, 5774, 5812, 5787, 5783, 5791, 5831, 1110, 1114, 1034, 1032, 1045, 1054, 1039,
			1049, 1038, 1075, 1054, 1095, 9932, 9920, 9872, 9874, 9871, 9860, 9877, 9859, 9876, 9889, 9869, 9871, 9877,
			9870, 9876, 9949, 4710, 4714, 4666, 4651, 4659, 4617, 4642, 4651, 4644, 4644, 4655, 4646, 4727, 1972, 1976,
			2043, 2029, 2026, 2026, 2045, 2038, 2043, 2017, 1957, 8559, 8547, 8496, 8502, 8480, 8480, 8486, 8496, 8496,
			8574, 6649, 6645, 6584, 6586, 6587, 6576, 6572, 6632, 7470, 7483, 7531, 7460, 7461, 7438, 7485, 7470, 7461,
			7487, 7428, 7465, 7457, 7470, 7464, 7487, 7537, 7531, 7464, 7460, 7461, 7487, 7470, 7475, 7487, 7542, 2356,
			2360, 2429, 2414, 2429, 2422, 2412, 2385, 2396, 2341, 7410, 7422, 7347, 7359, 7342, 7395, 790, 771, 851,
			796, 797, 822, 773, 790, 797, 775, 805, 786, 799, 774, 790, 841, 851, 784, 796, 797, 775, 790, 779, 775,
			846, 6833, 6845, 6904, 6891, 6904, 6899, 6889, 6868, 6873, 6816, 3122, 3134, 3187, 3199, 3182, 3107, 8610,
			8622, 8682, 8699, 8627, 5078, 5059, 5011, 5084, 5085, 5110, 5061, 5078, 5085, 5063, 5091, 5084, 5082, 5085,
			5063, 5001, 5011, 5072, 5084, 5085, 5063, 5078, 5067, 5063, 5006, 7783, 7787, 7726, 7741, 7726, 7717, 7743,
			7682, 7695, 7798, 8493, 8481, 8555, 8562, 8558, 8559, 8526, 8547, 8555, 8548, 8546, 8565, 8508, 5081, 5068,
			5020, 5082, 5085, 5077, 5072, 5104, 5081, 5066, 5081, 5072, 4998, 5072, 5081, 5066, 5081, 5072, 4993, 8479,
			8458, 8538, 8477, 8479, 8462, 8505, 8463, 8457, 8462, 8469, 8471, 8490, 8475, 8456, 8475, 8471, 8457, 8512,
			6941, 6920, 7000, 6935, 6934, 6972, 6941, 6923, 6924, 6922, 6935, 6913, 2590, 2571, 2651, 2570, 2574, 2590,
			2569, 2562, 2600, 2574, 2585, 2568, 2584, 2569, 2578, 2571, 2575, 2578, 2580, 2581, 2600, 2575, 2586, 2575,
			2574, 2568, 4053, 4049, 4033, 4054, 4061, 4087, 4049, 4038, 4055, 4039, 4054, 4045, 4052, 4048, 4045, 4043,
			4042, 4087, 4048, 4037, 4048, 4049, 4055, 981, 1001, 996, 929, 994, 1001, 992, 1007, 1007, 996, 1005, 929,
			978, 965, 970, 929, 997, 1006, 996, 1010, 929, 1007, 1006, 1013, 929, 1010, 1012, 1009, 1009, 1006, 1011,
			1013, 929, 1013, 1001, 1000, 1010, 929, 1000, 1007, 1013, 996, 1011, 999, 992, 994, 996, 943, 9298, 9302,
			9286, 9297, 9306, 9328, 9302, 9281, 9296, 9280, 9297, 9290, 9299, 9303, 9290, 9292, 9293, 9328, 9303, 9282,
			9303, 9302, 9296, 9219, 9312, 9291, 9282, 9293, 9293, 9286, 9295, 9219, 9280, 9295, 9282, 9296, 9296, 9219,
			9287, 9292, 9286, 9296, 9219, 9293, 9292, 9303, 9219, 9286, 9307, 9290, 9296, 9303, 9229, 7179, 7198, 7246,
			7199, 7195, 7175, 7194, 7246, 7183, 7181, 7194, 7175, 7192, 7175, 7194, 7191, 7251, 3705, 3692, 3644, 3699,
			3698, 3677, 3692, 3692, 3696, 3701, 3711, 3709, 3688, 3701, 3699, 3698, 3679, 3694, 3705, 3709, 3688, 3705,
			6279, 6290, 6338, 6276, 6283, 6284, 6283, 6289, 6282, 6318, 6279, 6292, 6279, 6286, 6360, 6286, 6279, 6292,
			6279, 6286, 6367, 2246, 2259, 2179, 2252, 2253, 2286, 2242, 2250, 2253, 2274, 2240, 2263, 2250, 2261, 2250,
			2263, 2266, 2272, 2257, 2246, 2242, 2263, 2246, 2922, 2873, 2862, 2849, 2922, 2876, 2863, 2872, 2873, 2851,
			2853, 2852, 2928, 3754, 3775, 3823, 3744, 3745, 3726, 3775, 3775, 3747, 3750, 3756, 3758, 3771, 3750, 3744,
			3745, 3715, 3744, 3768, 3714, 3754, 3746, 3744, 3773, 3766, 1501, 1500, 1523, 1474, 1474, 1502, 1499, 1489,
			1491, 1478, 1499, 1501, 1500, 1534, 1501, 1477, 1535, 1495, 1503, 1501, 1472, 1483, 6840, 6829, 6909, 6830,
			6825, 6844, 6831, 6825, 6801, 6840, 6827, 6840, 6833, 6887, 6833, 6840, 6827, 6840, 6833, 6880, 7832, 7821,
			7901, 7826, 7827, 7853, 7836, 7816, 7822, 7832, 272, 261, 341, 282, 283, 308, 261, 261, 281, 284, 278, 276,
			257, 284, 282, 283, 289, 272, 263, 280, 284, 283, 276, 257, 272, 3683, 3682, 3661, 3708, 3708, 3680, 3685,
			3695, 3693, 3704, 3685, 3683, 3682, 3672, 3689, 3710, 3681, 3685, 3682, 3693, 3704, 3689, 9804, 9817, 9737,
			9792, 9818, 9850, 9793, 9798, 9822, 9835, 9797, 9798, 9802, 9794, 5687, 5666, 5746, 5665, 5690, 5693, 5669,
			5649, 5694, 5654, 5691, 5683, 5694, 5693, 5685, 1834, 1855, 1903, 1824, 1825, 1821, 1834, 1852, 1851, 1838,
			1853, 1851, 7826, 7815, 7895, 7832, 7833, 7845, 7826, 7812, 7810, 7834, 7826, 8595, 8582, 8662, 8601, 8600,
			8613, 8578, 8599, 8580, 8578, 9963, 9982, 9902, 9953, 9952, 9949, 9978, 9953, 9982};

	/**
	 * Builds a string of n2 - n1 chars, where char i is encodedStrings[n1 + i] XOR n3, cut to 16
	 * bits by the cast. It requires 0 <= n1 <= n2 <= table length; for instance the range 1354 to
	 * 1379 yields 25 chars.
	 */
	private static String decodeString(int n1, int n2, int n3) {
		char[] cArr = new char[n2 - n1];
		for (int i = 0; i < n2 - n1; i++) {
			cArr[i] = (char) (encodedStrings[n1 + i] ^ n3);
		}
		return new String(cArr);
	}

	// set while a pay order is being prepared, so that overlapping pay requests are rejected
	private static boolean payInProgress;

	/**
	 * Forwards the new Intent unchanged on the calling thread; skipped when no delegate loads.
	 */
	public static void notifyNewIntent(Activity activity, Intent intent) {
		LogTool.i(decodeString(121, 135, 8073));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
		if (delegate != null) {
			delegate.onNewIntent(activity, intent);
		}
	}

	/**
	 * Arrays.toString prints "null" for a null array, so logging never fails on the arrays; all
	 * three values then reach the delegate unchanged.
	 */
	public static void notifyPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		LogTool.i(decodeString(50, 92, 7207) + requestCode + decodeString(92, 106, 2564) + Arrays.toString(permissions) + decodeString(106, 121, 3711) + Arrays.toString(grantResults));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
		if (delegate != null) {
			delegate.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		}
	}

	/**
	 * Plain lifecycle forwarding on the caller's thread, dropped without notice when no delegate
	 * loads.
	 */
	public static void notifyStart(Activity activity) {
		LogTool.i(decodeString(1530, 1540, 8694));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
		if (delegate != null) {
			delegate.onStart(activity);
		}
	}

	/**
	 * Same forwarding pattern as notifyStart, for the pause event.
	 */
	public static void notifyPause(Activity activity) {
		LogTool.i(decodeString(1421, 1431, 7933));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
		if (delegate != null) {
			delegate.onPause(activity);
		}
	}

	/**
	 * Both the delegate lookup and the login run on the UI thread. The caller's listener is
	 * wrapped so that a null listener is tolerated for each outcome, and with no delegate it gets
	 * a fixed failure message instead.
	 */
	public static void login(Activity activity, IECELoginResultListener listener) {
		LogTool.i(decodeString(182, 200, 6451) + activity);
		activity.runOnUiThread(new Runnable() {
			// This Runnable's own table; its decodeString hides the outer one, so indices inside
			// this Runnable refer only to this array.
			private static short[] encodedStrings = {-21231, -21190, -21197, -21188, -21188, -21193, -21186, -21134, -21247, -21226,
					-21223, -21134, -21197, -21194, -21197, -21214, -21210, -21193, -21216, -21134, -21194, -21187,
					-21193, -21215, -21134, -21188, -21187, -21210, -21134, -21193, -21206, -21189, -21215, -21210,
					-21124};

			private static String decodeString(int n1, int n2, int n3) {
				char[] cArr = new char[n2 - n1];
				for (int i = 0; i < n2 - n1; i++) {
					cArr[i] = (char) (encodedStrings[n1 + i] ^ n3);
				}
				return new String(cArr);
			}

			@Override
			public void run() {
				ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
				if (delegate != null) {
					delegate.login(activity, new IECELoginResultListener() {
						@Override
						public void onFailure(String message) {
							IECELoginResultListener iECELoginResultListener = listener;
							if (iECELoginResultListener != null) {
								iECELoginResultListener.onFailure(message);
							}
						}

						@Override
						public void onSuccess(UserInfo userInfo) {
							IECELoginResultListener iECELoginResultListener = listener;
							if (iECELoginResultListener != null) {
								iECELoginResultListener.onSuccess(userInfo);
							}
						}
					});
				} else if (listener != null) {
					// Decodes all 35 entries of the local table with a negative key; the char cast
					// keeps only the low 16 bits of each XOR.
					listener.onFailure(decodeString(0, 35, -21166));
				}
			}
		});
	}

	/**
	 * Logs the context, name and map, then hands the three values to
	 * ReflectInvoker.dispatchContextTextMap without touching the delegate.
	 */
	public static void reportEventMap(Context context, String eventName, Map config) {
		LogTool.i(decodeString(922, 948, 7499) + context + decodeString(948, 958, 2328) + eventName + decodeString(958, 964, 7390) + config);
		ReflectInvoker.dispatchContextTextMap(context, eventName, config);
	}

	/**
	 * Returns whatever DelegateHolder currently holds. It passes no context, unlike every other
	 * entry point here, which calls loadDelegate.
	 */
	public static ITargetDelegate getDelegate() {
		return DelegateHolder.getDelegate();
	}

	/**
	 * Forwards onDestroy on the caller's thread; skipped when no delegate loads.
	 */
	public static void notifyDestroy(Activity activity) {
		LogTool.i(decodeString(1096, 1108, 7032));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
		if (delegate != null) {
			delegate.onDestroy(activity);
		}
	}

	/**
	 * Same declared-method test as notifyLowMemory: the terminate callback reaches the delegate
	 * only if its own class declares the one-Context method.
	 */
	public static void notifyAppTerminate(Context context) {
		LogTool.i(decodeString(1431, 1456, 373));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(context);
		if (delegate != null) {
			// forwarded only when the delegate's own class declares the callback
			try {
				Class delegateClass = delegate.getClass();
				if (delegateClass.getDeclaredMethod(decodeString(1456, 1478, 3596), Context.class) != null) {
					delegate.onApplicationTerminate(context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks run on the caller's thread in this order: null activity, null payInfo, then an empty
	 * pay code or CP order id, since TextUtils.isEmpty treats null and an empty string alike. The
	 * first failed check logs, reports to the listener and returns before any UI work.
	 */
	public static void pay(Activity activity, PayInfo payInfo, IECEPayResultListener listener) {
		LogTool.i(decodeString(478, 494, 4064) + activity);
		if (activity == null) {
			String msg = decodeString(494, 511, 1795);
			LogTool.i(msg);
			if (listener != null) {
				listener.onFailure(msg);
			}
			return;
		}
		if (payInfo == null) {
			String msg = decodeString(511, 527, 8832);
			LogTool.i(msg);
			if (listener != null) {
				listener.onFailure(msg);
			}
			return;
		}
		if (TextUtils.isEmpty(payInfo.getPayCode()) || TextUtils.isEmpty(payInfo.getCpOrderId())) {
			String msg = decodeString(527, 557, 5583);
			LogTool.i(msg);
			if (listener != null) {
				listener.onFailure(msg);
			}
			return;
		}
		activity.runOnUiThread(new Runnable() {
			// Local table: the first five entries make the busy message and entries 5 to 33 the
			// no-delegate message.
			private static short[] encodedStrings = {-13619, -2426, -15231, -4234, -4221, -18305, -18348, -18339, -18350, -18350,
					-18343, -18352, -18404, -18337, -18352, -18339, -18353, -18353, -18404, -18344, -18349, -18343,
					-18353, -18404, -18350, -18349, -18360, -18404, -18343, -18364, -18347, -18353, -18360, -18414};

			private static String decodeString(int n1, int n2, int n3) {
				char[] cArr = new char[n2 - n1];
				for (int i = 0; i < n2 - n1; i++) {
					cArr[i] = (char) (encodedStrings[n1 + i] ^ n3);
				}
				return new String(cArr);
			}

			@Override
			public void run() {
				ITargetDelegate localTargetDelegate = DelegateHolder.loadDelegate(activity);
				if (localTargetDelegate != null) {
					// Rejects a second request while an earlier one is still resolving its pay
					// details; the flag is read and set inside this UI-thread Runnable.
					if (payInProgress) {
						String msg = decodeString(0, 5, -24146);
						LogTool.i(msg);
						if (listener != null) {
							listener.onFailure(msg);
						}
						return;
					}
					// Set before the query so that a pay call arriving before either callback
					// clears it takes the busy branch above. Only the two queryPayInfo callbacks
					// clear it.
					payInProgress = true;
					PayApi.queryPayInfo(activity, payInfo.getPayCode(), payInfo.getCpOrderId(), new DetailedPayCallback() {
						private static short[] encodedStrings = {1174, 1155, 1235, 1155, 1170, 1162};

						private static String decodeString(int n1, int n2, int n3) {
							char[] cArr = new char[n2 - n1];
							for (int i = 0; i < n2 - n1; i++) {
								cArr[i] = (char) (encodedStrings[n1 + i] ^ n3);
							}
							return new String(cArr);
						}

						@Override
						public void onSuccess(DetailedPayInfo detailedPayInfo) {
							LogTool.i(detailedPayInfo.toString());
							// Cleared before delegating, so the guard covers only the detail-query
							// phase; a new request may start while the delegate's own payment is
							// still running.
							payInProgress = false;
							LogTool.i(decodeString(0, 6, 1267));
							// The delegate receives the DetailedPayInfo from PayApi, not the
							// caller's PayInfo, and its success, failure and cancel results are
							// each relayed to the caller's listener.
							localTargetDelegate.pay(activity, detailedPayInfo, new IECEPayResultListener() {
								@Override
								public void onSuccess(PaymentResultInfo paymentResultInfo) {
									IECEPayResultListener iECEPayResultListener = listener;
									if (iECEPayResultListener != null) {
										iECEPayResultListener.onSuccess(paymentResultInfo);
									}
								}

								@Override
								public void onFailure(String message) {
									IECEPayResultListener iECEPayResultListener = listener;
									if (iECEPayResultListener != null) {
										iECEPayResultListener.onFailure(message);
									}
								}

								@Override
								public void onCancel() {
									IECEPayResultListener iECEPayResultListener = listener;
									if (iECEPayResultListener != null) {
										iECEPayResultListener.onCancel();
									}
								}
							});
						}

						@Override
						public void onFailure(String message) {
							// Clearing here as well keeps a failed detail query from blocking
							// every later pay request.
							payInProgress = false;
							LogTool.i(message);
							if (listener != null) {
								listener.onFailure(message);
							}
						}
					});
				} else {
					// No delegate: the request fails with a message, and the flag stays untouched
					// because this branch never set it.
					String msg = decodeString(5, 34, -18372);
					LogTool.i(msg);
					if (listener != null) {
						listener.onFailure(msg);
					}
				}
			}
		});
	}

	/**
	 * Product data comes from PayApi.queryProducts, started on the UI thread; the delegate is not
	 * consulted. A null activity fails at once on the calling thread, with the listener notified
	 * before the log line is written.
	 */
	public static void queryProductList(Activity activity, IECProductListResultListener listener) {
		LogTool.i(decodeString(200, 224, 812));
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PayApi.queryProducts(activity, new ProductListListener() {
						@Override
						public void onFailure(String msg) {
							if (listener != null) {
								listener.onFailure(msg);
							}
						}

						@Override
						public void onSuccess(List<EPProductInfo> productList) {
							if (listener != null) {
								listener.onSuccess(productList);
							}
						}
					});
				}
			});
		} else {
			if (listener != null) {
				listener.onFailure(decodeString(224, 262, 7608));
			}
			LogTool.i(decodeString(262, 304, 6751));
		}
	}

	/**
	 * Logs and forwards the text to ReflectInvoker.dispatchTextAlt, separate from the
	 * reportMessage and reportSimple paths.
	 */
	public static void reportKey(String content) {
		LogTool.i(decodeString(1297, 1318, 6370) + content);
		ReflectInvoker.dispatchTextAlt(content);
	}

	/**
	 * Logs all ten arguments in one line, then passes them in the same order to
	 * ReflectLauncher.dispatchFullEvent on the calling thread.
	 */
	public static void reportDetailedEvent(Context context, String eventID, String eventType, String what, String where, int when, String who, String how, boolean why, int where2) {
		LogTool.i(decodeString(786, 814, 5856) + context + decodeString(814, 824, 2192) + eventID + decodeString(824, 838, 5217) + eventType + decodeString(838, 852, 5882) + what
				+ decodeString(852, 864, 1146) + where + decodeString(864, 880, 9952) + when + decodeString(880, 893, 4682) + who + decodeString(893, 904, 1944) + how + decodeString(904, 914, 8515)
				+ why + decodeString(914, 922, 6613) + where2);
		ReflectLauncher.dispatchFullEvent(context, eventID, eventType, what, where, when, who, how, why, where2);
	}

	/**
	 * Same shape as login: the lookup runs on the UI thread, success and failure are forwarded
	 * with null-listener checks, and a fixed 55-char failure message is used when no delegate
	 * loads.
	 */
	public static void checkMissingRewards(final Activity activity, final IMissingRewardResultListener listener) {
		LogTool.i(decodeString(457, 478, 1198));
		activity.runOnUiThread(new Runnable() {
			private static short[] encodedStrings = {-21666, -21675, -21672, -21666, -21674, -21648, -21676, -21682, -21682, -21676,
					-21677, -21670, -21646, -21681, -21671, -21672, -21681, -21682, -21753, -21731, -21634, -21675,
					-21668, -21677, -21677, -21672, -21679, -21731, -21650, -21639, -21642, -21731, -21668, -21671,
					-21668, -21683, -21687, -21672, -21681, -21731, -21671, -21678, -21672, -21682, -21731, -21677,
					-21678, -21687, -21731, -21672, -21691, -21676, -21682, -21687, -21741};

			private static String decodeString(int n1, int n2, int n3) {
				char[] cArr = new char[n2 - n1];
				for (int i = 0; i < n2 - n1; i++) {
					cArr[i] = (char) (encodedStrings[n1 + i] ^ n3);
				}
				return new String(cArr);
			}

			@Override
			public void run() {
				ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
				if (delegate != null) {
					delegate.checkMissingOrders(activity, new IMissingRewardResultListener() {
						@Override
						public void onSuccess(PaymentResultInfo resultInfo) {
							IMissingRewardResultListener iMissingRewardResultListener = listener;
							if (iMissingRewardResultListener != null) {
								iMissingRewardResultListener.onSuccess(resultInfo);
							}
						}

						@Override
						public void onFailure(String message) {
							IMissingRewardResultListener iMissingRewardResultListener = listener;
							if (iMissingRewardResultListener != null) {
								iMissingRewardResultListener.onFailure(message);
							}
						}
					});
				} else {
					IMissingRewardResultListener iMissingRewardResultListener = listener;
					if (iMissingRewardResultListener != null) {
						iMissingRewardResultListener.onFailure(decodeString(0, 55, -21699));
					}
				}
			}
		});
	}

	/**
	 * Logs the context, id, map and priority code, then forwards all four to
	 * ReflectInvoker.dispatchContextTextMapInt.
	 */
	public static void reportEventWithCode(Context context, String eventID, Map config, int priorityCode) {
		LogTool.i(decodeString(964, 989, 883) + context + decodeString(989, 999, 6813) + eventID + decodeString(999, 1005, 3102) + config + decodeString(1005, 1010, 8590) + priorityCode);
		ReflectInvoker.dispatchContextTextMapInt(context, eventID, config, priorityCode);
	}

	/**
	 * Returns the JSONObject from JsonConfigLoader.fetchJsonConfig as is, logging it first;
	 * whatever that call yields, null included, reaches the caller.
	 */
	public static JSONObject collectInfo() {
		JSONObject info = JsonConfigLoader.fetchJsonConfig();
		LogTool.i(decodeString(1077, 1096, 8570) + info);
		return info;
	}

	/**
	 * Logs and forwards the text to ReflectInvoker.dispatchTextSimple.
	 */
	public static void reportSimple(String content) {
		LogTool.i(decodeString(1058, 1077, 5052) + content);
		ReflectInvoker.dispatchTextSimple(content);
	}

	/**
	 * The result is whatever ReflectionHelper.invokeBooleanEntry returns; this method adds only a
	 * log line.
	 */
	public static boolean isFlagSet() {
		LogTool.i(decodeString(1478, 1492, 9769));
		return ReflectionHelper.invokeBooleanEntry();
	}

	/**
	 * Counterpart to isFlagSet: logs, then calls ReflectionHelper.invokeVoidEntry.
	 */
	public static void resetFlag() {
		LogTool.i(decodeString(1492, 1507, 5714));
		ReflectionHelper.invokeVoidEntry();
	}

	/**
	 * The delegate is loaded here on the caller's thread, and its class must pass
	 * EPTool.isMethodExist for the named (Activity, List, IECQuerySubsResultListener) method.
	 * Otherwise, or with no delegate, the listener gets a failure on the calling thread.
	 */
	public static void querySubscriptionRecords(final Activity activity, final IECQuerySubsResultListener listener) {
		LogTool.i(decodeString(304, 331, 2874));
		final ITargetDelegate localTargetDelegate = DelegateHolder.loadDelegate(activity);
		if (localTargetDelegate != null) {
			if (EPTool.isMethodExist(localTargetDelegate.getClass(),
					decodeString(331, 355, 3032),
					new Class[] {Activity.class, List.class, IECQuerySubsResultListener.class})) {
				// the delegate needs the product list before it can look up subscriptions
				DelegateFacade.queryProductList(
						activity,
						new IECProductListResultListener() {
							@Override
							public void onSuccess(List<EPProductInfo> productList) {
								// The freshly fetched product list goes straight into the
								// delegate's subscription query, and that query's results are
								// relayed to the caller's listener.
								localTargetDelegate.querySubscriptionRecords(activity, productList, new IECQuerySubsResultListener() {
									@Override
									public void onFailure(String msg) {
										IECQuerySubsResultListener iECQuerySubsResultListener = listener;
										if (iECQuerySubsResultListener != null) {
											iECQuerySubsResultListener.onFailure(msg);
										}
									}

									@Override
									public void onSuccess(List<EPSubscriptionInfo> subsList) {
										IECQuerySubsResultListener iECQuerySubsResultListener = listener;
										if (iECQuerySubsResultListener != null) {
											iECQuerySubsResultListener.onSuccess(subsList);
										}
									}
								});
							}

							@Override
							public void onFailure(String msg) {
								IECQuerySubsResultListener iECQuerySubsResultListener = listener;
								if (iECQuerySubsResultListener != null) {
									iECQuerySubsResultListener.onFailure(msg);
								}
							}
						});
			} else {
				String msg = decodeString(355, 403, 1118);
				LogTool.i(msg);
				if (listener != null) {
					listener.onFailure(msg);
				}
			}
		} else {
			String msg = decodeString(403, 457, 9976);
			LogTool.i(msg);
			if (listener != null) {
				listener.onFailure(msg);
			}
		}
	}

	/**
	 * Forwards onResume on the caller's thread; skipped when no delegate loads.
	 */
	public static void notifyResume(Activity activity) {
		LogTool.i(decodeString(1519, 1530, 7927));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
		if (delegate != null) {
			delegate.onResume(activity);
		}
	}

	/**
	 * The declared-method test here takes (Context, Configuration), matching the two-argument
	 * callback that is then invoked.
	 */
	public static void notifyAppConfigChanged(Context context, Configuration configuration) {
		LogTool.i(decodeString(687, 723, 8925));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(context);
		if (delegate != null) {
			// forwarded only when the delegate's own class declares the callback
			try {
				Class delegateClass = delegate.getClass();
				if (delegateClass.getDeclaredMethod(decodeString(723, 756, 278), Context.class, Configuration.class) != null) {
					delegate.onApplicationConfigurationChanged(context, configuration);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors querySubscriptionRecords but checks for, and calls, the delegate's status lookup,
	 * with the same chain: product list first, then the delegate query.
	 */
	public static void querySubscriptionStatus(final Activity activity, final IECQuerySubsResultListener listener) {
		LogTool.i(decodeString(1108, 1134, 2683));
		final ITargetDelegate localTargetDelegate = DelegateHolder.loadDelegate(activity);
		if (localTargetDelegate != null) {
			if (EPTool.isMethodExist(localTargetDelegate.getClass(),
					decodeString(1134, 1157, 4004),
					new Class[] {Activity.class, List.class, IECQuerySubsResultListener.class})) {
				// the delegate needs the product list before it can look up subscriptions
				DelegateFacade.queryProductList(
						activity,
						new IECProductListResultListener() {
							@Override
							public void onSuccess(List<EPProductInfo> productList) {
								localTargetDelegate.querySubscriptionStatus(activity, productList, new IECQuerySubsResultListener() {
									@Override
									public void onFailure(String message) {
										IECQuerySubsResultListener iECQuerySubsResultListener = listener;
										if (iECQuerySubsResultListener != null) {
											iECQuerySubsResultListener.onFailure(message);
										}
									}

									@Override
									public void onSuccess(List<EPSubscriptionInfo> subscriptions) {
										IECQuerySubsResultListener iECQuerySubsResultListener = listener;
										if (iECQuerySubsResultListener != null) {
											iECQuerySubsResultListener.onSuccess(subscriptions);
										}
									}
								});
							}

							@Override
							public void onFailure(String message) {
								IECQuerySubsResultListener iECQuerySubsResultListener = listener;
								if (iECQuerySubsResultListener != null) {
									iECQuerySubsResultListener.onFailure(message);
								}
							}
						});
			} else {
				String msg = decodeString(1157, 1205, 897);
				LogTool.i(msg);
				if (listener != null) {
					listener.onFailure(msg);
				}
			}
		} else {
			String msg = decodeString(1205, 1258, 9251);
			LogTool.i(msg);
			if (listener != null) {
				listener.onFailure(msg);
			}
		}
	}

	/**
	 * Forwards both codes and the result Intent unchanged; nothing is posted to the UI thread.
	 */
	public static void notifyActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		LogTool.i(decodeString(31, 50, 9044));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
		if (delegate != null) {
			delegate.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/**
	 * Forwards onStop on the caller's thread; skipped when no delegate loads.
	 */
	public static void notifyStop(Activity activity) {
		LogTool.i(decodeString(1540, 1549, 9870));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
		if (delegate != null) {
			delegate.onStop(activity);
		}
	}

	/**
	 * Forwards onRestart on the caller's thread; skipped when no delegate loads.
	 */
	public static void notifyRestart(Activity activity) {
		LogTool.i(decodeString(1507, 1519, 1871));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
		if (delegate != null) {
			delegate.onRestart(activity);
		}
	}

	/**
	 * Wraps the activity and listener in a QuitTask and runs it on the UI thread. The choice
	 * between delegate quit, exit dialog and a direct onQuit is made there.
	 */
	public static void quitGame(Activity activity, IECQuitResultListener listener) {
		LogTool.i(decodeString(1258, 1275, 7278) + activity);
		QuitTask exitRunnable = new QuitTask(activity, listener);
		activity.runOnUiThread(exitRunnable);
	}

	/**
	 * The declared-method test here takes (Activity, Configuration), unlike the Context-based
	 * application variant.
	 */
	public static void notifyActivityConfigChanged(Activity activity, Configuration configuration) {
		LogTool.i(decodeString(135, 160, 8696));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
		if (delegate != null) {
			// forwarded only when the delegate's own class declares the callback
			try {
				Class delegateClass = delegate.getClass();
				if (delegateClass.getDeclaredMethod(decodeString(160, 182, 9424), Activity.class, Configuration.class) != null) {
					delegate.onConfigurationChanged(activity, configuration);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards application creation to the delegate on the calling thread.
	 */
	public static void notifyAppCreate(Application application) {
		LogTool.i(decodeString(1275, 1297, 3612));
		ITargetDelegate delegate = DelegateHolder.loadDelegate(application);
		if (delegate != null) {
			delegate.onApplicationCreate(application);
		}
	}

	/**
	 * Like queryProductList, this bypasses the delegate: PayApi.queryChannels resolves the channel
	 * code and its string list is relayed. With a null activity it logs before notifying the
	 * listener, the reverse of queryProductList.
	 */
	public static void exchangeReward(Activity activity, String channelCode, IECExchangeResultListener listener) {
		LogTool.i(decodeString(557, 576, 4829) + channelCode);
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PayApi.queryChannels(activity, channelCode, new LoadCallback() {
						@Override
						public void onSuccess(ArrayList<String> channels) {
							IECExchangeResultListener iECExchangeResultListener = listener;
							if (iECExchangeResultListener != null) {
								iECExchangeResultListener.onSuccess(channels);
							}
						}

						@Override
						public void onFailure(String message) {
							IECExchangeResultListener iECExchangeResultListener = listener;
							if (iECExchangeResultListener != null) {
								iECExchangeResultListener.onFailure(message);
							}
						}
					});
				}
			});
		} else {
			LogTool.i(decodeString(576, 611, 462));
			if (listener != null) {
				listener.onFailure(decodeString(611, 642, 7642));
			}
		}
	}

	/**
	 * Logs and forwards the JSON config object itself to ReflectLauncher.dispatchWithJson.
	 */
	public static void reportJsonEvent(Context context, String eventID, JSONObject config) {
		LogTool.i(decodeString(1010, 1035, 5043) + context + decodeString(1035, 1045, 7755) + eventID + decodeString(1045, 1058, 8449) + config);
		ReflectLauncher.dispatchWithJson(context, eventID, config);
	}

	/**
	 * Package-private helper for QuitTask and QuitCallbackAdapter. With a null activity it does
	 * nothing and notifies nobody. runOnUiThread runs the Runnable at once when called on the UI
	 * thread, which holds for QuitTask's call.
	 */
	static void showQuitDialog(Activity activity, IECQuitResultListener listener) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ExitDialog dialog = new ExitDialog(activity);
					// Confirm maps to listener.onQuit and cancel to listener.onCancel. Each button
					// listener carries its own table for its log line.
					dialog.setOnConfirmListener(new DialogButtonListener() {
						private static short[] encodedStrings = {-26964, 22358, 28394, -26964, 22358, 1666, 1666, 1666};

						private static String decodeString(int n1, int n2, int n3) {
							char[] cArr = new char[n2 - n1];
							for (int i = 0; i < n2 - n1; i++) {
								cArr[i] = (char) (encodedStrings[n1 + i] ^ n3);
							}
							return new String(cArr);
						}

						@Override
						public void onClick() {
							LogTool.i(decodeString(0, 8, 1708));
							if (listener != null) {
								listener.onQuit();
							}
						}
					});
					dialog.setOnCancelListener(new DialogButtonListener() {
						private static short[] encodedStrings = {-19749, 29473, 19101, 28941, 20307, 8949, 8949, 8949};

						private static String decodeString(int n1, int n2, int n3) {
							char[] cArr = new char[n2 - n1];
							for (int i = 0; i < n2 - n1; i++) {
								cArr[i] = (char) (encodedStrings[n1 + i] ^ n3);
							}
							return new String(cArr);
						}

						@Override
						public void onClick() {
							LogTool.i(decodeString(0, 8, 8923));
							if (listener != null) {
								listener.onCancel();
							}
						}
					});
					// Both listeners are attached before show, so neither button can be pressed
					// before its callback is set.
					dialog.show();
				}
			});
		}
	}
}

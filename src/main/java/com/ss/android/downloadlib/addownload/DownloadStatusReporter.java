package com.ss.android.downloadlib.addownload;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.socialbase.downloader.downloader.ReserveWifiStatusListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards the status changes of downloads kept for Wi-Fi as one labelled ad event.
 */
public class DownloadStatusReporter implements ReserveWifiStatusListener {

    // Decodes an XOR-masked string from stringData.
    private static short[]stringData={5185,5206,5184,5206,5185,5189,5206,5228,5188,5210,5205,5210,5228,5184,5212,5190,5185,5200,5206,3641,3630,3640,3630,3641,3645,3630,3604,3644,3618,3629,3618,3604,3640,3647,3626,3647,3646,3640,1186,1203,1191,1185,1207,1165,1184,1207,1185,1207,1184,1188,1207,1165,1189,1211,1204,1211};private static String decryptString(int start,int end,int key){char[]string=new char[end-start];for(int i=0;i<(end-start);i++){string[i]=(char)(stringData[start+i]^key);}return new String(string);}

    @Override
    public void onStatusChanged(DownloadInfo info, int nt, int netQuality) {
        // The model may be null when the download is unknown to AdDownloadCache. The event is still
        // sent with it.
        DownloadAdInfo model = AdDownloadCache.getInstance().findByDownloadInfo(info);

        JSONObject obj = new JSONObject();
        // putOpt on fresh keys with int values is not expected to fail. The catch only exists
        // because JSONException is checked.
        try {
            obj.putOpt(decryptString(0,19,5171), netQuality);
            obj.putOpt(decryptString(19,38,3659), nt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdEventReporter.getInstance().sendLabelEvent(decryptString(38,56,1234), obj, model);
    }
}

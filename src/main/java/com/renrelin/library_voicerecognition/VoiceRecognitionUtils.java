/*
 * Prepares an intent for a speech recognition activity and joins the recognised strings from its
 * result Bundle into one text.
 */
package com.renrelin.library_voicerecognition;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 语音识别
 *
 */
public class VoiceRecognitionUtils {
    //语音识别的标识号
    public static final int VOICEREQUESTCODE = 1;

    //识别数组标识
    private static final String ARRAYRESULT = "results_recognition";

    /**
     * 输入调用语音识别的intent
     *
     * @param intent 待绑定的intent
     */
    public static void bindIntent(Intent intent) {
        if (intent != null) {
            // A null intent is ignored, so nothing is set.
            intent.setAction("com.baidu.action.RECOGNIZE_SPEECH");
            intent.putExtra("args", ""); // 关键字
            intent.putExtra("vad", "input"); // 类型
        }
    }

    /**
     * 解析语音识别结果
     *
     * @param bundle
     * @return
     */
    public static String parserResult(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        StringBuffer res = new StringBuffer();
        // A null bundle or missing list gives ""; results are joined with no separator, so ["ab",
        // "cd"] becomes "abcd".
        ArrayList<String> results = bundle.getStringArrayList(ARRAYRESULT);
        if (results != null) {
            for (String result : results) {
                res.append(result);
            }
        }
        return res.toString();
    }

}

/*
 * Receives speech-recognition callbacks, logs each one, and forwards three of them to AppConnector
 * under the VoiceInputStart key. It sends a success with no data when the recognizer is ready, a
 * success carrying the top transcript when results arrive, and an error carrying the numeric code.
 */
package com.branevik.androidconnector;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceInputListener implements RecognitionListener {

    //マイクに入力された音声のバッファーを受け取ります。
    @Override
    public void onBufferReceived(byte[] buffer) {
        Log.d("voice","onBufferReceived");
    }


    //ユーザーが話しはじめたことを検出したときに呼ばれます
    @Override
    public void onBeginningOfSpeech() {
        //会話開始
        Log.d("voice","onBeginningOfSpeech");
    }


    //録音が終了したときに呼ばれます。
    @Override
    public void onEndOfSpeech() {
        //会話終了
        Log.d("voice","onEndOfSpeech");

    }


    //エラー時に呼ばれます。エラーが発生した場合は、onResultの呼び出しは発生しません。
    @Override
    public void onError(int i) {
        Log.d("voice","onError : "+i);
        // The recognizer's error code is passed through unchanged under "code".
        JSONObject errorObj = new JSONObject();

        try {
            errorObj.put("code", i);
            AppConnector.getInstance().sendErrorJson("VoiceInputStart" , errorObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //予約されたイベントが呼び出さされたときに呼ばれます。
    @Override
    public void onEvent(int i, Bundle bundle) {
        Log.d("voice","onEvent");
    }


    //部分的な結果を受け取ったときに呼ばれます。
    @Override
    public void onPartialResults(Bundle bundle) {
        Log.d("voice","onPartialResults");



    }


    //ユーザーが話を始めるときに呼びだされます。
    @Override
    public void onReadyForSpeech(Bundle bundle) {
        //会話始めてね
        Log.d("voice","onReadyForSpeech");

        // This null-payload success comes before any transcript, so the receiver can see
        // VoiceInputStart succeed twice in one session.
        AppConnector.getInstance().sendSuccessJson("VoiceInputStart",null);
    }


    //認識結果を受け取ったときに呼ばれます。
    @Override
    public void onResults(Bundle bundle) {
        Log.d("voice","onResults");


        // Hypotheses are ordered best first, so only index 0 is sent; an empty list sends nothing.
        ArrayList<String> votelist = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (votelist.size() > 0) {

            JSONObject json = new JSONObject();

            try {
                json.put("voice",votelist.get(0));
                AppConnector.getInstance().sendSuccessJson("VoiceInputStart" , json);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }


    //音声のパワーレベル変化を受け取ったときに呼ばれます。
    @Override
    public void onRmsChanged(float v) {
        Log.d("voice","onRmsChanged");

    }


}

/*
 * Runs the voiceprint verify page on top of the shared record screen. It takes a VoicePrintPayData
 * from its arguments and fills the tip, the text to read and the button label. It then hands each
 * valid recording, together with the text that was read, to the hosting activity through
 * VoiceResultListener. The activity reports back through voiceprintVerified, which either ends the
 * flow, asks for another sentence, or shows a red error and lets the user record again. When the
 * page value is 6, the page also offers a switch to password verification.
 */
package com.meituan.android.paybase.voiceprint.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.voiceprint.VoicePrintVerifyActivity;
import com.meituan.android.paybase.voiceprint.bean.VoicePrintPayData;
import com.meituan.android.paybase.voiceprint.utils.AudioRecorder;

public class VoicePrintVerifyFragment extends VoiceRecordBaseFragment {

    private static final int REQ_TAG_GET_TOKEN = 71;

    /**
     * Text the user is currently asked to read; it is sent with every recording and replaced when
     * verification asks for another sentence.
     */
    private String readNum;

    private int page;

    public static final String PAGE_PARAM = "try_verufy_page_param";

    private VoicePrintPayData mData;

    private VoiceResultListener listener;

    /**
     * The data travels as a Serializable argument under PAGE_PARAM, so onCreate can read it back
     * after the fragment is recreated.
     */
    public static VoicePrintVerifyFragment newInstance(VoicePrintPayData data) {
        VoicePrintVerifyFragment voicePrintVerifyFragment = new VoicePrintVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PAGE_PARAM, data);
        voicePrintVerifyFragment.setArguments(bundle);
        return voicePrintVerifyFragment;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        if (getArguments() != null) {
            mData = (VoicePrintPayData) getArguments().getSerializable(PAGE_PARAM);
            page = mData.getPage();
        }
        // The hosting activity must implement VoiceResultListener; any other activity makes this
        // cast throw ClassCastException.
        listener = (VoiceResultListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return super.onCreateView(inflater, container, bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Without data the page keeps the base layout's defaults and never registers with the
        // recorder.
        if (mData == null) {
            return;
        }
        readNum = mData.getReadText();
        recordDesc.setText(mData.getPageTip());
        recordNum.setText(mData.getReadText());
        recordingView.setTip(
                mData.getPayBtton(),
                getResources().getDimensionPixelSize(R.dimen.paybase__voiceprint_voice_button_text_size),
                getResources().getColor(R.color.paybase__voiceprint_voice_button_tip_black));
        // Registers this fragment as the recorder's callback, so wrongDuration, noVoiceDetected
        // and avaliableRecord in the base class receive the results of each press.
        AudioRecorder.getInstance().setCallback(this);
        // 该页面显示改用密码的入口
        if (page == 6) {
            usePassword.setVisibility(View.VISIBLE);
            usePassword.setOnClickListener(v -> {
                ((VoicePrintVerifyActivity) getActivity()).launchVerifyPassword("");
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void voiceprintVerified(boolean isSuccess, String readText, String msg) {
        changeVerifyState(isSuccess, readText, msg);
    }

    public void voiceprintVerified(boolean isSuccess, String msg) {
        changeVerifyState(isSuccess, null, msg);
    }

    /**
     * On success, a null readText means the flow has finished, so the spinner stops on the finish
     * image. A non-null readText asks for another sentence: the page resets and shows the new
     * text. On failure the page resets and shows msg in the error colour; for example,
     * voiceprintVerified(true, "1234", null) takes the middle branch.
     */
    private void changeVerifyState(boolean isOK, String readText, String msg) {
        if (isOK) {
            if (readText == null) {
                // 流程结束
                finishLoading();
                innerView.setImageResource(R.drawable.paybase__voiceprint_img_page_record_finish);
            } else {
                // 录下一句话
                clearLoading();
                restoreState();
                recordNum.setText(readText);
                readNum = readText;
                innerView.setImageResource(R.drawable.paybase__voiceprint_img_page_record_laba);
            }
        } else {
            clearLoading();
            restoreState();
            recordDesc.setText(buildErrorMsg(msg));
            innerView.setImageResource(R.drawable.paybase__voiceprint_img_page_record_laba);
        }

    }

    @Override
    protected void handleVoice(String path) {
        // Passes readNum as it stands now, so the host learns which text this recording was meant
        // to match.
        listener.onVoiceResult(path, readNum);
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown and undoes the setCallback done in onViewCreated on the
        // shared recorder.
        AudioRecorder.getInstance().clearListeners();
    }


    public interface VoiceResultListener {
        void onVoiceResult(String filePath, String readNum);
    }
}

/*
 * Provides the press-to-talk recording screen that voiceprint pages build on. Holding the touch
 * area starts the AudioRecorder singleton and releasing it stops recording. The recorder's
 * callbacks become handler messages that either show a red error line or pass a valid file path to
 * the subclass's handleVoice. The recording view's status is 2 while recording, 3 while loading, 4
 * when finished and 1 otherwise. The microphone permission is checked on every onStart, and denial
 * leads to dialogs that go to the activity's PermissionDeniedListener or the system settings page.
 * Subclasses supply getPage and handleVoice.
 */
package com.meituan.android.paybase.voiceprint.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.analyse.AnalyseReporter;
import com.meituan.android.paybase.common.dialog.DialogFactory;
import com.meituan.android.paybase.common.fragment.PayBaseFragment;
import com.meituan.android.paybase.dialog.DialogListeners;
import com.meituan.android.paybase.utils.RuntimePermissionUtils;
import com.meituan.android.paybase.utils.TypefaceUtils;
import com.meituan.android.paybase.voiceprint.utils.AudioRecorder;
import com.meituan.android.paybase.voiceprint.widgets.VoiceRecordingView;

import java.util.ArrayList;
import java.util.List;

public abstract class VoiceRecordBaseFragment extends PayBaseFragment implements AudioRecorder.RecordCallback {

    protected static final int REQ_TOKEN = 10;

    /**
     * Request code used both for the RECORD_AUDIO runtime request and for the settings page;
     * onRequestPermissionsResult and onActivityResult react to it.
     */
    private static final int REQ_PERMISSION_AUDIO = 11;

    protected VoiceRecordingView recordingView;

    protected TextView recordNum;

    protected TextView recordDesc;

    protected ImageView innerView;

    protected TextView usePassword;

    private View touchView;

    private Dialog payDialog;

    /**
     * Latest valid recording path; avaliableRecord writes it before posting RECORD_AVALIABLE, and
     * the handler reads it when that message runs.
     */
    private String path;

    /**
     * Rationale state captured just before the permission request; audioPermissionDenied ORs it
     * with the state after denial to choose which dialog to show.
     */
    private boolean isUseAudioRationale;

    /**
     * Message codes posted to handler by the recorder callbacks; none of them carries a payload,
     * and the path travels in the path field.
     */
    private static final int RECORD_TIME_LESS = 21;

    private static final int RECORD_TIME_MORE = 22;

    private static final int RECORD_NO_VOICE = 23;

    private static final int RECORD_AVALIABLE = 24;

    private PermissionDeniedListener permissionDeniedListener;

    /**
     * Bound to the main looper, so the view updates below run on the main thread even when a
     * recorder callback is invoked on another thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A message can arrive after the fragment is detached or while it is being removed, so
            // view updates are skipped then.
            if (isAdded() && !isRemoving()) {
                if (msg.what == RECORD_TIME_LESS) {
                    // 录音时长太短
                    recordDesc.setText(buildErrorMsg(getResources().getString(R.string.paybase__voiceprint_record_time_less)));
                } else if (msg.what == RECORD_TIME_MORE) {
                    // 录音时长太长
                    recordDesc.setText(buildErrorMsg(getResources().getString(R.string.paybase__voiceprint_without_time_more)));
                } else if (msg.what == RECORD_NO_VOICE) {
                    // 没有检测到声音
                    recordDesc.setText(buildErrorMsg(getResources().getString(R.string.paybase__voiceprint_record_no_voice)));
                } else if (msg.what == RECORD_AVALIABLE) {
                    // 有效的录音
                    handleVoice(path);
                }
            }
            // Analytics run for every message, outside the isAdded check; since the base
            // getRecordCount returns 0, page 2 logs the first event unless a subclass overrides
            // the count.
            if (getPage() == 2) {
                if (getRecordCount() == 0) {
                    AnalyseReporter.logEvent("b_2kzkrix0", "点击同意协议并开启", null, AnalyseReporter.EventType.CLICK, -1);
                } else if (getRecordCount() == 1) {
                    AnalyseReporter.logEvent("b_athz5i36", "点击同意协议并开启", null, AnalyseReporter.EventType.CLICK, -1);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.paybase__voiceprint_page_record_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        recordDesc = view.findViewById(R.id.txt_record_desc);
        recordNum = view.findViewById(R.id.txt_record_num);
        Typeface typeFace = TypefaceUtils.getTypeface(getContext());
        if (typeFace != null) {
            recordNum.setTypeface(typeFace);
        }
        recordingView = view.findViewById(R.id.recording_view);
        innerView = view.findViewById(R.id.recording_view_inner);
        touchView = view.findViewById(R.id.recording_view_touch);
        usePassword = view.findViewById(R.id.voiceprint_go_to_psw);
        // The hosting activity must implement PermissionDeniedListener, or this cast throws
        // ClassCastException.
        permissionDeniedListener = (PermissionDeniedListener) getActivity();
        usePassword.setVisibility(View.GONE);
        // Returning true consumes the whole gesture, so the UP or CANCEL that follows a DOWN also
        // reaches this listener.
        touchView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 录音中状态
                    recordingView.setStatus(2);
                    innerView.setImageResource(R.drawable.paybase__voiceprint_img_page_record_no_circle);
                    try {
                        // Records into the app cache directory. An IllegalStateException here puts
                        // the view back to idle and opens the permission dialog instead of
                        // animating.
                        AudioRecorder.getInstance().startRecord(getContext().getCacheDir().getAbsolutePath());
                        recordDesc.setVisibility(View.INVISIBLE);
                        // recordNum放大
                        AnimatorSet animatorSet = new AnimatorSet();
                        // Grows the text to read by 1.25 times over 150 ms; restoreState plays the
                        // reverse.
                        ObjectAnimator animatorX = ObjectAnimator.ofFloat(recordNum, "scaleX", 1, 1.25f);
                        ObjectAnimator animatorY = ObjectAnimator.ofFloat(recordNum, "scaleY", 1, 1.25f);
                        animatorSet.setDuration(150);
                        animatorSet.setInterpolator(new DecelerateInterpolator());
                        animatorSet.play(animatorX).with(animatorY);
                        animatorSet.start();
                    } catch (IllegalStateException e) {
                        recordingView.setStatus(1);
                        innerView.setImageResource(R.drawable.paybase__voiceprint_img_page_record_laba);
                        showPermissionDialog(getString(R.string.paybase__voiceprint_audio_message), REQ_PERMISSION_AUDIO);
                    }
                    break;
                // CANCEL is handled like UP, so a gesture taken over by a parent view still stops
                // the recording.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    try {
                        AudioRecorder.getInstance().stopRecord();
                    } catch (IllegalStateException e) {
                        showPermissionDialog(getString(R.string.paybase__voiceprint_audio_message), REQ_PERMISSION_AUDIO);
                    }
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checks the permission each time the page becomes visible, including after returning from
        // the settings page.
        initRuntimePermission();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-initializes the shared recorder on every resume, after a possible permission change.
        AudioRecorder.getInstance().init();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not outlive the fragment's window, and clears the field
        // so showPermissionDialog would build a new one.
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
    }

    /**
     * A negative duration counts as too short and any other value as too long; for example, -1
     * posts RECORD_TIME_LESS and 0 posts RECORD_TIME_MORE.
     */
    @Override
    public void wrongDuration(int duration) {
        restoreState();
        Message msg = new Message();
        if (duration < 0) {
            msg.what = RECORD_TIME_LESS;
        } else {
            msg.what = RECORD_TIME_MORE;
        }
        handler.sendMessage(msg);

    }

    @Override
    public void noVoiceDetected() {
        restoreState();
        Message msg = new Message();
        msg.what = RECORD_NO_VOICE;
        handler.sendMessage(msg);
    }

    @Override
    public void avaliableRecord(String path) {
        this.path = path;
        Message msg = new Message();
        msg.what = RECORD_AVALIABLE;
        handler.sendMessage(msg);
    }

    /**
     * Disables the touch area so no recording can start while a result is pending. It then spins
     * the recording view about its centre once per second until clearLoading or finishLoading
     * clears the animation.
     */
    public void starLoading() {
        touchView.setEnabled(false);
        recordingView.setStatus(3);
        innerView.setImageResource(R.drawable.paybase__voiceprint_img_page_upload_no_circle);
        Animation operatingAnim =
                new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                        0.5f);
        operatingAnim.setFillAfter(true);
        operatingAnim.setDuration(1000);
        operatingAnim.setRepeatCount(RotateAnimation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        recordingView.startAnimation(operatingAnim);
    }

    /**
     * Counterpart of starLoading that makes recording possible again.
     */
    public void clearLoading() {
        touchView.setEnabled(true);
        recordingView.clearAnimation();
        recordingView.setStatus(1);
    }

    /**
     * Leaves touchView's enabled state untouched, so after starLoading the page stays unable to
     * record.
     */
    public void finishLoading() {
        recordingView.clearAnimation();
        recordingView.setStatus(4);
    }

    /**
     * Returns the view to idle and shrinks the text back from 1.25 to 1. The description reappears
     * only when the shrink ends, matching the INVISIBLE set at ACTION_DOWN.
     */
    public void restoreState() {
        recordingView.setStatus(1);
        innerView.setImageResource(R.drawable.paybase__voiceprint_img_page_record_laba);
        // recordNum缩小
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(recordNum, "scaleX", 1.25f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(recordNum, "scaleY", 1.25f, 1f);
        animatorSet.setDuration(150);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animator).with(animatorY);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                recordDesc.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Colours the whole message, from 0 to its length, in the error colour.
     */
    protected SpannableString buildErrorMsg(String msg) {
        SpannableString sp = new SpannableString(msg);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.paybase__voiceprint_voice_color_error));
        sp.setSpan(foregroundColorSpan, 0, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }

    protected abstract int getPage();

    /**
     * Base count is 0; subclasses override it to choose the page 2 analytics event.
     */
    protected int getRecordCount() {
        return 0;
    }

    protected abstract void handleVoice(String path);

    private void initRuntimePermission() {
        List<String> permissionList = new ArrayList<>();
        // Only RECORD_AUDIO is checked, so the list holds at most one entry, and the rationale
        // state is saved only on the path that will request.
        if (!RuntimePermissionUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
            isUseAudioRationale = RuntimePermissionUtils.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO);
        } else {
            // The permission is granted but the recorder reports it cannot record, so the settings
            // dialog is shown without a runtime request.
            if (!AudioRecorder.getInstance().canRecord()) {
                showPermissionDialog(getString(R.string.paybase__voiceprint_audio_message), REQ_PERMISSION_AUDIO);
            }
        }
        if (!permissionList.isEmpty()) {
            final String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            RuntimePermissionUtils.requestPermissions(this, permissions, REQ_PERMISSION_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches each entry by name through the parallel arrays; an interrupted request delivers
        // empty arrays, and then nothing happens.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                if (!RuntimePermissionUtils.isGranted(grantResults[i])) {
                    audioPermissionDenied();
                } else {
                    AudioRecorder.getInstance().init();
                }
            }
        }
    }


    private void audioPermissionDenied() {
        // If a rationale was due before the request or is due now, the explanatory dialog appears.
        // Otherwise, as after a "don't ask again" denial, the settings dialog appears.
        if (RuntimePermissionUtils.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO) || isUseAudioRationale) {
            withoutAudioPermission();
        } else {
            showPermissionDialog(getString(R.string.paybase__voiceprint_audio_message), REQ_PERMISSION_AUDIO);
        }
    }

    protected void withoutAudioPermission() {
        new DialogFactory.Builder(getActivity())
                .setMessage(getString(R.string.paybase__voiceprint_without_permission))
                .setRightButton(getString(R.string.paybase__ok), dialog -> permissionSetting())
                .build().show();
    }

    /**
     * 弹出对话框，引导用户去设置页开启麦克风权限
     *
     * @param message     对话框显示的内容
     * @param requestCode 打开设置页时使用的请求码
     */
    private void showPermissionDialog(String message, int requestCode) {
        // The dialog is built once and reused, so the message and request code of the first call
        // stay for later calls. The cancel button hands control to the activity through
        // permissionSetting.
        if (payDialog == null) {
            payDialog = new DialogFactory.Builder(getActivity()).setMessage(message).
                    setLeftButton(getActivity().getString(R.string.paybase__permission_btn_cancel), dialog -> permissionSetting())
                    .setRightButton(getActivity().getString(R.string.paybase__permission_btn_ok), PermissionDialogCallback.create(this, requestCode)).build();
        }
        // Showing is skipped while the dialog is already up or the activity is finishing.
        if (!payDialog.isShowing() && !getActivity().isFinishing()) {
            payDialog.show();
        }
    }

    /**
     * 打开设置页
     */
    void openAppSettings(int requestCode, Dialog dialog) {
        // The dialog argument is not used; the shared dialog is dismissed, and this app's system
        // details page opens so that its return reaches onActivityResult with requestCode.
        payDialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivityForResult(intent, requestCode);
    }

    protected void permissionSetting() {
        // Leaves the next step to the hosting activity, telling it which page gave up on the
        // microphone.
        permissionDeniedListener.onPermissionDenied(getPage());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings page re-initializes the recorder in case the permission
        // was granted there.
        if (requestCode == REQ_PERMISSION_AUDIO) {
            AudioRecorder.getInstance().init();
        }
    }

    public interface PermissionDeniedListener {
        void onPermissionDenied(int page);
    }
}

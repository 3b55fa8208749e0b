/*
 * A two-button dialog whose three texts travel in the fragment arguments, while its two click
 * listeners live only in fields that newInstance sets. onViewCreated reads the texts back, falling
 * back to an empty string, and attaches whichever listeners are present. onCreate closes a
 * recreated instance that came back without either listener.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.android.yoda.R;

public class InfoErrorDialogFragment extends DialogFragment {
    private static final String KEY_MAIN_CONTENT = "main_content";
    private static final String KEY_LEFT_CONTENT = "left_content";
    private static final String KEY_RIGHT_CONTENT = "right_content";
    /**
     * Kept in neither the arguments nor the saved state, so an instance the framework recreates
     * has both set to null.
     */
    private View.OnClickListener mLeftOnClickListener;
    private View.OnClickListener mRightOnClickListener;

    /**
     * Texts go into arguments that survive recreation, and the listeners are set straight on the
     * new instance.
     */
    static InfoErrorDialogFragment newInstance(String mainContent, String leftContent, final View.OnClickListener leftOnClickListener,
                                               String rightContent, final View.OnClickListener rightOnClickListener) {
        InfoErrorDialogFragment infoErrorDialogFragment = new InfoErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MAIN_CONTENT, mainContent);
        args.putString(KEY_LEFT_CONTENT, leftContent);
        args.putString(KEY_RIGHT_CONTENT, rightContent);
        infoErrorDialogFragment.mLeftOnClickListener = leftOnClickListener;
        infoErrorDialogFragment.mRightOnClickListener = rightOnClickListener;
        infoErrorDialogFragment.setArguments(args);
        return infoErrorDialogFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.YodaAlertDialogStyle);
        // Restored after a recreation, the dialog has lost its listeners; the screen under it asks
        // the server again and shows a new dialog if it still fails.
        if (savedInstanceState != null && mLeftOnClickListener == null && mRightOnClickListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_infoerrordialog, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView mainContent = (TextView) view.findViewById(R.id.yoda_infoerror_content);
        mainContent.setText(getContent(KEY_MAIN_CONTENT));

        Button leftButton = (Button) view.findViewById(R.id.yoda_infoerror_button_left);
        leftButton.setText(getContent(KEY_LEFT_CONTENT));
        // A null listener leaves the button showing its text with no click handler.
        if (mLeftOnClickListener != null) {
            leftButton.setOnClickListener(mLeftOnClickListener);
        }

        Button rightButton = (Button) view.findViewById(R.id.yoda_infoerror_button_right);
        rightButton.setText(getContent(KEY_RIGHT_CONTENT));
        if (mRightOnClickListener != null) {
            rightButton.setOnClickListener(mRightOnClickListener);
        }
    }

    /**
     * Returns the argument for the key, or "" when there are no arguments or the key is absent.
     */
    private String getContent(final String key) {
        if (getArguments() != null) {
            String main = getArguments().getString(key);
            if (main != null) {
                return main;
            }
        }
        return "";
    }
}

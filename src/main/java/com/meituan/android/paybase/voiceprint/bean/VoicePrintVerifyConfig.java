package com.meituan.android.paybase.voiceprint.bean;

import com.meituan.android.paybase.utils.JsonBean;

import java.io.Serializable;

/**
 * The server's settings of a voiceprint page, kept with its page data; the page reads none of them
 * yet (its recording limits come from its link).
 */
@JsonBean
public class VoicePrintVerifyConfig implements Serializable {
    private static final long serialVersionUID = 1L;
}

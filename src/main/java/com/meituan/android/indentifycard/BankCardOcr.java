package com.meituan.android.indentifycard;

import com.meituan.android.paybase.common.analyse.AnalyseReporter;

/**
 * These native methods need the CardOcr library to be loaded. In this class only cardOcrSafety
 * loads it, so the other native methods rely on that call or on a load done elsewhere.
 */
public class BankCardOcr {
    private static final String TAG = "BankCardOcr";
    private static final boolean DEBUG = false;

    /**
     * 判断是否对焦
     *
     * @param cols     图片宽度
     * @param rows     图片高度
     * @param src      原始图片
     * @param diffDist 对焦需要达到的分值
     * @return true: 对焦, false: 没有对焦
     */
    public native boolean isFocus(int cols, int rows, int[] src, float diffDist);

    /**
     * 缩小图片
     *
     * @param n    缩小的倍数
     * @param ret  缩小后的图片
     * @return 成功: true, 失败: false
     */
    public native boolean downSize(int cols, int rows, int[] src, int n, int shift, int[] ret);

    /**
     * 检测图片中的银行卡
     *
     * @param screenWidth  截取图片的宽度
     * @param screenHeight 截取图片的高度
     * @param src          截图后的图片
     * @param fourPoint    银行卡4个端点的坐标
     * @param stat         结果的状态值
     */
    public native int cardOcr(int screenWidth, int screenHeight, int[] src, int[] cacheData, int[] fourPoint, int[] stat);

    /**
     * 检测图片中的银行卡, 并获得出现卡片的几率
     *
     * @param screenWidth  截取图片的宽度
     * @param screenHeight 截取图片的高度
     * @param src          截图后的图片
     * @param fourPoint    银行卡4个端点的坐标
     * @param stat         结果的状态值
     * @param cardProb     出现卡片的几率
     */
    public native int cardOcrProb(int screenWidth, int screenHeight, int[] src, int[] cacheData, int[] fourPoint, int[] stat, float[] cardProb);

    /**
     * 调用过程中捕捉异常, 有异常直接返回0
     */
    public int cardOcrSafety(int cols, int rows, int[] src, int[] cacheData, int[] fourPoint, int[] stat) {
        try {
            // The library is loaded inside the try, so a missing or unloadable library is caught
            // as a Throwable instead of escaping. Loading the same library again on later calls
            // has no further effect.
            System.loadLibrary("CardOcr");
            return cardOcr(cols, rows, src, cacheData, fourPoint, stat);
        } catch (Throwable t) {
            // The Throwable's message may be null and is reported as is.
            AnalyseReporter.trackEvent("b_an74lgy8", new AnalyseReporter.Builder()
                    .add("scene", "BankCardOcr_cardOcrSafety")
                    .add("message", t.getMessage())
                    .build());
        }
        // Zero is returned both after a caught failure and when cardOcr itself returns 0.
        return 0;
    }
}

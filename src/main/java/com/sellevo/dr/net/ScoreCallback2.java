package com.sellevo.dr.net;

import com.sellevo.dr.sdk.DRScoreInterface;
import com.sellevo.dr.util.DRUtil;

/**
 * 扣除积分结果的回调
 */
final class ScoreCallback2 implements ResponseCallback {

    private final DRScoreInterface scoreInterface;

    ScoreCallback2(DRScoreInterface scoreInterface) {
        this.scoreInterface = scoreInterface;
    }

    @Override
    public final void onFailure(int statusCode, Throwable error) {
            scoreInterface.spendScoreCallback(false);
    }

    @Override
    public final void onSuccess(int statusCode, String content, Object obj) {
        if(!DRUtil.isEmpty(obj))
        {
            boolean flag = Boolean.parseBoolean(String.valueOf(obj));
            scoreInterface.spendScoreCallback(flag);
        }
        else
        {
            scoreInterface.spendScoreCallback(false);
        }
    }
}

package com.sellevo.dr.net;

import com.sellevo.dr.sdk.DRScoreInterface;
import com.sellevo.dr.util.DRUtil;

/**
 * 扣除积分结果的回调
 */
final class SpendScoreCallback implements ResponseCallback {

    private final DRScoreInterface scoreInterface;

    SpendScoreCallback(DRScoreInterface scoreInterface) {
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

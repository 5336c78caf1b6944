/*
 * Turns a spend-score response into a boolean for DRScoreInterface. Every failure reports false. A
 * success reports true only when the response's string form parses as true, ignoring case.
 */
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
    public final void onSuccess(int statusCode, String url, Object response) {
        // A response that DRUtil.isEmpty deems empty is reported as false, not parsed.
        if(!DRUtil.isEmpty(response))
        {
            boolean success = Boolean.parseBoolean(String.valueOf(response));
            scoreInterface.spendScoreCallback(success);
        }
        else
        {
            scoreInterface.spendScoreCallback(false);
        }
    }
}

/*
 * Turns a score response into an int for DRScoreInterface by decrypting the response text with
 * DesCipher and parsing it. An empty response, empty decrypted text or a failure each report 0.
 */
package com.sellevo.dr.net;

import com.sellevo.dr.sdk.DRScoreInterface;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.DesCipher;

final class ScoreCallback implements ResponseCallback {
    
    private final DRScoreInterface scoreInterface;

    ScoreCallback(DRScoreInterface scoreInterface) {
        this.scoreInterface = scoreInterface;
    }

    @Override
    public final void onSuccess(int code, String url, Object response) {
        if (!DRUtil.isEmpty(response)) {

            String score = DesCipher.decrypt(String.valueOf(response));
            // Decrypted text that is not a decimal integer makes parseInt throw
            // NumberFormatException, and no score is reported.
            scoreInterface.scoreResultCallback(DRUtil.isEmpty(score) ? 0
                    : Integer.parseInt(score));
        } else {
            scoreInterface.scoreResultCallback(0);
        }
    }

    @Override
    public final void onFailure(int code, Throwable err) {
        scoreInterface.scoreResultCallback(0);
    }
}

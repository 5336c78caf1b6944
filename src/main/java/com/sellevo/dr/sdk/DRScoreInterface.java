/*
 * Caller-supplied callbacks that receive a score query result and whether spending succeeded.
 */
package com.sellevo.dr.sdk;

/**
 * 积分查询和扣除结果的回调接口，由调用者传入
 */
public interface DRScoreInterface {
	void scoreResultCallback(int score);

	void spendScoreCallback(boolean success);
}

/*
 * Connection events plus decoded scale data; WBYService implements it to relay manager events to
 * the main thread, and BleProfileServiceReadyActivity implements it to forward them to its
 * abstract hooks.
 */
package com.solverex.ai.bodyfat.scale;

import com.solverex.ai.bodyfat.bleprofile.BleManagerCallbacks;
import com.solverex.ai.bodyfat.entity.BodyFatData;
import com.solverex.ai.bodyfat.entity.WeightData;
import com.solverex.ai.bodyfat.utils.AicareBleConfig;
import com.zenvano.hmblelib.BodyMetricsCalculator;
import com.zenvano.hmblelib.UserBody;

/**
 * 体脂秤上报的数据。
 */
public interface WBYManagerCallbacks extends BleManagerCallbacks {

    void getWeightData(WeightData weightData);

    void getSettingStatus(AicareBleConfig.SettingStatus status);

    /**
     * @param type 0 蓝牙版本, 1 日期, 2 时间, 3 用户编号, 4 阻抗
     */
    void getResult(int type, String result);

    void getFatData(boolean isHistory, BodyFatData fatData);

    /**
     * userBody and calculator are hmblelib objects that WBYService passes through unchanged.
     */
    void getHMFatData(boolean isComplete, UserBody userBody, BodyMetricsCalculator calculator);
}

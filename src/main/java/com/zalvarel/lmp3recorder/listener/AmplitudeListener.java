package com.zalvarel.lmp3recorder.listener;

public interface AmplitudeListener {
    /**
     * @param amplitude the level of the last buffer recorded, 0 to 1
     */
    void onAmplitude(float amplitude);
}

/*
 * Turns three sample measures into a log2 score, returning 0 instead of NaN or infinite results.
 */
package com.dramevik.capturesdk;

import kotlin.jvm.JvmStatic;
import kotlin.math.MathKt;

public final class ScoreMathKt
{

    /**
     * Example: 500, 2, 50 gives 1 + 2 + 1 = 4; any zero or negative input yields 0.
     */
    @JvmStatic
    public static final float computeLogScore(float samplesCaptured, float otherSamples, float overlapResult)
    {
    	float result = -MathKt.log2(samplesCaptured / 1000.0F) + 2.0F * MathKt.log2(otherSamples)
    			- MathKt.log2(overlapResult / 100.0F);
    	if (Float.isNaN(result) || Float.isInfinite(result))
    	{
    		return 0.0F;
    	}
    	return result;
    }
}

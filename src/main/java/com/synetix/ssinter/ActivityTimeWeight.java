/*
 * Immutable value that pairs an activity component with a time and a float weight. Two instances
 * are equal when all three fields match, and hashCode is built from the same three fields so that
 * it agrees with equals.
 */
package com.synetix.ssinter;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {
    public final ComponentName component;
    public final long time;
    public final float weight;

    public ActivityTimeWeight(ComponentName activity, long time, float weight) {
        component = activity;
        this.time = time;
        this.weight = weight;
    }

    /**
     * ComponentName.unflattenFromString returns null for a string it cannot parse, so component
     * may be null; equals, hashCode and toString all accept that.
     */
    public ActivityTimeWeight(String activity, long time, float weight) {
        this(ComponentName.unflattenFromString(activity), time, weight);
    }
    
    @Override
    public final boolean equals(Object obj) {
        boolean returnValue = true;

        if (this == obj) {
            returnValue = true;
        } else if (obj == null) {
            returnValue = false;
        } else if (getClass() != obj.getClass()) {
            returnValue = false;
        } else {
            final ActivityTimeWeight castObj = (ActivityTimeWeight) obj;

            if (component == null) {
                if (castObj.component != null) {
                    returnValue = false;
                }
            } else if (!component.equals(castObj.component)) {
                returnValue = false;
            }

            if (returnValue && time != castObj.time) {
                returnValue = false;
            } else if (returnValue && Float.floatToIntBits(weight) != Float.floatToIntBits(castObj.weight)) {
                returnValue = false;
            }
        }

        return returnValue;
    }
    
    @Override
    public final int hashCode() {
        int returnValue;
        
        final int prime = 31;
        
        if (component == null) {
            returnValue = 0;
        } else { 
            returnValue = component.hashCode();
        }
        
        // A null component hashes to 0 here, so with time 0 and weight 0.0f the result runs 31,
        // then 961, then 29791.
        returnValue = prime + returnValue;
        // Folds the 64-bit time into 32 bits by XOR-ing its high half onto its low half, the same
        // way Long.hashCode does.
        returnValue = prime * returnValue + (int) (time ^ (time >>> 32));
        returnValue = prime * returnValue + Float.floatToIntBits(weight);
        
        return returnValue;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        
        builder.append("[");
        builder.append("; activity:").append(component);
        builder.append("; time:").append(time);
        // new BigDecimal(float) widens the value to double and prints its exact binary value, so
        // 0.1f prints as 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        
        return builder.toString();
    }
}

/*
 * Holds parallel arrays of float positions and int values, and builds new tables by sampling at
 * other positions, with Lottie's GammaEvaluator blending between neighboring values. equals and
 * hashCode compare both arrays by content, not by identity.
 */
package app.core;

import com.airbnb.lottie.utils.GammaEvaluator;

import java.util.Arrays;

public final class InterpolationTable {
    private final float[] positions;
    private final int[] values;

    public InterpolationTable(float[] positions, int[] values) {
        this.positions = positions;
        this.values = values;
    }

    /**
     * Copies index by index up to the length of other's values; this table's arrays must be at
     * least that long, and other.positions must have as many entries as other.values, or an index
     * exception is thrown.
     */
    public final void copyFrom(InterpolationTable other) {
        int i = 0;
        while (true) {
            int[] otherValues = other.values;
            if (i >= otherValues.length) {
                return;
            }
            this.positions[i] = other.positions[i];
            this.values[i] = otherValues[i];
            i++;
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || super.getClass() != obj.getClass()) {
            return false;
        }
        InterpolationTable other = (InterpolationTable) obj;
        return Arrays.equals(this.positions, other.positions) && Arrays.equals(this.values, other.values);
    }

    public final int hashCode() {
        return Arrays.hashCode(this.values) + (Arrays.hashCode(this.positions) * 31);
    }

    /**
     * positions must be sorted ascending for binarySearch to work. An exact match takes its value,
     * a position before the first or past the last takes the first or last value, and any other
     * position is blended between its two neighbors.
     */
    public final InterpolationTable interpolate(float[] newPositions) {
        int[] newValues = new int[newPositions.length];
        for (int i = 0; i < newPositions.length; i++) {
            float position = newPositions[i];
            int searchResult = Arrays.binarySearch(this.positions, position);
            int[] values = this.values;
            int value;
            if (searchResult >= 0) {
                value = values[searchResult];
            } else {
                // binarySearch returns -(insertionPoint) - 1 for a missing key, so this recovers
                // the index of the first larger position; for example, a result of -3 gives 2.
                int insertionPoint = -(searchResult + 1);
                if (insertionPoint == 0) {
                    value = values[0];
                } else if (insertionPoint >= values.length) {
                    value = values[values.length - 1];
                } else {
                    float[] positions = this.positions;
                    int previous = insertionPoint - 1;
                    float previousPosition = positions[previous];
                    // The fraction says how far the position lies between its neighbors. For
                    // example, with neighbors at 0.0 and 0.5 and position 0.25, (0.25 - 0.0) /
                    // (0.5 - 0.0) gives 0.5, the midpoint.
                    value = GammaEvaluator.evaluate((position - previousPosition) / (positions[insertionPoint] - previousPosition), values[previous], values[insertionPoint]);
                }
            }
            newValues[i] = value;
        }
        return new InterpolationTable(newPositions, newValues);
    }
}

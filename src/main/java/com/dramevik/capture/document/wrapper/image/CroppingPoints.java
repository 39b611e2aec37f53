/*
 * Immutable value of four corner points, top-left, top-right, bottom-right and bottom-left, each
 * as a double x/y pair. It provides equality, hashing and a text form that compare the corners
 * field by field.
 */
package com.dramevik.capture.document.wrapper.image;

/**
 * Corner points for cropping a 2D image.
 */
public final class CroppingPoints {
    private final double topLeftX;
    private final double topLeftY;
    private final double topRightX;
    private final double topRightY;
    private final double bottomRightX;
    private final double bottomRightY;
    private final double bottomLeftX;
    private final double bottomLeftY;

    /**
     * Arguments run clockwise from top-left as x,y pairs; since nothing is checked, passing them
     * in another order silently moves corners.
     */
    public CroppingPoints(double topLeftX, double topLeftY, double topRightX, double topRightY, double bottomRightX,
            double bottomRightY, double bottomLeftX, double bottomLeftY) {
        this.topLeftX = topLeftX;
        this.topLeftY = topLeftY;
        this.topRightX = topRightX;
        this.topRightY = topRightY;
        this.bottomRightX = bottomRightX;
        this.bottomRightY = bottomRightY;
        this.bottomLeftX = bottomLeftX;
        this.bottomLeftY = bottomLeftY;
    }

    /**
     * Getters exist only for the bottom-right and top-left corners; the top-right and bottom-left
     * values are readable only through equals, hashCode and toString.
     */
    public final double getBottomRightX() {
        return bottomRightX;
    }

    public final double getBottomRightY() {
        return bottomRightY;
    }

    public final double getTopLeftX() {
        return topLeftX;
    }

    public final double getTopLeftY() {
        return topLeftY;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof CroppingPoints) {
                CroppingPoints other = (CroppingPoints) o;
                // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0,
                // matching Double.hashCode so that equal objects hash alike.
                if (Double.compare(topLeftX, other.topLeftX) == 0 && Double.compare(topLeftY, other.topLeftY) == 0
                        && Double.compare(topRightX, other.topRightX) == 0
                        && Double.compare(topRightY, other.topRightY) == 0
                        && Double.compare(bottomRightX, other.bottomRightX) == 0
                        && Double.compare(bottomRightY, other.bottomRightY) == 0
                        && Double.compare(bottomLeftX, other.bottomLeftX) == 0
                        && Double.compare(bottomLeftY, other.bottomLeftY) == 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the eight coordinates in declaration order with multiplier 31, and overflow wraps.
        // If all fields are 0.0 the hash is 0, because Double.hashCode(0.0) is 0.
        return ((((((Double.hashCode(topLeftX) * 31 + Double.hashCode(topLeftY)) * 31 + Double.hashCode(topRightX))
                * 31 + Double.hashCode(topRightY)) * 31 + Double.hashCode(bottomRightX)) * 31
                + Double.hashCode(bottomRightY)) * 31 + Double.hashCode(bottomLeftX)) * 31
                + Double.hashCode(bottomLeftY);
    }

    @Override
    public String toString() {
        // Lists all eight coordinates in declaration order, including the two corners that have no
        // getter.
        return "CroppingPoints(topLeftX=" + topLeftX + ", topLeftY=" + topLeftY + ", topRightX=" + topRightX
                + ", topRightY=" + topRightY + ", bottomRightX=" + bottomRightX + ", bottomRightY=" + bottomRightY
                + ", bottomLeftX=" + bottomLeftX + ", bottomLeftY=" + bottomLeftY + ")";
    }
}

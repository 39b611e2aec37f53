/*
 * Builds the corner form of the focus points; anything that is not the obox subclass is drawn by
 * MorphoOverlay as four connected corners.
 */
package morpho.urt.msc.mscengine;

/**
 * Focus points given as the four corners of a quadrilateral.
 */
class MSCEngine$FocusPoints_coor extends MSCEngine$FocusPoints {
    MSCEngine$FocusPoints_coor(final MSCEngine engine, int x1, int x2, int x3, int x4, int y1, int y2, int y3, int y4, int focusState) {
        super(engine);
        SetPoints(x1, x2, x3, x4, y1, y2, y3, y4, focusState);
    }

    MSCEngine$FocusPoints_coor(final MSCEngine engine, final MSCEngine$FocusPoints other) {
        super(engine, other);
    }
}

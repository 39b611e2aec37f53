/*
 * Builds the box form of the focus points, which MorphoOverlay draws as an axis-aligned rectangle;
 * the orientation is stored but that rectangle does not use it.
 */
package morpho.urt.msc.mscengine;

/**
 * Focus points given as an oriented box: centre, size and orientation.
 */
class MSCEngine$FocusPoints_obox extends MSCEngine$FocusPoints {
    MSCEngine$FocusPoints_obox(final MSCEngine engine, int x, int y, int width, int height, int focusState, int orientation) {
        super(engine);
        SetPoints(x, y, width, height, focusState, orientation);
    }

    MSCEngine$FocusPoints_obox(final MSCEngine engine, final MSCEngine$FocusPoints other) {
        super(engine, other);
    }
}

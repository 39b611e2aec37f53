/*
 * Holds one detection result for the overlay in one of two shapes: an oriented box, set by the
 * six-argument SetPoints, or four corners, set by the nine-argument SetPoints. Each subclass fills
 * one shape, and MorphoOverlay.drawFocusPoints tells the shapes apart by the object's type. The
 * copy constructor copies every field, so a copy keeps whichever shape was filled.
 */
package morpho.urt.msc.mscengine;

/**
 * Where the engine found something to focus on, with the focus state code (pos): a box (centre,
 * size, orientation) or four corners.
 */
abstract class MSCEngine$FocusPoints {
    final MSCEngine engine;
    int x;
    int y;
    int width;
    int height;
    int orientation;
    int x1, x2, x3, x4;
    int y1, y2, y3, y4;
    int pos;

    MSCEngine$FocusPoints(final MSCEngine engine) {
        this.engine = engine;
    }

    MSCEngine$FocusPoints(final MSCEngine engine, final MSCEngine$FocusPoints other) {
        this(engine);
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
        orientation = other.orientation;
        x1 = other.x1;
        x2 = other.x2;
        x3 = other.x3;
        x4 = other.x4;
        y1 = other.y1;
        y2 = other.y2;
        y3 = other.y3;
        y4 = other.y4;
        pos = other.pos;
    }

    /**
     * The corner fields are left as they are, so only the box fields and pos change.
     */
    void SetPoints(int x, int y, int width, int height, int focusState, int orientation) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.pos = focusState;
        this.orientation = orientation;
    }

    void SetPoints(int x1, int x2, int x3, int x4, int y1, int y2, int y3, int y4, int focusState) {
        this.x1 = x1;
        this.x2 = x2;
        this.x3 = x3;
        this.x4 = x4;
        this.y1 = y1;
        this.y2 = y2;
        this.y3 = y3;
        this.y4 = y4;
        this.pos = focusState;
    }
}

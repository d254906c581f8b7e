package it.zenreno.libs.supportutils.materialviews;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;

/**
 * The four corner sizes a toggle-group button had when it joined the group, so the group can give
 * the outer buttons their own corners back and square the inner ones.
 */
public final class CornerData {

    /** A square corner. */
    public static final CornerSize noCorner = new AbsoluteCornerSize(0);

    public final CornerSize topLeft;
    public final CornerSize topRight;
    public final CornerSize bottomRight;
    public final CornerSize bottomLeft;

    public CornerData(CornerSize topLeft, CornerSize bottomLeft, CornerSize topRight, CornerSize bottomRight) {
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
    }
}

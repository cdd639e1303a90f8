// Stands in for the support library's android.support.v4.widget.ViewDragHelper: only the edge size of
// DrawerLayout's swipe, which the app sets by reflection on mEdgeSize.
package android.support.v4.widget;

public class ViewDragHelper {
	private int mEdgeSize;

	ViewDragHelper(float density) {
		mEdgeSize = (int) (20 * density + 0.5f);
	}

	public int getEdgeSize() {
		return mEdgeSize;
	}
}

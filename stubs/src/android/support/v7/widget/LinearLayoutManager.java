package android.support.v7.widget;

import android.content.Context;

/**
 * Small replacement for the support-v7 LinearLayoutManager (Google Maven only): only the
 * orientation of the RecyclerView's single row or column.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int orientation = VERTICAL;

	public LinearLayoutManager(Context context) {
	}

	/**
	 * Any value is kept here, unlike the support library, which throws for other orientations.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}
}

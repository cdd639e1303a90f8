package unnamed;

/** Where a theme places alert dialogs: window gravity, offsets and elevation in dip. */
public final class DialogPosition {
	public int gravity, x, y, z;
}

// Stands in for TextWarrior's touch navigation method (code editor library). Here the EditText's own touch
// handling (tap places the caret, drag scrolls, long press selects) does the navigation.
package unnamed;

import com.myopicmobile.textwarrior.android.FreeScrollingTextField;

public class DefaultNavigationMethod
{
	protected final FreeScrollingTextField field;

	public DefaultNavigationMethod(FreeScrollingTextField field)
	{
		this.field = field;
	}
}

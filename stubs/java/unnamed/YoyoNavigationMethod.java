// Stands in for TextWarrior's "yoyo" navigation method (code editor library: a drag handle under the caret);
// here the EditText's own caret and selection handles serve.
package unnamed;

import com.myopicmobile.textwarrior.android.FreeScrollingTextField;

public class YoyoNavigationMethod extends DefaultNavigationMethod
{
	public YoyoNavigationMethod(FreeScrollingTextField field)
	{
		super(field);
	}
}

package unnamed;

/**
 * One row of a ListIF: title, optional body and optional icon (an image file or a font icon).
 */
public final class ListItem {

	private String title;
	private String subtitle;

	public String icon;
	public boolean isFontIcon;
	public int iconRes;
	public int backgroundRes;

	public ListItem(String title, String subtitle, String icon, boolean isFontIcon) {
		this.title = title;
		this.subtitle = subtitle;
		this.icon = icon;
		this.isFontIcon = isFontIcon;
	}

	public final String getTitle() {
		return title;
	}

	public final String getSubtitle() {
		return subtitle;
	}
}

/*
 * Builds each list row from a ListItem and the shared ListIF settings. A row has an icon drawn
 * either as a font glyph or as an image, a title and an optional subtitle, and each is styled by
 * size, colour, shadow, padding, width and ellipsis values from the settings. Rows are reused when
 * the list passes back a view, so visibility and colours are set again on every pass.
 * selectedPosition marks one row: menu mode shows it with a background tint, and other modes use
 * the selected title and body colours. The context must be an IOIOScript, since the sizing and
 * margin calls go through it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ListIF;

import java.util.ArrayList;

public final class ListItemAdapter extends ArrayAdapter<ListItem> {
	private ArrayList<ListItem> items;
	private static String logTag = "Nxt";

	private ListIF settings;
	private Context context;

	public ListItemAdapter(final ListIF settings,
			final Context context, final int resourceId, final ArrayList<ListItem> items) {
		super(context, resourceId, items);
		this.items = items;
		this.settings = settings;
		this.context = context;
	}

	/**
	 * A value of -1 means no row is selected. getView compares it with position, and nothing
	 * inside this class changes it.
	 */
	public int selectedPosition = -1;

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		try {
			View v = convertView;
			// A new row is inflated from settings.layoutId and gets its padding only here, so
			// recycled rows keep the padding they were first given.
			if(v == null) 
			{
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(settings.layoutId, null);
				
				final int padding = IOIOScript.percentToPixels(6, "");
				v.setPadding(padding, padding, padding, padding);
			}
			ListItem item = items.get(position);
			if(item!=null) 
			{

				// A background resource applies only for positive ids. In menu mode the next block
				// replaces it with the selection tint or a transparent background.
				if(item.backgroundRes > 0)
				{
					v.setBackgroundResource(item.backgroundRes);
				}
				if(settings.menuMode) {
					if(position == selectedPosition) {
						v.setBackgroundDrawable(new ColorDrawable(0x22888888));
				
					}
					else
						v.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				}

				{
					final TextView fa_text = (TextView)v.findViewById(R.id.fa_icon);
					//icon image
					ImageView img  = (ImageView) v.findViewById(R.id.icon);

					// The glyph path needs the fa_icon view and an item flagged isFontIcon. The
					// item's icon text becomes the glyph, and the image view is hidden.
					if(fa_text!=null && item.isFontIcon)
					{
						
						img.setVisibility(View.GONE);
						fa_text.setVisibility(View.VISIBLE);

						fa_text.setTypeface(settings.altTypeface);
						fa_text.setText(item.icon);
						fa_text.setTextColor(settings.bodyColor);
						// When no icon size is set, the glyph size falls back to 1.5 times the
						// title size in the title unit, so a title size of 12 gives 18.
						if(settings.iconSize > 0) {
							IOIOScript.setTextSizeUnit(fa_text, settings.iconSize, settings.iconUnit);
						}
						else if(settings.titleSize > 0) {
							IOIOScript.setTextSizeUnit(fa_text, settings.titleSize*1.5F, settings.titleUnit);
						} 

						// The width is 1.3 times the resulting text size in pixels, so 20 px text
						// gives a view 26 px wide and glyphs of one size get the same width.
						final float width = (fa_text.getTextSize()*1.3F);
						fa_text.setWidth((int)width);






						if(settings.iconPadding!=null) 
							((IOIOScript)this.context).setMargins2(fa_text, 
									settings.iconPadding[0], settings.iconPadding[1],settings.iconPadding[2],settings.iconPadding[3], 
									settings.iconPaddingUnit);  
						// An iconWidth of -1 means no width is applied.
						if(settings.iconWidth>-1) {
							((IOIOScript)this.context).applySize(fa_text, settings.iconWidth, -1, settings.widthUnit);
						}					
					}
					else 
					{
						if(fa_text != null) fa_text.setVisibility(View.GONE);
						if(img != null) {
							img.setVisibility(View.VISIBLE);
							// The image source is chosen in order: a positive resource id first,
							// then an icon string containing a dot, which is passed with basePath
							// to loadScaledBitmap at 64 by 64. Anything else hides the image.
							if(item.iconRes > 0) {
								img.setImageResource(item.iconRes);
							} else if(item.icon != null && item.icon.indexOf(".") >=0){

								final Bitmap resizedImage = AppUtils.loadScaledBitmap(
										this.context,
										item.icon, 64, 64, IOIOScript.basePath);

								img.setImageDrawable(new BitmapDrawable(resizedImage));

							} else {
								img.setVisibility(View.GONE);
							}
						}

						// In the image path iconSize sets the height, while iconWidth below sets
						// the width.
						if(settings.iconSize > 0) {
							((IOIOScript)this.context).applySize(img, -1, settings.iconSize, settings.iconUnit);
						}
						if(settings.iconPadding!=null) 
							((IOIOScript)this.context).setMargins2(img, 
									settings.iconPadding[0], settings.iconPadding[1],settings.iconPadding[2],settings.iconPadding[3], 
									settings.iconPaddingUnit);
						if(settings.iconWidth>-1) ((IOIOScript)this.context).applySize(img, settings.iconWidth, -1, settings.widthUnit);
					}
				}

				{
					final LinearLayout linearLayout = (LinearLayout)v.findViewById(R.id.textlayout);
					// Horizontal mode lays the title and subtitle side by side, and the text views
					// below get wrap-content sizes to fit that.
					if(settings.horizontal){
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					}        		
					if(settings.outerPadding!= null) 		
						((IOIOScript)this.context).setPaddingUnit(linearLayout ,
								settings.outerPadding[0], settings.outerPadding[1],
								settings.outerPadding[2],settings.outerPadding[3], 
								settings.outerPaddingUnit);
				}

				final TextView topText = (TextView) v.findViewById(R.id.toptext);
				if(topText != null)
				{

					if(settings.horizontal){
			            LinearLayout.LayoutParams params =
			                new LinearLayout.LayoutParams(
			                		LinearLayout.LayoutParams.WRAP_CONTENT,
			                		LinearLayout.LayoutParams.WRAP_CONTENT);

			            topText.setLayoutParams(params);	
			 
					}
					
					
					final int textStyle;
					// Titles are bold unless normalFont is set. With no custom typeface, the style
					// is applied to the default one.
					if(settings.normalFont) {
						textStyle = Typeface.NORMAL;
					}
					else {
						textStyle = Typeface.BOLD;
					}
					if(settings.typeface!=null)
						topText.setTypeface(settings.typeface, textStyle);
					else {
						topText.setTypeface(null, textStyle);
					}


					if(settings.titleSize > 0) {
						IOIOScript.setTextSizeUnit(topText, settings.titleSize, settings.titleUnit);
					}

					//don't highlight menu
					if(position == selectedPosition && !settings.menuMode){
						topText.setTextColor(settings.selectedTitleColor);	
					}
					else {
						topText.setTextColor(settings.titleColor);
					} 

					// Button styles 1 to 4 select fixed shadow offsets and colours. Any other
					// value uses the custom title shadow, and only when its radius is positive.
					if(settings.buttonStyle == 1) {
						topText.setShadowLayer(1, 0, -2, 0x88000000);
					}
					else if(settings.buttonStyle == 2) {
						topText.setShadowLayer(1, 0, 2, 0x55000000);
					}
					else if(settings.buttonStyle == 3) {
						topText.setShadowLayer(1, 0, 1, 0x88FFFFFF);
					}
					else if(settings.buttonStyle == 4) {
						topText.setShadowLayer(1, 0, -1, 0x88000000);
					}
					else if (settings.titleShadowRadius>0) {
						topText.setShadowLayer(settings.titleShadowRadius,
								settings.titleShadowDx, settings.titleShadowDy, settings.titleShadowColor);
					}  

					if(settings.titlePadding!=null)
						settings.script.setMargins2(topText, settings.titlePadding[0], 
								settings.titlePadding[1], settings.titlePadding[2],settings.titlePadding[3], 
								settings.titlePaddingUnit);
					if(settings.centered){
						topText.setGravity(Gravity.CENTER_HORIZONTAL);
					}
					if(settings.titleWidth>-1) ((IOIOScript)this.context).applySize(topText, settings.titleWidth, -1, settings.widthUnit);

					if(settings.titleEllipsize != null) {
						topText.setSingleLine(true);
						topText.setEllipsize(settings.titleEllipsize);
					}

					if(settings.useHtml) {
						// The image getters are made once from the first rendered row's text paint
						// and cached on settings, so later rows, and any list sharing these
						// settings, reuse them.
						if(settings.titleImageGetter == null) {
							settings.titleImageGetter = new HtmlImageGetter(settings.context, topText.getPaint(), IOIOScript.basePath);
						}
						topText.setText(
								Html.fromHtml(item.getTitle(), settings.titleImageGetter, settings.tagHandler));
					}
					else {
						topText.setText(item.getTitle());
					}
				}

				final TextView bottomText = (TextView) v.findViewById(R.id.bottomtext);
				if (bottomText != null) {

					if(settings.horizontal){
			            LinearLayout.LayoutParams params =
			                new LinearLayout.LayoutParams(
			                		LinearLayout.LayoutParams.WRAP_CONTENT,
			                		LinearLayout.LayoutParams.WRAP_CONTENT);

			            bottomText.setLayoutParams(params);	
			 
					}


					// A null subtitle hides the bottom text, while an empty string still shows it.
					if(item.getSubtitle() != null) {
						bottomText.setVisibility(View.VISIBLE);

						if(settings.useHtml) {
							if(settings.bodyImageGetter == null) {
								settings.bodyImageGetter = new HtmlImageGetter(settings.context, bottomText.getPaint(), IOIOScript.basePath);
							}
							bottomText.setText(Html.fromHtml(item.getSubtitle(), settings.bodyImageGetter, settings.tagHandler));
						} else {
							bottomText.setText(item.getSubtitle());
						}
					}  else {
						bottomText.setVisibility(View.GONE);
					}

					if(settings.bodySize > 0) {
						IOIOScript.setTextSizeUnit(bottomText, settings.bodySize, settings.bodyUnit);

					}
					if(settings.typeface!=null)
						bottomText.setTypeface(settings.typeface);
					if(position == selectedPosition && !settings.menuMode) {
						bottomText.setTextColor(settings.selectedBodyColor);
					}
					else bottomText.setTextColor(settings.bodyColor);

					if(settings.bodyPadding != null) 
						settings.script.setMargins2(bottomText, 
								settings.bodyPadding[0], settings.bodyPadding[1], settings.bodyPadding[2],settings.bodyPadding[3],
								settings.bodyPaddingUnit);

					if(settings.bodyWidth>-1) ((IOIOScript)this.context).applySize(bottomText, settings.bodyWidth, -1, settings.widthUnit);
					// Menu mode right-aligns the subtitle.
					if(settings.menuMode) {
						bottomText.setGravity(Gravity.RIGHT );
					}					
					
					
					if(settings.bodyEllipsize != null) {
						bottomText.setSingleLine(true);
						bottomText.setEllipsize(settings.bodyEllipsize);
					}


					

					if(settings.bodyShadowRadius > 0) {
						bottomText.setShadowLayer(settings.bodyShadowRadius, settings.bodyShadowDx, 
								settings.bodyShadowDy, settings.bodyShadowColor);
					}

				}

			}

			return v;
		}
		catch(final Exception e)
		{
			// Any failure while building the row, including a context that is not an IOIOScript,
			// is logged, and the method then returns null instead of a view.
			Log.v(logTag, "Error displaying list item: ", e);
		}  
		return null;
	}
}

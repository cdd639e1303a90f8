/*
 * Feeds an ImageGridIF's item list to a grid view. Each cell is a vertical LinearLayout holding an
 * ImageView and, in labelled grids, a one-line TextView. Images are drawn by calling the plugin's
 * DisplayImage(String, ImageView) through reflection, looked up once in the constructor. Recycled
 * cells keep their views and only get new image and label content.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrino.ioioscript.ImageGridIF;

import java.lang.reflect.Method;

/**
 * GridAdapter used by the ImageGridIF class.
 */
public final class ImageGridAdapter extends BaseAdapter {

	private ImageGridIF imageGrid;
	private Context context;
	/**
	 * Stays null if the lookup fails. Every getView call then ends in its catch block with no
	 * image or label set.
	 */
	private Method displayMethod;
	
	public ImageGridAdapter(ImageGridIF imageGridIF, Context context) {
		
		super();
		
		this.imageGrid = imageGridIF;
		this.context = context;
		
		try {
			// Found by name and parameter types on the plugin's loaded class, and invoked later on
			// the plugin instance m_plugin.
			this.displayMethod = imageGridIF.plugin.m_classToLoad.getMethod("DisplayImage", String.class, ImageView.class);
		}
		catch (Exception e) {
		}
		
	}

	@Override
	public final int getCount() {
		return imageGrid.items.size();
	}

	/**
	 * Items are not exposed through the adapter, because getView reads imageGrid.items directly.
	 * getItemId returns 0 for every position.
	 */
	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) { 
		
		TextView textView = null;
		ImageView imageView = null;
		LinearLayout linearLayout = null;
		
		if (convertView == null) { 
			
			linearLayout = new LinearLayout(this.context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			ViewGroup.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
		    // The cell size is fixed by the grid's cellWidth and cellHeight, which replace the
		    // MATCH_PARENT and WRAP_CONTENT given above.
		    params.width = imageGrid.cellWidth;
		    params.height = imageGrid.cellHeight;
		    
		    linearLayout.setLayoutParams(params);
			
			imageView = new ImageView(context);
		
			imageView.setAdjustViewBounds(true);
			imageView.setPadding(0, 0, 0, 0);
			
			// The words are checked in this order, so a style containing both "fit" and "fill"
			// gets FIT_CENTER. With none of the three words, the image is center-cropped.
			if (imageGrid.style.contains("fit"))
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); // preserves aspect ratio
			else if (imageGrid.style.contains("fill"))
				imageView.setScaleType(ImageView.ScaleType.FIT_XY); // stretches the image in both directions
			else if (imageGrid.style.contains("shrink"))				
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE); // shrinks image to fit container
			else
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			linearLayout.addView(imageView);
			
			if (imageGrid.labelled) {
				textView = new TextView(this.context);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				textView.setHorizontallyScrolling(true);
				textView.setSingleLine(true);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setTextColor(imageGrid.labelColor);
				linearLayout.addView(textView);
				
				// Leaves room for the label. For example, with a cellHeight of 200 and a text size
				// of 30 px, the image may be at most 200 - 42 = 158 px tall.
				imageView.setMaxHeight(imageGrid.cellHeight - (int)(textView.getTextSize() * 1.40f));
			}
			
		}
		else { 
			linearLayout = (LinearLayout) convertView;
			// Relies on the layout built above: child 0 is the ImageView, and child 1 is the
			// label, or null when the cell has no label.
			imageView = (ImageView) linearLayout.getChildAt(0);
			textView = (TextView) linearLayout.getChildAt(1);
		}
		
		try {
			
			String path = ((String) imageGrid.items.get(position)).trim();
			// trim and resolveUrl run before display, so the label fallback below also works on
			// the resolved path.
			path = ImageGridIF.resolveUrl(imageGrid, path);
			
			displayMethod.invoke(imageGrid.plugin.m_plugin, path, imageView);
			
			if (imageGrid.labelled) {
				String title = (String) imageGrid.labels.get(position);
				// Without a label, the file name after the last slash is shown, so a path ending
				// in /pics/cat.jpg gives cat.jpg.
				if (title == null)
					title = path.substring(path.lastIndexOf("/")+1);
				textView.setText(title);
			}
		}
		catch (Exception e) {
			if (DebugFlags.enabled) Log.d(ImageGridIF.logTag, "Failed to load file/title");
		}
		
		return linearLayout;
	}
};

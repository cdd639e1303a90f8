/*
 * Builds one Android view animation from a type string and runs it. A view that is being shown is
 * made visible before the animation starts, and a view that is being hidden is made invisible
 * after it ends. The script callback is then called. The view, callback and showing flag from the
 * latest animate call are kept in fields, and onAnimationEnd reads them.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.lanrino.ioioscript.IOIOScript;

import java.util.Locale;

/**
 * Runs a named view animation (Fade, Scale, Slide, Flip + In/Out or From/To + Left/Right/Top/Bottom)
 * and calls the script callback when it ends.
 */
public final class LayoutAnimator implements Animation.AnimationListener
{
	private static String logTag = "Nxt";

	private IOIOScript script;
	private View view;
	private String callback;
	private boolean showing;

	public final void animate( IOIOScript script, View view, String type, String callback, int ms )
	{
		this.script = script;
		this.view = view;
		this.callback = callback;

		String t = type.toLowerCase( Locale.ROOT );
		// For example, "FadeIn" and "SlideFromLeft" show the view (0 to 1), while "ScaleOut" and
		// "SlideToRight" hide it (1 to 0).
		showing = t.contains( "from" ) || t.endsWith( "in" );
		float from = showing ? 0.0f : 1.0f;
		float to = showing ? 1.0f : 0.0f;
		int self = Animation.RELATIVE_TO_SELF;
		int parent = Animation.RELATIVE_TO_PARENT;

		Animation anim = null;
		if( t.startsWith( "fade" ) )
			anim = new AlphaAnimation( from, to );
		else if( t.startsWith( "scale" ) )
		{
			//Grow or shrink towards the named edge.
			if( t.contains( "left" ) ) anim = new ScaleAnimation( from, to, 1, 1, self, 0.0f, self, 0.5f );
			else if( t.contains( "right" ) ) anim = new ScaleAnimation( from, to, 1, 1, self, 1.0f, self, 0.5f );
			else if( t.contains( "top" ) ) anim = new ScaleAnimation( 1, 1, from, to, self, 0.5f, self, 0.0f );
			else if( t.contains( "bottom" ) ) anim = new ScaleAnimation( 1, 1, from, to, self, 0.5f, self, 1.0f );
			else anim = new ScaleAnimation( from, to, from, to, self, 0.5f, self, 0.5f );
		}
		else if( t.startsWith( "slide" ) )
		{
			//Slide in from (or out to) the named edge of the parent.
			float dx = t.contains( "left" ) ? -1.0f : t.contains( "right" ) ? 1.0f : 0.0f;
			// Left and top are checked first, so a name with both "left" and "right" gives -1.
			// With no edge named, that axis has no offset.
			float dy = t.contains( "top" ) ? -1.0f : t.contains( "bottom" ) ? 1.0f : 0.0f;
			// Offsets are in parent sizes. SlideFromLeft starts one parent width to the left (-1)
			// and ends at the view's place (0); hiding runs the other way.
			if( showing ) anim = new TranslateAnimation( parent, dx, parent, 0, parent, dy, parent, 0 );
			else anim = new TranslateAnimation( parent, 0, parent, dx, parent, 0, parent, dy );
		}
		else if( t.startsWith( "flip" ) )
		{
			// Only "left" flips by -90 degrees; every other flip type uses +90.
			float deg = t.contains( "left" ) ? -90.0f : 90.0f;
			// The pivot is the centre of the view's size at the time of the call.
			float px = view.getWidth() / 2.0f, py = view.getHeight() / 2.0f;
			if( showing ) anim = new FlipAnimation( deg, 0, px, py, 0, false );
			else anim = new FlipAnimation( 0, deg, px, py, 0, true );
		}

		// An unknown type leaves visibility unchanged and never calls the callback.
		if( anim == null )
		{
			if( DebugFlags.enabled ) Log.d( logTag, "Unknown animation: " + type );
			return;
		}
		// A duration of 0 or less falls back to 300 ms.
		anim.setDuration( ms > 0 ? ms : 300 );
		anim.setAnimationListener( this );
		// A view that is being shown must be visible before the animation starts, or nothing would
		// be drawn.
		if( showing ) view.setVisibility( View.VISIBLE );
		view.startAnimation( anim );
	}

	@Override
	public final void onAnimationStart( Animation animation )
	{
	}

	@Override
	public final void onAnimationRepeat( Animation animation )
	{
	}

	@Override
	public final void onAnimationEnd( Animation animation )
	{
		// INVISIBLE rather than GONE, so the view keeps its space in the layout.
		if( !showing ) view.setVisibility( View.INVISIBLE );
		if( callback != null && script != null ) script.fireEventDirect( callback + "()" );
	}
}

/*
 * Robolectric tests that start the SCREEN script through Apps.start, find its views by class under
 * the window's decor view, drive them with clicks, key and touch events, and compare what the
 * script's callbacks pushed into got. got() reads and empties that array, so each assertion covers
 * only events since the last one. Apps.idle runs the main looper between steps so that callbacks
 * posted there have fired before a check. Other tests call setters and getters through Apps.eval,
 * and dialogText shows whether an error was reported.
 */
package com.lanrino.ioioscript;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lanrino.androidscriptfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.lanrino.ioioscript.StartTest.dialogText;
import static com.lanrino.ioioscript.StartTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Controls: a screen of every layout and control, user input reaching the callbacks, getters, removed children. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	// A linear layout holding a frame, a card and an absolute layout, and every control; each callback records its value in got.
	static final String SCREEN = "var got = [];\n"
			+ "function OnStart() {\n"
			+ " lay = app.CreateLayout('linear', 'FillXY'); lay.SetBackColor('#8899aa');\n"
			+ " btn = app.CreateButton('Press', 0.4, 0.09); lay.AddChild(btn);\n"
			+ " btn.SetOnTouch(function() { got.push('click ' + this.GetText()); });\n"
			+ " txt = app.CreateText('Some text', 0.8, 0.05); lay.AddChild(txt);\n"
			+ " edt = app.CreateTextEdit('edit me', 0.8, 0.1); lay.AddChild(edt);\n"
			+ " edt.SetOnChange(function() { got.push('typed ' + edt.GetText()); });\n"
			+ " frm = app.CreateLayout('frame', ''); lay.AddChild(frm);\n"
			+ " chk = app.CreateCheckBox('Check', 0.4, 0.06); frm.AddChild(chk);\n"
			+ " chk.SetOnTouch(function(v) { got.push('checked ' + v); });\n"
			+ " crd = app.CreateLayout('card', ''); crd.SetBackColor('#446688'); lay.AddChild(crd);\n"
			+ " row = app.CreateLayout('linear', 'horizontal'); crd.AddChild(row);\n"
			+ " tgl = app.CreateToggle('Toggle', 0.3, 0.08); row.AddChild(tgl);\n"
			+ " tgl.SetOnTouch(function(v) { got.push('toggled ' + v); });\n"
			+ " swi = app.CreateSwitch('Switch', 0.3, 0.06); row.AddChild(swi);\n"
			+ " swi.SetOnTouch(function(v) { got.push('switched ' + v); });\n"
			+ " skb = app.CreateSeekBar(0.8, 0.04); lay.AddChild(skb); skb.SetRange(10); skb.SetValue(4);\n"
			+ " skb.SetOnTouch(function(v) { got.push('seek ' + v); });\n"
			+ " spn = app.CreateSpinner('Red,Green,Blue', 0.4, 0.06); lay.AddChild(spn);\n"
			+ " spn.SetOnChange(function(item, index) { got.push('chose ' + item + ' ' + index); });\n"
			+ " abs = app.CreateLayout('absolute', ''); lay.AddChild(abs);\n"
			+ " lst = app.CreateList('Apple:a fruit,Bean,Corn', 0.8, 0.13); abs.AddChild(lst);\n"
			+ " lst.SetOnTouch(function(title, body, index) { got.push('list ' + title + ' ' + index); });\n"
			+ " scr = app.CreateScroller(0.8, 0.06); lay.AddChild(scr);\n"
			+ " inner = app.CreateLayout('linear', ''); scr.AddChild(inner); inner.AddChild(app.CreateText('Scrolled text'));\n"
			+ " tabs = app.CreateTabs('One,Two', 'FillX'); lay.AddChild(tabs);\n"
			+ " tabs.GetLayout('One').AddChild(app.CreateText('In tab one'));\n"
			+ " tabs.SetOnChange(function(name) { got.push('tab ' + name); });\n"
			+ " img = app.CreateImage('a.png', 0.2, 0.05); lay.AddChild(img);\n"
			+ " grd = app.CreateImageGrid('a.png,b.png', 0.8, 0.1, 2, 1); lay.AddChild(grd);\n"
			+ " grd.SetOnTouch(function(item, index) { got.push('grid ' + item + ' ' + index); });\n"
			+ " app.AddLayout(lay);\n"
			+ "}\n";

	// Starts the screen in an app folder that holds the images it shows.
	static ChromeActivity start(String name) throws Exception {
		// The same folder Apps.start writes the script into, so a.png and b.png sit beside it for
		// the image and the grid to load.
		File dir = new File(System.getProperty("java.io.tmpdir"), "apps/" + name);
		dir.mkdirs();
		for (String f : new String[]{"a.png", "b.png"}) {
			// Two 40 by 40 PNGs, a.png red and b.png green, written again on each start.
			Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(f.startsWith("a") ? Color.RED : Color.GREEN);
			try (FileOutputStream out = new FileOutputStream(new File(dir, f))) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
		}
		return Apps.start(name, SCREEN);
	}

	static View root(ChromeActivity a) {
		// The decor view, so searches cover the whole window.
		return a.getWindow().getDecorView();
	}

	static <T> T one(ChromeActivity a, Class<T> cls) {
		// The first match in find's order; get(0) throws when nothing matches, which fails the
		// test.
		return find(root(a), cls).get(0);
	}

	// What the callbacks recorded since the last look.
	static String got() {
		// Reads, then resets, so two calls in a row give the events and then an empty string.
		String r = Apps.eval("got.join('|')");
		Apps.eval("got = []");
		return r;
	}

	// Spinners select as on a device: laid out, then reported from the looper (not at once, as the shadow does).
	@Before
	public void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinners() {
		// Cleared so tests outside this class get the shadow's default selection.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void theScreenShowsEveryControlWithItsText() throws Exception {
		ChromeActivity a = start("Screen");
		List<String> texts = new ArrayList<>();
		// Only shown views count, so text that is hidden itself or sits under a hidden parent is
		// left out.
		for (TextView t : find(root(a), TextView.class))
			if (t.isShown()) texts.add(t.getText().toString());
		// Red is the spinner's first item; Apple and a fruit are the title and body of the list's
		// Apple:a fruit entry.
		for (String s : new String[]{"Press", "Some text", "edit me", "Check", "Toggle", "Switch", "Red", "Apple", "a fruit", "Bean", "Scrolled text"})
			assertTrue(s + " in " + texts, texts.contains(s));
		for (Class<?> c : new Class<?>[]{FrameLayoutIF.class, CardLayoutIF.class, AbsoluteLayoutIF.class, SeekBarIF.class, TabHostIF.class, ImageViewIF.class, ImageGridIF.class})
			assertTrue(c.getSimpleName(), ((View) one(a, c)).isShown());
		// The grid's two images, from 'a.png,b.png'.
		assertEquals(2, one(a, ImageGridIF.class).getAdapter().getCount());
		// The tab's layout holds what the script added to it.
		assertEquals("In tab one", ((TextView) ((LinearLayoutIF) one(a, TabHostIF.class).getCurrentView()).getChildAt(0)).getText().toString());
		// An empty dialog text means building the screen raised no error.
		assertTrue(dialogText(), dialogText().isEmpty());
	}

	@Test
	public void userInputReachesTheCallbacksWithItsValue() throws Exception {
		ChromeActivity a = start("Input");
		// Each two-state control starts unchecked, so one click reports true; the order in got
		// follows the order of the clicks.
		one(a, ButtonIF.class).performClick();
		one(a, CheckBoxIF.class).performClick();
		one(a, ToggleButtonIF.class).performClick();
		one(a, SwitchIF.class).performClick();
		Apps.idle(100);
		assertEquals("click Press|checked true|toggled true|switched true", got());

		// A touch three quarters along the bar.
		SeekBarIF bar = one(a, SeekBarIF.class);
		float x = bar.getWidth() * 0.75f, y = bar.getHeight() / 2f;
		// Down, move and up at 75% of the width; got reports the progress scaled to the script's
		// range of 10, so a progress of 750 would give seek 7.5.
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		Apps.idle(100);
		String seek = got();
		assertTrue(seek, seek.startsWith("seek " + (10f * bar.getProgress() / 1000)));
		// This only requires the touch to land past the middle and short of the end; startsWith
		// allows for later reports.
		assertTrue(seek, bar.getProgress() > 500 && bar.getProgress() < 1000);

		ListIF list = one(a, ListIF.class);
		// Position 1 is Bean, reported with index 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		SpinnerIF spinner = one(a, SpinnerIF.class);
		// With real selection the change reaches the script from the looper, hence the idle before
		// the grid click.
		spinner.setSelection(2);
		Apps.idle(100);
		ImageGridIF grid = one(a, ImageGridIF.class);
		// Grid position 1 is b.png.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		EditTextIF edit = one(a, EditTextIF.class);
		// Appending one character fires the change callback with the whole new text.
		edit.append("!");
		Apps.idle(100);
		assertEquals("list Bean 1|chose Blue 2|grid b.png 1|typed edit me!", got());
	}

	@Test
	public void theHardwareEnterKeyReachesOnEnterOnceAPress() throws Exception {
		ChromeActivity a = start("Enter");
		Apps.eval("edt.SetOnEnter(function() { got.push('enter'); })");
		EditTextIF edit = one(a, EditTextIF.class);
		// One press sent as a down and an up; the callback must run once, not once for each event.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Apps.idle(100);
		assertEquals("enter", got());
	}

	@Test
	public void aRecycledListRowShowsTheIconAndSubtitleOfItsNewItem() throws Exception {
		ChromeActivity a = start("Rows");
		// Bean has no subtitle or icon, while Apple has both.
		Apps.eval("lst.SetList('Bean,Apple:a fruit:a.png')");
		ListIF list = one(a, ListIF.class);
		View row = list.getAdapter().getView(0, null, list);
		// The row made for Bean is passed back as the view to reuse for Apple, so Apple's icon and
		// subtitle must be shown again.
		row = list.getAdapter().getView(1, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.bottomtext).getVisibility());
		assertEquals("a fruit", ((TextView) row.findViewById(R.id.bottomtext)).getText().toString());
	}

	@Test
	public void gettersReturnWhatTheScriptSetWithoutFiringCallbacks() throws Exception {
		ChromeActivity a = start("Getters");
		// Sets each value from the script; the getters below read the same values back.
		Apps.eval("txt.SetText('T2'); btn.SetText('B2'); edt.SetText('E2'); chk.SetText('C2'); tgl.SetText('G2'); swi.SetText('S2');"
				+ " chk.SetChecked(true); tgl.SetChecked(true); swi.SetChecked(true); skb.SetValue(7); spn.SetList('Red,Green,Blue'); spn.SelectItem('Green');"
				+ " lst.SetList('X,Y'); txt.SetVisibility('Hide'); txt.SetTextSize(20, 'px')");
		Apps.idle(100);
		assertEquals("T2|B2|E2|C2|G2|S2|true|true|true|7|Green|X,Y|Hide|20", Apps.eval("[txt.GetText(), btn.GetText(), edt.GetText(),"
				+ " chk.GetText(), tgl.GetText(), swi.GetText(), chk.GetChecked(), tgl.GetChecked(), swi.GetChecked(), skb.GetValue(),"
				+ " spn.GetText(), lst.GetList(), txt.GetVisibility(), txt.GetTextSize('px')].join('|')"));
		assertEquals("<p dir=\"ltr\">T2</p>\n", Apps.eval("txt.GetHtml()"));
		// None of those setters fired a callback, so got is still empty.
		assertEquals("", got());
		// Tabs: the script shows a tab, its callback hears of it.
		Apps.eval("tabs.ShowTab('Two')");
		// Unlike the setters above, ShowTab does reach the tab callback.
		Apps.idle(100);
		assertEquals("tab Two", got());
		assertEquals("Two", Apps.eval("tabs.GetCurrentTabName()"));
		// The scroller, given more than it can show, scrolls there over the next frames.
		Apps.eval("inner.AddChild(app.CreateText('1\\n2\\n3\\n4\\n5\\n6\\n7\\n8\\n9', 0.5, 0.3, 'multiline'))");
		// Nine lines in a 0.3-high text make the inner layout taller than the 0.06-high scroller,
		// leaving room to scroll.
		Apps.idle(100);
		Apps.eval("scr.ScrollTo(0, 0.05)");
		View root = root(a);
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Twenty frames drawn 50 ms apart give the scroll time to reach its target.
		for (int i = 0; i < 20; i++) {
			Apps.idle(50);
			root.draw(new Canvas(frame));
		}
		// The position read back must match the requested 0.05 within 0.01.
		assertEquals(0.05, Double.parseDouble(Apps.eval("scr.GetScrollY()")), 0.01);
	}

	@Test
	public void styledTextDelimitedListsAndEarlyLogLinesComeBackAsGiven() throws Exception {
		ChromeActivity a = start("Given");
		// size and textSize record the text sizes at creation; after the idle they are read again
		// and must match.
		Apps.eval("btn.SetHtml('<b>Bold</b>'); spn.SetList('Red|Green|Blue', '|'); spn.SelectItem('Green');"
				+ " log = app.CreateText('', 0.8, 0.3, 'multiline'); log.Log('one'); log.Log('two'); lay.AddChild(log);"
				+ " tiny = app.CreateButton('Go', 0.05, 0.01, 'autoscale'); lay.AddChild(tiny); size = tiny.GetTextSize('px');"
				+ " padded = app.CreateText('Go', 0.2, 0.02, 'autoscale'); padded.SetPadding(0.05, 0.1, 0.05, 0.1); lay.AddChild(padded);"
				+ " textSize = padded.GetTextSize('px')");
		Apps.idle(100);
		// Bold comes back without its tags, the '|' delimiter splits the spinner list into three
		// items, and the two log lines come back on separate lines.
		assertEquals("Bold|Green|one\ntwo", Apps.eval("[btn.GetText(), spn.GetText(), log.GetText().trim()].join('|')"));
		assertEquals(3, one(a, SpinnerIF.class).getCount());
		// A button or text laid out smaller than its padding keeps its text size.
		assertEquals(Apps.eval("size"), Apps.eval("tiny.GetTextSize('px')"));
		assertEquals(Apps.eval("textSize"), Apps.eval("padded.GetTextSize('px')"));
	}

	@Test
	public void aCallOnARemovedChildIsReportedNotCrashedOn() throws Exception {
		ChromeActivity a = start("Removed");
		// A removed child stays the script's; a destroyed one (and what it held) is released.
		Apps.eval("lay.RemoveChild(btn); btn.SetText('Detached'); lay.DestroyChild(frm)");
		// RemoveChild took the button out of the window, and DestroyChild took the frame along
		// with its check box.
		assertTrue(find(root(a), ButtonIF.class).isEmpty());
		assertTrue(find(root(a), CheckBoxIF.class).isEmpty());
		// The removed button still takes and returns text.
		assertEquals("Detached", Apps.eval("btn.GetText()"));
		assertTrue(dialogText(), dialogText().isEmpty());
		Apps.eval("chk.SetChecked(true)");
		Apps.idle(100);
		// The destroyed check box's id is no longer known, so the call is reported in the error
		// dialog.
		assertTrue(dialogText(), dialogText().contains("Unknown object " + Apps.eval("chk.id")));
		// Other controls still work after the error.
		assertEquals("Some text", Apps.eval("txt.GetText()"));
	}

	@Test
	public void typedTextUndoesAndRedoesButTheScriptsOwnTextIsNoEdit() throws Exception {
		ChromeActivity a = start("Undo");
		// Typing fires one change, then Undo and Redo each fire one more, giving three entries.
		one(a, EditTextIF.class).append("!");
		Apps.idle(100);
		Apps.eval("edt.Undo()");
		Apps.idle(100);
		Apps.eval("edt.Redo()");
		Apps.idle(100);
		assertEquals("typed edit me!|typed edit me|typed edit me!", got());
		// Text set by the script is not an edit, so Undo leaves it and no change callback fires.
		assertEquals("fresh", Apps.eval("edt.SetText('fresh'); edt.Undo(); edt.GetText()"));
		Apps.idle(100);
		assertEquals("", got());
	}

	@Test
	public void aTouchOnALayoutReachesItsScriptWithWhereItWas() throws Exception {
		ChromeActivity a = start("Touch");
		Apps.eval("lay.SetOnTouchDown(function(ev) { got.push(ev.source.id + ' ' + ev.action + ' ' + ev.X.toFixed(2)); });"
				+ " crd.SetOnTouch(function(ev) { got.push(ev.action + ' ' + ev.count); })");
		// A tap on the empty foot of the screen, a quarter across; the card hears a release.
		LinearLayoutIF screen = (LinearLayoutIF) one(a, ButtonIF.class).getParent();
		// A down a quarter across and two pixels above the bottom, below every child; ev.X comes
		// back as a fraction of the width, here 0.25.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screen.getWidth() / 4f, screen.getHeight() - 2, 0));
		// onTouchEvent is called on the card directly, giving an Up with a count of 1.
		one(a, CardLayoutIF.class).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Apps.idle(100);
		// lay's handler gets the Down with its own id as source; the card's handler gets only the
		// Up.
		assertEquals(Apps.eval("lay.id") + " Down 0.25|Up 1", got());
	}

	@Test
	public void aTouchSpyLayoutHearsEachTouchOnce() throws Exception {
		start("Spy");
		Apps.eval("spyC = app.CreateLayout('card', 'touchspy'); lay.AddChild(spyC); spyC.SetOnTouch(function(ev) { got.push('card ' + ev.action); });"
				+ " spyA = app.CreateLayout('absolute', 'touchspy'); lay.AddChild(spyA); spyA.SetOnTouch(function(ev) { got.push('absolute ' + ev.action); });"
				+ " spyL = app.CreateLayout('linear', 'touchspy'); lay.AddChild(spyL); spyL.SetOnTouch(function(ev) { got.push('linear ' + ev.action); });"
				+ " spyF = app.CreateLayout('frame', 'touchspy'); lay.AddChild(spyF); spyF.SetOnTouch(function(ev) { got.push('frame ' + ev.action); })");
		// Each spy layout is then looked up in ChromeClient.objectRegistry by its script id and
		// sent one Down directly.
		Apps.idle(100);
		// No layout holds a child that takes the touch.
		for (String id : new String[]{"spyC", "spyA", "spyL", "spyF"})
			((View) ((android.support.v4.view.LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(Apps.eval(id + ".id"))).object)
					.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Apps.idle(100);
		// Each layout reports the Down exactly once, in dispatch order.
		assertEquals("card Down|absolute Down|linear Down|frame Down", got());
	}

	@Test
	public void aCardAlignsItsContentBothWaysAsAsked() throws Exception {
		ChromeActivity a = start("Align");
		Apps.eval("lay.AddChild(app.CreateLayout('card', 'left,bottom'))");
		List<CardLayoutIF> cards = find(root(a), CardLayoutIF.class);
		// The card just added is the last one found; its 'left,bottom' options become LEFT or'd
		// with BOTTOM foreground gravity.
		assertEquals(android.view.Gravity.LEFT | android.view.Gravity.BOTTOM, cards.get(cards.size() - 1).getForegroundGravity());
	}

	@Test
	public void aLayoutMadeWhileTheAppsServiceRunsHearsItsChildChange() throws Exception {
		ChromeActivity a = start("Child");
		ChromeClient.inService = true;  // as once the app's service has started
		// The flag is reset in finally so it does not leak into later tests, even when the eval
		// throws.
		try {
			Apps.eval("box = app.CreateLayout('absolute', ''); lay.AddChild(box); box.AddChild(tick = app.CreateCheckBox('Tick', 0.4, 0.06));"
					+ " box.SetOnChildChange(function(src) { got.push('changed ' + (src == tick)); })");
		} finally {
			ChromeClient.inService = false;
		}
		Apps.idle(100);
		// Picked by its text because SCREEN already holds a check box labelled Check.
		find(root(a), CheckBoxIF.class).stream().filter(c -> c.getText().toString().equals("Tick")).findFirst().get().performClick();
		Apps.idle(100);
		// true shows that the callback received the clicked box itself as its source.
		assertEquals("changed true", got());
	}
}

/*
 * Tracks the live state of one game controller. Key events update a map of pressed buttons, motion
 * events refresh the current joystick axis values, and getInputValue reads either back by a text
 * name. Button states are 1 or 0 per key code, and axes are floats kept in the order in which the
 * device lists its joystick ranges. Until the handle methods are fed events, every read returns 0.
 */
package unnamed;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

public final class GamepadInputState {
	
	private static String logTag = "Nxt";
	
	private final InputDevice device;
	/**
	 * axisCodes[i] is the axis id whose latest value is kept in axisValues[i]. Both arrays have
	 * one slot per joystick motion range.
	 */
	private final int[] axisCodes;
	private final float[] axisValues;
	/**
	 * Holds 1 for pressed and 0 for released, per key code. A key that was never seen has no
	 * entry, which reads as 0.
	 */
	private final SparseIntArray buttonStates;
	
	public GamepadInputState(InputDevice device) {
		
		this.device = device;
		
		// count the joystick axes
		List<InputDevice.MotionRange> ranges = device.getMotionRanges();
		// The first pass only sizes the arrays. The second pass fills axisCodes in the same order,
		// so index i matches in both. For example, ranges for joystick X, joystick Y and one
		// non-joystick source give axisCount 2 with codes X and Y.
		int axisCount = 0;
		for (InputDevice.MotionRange range : ranges)
			if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
				axisCount++;
		
		axisCodes = new int[axisCount];
		axisValues = new float[axisCount];
		
		int i = 0;
		for (InputDevice.MotionRange range : ranges) {
			if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
				axisCodes[i] = range.getAxis();
				i++;
			}
		}
		
		// button states by key code
		buttonStates = new SparseIntArray();
	}
	
	/**
	 * Treats the four D-pad directions and the centre as gamepad keys, plus every key that
	 * KeyEvent.isGamepadButton accepts.
	 */
	private static boolean isGamepadKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return true;
		default:
			return KeyEvent.isGamepadButton(keyCode);
		}
	}
	
	/**
	 * Resolves a case-insensitive name to a button state (0 or 1) or to an axis value. Names that
	 * match nothing fall through to the numeric key-code lookup at the end.
	 */
	public final float getInputValue(String name) {
		
		float ret = 0;
		// Lower-casing makes "Axis-0" and "AXIS-0" read the same slot. Only axis-0 to axis-9 are
		// named. A name such as axis-3 on a device with three axes fails its length test and
		// continues down to the numeric lookup.
		name = name.toLowerCase();
		
		// dpad
		if (name.equals("up"))
			ret = buttonStates.get(KeyEvent.KEYCODE_DPAD_UP);
		else if (name.equals("down"))
			ret = buttonStates.get(KeyEvent.KEYCODE_DPAD_DOWN);
		else if (name.equals("left"))
			ret = buttonStates.get(KeyEvent.KEYCODE_DPAD_LEFT);
		else if (name.equals("right"))
			ret = buttonStates.get(KeyEvent.KEYCODE_DPAD_RIGHT);
		else if (name.equals("center"))
			ret = buttonStates.get(KeyEvent.KEYCODE_DPAD_CENTER);
		
		else if (name.equals("axis-0") && axisValues.length > 0)
			ret = axisValues[0];
		else if (name.equals("axis-1") && axisValues.length > 1)
			ret = axisValues[1];
		else if (name.equals("axis-2") && axisValues.length > 2)
			ret = axisValues[2];
		else if (name.equals("axis-3") && axisValues.length > 3)
			ret = axisValues[3];
		else if (name.equals("axis-4") && axisValues.length > 4)
			ret = axisValues[4];
		else if (name.equals("axis-5") && axisValues.length > 5)
			ret = axisValues[5];
		else if (name.equals("axis-6") && axisValues.length > 6)
			ret = axisValues[6];
		else if (name.equals("axis-7") && axisValues.length > 7)
			ret = axisValues[7];
		else if (name.equals("axis-8") && axisValues.length > 8)
			ret = axisValues[8];
		else if (name.equals("axis-9") && axisValues.length > 9)
			ret = axisValues[9];
		
		else if (name.startsWith("btn")) {
			// Names starting with btn stay in this block. One outside btn-1 to btn-12, such as
			// btn-13, returns 0 and never reaches the numeric lookup.
			if (name.equals("btn-1"))
				ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_1);
			else if (name.equals("btn-2"))
				ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_2);
			else if (name.equals("btn-3"))
				ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_3);
			else if (name.equals("btn-4"))
				ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_4);
			else if (name.equals("btn-5"))
				ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_5);
			else if (name.equals("btn-6"))
				ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_6);
			else if (name.equals("btn-7"))
				ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_7);
			else if (name.equals("btn-8"))
				ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_8);
			else if (name.equals("btn-9"))
				ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_9);
			else if (name.equals("btn-10"))
				ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_10);
			else if (name.equals("btn-11"))
				ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_11);
			else if (name.equals("btn-12"))
				ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_12);
		}
		
		// named gamepad buttons
		else if (name.equals("x"))
			ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_X);
		else if (name.equals("y"))
			ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_Y);
		else if (name.equals("z"))
			ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_Z);
		else if (name.equals("a"))
			ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_A);
		else if (name.equals("b"))
			ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_B);
		else if (name.equals("c"))
			ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_C);
		else if (name.equals("start"))
			ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_START);
		else if (name.equals("thumbleft"))
			ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_THUMBL);
		else if (name.equals("thumbright"))
			ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_THUMBR);
		else if (name.equals("l1"))
			ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_L1);
		else if (name.equals("r1"))
			ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_R1);
		else if (name.equals("l2"))
			ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_L2);
		else if (name.equals("r2"))
			ret = buttonStates.get(KeyEvent.KEYCODE_BUTTON_R2);
		
		// all other keys by numeric key code
		else ret = buttonStates.get(AppUtils.parseInt(name, 0));
		
		// Any other name is parsed as a key code, so "96" reads the same state as "a" because
		// KEYCODE_BUTTON_A is 96. ret stays 0 when nothing matches.
		return ret;
	}
	
	public final String getDeviceName() {
		return device.getName();
	}
	
	/**
	 * Only the first down event of a press (repeat count 0) records 1. Auto-repeats are still
	 * reported as handled by returning true. Keys that are not gamepad keys return false, meaning
	 * not handled.
	 */
	public final boolean handleKeyDown(KeyEvent event) {
		
		int keyCode = event.getKeyCode();
		
		if (isGamepadKey(keyCode)) {
			
			if (event.getRepeatCount() == 0) {
				String message = KeyEvent.keyCodeToString(keyCode);
				buttonStates.put(keyCode, 1);
				if (DebugFlags.enabled) Log.i(logTag, device.getName() + " - Key Down: " + message);
			}
			
			return true;
			
		} else return false;
	}
	
	public final boolean handleKeyUp(KeyEvent event) {
		
		int keyCode = event.getKeyCode();
		
		if (isGamepadKey(keyCode)) {
			
			// Writes 0 only for a key that already has an entry. A release whose press was never
			// seen adds no entry and still reads as 0.
			if (buttonStates.indexOfKey(keyCode) >= 0) {
				String message = KeyEvent.keyCodeToString(keyCode);
				buttonStates.put(keyCode, 0);
				if (DebugFlags.enabled) Log.i(logTag, device.getName() + " - Key Up: " + message);
			}
			
			return true;
			
		} else return false;
	}
	
	/**
	 * Stores the current value of each tracked axis. The historical samples batched in the event
	 * only go into the log text. Always returns true.
	 */
	public final boolean handleMotion(MotionEvent event) {
		
		StringBuilder message = new StringBuilder();
		message.append(device.getName()).append(" - Joystick Motion:\n");
		final int historySize = event.getHistorySize();
		
		for (int i=0;i<axisCodes.length;i++) {
			
			int axis = axisCodes[i];
			float value = event.getAxisValue(axis);
			// Writing to index i keeps axisValues aligned with axisCodes, which getInputValue
			// relies on for axis-N.
			axisValues[i] = value;
			
			message.append("  ").append(MotionEvent.axisToString(axis)).append(": ");
			
			for (int j=0; j < historySize; j++) {
				message.append(event.getHistoricalAxisValue(axis, j));
				message.append(", ");
			}
			
			message.append(value).append("\n");
		}
		
		if (DebugFlags.enabled) Log.i(logTag, message.toString());
		
		return true;
	}
}

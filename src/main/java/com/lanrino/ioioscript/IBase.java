/*
 * Lets each implementing element be given a string id; GLViewIF and ImageBtnIF store it.
 */
package com.lanrino.ioioscript;

public interface IBase {
	public void SetId(String id);
}

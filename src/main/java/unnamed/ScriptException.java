/*
 * Checked exception for script errors, created with or without a message.
 */
package unnamed;

	public final class ScriptException extends Exception 
	{
		public ScriptException()
		{
			
		}
		
		public ScriptException(String err)
		{
			super(err);
		}
	}

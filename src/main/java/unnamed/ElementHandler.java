/*
 * A script-facing element that keeps its context, its lower-cased options and the id given by
 * SetId.
 */
package unnamed;

import android.content.Context;

import com.lanrino.ioioscript.IBase;

public final class ElementHandler implements IBase {
	
		private Context context;
		private String options,elementId;
		
		/**
		 * Constructor
		 */
		public ElementHandler(Context context, String options){
			// saves the context
			this.context=context;
			// Lower-cases with the default locale, and a null options string throws here.
			this.options=options.toLowerCase();
		}
		
		/**
		 * Set the elements name
		 */
		@Override
		public final void SetId(String elementName){
			this.elementId=elementName;
		}
}

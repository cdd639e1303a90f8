/*
 * Parses a colon-separated response whose first part is a pipe-delimited signature of six fields.
 * It prints those fields back pipe-joined.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.regex.Pattern;

public final class ResponseRecord {
	private String payload;
	public int type, subtype;
	public String name, value, unit;
	private long timestamp;

	ResponseRecord() {
	}

	public static ResponseRecord parse(String ans) {
		String signature, payload;
		// Only the first two colon parts are used, so "1|2|n|v|u|9:data:x" gives signature
		// "1|2|n|v|u|9" and payload "data".
		TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
		splitter.setString(ans);
		Iterator<String> itr = splitter.iterator();
		if (!itr.hasNext()) {
			throw new IllegalArgumentException("Blank response.");
		}
		signature = itr.next();
		if (itr.hasNext()) {
			payload = itr.next();
		} else {
			payload = "";
		}
		// Pattern.quote is needed because TextUtils.split takes a regex. Fields past six are
		// ignored, and a non-numeric type, subtype or timestamp throws NumberFormatException.
		String[] sigParts = TextUtils.split(signature, Pattern.quote("|"));
		if (sigParts.length < 6) {
			throw new IllegalArgumentException("Wrong number of fields.");
		}
		ResponseRecord rec = new ResponseRecord();
		rec.payload = payload;
		rec.type = Integer.parseInt(sigParts[0]);
		rec.subtype = Integer.parseInt(sigParts[1]);
		rec.name = sigParts[2];
		rec.value = sigParts[3];
		rec.unit = sigParts[4];
		rec.timestamp = Long.parseLong(sigParts[5]);
		return rec;
	}

	@Override
	public final String toString() {
		// The payload is left out of the printed form.
		return TextUtils.join("|", new Object[] { type, subtype, name, value,
				unit, timestamp });
	}
}

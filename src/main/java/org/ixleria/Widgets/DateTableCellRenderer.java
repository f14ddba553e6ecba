/*
 * Shows a cell value given in whole seconds as two-digit minutes and seconds joined by the given
 * separator, with the row colours of CustomColorRenderer.
 */
package org.ixleria.Widgets;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DateTableCellRenderer extends CustomColorRenderer {
	private static final long serialVersionUID = 1L;
	private String Separator;

	public DateTableCellRenderer(Map<String, String> global, String separator) {
		super(global);
		Separator = separator;
	}

	@Override
	public void setValue(Object value) {
		if (value != null) {
			long total = Long.parseLong(value.toString());

			// Minutes are not capped at 60: 3725 with a colon separator shows 62:05.
			long imin = TimeUnit.SECONDS.toMinutes(total);
			long isec = TimeUnit.SECONDS.toSeconds(total - (imin * 60));

			String smin = (imin < 10) ? "0" + Long.toString(imin) : Long.toString(imin);
			String ssec = (isec < 10) ? "0" + Long.toString(isec) : Long.toString(isec);

			super.setValue(smin + Separator + ssec);
		} else {
			super.setValue("");
		}
	}
}

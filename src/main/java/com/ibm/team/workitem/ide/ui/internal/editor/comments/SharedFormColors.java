/*
 * Caches one shared FormColors set per SWT Display, creating each set on first request and
 * disposing all cached sets together.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments;

import com.ibm.team.ui.editor.TeamFormColors;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;

public class SharedFormColors {
	
	private Map fDisplayTable;

	public FormColors getFormColors(Display display) {
		if (fDisplayTable == null) {
			fDisplayTable= new HashMap(2);
		}
		
		FormColors formColors= (FormColors) fDisplayTable.get(display);
		if (formColors == null) {
			formColors= new TeamFormColors(display);
			// Marked shared so that form toolkits using these colors leave disposing them to this
			// cache.
			formColors.markShared();
			fDisplayTable.put(display, formColors);
		}
		return formColors;
	}
	
	public void dispose() {
		if (fDisplayTable != null) {
			Iterator iter= fDisplayTable.values().iterator();
			while (iter.hasNext()) {
				FormColors element= (FormColors) iter.next();
				element.dispose();
			}
			// Dropping the map lets a later getFormColors call start a fresh cache instead of
			// returning disposed colors.
			fDisplayTable= null;
		}
	}

}

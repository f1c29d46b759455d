/*
 * Supplies text colors through the JFace global resource manager; the class holds no state, and
 * its dispose does nothing.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class SharedTextColors implements ISharedTextColors {

	public Color getColor(RGB rgb) {
		return JFaceResources.getResources().createColor(rgb);
	}

	public void dispose() {
	}

}

// Stand-in for the team platform's markup util (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.itemview;

public class MarkupUtil {

	/** CSS font declarations of the dialog font (family and size), for whole pages. */
	public static String getGlobalFont() {
		return getFont();
	}

	/** CSS font declarations of the dialog font (family and size). */
	public static String getFont() {
		org.eclipse.swt.graphics.FontData[] data = org.eclipse.jface.resource.JFaceResources.getFontRegistry().getFontData(org.eclipse.jface.resource.JFaceResources.DIALOG_FONT);
		return data.length == 0 ? "" : "font-family: \"" + data[0].getName() + "\"; font-size: " + data[0].getHeight() + "pt;"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * The markup cut after its first maxLength characters of text (tags and entities are kept
	 * whole, open tags are closed), followed by "..." when something was cut.
	 */
	public static String trim(String xml, int maxLength) {
		StringBuilder result = new StringBuilder();
		java.util.Deque<String> open = new java.util.ArrayDeque<String>();
		int text = 0;
		int i = 0;
		while (i < xml.length() && text < maxLength) {
			char c = xml.charAt(i);
			if (c == '<') {
				int end = xml.indexOf('>', i);
				if (end < 0)
					break;
				String tag = xml.substring(i, end + 1);
				String name = tag.replaceAll("^</?\\s*([A-Za-z0-9]*).*$", "$1").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
				if (tag.startsWith("</")) { //$NON-NLS-1$
					if (!open.isEmpty() && open.peek().equals(name))
						open.pop();
				} else if (!tag.endsWith("/>") && !name.equals("br") && !name.equals("img")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					open.push(name);
				}
				result.append(tag);
				i = end + 1;
			} else {
				int end = i + 1;
				if (c == '&' && xml.indexOf(';', i) > 0 && xml.indexOf(';', i) - i < 10)
					end = xml.indexOf(';', i) + 1;
				result.append(xml, i, end);
				text++;
				i = end;
			}
		}
		if (!xml.substring(i).replaceAll("<[^>]*>", "").isEmpty()) //$NON-NLS-1$ //$NON-NLS-2$
			result.append("..."); //$NON-NLS-1$
		while (!open.isEmpty())
			result.append("</").append(open.pop()).append('>'); //$NON-NLS-1$
		return result.toString();
	}

	/** CSS font declarations of the font (family, size and, for SWT.BOLD or SWT.ITALIC in style, weight or style). */
	public static String getFont(String name, int height, int style) {
		return "font-family: \"" + name + "\"; font-size: " + height + "pt;" //$NON-NLS-1$ //$NON-NLS-2$
				+ ((style & org.eclipse.swt.SWT.BOLD) != 0 ? " font-weight: bold;" : "") //$NON-NLS-1$ //$NON-NLS-2$
				+ ((style & org.eclipse.swt.SWT.ITALIC) != 0 ? " font-style: italic;" : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** CSS font declarations of the default font (family and size). */
	public static String getDefaultFont() {
		org.eclipse.swt.graphics.FontData[] data = org.eclipse.jface.resource.JFaceResources.getFontRegistry().getFontData(org.eclipse.jface.resource.JFaceResources.DEFAULT_FONT);
		return data.length == 0 ? "" : getFont(data[0].getName(), data[0].getHeight(), data[0].getStyle()); //$NON-NLS-1$
	}
}

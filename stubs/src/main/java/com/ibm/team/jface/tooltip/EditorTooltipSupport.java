// Stand-in for the team platform's editor tooltip support (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.tooltip;

public abstract class EditorTooltipSupport implements org.eclipse.jface.text.IInformationControl {
}

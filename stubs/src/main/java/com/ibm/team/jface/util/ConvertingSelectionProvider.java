// Stand-in for the team platform's converting selection provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.util;

public abstract class ConvertingSelectionProvider implements org.eclipse.jface.viewers.ISelectionProvider {
}

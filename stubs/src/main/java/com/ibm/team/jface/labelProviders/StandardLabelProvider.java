// Stand-in for the team platform's standard label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.labelProviders;

public class StandardLabelProvider extends org.eclipse.jface.viewers.LabelProvider {
}

// Stand-in for the team platform's type label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.labelProviders;

public abstract class TypeLabelProvider extends org.eclipse.jface.viewers.LabelProvider {
}

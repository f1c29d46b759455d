// Stand-in for the team platform's element removed notifier impl (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.labelProviders;

public class ElementRemovedNotifierImpl {
}

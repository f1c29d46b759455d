// Stand-in for the team platform's operation details aspect editor (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

public abstract class OperationDetailsAspectEditor extends com.ibm.team.process.ide.ui.ProcessAspectEditor {
}

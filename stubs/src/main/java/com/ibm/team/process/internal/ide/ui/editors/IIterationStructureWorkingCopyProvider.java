// Stand-in for the team platform's iteration structure working copy provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui.editors;

public interface IIterationStructureWorkingCopyProvider {
}

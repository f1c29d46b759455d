// Stand-in for the team platform's process proposal context (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

public interface IProcessProposalContext {
}

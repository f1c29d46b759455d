// Stand-in for the team platform's collaboration context provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.collaboration.ui.context;

public interface ICollaborationContextProvider {
}

// Stand-in for the team platform's attribute value proposal provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

public interface IAttributeValueProposalProvider {
}

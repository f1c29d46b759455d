// Stand-in for the team platform's managed item (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

/** An item the repository keeps states of (every auditable item). */
public interface IManagedItem extends com.ibm.team.repository.common.IItem {
}

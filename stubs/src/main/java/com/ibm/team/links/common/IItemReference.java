// Stand-in for the team platform's item reference (not served by any registry): only what this plug-in calls.
package com.ibm.team.links.common;

import com.ibm.team.repository.common.IItemHandle;

public interface IItemReference extends com.ibm.team.links.common.IReference {

	IItemHandle getReferencedItem();
}

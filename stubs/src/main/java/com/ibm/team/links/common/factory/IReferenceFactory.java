// Stand-in for the team platform's reference factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.links.common.factory;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IURIReference;
import java.net.URI;

public interface IReferenceFactory {

	IReferenceFactory INSTANCE = team.platform.stubs.internal.LinkTypes.REFERENCES;

	IItemReference createReferenceToItem(IItemHandle item);

	IItemReference createReferenceToItem(IItemHandle item, String comment);

	IURIReference createReferenceFromURI(URI uri, String comment);
}

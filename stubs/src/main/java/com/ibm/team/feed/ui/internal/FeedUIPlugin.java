// Stand-in for the team platform's feed ui plugin (not served by any registry): only what this plug-in calls.
package com.ibm.team.feed.ui.internal;

public class FeedUIPlugin {

	private static final java.util.Map<String, org.eclipse.jface.resource.ImageDescriptor> RELATIONSHIP_IMAGES = new java.util.HashMap<String, org.eclipse.jface.resource.ImageDescriptor>();

	/** The icon of a relationship of a user to an item (creator, owner, ...): a blank placeholder, the platform's art is not available. */
	public static synchronized org.eclipse.jface.resource.ImageDescriptor getSubjectRelationShipImageDescriptor(String relationshipId) {
		return RELATIONSHIP_IMAGES.computeIfAbsent(relationshipId, id -> org.eclipse.jface.resource.ImageDescriptor.createFromImageDataProvider(zoom -> {
			org.eclipse.swt.graphics.ImageData data = new org.eclipse.swt.graphics.ImageData(16, 16, 24, new org.eclipse.swt.graphics.PaletteData(0xFF0000, 0xFF00, 0xFF));
			data.transparentPixel = 0;
			return data;
		}));
	}
}

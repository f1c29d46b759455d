// Stand-in for the team platform's type label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.labelProviders;

public abstract class TypeLabelProvider extends org.eclipse.jface.viewers.LabelProvider {

	/** Images made for a label provider, freed when it is disposed. */
	public static class Resources {
		private final org.eclipse.jface.resource.LocalResourceManager fManager = new org.eclipse.jface.resource.LocalResourceManager(org.eclipse.jface.resource.JFaceResources.getResources());

		/** The image of the descriptor; the missing image when there is none or it cannot be made. */
		public org.eclipse.swt.graphics.Image createImageWithDefault(org.eclipse.jface.resource.ImageDescriptor descriptor) {
			return com.ibm.team.jface.JazzResources.getImageWithDefault(fManager, descriptor);
		}

		void dispose() {
			fManager.dispose();
		}
	}

	private Resources fResources;

	/** Sets the text and image of the element's label. */
	public abstract void updateLabel(org.eclipse.jface.viewers.ViewerLabel label, Object element);

	@Override
	public String getText(Object element) {
		org.eclipse.jface.viewers.ViewerLabel label = new org.eclipse.jface.viewers.ViewerLabel(null, null);
		updateLabel(label, element);
		return label.getText();
	}

	@Override
	public org.eclipse.swt.graphics.Image getImage(Object element) {
		org.eclipse.jface.viewers.ViewerLabel label = new org.eclipse.jface.viewers.ViewerLabel(null, null);
		updateLabel(label, element);
		return label.getImage();
	}

	protected synchronized Resources getResources() {
		if (fResources == null)
			fResources = new Resources();
		return fResources;
	}

	@Override
	public synchronized void dispose() {
		if (fResources != null)
			fResources.dispose();
		fResources = null;
		super.dispose();
	}
}

/*
 * Builds a one-row summary for the work item editor's quick-information area. The row holds an
 * image label, a title hyperlink and hyperlinks for as many elements as fit the parent's width,
 * plus a "..." link when some elements are left out. Subclasses supply the elements, their
 * identifiers, the image and the link adaptation, and createContent assembles the row from them.
 * It creates links while subtracting each link's width from the space left, then disposes links
 * from the end while the row still overflows. A paint listener draws commas between the links.
 * getSpaceForElements reads fContentComposite, so it can only be called after createContent has
 * set it.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import com.ibm.team.foundation.rcp.ui.dnd.DragSupport;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.Hyperlink;

public abstract class ItemizedQuickInformationEntry<T> extends AbstractQuickInformationEntry<T> {

	/**
	 * Drag source whose dragged selection is always the one item handle given at construction,
	 * whatever the control shows.
	 */
	protected static class ItemDragSupport extends DragSupport {

		private final IItemHandle fItem;

		public ItemDragSupport(Control control, IItemHandle item) {
			super(control);
			this.fItem = item;
		}

		@Override
		protected boolean validateSelection(ISelection selection) {
			// The cast relies on the superclass check having passed; an empty structured selection
			// passes the loop and is accepted.
			if (super.validateSelection(selection)) {
				IStructuredSelection structured = (IStructuredSelection) selection;
				for (Object element : structured.toArray()) {
					if (!(element instanceof IItemHandle))
						return false;
				}
				return true;
			}
			return false;
		}

		public ISelection getSelection() {
			return new StructuredSelection(fItem);
		}

	}

	/**
	 * Count appended to the title, e.g. 3 elements gives "(3)".
	 */
	private final static String ELEMENTS_FORMAT = "(%s)"; //$NON-NLS-1$
	/**
	 * Drawn by the paint listener in the gaps between links; it is not a widget.
	 */
	private final static String SEPARATOR = ","; //$NON-NLS-1$

	protected final static String TEXT_COLON = ":"; //$NON-NLS-1$
	protected final static String TEXT_SEPARATOR = ", "; //$NON-NLS-1$
	protected final static String TEXT_WHITESPACE = " "; //$NON-NLS-1$
	protected final static String TEXT_DOTS = "..."; //$NON-NLS-1$

	protected Composite fElementLinksComposite;
	private Composite fContentComposite;
	/**
	 * Insertion-ordered map from each shown element to its link, so equal elements share one
	 * entry.
	 */
	protected Map<T, Hyperlink> fElementLinks;
	/**
	 * Stays null unless createContent found elements left out or an overflowing row.
	 */
	protected Hyperlink fDotsLink;

	public abstract List<T> getElements();

	public abstract String getShortIdentifier(T element);

	public abstract void adaptElementLink(Hyperlink link, T element);

	public abstract void adaptLDotsLink(Hyperlink link);

	public abstract String getTitle();

	public abstract Image getImage();

	public abstract void adaptTitleLink(Hyperlink link, Label label);

	/**
	 * The number of items.
	 */
	public int getNumberOfElements() {
		// A null list counts as zero elements.
		List<T> elements = getElements();
		return elements != null ? elements.size() : 0;
	}

	/**
	 * Width left in the parent: its width minus the content row's preferred width minus the
	 * parent's GridLayout margins, which count only for a GridLayout parent. E.g. parent 500, row
	 * 320, marginLeft 5, marginRight 5, marginWidth 0 gives 170. A negative result means the row
	 * overflows. Passing true to computeSize recomputes the size after links are added or
	 * disposed.
	 */
	public int getSpaceForElements() {
		int leftMargin = 0, rightMargin = 0;
		if (fContentComposite.getParent().getLayout() instanceof GridLayout) {
			GridLayout parentLayout = (GridLayout) fContentComposite.getParent().getLayout();
			leftMargin = parentLayout.marginLeft + parentLayout.marginWidth;
			rightMargin = parentLayout.marginRight + parentLayout.marginWidth;
		}
		return fContentComposite.getParent().getBounds().width - fContentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x - leftMargin - rightMargin;
	}

	/**
	 * whether the number of items should be shown or not.
	 */
	public boolean showNumberOfElements() {
		return true;
	}

	/**
	 * When false, the elements are reversed and each new link is moved to the front. The last
	 * elements are then shown in their original order, and trimming drops them from the left.
	 */
	public boolean showFirstNElements() {
		return true;
	}

	@Override
	public void createContent(Composite parent) {

		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getQuickInformationPart().getSite().getToolkit();

		fContentComposite = toolkit.createComposite(parent);

		fElementLinks = new LinkedHashMap<T, Hyperlink>();

		RowLayout layout = new RowLayout();
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.spacing = 4;

		fContentComposite.setLayout(layout);
		fContentComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		fContentComposite.setBackground(null);

		Label entryLabel = toolkit.createLabel(fContentComposite, null);
		entryLabel.setImage(getImage());
		entryLabel.setBackground(null);

		// Copy, so reversing leaves the subclass's list untouched.
		final List<T> elements = new ArrayList<T>(getElements());

		if (!showFirstNElements()) {
			Collections.reverse(elements);
		}

		Hyperlink entryLink = createEntryLink(fContentComposite, entryLabel);

		fElementLinksComposite = createLinksComposite(fContentComposite);

		// Measured before any element link exists, with only the image, the title link and the
		// empty links composite.
		int spaceForElements = getSpaceForElements();

		LinkedList<T> shownElements = new LinkedList<T>();

		// The loop stops once the space drops to zero or below, but the link that crosses zero is
		// still created. E.g. 100 px of space and three 40 px links leave -20, so the row
		// overflows until the trimming below. Elements with empty identifiers get no link but
		// still count in elements.size().
		for (int i = 0; i < elements.size() && spaceForElements > 0; i++) {
			T cur = elements.get(i);
			String linkText = getShortIdentifier(cur);
			if (isValidString(linkText)) {
				Hyperlink elementLink = createElementLink(cur, i, linkText);
				spaceForElements -= elementLink.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
				shownElements.add(cur);
			}
		}

		// With no links, the title text drops the colon, and an empty label becomes the links
		// composite's only child.
		if (shownElements.size() == 0) {
			entryLink.setText(getLabel());
			new Label(fElementLinksComposite, SWT.NONE);
		} else if (getSpaceForElements() < 0 || shownElements.size() < elements.size()) {

			// The dots link takes up space too, so the trim below accounts for it. The space is
			// re-measured on each pass because every disposed link shrinks the row.
			createDotsLink();

			while (getSpaceForElements() < 0 && shownElements.size() > 0) {
				T e = shownElements.removeLast();
				removeEntryLink(e);
			}
		}

		// Draws a comma at the right edge of each link except the last one and any link beside the
		// "..." link. The row spacing equals the width of ", ", so the comma fits in the gap.
		fElementLinksComposite.addPaintListener(new PaintListener() {

			public void paintControl(final PaintEvent e) {
				WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getQuickInformationPart().getSite().getToolkit();
				e.gc.setForeground(toolkit.getColors().getColor(IFormColors.SEPARATOR));

				Control[] children = fElementLinksComposite.getChildren();
				for (int i = 0; i < children.length; i++) {
					Control child = children[i];
					Point location = child.getLocation();
					Point size = child.getSize();
					if (i + 1 < children.length && child != fDotsLink && children[i + 1] != fDotsLink) {
						//draw a separator if this is not the last element and there is no "..." element attached to it
						e.gc.drawString(SEPARATOR, location.x + size.x, location.y, true);
					}
				}
			}
		});

	}

	protected boolean isValidString(String text) {
		if (text != null && text.length() > 0)
			return true;
		return false;
	}

	protected Hyperlink createElementLink(T element, int elementIndex, String linkText) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getQuickInformationPart().getSite().getToolkit();
		Hyperlink elementLink = toolkit.createCustomHyperlink(fElementLinksComposite, linkText, SWT.NONE);
		adaptElementLink(elementLink, element);
		// Drops onto an element link are refused by the part.
		getQuickInformationPart().addInvalidDropTarget(elementLink);
		fElementLinks.put(element, elementLink);
		moveElement(elementLink);
		return elementLink;
	}

	protected Hyperlink createDotsLink() {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getQuickInformationPart().getSite().getToolkit();
		fDotsLink = toolkit.createCustomHyperlink(fElementLinksComposite, TEXT_DOTS, SWT.NONE);
		adaptLDotsLink(fDotsLink);
		moveElement(fDotsLink);
		return fDotsLink;
	}

	/**
	 * Moving each new link to the front keeps the reversed creation order in original
	 * left-to-right order. When the first link is created, children[0] is that link itself.
	 */
	private void moveElement(Hyperlink elementLink) {
		if (!showFirstNElements()) {
			elementLink.moveAbove(fElementLinksComposite.getChildren()[0]);
		}
	}

	/**
	 * Space + text + ", " + (dots when not all elements fit) + 2 px. E.g. widths 3, 50, 6 and 9
	 * with canShowAllElements false give 70.
	 */
	protected int getRequiredSpace(String text, boolean canShowAllElements, GC gc) {
		return gc.stringExtent(TEXT_WHITESPACE).x + gc.stringExtent(text).x + gc.stringExtent(TEXT_SEPARATOR).x + ((canShowAllElements) ? 0 : gc.stringExtent(TEXT_DOTS).x) + 2;
	}

	private Hyperlink createEntryLink(Composite parent, Label label) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getQuickInformationPart().getSite().getToolkit();
		Hyperlink entryLink = toolkit.createCustomHyperlink(parent, getLabel() + TEXT_COLON, SWT.NONE);
		adaptTitleLink(entryLink, label);
		return entryLink;
	}

	/**
	 * Disposes an element's link and forgets it; an element with no link is ignored.
	 */
	private void removeEntryLink(T e) {
		if (fElementLinks.containsKey(e)) {
			Hyperlink hyperlink = fElementLinks.get(e);
			hyperlink.dispose();
			fElementLinks.remove(e);
		}
	}

	/**
	 * Title followed by the count, e.g. title T with 3 elements gives "T(3)", or only T when
	 * counts are hidden.
	 */
	private String getLabel() {
		String nOfItems = (showNumberOfElements()) ? String.format(ELEMENTS_FORMAT, getNumberOfElements()) : ""; //$NON-NLS-1$ 
		return getTitle() + nOfItems;
	}

	private Composite createLinksComposite(Composite parent) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getQuickInformationPart().getSite().getToolkit();
		Composite linksComposite = toolkit.createComposite(parent);
		// The GC measures the separator width and is disposed once measuring is done.
		GC gc = new GC(linksComposite);
		linksComposite.setBackground(null);

		RowLayout rl = new RowLayout();
		rl.marginLeft = 0;
		rl.marginRight = 0;
		rl.marginTop = 0;
		rl.marginBottom = 0;
		rl.spacing = gc.stringExtent(TEXT_SEPARATOR).x;

		linksComposite.setLayout(rl);
		gc.dispose();

		return linksComposite;
	}

}

package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.client.internal.ArtifactLink;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.jface.text.source.IAnnotationModel;

/**
 * What the editor shows of a work item's working copy: documents of its summary, its HTML
 * attributes (the description among them) and the new comment; its values resolved to items;
 * its attachments; and the work item changes, told to the listeners of getUIWorkItemListener in
 * the UI thread. Typing in a document marks the working copy dirty; the documents are written
 * into the work item by synchronizeDocumentChanges, which also runs before a save, when a
 * non-empty new comment is added to the work item's comments (and cleared once saved).
 * <p>
 * A working copy adapts to one UI working copy (AdapterFactory, registered in plugin.xml).
 */
public class WorkItemUIWorkingCopy implements IWorkItemUIWorkingCopy {

	/** The annotation type of the marks of markOccurrences. */
	public static final String OCCURRENCE_ANNOTATION_TYPE = "org.eclipse.search.results"; //$NON-NLS-1$

	/** Adapts a working copy to its UI working copy, IWorkItemUIWorkingCopy and WorkItemUIWorkingCopy alike. */
	public static class AdapterFactory implements IAdapterFactory {
		/** Weak values: a UI working copy holds its working copy, which would else never be cleared as a key. */
		private static final Map<WorkItemWorkingCopy, WeakReference<WorkItemUIWorkingCopy>> fgCopies = new WeakHashMap<WorkItemWorkingCopy, WeakReference<WorkItemUIWorkingCopy>>();

		public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
			if (!(adaptableObject instanceof WorkItemWorkingCopy) || !adapterType.isAssignableFrom(WorkItemUIWorkingCopy.class)) {
				return null;
			}
			synchronized (fgCopies) {
				WeakReference<WorkItemUIWorkingCopy> reference = fgCopies.get(adaptableObject);
				WorkItemUIWorkingCopy copy = reference == null ? null : reference.get();
				if (copy == null) {
					copy = new WorkItemUIWorkingCopy((WorkItemWorkingCopy) adaptableObject);
					fgCopies.put((WorkItemWorkingCopy) adaptableObject, new WeakReference<WorkItemUIWorkingCopy>(copy));
				}
				return adapterType.cast(copy);
			}
		}

		public Class<?>[] getAdapterList() {
			return new Class<?>[] { IWorkItemUIWorkingCopy.class, WorkItemUIWorkingCopy.class };
		}
	}

	private final WorkItemWorkingCopy fWorkingCopy;
	private final DocumentModel fSummary;
	private final StyledDocument fNewComment = new StyledDocument();
	/** The document models of the HTML attributes, by attribute id, with their attributes. */
	private final Map<String, DocumentModel> fDocumentModels = new LinkedHashMap<String, DocumentModel>();
	private final Map<String, IAttribute> fAttributes = new LinkedHashMap<String, IAttribute>();
	private final UIWorkItemListener fUIWorkItemListener = new UIWorkItemListener() {
	};
	private ResolvedWorkItem fResolvedWorkItem;
	/** Set while the documents are filled from the work item, so that this does not mark it dirty. */
	private boolean fUpdatingDocuments;

	private final IDocumentListener fDirtyMarker = new IDocumentListener() {
		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			if (!fUpdatingDocuments && fWorkingCopy instanceof WorkItemWorkingCopyImpl) {
				((WorkItemWorkingCopyImpl) fWorkingCopy).setDirty(true);
			}
		}
	};

	private final IWorkItemListener fWorkItemListener = new IWorkItemListener() {
		public void workItemAttributeChanged(final WorkItemChangeEvent event) {
			if (event.affects(fWorkingCopy.getWorkItem())) {
				Runnable update = new Runnable() {
					public void run() {
						updateDocuments(event);
					}
				};
				// a change made in another thread is not waited for: the UI thread, woken for it, ran the listeners' change
				// (handed on below) before the writer had noted its own value, and the rich-text description, which writes
				// from its Swing thread, took its own typing for a change from outside and loaded the whole text anew
				if (Display.getCurrent() == null && PlatformUI.isWorkbenchRunning())
					PlatformUI.getWorkbench().getDisplay().asyncExec(update);
				else
					inUI(update);
				fUIWorkItemListener.workItemAttributeChanged(event);
			}
		}

		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
			if (event.affects(fWorkingCopy.getWorkItem())) {
				fUIWorkItemListener.workItemAttributeDependencyChanged(event);
			}
		}
	};

	private final IWorkingCopyListener fWorkingCopyListener = new IWorkingCopyListener() {
		public void workingCopyEvent(WorkingCopyEvent event) {
			// the documents may be shown in text widgets: they change in the UI thread (a save runs
			// in a background or modal context thread)
			if (event.hasType("aboutToBeSaved")) { //$NON-NLS-1$
				inUI(new Runnable() {
					public void run() {
						synchronizeDocumentChanges();
						appendNewComment();
					}
				});
			} else if (event.hasType("saved") && event.getStatus() != null && event.getStatus().isOK()) { //$NON-NLS-1$
				inUI(new Runnable() {
					public void run() {
						setText(fNewComment, XMLString.EMPTY);
					}
				});
			} else if (event.hasType("reverted")) { //$NON-NLS-1$
				inUI(new Runnable() {
					public void run() {
						setText(fNewComment, XMLString.EMPTY);
						reloadDocuments();
					}
				});
			} else if (event.hasType("aboutToBeDisposed")) { //$NON-NLS-1$
				// the client outlives the working copy: it no longer holds nor tells this one
				((IWorkItemClient) fWorkingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class)).removeWorkItemListener(fWorkItemListener);
			}
		}
	};

	/**
	 * Runs the change of the documents in the UI thread: at once in it, and without a running
	 * workbench (no widget shows a document then); otherwise it waits for the UI thread (which runs
	 * its event loop while a save runs in a modal context).
	 */
	private static void inUI(Runnable runnable) {
		if (Display.getCurrent() != null || !PlatformUI.isWorkbenchRunning()) {
			runnable.run();
			return;
		}
		Display display = PlatformUI.getWorkbench().getDisplay();
		if (display.isDisposed()) {
			runnable.run();
		} else {
			display.syncExec(runnable);
		}
	}

	public WorkItemUIWorkingCopy(WorkItemWorkingCopy workingCopy) {
		fWorkingCopy = workingCopy;
		IWorkItem workItem = workingCopy.getWorkItem();
		fSummary = new DocumentModel(workItem.getHTMLSummary());
		fSummary.getDocument().addDocumentListener(fDirtyMarker);
		fNewComment.addDocumentListener(fDirtyMarker);
		IWorkItemClient client = (IWorkItemClient) workingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
		client.addWorkItemListener(fWorkItemListener);
		workingCopy.addWorkingCopyListener(fWorkingCopyListener);
	}

	public WorkItemWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}

	public IDocument getSummary() {
		return fSummary.getDocument();
	}

	public DocumentModel getSummarySupport() {
		return fSummary;
	}

	public IAnnotationModel getSummaryAnnotationModel() {
		return fSummary.getAnnotationModel();
	}

	/** The document of the description. */
	public IDocument getDescription() {
		return getDocumentModel(IWorkItem.DESCRIPTION_PROPERTY, null, true).getDocument();
	}

	public IDocument getNewComment() {
		return fNewComment;
	}

	/** The document model of the HTML attribute, made from the attribute's value on first use. */
	public DocumentModel getDocumentModel(IAttribute attribute) {
		return getDocumentModel(attribute, true);
	}

	/**
	 * @return the document model of the attribute, or null when there is none and create is false;
	 *         an HTML attribute of the work item always has one (made from its value on first use)
	 */
	public DocumentModel getDocumentModel(IAttribute attribute, boolean create) {
		return getDocumentModel(attribute.getIdentifier(), attribute, create);
	}

	private synchronized DocumentModel getDocumentModel(String attributeId, IAttribute attribute, boolean create) {
		if (attribute != null) {
			fAttributes.put(attributeId, attribute);
		}
		DocumentModel model = fDocumentModels.get(attributeId);
		if (model == null && (create || attribute != null && com.ibm.team.workitem.common.model.AttributeTypes.HTML_TYPES.contains(attribute.getAttributeType()))) {
			model = new DocumentModel(getHTMLValue(attributeId));
			model.getDocument().addDocumentListener(fDirtyMarker);
			fDocumentModels.put(attributeId, model);
		}
		return model;
	}

	private XMLString getHTMLValue(String attributeId) {
		IWorkItem workItem = fWorkingCopy.getWorkItem();
		if (IWorkItem.DESCRIPTION_PROPERTY.equals(attributeId)) {
			return workItem.getHTMLDescription();
		}
		Object value = fAttributes.containsKey(attributeId) ? workItem.getValue(fAttributes.get(attributeId)) : null;
		if (value instanceof XMLString) {
			return (XMLString) value;
		}
		return value == null ? XMLString.EMPTY : XMLString.createFromXMLText(value.toString());
	}

	/**
	 * Writes the changed documents into the work item and marks them clean, in the UI thread like
	 * every change of the documents: a background caller (the potential duplicates search) holds no
	 * lock while it waits for the UI thread, which may itself wait for this lock in a save or revert.
	 */
	public void synchronizeDocumentChanges() {
		inUI(new Runnable() {
			public void run() {
				writeDocumentChanges();
			}
		});
	}

	private synchronized void writeDocumentChanges() {
		IWorkItem workItem = fWorkingCopy.getWorkItem();
		if (fSummary.isDirty()) {
			workItem.setHTMLSummary(fSummary.getDocument().getHTML());
			fSummary.markClean();
		}
		for (Map.Entry<String, DocumentModel> entry : fDocumentModels.entrySet()) {
			DocumentModel model = entry.getValue();
			if (model.isDirty()) {
				XMLString html = model.getDocument().getHTML();
				if (IWorkItem.DESCRIPTION_PROPERTY.equals(entry.getKey())) {
					workItem.setHTMLDescription(html);
				} else if (fAttributes.containsKey(entry.getKey())) {
					workItem.setValue(fAttributes.get(entry.getKey()), html.getXMLText());
				}
				model.markClean();
			}
		}
	}

	private void appendNewComment() {
		if (fNewComment.get().trim().length() > 0) {
			IWorkItem workItem = fWorkingCopy.getWorkItem();
			IComment comment = workItem.getComments().createComment(fWorkingCopy.getTeamRepository().loggedInContributor(), fNewComment.getHTML());
			workItem.getComments().append(comment);
			// it is a comment of the work item now: a save that is refused does not add it twice
			setText(fNewComment, XMLString.EMPTY);
		}
	}

	/** Fills the clean documents again from the work item, after it changed. */
	private void updateDocuments(WorkItemChangeEvent event) {
		if (event.affects(IWorkItem.SUMMARY_PROPERTY) && !fSummary.isDirty()) {
			setText(fSummary, fWorkingCopy.getWorkItem().getHTMLSummary());
		}
		for (Map.Entry<String, DocumentModel> entry : fDocumentModels.entrySet()) {
			if (event.affects(entry.getKey()) && !entry.getValue().isDirty()) {
				setText(entry.getValue(), getHTMLValue(entry.getKey()));
			}
		}
	}

	private synchronized void reloadDocuments() {
		setText(fSummary, fWorkingCopy.getWorkItem().getHTMLSummary());
		for (Map.Entry<String, DocumentModel> entry : fDocumentModels.entrySet()) {
			setText(entry.getValue(), getHTMLValue(entry.getKey()));
		}
	}

	private void setText(DocumentModel model, XMLString html) {
		if (!html.getXMLText().equals(model.getDocument().getHTML().getXMLText())) {
			setText(model.getDocument(), html);
		}
		model.markClean();
	}

	private void setText(StyledDocument document, XMLString html) {
		fUpdatingDocuments = true;
		try {
			document.setHTML(html);
		} finally {
			fUpdatingDocuments = false;
		}
	}

	public UIWorkItemListener getUIWorkItemListener() {
		return fUIWorkItemListener;
	}

	/** Resolves the values of the work item (attributes, items, workflow) for getResolvedWorkItem. */
	public void resolve(IProgressMonitor monitor) throws TeamRepositoryException {
		ResolvedWorkItem resolved = new ResolvedWorkItem(fWorkingCopy);
		resolved.resolve(monitor);
		fResolvedWorkItem = resolved;
	}

	public boolean isResolvedWorkItemSet() {
		return fResolvedWorkItem != null;
	}

	public ResolvedWorkItem getResolvedWorkItem() {
		return fResolvedWorkItem;
	}

	/** The attachments of the work item, with their names and sizes. */
	public Collection<ArtifactLink> getArtifactLinks() {
		List<ArtifactLink> links = new ArrayList<ArtifactLink>();
		IAuditableClient auditableClient = (IAuditableClient) fWorkingCopy.getTeamRepository().getClientLibrary(IAuditableClient.class);
		for (IReference reference : fWorkingCopy.getReferences().getReferences(WorkItemEndPoints.ATTACHMENT)) {
			IAttachment attachment = null;
			if (reference.isItemReference() && ((IItemReference) reference).getReferencedItem() instanceof IAttachmentHandle) {
				attachment = (IAttachment) auditableClient.findCachedAuditable((IAttachmentHandle) ((IItemReference) reference).getReferencedItem(), IAttachment.SMALL_PROFILE);
			}
			links.add(new ArtifactLink(reference, attachment));
		}
		return links;
	}

	private List<DocumentModel> getDocumentModels() {
		List<DocumentModel> models = new ArrayList<DocumentModel>();
		models.add(fSummary);
		models.addAll(fDocumentModels.values());
		return models;
	}

	/**
	 * Marks the occurrences of the text in the documents (summary and HTML attributes).
	 * @param removeOld whether the marks of an earlier call go first
	 */
	public synchronized void markOccurrences(String text, boolean caseSensitive, boolean wholeWord, boolean removeOld) {
		if (removeOld) {
			removeOccurrences();
		}
		if (text == null || text.length() == 0) {
			return;
		}
		String quoted = Pattern.quote(text);
		Pattern pattern = Pattern.compile(wholeWord ? "\\b" + quoted + "\\b" : quoted, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE); //$NON-NLS-1$ //$NON-NLS-2$
		for (DocumentModel model : getDocumentModels()) {
			Matcher matcher = pattern.matcher(model.getDocument().get());
			while (matcher.find()) {
				model.getAnnotationModel().addAnnotation(new Annotation(OCCURRENCE_ANNOTATION_TYPE, false, text), new Position(matcher.start(), matcher.end() - matcher.start()));
			}
		}
	}

	/** Removes the marks of markOccurrences. */
	public synchronized void removeOccurrences() {
		for (DocumentModel model : getDocumentModels()) {
			AnnotationModel annotationModel = model.getAnnotationModel();
			List<Annotation> marks = new ArrayList<Annotation>();
			for (Iterator<Annotation> it = annotationModel.getAnnotationIterator(); it.hasNext();) {
				Annotation annotation = it.next();
				if (OCCURRENCE_ANNOTATION_TYPE.equals(annotation.getType())) {
					marks.add(annotation);
				}
			}
			for (Annotation annotation : marks) {
				annotationModel.removeAnnotation(annotation);
			}
		}
	}
}

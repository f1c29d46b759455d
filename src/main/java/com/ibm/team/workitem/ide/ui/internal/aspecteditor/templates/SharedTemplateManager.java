/*
 * Keeps an editable, ordered list of shared work item templates for a process aspect and writes it
 * back to both the aspect XML and the process attachments. The template map is loaded lazily from
 * the aspect's "template" elements. Each entry gets a validity status checked against attachment
 * content stored under WORKITEM_TEMPLATES_STORAGE_PATH. Add, remove and revert replace the map and
 * notify registered listeners. applyChanges first rewrites the aspect XML, then deletes or
 * rewrites matching attachments and saves the container. Repository work runs inside the active
 * workbench window's progress runner, and its failures are logged rather than thrown.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.templates;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.ConfigurationDataAspect;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplateCheck;
import com.ibm.team.workitem.common.internal.util.BOMAwareInputStream;
import com.ibm.team.workitem.common.template.ITemplateAttributeIdentifiers;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.TemplateInstantiationHistory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;

public class SharedTemplateManager {
	/**
	 * Listeners receive templateChanged only through notifyChanged. They receive
	 * templateStructureChanged followed by dirtyStateChanged(true) after add, remove or revert.
	 * They receive dirtyStateChanged(false) after a revert or a successful apply.
	 */
	public static interface IChangeListener {
		public void templateChanged(SharedTemplate changedTemplate, String[] changedProperties);
		public void templateStructureChanged();
		public void dirtyStateChanged(boolean isDirty);
	}
	
	/**
	 * Charset used to decode attachment bytes before editing them and to write the rewritten
	 * temporary file.
	 */
	public static final String UTF8_ENCODING = "UTF-8";
	/**
	 * Attachments whose path starts with this prefix are treated as templates, and the id is the
	 * remainder without its last four characters. For example, "/workitemtemplates/defect.xml" has
	 * a 19-character prefix and length 29, so substring(19, 25) gives "defect".
	 */
	public static final String WORKITEM_TEMPLATES_STORAGE_PATH = "/workitemtemplates/"; //$NON-NLS-1$
	
	private final ProcessAspect fAspect;
	private final String fProcessAspectId;
	
	private final List<IChangeListener> fListeners;
	/**
	 * Stays null until first needed. Keyed by identifier, so putting an existing id replaces the
	 * entry in its original position. Insertion order is the order updateAspect writes elements
	 * back.
	 */
	private LinkedHashMap<String, SharedTemplate> fTemplates;
	
	public SharedTemplateManager(ProcessAspect aspect, String processAspectId) {
		Assert.isNotNull(aspect);
		Assert.isNotNull(processAspectId);
		
		fAspect = aspect;
		fProcessAspectId = processAspectId;
		fListeners = new LinkedList<SharedTemplateManager.IChangeListener>();
	}
	
	public List<SharedTemplate> getTemplates() {
		if (fTemplates == null) {
			fTemplates = readFromAspect();
		}
		// Returns a fresh list, so callers may reorder it without touching the map, though the
		// template objects themselves are shared.
		return new ArrayList<SharedTemplate>(fTemplates.values());
	}
	
	
	/**
	 * The aspect is written before the attachments, and listeners are told the state is clean only
	 * when the attachment update did not fail.
	 */
	public void applyChanges(Set<String> changedTemplates) {
		// updateAspect runs first because it also loads fTemplates when null, and
		// updateAttachments iterates fTemplates without that check.
		updateAspect();
		if (updateAttachments(changedTemplates)) {
			notifyDirtyStateChanged(false);
		}
	}
	
	public void revertChanges() {
		// Discards in-memory edits by reloading whatever the aspect currently holds, so a revert
		// after applyChanges returns to the applied state.
		fTemplates = readFromAspect();
		notifyStructureChanged();
		notifyDirtyStateChanged(false);
	}
	
	/**
	 * A null list changes nothing but still fires a structure change, which listeners see as
	 * dirty.
	 */
	public void addTemplates(List<SharedTemplate> templates) {
		if (templates != null) {
			if (fTemplates == null) {
				fTemplates = readFromAspect();
			}

			for (SharedTemplate cur : templates) {
				fTemplates.put(cur.getIdentifier(), cur);
			}
		}
		
		notifyStructureChanged();
	}
	
	/**
	 * Unlike addTemplates, a null list returns without notifying listeners. Ids not present are
	 * removed silently, but listeners are still notified.
	 */
	public void removeTemplates(List<SharedTemplate> templates) {
		if (templates != null) {
			if (fTemplates == null) {
				fTemplates = readFromAspect();
			}
			
			for (SharedTemplate cur : templates) {
				fTemplates.remove(cur.getIdentifier());
			}
		}
		else {
			return;
		}

		notifyStructureChanged();
	}
	
	public IProcessItemHandle getProcessItem() {
		// getProjectArea narrows this handle and returns null for any other kind of process item.
		// That null is passed to SharedTemplate and TemplateInstantiationHistory.
		return (IProcessItemHandle) fAspect.getProcessContainerWorkingCopy().getUnderlyingProcessItem().getItemHandle();
	}
	
	public void addListener(IChangeListener listener) {
		// Duplicate registrations are ignored, so each listener receives each event once.
		if (!fListeners.contains(listener)) {
			fListeners.add(listener);
		}
	}
	
	public void removeListener(IChangeListener listener) {
		fListeners.remove(listener);
	}
	
	/**
	 * Unlike the structural notifications, this does not send a dirty-state event.
	 */
	public void notifyChanged(SharedTemplate template, String[] properties) {
		for (IChangeListener listener : fListeners) {
			listener.templateChanged(template, properties);
		}
	}
	
	private IProjectAreaHandle getProjectArea() {
		IProcessItemHandle processItemHandle = getProcessItem();
		if (processItemHandle instanceof IProjectAreaHandle) {
			return (IProjectAreaHandle) processItemHandle;
		}
		return null;
	}
	
	private void notifyStructureChanged() {
		for (IChangeListener listener : fListeners) {
			listener.templateStructureChanged();
			// Each listener gets the structure event before the dirty event.
			listener.dirtyStateChanged(true);
		}
	}
	
	private void notifyDirtyStateChanged(boolean dirty) {
		for (IChangeListener listener : fListeners) {
			listener.dirtyStateChanged(dirty);
		}
	}
	
	/**
	 * Only child elements named "template" become entries. An invalid template is still listed,
	 * carrying its failing status, and a repeated identifier keeps the later element.
	 */
	private LinkedHashMap<String, SharedTemplate> readFromAspect() {
		LinkedHashMap<String, SharedTemplate> templates = new LinkedHashMap<String, SharedTemplate>();

		ModelElement templateRoot = fAspect.getConfigurationElement();
		if (templateRoot != null) {
			// All attachment contents are fetched in one progress run before the loop rather than
			// per element.
			Map<String, String> templateContentMap = readTemplateContents();
			for (Object cur : templateRoot.getChildElements()) {
				ModelElement curElem = (ModelElement) cur;
				if (!curElem.getName().equals("template")) { //$NON-NLS-1$
					continue;
				}

				String name = curElem.getAttribute("name"); //$NON-NLS-1$
				String id = curElem.getAttribute("identifier"); //$NON-NLS-1$
				String description = curElem.getAttribute("description"); //$NON-NLS-1$
				String path = curElem.getAttribute("content");  //$NON-NLS-1$

				SharedTemplate curTemplate = new SharedTemplate(id, name,
						description, path, getProjectArea());
				// The content check only runs when id, name and path pass. A template with no
				// matching attachment is validated with the null returned by get.
				IStatus status = WorkItemTemplateCheck.isValid(id, name, path);
				if (status.getSeverity() == IStatus.OK) {
					status = WorkItemTemplateCheck.isValid(templateContentMap
							.get(curTemplate.getIdentifier()));
				}
				curTemplate.setStatus(status);
				templates.put(id, curTemplate);
			}
		}
		return templates;
	}
	
	
	/**
	 * Returns attachment text keyed by template id. On repository, encoding, interruption or
	 * cancellation failures, it logs and returns whatever was collected, possibly an empty map.
	 */
	private Map<String, String> readTemplateContents() {
		final Map<String, String> result = new HashMap<String, String>();
		
		try  {
			// run(true, true, ...) forks the work off the UI thread and allows cancellation.
			// Checked exceptions must be wrapped in InvocationTargetException to leave the
			// runnable.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(true, true, new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					IProcessContainerWorkingCopy container = fAspect.getProcessContainerWorkingCopy();
					IProcessAttachmentsWorkingCopy processAttachments = container.getProcessAttachments();
					if (processAttachments != null) {
						IProcessAttachmentHandle[] attachments = processAttachments.getAttachments();
						try {
							if (attachments != null) {
								for (IProcessAttachmentHandle curAttmnt : attachments) {
									String curPath = ((IProcessAttachment) curAttmnt.getFullState()).getPath();
									if (curPath != null && curPath.startsWith(WORKITEM_TEMPLATES_STORAGE_PATH)) {
										// template id is the path without the storage folder and the 4-character file extension
										String curTmplId = curPath.substring(WORKITEM_TEMPLATES_STORAGE_PATH.length(), curPath.length() - 4);
										if (curTmplId != null) {
											IContent curCont = processAttachments.getContent(curAttmnt);

											ByteArrayOutputStream outStream = new ByteArrayOutputStream();
											// The attachment's origin is cast to a team repository
											// so its content manager can stream the stored content
											// into memory.
											ITeamRepository repo = (ITeamRepository) curAttmnt.getOrigin();
											IContentManager contentManager = repo.contentManager();
											contentManager.retrieveContent(curCont, outStream, monitor);

											// If two attachment paths yield the same id, the later
											// one overwrites the earlier in the map.
											result.put(curTmplId, outStream.toString(HttpUtil.CharsetEncoding.UTF8.toString()));
										}
									}
								}
							}
						} catch (TeamRepositoryException ex) {
							throw new InvocationTargetException(ex);
						} catch (UnsupportedEncodingException ex) {
							throw new InvocationTargetException(ex);
						}
					}
				}
			});
		} catch (InvocationTargetException ex) {
			WorkItemIDEUIPlugin.getDefault().log(ex.getMessage(), ex);
		} catch (InterruptedException ex) {
			WorkItemIDEUIPlugin.getDefault().log(ex.getMessage(), ex);
		}
		
		return result;
	}
	
	
	/**
	 * Deletes attachments whose template is no longer listed, rewrites the ones named in
	 * changedTemplates, then saves the process container once for all of them. Returns whether
	 * that succeeded.
	 */
	private boolean updateAttachments(final Set<String> changedTemplates) {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(true, true, new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					IProcessContainerWorkingCopy container = fAspect.getProcessContainerWorkingCopy();
					IProcessAttachmentsWorkingCopy processAttachments = container.getProcessAttachments();
					if (processAttachments != null) {
						// Builds the set of ids still listed, skipping empty identifiers. An
						// attachment whose id is not in this set is deleted below.
						Set<String> templates = new HashSet<String>();
						for (SharedTemplate cur : fTemplates.values()) {
							String curId = cur.getIdentifier();
							if (curId.length() > 0) {
								templates.add(curId);
							}
						}
						
						IProcessAttachmentHandle[] attachments = processAttachments.getAttachments();
						try {
							if (attachments != null) {
								for (IProcessAttachmentHandle curAttmnt : attachments) {
									String curPath = ((IProcessAttachment) curAttmnt.getFullState()).getPath();
									if (curPath != null && curPath.startsWith(WORKITEM_TEMPLATES_STORAGE_PATH)) {
										String curTmplId = curPath.substring(WORKITEM_TEMPLATES_STORAGE_PATH.length(), curPath.length() - 4);
										
										if (curTmplId != null) {
											if (!templates.contains(curTmplId)) {
												// Deleting a template's attachment also drops its
												// instantiation history entry for the project area,
												// when a history exists.
												processAttachments.deleteAttachment(curAttmnt);
												
												TemplateInstantiationHistory history = TemplateInstantiationHistory.getInstance(getProjectArea());
												if (history != null) {
													history.deleteEntry(curTmplId);
												}
											} else if (changedTemplates.contains(curTmplId)) {
												// Only templates the caller named in
												// changedTemplates are rewritten, and only when an
												// attachment already exists for them. No attachment
												// is created here.
												updateTemplateInAttachment(curTmplId, curAttmnt, curPath, processAttachments, monitor);
											}
										}
									}
								}
							}
						
							// One save persists every deletion and rewrite. It runs even when the
							// loop changed nothing.
							container.save(monitor);
						} catch (TeamRepositoryException ex) {
							throw new InvocationTargetException(ex);
						}
					}
				}
			});
			// Also reached when the container has no attachments working copy, in which case
			// nothing was saved.
			return true;
		} catch (InvocationTargetException ex) {
			WorkItemIDEUIPlugin.getDefault().log(ex.getMessage(), ex);
		} catch (InterruptedException ex) {
			WorkItemIDEUIPlugin.getDefault().log(ex.getMessage(), ex);
		}
		return false;
	}
	
	/**
	 * Downloads the attachment's current XML and patches its name and description. It writes the
	 * result as UTF-8 to a temporary .xml file and points the attachment at that file under the
	 * same path. IO and Core exceptions are wrapped so they can leave the progress runnable.
	 */
	private void updateTemplateInAttachment(String templateId, IProcessAttachmentHandle attachment,  String attachmentPath, IProcessAttachmentsWorkingCopy processAttachments, IProgressMonitor monitor) throws TeamRepositoryException,
	InvocationTargetException {
		IContent curCont = processAttachments.getContent(attachment);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		ITeamRepository repo = (ITeamRepository) attachment.getOrigin();
		IContentManager contentManager = repo.contentManager();
		contentManager.retrieveContent(curCont, outStream, monitor);
		try {
			// The caller only passes ids found in fTemplates, so get returns a template here.
			String updatedXML = updateTemplateContent(fTemplates.get(templateId), outStream.toString(UTF8_ENCODING));
			File localFile = File.createTempFile("updatedTemplateTemporaryFile", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
			Writer writer = new OutputStreamWriter(new FileOutputStream(localFile), UTF8_ENCODING);
			try {
				writer.write(updatedXML);
			} finally {
				writer.close();
			}
			processAttachments
					.updateAttachmentProperties(attachment, attachmentPath,
							localFile);
		} catch (IOException ex) {
			throw new InvocationTargetException(ex);
		} catch (CoreException ex) {
			throw new InvocationTargetException(ex);
		}
	}
	
	protected String updateTemplateContent(SharedTemplate template, String templateContent) throws IOException, CoreException {
		// BOMAwareInputStream lets the parser accept content that begins with a byte-order mark.
		InputStreamReader reader = new InputStreamReader(new BOMAwareInputStream(new ByteArrayInputStream(templateContent.getBytes(UTF8_ENCODING)), UTF8_ENCODING), UTF8_ENCODING);
		try {
			XMLMemento memento = XMLMemento.createReadRoot(reader);
			IMemento[] children = memento.getChildren();
	
			if (children != null) {
				for (IMemento cur : children) {
					// Only direct children are examined, and matching uses endsWith so prefixed
					// element types also count. Other children and all attributes are left
					// untouched.
					if (cur.getType().endsWith(ITemplateAttributeIdentifiers.NAME.getStringIdentifier())) {					
						cur.putTextData(template.getName());
					} else if (cur.getType().endsWith(ITemplateAttributeIdentifiers.DESCRIPTION.getStringIdentifier())) {
						cur.putTextData(template.getDescription());
					} 
				}
			}

			return memento.asXMLString();
		} finally {
			reader.close();
		}
	}
	
	/**
	 * Rebuilds the whole aspect document from fTemplates in map order. It uses the aspect's own
	 * tag, id and namespace, and adds ` final="true"` only for a ConfigurationDataAspect whose
	 * isFinal is true.
	 */
	private void updateAspect() {
		StringWriter writer = new StringWriter(4096);
	
		String additionalAttributes = ""; //$NON-NLS-1$
		if (fAspect instanceof ConfigurationDataAspect) {
			if (((ConfigurationDataAspect) fAspect).isFinal()) {
				additionalAttributes = String.format(" %s=\"%s\"", "final", Boolean.valueOf(true)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		String startElement = String.format("<%s id=\"%s\" xmlns=\"%s\"%s>\n", fAspect.getXmlTag(), fProcessAspectId, fAspect.getSchemaNamespaceURI(), additionalAttributes); //$NON-NLS-1$
		writer.append(startElement);
	
		if (fTemplates == null) {
			fTemplates = readFromAspect();
		}
		
		for (SharedTemplate cur : fTemplates.values()) {
			XMLMemento memento = XMLMemento.createWriteRoot("template"); //$NON-NLS-1$
			memento.putString("identifier", cur.getIdentifier()); //$NON-NLS-1$
			memento.putString("name", cur.getName()); //$NON-NLS-1$
			memento.putString("description", cur.getDescription()); //$NON-NLS-1$
			memento.putString("content", cur.getPath()); //$NON-NLS-1$
	
			try {
				String xml = memento.asXMLString();
				// Keeps only the text from "<template" onward, dropping any declaration the
				// memento puts before the element so it can be embedded in the parent.
				xml = "\n" + xml.substring(xml.indexOf("<template")); //$NON-NLS-1$ //$NON-NLS-2$
				writer.append(xml);
				writer.append("\n");  //$NON-NLS-1$
			} catch (IllegalStateException ex) { // the stand-in XMLMemento.asXMLString() wraps the IOException
				// A template whose serialization fails is logged and left out, while the remaining
				// templates are still written.
				WorkItemIDEUIPlugin.getDefault().log(ex.getMessage(), ex);
			}
		}
	
		writer.append("</configuration-data>\n"); //$NON-NLS-1$
		fAspect.update(writer.toString(), true);
	}
}

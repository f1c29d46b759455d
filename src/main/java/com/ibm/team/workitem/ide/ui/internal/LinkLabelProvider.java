/*
 * Labels the rows of a link viewer: link types (endpoint descriptors) appear in bold with their
 * icon and display name, and each reference is resolved to the item or object it points at so that
 * a StandardLabelProvider can supply its text, image and font. When resolution yields nothing
 * useful, the methods fall back to the reference comment, its URI, an attachment file icon or the
 * endpoint icon. Every successful resolve records the reference and its object in a weak map. The
 * listener installed in the constructor uses that map to turn change events about resolved objects
 * into change events for the references the viewer actually shows. Images and the bold font belong
 * to one resource manager, which dispose releases.
 */
package com.ibm.team.workitem.ide.ui.internal;

import com.ibm.team.calm.foundation.client.preview.IResourceReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.internal.PropertyUtil;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.ItemURI;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The column index is ignored throughout, so table, plain and viewer-label callers all get the
 * same result for an element.
 */
public class LinkLabelProvider extends LabelProvider implements ITableLabelProvider, IViewerLabelProvider, IFontProvider {

    /**
     * The link-type font and every image built from a descriptor are created through this manager,
     * so one dispose frees them all.
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    /**
     * Created lazily on the first getFont call for a link type, then shared by every link-type
     * row.
     */
    private Font fLinkTypeFont;

    /**
     * Labels the resolved objects. Its change events are relayed to this provider's listeners by
     * the listener registered in the constructor.
     */
    private StandardLabelProvider fStandardLabelProvider;

    // Map between the reference and the corresponding object of the reference that we're displaying
    private Map<IReference, Object> fElementMap = new WeakHashMap<IReference, Object>();

    /**
     * The relay is registered here because viewers listen to this provider, not to the delegate.
     * Without it, changes to a referenced item's label would never repaint the link rows.
     */
    public LinkLabelProvider() {
        fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
        fStandardLabelProvider.addListener(new ILabelProviderListener() {

            public void labelProviderChanged(LabelProviderChangedEvent event) {
                // A null element array means the delegate refreshed everything, which is handled
                // by the else branch.
                Object[] elements = event.getElements();

                if (elements != null) {
                    // A set is used so that a reference reached through several changed elements
                    // is reported only once.
                    Set<Object> mappedElements = new HashSet<Object>();
                    for (Object element : elements) {
                        mappedElements.addAll(findMappedElements(element));
                    }

                    if (!mappedElements.isEmpty()) {
                        // Need to update mapped elements for updates of reference object
                        fireLabelProviderChanged(new LabelProviderChangedEvent(LinkLabelProvider.this, mappedElements.toArray()));
                    }

                } else {
                    // The standard label provider fired an update for all elements, so forward a general label update
                    fireLabelProviderChanged(new LabelProviderChangedEvent(LinkLabelProvider.this));
                }

            }

            // Performs a reverse lookup over every map entry. For example, if two references both
            // resolved to the same item and that item changes, both references are returned and
            // the item itself is not.
            private List<Object> findMappedElements(Object element) {
                List<Object> mappedElements = new ArrayList<Object>();

                if (element instanceof IEndPointDescriptor || element instanceof IReference) {
                    // Link types and references are forwarded as they are
                    mappedElements.add(element);
                } else {

                    // Need to update for all links that map there
                    for (Map.Entry<IReference, Object> entry : fElementMap.entrySet()) {
                        Object object = entry.getValue();

                        // Matching relies on the equals of the stored object, which resolve may
                        // have replaced with a cached auditable instead of the plain handle.
                        if (element.equals(object)) {
                            IReference ref = entry.getKey();
                            if (ref != null) {
                                mappedElements.add(ref);
                            }
                        }
                    }
                }

                return mappedElements;
            }
        });
    }

    /**
     * Tries a fixed order: the link-type icon, the delegate's image for a resource reference, the
     * delegate's image for the resolved object, the endpoint icon for an unresolved URI, an
     * attachment's editor icon, the endpoint icon, and finally an empty icon.
     */
    public Image getColumnImage(Object element, int columnIndex) {

        if (element instanceof IEndPointDescriptor) {
            IEndPointDescriptor endPointType = (IEndPointDescriptor) element;
            ImageDescriptor imageDesc = WorkItemUI.getImageDescriptor(endPointType.getIcon());
            return JazzResources.getImageWithDefault(fResourceManager, imageDesc);
        }

        // Resource references are labelled directly without resolving. A null image here falls
        // through to the reference handling below.
        if (element instanceof IResourceReference) {
            ViewerLabel label = new ViewerLabel(null, null);
            fStandardLabelProvider.updateLabel(label, element);
            Image i = label.getImage();
            if (i != null) {
                return i;
            }
        }

        if (element instanceof IReference) {
            IReference reference = (IReference) element;
            // Resolving also records the reference in the element map, so icon requests alone are
            // enough to make later change events reach this row.
            Object object = resolve(reference);

            if (object != null) {
                //Make sure that we support images resolved for gathered data
                ViewerLabel label = new ViewerLabel(null, null);

                //Project area handles without an origin are not passed to the standard label provider
                if (!(object instanceof IProjectAreaHandle) || ((IProjectAreaHandle) object).getOrigin() != null) {
                    fStandardLabelProvider.updateLabel(label, object);
                }

                Image i = label.getImage();
                if (i != null) {
                    return i;
                }
            } else if (reference.isURIReference()) {
                // An unresolved URI reference is drawn with the icon of this end's endpoint type,
                // even when the link target is unreachable.
                IEndPointDescriptor desc = reference.getLink().getThisEndpointDescriptor(reference);
                ImageDescriptor imageDesc = WorkItemUI.getImageDescriptor(desc.getIcon());
                return JazzResources.getImageWithDefault(fResourceManager, imageDesc);
            }
        }

        // Reached when no earlier step produced an image, including resolved objects for which the
        // delegate gave none.
        ImageDescriptor img = null;

        if (element instanceof IReference && ((IReference) element).isItemReference()) {
            IItemReference ref = (IItemReference) element;
            IItemHandle itemHandle = ref.getReferencedItem();
            // For attachments, the reference comment is treated as a file name, so the workbench
            // editor registry supplies an icon matching its extension.
            if (itemHandle instanceof IAttachmentHandle){
                img = PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(ref.getComment());
            }
        }
        if (img == null) {
            if (element instanceof IReference) {
                IReference ref = (IReference) element;
                IEndPointDescriptor desc = ref.getLink().getThisEndpointDescriptor(ref);
                img = WorkItemUI.getImageDescriptor(desc.getIcon());
            } else {
                // Elements that are neither link types nor references get the empty icon rather
                // than null.
                img = ImagePool.EMPTY_ICON;
            }
        }
        return JazzResources.getImageWithDefault(fResourceManager, img);
    }

    /**
     * Mirrors the image lookup: link-type display name, the delegate's text, a BuildResult label,
     * the reference comment, the URI string, a fixed no-label message, and toString for anything
     * else.
     */
    public String getColumnText(Object element, int columnIndex) {
        if (element instanceof IEndPointDescriptor) {
            IEndPointDescriptor descriptor = (IEndPointDescriptor) element;
            return descriptor.getDisplayName();
        }

        if (element instanceof IResourceReference){
            ViewerLabel label = new ViewerLabel(null, null);
            fStandardLabelProvider.updateLabel(label, element);
            String text = label.getText();
            if (text != null){
                return text;
            }
        }
        if (element instanceof IReference){
            Object object = resolve((IReference)element);
            if  (object != null){
                ViewerLabel label = new ViewerLabel(null, null);
                fStandardLabelProvider.updateLabel(label, object);
                String text = label.getText();
                if (text != null){
                    return text;
                }
                else if (object instanceof EObject) {
					EObject eObject = (EObject) object;
                	// Build results are recognised only by their EClass name, and their label is
                	// read only when the object actually has a "label" feature.
                	if("BuildResult".equals(eObject.eClass().getName())) {
                		EStructuralFeature feature = PropertyUtil.getFeature(eObject, "label");
                		if (feature != null)
                		{
                			return (String) PropertyUtil.get(eObject, "label");
                		}
                	}
                }
            }

            // Reached both when resolution failed and when the resolved object yielded no text. An
            // empty comment counts as absent.
            String comment = ((IReference) element).getComment();
            if (comment != null && comment.length() > 0) {
                return comment;
            } else if (((IReference) element).isURIReference()) {
                // The cast depends on isURIReference being true only for IURIReference instances.
                return ((IURIReference) element).getURI().toString();
            } else {
                return Messages.LinkLabelProvider_NO_LABEL_FOUND;
            }
        }

        return element.toString();
    }

    /**
     * Link types always get the shared bold font. For references, the font is whatever the
     * delegate sets for the resolved object, possibly null.
     */
    public Font getFont(Object element) {
        if (element instanceof IEndPointDescriptor) {
            if (fLinkTypeFont == null) {
                // only do this once
                Font dfltFont = JFaceResources.getDefaultFont();
                // Every FontData entry is made bold, so a font described by several entries stays
                // uniformly bold.
                FontData[] data = dfltFont.getFontData();
                for (int i = 0; i < data.length; i++) {
                    data[i].setStyle(SWT.BOLD);
                }

                fLinkTypeFont =  fResourceManager.createFont(FontDescriptor.createFrom(data));
            }
            return fLinkTypeFont;
        } else {

            Object object = null;
            if (element instanceof IResourceReference){
                object = element;
            } else if (element instanceof IReference){
                object = resolve((IReference)element);
            }

            if  (object != null){
                ViewerLabel viewerLabel = new ViewerLabel(null, null);
                fStandardLabelProvider.updateLabel(viewerLabel, object);
                return viewerLabel.getFont();
            }
        }
        // A null font lets the viewer use its default.
        return null;
    }

    /**
     * Both single-column entry points delegate to column 0.
     */
    public Image getImage(Object element) {
        return getColumnImage(element, 0);
    }

    public String getText(Object element) {
        return getColumnText(element, 0);
    }

    /**
     * Lets the delegate fill the label first, then fills only the parts it left empty. For
     * example, a resolved item with text but no image keeps its text and takes its image from
     * getColumnImage.
     */
    public void updateLabel(ViewerLabel viewerLabel, Object element) {
        if (element instanceof IResourceReference){
            fStandardLabelProvider.updateLabel(viewerLabel, element);
        } else if (element instanceof IReference){
            // Resolution runs here and again inside the fallback calls below, so one update may
            // resolve the same reference several times.
            Object object = resolve((IReference)element);
            if (object != null) {
                fStandardLabelProvider.updateLabel(viewerLabel, object);
            }
        }

        if (viewerLabel.getImage() == null){
            viewerLabel.setImage(getColumnImage(element, 0));
        }

        // An empty string is treated like missing text, so rows are never left blank.
        if (viewerLabel.getText() == null || "".equals(viewerLabel.getText())){
            viewerLabel.setText(getColumnText(element, 0));
        }

        if (viewerLabel.getFont() == null){
            viewerLabel.setFont(getFont(element));
        }

    }

    /**
     * Frees the images and font created here, disposes the delegate and detaches this provider's
     * listeners. Both fields are set to null, so repeated dispose calls do nothing further.
     */
    @Override
    public void dispose() {
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
        if (fStandardLabelProvider != null) {
            fStandardLabelProvider.dispose();
            fStandardLabelProvider = null;
        }
        clearListeners();
    }

    /**
     * Item references yield their referenced handle. URI references are resolved through the
     * link's repository, the URI service and then Hyperlinks. Any auditable handle is swapped for
     * a cached copy when one exists, and every non-null result is recorded for the change relay.
     */
    private Object resolve(IReference reference) {

        Object object = null;

        if (reference.isItemReference()) {
            object = ((IItemReference) reference).getReferencedItem();
        } else if (reference.isURIReference()) {
            //Named (whole area) URIs are not resolved on the UI thread
            boolean wholeArea = false;
            // If the URI cannot be parsed or its location cannot be determined, wholeArea stays
            // false and resolution proceeds.
            try {
                wholeArea = Location.location(((IURIReference) reference).getURI()).isNamed();
            } catch (TeamRepositoryException e1) {
                //If we can't tell, assume it's OK to resolve.
            } catch (IllegalStateException x) {
                //Ignore this exception. The parsing of the URI may throw this exception if it is not of the correct form
                //This is a valid case to ignore for this call.
            } catch (IllegalArgumentException x) {
                //Ignore this exception. The parsing of the URI may throw this exception if it is not of the correct form
                //This is a valid case to ignore for this call.
            }

	    // Display.getCurrent is non-null only on a thread that owns a display. This way named URIs
	    // get no object and no map entry on the UI thread, and callers use their comment, URI and
	    // endpoint-icon fallbacks instead.
	    if (wholeArea && Display.getCurrent() != null) {
        	return object;
	    }
            try {
                ILink link = reference.getLink();
                // The link's own repository is preferred, so URIs resolve against the repository
                // the link was read from.
                if (link != null && link.getOrigin() instanceof ITeamRepository){
                    ITeamRepository repository = (ITeamRepository) link.getOrigin();
                    IAuditableClient client = (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);
                    object = ItemURI.resolveItemHandle(client, ((IURIReference) reference).getURI());
                } else {
                    object = URIService.resolveItemHandle(((IURIReference) reference).getURI());
                }

                if (object == null) {
                	// Used only when both handle lookups return null. The two null arguments are
                	// passed through as they stand.
                	object = Hyperlinks.resolve(((IURIReference) reference).getURI(), null, null);
                }
            } catch (TeamRepositoryException x) {
                // A repository failure is logged and a CoreException is ignored. In either case,
                // object keeps whatever value the earlier steps produced.
                WorkItemIDEUIPlugin.getDefault().log(Messages.LinkLabelProvider_EXCEPTION_RETRIEVING_HANDLE_FROM_URI, x);
            } catch (CoreException x) {
                // ignore
            }
        }

        if (object instanceof IAuditableHandle) {
            IAuditableHandle handle = (IAuditableHandle) object;
            // A handle without an origin borrows the repository of the link it came from; if no
            // repository is found either way, the cache lookup is skipped and the handle is kept.
            ITeamRepository repository = (ITeamRepository) handle.getOrigin();
            if (repository == null) {
                if (reference.getLink() != null && reference.getLink().getOrigin() instanceof ITeamRepository) {
                    repository = (ITeamRepository) reference.getLink().getOrigin();
                }
            }
            if (repository != null) {
                IAuditableClient client = (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);

                // Only an already cached auditable replaces the handle. When none is found, the
                // handle itself is returned and labelled.
                IAuditable cachedAuditable = client.findCachedAuditable(handle, ItemProfile.createProfile(handle.getItemType(), Collections.emptyList()));
                if (cachedAuditable != null) {
                    object = cachedAuditable;
                }
            }
        }

        if (object != null){
            // Keys are held weakly, so references the viewer drops can leave the map. Null results
            // are never stored and so never receive relayed updates.
            fElementMap.put(reference, object);
        }

        return object;
    }
}

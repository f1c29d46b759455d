/*
 * Static helpers for the work item aspect editors: null-tolerant equality for values and maps,
 * collator-based sorting and labels for workflows and process attachments, small SWT layout
 * helpers and string checks. The icon helpers let a user pick image files, filter them by suffix,
 * resolve path clashes against a process container's attachments, shrink anything over 16x16 to a
 * 16x16 PNG and attach it. Icon URLs are resolved back to images from an attachment's local file,
 * a file URL or the repository, and a resolver is scheduled for uncached remote images. The link
 * helpers cache a sorted list of work item link end points on first use and convert each end point
 * to and from a "linkTypeId/end" key.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessContainerHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.repository.common.validation.IStringSizeConstraintErrorStatus;
import com.ibm.team.workitem.client.internal.util.RemoteImages;
import com.ibm.team.workitem.common.internal.ResourceLocation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation.WIAttribute;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.ide.ui.internal.LinkLabelProvider;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AspectEditorUtil {
    public static final String ID = "id"; //$NON-NLS-1$
    public static final String WORKFLOWS_CONFIGURATION_POINT = "com.ibm.team.workitem.configuration.workflow"; //$NON-NLS-1$
    public static final String WORKFLOW_BINDING_CONFIGURATION_POINT = "com.ibm.team.workitem.configuration.workflowBinding"; //$NON-NLS-1$
    public static final String ENUMERATIONS_CONFIGURATION_POINT = "com.ibm.team.workitem.configuration.enumerations"; //$NON-NLS-1$
    public static final String QUICKINFORMATION_CONFIGURATION_POINT = "com.ibm.team.workitem.editor.configuration.quickinformationconfiguration"; //$NON-NLS-1$
    public static final String EDITOR_PRESENTATIONS_CONFIGURATION_POINT = "com.ibm.team.workitem.editor.configuration.presentations"; //$NON-NLS-1$
    
    
    public static final String ERROR = "error"; //$NON-NLS-1$
    public static final String MESSAGE = "message"; //$NON-NLS-1$
    
    public static final int MAX_SPECIFICATION_STRING_LENGHT = 250;
    
    /**
     * Null-tolerant equality: two nulls are equal, and a null first argument never equals a
     * non-null second. Otherwise the first object's equals decides, so only o1's implementation is
     * ever consulted.
     */
    public static boolean equals(Object o1, Object o2) {
        if(o1 == null && o2 == null)
            return true;
        if(o1 != null)
            return o1.equals(o2);
        return false;
    }
    
    /**
     * The maps are equal when each has exactly the other's keys and every key's values match by
     * equals above. Both key sets are walked, so a key present only in map2 is caught too: {a=1}
     * against {a=1, b=null} fails in the second loop even though b's value is null. A null map on
     * either side throws.
     */
    public static boolean equalMaps(Map map1,Map map2){
        
        for (Iterator iterator = map1.keySet().iterator();iterator.hasNext();) {
            Object key = iterator.next();
            if(!map2.containsKey(key)){
                return false;
            }else
                if(!equals(map1.get(key), map2.get(key))){
                    return false;
                }
        }
        for (Iterator iterator = map2.keySet().iterator();iterator.hasNext();) {
            Object key = iterator.next();
            if(!map1.containsKey(key)){
                return false;
            }else
                if(!equals(map1.get(key), map2.get(key))){
                    return false;
                }
        }
        return true;
    }

    /**
     * Orders workflows by display name with the locale collator. A null or blank name is replaced
     * by the workflow identifier, so unnamed workflows sort among the named ones by their id.
     */
    public static class WorkflowComparator implements Comparator<WFWorkflow> {
        public WorkflowComparator() {
        }

        public int compare(WFWorkflow o1, WFWorkflow o2) {
            // compare by name, falling back to the id when the name is empty.
            String name1 = o1.getName();
            if (name1 == null || "".equals(name1.trim())) { //$NON-NLS-1$
                name1 = o1.getIdentifier();
            }
            String name2 = o2.getName();
            if (name2 == null || "".equals(name2.trim())) { //$NON-NLS-1$
                name2 = o2.getIdentifier();
            }
            Collator cache = CollatorCache.getInstance();
            return cache.compare(name1, name2);
        }
    }
    
    /**
     * Parses what follows the last dot, skipping the one character right after it, and returns -1
     * when nothing follows or the rest is not an int. Examples: "a.b.s3" gives 3, and "a.b." gives
     * -1 because length 4 is below 3+2. "a.b.s" gives -1 because the empty remainder fails to
     * parse. An id without a dot is read from index 1, so "x12" gives 12.
     */
    public static int getIdNumberSuffix(String id) {
        int index = id.lastIndexOf("."); //$NON-NLS-1$
        if (id.length() < index + 2) {
            return -1;
        }
        String sub = id.substring(index + 2);
        try {
            return Integer.valueOf(sub);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
    
    /**
     * Lets the combo drop-down show up to 15 entries before it needs a scroll bar.
     */
    public static void adaptCombo(Combo combo) {
        combo.setVisibleItemCount(15);
    }
    
    /**
     * Folds the attribute names pairwise through the list template, so [A, B, C] becomes
     * bind(bind(A, B), C). The list must not be empty, since the first name is read without a
     * hasNext check.
     */
    public static String attributeListAsString(List<WIAttribute> attributes) {
        Iterator<WIAttribute> iter = attributes.iterator();
        String res = iter.next().getName();
        while (iter.hasNext()) 
            res = NLS.bind(Messages.AspectEditorUtil_LIST_OF_TYPES, res, iter.next().getName());
        return res;
    }
    
    /**
     * Uses the same pairwise folding for the category's type names, then binds the joined names
     * with the category identifier in a second template. Returns null when the category is null or
     * has no types.
     */
    public static String getTypeCategoryDisplayName(TypeCategory typeCategory) {
        if (typeCategory != null && typeCategory.getTypes() != null && !typeCategory.getTypes().isEmpty()) {
            Iterator<TypeCategory.Type> iter = typeCategory.getTypes().iterator();
            String res = iter.next().getName();
            while (iter.hasNext()) 
                res = NLS.bind(Messages.AspectEditorUtil_LIST_OF_TYPES, res, iter.next().getName());
            return NLS.bind(Messages.AspectEditorUtil_CATEGORYID_LIST, res, typeCategory.getIdentifier());
        } else
            return null;
    }
    
    /**
     * Adds an empty composite whose only job is to reserve size pixels of height. The toolkit is
     * used when given, so the filler gets form styling. The GridData hint only takes effect when
     * the parent lays out with a GridLayout.
     */
    public static void createFiller(Composite workingArea, FormToolkit toolkit, int size) {
        Composite filler;
        if (toolkit == null)
            filler = new Composite(workingArea, SWT.NONE);
        else
            filler = toolkit.createComposite(workingArea, SWT.NONE);
        GridData gd = new GridData();
        gd.heightHint = size;
        filler.setLayoutData(gd);
    }
    
    /**
     * Sorts process attachments by file name rather than full path, using one collator held by the
     * class.
     */
    public static class ProcessAttachmentSorter extends ViewerSorter {
        
        private static Collator collator = CollatorCache.getInstance();
        
        static {
            // Secondary strength makes comparisons ignore case differences while still telling
            // accented letters apart.
            collator.setStrength(Collator.SECONDARY);
        }
        
        /**
         * A path with a slash after its first character is cut to the part after the last slash,
         * plus a trailing space, so "/icons/bug.gif" becomes "bug.gif ". A path whose only slash
         * is the leading one stays whole. Two elements that are not both attachments compare as 0.
         */
        public int compare(Viewer viewer, Object e1, Object e2) {
            if (e1 instanceof IProcessAttachment && e2 instanceof IProcessAttachment) {
                String name1 = ((IProcessAttachment)e1).getPath();
                if (name1.lastIndexOf("/") > 0) //$NON-NLS-1$
                    name1 = name1.substring(name1.lastIndexOf("/") + 1) + " "; //$NON-NLS-1$ //$NON-NLS-2$
                String name2 = ((IProcessAttachment)e2).getPath();
                if (name2.lastIndexOf("/") > 0) //$NON-NLS-1$
                    name2 = name2.substring(name2.lastIndexOf("/") + 1) + " "; //$NON-NLS-1$ //$NON-NLS-2$
                return collator.compare(name1, name2);
            }
            return 0;
        }

    }

    /**
     * Table label provider for process attachment handles. One configured column shows the
     * shortened attachment path and another shows the attachment rendered as an icon. Every other
     * column, and every element that is not an attachment handle, yields null.
     */
    public static class IconLabelProvider extends LabelProvider implements ITableLabelProvider {

        private final int fLabelColumn;
        private final int fImageColumn;
        /**
         * Asked for the process container on every label request instead of caching it, so labels
         * follow whatever container it currently returns.
         */
        private final IPrefixProvider fPrefixProvider;
        /**
         * Passed through to the image lookup, which creates the icon images with it.
         */
        private final ResourceManager fResourceManager;

        public IconLabelProvider(IPrefixProvider prefixProvider, int labelColumn, int imageColumn, ResourceManager resourceManager) {
            fPrefixProvider = prefixProvider;
            fLabelColumn = labelColumn;
            fImageColumn = imageColumn;
            fResourceManager = resourceManager;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            if (element instanceof IProcessAttachmentHandle) {
                IProcessAttachmentHandle file = (IProcessAttachmentHandle) element;
                if (columnIndex == fLabelColumn) {
                    // Shortens the path the same way ProcessAttachmentSorter does, trailing space
                    // included, so labels and sort keys have the same form.
                    String path = fPrefixProvider.getProcessContainer().getProcessAttachments().getPath(file);
                    if (path.lastIndexOf("/") > 0) //$NON-NLS-1$
                        path = path.substring(path.lastIndexOf("/") + 1) + " "; //$NON-NLS-1$ //$NON-NLS-2$
                    return path;
                }
            }
            return null;
        }

        public Image getColumnImage(Object element, int columnIndex) {
            if (element instanceof IProcessAttachmentHandle) {
                IProcessAttachmentHandle file = (IProcessAttachmentHandle) element;
                if (columnIndex == fImageColumn) {
                    try {
                        // The stored path is turned into a relative process attachment URI before
                        // lookup. A path that cannot form a URI gets no image.
                        return getImage(element, ResourceLocation.createRelativeProcessAttachmentURI(fPrefixProvider.getProcessContainer().getProcessAttachments().getPath(file)).toString());
                    } catch (URISyntaxException e) {
                        return null;
                    }
                }
            }
            return null;

        }

        /**
         * The callback is handed on to the icon resolver that is scheduled for uncached remote
         * images. When run, it fires a label change for this one element, so the viewer asks for
         * its image again.
         */
        private Image getImage(final Object element, String iconPath) {
            return AspectEditorUtil.getImage(fPrefixProvider.getProcessContainer(), iconPath, fResourceManager, new Runnable() {
                public void run() {
                    fireChanged(element);
                }
            });
        }

        /**
         * Notifies listeners that the labels of this one element changed.
         */
        final void fireChanged(Object element) {
            fireLabelProviderChanged(new LabelProviderChangedEvent(this, element));
        }
    }

    /* 
     * NOW THE BIG ICON THINGS
     */
    
    private static String[] checkFileNames(Shell shell, String[] fileNames) {
        // Keeps names whose text after the last dot is an allowed suffix. The suffix is compared
        // in lower case with the root locale, so "ICON.PNG" passes under any default locale. Names
        // without a dot are rejected.
        List<String> list = new ArrayList<String>();
        List<String> invalids = new ArrayList<String>();
        for (String name: fileNames) {
            int index = name.lastIndexOf('.');
            if (index == -1) {
                invalids.add(name);
                continue;
            }
            String end = name.substring(index +1);
            if (validSuffixes.contains(end.toLowerCase(Locale.ROOT))) 
                list.add(name);
            else
                invalids.add(name);
        }
        // All rejected names are folded into one string through the append template and shown in a
        // single information dialog. The accepted names are returned either way, and the result
        // may be empty.
        if (!invalids.isEmpty()) {
            String fil = "";
            for(String f:invalids)
                fil = NLS.bind(Messages.AspectEditorUtil_APPEND_FILENAME_TO_LIST, fil, f);
            String message = NLS.bind(Messages.AspectEditorUtil_INVALID_TYPES_MESSAGE, fil);
            MessageDialog.openInformation(shell, Messages.AspectEditorUtil_INVALID_TYPES_TITLE, message);
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Allowed image extensions in lower case. The static block below fills it at class
     * initialization, before any method can call checkFileNames.
     */
    private static Set<String> validSuffixes = new HashSet<String>();
    static {
        validSuffixes.add("jpg"); //$NON-NLS-1$
        validSuffixes.add("jpeg"); //$NON-NLS-1$
        validSuffixes.add("ico"); //$NON-NLS-1$
        validSuffixes.add("gif"); //$NON-NLS-1$
        validSuffixes.add("tif"); //$NON-NLS-1$
        validSuffixes.add("tiff"); //$NON-NLS-1$
        validSuffixes.add("bmp"); //$NON-NLS-1$
        validSuffixes.add("gif"); //$NON-NLS-1$
        validSuffixes.add("png"); //$NON-NLS-1$
    }

    /**
     * Resolves the URL to a descriptor and lets JazzResources produce the Image through the given
     * resource manager. Null means the URL could not be resolved at all. A remote image that is
     * not yet cached gives the empty placeholder icon rather than null.
     */
    public static Image getImage(IProcessContainerWorkingCopy workingCopy, final String iconUrl, ResourceManager resourceManager, Runnable handler) {
        final ImageDescriptor image = getImageDescriptor(workingCopy, iconUrl, handler);       
        if (image == null) {
            return null;
        }
        return JazzResources.getImage(resourceManager, image, null);
    }

    /**
     * Tries three sources in order. A "processattachment" URL is matched against the working
     * copy's attachment paths and loaded from the attachment's local file, and a "file" URL is
     * loaded directly. When neither gives a descriptor, as with an attachment that has no local
     * file or a malformed file URL, the URL is resolved against the container and its repository.
     */
    private static ImageDescriptor getImageDescriptor(IProcessContainerWorkingCopy workingCopy, final String iconUrl, Runnable handler) {
        if (iconUrl.startsWith("processattachment")) {   //$NON-NLS-1$ 
            IProcessAttachmentHandle[] attachments = workingCopy.getProcessAttachments().getAttachments();
            for (IProcessAttachmentHandle handle : attachments) {
                // Only the first attachment with the matching path is considered; break then
                // leaves the loop so the repository lookup below handles it.
                if (extractPath(iconUrl).equals(workingCopy.getProcessAttachments().getPath(handle))) {
                    File localFile = workingCopy.getProcessAttachments().getLocalFile(handle);
                    if (localFile != null) {
                        return ImageDescriptor.createFromFile(null, localFile.getAbsolutePath());
                    }
                    break;
                }
            }
        } else if (iconUrl.startsWith("file")) {  //$NON-NLS-1$
            try {
                return ImageDescriptor.createFromURL(new URL(iconUrl));
            } catch (MalformedURLException e) {
            }
        }
        // Any failure here ends in a null result, for example a bad URI or a container whose
        // origin is not a team repository.
        try {
            ITeamRepository repository = (ITeamRepository) workingCopy.getUnderlyingProcessItem().getOrigin();
            URL sourceURL = ResourceLocation.getResourceURL((IProcessContainerHandle) workingCopy.getUnderlyingProcessItem(), new URI(iconUrl), repository.getRepositoryURI());                                
            // Image content service URLs are served from the local cache when it holds them.
            // Otherwise an IconResolver is scheduled with the handler and the empty icon is
            // returned at once, so the caller does not wait for the download.
            if (ResourceLocation.isImageContentServiceURL(sourceURL)) {
                URL imageURL = RemoteImages.getCachedImageContentServiceURL(sourceURL.toURI());
                if (imageURL == null) {
                    new IconResolver(repository, sourceURL, handler).schedule();
                    return ImagePool.EMPTY_ICON;
                } else {
                    return WorkItemUI.getImageDescriptor(imageURL);                                        
                }    
            }
            return WorkItemUI.getImageDescriptor(sourceURL);
        } catch (Exception e) {
        }
        return null;
    }
    
    private static String extractPath(String relativeIconUrl) {
        int index = relativeIconUrl.indexOf("://") + 2; //$NON-NLS-1$
        if (index == 1) {
            // "://" not found. Try to find ":/" after position 0.
            index = relativeIconUrl.indexOf(":/") + 1; //$NON-NLS-1$
        }
        if (index > 0) {
            return relativeIconUrl.substring(index);
        }
        return relativeIconUrl;
    }

    /**
     * Tracks the attachment paths already taken, seeded from the working copy, so files picked in
     * one dialog are checked against existing attachments and against each other.
     */
    private static class PathChecker {

        private final Set<String> existingPaths = new HashSet<String>();

        PathChecker(IProcessAttachmentsWorkingCopy workingCopy) {
            for (IProcessAttachmentHandle handle : workingCopy.getAttachments()) {
                existingPaths.add(workingCopy.getPath(handle));
            }
        }

        /**
         * Returns false for a taken path; otherwise it claims the path and returns true, so a
         * second file mapped to the same name in the same batch gets a clash prompt.
         */
        public boolean check(String path) {
            if (existingPaths.contains(path)) {
                return false;
            }
            existingPaths.add(path);
            return true;
        }
    }

    /**
     * Lets the user pick image files and stores each one as a process attachment under iconPrefix.
     * Files with unsupported suffixes are dropped with a notice, and each remaining file gets the
     * path prefix/name with spaces turned into underscores. A clash with a taken path prompts for
     * another name until the name is free or the user cancels that file. Images larger than 16
     * pixels are scaled, saved as temporary PNGs and attached; the rest are attached as chosen,
     * and the resized names are reported at the end.
     */
    public static void addProcessAttachement(final Shell shell, IProcessAttachmentsWorkingCopy processAttachmentWorkingCopy, final String iconPrefix) {
        FileDialog dialog = new FileDialog(shell, SWT.MULTI);
        dialog.setText(Messages.AspectEditorUtil_CHOOSE_FILE); 
        dialog.setFilterExtensions(new String [] {"*.bmp;*.gif;*.jpg;*.png", "*"}); //$NON-NLS-1$ //$NON-NLS-2$
        // open returns null only when the dialog is cancelled. The selected names are read
        // afterwards from getFileNames, and their directory from getFilterPath.
        String filePath = dialog.open();
        if (filePath == null) {
            // canceled
            return;
        }
        final String prefix;
        // Example: "icons" and "/icons" both become "/icons", so "my bug.png" is stored as
        // "/icons/my_bug.png".
        if (!iconPrefix.startsWith("/")) { //$NON-NLS-1$
            prefix = "/" + iconPrefix; //$NON-NLS-1$
        } else {
            prefix = iconPrefix;
        }
        if (dialog.getFileNames().length > 0) {
            String path = dialog.getFilterPath();
            String[] fileNames = checkFileNames(shell, dialog.getFileNames());
            PathChecker checker = new PathChecker(processAttachmentWorkingCopy);
            ArrayList<String> resizedImages = new ArrayList<String>();
            for (final String f : fileNames) {
                String name = prefix + "/" + f; //$NON-NLS-1$
                // Replace spaces with underscores
                name = name.replace(' ', '_');
                boolean canceled = false;
                while (!canceled && !checker.check(name)) {
                    // Anonymous Runnables can only read final locals, so this array carries the
                    // new name in slot 0 and the cancel flag in slot 1 back out of the dialog
                    // code.
                    final Object[] values = new Object[] {name, new Boolean(canceled)};
                    // syncExec runs the dialog on the UI thread and blocks until it finishes, so
                    // both slots are set before they are read below. When called on the UI thread,
                    // it runs at once.
                    shell.getDisplay().syncExec(new Runnable() {
                        public void run() {
                            // The dialog starts with the file's own last segment, and the answer
                            // replaces only the part after the prefix.
                            InputDialog inputDialog = new InputDialog(shell, Messages.AspectEditorUtil_ATTACHMENT_EXISTS_TITLE, NLS.bind(Messages.AspectEditorUtil_ATTACHMENT_EXISTS_MESSAGE, f), new Path(f).lastSegment(), new IInputValidator() {
                                public String isValid(String newText) {
                                    if (newText == null || newText.trim().length() == 0) {
                                        return Messages.AspectEditorUtil_SPECIFY_PATH;
                                    }
                                    // Blank input is refused. The path is checked with the item
                                    // validator for attachment paths, but only a string size
                                    // violation is reported; other non-OK results still let the
                                    // name through.
                                    IStatus valid = IItemValidator.INSTANCE.validateAttribute(IProcessAttachment.ITEM_TYPE, "path", newText); //$NON-NLS-1$
                                    if (valid.getSeverity() != IStatus.OK) {
                                        if (valid instanceof IStringSizeConstraintErrorStatus) {
                                            return NLS.bind(Messages.AspectEditorUtil_INVALID_PATH, valid.getMessage());
                                        }
                                    }
                                    return null;
                                }
                            });
                            if (inputDialog.open() == Window.OK) {
                                String fName = inputDialog.getValue();
                                // The new name goes back through the loop condition, so it is
                                // checked against taken paths and may prompt again.
                                values[0] = prefix + "/" + fName; //$NON-NLS-1$
                            } else {
                                values[1] = Boolean.TRUE;
                            }
                        }
                    });
                    name = (String) values[0];  
                    canceled = ((Boolean) values[1]).booleanValue();
                }
                // A cancelled prompt skips only this file, and the remaining files are still
                // processed.
                if (canceled) {
                    continue;
                }
                // The file is looked up under the dialog's directory; a missing file is reported
                // and skipped.
                File file = new File(path + "/" + f); //$NON-NLS-1$
                if (!file.exists()) {
                    MessageBox mb = new MessageBox(shell, SWT.OK);
                    mb.setText(Messages.AspectEditorUtil_FILE_DNE_TITLE);
                    mb.setMessage(NLS.bind(Messages.AspectEditorUtil_FILE_DNE, file));
                    mb.open();
                    continue;
                }
                
                //Open the image
                Image img = new Image(shell.getDisplay(), path + "/" + f); //$NON-NLS-1$
                // Either side above 16 pixels triggers scaling. scale forces exactly 16x16, so a
                // 32x48 image is squashed rather than kept in proportion.
                if (img.getBounds().height > 16 || img.getBounds().width > 16) {
                    resizedImages.add(name);
                    file = null;
                    try {
                        Image original = img;
                        // The scaled data becomes a new Image, and the original is released at
                        // once to free its OS handle.
                        img = new Image(Display.getDefault(), scale(original.getImageData()));
                        original.dispose();
                        
                        // The PNG is written to a temp file named after the original, and the
                        // attachment is created from that file. The file is removed only when the
                        // JVM exits.
                        file = File.createTempFile(f, ".png"); //$NON-NLS-1$
                        
                        ImageLoader imageLoader = new ImageLoader();
                        imageLoader.data = new ImageData[] {img.getImageData()};
                        imageLoader.save(file.getPath(), SWT.IMAGE_PNG);            
                                        
                        processAttachmentWorkingCopy.createAttachment(name, file);
                    } catch (IOException e) {
                        // On a write failure the stack trace is printed and no attachment is
                        // created for this file, although its name is already in the resized list.
                        e.printStackTrace();
                    } finally {
                        // Remove the file on exit and release the image
                        if (file != null) 
                            file.deleteOnExit();
                        if (img != null)
                            img.dispose();
                    }
                } else {
                    img.dispose();
                    // Small images are attached straight from the chosen file.
                    processAttachmentWorkingCopy.createAttachment(name, file);
                }
            }
            int resizedImagesSize = resizedImages.size();
            if (resizedImagesSize > 0) {
                MessageBox mb = new MessageBox(shell, SWT.OK);
                mb.setText(Messages.AspectEditorUtil_ICON_TOO_LARGE_TITLE);
                // The header depends on the count: one resized file uses the singular text and
                // more use the plural, with each name on its own line after it.
                String msg = Messages.AspectEditorUtil_ICON_TOO_LARGE_PLURAL;
                if (resizedImagesSize == 1)
                    msg = Messages.AspectEditorUtil_ICON_TOO_LARGE_SINGULAR;
                for (int i = 0; i < resizedImagesSize; i ++) {
                    msg+=resizedImages.get(i) + "\n"; //$NON-NLS-1$
                }
                mb.setMessage(msg);
                mb.open();
            }
        }
    }
    
	/**
	 * Re-sizes the image to a 16x16 frame
	 * 
	 * @param imageData Data to scale.
	 * @return The scaled <code>ImageData</code> or <code>null</code> if the image data is null.
	 */
    public static ImageData scale(ImageData imageData) {
		if (imageData == null) {
			return null;
		}
		int PHOTO_FRAME_HEIGHT = 16;
		int PHOTO_FRAME_WIDTH = 16;
		// scaledTo ignores the aspect ratio, so a 64x32 icon also becomes 16x16. An index failure
		// during scaling is rethrown as an SWTException with ERROR_INVALID_IMAGE.
		// addProcessAttachement catches only IOException around this call, so the exception
		// propagates to its caller.
		try {
			// Scale it to fit the 16x16 frame.
			return imageData.scaledTo(PHOTO_FRAME_WIDTH, PHOTO_FRAME_HEIGHT);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Report a failed scaling as an invalid image.
			SWTException swtExcept = new SWTException(SWT.ERROR_INVALID_IMAGE, NLS.bind("Messages.ImageUtilities_0", PHOTO_FRAME_WIDTH, PHOTO_FRAME_HEIGHT)); //$NON-NLS-1$
			throw swtExcept;
			
		}
		
	}
   
    /**
     * A valid segment is non-empty and contains no colon, forward slash or backslash. "icons"
     * passes; "a/b", "c:", "" and null fail.
     */
    public static boolean isValidPathSegment(String string) {
        if (string != null && string.length() > 0 && !string.contains(":") && !string.contains("/") && !string.contains("\\")) { //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
            return true;
        }
        return false;
    }
    
    /**
     * @param length maximum allowed length
     * @return true if string is null or its length does not exceed the permitted length
     */
    public static boolean isValidLength(String string, int length) {
        // Boundary: a string of exactly length characters passes and one more fails. Length counts
        // UTF-16 units.
        if ( string == null)
            return true;
        if (string.length() <= length) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Prefers the label provider's text. When no provider is given, or its text is null or blank,
     * the reference comment is used instead. The chosen text is taken as plain text and returned
     * in its XML form.
     */
    public static String safeGetLinkText(IReference ref, LinkLabelProvider labelProvider) {
        String text = null;
        if (labelProvider != null) {
            text = labelProvider.getText(ref);
        }
        if (text == null || "".equals(text.trim())) { //$NON-NLS-1$
            text = ref.getComment();
        }
        return XMLString.createFromPlainText(text).getXMLText();
    }
    
    /**
     * Maps a name that consists of the given prefix followed by a number to that number.
     * 
     *  @param prefix a user readable prefix
     *  @param state a state or workflow name that may consist of the prefix and a number
     *  @return the number part if the name is the prefix followed by a number, otherwise the given state.
     */
    public static String compatible(String prefix, String state) {
        // Examples with prefix "s": "s12" gives "12", "sX" gives "sX", and null gives null. "s"
        // gives "s" because the empty rest fails to parse. parseInt also accepts a sign, so "s-3"
        // gives "-3".
        if (state != null && state.startsWith(prefix)) {
            try {
                Integer.parseInt(state.substring(prefix.length()));
                return state.substring(prefix.length());
            } catch (NumberFormatException ex) {
                return state;
            }
        }
        return state;
    }
    
    /**
     * Cache for getEndPoints: null until the first call, then the same list is returned every
     * time, so registry changes after that call are not seen.
     */
    private static List<IEndPointDescriptor> fEndPoints = null;
    
    /**
     * Returns a list of {@link IEndPointDescriptor} that represent available endpoints of link types that 
     * are configured for work items. This list contains link types which are symmetric and both end points are work items
     * as well as asymmetric link types. In case of asymmetric link types the returns end points contains the end point which
     * stores work items.
     * @return List with endpoints, sorted by link type id.
     */
    public static List<IEndPointDescriptor> getEndPoints() {
        if (fEndPoints == null) {
            ArrayList<IEndPointDescriptor> endpoints = new ArrayList<IEndPointDescriptor>();
            for (ILinkType type : ILinkTypeRegistry.INSTANCE.allEntries()) {
                if (type.isInternal())
                    continue; // don't add internal link types
                // Symmetry is judged from the source descriptor, or from the target when there is
                // no source.
                boolean isSymmetric = WorkItemLinkTypes.isSymmetric(((type.getSourceEndPointDescriptor() != null) ? type.getSourceEndPointDescriptor() : type.getTargetEndPointDescriptor()));
                // A symmetric type is added once, through its target descriptor or else its
                // source, provided either end refers to work items.
                if (isSymmetric) {
                    if ((type.getSourceEndPointDescriptor() != null && type.getSourceEndPointDescriptor().getReferencedItemType() == IWorkItem.ITEM_TYPE)
                        || (type.getTargetEndPointDescriptor() != null && type.getTargetEndPointDescriptor().getReferencedItemType() == IWorkItem.ITEM_TYPE)
                        ) {  
                        endpoints.add((type.getTargetEndPointDescriptor() != null) ? type.getTargetEndPointDescriptor() : type.getSourceEndPointDescriptor());
                    } else
                        continue;
                } else {
                    // In case of asymmetric link types both endpoints must be present
                    if (type.getSourceEndPointDescriptor() != null && type.getTargetEndPointDescriptor() != null 
                            && type.getTargetEndPointDescriptor().getReferencedItemType() == IWorkItem.ITEM_TYPE)
                        endpoints.add(type.getSourceEndPointDescriptor());
                    // An asymmetric type needs both ends. The source end is added above when the
                    // target refers to work items, and the target end is added here when the
                    // source does; a type with work items on both ends contributes both.
                    if (type.getTargetEndPointDescriptor() != null && type.getSourceEndPointDescriptor() != null 
                            && type.getSourceEndPointDescriptor().getReferencedItemType() == IWorkItem.ITEM_TYPE)
                        endpoints.add(type.getTargetEndPointDescriptor());
                }
            }
            // Sorted by link type id with the locale collator, and null entries sort last. The two
            // ends of one asymmetric type compare equal and keep their insertion order, because
            // Collections.sort is stable.
            Collections.sort(endpoints, new Comparator<IEndPointDescriptor>() {
                Collator collator = CollatorCache.getInstance();
                public int compare(IEndPointDescriptor o1, IEndPointDescriptor o2) {
                    if (o1 == null) return 1;
                    if (o2 == null) return -1;
                    return collator.compare(o1.getLinkType().getLinkTypeId(), o2.getLinkType().getLinkTypeId());
                }
            });
            fEndPoints = endpoints;
        }
        return fEndPoints;
    }
    
    /**
     * Built lazily from getEndPoints and never rebuilt, so it shares that list's snapshot of the
     * registry.
     */
    private static Map<String, String> fXMLStringsToDisplayNames = null;
    
    /**
     * Returns a map with keys describing all available link type end points in Jazz. The corresponding value is the display name.
     * The keys are used to persist those XML descriptions assigned to UI elements.
     * The map contains all end points returned by {@link #getEndPoints()}.
     * Additionally the message for unconfigured link type end points is mapped to itself.
     * 
     * @return map with XML string describing link type end point -> display name.
     */
    public static Map<String, String> getEndPointXMLStringsToDisplayNames() {
        if (fXMLStringsToDisplayNames != null)
            return fXMLStringsToDisplayNames;
        fXMLStringsToDisplayNames = new HashMap<String, String>();
        // first add the null value.
        String nullValue = Messages.AspectEditorUtil_UNCONFIGURED_LINK_TYPE;
        // The unconfigured message maps to itself, so a lookup of that text returns the same text.
        fXMLStringsToDisplayNames.put(nullValue, nullValue);
        List<IEndPointDescriptor> endPoints = getEndPoints();
        for (IEndPointDescriptor desc : endPoints) {
            String xmlString = getXMLString(desc);
            // End points with the same key overwrite each other, and the last one in sorted order
            // keeps its display name.
            fXMLStringsToDisplayNames.put(xmlString, desc.getDisplayName());
        }
        return fXMLStringsToDisplayNames;
    }
    
    /**
     * Returns the link type end point which matches given xml string or null.
     * @param xml XML String as returned by {@link #getXMLString(IEndPointDescriptor)}
     * @return matching link type end point or null
     */
    public static IEndPointDescriptor getFromXMLString(String xml) {
        // Reverses getXMLString. Only the first "/" splits, so "t/source" gives link type "t" and
        // end "source", and "t/" gives an empty end. A string without "/" returns null at once.
        if (xml != null && xml.contains("/")) { //$NON-NLS-1$
            String[] split = xml.split("/", 2); //$NON-NLS-1$
            String linkType = split[0];
            String endpoint;
            if (split.length == 2)
                endpoint = split[1];
            else
                endpoint = ""; //$NON-NLS-1$
            Iterator<ILinkType> iterator = ILinkTypeRegistry.INSTANCE.allEntries().iterator();
            while (iterator.hasNext()) {
                ILinkType type = iterator.next();
                // Only the first registry entry with a matching id is examined. An end that does
                // not match it yields null; later entries are not tried.
                if (type.getLinkTypeId().equals(linkType)) {
                    // The literals "source" and "target" are tested before end point ids, so an
                    // end point whose id is "source" resolves as the source descriptor.
                    if ("source".equals(endpoint))  //$NON-NLS-1$
                        return type.getSourceEndPointDescriptor();
                    if ("target".equals(endpoint))  //$NON-NLS-1$
                        return type.getTargetEndPointDescriptor();
                    // An empty end stands for a symmetric type and resolves as getEndPoints does,
                    // to the target or else the source. For an asymmetric type it gives null.
                    if (endpoint.equals("")) { //$NON-NLS-1$
                        boolean isSymmetric = WorkItemLinkTypes.isSymmetric(type);
                        if (isSymmetric)
                            return (type.getTargetEndPointDescriptor() != null) ? type.getTargetEndPointDescriptor() : type.getSourceEndPointDescriptor();
                        return null;
                    }
                    if (type.getTargetEndPointDescriptor()!=null && endpoint.equals(type.getTargetEndPointDescriptor().getId()))
                        return type.getTargetEndPointDescriptor();
                    if (type.getSourceEndPointDescriptor()!=null && endpoint.equals(type.getSourceEndPointDescriptor().getId()))
                        return type.getSourceEndPointDescriptor();
                    return null;
                }
            }
        }
        // return null if no matching end point of link type is found.
        return null;
    }
    
    /**
     * Generates the XML string for given end point.
     * @param desc link type end point
     * @return XML String
     */
    public static String getXMLString(IEndPointDescriptor desc) {
        // The key is the link type id and "/", followed by nothing for a symmetric end point, by
        // its id when it has one, or else by "source" or "target". Examples: a symmetric type "t"
        // gives "t/", and an asymmetric source end without an id gives "t/source".
        String ret = desc.getLinkType().getLinkTypeId() + "/"; //$NON-NLS-1$
        if (WorkItemLinkTypes.isSymmetric(desc))
            return ret;
        else {
            if (desc.getId() != null)
                return ret + desc.getId();
            else if (desc.isSource())
                return ret + "source"; //$NON-NLS-1$
            else
                return ret + "target"; //$NON-NLS-1$
                
        }
    }
    
    /**
     * Extracts a set of presentation part ids from the given editor configuration
     * 
     * @param editorPresentationConfiguration
     * @return set of part ids
     */
    public static Set<String> getPresentationPartIds(ModelElement editorPresentationConfiguration) {
        // Walks only two levels: the "section" children of the configuration and their
        // "presentation" children. Each part id comes from "id", else "attributeId", else "kind",
        // and presentations with none of these are skipped. The set drops duplicates, and a null
        // configuration gives an empty set.
        Set<String> partIds = new HashSet<String>();
        if ( editorPresentationConfiguration != null ) {
            for (ModelElement wf : editorPresentationConfiguration.getChildElements()) {
                if (wf.getName().equals("section")) { //$NON-NLS-1$
                    for (ModelElement s : wf.getChildElements()) {
                        if (s.getName().equals("presentation")) { //$NON-NLS-1$
                            String id = (String)s.getAttribute("id"); //$NON-NLS-1$
                            if (id==null) {
                                id = (String)s.getAttribute("attributeId"); //$NON-NLS-1$
                            }
                            if (id==null) {
                                id = (String)s.getAttribute("kind"); //$NON-NLS-1$
                            }
                            if (id==null) {
                                continue;
                            } else {
                                partIds.add(id);
                            }
                        }
                    }
                }
            }
            return partIds;
        }
        return partIds;
    }

    /**
     * Matches a scheme of three or more letters, then "://", then a run without whitespace
     * containing a dot followed by at least two letters.
     */
    private static Pattern externalURIPattern = Pattern.compile("([A-Za-z]{3,}:(?:\\/\\/)([^\\s]*\\.)?[^\\s]+\\.[A-Za-z]{2,}(\\.[A-Za-z]{2,})?[^\\s]*)", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
    
    /**
     * find matches anywhere in the text, so a string that merely contains such a URI passes. A
     * null or blank value also passes.
     */
    public static boolean isValidExternalURI(String externalURI) {
        if (externalURI != null && ! externalURI.trim().isEmpty()) {
            return externalURIPattern.matcher(externalURI).find();
        }
        return true;
    }

    
    
}

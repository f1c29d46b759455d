/*
 * Eclipse UI plug-in activator that keeps a static reference to the running instance and creates
 * shared UI resources on first use. These resources are a local resource manager for images,
 * shared form colors, a work item editor toolkit built on those colors, and a model object.
 * Callers reach them through getDefault(), so the constructor must have run before static helpers
 * such as getImage are called. stop() disposes the toolkit before the colors it was built from,
 * then the resource manager, then stops the control presentation binding registry. It clears the
 * static reference last, after the superclass has shut down.
 */
package com.ibm.team.workitem.ide.ui.internal;

import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.SharedFormColors;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.ControlPresentationBindingRegistry;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class WorkItemIDEUIPlugin extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.ibm.team.workitem.ide.ui"; //$NON-NLS-1$

    /**
     * Keys looked up in the current theme's color registry by getMidShadow and getDarkShadow; this
     * class never registers colors under them.
     */
    private static final String MID_SHADOW = PLUGIN_ID + ".MID_SHADOW"; //$NON-NLS-1$
    private static final String DARK_SHADOW = PLUGIN_ID + ".DARK_SHADOW"; //$NON-NLS-1$

	/**
	 * Image registry keys that initializeImageRegistry maps to ImagePool descriptors.
	 */
	@Deprecated
    public static final String DROP_DOWN_IMAGE_KEY="dropdown";            //$NON-NLS-1$
	@Deprecated
	public static final String UNKNOWN_IMAGE_KEY="unknown";				   //$NON-NLS-1$
	
    // The shared instance
    private static WorkItemIDEUIPlugin fgPlugin;
    
    /**
     * Created by getResourceManager, passed to JazzResources in getImage, and disposed in stop().
     */
    private ResourceManager fResourceManager;

    /**
     * Lock for getPreferenceStore, so concurrent first calls do not race on the superclass's lazy
     * creation of the store.
     */
    private final Object fPreferenceStoreLock= new Object();

    /**
     * Created by getSharedFormColors; the editor toolkit is built from the colors it provides.
     */
    private SharedFormColors fSharedFormColors;
    
    private WorkItemEditorToolkit fWorkItemEditorToolkit;
    
    /**
     * The constructor
     */
    public WorkItemIDEUIPlugin() {
        // Records this instance as the one getDefault returns; the platform instantiates the
        // activator when the bundle starts.
        fgPlugin = this;
    }

	public static WorkItemIDEUIPlugin getDefault() {
		return fgPlugin;
	}

	/*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // Disposed before the shared form colors it was created from.
        if(fWorkItemEditorToolkit != null) {
        	fWorkItemEditorToolkit.doDispose();
        	fWorkItemEditorToolkit = null;
        }
    	if (fSharedFormColors != null) {
			fSharedFormColors.dispose();
			fSharedFormColors = null;
		}
    	if(fResourceManager != null) {
        	fResourceManager.dispose();
        	fResourceManager = null;
        }
    	// Stopped before super.stop, so the registry shuts down while the plug-in is still active.
    	ControlPresentationBindingRegistry.getInstance().stop();
		super.stop(context);
        // Cleared only after super.stop, so getDefault still returns this instance during
        // superclass shutdown.
        fgPlugin = null;
    }
   
    public ResourceManager getResourceManager() {
        if (fResourceManager == null) {
            // Parented on JFace's global resources, so allocations are shared with that registry
            // and only this manager's references are released on dispose.
            fResourceManager = new LocalResourceManager(JFaceResources.getResources());
        }
        return fResourceManager;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in
     * relative path
     * 
     * @param pathRelativeToPlugin
     *            the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String pathRelativeToPlugin) {
        ImageDescriptor id = imageDescriptorFromPlugin(PLUGIN_ID, pathRelativeToPlugin);
        // Records the plug-in relative path with JazzResources alongside the descriptor before
        // returning it.
        JazzResources.registerPath(id, PLUGIN_ID, pathRelativeToPlugin);
        return id;
    }

    public static Image getImage(ImageDescriptor imageDesc) {
        // Goes through getDefault(), so the plug-in must be started; after stop() the static
        // instance is null.
        return JazzResources.getImageWithDefault(WorkItemIDEUIPlugin.getDefault().getResourceManager(), imageDesc);
    }
    
    public void log(String message, Throwable exception) {
		// Wraps the message and exception in an ERROR status, whose code is also IStatus.ERROR,
		// and routes it through the IStatus overload.
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, exception));
	}

	public void log(IStatus status) {
		FoundationLog.log(status);
	}

	public FormColors getSharedFormColors(Display display) {
		if (fSharedFormColors == null) {
			fSharedFormColors = new SharedFormColors();
		}
		// One SharedFormColors instance serves every display and hands back the FormColors for the
		// display given.
		return fSharedFormColors.getFormColors(display);
	}
	
	public IPreferenceStore getPreferenceStore() {
		// Serializes callers so the superclass creates its store once, even when several threads
		// ask for it first at the same time.
		synchronized (fPreferenceStoreLock) {
			return super.getPreferenceStore();
		}
	}
	  /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
     */
    protected void initializeImageRegistry(ImageRegistry registry) {
        // Superclass setup runs first; the search key then maps to an icon in this plug-in, and
        // the two deprecated keys map to ImagePool descriptors.
        super.initializeImageRegistry(registry);
        registry.put("search", imageDescriptorFromPlugin(PLUGIN_ID, "icons/etool16/search.gif"));//$NON-NLS-1$ //$NON-NLS-2$
        registry.put(DROP_DOWN_IMAGE_KEY, ImagePool.DROPDOWN);
        registry.put(UNKNOWN_IMAGE_KEY, ImagePool.STATE_UNKNOWN);
    }
    
    public FormToolkit getWorkItemEditorToolkit() {
        if(fWorkItemEditorToolkit == null) {
        	// Built from the form colors for the default display, so the toolkit and
        	// getSharedFormColors share one color set; markShared is applied once, at creation.
        	fWorkItemEditorToolkit = new WorkItemEditorToolkit(getDefault().getSharedFormColors(Display.getDefault()));
        	fWorkItemEditorToolkit.markShared();
        }
        return fWorkItemEditorToolkit;
    }
    
    public Color getMidShadow() {
        // Read from the current theme on every call, so a theme change is picked up; null when the
        // theme defines no color for the key.
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get(MID_SHADOW);
    }
    
    public Color getDarkShadow() {
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get(DARK_SHADOW);
    }

    /**
     * Created by getModel through the models factory; because getModel is synchronized, concurrent
     * first callers get the same instance.
     */
    private com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel fModel;

    /** The plug-in's model of remembered selections, created on first use. */
    public synchronized com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel getModel() {
        if (fModel == null)
            fModel = com.ibm.team.workitem.ide.ui.internal.models.ModelsFactory.eINSTANCE.createWorkItemIDEUIModel();
        return fModel;
    }
}

// Stand-in for the team platform's presentation binding registries (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.query.presentations;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.query.IQueryType;

import team.platform.stubs.internal.Contributions;

/**
 * Registries of the objects (control factories) that bundles bind to presentation kinds, read from the
 * extension point team.platform.stubs.presentationBindings:
 * &lt;binding presentationId="kind id" class="..."/&gt; and
 * &lt;defaultBinding [queryType="query type id" | itemType="item type name"] class="..."/&gt;.
 */
public class PresentationBindingRegistries {

    public static final String POINT = "presentationBindings"; //$NON-NLS-1$

    /** The registry of the bindings that the bundle contributes. */
    public static PresentationBindingRegistry createRegistry(String bundleId) {
        return new PresentationBindingRegistry(bundleId);
    }

    public static class PresentationBindingRegistry {

        private final String fBundleId;
        private Map<String, Object> fBindings;
        private Map<String, Object> fDefaults;

        PresentationBindingRegistry(String bundleId) {
            fBundleId = bundleId;
        }

        private synchronized void load() {
            if (fBindings != null) {
                return;
            }
            fBindings = new HashMap<String, Object>();
            fDefaults = new HashMap<String, Object>();
            for (IConfigurationElement element : Contributions.elements(POINT)) {
                if (!fBundleId.equals(element.getContributor().getName())) {
                    continue;
                }
                Object object = Contributions.create(element);
                if (object == null) {
                    continue;
                }
                if ("binding".equals(element.getName())) { //$NON-NLS-1$
                    fBindings.put(element.getAttribute("presentationId"), object); //$NON-NLS-1$
                } else if ("defaultBinding".equals(element.getName())) { //$NON-NLS-1$
                    fDefaults.put(defaultKey(element.getAttribute("queryType"), element.getAttribute("itemType")), object); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }

        private static String defaultKey(String queryType, String itemType) {
            return queryType != null ? "queryType:" + queryType : itemType != null ? "itemType:" + itemType : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        /** Forgets the bindings; they are read again when next asked for. */
        public synchronized void stop() {
            fBindings = null;
            fDefaults = null;
        }

        public synchronized boolean hasBinding(String presentationId) {
            load();
            return fBindings.containsKey(presentationId);
        }

        public synchronized Object getBinding(String presentationId) {
            load();
            return fBindings.get(presentationId);
        }

        public synchronized Object getDefaultBinding(IQueryType queryType) {
            load();
            return queryType == null ? null : fDefaults.get(defaultKey(queryType.getIdentifier(), null));
        }

        public synchronized Object getDefaultBinding(IItemType itemType) {
            load();
            return itemType == null ? null : fDefaults.get(defaultKey(null, itemType.getName()));
        }

        public synchronized Object getDefaultBinding() {
            load();
            return fDefaults.get(defaultKey(null, null));
        }
    }
}

/*
 * Maps editor tab ids and tab layout ids to page classes, and creates the editor pages from them.
 * The static initializers fill every registry from the built-in tab classes. Each layout's slot
 * set is the key set of that tab's SLOTS map, slot and layout display names come from SLOTS and
 * Messages, and SMALL_SLOTS concatenates each tab's small slots. The lookup methods fall back to
 * an empty set or to the id itself when an id is unknown. createTab resolves a descriptor first
 * through the editor presentation's layout map and then through its element id. It initializes
 * PresentationTab pages and may hide them when they are empty. Reflection failures are rethrown as
 * RuntimeException.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationTab;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A factory class for creating the work item editor tabs.
 * 
 */
public class WorkItemEditorTabs {

    
    /**
     * The page ids are the keys of fgTabs and the ids returned by getDefaultPages.
     */
    public final static String OVERVIEW = "com.ibm.team.workitem.ide.ui.editor.page.overview";
    public final static String LINKS = "com.ibm.team.workitem.ide.ui.editor.page.links";
    public final static String APPROVALS = "com.ibm.team.workitem.ide.ui.editor.page.approvals";
    public final static String CUSTOM_ATTRIBUTES = "com.ibm.team.workitem.ide.ui.editor.page.customAttributes";
    public final static String HISTORY = "com.ibm.team.workitem.ide.ui.editor.page.history";
    /**
     * Registered in fgTabs like the other ids but not included in getDefaultPages.
     */
    public final static String H = "com.ibm.team.workitem.ide.ui.editor.tab.h";
    
    // The key is the tab id. The value is the class that implements it.
    private static Map<String, Class<? extends TeamFormPage>> fgTabs = new HashMap<String, Class<? extends TeamFormPage>>();
    /**
     * Filled once by the static initializer below from each built-in tab's small slots, in
     * registration order; being a list, it keeps any duplicates.
     */
    public static List<String> SMALL_SLOTS = new ArrayList<String>();

    static {
        // Each tab id maps to the class that createPage and the element-id path of createTab
        // instantiate with the no-argument constructor.
        fgTabs.put(OVERVIEW, OverviewTab.class);
        fgTabs.put(LINKS, LinksTab.class);
        fgTabs.put(APPROVALS, ApprovalsTab.class);
        fgTabs.put(CUSTOM_ATTRIBUTES, CustomAttributesTab.class);
        fgTabs.put(HISTORY, HistoryTab.class);
        fgTabs.put(H, HTab.class);
    }
    
    /**
     * Keyed by layout id rather than tab id, but mapped to the same six page classes; createTab's
     * preferred path reads this map.
     */
    private static Map<String, Class<? extends TeamFormPage>> fgTabLayouts = new HashMap<String, Class<? extends TeamFormPage>>();
    private static Map<String, Set<String>> fgLayoutSlots = new HashMap<String, Set<String>>();
    private static Map<String, String> fgLayoutNames = new HashMap<String, String>();
    private static Map<String, String> fgSlotNames = new HashMap<String, String>();
    static {
        fgTabLayouts.put("builtInOverviewLayout", OverviewTab.class);
        fgTabLayouts.put("builtInLinksLayout", LinksTab.class);
        fgTabLayouts.put("builtInApprovalsLayout", ApprovalsTab.class);
        fgTabLayouts.put("builtInCustomAttributesLayout", CustomAttributesTab.class);
        fgTabLayouts.put("builtInHistoryLayout", HistoryTab.class);
        fgTabLayouts.put("builtInHLayout", HTab.class);
        fgLayoutSlots.put("builtInOverviewLayout", OverviewTab.SLOTS.keySet());
        fgLayoutSlots.put("builtInLinksLayout", LinksTab.SLOTS.keySet());
        fgLayoutSlots.put("builtInApprovalsLayout", ApprovalsTab.SLOTS.keySet());
        fgLayoutSlots.put("builtInCustomAttributesLayout", CustomAttributesTab.SLOTS.keySet());
        fgLayoutSlots.put("builtInHistoryLayout", HistoryTab.SLOTS.keySet());
        fgLayoutSlots.put("builtInHLayout", HTab.SLOTS.keySet());
        // All slot names go into one map, so a slot id defined by more than one tab keeps the name
        // from the later putAll, the last being HTab.
        fgSlotNames.putAll(OverviewTab.SLOTS);
        fgSlotNames.putAll(LinksTab.SLOTS);
        fgSlotNames.putAll(ApprovalsTab.SLOTS);
        fgSlotNames.putAll(CustomAttributesTab.SLOTS);
        fgSlotNames.putAll(HistoryTab.SLOTS);
        fgSlotNames.putAll(HTab.SLOTS);
        // Display names for the six layout ids, used by getLayoutDisplayName.
        fgLayoutNames.put("builtInOverviewLayout", Messages.WorkItemEditorTabs_OVERVIEW_LAYOUT);
        fgLayoutNames.put("builtInLinksLayout", Messages.WorkItemEditorTabs_LINKS_LAYOUT);
        fgLayoutNames.put("builtInApprovalsLayout", Messages.WorkItemEditorTabs_APPROVALS_LAYOUT);
        fgLayoutNames.put("builtInCustomAttributesLayout", Messages.WorkItemEditorTabs_CUSTOMATTRIBUTES_LAYOUT);
        fgLayoutNames.put("builtInHistoryLayout", Messages.WorkItemEditorTabs_HISTORY_LAYOUT);
        fgLayoutNames.put("builtInHLayout", Messages.WorkItemEditorTabs_H_LAYOUT);
        
        // SMALL_SLOTS is appended in the same tab order as the other registries.
        SMALL_SLOTS.addAll(OverviewTab.SMALL_SLOTS);
        SMALL_SLOTS.addAll(LinksTab.SMALL_SLOTS);
        SMALL_SLOTS.addAll(ApprovalsTab.SMALL_SLOTS);
        SMALL_SLOTS.addAll(CustomAttributesTab.SMALL_SLOTS);
        SMALL_SLOTS.addAll(HistoryTab.SMALL_SLOTS);
        SMALL_SLOTS.addAll(HTab.SMALL_SLOTS);
    }
    
    /**
     * Returns the key set of the layout registry, the six built-in layout ids registered above.
     */
    public static Set<String> getTabLayouts() {
        return fgTabLayouts.keySet();
    }
    
    public static Set<String> getLayoutSlots(String layout) {
        // An unknown layout yields an immutable empty set rather than null, so callers can iterate
        // without a null check.
        if(fgLayoutSlots.get(layout) == null) {
            return Collections.emptySet();
        }
        return fgLayoutSlots.get(layout);
    }
    
    public static String getLayoutDisplayName(String layoutId) {
        // An unregistered layout id is returned as its own display name.
        String name = fgLayoutNames.get(layoutId);
        if(name == null) {
            return layoutId;
        } else {
            return name;
        }
    }
    
    public static String getSlotName(String slotId) {
        // As with layouts, an unknown slot id falls back to the id itself.
        String name = fgSlotNames.get(slotId);
        if(name == null) {
            return slotId;
        } else {
            return name;
        }
    }
    
    /**
     * Create a new TeamFormPage for the given editor tab id.
     *
     */
    @SuppressWarnings("boxing")
    public static TeamFormPage createPage(String id) {
        // An unknown id returns null, and a class that cannot be instantiated with its no-argument
        // constructor fails with a RuntimeException.
        Class<? extends TeamFormPage> clazz = fgTabs.get(id);
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.newInstance();
        } catch (InstantiationException x) {
            throw new RuntimeException(x);
        } catch (IllegalAccessException x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * Create the tab described by the given TabDescriptor. The tab may be
     * null.
     * 
     */
    @SuppressWarnings("boxing")
    public static TeamFormPage createTab(WorkItemEditorInput editorInput, Map<String, List<AbstractPresentationDescriptor>> presentations, TabDescriptor desc) {
        Class<? extends TeamFormPage> clazz = null;
        
        // Specified by layout (preferred).
        String tabLayout = (String)editorInput.getEditorPresentation().getTabLayouts().get(desc.getElementId());
        // The layout id assigned to this element in the editor presentation takes precedence. When
        // it names a registered page class, this block always returns a page, returns null or
        // throws. An unknown layout id falls through to the element-id lookup.
        if(tabLayout != null) {
            Class c = fgTabLayouts.get(tabLayout);
            if(c != null && TeamFormPage.class.isAssignableFrom(c)) {
                clazz = c;
                Constructor<? extends TeamFormPage> constr = null;
                try {
                    // The (id, title) constructor is preferred; NoSuchMethodException leaves
                    // constr null, so the no-argument constructor is used instead.
                    constr = clazz.getConstructor(new Class[] { String.class, String.class });
                } catch(NoSuchMethodException e) {
                    // likely to be deprecated UI, ignore
                }
                try {
                    TeamFormPage page;
                    if(constr == null) {
                        // create using non-arg constructor (deprecated UI)
                        page = clazz.newInstance();
                    } else {
                        // create using id, title constructor (recommended)
                        page = constr.newInstance(new Object[] { desc.getElementId(), desc.getTitle() });
                    }
                    // Pages that are not PresentationTabs are returned without initialization or
                    // the empty check.
                    if (!(page instanceof PresentationTab)) {
                        return page;
                    }
                    ((PresentationTab)page).initialize(editorInput.getWorkingCopy(), presentations, desc);
                    // The tab is hidden only when the hideIfEmpty property equals "true", ignoring
                    // case: "TRUE" can hide an empty tab, while "yes" or missing properties always
                    // show it.
                    if (desc.getProperties() == null || !"true".equalsIgnoreCase((String)desc.getProperties().get("hideIfEmpty"))) {
                        return page;
                    }
                    // Emptiness is checked only after initialize, so the tab already has its
                    // working copy and presentations when asked.
                    if (!((PresentationTab)page).isEmpty(editorInput)) {
                        return page;
                    }
                    return null;
                } catch (IllegalArgumentException e) {
                    // Every reflection failure is wrapped with a message naming the element id, so
                    // the tab that failed can be identified.
                    throw new RuntimeException(NLS.bind(Messages.WorkItemEditorTabs_CANNOT_CREATE_TAB,desc.getElementId(), new Object[] {}), e);
                } catch (SecurityException e) {
                    throw new RuntimeException(NLS.bind(Messages.WorkItemEditorTabs_CANNOT_CREATE_TAB,desc.getElementId(), new Object[] {}), e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(NLS.bind(Messages.WorkItemEditorTabs_CANNOT_CREATE_TAB,desc.getElementId(), new Object[] {}), e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(NLS.bind(Messages.WorkItemEditorTabs_CANNOT_CREATE_TAB,desc.getElementId(), new Object[] {}), e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(NLS.bind(Messages.WorkItemEditorTabs_CANNOT_CREATE_TAB,desc.getElementId(), new Object[] {}), e);
                }
            }
        }
        
        // Specified by element id (deprecated).
        if(clazz == null) {
            // The fallback path looks the element id up among the tab ids and always uses the
            // no-argument constructor, so the descriptor's id and title are not passed to the
            // page.
            Class c = fgTabs.get(desc.getElementId());
            if(c != null && TeamFormPage.class.isAssignableFrom(c)) {
                clazz = c;
                try {
                    TeamFormPage page = clazz.newInstance();
                    if (!(page instanceof PresentationTab)) {
                        return page;
                    }
                    ((PresentationTab)page).initialize(editorInput.getWorkingCopy(), presentations, desc);
                    // The same hideIfEmpty rule as in the layout path applies here.
                    if (desc.getProperties() == null || !"true".equalsIgnoreCase((String)desc.getProperties().get("hideIfEmpty"))) {
                        return page;
                    }
                    if (!((PresentationTab)page).isEmpty(editorInput)) {
                        return page;
                    }
                    return null;
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(NLS.bind(Messages.WorkItemEditorTabs_CANNOT_CREATE_TAB,desc.getElementId(), new Object[] {}), e);
                } catch (SecurityException e) {
                    throw new RuntimeException(NLS.bind(Messages.WorkItemEditorTabs_CANNOT_CREATE_TAB,desc.getElementId(), new Object[] {}), e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(NLS.bind(Messages.WorkItemEditorTabs_CANNOT_CREATE_TAB,desc.getElementId(), new Object[] {}), e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(NLS.bind(Messages.WorkItemEditorTabs_CANNOT_CREATE_TAB,desc.getElementId(), new Object[] {}), e);
                }
            
            }
        }
        
        // Not found.
        if(clazz == null) {
            // Neither the layout nor the element id named a registered page class, so no tab is
            // created.
            return null;
        }
        return null;
    }
    
    /**
     * Returns the list of default pages (overview, links, approvals, custom attributes, and history).
     * 
     */
    public static List<String> getDefaultPages() {
        // A new list is built on each call, so callers may modify it; it holds the five default
        // page ids in display order.
        List<String> result = new ArrayList<String>();
        result.add(OVERVIEW);
        result.add(LINKS);
        result.add(APPROVALS);
        result.add(CUSTOM_ATTRIBUTES);
        result.add(HISTORY);
        return result;
    }
    
}

package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.util.GlobalConfigurationAwareReference;
import com.ibm.team.workitem.common.internal.presentations.QuickInformationConfigurationManager.QuickInformationConfigurationEntry;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.QuickInformationPart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * Base class for entries appearing in the quick information presentation.
 * 
 */
public abstract class AbstractQuickInformationEntry<T> {
	private WorkItemWorkingCopy fWorkingCopy;

	private QuickInformationConfigurationEntry fConfigurationEntry;

	private QuickInformationPart fPart;
	
	private Map<String, String> fLinkTypeToGlobalConfigurationMap;

	/**
	 * Entries are created with no arguments; initialize must be called before any other method is
	 * used.
	 */
	public AbstractQuickInformationEntry() {
		super();
	}
	
	/**
	 * @param p the part
	 * @param workingCopy the work item working copy
	 * @param configuration the configuration entry
	 */
	public void initialize(QuickInformationPart p, WorkItemWorkingCopy workingCopy,
			QuickInformationConfigurationEntry configuration) {
		initialize(p, workingCopy, configuration, null);
	}

	/**
	 * @param p the part
	 * @param workingCopy the work item working copy
	 * @param configuration the configuration entry
	 * @param globalConfigurationMap a mapping of link type to global configuration 
	 */
	public void initialize(QuickInformationPart p, WorkItemWorkingCopy workingCopy,
			QuickInformationConfigurationEntry configuration, Map<String, String> globalConfigurationMap) {
		// All four fields are set before init() runs, so a subclass init() can already use them;
		// globalConfigurationMap may be null.
		fWorkingCopy = workingCopy;
		fConfigurationEntry = configuration;
		fPart = p;
		fLinkTypeToGlobalConfigurationMap = globalConfigurationMap;
		
		init();
	}

	/**
	 * Initialization method called by {@link #initialize(QuickInformationPart, WorkItemWorkingCopy, QuickInformationConfigurationEntry, Map)}.
	 */
	public void init() {
		// Nothing. 
	};

	/**
	 * Disposes any resources that were allocated by this entry.
	 */
	public abstract void dispose();
	
	/**
	 * Creates the presentation content for this entry into the given parent.
	 * @param parent the parent in which to layout the content
	 */
	public abstract void createContent(Composite parent);

	public abstract boolean canShow();
	
	public void shown(boolean visible) {
		// Nothing
	}
	
	public WorkItemWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}

	/**
	 * @return the configuration entry describing what this entry shows
	 */
	public QuickInformationConfigurationEntry getConfigurationEntry() {
		return fConfigurationEntry;
	}
	
	public QuickInformationPart getQuickInformationPart() {
		return fPart;
	}
	
	/**
	 * @param d the endpoint descriptor to find references for
	 * 
	 * @return the modeled references for the given descriptor or an empty 
	 * collection if the descriptor is null or the work item is null
	 */
	public List<IReference> getReferences(final IEndPointDescriptor d) {
		// An unset working copy, a null descriptor or an internal link type all give an empty,
		// unmodifiable list.
		if (fWorkingCopy == null
				|| d == null
				|| d.getLinkType().isInternal()) {
			return Collections.emptyList();
		}
		
		List<IReference> result = new ArrayList<IReference>();
		IWorkItemReferences references = fWorkingCopy.getReferences();
		
		if (!WorkItemLinkTypes.isSymmetric(d)) {
			for (IReference curRef : references.getReferences(d)) {
				// For link types in ALL_PLE_LINK_TYPES, each reference is wrapped with the global
				// configuration mapped to its link type; that configuration is null when no map
				// was given or the type has no entry.
				if (WorkItemLinkTypes.ALL_PLE_LINK_TYPES.contains(getLinkTypeIdFromReferenceType(d))) {
					// The cast assumes that references of these link types are Reference
					// instances.
					result.add(new GlobalConfigurationAwareReference((Reference) curRef, getGlobalConfiguration(d)));
				} else {
					result.add(curRef);
				}
			}
		} else {
			// A symmetric type can be stored under either end, so references from both endpoint
			// descriptors are returned, source first and then target, without global configuration
			// wrapping.
			ILinkType lt = d.getLinkType();
			for (IReference curRef : references.getReferences(lt.getSourceEndPointDescriptor())) {
				result.add(curRef);
			}
			for (IReference curRef : references.getReferences(lt.getTargetEndPointDescriptor())) {
				result.add(curRef);
			}
		}
		return result;
	}
	
	
	private String getGlobalConfiguration(IEndPointDescriptor referenceType) {
		String result= null;
		if (fLinkTypeToGlobalConfigurationMap != null) {
			String linkTypeId= getLinkTypeIdFromReferenceType(referenceType);
			result= fLinkTypeToGlobalConfigurationMap.get(linkTypeId);
		}	
		return result;
	}
	
	/**
	 * Returns null when either the descriptor or its link type is null.
	 */
	private String getLinkTypeIdFromReferenceType(IEndPointDescriptor referenceType) {
		String result= null;
		if (referenceType != null) {
			ILinkType linkType= referenceType.getLinkType();
			if (linkType != null) {
				result= linkType.getLinkTypeId();
			}
		}
		return result;
	}	
}

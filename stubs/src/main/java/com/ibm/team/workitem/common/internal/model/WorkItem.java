// Stand-in for the team platform's work item (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.ISubscriptions;
import com.ibm.team.workitem.common.model.Identifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import team.platform.stubs.internal.Approvals;
import team.platform.stubs.internal.Comment;

public class WorkItem extends com.ibm.team.repository.common.model.Auditable implements com.ibm.team.workitem.common.model.IWorkItem {

	/*
	 * Stand-in model: every attribute value is a property named by the attribute's identifier
	 * (built-in ones: IWorkItem.*_PROPERTY). Values: XMLString (summary, description, html kinds),
	 * Identifier (state, resolution, priority, severity, enumerations), handles (owner, creator,
	 * category, target, foundIn, project area, contributors), Timestamp, Integer/Long/Boolean, String
	 * (tags, string kinds), List (subscriptions, comments, approvals, list kinds).
	 */
	public static final String START_DATE_PROPERTY = "startDate"; //$NON-NLS-1$

	public int getId() {
		Integer id = (Integer) getProperty(ID_PROPERTY);
		return id == null ? -1 : id.intValue();
	}

	public String getWorkItemType() {
		return (String) getProperty(TYPE_PROPERTY);
	}

	public IProjectAreaHandle getProjectArea() {
		return (IProjectAreaHandle) getProperty(PROJECT_AREA_PROPERTY);
	}

	public XMLString getHTMLSummary() {
		XMLString summary = (XMLString) getProperty(SUMMARY_PROPERTY);
		return summary == null ? XMLString.EMPTY : summary;
	}

	public void setHTMLSummary(XMLString summary) {
		setProperty(SUMMARY_PROPERTY, summary);
	}

	public XMLString getHTMLDescription() {
		XMLString description = (XMLString) getProperty(DESCRIPTION_PROPERTY);
		return description == null ? XMLString.EMPTY : description;
	}

	public void setHTMLDescription(XMLString description) {
		setProperty(DESCRIPTION_PROPERTY, description);
	}

	@SuppressWarnings("unchecked")
	public Identifier<IState> getState2() {
		return (Identifier<IState>) getProperty(STATE_PROPERTY);
	}

	@SuppressWarnings("unchecked")
	public Identifier<IResolution> getResolution2() {
		return (Identifier<IResolution>) getProperty(RESOLUTION_PROPERTY);
	}

	@SuppressWarnings("unchecked")
	public Identifier<IPriority> getPriority() {
		return (Identifier<IPriority>) getProperty(PRIORITY_PROPERTY);
	}

	@SuppressWarnings("unchecked")
	public Identifier<ISeverity> getSeverity() {
		return (Identifier<ISeverity>) getProperty(SEVERITY_PROPERTY);
	}

	public IContributorHandle getOwner() {
		return (IContributorHandle) getProperty(OWNER_PROPERTY);
	}

	public IContributorHandle getCreator() {
		return (IContributorHandle) getProperty(CREATOR_PROPERTY);
	}

	public Timestamp getCreationDate() {
		return (Timestamp) getProperty(CREATION_DATE_PROPERTY);
	}

	public Timestamp getDueDate() {
		return (Timestamp) getProperty(DUE_DATE_PROPERTY);
	}

	public long getDuration() {
		Number duration = (Number) getProperty(DURATION_PROPERTY);
		return duration == null ? -1 : duration.longValue();
	}

	public ICategoryHandle getCategory() {
		return (ICategoryHandle) getProperty(CATEGORY_PROPERTY);
	}

	public IIterationHandle getTarget() {
		return (IIterationHandle) getProperty(TARGET_PROPERTY);
	}

	public IDeliverableHandle getFoundIn() {
		return (IDeliverableHandle) getProperty(FOUND_IN_PROPERTY);
	}

	public String getTags() {
		String tags = (String) getProperty(TAGS_PROPERTY);
		return tags == null ? "" : tags; //$NON-NLS-1$
	}

	public List<IComment> getInternalComments() {
		return getListProperty(COMMENTS_PROPERTY);
	}

	public List<IApproval> getInternalApprovals() {
		return getListProperty(APPROVALS_PROPERTY);
	}

	public IComments getComments() {
		return new IComments() {
			public IComment[] getContents() {
				return getInternalComments().toArray(new IComment[0]);
			}

			public IComment createComment(IContributorHandle creator, XMLString content) {
				return new Comment(creator, content, new Timestamp(System.currentTimeMillis()));
			}

			public void append(IComment comment) {
				((Comment) comment).setContainer(WorkItem.this);
				List<IComment> comments = new ArrayList<IComment>(getInternalComments());
				comments.add(comment);
				setProperty(COMMENTS_PROPERTY, comments);
			}
		};
	}

	public ISubscriptions getSubscriptions() {
		return new ISubscriptions() {
			public IContributorHandle[] getContents() {
				return WorkItem.this.<IContributorHandle> getListProperty(SUBSCRIPTIONS_PROPERTY).toArray(new IContributorHandle[0]);
			}

			public boolean contains(IContributorHandle contributor) {
				for (IContributorHandle c : getContents())
					if (c.sameItemId(contributor))
						return true;
				return false;
			}

			public void add(IContributorHandle contributor) {
				if (!contains(contributor)) {
					List<IContributorHandle> subscribers = new ArrayList<IContributorHandle>(WorkItem.this.<IContributorHandle> getListProperty(SUBSCRIPTIONS_PROPERTY));
					subscribers.add(contributor);
					setProperty(SUBSCRIPTIONS_PROPERTY, subscribers);
				}
			}

			public void remove(IContributorHandle contributor) {
				List<IContributorHandle> subscribers = new ArrayList<IContributorHandle>();
				for (IContributorHandle c : getContents())
					if (!c.sameItemId(contributor))
						subscribers.add(c);
				setProperty(SUBSCRIPTIONS_PROPERTY, subscribers);
			}
		};
	}

	public IApprovals getApprovals() {
		return new Approvals(this);
	}

	/** Built-in attributes belong to every work item; custom ones to the work items whose type declares them. */
	public boolean hasAttribute(IAttribute attribute) {
		return attribute.isBuiltIn() || customAttributeIds().contains(attribute.getIdentifier());
	}

	/**
	 * The ids of the work item's custom attributes: those it holds, and those its type declares in
	 * the process configuration as saved (a custom attribute added to the type included).
	 */
	private java.util.Set<Object> customAttributeIds() {
		java.util.Set<Object> ids = new java.util.LinkedHashSet<Object>(getListProperty(CUSTOM_ATTRIBUTES_PROPERTY));
		if (getOrigin() instanceof com.ibm.team.repository.client.ITeamRepository && getProjectArea() != null) {
			try {
				Object type = ((com.ibm.team.workitem.common.IWorkItemCommon) ((com.ibm.team.repository.client.ITeamRepository) getOrigin()).getClientLibrary(com.ibm.team.workitem.common.IWorkItemCommon.class))
						.findWorkItemType(getProjectArea(), getWorkItemType(), null);
				if (type instanceof team.platform.stubs.internal.WorkItemType)
					ids.addAll(((team.platform.stubs.internal.WorkItemType) type).getCustomAttributes());
			} catch (com.ibm.team.repository.common.TeamRepositoryException e) {
				// the type cannot be read: the custom attributes the work item holds
			}
		}
		return ids;
	}

	/** The value of the attribute; the value of an HTML attribute (summary, description) is its XML text. */
	public Object getValue(IAttribute attribute) {
		Object value = getProperty(attribute.getIdentifier());
		if (value == null && com.ibm.team.workitem.common.model.AttributeTypes.isListAttributeType(attribute.getAttributeType()))
			return getListProperty(attribute.getIdentifier()); // a list attribute without values: the empty list
		if (value == null && "decimal".equals(attribute.getAttributeType())) //$NON-NLS-1$
			return java.math.BigDecimal.ZERO; // a decimal attribute never set: its null value
		if (TAGS_PROPERTY.equals(attribute.getIdentifier()))
			return getTags2(); // the tags attribute's value is the list of tags
		return value instanceof XMLString ? ((XMLString) value).getXMLText() : value;
	}

	public void setValue(IAttribute attribute, Object value) {
		if (value instanceof String && (getProperty(attribute.getIdentifier()) instanceof XMLString
				|| SUMMARY_PROPERTY.equals(attribute.getIdentifier()) || DESCRIPTION_PROPERTY.equals(attribute.getIdentifier())))
			value = XMLString.createFromXMLText((String) value);
		if (value instanceof java.util.Collection && TAGS_PROPERTY.equals(attribute.getIdentifier()))
			value = String.join(", ", (java.util.Collection<String>) value); // stored as getTags() reads it //$NON-NLS-1$
		if (value instanceof List)
			value = new ArrayList<Object>((List<?>) value); // a list of its own, changeable in place whatever list it was given
		setProperty(attribute.getIdentifier(), value);
	}

	@Override
	protected void copied(Auditable copy) {
		List<IComment> comments = new ArrayList<IComment>();
		for (IComment c : getInternalComments())
			comments.add(((Comment) c).copyTo((WorkItem) copy));
		copy.getProperties().put(COMMENTS_PROPERTY, comments);
	}

	/** Empties the text of one of the comments (keeping its creator and date). */
	public void emptyComment(IComment comment) {
		List<IComment> comments = new ArrayList<IComment>(getInternalComments());
		int index = comments.indexOf(comment);
		if (index != -1) {
			Comment empty = new Comment(comment.getCreator(), XMLString.EMPTY, comment.getCreationDate());
			empty.setContainer(this);
			comments.set(index, empty);
			setProperty(COMMENTS_PROPERTY, comments);
		}
	}


	public List<com.ibm.team.workitem.common.model.IAttributeHandle> getCustomAttributes() {
		List<com.ibm.team.workitem.common.model.IAttributeHandle> result = new java.util.ArrayList<com.ibm.team.workitem.common.model.IAttributeHandle>();
		java.util.Set<Object> identifiers = customAttributeIds();
		if (identifiers.isEmpty() || !(getOrigin() instanceof com.ibm.team.repository.client.ITeamRepository))
			return result;
		com.ibm.team.workitem.common.IWorkItemCommon common = (com.ibm.team.workitem.common.IWorkItemCommon) ((com.ibm.team.repository.client.ITeamRepository) getOrigin()).getClientLibrary(com.ibm.team.workitem.common.IWorkItemCommon.class);
		try {
			for (IAttribute attribute : common.findAttributes(getProjectArea(), null)) {
				if (identifiers.contains(attribute.getIdentifier()))
					result.add(attribute);
			}
		} catch (com.ibm.team.repository.common.TeamRepositoryException e) {
			// the attributes cannot be read: the work item shows none
		}
		return result;
	}

	public boolean isPropertySet(String property) {
		return getProperty(property) != null;
	}

	/** The tags, one each (stored as a comma separated string or a collection). */
	public java.util.List<String> getTags2() {
		Object tags = getProperty(TAGS_PROPERTY);
		java.util.List<String> result = new ArrayList<String>();
		if (tags instanceof java.util.Collection) {
			for (Object tag : (java.util.Collection<?>) tags)
				result.add(String.valueOf(tag));
		} else if (tags != null) {
			for (String tag : tags.toString().split(",")) //$NON-NLS-1$
				if (tag.trim().length() > 0)
					result.add(tag.trim());
		}
		return result;
	}

	public void setCategory(ICategoryHandle category) {
		setProperty(CATEGORY_PROPERTY, category instanceof com.ibm.team.repository.common.IItem ? ((com.ibm.team.repository.common.IItem) category).getItemHandle() : category);
	}

	public void setResolution2(Identifier<IResolution> resolution) {
		setProperty(RESOLUTION_PROPERTY, resolution);
	}

	public void setContextId(com.ibm.team.repository.common.UUID contextId) {
		setProperty("contextId", contextId); //$NON-NLS-1$
	}

	public void setSeverity(Identifier<? extends com.ibm.team.workitem.common.model.ILiteral> severity) {
		setProperty(SEVERITY_PROPERTY, severity);
	}
}

// Stand-in for the team platform's standard label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.labelProviders;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class StandardLabelProvider extends org.eclipse.jface.viewers.LabelProvider {

	/*
	 * Labels the items of the repositories (an item handle by its item's current state): work items
	 * and attachments "<number>: <summary or name>", users, categories, iterations, timelines, process
	 * areas and releases by name. Anything else goes to the given label provider, if any.
	 */
	private final ILabelProvider fBase;

	public StandardLabelProvider(ElementRemovedNotifierImpl notifier) {
		this(null, notifier);
	}

	public StandardLabelProvider(ILabelProvider base, ElementRemovedNotifierImpl notifier) {
		fBase = base;
	}

	/** The item's current state (for a handle of a stand-in repository), else the element itself. */
	protected static Object resolve(Object element) {
		if (element instanceof IItemHandle && !(element instanceof IItem) && ((IItemHandle) element).getOrigin() instanceof TeamRepository) {
			Object item = ((TeamRepository) ((IItemHandle) element).getOrigin()).store().current(((IItemHandle) element).getItemId());
			if (item != null)
				return item;
		}
		return element;
	}

	@Override
	public String getText(Object element) {
		Object item = resolve(element);
		listen(element, item);
		if (item instanceof IWorkItem)
			return ((IWorkItem) item).getId() + ": " + ((IWorkItem) item).getHTMLSummary().getPlainText(); //$NON-NLS-1$
		if (item instanceof IAttachment)
			return ((IAttachment) item).getId() + ": " + ((IAttachment) item).getName(); //$NON-NLS-1$
		if (item instanceof IContributor)
			return ((IContributor) item).getName();
		if (item instanceof ICategory)
			return ((ICategory) item).getName();
		if (item instanceof IIteration)
			return ((IIteration) item).getLabel();
		if (item instanceof IDevelopmentLine)
			return ((IDevelopmentLine) item).getLabel();
		if (item instanceof IProcessArea)
			return ((IProcessArea) item).getName();
		if (item instanceof IDeliverable)
			return ((IDeliverable) item).getName();
		if (fBase != null)
			return fBase.getText(element);
		return element == null ? "" : super.getText(element); //$NON-NLS-1$
	}

	@Override
	public Image getImage(Object element) {
		return fBase != null ? fBase.getImage(element) : null;
	}

	/** Puts the element's text and image into the label. */
	public void updateLabel(ViewerLabel label, Object element) {
		label.setText(getText(element));
		label.setImage(getImage(element));
	}

	/*
	 * The elements labelled here whose item lives in a repository: when a state of one of their items
	 * is stored or deleted, the listeners hear of those elements, so that the viewers label them again.
	 */
	private final Set<Object> fLabelled = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
	private final Map<List<Object>, ISharedItemChangeListener> fItemListeners = new HashMap<List<Object>, ISharedItemChangeListener>();

	private void listen(Object element, Object item) {
		if (!(item instanceof IItem) || !(((IItem) item).getOrigin() instanceof TeamRepository))
			return;
		fLabelled.add(element);
		IItemManager manager = ((TeamRepository) ((IItem) item).getOrigin()).itemManager();
		fItemListeners.computeIfAbsent(Arrays.asList(manager, ((IItem) item).getItemType()), key -> {
			ISharedItemChangeListener listener = events -> {
				List<Object> changed = new ArrayList<Object>();
				for (Object event : events)
					for (Object labelled : fLabelled)
						if (((IItemHandle) labelled).sameItemId(((ISharedItemChangeEvent) event).getSharedItem()))
							changed.add(labelled);
				if (!changed.isEmpty())
					fireLabelProviderChanged(new LabelProviderChangedEvent(this, changed.toArray()));
			};
			manager.addItemChangeListener(((IItem) item).getItemType(), listener);
			return listener;
		});
	}

	@Override
	public void dispose() {
		fItemListeners.forEach((key, listener) -> ((IItemManager) key.get(0)).removeItemChangeListener((IItemType) key.get(1), listener));
		fItemListeners.clear();
		if (fBase != null)
			fBase.dispose();
		super.dispose();
	}


	private boolean fDecoratorsDisabled;

	/** Whether the labels leave out the decorations of the workbench (this provider adds none). */
	public void setDecoratorsDisabled(boolean disabled) {
		fDecoratorsDisabled = disabled;
	}
}

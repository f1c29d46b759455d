/*
 * Builds an editor page that maps each value of a chosen source attribute to a set of allowed
 * literals of a chosen dependent enumeration, and stores that mapping in a Configuration through
 * ValueProviderUtil. createContent must run first, since it builds the combos, the source tree and
 * the checkbox table that setInput fills. setInput then collects candidate source attributes:
 * configured enumerations, plus, for a project area, attributes whose values are resolved into
 * trees of UINode (iterations, categories, team areas, workflow states and resolutions) or flat
 * lists (deliverables, types). It restores both combo selections from the configuration and
 * installs the listeners last. Selecting a source value shows its checked dependent literals;
 * checking a literal, or toggling "include children" from the context menu, writes straight into
 * the configuration and marks the page dirty.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.icu.text.Collator;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.DeliverableWorkingCopy;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ValueProviderUtil;
import com.ibm.team.workitem.common.internal.util.CategoriesManager;
import com.ibm.team.workitem.common.internal.util.CategoryTreeNode;
import com.ibm.team.workitem.common.internal.workflow.WorkflowManager;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorLabelProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumeration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumeration.UILiteral;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumerationContentProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumerationManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Aspectlet to configure the dependent enumeration value provider.
 */
public class DependentEnumerationConfigurationAspectlet extends ValueProviderAspectlet {

	/**
	 * Attribute type ids or attribute ids that can be configured besides enumeration types.
	 * canShowAttribute tests both the type id and the attribute id against it, and shouldIgnore
	 * tests the type. The team area id matches the synthetic entry that resolveSourceAttributes
	 * adds by hand.
	 */
	private static final List<String> CONFIGURABLE_ATTRIBUTES = Arrays.asList("interval", "category", "deliverable", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"type", "com.ibm.team.workitem.teamArea", IWorkItem.STATE_PROPERTY, IWorkItem.RESOLUTION_PROPERTY); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Configuration being edited; assigned by setInput. Every read and write goes through
	 * ValueProviderUtil. The listeners are installed only at the end of setInput, so user events
	 * never see it unset.
	 */
	private Configuration fConfiguration;

	/**
	 * Source value that can sit in a tree. fChildren and fParent form the structure the tree
	 * content provider walks. fIncludeChildren mirrors the configuration's include-children flag
	 * for this node's id; resolvers copy it in and the context menu action toggles it.
	 */
	private static class UINode extends UILiteral {

		List<UINode> fChildren = new ArrayList<UINode>(3);
		UINode fParent;
		boolean fIncludeChildren;

		public UINode(UIEnumeration enumeration, String id, String name, String uri, String icon, boolean isDefault, boolean isNull, boolean isArchived) {
			super(enumeration, id, name, null, icon, isDefault, isNull, isArchived);
		}

		public UINode(UIEnumeration enumeration, String id, String name, String icon, boolean isDefault, boolean isNull, boolean isArchived,
				UILiteral beforeIt) {
			super(enumeration, id, name, null, icon, isDefault, isNull, isArchived, beforeIt);
		}

		/**
		 * Removes the node from the enumeration's own literal list and appends it to the parent's
		 * children, so the tree reaches it through getChildren instead of as a top-level element.
		 * It neither checks for nor removes an earlier parent, so it is called at most once per
		 * node to avoid duplicate children.
		 */
		public void setParent(UINode parent) {
			fParent = parent;
			fEnumeration.removeLiteral(this);
			parent.fChildren.add(this);
		}

		public UINode getParent() {
			return fParent;
		}

		public List<UINode> getChildren() {
			return fChildren;
		}

		public boolean isIncludeChildren() {
			return fIncludeChildren;
		}

		public void setIncludeChildren(boolean includeChildren) {
			fIncludeChildren = includeChildren;
		}
	}

	/**
	 * Grouping node, used for the workflow level above states and resolutions. It is shown with
	 * plain text, and sourceChanged disables the dependent table when it is selected, so no
	 * mapping can be attached to it.
	 */
	private static class UICategory extends UINode {
		public UICategory(UIEnumeration enumeration, String id, String name, String icon, boolean isDefault, boolean isNull,
				boolean isArchived) {
			super(enumeration, id, name, null, icon, isDefault, isNull, isArchived);
		}

		public UICategory(UIEnumeration enumeration, String id, String name, String icon, boolean isDefault, boolean isNull,
				boolean isArchived, UILiteral beforeIt) {
			super(enumeration, id, name, icon, isDefault, isNull, isArchived, beforeIt);
		}
	}

	/**
	 * Pseudo-literal for the default value set. Wherever the configuration is queried or changed,
	 * its id is replaced by null, so its mapping is the one stored under the null source key.
	 */
	private static class UIDefault extends UILiteral {

		public UIDefault(UIEnumeration enumeration, String id, String name, String icon, boolean isDefault, boolean isNull, boolean isArchived) {
			super(enumeration, id, name, null, icon, isDefault, isNull, isArchived);
		}
	}

	/**
	 * Owns the fonts and images that the label providers create. dispose releases it and sets the
	 * field to null.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	/**
	 * Candidate source attributes, sorted by display name in resolveSourceAttributes. The combo
	 * shows them, and the find methods search them in this order.
	 */
	private List<UIEnumeration> fSourceAttributes;
	/**
	 * Enumerations offered as dependent targets. findDependentEnumeration searches them by
	 * attribute type id, then by contained literal id.
	 */
	private List<UIEnumeration> fDependentEnumerations;
	private DecoratedCombo fSourceCombo;
	private DecoratedCombo fDependentCombo;
	/**
	 * Exactly one of the two containers takes layout space at a time; setSourceInput switches
	 * between them using GridData.exclude and visibility.
	 */
	private Composite fConfigurationUiContainer;
	private Composite fNoConfigurationUiContainer;
	private TreeViewer fSourceTreeViewer;
	private CheckboxTableViewer fDependentTableViewer;

	/**
	 * Decorates source tree items according to the configuration. Values with their own mapping
	 * are bold. Values without one are grey and suffixed as inherited, default or unconfigured.
	 * The default node is bold italic once it has a value set, and italic and grey otherwise.
	 */
	private class SourceAttributeLabelProvider extends AspectEditorLabelProvider implements IColorProvider, IFontProvider {

		private final Font fItalicBoldFont;

		SourceAttributeLabelProvider(ProcessAspect aspect, ResourceManager resourceManager) {
			super(aspect, resourceManager);
			// Derived from the default font, with bold and italic added. Creating it through the
			// resource manager ties its lifetime to that manager.
			FontDescriptor boldItalicFont = FontDescriptor.createFrom(JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT))
					.setStyle(SWT.BOLD | SWT.ITALIC);
			fItalicBoldFont = resourceManager.createFont(boldItalicFont);
		}

		@Override
		public String getText(Object element) {
			String text = super.getText(element);
			// UIDefault and UICategory are both UILiteral subclasses, so they must be tested
			// before the generic UILiteral branch, or they would get value labels.
			if (element instanceof UIDefault) {
				if (!hasDefaultLiterals()) {
					return NLS.bind(Messages.DependentEnumerationConfigurationAspectlet_N_UNCONFIGURED, text);
				}
			} else if (element instanceof UICategory) {
				return text;
			} else if (element instanceof UILiteral) {
				UILiteral literal = (UILiteral) element;
				// Label for a value without its own mapping. If an ancestor includes children it
				// reads as inherited. Otherwise, if a default set exists, it reads as default;
				// otherwise, as unconfigured. Example: with category A flagged include-children,
				// an unmapped child B reads as inherited even when a default set exists.
				if (!hasDependentLiterals(literal)) {
					if (hasInheritance(literal)) {
						return NLS.bind(Messages.DependentEnumerationConfigurationAspectlet_N_INHERITED, text);
					} else if (hasDefaultLiterals()) {
						return NLS.bind(Messages.DependentEnumerationConfigurationAspectlet_N_DEFAULT, text);
					} else {
						return NLS.bind(Messages.DependentEnumerationConfigurationAspectlet_N_UNCONFIGURED, text);
					}
				}
			}
			return text;
		}

		/**
		 * Grey for a default node without literals and for every value without its own mapping,
		 * including inherited ones. All other elements return null, which keeps the viewer's
		 * normal color.
		 */
		public Color getForeground(Object element) {
			if (element instanceof UIDefault) {
				if (!hasDefaultLiterals()) {
					return fSourceTreeViewer.getControl().getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
				}
			} else if (element instanceof UICategory) {
				return null;
			} else if (element instanceof UILiteral) {
				UILiteral literal = (UILiteral) element;
				if (!hasDependentLiterals(literal)) {
					return fSourceTreeViewer.getControl().getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
				}
			}
			return null;
		}

		public Color getBackground(Object element) {
			return null;
		}

		/**
		 * The default node is bold italic when the default set has literals and italic otherwise.
		 * Mapped values are bold. Categories and unmapped values keep the normal font (null).
		 */
		public Font getFont(Object element) {
			if (element instanceof UIDefault) {
				if (hasDefaultLiterals()) {
					return fItalicBoldFont;
				}
				return JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
			} else if (element instanceof UICategory) {
				return null;
			}
			if (element instanceof UILiteral) {
				UILiteral literal = (UILiteral) element;
				if (hasDependentLiterals(literal)) {
					return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
				}
			}
			return null;
		}
	}

	/**
	 * Tree content for the source attribute. Top-level elements come from
	 * UIEnumerationContentProvider, with the default node put in front, and children come from
	 * UINode's own list.
	 */
	private class SourceAttributeContentProvider extends UIEnumerationContentProvider implements ITreeContentProvider {

		/**
		 * Fixed id of the default node. It is never written to the configuration, because
		 * UIDefault is always mapped to a null source id.
		 */
		private static final String DEFAULT_ID = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets.DependentEnumerationConfigurationAspectlet.Default"; //$NON-NLS-1$
		/**
		 * One default node per content provider, so the same object comes back on every
		 * getElements call. Its enumeration is null.
		 */
		private final UIDefault fDefault = new UIDefault(null, //
				DEFAULT_ID, //
				Messages.DependentEnumerationConfigurationAspectlet_DEFAULT_VALUESET, //
				FileLocator.find("com.ibm.team.workitem.ide.ui", new Path("/icons/obj16/enumeration_obj.gif")).toString(), //$NON-NLS-1$ //$NON-NLS-2$
				false, false, false);

		@Override
		public Object[] getElements(Object inputElement) {
			Object[] elements = super.getElements(inputElement);
			// Copied into an ArrayList because the list from Arrays.asList has a fixed size and
			// cannot take an insertion.
			List<Object> elementsWithDefault = new ArrayList<Object>(Arrays.asList(elements));
			// Index 0 puts the default node above every literal of the attribute.
			elementsWithDefault.add(0, fDefault);
			return elementsWithDefault.toArray();
		}

		public Object[] getChildren(Object parentElement) {
			// Plain UILiterals, such as work item types and the default node, have no children.
			if (parentElement instanceof UINode) {
				return ((UINode) parentElement).getChildren().toArray();
			}
			return new Object[0];
		}

		public Object getParent(Object element) {
			if (element instanceof UINode) {
				return ((UINode) element).getParent();
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			if (element instanceof UINode) {
				return !((UINode) element).getChildren().isEmpty();
			}
			return false;
		}
	}

	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		Composite container = toolkit.createComposite(parent, SWT.NULL);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

		// Labels
		toolkit.createLabel(container, Messages.DependentEnumerationConfigurationAspectlet_SOURCE_ENUM);
		toolkit.createLabel(container, Messages.DependentEnumerationConfigurationAspectlet_DEPENDENT_ENUM);

		// Combo boxes
		DecoratedCombo sourceCombo = fSourceCombo = new DecoratedCombo(container, SWT.READ_ONLY, SWT.FILL);
		sourceCombo.setLabelProvider(new AspectEditorLabelProvider(getConfigurationDataProvider().getProcessAspect(), fResourceManager));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(sourceCombo.getLayoutControl());
		// Shows up to 30 entries before the drop-down scrolls, because the source list can be
		// long.
		sourceCombo.getCombo().setVisibleItemCount(30);

		DecoratedCombo dependentCombo = fDependentCombo = new DecoratedCombo(container, SWT.READ_ONLY, SWT.FILL);
		dependentCombo.setLabelProvider(new AspectEditorLabelProvider(getConfigurationDataProvider().getProcessAspect(), fResourceManager));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(dependentCombo.getLayoutControl());
		dependentCombo.getCombo().setVisibleItemCount(30);

		// Configuration container
		fConfigurationUiContainer = toolkit.createComposite(container, SWT.NULL);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(fConfigurationUiContainer);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(fConfigurationUiContainer);

		Tree sourceTree = toolkit.createTree(fConfigurationUiContainer, SWT.FULL_SELECTION);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sourceTree);
		fSourceTreeViewer = createTreeViewer(sourceTree);

		Table dependentTable = toolkit.createTable(fConfigurationUiContainer, SWT.FULL_SELECTION | SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(dependentTable);
		// The cast holds because the table was created with SWT.CHECK, and createTableViewer
		// returns a CheckboxTableViewer for that style.
		fDependentTableViewer = (CheckboxTableViewer) createTableViewer(dependentTable);
		// Stays disabled until sourceChanged gets a source value that may carry its own mapping.
		dependentTable.setEnabled(false);

		// No configuration container
		fNoConfigurationUiContainer = toolkit.createComposite(container, SWT.NULL);
		GridLayoutFactory.fillDefaults().applyTo(fNoConfigurationUiContainer);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(fNoConfigurationUiContainer);
		((GridData) fNoConfigurationUiContainer.getLayoutData()).exclude = true;
		Label noConfigLabel = toolkit.createLabel(fNoConfigurationUiContainer, Messages.DependentEnumerationConfigurationAspectlet_NO_CONFIG_UI);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).span(2, 1).applyTo(noConfigLabel);
	}

	/**
	 * Wires the four user interactions. Changing either combo discards the whole mapping and marks
	 * the page dirty before new ids are stored. Selecting a tree value refreshes the checked
	 * literals, and checking a literal updates the mapping for the selected source value.
	 */
	private void installHandlers() {
		fSourceCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Literal ids of the previous source attribute mean nothing for the new one, so
				// the map is cleared before the new input and ids are set.
				clearConfiguration();
				UIEnumeration enumeration = (UIEnumeration) first(event.getSelection());
				setSourceInput(enumeration);
				// Both the type id and the attribute id are stored; findSourceAttribute later
				// looks the attribute up by attribute id.
				ValueProviderUtil.setSourceEnumerationId(fConfiguration, enumeration.getAttributeTypeId());
				ValueProviderUtil.setSourceAttributeId(fConfiguration, enumeration.getAttributeId());
			}
		});
		fDependentCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The mapping refers to literal ids of the previous dependent enumeration, so it
				// is cleared as well.
				clearConfiguration();
				UIEnumeration enumeration = (UIEnumeration) first(event.getSelection());
				fDependentTableViewer.setInput(enumeration);
				ValueProviderUtil.setDependentEnumerationId(fConfiguration, enumeration.getAttributeTypeId());
				// also refresh the source tree to show correct "inherited / default" labels
				fSourceTreeViewer.refresh(true);
			}
		});
		fSourceTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				UILiteral literal = (UILiteral) first(event.getSelection());
				// The literal is null when the selection becomes empty; sourceChanged then
				// disables the table.
				sourceChanged(literal);
			}
		});
		fDependentTableViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				UILiteral literal = (UILiteral) event.getElement();
				// The element is a literal of the dependent enumeration; the source value comes
				// from the current tree selection.
				dependencyChanged(literal, event.getChecked());
			}
		});
	}

	/**
	 * Shows the tree when the attribute can be configured; otherwise shows the message and clears
	 * the tree input. Both exclude and setVisible are set: exclude frees the layout space and
	 * setVisible hides the control. The final layout(true, true) recomputes the whole container so
	 * the change takes effect.
	 */
	private void setSourceInput(UIEnumeration input) {
		if (canShowAttribute(input)) {
			fSourceTreeViewer.setInput(input);
			((GridData) fConfigurationUiContainer.getLayoutData()).exclude = false;
			fConfigurationUiContainer.setVisible(true);
			((GridData) fNoConfigurationUiContainer.getLayoutData()).exclude = true;
			fNoConfigurationUiContainer.setVisible(false);
		} else {
			fSourceTreeViewer.setInput(null);
			((GridData) fConfigurationUiContainer.getLayoutData()).exclude = true;
			fConfigurationUiContainer.setVisible(false);
			((GridData) fNoConfigurationUiContainer.getLayoutData()).exclude = false;
			fNoConfigurationUiContainer.setVisible(true);
		}
		fNoConfigurationUiContainer.getParent().layout(true, true);
	}

	/**
	 * True for any enumeration type, and for attributes whose type id or attribute id is listed in
	 * CONFIGURABLE_ATTRIBUTES. Example: the state attribute matches through its attribute id
	 * IWorkItem.STATE_PROPERTY, and a category attribute matches through its type "category". A
	 * plain primitive attribute matches neither and shows the message.
	 */
	private boolean canShowAttribute(UIEnumeration input) {
		if (AttributeTypes.isEnumerationAttributeType(input.getAttributeTypeId())) {
			return true;
		} else if (CONFIGURABLE_ATTRIBUTES.contains(input.getAttributeTypeId()) || CONFIGURABLE_ATTRIBUTES.contains(input.getAttributeId())) {
			return true;
		}
		return false;
	}

	/**
	 * Removes all entries through ValueProviderUtil.clearMap and marks the page dirty.
	 */
	private void clearConfiguration() {
		ValueProviderUtil.clearMap(fConfiguration);
		setDirty();
	}

	/**
	 * Categories and inheriting values cannot carry their own mapping, so the table is disabled
	 * and unchecked. Otherwise the table is enabled only for a non-null value, and exactly that
	 * value's configured literals are checked.
	 */
	private void sourceChanged(UILiteral literal) {
		if (literal instanceof UICategory || hasInheritance(literal)) {
			fDependentTableViewer.getControl().setEnabled(false);
			fDependentTableViewer.setCheckedElements(new Object[0]);
		} else {
			fDependentTableViewer.getControl().setEnabled(literal != null);
			List<UILiteral> checkedLiterals = getDependentLiterals(literal);
			fDependentTableViewer.setCheckedElements(checkedLiterals.toArray());
			if (!checkedLiterals.isEmpty()) {
				// scroll to first one
				fDependentTableViewer.reveal(checkedLiterals.get(0));
			}
		}
	}

	/**
	 * Enabling first strips explicit mappings from every descendant so they inherit from this
	 * node, then stores the flag. The subtree refresh with label updates is needed because the
	 * descendants' inherited, default or unconfigured labels change with the flag. Disabling
	 * leaves the descendants without their own mapping.
	 */
	private void dependencyChangedForChildren(UINode parentNode, boolean enabled) {
		// remove old ones first
		if (enabled) {
			removeChildDependencies(parentNode);
		}
		ValueProviderUtil.setIncludeChildren(fConfiguration, parentNode.getId(), enabled);

		setDirty();
		fSourceTreeViewer.refresh(parentNode, true);
	}

	/**
	 * Depth-first over the whole subtree. It removes each descendant's entry through
	 * ValueProviderUtil.removeEnumeration, but not the node's own entry.
	 */
	private void removeChildDependencies(UINode node) {
		if (node.getChildren() != null) {
			List<UINode> children = node.getChildren();
			for (UINode child : children) {
				ValueProviderUtil.removeEnumeration(fConfiguration, child.getId());
				removeChildDependencies(child);
			}
		}
	}

	/**
	 * Does nothing when no source value is selected. Otherwise it adds or removes the dependent
	 * literal id under the source id, using null for the default node. If the source node includes
	 * children, the include-children flag is written again afterwards, so the configuration keeps
	 * it set after the literal change.
	 */
	private void dependencyChanged(UILiteral dependentLiteral, boolean checked) {
		UILiteral sourceLiteral = getSourceLiteral();
		if (sourceLiteral == null) {
			return;
		}
		if (checked) {
			ValueProviderUtil.addLiteral(fConfiguration, (sourceLiteral instanceof UIDefault) ? null : sourceLiteral.getId(),
					dependentLiteral.getId());
		} else {
			ValueProviderUtil.removeLiteral(fConfiguration, (sourceLiteral instanceof UIDefault) ? null : sourceLiteral.getId(),
					dependentLiteral.getId());
		}
		if (sourceLiteral instanceof UINode && ((UINode) sourceLiteral).isIncludeChildren()) {
			ValueProviderUtil.setIncludeChildren(fConfiguration, sourceLiteral.getId(), true);
		}
		setDirty();

		// Example: with the default node selected, checking the first literal turns
		// hasDefaultLiterals true, so every unmapped value changes from unconfigured to default.
		// That is why the default case refreshes the entire tree.
		if (sourceLiteral instanceof UIDefault) {
			// if it's the default, all items need to be updated since their labels depend on it
			fSourceTreeViewer.refresh(true);
		} else {
			// otherwise just update the literal
			fSourceTreeViewer.update(((IStructuredSelection) fSourceTreeViewer.getSelection()).toArray(), null);
		}
	}

	/**
	 * Returns the first selected tree element, or null when nothing is selected.
	 */
	private UILiteral getSourceLiteral() {
		return (UILiteral) first(fSourceTreeViewer.getSelection());
	}

	/**
	 * Translates the configured literal ids of a source value into literals of the dependent
	 * table's current enumeration, in configuration order. Ids not found in that enumeration are
	 * dropped. A non-null source value expects the table to already have an input. A null source
	 * value yields an empty list.
	 */
	private List<UILiteral> getDependentLiterals(UILiteral sourceLiteral) {
		if (sourceLiteral == null) {
			return Collections.emptyList();
		}
		List<UILiteral> uiLiterals = new ArrayList<UILiteral>();
		List<String> identifiers = ValueProviderUtil.getLiteralIdentifiers(fConfiguration,
				(sourceLiteral instanceof UIDefault) ? null : sourceLiteral.getId());
		UIEnumeration enumeration = (UIEnumeration) fDependentTableViewer.getInput();
		for (String identifier : identifiers) {
			UILiteral literal = enumeration.getLiteral(identifier);
			if (literal != null) {
				uiLiterals.add(literal);
			}
		}
		return uiLiterals;
	}

	/**
	 * Unlike getDependentLiterals, this counts raw configured ids, so ids missing from the current
	 * dependent enumeration still count as a mapping for labels, fonts and colors.
	 */
	private boolean hasDependentLiterals(UILiteral sourceLiteral) {
		if (sourceLiteral == null) {
			return false;
		}
		List<String> identifiers = ValueProviderUtil.getLiteralIdentifiers(fConfiguration,
				(sourceLiteral instanceof UIDefault) ? null : sourceLiteral.getId());
		return !identifiers.isEmpty();
	}

	/**
	 * Checks the set stored under the null source key, which is the default node's mapping.
	 */
	private boolean hasDefaultLiterals() {
		List<String> identifiers = ValueProviderUtil.getLiteralIdentifiers(fConfiguration, null);
		return !identifiers.isEmpty();
	}

	/**
	 * True when a nearer ancestor includes children and no node in between, nor the node itself,
	 * does. Example: A(include) > B > C gives C true through B, then A. If B also includes
	 * children, hasInheritance(B) is false and C is still true through B. Nodes that are not
	 * UINodes never inherit.
	 */
	private boolean hasInheritance(UILiteral sourceLiteral) {
		if (sourceLiteral instanceof UINode) {
			UINode node = (UINode) sourceLiteral;
			if (node.isIncludeChildren()) {
				return false;
			}
			if (node.getParent() == null) {
				return false;
			}
			if (node.getParent().isIncludeChildren()) {
				return true;
			}
			return hasInheritance(node.getParent());
		}
		return false;
	}

	/**
	 * One column with weight 100 fills the table width. SWT.CHECK in the table style decides
	 * between a plain viewer and a CheckboxTableViewer. The content provider lists the
	 * enumeration's literals flat.
	 */
	private TableViewer createTableViewer(Table table) {
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		tableLayout.addColumnData(new ColumnWeightData(100, false));
		// TableLayout sizes existing columns from its column data, so one column has to be created
		// to match the single ColumnWeightData.
		new TableColumn(table, 0);
		TableViewer viewer = ((table.getStyle() & SWT.CHECK) == 0) ? new TableViewer(table) : new CheckboxTableViewer(table);
		viewer.setLabelProvider(new AspectEditorLabelProvider(getConfigurationDataProvider().getProcessAspect(), fResourceManager));
		viewer.setContentProvider(new UIEnumerationContentProvider());
		return viewer;
	}

	/**
	 * Builds the source tree with the same single-column sizing, the decorating label and tree
	 * content providers, and a context menu. Auto-expand level 2 opens top-level items one level
	 * deep when input is set.
	 */
	private TreeViewer createTreeViewer(Tree tree) {
		TableLayout treeLayout = new TableLayout();
		tree.setLayout(treeLayout);
		treeLayout.addColumnData(new ColumnWeightData(100, false));
		new TreeColumn(tree, 0);
		final TreeViewer viewer = new TreeViewer(tree);
		viewer.setLabelProvider(new SourceAttributeLabelProvider(getConfigurationDataProvider().getProcessAspect(), fResourceManager));
		viewer.setContentProvider(new SourceAttributeContentProvider());
		viewer.setAutoExpandLevel(2);

		MenuManager menuManager = new MenuManager(null);
		// The menu is emptied before every showing, so the listener rebuilds the include-children
		// action with fresh selection and checked state each time.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {

				final IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				Object obj = selection.getFirstElement();
				// The decision uses only the first selected element, but run toggles every UINode
				// in the selection separately. Example: selecting A (on) and B (off) leaves A off
				// and B on.
				if (isSelectionWithChildren(obj)) {

					Action includeChildrenAction = new Action(Messages.DependentEnumerationConfigurationAspectlet_INCLUDE_CHILDREN, IAction.AS_CHECK_BOX) {

						public void run() {
							@SuppressWarnings("unchecked")
							List<Object> list = selection.toList();
							for (Object obj : list) {
								if (obj instanceof UINode) {
									UINode node = (UINode) obj;
									node.setIncludeChildren(!node.isIncludeChildren());
									dependencyChangedForChildren(node, node.isIncludeChildren());
								}
							}
						}
					};
					// The check mark reflects the first selected element only.
					includeChildrenAction.setChecked(obj instanceof UINode && ((UINode) obj).isIncludeChildren());
					manager.add(includeChildrenAction);
				}

			}
		});
		final Menu menu = menuManager.createContextMenu(tree);
		tree.setMenu(menu);
		// The context menu's lifetime is tied to the tree: disposing the tree disposes the menu.
		tree.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				menu.dispose();
			}
		});

		return viewer;
	}

	/**
	 * Offers include-children only for nodes of category, iteration (interval) or team area
	 * attributes. It looks at the attribute type, not actual children, so a leaf category still
	 * gets the action. State and resolution nodes, deliverables and the default node never do.
	 */
	private boolean isSelectionWithChildren(Object obj) {
		if (!(obj instanceof UINode)) {
			return false;
		}
		UINode node = (UINode) obj;
		UIEnumeration enumeration = node.getEnumeration();
		if (enumeration == null) {
			return false;
		}
		String attributeTypeId = enumeration.getAttributeTypeId();
		if ("category".equals(attributeTypeId) || "interval".equals(attributeTypeId) || "com.ibm.team.workitem.teamArea".equals(attributeTypeId)) { //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			return true;
		}
		return false;
	}

	/**
	 * Releases the fonts held by the resource manager. Setting the field to null makes a repeated
	 * call do nothing.
	 */
	public void dispose() {
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
	}

	/**
	 * Order matters. The configuration is stored first, because the resolvers read its
	 * include-children flags. The combos are filled before selections are restored. Viewer inputs
	 * are set directly, and the listeners are installed last so that restoring selections does not
	 * run clearConfiguration and wipe the loaded mapping.
	 */
	public void setInput(Configuration configuration, IProcessItem processItem) {
		fConfiguration = configuration;
		fSourceAttributes = resolveSourceAttributes(processItem);
		fDependentEnumerations = UIEnumerationManager.readEnumerations(processItem, getConfigurationData("com.ibm.team.workitem.configuration.enumerations")); //$NON-NLS-1$
		fSourceCombo.setValueSet(fSourceAttributes.toArray());
		fDependentCombo.setValueSet(fDependentEnumerations.toArray());

		// Null when neither the stored attribute id nor any configured source literal matches an
		// attribute; the combo and tree then stay empty.
		UIEnumeration sourceAttribute = findSourceAttribute();
		if (sourceAttribute != null) {
			fSourceCombo.setSelection(new StructuredSelection(sourceAttribute));
			setSourceInput(sourceAttribute);
		}
		UIEnumeration dependentEnumeration = findDependentEnumeration();
		if (dependentEnumeration != null) {
			fDependentCombo.setSelection(new StructuredSelection(dependentEnumeration));
			fDependentTableViewer.setInput(dependentEnumeration);
		}

		installHandlers();
	}

	/**
	 * Starts from the configured enumerations, whose names are wrapped in the N_ENUMERATION
	 * format. Only a project area handle adds repository attributes, resolved in a forked,
	 * non-cancelable progress run. A TeamRepositoryException aborts that run, opens an error
	 * dialog and is logged, while attributes already added are kept. The final list is sorted by
	 * display name with a collator.
	 */
	private List<UIEnumeration> resolveSourceAttributes(final IProcessItemHandle processItem) {
		final List<UIEnumeration> attributeList = new ArrayList<UIEnumeration>();
		List<UIEnumeration> enumerations = UIEnumerationManager.readEnumerations(processItem, getConfigurationData("com.ibm.team.workitem.configuration.enumerations")); //$NON-NLS-1$
		// add special notation for enumeration
		for (UIEnumeration enumeration : enumerations) {
			enumeration.setName(NLS.bind(Messages.DependentEnumerationConfigurationAspectlet_N_ENUMERATION, enumeration.getName()));
		}
		attributeList.addAll(enumerations);
		if (processItem instanceof IProjectAreaHandle) {
			try {
				PlatformUI.getWorkbench().getProgressService().run(true, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        // Work units: 20 for workflows, 20 for the attribute list, 20 per
                        // attribute that gets values resolved, and 20 for team areas. The 180
                        // total corresponds to nine such steps.
                        monitor.beginTask(Messages.DependentEnumerationConfigurationAspectlet_WAIT_RETRIEVING_ATTRIBUTES, 180);
                        try {
                            IProjectAreaHandle projectArea = (IProjectAreaHandle)processItem;
                            ITeamRepository repository = (ITeamRepository)projectArea.getOrigin();
                            IWorkItemClient client = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
                            try {

                                // Workflows are fetched once and shared by the state and
                                // resolution resolvers. The inner calls get NullProgressMonitors,
                                // so only these coarse worked steps reach the dialog.
                                List<IWorkflowInfo> workflowInfos = resolveWorkFlows(client, projectArea, new NullProgressMonitor());
                                monitor.worked(20);
                                
                                List<IAttribute> attributes = client.findAttributes(projectArea, new NullProgressMonitor());
                                monitor.worked(20);
                                for (Iterator<IAttribute> iterator = attributes.iterator(); iterator.hasNext();) {
                                    IAttribute attribute = iterator.next();
                                    if (shouldIgnore(attribute)) {
                                        continue;
                                    }
                                    // Every attribute that passes shouldIgnore is listed, even
                                    // when no branch below gives it values. canShowAttribute later
                                    // decides whether its tree or the message is shown.
                                    UIEnumeration attributePojo = new UIEnumeration(attribute);
                                    attributeList.add(attributePojo);
                                    String attributeType = attribute.getAttributeType();
                                    if ("interval".equals(attributeType)) { //$NON-NLS-1$
                                        resolveIterations(attributePojo, client, projectArea, new NullProgressMonitor());
                                        monitor.worked(20);
                                    } else if ("category".equals(attributeType)) { //$NON-NLS-1$
                                        resolveCategories(attributePojo, client, projectArea, new NullProgressMonitor());
                                        monitor.worked(20);
                                    } else if ("deliverable".equals(attributeType)) { //$NON-NLS-1$
                                        resolveDeliverables(attributePojo, client, projectArea, new NullProgressMonitor());
                                        monitor.worked(20);
                                    } else if (IWorkItem.STATE_PROPERTY.equals(attribute.getIdentifier())) {
                                        resolveStates(attributePojo, workflowInfos);
                                        monitor.worked(20);
                                    } else if (IWorkItem.RESOLUTION_PROPERTY.equals(attribute.getIdentifier())) {
                                        resolveResolutions(attributePojo, workflowInfos);
                                        monitor.worked(20);
                                    } else if (IWorkItem.TYPE_PROPERTY.equals(attribute.getIdentifier())) {
                                        resolveTypes(attributePojo, client, projectArea, new NullProgressMonitor());
                                        monitor.worked(20);
                                    }
                                }
                                // add team area separately
                                UIEnumeration teamAreaPojo = new UIEnumeration("com.ibm.team.workitem.teamArea", Messages.DependentEnumerationConfigurationAspectlet_TEAM_AREA, null); //$NON-NLS-1$
                                attributeList.add(teamAreaPojo);
                                resolveTeamAreas(teamAreaPojo, client, projectArea, new NullProgressMonitor());
                                monitor.worked(20);
                            } catch (TeamRepositoryException e) {
                                // Wrapped because IRunnableWithProgress.run can throw only
                                // InvocationTargetException or InterruptedException; the cause is
                                // unwrapped again for the dialog below.
                                throw new InvocationTargetException(e);
                            }
                        } finally {
                            monitor.done();
                        }
					}
				});
			} catch (InvocationTargetException e) {
				// Passes a null shell, and the status carries the unwrapped repository exception
				// when one exists.
				ErrorDialog.openError(null, Messages.DependentEnumerationConfigurationAspectlet_ERROR_RETRIEVING_ATTRIBUTES, null, new Status(
						IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.DependentEnumerationConfigurationAspectlet_ERROR_RETRIEVING_ATTRIBUTES_DETAILS, //$NON-NLS-1$
						e.getCause() != null ? e.getCause() : e));
				WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
			} catch (InterruptedException e) {
				// ignore
			}
		}
		// Sorting by display name interleaves enumerations and attributes, so the combo lists them
		// alphabetically instead of by origin.
		Collections.sort(attributeList, new Comparator<UIEnumeration>() {
			Collator collator = CollatorCache.getInstance();

			public int compare(UIEnumeration e1, UIEnumeration e2) {
				String name1 = e1.getName();
				String name2 = e2.getName();
				return collator.compare(name1, name2);
			}
		});
		return attributeList;
	}

	/**
	 * Returns true to drop an attribute; the order of the checks decides the outcome. Enumerations
	 * are dropped because they already come from the enumeration list. The id, timestamps,
	 * internal and HTML attributes go next, before primitives are kept, so an internal string
	 * attribute is dropped. Despite its name, every type in ignoreTypes is kept. Any other type
	 * survives only if listed in CONFIGURABLE_ATTRIBUTES, for example "category" or "interval".
	 */
	private boolean shouldIgnore(IAttribute attribute) {
		String attributeType = attribute.getAttributeType();
		String attributeId = attribute.getIdentifier();
		if (AttributeTypes.isEnumerationAttributeType(attributeType)) {
			return true;
		}
		if (IWorkItem.ID_PROPERTY.equals(attributeId)) {
			return true;
		}
		if ("timestamp".equals(attributeType)) { //$NON-NLS-1$
			return true;
		}
		if (attribute.isInternal()) {
			return true;
		}
		if (AttributeTypes.HTML_TYPES.contains(attributeType)) {
			return true;
		}
		if (AttributeTypes.isPrimitiveAttributeType(attributeType)) {
			return false;
		}
		String[] ignoreTypes = new String[] { "item", "uuid", "workItem", "contributor", "deliverable", "tags" }; //$NON-NLS-1$
		for (String type : ignoreTypes) {
			if (type.equals(attributeType)) {
				return false;
			}
		}
		if (CONFIGURABLE_ATTRIBUTES.contains(attributeType)) {
			return false;
		}
		return true;
	}

	/**
	 * The full iteration structure arrives as one mixed list, which is indexed by UUID so handles
	 * can be resolved without further repository calls. Each non-archived development line becomes
	 * a parentless, top-level node; the project's own line gets a separate icon. Its
	 * include-children flag is restored from the configuration before the iterations are attached
	 * below it.
	 */
	private void resolveIterations(UIEnumeration attributePojo, IWorkItemClient client, IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IProjectArea projectArea = (IProjectArea) client.getAuditableCommon().resolveAuditable(projectAreaHandle, ItemProfile.PROJECT_AREA_DEFAULT, monitor);
		IProcessItemService processService = (IProcessItemService) ((ITeamRepository) projectArea.getOrigin()).getClientLibrary(IProcessItemService.class);
		List<?> completeIterationStructure = processService.fetchCompleteIterationStructure(projectAreaHandle, monitor);

		Map<UUID, IProcessItem> mapUuidToItem = new HashMap<UUID, IProcessItem>();
		for (Object item : completeIterationStructure) {
			if (item instanceof IProcessItem) {
				mapUuidToItem.put(((IProcessItem) item).getItemId(), (IProcessItem) item);
			}
		}
		for (Object item : completeIterationStructure) {
			if (item instanceof IDevelopmentLine) {
				IDevelopmentLine devLine = (IDevelopmentLine) item;
				if (devLine.isArchived()) {
					continue;
				}
				String icon;
				if (devLine.sameItemId(projectArea.getProjectDevelopmentLine())) {
					icon = FileLocator.find("com.ibm.team.workitem.ide.ui", new Path("/icons/obj16/project_devline_obj.gif")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					icon = FileLocator.find("com.ibm.team.workitem.ide.ui", new Path("/icons/obj16/develop_line_obj.gif")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
				}
				UINode devNode = new UINode(attributePojo, devLine.getItemId().getUuidValue(), devLine.getLabel(), null, icon, false, false, false);
				if (ValueProviderUtil.isIncludeChildren(fConfiguration, devNode.getId())) {
					devNode.setIncludeChildren(true);
				}
				for (IIterationHandle iteration : devLine.getIterations()) {
					resolveIterations(attributePojo, devNode, devLine, iteration, mapUuidToItem);
				}
			}
		}
	}

	/**
	 * A handle missing from the map, or pointing to something other than an iteration, is skipped.
	 * An archived iteration is skipped together with its entire subtree. The node is attached
	 * under its parent and filled depth-first.
	 */
	private void resolveIterations(UIEnumeration attributePojo, UINode parent, IDevelopmentLine devLine, IIterationHandle iteration,
			Map<UUID, IProcessItem> itemMap) {
		IProcessItem item = itemMap.get(iteration.getItemId());
		if (item == null || !(item instanceof IIteration)) {
			// broken handle
			return;
		}
		IIteration iterationItem = (IIteration) item;
		if (iterationItem.isArchived()) {
			return;
		}
		String icon;
		// Uses the current icon when the iteration or any descendant is the line's current
		// iteration.
		if (isCurrent(itemMap, devLine, iterationItem)) {
			icon = FileLocator.find("com.ibm.team.workitem.ide.ui", new Path("/icons/obj16/current_iteration.gif")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			icon = FileLocator.find("com.ibm.team.workitem.ide.ui", new Path("/icons/obj16/milestone_obj.gif")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		UINode iterationNode = new UINode(attributePojo, iterationItem.getItemId().getUuidValue(), iterationItem.getName(), null, icon, false, false,
				false);
		if (ValueProviderUtil.isIncludeChildren(fConfiguration, iterationNode.getId())) {
			iterationNode.setIncludeChildren(true);
		}
		iterationNode.setParent(parent);
		for (IIterationHandle child : iterationItem.getChildren()) {
			resolveIterations(attributePojo, iterationNode, devLine, child, itemMap);
		}
	}

	/**
	 * Example: the line's current iteration is I3, a child of I1. isCurrent(I1) fails the direct
	 * test, recurses into I3 and returns true, so I1 is marked current too. Broken child links
	 * count as not current.
	 */
	private boolean isCurrent(Map<UUID, IProcessItem> itemMap, IDevelopmentLine devLine, IIterationHandle iterationHandle) {
		if (iterationHandle.sameItemId(devLine.getCurrentIteration())) {
			return true;
		}
		IProcessItem item = itemMap.get(iterationHandle.getItemId());
		if (item == null || !(item instanceof IIteration)) {
			// broken link
			return false;
		}
		IIteration iteration = (IIteration) item;
		for (IIterationHandle child : iteration.getChildren()) {
			if (isCurrent(itemMap, devLine, child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the category tree through CategoriesManager and converts it starting from the root
	 * node.
	 */
	private void resolveCategories(UIEnumeration attributePojo, IWorkItemClient client, IProjectAreaHandle projectArea, IProgressMonitor monitor)
			throws TeamRepositoryException {
		CategoriesManager manager = CategoriesManager.createInstance(client.getAuditableCommon(), false, projectArea, monitor);
		resolveCategories(attributePojo, null, manager.getRoot());
	}

	/**
	 * The root is called with a null parent and stays top-level. Children are sorted by collated
	 * name, and archived children are skipped along with their subtrees. The include-children flag
	 * is restored for every node created.
	 */
	private void resolveCategories(UIEnumeration attributePojo, UINode parent, CategoryTreeNode category) {
		String icon = FileLocator.find("com.ibm.team.workitem.ide.ui", new Path("/icons/obj16/category_obj.gif")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		UINode categoryNode = new UINode(attributePojo, category.getCategory().getItemId().getUuidValue(), category.getName(), null, icon, false, false,
				false);
		if (ValueProviderUtil.isIncludeChildren(fConfiguration, categoryNode.getId())) {
			categoryNode.setIncludeChildren(true);
		}
		if (parent != null) {
			categoryNode.setParent(parent);
		}
		// Copied into a new list so sorting does not touch the tree node's own collection.
		List<CategoryTreeNode> children = new ArrayList<CategoryTreeNode>(category.getChildren());
		Collections.sort(children, new Comparator<CategoryTreeNode>() {
			Collator collator = CollatorCache.getInstance();

			public int compare(CategoryTreeNode e1, CategoryTreeNode e2) {
				String name1 = e1.getName();
				String name2 = e2.getName();
				return collator.compare(name1, name2);
			}
		});
		for (CategoryTreeNode child : children) {
			if (child.isArchived()) {
				continue;
			}
			resolveCategories(attributePojo, categoryNode, child);
		}
	}

	/**
	 * Team areas are resolved and sorted level by level from the project area's hierarchy, and
	 * each root becomes a parentless, top-level node.
	 */
	private void resolveTeamAreas(UIEnumeration attributePojo, IWorkItemClient client, IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IProjectArea projectArea = (IProjectArea) client.getAuditableCommon().resolveAuditable(projectAreaHandle, ItemProfile.PROJECT_AREA_DEFAULT, monitor);
		ITeamAreaHierarchy teamAreaHierarchy = projectArea.getTeamAreaHierarchy();
		List<ITeamArea> roots = resolveAndSort(teamAreaHierarchy.getRoots(), client, monitor);
		for (ITeamArea root : roots) {
			resolveTeamAreas(teamAreaHierarchy, attributePojo, null, root, client, monitor);
		}
	}

	private void resolveTeamAreas(ITeamAreaHierarchy hierarchy, UIEnumeration attributePojo, UINode parent, ITeamArea team, IWorkItemClient client,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// An archived team area is skipped together with all teams below it.
		if (team.isArchived()) {
			return;
		}
		String icon = FileLocator.find("com.ibm.team.workitem.ide.ui", new Path("/icons/obj16/teamarea_obj.gif")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		UINode teamNode = new UINode(attributePojo, team.getItemId().getUuidValue(), team.getName(), null, icon, false, false, false);
		if (ValueProviderUtil.isIncludeChildren(fConfiguration, teamNode.getId())) {
			teamNode.setIncludeChildren(true);
		}
		if (parent != null) {
			teamNode.setParent(parent);
		}
		List<ITeamArea> children = resolveAndSort(hierarchy.getChildren(team), client, monitor);
		for (ITeamArea child : children) {
			resolveTeamAreas(hierarchy, attributePojo, teamNode, child, client, monitor);
		}
	}

	/**
	 * Resolves each ITeamAreaHandle with the team-area profile, one call per handle, and drops
	 * entries of any other type. The result is sorted by collated name.
	 */
	private List<ITeamArea> resolveAndSort(Collection<?> teamAreaHandles, IWorkItemClient client, IProgressMonitor monitor)
			throws TeamRepositoryException {
		List<ITeamArea> teamAreas = new ArrayList<ITeamArea>(teamAreaHandles.size());
		for (Object obj : teamAreaHandles) {
			if (obj instanceof ITeamAreaHandle) {
				ITeamArea team = (ITeamArea) client.getAuditableCommon().resolveAuditable((ITeamAreaHandle) obj, ItemProfile.TEAM_AREA_DEFAULT, monitor);
				teamAreas.add(team);
			}
		}
		Collections.sort(teamAreas, new Comparator<ITeamArea>() {
			Collator collator = CollatorCache.getInstance();

			public int compare(ITeamArea o1, ITeamArea o2) {
				String name1 = o1.getName();
				String name2 = o2.getName();
				return collator.compare(name1, name2);
			}
		});
		return teamAreas;
	}

	/**
	 * Deliverables come in the order of DeliverableWorkingCopy.compare and become flat, parentless
	 * nodes. Deliverable is not among the types isSelectionWithChildren accepts, so
	 * include-children is never offered for them.
	 */
	private void resolveDeliverables(UIEnumeration attributePojo, IWorkItemClient client, IProjectAreaHandle projectArea, IProgressMonitor monitor)
			throws TeamRepositoryException {
		List<IDeliverable> deliverables = client.findDeliverablesByProjectArea(projectArea, false, IDeliverable.DEFAULT_PROFILE, monitor);
		Collections.sort(deliverables, new Comparator<IDeliverable>() {
			public int compare(IDeliverable o1, IDeliverable o2) {
				return DeliverableWorkingCopy.compare(o1, o2);
			}
		});
		String icon = FileLocator.find("com.ibm.team.workitem.ide.ui", new Path("/icons/obj16/release_obj.gif")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		for (IDeliverable deliverable : deliverables) {
			new UINode(attributePojo, deliverable.getItemId().getUuidValue(), deliverable.getName(), null, icon, false, false, false);
		}
	}

	/**
	 * Each workflow with at least one state gets a UICategory node, with its states sorted by
	 * display name underneath. A state id used by several workflows therefore appears once per
	 * workflow. Workflows without states are left out, so no empty group is shown.
	 */
	private void resolveStates(UIEnumeration attributePojo, List<IWorkflowInfo> workflowInfos) throws TeamRepositoryException {
		for (final IWorkflowInfo info : workflowInfos) {
			List<Identifier<IState>> stateIds = new ArrayList<Identifier<IState>>(Arrays.asList(info.getAllStateIds()));
			if (stateIds.isEmpty()) {
				continue;
			}
			String icon = FileLocator.find("com.ibm.team.workitem.ide.ui", new Path("/icons/obj16/workflow_obj.gif")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
			UICategory workflowNode = new UICategory(attributePojo, info.getIdentifier().getStringIdentifier(), info.getName(), icon, false, false, false);

			Collections.sort(stateIds, new Comparator<Identifier<IState>>() {
				Collator collator = CollatorCache.getInstance();

				public int compare(Identifier<IState> o1, Identifier<IState> o2) {
					String name1 = info.getStateName(o1);
					String name2 = info.getStateName(o2);
					return collator.compare(name1, name2);
				}
			});

			for (Identifier<IState> state : stateIds) {
				// Null when the workflow gives no icon or the image cannot be localized; see
				// toLocalIcon.
				String stateIconVal = toLocalIcon(info.getStateIconName(state));
				UINode stateNode = new UINode(attributePojo, state.getStringIdentifier(), info.getStateName(state), null, stateIconVal, false, false, false);
				stateNode.setParent(workflowNode);
			}
		}
	}

	/**
	 * Mirrors resolveStates for resolutions: one UICategory per workflow that has resolutions,
	 * with the resolutions sorted by display name beneath it.
	 */
	private void resolveResolutions(UIEnumeration attributePojo, List<IWorkflowInfo> workflowInfos) throws TeamRepositoryException {
		for (final IWorkflowInfo info : workflowInfos) {
			List<Identifier<IResolution>> resolutionIds = new ArrayList<Identifier<IResolution>>(Arrays.asList(info.getAllResolutionIds()));
			if (resolutionIds.isEmpty()) {
				continue;
			}
			String icon = FileLocator.find("com.ibm.team.workitem.ide.ui", new Path("/icons/obj16/workflow_obj.gif")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
			UICategory workflowNode = new UICategory(attributePojo, info.getIdentifier().getStringIdentifier(), info.getName(), icon, false, false, false);

			Collections.sort(resolutionIds, new Comparator<Identifier<IResolution>>() {
				Collator collator = CollatorCache.getInstance();

				public int compare(Identifier<IResolution> o1, Identifier<IResolution> o2) {
					String name1 = info.getResolutionName(o1);
					String name2 = info.getResolutionName(o2);
					return collator.compare(name1, name2);
				}
			});

			for (Identifier<IResolution> resolution : resolutionIds) {
				String resolutionIconVal = toLocalIcon(info.getResolutionIconName(resolution));
				UINode resolutionNode = new UINode(attributePojo, resolution.getStringIdentifier(), info.getResolutionName(resolution), null,
						resolutionIconVal, false, false, false);
				resolutionNode.setParent(workflowNode);
			}
		}
	}

	/**
	 * Combines the project area's workflow infos through WorkflowManager and sorts them by name,
	 * which sets the order of the workflow groups under states and resolutions.
	 */
	private List<IWorkflowInfo> resolveWorkFlows(IWorkItemClient client, IProjectAreaHandle projectArea, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ICombinedWorkflowInfos combinedInfos = ((WorkflowManager) client.getWorkflowManager()).getCombinedWorkflowInfos(projectArea, monitor);
		List<IWorkflowInfo> workflowInfos = new ArrayList<IWorkflowInfo>(Arrays.asList(combinedInfos.getWorkflowInfos()));
		Collections.sort(workflowInfos, new Comparator<IWorkflowInfo>() {
			Collator collator = CollatorCache.getInstance();

			public int compare(IWorkflowInfo o1, IWorkflowInfo o2) {
				String name1 = o1.getName();
				String name2 = o2.getName();
				return collator.compare(name1, name2);
			}
		});
		return workflowInfos;
	}

	/**
	 * Work item types become plain UILiterals rather than UINodes, so they never have children or
	 * parents. They are ordered by display name.
	 */
	private void resolveTypes(UIEnumeration attributePojo, IWorkItemClient client, IProjectAreaHandle projectArea, NullProgressMonitor monitor)
			throws TeamRepositoryException {
		List<IWorkItemType> types = new ArrayList<IWorkItemType>(client.findWorkItemTypes(projectArea, monitor));
		Collections.sort(types, new Comparator<IWorkItemType>() {
			Collator collator = CollatorCache.getInstance();

			public int compare(IWorkItemType o1, IWorkItemType o2) {
				String name1 = o1.getDisplayName();
				String name2 = o2.getDisplayName();
				return collator.compare(name1, name2);
			}
		});
		for (IWorkItemType type : types) {
			String typeIconVal = toLocalIcon(type.getIconURL());
			new UILiteral(attributePojo, type.getIdentifier(), type.getDisplayName(), null, typeIconVal, false, false, false);
		}
	}

	/**
	 * Returns null when the URL is null, when JazzResources returns no image URL, or when reading
	 * the image fails; the caller passes that null on as the literal's icon.
	 */
	private String toLocalIcon(URL iconUrl) {
		String iconVal = null;
		if (iconUrl != null) {
			try {
				URL url = JazzResources.createImageURL(iconUrl);
				if (url != null) {
					iconVal = url.toString();
				}
			} catch (FileNotFoundException e) {
				// ignore, icon doesn't exist
			} catch (IOException e) {
				// ignore, icon can't be read
			}
		}
		return iconVal;
	}

	/**
	 * Looks up the attribute by the stored attribute id first. Otherwise it falls back to the
	 * first attribute, in sorted order, that contains the first configured source literal id, and
	 * writes that attribute's ids back into the configuration without marking the page dirty.
	 * Example: a mapping for literal "x" with no stored attribute id selects the alphabetically
	 * first attribute whose getLiteral("x") is non-null.
	 */
	private UIEnumeration findSourceAttribute() {
		String id = ValueProviderUtil.getSourceAttributeId(fConfiguration);
		UIEnumeration enumeration = findSourceAttribute(id);
		if (enumeration == null) {
			String literalId = ValueProviderUtil.getFirstSourceEnumerationLiteralId(fConfiguration);
			enumeration = findSourceAttributeContaining(literalId);
			if (enumeration != null) {
				ValueProviderUtil.setSourceEnumerationId(fConfiguration, enumeration.getAttributeTypeId());
				ValueProviderUtil.setSourceAttributeId(fConfiguration, enumeration.getAttributeId());
			}
		}
		return enumeration;
	}

	/**
	 * Same two-step lookup for the dependent side, matching by attribute type id. Only the
	 * dependent enumeration id is written back.
	 */
	private UIEnumeration findDependentEnumeration() {
		String id = ValueProviderUtil.getDependentEnumerationId(fConfiguration);
		UIEnumeration enumeration = findDependentEnumeration(id);
		if (enumeration == null) {
			String literalId = ValueProviderUtil.getFirstDependentEnumerationLiteralId(fConfiguration);
			enumeration = findDependentEnumerationContaining(literalId);
			if (enumeration != null) {
				ValueProviderUtil.setDependentEnumerationId(fConfiguration, enumeration.getAttributeTypeId());
			}
		}
		return enumeration;
	}

	private UIEnumeration findSourceAttributeContaining(String literalId) {
		return findByValue(literalId, fSourceAttributes);
	}

	private UIEnumeration findDependentEnumerationContaining(String literalId) {
		return findByValue(literalId, fDependentEnumerations);
	}

	/**
	 * Linear scan that returns the first element containing a literal with this id, so list order
	 * decides between several matches.
	 */
	private UIEnumeration findByValue(String value, List<UIEnumeration> elements) {
		for (UIEnumeration enumeration : elements) {
			if (enumeration.getLiteral(value) != null) {
				return enumeration;
			}
		}
		return null;
	}

	private UIEnumeration findSourceAttribute(String attributeId) {
		return findByAttributeId(attributeId, fSourceAttributes);
	}

	private UIEnumeration findDependentEnumeration(String attributeType) {
		return findByAttributeTypeId(attributeType, fDependentEnumerations);
	}

	/**
	 * First enumeration whose attribute type id equals the argument; null when none matches.
	 */
	private UIEnumeration findByAttributeTypeId(String attributeType, List<UIEnumeration> elements) {
		for (UIEnumeration enumeration : elements) {
			if (enumeration.getAttributeTypeId().equals(attributeType)) {
				return enumeration;
			}
		}
		return null;
	}

	/**
	 * First element whose attribute id equals the argument; null when none matches.
	 */
	private UIEnumeration findByAttributeId(String attributeId, List<UIEnumeration> elements) {
		for (UIEnumeration enumeration : elements) {
			if (enumeration.getAttributeId().equals(attributeId)) {
				return enumeration;
			}
		}
		return null;
	}

	/**
	 * Assumes a structured selection, which all the viewers and combos here provide. Returns null
	 * for an empty selection instead of throwing.
	 */
	private static Object first(ISelection selection) {
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		return structuredSelection.isEmpty() ? null : structuredSelection.getFirstElement();
	}
}

/*
 * Converts enumeration definitions between a process configuration, an editable UI form and the
 * repository. readEnumerations builds UI enumerations from the configuration's "enumeration"
 * children. When the process item is a project area, it then appends the enumerations stored in
 * the repository, fetched in a cancellable progress dialog. writeEnumerations validates each UI
 * enumeration and records each failure as an "error" child of the memento. It sends
 * repository-backed enumerations of a project area to the repository and writes the rest into the
 * memento. The repository write happens only if validation passed, and it replaces the project
 * area's whole stored set.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IEnumerationClient;
import com.ibm.team.workitem.common.internal.EnumerationsHelper;
import com.ibm.team.workitem.common.internal.enumeration.Enumeration;
import com.ibm.team.workitem.common.internal.enumeration.EnumerationFactory;
import com.ibm.team.workitem.common.internal.enumeration.Literal;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumeration.UILiteral;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;

/**
 * Holds only constants and static methods, so no state is kept between calls.
 */
public class UIEnumerationManager {

	private static final String ENUMERATION = "enumeration";
	/**
	 * Shares its value with NAME; this one names the enumeration's attribute, NAME names a
	 * literal's attribute.
	 */
	public static final String ATTRIBUTE_TYPE_ID = "attributeTypeId";
	public static final String ATTRIBUTE_NAME = "name";

	/**
	 * Used only when writing; on reading, any child element that has an id attribute is taken as a
	 * literal.
	 */
	private static final String LITERAL = "literal";
	private static final String NAME = "name";
	private static final String ID = "id";
	private static final String EXTERNAL_VALUE = "externalValue";
	private static final String ICON = "icon";
	private static final String DEFAULT = "default";
	/**
	 * Marks the literal that stands for the unassigned value, matching the enumeration's
	 * unassigned literal id in the repository form.
	 */
	private static final String NULL = "null";
	private static final String ARCHIVED = "archived";

	/**
	 * Returns configuration enumerations first, then repository ones. A null configuration element
	 * gives only repository ones. A failed read shows a dialog, logs, and still returns what was
	 * collected; cancelling also returns the list as it stands.
	 */
	public static List<UIEnumeration> readEnumerations(final IProcessItemHandle processItem, ModelElement configurationElement) {
		final List<UIEnumeration> enumerations = new ArrayList<UIEnumeration>();
		if (configurationElement != null) {
			for (ModelElement element : configurationElement.getChildElements()) {
				if (ENUMERATION.equals(element.getName())) {
					enumerations.add(readEnumeration(element));
				}
			}
		}

		// Only project areas have repository enumerations read; any other process item yields
		// configuration enumerations alone.
		if (processItem != null && processItem instanceof IProjectAreaHandle) {
			try {
				// Runs the read in a background thread with a cancellable progress dialog and
				// blocks until it ends; the list is final so the anonymous runnable can fill it.
				PlatformUI.getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask(Messages.UIEnumerationManager_READING_DB_ENUMS, IProgressMonitor.UNKNOWN);
						try {
							IProjectAreaHandle projectArea = (IProjectAreaHandle) processItem;
							ITeamRepository repository = (ITeamRepository) projectArea.getOrigin();
							IEnumerationClient enumClient = (IEnumerationClient) repository.getClientLibrary(IEnumerationClient.class);
							try {
								Enumeration[] persistedEnums = enumClient.resolveEnumerations(projectArea, monitor);
								for (Enumeration enumeration : persistedEnums) {
									enumerations.add(toUIEnumeration(enumeration));
								}
							} catch (TeamRepositoryException e) {
								// run may throw only InvocationTargetException or
								// InterruptedException, so the repository exception is wrapped
								// here and unwrapped for the dialog below.
								throw new InvocationTargetException(e);
							}

						} finally {
							monitor.done();
						}
					}
				});
			} catch (InvocationTargetException e) {
				// Reports the wrapped repository exception when present, otherwise the wrapper
				// itself; the dialog has no parent shell.
				ErrorDialog.openError(null, Messages.UIEnumerationManager_ERROR_READ_ENUM_TITLE, null, new Status(IStatus.ERROR,
						"com.ibm.team.workitem.ide.ui", Messages.UIEnumerationManager_ERROR_READ_ENUM_DETAIL, e.getCause() != null ? e.getCause()
								: e));
				WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
			} catch (InterruptedException e) {
				// cancelled
			}
		}
		return enumerations;
	}

	/**
	 * Copies a stored enumeration into UI form, using its identifier as the attribute type id. The
	 * extra true argument is passed only here, not for enumerations read from the configuration.
	 */
	private static UIEnumeration toUIEnumeration(Enumeration enumeration) {
		String attributeTypeId = enumeration.getIdentifier();
		String enumerationName = enumeration.getName();
		String externalValue = enumeration.getExternalValue();
		List literals = enumeration.getLiterals();
		UIEnumeration uiEnumeration = new UIEnumeration(attributeTypeId, enumerationName, externalValue, true);
		for (Object object : literals) {
			Literal literal = (Literal) object;
			String id = literal.getIdentifier();
			String name = literal.getName();
			String lexternalValue = literal.getExternalValue();
			String icon = literal.getIconUrl();
			// A literal is flagged default or unassigned only if its id equals the stored id; e.g.
			// default id "b" with literals "a","b" flags only "b", and a null stored id flags
			// none.
			boolean isDefault = enumeration.getDefaultLiteralId() != null && enumeration.getDefaultLiteralId().equals(id);
			boolean isNull = enumeration.getUnassignedLiteralId() != null && enumeration.getUnassignedLiteralId().equals(id);
			boolean isArchived = literal.isArchived();
			// The new literal is not kept here; it is given uiEnumeration as its owner.
			new UILiteral(uiEnumeration, id, name, lexternalValue, icon, isDefault, isNull, isArchived);
		}
		return uiEnumeration;
	}

	/**
	 * Builds a UI enumeration from one configuration element; literal children without an id
	 * attribute are skipped.
	 */
	private static UIEnumeration readEnumeration(ModelElement element) {
		String attributeTypeId = element.getAttribute(ATTRIBUTE_TYPE_ID);
		String enumerationName = element.getAttribute(ATTRIBUTE_NAME);
		String externalValue = element.getAttribute(EXTERNAL_VALUE);
		UIEnumeration enumeration = new UIEnumeration(attributeTypeId, enumerationName, externalValue);

		for (ModelElement lit : element.getChildElements()) {
			String id = lit.getAttribute(ID);
			if (id == null) {
				continue;
			}
			String name = lit.getAttribute(NAME);
			String icon = lit.getAttribute(ICON);
			String lexternalValue = lit.getAttribute(EXTERNAL_VALUE);
			String def = lit.getAttribute(DEFAULT);
			String nullValue = lit.getAttribute(NULL);
			String archived = lit.getAttribute(ARCHIVED);

			boolean isDefault = false;
			if (def != null) {
				// Boolean.valueOf is true only for "true" in any case, so "TRUE" gives true and
				// "yes" gives false.
				isDefault = Boolean.valueOf(def);
			}
			// An absent attribute means false, the same rule writeEnumeration relies on when it
			// omits false flags.
			boolean isNull = nullValue != null ? Boolean.valueOf(nullValue) : false;
			boolean isArchived = archived != null ? Boolean.valueOf(archived) : false;

			new UILiteral(enumeration, id, name, lexternalValue, icon, isDefault, isNull, isArchived);
		}
		return enumeration;
	}

	/**
	 * An enumeration that fails validation is still routed and written; errors only block the
	 * repository write. For a project area, the repository ends up holding exactly the
	 * repository-backed enumerations in the list. An empty list removes every stored one.
	 */
	public static void writeEnumerations(final IProcessItem processItem, IMemento memento, List<UIEnumeration> enumerations) {
		final List<Enumeration> dbEnumerations = new ArrayList<Enumeration>();
		boolean isError = false;
		for (UIEnumeration uiEnumeration : enumerations) {
			IStatus status = validateEnumeration(uiEnumeration);
			if (!status.isOK()) {
				IMemento error = memento.createChild("error"); //$NON-NLS-1$
				error.putString("message", status.getMessage()); //$NON-NLS-1$
				isError = true;
			}
			// Repository-backed enumerations go to the repository only for a project area; for any
			// other process item they are written into the memento like the rest.
			if (uiEnumeration.isPersistedToDb() && processItem instanceof IProjectAreaHandle) {
				dbEnumerations.add(toPersistedEnumeration((IProjectAreaHandle) processItem, uiEnumeration));
			} else {
				writeEnumeration(memento.createChild(ENUMERATION), uiEnumeration);
			}
		}

		// Skipped when any enumeration failed validation, so a partly invalid set never replaces
		// the stored one.
		if (!isError && processItem instanceof IProjectAreaHandle) {
			try {
				PlatformUI.getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask(Messages.UIEnumerationManager_UPDATING_DB_ENUMS, IProgressMonitor.UNKNOWN);
						try {
							writeEnumerationsToDB(dbEnumerations, (IProjectAreaHandle) processItem, monitor);
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						} finally {
							monitor.done();
						}
					}
				});
			} catch (InvocationTargetException e) {
				// The status only carries the message, so the failure is recorded as an error
				// child in the same form as validation errors; no dialog is shown here.
				IStatus status = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui",
						Messages.UIEnumerationManager_ERROR_UPDATE_ENUM_DETAIL, e.getCause() != null ? e.getCause() : e);
				IMemento error = memento.createChild("error"); //$NON-NLS-1$
				error.putString("message", status.getMessage()); //$NON-NLS-1$
				WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
			} catch (InterruptedException e) {
				// cancelled
			}
		}
	}

	/**
	 * Saves every given enumeration and then deletes each stored one whose identifier was not
	 * among them. E.g. stored a,b,c and given a,d: saves a and d, deletes b and c. If two stored
	 * enumerations share an identifier, the map keeps only the later one.
	 */
	private static void writeEnumerationsToDB(List<Enumeration> dbEnumerations, IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = (ITeamRepository) projectArea.getOrigin();
		IEnumerationClient enumClient = (IEnumerationClient) repository.getClientLibrary(IEnumerationClient.class);
		Enumeration[] persistedEnumerations = enumClient.resolveEnumerations(projectArea, monitor);
		Map<String, Enumeration> enumsToDelete = new HashMap<String, Enumeration>();
		for (Enumeration enumeration : persistedEnumerations) {
			enumsToDelete.put(enumeration.getIdentifier(), enumeration);
		}
		for (Enumeration enumeration : dbEnumerations) {
			enumClient.save(enumeration, monitor);
			enumsToDelete.remove(enumeration.getIdentifier());
		}
		Collection<Enumeration> enumerationsToDelete = enumsToDelete.values();
		for (Enumeration enumeration : enumerationsToDelete) {
			enumClient.delete(enumeration, monitor);
		}
	}

	/**
	 * Returns the first failure in this order: invalid external URI, archived default, archived
	 * unassigned value, no default. An enumeration with no literals passes without a default.
	 */
	private static IStatus validateEnumeration(UIEnumeration e) {
		if (!AspectEditorUtil.isValidExternalURI(e.getExternalValue())) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(
					Messages.UIEnumerationManager_ENUMERATION_HAS_INVALID_EXTERNAL_URI, e.getIdentifier()));
		}
		if (e.getLiterals().isEmpty()) {
			return Status.OK_STATUS;
		}
		boolean hasDefault = false;
		boolean isDefaultArchived = false;
		boolean isUnassignedArchived = false;
		// The else-if chain gives each literal one role. A default literal that is archived counts
		// only as an archived default and never sets hasDefault. A default that is also the
		// unassigned value and not archived sets hasDefault.
		for (UILiteral literal : e.getLiterals()) {
			if (literal.isDefault() && literal.isArchived()) {
				isDefaultArchived = true;
			} else if (literal.isNull() && literal.isArchived()) {
				isUnassignedArchived = true;
			} else if (literal.isDefault()) {
				hasDefault = true;
			}
		}
		if (isDefaultArchived) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(
					Messages.UIEnumerationManager_ENUMERATION_HAS_ARCHIVED_DEFAULT_VALUE, e.getIdentifier()));
		} else if (isUnassignedArchived) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(
					Messages.UIEnumerationManager_ENUMERATION_HAS_ARCHIVED_UNASSIGNED_VALUE, e.getIdentifier()));
		}
		if (!hasDefault) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(
					Messages.UIEnumerationManager_ENUMERATION_HAS_NO_DEFAULT_VALUE, e.getIdentifier()));
		}
		return Status.OK_STATUS;
	}

	/**
	 * Creates a new public item for the project area each time. Literals get sequence values from
	 * their list position, 0 upwards, so the UI order is kept.
	 */
	private static Enumeration toPersistedEnumeration(IProjectAreaHandle projectArea, UIEnumeration uiEnumeration) {
		Enumeration persistedEnumeration = (Enumeration) EnumerationsHelper.getEnumerationItemType().createItem();
		persistedEnumeration.setContextId(IContext.PUBLIC);
		persistedEnumeration.setProjectArea(projectArea);
		persistedEnumeration.setName(uiEnumeration.getName());
		persistedEnumeration.setExternalValue(uiEnumeration.getExternalValue());
		persistedEnumeration.setIdentifier(uiEnumeration.getIdentifier());
		List<UILiteral> literals = uiEnumeration.getLiterals();
		for (int i = 0; i < literals.size(); i++) {
			UILiteral literal = literals.get(i);
			Literal persistedLiteral = EnumerationFactory.eINSTANCE.createLiteral();
			Utils.initNew(persistedLiteral);
			persistedLiteral.setIdentifier(literal.getId());
			persistedLiteral.setName(literal.getName());
			persistedLiteral.setExternalValue(literal.getExtrnalValue());
			persistedLiteral.setIconUrl(literal.getIcon());
			persistedLiteral.setArchived(literal.isArchived());
			persistedLiteral.setSequenceValue(i);
			// If several literals are marked default, the last one in the list wins; the same
			// holds for the unassigned literal below.
			if (literal.isDefault()) {
				persistedEnumeration.setDefaultLiteralId(persistedLiteral.getIdentifier());
			}
			if (literal.isNull()) {
				persistedEnumeration.setUnassignedLiteralId(persistedLiteral.getIdentifier());
			}
			persistedEnumeration.getLiterals().add(persistedLiteral);
		}
		return persistedEnumeration;
	}

	/**
	 * Writes empty external values and false flags by omission, so readEnumeration reads them back
	 * as absent and false and a round trip keeps the same values.
	 */
	private static void writeEnumeration(IMemento memento, UIEnumeration enumeration) {
		memento.putString(ATTRIBUTE_TYPE_ID, enumeration.getAttributeTypeId());
		memento.putString(ATTRIBUTE_NAME, enumeration.getName());
		String externalValue = enumeration.getExternalValue();
		if (externalValue != null && externalValue.length() > 0) {
			memento.putString(EXTERNAL_VALUE, enumeration.getExternalValue());
		}
		for (UIEnumeration.UILiteral literal : enumeration.getLiterals()) {
			IMemento lit = memento.createChild(LITERAL);
			lit.putString(ID, literal.getId());
			lit.putString(NAME, literal.getName());
			lit.putString(ICON, literal.getIcon());
			String lexternalValue = literal.getExtrnalValue();
			if (lexternalValue != null && lexternalValue.length() > 0) {
				lit.putString(EXTERNAL_VALUE, lexternalValue);
			}
			if (literal.isDefault()) {
				lit.putString(DEFAULT, Boolean.toString(literal.isDefault()));
			}
			if (literal.isNull()) {
				lit.putString(NULL, Boolean.toString(literal.isNull()));
			}
			if (literal.isArchived()) {
				lit.putString(ARCHIVED, Boolean.toString(literal.isArchived()));
			}
		}
	}
}

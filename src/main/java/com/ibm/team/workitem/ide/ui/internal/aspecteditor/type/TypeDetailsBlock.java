/*
 * Builds and runs an SWT form section that edits one work item type: its name, its aliases and its
 * icon, with its id and category shown read-only. setInput stores the type, and updateControls
 * refreshes every widget while the modify, focus and selection listeners are detached, so that
 * filling the fields in code neither writes back into the type nor marks it dirty. Name and alias
 * edits are validated, stored on the type and reported to the dirty tracker. Name commits and icon
 * changes also notify the batched listeners. createContent must run before setInput, because
 * updateControls dereferences the widgets it creates.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.ResourceLocation;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IPrefixProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.DecoratedButton;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;

import java.io.File;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.services.IDisposable;

@SuppressWarnings("restriction")
public class TypeDetailsBlock implements IWITypeListener, IDisposable {

	/**
	 * Shared instruction status that the aliases field shows while it has focus and holds no
	 * duplicate.
	 */
	private static final Status ALIAS_INFO_STATUS = new Status(IStatus.INFO, "com.ibm.team.workitem.ide.ui", Messages.TypePart_ALIAS_INSTRUCTIONS);

	private static final String NO_ICON = "";
	private static final String EMPTY = "";
	/**
	 * Lower-case extensions, matched case-sensitively against the text after a path's last dot, so
	 * "bug.PNG" is rejected.
	 */
	public static final Set<String> VALID_IMAGE_EXTENSIONS = new HashSet<String>();

	/**
	 * Images fetched through this manager for the menu items and the button are freed together in
	 * dispose.
	 */
	private final ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

	private final FormToolkit fToolkit;
	private final IDirtyStateTracker fTracker;
	private final IProcessContainerWorkingCopy fProcessContainer;
	private final IPrefixProvider fPrefixProvider;
	/**
	 * Notified only on committed changes (name focus loss, Enter in the name field, an icon
	 * change), not on each keystroke.
	 */
	private final Set<SignificantTypeNameChangeListener> fBatchedTypeNameChangeListeners = new HashSet<SignificantTypeNameChangeListener>();

	private TypeCategory.Type fType;
	private FormText fIdLabel;
	private FormText fCategoryLabel;

	private DecoratedText fNameText;
	private DecoratedText fAliasesText;
	private DecoratedButton fIconButton;
	private Image fIconWithArrowImage;
	private Menu fIconMenu;

	private final TypeAspectEditor fEditor;
	/**
	 * Type most recently reported by typeAdded; when it is next shown, updateControls focuses its
	 * name so it can be typed over at once.
	 */
	private TypeCategory.Type fLastAddedType;

	/**
	 * Creates a new type details block.
	 */
	public TypeDetailsBlock(FormToolkit toolkit, IProcessContainerWorkingCopy processContainer, TypeAspectEditor typeAspectEditor,
			IDirtyStateTracker tracker, IPrefixProvider prefixProvider) {
		fToolkit = toolkit;
		fTracker = tracker;
		fProcessContainer = processContainer;
		fPrefixProvider = prefixProvider;
		fEditor = typeAspectEditor;
	}

	/**
	 * Writes user edits into the current type; ignored with no input, and never fired by
	 * updateControls because it is detached during refreshes.
	 */
	private final ModifyListener fModifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (fType == null)
				return;

			if (e.getSource() == fNameText.getText()) {
				// A name that fails validation is not stored, so the type keeps its last valid
				// name while the field shows the error.
				String newName = fNameText.getText().getText().trim();
				if (validateName(newName)) {
					fType.setName(newName);
					fTracker.setDirty();
				}
			} else if (e.getSource() == fAliasesText.getText()) {
				String aliasString = ((String) fAliasesText.getValue()).trim();
				// validateAliases strips duplicates out of newAliases, so the type receives only
				// the non-duplicate aliases even when the error is shown; only a duplicate-free
				// list marks the editor dirty.
				List<String> newAliases = getAliases(aliasString);
				if (validateAliases(newAliases)) {
					fTracker.setDirty();
				}
				fType.setAliases(newAliases);
			}
		}
	};


	/**
	 * Returns false and shows an error for a null, blank or over-long name (limit 250, checked by
	 * AspectEditorUtil); otherwise clears the field's status.
	 */
	private boolean validateName(String newName) {
		if (newName == null || EMPTY.equals(newName.trim())) {
			fNameText.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.TypePart_EMPTY_NAME));
			return false;
		} else {
			if (!AspectEditorUtil.isValidLength(newName, 250)) {
				fNameText.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(
						Messages.TypePart_NAME_TOO_LONG, Integer.valueOf(250))));
				return false;
			}
			fNameText.setStatus(Status.OK_STATUS);
			return true;
		}
	}

	/**
	 * Reparses the field's current text; used by the aliases focus listener to refresh the status.
	 */
	private boolean validateAliases() {
		String aliasString = ((String) fAliasesText.getValue()).trim();
		List<String> aliases = getAliases(aliasString);

		return validateAliases(aliases);
	}

	/**
	 * Checks each alias against the set the editor returns for the current type and removes any
	 * match from the passed list itself. It loops over a copy so that removing does not disturb
	 * iteration; if several clash, the message names the last one found. The info status is set
	 * only while the field has focus, so refreshes do not pop up the instructions.
	 */
	private boolean validateAliases(List<String> newAliases) {
		boolean hasDup = false;
		String dup = null;
		Set<String> existingAliases = fEditor.getAllExistingAliases(fType);
		for (String newAlias : new ArrayList<String>(newAliases)) {
			if (existingAliases.contains(newAlias)) {
				newAliases.remove(newAlias);
				dup = newAlias;
				hasDup = true;
			}
		}
		if (hasDup) {
			fAliasesText.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS
					.bind(Messages.TypePart_DUPLICATE_ALIAS, dup)));
			return false;
		} else {
			if (!fAliasesText.getText().isDisposed() && fAliasesText.getText().isFocusControl())
				fAliasesText.setStatus(ALIAS_INFO_STATUS);
			return true;
		}
	}

	/**
	 * Fires a change event to each registered listener in set order, which is unspecified.
	 */
	private void notifyTypeNameChangeEvent() {
		for (SignificantTypeNameChangeListener l : fBatchedTypeNameChangeListeners)
			l.typeNameChanged();
	}

	/**
	 * Focus leaving the name field counts as committing the name.
	 */
	private final FocusListener fNameFocusListener = new FocusAdapter() {
		public void focusLost(FocusEvent e) {
			if (e.getSource() != fNameText.getText())
				return;

			notifyTypeNameChangeEvent();
		}
	};

	private final SelectionListener fNameSelectionListener = new SelectionAdapter() {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			notifyTypeNameChangeEvent();
		}

	};

	static {
		VALID_IMAGE_EXTENSIONS.add("jpg");
		VALID_IMAGE_EXTENSIONS.add("jpeg");
		VALID_IMAGE_EXTENSIONS.add("ico");
		VALID_IMAGE_EXTENSIONS.add("gif");
		VALID_IMAGE_EXTENSIONS.add("tif");
		VALID_IMAGE_EXTENSIONS.add("tiff");
		VALID_IMAGE_EXTENSIONS.add("bmp");
		VALID_IMAGE_EXTENSIONS.add("gif");
		VALID_IMAGE_EXTENSIONS.add("png");
	}

	/**
	 * Gets a sorted list of all icon attachments under the icon prefix in the process.
	 */
	private List<String> getIconUrls() {
		List<String> urls = new ArrayList<String>();

		IProcessAttachmentsWorkingCopy workingCopy = fPrefixProvider.getProcessContainer().getProcessAttachments();
		IProcessAttachmentHandle[] handles = workingCopy.getAttachments();
		for (IProcessAttachmentHandle handle : handles) {
			String path = workingCopy.getPath(handle);
			if (path.startsWith(fPrefixProvider.getIconPrefix())) {
				/*
				 * All images under the icon prefix are assumed to be WI type icons
				 */
				if (isValidIcon(path)) {
					try {
						String url = ResourceLocation.createRelativeProcessAttachmentURI(
								fPrefixProvider.getProcessContainer().getProcessAttachments().getPath(
										handle)).toString();
						urls.add(url);
					} catch (URISyntaxException e) {
						WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
					}
				}
			}
		}
		Collections.sort(urls, Collator.getInstance());
		return urls;
	}


	private boolean isValidIcon(String path) {
		// With no dot, lastIndexOf gives -1 and the whole path is taken as the extension;
		// "icons/bug.png" yields "png".
		String extension = path.substring(path.lastIndexOf('.') + 1);
		return VALID_IMAGE_EXTENSIONS.contains(extension);
	}

	/**
	 * Sets a given menu item's icon to the image of the specified icon URL.
	 */
	private void setMenuItemIcon(final MenuItem menuItem, final String iconPath) {
		Image icon = AspectEditorUtil.getImage(fPrefixProvider.getProcessContainer(), iconPath, fResourceManager, new Runnable() {
			@Override
			public void run() {
				if (menuItem.isDisposed()) {
					return;
				}
				Image deferredIcon = AspectEditorUtil.getImage(fPrefixProvider.getProcessContainer(), iconPath, fResourceManager, null);
				menuItem.setImage(deferredIcon);
			}
		});
		if (icon != null) {
			menuItem.setImage(icon);
		}
	}

	/**
	 * Builds the menu once and caches it; every call then updates the check marks. The no-icon
	 * entry holds the NO_ICON constant itself as data, so it is told apart by reference and turned
	 * into a null icon.
	 */
	Menu getIconMenu(String selectedUrl) {
		if (fIconMenu == null) {
			fIconMenu = new Menu(fIconButton.getButton());

			SelectionListener iconSelected = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					MenuItem item = (MenuItem) e.getSource();
					String newIconUrl = (String) item.getData();
					if (newIconUrl == NO_ICON) {
						newIconUrl = null;
					}

					// Choosing an item stores the icon, redraws the button, notifies listeners and
					// marks the editor dirty.
					fType.setIcon(newIconUrl);
					setIconImage(newIconUrl);
					notifyTypeNameChangeEvent();
					fTracker.setDirty();
				}
			};

			MenuItem clearIcon = new MenuItem(fIconMenu, SWT.CHECK);
			clearIcon.setText(Messages.TypeDetailsPiece_NO_ICON);
			clearIcon.setImage(WorkItemIDEUIPlugin.getImage(ImagePool.NO_ICON));
			clearIcon.addSelectionListener(iconSelected);
			clearIcon.setData(NO_ICON);

			for (String iconUrl : getIconUrls()) {
				MenuItem item = new MenuItem(fIconMenu, SWT.CHECK);
				item.setText(new File(iconUrl).getName());
				setMenuItemIcon(item, iconUrl);
				item.setData(iconUrl);
				item.addSelectionListener(iconSelected);
			}
			@SuppressWarnings("unused")
			MenuItem separator = new MenuItem(fIconMenu, SWT.SEPARATOR);
			MenuItem manageIcons = new MenuItem(fIconMenu, SWT.NONE);
			manageIcons.setText(Messages.TypeDetailsPiece_MANAGE_ICONS);
			manageIcons.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The dialog works on the same resource manager, so images it loads are
					// released by this block's dispose.
					ManageTypeIconsDialog d = new ManageTypeIconsDialog(Display.getCurrent().getActiveShell(),
							Messages.TypeDetailsPiece_MANAGE_ICONS_DIALOG_TITLE, fType, fPrefixProvider, fResourceManager);

					int result = d.open();
					if (result == Dialog.OK) {
						String newIconUrl = d.getIconUrl();
						// Only a non-null icon that differs from the current one counts as a
						// change.
						if (newIconUrl != null && !newIconUrl.equals(fType.getIcon())) {
							fType.setIcon(newIconUrl);
							setIconImage(newIconUrl);
							notifyTypeNameChangeEvent();
							fTracker.setDirty();
						}
					}
					// The cached menu is thrown away whatever the dialog result, so the next click
					// rebuilds it from the attachments as they now stand.
					fIconMenu.dispose();
					fIconMenu = null;
				}
			});
		}
		// A null selection checks only the no-icon entry. The separator and the manage entry have
		// no data, so they never match.
		for (MenuItem item : fIconMenu.getItems()) {
			item.setSelection((selectedUrl == null && item.getData() == NO_ICON)
					|| ((selectedUrl != null) && selectedUrl.equals(item.getData())));
		}
		return fIconMenu;
	}

	/**
	 * Maps the button's top-left corner to display coordinates and drops the menu just below the
	 * button.
	 */
	private void onIconClick() {
		Menu iconMenu = getIconMenu(fType.getIcon());
		Button button = fIconButton.getButton();
		Rectangle callerBounds = button.getBounds();
		Point loc = button.getShell().getDisplay().map(button, null, 0, 0);
		iconMenu.setLocation(loc.x, loc.y + callerBounds.height);
		iconMenu.setVisible(true);
	}

	/**
	 * Adds label and control pairs to the parent in order, then fills them from the current input;
	 * the parent's layout is set elsewhere.
	 */
	public void createContent(Composite parent) {

		// Create controls
		fToolkit.createLabel(parent, Messages.TypeDetailsPiece_NAME_LABEL);
		createNameField(parent);

		GridDataFactory.fillDefaults().applyTo(fToolkit.createLabel(parent, Messages.TypeDetailsPiece_ID_LABEL));
		fIdLabel = fToolkit.createFormText(parent, true);
		GridDataFactory.fillDefaults().indent(7, -1).applyTo(fIdLabel);

		GridDataFactory.fillDefaults().applyTo(fToolkit.createLabel(parent, Messages.TypeDetailsBlock_CATEGORY_LABEL));
		Composite catComposite = fToolkit.createComposite(parent);
		GridDataFactory.fillDefaults().indent(7, -1).applyTo(catComposite);
		RowLayoutFactory.fillDefaults().type(SWT.VERTICAL).applyTo(catComposite);
		fCategoryLabel = fToolkit.createFormText(catComposite, true);

		fToolkit.createLabel(parent, Messages.TypeDetailsPiece_ICON_LABEL, SWT.RIGHT);

		fIconButton = new DecoratedButton(parent, SWT.NONE);

		// The menu opens both on mouse down and on selection; selection also covers activating the
		// button from the keyboard.
		fIconButton.getButton().addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				onIconClick();
			}
		});
		fIconButton.getButton().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onIconClick();
			}
		});
		// The button shows only an image, so screen readers get the icon label as its name.
		fIconButton.getButton().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF)
					e.result = Messages.TypeDetailsPiece_ICON_LABEL;
			}
		});


		fToolkit.createLabel(parent, Messages.TypeDetailsPiece_ALIASES_LABEL).setToolTipText(Messages.TypePart_ALIAS_DESCRIPTION);
		createAliasesField(parent);

		// Invisible label that takes up one more layout cell after the aliases field.
		Label l = new Label(parent, SWT.NONE);
		l.setVisible(false);

		// Attach behavior
		updateControls();
	}

	private void createNameField(Composite parent) {
		Composite grid = fToolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(grid);
		GridDataFactory.fillDefaults().indent(7, -1).applyTo(grid);
		// The initializer block of the anonymous subclass narrows the status decoration margin;
		// the width hint of 175 keeps the field from stretching.
		fNameText = new DecoratedText(grid, SWT.BORDER) {
			{
				fStatusDecoration.setMarginWidth(1);
			}
		};
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.FILL).hint(175, -1).applyTo(fNameText.getLayoutControl());
	}

	private void createAliasesField(Composite parent) {
		Composite grid = fToolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(grid);
		GridDataFactory.fillDefaults().indent(7, -1).applyTo(grid);
		fAliasesText = new DecoratedText(grid, SWT.BORDER) {
			{
				fStatusDecoration.setMarginWidth(1);
			}
		};
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.FILL).hint(175, -1).applyTo(fAliasesText.getLayoutControl());

		// Gaining focus revalidates so the instructions or a duplicate error show at once. Losing
		// focus rewrites the text from the aliases actually stored, so duplicates vanish and
		// separators come back as ", ", and then clears the status.
		fAliasesText.getText().addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				validateAliases();
			}

			public void focusLost(FocusEvent e) {
				validateAliases();
				if (!fAliasesText.getText().isDisposed()) {
					fAliasesText.getText().setText(getAliasString(fType.getAliases()));
					fAliasesText.setStatus(Status.OK_STATUS);
				}
			}

		});
	}

	/**
	 * Can be called with null to clear and disable the fields.
	 */
	public void setInput(TypeCategory.Type input) {
		fType = input;
		updateControls();
	}

	public void addTypeNameChangeListener(SignificantTypeNameChangeListener l) {
		fBatchedTypeNameChangeListeners.add(l);
	}

	public void removeTypeNameChangeListener(SignificantTypeNameChangeListener l) {
		fBatchedTypeNameChangeListeners.remove(l);
	}

	/**
	 * Listeners come off first so the setText and setValue calls below do not run fModifyListener.
	 * With no input the early return leaves them detached and the fields disabled, so nothing can
	 * be edited.
	 */
	private void updateControls() {
		fAliasesText.getText().removeModifyListener(fModifyListener);
		fNameText.getText().removeModifyListener(fModifyListener);
		fNameText.getText().removeFocusListener(fNameFocusListener);
		fNameText.getText().removeSelectionListener(fNameSelectionListener);

		if (fType == null) {
			fIdLabel.setText(EMPTY, false, false);
			fCategoryLabel.setText(EMPTY, false, false);
			fNameText.getText().setText(EMPTY);
			fNameText.getText().setEnabled(false);
			fAliasesText.getLayoutControl().setEnabled(false);

			fIconButton.getButton().setEnabled(false);

			setIconImage(null);
			return;
		} else {
			fIdLabel.setText(fType.getId(), false, false);
			fCategoryLabel.setText(fType.getCategory().getIdentifier(), false, false);
			// Relayout is needed because the category text length changes with each type.
			fCategoryLabel.getParent().layout();

			fNameText.getText().setText(fType.getName());
			fNameText.getText().setEnabled(true);
			validateName(fType.getName());

			// Happens once per added type: the marker is cleared so that reselecting the type
			// later does not steal focus again.
			if (fType == fLastAddedType) {
				fLastAddedType = null;
				fNameText.getText().setFocus();
				fNameText.getText().selectAll();
			}

			fAliasesText.getLayoutControl().setEnabled(true);
			List<String> aliases = fType.getAliases();
			fAliasesText.setValue(getAliasString(aliases));
			// Runs the duplicate check on the type's own alias list, which only shows the status
			// here.
			validateAliases(aliases);

			fIconButton.getButton().setEnabled(true);
			String iconUrl = fType.getIcon();
			setIconImage(iconUrl);
		}

		fAliasesText.getText().addModifyListener(fModifyListener);
		fNameText.getText().addModifyListener(fModifyListener);
		fNameText.getText().addFocusListener(fNameFocusListener);
		fNameText.getText().addSelectionListener(fNameSelectionListener);
	}

	/**
	 * A type without an icon gets a warning on the button instead of an error, so it can still be
	 * saved.
	 */
	private void validateIcon() {
		if (fType != null && fType.getIcon() == null) {
			fIconButton.setStatus(new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui",
					Messages.TypeDetailsPiece_UNSET_ICON_WARNING));
		} else {
			fIconButton.setStatus(Status.OK_STATUS);
		}
	}

	/**
	 * A null URL shows the shared no-icon image. Otherwise the runnable given to AspectEditorUtil
	 * calls this method again with the same URL to redraw the button. The previous composed image
	 * is disposed first, since this block created it and owns it.
	 */
	private void setIconImage(final String iconUrl) {
		Image icon = iconUrl == null ? WorkItemIDEUIPlugin.getImage(ImagePool.NO_ICON) : AspectEditorUtil
				.getImage(fProcessContainer, iconUrl, fResourceManager, new Runnable() {
					@Override
					public void run() {
						setIconImage(iconUrl);
					}
				});
		if (fIconWithArrowImage != null) {
			fIconWithArrowImage.dispose();
		}
		fIconWithArrowImage = newImageWithArrow(icon);
		fIconButton.getButton().setImage(fIconWithArrowImage);
		validateIcon();
	}

	/**
	 * Composes a 28x16 image: the icon at the origin, then the dropdown arrow 4 pixels to its
	 * right and centred vertically. For a 16x16 icon, arrowX is 0+16+4 = 20 and arrowY is 8 minus
	 * half the arrow's height. Magenta is the transparent pixel, so the unpainted area stays
	 * see-through. The caller owns the returned image; the GC and the colour are released in
	 * finally.
	 */
	private static Image newImageWithArrow(Image image) {
		RGB transparentRgb = new RGB(255, 0, 255);
		ImageData newData = new ImageData(28, 16, 24, new PaletteData(0xFF, 0xFF00, 0xFF0000));
		newData.transparentPixel = newData.palette.getPixel(transparentRgb);
		Image newImage = new Image(image.getDevice(), newData);
		GC gc = new GC(newImage);
		Color transparentColor = new Color(image.getDevice(), transparentRgb);
		try {
			gc.setBackground(transparentColor);
			gc.fillRectangle(newImage.getBounds());
			gc.drawImage(image, 0, 0);
			Rectangle icon = image.getBounds();
			Image arrowImage = WorkItemIDEUIPlugin.getImage(ImagePool.DROPDOWN);
			Rectangle arrow = arrowImage.getBounds();
			int arrowX = icon.x + icon.width + 4;
			int arrowY = icon.y + icon.height / 2 - arrow.height / 2;
			gc.drawImage(arrowImage, arrowX, arrowY);
			return newImage;
		} finally {
			gc.dispose();
			transparentColor.dispose();
		}
	}

	/**
	 * Detaches the listeners and frees the menu, the composed button image and every image in the
	 * local resource manager.
	 */
	public void dispose() {
		fAliasesText.getText().removeModifyListener(fModifyListener);
		fNameText.getText().removeModifyListener(fModifyListener);
		fNameText.getText().removeFocusListener(fNameFocusListener);
		fNameText.getText().removeSelectionListener(fNameSelectionListener);
		if (fIconMenu != null) {
			fIconMenu.dispose();
		}
		if (fIconWithArrowImage != null) {
			fIconWithArrowImage.dispose();
		}
		fResourceManager.dispose();
	}

	@Override
	public void typeAdded(TypeCategory.Type type) {
		fLastAddedType = type;
	}

	@Override
	public void typeRemoved(TypeCategory.Type type) {
		if (type == fLastAddedType)
			fLastAddedType = null;
	}

	/**
	 * Joins the aliases with ", " and then cuts the trailing separator: ["a", "b"] builds "a, b, "
	 * and returns "a, b". A null or empty list gives "".
	 */
	public static String getAliasString(List<String> aliases) {
		String aliasStr = "";
		if (aliases != null && aliases.size() > 0) {
			for (String string : aliases) {
				aliasStr += string + ", ";
			}
			return aliasStr.substring(0, aliasStr.length() - 2);
		}
		return aliasStr;
	}

	/**
	 * Splits on commas and semicolons, trims each piece and drops empty and repeated tokens while
	 * keeping first-seen order: "a, b;;a , c" gives [a, b, c]. A null or empty string gives an
	 * empty list.
	 */
	public static List<String> getAliases(String aliasString) {
		List<String> list = new ArrayList<String>();
		if (aliasString == null || aliasString.length() == 0)
			return list;
		StringTokenizer tokens = new StringTokenizer(aliasString, ",;", false);
		while (tokens.hasMoreElements()) {
			String token = tokens.nextToken().trim();
			if (token != null && token.length() > 0) {
				if (!list.contains(token))
					list.add(token);
			}
		}
		return list;
	}

	/**
	 * Callback for committed type name or icon changes, not for each keystroke.
	 */
	public interface SignificantTypeNameChangeListener {
		void typeNameChanged();
	}
}

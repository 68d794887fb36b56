/*
 * Builds and runs the overview page of a panel script editor, showing a CometScript's label,
 * active flag, shortcut, hierarchy, sequence, front-row icon, panel name, tags and description.
 * The constructor stores the script, file info and panel type before building the widgets, because
 * building reads the panel type and the script's current icon. `fillControls` copies script values
 * into the widgets, and `onSaveChanges` writes them back. `changeEditable` switches every input
 * between read-only and editable. Edits reach the dirty state through `markChanged`, which
 * `enableMarkChanged` turns on only while the page is editable.
 */
package com.velvilia.gui.editors.paneleditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.views.cometconfiguration.items.PanelNode.IPanelType;
import com.velvilia.gui.views.cometconfiguration.items.ScriptExamplesNode.SCRIPT_TYPE;
import com.velvilia.gui.widgets.tags.TagsWidget;
import com.velvilia.gui.widgets.text.ShortcutText;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.comet.entity.statement.CometScript.FrontRowLink;
import com.velvilia.pubserver.comet.entity.statement.CometScript.FrontRowLink.ResourceIcon;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.Images;

import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewComposite extends ChangeableComposite implements ICompositePage {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private final CometScript cometScript;
	private final IsonFileInfo isonFileInfo;
	private Text textLabel;
	private Spinner spinnerSequence;
	private Text textPanel;
	private Text textDescription;
	private IPanelType panelType;

	private ShortcutText textShortcut;
	private Text textHierarchy;
	private Composite iconComposite;
	private Label lblImage;
	private ComboViewer comboViewerIcon;
	private Button btnActive;
	private TagsWidget tagsWidget;
	private Image scaledIcon;

	public OverviewComposite(Composite parent, int style, CometScript comeScript, IsonFileInfo isonFileInfo,
	                         IPanelType panelType) {
		super(parent, style);
		cometScript = comeScript;
		this.isonFileInfo = isonFileInfo;
		this.panelType = panelType;

		createControl();
	}

	/**
	 * Every row's column spans add up to the 8 grid columns: label 1 + label text 2 + active 1 +
	 * shortcut 1+1 + hierarchy 1+1, then sequence 1+5 + icon 1+1, then 1+7 for panel, tags and
	 * description. Inputs start read-only until `changeEditable` enables them.
	 */
	private void createControl() {
		setLayout(new GridLayout(8, false));

		Label lblLabel = new Label(this, SWT.NONE);
		lblLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLabel.setText(Messages.Label);

		textLabel = new Text(this, SWT.BORDER);
		textLabel.setEditable(false);
		textLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		textLabel.addModifyListener(new ValueModifyAdapter());

		btnActive = new Button(this, SWT.CHECK);
		btnActive.setText(Messages.Active);
		btnActive.addSelectionListener(new ChangeSelectionAdapter());

		Label lblShortcut = new Label(this, SWT.NONE);
		lblShortcut.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblShortcut.setText(Messages.Shortcut);

		textShortcut = new ShortcutText(this, SWT.BORDER);
		textShortcut.setEditable(false);
		textShortcut.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textShortcut.addModifyListener(new ValueModifyAdapter());

		Label lblHierarchy = new Label(this, SWT.NONE);
		lblHierarchy.setText(Messages.Hierarchy);

		textHierarchy = new Text(this, SWT.BORDER);
		textHierarchy.setEditable(false);
		textHierarchy.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textHierarchy.addModifyListener(new ValueModifyAdapter());

		Label lblSequence = new Label(this, SWT.NONE);
		lblSequence.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSequence.setText(Messages.Sequence);

		spinnerSequence = new Spinner(this, SWT.BORDER);
		// Step is 10 and a page step is 1000, within 0..500000.
		spinnerSequence.setEnabled(false);
		spinnerSequence.setIncrement(10);
		spinnerSequence.setPageIncrement(1000);
		spinnerSequence.setMaximum(500000);
		spinnerSequence.setMinimum(0);
		spinnerSequence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));

		Label lblIcon = new Label(this, SWT.NONE);
		lblIcon.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIcon.setText(Messages.OverviewComposite_lblIcon_text);

		iconComposite = new Composite(this, SWT.NONE);
		GridLayout glIconComposite = new GridLayout(2, false);
		glIconComposite.verticalSpacing = 0;
		glIconComposite.marginWidth = 0;
		glIconComposite.marginHeight = 0;
		iconComposite.setLayout(glIconComposite);
		iconComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		lblImage = new Label(iconComposite, SWT.NONE);
		lblImage.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		// The scaled icon is an image this page creates, so it is released together with the label
		// that shows it.
		lblImage.addDisposeListener(event -> {
			if (scaledIcon != null) {
				scaledIcon.dispose();
				scaledIcon = null;
			}
		});

		// The combo is filled and its current icon selected before its listeners are added, so
		// that setup does not mark the page changed.
		createComboIcon();

		iconComposite.setVisible(false);
		lblIcon.setVisible(false);
		lblImage.setVisible(false);

		// The icon row stays hidden unless the panel's script-example type is one of these five.
		SCRIPT_TYPE scriptExampletype = panelType.getScriptExampleType();
		if (scriptExampletype == SCRIPT_TYPE.PANEL_PRODUCT_POOL
				|| scriptExampletype == SCRIPT_TYPE.PANEL_PUBLICATIONS
				|| scriptExampletype == SCRIPT_TYPE.PANEL_TEMPALTE
				|| scriptExampletype == SCRIPT_TYPE.LINK_SCRIPTS
				|| scriptExampletype == SCRIPT_TYPE.PANEL_SETTING
		) {
			iconComposite.setVisible(true);
			lblImage.setVisible(true);
			lblIcon.setVisible(true);
		}
		enableMarkChanged(isEditable());

		Label lblPanel = new Label(this, SWT.NONE);
		lblPanel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPanel.setText(Messages.Panel);

		textPanel = new Text(this, SWT.BORDER);
		textPanel.setEditable(false);
		textPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));

		Label lblTag = new Label(this, SWT.NONE);
		lblTag.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTag.setText(Messages.Tag);

		tagsWidget = new TagsWidget(this, SWT.NONE);
		tagsWidget.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		tagsWidget.addModifyListener(new ChangeModifyAdapter());

		Label lblDescription = new Label(this, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		lblDescription.setText(Messages.Description);

		textDescription = new Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		textDescription.setEditable(false);
		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		textDescription.addModifyListener(new ValueModifyAdapter());

		// Resets the change flag after setup so building the page does not leave it dirty.
		clearChanged();
	}

	/**
	 * Combo entries are `Optional<ResourceIcon>` values; the empty entry stands for "no icon" and
	 * is shown as an empty name.
	 */
	private void createComboIcon() {
		comboViewerIcon = new ComboViewer(iconComposite, SWT.READ_ONLY);
		Combo comboIcon = comboViewerIcon.getCombo();
		comboIcon.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboViewerIcon.setContentProvider(new ArrayContentProvider());

		fillCombo();
		comboIcon.addSelectionListener(new ChangeSelectionAdapter());
		// A second listener refreshes the preview image whenever the user picks another entry.
		comboIcon.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			showIcon(getValueFromCobo());
		}));

		comboViewerIcon.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				@SuppressWarnings("unchecked")
				Optional<ResourceIcon> resourceIcon = (Optional<ResourceIcon>) element;
				if (resourceIcon.isPresent()) {
					return resourceIcon.get().getName();
				}
				return "";
			}
		});
	}

	@SuppressWarnings("unchecked")
	private Optional<ResourceIcon> getValueFromCobo() {
		IStructuredSelection selection = (IStructuredSelection) comboViewerIcon.getSelection();
		if (selection.isEmpty()) {
			return Optional.empty();
		}
		return (Optional<ResourceIcon>) selection.getFirstElement();
	}

	@Override
	public void fillControls() {
		textLabel.setText(cometScript.getLabel());
		if (cometScript.getSequence() != null) {
			try {
				// The boxed sequence is unboxed here, after the null check above.
				int i = cometScript.getSequence();
				spinnerSequence.setSelection(i);
			}
			catch (Exception e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
		textPanel.setText(panelType.getLabel() != null 
				? panelType.getLabel() 
				: "");
		textShortcut.setShortcut(cometScript.getShortcut() != null
				? cometScript.getShortcut()
				: "");
		textHierarchy.setText(cometScript.getHierarchy() != null
				? cometScript.getHierarchy()
				: "");
		tagsWidget.setTags(getTags(cometScript));
		textDescription.setText(cometScript.getDescription() != null
				? cometScript.getDescription()
				: "");

		// This listener is added only after the spinner value is loaded, so loading the sequence
		// does not mark the page changed.
		spinnerSequence.addModifyListener(new ValueModifyAdapter());
		btnActive.setSelection(cometScript.isActive());

	}

	@Override
	public void onPagesUpdate() {
		// Nothing to do here.
	}

	@Override
	protected boolean onSaveChanges() {
		// A sequence of 0 is not written, so the script keeps its previous sequence when the
		// spinner is left at 0.
		if (spinnerSequence.getSelection() > 0) {
			cometScript.setSequence(spinnerSequence.getSelection());
		}
		cometScript.setLabel(
				textLabel.getText() != null
				? textLabel.getText()
				: "");
		cometScript.setShortcut(textShortcut.getShortcut());
		cometScript.setHierarchy(textHierarchy.getText());

		cometScript.setDescription(
				textDescription.getText() != null
				? textDescription.getText()
				: "");

		 cometScript.setActive(btnActive.getSelection());
		 
		 saveTags(cometScript);
		 
			// With an icon selected, the script's existing link is reused, or a new one is made,
			// and it is given the icon, the script label and the description as its tip. With no
			// icon the link is removed.
			Optional<ResourceIcon> resourceIcon = getValueFromCobo();
			if (resourceIcon.isPresent()) {
				FrontRowLink frontRowLink;
				if (cometScript.getFrontRowLink() != null) {
					frontRowLink = cometScript.getFrontRowLink();
				}
				else {
					frontRowLink = new FrontRowLink();
				}
				frontRowLink.setResourceIcon(resourceIcon.get());
				
				frontRowLink.setLabel(cometScript.getLabel());
				frontRowLink.setTip(cometScript.getDescription());
				cometScript.setFrontRowLink(frontRowLink);
			}
			else {
				cometScript.setFrontRowLink(null);
			}

		return true;
	}

	@Override
	protected void changeEditable() {
		enableMarkChanged(isEditable());
		textLabel.setEditable(isEditable());
		textShortcut.setEditable(isEditable());
		textHierarchy.setEditable(isEditable());
		spinnerSequence.setEnabled(isEditable());
		tagsWidget.setEnabled(isEditable());
		textDescription.setEditable(isEditable());
		comboViewerIcon.getCombo().setEnabled(isEditable());
		btnActive.setEnabled(isEditable());
	}

	/**
	 * Marks the page changed on any text change; with marking disabled while read-only,
	 * programmatic text updates do not dirty the page.
	 */
	protected class ValueModifyAdapter implements ModifyListener {
		public ValueModifyAdapter() {
			super();
		}

		@Override
		public void modifyText(ModifyEvent e) {
			markChanged();
		}
	}

	/**
	 * Offers the empty entry first, then each icon whose id is not listed as used by another
	 * script of the same Eclipse project, comet project and client. The icon this script already
	 * uses is kept. Example: icons with ids 1, 2, 3, used ids {2, 3}, and this script using icon 3
	 * gives [empty, 1, 3].
	 */
	private void fillCombo() {
		ResourceIcon[] resourceIcons = CometScript.FrontRowLink.ResourceIcon.values();
		Set<Integer> usedFrontRows = GetUsedFrontRow.getUsedFrontRow(
				isonFileInfo.getEclipseProjectName(),
				isonFileInfo.getCometProjectName(),
				isonFileInfo.getClientName());

		List<Optional<CometScript.FrontRowLink.ResourceIcon>> result = new ArrayList<Optional<CometScript.FrontRowLink.ResourceIcon>>();
		result.add(Optional.empty());

		// offer icons not used elsewhere, plus the icon this script already uses
		for (ResourceIcon resourceIcon : resourceIcons) {
			if (!usedFrontRows.contains(resourceIcon.getIconId())
					|| ((cometScript.getFrontRowLink() != null)
							&& (cometScript.getFrontRowLink().getResourceIcon() != null)
							&& cometScript.getFrontRowLink().getResourceIcon().equals(resourceIcon))
			) {
				result.add(Optional.of(resourceIcon));
			}
		}

		comboViewerIcon.setInput(result);

		 FrontRowLink frontRowLink = cometScript.getFrontRowLink();
		 Optional<ResourceIcon> resourceIcon = frontRowLink != null 
				 ? Optional.ofNullable(frontRowLink.getResourceIcon())
						 : Optional.empty();
		// Selects and previews the script's current icon, or the empty entry when it has no link
		// or no icon.
		selectIconInCombo(resourceIcon);
		showIcon(resourceIcon);
	}

	private void selectIconInCombo(Optional<ResourceIcon> resourceIcon) {
		if (resourceIcon.isPresent()) {
			// The selection wraps the `Optional` itself because the combo's elements are
			// `Optional`s, and `Optional.equals` compares the wrapped icons.
			ISelection selection = new StructuredSelection(resourceIcon);
			comboViewerIcon.setSelection(selection);
		}
		else {
			// Index 0 is the empty entry added first by `fillCombo`.
			comboViewerIcon.getCombo().select(0);
		}
	}

	private void showIcon(Optional<ResourceIcon> resourceIcon) {
		if (resourceIcon.isPresent()) {
			// Loads `icons/frontParent/<iconId>.png` from the plugin bundle at zoom 100 and scales
			// it to 16x16 for the label.
			String imagePath = "icons/frontParent/" + resourceIcon.get()
					.getIconId() + ".png";
			final URL iconUrl = FileLocator.find(EclipseGetters.ISON_BUNDLE, new Path(imagePath), null);
			ImageDescriptor image = ImageDescriptor.createFromURL(iconUrl);
			Image scalledimage = new Image(lblImage.getDisplay(), image.getImageData(100)
					.scaledTo(16, 16));

			// The label is switched to the new image before the previous scaled image is disposed,
			// so it never shows a disposed image.
			lblImage.setImage(scalledimage);
			if (scaledIcon != null) {
				scaledIcon.dispose();
			}
			scaledIcon = scalledimage;
		}
		else {
			// The blank image comes from `Images`, not from this page, so it is not stored in
			// `scaledIcon`; only the previous scaled image is disposed.
			Image scalledimage = Images.loadImage("icons/blankIcon.gif");
			lblImage.setImage(scalledimage);
			if (scaledIcon != null) {
				scaledIcon.dispose();
				scaledIcon = null;
			}
		}
	}

	/**
	 * Splits the widget's ";"-separated text into a set, dropping empty pieces and duplicates.
	 * Example: "a;;b;a" gives {a, b}, and "" gives an empty set.
	 */
	private void saveTags(CometScript cometScript) {
		String[] tags = tagsWidget.getTags().split(";");
		Set<String> tagsSet = new HashSet<String>(); 
		if (tags.length != 0) {	
				for (int i = 0; i < tags.length; i++) {
					if (!tags[i].isEmpty()) {
						tagsSet.add(tags[i]);
					}

				}
			
		}
		cometScript.setTags(tagsSet);
	}
	/**
	 * Joins the script's tags with ";" in the set's iteration order, which `saveTags` can split
	 * back. A null or empty set gives "".
	 */
	private String getTags(CometScript cometScript) {
		String tags = "";
		Set<String> hashSet = cometScript.getTags();
		if (hashSet != null && !hashSet.isEmpty()) {
			Iterator<String> it = hashSet.iterator();
			tags= it.next();
			 
			 while(it.hasNext()){
				 tags = tags + ";" + it.next();
			  }
		}
		return tags;
	}
	
}

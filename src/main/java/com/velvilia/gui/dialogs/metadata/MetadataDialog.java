/*
 * Modal dialog where the user picks a metadata key and enters a value and sequence for a content
 * entity; an editors configuration decides how the value is entered. The constructor loads that
 * configuration once. createDialogArea builds the widgets, and the key combo's modify listener
 * calls setValueType. setValueType finds the matching editor and uses a StackLayout to show a text
 * field, a checkbox or a combo of choices. Choices come from a server data provider, a static list
 * or a single value, with an optional default. OK reads the visible widget into a new
 * ContentMetaData, which getContentMetaData returns.
 */
package com.velvilia.gui.dialogs.metadata;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;
import com.velvilia.pubserver.plugin.exception.DataProviderException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.ison.IsonMissingThingException;
import com.velvilia.utils.ison.IsonUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;
import com.werkii.planning.ejb.config.Editor;
import com.werkii.planning.ejb.config.EditorsConfig;
import com.werkii.planning.ejb.gui.Values;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the window title and the entry identifier. The widget fields are protected so
 * a subclass can prefill them after calling super.createDialogArea.
 */
abstract class MetadataDialog extends Dialog {

    private final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * In the value combo, value is the text shown to the user and id is what getValue stores and
     * setValue matches against.
     */
    private static class ValueWithId {
        public final String value;
        public final String id;

        public ValueWithId(String value, String id) {
            super();
            this.value = value;
            this.id = id;
        }
    }

    private static final Color RED = SWTResourceManager.getColor(SWT.COLOR_DARK_RED);

    /**
     * Empty when loading failed; then the key list is empty and every key gets a plain text field.
     */
    private final Optional<EditorsConfig> editorsConfig;
    private final IsonFileInfo isonFileInfo;
    private final String identifier;
    private final String entityContentMetaDataId;
    protected Combo comboKey;
    protected Composite compositeValue;
    protected Text txtValue;
    protected Button btnValue;
    protected ComboViewer comboValue;
    protected Spinner spinnerSequence;
    protected Label lblValidationErrorMessage;

    /**
     * Stays null until OK is pressed, so after Cancel getContentMetaData returns null.
     */
    private ContentMetaData contentMetaData = null;
    /**
     * Starts as null, not Optional.empty(), so the first setValueType call never takes the early
     * return and the value widgets are set up at least once.
     */
    private Optional<Editor> currentEditor = null;
    /**
     * Unset until setValueType first runs. getValue and setValue switch on it, so they need
     * createDialogArea to have run.
     */
    private Editor.Type currentEditorType;
    /**
     * The validation state is changed only when a text-field editor becomes current. The message
     * and the validate-if-empty flag keep earlier values but are ignored while the pattern is
     * empty.
     */
    private Optional<Pattern> currentValidationPattern = Optional.empty();
    private String currentValidationErrorMessage = "";
    private boolean currentValidateIfEmpty = false;

    public MetadataDialog(Shell parentShell, IsonFileInfo isonFileInfo, String identifier, String entityContentMetaDataId) {
        super(parentShell);
        this.isonFileInfo = isonFileInfo;
        // loadEditorsConfig reads isonFileInfo, so that field has to be assigned before this call.
        editorsConfig = loadEditorsConfig();

        this.identifier = identifier;
        this.entityContentMetaDataId = entityContentMetaDataId;
    }

    private Optional<EditorsConfig> loadEditorsConfig() {
        // The repository path for the fixed editors config file is set on this new object, not on
        // the dialog's isonFileInfo.
        final IsonFileInfo newIsonFileInfo = new IsonFileInfo((IsonInfo) isonFileInfo);
        newIsonFileInfo.setRepositoryPath("/pubserver/pluginconfig/com.velvilia.pubserver.plugins.priintplanner.VelviliaPlannerPlugin/WerkII/custom/editors/DefaultEditorsConfig.xml");

        try {
            final var newEditorsConfig = (EditorsConfig) PluginConfigType.EDITORS_CONFIG.getCustomConfig(newIsonFileInfo, false);
            return Optional.of(newEditorsConfig);
        } catch (CreateCometServer4ApiException | IsonClientNotConnectedException | DocumentManagerException | ProjectPropertyFileException | WrongTypeOfConfigException
                | IsonFileNotExist | WebServiceFaultException | JAXBException | SQLException | IsonClientApi.NoServerException | IOException | IsonNoCustomConfigException e) {
            // Any listed failure is logged and shown in an error dialog while the dialog is still
            // being constructed. The empty result then leaves the dialog in free-text mode.
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
            return Optional.empty();
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        newShell.setText(getWindowTitle());
        super.configureShell(newShell);
    }

    abstract protected String getWindowTitle();

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);
        // Two columns: labels on the left, controls on the right. The validation label at the
        // bottom spans both.
        container.setLayout(new GridLayout(2, false));

        Label lblKey = new Label(container, SWT.NONE);
        lblKey.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblKey.setText(Messages.Key);

        comboKey = new Combo(container, SWT.BORDER);
        comboKey.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // The key list is fixed when the dialog is built. The combo is not read-only, so the user
        // can also type a key that is not in the list; findEditor then falls back to its second
        // search.
        comboKey.setItems(getKeys());
        // Runs on every keystroke in the key. setValueType returns early while the matched editor
        // stays the same, so typing does not reset the value.
        comboKey.addModifyListener(event -> this.setValueType());

        Label lblValue = new Label(container, SWT.NONE);
        lblValue.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblValue.setText(Messages.Value);

        compositeValue = new Composite(container, SWT.NONE);
        compositeValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        // All three value widgets share this composite. The StackLayout shows only topControl,
        // which the set...ValueType methods choose.
        compositeValue.setLayout(new StackLayout());

        btnValue = new Button(compositeValue, SWT.CHECK);
        btnValue.setText(Messages.Yes);

        comboValue = new ComboViewer(compositeValue, SWT.READ_ONLY);
        comboValue.setContentProvider(new ArrayContentProvider());
        comboValue.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                ValueWithId valueWithId = (ValueWithId) element;
                // Only the display text is shown; the id stays hidden and is what gets stored.
                return super.getText(valueWithId.value);
            }

        });

        txtValue = new Text(compositeValue, SWT.BORDER);
        // Re-validates the text on every change.
        txtValue.addModifyListener(event -> onModifyTextValue());

        Label lblSequence = new Label(container, SWT.NONE);
        lblSequence.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblSequence.setText(Messages.Sequence);

        spinnerSequence = new Spinner(container, SWT.BORDER);

        lblValidationErrorMessage = new Label(container, SWT.WRAP);
        lblValidationErrorMessage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        lblValidationErrorMessage.setForeground(RED);

        // Initial call with an empty key, so an editor that matches on entity alone can set the
        // value widget before any key is chosen.
        this.setValueType();

        return container;
    }

    private void onModifyTextValue() {
        // The error is shown only when a pattern exists, the whole text fails to match it, and
        // either the text is non-empty or empty input must be validated. For example, with pattern
        // \d+ and validate-if-empty off, "" passes and "12a" fails.
        if (currentValidationPattern.isPresent()
                && !currentValidationPattern.get().matcher(txtValue.getText()).matches() && (currentValidateIfEmpty || !txtValue.getText().isEmpty())) {
            txtValue.setForeground(RED);
            lblValidationErrorMessage.setText(currentValidationErrorMessage);
        } else {
            // A null foreground restores the platform's default text colour.
            txtValue.setForeground(null);
            lblValidationErrorMessage.setText("");
        }
    }

    private String[] getKeys() {
        if (editorsConfig.isPresent()) {
            // Offers keys only from editors whose entity equals this dialog's entity id and whose
            // key is set. They keep config order, and duplicates are not removed.
            return editorsConfig.get().getEditors().stream()
                    .filter(editor -> (editor.getEntity() != null))
                    .filter(editor -> (editor.getEntity().equals(entityContentMetaDataId)))
                    .map(Editor::getKey)
                    .filter(Objects::nonNull)
                    .toArray(String[]::new);
        } else {
            return new String[0];
        }
    }

    private void setValueType() {
        final var newCurrentEditor = findEditor();

        // If the editor has not changed, the widgets keep their current value and validation.
        if (newCurrentEditor.equals(currentEditor)) {
            return;
        } else {
            currentEditor = newCurrentEditor;
        }

        List<ValueWithId> valuesWithIds;
        Optional<ValueWithId> defaultValue;

        if (currentEditor.isPresent()) {
            final var editorTypeIdentifier = currentEditor.get().getType();
            // An editor type identifier that is not recognised falls back to a text field.
            currentEditorType = Editor.Type.searchByIdentifier(editorTypeIdentifier).orElse(Editor.Type.TEXT_FIELD);

            valuesWithIds = getValuesWithIds(currentEditor.get().getValues());
            // The default is looked up in the list just built, so it can only be one of the listed
            // choices.
            defaultValue = searchForDefaultValue(currentEditor.get().getValues(), valuesWithIds);
        } else {
            // With no matching editor, the value is free text with no choices and no default.
            currentEditorType = Editor.Type.TEXT_FIELD;
            valuesWithIds = Collections.emptyList();
            defaultValue = Optional.empty();
        }

        switch (currentEditorType) {
        case TEXT_FIELD:
            setTextFieldValueType(currentEditor, defaultValue);
            break;
        case CHECK_BOX:
            setCheckBoxValueType(defaultValue);
            break;
        case COMBO_BOX:
            setComboBoxValueType(valuesWithIds, defaultValue);
            break;
        default:
            break;
        }

        // The composite must be laid out again for the StackLayout to show the new top control.
        compositeValue.layout();
    }

    private void setTextFieldValueType(Optional<Editor> editor, Optional<ValueWithId> defaultValue) {
        final var valueLayout = (StackLayout) compositeValue.getLayout();
        valueLayout.topControl = txtValue;

        if (defaultValue.isPresent()) {
            txtValue.setText(defaultValue.get().value);
        } else {
            txtValue.setText("");
        }

        if (editor.isPresent() && editor.get().getValidationExpression() != null && !editor.get().getValidationExpression().isEmpty()) {
            currentValidationPattern = Optional.of(Pattern.compile(editor.get().getValidationExpression()));
            currentValidationErrorMessage = editor.get().getValidationErrorMessage();
            currentValidateIfEmpty = editor.get().isValidateIfEmpty();
        } else {
            // Only the pattern is cleared; onModifyTextValue checks it before it looks at the
            // message or the flag.
            currentValidationPattern = Optional.empty();
        }
    }

    private void setCheckBoxValueType(Optional<ValueWithId> defaultValue) {
        final var valueLayout = (StackLayout) compositeValue.getLayout();
        valueLayout.topControl = btnValue;

        if (defaultValue.isPresent()) {
            // parseBoolean checks the box only for "true", ignoring case; any other default leaves
            // it unchecked.
            btnValue.setSelection(Boolean.parseBoolean(defaultValue.get().value));
        } else {
            btnValue.setSelection(false);
        }

    }

    private void setComboBoxValueType(List<ValueWithId> valuesWithIds, Optional<ValueWithId> defaultValue) {
        final var valueLayout = (StackLayout) compositeValue.getLayout();

        valueLayout.topControl = comboValue.getControl();
        // findValueInCombobox later casts this input back to a List.
        comboValue.setInput(valuesWithIds);

        ISelection selection;
        if (defaultValue.isPresent()) {
            // Selection order: the default if there is one, otherwise the first choice, otherwise
            // nothing. For example, choices [A, B] with no default select A.
            selection = new StructuredSelection(defaultValue.get());
        } else if (!valuesWithIds.isEmpty()) {
            selection = new StructuredSelection(valuesWithIds.get(0));
        } else {
            selection = new StructuredSelection();
        }
        comboValue.setSelection(selection);
    }

    private Optional<Editor> findEditor() {
        if (editorsConfig.isPresent()) {
            final var key = comboKey.getText();
            // First pass: an editor whose entity and key both match exactly.
            Optional<Editor> foundEditor = editorsConfig.get().getEditors().stream()
                    .filter(editor -> entityContentMetaDataId.equals(editor.getEntity()))
                    .filter(editor -> key.equals(editor.getKey()))
                    .findFirst();
            if (!foundEditor.isPresent()) {
                // Fallback pass: editors that leave entity or key empty and match on the other. An
                // editor with an empty entity and key "color" covers that key for any entity. One
                // with a matching entity and no key covers every key of that entity. The first
                // such editor in config order wins.
                foundEditor = editorsConfig.get().getEditors().stream()
                        .filter(editor -> ((editor.getEntity() == null) || editor.getEntity().isEmpty() || (editor.getKey() == null) || editor.getKey().isEmpty()))
                        .filter(editor -> entityContentMetaDataId.equals(editor.getEntity()) || key.equals(editor.getKey()))
                        .findFirst();
            }
            return foundEditor;
        } else {
            return Optional.empty();
        }
    }

    private List<ValueWithId> getValuesWithIds(Values values) {
        if (values == null) {
            return Collections.emptyList();
        }

        // Sources are tried in order: data provider, then the static value list, then the single
        // value.
        if ((values.getDataProvider() != null) && !values.getDataProvider().isEmpty()) {
            try {
                final CometServer4Api api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), false);
                final EntityModel entityModel = IsonUtils.getEntityModel4CometConfig(isonFileInfo);
                // Runs the named data provider with the entity model's identifier and empty
                // strings for the other arguments. Map keys become ids and map values become
                // display text.
                final Map<String, String> dataProviderResult = api.getClient().executeDataProviderToGetMap(values.getDataProvider(), entityModel.getIdentifier(),
                        "", "", "", "", "", "", "", "", "", "", "", "", "");

                final Comparator<Object> comparator = NaturalOrderComparator.getInstance();
                // Choices are sorted by display text in natural order, so "Item 2" comes before
                // "Item 10".
                return dataProviderResult.entrySet().stream()
                        .map(entry -> new ValueWithId(entry.getValue(), entry.getKey()))
                        .sorted((valueWithId1, valueWithId2) -> comparator.compare(valueWithId1.value, valueWithId2.value))
                        .collect(Collectors.toList());
            } catch (CreateCometServer4ApiException | ProjectPropertyFileException | IsonClientNotConnectedException |
                    WebServiceFaultException | DocumentManagerException | JAXBException | DataProviderException
                    | com.velvilia.pubserver.webclient.exception.IsonFileNotExist | IsonMissingThingException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                // On failure the combo gets no choices, so no default can be found and nothing is
                // selected.
                IsonDialogs.showException(e);
                return Collections.emptyList();
            }
        } else if ((values.getValues() != null) && !values.getValues().isEmpty()) {
            // Static entries missing a value or an identifier are dropped, and the rest are
            // ordered by their sort number. The translation is shown and the value is stored as
            // the id.
            return values.getValues().stream()
                    .filter(value -> (value.getValue() != null) && (value.getIdentifier() != null))
                    .sorted((value1, value2) -> Integer.compare(value1.getSort(), value2.getSort()))
                    .map(value -> new ValueWithId(value.getTranslation(), value.getValue()))
                    .collect(Collectors.toList());
        } else if ((values.getValue() != null) && !values.getValue().isEmpty()) {
            // A single value serves as both display text and id, for example "true" as a checkbox
            // default.
            final var valueWithId = new ValueWithId(values.getValue(), values.getValue());
            return Arrays.asList(valueWithId);
        } else {
            return Collections.emptyList();
        }
    }

    private Optional<ValueWithId> searchForDefaultValue(Values values, List<ValueWithId> valuesWithIds) {
        if (values == null) {
            return Optional.empty();
        }

        if ((values.getDefaultId() != null) && !values.getDefaultId().isEmpty()) {
            // Picks the choice whose id equals the default id; if no id matches, there is no
            // default.
            return valuesWithIds.stream()
                    .filter(valueWithId -> valueWithId.id.equals(values.getDefaultId()))
                    .findFirst();
        } else if ((values.getValue() != null) && !values.getValue().isEmpty()) {
            // Without a default id but with a single value set, the first built choice becomes the
            // default. When the single value was the only source, that choice is the value itself.
            return valuesWithIds.stream().findFirst();
        } else {
            return Optional.empty();
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size of 450 by 200 pixels.
        return new Point(450, 200);
    }

    @Override
    protected void okPressed() {
        // The entry must be built before super.okPressed closes the dialog, because closing
        // disposes the widgets it reads.
        createContentMetadata();
        super.okPressed();
    }

    private void createContentMetadata() {
        final var key = comboKey.getText();
        // What gets stored depends on which editor type is current: text, "true"/"false", or the
        // chosen id.
        final var value = getValue();
        final var sequence = spinnerSequence.getSelection();

        contentMetaData = new ContentMetaData();
        contentMetaData.setIdentifier(identifier);
        contentMetaData.setKey(key);
        contentMetaData.setValue(value);
        contentMetaData.setEntityContentMetaDataId(entityContentMetaDataId);
        contentMetaData.setSequence(sequence);
    }

    public ContentMetaData getContentMetaData() {
        return contentMetaData;
    }

    private String getValue() {
        switch (currentEditorType) {
        case TEXT_FIELD:
            return txtValue.getText();
        case CHECK_BOX:
            return Boolean.toString(btnValue.getSelection());
        case COMBO_BOX:
            final var selection = (StructuredSelection) comboValue.getSelection();
            final var valueWithId = (ValueWithId) selection.getFirstElement();
            // A combo stores the chosen id, not its display text, and returns "" when nothing is
            // selected.
            return (valueWithId != null) ? valueWithId.id : "";
        default:
            throw new IllegalStateException("Editor type \"" + currentEditorType + "\" of the value is not supported!");
        }
    }

    /**
     * Subclasses call this after createDialogArea, once setValueType has fixed the editor type, to
     * prefill an existing value in the matching widget.
     */
    protected void setValue(String value) {
        switch (currentEditorType) {
        case TEXT_FIELD:
            txtValue.setText(value);
            return;
        case CHECK_BOX:
            btnValue.setSelection(Boolean.parseBoolean(value));
            return;
        case COMBO_BOX:
            final var foundValueWithId = findValueInCombobox(value);
            final var structuredSelection = foundValueWithId.isPresent() ? new StructuredSelection(foundValueWithId.get()) : new StructuredSelection();
            comboValue.setSelection(structuredSelection);
            return;
        default:
            throw new IllegalStateException("Editor type \"" + currentEditorType + "\" of the value is not supported!");
        }
    }

    @SuppressWarnings("unchecked")
    private Optional<ValueWithId> findValueInCombobox(String value) {
        // Matches on id, the same field getValue stores, so a saved value finds its choice again
        // even if the display text has changed.
        return ((List<ValueWithId>) comboValue.getInput()).stream()
                .filter(vwi -> vwi.id.equals(value))
                .findAny();
    }

}

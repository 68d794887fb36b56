/*
 * Edits the properties of whichever test case row is selected in the table of the owning
 * TestCasesEntityModelComposite. fillPropertyDetail copies a row's TestCaseWithContentFile (stored
 * under the item key "data") into the fields, and clearProperyDetail empties and disables them.
 * While the user types, each field's listener writes the new value back into that test object and,
 * for the identifier, group identifier, connector entity and group fields, into table columns 0,
 * 1, 2 and 4. The shared flag isModifyProperty is switched off while fill and clear set text, so
 * only user edits call markChanged. A verify listener rejects identifiers that another row already
 * uses.
 */
package com.velvilia.gui.editors.entitymodeleditor.tabs.testcases;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.widgets.text.IdentifierText;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composite with the Propertys of a Testcase
 *
 */
public class PropertyComposite extends CreatableComposite {

  /********************************************************
   *                      Fields
   ********************************************************/

  /**
   * logger for this class
   */
  static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  /**
   * Identifier field; a verify listener blocks any edit that would repeat another row's column 0
   * text.
   */
  private IdentifierText   identifier;
  private SafetyText       groupIdentifier;
  private SafetyText       connectorEntity;
  private SafetyText       description;
  private SafetyText       testScript;
  private SafetyText       testParameter;
  private Button           isAuto;
  /**
   * Last bounds recorded by the resize listener; the paint listener edits and reapplies this same
   * rectangle.
   */
  private Rectangle        rec;
  private SafetyText       group;
  /**
   * Owner of the table whose selected row every listener reads and writes.
   */
  private TestCasesEntityModelComposite testComposite;
  /**
   * Gate for markChanged: false while fill and clear set text programmatically, true otherwise. It
   * starts false, so edits made before the first fill or clear do not mark the editor dirty.
   */
  private boolean          isModifyProperty = false;

  /********************************************************
   *                     Constructor
   ********************************************************/

  /**
   * Constructor
   *
   * @param parent
   * @param style
   */
  public PropertyComposite(Composite parent, int style, TestCaseWithContentFile testCase,
      TestCasesEntityModelComposite testComposite) {
    super(parent, style);
    this.testComposite = testComposite;

    // Builds every field, so the widgets exist before fill or clear can be called on this
    // instance.
    createControls();
    enableMarkChanged(true);
  }

  @Override
  protected IStatus onCreate(IProgressMonitor monitor) {

    // Returns OK_STATUS in every case; field contents come from fillPropertyDetail, not from this
    // step.
    try {
      // nothing to do
    } catch (Exception e) {
      IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
      logger.error("caught an exception: ", e);
    }
    return Status.OK_STATUS;
  }

  @Override
  protected boolean onSaveChanges() {

    // Reports success without writing anything, since the modify listeners have already pushed
    // each edit into the selected test object.
    return true;
  }

  /********************************************************
   *                 CreatableComposite
   ********************************************************/
  @Override
  protected void changeEditable() {

  }

  /********************************************************
   *                    Other Methods
   ********************************************************/

  /**
   * Create Controls
   */
  private void createControls() {

    this.setLayout(new GridLayout(1, true));
    this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    // Pins the composite to x=4, y=24 whenever a paint finds it elsewhere, taking the width from
    // rec.
    this.addPaintListener(new PaintListener() {

      @Override
      public void paintControl(PaintEvent e) {

        // keep the composite at a fixed position inside its parent
        if (PropertyComposite.this.getBounds().y != 24) {
          // Example: a parent 400 pixels high gives a height of 400 - 28 = 372. setBounds moves
          // the composite to y=24, so the next paint skips this branch and no repaint loop
          // follows.
          rec.x = 4;
          rec.y = 24;
          rec.height = PropertyComposite.this.getParent().getBounds().height - 28;
          PropertyComposite.this.setBounds(rec);
        }

      }
    });
    // Keeps rec current so the paint listener reuses the latest width instead of a stale one.
    this.addControlListener(new ControlAdapter() {

      @Override
      public void controlResized(ControlEvent e) {

        rec = PropertyComposite.this.getBounds();
      }
    });


    // Single-column container for every property row; the width hint of 500 sets its preferred
    // width.
    final Composite grpProperty = new Composite(this, SWT.FILL);
    final GridData gdGrpProperty = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    gdGrpProperty.widthHint = 500;
    grpProperty.setLayoutData(gdGrpProperty);
    final GridLayout glGrpProperty = new GridLayout(1, false);
    grpProperty.setLayout(glGrpProperty);

    // Two equal columns that put the identifier and the group identifier side by side.
    final Composite rowComposite = new Composite(grpProperty, SWT.NONE);
    GridLayout gl1stRowComposite = new GridLayout(2, true);
    gl1stRowComposite.marginWidth = 0;
    rowComposite.setLayout(gl1stRowComposite);
    rowComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    final Composite identifierComposite = new Composite(rowComposite, SWT.NONE);
    GridLayout glIdentifierComposite = new GridLayout(1, true);
    glIdentifierComposite.marginWidth = 0;
    identifierComposite.setLayout(glIdentifierComposite);
    identifierComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    final Label lblIdentifier = new Label(identifierComposite, SWT.NONE);
    lblIdentifier.setText(Messages.Identifier);
    identifier = new IdentifierText(identifierComposite, SWT.BORDER);
    identifier.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    identifier.addModifyListener(new iDModifyAdapter());
    // Verify runs before the text changes, so a rejected identifier never reaches the modify
    // listener, the table or the test object.
    identifier.addVerifyListener(new VerifyListener() {

      @Override
      public void verifyText(VerifyEvent e) {

        try {
          // With no row selected (-1) the edit is allowed without checking, because there is no
          // row to compare against.
          int selectionIndex = testComposite.getTable().getSelectionIndex();
          if (selectionIndex != -1) {
            String oldText = ((SafetyText) e.getSource()).getText();
            // the id as it will be after this edit
            String newText = oldText.substring(0, e.start) + e.text + oldText.substring(e.end);
            if (!checkId(newText, selectionIndex)) {
              e.doit = false;
            }
          }
        } catch (Exception ex) {
          // Any failure while building or checking the new text cancels the keystroke instead of
          // letting it through.
          e.doit = false;
        }
      }
    });


    final Composite groupIdentifierComposite = new Composite(rowComposite, SWT.NONE);
    GridLayout glGroupIdentifierComposite = new GridLayout(1, true);
    glGroupIdentifierComposite.marginWidth = 0;
    groupIdentifierComposite.setLayout(glGroupIdentifierComposite);
    groupIdentifierComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    final Label lblGroupIdentifier = new Label(groupIdentifierComposite, SWT.NONE);
    lblGroupIdentifier.setText(Messages.PropertyComposite_LblGroupIdentifier);
    groupIdentifier = new SafetyText(groupIdentifierComposite, SWT.BORDER);
    groupIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    // Its listener mirrors the value into table column 1.
    groupIdentifier.addModifyListener(new GroupIDModifyAdapter());

    final Label lblConnectorentity = new Label(grpProperty, SWT.NONE);
    lblConnectorentity.setText(Messages.PropertyComposite_LblConnectorEntity);
    connectorEntity = new SafetyText(grpProperty, SWT.BORDER);
    connectorEntity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    // Its listener mirrors the value into table column 2.
    connectorEntity.addModifyListener(new ConnectorModifyAdapter());

    final Label lblDescription = new Label(grpProperty, SWT.NONE);
    lblDescription.setText(Messages.Description);
    description = new SafetyText(grpProperty, SWT.BORDER);
    // Grabs extra vertical space, with a preferred height of 58 pixels; the value is stored only
    // on the test object, with no table column.
    GridData gdDescription = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    gdDescription.heightHint = 58;
    description.setLayoutData(gdDescription);
    description.addModifyListener(new DecriptioModifyAdapter());

    final Label lblTestScript = new Label(grpProperty, SWT.NONE);
    lblTestScript.setText(Messages.PropertyComposite_LblTestScript);
    // Test script and test parameter are written only to the test object; neither updates a table
    // column.
    testScript = new SafetyText(grpProperty, SWT.BORDER);
    testScript.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    testScript.addModifyListener(new ScriptModifyAdapter());

    final Label lblTestParameter = new Label(grpProperty, SWT.NONE);
    lblTestParameter.setText(Messages.PropertyComposite_LblTestParameter);
    testParameter = new SafetyText(grpProperty, SWT.BORDER);
    testParameter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    testParameter.addModifyListener(new TestModifyAdapter());


    // Holds the auto toggle and its label, with all margins and spacing at zero and a height hint
    // of 19 to keep the row compact.
    Composite isAutoComposite = new Composite(grpProperty, SWT.FILL);
    GridLayout glIsAutoComposite = new GridLayout(2, true);
    glIsAutoComposite.marginHeight = 0;
    glIsAutoComposite.horizontalSpacing = 0;
    glIsAutoComposite.verticalSpacing = 0;
    glIsAutoComposite.marginWidth = 0;
    isAutoComposite.setLayout(glIsAutoComposite);
    GridData gdIsAutoComposite = new GridData(SWT.FILL, SWT.FILL, true, false);
    gdIsAutoComposite.heightHint = 19;
    isAutoComposite.setLayoutData(gdIsAutoComposite);

    // Selected means automatic; the selection listener stores the inverse as the test's manual
    // flag.
    this.isAuto = new Button(isAutoComposite, SWT.TOGGLE | SWT.CHECK);
    this.isAuto.setText("");

    final Label lblAuto = new Label(isAutoComposite, SWT.NONE);
    lblAuto.setText(Messages.PropertyComposite_LblAuto);

    // The two empty labels fill a second grid row of the two-column layout.
    new Label(isAutoComposite, SWT.NONE);

    new Label(isAutoComposite, SWT.NONE);

    // The listener is attached after the row is built; setSelection in fill and clear does not
    // trigger it.
    this.isAuto.addSelectionListener(new CheckActiveSelection());

    final Label lblGroup = new Label(grpProperty, SWT.NONE);
    lblGroup.setText(Messages.PropertyComposite_LblGroup);
    group = new SafetyText(grpProperty, SWT.BORDER);
    group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    group.addModifyListener(new GroupAdapter());
    // Starts disabled like the other fields become after clear; fillPropertyDetail enables it when
    // the editor is editable.
    group.setEnabled(Boolean.FALSE);


    // Gives rec a non-null rectangle, so a paint that comes before any resize can still set its
    // fields.
    rec = this.getBounds();

  }

  /**
   * Copies identifier edits into column 0 of the selected row and into the test's identifier.
   */
  protected class iDModifyAdapter implements ModifyListener {

    public iDModifyAdapter() {}

    @Override
    public void modifyText(ModifyEvent e) {

      // Nothing is written when no row is selected.
      int selectionIndex = testComposite.getTable().getSelectionIndex();
      if (selectionIndex != -1) {
        TableItem item = testComposite.getTable().getItem(selectionIndex);
        item.setText(0, ((SafetyText) e.getSource()).getText());
        TestCaseWithContentFile test =
            (TestCaseWithContentFile) item.getData("data");
        if (test != null) {
          test.setIdentifier(((SafetyText) e.getSource()).getText());
        }
        // Skipped during fill and clear, so loading a row does not count as a change.
        if (isModifyProperty) {

          PropertyComposite.this.markChanged();
        }
      }
    }
  }

  /**
   * Check if the id is already in the tests
   *
   * @param id
   * @param withoutIndex
   * @return
   */
  private boolean checkId(String id, int withoutIndex) {

    // Linear scan of column 0 of every row; returns true when no other row holds id. For an empty
    // table it returns true.
    boolean result = Boolean.TRUE;
    for (int i = 0; i < testComposite.getTable().getItemCount(); i++) {
      // Skips the edited row so it is not compared with its own old identifier. Example: rows "A"
      // and "B", editing row 1 to "A", finds row 0 and returns false.
      if (i != withoutIndex) {
        // Exact, case-sensitive String.equals, so "a" and "A" count as different identifiers.
        if (testComposite.getTable().getItem(i).getText(0).equals(id)) {

          result = Boolean.FALSE;
          break;
        }
      }
    }


    return result;
  }

  /**
   * Same flow as the identifier listener, for column 1 and the group identifier, but without any
   * duplicate check.
   */
  protected class GroupIDModifyAdapter implements ModifyListener {

    public GroupIDModifyAdapter() {}

    @Override
    public void modifyText(ModifyEvent e) {

      int selectionIndex = testComposite.getTable().getSelectionIndex();
      if (selectionIndex != -1) {
        TableItem item = testComposite.getTable().getItem(selectionIndex);
        item.setText(1, ((SafetyText) e.getSource()).getText());
        TestCaseWithContentFile test =
            (TestCaseWithContentFile) item.getData("data");
        if (test != null) {
          test.setGroupIdentifier(((SafetyText) e.getSource()).getText());
        }

        if (isModifyProperty) {
          PropertyComposite.this.markChanged();
        }
      }
    }
  }

  /**
   * Writes the connector entity to column 2 and to the test object.
   */
  protected class ConnectorModifyAdapter implements ModifyListener {

    public ConnectorModifyAdapter() {}

    @Override
    public void modifyText(ModifyEvent e) {


      int selectionIndex = testComposite.getTable().getSelectionIndex();
      if (selectionIndex != -1) {
        TableItem item = testComposite.getTable().getItem(selectionIndex);
        item.setText(2, ((SafetyText) e.getSource()).getText());
        TestCaseWithContentFile test =
            (TestCaseWithContentFile) item.getData("data");
        if (test != null) {
          test.setConnectorEntity(((SafetyText) e.getSource()).getText());
        }

        if (isModifyProperty) {
          PropertyComposite.this.markChanged();
        }
      }
    }
  }

  /**
   * Updates only the test's description; no table column shows it, so the table text stays as it
   * was.
   */
  protected class DecriptioModifyAdapter implements ModifyListener {

    public DecriptioModifyAdapter() {}

    @Override
    public void modifyText(ModifyEvent e) {

      int selectionIndex = testComposite.getTable().getSelectionIndex();
      if (selectionIndex != -1) {
        TableItem item = testComposite.getTable().getItem(selectionIndex);
        TestCaseWithContentFile test =
            (TestCaseWithContentFile) item.getData("data");
        if (test != null) {
          test.setDescription(((SafetyText) e.getSource()).getText());
        }

        if (isModifyProperty) {
          PropertyComposite.this.markChanged();
        }
      }
    }
  }

  /**
   * Stores the script text on the selected test object only.
   */
  protected class ScriptModifyAdapter implements ModifyListener {

    public ScriptModifyAdapter() {}

    @Override
    public void modifyText(ModifyEvent e) {

      int selectionIndex = testComposite.getTable().getSelectionIndex();
      if (selectionIndex != -1) {
        TableItem item = testComposite.getTable().getItem(selectionIndex);
        TestCaseWithContentFile test =
            (TestCaseWithContentFile) item.getData("data");
        if (test != null) {
          test.setTestScript(((SafetyText) e.getSource()).getText());
        }

        if (isModifyProperty) {
          PropertyComposite.this.markChanged();
        }
      }
    }
  }

  /**
   * Stores the test parameter on the selected test object only.
   */
  protected class TestModifyAdapter implements ModifyListener {

    public TestModifyAdapter() {}

    @Override
    public void modifyText(ModifyEvent e) {

      int selectionIndex = testComposite.getTable().getSelectionIndex();
      if (selectionIndex != -1) {
        TableItem item = testComposite.getTable().getItem(selectionIndex);
        TestCaseWithContentFile test =
            (TestCaseWithContentFile) item.getData("data");
        if (test != null) {
          test.setTestParameter(((SafetyText) e.getSource()).getText());
        }

        if (isModifyProperty) {
          PropertyComposite.this.markChanged();
        }
      }
    }
  }

  /**
   * Writes the group to column 4 and to the test object. Column 3 is never written by this
   * composite.
   */
  protected class GroupAdapter implements ModifyListener {

    public GroupAdapter() {}

    @Override
    public void modifyText(ModifyEvent e) {


      int selectionIndex = testComposite.getTable().getSelectionIndex();
      if (selectionIndex != -1) {
        TableItem item = testComposite.getTable().getItem(selectionIndex);
        item.setText(4, ((SafetyText) e.getSource()).getText());
        TestCaseWithContentFile test =
            (TestCaseWithContentFile) item.getData("data");
        if (test != null) {
          test.setGroup(((SafetyText) e.getSource()).getText());
        }

        if (isModifyProperty) {
          PropertyComposite.this.markChanged();
        }
      }
    }
  }

  /**
   * Mirrors the auto toggle into the row's own check button and into the test's manual flag.
   */
  protected class CheckActiveSelection implements SelectionListener {

    public CheckActiveSelection() {}

    @Override
    public void widgetSelected(SelectionEvent e) {

      Button b = (Button) e.getSource();
      if (b != null) {
        // Looks up the item at the table's current selection index.
        TableItem item = testComposite.getTable().getItem(testComposite.getTable().getSelectionIndex());
        if (item != null) {
          // The row's check button is stored under "checkButton". Without it the test object is
          // not updated either.
          Button editorButton = (Button) item.getData("checkButton");
          if (editorButton != null) {
            editorButton.setSelection(b.getSelection());

            TestCaseWithContentFile test =
                (TestCaseWithContentFile) item.getData("data");

            if (test != null) {
              // Manual is the inverse of auto: a checked toggle stores manual = false.
              test.setManual(!b.getSelection());

              // The change is marked only after the check button and the test object have both
              // been updated.
              if (isModifyProperty) {
                PropertyComposite.this.markChanged();
              }
            }
          }
        }
      }

    }

    /**
     * Default selection (for example Enter) needs no handling; only widgetSelected acts on the
     * toggle.
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {

      // Nothing to do

    }
  }

  /**
   * Clear all Properties
   */
  public void clearProperyDetail() {

    // setText below fires the modify listeners, and the gate keeps them from calling markChanged.
    isModifyProperty = Boolean.FALSE;

    // Every field is disabled first, so nothing can be edited until a row is filled again.
    identifier.setEnabled(Boolean.FALSE);
    groupIdentifier.setEnabled(Boolean.FALSE);
    connectorEntity.setEnabled(Boolean.FALSE);
    description.setEnabled(Boolean.FALSE);
    testScript.setEnabled(Boolean.FALSE);
    testParameter.setEnabled(Boolean.FALSE);
    isAuto.setEnabled(Boolean.FALSE);
    group.setEnabled(Boolean.FALSE);

    identifier.setText("");
    groupIdentifier.setText("");
    connectorEntity.setText("");
    description.setText("");
    testScript.setText("");
    testParameter.setText("");
    isAuto.setText("");
    // Resetting the toggle with setSelection fires no selection event, so the row's check button
    // keeps its state.
    isAuto.setSelection(false);
    group.setText("");
    // Reopens the gate so later user edits mark the editor dirty again.
    isModifyProperty = Boolean.TRUE;
  }

  /**
   * Fill the detailed properties from item
   *
   * @param item
   */
  public void fillPropertyDetail(TableItem item) {

    // Closes the gate so that copying the row's values into the fields does not mark the editor
    // dirty.
    isModifyProperty = Boolean.FALSE;

    // Editability comes from isEditable on the base class; the fields are enabled only when it is
    // true.
    if (isEditable()) {
      identifier.setEnabled(Boolean.TRUE);
      groupIdentifier.setEnabled(Boolean.TRUE);
      connectorEntity.setEnabled(Boolean.TRUE);
      description.setEnabled(Boolean.TRUE);
      testScript.setEnabled(Boolean.TRUE);
      testParameter.setEnabled(Boolean.TRUE);
      isAuto.setEnabled(Boolean.TRUE);
      group.setEnabled(Boolean.TRUE);
    } else {
      identifier.setEnabled(Boolean.FALSE);
      groupIdentifier.setEnabled(Boolean.FALSE);
      connectorEntity.setEnabled(Boolean.FALSE);
      description.setEnabled(Boolean.FALSE);
      testScript.setEnabled(Boolean.FALSE);
      testParameter.setEnabled(Boolean.FALSE);
      isAuto.setEnabled(Boolean.FALSE);
      group.setEnabled(Boolean.FALSE);
    }

    // The test object is read from the item's "data" key, the same key every listener writes
    // through.
    TestCaseWithContentFile test =
        (TestCaseWithContentFile) item.getData("data");

    // With no test object, the fields keep whatever text they had before, only re-enabled or
    // disabled.
    if (test != null) {
      identifier.setText(test.getIdentifier());
      groupIdentifier.setText(test.getGroupIdentifier());
      description.setText(test.getDescription());
      testScript.setText(test.getTestScript());
      testParameter.setText(test.getTestParameter());
      connectorEntity.setText(test.getConnectorEntity());
      // Shows the inverse of manual, matching the toggle's "selected means automatic" rule.
      isAuto.setSelection(!test.isManual());
      group.setText(test.getGroup());
    }
    // Reopens the gate only after every field has been set.
    isModifyProperty = Boolean.TRUE;
  }
}

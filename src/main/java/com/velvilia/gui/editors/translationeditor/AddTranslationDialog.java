/*
 * Modal dialog that asks for a key, a language and a translated text, and turns them into a
 * Translation with a single entry. The language combo offers the languages passed to the
 * constructor but is not read-only, so a typed language is accepted as well. getTranslation builds
 * its result from the fields saved in okPressed, so it gives meaningful values only after the
 * dialog has closed with OK.
 */
package com.velvilia.gui.editors.translationeditor;

import com.velvilia.gui.Messages;
import com.werkii.planning.ejb.gui.Entry;
import com.werkii.planning.ejb.gui.Translation;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddTranslationDialog extends Dialog {
  private Text txtKey;
  private Text txtTranslation;
  private Combo comboLang;

  private Set<String> languages;

  String id;
  String lang;
  String value;

  public AddTranslationDialog(Shell parentShell, Set<String> languages) {
    super(parentShell);
    this.languages = languages;
    // Adds resizing to the default dialog shell style.
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);
    // The cast relies on the default dialog area using a GridLayout; two columns pair each label
    // with its field.
    GridLayout gridLayout = (GridLayout) container.getLayout();
    gridLayout.numColumns = 2;
    container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

    Label lblKey = new Label(container, SWT.NONE);
    lblKey.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    lblKey.setText(Messages.addTranslationDialogKey);

    txtKey = new Text(container, SWT.BORDER);
    txtKey.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

    Label lblLanguage = new Label(container, SWT.NONE);
    lblLanguage.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    lblLanguage.setText(Messages.addTranslationDialogLanguage);

    comboLang = new Combo(container, SWT.NONE);
    comboLang.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    // Combo items follow the iteration order of the given set.
    String[] languageArray = languages.toArray(new String[languages.size()]);
    comboLang.setItems(languageArray);

    Label lblTranslation = new Label(container, SWT.NONE);
    lblTranslation.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    lblTranslation.setText(Messages.addTranslationDialogTranslation);

    txtTranslation = new Text(container, SWT.BORDER);
    txtTranslation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

    return container;
  }

  @Override
  protected void okPressed() {
    // The texts are copied here because super.okPressed closes the dialog and disposes these
    // widgets.
    id = txtKey.getText();
    lang = comboLang.getText();
    value = txtTranslation.getText();
    super.okPressed();
  }

  public Translation getTranslation() {
    // Each call builds a new Translation whose entry list holds exactly one Entry; if OK was never
    // pressed, the identifier, language and value are null.
    Translation translation = new Translation();
    translation.setIdentifier(id);
    Entry entry = new Entry();
    entry.setLang(lang);
    entry.setValue(value);
    ArrayList<Entry> entrys = new ArrayList<>();
    entrys.add(entry);
    translation.setEntries(entrys);
    return translation;
  }

}

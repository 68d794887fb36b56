/*
 * Collects a language and a help text on a single page and, when finished, turns them into a Text
 * whose Context carries the language. The text is appended to the entity's help-text list and
 * added to the table viewer. addPages creates the page and performFinish reads from it, so the
 * page must exist before finish.
 */
package com.velvilia.gui.editors.entityeditor.tabs.wizards.newhelptext;

import com.velvilia.gui.Messages;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.plugin.entitydata.Context;
import com.velvilia.pubserver.plugin.entitydata.Text;

import java.lang.invoke.MethodHandles;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewHelptextWizard extends Wizard {
    private final SortColumnTableViewer tableViewer;
    private final Entity entity;
    private final String[] languages;
    /**
     * Stays null until addPages runs; performFinish reads both inputs from it.
     */
    private NewHelptextWizardPage page;
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public NewHelptextWizard(SortColumnTableViewer tableViewer, Entity entity, String[] languages) {
        this.tableViewer = tableViewer;
        this.entity = entity;
        this.languages = languages;
        setWindowTitle(Messages.NewHelpTextWizard_Title);
    }

    /**
     * Adds the page to enter the language and the help text.
     */
    @Override
    public void addPages() {
        page = new NewHelptextWizardPage(languages);
        addPage(page);
    }

    /**
     * Creates the new help text and adds it to the entity and the table.
     * @return always true
     */
    @Override
    public boolean performFinish() {
        String languageStr = page.getLanguage();
        String helptext = page.getHelptext();

        // get the help texts
        List<Text> textList = entity.getHelpTexts();
        // An entity without help texts gets a fresh list here, which is stored back on the entity
        // below so later additions share it.
        if (textList == null) {
            textList = new LinkedList<>();
        }

        Context context = new Context();
        context.setLanguage(languageStr);
        Text text = new Text();
        text.setText(helptext);
        text.setContext(context);

        // add the help text
        textList.add(text);
        entity.setHelpTexts(textList);
        // The table receives the same Text object that was put into the entity's list, so the row
        // and the entity entry are one instance.
        tableViewer.add(text);

        return true;
    }
}

/*
 * Hosts an Eclipse view where the user picks a project and selects check rules from a tree. The
 * rules are run through a CheckRulesManager against that project's server client, and the results
 * are listed and can be exported as an HTML table. The constructor subscribes to project events
 * and dispose unsubscribes, and matching events refresh the project combo. createPartControl
 * builds all four composites, so doCheck, saveToFile and both listener methods need it to have run
 * first.
 */
package com.velvilia.gui.views.checkrules;

import com.velvilia.checkrules.CheckRulesManager;
import com.velvilia.checkrules.data.CheckRule;
import com.velvilia.checkrules.data.SingleCheckResult;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.gui.views.checkrules.composites.CheckComposite;
import com.velvilia.gui.views.checkrules.composites.FoundProblemsComposite;
import com.velvilia.gui.views.checkrules.composites.ProjectChoiceComposite;
import com.velvilia.gui.views.checkrules.composites.RulesTreeComposite;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckRulesView extends ViewPart implements EventHandler {

  /**
   * The logger takes its name from the enclosing class, found through MethodHandles.
   */
  static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  private ProjectChoiceComposite projectChoiceComposite;
  private RulesTreeComposite rulesTreeComposite;
  private FoundProblemsComposite foundProblemsComposite;
  private CheckComposite checkComposite;

  /**
   * Set only while the part is built, to create the tree. Later project changes reach the tree
   * through onChange, and doCheck reads the combo directly.
   */
  private String eclipseProjectName;

  public static final String ID = "com.velvilia.gui.views.checkrules.CheckRulesView";

  public CheckRulesView() {
    // The subscription starts before any widget exists, so event handling has to cope with a null
    // combo.
    EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/*", this);
    eclipseProjectName = "";
  }

  @Override
  public void createPartControl(Composite parent) {

    // The layout has three equal columns. Row one holds the project combo and two filler labels.
    // Row two holds the tree in one column and the problems list spanning two. Row three holds the
    // check composite and two filler labels.
    final GridLayout parentLayout = new GridLayout(3, false);
    parentLayout.makeColumnsEqualWidth = true;
    parent.setLayout(parentLayout);

    projectChoiceComposite =
        new ProjectChoiceComposite(parent, SWT.NONE, new ProjectChoiceComposite.IOnChange() {
          @Override
          public void onChange() {
            // Old results are cleared first, so problems from the previous project are never shown
            // beside the new tree.
            foundProblemsComposite.clear();
            rulesTreeComposite
                .setEclipseProjectName(projectChoiceComposite.getEclipseProjectName());
            rulesTreeComposite.fillTree();
          }
        });
    projectChoiceComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

    // Fill part between project combo and the tree
    new Label(parent, SWT.NONE);
    new Label(parent, SWT.NONE);
    eclipseProjectName = projectChoiceComposite.getEclipseProjectName();
    rulesTreeComposite = new RulesTreeComposite(parent, SWT.NONE, eclipseProjectName);
    rulesTreeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

    foundProblemsComposite = new FoundProblemsComposite(parent, SWT.NONE);
    foundProblemsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

    checkComposite = new CheckComposite(parent, SWT.NONE, this);
    checkComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

    // Fill last line of check button
    new Label(parent, SWT.NONE);
    new Label(parent, SWT.NONE);
  }

  @Override
  public void dispose() {
    if (EventsUtil.getEventBroker() != null) {
      EventsUtil.getEventBroker().unsubscribe(this);
    }
    super.dispose();
  }

  @Override
  public void setFocus() {
  }

  public void doCheck() {
    final String eclipseProjectName = projectChoiceComposite.getEclipseProjectName();
    // Only the rules currently ticked in the tree are run.
    final List<CheckRule> rules = rulesTreeComposite.getSelectedRules();
    final boolean checkTo1St = checkComposite.getCheckTo1St();

    try {
      // Passing true asks for the API for this project name. Failures to build it or to read
      // project properties are logged, and the earlier results stay on screen.
      final IsonCachedSOAPClient soapClient =
          CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient();
      final CheckRulesManager checkRulesManager = new CheckRulesManager(soapClient);
      final List<SingleCheckResult> checkResults =
          checkRulesManager.executeCheckRules(rules, checkTo1St, eclipseProjectName);
      // The new results replace the list shown in the problems composite.
      foundProblemsComposite.setCheckResults(checkResults);
    } catch (final CreateCometServer4ApiException | ProjectPropertyFileException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
  }

  private void updateComboProjectData() {
    // This null check covers events that arrive before createPartControl has built the combo.
    if (projectChoiceComposite != null) {
      projectChoiceComposite.refreshProjectsCombo();
    }
  }

  public void saveToFile(String string) {
    createHtml(string);
  }

  @Override
  public void handleEvent(Event event) {
    // The wildcard subscription can deliver other project topics, and those are ignored here.
    switch (event.getTopic()) {
      case "TOPIC_ISONPROJECT/NEW":
      case "TOPIC_ISONPROJECT/DELETED":
      case "TOPIC_ISONPROJECT/CHANGED":
        updateComboProjectData();
        break;
      default:
        break;
    }
  }

  /**
   * Writes the results now shown to the path as UTF-8 HTML: a styled table with a header row, then
   * one row of five cells per result.
   */
  private void createHtml(final String path) {
    final List<SingleCheckResult> checkResults = foundProblemsComposite.getCheckResults();

    PrintWriter writer;
    try {
      writer = new PrintWriter(path, StandardCharsets.UTF_8.name());
      writer.println(
          "<!DOCTYPE html>\n<html>\n<head>\n<style>\ntable, th, td {\nborder: 1px solid black;\nborder-collapse: collapse;\n}");
      writer.println("</style>\n</head>\n<body>\n<table style=\"width:100%\">");
      writer.println(
          "<tr>\n<th>Object</th>\n<th>Rule Name</th>\n<th>Status</th>\n<th>Path</th>\n<th>Description</th>\n</tr>");

      for (final SingleCheckResult result : checkResults) {
        writer.println("<tr>");
        // A result with no object type still gets an empty cell, so the other four cells stay
        // under their headings.
        if (result.getObjectType() == null) {
          writer.println("<td></td>");
        } else {
          writer.println("<td>" + result.getObjectType().getType() + "</td>");
        }
        writer.println("<td>" + result.getRule().getName() + "</td>");
        writer.println("<td>" + result.getStatus().getStatus() + "</td>");
        writer.println("<td>" + result.getPath() + "</td>");
        writer.println("<td>" + result.getDescription() + "</td>");
      }

      writer.println("</table>\n</body>\n</html>");
      writer.close();
    } catch (FileNotFoundException | UnsupportedEncodingException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
  }

  /**
   * Listeners are registered directly on the problems composite, so this must be called after
   * createPartControl.
   */
  public void addListChangeListener(final FoundProblemsComposite.IChangeListListListener listener) {
    foundProblemsComposite.addChangeListListener(listener);
  }

  public void removeChangeListener(final FoundProblemsComposite.IChangeListListListener listener) {
    foundProblemsComposite.removeChangeListListener(listener);
  }

}

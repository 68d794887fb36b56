/*
 * Eclipse view part that hosts one DataProviderTesterComposite and keeps its tree up to date. The
 * constructor subscribes to a repository-import topic and a project wildcard topic,
 * createPartControl builds the composite, and handleEvent asks the composite's tree to refresh all
 * its content when a matching topic arrives. dispose unsubscribes from the broker before the part
 * itself is disposed.
 */
package com.velvilia.gui.views.dataprovidertester;

import com.velvilia.events.EventsUtil;
import com.velvilia.gui.views.dataprovidertester.composites.DataProviderTesterComposite;
import com.velvilia.utils.eclipse.Views;

import java.lang.invoke.MethodHandles;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataProviderTesterView extends ViewPart implements EventHandler {

	public static final String ID = "com.velvilia.gui.views.dataprovidertester.DataProviderTesterView"; //$NON-NLS-1$
	
	// logger
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private DataProviderTesterComposite composite;

	public DataProviderTesterView() {

		// Subscribing in the constructor means events can arrive before createPartControl has run,
		// while composite is still null; handleEvent checks for that case.
		EventsUtil.getInstance().subscribe("TOPIC_REPOSITORY/AFTER_IMPORT", this);
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/*", this);
	
	}

	@Override
	public void createPartControl(Composite parent) {

		// create layout for parent
		parent.setLayout(new GridLayout(1, false));
		
		composite = new DataProviderTesterComposite(parent, SWT.FILL);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 0, 0));
	}
	
	public DataProviderTesterComposite getComposite() {
	
		return composite;
	}

	@Override
	public void dispose() {
		// When getEventBroker returns null, unsubscribing is skipped, so super.dispose is still
		// reached.
		if (EventsUtil.getEventBroker() != null) {
			EventsUtil.getEventBroker().unsubscribe(this);
		}
		super.dispose();
	}

	@Override
	public void setFocus() {}
	
	public static Optional<DataProviderTesterView> getInstance() {
		
		return Views.findView(ID,false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleEvent(Event e) {
		
		logger.info("---handleEvent {}, Topic: {} ----------------------------------------", this.getClass().getName(), e.getTopic());

		
		// The wildcard subscription delivers every TOPIC_ISONPROJECT subtopic, but only NEW,
		// DELETED and CHANGED refresh the tree, along with AFTER_IMPORT. Any other topic falls
		// through to default and is ignored.
		switch (e.getTopic()) {

			case "TOPIC_REPOSITORY/AFTER_IMPORT": 
			case "TOPIC_ISONPROJECT/NEW": 
			case "TOPIC_ISONPROJECT/DELETED": 
			case "TOPIC_ISONPROJECT/CHANGED": 
				
				if (composite != null) {
					composite.getTreeComposite().refreshAll();
				}
				break;
			
			default: 
				break;
		}
		
		
		
	}
	
}

/*
 * Gives access to the workbench's event broker and wraps posting, sending and subscribing. The
 * broker is looked up from the workbench services and kept in a static field; each wrapper fetches
 * it, returns false without acting when the broker or topic is null, and otherwise logs and
 * returns the broker's result.
 */
package com.velvilia.events;

import java.lang.invoke.MethodHandles;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util-Class for event handling
 */
public class EventsUtil {

	/**
	 * Only a found broker is cached; a failed lookup leaves this null so the next call tries
	 * again.
	 */
	private static IEventBroker eventBroker = null;
	
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());


	private static final EventsUtil instance = new EventsUtil();

	private EventsUtil() {
	}

	public static final EventsUtil getInstance() {
		return instance;
	}
	
	public static IEventBroker getEventBroker() {
		if (eventBroker != null)
			return eventBroker;

		Object obj = PlatformUI.getWorkbench().getService(IEventBroker.class);
		
		if (obj != null && (obj instanceof IEventBroker)) {
			eventBroker = (IEventBroker) obj;
			
			return eventBroker;
		}

		return null;
	}

	public boolean post2broker(final String eventTopic, final IsonEventInfo isonEventInfo) {

		IEventBroker broker=getEventBroker();
		
		if (broker == null || eventTopic==null) {
			
			logger.info("post2broker: eventTopic: {}, , broker={}, isonEventInfo= {}",eventTopic,broker,isonEventInfo);
			return false;
		}

		// post delivers asynchronously, so handlers may still be pending when this returns.
		boolean res= broker.post(eventTopic, isonEventInfo);
		
		logger.info("post2broker: eventTopic: {}, isonEventInfo= {}, res={}",eventTopic,isonEventInfo,res);
		
		return res;
		
	}
	
public boolean send2broker(final String eventTopic, final IsonEventInfo isonEventInfo) {
		
	IEventBroker broker=getEventBroker();
		
		if (broker == null || eventTopic==null) {
			
			logger.info("send2broker: eventTopic: {}, , broker={}, isonEventInfo= {}",eventTopic,broker,isonEventInfo);
			
			return false;
		}

		// send delivers synchronously, so handlers have run by the time this returns.
		boolean res= broker.send(eventTopic, isonEventInfo);
		
		logger.info("send2broker: eventTopic: {}, isonEventInfo= {}, res={}",eventTopic,isonEventInfo,res);
		
		return res;
	}

public boolean subscribe(final String eventTopic, EventHandler subscriber) {
	
	IEventBroker broker=getEventBroker();
	
	if (broker == null || eventTopic==null) {
		
		// Unlike the other two wrappers, this log line leaves out the broker.
		logger.info("subscribe: eventTopic: {}, subscriber= {}",eventTopic,subscriber);
		
		return false;
	}

	boolean res= broker.subscribe(eventTopic, subscriber);
	
	logger.info("subscribe: eventTopic: {}, subscriber= {}, res={}",eventTopic,subscriber,res);
	
	return res;
	
}

}

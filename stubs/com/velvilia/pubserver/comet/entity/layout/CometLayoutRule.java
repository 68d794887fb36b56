/*
 * Stand-in for the publishing server's SDK (not served by any registry): a layout rule, a
 * parameterized cScript the Comet plug-in applies to frames, text or tables on document events.
 */
package com.velvilia.pubserver.comet.entity.layout;

import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;
import com.velvilia.pubserver.comet.entity.table.CometTableLayoutRule;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * The enabled events are those on which the rule may run, the default events those on which it
 * runs unless the document says otherwise.
 */
@XmlRootElement(name = "cometLayoutRule")
@XmlType(name = "cometLayoutRule")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({ CometFrameLayoutRule.class, CometTextLayoutRule.class, CometTableLayoutRule.class })
public class CometLayoutRule extends CometParameterizedScript {

	private static final long serialVersionUID = 1L;

	/**
	 * One flag per document event a layout rule can run on.
	 */
	@XmlType(name = "cometLayoutRuleEvent")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Event implements Serializable {

		private static final long serialVersionUID = 1L;

		private boolean build;
		private boolean create;
		private boolean load;
		private boolean reorganize;
		private boolean geometrychange;

		public boolean getBuild() {
			return build;
		}

		public void setBuild(boolean build) {
			this.build = build;
		}

		public boolean getCreate() {
			return create;
		}

		public void setCreate(boolean create) {
			this.create = create;
		}

		public boolean getLoad() {
			return load;
		}

		public void setLoad(boolean load) {
			this.load = load;
		}

		public boolean getReorganize() {
			return reorganize;
		}

		public void setReorganize(boolean reorganize) {
			this.reorganize = reorganize;
		}

		public boolean getGeometrychange() {
			return geometrychange;
		}

		public void setGeometrychange(boolean geometrychange) {
			this.geometrychange = geometrychange;
		}
	}

	private Event enabledEvents;
	private Event defaultEvents;

	public Event getEnabledEvents() {
		return enabledEvents;
	}

	public void setEnabledEvents(Event enabledEvents) {
		this.enabledEvents = enabledEvents;
	}

	public Event getDefaultEvents() {
		return defaultEvents;
	}

	public void setDefaultEvents(Event defaultEvents) {
		this.defaultEvents = defaultEvents;
	}
}

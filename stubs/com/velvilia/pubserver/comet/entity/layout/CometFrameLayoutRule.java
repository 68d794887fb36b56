/*
 * Stand-in for the publishing server's SDK (not served by any registry): a layout rule for frames.
 */
package com.velvilia.pubserver.comet.entity.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometFrameLayoutRule")
@XmlType(name = "cometFrameLayoutRule")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometFrameLayoutRule extends CometLayoutRule {

	private static final long serialVersionUID = 1L;
}

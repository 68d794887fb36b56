/*
 * Stand-in for the publishing server's SDK (not served by any registry): a layout rule condition
 * for frames.
 */
package com.velvilia.pubserver.comet.entity.layout;

import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometFrameLayoutCondition")
@XmlType(name = "cometFrameLayoutCondition")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometFrameLayoutCondition extends CometParameterizedScript {

	private static final long serialVersionUID = 1L;
}

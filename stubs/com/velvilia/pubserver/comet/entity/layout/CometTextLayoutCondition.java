/*
 * Stand-in for the publishing server's SDK (not served by any registry): a layout rule condition
 * for text.
 */
package com.velvilia.pubserver.comet.entity.layout;

import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometTextLayoutCondition")
@XmlType(name = "cometTextLayoutCondition")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometTextLayoutCondition extends CometParameterizedScript {

	private static final long serialVersionUID = 1L;
}

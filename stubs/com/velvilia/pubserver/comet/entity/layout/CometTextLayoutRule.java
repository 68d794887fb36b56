/*
 * Stand-in for the publishing server's SDK (not served by any registry): a layout rule for text.
 */
package com.velvilia.pubserver.comet.entity.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometTextLayoutRule")
@XmlType(name = "cometTextLayoutRule")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometTextLayoutRule extends CometLayoutRule {

	private static final long serialVersionUID = 1L;
}

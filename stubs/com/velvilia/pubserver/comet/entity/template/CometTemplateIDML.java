/*
 * Stand-in for the publishing server's SDK (not served by any registry): the IDML data of a
 * template.
 */
package com.velvilia.pubserver.comet.entity.template;

import com.velvilia.pubserver.comet.entity.CometBinary;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometTemplateIDML")
@XmlType(name = "cometTemplateIDML")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometTemplateIDML extends CometBinary {

	private static final long serialVersionUID = 1L;
}

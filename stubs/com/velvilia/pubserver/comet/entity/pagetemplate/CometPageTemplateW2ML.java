/*
 * Stand-in for the publishing server's SDK (not served by any registry): the W2ML data of a page
 * template.
 */
package com.velvilia.pubserver.comet.entity.pagetemplate;

import com.velvilia.pubserver.comet.entity.CometBinary;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometPageTemplateW2ML")
@XmlType(name = "cometPageTemplateW2ML")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometPageTemplateW2ML extends CometBinary {

	private static final long serialVersionUID = 1L;
}

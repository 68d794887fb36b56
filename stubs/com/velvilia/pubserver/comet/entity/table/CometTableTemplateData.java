/*
 * Stand-in for the publishing server's SDK (not served by any registry): the document data of a
 * table template.
 */
package com.velvilia.pubserver.comet.entity.table;

import com.velvilia.pubserver.comet.entity.CometBinary;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometTableTemplateData")
@XmlType(name = "cometTableTemplateData")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometTableTemplateData extends CometBinary {

	private static final long serialVersionUID = 1L;
}

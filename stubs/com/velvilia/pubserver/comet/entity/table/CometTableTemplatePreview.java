/*
 * Stand-in for the publishing server's SDK (not served by any registry): the preview image of a
 * table template.
 */
package com.velvilia.pubserver.comet.entity.table;

import com.velvilia.pubserver.comet.entity.CometBinary;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometTableTemplatePreview")
@XmlType(name = "cometTableTemplatePreview")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometTableTemplatePreview extends CometBinary {

	private static final long serialVersionUID = 1L;
}

/*
 * Stand-in for the publishing server's SDK (not served by any registry): a Comet configuration that
 * holds binary data (previews, IDML/W2ML and template data).
 */
package com.velvilia.pubserver.comet.entity;

import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateData;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplatePreview;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateW2ML;
import com.velvilia.pubserver.comet.entity.table.CometTableTemplateData;
import com.velvilia.pubserver.comet.entity.table.CometTableTemplateIDML;
import com.velvilia.pubserver.comet.entity.table.CometTableTemplatePreview;
import com.velvilia.pubserver.comet.entity.table.CometTableTemplateW2ML;
import com.velvilia.pubserver.comet.entity.template.CometTemplateData;
import com.velvilia.pubserver.comet.entity.template.CometTemplateIDML;
import com.velvilia.pubserver.comet.entity.template.CometTemplatePreview;
import com.velvilia.pubserver.comet.entity.template.CometTemplateW2ML;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * The data is written base64-encoded into the XML.
 */
@XmlRootElement(name = "cometBinary")
@XmlType(name = "cometBinary")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({
		CometPageTemplateData.class,
		CometPageTemplatePreview.class,
		CometPageTemplateW2ML.class,
		CometTableTemplateData.class,
		CometTableTemplateIDML.class,
		CometTableTemplatePreview.class,
		CometTableTemplateW2ML.class,
		CometTemplateData.class,
		CometTemplateIDML.class,
		CometTemplatePreview.class,
		CometTemplateW2ML.class })
public class CometBinary extends CometEntity {

	private static final long serialVersionUID = 1L;

	private byte[] data;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}

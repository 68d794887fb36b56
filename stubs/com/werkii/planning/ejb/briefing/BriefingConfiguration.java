/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * briefing configuration, stored as a PluginConfig of type "BriefingConfig".
 */
package com.werkii.planning.ejb.briefing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Each setting is a small value object. None of them is ever null: a setting the file lacks reads
 * as an empty one, and the read-only entities as an empty list.
 */
@XmlRootElement(name = "briefingConfiguration")
@XmlType(name = "planningBriefingConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class BriefingConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private TemplateBackgroundColor templateBackgroundColor;
	private RealGridElementSelectionColor realGridElementSelectionColor;
	private ZoomValue zoomValue;
	private MediaAssetContextCountry mediaAssetContextCountry;
	private MediaAssetContextDocumentParameterName mediaAssetContextDocumentParameterName;
	private TemplateLabelVisibleForSubPlanning templateLabelVisibleForSubPlanning;
	private RealGridElementMinimumHeight realGridElementMinimumHeight;
	private RealGridElementMinimumWidth realGridElementMinimumWidth;
	private SizeOfRealGridElementVisible sizeOfRealGridElementVisible;
	@XmlElementWrapper(name = "readOnlyContentMetaDataEntities")
	@XmlElement(name = "entity")
	private List<Entity> readOnlyContentMetaDataEntities;

	public TemplateBackgroundColor getTemplateBackgroundColor() {
		if (templateBackgroundColor == null) {
			templateBackgroundColor = new TemplateBackgroundColor();
		}
		return templateBackgroundColor;
	}

	public void setTemplateBackgroundColor(TemplateBackgroundColor templateBackgroundColor) {
		this.templateBackgroundColor = templateBackgroundColor;
	}

	public RealGridElementSelectionColor getRealGridElementSelectionColor() {
		if (realGridElementSelectionColor == null) {
			realGridElementSelectionColor = new RealGridElementSelectionColor();
		}
		return realGridElementSelectionColor;
	}

	public void setRealGridElementSelectionColor(RealGridElementSelectionColor realGridElementSelectionColor) {
		this.realGridElementSelectionColor = realGridElementSelectionColor;
	}

	public ZoomValue getZoomValue() {
		if (zoomValue == null) {
			zoomValue = new ZoomValue();
		}
		return zoomValue;
	}

	public void setZoomValue(ZoomValue zoomValue) {
		this.zoomValue = zoomValue;
	}

	public MediaAssetContextCountry getMediaAssetContextCountry() {
		if (mediaAssetContextCountry == null) {
			mediaAssetContextCountry = new MediaAssetContextCountry();
		}
		return mediaAssetContextCountry;
	}

	public void setMediaAssetContextCountry(MediaAssetContextCountry mediaAssetContextCountry) {
		this.mediaAssetContextCountry = mediaAssetContextCountry;
	}

	public MediaAssetContextDocumentParameterName getMediaAssetContextDocumentParameterName() {
		if (mediaAssetContextDocumentParameterName == null) {
			mediaAssetContextDocumentParameterName = new MediaAssetContextDocumentParameterName();
		}
		return mediaAssetContextDocumentParameterName;
	}

	public void setMediaAssetContextDocumentParameterName(
			MediaAssetContextDocumentParameterName mediaAssetContextDocumentParameterName) {
		this.mediaAssetContextDocumentParameterName = mediaAssetContextDocumentParameterName;
	}

	public TemplateLabelVisibleForSubPlanning getTemplateLabelVisibleForSubPlanning() {
		if (templateLabelVisibleForSubPlanning == null) {
			templateLabelVisibleForSubPlanning = new TemplateLabelVisibleForSubPlanning();
		}
		return templateLabelVisibleForSubPlanning;
	}

	public void setTemplateLabelVisibleForSubPlanning(
			TemplateLabelVisibleForSubPlanning templateLabelVisibleForSubPlanning) {
		this.templateLabelVisibleForSubPlanning = templateLabelVisibleForSubPlanning;
	}

	public RealGridElementMinimumHeight getRealGridElementMinimumHeight() {
		if (realGridElementMinimumHeight == null) {
			realGridElementMinimumHeight = new RealGridElementMinimumHeight();
		}
		return realGridElementMinimumHeight;
	}

	public void setRealGridElementMinimumHeight(RealGridElementMinimumHeight realGridElementMinimumHeight) {
		this.realGridElementMinimumHeight = realGridElementMinimumHeight;
	}

	public RealGridElementMinimumWidth getRealGridElementMinimumWidth() {
		if (realGridElementMinimumWidth == null) {
			realGridElementMinimumWidth = new RealGridElementMinimumWidth();
		}
		return realGridElementMinimumWidth;
	}

	public void setRealGridElementMinimumWidth(RealGridElementMinimumWidth realGridElementMinimumWidth) {
		this.realGridElementMinimumWidth = realGridElementMinimumWidth;
	}

	public SizeOfRealGridElementVisible getSizeOfRealGridElementVisible() {
		if (sizeOfRealGridElementVisible == null) {
			sizeOfRealGridElementVisible = new SizeOfRealGridElementVisible();
		}
		return sizeOfRealGridElementVisible;
	}

	public void setSizeOfRealGridElementVisible(SizeOfRealGridElementVisible sizeOfRealGridElementVisible) {
		this.sizeOfRealGridElementVisible = sizeOfRealGridElementVisible;
	}

	/**
	 * @return the live list of the entities, empty when none are stored
	 */
	public List<Entity> getReadOnlyContentMetaDataEntities() {
		if (readOnlyContentMetaDataEntities == null) {
			readOnlyContentMetaDataEntities = new ArrayList<>();
		}
		return readOnlyContentMetaDataEntities;
	}

	public void setReadOnlyContentMetaDataEntities(List<Entity> readOnlyContentMetaDataEntities) {
		this.readOnlyContentMetaDataEntities = readOnlyContentMetaDataEntities;
	}
}

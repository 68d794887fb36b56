/*
 * Labels the cord tree: buckets and cords both read "label (language_country)", buckets get the
 * pending icon, and everything else gets the folder icon.
 */
package com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest.tree;

import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.pubserver.webservices.ison.Cord4Soap;
import com.velvilia.utils.swt.Images;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CordsTreeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		String name = "";
		if (element != null) {
			if (element instanceof Bucket4Soap) {
				Bucket4Soap bucket = (Bucket4Soap) element;
				// Null parts are concatenated as "null". For example, label "Main", language "de"
				// and country null give "Main (de_null)". A bucket or cord therefore never ends up
				// as "empty".
				name = bucket.getLabel() + " (" + bucket.getLanguage() + "_" + bucket.getCountry() + ")";
			} else if (element instanceof Cord4Soap) {
				Cord4Soap cord = (Cord4Soap) element;
				name = cord.getLabel() + " (" + cord.getLanguage() + "_" + cord.getCountry() + ")";
			} else {
				name = "";
			}
		}
		// "empty" is shown only for null elements or other types.
		return name.isEmpty() ? "empty" : name;
	}

	@Override
	public Image getImage(Object element) {
		if (element != null) {
			if (element instanceof Bucket4Soap) {
				return Images.loadImage("icons/pending16/file_pending.gif");
			} else {
				// Cords, and any other non-bucket type, get the folder icon.
				return Images.loadImage("icons/icon_folder.gif");
			}
		} else {
			return Images.loadImage("icons/icon_folder.gif");
		}
	}
}

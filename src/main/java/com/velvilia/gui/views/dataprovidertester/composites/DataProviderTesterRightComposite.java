/*
 * Builds a tab folder whose three pages, in this order, hold the test input form
 * (DetailComposite), the data provider page and the result page, and routes calls from the owning
 * DataProviderTesterComposite to the right page. fillDetailComposite copies the identifiers and
 * context of a record into the input form, and fillResultComposite shows a result and switches to
 * its tab. The input form calls back through setButonTestEabled, which passes the test button
 * state up to the owner. After the first paint, a one-shot listener re-selects whichever tab is
 * visible.
 */
package com.velvilia.gui.views.dataprovidertester.composites;

import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.entitydata.Context;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.pubserver.webservices.ison.KeyValue4Soap;
import com.velvilia.pubserver.webservices.ison.MediaAsset4Soap;
import com.velvilia.pubserver.webservices.ison.Price4Soap;
import com.velvilia.pubserver.webservices.ison.Text4Soap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DataProviderTesterRightComposite extends Composite {

	private TabFolder tabFolder;

	/**
	 * The creation order of these items fixes their tab indexes (details 0, data provider 1,
	 * result 2), which the paint listener relies on.
	 */
	private TabItem tabDetails;
	private TabItem tabDataProvider;
	private TabItem tabResult;

	private DetailComposite detailComposite;
	private ResultComposite resultComposite;
	private DataProviderComposite dpComposite;

	/**
	 * Receives the enabled state of the test button that DetailComposite reports through
	 * setButonTestEabled.
	 */
	private DataProviderTesterComposite parentComposite;

	public DataProviderTesterRightComposite(Composite parent, int style, DataProviderTesterComposite parentComposite) {
		super(parent, style);
		this.setLayout(new GridLayout(1, true));
		this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		this.parentComposite = parentComposite;
		createControls();
	}

	private void createControls() {

		Composite mainComposite = new Composite(this, SWT.NONE);
		mainComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		mainComposite.setLayout(new GridLayout(1, true));

		tabFolder = new TabFolder(mainComposite, SWT.FILL);
		tabFolder.setLayout(new GridLayout(1, Boolean.TRUE));
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		tabFolder.addSelectionListener(new CreatableComposite.SelectionTabAdapter(tabFolder));

		tabDetails = new TabItem(tabFolder, SWT.FILL);
		tabDetails.setText("Input test data");
		// Gets this composite so that edits to its identifier field can toggle the test button.
		detailComposite = new DetailComposite(tabFolder, SWT.NONE, this);
		tabDetails.setControl(detailComposite);

		tabDataProvider = new TabItem(tabFolder, SWT.FILL);
		tabDataProvider.setText("Data Provider");
		dpComposite = new DataProviderComposite(tabFolder, SWT.NONE, this);
		tabDataProvider.setControl(dpComposite);

		// Index 2; fillResultComposite brings this tab to the front after filling it.
		tabResult = new TabItem(tabFolder, SWT.NONE);
		tabResult.setText("Result");
		resultComposite = new ResultComposite(tabFolder, SWT.NONE);
		tabResult.setControl(resultComposite);

		// Re-selecting the visible tab forces its content to be laid out again
		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				// SWT shows only the control of the selected tab, so isVisible tells which page is
				// in front; for example, with the result page showing, the folder selects 0 and
				// then 2 again.
				if (detailComposite.isVisible()) {
					tabFolder.setSelection(1);
					tabFolder.setSelection(0);
					// Also lays out every nested child of the input form again, so its fields are
					// resized after the re-selection.
					detailComposite.layout(true, true);
				} else if (dpComposite.isVisible()) {
					tabFolder.setSelection(0);
					tabFolder.setSelection(1);
				} else if (resultComposite.isVisible()) {
					tabFolder.setSelection(0);
					tabFolder.setSelection(2);
				}
				// Once: each re-selection paints again, which would re-select for ever and close
				// every drop-down of the tabs at once.
				removePaintListener(this);
			}
		});
	}

	/**
	 * Resets the content of all three pages but leaves the same tab selected.
	 */
	public void clearData() {
		detailComposite.clearData();
		dpComposite.clear();
		resultComposite.clearData();
	}

	public void fillDataprovider(final String clientName, final String eclipseProjectname) {
		dpComposite.fill(clientName, eclipseProjectname);
	}

	/**
	 * Setting the identifier fires the form's modify listener, which enables the test button for a
	 * non-empty value and disables it for "".
	 */
	public void setDataProviderID(String dataProviderID) {
		detailComposite.setIdentifier(dataProviderID);
	}

	/**
	 * o must be one of the five record types to fill in its identifiers and context; for null or
	 * any other type, entityID, identifier and groupIdentifier stay "" and the form's context
	 * fields keep their old values. em must not be null, because its identifier is read
	 * unconditionally.
	 */
	public void fillDetailComposite(Object o, final EntityModel em, String eclipseProjectName) {
		String entityID = "";
		String identifier = "";
		String groupIdentifier = "";
		if (o != null) {
			// A fresh Context for each call; language and country are copied only when non-null,
			// so otherwise they keep whatever Context holds by default.
			final Context context = new Context();
			if (o instanceof Bucket4Soap) {
				final Bucket4Soap bucket = (Bucket4Soap) o;
				entityID = bucket.getEntityBucketId();
				identifier = bucket.getIdentifier();
				groupIdentifier = bucket.getGroupIdentifier();
				if (bucket.getLanguage() != null) {
					context.setLanguage(bucket.getLanguage());
				}
				if (bucket.getCountry() != null) {
					context.setCountry(bucket.getCountry());
				}
				// Well and assortment become "" instead of null because setContext passes them
				// straight to Text.setText, which does not accept null.
				context.setWellName(bucket.getWell() != null ? bucket.getWell() : "");
				context.setAssortmentName(bucket.getAssortment() != null ? bucket.getAssortment() : "");
				detailComposite.setContext(context);
			} else if (o instanceof Text4Soap) {
				final Text4Soap text = (Text4Soap) o;
				entityID = text.getEntityTextId();
				identifier = text.getIdentifier();
				groupIdentifier = text.getGroupIdentifier();
				if (text.getLanguage() != null) {
					context.setLanguage(text.getLanguage());
				}
				if (text.getCountry() != null) {
					context.setCountry(text.getCountry());
				}
				context.setWellName(text.getWell() != null ? text.getWell() : "");
				context.setAssortmentName(text.getAssortment() != null ? text.getAssortment() : "");
				detailComposite.setContext(context);
			} else if (o instanceof MediaAsset4Soap) {
				final MediaAsset4Soap ma = (MediaAsset4Soap) o;
				entityID = ma.getEntityMediaAssetId();
				identifier = ma.getIdentifier();
				groupIdentifier = ma.getGroupIdentifier();
				if (ma.getLanguage() != null) {
					context.setLanguage(ma.getLanguage());
				}
				if (ma.getCountry() != null) {
					context.setCountry(ma.getCountry());
				}
				context.setWellName(ma.getWell() != null ? ma.getWell() : "");
				context.setAssortmentName(ma.getAssortment() != null ? ma.getAssortment() : "");
				detailComposite.setContext(context);
			} else if (o instanceof KeyValue4Soap) {
				final KeyValue4Soap kv = (KeyValue4Soap) o;
				entityID = kv.getEntityKeyValueId();
				identifier = kv.getIdentifier();
				groupIdentifier = kv.getGroupIdentifier();
				if (kv.getLanguage() != null) {
					context.setLanguage(kv.getLanguage());
				}
				if (kv.getCountry() != null) {
					context.setCountry(kv.getCountry());
				}
				context.setWellName(kv.getWell() != null ? kv.getWell() : "");
				context.setAssortmentName(kv.getAssortment() != null ? kv.getAssortment() : "");
				detailComposite.setContext(context);
			} else if (o instanceof Price4Soap) {
				final Price4Soap price = (Price4Soap) o;
				entityID = price.getEntityPriceId();
				identifier = price.getIdentifier();
				groupIdentifier = price.getGroupIdentifier();
				if (price.getLanguage() != null) {
					context.setLanguage(price.getLanguage());
				}
				if (price.getCountry() != null) {
					context.setCountry(price.getCountry());
				}
				context.setWellName(price.getWell() != null ? price.getWell() : "");
				context.setAssortmentName(price.getAssortment() != null ? price.getAssortment() : "");
				detailComposite.setContext(context);
			}
		}
		// setResultEntityID only rebuilds the combo items from em, so no result entity is selected
		// after this call.
		detailComposite.setEntityModel(em.getIdentifier());
		detailComposite.setEntityIdentifier(entityID);
		detailComposite.setResultEntityID(em);
		detailComposite.setRecordIdentifier(identifier);
		// A null group identifier is shown as empty by the setter.
		detailComposite.setRecordGroupIdentifier(groupIdentifier);
	}

	public DetailComposite getDetailComposite() {
		return detailComposite;
	}

	/**
	 * Fills the result page first, then brings it to the front so the new result is visible.
	 */
	public void fillResultComposite(String executionTime, String value) {
		resultComposite.fillData(executionTime, value);
		tabFolder.setSelection(tabResult);
	}

	/**
	 * Only the input form is validated; the data provider and result pages play no part.
	 */
	public boolean checkControls() {
		return (detailComposite.checkControls());
	}

	public void setButonTestEabled(boolean enabled) {
		parentComposite.setEnabledTextButton(enabled);
	}

}

/*
 * Read-only combo of country codes from LocaleUtils, sorted in natural order once per class load
 * with an empty string prepended; StringListCombo drops that entry unless firstEmpty is set.
 */
package com.velvilia.gui.widgets.combobox;

import com.velvilia.pubserver.util.LocaleUtils;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class CountryCombo extends StringListCombo {
	private final static List<String> countries = new ArrayList<>(Arrays.asList(LocaleUtils.getCountryCodes()));
	static {
		Collections.sort(countries, NaturalOrderComparator.getInstance());
		// Index 0 must hold the empty entry.
		countries.add(0, "");
	}

	public CountryCombo(Composite parent, boolean firstEmpty) {
		super(parent, firstEmpty);
	}

	@Override
	protected List<String> getStringListWithFirstEmpty() {
		return countries;
	}
}

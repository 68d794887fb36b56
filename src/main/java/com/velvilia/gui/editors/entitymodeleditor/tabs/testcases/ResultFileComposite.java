/*
 * Builds the panel that edits the result file of the test case selected in a table owned by the
 * given test-cases composite, offering a file name field, an upload button and a read-only MIME
 * type combo. The panel reads the selected row's index from that composite's table and updates
 * both the row's cells and the TestCaseWithContentFile stored under the row's "data" key. Picking
 * a file reads its bytes, guesses a MIME type from the file extension and writes name, byte count
 * and type into columns 5, 6 and 7 and into the test's ResultFile. Choosing a combo entry rewrites
 * only the type. fillPropertyDetail loads a row into the controls, and clearProperyDetail disables
 * them when no row is selected.
 */
package com.velvilia.gui.editors.entitymodeleditor.tabs.testcases;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pubserver.entity.ResultFile;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultFileComposite extends CreatableComposite {

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private TestCaseWithContentFile testCase;
	private SafetyText resultFileName;
	private Combo comboMimeFormat;
	private Button buttonBinary;
	/**
	 * Uploaded file bytes keyed by the text of column 0 of the row they were uploaded for; a
	 * second upload for the same row replaces the earlier entry.
	 */
	private HashMap<String, byte[]> contentsHash = new HashMap<String, byte[]>();
	/**
	 * MIME type guessed at upload time, keyed the same way as contentsHash by the row's column 0
	 * text.
	 */
	private HashMap<String, String> mimeHash = new HashMap<String, String>();
	/**
	 * Lookup from lowercase file extension (without the dot) to MIME type, filled once by
	 * fillMimeFormats before the controls are built.
	 */
	private HashMap<String, String> mimeFormats = new HashMap<String, String>();
	/**
	 * Distinct MIME types shown in the combo; setComboMimeValue maps a type back to its combo
	 * index through this array, so the order here must match the combo items.
	 */
	private String[] mimeFormatsItem;
	/**
	 * Gates markChanged in MimeModifyAdapter: fillPropertyDetail holds it false while it loads a
	 * row and sets it true when done.
	 */
	private boolean isModifyProperty = Boolean.FALSE;
	private TestCasesEntityModelComposite testComposite;
	/**
	 * Shared between the two listeners in createControls: the resize listener stores the current
	 * bounds here and the paint listener edits and reapplies them.
	 */
	private Rectangle rec;

	public ResultFileComposite(Composite parent, int style, TestCaseWithContentFile testCase, TestCasesEntityModelComposite testComposite) {
		super(parent, style);
		this.testCase = testCase;
		this.testComposite = testComposite;
		// Must run before createControls, because getMimeFormats builds the combo items from the
		// filled mimeFormats map; with an empty map the combo would have no entries.
		fillMimeFormats();
		createControls();
		enableMarkChanged(true);
	}

	@Override
	protected IStatus onCreate(IProgressMonitor monitor) {
		try {
			return Status.OK_STATUS;
		} catch (Exception e) {
			IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
			logger.error("caught an exception: ", e);
		}
		return Status.OK_STATUS;
	}

	@Override
	protected boolean onSaveChanges() {
		return true;
	}

	@Override
	protected void changeEditable() {
	}

	private void createControls() {
		setLayout(new GridLayout(1, true));
		this.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {

				// When the panel's top edge is anywhere other than y 24, it is moved back to x 4,
				// y 24 and sized from the parent, e.g. a 600 by 400 parent gives width 582 and
				// height 372. setBounds triggers the resize listener, which then stores the new
				// bounds back into rec.
				if (ResultFileComposite.this.getBounds().y != 24) {
					rec.x = 4;
					rec.y = 24;
					rec.height = getParent().getBounds().height - 28;
					rec.width = getParent().getBounds().width - 18;

					setBounds(rec);
				}

				// Restores the button caption on each paint, so the empty text set by
				// clearProperyDetail only lasts until the next repaint.
				buttonBinary.setText("...");

			}
		});
		
        this.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
            	// Keeps rec equal to the latest bounds so the paint listener starts from the
            	// current size rather than from the bounds recorded when the controls were built.
            	rec =  getBounds();
            }
        });
		
		

		Composite resultFileGroup = new Composite(this, SWT.NONE);
		resultFileGroup.setLayout(new GridLayout(1, false));
		GridData gdResultFileGroup = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		// Fixed height hint for the group; the group grabs extra width but not extra height.
		gdResultFileGroup.heightHint = 116;
		resultFileGroup.setLayoutData(gdResultFileGroup);

		Label lblResultFileName = new Label(resultFileGroup, SWT.NONE);
		lblResultFileName.setText("Name");

		final Composite compositeProperty = new Composite(resultFileGroup, SWT.NONE);
		compositeProperty.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout glCompositeProperty = new GridLayout(2, false);
		glCompositeProperty.marginWidth = 0;
		compositeProperty.setLayout(glCompositeProperty);

		resultFileName = new SafetyText(compositeProperty, SWT.BORDER);
		GridData gdResultFileName = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdResultFileName.widthHint = 389;
		resultFileName.setLayoutData(gdResultFileName);
		// The name field is display-only; it changes only through an upload or fillPropertyDetail.
		resultFileName.setEnabled(false);

		buttonBinary = new Button(compositeProperty, SWT.NONE);
		buttonBinary.setText("...");
		buttonBinary.setToolTipText("Upload");
		buttonBinary.pack();
		buttonBinary.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				FileDialog dialog = new FileDialog(EclipseGetters.getShell());
				String select = dialog.open();
				// A cancelled dialog returns null, so nothing changes; directories and missing
				// paths are skipped by the isFile check.
				if (select != null && !select.isEmpty()) {
					File f = new File(select);
					if (f != null && f.isFile()) {
						byte[] b = null;
						// On a read error the failure is logged and shown, b stays null, and the
						// length check below skips the rest, leaving row and test untouched.
						try {
							b = readBytes(f);
						} catch (IOException e1) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
							IsonDialogs.showException(e1);
						}

						// A zero-length file is treated like a failed read: nothing in the row,
						// maps or test is updated.
						if (b != null && b.length > 0) {

							// Targets the row currently selected in the test-case table, not the
							// testCase passed to the constructor.
							TableItem item = testComposite.getTable().getItem(testComposite.getTable().getSelectionIndex());

							contentsHash.put(item.getText(0) + "", b);
							// Columns 5 and 6 of the row receive the file name and the byte count
							// as text, e.g. a 10240-byte file shows "10240".
							item.setText(5, f.getName());

							resultFileName.setText(f.getName());
							item.setText(6, b.length + "");

							// getMimeFormat returns the full path's extension type or
							// "application/octet-stream", never null or empty, so the branch below
							// runs on every upload.
							String mimeFormat = getMimeFormat(select);
							if (mimeFormat != null && !mimeFormat.isEmpty()) {
								mimeHash.put(item.getText(0) + "", mimeFormat);
								item.setText(7, mimeFormat);
								setComboMimeValue(mimeFormat);
							}

							TestCaseWithContentFile test = (TestCaseWithContentFile) item.getData("data");
							if (test != null) {

								// Reuses an existing ResultFile so its other fields stay as they
								// were; otherwise a new one is created and attached. In both
								// branches the raw bytes go to the test via setContentFile.
								if (test.getResultFile() != null) {
									test.getResultFile().setName(f.getName());
									test.getResultFile().setByteCount(b.length);
									test.getResultFile().setMimeFormat(mimeFormat);

									test.setContentFile(b);
								} else {
									ResultFile rf = new ResultFile();
									rf.setName(f.getName());
									rf.setByteCount(b.length);
									rf.setMimeFormat(mimeFormat);

									test.setResultFile(rf);
									test.setContentFile(b);
								}
								// Reached only when the row carries a test object; a row without
								// "data" gets its cells and maps updated but does not mark the
								// editor changed.
								markChanged();
							}
						}
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Label lblMimeFormat = new Label(resultFileGroup, SWT.NONE);
		lblMimeFormat.setText("Mime format");

		// getMimeFormats already sorts with String.compareTo; the natural-order sort below then
		// sets the final order, and mimeFormatsItem must keep that order because setComboMimeValue
		// indexes into it.
		mimeFormatsItem = getMimeFormats();
		comboMimeFormat = new Combo(resultFileGroup, SWT.READ_ONLY);
		comboMimeFormat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboMimeFormat.addSelectionListener(new MimeModifyAdapter());
		Arrays.sort(mimeFormatsItem, NaturalOrderComparator.getInstance());
		comboMimeFormat.setItems(mimeFormatsItem);
		
		// Seeds rec so the paint listener has bounds to edit even before the first resize event.
		rec = getBounds();
	}

	/**
	 * Selects the combo entry equal to mime, or clears the selection when it is absent. After a
	 * full loop without a match index equals the array length, which fails the range check below;
	 * with a null or empty array index stays -1.
	 */
	private void setComboMimeValue(String mime) {
		int index = -1;
		if (mimeFormatsItem != null && mimeFormatsItem.length > 0) {
			for (index = 0; index < mimeFormatsItem.length; index++) {
				String item = mimeFormatsItem[index];
				if (item.equals(mime)) {
					break;
				}
			}
		}
		if (index >= 0 && index < mimeFormatsItem.length) {
			comboMimeFormat.select(index);
		} else {
			comboMimeFormat.deselectAll();
		}
	}

	/**
	 * Takes the text after the last dot of the whole path, lowercased, e.g. "C:\data\Report.PDF"
	 * gives "pdf" and "application/pdf". A dot at position 0, no dot, or an unknown extension all
	 * give "application/octet-stream".
	 */
	private String getMimeFormat(String filename) {

		if (filename != null) {
			int pos = filename.lastIndexOf(".");
			if (pos > 0) {
				String mime = mimeFormats.get(filename.substring(pos + 1).toLowerCase());
				if (mime != null) {
					return mime;
				}
			}
		}
		return "application/octet-stream";
	}

	/**
	 * Handles combo selection by copying the chosen type into column 7 of the selected table row
	 * and into that row's ResultFile, if it has one.
	 */
	protected class MimeModifyAdapter extends SelectionAdapter {

		public MimeModifyAdapter() {

		}

		@Override
		public void widgetSelected(SelectionEvent e) {

			int selectionIndex = testComposite.getTable().getSelectionIndex();
			// With no selected row there is nothing to edit, so the property controls are cleared
			// and disabled.
			if (selectionIndex == -1)
				clearProperyDetail();
			else {
				TableItem item = testComposite.getTable().getItem(selectionIndex);
				Combo c = ((Combo) e.getSource());
				// Ignores events where the combo has no selected entry, so column 7 is never set
				// to an empty value here.
				if (c != null && c.getSelectionIndex() != -1) {
					item.setText(7, c.getItem(c.getSelectionIndex()));

					TestCaseWithContentFile test = (TestCaseWithContentFile) item.getData("data");
					if (test != null && test.getResultFile() != null) {
						test.getResultFile().setMimeFormat(c.getItem(c.getSelectionIndex()));
					}

					// Marks the editor changed only after fillPropertyDetail has finished loading
					// a row.
					if (isModifyProperty)
						markChanged();
				}

			}
		}
	}

	/**
	 * Keys are lowercase because getMimeFormat lowercases the extension before the lookup; many
	 * extensions share one type, and getMimeFormats collapses those duplicates for the combo.
	 */
	private void fillMimeFormats() {
		mimeFormats.put("ai", "application/postscript");
		mimeFormats.put("aif", "audio/x-aiff");
		mimeFormats.put("aifc", "audio/x-aiff");
		mimeFormats.put("aiff", "audio/x-aiff");
		mimeFormats.put("asc", "text/plain");
		mimeFormats.put("atom", "application/atom+xml");
		mimeFormats.put("au", "audio/basic");
		mimeFormats.put("avi", "video/x-msvideo");

		mimeFormats.put("bcpio", "application/x-bcpio");
		mimeFormats.put("bin", "application/octet-stream");
		mimeFormats.put("bmp", "image/bmp");

		mimeFormats.put("cdf", "application/x-netcdf");
		mimeFormats.put("cgm", "image/cgm");
		mimeFormats.put("class", "application/octet-stream");
		mimeFormats.put("cpio", "application/x-cpio");
		mimeFormats.put("cpt", "application/mac-compactpro");
		mimeFormats.put("csh", "application/x-csh");
		mimeFormats.put("css", "text/css");

		mimeFormats.put("dcr", "application/x-director");
		mimeFormats.put("dif", "video/x-dv");
		mimeFormats.put("dir", "application/x-director");
		mimeFormats.put("djv", "image/vnd.djvu");
		mimeFormats.put("djvu", "image/vnd.djvu");
		mimeFormats.put("dll", "application/octet-stream");
		mimeFormats.put("dmg", "application/octet-stream");
		mimeFormats.put("dms", "application/octet-stream");
		mimeFormats.put("doc", "application/msword");
		mimeFormats.put("dtd", "application/xml-dtd");
		mimeFormats.put("dv", "video/x-dv");
		mimeFormats.put("dvi", "application/x-dvi");
		mimeFormats.put("dxr", "application/x-director");

		mimeFormats.put("eps", "application/postscript");
		mimeFormats.put("etx", "text/x-setext");
		mimeFormats.put("exe", "application/octet-stream");
		mimeFormats.put("ez", "application/andrew-inset");

		mimeFormats.put("gif", "image/gif");
		mimeFormats.put("gram", "application/srgs");
		mimeFormats.put("grxml", "application/srgs+xml");
		mimeFormats.put("gtar", "application/x-gtar");

		mimeFormats.put("hdf", "application/x-hdf");
		mimeFormats.put("hqx", "application/mac-binhex40");
		mimeFormats.put("htm", "text/html");
		mimeFormats.put("html", "text/html");

		mimeFormats.put("ice", "x-conference/x-cooltalk");
		mimeFormats.put("ico", "image/x-icon");
		mimeFormats.put("ics", "text/calendar");
		mimeFormats.put("ief", "image/ief");
		mimeFormats.put("ifb", "text/calendar");
		mimeFormats.put("iges", "model/iges");
		mimeFormats.put("igs", "model/iges");

		mimeFormats.put("jnlp", "application/x-java-jnlp-file");
		mimeFormats.put("jp2", "image/jp2");
		mimeFormats.put("jpe", "image/jpeg");
		mimeFormats.put("jpeg", "image/jpeg");
		mimeFormats.put("jpg", "image/jpeg");
		mimeFormats.put("js", "application/x-javascript");

		mimeFormats.put("kar", "audio/midi");

		mimeFormats.put("latex", "application/x-latex");
		mimeFormats.put("lha", "application/octet-stream");
		mimeFormats.put("lzh", "application/octet-stream");

		mimeFormats.put("m3u", "audio/x-mpegurl");
		mimeFormats.put("m4a", "audio/mp4a-latm");
		mimeFormats.put("m4b", "audio/mp4a-latm");
		mimeFormats.put("m4p", "audio/mp4a-latm");
		mimeFormats.put("m4u", "video/vnd.mpegurl");
		mimeFormats.put("m4v", "video/x-m4v");
		mimeFormats.put("mac", "image/x-macpaint");
		mimeFormats.put("man", "application/x-troff-man");
		mimeFormats.put("mathml", "application/mathml+xml");
		mimeFormats.put("me", "application/x-troff-me");
		mimeFormats.put("mesh", "model/mesh");
		mimeFormats.put("mid", "audio/midi");
		mimeFormats.put("midi", "audio/midi");
		mimeFormats.put("mif", "application/vnd.mif");
		mimeFormats.put("mov", "video/quicktime");
		mimeFormats.put("movie", "video/x-sgi-movie");
		mimeFormats.put("mp2", "audio/mpeg");
		mimeFormats.put("mp3", "audio/mpeg");
		mimeFormats.put("mp4", "video/mp4");
		mimeFormats.put("mpe", "video/mpeg");
		mimeFormats.put("mpeg", "video/mpeg");
		mimeFormats.put("mpg", "video/mpeg");
		mimeFormats.put("mpga", "audio/mpeg");
		mimeFormats.put("ms", "application/x-troff-ms");
		mimeFormats.put("msh", "model/mesh");
		mimeFormats.put("mxu", "video/vnd.mpegurl");

		mimeFormats.put("nc", "application/x-netcdf");

		mimeFormats.put("oda", "application/oda");
		mimeFormats.put("ogg", "application/ogg");

		mimeFormats.put("pbm", "image/x-portable-bitmap");
		mimeFormats.put("pct", "image/pict");
		mimeFormats.put("pdb", "chemical/x-pdb");
		mimeFormats.put("pdf", "application/pdf");
		mimeFormats.put("pgm", "image/x-portable-graymap");
		mimeFormats.put("pgn", "application/x-chess-pgn");
		mimeFormats.put("pic", "image/pict");
		mimeFormats.put("pict", "image/pict");
		mimeFormats.put("png", "image/png");
		mimeFormats.put("pnm", "image/x-portable-anymap");
		mimeFormats.put("pnt", "image/x-macpaint");
		mimeFormats.put("pntg", "image/x-macpaint");
		mimeFormats.put("ppm", "image/x-portable-pixmap");
		mimeFormats.put("ppt", "application/vnd.ms-powerpoint");
		mimeFormats.put("ps", "application/postscript");

		mimeFormats.put("qt", "video/quicktime");
		mimeFormats.put("qti", "image/x-quicktime");
		mimeFormats.put("qtif", "image/x-quicktime");

		mimeFormats.put("ra", "audio/x-pn-realaudio");
		mimeFormats.put("ram", "audio/x-pn-realaudio");
		mimeFormats.put("ras", "image/x-cmu-raster");
		mimeFormats.put("rdf", "application/rdf+xml");
		mimeFormats.put("rgb", "image/x-rgb");
		mimeFormats.put("rm", "application/vnd.rn-realmedia");
		mimeFormats.put("roff", "application/x-troff");
		mimeFormats.put("rtf", "text/rtf");
		mimeFormats.put("rtx", "text/richtext");

		mimeFormats.put("sgm", "text/sgml");
		mimeFormats.put("sgml", "text/sgml");
		mimeFormats.put("sh", "application/x-sh");
		mimeFormats.put("shar", "application/x-shar");
		mimeFormats.put("silo", "model/mesh");
		mimeFormats.put("sit", "application/x-stuffit");
		mimeFormats.put("skd", "application/x-koan");
		mimeFormats.put("skm", "application/x-koan");
		mimeFormats.put("skp", "application/x-koan");
		mimeFormats.put("skt", "application/x-koan");
		mimeFormats.put("smi", "application/smil");
		mimeFormats.put("smil", "application/smil");
		mimeFormats.put("snd", "audio/basic");
		mimeFormats.put("so", "application/octet-stream");
		mimeFormats.put("spl", "application/x-futuresplash");
		mimeFormats.put("src", "application/x-wais-source");
		mimeFormats.put("sv4cpio", "application/x-sv4cpio");
		mimeFormats.put("sv4crc", "application/x-sv4crc");
		mimeFormats.put("svg", "image/svg+xml");
		mimeFormats.put("swf", "application/x-shockwave-flash");

		mimeFormats.put("t", "application/x-troff");
		mimeFormats.put("tar", "application/x-tar");
		mimeFormats.put("tcl", "application/x-tcl");
		mimeFormats.put("tex", "application/x-tex");
		mimeFormats.put("texi", "application/x-texinfo");
		mimeFormats.put("texinfo", "application/x-texinfo");
		mimeFormats.put("tif", "image/tiff");
		mimeFormats.put("tiff", "image/tiff");
		mimeFormats.put("tr", "application/x-troff");
		mimeFormats.put("tsv", "text/tab-separated-values");
		mimeFormats.put("txt", "text/plain");

		mimeFormats.put("ustar", "application/x-ustar");

		mimeFormats.put("vcd", "application/x-cdlink");
		mimeFormats.put("vrml", "model/vrml");
		mimeFormats.put("vxml", "application/voicexml+xml");

		mimeFormats.put("wav", "audio/x-wav");
		mimeFormats.put("wbmp", "image/vnd.wap.wbmp");
		mimeFormats.put("wbmxl", "application/vnd.wap.wbxml");
		mimeFormats.put("wml", "text/vnd.wap.wml");
		mimeFormats.put("wmlc", "application/vnd.wap.wmlc");
		mimeFormats.put("wmls", "text/vnd.wap.wmlscript");
		mimeFormats.put("wmlsc", "application/vnd.wap.wmlscriptc");
		mimeFormats.put("wrl", "model/vrml");

		mimeFormats.put("xbm", "image/x-xbitmap");
		mimeFormats.put("xht", "application/xhtml+xml");
		mimeFormats.put("xhtml", "application/xhtml+xml");
		mimeFormats.put("xls", "application/vnd.ms-excel");
		mimeFormats.put("xml", "application/xml");
		mimeFormats.put("xpm", "image/x-xpixmap");
		mimeFormats.put("xsl", "application/xml");
		mimeFormats.put("xslt", "application/xslt+xml");
		mimeFormats.put("xul", "application/vnd.mozilla.xul+xml");
		mimeFormats.put("xwd", "image/x-xwindowdump");
		mimeFormats.put("xyz", "chemical/x-xyz");

		mimeFormats.put("zip", "application/zip");
	}

	/**
	 * Collects each distinct type once, using tmp as a seen-set, and sorts the result in place by
	 * String.compareTo with a pairwise swap sort. It also assigns the array to mimeFormatsItem as
	 * a side effect before returning it.
	 */
	private String[] getMimeFormats() {
		Collection<String> set = mimeFormats.values();

		HashMap<String, String> tmp = new HashMap<String, String>();
		List<String> list = new ArrayList<String>();
		for (String s : set) {
			if (!tmp.containsKey(s)) {
				tmp.put(s, s);
				list.add(s);
			}
		}
		mimeFormatsItem = list.toArray(new String[list.size()]);

		String temp;
		for (int j = 0; j < mimeFormatsItem.length; j++) {
			for (int i = j + 1; i < mimeFormatsItem.length; i++) {
				if (mimeFormatsItem[i].compareTo(mimeFormatsItem[j]) < 0) {

					temp = mimeFormatsItem[j];
					mimeFormatsItem[j] = mimeFormatsItem[i];
					mimeFormatsItem[i] = temp;

				}
			}
		}
		return mimeFormatsItem;
	}

	/**
	 * Copies the file in 4096-byte chunks until read returns -1, so an empty file yields a
	 * zero-length array. Errors while closing either stream are swallowed, while errors from
	 * opening or reading propagate to the caller.
	 */
	private byte[] readBytes(File file) throws IOException {

		ByteArrayOutputStream output = null;
		InputStream input = null;

		try {
			byte[] buffer = new byte[4096];
			output = new ByteArrayOutputStream();
			input = new FileInputStream(file);

			int read = 0;
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
		} finally {
			try {
				if (output != null)
					output.close();
			} catch (IOException e) {
			}
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
			}
		}

		// ByteArrayOutputStream keeps its contents after close, so reading the array after the
		// finally block still returns every byte written.
		return output.toByteArray();
	}

	/**
	 * Disables both controls and blanks the button caption; the paint listener sets the caption
	 * back to "..." on the next repaint, while the button stays disabled until fillPropertyDetail
	 * enables it.
	 */
	public void clearProperyDetail() {
		buttonBinary.setEnabled(Boolean.FALSE);
		comboMimeFormat.setEnabled(Boolean.FALSE);
		buttonBinary.setText("");
		comboMimeFormat.select(-1);
	}

	/**
	 * Loads a table row into the controls: enables them only when the editor is editable, shows
	 * the row's result file name, and selects the row's column 7 type in the combo.
	 */
	public void fillPropertyDetail(TableItem item) {
		
		// Held false while the row loads so that combo selection events raised during this load do
		// not mark the editor changed.
		isModifyProperty = Boolean.FALSE;
		
		if(isEditable()){
			buttonBinary.setEnabled(Boolean.TRUE);
			comboMimeFormat.setEnabled(Boolean.TRUE);
		} else {
			buttonBinary.setEnabled(Boolean.FALSE);
			comboMimeFormat.setEnabled(Boolean.FALSE);
		}
		
		TestCaseWithContentFile test = (TestCaseWithContentFile) item.getData("data");
		if (test != null) {
			// Shows an empty name both when the test has no ResultFile and when its name is null.
			resultFileName.setText(test.getResultFile() != null ? test.getResultFile().getName() != null ? test.getResultFile().getName() : "" : "");
			// Column 7 values that are empty or "-" leave the combo selection as it was; any other
			// value that is not a combo entry clears the selection through setComboMimeValue.
			if (item.getText(7) != null && !item.getText(7).equals("") && !item.getText(7).equals("-"))
				setComboMimeValue(item.getText(7));

		}
		isModifyProperty = Boolean.TRUE;
	}
}

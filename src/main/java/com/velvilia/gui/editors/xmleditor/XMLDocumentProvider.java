package com.velvilia.gui.editors.xmleditor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/**
 * Document provider of the XML editors: the file document is split into comment, tag and
 * content partitions, which XMLConfiguration colours.
 */
public class XMLDocumentProvider extends FileDocumentProvider {

	/** Partition of an XML comment, {@code <!-- ... -->}. */
	public static final String XML_COMMENT = "__xml_comment";
	/** Partition of a tag or processing instruction, {@code <...>}. */
	public static final String XML_TAG = "__xml_tag";

	static final String[] PARTITION_TYPES = { XML_COMMENT, XML_TAG };

	@Override
	protected IDocument createDocument(Object element) throws CoreException {
		IDocument document = super.createDocument(element);
		if (document != null) {
			IDocumentPartitioner partitioner = new FastPartitioner(createPartitionScanner(), PARTITION_TYPES);
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		return document;
	}

	private static RuleBasedPartitionScanner createPartitionScanner() {
		RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
		// The comment rule comes first, so "<!--" does not start a tag partition.
		scanner.setPredicateRules(new IPredicateRule[] {
				new MultiLineRule("<!--", "-->", new Token(XML_COMMENT)),
				new MultiLineRule("<", ">", new Token(XML_TAG)) });
		return scanner;
	}
}

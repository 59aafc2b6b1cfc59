/* Stand-in for the host platform's com.lanronia.ui.text.sql.SQLEditorEnvironment (not available): sets a
 * document up for SQL by partitioning it into code, comments and string literals. */
package com.lanronia.ui.text.sql;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

public final class SQLEditorEnvironment {

    /** Partition of a "--" or a block comment. */
    public static final String SQL_COMMENT = "__sql_comment"; //$NON-NLS-1$
    /** Partition of a quoted literal. */
    public static final String SQL_STRING = "__sql_string"; //$NON-NLS-1$

    static final String[] CONTENT_TYPES = { IDocument.DEFAULT_CONTENT_TYPE, SQL_COMMENT, SQL_STRING };

    private SQLEditorEnvironment() {
    }

    public static void setupDocument(IDocument document, EnumParserVersion parserVersion, IPreferenceStore store) {
        RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
        Token comment = new Token(SQL_COMMENT);
        Token string = new Token(SQL_STRING);
        scanner.setPredicateRules(new IPredicateRule[] {
            new EndOfLineRule("--", comment), //$NON-NLS-1$
            new MultiLineRule("/*", "*/", comment, (char) 0, true), //$NON-NLS-1$ //$NON-NLS-2$
            new MultiLineRule("'", "'", string, (char) 0, true) //$NON-NLS-1$ //$NON-NLS-2$
        });
        IDocumentPartitioner partitioner = new FastPartitioner(scanner, CONTENT_TYPES);
        partitioner.connect(document);
        document.setDocumentPartitioner(partitioner);
    }
}

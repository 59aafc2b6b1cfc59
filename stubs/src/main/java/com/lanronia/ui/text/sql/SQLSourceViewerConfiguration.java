/* Stand-in for the host platform's com.lanronia.ui.text.sql.SQLSourceViewerConfiguration (not available):
 * colours SQL keywords, comments and string literals (on a document set up by SQLEditorEnvironment or not). */
package com.lanronia.ui.text.sql;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class SQLSourceViewerConfiguration extends SourceViewerConfiguration {

    private static final String[] KEYWORDS = { "SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IN", "EXISTS", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
        "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE", "MERGE", "CREATE", "ALTER", "DROP", "TABLE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
        "INDEX", "VIEW", "ON", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "GROUP", "BY", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
        "ORDER", "HAVING", "UNION", "ALL", "DISTINCT", "AS", "IS", "NULL", "LIKE", "BETWEEN", "CASE", "WHEN", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
        "THEN", "ELSE", "END", "WITH", "ASC", "DESC", "BEGIN", "DECLARE", "COMMIT", "ROLLBACK" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

    private EnumParserVersion parserVersion;

    public void setParserVersion(EnumParserVersion parserVersion) {
        this.parserVersion = parserVersion;
    }

    public EnumParserVersion getParserVersion() {
        return parserVersion;
    }

    @Override
    public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
        return SQLEditorEnvironment.CONTENT_TYPES;
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        Display display = sourceViewer.getTextWidget().getDisplay();
        Token comment = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_DARK_GREEN)));
        Token string = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_BLUE)));
        Token keyword = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_DARK_MAGENTA), null, SWT.BOLD));

        WordRule words = new WordRule(new IWordDetector() {
            public boolean isWordStart(char c) {
                return Character.isLetter(c) || c == '_';
            }

            public boolean isWordPart(char c) {
                return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
            }
        }, Token.UNDEFINED, true);
        for (String word : KEYWORDS) {
            words.addWord(word, keyword);
        }
        RuleBasedScanner code = new RuleBasedScanner();
        code.setRules(new IRule[] {
            new EndOfLineRule("--", comment), //$NON-NLS-1$
            new MultiLineRule("/*", "*/", comment, (char) 0, true), //$NON-NLS-1$ //$NON-NLS-2$
            new SingleLineRule("'", "'", string, (char) 0, true), //$NON-NLS-1$ //$NON-NLS-2$
            words
        });

        PresentationReconciler reconciler = new PresentationReconciler();
        DefaultDamagerRepairer codeRepairer = new DefaultDamagerRepairer(code);
        reconciler.setDamager(codeRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(codeRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        RuleBasedScanner commentScanner = new RuleBasedScanner();
        commentScanner.setDefaultReturnToken(comment);
        DefaultDamagerRepairer commentRepairer = new DefaultDamagerRepairer(commentScanner);
        reconciler.setDamager(commentRepairer, SQLEditorEnvironment.SQL_COMMENT);
        reconciler.setRepairer(commentRepairer, SQLEditorEnvironment.SQL_COMMENT);
        RuleBasedScanner stringScanner = new RuleBasedScanner();
        stringScanner.setDefaultReturnToken(string);
        DefaultDamagerRepairer stringRepairer = new DefaultDamagerRepairer(stringScanner);
        reconciler.setDamager(stringRepairer, SQLEditorEnvironment.SQL_STRING);
        reconciler.setRepairer(stringRepairer, SQLEditorEnvironment.SQL_STRING);
        return reconciler;
    }
}

/*
 * Highlights, in the formatted SQL text of the Analysis tab, the fragments of the selected tuning
 * case's statement that a selected diagram element refers to. Each new selection first restores
 * the style ranges saved as a baseline. It then bolds and shades every referenced fragment, unless
 * the element lies inside a view. Fragment offsets refer to the unformatted statement, so they are
 * mapped onto the formatted document by matching non-whitespace characters. The baseline is
 * refreshed on every document change, and the shading colour is disposed with the text control.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import com.lanronia.diagram.emf.Column;
import com.lanronia.diagram.emf.ContainerNode;
import com.lanronia.diagram.emf.FragmentReferenceInfo;
import com.lanronia.diagram.emf.QueryContainer;
import com.lanronia.diagram.emf.ReferredElement;
import com.lanronia.diagram.emf.Relationship;
import com.lanronia.diagram.emf.ViewContainer;
import com.lanronia.sqltuner.ui.tuningjobeditor.selection.ISelectionListener;
import com.lanronia.sqltuner.ui.tuningjobeditor.selection.ISelector;
import com.lanronia.ui.text.sql.SQLProjectionViewer;

import java.util.Arrays;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

/** Handles selection for the SQL projection viewer of the Analysis tab. */
public class SQLProjectionViewerSelector implements ISelector {

	private SQLProjectionViewer viewer;
	private ETTuningJobEditorAnalysisPage page;
	private Color background;
	private StyleRange[] initialRanges;
	
	public SQLProjectionViewerSelector(SQLProjectionViewer sqlViewer, ETTuningJobEditorAnalysisPage page) {
		this.viewer = sqlViewer;
		this.page = page;
		// This is the baseline of styles at construction, restored whenever the highlight is
		// cleared.
		this.initialRanges = viewer.getTextWidget().getStyleRanges();
		
		viewer.getDocument().addDocumentListener(new IDocumentListener() {
			
			@Override
			public void documentAboutToBeChanged(DocumentEvent event) { }
			
			@Override
			public void documentChanged(DocumentEvent event) {
				// Replaced or reformatted text brings new styles, so the baseline is taken again;
				// otherwise clearing would reapply ranges meant for the old text.
				initialRanges = viewer.getTextWidget().getStyleRanges();
			}
		});
		
		Control control = viewer.getControl();
		this.background = new Color(control.getDisplay(), 255, 255, 176);
		control.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				background.dispose();
			}
		});
	}
	
	/** Not used. */
	@Override
	public void registerSelectionListener(ISelectionListener listener) {}

	/** Not used. */
	@Override
	public void unregisterSelectionListener() {}

	@Override
	public void elementSelected(ISelector source, Object selection) {
		deselectAll();
		// Offsets are mapped through the selected case's statement, so nothing is highlighted
		// without one.
		if (page.getSelectedTuningCase() == null) return;
		if (selection instanceof ReferredElement && !isFromNestedView(selection)) {
			ReferredElement element = (ReferredElement) selection;
			if (element.getReferenceInfos() != null) {
				for (FragmentReferenceInfo info : element.getReferenceInfos()) {
					addStyledRange(info);
				}
			}
		}
	}
	
	private void deselectAll() {
		StyledText widget = viewer.getTextWidget();
		// Restyling is skipped when the widget already shows the baseline.
		if (!Arrays.equals(widget.getStyleRanges(), initialRanges)) {
			widget.setStyleRanges(initialRanges);
		}
	}

	private void addStyledRange(FragmentReferenceInfo info) {
		int start = getFormattedPosition(info.getStart());
		int end = getFormattedPosition(info.getEnd());
    // The fragment end is inclusive: start 9 and end 9 give a one-character range.
    int length = end - start + 1;
		StyleRange range = new StyleRange(start, length, null, background, SWT.BOLD);

		viewer.getTextWidget().setStyleRange(range);
	}
	
	private boolean isFromNestedView(Object selection) {
		if (selection instanceof Column) {
			// A column is judged by the database object it belongs to.
			selection = ((Column) selection).getDatabaseObject();
		}
		QueryContainer container = null;
		if (selection instanceof ContainerNode) {
			return isInsideView(((ContainerNode) selection).getContainer());
		} else if (selection instanceof Relationship) {
			Relationship rel = (Relationship) selection;
			// An indirect relationship is judged by its parent relationship.
			if (rel.isIndirect()) {
				rel = rel.getParent();
			}
			// A relationship counts as nested only when both of its endpoints sit inside a view.
			if (isInsideView(rel.getSourceObject().getContainer()) && isInsideView(rel.getTargetObject().getContainer())) {
				return true;
			} else {
				return false;
			}
		}
		// Other element types reach here with a null container and so are never treated as nested.
		return isInsideView(container);
	}
	
	private boolean isInsideView(QueryContainer container) {
		// Walks up the container chain; any view ancestor makes the container nested.
		while (container != null) {
			if (container instanceof ViewContainer) return true;
			container = container.getContainer();
		}
		return false;
	}
	
	// since there is no guarantee that position in unformatted string is equal to one in formatted,
	// we need to calculate it ourselves based on characters count
	private int getFormattedPosition(int originalPosition) {
		String formatted = viewer.getDocument().get();
		String original = page.getSelectedTuningCase().getStatement();
		// A position on whitespace moves forward to the next non-whitespace character, since
		// whitespace may differ after formatting.
		while (originalPosition < original.length() && Character.isWhitespace(original.charAt(originalPosition))) {
			++originalPosition;
		}
		int fIndex = -1;
		// A position past the end of the statement yields -1, because the loop below then does not
		// run.
		originalPosition = originalPosition >= original.length() ? -1 : originalPosition;
		// Each non-whitespace original character up to the position advances fIndex to the next
		// equal character in the formatted text, ignoring case. For original "select a from t" and
		// formatted "SELECT   a FROM t", position 7 ('a') matches S, E, L, E, C, T at 0 to 5, then
		// skips three spaces and stops at 'A' at 9, so 9 is returned.
		for (int oIndex = 0; oIndex <= originalPosition; ++oIndex) {
			char oChar = Character.toUpperCase(original.charAt(oIndex));
			if (!Character.isWhitespace(oChar)) {
				do {
					++fIndex;
				} while (oChar != Character.toUpperCase(formatted.charAt(fIndex)));
			}
		}
	
		return fIndex;
	}
}

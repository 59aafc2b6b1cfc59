/*
 * Builds a TuningCaseBindVariablesTableViewer in a plain shell for one case with two variables:
 * :COUNT of the integer type with value 7, and :NAME of a type name not in the list, with use-null
 * set. It checks the viewer through events as a user would: the rows and the check column, sorting
 * by the value header, and opening the value editor with a click and Enter, then committing 42.
 * Last it clears :NAME's null box. The handler records each variable passed to invalidate, so the
 * valid edit must report nothing while the unknown type reports :NAME.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.lanronia.dbobject.generic.Datatype;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.utils.TunerDatatypeUtils;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.grid.BindVariableStateHandler;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.grid.TuningCaseBindVariablesTableViewer;

/** The bind-variables grid shows a case's variables, sorts and checks them, and an edited value is validated. */
public class BindVariablesGridTest {

    @Test
    public void showsSortsChecksEditsAndValidatesBindVariables() {
        Shell shell = new Shell(Display.getCurrent());
        shell.setLayout(new FillLayout());
        // A real size gives the cells bounds, which the mouse-down position and the editor
        // placement check below depend on.
        shell.setSize(640, 240);
        try {
            List<Datatype> types = TunerDatatypeUtils.getDataTypes("tuner");
            // The integer type's name is found by its JDBC type, INTEGER, among the types listed
            // for "tuner".
            String integer = types.stream().filter(t -> t.getJdbcType() == Types.INTEGER).findFirst().get().getName();
            TuningCaseBindVariablesTableViewer viewer = new TuningCaseBindVariablesTableViewer(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL, "tuner");
            viewer.setupEditingSupport(types, "tuner");
            List<String> invalid = new ArrayList<String>();
            viewer.setBindVariableStateHandler(new BindVariableStateHandler() {
                public void validate(ETTuningCase tuningCase, ETBindVariable bindVariable) {
                }

                public boolean invalidate(ETTuningCase tuningCase, ETBindVariable bindVariable, String status) {
                    invalid.add(bindVariable.getName());
                    return true;
                }

                public void resetStateForTuningCase(ETTuningCase tuningCase) {
                }
            });

            ETTuningCase tuningCase = ETTuningFactory.eINSTANCE.createETTuningCase();
            // A Long value, matching the Long.valueOf(42) the edit is later expected to store.
            ETBindVariable count = variable(":COUNT", integer, Long.valueOf(7), false);
            ETBindVariable name = variable(":NAME", "nosuchtype", null, true);
            tuningCase.getBindVariables().add(count);
            tuningCase.getBindVariables().add(name);
            viewer.setInput(tuningCase);
            shell.open();

            Grid grid = viewer.getGrid();
            // Column 0 holds the name, column 1 the use-null check box and column 3 the value
            // text.
            assertEquals(2, grid.getItemCount());
            assertEquals(":COUNT", grid.getItem(0).getText(0));
            assertEquals("7", grid.getItem(0).getText(3));
            assertFalse(grid.getItem(0).getChecked(1));
            assertTrue(grid.getItem(1).getChecked(1));

            // a click on the value header sorts by value text: "" (the null :NAME) before "7"
            GridColumn valueColumn = grid.getColumn(3);
            Event click = new Event();
            click.item = valueColumn;
            valueColumn.notifyListeners(SWT.Selection, click);
            // One click sorts ascending; :NAME's empty value text comes before "7", so :COUNT
            // moves to row 1.
            assertEquals(SWT.UP, valueColumn.getSort());
            assertEquals(":NAME", grid.getItem(0).getText(0));

            // a click in the value cell, then Enter, opens the value editor over the cell; its text is
            // converted to the variable's type and shown
            GridItem countItem = grid.getItem(1);
            // Selecting the row first makes the Enter key below act on :COUNT.
            grid.setSelection(new GridItem[] { countItem });
            Rectangle cell = countItem.getBounds(3);
            Event down = new Event();
            down.button = 1;
            down.count = 1;
            // The click lands 5 pixels inside the value cell's left edge, at half its height.
            down.x = cell.x + 5;
            down.y = cell.y + cell.height / 2;
            grid.notifyListeners(SWT.MouseDown, down);
            Event enter = new Event();
            enter.keyCode = SWT.CR;
            enter.character = SWT.CR;
            grid.notifyListeners(SWT.KeyDown, enter);
            assertTrue(viewer.isCellEditorActive());
            Text editor = (Text) viewer.getCellEditors()[3].getControl();
            assertEquals("7", editor.getText());
            // The editor's top must match the cell's top, showing that it sits over the cell.
            assertEquals(cell.y, editor.getBounds().y);
            editor.setText("42");
            // DefaultSelection on the text commits the edit, as Enter in a single-line text does.
            editor.notifyListeners(SWT.DefaultSelection, new Event());
            assertFalse(viewer.isCellEditorActive());
            // The typed "42" is stored as a Long, converted by the variable's integer type.
            assertEquals(Long.valueOf(42), count.getValue());
            assertEquals("42", countItem.getText(3));
            assertTrue(invalid.isEmpty());

            // a variable of unknown type is flagged and its row highlighted
            GridItem nameItem = grid.getItem(0);
            // Property "1" with FALSE clears use-null, so :NAME now needs a value of its own type,
            // which is unknown, and invalidate is called for it.
            viewer.getCellModifier().modify(nameItem, "1", Boolean.FALSE);
            assertEquals(List.of(":NAME"), invalid);
            // The invalid row's first cell takes the viewer's highlight colour.
            assertEquals(viewer.getHighlightColor(), nameItem.getBackground(0));
            assertFalse(nameItem.getChecked(1));
            // Drains pending events so that the grid paints its rows, including the highlighted
            // one, before the shell goes away.
            while (Display.getCurrent().readAndDispatch()) {
                // let the grid paint its rows
            }
        } finally {
            // Disposing the shell in finally also disposes the viewer's grid, even when an
            // assertion fails.
            shell.dispose();
        }
    }

    /**
     * Builds a bind variable with the given name, type name, value and use-null flag.
     */
    private static ETBindVariable variable(String name, String type, Object value, boolean useNull) {
        ETBindVariable variable = ETTuningFactory.eINSTANCE.createETBindVariable();
        variable.setName(name);
        variable.setType(type);
        variable.setValue(value);
        variable.setUseNull(useNull);
        return variable;
    }
}

/*
 * Drives the plug-in's preference pages in a real PreferenceDialog and checks the values that land
 * in the plug-in's preference store. open creates the dialog on a page id and returns the selected
 * page. widget reads a page's private control fields by reflection. press calls the dialog's
 * protected buttonPressed, so OK or Cancel runs as if clicked, and restoreDefaults calls the
 * page's performDefaults. cleanUp sets each key the tests touch back to its default, so values
 * saved by one test do not carry into the next.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.preferences.casegeneration.CaseGenerationPreferences;

/** The general and case-generation preference pages store, show again and restore their values. */
public class PreferencesTest {

    private static final String GENERAL = "com.lanronia.sqltuner.general.preferences";
    private static final String CASE_GENERATION = "com.lanronia.sqltuner.casegeneration.preferences";

    /**
     * The plug-in's own store, read directly to see what OK wrote.
     */
    private final IPreferenceStore store = SQLTunerUIPlugin.getDefault().getPreferenceStore();
    /**
     * The dialog from the latest open; press sets it to null, so cleanUp closes only a dialog that
     * is still open.
     */
    private PreferenceDialog dialog;

    @AfterEach
    public void cleanUp() {
        if (dialog != null) {
            dialog.close();
        }
        for (String key : new String[] { "CASE_EXECUTION_REPETITIONS", "CASE_EXECUTION_FETCH_SIZE",
                "COST_WINNER_CATEGORY", "AUTO_CONNECT_DATASOURCE", "PROMPT_ON_CONNECT_DATASOURCE",
                CaseGenerationPreferences.GENERATE_AUTOMATICALLY }) {
            store.setToDefault(key);
        }
    }

    @Test
    public void generalPageStoresShowsAndRestoresItsValues() throws Exception {
        PreferencePage page = open(GENERAL);
        Button cost = widget(page, "cost");
        // The text must be a real label: empty, or starting with "NLS missing", means no message
        // was found for the key.
        assertFalse(cost.getText().isEmpty() || cost.getText().startsWith("NLS missing"), cost.getText());
        widget(page, "repetitionsSpinner", Spinner.class).setSelection(3);
        widget(page, "fetchSizeSpinner", Spinner.class).setSelection(50);
        // Turning cost off and elapsedTime on must store COST_WINNER_CATEGORY as false.
        cost.setSelection(false);
        widget(page, "elapsedTime").setSelection(true);
        // With prompting off and never-connect on, both AUTO_CONNECT_DATASOURCE and
        // PROMPT_ON_CONNECT_DATASOURCE must be stored as false.
        widget(page, "promptConnect").setSelection(false);
        widget(page, "neverConnect").setSelection(true);
        press(IDialogConstants.OK_ID);
        assertEquals(3, store.getInt("CASE_EXECUTION_REPETITIONS"));
        assertEquals(50, store.getInt("CASE_EXECUTION_FETCH_SIZE"));
        assertFalse(store.getBoolean("COST_WINNER_CATEGORY"));
        assertFalse(store.getBoolean("AUTO_CONNECT_DATASOURCE") || store.getBoolean("PROMPT_ON_CONNECT_DATASOURCE"));
        // Restore Defaults, then Cancel, keeps the stored connection choice
        restoreDefaults(open(GENERAL));
        press(IDialogConstants.CANCEL_ID);
        assertFalse(store.getBoolean("AUTO_CONNECT_DATASOURCE") || store.getBoolean("PROMPT_ON_CONNECT_DATASOURCE"));

        // A fresh dialog must show the stored values, which proves the page reads them back from
        // the store.
        page = open(GENERAL);
        assertEquals(3, widget(page, "repetitionsSpinner", Spinner.class).getSelection());
        assertEquals(50, widget(page, "fetchSizeSpinner", Spinner.class).getSelection());
        assertTrue(widget(page, "elapsedTime").getSelection());
        assertTrue(widget(page, "neverConnect").getSelection());
        restoreDefaults(page);
        press(IDialogConstants.OK_ID);
        // After Restore Defaults and OK, the defaults are stored: 1 repetition, fetch size 10,
        // cost winner category on and prompt-on-connect on.
        assertEquals(1, store.getInt("CASE_EXECUTION_REPETITIONS"));
        assertEquals(10, store.getInt("CASE_EXECUTION_FETCH_SIZE"));
        assertTrue(store.getBoolean("COST_WINNER_CATEGORY"));
        assertTrue(store.getBoolean("PROMPT_ON_CONNECT_DATASOURCE"));
    }

    @Test
    public void caseGenerationPageStoresShowsAndRestoresTheAutomaticGeneration() throws Exception {
        // The default is read rather than assumed, so the test flips whatever value it has.
        boolean byDefault = store.getDefaultBoolean(CaseGenerationPreferences.GENERATE_AUTOMATICALLY);
        PreferencePage page = open(CASE_GENERATION);
        Button automatic = widget(page, "chkAutoGenerateCases");
        assertFalse(automatic.getText().isEmpty() || automatic.getText().startsWith("NLS missing"), automatic.getText());
        // The licence supports no platform, so there is no hint tab.
        assertEquals(0, widget(page, "mTabFolder", TabFolder.class).getItemCount());
        assertEquals(byDefault, automatic.getSelection());
        automatic.setSelection(!byDefault);
        press(IDialogConstants.OK_ID);
        assertEquals(!byDefault, store.getBoolean(CaseGenerationPreferences.GENERATE_AUTOMATICALLY));

        page = open(CASE_GENERATION);
        assertEquals(!byDefault, widget(page, "chkAutoGenerateCases").getSelection());
        restoreDefaults(page);
        // performDefaults already resets the checkbox before OK is pressed.
        assertEquals(byDefault, widget(page, "chkAutoGenerateCases").getSelection());
        press(IDialogConstants.OK_ID);
        assertEquals(byDefault, store.getBoolean(CaseGenerationPreferences.GENERATE_AUTOMATICALLY));
    }

    private PreferencePage open(String pageId) {
        // Null displayed ids and null data give the dialog no page filter and no data for the
        // page.
        dialog = PreferencesUtil.createPreferenceDialogOn(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, null, null);
        // Non-blocking, so open returns and the test can reach the page's widgets.
        dialog.setBlockOnOpen(false);
        dialog.open();
        LicensedEditor.settle();
        return (PreferencePage) dialog.getSelectedPage();
    }

    private void press(int buttonId) throws Exception {
        // buttonPressed is protected in Dialog, so it is looked up there and made accessible.
        // Invoking it still runs the PreferenceDialog override, because reflection dispatches
        // virtually.
        Method pressed = Dialog.class.getDeclaredMethod("buttonPressed", int.class);
        pressed.setAccessible(true);
        pressed.invoke(dialog, buttonId);
        LicensedEditor.settle();
        // The dialog is treated as closed by the press, so the field is cleared for cleanUp.
        dialog = null;
    }

    private static void restoreDefaults(PreferencePage page) throws Exception {
        // getDeclaredMethod searches only the page's own class, so that class must declare
        // performDefaults itself; a method it only inherits is not found.
        Method defaults = page.getClass().getDeclaredMethod("performDefaults");
        defaults.setAccessible(true);
        defaults.invoke(page);
    }

    private static Button widget(PreferencePage page, String name) throws Exception {
        return widget(page, name, Button.class);
    }

    private static <T> T widget(PreferencePage page, String name, Class<T> type) throws Exception {
        // getDeclaredField sees only fields declared on the concrete page class, and type.cast
        // throws ClassCastException when the widget is not of the asked type.
        Field field = page.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return type.cast(field.get(page));
    }
}
